// Stand-in for Google Play services' GooglePlayServicesUtil (com.google.android.gms.common), written from this app's callers.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The Play services check. The stand-in services (this stubs tree) are present, so the check
 * answers SUCCESS unless a test sets another status to play a device without usable services; the
 * error dialog explains a failed check and has no store to send the user to, so the request code is
 * not used.
 */
public final class GooglePlayServicesUtil {

    private static int status = ConnectionResult.SUCCESS;

    private GooglePlayServicesUtil() {
    }

    /** What the check answers from now on; SUCCESS again for a device with working services. */
    public static void setStatus(int errorCode) {
        status = errorCode;
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return status;
    }

    /** Missing, outdated or disabled services can be fixed by the user. */
    public static boolean isUserRecoverableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING
                || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || errorCode == ConnectionResult.SERVICE_DISABLED;
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return getErrorDialog(errorCode, activity, requestCode, null);
    }

    /** A dialog for a recoverable error, or null when there is nothing the user can do. */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode,
                                        DialogInterface.OnCancelListener cancelListener) {
        if (!isUserRecoverableError(errorCode)) {
            return null;
        }
        String problem = errorCode == ConnectionResult.SERVICE_MISSING ? "ontbreekt"
                : errorCode == ConnectionResult.SERVICE_DISABLED ? "is uitgeschakeld" : "moet worden bijgewerkt";
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Google Play-services")
                .setMessage("Google Play-services " + problem + ".")
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }
}
