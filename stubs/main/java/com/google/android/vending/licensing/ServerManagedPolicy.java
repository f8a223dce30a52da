/*
 * Stand-in for the Play licensing library (LVL), which no registry serves: the policy that the
 * licence checks are made with.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy
{
	public ServerManagedPolicy(Context context, AESObfuscator obfuscator)
	{
	}
}
