package com.talvolin.connekt.binnenvaart.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.Toast;

import com.talvolin.analytics.core.EventManagerFactory;
import com.talvolin.android.util.AflUpdateStatus;
import com.talvolin.commons.fragments.AlertDialogFragment;
import com.talvolin.commons.fragments.IAlertDialogFragment;
import com.talvolin.connekt.binnenvaart.Constants;
import com.talvolin.connekt.binnenvaart.R;
import com.talvolin.connekt.binnenvaart.activity.base.BaseSherlockFragmentActivity;
import com.talvolin.connekt.binnenvaart.app.BinnenvaartApp;
import com.talvolin.connekt.binnenvaart.bo.Skipper;
import com.talvolin.connekt.binnenvaart.db.BinnenvaartContentProvider.SkipperContract;
import com.talvolin.connekt.binnenvaart.service.AFLCachedSpiceService;
import com.talvolin.connekt.binnenvaart.service.AFLRetrofitSpiceService;
import com.talvolin.connekt.binnenvaart.service.MessageUpdateService;
import com.talvolin.connekt.binnenvaart.service.request.VersionCheckSpiceRequest;
import com.talvolin.connekt.binnenvaart.service.request.afl.GetShipsSpiceRequest;
import com.talvolin.connekt.binnenvaart.service.request.auth.AccountDetailsSpiceRequest;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.io.FileUtils;

public class SplashActivity extends BaseSherlockFragmentActivity implements IAlertDialogFragment, GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {

    private final static String TAG = SplashActivity.class.getSimpleName();
    private SpiceManager authSpiceManager = new SpiceManager(AFLRetrofitSpiceService.class);
    private SpiceManager spiceVersionManager = new SpiceManager(AFLCachedSpiceService.class);
    private FragmentManager mFragmentManager;
    private LocationClient locationClient;

    /**
     * Fair lock that serialises the counter update and the gate check in next().
     */
    private final ReentrantLock lock = new ReentrantLock(true);
    private volatile boolean isVersionCheckFinished = false;
    private volatile boolean isReadyForNextStep = false;
    private volatile int numCallFinished = 0;
    private int numWaitCallFinished = 2;

    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    @Override
    protected void onStart() {
        // The spice managers start before super.onStart and stop in onStop, so their requests run
        // only while this screen is started.
        authSpiceManager.start(this);
        spiceVersionManager.start(this);
        super.onStart();
        // Null when Play Services were unavailable in onCreate. In that case no location is used
        // and no messages are fetched.
        if (locationClient != null) {
            locationClient.connect(); // use location service
        }
    }

    @Override
    protected void onStop() {
        authSpiceManager.shouldStop();
        spiceVersionManager.shouldStop();
        if (locationClient != null) { // use location service
            locationClient.disconnect();
        }
        super.onStop();
        EventManagerFactory.getManager().onEndPageView("Splash screen");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setup crash reporting
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.ac_splash);

        // start tracking
        EventManagerFactory.getManager().onPageView("Splash screen");

        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            // The result is cached for one hour under "version_check". The listener opens the
            // version gate on failure or when the app is up to date.
            spiceVersionManager.execute(new VersionCheckSpiceRequest(info.versionName), "version_check",
                    DurationInMillis.ONE_HOUR, new VersionCheckRequestListener());

        } catch (NameNotFoundException e) {
            Log.e(TAG, e.getMessage(), e);
            // Without package info no version check can run, so its gate opens here. Since nothing
            // is counted yet, this cannot start the next step.
            isVersionCheckFinished = true;
            next(false);
        }

        // hide the title bar
        mFragmentManager = getSupportFragmentManager();
        getSupportActionBar().hide();
        getWindow().setFormat(PixelFormat.RGBA_8888);

        // initialize locationClient

        if (playServicesAvailable()) {
            locationClient = new LocationClient(this, this, this);
        }

        // Second counted step. With Play Services present this fills the counter, and startup then
        // waits only for the version check.
        next(true);
    }

    /**
     * Shows an alert dialog fragment.
     *
     * @param title            the title of the dialog fragment
     * @param message          the body of the dialog fragment
     * @param eventId          int any event Id. The eventId identifier. This will eventually call the doPositiveClick(onEvent, action) function
     * @param action           the event action that needs to be executed when the positive button is clicked
     * @param posButton        boolean. When true the positive button will be added to the dialog
     * @param negButton        boolean. When true the negative button will be added to the dialog
     * @param positiveBtnResId int String resource Id for positive button text
     * @param negativeBtnResId int String resource Id for negative button text
     */
    @Override
    public void showDialog(String title, String message, int eventId, String action, boolean posButton, boolean negButton, int positiveBtnResId, int negativeBtnResId) {

        // The button resource ids passed in are ignored. The buttons always use btn_ok and
        // btn_cancel.
        DialogFragment newFragment = AlertDialogFragment.newInstance(title, message, eventId, action, posButton, negButton, R.string.btn_ok, R.string.btn_cancel);
        newFragment.show(mFragmentManager, "AlertDialog");
    }

    /**
     * Callback for the positive button that was added to the dialog fragment.
     *
     * @param onEvent int. The onEvent identifier as used in the showDialog() method
     * @param action  the event action that needs to be executed when the positive button is clicked
     */
    @Override
    public void doPositiveClick(int onEvent, String action) {
        // The update dialogs use event id 30. An action containing "http:", "https:" or "market:"
        // opens that target and ends this screen. Any other action ends the version check and
        // continues startup.
        switch (onEvent) {
            case Constants.ACTION_CODE_GOOGLE_PLAY:
            case Constants.ACTION_CODE_GOOGLE_PLAY_HTTP:
            case Constants.ACTION_CODE_GOOGLE_PLAY_HTTPS:
            case Constants.ACTION_CODE_GOOGLE_PLAY_MARKET:
                if (action.indexOf("http:") != -1 || action.indexOf("https:") != -1 || action.indexOf("market:") != -1) {
                    try {
                        Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(action));
                        viewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(viewIntent);
                        finish();
                    } catch (ActivityNotFoundException e) {
                        Log.e(TAG, e.getLocalizedMessage());
                    }
                } else {
                    isVersionCheckFinished = true;
                    next(false);
                }
                break;
            // Other events, such as the no-location dialog (20), resume startup without counting a
            // step.
            default:
                next(false);
                break;
        }
    }

    /**
     * Callback for the negative button that was added to the dialog fragment.
     *
     * @param onEvent int. The onEvent identifier as used in the showDialog() method
     */
    @Override
    public void doNegativeClick(int onEvent) {
        // A negative click on an update dialog (30) opens the version gate, so declining an update
        // goes on as an up-to-date answer does. Any negative click counts as a finished step, so it
        // can satisfy the counter as well.
        if (onEvent == Constants.ACTION_CODE_GOOGLE_PLAY) {
            isVersionCheckFinished = true;
        }
        next(true);
    }

    /**
     * Startup continues only when both gates hold: isReadyForNextStep, set once numCallFinished
     * equals numWaitCallFinished (2), and isVersionCheckFinished. The first time both hold, checkAuth
     * runs, once; later calls leave startup alone. Calls with count true are the Play Services
     * check, the end of onCreate and a negative dialog click.
     */
    private void next(boolean count) {

        lock.lock();
        try {
            if (count)
                numCallFinished++;
            if (count && numCallFinished == numWaitCallFinished) {
                isReadyForNextStep = true;
            }

            if (isReadyForNextStep && isVersionCheckFinished) {

                isReadyForNextStep = false;
                checkAuth();
            }
        } finally {
            lock.unlock();
        }

    }

    /**
     * Goes to login unless the stored account name matches an account of this app's type in
     * AccountManager.
     */
    private void checkAuth() {
        String currentAccountName = BinnenvaartApp.getInstance().getAccountName();
        Account currentAccount = null;
        if (currentAccountName != null) {
            Account[] accountsArray = AccountManager.get(getBaseContext()).getAccountsByType("com.talvolin.connekt.binnenvaart");
            for (Account ac : accountsArray) {
                if (ac.name.equals(currentAccountName)) {
                    currentAccount = ac;
                    break;
                }
            }
        }

        if (currentAccount == null) {
            gotoLoginScreen();
        } else {
            fetchMyAccountInformation();
        }
    }

    /**
     * Checks if the user has Google Play Services installed before starting the application.
     *
     * @return boolean true if Google Play Services is available, otherwise false
     */
    private boolean playServicesAvailable() {
        // Check that Google Play services is available
        int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // If Google Play services is available
        if (ConnectionResult.SUCCESS == errorCode) {

            // This check also counts one of the two steps, so with Play Services present the final
            // next(true) in onCreate completes the counter.
            next(true); // count this step as finished
            return true;
        } else {
            // Get the error dialog from Google Play services
            if (GooglePlayServicesUtil.isUserRecoverableError(errorCode)) {
                // Cancelling the resolution dialog closes the app; closing it otherwise counts this
                // step, as a non-recoverable error does at once, and startup goes on without location.
                Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode, this, PLAY_SERVICES_RESOLUTION_REQUEST, new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialogInterface) {
                        finish();
                    }
                });
                errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (!isFinishing()) {
                            next(true);
                        }
                    }
                });
                // Show the error dialog
                errorDialog.show();
            } else {
                next(true);
            }
        }
        return false;
    }

    private void gotoLoginScreen() {
        Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
        intent.putExtra("start_home", true);
        startActivity(intent);
        finish();
    }

    private void gotoCreateProfileScreen(Skipper skipper) {
        Intent intent = new Intent(SplashActivity.this, CreateProfileActivity.class);
        intent.putExtra("skipper", skipper);
        startActivity(intent);
        finish();
    }

    private void gotoHomeScreen(boolean login) {
        Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
        intent.putExtra("login", login);
        startActivity(intent);
        finish();
    }

    private void fetchMyAccountInformation() {
        AccountDetailsSpiceRequest accountDetailsSpiceRequest = new AccountDetailsSpiceRequest(this);
        // The account result is cached for one minute under "account".
        authSpiceManager.execute(accountDetailsSpiceRequest, "account", DurationInMillis.ONE_MINUTE, new AccountDetailsSpiceRequestListener());
    }

    private void insertOrUpdate(Skipper skipper) {
        // check if one of the skipper row has the skipper id
        final StringBuilder whereClause = new StringBuilder();
        whereClause.append("skipper_id");
        whereClause.append(" = ");
        whereClause.append(" ? ");
        String[] selectionArgs = {Integer.toString(skipper.getSkipperId())};

        Cursor skipperCursor = getContentResolver().query(
                SkipperContract.CONTENT_URI, SkipperContract.PROJECTION, whereClause.toString(), selectionArgs, null);

        // Any existing row with this skipper id is updated. Otherwise a new row is inserted.
        if (skipperCursor.getCount() >= 1) { // update one skipper
            getContentResolver().update(SkipperContract.CONTENT_URI, skipper.toContentValues(), whereClause.toString(), selectionArgs);
        } else { // insert skipper
            getContentResolver().insert(SkipperContract.CONTENT_URI, skipper.toContentValues());
        }
        skipperCursor.close();

        // set skipper in the application
        BinnenvaartApp.getInstance().setCurrentSkipperId(skipper.getSkipperId());

        GetShipsSpiceRequest getShipsSpiceRequest = new GetShipsSpiceRequest(skipper.getSkipperId(), getBaseContext());
        // The ships result is cached for only 1000 ms, so a fresh fetch is made almost every time.
        authSpiceManager.execute(getShipsSpiceRequest, "get_ships", DurationInMillis.ONE_SECOND, new ShipsSpiceRequestListener());
    }


    /**
     * Start home page with last skipper information
     */
    private void getLastSkipper() {

        int lastSkipperId = BinnenvaartApp.getInstance().getCurrentSkipperId();

        final StringBuilder whereClause = new StringBuilder();
        whereClause.append("skipper_id");
        whereClause.append(" = ");
        whereClause.append(" ? ");
        String[] selectionArgs = {Integer.toString(lastSkipperId)};

        Cursor skipperCursor = getContentResolver().query(
                SkipperContract.CONTENT_URI, SkipperContract.PROJECTION, whereClause.toString(), selectionArgs, null);

        // A count of zero or less means the stored id has no local row, so home opens without
        // login and a toast explains why.
        if (skipperCursor.getCount() <= 0) { // no skipper found, go to home page without login
            gotoHomeScreen(false);
            Toast.makeText(SplashActivity.this, getString(R.string.error_login_no_network_no_kipper), Toast.LENGTH_LONG).show();
        } else {
            gotoHomeScreen(true);
        }
        skipperCursor.close();
    }

    /**
     * Only execute this when Google Play Services are available.
     */
    private void fetchMessages() {

        // Called only from onConnected, so locationClient is set here.
        Location lastLocation = locationClient.getLastLocation();
        if (lastLocation == null) { // can't retrieve the location

            // Event id 20 with an empty action. A positive click resumes startup without counting,
            // and a negative click counts a step.
            showDialog(getString(R.string.dialog_no_location_title), getString(R.string.dialog_no_location_message),
                    Constants.ACTION_CODE_LOCATION, "", true, true, 0, 0);
        } else { // lastLocation is available. Continue with message update service
            Intent serviceIntent = new Intent(this, MessageUpdateService.class);
            // MessageUpdateService receives the location under the "my_location" extra.
            serviceIntent.putExtra("my_location", lastLocation);
            startService(serviceIntent); // fetch the messages if any
        }
    }

    private final class VersionCheckRequestListener implements RequestListener<AflUpdateStatus> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            isVersionCheckFinished = true;
            next(false); // continue startup
        }

        @Override
        public void onRequestSuccess(AflUpdateStatus status) {

            isVersionCheckFinished = true;

            if (!status.isUptodate()) {
                // Version behind - app is not up to date
                // show the update dialog matching the kind of update
                if (status.isUpdateRequired()) {
                    // Holding the version gate closed keeps next() from moving on while the update
                    // dialog is open. A positive click whose action is not a link reopens it, and so
                    // does a negative click on the optional and unknown dialogs.
                    isVersionCheckFinished = false;
                    showDialog(getString(R.string.update_title), status.getMessage(), Constants.ACTION_CODE_GOOGLE_PLAY, status.getAction(), true, false,
                            R.string.btn_ok, R.string.btn_cancel);
                } else if (status.isUpdateOptional()) {
                    isVersionCheckFinished = false;
                    showDialog(getString(R.string.update_title), status.getMessage(), Constants.ACTION_CODE_GOOGLE_PLAY, status.getAction(),
                            true, true, R.string.btn_ok, R.string.btn_cancel);
                } else {
                    isVersionCheckFinished = false;
                    showDialog(getString(R.string.update_title), status.getMessage(), Constants.ACTION_CODE_GOOGLE_PLAY, status.getAction(), true, true,
                            R.string.btn_ok, R.string.btn_cancel);
                }
                // Clearing the cache drops the "version_check" result, which would otherwise be
                // reused for up to an hour.
                spiceVersionManager.removeAllDataFromCache();

                try {
                    FileUtils.cleanDirectory(getCacheDir());
                } catch (IOException e) {
                    Log.e(TAG, "Could not clean cache directory: " + e.getMessage());
                }
            } else {
                next(false);
            }
        }
    }

    private class AccountDetailsSpiceRequestListener implements RequestListener<Skipper> {

        @Override
        public void onRequestFailure(SpiceException e) {
            Log.e(TAG, "Error while fetching account: " + e.getMessage());
            // Without account details from the server, startup falls back to the last skipper
            // stored locally.
            getLastSkipper();
        }

        @Override
        public void onRequestSuccess(Skipper skipper) {
            // track the result
            EventManagerFactory.getManager().onApplicationAction("account retrieved");

            // A skipper with no first name goes to profile creation instead of being stored.
            if (skipper.getFirstName() == null) { // probably because new skipper (no results from server yet)
                gotoCreateProfileScreen(skipper);
            } else {
                // if the successful result of the spice request is the skipper information
                // of the currently logged in person, then the information will be inserted or update
                // in the database through the insertOrUpdate() method:
                insertOrUpdate(skipper);
            }
        }
    }

    /**
     * Callback for the ships retrieval
     */
    private class ShipsSpiceRequestListener implements RequestListener<Boolean> {

        /**
         * A failed ship fetch still opens home logged in, the same as success.
         */
        @Override
        public void onRequestFailure(SpiceException e) {
            gotoHomeScreen(true);
        }

        @Override
        public void onRequestSuccess(Boolean aBoolean) {
            // track the result
            EventManagerFactory.getManager().onApplicationAction("ships retrieved");
            gotoHomeScreen(true);
        }

    }

    @Override
    public void onConnected(Bundle bundle) {
        // location client is connected, fetch the messages for the current location
        fetchMessages();
    }

    @Override
    public void onDisconnected() {
        Log.i(TAG, "onDisconnected");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e(TAG, "onConnectionFailed");
    }

}
