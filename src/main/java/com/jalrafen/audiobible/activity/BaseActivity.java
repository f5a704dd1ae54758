/*
 * Shared helpers for the app's screens: report a screen's name to the analytics tracker and set
 * the action bar subtitle.
 */
package com.jalrafen.audiobible.activity;

import android.app.ActionBar;

import androidx.fragment.app.FragmentActivity;

import com.jalrafen.audiobible.util.AnalyticsTracker;

/**
 * The base of the app's screens.
 */
public abstract class BaseActivity extends FragmentActivity {

    protected void setGAScreenName(String name) {
        AnalyticsTracker.Tracker().sendScreenName(name);
    }

    protected void setSubTitle(String subTitle) {
        // The platform action bar is null when the theme has none, so the subtitle is then skipped
        // without error.
        ActionBar actionBar = getActionBar();

        if (actionBar != null) {
            actionBar.setSubtitle(subTitle);
        }
    }
}
