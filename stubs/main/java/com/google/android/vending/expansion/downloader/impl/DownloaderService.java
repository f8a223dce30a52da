/*
 * Stand-in for the APK expansion downloader library's service, which no registry serves. The
 * service must learn the expansion file's address from the Play licensing server; it asks the
 * licensing stand-in, which always refuses, and tells its client the unlicensed state. No file is
 * downloaded here.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

public abstract class DownloaderService extends Service
{
	// The client's download states
	private static final int STATE_FETCHING_URL = 2;
	private static final int STATE_FAILED_UNLICENSED = 15;
	private static final int STATE_FAILED_FETCHING_URL = 16;

	private int mState = STATE_FETCHING_URL;
	private Messenger mClientMessenger = null;
	private LicenseChecker mLicenseChecker = null;

	private final Messenger mServiceMessenger = new Messenger(new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE)
			{
				mClientMessenger = msg.getData().getParcelable(DownloaderServiceMarshaller.PARAM_MESSENGER);
				sendState();
			}
		}
	});

	public abstract String getPublicKey();

	public abstract byte[] getSALT();

	/**
	 * Never called here; the real service uses this receiver class for the alarm that retries a
	 * stalled download.
	 */
	public abstract String getAlarmReceiverClassName();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (mLicenseChecker == null)
		{
			String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			mLicenseChecker = new LicenseChecker(this,
					new ServerManagedPolicy(this, new AESObfuscator(getSALT(), getPackageName(), deviceId)),
					getPublicKey());
			// Only a refusal gives the unlicensed state; both other answers end in the fetch-URL
			// failure, since no download follows here.
			mLicenseChecker.checkAccess(new LicenseCheckerCallback()
			{
				@Override
				public void allow(int reason)
				{
					// No server here gives the file's address.
					setState(STATE_FAILED_FETCHING_URL);
				}

				@Override
				public void dontAllow(int reason)
				{
					setState(STATE_FAILED_UNLICENSED);
				}

				@Override
				public void applicationError(int errorCode)
				{
					setState(STATE_FAILED_FETCHING_URL);
				}
			});
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return mServiceMessenger.getBinder();
	}

	@Override
	public void onDestroy()
	{
		if (mLicenseChecker != null)
		{
			mLicenseChecker.onDestroy();
		}
		super.onDestroy();
	}

	private void setState(int state)
	{
		mState = state;
		sendState();
	}

	private void sendState()
	{
		if (mClientMessenger == null)
		{
			return;
		}
		Message msg = Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED);
		Bundle params = new Bundle();
		params.putInt(DownloaderClientMarshaller.PARAM_NEW_STATE, mState);
		msg.setData(params);
		try
		{
			mClientMessenger.send(msg);
		}
		catch (RemoteException e)
		{
			mClientMessenger = null;
		}
	}
}
