/*
 * Declares the callbacks an analytics backend implements: session start and stop with a Context,
 * plain and timed page views, ending a view, clicks and named actions.
 */
package com.talvolin.analytics.core;

import android.content.Context;

public interface AnalyticsManager {

    public void onStartSession(Context context);

    public void onStopSession(Context context);

    public void onPageView(String viewName);

    public void onPageViewTimed(String viewName);

    public void onEndPageView(String viewName);

    public void onButtonClicked(String viewName, String buttonName);

    public void onBackButtonClicked(String viewName);

    public void onApplicationAction(String actionName);
}
