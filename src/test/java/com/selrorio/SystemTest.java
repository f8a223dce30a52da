/*
 * Robolectric tests of the game activity's calls into Android: sharing by mail, opening links,
 * going home, media scanning, rating the app in a store, keeping boolean preferences, and
 * alarm-driven notifications. start() builds a fresh AOTActivity before each test. Most checks
 * read the intents the activity started, one at a time through nextStarted(), or the shadow alarm,
 * notification and media scanner state.
 */
package com.selrorio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;

import com.selrorio.aot.AOTActivity;
import com.selrorio.aot.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaScannerConnection;

@RunWith(RobolectricTestRunner.class)
public class SystemTest
{
	private AOTActivity mActivity;

	@Before
	public void start()
	{
		mActivity = Robolectric.buildActivity(AOTActivity.class).setup().get();
	}

	/**
	 * Pops the oldest intent not yet read from the activity's shadow, so successive calls return
	 * the started intents in order, and null once none are left.
	 */
	private Intent nextStarted()
	{
		return shadowOf(mActivity).getNextStartedActivity();
	}

	@Test
	public void mailLinksHomeAndScansOpenWhatTheyAskFor()
	{
		mActivity.SendEmail("friend@example.com", "Score", "I won");
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The mail is expected wrapped in a chooser with the ACTION_SEND intent carried in
		// EXTRA_INTENT; the address must come as a one-element array, since EXTRA_EMAIL takes
		// String[].
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {"friend@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Score", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("I won", mail.getStringExtra(Intent.EXTRA_TEXT));

		mActivity.OpenURL("https://example.com/news");
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("https://example.com/news"), view.getData());

		mActivity.GoToHomeScreen();
		assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));

		mActivity.ScanFile("/sdcard/shot.png", "image/png");
		// The shadow records each path passed to scanFile, so this proves only that a scan was
		// requested.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains("/sdcard/shot.png"));
	}

	@Test
	public void rateAppOpensTheMarketOrElseItsWebPage()
	{
		mActivity.rateApp();
		assertEquals(Uri.parse("market://details?id=com.selrorio.aot"), nextStarted().getData());

		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.selrorio.aot"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new android.content.pm.ActivityInfo();
		browser.activityInfo.packageName = "com.example.browser";
		browser.activityInfo.name = "Browser";
		shadowOf(mActivity.getPackageManager()).addResolveInfoForIntent(web, browser);
		// With checkActivities(true), starting an intent that nothing resolves throws; only the
		// web intent has a resolver, so rateApp is expected to fall back from the market link to
		// the Play web page.
		shadowOf(mActivity.getApplication()).checkActivities(true);
		mActivity.rateApp();
		assertEquals(web.getData(), nextStarted().getData());

		// Checks are turned off again so the amzn intent starts without a resolver; a market value
		// of amazon in mBundle is expected to switch to the Amazon appstore link.
		shadowOf(mActivity.getApplication()).checkActivities(false);
		mActivity.mBundle.putString("market", "amazon");
		mActivity.rateApp();
		assertEquals(Uri.parse("amzn://apps/android?p=com.selrorio.aot"), nextStarted().getData());
	}

	@Test
	public void booleanPreferencesSurviveANewActivity()
	{
		// Written through one activity and read through a new one; sound was never set, so its
		// default true must come back.
		mActivity.SetPreferenceBoolean("music", false);
		AOTActivity next = Robolectric.buildActivity(AOTActivity.class).setup().get();
		assertFalse(next.GetPreferenceBoolean("music", true));
		assertTrue(next.GetPreferenceBoolean("sound", true));
	}

	@Test
	public void scheduledNotificationsArePostedByTheirAlarmAndCancelled() throws Exception
	{
		ShadowAlarmManager alarms = shadowOf((AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE));
		NotificationManager notifications = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);

		// Robolectric's clock does not move unless advanced, so a 60 second delay must give
		// exactly now + 60000 ms: delays are in seconds and measured in elapsed realtime.
		long now = SystemClock.elapsedRealtime();
		assertTrue(mActivity.scheduleNotification("Come back", "Your crops are ready", "icon", 7, 60));
		mActivity.scheduleNotification("Again", "Later", "icon", 8, 1);
		// The test expects the alarm scheduled last, for id 8, to come back first, and the one for
		// id 7 second.
		ShadowAlarmManager.ScheduledAlarm again = alarms.getNextScheduledAlarm();
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
		assertEquals(now + 60000, alarm.triggerAtTime);
		// Sending each alarm's PendingIntent delivers its broadcast, and idling the main looper
		// lets the receiving code post notifications 7 and 8.
		alarm.operation.send();
		again.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Notification posted = shadowOf(notifications).getNotification(7);
		assertEquals("Come back", posted.extras.getString(Notification.EXTRA_TITLE));
		// The icon name "icon" is expected to be resolved to the drawable resource of that name.
		assertEquals(R.drawable.icon, posted.getSmallIcon().getResId());

		// Cancelling by the id given to scheduleNotification removes only that notification;
		// cancelAllNotifications then clears the rest.
		mActivity.cancelNotification(7);
		assertNull(shadowOf(notifications).getNotification(7));
		assertNotNull(shadowOf(notifications).getNotification(8));
		mActivity.cancelAllNotifications();
		assertEquals(0, shadowOf(notifications).size());
	}
}
