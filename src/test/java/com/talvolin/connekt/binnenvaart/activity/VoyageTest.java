/*
 * Exercises voyage registration and the voyage log end to end against a server that @Before fills
 * with one account, profile and vessel before logging in. registerVoyage drives the three-page
 * NewVoyageActivity wizard through its fragments and the location and goods pickers. addTrip puts
 * a trip straight on the server for the log to fetch. @Before also starts a SpiceManager whose
 * listener counts finished spice requests in processed; openLog and waitForRequest wait for that
 * count to grow to know a request completed. Checks compare the server's trips with the local
 * voyage and goods rows, list rows, dialogs and toasts.
 */
package com.talvolin.connekt.binnenvaart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.request.CachedSpiceRequest;
import com.octo.android.robospice.request.listener.SpiceServiceAdapter;
import com.talvolin.connekt.binnenvaart.AppHost;
import com.talvolin.connekt.binnenvaart.R;
import com.talvolin.connekt.binnenvaart.app.BinnenvaartApp;
import com.talvolin.connekt.binnenvaart.bo.Voyage;
import com.talvolin.connekt.binnenvaart.db.BinnenvaartContentProvider;
import com.talvolin.connekt.binnenvaart.fragments.BinnenvaartMapFragment;
import com.talvolin.connekt.binnenvaart.fragments.RegisterVoyageFragment;
import com.talvolin.connekt.binnenvaart.fragments.SelectDetailsFragment;
import com.talvolin.connekt.binnenvaart.fragments.SelectShipFragment;
import com.talvolin.connekt.binnenvaart.service.AFLRetrofitSpiceService;
import com.talvolin.connekt.binnenvaart.service.SendDelayedMessagesService;
import com.talvolin.connekt.binnenvaart.view.adapter.VoyageLogAdapter;
import com.talvolin.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;


/** Register a voyage (and Home's active-voyage box), the voyage log, cancel, cancel & edit, delete and the delayed resend. */
@RunWith(RobolectricTestRunner.class)
public class VoyageTest {

    private static final String USER = "schipper@example.nl", PASS = "vaarwel";
    private StandInServer server;
    /**
     * Ids the server assigned in logIn; shipId is the vessel that every registered or added trip
     * uses.
     */
    private int accountId, shipId;
    /**
     * Count of finished spice requests, raised by the probe listener; a wait reads it before
     * acting and polls until it grows.
     */
    private int processed;

    @Before
    public void logIn() throws Exception {
        server = AppHost.start();
        accountId = server.addAccount(USER, PASS);
        server.setProfile(accountId, "Jan", "de Vries", "Rotterdam", "Maaskade 1", "0612345678");
        JsonObject ship = new JsonObject();
        ship.addProperty("name", "Stad Gent");
        ship.addProperty("number", "02324567");
        ship.addProperty("numberType", "ENI");
        ship.addProperty("shipType", 8020);
        ship.addProperty("capacity", 2000);
        ship.addProperty("nationality", "NL");
        ship.addProperty("length", 110.0);
        ship.addProperty("width", 11.4);
        // Like the profile, the vessel exists before the login.
        shipId = server.addVessel(accountId, ship);

        AppHost.logIn(server, USER, PASS);
        BinnenvaartApp app = BinnenvaartApp.getInstance();

        // Counts requests the spice service has finished, to know when a log request is done.
        SpiceManager probe = new SpiceManager(AFLRetrofitSpiceService.class);
        probe.start(app);
        probe.addSpiceServiceListener(new SpiceServiceAdapter() {
            @Override
            public void onRequestProcessed(CachedSpiceRequest<?> request, RequestProcessingContext context) {
                processed++;
            }
        });
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void registeredVoyageReachesServerAndLogAndCanBeCancelled() {
        // With no start intent the wizard runs on its own; it finishes with RESULT_OK and the
        // voyage as a parcelable extra.
        NewVoyageActivity wizard = registerVoyage(null);
        assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
        assertNotNull(shadowOf(wizard).getResultIntent().getParcelableExtra("voyage"));

        List<JsonObject> trips = server.trips(accountId);
        assertEquals(1, trips.size());
        JsonObject trip = trips.get(0);
        // Expected ids follow from the picks in registerVoyage, and the cargo holds good 5 with
        // 250 t.
        assertEquals(shipId, trip.get("vessel_id").getAsInt());
        assertEquals(101, trip.get("departure_id").getAsInt());
        assertEquals(103, trip.get("destination_id").getAsInt());
        assertEquals(1, trip.get("authority_id").getAsInt());
        assertEquals(4, trip.get("numberPeople").getAsInt());
        assertEquals(2.5, trip.get("vesselDepth").getAsDouble(), 0);
        assertEquals(5, trip.getAsJsonArray("cargo").get(0).getAsJsonObject().get("good_id").getAsInt());
        assertEquals(250.0, trip.getAsJsonArray("cargo").get(0).getAsJsonObject().get("tonnage").getAsDouble(), 0);
        try (Cursor row = voyages()) {
            assertEquals(1, row.getCount());
            row.moveToFirst();
            // The local row holds the server's trip id, send 1, and a created value that starts
            // with the server's created string with its space replaced by T.
            assertEquals(trip.get("id").getAsInt(), row.getInt(row.getColumnIndex("voyage_id")));
            assertEquals(1, row.getInt(row.getColumnIndex("send")));
            assertTrue(row.getString(row.getColumnIndex("created")).startsWith(trip.get("created").getAsString().replace(' ', 'T')));
        }
        try (Cursor goods = AppHost.app().getContentResolver().query(BinnenvaartContentProvider.Goods4VoyageContract.CONTENT_URI, null, null, null, null)) {
            goods.moveToFirst();
            assertEquals("Cement", goods.getString(goods.getColumnIndex("goods_name")));
            // 250 t is stored locally as 250000 kg.
            assertEquals(250000, goods.getInt(goods.getColumnIndex("goods_weight_kg")));
        }

        // The log fetches the trips (200, ETag kept) and lists the voyage.
        VoyageLogActivity log = openLog();
        // After the first fetch an ETag is kept under get_trips, which the second open sends back.
        assertFalse(BinnenvaartApp.getInstance().getEtag("get_trips").getKey().isEmpty());
        View row = logRow(log, 0);
        assertEquals("Rotterdam", ((TextView) row.findViewById(R.id.txtLocationDep)).getText().toString());
        assertEquals("Stad Gent", ((TextView) row.findViewById(R.id.shipName)).getText().toString());
        // The local _id is kept to show that the 304 leaves the row in place rather than rewriting
        // it.
        int localId = localId();

        // Opened again, the server answers 304 to If-None-Match and the stored rows stay as they are.
        server.clearRequests();
        log = openLog();
        // The first request on reopening is the trips GET; no toast afterwards means the 304 was
        // not treated as an error.
        assertEquals("GET /v1/accounts/" + accountId + "/trips/", server.requests().get(0));
        assertEquals(localId, localId());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((ListView) log.findViewById(R.id.voyageList)).getAdapter().getCount());

        // Cancel from the row's menu: PUT functionType 1, then the row is gone locally.
        chooseMenu(log, 0, Dialog.BUTTON_POSITIVE);
        // waitForRequest counts from this moment, so only the cancel's request satisfies it.
        waitForRequest();
        assertEquals(1, server.trips(accountId).get(0).get("functionType").getAsInt());
        assertEquals(0, voyages().getCount());
    }

    @Test
    public void missingFieldsShowOneDialogAndSendNothing() {
        NewVoyageActivity wizard = Robolectric.buildActivity(NewVoyageActivity.class).setup().get();
        // Jumping straight to the register page skips all input, so every required field is
        // missing.
        wizard.getViewPager().setCurrentItem(2);
        click(page(wizard, RegisterVoyageFragment.class), R.id.btnRegister);

        // All missing fields are named in a single dialog title rather than one dialog each.
        AppHost.waitUntil("dialog", () -> ShadowDialog.getShownDialogs().size() == 1);
        String title = shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString();
        for (int missing : new int[]{R.string.error_register_voyage_no_dep_title, R.string.error_register_voyage_no_dest_title,
                R.string.error_register_voyage_no_authority_title, R.string.error_register_voyage_no_depth_title}) {
            assertTrue(title, title.contains(wizard.getString(missing)));
        }
        assertFalse(wizard.isFinishing());
        assertEquals(0, server.trips(accountId).size());
        assertEquals(0, voyages().getCount());

        // Waalhaven brings its authority, saved by Next; a departure with two exits in its place asks for one again.
        ShadowDialog.getLatestDialog().dismiss();
        Fragment select = page(wizard, SelectShipFragment.class);
        // Next is pressed after each pick, so the second departure replaces the first in what the
        // wizard keeps.
        for (String departure : new String[]{"Waalhaven", "Zeehaven"}) {
            wizard.getViewPager().setCurrentItem(0);
            click(select, R.id.locDepartureContainer);
            AppHost.pick(wizard, SearchLocationsFgActivity.class, "terminal_name", departure);
            click(select, R.id.btnNext);
        }
        wizard.getViewPager().setCurrentItem(2);
        click(page(wizard, RegisterVoyageFragment.class), R.id.btnRegister);
        // A second dialog, whose title must again name the missing authority.
        AppHost.waitUntil("second dialog", () -> ShadowDialog.getShownDialogs().size() == 2);
        title = shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString();
        assertTrue(title, title.contains(wizard.getString(R.string.error_register_voyage_no_authority_title)));
    }

    @Test
    public void deleteFromLogRemovesTripAndRow() {
        // Two trips give two log rows, which the menu positions below act on.
        addTrip();
        addTrip();
        VoyageLogActivity log = openLog();
        assertEquals(2, localVoyageIds().size());
        ListView list = (ListView) log.findViewById(R.id.voyageList);
        // Cancel & edit declined; the plain cancel below opens no edit screen.
        chooseMenu(log, 1, Dialog.BUTTON_NEGATIVE);
        // Delete the first; the server holds its answer while the other is picked for a cancel.
        synchronized (server) {
            // Menu item 2 is delete, confirmed with the positive button.
            chooseMenu(log, 2, Dialog.BUTTON_POSITIVE);
            assertTrue(logRow(log, 1).findViewById(R.id.menu).performClick());
            ((ListView) shadowOf(AppHost.app()).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0);
        }
        waitForRequest();
        assertEquals(1, server.trips(accountId).size());
        // The one local row left is the trip the server still holds.
        assertEquals(server.trips(accountId).get(0).get("id").getAsInt(), localVoyageIds().get(0).intValue());

        // The cancel confirmed, the last row leaves the list.
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitForRequest();
        assertEquals(0, voyages().getCount());
        // The list refills asynchronously, so its emptiness is polled.
        AppHost.waitUntil("empty list", () -> list.getAdapter().getCount() == 0);
        assertFalse(log.isFinishing());
    }

    @Test
    public void aSendCodeOutsideTheKnownOnesShowsAsUnknown() {
        addTrip();
        VoyageLogActivity log = openLog();
        ContentValues send = new ContentValues();
        // Send value 4 is outside the codes the adapter knows, so the status text falls back to
        // Unknown.
        send.put("send", 4);
        AppHost.app().getContentResolver().update(BinnenvaartContentProvider.VoyageContract.CONTENT_URI, send, null, null);
        ListView list = (ListView) log.findViewById(R.id.voyageList);
        // Waits for the list to reload with the changed row before reading its status.
        AppHost.waitUntil("reloaded", () -> list.getCount() > 0 && ((Voyage) list.getAdapter().getItem(0)).getSend() == 4);
        assertEquals("Unknown", ((TextView) logRow(log, 0).findViewById(R.id.status)).getText().toString());
        try (Cursor c = voyages()) {
            // A fresh adapter on a new cursor must give the same text, so the fallback is checked
            // in the adapter as well as in the laid-out list.
            View row = new VoyageLogAdapter(log, c, 0, R.layout.list_voyage_log, null).getView(0, null, list);
            assertEquals("Unknown", ((TextView) row.findViewById(R.id.status)).getText().toString());
        }
    }

    @Test
    public void cancelAndEditReopensTheWizardWithTheVoyage() {
        int tripId = addTrip();
        VoyageLogActivity log = openLog();
        // The sync's delete notifies before its inserts are done; the list ends with both goods.
        ListView list = (ListView) log.findViewById(R.id.voyageList);
        AppHost.waitUntil("goods listed", () -> list.getCount() > 0 && ((Voyage) list.getItemAtPosition(0)).getGoods().size() == 2);
        // Menu item 1 is cancel & edit; confirming it cancels the trip with functionType 1,
        // removes the local row, finishes the log and opens the wizard.
        chooseMenu(log, 1, Dialog.BUTTON_POSITIVE);
        NewVoyageActivity wizard = AppHost.next(log, NewVoyageActivity.class);
        assertTrue(server.requests().contains("PUT /v1/accounts/" + accountId + "/trips/" + tripId));
        assertEquals(1, server.trips(accountId).get(0).get("functionType").getAsInt());
        assertEquals(0, voyages().getCount());
        assertTrue(log.isFinishing());
        // The wizard receives the cancelled voyage, with the server's trip id and the Dordrecht
        // departure.
        assertEquals(tripId, wizard.getVoyage().getVoyageId());
        assertEquals("Dordrecht", ((TextView) page(wizard, SelectShipFragment.class)
                .getView().findViewById(R.id.locDepartureName)).getText().toString());

        // Registered again, the trip keeps its goods ids (Sojabonen 20, Tarwe 25), and the log reloads.
        click(page(wizard, SelectShipFragment.class), R.id.btnNext);
        click(page(wizard, SelectDetailsFragment.class), R.id.btnNext);
        click(page(wizard, RegisterVoyageFragment.class), R.id.btnRegister);
        // Finishing is the sign that the new registration has been answered.
        AppHost.waitUntil("wizard finished", wizard::isFinishing);
        List<JsonObject> trips = server.trips(accountId);
        // The cargo is posted with the same goods ids and tonnages as the original trip, in the
        // same order.
        assertEquals("[{\"good_id\":20,\"tonnage\":380.0},{\"good_id\":25,\"tonnage\":420.0}]",
                trips.get(trips.size() - 1).getAsJsonArray("cargo").toString());
        // The reopened log lays out a row and shows no toast.
        logRow(openLog(), 0);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showOnMapEntersVoyageModeAndClearDropsTheVoyage() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(AppHost.app(), HomeActivity.class).putExtra("login", true)).setup().get();
        home.findViewById(R.id.newVoyageContainer).performClick();
        // Home starts the wizard for a result; the test runs that intent and feeds the wizard's
        // result back, which makes the active-voyage box visible.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        NewVoyageActivity wizard = registerVoyage(started.intent);
        shadowOf(home).receiveResult(started.intent, shadowOf(wizard).getResultCode(), shadowOf(wizard).getResultIntent());
        assertEquals(View.VISIBLE, home.findViewById(R.id.activeVoyage).getVisibility());

        // This location must become the map camera's target in voyage mode.
        AppHost.setLocation(51.9105, 4.4860);
        home.findViewById(R.id.btnShowOnMap).performClick();
        TextView bar = (TextView) home.findViewById(R.id.voyageText);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The bar shows Rot and Ams for Rotterdam and Amsterdam, while search and filter are
        // hidden.
        assertEquals(home.getString(R.string.map_voyage_text, "Rot", "Ams"), bar.getText().toString());
        for (int id : new int[]{R.id.searchMap, R.id.ic_search, R.id.ic_filter}) {
            assertEquals(View.GONE, home.findViewById(id).getVisibility());
        }
        CameraPosition camera = ((BinnenvaartMapFragment) home.getSupportFragmentManager()
                .findFragmentByTag("BinnenvaartMapFragment")).getExtendedMap().getCameraPosition();
        assertEquals(new LatLng(51.9105, 4.4860), camera.target);
        // The camera is centred on the device position with a tilt of 65 degrees.
        assertEquals(65, camera.tilt, 0);

        // Clear drops the voyage and hides the box.
        home.findViewById(R.id.icClear).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.activeVoyage).getVisibility());
    }

    @Test
    public void unsentVoyageIsResentWhenNetworkConnects() {
        ConnectivityManager cm = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline, the wizard stores each voyage unsent, with voyage id 0; the log lists each, and a cancel removes just one.
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).setActiveNetworkInfo(null);
        for (int i = 0; i < 3; i++) {
            registerVoyage(null);
        }
        VoyageLogActivity log = Robolectric.buildActivity(VoyageLogActivity.class).setup().get();
        // Waits until all three unsent voyages are listed.
        logRow(log, 2);
        // Cancelling an unsent voyage only removes its local row; no trip exists on the server.
        chooseMenu(log, 0, Dialog.BUTTON_POSITIVE);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, server.trips(accountId).size());
        // Two unsent rows remain, both with voyage id 0.
        assertEquals(List.of(0, 0), localVoyageIds());

        // A connected wifi network is made active before the broadcast, so the receiver finds the
        // device online.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).addNetwork(ShadowNetwork.newInstance(1), wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        // The system's broadcast reaches the manifest's OnConnectivityChangedReceiver, which starts the service.
        AppHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<Intent> started = new ArrayList<>();
        // Drains the started-service queue and keeps only the SendDelayedMessagesService starts.
        for (Intent i; (i = shadowOf(AppHost.app()).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(SendDelayedMessagesService.class.getName())) {
                started.add(i);
            }
        }
        assertEquals("one start per unsent voyage", 2, started.size());
        // Both intents are handled before either answer comes.
        SendDelayedMessagesService service = Robolectric.buildIntentService(SendDelayedMessagesService.class, started.get(0))
                .create().handleIntent().get();
        ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, started.get(1)));

        // The resend is complete when two rows have send 1.
        AppHost.waitUntil("resent voyages marked sent", () -> {
            try (Cursor row = AppHost.app().getContentResolver().query(BinnenvaartContentProvider.VoyageContract.CONTENT_URI,
                    null, "send = 1", null, null)) {
                return row.getCount() == 2;
            }
        });
        List<Integer> tripIds = new ArrayList<>();
        for (JsonObject trip : server.trips(accountId)) {
            tripIds.add(trip.get("id").getAsInt());
        }
        List<Integer> localIds = localVoyageIds();
        // Sorted, because the server's order and the local row order need not match.
        localIds.sort(null);
        assertEquals(tripIds, localIds);
    }

    /** Runs the wizard as a user does: Rotterdam Waalhaven to Amsterdam Westhaven, the ship, 250 t cement. */
    private NewVoyageActivity registerVoyage(Intent start) {
        // A null start intent runs the wizard on its own; Home passes its own intent.
        NewVoyageActivity wizard = Robolectric.buildActivity(NewVoyageActivity.class, start).setup().get();
        Fragment select = page(wizard, SelectShipFragment.class);
        click(select, R.id.locDepartureContainer);
        AppHost.pick(wizard, SearchLocationsFgActivity.class, "terminal_name", "Waalhaven");
        click(select, R.id.locDestinationContainer);
        AppHost.pick(wizard, SearchLocationsFgActivity.class, "terminal_name", "Westhaven");
        // The first reporting authority is filled in from the departure pick.
        assertEquals("Havenbedrijf Rotterdam Harbour Coordination Center",
                ((TextView) select.getView().findViewById(R.id.locFirstReportingAuthority)).getText().toString());
        Spinner ships = (Spinner) select.getView().findViewById(R.id.shipSpinner);
        // The ship spinner fills asynchronously with the account's single vessel.
        AppHost.waitUntil("ship spinner", () -> ships.getAdapter().getCount() == 1);
        click(select, R.id.btnNext);

        Fragment details = page(wizard, SelectDetailsFragment.class);
        type(details, R.id.depth, "2.5");
        type(details, R.id.crew, "4");
        type(details, R.id.passengers, "1");
        click(details, R.id.searchGoodsContainer);
        // The goods picker sets the good; the amount is typed in tonnes.
        AppHost.pick(wizard, SearchGoodsFgActivity.class, "name", "Cement");
        type(details, R.id.goodsAmount, "250");
        click(details, R.id.btnNext);

        click(page(wizard, RegisterVoyageFragment.class), R.id.btnRegister);
        // Finishing is the sign that the registration has been answered, sent or stored unsent.
        AppHost.waitUntil("wizard finished", wizard::isFinishing);
        return wizard;
    }

    /** A trip already sent: on the server, Dordrecht (104) to 111 with the ship, 380 t Sojabonen and 420 t Tarwe. */
    private int addTrip() {
        JsonObject trip = new JsonObject();
        trip.addProperty("vessel_id", shipId);
        trip.addProperty("numberPeople", 3);
        trip.addProperty("cones", "0");
        trip.addProperty("vesselDepth", 2.0);
        trip.addProperty("departure_id", 104);
        trip.addProperty("destination_id", 111);
        trip.addProperty("authority_id", 4);
        // Gson reads the array with unquoted keys because fromJson parses leniently.
        trip.add("cargo", new Gson().fromJson("[{good_id:20,tonnage:380},{good_id:25,tonnage:420}]", JsonArray.class));
        // Returns the id the server assigned to the trip.
        return server.addTrip(accountId, trip);
    }

    private static <T extends Fragment> T page(FragmentActivity activity, Class<T> cls) {
        // Returns the first fragment of the requested class, so wizard pages are found by type
        // rather than by pager position.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError("No page " + cls.getSimpleName());
    }

    private static void click(Fragment fragment, int id) {
        // performClick returns true only when a click listener ran, so the assertion catches a
        // view with no handler.
        assertTrue(fragment.getView().findViewById(id).performClick());
    }

    private static void type(Fragment fragment, int id, String text) {
        ((EditText) fragment.getView().findViewById(id)).setText(text);
    }

    private VoyageLogActivity openLog() {
        // The count is read before the activity is built, so the fetch it starts is the request
        // being waited for.
        int before = processed;
        VoyageLogActivity log = Robolectric.buildActivity(VoyageLogActivity.class).setup().get();
        AppHost.waitUntil("trips fetched", () -> processed > before);
        return log;
    }

    private void waitForRequest() {
        int before = processed;
        AppHost.waitUntil("request done", () -> processed > before);
    }

    /** Lays the log out and returns its list row. */
    private static View logRow(Activity log, int position) {
        ListView list = (ListView) log.findViewById(R.id.voyageList);
        // Rows exist as child views only after layout; the decor view is measured and laid out at
        // 480 by 800 so getChildAt can return the row at that position.
        AppHost.waitUntil("log row", () -> list.getAdapter().getCount() > position);
        View root = log.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return list.getChildAt(position);
    }

    /** Opens the first row's menu, picks the item and answers the dialog with the button. */
    private static void chooseMenu(FragmentActivity log, int item, int button) {
        // Always opens the first row's menu; item selects the action, and the popup is the latest
        // one the app showed.
        assertTrue(logRow(log, 0).findViewById(R.id.menu).performClick());
        PopupWindow popup = shadowOf(AppHost.app()).getLatestPopupWindow();
        ListView items = (ListView) popup.getContentView();
        items.performItemClick(null, item, item);
        // Waits for any dialog to exist, then answers the latest with the given button.
        AppHost.waitUntil("confirm dialog", () -> ShadowDialog.getLatestDialog() != null);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    private static Cursor voyages() {
        // Returns every voyage row with all columns.
        return AppHost.app().getContentResolver().query(BinnenvaartContentProvider.VoyageContract.CONTENT_URI, null, null, null, null);
    }

    private static List<Integer> localVoyageIds() {
        List<Integer> ids = new ArrayList<>();
        try (Cursor c = voyages()) {
            while (c.moveToNext()) {
                ids.add(c.getInt(c.getColumnIndex("voyage_id")));
            }
        }
        return ids;
    }

    private static int localId() {
        try (Cursor c = voyages()) {
            c.moveToFirst();
            // The _id of the first voyage row, used where exactly one row exists.
            return c.getInt(c.getColumnIndex("_id"));
        }
    }
}
