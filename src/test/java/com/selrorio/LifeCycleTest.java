/*
 * Robolectric tests of LifeCycle. Every activity callback must reach each registered client in the
 * order the clients were added, and a removed client must get nothing. A client that removes
 * itself during a callback must not cost the remaining clients their call.
 */
package com.selrorio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.selrorio.aot.AOTActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LifeCycleTest
{
	private final List<String> mCalls = new ArrayList<String>();

	/**
	 * Records each callback as "name.callback" in the shared mCalls list. onActivityResult appends
	 * the request code so the test can check that the right result arrived.
	 */
	private class Recorder implements ILifeCycle
	{
		private final String mName;

		Recorder(String name) { mName = name; }

		private void record(String call) { mCalls.add(mName + "." + call); }

		public void onCreate(Bundle savedInstanceState) { record("onCreate"); }
		public void onStart() { record("onStart"); }
		public void onRestart() { record("onRestart"); }
		public void onResume() { record("onResume"); }
		public void onPause() { record("onPause"); }
		public void onStop() { record("onStop"); }
		public void onDestroy() { record("onDestroy"); }
		public void onActivityResult(int requestCode, int resultCode, Intent data) { record("onActivityResult" + requestCode); }
	}

	@Test
	public void everyActivityCallbackReachesEachClientInOrder()
	{
		ActivityController<AOTActivity> controller = Robolectric.buildActivity(AOTActivity.class).setup();
		AOTActivity activity = controller.get();
		LifeCycle lifeCycle = activity.GetLifeCycle();
		Recorder removed = new Recorder("C");
		lifeCycle.AddClient(new Recorder("A"));
		lifeCycle.AddClient(removed);
		lifeCycle.AddClient(new Recorder("B"));
		// C is removed before any callback, so it must never appear in mCalls.
		lifeCycle.RemoveClient(removed);

		// Called by hand because setup already ran the activity's own onCreate before the clients
		// were added.
		lifeCycle.onCreate(null);
		controller.pause().stop().restart().resume(); // restart starts it too
		Intent request = new Intent("com.selrorio.test.PICK");
		// Request code 7 appears as onActivityResult7 for each client.
		activity.startActivityForResult(request, 7);
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
		controller.pause().stop().destroy();

		List<String> expected = new ArrayList<String>();
		// Each callback reaches A and then B, the order in which they were added.
		for (String call : Arrays.asList("onCreate", "onPause", "onStop", "onRestart", "onStart", "onResume",
				"onActivityResult7", "onPause", "onStop", "onDestroy"))
		{
			expected.add("A." + call);
			expected.add("B." + call);
		}
		assertEquals(expected, mCalls);
	}

	@Test
	public void aClientThatLeavesDuringACallbackLeavesTheOthersTheirCall()
	{
		final LifeCycle lifeCycle = new LifeCycle();
		// A removes itself during its first onStart, yet B still gets that call, and the second
		// round reaches only B.
		lifeCycle.AddClient(new Recorder("A")
		{
			@Override public void onStart() { super.onStart(); lifeCycle.RemoveClient(this); }
		});
		lifeCycle.AddClient(new Recorder("B"));
		lifeCycle.onStart();
		lifeCycle.onStart();
		assertEquals(Arrays.asList("A.onStart", "B.onStart", "B.onStart"), mCalls);
	}
}
