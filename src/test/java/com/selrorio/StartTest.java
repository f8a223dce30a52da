/*
 * Robolectric tests of app start-up: the splash activity must launch the game activity and finish,
 * and the game activity must come up as the shared context with its services and a splash dialog
 * that hideSplashScreen later dismisses.
 */
package com.selrorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selrorio.aot.AOTActivity;
import com.selrorio.aot.R;
import com.selrorio.aot.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void splashStartsTheGameWhichComesUpWithItsSplashImage()
	{
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		// getNextStartedActivity pops the first intent the splash started, and that same intent is
		// handed to buildActivity below, so the game activity starts with the intent the splash
		// sent.
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(AOTActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		AOTActivity activity = Robolectric.buildActivity(AOTActivity.class, next).setup().get();
		assertSame(activity, SelrorioActivity.getContext());
		assertNotNull(activity.GetFacebookManager());
		assertTrue(activity.GetGamesServices().getImplementation() instanceof GooglePlayGamesServices);
		assertTrue(activity.mUseExpansionPak);

		// The last dialog shown in this test is taken to be the splash, and its content's first
		// child is expected to be an ImageView loaded from R.drawable.splash.
		Dialog splashDialog = ShadowDialog.getLatestDialog();
		assertTrue(splashDialog.isShowing());
		ViewGroup content = splashDialog.findViewById(android.R.id.content);
		ImageView image = (ImageView) content.getChildAt(0);
		assertEquals(R.drawable.splash, shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void hideSplashScreenHidesTheSplash()
	{
		AOTActivity activity = Robolectric.buildActivity(AOTActivity.class).setup().get();
		Dialog splashDialog = ShadowDialog.getLatestDialog();
		// Runs any AsyncTask work inline instead of on a background executor, and idling the main
		// looper then runs the posted UI steps, so the dismissal has happened by the assertion.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		activity.hideSplashScreen();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(splashDialog.isShowing());
	}
}
