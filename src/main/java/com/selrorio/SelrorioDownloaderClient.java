/*
 * Checks whether the app's expansion file must be downloaded and, when it must, drives the
 * expansion downloader service and reports the outcome to the main activity. startIfRequired
 * decides on the UI thread. It then either tells the activity the download is complete or calls
 * startDownload, which creates a client stub and connects it through onResume. Once connected, the
 * service sends state changes and progress back here, and these become calls to DownloadComplete,
 * CantDownload, cantDownloadUnlicensed or DownloadProgress. onStop disconnects the stub.
 */
package com.selrorio;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Messenger;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

public class SelrorioDownloaderClient extends ExpansionDownloadClient 
		implements IDownloaderClient
{
	private static final String TAG = "SelrorioDownloaderClient";
	// used to connect to the download service
    private IDownloaderService mRemoteService = null;
    
    // used to receive updates 
    private IStub mDownloaderClientStub = null;
    

	public SelrorioDownloaderClient(SelrorioActivity activity) 
	{
		super(activity);
		// The service returns this static field as its public key, so it must be set before the
		// service starts.
		SelrorioDownloaderService.KEY = activity.getBase64PublicKey();
	}
	
	@Override
	public void startDownload()
	{
		// get a stub for the download service associated with your application
		try
		{
			// If stub creation throws, mDownloaderClientStub keeps its old value, and onResume
			// connects only a non-null stub.
			mDownloaderClientStub = DownloaderClientMarshaller.
					CreateStub(this, SelrorioDownloaderService.class);
			
			mDownloadComplete = false;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		// get the application up and running
		onResume();
	}

	/**
	 * runOnUiThread runs the task at once when called on the UI thread, so the returned flag then
	 * reflects the check; from another thread the task is queued, and the returned flag holds
	 * whatever it held before.
	 */
	@Override
	public boolean startIfRequired() 
	{
		// we're gonna try to connect to the service from the main thread.
		mMainActivity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				// Build an Intent to start this activity from the Notification
				Intent notifierIntent = new Intent(mMainActivity, mMainActivity.getClass());
				notifierIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

				// Request code 0 with FLAG_UPDATE_CURRENT yields a PendingIntent that reopens this
				// activity class from the download notification.
				PendingIntent pendingIntent = PendingIntent.getActivity(mMainActivity, 0, notifierIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);

				// try to start the download service.
				int startResult = 0;
				try {
					startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(mMainActivity,
							pendingIntent, SelrorioDownloaderService.class);
				} 
				catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				
				// startResult keeps its initial 0 when the package lookup throws, and that value
				// is compared like any other result.
				if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) 
				{
					Log.v(TAG, "OBB dowload required!");
					
					mDownloadComplete = false;
					// If its not already downloaded, let's get it!
					startDownload();
				} 
				else 
				{
					Log.v(TAG, "OBB is ready.");
					
					mDownloadComplete = true;
					// If it is already downloaded, let's rock!
					mMainActivity.DownloadComplete();
				}
			}
		});

		// return immediately.
		return mDownloadComplete;
	}
	
	@Override 
	public void onResume() 
	{
		if (null != mDownloaderClientStub) 
		{
			// Connects only after startDownload has created a stub; before that, resuming only
			// reaches the base class.
			mDownloaderClientStub.connect(mMainActivity);
		}
		super.onResume();
	}

	@Override
	public void onStop() 
	{
		if (null != mDownloaderClientStub) 
		{
			mDownloaderClientStub.disconnect(mMainActivity);
		}
		super.onStop();
	}

	@Override
	public void onServiceConnected(Messenger m) 
	{
		mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
		// Giving the service the stub's messenger is what lets state and progress updates reach
		// this client.
		mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
	}

	@Override
	public void onDownloadStateChanged(int newState) 
	{
		// States are matched by raw number: only 5 marks the download complete, only 15 reports an
		// unlicensed copy, 1 through 4 do nothing, and every other value, listed or not, calls
		// CantDownload, after logging where a message is given.
		switch (newState) 
		{
			case 1:
				break;
			case 2:
				break;
			case 3:
				break;
			case 4:
				break;
			case 5:
				// yay, it's complete.
				mDownloadComplete = true;
				mMainActivity.DownloadComplete();
				break;
			case 7:
				Log.e(TAG, "Paused by request");
				mMainActivity.CantDownload();
				break;
			case 14:
				Log.e(TAG, "Sdcard unavailable");
				mMainActivity.CantDownload();
				break;
			case 16:
				Log.e(TAG, "Failed fetching url");
				mMainActivity.CantDownload();
				break;
			case 8:
			case 9:
				Log.e(TAG, "Need cellular permission");
				mMainActivity.CantDownload();
				break;
			case 12:
				Log.e(TAG, "Paused roaming");
				mMainActivity.CantDownload();
				break;
			case 15:
				Log.e(TAG, "Unlicensed");
				mMainActivity.cantDownloadUnlicensed();
				break;
			case 18:
			case 19:
				Log.e(TAG, "Download failed");
				mMainActivity.CantDownload();
				break;
			default:
				mMainActivity.CantDownload();
				break;
		}
	}

	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) 
	{
		// Fraction of the overall download done, so 25 of 100 gives 0.25.
		float downloadProgress = ((float)progress.mOverallProgress)/progress.mOverallTotal;
		
		mMainActivity.DownloadProgress(downloadProgress);
	}
}
