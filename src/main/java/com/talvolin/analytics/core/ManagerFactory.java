package com.talvolin.analytics.core;

/**
 * Makes the analytics manager that EventManagerFactory hands out.
 */
public interface ManagerFactory {

    public AnalyticsManager createManager();
}
