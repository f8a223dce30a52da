/*
 * Stand-in for Google Play Games (play-services-games), which no registry serves: a sign-in
 * service, not rebuilt. Games.API is an Api for the real GoogleApiClient of play-services-base; its
 * client needs no Google Play services app and connects at once, and it keeps the signed-in
 * player's unlocked achievements, step counts and best scores in memory. The screens' intents carry
 * that state. Calls on a client that is not connected throw IllegalStateException, as the real ones
 * do.
 */
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class Games
{
	public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

	private static final Api.ClientKey<GamesClient> CLIENT_KEY = new Api.ClientKey<GamesClient>();

	public static final Api<GamesOptions> API = new Api<GamesOptions>("Games.API",
			new Api.AbstractClientBuilder<GamesClient, GamesOptions>()
			{
				@Override
				public GamesClient buildClient(Context context, Looper looper, ClientSettings settings,
						GamesOptions options, GoogleApiClient.ConnectionCallbacks callbacks,
						GoogleApiClient.OnConnectionFailedListener failedListener)
				{
					// Ignores settings, options and the failure listener, so connecting never
					// reports a failure; the real builder passes them on to its client.
					return new GamesClient(looper, callbacks);
				}
			}, CLIENT_KEY);

	private Games() { }

	public static final class GamesOptions implements Api.ApiOptions.Optional
	{
		private GamesOptions() { }

		public static Builder builder()
		{
			return new Builder();
		}

		public static final class Builder
		{
			public GamesOptions build()
			{
				return new GamesOptions();
			}
		}
	}

	/** Ends the player's session; the caller disconnects the client afterwards. */
	public static void signOut(GoogleApiClient apiClient)
	{
		// Disconnects the games client at once and returns nothing, where the real call returns a
		// pending result for the sign-out.
		connectedClient(apiClient).disconnect();
	}

	public static final class Achievements
	{
		public static final String ACTION = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";
		public static final String EXTRA_UNLOCKED = "unlocked";
		public static final String EXTRA_STEPS = "steps";

		private Achievements() { }

		public static void unlock(GoogleApiClient apiClient, String id)
		{
			connectedClient(apiClient).mUnlocked.add(id);
		}

		public static void increment(GoogleApiClient apiClient, String id, int numSteps)
		{
			Map<String, Integer> steps = connectedClient(apiClient).mSteps;
			Integer current = steps.get(id);
			// Adds steps with no cap and never unlocks, unlike the real service, where an
			// incremental achievement unlocks once its total steps are reached.
			steps.put(id, (current == null ? 0 : current) + numSteps);
		}

		public static Intent getAchievementsIntent(GoogleApiClient apiClient)
		{
			GamesClient client = connectedClient(apiClient);
			Bundle steps = new Bundle();
			for (Map.Entry<String, Integer> entry : client.mSteps.entrySet())
			{
				steps.putInt(entry.getKey(), entry.getValue());
			}
			return new Intent(ACTION)
					.putStringArrayListExtra(EXTRA_UNLOCKED, new ArrayList<String>(client.mUnlocked))
					.putExtra(EXTRA_STEPS, steps);
		}
	}

	public static final class Leaderboards
	{
		public static final String ACTION = "com.google.android.gms.games.VIEW_LEADERBOARDS";
		public static final String EXTRA_SCORES = "scores";

		private Leaderboards() { }

		/** Keeps the best score of each leaderboard. */
		public static void submitScore(GoogleApiClient apiClient, String leaderboardId, long score)
		{
			Map<String, Long> best = connectedClient(apiClient).mBestScores;
			Long current = best.get(leaderboardId);
			// Always keeps the higher score, while a real leaderboard can be set up so that lower
			// scores rank better.
			if (current == null || score > current)
			{
				best.put(leaderboardId, score);
			}
		}

		public static Intent getLeaderboardIntent(GoogleApiClient apiClient, String leaderboardId)
		{
			return scoresIntent(connectedClient(apiClient), leaderboardId);
		}

		public static Intent getAllLeaderboardsIntent(GoogleApiClient apiClient)
		{
			return scoresIntent(connectedClient(apiClient), null);
		}

		/** The best scores of one leaderboard, or of all when leaderboardId is null. */
		private static Intent scoresIntent(GamesClient client, String leaderboardId)
		{
			Bundle scores = new Bundle();
			for (Map.Entry<String, Long> entry : client.mBestScores.entrySet())
			{
				if (leaderboardId == null || leaderboardId.equals(entry.getKey()))
				{
					scores.putLong(entry.getKey(), entry.getValue());
				}
			}
			return new Intent(ACTION).putExtra(EXTRA_SCORES, scores);
		}
	}

	private static GamesClient connectedClient(GoogleApiClient apiClient)
	{
		if (!apiClient.isConnected())
		{
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
		return apiClient.getClient(CLIENT_KEY);
	}

	/**
	 * The games client: connecting reports the service bound and the client connected on the
	 * client's looper.
	 */
	static final class GamesClient implements Api.Client
	{
		private final Handler mHandler;
		private final GoogleApiClient.ConnectionCallbacks mCallbacks;
		private volatile boolean mConnecting = false;
		private volatile boolean mConnected = false;
		final Set<String> mUnlocked = new LinkedHashSet<String>();
		final Map<String, Integer> mSteps = new HashMap<String, Integer>();
		final Map<String, Long> mBestScores = new HashMap<String, Long>();

		GamesClient(Looper looper, GoogleApiClient.ConnectionCallbacks callbacks)
		{
			mHandler = new Handler(looper);
			mCallbacks = callbacks;
		}

		@Override
		public void connect(final BaseGmsClient.ConnectionProgressReportCallbacks progress)
		{
			mConnecting = true;
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					mConnecting = false;
					mConnected = true;
					progress.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
					mCallbacks.onConnected(null);
				}
			});
		}

		@Override
		public void disconnect()
		{
			mHandler.removeCallbacksAndMessages(null);
			mConnecting = false;
			mConnected = false;
		}

		@Override
		public boolean isConnected()
		{
			return mConnected;
		}

		@Override
		public boolean isConnecting()
		{
			return mConnecting;
		}

		@Override
		public void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> scopes) { }

		@Override
		public boolean requiresSignIn()
		{
			return false;
		}

		@Override
		public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks)
		{
			disconnect();
			callbacks.onSignOutComplete();
		}

		@Override
		public boolean requiresAccount()
		{
			return false;
		}

		@Override
		public boolean requiresGooglePlayServices()
		{
			return false;
		}

		@Override
		public boolean providesSignIn()
		{
			return false;
		}

		@Override
		public Intent getSignInIntent()
		{
			return null;
		}

		@Override
		public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args)
		{
			writer.println(prefix + "connected=" + mConnected + " achievements=" + mUnlocked
					+ " steps=" + mSteps + " scores=" + mBestScores);
		}

		@Override
		public IBinder getServiceBrokerBinder()
		{
			return null;
		}

		@Override
		public Feature[] getRequiredFeatures()
		{
			return new Feature[0];
		}

		@Override
		public String getEndpointPackageName()
		{
			return "com.google.android.gms";
		}

		@Override
		public int getMinApkVersion()
		{
			return 0;
		}

		@Override
		public Feature[] getAvailableFeatures()
		{
			return new Feature[0];
		}
	}
}
