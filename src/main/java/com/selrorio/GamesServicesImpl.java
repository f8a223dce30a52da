/*
 * Provides a games-services backend in which every lifecycle hook and every sign-in, achievement
 * and leaderboard call does nothing, and both connection queries return false. A subclass can
 * override these methods to supply real behaviour. The one shared piece of state is the owner set
 * through setOwner. The protected notify methods forward sign-in events to that owner and skip the
 * call when no owner has been set.
 */
package com.selrorio;

import android.content.Intent;
import android.os.Bundle;

public class GamesServicesImpl
{
    /**
     * Receives sign-in notifications; it stays null until setOwner is called.
     */
    protected GamesServices mOwner;
    
    public void setOwner(GamesServices owner)
    {
        mOwner = owner;
    }
    
    public void init( SelrorioActivity activity )
    {
        
    }

    public void onCreate(Bundle savedInstanceState)
    {
        
    }
    
    public void onActivityResult(int request, int response, Intent data)
    {
        
    }
      
    public void onStart()
    {
        
    }
    
    public void onStop()
    {
        
    }
    
    public void onRestart()
    {
        
    }
    
    public void onResume()
    {
        
    }
    
    public void onPause()
    {
        
    }
    
    public void onDestroy()
    {
        
    }
    
    /**
     * Forwards to the owner only when one is set, so it can be called before setOwner without
     * failing.
     */
    protected void onSignInStateChanged()
    {
        if ( mOwner != null )
        {
            mOwner.onSignInStateChanged();
        }
    }
    
    protected void onSignOut()
    {
        if ( mOwner != null )
        {
            mOwner.onSignOut();
        }
    }
    
    /**
     * Reports not connected, so callers see sign-in as unavailable unless a subclass overrides
     * this.
     */
    public boolean isConnected()
    {
        return false;
    }
    
    public boolean isConnecting()
    {
        return false;
    }
    
    public void signIn()
    {
        
    }
    
    public void signOut()
    {
        
    }
    
    public void unlockAchievement(String AchievementID)
    {
        
    }
    
    public void incrementAchievement(String AchievementID, int IncrementBy)
    {
        
    }
      
    public void showAchievementsUI()
    {
        
    }
    
    public void submitScore(String LeaderboardId, int Score)
    {
        
    }
    
    public void showLeaderboardUI(String LeaderboardId)
    {
        
    }
    
    public void showLeaderboardsListUI()
    {
        
    }
}
