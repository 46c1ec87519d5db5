// Stand-in for Google Play services' old GooglePlayServicesClient (com.google.android.gms.common), written from this app's callers.
package com.google.android.gms.common;

import android.os.Bundle;

/** A client of a Play services API: connect() reports through ConnectionCallbacks. */
public interface GooglePlayServicesClient {

    void connect();

    void disconnect();

    interface ConnectionCallbacks {
        /** Called on the main thread once connect() has finished; the hint may be null. */
        void onConnected(Bundle connectionHint);

        /** Called when the connection drops on its own (not after disconnect()). */
        void onDisconnected();
    }

    interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
