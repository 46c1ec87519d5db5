package com.talvolin.analytics.flurry;

import android.content.Context;

import com.talvolin.analytics.core.AnalyticsManager;
import com.flurry.android.FlurryAgent;

public class FlurryEventManager implements AnalyticsManager {

    private static final String VIEWED_PAGE_S = "Viewed page '%s'";

    private String flurryKey;

    public FlurryEventManager(String flurryKey) {
        this.flurryKey = flurryKey;
    }

    @Override
    public void onStartSession(Context context) {
        //start tracking the session for flurry for the activity
        FlurryAgent.onStartSession(context, flurryKey);
    }

    @Override
    public void onStopSession(Context context) {
        //stop tracking the session for flurry
        FlurryAgent.onEndSession(context);
    }

    @Override
    public void onPageView(String viewName) {
        //log any app actions relating to the activity here
        FlurryAgent.logEvent(String.format(VIEWED_PAGE_S, viewName));
    }

    @Override
    public void onPageViewTimed(String viewName) {
        //log any app actions relating to the activity here
        FlurryAgent.logEvent(String.format(VIEWED_PAGE_S, viewName), null, true);
    }

    @Override
    public void onEndPageView(String viewName) {
        //end the logging of app actions relating to the activity here
        FlurryAgent.endTimedEvent(String.format(VIEWED_PAGE_S, viewName));
    }

    @Override
    public void onButtonClicked(String viewName, String buttonName) {
        FlurryAgent.logEvent(String.format("Button clicked '%s - %s'", viewName, buttonName));
    }

    @Override
    public void onBackButtonClicked(String viewName) {
        FlurryAgent.logEvent(String.format("Button click Back '%s'", viewName));
    }

    @Override
    public void onApplicationAction(String actionName) {
        FlurryAgent.logEvent(String.format("Action '%s'", actionName));
    }
}
