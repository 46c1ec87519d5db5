/*
 * Application singleton that sets up profile constants, image loading and analytics at process
 * start, and wraps one private SharedPreferences file. That file holds the account name, the token
 * split over six keys, the current skipper id, a voyage counter, a messages-read timestamp and
 * ETags. The typed get and save helpers at the bottom are the single path to that file, and the
 * other methods are key-specific wrappers over them.
 */
package com.talvolin.connekt.binnenvaart.app;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.talvolin.analytics.core.EventManagerFactory;
import com.talvolin.analytics.flurry.FlurryManagerFactory;
import com.talvolin.analytics.logger.LoggerManagerFactory;
import com.talvolin.commons.api.pojo.Etag;
import com.talvolin.connekt.binnenvaart.ProfileConstants;
import com.talvolin.connekt.binnenvaart.bo.Skipper;
import com.talvolin.connekt.binnenvaart.bo.auth.AFLAuthToken;
import com.talvolin.connekt.binnenvaart.db.BinnenvaartContentProvider;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.joda.time.DateTime;

public class BinnenvaartApp extends Application {

    private static final String TAG = BinnenvaartApp.class.getSimpleName();

    /**
     * Set in onCreate, and getInstance returns null until then, so static callers such as
     * getAuthToken need the Application to have been created.
     */
    private static BinnenvaartApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Profile variables are set up first because initAnalytics reads isAnalyticsEnabled from
        // them.
        ProfileConstants.initProfileVariables(this);
        instance = this;
        initImageLoader();
        initAnalytics();
    }

    public static BinnenvaartApp getInstance() {
        return instance;
    }

    private void initImageLoader() {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).build();
        ImageLoader.getInstance().init(config);
    }

    private void initAnalytics() {
        // Picks the event manager backend once per process: Flurry when the profile enables
        // analytics, otherwise a logger-based one. Activities later fetch it through
        // EventManagerFactory.getManager.
        if (ProfileConstants.isAnalyticsEnabled()) {
            EventManagerFactory.createManager(new FlurryManagerFactory("YOUR_FLURRY_API_KEY"));
        } else {
            EventManagerFactory.createManager(new LoggerManagerFactory());
        }
    }

    public AFLAuthToken getAFLAuthToken() {
        // Rebuilds the token from the six keys that setAFLAuthToken writes. Missing strings come
        // back empty and missing counts come back as 0, so a token that was never stored still
        // yields a non-null object.
        AFLAuthToken authToken = new AFLAuthToken();
        authToken.setAccessToken(getFromSharedPrefs("binnenvaart_auth", ""));
        authToken.setExpires(getFromSharedPrefs("binnenvaart_auth_expires", ""));
        authToken.setExpiresIn(getFromSharedPrefs("binnenvaart_auth_expires_in", 0));
        authToken.setRefreshToken(getFromSharedPrefs("binnenvaart_refresh_auth", ""));
        authToken.setRefreshTokenExpires(getFromSharedPrefs("binnenvaart_refresh_auth_expires", ""));
        authToken.setRefreshTokenExpiresIn(getFromSharedPrefs("binnenvaart_refresh_auth_expires_in", 0));
        return authToken;
    }

    public void setAFLAuthToken(AFLAuthToken authToken) {
        // Each call below commits on its own, so the six values are written one after another
        // rather than as one atomic update.
        saveInSharedPrefs("binnenvaart_auth", authToken.getAccessToken());
        saveInSharedPrefs("binnenvaart_auth_expires", authToken.getExpires());
        saveInSharedPrefs("binnenvaart_auth_expires_in", authToken.getExpiresIn());
        saveInSharedPrefs("binnenvaart_refresh_auth", authToken.getRefreshToken());
        saveInSharedPrefs("binnenvaart_refresh_auth_expires", authToken.getRefreshTokenExpires());
        saveInSharedPrefs("binnenvaart_refresh_auth_expires_in", authToken.getRefreshTokenExpiresIn());
    }

    public static String getAuthToken(Context applicationContext) throws Exception {
        String token = null;
        SharedPreferences preferences = applicationContext.getSharedPreferences("binnenvaart", MODE_PRIVATE);
        // Without a stored account name, AccountManager is never asked and null is returned.
        String currentAccountName = preferences.getString("property_account", null);
        if (currentAccountName != null) {
            AccountManager am = AccountManager.get(applicationContext);
            Account currentAccount = new Account(currentAccountName, "com.talvolin.connekt.binnenvaart");
            AFLAuthToken aflAuthToken = BinnenvaartApp.getInstance().getAFLAuthToken();
            // blockingGetAuthToken waits for the authenticator and must not run on the main
            // thread. Passing true lets AccountManager notify the user when authentication fails.
            token = am.blockingGetAuthToken(currentAccount, "Full access", true);
            // When the stored token object reports the returned token invalid, that cached token
            // is dropped so the second request gets a fresh one. The second result is returned
            // without being checked again.
            if (token != null && !aflAuthToken.isAuthTokenValid(token)) {
                am.invalidateAuthToken("com.talvolin.connekt.binnenvaart", token);
                token = am.blockingGetAuthToken(currentAccount, "Full access", true);
            }
        }
        return token;
    }

    public void clearAccountInfo() {
        // Removes the account name and all six token keys in one commit. The skipper id, voyage
        // counter, messages timestamp and ETags are kept.
        SharedPreferences prefs = getSharedPreferences(
                "binnenvaart", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("property_account");
        editor.remove("binnenvaart_auth");
        editor.remove("binnenvaart_auth_expires");
        editor.remove("binnenvaart_auth_expires_in");
        editor.remove("binnenvaart_refresh_auth");
        editor.remove("binnenvaart_refresh_auth_expires");
        editor.remove("binnenvaart_refresh_auth_expires_in");
        editor.commit();
    }

    public String getAuthenticationToken() {
        return getFromSharedPrefs("binnenvaart_auth", "");
    }

    public int getCurrentSkipperId() {
        return getFromSharedPrefs("current_skipper_id", -1);
    }

    public void setCurrentSkipperId(int id) {
        saveInSharedPrefs("current_skipper_id", id);
    }

    public void setMessagesLastRead() {
        // Written in the device's default time zone, using the same pattern as the default
        // returned by getMessagesLastRead.
        saveInSharedPrefs("messages_last_read", new DateTime().toString("yyyy-MM-dd HH:mm:ss"));
    }

    public String getMessagesLastRead() {
        return getFromSharedPrefs("messages_last_read", "1998-01-01 00:00:00");
    }

    public Skipper getSkipper() {
        int id = getCurrentSkipperId();

        // Builds the selection "skipper_id =  ? " with the id bound as an argument. When no
        // skipper id was saved, that argument is "-1".
        StringBuilder whereClause = new StringBuilder();
        whereClause.append("skipper_id");
        whereClause.append(" = ");
        whereClause.append(" ? ");

        String[] skipperId = {Integer.toString(id)};

        Cursor cursor = getContentResolver().query(BinnenvaartContentProvider.SkipperContract.CONTENT_URI,
                BinnenvaartContentProvider.SkipperContract.PROJECTION, whereClause.toString(), skipperId, null);

        // The cursor goes to the Skipper constructor as returned by the query, and this method
        // does not close it.
        return new Skipper(cursor);
    }

    public void setAccountName(String accountName) {
        saveInSharedPrefs("property_account", accountName);
    }

    public String getAccountName() {
        return getFromSharedPrefs("property_account", null);
    }

    public int getNewVoyageNumber() {
        // The counter starts at 1 when it has never been saved. incrementVoyageNumber reads it and
        // commits the next value (1 becomes 2) as a separate read and write.
        return getFromSharedPrefs("voyage_number", 1);
    }

    public void incrementVoyageNumber() {
        saveInSharedPrefs("voyage_number", getNewVoyageNumber() + 1);
    }

    public void saveEtag(Etag etag) {
        if (etag != null) {
            // The ETag's name is used as the preference key and its key as the stored value, and a
            // null ETag is ignored.
            saveInSharedPrefs(etag.getName(), etag.getKey());
        }
    }

    public Etag getEtag(String... name) {
        // Name parts are joined with no separator, so getEtag("a", "b") and getEtag("ab") read the
        // same key. saveEtag must use the joined name for the value to be found here.
        StringBuilder builder = new StringBuilder();
        for (String someName : name) {
            builder.append(someName);
        }
        return new Etag(builder.toString(), getFromSharedPrefs(builder.toString(), ""));
    }

    /**
     * All these helpers use the same private "binnenvaart" file.
     */
    public String getFromSharedPrefs(String key, String defaultValue) {
        SharedPreferences prefs = getSharedPreferences(
                "binnenvaart", MODE_PRIVATE);
        return prefs.getString(key, defaultValue);
    }

    public int getFromSharedPrefs(String key, int defaultValue) {
        SharedPreferences prefs = getSharedPreferences(
                "binnenvaart", MODE_PRIVATE);
        return prefs.getInt(key, defaultValue);
    }

    public void saveInSharedPrefs(String key, int value) {
        SharedPreferences prefs = getSharedPreferences(
                "binnenvaart", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        // commit writes to disk on the calling thread, and its success flag is ignored.
        editor.commit();
    }

    public void saveInSharedPrefs(String key, String value) {
        SharedPreferences prefs = getSharedPreferences(
                "binnenvaart", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

}
