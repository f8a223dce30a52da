package com.selrorio;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class SelrorioDownloaderService extends DownloaderService
{
	// You must use the public key belonging to your publisher account
	public static String KEY = null;

	// You should also modify this salt
	private static final byte[] SALT = new byte[]
	{ 
		0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 
	};

	@Override
	public String getPublicKey() 
	{
		return KEY;
	}

	@Override
	public byte[] getSALT() 
	{
		return SALT;
	}

	@Override
	public String getAlarmReceiverClassName() 
	{
		return SelrorioAlarmReceiver.class.getName();
	}
}
