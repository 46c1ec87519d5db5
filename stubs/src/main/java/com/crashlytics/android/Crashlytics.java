// Stand-in for Crashlytics (com.crashlytics.android), written from this app's callers.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

/** The crash-report kit; log lines that would go with a crash report are written to Logcat. */
public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }
}
