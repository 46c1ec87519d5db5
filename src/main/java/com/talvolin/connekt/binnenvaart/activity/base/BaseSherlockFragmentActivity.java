/*
 * Makes activities that extend this class report session start and stop to the shared analytics
 * event manager, each call made after the matching super lifecycle call.
 */
package com.talvolin.connekt.binnenvaart.activity.base;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.talvolin.analytics.core.EventManagerFactory;

public class BaseSherlockFragmentActivity extends SherlockFragmentActivity {
    @Override
    protected void onStart() {
        super.onStart();
        EventManagerFactory.getManager().onStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventManagerFactory.getManager().onStopSession(this);
    }
}
