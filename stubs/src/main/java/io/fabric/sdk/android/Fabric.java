// Stand-in for Fabric (io.fabric.sdk.android), written from this app's callers.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Starts the given kits once per process; later calls add kits not started yet. Reports to Logcat. */
public class Fabric {

    private static final String TAG = "Fabric";
    private static Fabric singleton;

    private final List<Kit> kits = new ArrayList<Kit>();

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) singleton = new Fabric();
        for (Kit kit : kits) {
            boolean started = false;
            for (Kit running : singleton.kits) started |= running.getClass() == kit.getClass();
            if (!started) {
                singleton.kits.add(kit);
                Log.i(TAG, "Started " + kit.getClass().getSimpleName() + " for " + context.getPackageName());
            }
        }
        return singleton;
    }
}
