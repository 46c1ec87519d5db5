/*
 * Runs an update check for the given version name on a RoboSpice worker and returns its status.
 * Known checker failures become an error status instead of a failed request.
 */
package com.talvolin.connekt.binnenvaart.service.request;

import android.content.pm.PackageManager;
import android.util.Log;

import com.talvolin.android.rest.RestException;
import com.talvolin.android.util.AflUpdateChecker;
import com.talvolin.android.util.AflUpdateStatus;
import com.octo.android.robospice.request.SpiceRequest;

import java.io.IOException;

import org.json.JSONException;

/**
 * Checks whether a newer version of the app is available.
 */
public class VersionCheckSpiceRequest extends SpiceRequest<AflUpdateStatus> {
    private static final String TAG = "VersionCheckSpiceRequest";

    private String versionName;

    public VersionCheckSpiceRequest(String versionName) {
        super(AflUpdateStatus.class);
        this.versionName = versionName;
    }

    @Override
    public AflUpdateStatus loadDataFromNetwork() throws IOException {
        // Default returned when a caught exception interrupts the check: error state with empty
        // strings.
        AflUpdateStatus result = new AflUpdateStatus(AflUpdateStatus.State.error,"","");
        try {
            AflUpdateChecker updateChecker = new AflUpdateChecker(null, "YOUR_APP_ID", "YOUR_APP_SECRET", "com.talvolin.connekt.binnenvaart");
            result = updateChecker.check(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Could not load version check: " + e.getMessage(), e);
        } catch (RestException e) {
            Log.e(TAG, "Could not load version check: " + e.getMessage(), e);
        } catch (JSONException e) {
            Log.e(TAG, "Could not load version check: " + e.getMessage(), e);
        }
        return result;
    }
}
