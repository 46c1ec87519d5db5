package com.talvolin.analytics.logger;

import android.content.Context;
import android.util.Log;

import com.talvolin.analytics.core.AnalyticsManager;

public class LoggerEventManager implements AnalyticsManager {

    private static final String TAG = "EventManager";

    private static final String VIEWED_PAGE_S = "Viewed page '%s'";

    public static final String PAGE_SPLASH = "Splash screen";


    @Override
    public void onStartSession(Context context) {
        //log the start of the session
        Log.d(TAG, "Log Session Started " + context.getPackageName());
    }

    @Override
    public void onStopSession(Context context) {
        //log the end of the session
        Log.d(TAG, "Log Session Ended " + context.getPackageName());
    }

    @Override
    public void onPageView(String viewName) {
        //log any app actions relating to the activity here
        Log.d(TAG, String.format(VIEWED_PAGE_S, viewName));
    }

    @Override
    public void onPageViewTimed(String viewName) {
        //log any app actions relating to the activity here
        Log.d(TAG, String.format(VIEWED_PAGE_S, viewName));
    }

    @Override
    public void onEndPageView(String viewName) {
        //log the end of the page view
        Log.d(TAG, String.format("%s - Time viewed: XX", viewName));
    }

    @Override
    public void onButtonClicked(String viewName, String buttonName) {
        Log.d(TAG, String.format("Button clicked '%s - %s'", viewName, buttonName));
    }

    @Override
    public void onBackButtonClicked(String viewName) {
        Log.d(TAG, String.format("Button click Back '%s'", viewName));
    }

    @Override
    public void onApplicationAction(String actionName) {
        Log.d(TAG, String.format("Action '%s'", actionName));
    }
}
