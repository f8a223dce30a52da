package com.selrorio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.selrorio.aot.AOTActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest
{
	private AOTActivity mActivity;
	private FacebookManager mFacebook;
	private final List<String> mEvents = new ArrayList<String>();

	@Before
	public void start()
	{
		mActivity = Robolectric.buildActivity(AOTActivity.class).setup().get();
		mFacebook = mActivity.GetFacebookManager();
	}

	@Test
	public void loginOpensTheSdkAndACancelledLoginIsReported()
	{
		mFacebook.SetLoginCancelCallback(() -> mEvents.add("cancel"));
		mFacebook.Login();
		Intent login = shadowOf(mActivity).getNextStartedActivityForResult().intent;
		assertEquals("com.facebook.FacebookActivity", login.getComponent().getClassName());

		shadowOf(mActivity).receiveResult(login, Activity.RESULT_CANCELED, null);
		assertEquals(Arrays.asList("cancel"), mEvents);
	}

	@Test
	public void friendsBeforeLoginAreAnError()
	{
		mFacebook.SetGetFriendsSuccessCallback(friends -> mEvents.add("friends"));
		mFacebook.SetGetFriendsErrorCallback(() -> mEvents.add("error"));
		mFacebook.GetFriends();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("error"), mEvents);
	}
}
