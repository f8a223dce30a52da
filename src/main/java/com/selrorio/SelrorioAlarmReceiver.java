/*
 * On each alarm broadcast, builds a pending intent that reopens the app's launch activity. It
 * hands that intent to the downloader library, which starts SelrorioDownloaderService only if the
 * expansion file still has to be fetched.
 */
package com.selrorio;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

/**
 * Receives the download service's alarm and starts the service again while the expansion file is
 * still missing.
 */
public class SelrorioAlarmReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launchIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		try
		{
			// A NameNotFoundException is only printed, and the receiver returns normally.
			DownloaderClientMarshaller.startDownloadServiceIfRequired(context, pendingIntent,
					SelrorioDownloaderService.class);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
	}
}
