/*
 * Manager factory whose createManager returns a new LoggerEventManager on each call; it needs no
 * configuration.
 */
package com.talvolin.analytics.logger;

import com.talvolin.analytics.core.AnalyticsManager;
import com.talvolin.analytics.core.ManagerFactory;

public class LoggerManagerFactory implements ManagerFactory {

    @Override
    public AnalyticsManager createManager() {
        return new LoggerEventManager();
    }
}
