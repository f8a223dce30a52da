package com.selrorio;

import android.content.Intent;
import android.os.Bundle;

/**
 * Base of the expansion-file downloaders that the activity creates. It takes the activity's
 * lifecycle, so a subclass connects and disconnects in its onResume and onStop.
 */
public abstract class ExpansionDownloadClient implements ILifeCycle
{
	protected SelrorioActivity mMainActivity;
	protected boolean mDownloadComplete = false;

	public ExpansionDownloadClient(SelrorioActivity activity)
	{
		mMainActivity = activity;
		mMainActivity.GetLifeCycle().AddClient(this);
	}

	public abstract void startDownload();

	/**
	 * @return whether the expansion file is already there
	 */
	public abstract boolean startIfRequired();

	@Override
	public void onCreate(Bundle savedInstanceState) { }

	@Override
	public void onStart() { }

	@Override
	public void onRestart() { }

	@Override
	public void onResume() { }

	@Override
	public void onPause() { }

	@Override
	public void onStop() { }

	@Override
	public void onDestroy() { }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) { }
}
