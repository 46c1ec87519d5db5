package com.talvolin.connekt.binnenvaart.service;

import com.talvolin.connekt.binnenvaart.service.api.AFLConnekt;
import com.octo.android.robospice.retrofit.RetrofitGsonSpiceService;

/**
 * Base RetrofitSpiceService class for the application.
 * Specifies a global thread count for all subclasses.
 * Provides custom ApiInterface for AFLConnekt.
 */
public class AFLConnektRetrofitSpiceService extends RetrofitGsonSpiceService {
    @Override
    public void onCreate() {
        super.onCreate();
        addRetrofitInterface(AFLConnekt.class);
    }

    @Override
    public int getThreadCount() {
        return 3;
    }

    @Override
    protected String getServerUrl() {
        return "http://www.riverinformationservices.com";
    }
}
