/*
 * Checks the package manager for each name in a fixed list of cheating and licence-patching tools,
 * and remembers whether any of them is installed. isHackDetected means nothing until
 * testForUnwantedSoftware has run, and once set the flag is never turned back to false.
 */
package com.selrorio;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Looks for installed game cheating and licence-patching tools.
 */
public class HackDetector
{
	private static final String TAG = "HackDetector";

	private static final String[] UNWANTED_PACKAGES = {
		"com.chelpus.lackypatch",
		"com.dimonvideo.luckypatcher",
		"com.android.vending.billing.InAppBillingService.LACK",
		"com.android.vending.billing.InAppBillingService.LUCK",
		"cc.madkite.freedom",
		"catch_.me_.if_.you_.can_",
		"org.sbtools.gamehack",
		"cn.maocai.gamekiller",
		"org.creeplays.hack",
		"com.xmodgame",
	};

	private boolean mHackDetected = false;

	public void testForUnwantedSoftware(Context context)
	{
		PackageManager pm = context.getPackageManager();
		for (String name : UNWANTED_PACKAGES)
		{
			try
			{
				// getPackageInfo throws NameNotFoundException for a package that is absent, so
				// reaching the next line means the package is installed. The loop goes on after a
				// match, so every installed tool is logged.
				pm.getPackageInfo(name, 0);
				Log.w(TAG, "Unwanted software installed: " + name);
				mHackDetected = true;
			}
			catch (PackageManager.NameNotFoundException e)
			{
				// not installed
			}
		}
	}

	public boolean isHackDetected()
	{
		return mHackDetected;
	}
}
