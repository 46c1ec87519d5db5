/*
 * Test helpers that take the Android system's part under Robolectric. start launches a
 * StandInServer, points the app at it and registers a live binder for each RoboSpice service, so
 * that the app's bindService calls connect. logIn calls the AFL API directly and writes the token,
 * account, skipper and ships to the places the app reads them from. waitUntil is the shared
 * polling loop: next and pick use it to wait for intents and rows produced by background work
 * before they build the screens that were started, while launch, setLocation and screenshot do the
 * system's other jobs.
 */
package com.talvolin.connekt.binnenvaart;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.talvolin.connekt.binnenvaart.app.BinnenvaartApp;
import com.talvolin.connekt.binnenvaart.bo.Ship;
import com.talvolin.connekt.binnenvaart.bo.Skipper;
import com.talvolin.connekt.binnenvaart.bo.auth.AFLAuthReference;
import com.talvolin.connekt.binnenvaart.bo.auth.AFLAuthToken;
import com.talvolin.connekt.binnenvaart.db.BinnenvaartContentProvider;
import com.talvolin.connekt.binnenvaart.service.AFLCachedSpiceService;
import com.talvolin.connekt.binnenvaart.service.AFLConnektRetrofitSpiceService;
import com.talvolin.connekt.binnenvaart.service.AFLRetrofitSpiceService;
import com.talvolin.connekt.binnenvaart.service.api.AFLAuth;
import com.talvolin.standin.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import retrofit.RestAdapter;

/**
 * Does for the start and the tests what the Android system does and Robolectric leaves to the
 * caller: binds RoboSpice's services, runs started activities, waits for background requests.
 */
public final class AppHost {

    /**
     * Static helpers only, so no instances.
     */
    private AppHost() {
    }

    /** Starts the stand-in server, points the app at it and binds the spice services. */
    public static StandInServer start() throws Exception {
        StandInServer server = new StandInServer().start();
        server.pointAppAtMe();
        bindSpiceServices();
        return server;
    }

    /**
     * Leaves what a login by the app leaves: the AFL token in the app's prefs, the account with its
     * password and token in AccountManager, the account name, and the skipper and ships rows.
     */
    public static void logIn(StandInServer server, String user, String password) {
        // A Retrofit client aimed straight at the server URL, so the login needs none of the app's
        // services or screens.
        AFLAuth api = new RestAdapter.Builder().setEndpoint(server.url()).build().create(AFLAuth.class);
        AFLAuthReference reference = new AFLAuthReference(user, password);
        // The reference supplies the header value for the token request itself; the access token
        // it returns is then sent as a Bearer header on the later calls.
        AFLAuthToken token = api.login(reference, reference.getRequestAuthToken());
        BinnenvaartApp app = BinnenvaartApp.getInstance();
        app.setAFLAuthToken(token);
        Account account = new Account(user, "com.talvolin.connekt.binnenvaart");
        AccountManager.get(app).addAccountExplicitly(account, password, null);
        AccountManager.get(app).setAuthToken(account, "Full access", token.getAccessToken());
        app.setAccountName(user);
        String bearer = "Bearer " + token.getAccessToken();
        // The skipper is fetched first because its id is both saved as the current one and needed
        // to fetch that skipper's ships.
        Skipper skipper = api.getSkipper(bearer);
        app.getContentResolver().insert(BinnenvaartContentProvider.SkipperContract.CONTENT_URI, skipper.toContentValues());
        app.setCurrentSkipperId(skipper.getSkipperId());
        for (Ship ship : api.getShips(skipper.getSkipperId(), bearer)) {
            app.getContentResolver().insert(BinnenvaartContentProvider.ShipContract.CONTENT_URI, ship.toContentValues());
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Each RoboSpice service the app binds gets a live instance, so binding to it hands the app
     * that instance's binder.
     */
    private static void bindSpiceServices() {
        bind(AFLRetrofitSpiceService.class);
        bind(AFLCachedSpiceService.class);
        bind(AFLConnektRetrofitSpiceService.class);
    }

    private static <T extends Service> void bind(Class<T> serviceClass) {
        // setupService creates the service and runs onCreate; its onBind result is registered
        // under the component name, and a later bindService for that class receives it.
        T service = Robolectric.setupService(serviceClass);
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), serviceClass),
                service.onBind(new Intent(app(), serviceClass)));
    }

    /** Idles the main looper until the condition holds, at most 15 seconds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // The deadline is measured in wall-clock time, because background requests run on real
        // threads that idling the looper does not advance.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling first runs the callbacks that background work has posted, so the condition
            // sees their effects.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            try {
                // A short sleep gives background threads time to progress between polls.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the activity to start another one, and builds that one as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        final Intent[] started = new Intent[1];
        // getNextStartedActivity consumes the intent, so the lambda stores it on the first hit;
        // waitUntil itself returns nothing.
        waitUntil(expected.getSimpleName(), () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        // A different activity fails the wait rather than building the wrong screen.
        if (!started[0].getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("Started " + started[0].getComponent().getClassName() + ", not " + expected.getName());
        }
        // setup takes the activity through create, start, postCreate, resume and visible, as a
        // normal launch does.
        return Robolectric.buildActivity(expected, started[0]).setup().get();
    }

    /** Launches the manifest's launcher activity the way the system does. */
    public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        // The intent comes from the manifest's launcher entry, so whichever activity the app
        // declares there is the one started.
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /**
     * Takes the list screen the host started for a result, taps the row whose column equals value,
     * and hands the result back as the system does.
     */
    public static void pick(Activity host, Class<? extends Activity> cls, String column, String value) {
        // Takes the pending startActivityForResult request, which must target the expected list
        // screen.
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        if (!request.intent.getComponent().getClassName().equals(cls.getName())) {
            throw new AssertionError("Started " + request.intent.getComponent().getClassName() + ", not " + cls.getName());
        }
        Activity list = Robolectric.buildActivity(cls, request.intent).setup().get();
        ListView rows = (ListView) list.findViewById(android.R.id.list);
        // Rows load asynchronously, so the list is polled until it has at least one.
        waitUntil(cls.getSimpleName() + " rows", () -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Cursor c = (Cursor) rows.getAdapter().getItem(i);
            if (value.equals(c.getString(c.getColumnIndex(column)))) {
                // The click on the matching row is expected to make the list set its result and
                // finish; if no row matches, the isFinishing check below fails.
                rows.performItemClick(null, i, rows.getAdapter().getItemId(i));
                break;
            }
        }
        if (!list.isFinishing()) {
            throw new AssertionError(cls.getSimpleName() + " has no " + value);
        }
        // Passes the list's result code and data to the host, paired with the request's intent, as
        // onActivityResult would receive them.
        shadowOf(host).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    public static void setLocation(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fix carries the current time as its timestamp.
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Saves what the activity shows under target/screens/NAME.png. */
    public static void screenshot(Activity activity, String name) throws Exception {
        // Pending main-thread work runs first, so the drawing shows its effects.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView().getRootView();
        // A window that was never laid out has zero width, so it is measured and laid out at 480
        // by 800 pixels to have something to draw.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // Created on first use; mkdirs does nothing when the directory already exists.
        dir.mkdirs();
        // try-with-resources closes the file even when compress throws.
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
