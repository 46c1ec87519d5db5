package com.talvolin.android.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.talvolin.android.rest.AflRestServiceClient;
import com.talvolin.android.rest.RestException;
import com.talvolin.connekt.binnenvaart.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the update service whether the given version of the app is current. The query and the
 * answer travel RC4-encrypted through AflRestServiceClient.
 */
public class AflUpdateChecker {

    private static final String UPDATE_URL = "http://update.talvolin.example/update/check";

    private Context context;
    private String appId;
    private String appSecret;
    private String bundleId;

    /**
     * @param context may be null; it is only needed to look up the installed version when check
     *                gets no version name
     */
    public AflUpdateChecker(Context context, String appId, String appSecret, String bundleId) {
        this.context = context;
        this.appId = appId;
        this.appSecret = appSecret;
        this.bundleId = bundleId;
    }

    /**
     * A state the service names that is not known here counts as an optional update.
     */
    public AflUpdateStatus check(String versionName) throws PackageManager.NameNotFoundException, RestException, JSONException {
        if (versionName == null && context != null) {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        if (versionName == null) {
            versionName = "";
        }

        String url = Uri.parse(UPDATE_URL).buildUpon()
                .appendQueryParameter("appid", appId)
                .appendQueryParameter("secret", appSecret)
                .appendQueryParameter("bundle", bundleId)
                .appendQueryParameter("version", versionName)
                .build().toString();

        AflRestServiceClient client = new AflRestServiceClient(bundleId + "/" + versionName,
                Constants.UPDATE_ENCRYPTION_KEY_ID, Constants.UPDATE_ENCRYPTION_KEY);
        JSONObject json = new JSONObject(client.get(url));

        AflUpdateStatus.State state = AflUpdateStatus.State.optional;
        String stateName = json.getString("state");
        for (AflUpdateStatus.State known : AflUpdateStatus.State.values()) {
            if (known.name().equalsIgnoreCase(stateName)) {
                state = known;
            }
        }
        return new AflUpdateStatus(state, json.optString("message", ""), json.optString("action", ""));
    }
}
