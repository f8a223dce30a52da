package com.selrorio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** For work that runs on its own threads and then reports on the main looper. */
final class MainLooper
{
	private MainLooper() { }

	/** Runs the main looper until done holds, for up to ten seconds. */
	static void runUntil(BooleanSupplier done) throws InterruptedException
	{
		// Counted in sleeps: Robolectric's clock stands still for the instrumented test classes.
		for (int sleeps = 0; !done.getAsBoolean() && sleeps < 1000; sleeps++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}
}
