package com.talvolin.connekt.binnenvaart.service;

import com.octo.android.robospice.UncachedSpiceService;

/**
 * Base UncachedSpiceService class for the application.
 * Specifies a global thread count for all subclasses.
 */
public class AFLUncachedSpiceService extends UncachedSpiceService {
    @Override
    public int getThreadCount() {
        return 3;
    }
}
