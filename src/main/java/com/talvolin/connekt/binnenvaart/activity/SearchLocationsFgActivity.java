/*
 * Opens the locations search screen by adding a SearchLocationsFragment as the whole content view,
 * and reports the page's start and end to analytics.
 */
package com.talvolin.connekt.binnenvaart.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.talvolin.analytics.core.EventManagerFactory;
import com.talvolin.connekt.binnenvaart.activity.base.BaseSherlockFragmentActivity;
import com.talvolin.connekt.binnenvaart.fragments.SearchLocationsFragment;

/**
 * Activity hosting a SearchLocationsFragment.
 */
public class SearchLocationsFgActivity extends BaseSherlockFragmentActivity {
    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // analytics
        EventManagerFactory.getManager().onPageView("Search locations screen");
        // inflate ui; a recreated activity gets its fragment back from the fragment manager
        if (savedInstanceState == null) {
            Fragment f = new SearchLocationsFragment();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // The fragment goes straight into the window's root content container, so this
            // activity sets no layout of its own.
            ft.add(android.R.id.content, f);

            ft.commit();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ends the page view begun in onCreate; returning after a stop runs onStart but not
        // onCreate, so no new page view follows.
        EventManagerFactory.getManager().onEndPageView("Search locations screen");
    }

}
