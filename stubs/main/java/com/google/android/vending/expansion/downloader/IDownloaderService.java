/*
 * Stand-in for the APK expansion downloader library, which no registry serves: what a client asks
 * of the download service.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService
{
	/** Hands the service the messenger that it reports state and progress to. */
	void onClientUpdated(Messenger clientMessenger);
}
