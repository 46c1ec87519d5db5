// Stand-in for Google Play services' old LocationClient (com.google.android.gms.location), written from this app's callers.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

/**
 * Location client on top of the platform LocationManager. connect() finishes asynchronously: it
 * posts onConnected(null) to the main looper (dropped if disconnect() comes first). The last location
 * is the newest last known fix of the GPS, network and passive providers.
 */
public class LocationClient implements GooglePlayServicesClient {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER,
            LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};

    private final Context context;
    private final ConnectionCallbacks callbacks;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connecting;
    private boolean connected;

    private final Runnable finishConnect = new Runnable() {
        @Override
        public void run() {
            if (connecting) {
                connecting = false;
                connected = true;
                callbacks.onConnected(null);
            }
        }
    };

    /** Play services never fail here, so the failure listener is never called. */
    public LocationClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        this.context = context;
        this.callbacks = callbacks;
    }

    @Override
    public void connect() {
        if (!connected && !connecting) {
            connecting = true;
            handler.post(finishConnect);
        }
    }

    @Override
    public void disconnect() {
        handler.removeCallbacks(finishConnect);
        connecting = false;
        connected = false;
    }

    /** The newest last known location of the platform providers, or null when none has one. */
    public Location getLastLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : PROVIDERS) {
            Location location;
            try {
                location = manager.getLastKnownLocation(provider);
            } catch (SecurityException | IllegalArgumentException e) {
                location = null; // no permission for, or no such, provider
            }
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }
}
