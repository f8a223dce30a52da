/*
 * Robolectric tests of GamesServices. A signed-in player's achievements and best scores reach
 * their screens. A sign-out is remembered in preferences, and calls made while signed out are
 * dropped. An earlier sign-in reconnects on the next start, and an interrupted sign-in can be
 * restarted. A reconnect-required result or a refused sign-in ends the session. Sign-in connects
 * on another thread, so awaitSignIn waits on the main looper.
 */
package com.selrorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.games.GamesActivityResultCodes;
import com.selrorio.aot.AOTActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest
{
	private AOTActivity mActivity;
	private GamesServices mGames;

	@Before
	public void start()
	{
		mActivity = Robolectric.buildActivity(AOTActivity.class).setup().get();
		mGames = mActivity.GetGamesServices();
	}

	private void signIn() throws InterruptedException
	{
		// isConnecting must already be true right after signIn, before the connection completes.
		mGames.signIn();
		assertTrue(mGames.isConnecting());
		awaitSignIn(mGames);
	}

	/** The client connects on an executor thread, then reports on the main looper. */
	private static void awaitSignIn(GamesServices games) throws InterruptedException
	{
		MainLooper.runUntil(() -> !games.isConnecting() && games.isConnected());
		assertTrue(games.isConnected());
		assertFalse(games.isConnecting());
	}

	private Intent nextScreen()
	{
		// getNextStartedActivityForResult returns null when no screen was started, so this throws
		// in that case.
		return shadowOf(mActivity).getNextStartedActivityForResult().intent;
	}

	private Bundle bestScores()
	{
		mGames.showLeaderboardUI("leaderboard_score");
		return nextScreen().getBundleExtra("scores");
	}

	@Test
	public void achievementsAndBestScoresOfTheSignedInPlayerReachTheirScreens() throws InterruptedException
	{
		signIn();
		// A successful sign-in stores gplayAutoSignIn as true.
		assertTrue(mActivity.GetPreferenceBoolean("gplayAutoSignIn", false));

		mGames.unlockAchievement("achievement_first");
		// An unknown name is ignored: only achievement_first, mapped to the id achievement-first,
		// appears as unlocked.
		mGames.unlockAchievement("no_such_achievement");
		mGames.incrementAchievement("achievement_first", 2);
		mGames.incrementAchievement("achievement_first", 3);
		mGames.showAchievementsUI();
		Intent achievements = nextScreen();
		assertEquals(Arrays.asList("achievement-first"), achievements.getStringArrayListExtra("unlocked"));
		// The two increments add up: 2 + 3 gives 5 steps.
		assertEquals(5, achievements.getBundleExtra("steps").getInt("achievement-first"));

		mGames.submitScore("leaderboard_score", 10);
		mGames.submitScore("leaderboard_score", 7);
		// Only the best score is kept: 10 followed by 7 leaves 10.
		assertEquals(10, bestScores().getLong("leaderboard-score"));
		mGames.showLeaderboardsListUI();
		assertEquals(10, nextScreen().getBundleExtra("scores").getLong("leaderboard-score"));
	}

	@Test
	public void aSignOutIsKeptAndCallsWhileSignedOutAreDropped() throws InterruptedException
	{
		signIn();
		mGames.signOut();
		assertFalse(mGames.isConnected());
		assertTrue(mActivity.GetPreferenceBoolean("gplayExplicitSignOut", false));
		assertFalse(mActivity.GetPreferenceBoolean("gplayAutoSignIn", true));

		mGames.unlockAchievement("achievement_first");
		mGames.submitScore("leaderboard_score", 10);
		mGames.showAchievementsUI();
		// While signed out the unlock, the score and the achievements screen do nothing, so no
		// screen is started.
		assertNull(shadowOf(mActivity).getNextStartedActivityForResult());

		// After an explicit sign-out a new activity does not connect by itself. Signing in again
		// shows an empty scores bundle, so the score sent while signed out was dropped.
		AOTActivity next = Robolectric.buildActivity(AOTActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(next.GetGamesServices().isConnected());
		signIn();
		assertTrue(bestScores().isEmpty());
	}

	@Test
	public void anEarlierSignInConnectsAgainOnTheNextStart() throws InterruptedException
	{
		signIn();
		AOTActivity next = Robolectric.buildActivity(AOTActivity.class).setup().get();
		// With no sign-out, a new activity connects again without calling signIn.
		awaitSignIn(next.GetGamesServices());
	}

	@Test
	public void aSignInCutShortByLeavingTheGameCanBeStartedAgain() throws InterruptedException
	{
		ActivityController<AOTActivity> controller = Robolectric.buildActivity(AOTActivity.class).setup();
		GamesServices games = controller.get().GetGamesServices();
		games.signIn();
		// Stopping the activity cuts the sign-in short, and after restart a second signIn must
		// still connect.
		controller.pause().stop();
		shadowOf(Looper.getMainLooper()).idle();
		controller.restart().resume();
		games.signIn();
		awaitSignIn(games);
	}

	@Test
	public void aSignOutOnAGamesScreenOrARefusedSignInEndsTheSession() throws InterruptedException
	{
		signIn();
		mGames.showAchievementsUI();
		// A reconnect-required result from a games screen disconnects the player.
		shadowOf(mActivity).receiveResult(nextScreen(), GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
		assertFalse(mGames.isConnected());

		// A cancelled result with this request code turns auto sign-in off and leaves nothing
		// connecting.
		mGames.onActivityResult(1001, Activity.RESULT_CANCELED, null);
		assertFalse(mActivity.GetPreferenceBoolean("gplayAutoSignIn", true));
		assertFalse(mGames.isConnecting());
	}
}
