/*
 * Checks that the licence checker finishes asynchronously: it is unfinished right after
 * construction, finished once the main looper runs, and in this test environment it ends with the
 * licence not allowed.
 */
package com.selrorio;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.selrorio.aot.AOTActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LicenceTest
{
	@Test
	public void theLicenceCheckFinishesNotAllowed()
	{
		AOTActivity activity = Robolectric.buildActivity(AOTActivity.class).setup().get();
		GoogleLicenseChecker checker = new GoogleLicenseChecker(activity);
		assertFalse(checker.IsCheckFinished());

		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(checker.IsCheckFinished());
		assertFalse(checker.IsAllowed());
	}
}
