// Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common), written from this app's callers.
package com.google.android.gms.common;

/** Status codes of a Play services check or connection. */
public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_DISABLED = 3;
}
