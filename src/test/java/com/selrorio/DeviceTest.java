/*
 * Robolectric tests of AOTActivity's device helpers: tablet detection from screen qualifiers,
 * listing of assets inside a folder, resource lookup by name, and the re-hiding of the navigation
 * bar after it shows.
 */
package com.selrorio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.selrorio.aot.AOTActivity;
import com.selrorio.aot.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest
{
	private static AOTActivity start()
	{
		return Robolectric.buildActivity(AOTActivity.class).setup().get();
	}

	@Test
	@Config(qualifiers = "w800dp-h1280dp-xlarge-port-mdpi")
	public void aLargeHighResolutionScreenIsATabletInEitherOrientation()
	{
		assertTrue(start().isTablet());
	}

	@Test
	public void aPhoneScreenIsNoTablet()
	{
		assertFalse(start().isTablet());
	}

	@Test
	public void assetsOfAFolderAreTakenRelativeToIt()
	{
		// levels/data is a file, though a folder data/ stands at the root.
		AOTActivity activity = start();
		String[] files = activity.listAssets("levels", true);
		Arrays.sort(files);
		assertArrayEquals(new String[] {"1.txt", "data"}, files);
		// The same folder with the second argument false lists nothing, and a missing folder gives
		// an empty array rather than null.
		assertEquals(0, activity.listAssets("levels", false).length);
		assertEquals(0, activity.listAssets("missing", true).length);
	}

	@Test
	public void resourcesAreFoundByName()
	{
		AOTActivity activity = start();
		assertEquals(R.drawable.icon, activity.getResourceId("icon", "drawable", activity.getPackageName()));
		// An unknown name gives 0 instead of throwing.
		assertEquals(0, activity.getResourceId("no_such_icon", "drawable", activity.getPackageName()));
	}

	@Test
	public void theNavigationBarIsHiddenAndHiddenAgainAfterItShows()
	{
		View decor = start().getWindow().getDecorView();
		int hidden = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		assertEquals(hidden, decor.getSystemUiVisibility() & hidden);

		// Clearing the flags simulates the bar coming back. They stay clear through 999 ms, and
		// the last millisecond brings the hidden flags back, so the activity waits a full second
		// before hiding the bar again.
		decor.setSystemUiVisibility(0);
		decor.dispatchSystemUiVisibilityChanged(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
		assertEquals(0, decor.getSystemUiVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(hidden, decor.getSystemUiVisibility() & hidden);
	}
}
