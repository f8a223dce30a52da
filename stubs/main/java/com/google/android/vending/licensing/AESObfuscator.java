/*
 * Stand-in for the Play licensing library (LVL), which no registry serves. The policy that it is
 * handed to stores no licence answers here, so there is nothing to obfuscate.
 */
package com.google.android.vending.licensing;

public class AESObfuscator
{
	public AESObfuscator(byte[] salt, String applicationId, String deviceId)
	{
	}
}
