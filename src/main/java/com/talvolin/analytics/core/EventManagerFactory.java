package com.talvolin.analytics.core;

/**
 * Keeps the one analytics manager of the app. The application creates it once with the factory
 * of its choice; everything else reaches it through getManager().
 */
public class EventManagerFactory {

    private static AnalyticsManager manager;

    private EventManagerFactory() {
    }

    public static AnalyticsManager createManager(ManagerFactory factory) {
        manager = factory.createManager();
        return manager;
    }

    /**
     * Returns null until createManager has run.
     */
    public static AnalyticsManager getManager() {
        return manager;
    }
}
