/*
 * Forwards every lifecycle event, plus each sign-in, achievement and leaderboard call, to a
 * GamesServicesImpl supplied at construction, and that implementation does the actual work. The
 * constructor gives the implementation a back-reference through setOwner. init passes it the
 * activity and registers this object with the activity's lifecycle so the forwarded events start
 * arriving.
 */
package com.selrorio;

import android.content.Intent;
import android.os.Bundle;

public class GamesServices implements ILifeCycle
{
	private static final String TAG = "GamesServices";
	
	private GamesServicesImpl mImpl;
	private SelrorioActivity mMainActivity;
	
	/**
	 * Declared native, so their bodies live in a loaded native library rather than in Java.
	 */
	public static native void onSignInStateChanged();
	public static native void onSignOut();
	
	public GamesServices(GamesServicesImpl Impl)
	{
		mMainActivity = null;
		mImpl = Impl;
		// Impl must be non-null here because setOwner is called on it unconditionally; mImpl is
		// never reassigned afterwards.
		mImpl.setOwner(this);
	}
	
	//
	// Initialization
	//
	public void init( SelrorioActivity activity )
	{
		// The implementation is initialized before registration, so lifecycle events reach it only
		// after init.
		if ( mImpl != null )
			mImpl.init( activity );
		
		// Register us with the lifecycle service
		activity.GetLifeCycle().AddClient( this );
		
		// Remember the main activity
		mMainActivity = activity;
	}
	
	//
	// Getters/setters
	//
	public GamesServicesImpl getImplementation() { return mImpl; }
	
	//
	// Lifecycle
	//
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		mImpl.onCreate( savedInstanceState );
	}
	
	@Override
	public void onActivityResult( final int requestCode,
			final int response, final Intent data  )
	{
		mImpl.onActivityResult( requestCode, response, data );
	}
	
	public boolean isConnected() { return mImpl.isConnected(); }
	public boolean isConnecting() { return mImpl.isConnecting(); }
	
	@Override
	public void onStart()
	{
		mImpl.onStart();
	}
	
	@Override
	public void onStop()
	{
		mImpl.onStop();
	}
	
	//
	// Signing in/out
	//
	public void signIn() 
	{
		mImpl.signIn();
	}
	
	public void signOut()
	{
		mImpl.signOut();
	}

	@Override
	public void onRestart()
	{
		mImpl.onRestart();
	}

	@Override
	public void onResume()
	{
		mImpl.onResume();
	}

	@Override
	public void onPause()
	{
		mImpl.onPause();
	}

	@Override
	public void onDestroy()
	{
		mImpl.onDestroy();
	}

	//
	// Achievements
	//
	public void unlockAchievement( String AchievementID )
	{
		mImpl.unlockAchievement( AchievementID );
	}
	
	public void incrementAchievement( String AchievementID, int IncrementBy )
	{
		mImpl.incrementAchievement( AchievementID, IncrementBy );
	}
	
	public void showAchievementsUI()
	{
		mImpl.showAchievementsUI();
	}
	
	//
	// Leaderboard
	//
	public void submitScore( String LeaderboardId, int Score )
	{
		mImpl.submitScore( LeaderboardId, Score );
	}
	
	public void showLeaderboardUI( String LeaderboardId )
	{
		mImpl.showLeaderboardUI( LeaderboardId );
	}
	
	public void showLeaderboardsListUI()
	{
		mImpl.showLeaderboardsListUI();
	}
}
