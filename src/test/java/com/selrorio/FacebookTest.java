/*
 * Robolectric tests of FacebookManager. They cover a cancelled login, a friends request before
 * login, and a full login through the SDK's own login dialog against FacebookServers, followed by
 * friends, an achievement post and logout. Callbacks write into mEvents. SDK work runs on other
 * threads, so MainLooper.runUntil waits for each expected event count.
 */
package com.selrorio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.FacebookActivity;
import com.facebook.FacebookServers;
import com.selrorio.aot.AOTActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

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
		// Login starts FacebookActivity for a result; its intent is kept to answer it.
		Intent login = shadowOf(mActivity).getNextStartedActivityForResult().intent;
		assertEquals("com.facebook.FacebookActivity", login.getComponent().getClassName());

		// A cancelled result for that request is expected to reach only the cancel callback.
		shadowOf(mActivity).receiveResult(login, Activity.RESULT_CANCELED, null);
		assertEquals(Arrays.asList("cancel"), mEvents);
	}

	@Test
	public void friendsBeforeLoginAreAnError()
	{
		mFacebook.SetGetFriendsSuccessCallback(friends -> mEvents.add("friends"));
		mFacebook.SetGetFriendsErrorCallback(() -> mEvents.add("error"));
		mFacebook.GetFriends();
		// Idled so that an error posted to the main looper is counted as well.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("error"), mEvents);
	}

	@Test
	public void loginThroughFacebookGivesTheUserThenTheFriendsAndPostsAchievements() throws Exception
	{
		// One user, 1001, with two friends; the test expects the SDK's login, graph and
		// achievement requests to be answered from these records once install has run.
		FacebookServers servers = new FacebookServers("1001", "Ada Lovelace", "Ada");
		servers.addFriend("1002", "Charles Babbage", "Charles");
		servers.addFriend("1003", "Mary Somerville", "Mary");
		servers.install();
		shadowOf(mActivity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		mFacebook.SetLoginSuccessCallback(user -> mEvents.add((String) user));
		mFacebook.SetLoginErrorCallback(() -> mEvents.add("error"));
		mFacebook.SetGetFriendsSuccessCallback(friends -> {
			for (Object friend : (Object[]) friends)
				mEvents.add((String) friend);
		});

		mFacebook.Login();
		Intent login = shadowOf(mActivity).getNextStartedActivityForResult().intent;
		// The login intent is replayed into a real FacebookActivity. Its calling activity is set
		// so that it can produce a result meant for mActivity.
		ActivityController<FacebookActivity> dialog = Robolectric.buildActivity(FacebookActivity.class, login);
		shadowOf(dialog.get()).setCallingActivity(mActivity.getComponentName());
		dialog.setup();
		// The SDK's login page is a WebView inside a dialog, found by searching the dialog's view
		// tree.
		WebView page = findWebView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		// answerLoginDialog turns the loaded URL into a redirect, and passing it to the
		// WebViewClient finishes the login as a browser redirect would.
		String redirect = servers.answerLoginDialog(shadowOf(page).getLastLoadedUrl());
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect);
		ShadowActivity loginScreen = shadowOf(dialog.get());
		// The login screen's result code and intent are handed back to mActivity by hand.
		shadowOf(mActivity).receiveResult(login, loginScreen.getResultCode(), loginScreen.getResultIntent());
		MainLooper.runUntil(() -> mEvents.size() == 1);
		// The login success callback receives the user as a JSON string.
		assertEquals("Ada Lovelace", new JSONObject(mEvents.get(0)).getString("name"));

		mFacebook.GetFriends();
		// Both friends arrive as elements of one array, taking mEvents from 1 to 3 in the servers'
		// order.
		MainLooper.runUntil(() -> mEvents.size() == 3);
		assertEquals("Charles", new JSONObject(mEvents.get(1)).getString("first_name"));
		assertEquals("1003", new JSONObject(mEvents.get(2)).getString("id"));

		mFacebook.postAchievement("https://example.com/achievements/first");
		MainLooper.runUntil(() -> !servers.achievementsOf("1001").isEmpty());
		assertEquals(Arrays.asList("https://example.com/achievements/first"), servers.achievementsOf("1001"));

		mFacebook.Logout();
		// After logout the user info is the empty string.
		assertEquals("", mFacebook.GetUserInfoString());
		mFacebook.SetGetFriendsErrorCallback(() -> mEvents.add("not logged in"));
		mFacebook.GetFriends();
		MainLooper.runUntil(() -> mEvents.size() == 4);
		assertEquals("not logged in", mEvents.get(3));
	}

	/**
	 * Depth-first search that returns the first WebView found, or null if there is none. For a
	 * view that is not a ViewGroup the loop does not run.
	 */
	private static WebView findWebView(View view)
	{
		if (view instanceof WebView)
			return (WebView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			WebView found = findWebView(((ViewGroup) view).getChildAt(i));
			if (found != null)
				return found;
		}
		return null;
	}
}
