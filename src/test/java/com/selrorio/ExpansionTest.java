/*
 * Robolectric tests of the expansion-file check. A file already present completes at once. A
 * missing file starts the download service, and an unlicensed download either falls back to a
 * sideloaded copy or shows a failure dialog. The tests also cover retries after a failed download,
 * the alarm restart and the progress dialog. Each test starts an activity with storage permission
 * granted and records the completion callback in mEvents.
 */
package com.selrorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.selrorio.aot.AOTActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExpansionTest
{
	private AOTActivity mActivity;
	private final List<String> mEvents = new ArrayList<String>();

	@Before
	public void start()
	{
		mActivity = Robolectric.buildActivity(AOTActivity.class).setup().get();
		// The expansion checks read external storage, which this permission covers.
		shadowOf(mActivity).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		mActivity.setDownloadCompleteCallback(new VoidCallback()
		{
			public void Call() { mEvents.add("complete"); }
		});
	}

	private static void putExpansionFile(File dir) throws IOException
	{
		dir.mkdirs();
		// The name follows the expansion file form main.<version>.<package>.obb with version 1.
		// createNewFile returns false if the file already exists, which fails the test.
		assertTrue(new File(dir, "main.1.com.selrorio.aot.obb").createNewFile());
	}

	private static File obbDir()
	{
		// Android/obb/<package> under external storage is where expansion files are kept.
		return new File(Environment.getExternalStorageDirectory(), "Android/obb/com.selrorio.aot");
	}

	/** Facebook's SDK starts services of its own, on its own threads. */
	private boolean downloadServiceStarted()
	{
		for (Intent started : shadowOf(mActivity).getAllStartedServices())
		{
			// Only the component is compared; Intent does not override equals, so comparing whole
			// intents would compare identity.
			if (downloadServiceIntent().getComponent().equals(started.getComponent()))
			{
				return true;
			}
		}
		return false;
	}

	private Intent downloadServiceIntent()
	{
		return new Intent(mActivity, SelrorioDownloaderService.class);
	}

	/** Checks the OBB with the download service bound and started as the system would. */
	private void checkWithDownloadService()
	{
		// The service is created but not started, and its binder is what Robolectric returns when
		// the downloader client binds to it.
		ServiceController<SelrorioDownloaderService> service = Robolectric.buildService(SelrorioDownloaderService.class).create();
		Intent bind = downloadServiceIntent();
		shadowOf(mActivity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				bind.getComponent(), service.get().onBind(bind));

		// With no file present, CheckOBB returns false and starts the download service.
		assertFalse(mActivity.CheckOBB());
		assertTrue(downloadServiceStarted());
		// Delivers the bind intent as start command 1. Idling the main looper then lets the
		// messages the service posts reach the activity.
		service.withIntent(bind).startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aPresentExpansionFileCompletesAtOnce() throws IOException
	{
		putExpansionFile(obbDir());
		assertTrue(mActivity.CheckOBB());
		assertEquals(Arrays.asList("complete"), mEvents);
		assertFalse(downloadServiceStarted());
	}

	@Test
	public void anUnlicensedDownloadFallsBackToASideloadedFile() throws IOException
	{
		// With this flag set, the test expects a file under the app's own files folder to be
		// accepted when the licence check fails.
		mActivity.mBundle.putBoolean("allowSideloadedExpansion", true);
		putExpansionFile(new File(mActivity.getFilesDir(), "Android/obb/com.selrorio.aot"));
		checkWithDownloadService();
		assertEquals(Arrays.asList("complete"), mEvents);
		assertTrue(mActivity.IsOBBReady());
	}

	@Test
	public void anUnlicensedDownloadWithNoSideloadedFileShowsTheFailure()
	{
		checkWithDownloadService();
		// Neither the download nor a sideloaded file is available, so completion never fires and
		// the licence failure is shown.
		assertEquals(Collections.emptyList(), mEvents);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("Cannot download expansion file because of failed license check.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void aFailedDownloadIsRetriedUntilTheRetriesRunOut() throws IOException
	{
		// Starting at the maximum count, CantDownload shows a dialog instead of retrying, and
		// nothing completes.
		mActivity.mTryDownloadObbCount = mActivity.mMaxTryDownloadObbCount;
		mActivity.CantDownload();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(Collections.emptyList(), mEvents);

		// With the count reset and a file now present, one retry raises the count to 1 and finds
		// the file, so completion fires.
		mActivity.mTryDownloadObbCount = 0;
		putExpansionFile(obbDir());
		mActivity.CantDownload();
		assertEquals(1, mActivity.mTryDownloadObbCount);
		assertEquals(Arrays.asList("complete"), mEvents);
	}

	@Test
	public void theAlarmRestartsTheDownloadServiceWhileTheFileIsMissing()
	{
		// The receiver ignores the intent's contents, so an empty one is enough.
		new SelrorioAlarmReceiver().onReceive(mActivity, new Intent());
		assertTrue(downloadServiceStarted());
	}

	@Test
	public void downloadProgressFillsTheProgressDialog()
	{
		mActivity.setDownloadProgressCallback(new ObjectCallback()
		{
			public void Call(Object progress) { mEvents.add("progress " + progress); }
		});
		SelrorioDownloaderClient client = (SelrorioDownloaderClient) mActivity.getExpansionDownloader();
		// 75 of 200 gives 75*100/200 = 37.5, shown as 37 in the dialog, while the progress
		// callback gets the fraction 0.375.
		client.onDownloadProgress(new DownloadProgressInfo(200, 75));
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(37, dialog.getProgress());

		// This state change moves the dialog to 100 and fires completion after the progress event.
		client.onDownloadStateChanged(5);
		assertEquals(100, dialog.getProgress());
		assertEquals(Arrays.asList("progress 0.375", "complete"), mEvents);
	}
}
