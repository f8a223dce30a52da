/*
 * Stand-in for the Play licensing library (LVL), which no registry serves: what a licence check
 * answers.
 */
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback
{
	void allow(int reason);

	void dontAllow(int reason);

	void applicationError(int errorCode);
}
