package com.selrorio;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;

// Google Play Games implementation of the games services: sign-in, achievements and leaderboards.
public class GooglePlayGamesServices extends GamesServicesImpl
	implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
	private static final String	TAG = "GamesServices";

	/**
	 * Request codes that onActivityResult dispatches on; they must stay distinct from each other
	 * and from other request codes the activity uses.
	 */
	private static final int REQUEST_RESOLVE_ERROR = 1001;
	private static final int REQUEST_ACHIEVEMENTS = 1002;
	private static final int REQUEST_LEADERBOARD = 1003;
	private GoogleApiClient mGoogleApiClient = null;
    private Games.GamesOptions mGamesApiOptions;

	// Activity the API is connected to
	private SelrorioActivity mActivity = null;

	// Has the user deliberately sign out?
	private static final String EXPLICIT_SIGN_OUT = "gplayExplicitSignOut";

	// Auto sign in
	private static final String AUTO_SIGN_IN = "gplayAutoSignIn";
	/**
	 * Static, so it is shared by every instance; onCreate reloads it from preferences each time.
	 */
	static boolean mAutoStartSignInFlow = false;

	/**
	 * True while a resolution screen is showing. It blocks a second resolution until
	 * onActivityResult clears it for REQUEST_RESOLVE_ERROR.
	 */
	private boolean mResolvingConnectionFailure = false;
    private boolean mExplicitSignOut = false;
    private boolean mInSignInFlow = false; // set to true when you're in the middle of the sign in flow, to know you should not attempt to connect in onStart()

	/**
	 * Must be called before onCreate, which reads preferences through the activity and builds the
	 * client with it.
	 */
	public void init(SelrorioActivity activity)
	{
		mActivity = activity;
	}

	public GooglePlayGamesServices()
	{
        mGoogleApiClient = null;
        mGamesApiOptions = null;
        mActivity = null;
        mResolvingConnectionFailure = false;
        mExplicitSignOut = false;
        mInSignInFlow = false;

    }

	/**
	 * Builds the client but does not connect; onStart or signIn starts the connection.
	 */
	public void onCreate(Bundle savedInstanceState)
	{
        // Read the saved sign-in state from the activity preferences
        mAutoStartSignInFlow = mActivity.GetPreferenceBoolean(AUTO_SIGN_IN, false);
        mExplicitSignOut = mActivity.GetPreferenceBoolean(EXPLICIT_SIGN_OUT, false);

		// If building throws, mGamesApiOptions keeps its null value and is passed as is to addApi.
		try {
			mGamesApiOptions = Games.GamesOptions.builder()
                    .build();
		} catch (Exception e) {
			Log.d(TAG, "Cannot create GamesOptions");
		}

		mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
			.addApi(Games.API, mGamesApiOptions)
			.addScope(Games.SCOPE_GAMES)
			.addConnectionCallbacks(this)
			.addOnConnectionFailedListener(this)
			.build();
	}

	public GoogleApiClient getGoogleAPIClient()
	{
		return mGoogleApiClient;
	}

	public void onStart()
    {
        // Reconnects only after an earlier successful connection turned auto sign-in on, and only
        // if the user has not signed out. mInSignInFlow prevents a second connect while one is
        // pending.
        if (!mInSignInFlow && !mExplicitSignOut && mAutoStartSignInFlow && mGoogleApiClient != null)
        {
			Log.d(TAG, "Auto sign in");
            mInSignInFlow = true;
        	mGoogleApiClient.connect();
        }
    }

	public void onStop()
	{
		if(mGoogleApiClient != null) mGoogleApiClient.disconnect();
		// Disconnecting cancels a pending connection without a callback, so the flow ends here,
		// unless a resolution screen is open: its result ends the flow.
		mInSignInFlow = mResolvingConnectionFailure;
	}

	public boolean isConnected()
	{
		return mGoogleApiClient != null && mGoogleApiClient.isConnected();
	}

	public boolean isConnecting()
	{
		// Reports the local flag, not the client's state. The flag stays true while a resolution
		// screen is open, because onConnectionFailed leaves it set in that case.
		return mInSignInFlow;
	}

	public void signIn()
	{
        if (mGoogleApiClient != null &&
            !mGoogleApiClient.isConnected() &&
             !mInSignInFlow)
        {
        	Log.d(TAG, "Sign in");
            mInSignInFlow = true;
            mGoogleApiClient.connect();
        }
        else {
        	Log.d(TAG, "Client is already connected or connecting, cannot sign in");
        }
	}

	public void signOut()
	{
		// Both flags are persisted even when the client is not connected, so onStart will not
		// reconnect on later launches.
		setExplicitSignOut(true);
		setAutoSignIn(false);
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
		{
			Log.d(TAG, "Sign out");
            Games.signOut(mGoogleApiClient);
			mGoogleApiClient.disconnect();
			onSignInStateChanged();
		}
		else
		{
			Log.d(TAG, "Client is not connected, cannot sign out");
		}
	}

	// If you don't use auto sign in, you should call signIn()
	// When you want to login for the first time or after signOut() is called
	public void setAutoSignIn(boolean val)
	{
		// Kept both in the field and in preferences so it survives a restart.
		mAutoStartSignInFlow = val;
		mActivity.SetPreferenceBoolean(AUTO_SIGN_IN, val);
	}

	public void setExplicitSignOut(boolean val)
	{
		mExplicitSignOut = val;
		mActivity.SetPreferenceBoolean(EXPLICIT_SIGN_OUT, val);
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult)
	{
		// Check if there is an error. If we are in the resolve state, don't resolve
		// another error
		Log.d(TAG, "Resolving connection failed");
		// Only one resolution runs at a time; further failures are ignored until its result
		// arrives.
		if (mResolvingConnectionFailure)
		{
			Log.d(TAG, "Already resolving");
			return;
		}

		if (connectionResult.hasResolution())
		{
			try
			{
				// The user must complete an action before the connection is granted
				Log.d(TAG, "startResolutionForResult");
				// Set before launching, so a failure callback that arrives meanwhile returns
				// early.
				mResolvingConnectionFailure = true;
				connectionResult.startResolutionForResult( mActivity, REQUEST_RESOLVE_ERROR);
			}
			catch (IntentSender.SendIntentException exp)
			{
				// Error sending the resolution intent
				// Start the connection process again
				Log.e(TAG, "Caught an exeption, connecting again");
				mResolvingConnectionFailure = false;
				mGoogleApiClient.connect();
			}
		}
		else
		{
			Log.e(TAG, "Connection result doesn't have a resolution");
			// No resolution ends the flow, so signIn can be called again.
			mInSignInFlow = false;
		}
		// Called on every path that gets past the guard, including right after a resolution screen
		// is launched.
		onSignInStateChanged();


	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

    @Override
    public void onConnected(Bundle val) {
        Log.v(TAG, "Connected");

		// Runs before the flags change, so listeners still see isConnecting() return true here.
		onSignInStateChanged();
		// Turning auto sign-in on and clearing explicit sign-out lets onStart reconnect on later
		// launches.
		setAutoSignIn(true);
		setExplicitSignOut(false);
        mInSignInFlow = false;

    }

	/**
	 * Only logs the code; no state changes here.
	 */
	private void logActivityResultCode(int resultCode)
	{
		if (resultCode == SelrorioActivity.RESULT_OK)
		{
			Log.d(TAG, "Activity is ok");
		}
		else if(resultCode == SelrorioActivity.RESULT_CANCELED)
		{
			Log.d(TAG, "Activity canceled (failed)");
		}
		else if(resultCode == SelrorioActivity.RESULT_FIRST_USER)
		{
			Log.d(TAG, "Activity is user-dependent");
		}
		else if(resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED)
		{
			Log.d(TAG, "Reconnection required");
		}
		else if(resultCode == GamesActivityResultCodes.RESULT_NETWORK_FAILURE)
		{
			Log.d(TAG, "Network failure");
		}
		else if(resultCode == GamesActivityResultCodes.RESULT_SEND_REQUEST_FAILED)
		{
			Log.d(TAG, "Send request failed");
		}
		else if(resultCode == GamesActivityResultCodes.RESULT_SIGN_IN_FAILED)
		{
			Log.d(TAG, "Sign in failed");
		}
		else if(resultCode == GamesActivityResultCodes.RESULT_APP_MISCONFIGURED)
		{
			Log.d(TAG, "Application is misconfigured");
		}
		else
		{
			Log.d(TAG, "Unknown resultCode");
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
		logActivityResultCode(resultCode);

		if (requestCode == REQUEST_RESOLVE_ERROR)
		{
			// Both flags are cleared first; a RESULT_OK reconnect sets mInSignInFlow again.
			mResolvingConnectionFailure = false;
			mInSignInFlow = false;

			if (resultCode == SelrorioActivity.RESULT_OK)
			{
				// The client may already be connecting or connected by now; connect only if it is
				// neither.
				if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected())
				{
					Log.d(TAG, "Connecting again");
					mGoogleApiClient.connect();
					mInSignInFlow = true;
				}
			}
			else if (resultCode == SelrorioActivity.RESULT_CANCELED)
			{
				// User sees the Google log-in screen for the first time and refuses to sign in.
				setAutoSignIn(false);
				Log.d(TAG, "User refused to sign in.");
                onSignOut();
			}
			else
			{
				// Any other failure: stop signing in automatically
				setAutoSignIn(false);
			}
		}
		else if (requestCode == REQUEST_ACHIEVEMENTS)
		{
			// From the games UI, this code means the player is no longer signed in.
			if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED)
			{
				// User is not signed in. Maybe he signed out at the achievement UI activity.
				onSignOut();
				Log.d(TAG, "Player has signed out. Disconnect now.");
				mGoogleApiClient.disconnect();
				onSignInStateChanged();
			}
		}
		else if (requestCode == REQUEST_LEADERBOARD)
		{
			if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED)
			{
				// User is not signed in. Maybe he signed out at the leaderboard UI activity.
				onSignOut();
				Log.d(TAG, "Player has signed out. Disconnect now.");
				mGoogleApiClient.disconnect();
				onSignInStateChanged();
			}
		}
    }

	/**
	 * Looks up the string resource named Id and returns its value. getIdentifier returns 0 for an
	 * unknown name, getString then throws, and the result is "".
	 */
	public String GetIdentifier(String Id)
	{
		String GoogleID = "";
		try{
			// Look up the string resource named Id; "" if it doesn't exist
			GoogleID = SelrorioActivity.getContext().getString(SelrorioActivity.getContext().getResources().getIdentifier(Id, "string", SelrorioActivity.getContext().getPackageName()));
		}
		catch(Exception e)
		{
			Log.d(TAG, "Failed to get string: " + Id);
		}
		return GoogleID;
	}

	public void unlockAchievement(String AchievementID)
	{
		// When not connected the call is dropped, not queued.
		if(isConnected())
		{
			Log.d(TAG, "Unlock achievement: " + AchievementID);
			String GoogleID = GetIdentifier(AchievementID);
			if(GoogleID != "")
			{
				try{
					Log.d(TAG, "Google id: " + GoogleID);
					Games.Achievements.unlock(mGoogleApiClient, GoogleID);
				}
				catch(Exception e)
				{
					Log.e(TAG, "Failed to unlock achievement: " + AchievementID + " google id: " + GoogleID);
				}
			}
		}
	}

	public void incrementAchievement(String AchievementID, int IncrementBy)
	{
		if (isConnected())
		{
			Log.d(TAG, "Increment achievement: " + AchievementID);
			String GoogleID = GetIdentifier(AchievementID);
			if(GoogleID != "")
			{
				try{
					Log.d(TAG, "Google id: " + GoogleID);
					Games.Achievements.increment(mGoogleApiClient, GoogleID, IncrementBy);
				}
				catch(Exception e)
				{
					Log.e(TAG, "Failed to increment achievement: " + AchievementID + " google id: " + GoogleID);
				}
			}
		}
	}

	public void showAchievementsUI() {
		if (isConnected())
		{
			// The result returns under REQUEST_ACHIEVEMENTS so that a sign-out from this screen is
			// handled.
			mActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient),
            REQUEST_ACHIEVEMENTS);
		}
	}

	public void submitScore(String LeaderboardId, int Score) {
		// Not guarded by isConnected(); any exception from submitScore is caught and logged.
		Log.d(TAG, "Submit score: " + LeaderboardId);
		String GoogleID = GetIdentifier(LeaderboardId);
		if(GoogleID != "")
		{
			try{
				Games.Leaderboards.submitScore(mGoogleApiClient, GoogleID, Score);
			}
			catch(Exception e)
			{
				Log.e(TAG, "Failed to submit score: " + LeaderboardId + " google id: " + GoogleID);
			}
		}
	}

	public void showLeaderboardUI(String LeaderboardId)
	{
		Log.d(TAG, "Show leaderboard UI: " + LeaderboardId);
		if(isConnected())
		{
			String GoogleID = GetIdentifier(LeaderboardId);
			if(GoogleID != "")
			{
				mActivity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, GoogleID),
                REQUEST_LEADERBOARD);
			}
			else
			{
				Log.d(TAG, "Cannot find leaderboard id: " + LeaderboardId);
			}
		}
	}

	public void showLeaderboardsListUI() {
		Log.d(TAG, "Show leaderboards list UI.");
		if(isConnected())
		{
			// Shares REQUEST_LEADERBOARD with the single-leaderboard screen, so both get the same
			// sign-out handling.
			mActivity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient),
            REQUEST_LEADERBOARD);
		}
	}
}
