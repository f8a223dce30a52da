/*
 * Checks that an activity started with no listed tool installed reports no hack, and that one
 * started after a listed package is installed does.
 */
package com.selrorio;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.selrorio.aot.AOTActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HackDetectionTest
{
	@Test
	public void aListedCheatingToolIsDetected()
	{
		AOTActivity clean = Robolectric.buildActivity(AOTActivity.class).setup().get();
		assertFalse(clean.IsHackDetected());

		PackageInfo tool = new PackageInfo();
		tool.packageName = "cc.madkite.freedom";
		// Installed between the two activities, so only the second activity's start can see the
		// tool.
		shadowOf(clean.getPackageManager()).installPackage(tool);
		AOTActivity hacked = Robolectric.buildActivity(AOTActivity.class).setup().get();
		assertTrue(hacked.IsHackDetected());
	}
}
