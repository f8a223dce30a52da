/*
 * Stand-in for the Play licensing library (LVL) and its licence server, which no registry serves
 * and which is not rebuilt. The server here always refuses: every check answers
 * dontAllow(Policy.NOT_LICENSED), later, on the main looper, as the real service does.
 */
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker
{
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public LicenseChecker(Context context, Policy policy, String encodedPublicKey)
	{
	}

	public synchronized void checkAccess(final LicenseCheckerCallback callback)
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				callback.dontAllow(Policy.NOT_LICENSED);
			}
		});
	}

	/** Drops the answers still pending. */
	public synchronized void onDestroy()
	{
		mHandler.removeCallbacksAndMessages(null);
	}
}
