/*
 * Puts the decor view into immersive sticky full screen and hides it again whenever the navigation
 * bar comes back. The constructor applies the flags once, then installs a listener that calls
 * HideNavigationBar after m_NavigationBarDisappearTime ms. Below KitKat, or with a null view, both
 * steps do nothing.
 */
package com.selrorio;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.view.View;

@SuppressLint("NewApi")
public class NavigationBarControl {

    private static final String TAG = "NavigationBar";

    /**
     * The delay in milliseconds before a shown navigation bar is hidden again, for example 1000
     * ms, which is one second.
     */
    private int m_NavigationBarDisappearTime = 1000;
    private View m_DecorView = null;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so the
     * delayed hide runs on that thread.
     */
    private final Handler HANDLER = new Handler();

    NavigationBarControl(View DecorView) {
        m_DecorView = DecorView;
        HideNavigationBar();
        CheckNavigationBar();
    }

    private boolean PossibleToHideNavigationBar() {
        // KitKat is the first level with immersive sticky mode.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && m_DecorView != null);
    }

    public void HideNavigationBar()
    {
        if (PossibleToHideNavigationBar())
        {
            // The immersive sticky flag lets the user swipe on the edge to show the navigation bar
            // temporarily
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

            // This call sets the whole flag set, not just one bit, so any flags set on the view
            // before are replaced.
            m_DecorView.setSystemUiVisibility(uiOptions);
        }
    }

    protected void CheckNavigationBar()
    {
        if( PossibleToHideNavigationBar() )
        {
            // A view holds only one such listener, so setting it here replaces any listener set
            // before.
            m_DecorView.setOnSystemUiVisibilityChangeListener (new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // A cleared hide-navigation bit means the bar is visible. Each appearance
                    // posts its own delayed hide, and running one twice just sets the same flags
                    // again.
                    if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                        // Navbar appeared
                        HANDLER.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                HideNavigationBar();
                            }
                        }, m_NavigationBarDisappearTime);
                    }
                }
            });
        }
    }
}
