// Stand-in for the Flurry analytics agent (com.flurry.android), written from this app's callers.
package com.flurry.android;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/** Sessions and events go to Logcat; a timed event's length is logged when it ends. */
public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";
    private static final Map<String, Long> TIMED_EVENTS = new HashMap<String, Long>();

    private FlurryAgent() {
    }

    /**
     * Only logs; the real agent starts a session that is reported to Flurry's servers.
     */
    public static void onStartSession(Context context, String apiKey) {
        Log.i(TAG, "Session started for " + context.getClass().getSimpleName() + " (key " + apiKey + ")");
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "Session ended for " + context.getClass().getSimpleName());
    }

    public static void logEvent(String eventId) {
        logEvent(eventId, null, false);
    }

    /**
     * Only logs; the real agent records the event for upload.
     */
    public static synchronized void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
        if (timed) TIMED_EVENTS.put(eventId, SystemClock.elapsedRealtime());
        Log.i(TAG, "Event: " + eventId + (parameters != null ? " " + parameters : "") + (timed ? " (timed)" : ""));
    }

    public static synchronized void endTimedEvent(String eventId) {
        Long start = TIMED_EVENTS.remove(eventId);
        Log.i(TAG, start == null ? "End of an event that was not started: " + eventId
                : "Event ended: " + eventId + " after " + (SystemClock.elapsedRealtime() - start) + " ms");
    }
}
