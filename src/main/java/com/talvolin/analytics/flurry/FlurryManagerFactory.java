/*
 * Supplies the manager factory for FlurryEventManager: the API key given once at construction is
 * passed to every manager that createManager builds.
 */
package com.talvolin.analytics.flurry;

import com.talvolin.analytics.core.AnalyticsManager;
import com.talvolin.analytics.core.ManagerFactory;

public class FlurryManagerFactory implements ManagerFactory {

    private String apiKey;

    public FlurryManagerFactory(String apiKey) {
        this.apiKey = apiKey;
    }

    @Override
    public AnalyticsManager createManager() {
        return new FlurryEventManager(apiKey);
    }
}
