/*
 * A single Robolectric test drives the app through its screens as a new user would, against a
 * seeded StandInServer, and checks both the views and the records the server stores. It keeps its
 * own back stack of ActivityControllers. open waits for the intent that the top screen started,
 * then pauses and stops that screen and pushes the new one. back pops the top screen and restarts
 * the one beneath, delivering a result when asked. Each step must therefore follow the order in
 * which the app really starts its screens. The tap, fill, text, row, page and confirm helpers find
 * views by id, and the waiting ones go through AppHost.waitUntil for asynchronous loads.
 */
package com.talvolin.connekt.binnenvaart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.talvolin.connekt.binnenvaart.AppHost.pick;
import static com.talvolin.connekt.binnenvaart.AppHost.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.talvolin.connekt.binnenvaart.activity.*;
import com.talvolin.connekt.binnenvaart.bo.POI;
import com.talvolin.connekt.binnenvaart.db.BinnenvaartContentProvider.VoyageContract;
import com.talvolin.connekt.binnenvaart.fragments.*;
import com.talvolin.standin.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.net.URLDecoder;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The start: runs the app on this host against the stand-in server as a new user would, from the
 * launcher screen through login, profile, map, messages, ships and a voyage, and saves a screenshot
 * of each screen it reaches under target/screens/. Run it with {@code mvn -B test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    /**
     * Assigned first thing in start, and stopped after the test.
     */
    private StandInServer server;
    /** The back stack: the user sees the top screen. */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * A running count, used as a two-digit prefix so the files sort in the order they were taken.
     */
    private int shots;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        server = AppHost.start();
        // The about screen at the end expects 1.0 in its header.
        server.setUpdateVersions("1.0", "1.0");
        // The returned account id is the key for the later checks of the server's vessels and
        // trips.
        int account = server.addAccount("schipper@example.nl", "vaarwel");
        server.addPoi("NLRTM02039BR00100998", "Erasmusbrug", "Bridge", 51.9093, 4.4868, "Erasmusbrug",
                "Basculebrug, doorvaarthoogte 12,5 m", "<p>Bediening via marifoonkanaal 18.</p>");
        server.addMessage("FTM", "Stremming Maashaven", "Rotterdam, Maashaven; Stremming van de vaarweg",
                "<p>Gesloten tot 18:00</p>", "2026-03-02 10:15:00", "Maashaven", 51.897, 4.494);
        server.addMessage("FTM", "Baggerwerk Oude Maas", "Dordrecht, Oude Maas; Baggerwerk",
                "<p>Vaarweg versmald tot 40 m</p>", "2026-03-03 08:30:00", "Oude Maas", 51.81, 4.66);
        AppHost.setLocation(51.9105, 4.4860); // on the Nieuwe Maas by the Erasmusbrug

        // The launcher activity becomes the bottom of the back stack.
        stack.push(AppHost.launch());
        shot("splash");
        // The launcher screen starts login by itself; open waits for that intent.
        LoginActivity login = open(LoginActivity.class);
        // Robolectric only records the services that were started, so they are run here by hand.
        runStartedServices();
        shot("login");
        fill(root(login), new int[]{R.id.username, R.id.password}, "schipper@example.nl", "vaarwel");
        tap(root(login), R.id.btnLogin);
        // The test expects a new account to land on the create-profile screen after login.
        CreateProfileActivity create = open(CreateProfileActivity.class);
        fill(root(create), new int[]{R.id.firstName, R.id.lastName, R.id.city, R.id.address, R.id.phone},
                "Piet", "Bakker", "Rotterdam", "Maaskade 12", "0612345678");
        shot("create-profile");
        tap(root(create), R.id.btnSaveProfile);

        // Home: the first location fix brings the camera to the device, the POIs show after the reload delay
        HomeActivity home = open(HomeActivity.class);
        // The extended map belongs to the map fragment, which is found by its tag.
        GoogleMap map = ((BinnenvaartMapFragment) home.getSupportFragmentManager()
                .findFragmentByTag("BinnenvaartMapFragment")).getExtendedMap();
        waitUntil("camera on the device", () -> map.getCameraPosition().zoom == 16);
        Marker erasmus = poiMarker(home, map, "Erasmusbrug");
        shot("home");
        // The marker click opens the info panel, whose title is checked after the screenshot.
        map.performMarkerClick(erasmus);
        shot("home-poi");
        assertEquals("Erasmusbrug", text(root(home), R.id.infoTitle));
        tap(root(home), R.id.poiOverviewLayout);
        // The detail page is a WebView; loaded returns its HTML, which must contain the POI's
        // description text.
        assertTrue(loaded((WebView) open(POIDetailActivity.class).findViewById(R.id.poiDetail)).contains("marifoonkanaal"));
        shot("poi-detail");
        // false: no result is passed back when the detail screen closes.
        back(false);

        tap(root(home), R.id.ic_filter);
        ListView filters = (ListView) open(FilterPOIActivity.class).findViewById(R.id.filterList);
        ((CheckBox) row(filters, "filter_name", "Bridge").findViewById(R.id.checkBox)).performClick();
        shot("filter");
        back(false);
        // zoomed out over Rotterdam as a pinch does: a berth and messages, no bridges any more
        map.animateCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition.Builder().target(map.getCameraPosition().target).zoom(13).build()));
        // Waits out the reload that the zoom triggers; the berth must be among the markers loaded
        // then.
        poiMarker(home, map, "Ligplaats Maashaven");
        // Checks every marker, so any POI of type Bridge fails the test.
        for (Marker m : map.getMarkers()) assertFalse(m.getData() instanceof POI && "Bridge".equals(((POI) m.getData()).getType()));
        shot("home-filtered");

        tap(root(home), R.id.ic_bezel);
        shot("drawer");
        tap(root(home), R.id.messagesContainer);
        ListView messages = (ListView) open(MessageListActivity.class).findViewById(R.id.messagesList);
        // Both seeded messages are expected in the list.
        waitUntil("nearby messages", () -> messages.getAdapter().getCount() == 2);
        shot("messages");
        // A null column takes the first row on screen, which must be the message whose detail
        // contains 40 m.
        View newest = row(messages, null, null);
        messages.performItemClick(newest, 0, 0);
        MessageDetailActivity detail = open(MessageDetailActivity.class);
        // The detail title must equal the location line of the row that was tapped.
        assertEquals(text(newest, R.id.messageLocation), text(root(detail), R.id.messageTitle));
        assertTrue(loaded((WebView) detail.findViewById(R.id.messageDetail)).contains("40 m"));
        shot("message-detail");
        back(false);
        // true: the message list's result code and data reach home as it resumes.
        back(true);

        tap(root(home), R.id.profileContainer);
        ProfileActivity profile = open(ProfileActivity.class);
        // Shows the first name entered on the create-profile screen.
        assertEquals("Piet", text(root(profile), R.id.firstName));
        shot("profile");
        tap(root(profile), R.id.addShip);
        ShipDetailsActivity ship = open(ShipDetailsActivity.class);
        fill(root(ship), new int[]{R.id.shipName, R.id.shipNumber, R.id.shipLength, R.id.shipWidth, R.id.shipCapacity},
                "Zeldenrust", "02324567", "85.5", "9.5", "1200");
        ((Spinner) ship.findViewById(R.id.shipTypeSpinner)).setSelection(1);
        Spinner nationality = (Spinner) ship.findViewById(R.id.nationalitySpinner);
        // Countries load asynchronously, so the spinner is polled until it holds more than 156
        // entries before NL is looked up.
        waitUntil("countries", () -> nationality.getAdapter().getCount() > 156);
        nationality.setSelection(position(nationality, "un_code", "NL"));
        shot("ship-new");
        tap(root(ship), R.id.btnSave);
        // Saving finishes the ship screen; after that, the server's first vessel must carry the
        // number that was entered.
        waitUntil("ship saved", ship::isFinishing);
        assertEquals("02324567", server.vessels(account).get(0).get("number").getAsString());
        // The ship screen has already finished, so back only tears it down and resumes the
        // profile.
        back(false);
        ListView ships = (ListView) profile.findViewById(R.id.shipList);
        waitUntil("ship in the profile", () -> ships.getAdapter().getCount() == 1);
        shot("profile-ship");
        ships.performItemClick(null, 0, ships.getAdapter().getItemId(0));
        ship = open(ShipDetailsActivity.class);
        tap(root(ship), R.id.capacityContainer);
        fill(root(ship), new int[]{R.id.shipCapacity}, "1350");
        shot("ship-edit");
        // On the edit screen the save control sits in the action bar's custom view, not in the
        // content layout.
        ship.getSupportActionBar().getCustomView().findViewById(R.id.saveContainer).performClick();
        // Completion is recognised by the success toast; the server must then hold capacity 1350.
        waitUntil("ship edited", () -> AppHost.app().getString(R.string.profile_save_succesful).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1350, server.vessels(account).get(0).get("capacity").getAsInt());
        back(false);
        // Closes the ship screen and then the profile, leaving home on top.
        back(false);

        // a voyage from Rotterdam Waalhaven to Amsterdam Westhaven with the ship and 250 t cement
        tap(root(home), R.id.newVoyageContainer);
        NewVoyageActivity wizard = open(NewVoyageActivity.class);
        // page returns the view of the wizard's fragment of that class, so the fields are searched
        // within that page only.
        View route = page(wizard, SelectShipFragment.class);
        tap(route, R.id.locDepartureContainer);
        // Each terminal is chosen on a list screen started for a result; pick taps the matching
        // row and hands the result to the wizard.
        pick(wizard, SearchLocationsFgActivity.class, "terminal_name", "Waalhaven");
        tap(route, R.id.locDestinationContainer);
        pick(wizard, SearchLocationsFgActivity.class, "terminal_name", "Westhaven");
        // Exactly one entry is expected: the ship saved earlier.
        waitUntil("ship spinner", () -> ((Spinner) route.findViewById(R.id.shipSpinner)).getAdapter().getCount() == 1);
        shot("voyage-route");
        tap(route, R.id.btnNext);
        View cargo = page(wizard, SelectDetailsFragment.class);
        fill(cargo, new int[]{R.id.depth, R.id.crew, R.id.passengers}, "2.5", "4", "1");
        tap(cargo, R.id.searchGoodsContainer);
        pick(wizard, SearchGoodsFgActivity.class, "name", "Cement");
        fill(cargo, new int[]{R.id.goodsAmount}, "250");
        shot("voyage-cargo");
        tap(cargo, R.id.btnNext);
        shot("voyage-register");
        // The register button is looked up on the RegisterVoyageFragment page.
        page(wizard, RegisterVoyageFragment.class).findViewById(R.id.btnRegister).performClick();
        waitUntil("voyage registered", wizard::isFinishing);
        assertEquals(1, server.trips(account).size());
        // The wizard's result goes to home, which must then show the active voyage panel.
        back(true);
        assertEquals(View.VISIBLE, home.findViewById(R.id.activeVoyage).getVisibility());
        shot("home-voyage");

        tap(root(home), R.id.voyageLogContainer);
        ListView log = (ListView) open(VoyageLogActivity.class).findViewById(R.id.voyageList);
        assertEquals("Zeldenrust", text(row(log, null, null), R.id.shipName));
        shot("voyage-log");
        row(log, null, null).findViewById(R.id.menu).performClick();
        ((ListView) shadowOf(AppHost.app()).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0);
        // The cancel asks for confirmation; confirm keeps tapping OK until the server's trip has
        // functionType 1 and the local voyage table is empty.
        confirm("voyage cancelled", () -> server.trips(account).get(0).get("functionType").getAsInt() == 1 && !voyageStored());
        shot("voyage-log-cancelled");
        back(false);
        assertEquals(View.GONE, home.findViewById(R.id.activeVoyage).getVisibility());

        tap(root(home), R.id.profileContainer);
        ListView shipList = (ListView) open(ProfileActivity.class).findViewById(R.id.shipList);
        shipList.performItemClick(row(shipList, null, null), 0, shipList.getAdapter().getItemId(0));
        // Triggers the delete action through the options menu.
        shadowOf(open(ShipDetailsActivity.class)).clickMenuItem(R.id.action_delete);
        confirm("ship deleted", () -> stack.peek().get().isFinishing());
        assertTrue(server.vessels(account).isEmpty());
        back(false);
        // The list must reload and show no ships after the deletion.
        waitUntil("no ships", () -> shipList.getAdapter().getCount() == 0);
        shot("profile-no-ship");
        back(false);

        tap(root(home), R.id.aboutContainer);
        assertTrue(text(root(open(AboutActivity.class)), R.id.textHeader).contains("1.0"));
        shot("about");
    }

    /** The top screen started cls: the system brings it up; the one below pauses and stops (and goes if finishing). */
    private <T extends Activity> T open(Class<T> cls) {
        ActivityController<? extends Activity> top = stack.peek();
        Intent[] started = new Intent[1];
        // getNextStartedActivity consumes the intent, so the lambda keeps it once it is found.
        waitUntil(cls.getSimpleName(), () -> (started[0] = shadowOf(top.get()).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), started[0].getComponent().getClassName());
        // The order the system uses: the old top pauses, the new screen goes through setup to
        // resumed, then the old top stops.
        top.pause();
        ActivityController<T> next = Robolectric.buildActivity(cls, started[0]).setup();
        top.stop();
        // A finishing screen is destroyed and dropped, so back never returns to it.
        if (top.get().isFinishing()) stack.pop().destroy();
        stack.push(next);
        return next.get();
    }

    /** The back key (unless the top screen finished itself): the one below returns, with the result if it asked for one. */
    private void back(boolean result) {
        ActivityController<? extends Activity> top = stack.pop(), under = stack.peek();
        Activity gone = top.get();
        // Only a screen that is still running gets the back key; one that finished itself is just
        // torn down.
        if (!gone.isFinishing()) gone.onBackPressed();
        // A screen that ignores the back key fails here.
        assertTrue(gone.isFinishing());
        top.pause();
        // The screen below restarts first; any result reaches it before onResume, the order the
        // system uses.
        under.restart();
        if (result) shadowOf(under.get()).receiveResult(gone.getIntent(), shadowOf(gone).getResultCode(), shadowOf(gone).getResultIntent());
        under.resume();
        top.stop().destroy();
        // Runs the work that was posted during the transition.
        ShadowLooper.idleMainLooper();
    }

    private void runStartedServices() throws Exception {
        // Takes each recorded start intent in turn until none is left.
        for (Intent i; (i = shadowOf(AppHost.app()).getNextStartedService()) != null; ) {
            Class<?> cls = Class.forName(i.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(cls)) {
                // create then handleIntent runs onHandleIntent on the test thread; services that
                // are not IntentServices are skipped.
                Robolectric.buildIntentService(cls.asSubclass(IntentService.class), i).create().handleIntent();
            }
        }
    }

    /** The screen a moment later: animations done, drawn twice as frames go on (a pager's scroll ends while drawn). */
    private void shot(String name) throws Exception {
        // Advances the main looper by a second, so delayed posts and animations finish before the
        // drawing.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The fourth shot, home, is saved as 04-home.png.
        String file = String.format("%02d-%s", ++shots, name);
        AppHost.screenshot(stack.peek().get(), file);
        AppHost.screenshot(stack.peek().get(), file);
    }

    private static void tap(View root, int id) {
        // performClick returns false when the view has no click listener, so a tap that does
        // nothing fails the test.
        assertTrue(root.findViewById(id).performClick());
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static void fill(View root, int[] fields, String... values) {
        // Values pair with fields by index, so there must be at least as many values as fields.
        for (int i = 0; i < fields.length; i++) ((EditText) root.findViewById(fields[i])).setText(values[i]);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The page a web view loaded; Robolectric's WebView neither draws it nor tells its client it finished. */
    private static String loaded(WebView page) throws Exception {
        // Waits until the app has called loadData; the shadow records nothing else that this could
        // wait for.
        waitUntil("page", () -> shadowOf(page).getLastLoadData() != null);
        // onPageFinished is called by hand, with a null URL, so the app's client still reacts to
        // the page finishing.
        if (shadowOf(page).getWebViewClient() != null) shadowOf(page).getWebViewClient().onPageFinished(page, null);
        // Decodes the data as URL-encoded UTF-8 before callers search it.
        return URLDecoder.decode(shadowOf(page).getLastLoadData().data, "utf-8");
    }

    /** Taps OK on each confirm dialog that shows, until done. */
    private static void confirm(String what, BooleanSupplier done) {
        waitUntil(what, () -> {
            // Each poll presses the positive button of the latest dialog if it is still showing,
            // so a chain of dialogs is confirmed one per poll.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
            return done.getAsBoolean();
        });
    }

    private static boolean voyageStored() {
        // Any row at all in the voyage table counts as a stored voyage; the cursor is closed
        // afterwards.
        try (Cursor c = AppHost.app().getContentResolver().query(VoyageContract.CONTENT_URI, null, null, null, null)) {
            return c.getCount() > 0;
        }
    }

    /** Waits past the map's reload delay for the POI marker of that name. */
    private static Marker poiMarker(HomeActivity home, GoogleMap map, String name) {
        // Advances the main looper 1.5 seconds first, so the map's delayed reload runs.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        Marker[] found = new Marker[1];
        waitUntil(name + " on the map", () -> {
            for (Marker m : map.getMarkers()) {
                if (m.getData() instanceof POI && name.equals(((POI) m.getData()).getName())) found[0] = m;
            }
            // The marker must exist and the loading indicator must be gone, so the map has
            // finished its reload.
            return home.findViewById(R.id.loadingProgress).getVisibility() != View.VISIBLE && found[0] != null;
        });
        return found[0];
    }

    private static int position(AdapterView<?> list, String column, String value) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Cursor c = (Cursor) list.getAdapter().getItem(i);
            if (value.equals(c.getString(c.getColumnIndex(column)))) return i;
        }
        // A missing value fails the test instead of returning -1.
        throw new AssertionError("no " + value);
    }

    /** The list row the user sees: the first, or the one whose column holds value. */
    private static View row(ListView list, String column, String value) {
        waitUntil("rows", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // at is an adapter position, while getChildAt counts from the first visible row: position
        // 5 with row 3 first on screen is child 2.
        int at = column == null ? 0 : position(list, column, value);
        // Idling lets the list lay out its children before getChildAt is called.
        ShadowLooper.idleMainLooper();
        return list.getChildAt(at - list.getFirstVisiblePosition());
    }

    private static View page(FragmentActivity wizard, Class<? extends Fragment> cls) {
        for (Fragment f : wizard.getSupportFragmentManager().getFragments()) {
            // The first fragment of that class is the one returned.
            if (cls.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no page " + cls.getSimpleName());
    }
}
