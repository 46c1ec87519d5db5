/*
 * Drives the profile and ship screens against a server that each test starts in @Before and that a
 * real login then uses. The checks look at the server's request log, its account and vessel
 * records, the local ship and voyage tables and the toasts. Each test builds its activity with
 * Robolectric and touches views as a user would. It then polls with AppHost.waitUntil, because
 * requests finish off the test thread. Helpers seed a vessel on the server with its local row,
 * read ship rows back in _id order, and detect edit mode, red fields and the confirm dialogs.
 */
package com.talvolin.connekt.binnenvaart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.talvolin.commons.fragments.AlertDialogFragment;
import com.talvolin.connekt.binnenvaart.AppHost;
import com.talvolin.connekt.binnenvaart.R;
import com.talvolin.connekt.binnenvaart.app.BinnenvaartApp;
import com.talvolin.connekt.binnenvaart.bo.Ship;
import com.talvolin.connekt.binnenvaart.db.BinnenvaartContentProvider.ShipContract;
import com.talvolin.connekt.binnenvaart.db.BinnenvaartContentProvider.VoyageContract;
import com.talvolin.connekt.binnenvaart.service.AFLRetrofitSpiceService;
import com.talvolin.connekt.binnenvaart.service.request.afl.GetShipsSpiceRequest;
import com.talvolin.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;


/** Profile and ships, for a skipper who is logged in with a profile. */
@RunWith(RobolectricTestRunner.class)
public class ProfileShipsTest {

    /**
     * The same pair is registered with addAccount and passed to AppHost.logIn, so the login uses
     * the account just created.
     */
    private static final String USER = "schipper@example.nl", PASS = "vaarwel";

    private StandInServer server;
    /**
     * Account id the server returns from addAccount; tests build expected request paths from it
     * and read that account's record and vessels.
     */
    private int id;

    /** The state a login leaves: token and account in AccountManager and prefs, the skipper row. */
    @Before
    public void logIn() throws Exception {
        // The account and profile exist on the server before the login, so what the app holds
        // after logging in already carries the profile values the tests compare against, such as
        // the phone 0612345678.
        server = AppHost.start();
        id = server.addAccount(USER, PASS);
        server.setProfile(id, "Jan", "de Vries", "Rotterdam", "Maasboulevard 1", "0612345678");
        AppHost.logIn(server, USER, PASS);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void profileShowsSkipperAndShipsAndSavesAnEditOnServerAndRow() {
        // Seeds one vessel on the server plus its local row, so the profile's ship list has
        // exactly one entry to wait for.
        storedShip("ZELDENRUST", "02324567");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("Jan", text(profile, R.id.firstName));
        ListView ships = (ListView) profile.findViewById(R.id.shipList);
        // The list fills asynchronously, so the test polls until the adapter holds the one seeded
        // ship instead of reading it right after setup.
        AppHost.waitUntil("ship list", () -> ships.getAdapter().getCount() == 1);
        assertEquals("ZELDENRUST", ((TextView) ships.getAdapter().getView(0, null, ships).findViewById(R.id.shipName)).getText().toString());

        // Fields start read-only; touching a field's container makes it focusable and swaps the
        // action bar to the save bar, which inEditMode detects.
        assertFalse(((EditText) profile.findViewById(R.id.city)).isFocusable());
        profile.findViewById(R.id.cityContainer).performClick();
        assertTrue(((EditText) profile.findViewById(R.id.city)).isFocusable() && inEditMode(profile));
        ((EditText) profile.findViewById(R.id.city)).setText("Dordrecht");
        save(profile);
        // The success toast marks the end of the round trip, so the server and app checks below
        // only run after the save has been answered.
        AppHost.waitUntil("saved", () -> profile.getString(R.string.profile_save_succesful).equals(ShadowToast.getTextOfLatestToast()));

        // The new city must appear in three places: a PUT for this account, the server's stored
        // record and the skipper held by BinnenvaartApp.
        assertTrue(server.requests().contains("PUT /v1/accounts/" + id));
        assertEquals("Dordrecht", server.account(id).get("city").getAsString());
        assertEquals("Dordrecht", BinnenvaartApp.getInstance().getSkipper().getCity());
        // A successful save leaves edit mode; entering it again and pressing back then shows that
        // back restores the last saved value, not the value from before the first edit.
        assertFalse(inEditMode(profile));
        profile.findViewById(R.id.cityContainer).performClick();
        profile.onBackPressed(); // cancels the new edit: the saved city stays
        assertEquals("Dordrecht", text(profile, R.id.city));
    }

    @Test
    public void badPhoneIsMarkedRedAndNotSentAndBackRestoresTheProfile() {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // Here the edit starts from a click on the phone field itself rather than on its
        // container.
        profile.findViewById(R.id.phone).performClick();
        ((EditText) profile.findViewById(R.id.phone)).setText("06-1234");
        // Requests from setup and login are dropped, so the emptiness check below sees only what
        // save might send.
        server.clearRequests();
        save(profile);

        // The value 06-1234 is refused before sending: the phone error toast shows, and only the
        // phone container turns red while the city stays normal.
        assertTrue(ShadowToast.showedToast(profile.getString(R.string.error_profile_phone)));
        assertTrue(red(profile, R.id.phoneContainer));
        assertFalse(red(profile, R.id.cityContainer));
        // Waits half a second so that a request sent despite the validation would have reached the
        // server's log before it is checked.
        settle();
        assertTrue(server.requests().isEmpty());

        // Back while editing cancels the edit instead of finishing the activity: the server's
        // phone returns, the red mark clears and edit mode ends.
        profile.onBackPressed();
        assertFalse(profile.isFinishing());
        assertEquals("0612345678", text(profile, R.id.phone));
        assertFalse(red(profile, R.id.phoneContainer));
        assertFalse(inEditMode(profile));
    }

    @Test
    public void addShipPostsItStoresTheReturnedShipAndCloses() {
        // Started without a ship extra, the details screen opens for a new ship.
        ShipDetailsActivity add = Robolectric.buildActivity(ShipDetailsActivity.class).setup().get();
        // The name is typed in lower case; the server's vessel must come back as Zeldenrust.
        fill(add, "zeldenrust", "02324567", "85.5", "9.5", "1200");
        ((Spinner) add.findViewById(R.id.shipTypeSpinner)).setSelection(1);
        Spinner nationality = (Spinner) add.findViewById(R.id.nationalitySpinner);
        // Nationality is chosen by matching un_code in the spinner's cursor rows rather than by a
        // fixed position.
        nationality.setSelection(position(nationality, "NL"));
        add.findViewById(R.id.btnSave).performClick();
        // The activity finishing is the sign that the add flow is complete, so the checks wait for
        // it.
        AppHost.waitUntil("ship added", add::isFinishing);

        // The server's vessel is the reference: the local row must carry its id, the typed number
        // and the logged-in account as skipper id.
        JsonObject vessel = server.vessels(id).get(0);
        assertEquals("Zeldenrust", vessel.get("name").getAsString());
        assertEquals("ENI", vessel.get("numberType").getAsString());
        assertEquals(8010, vessel.get("shipType").getAsInt());
        assertEquals("NL", vessel.get("nationality").getAsString());
        assertEquals(85.5, vessel.get("length").getAsDouble(), 0);
        List<Ship> rows = shipRows();
        assertEquals(1, rows.size());
        assertEquals(vessel.get("id").getAsInt(), rows.get(0).getId());
        assertEquals("02324567", rows.get(0).getVesselNumber());
        assertEquals(id, rows.get(0).getSkipperId());
        assertEquals(add.getString(R.string.new_ship_save_succesful), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addShipRefusesAShortNumberBeforeSendingAndShowsTheServersDuplicateError() {
        // A vessel with number 02324567 already exists, so the second save below, using that
        // number, must be refused by the server.
        server.addVessel(id, vessel("ZELDENRUST", "02324567"));
        ShipDetailsActivity add = Robolectric.buildActivity(ShipDetailsActivity.class).setup().get();
        // The six-digit number 023245 is refused on the screen before any request: the number
        // field turns red and the incomplete-profile toast shows.
        fill(add, "Vrouwe Johanna", "023245", "80", "9", "1000");
        server.clearRequests();
        add.findViewById(R.id.btnSave).performClick();
        assertTrue(red(add, R.id.numberContainer));
        assertEquals(add.getString(R.string.error_profile_incomplete), ShadowToast.getTextOfLatestToast());
        settle();
        assertTrue(server.requests().isEmpty());

        ((EditText) add.findViewById(R.id.shipNumber)).setText("02324567");
        add.findViewById(R.id.btnSave).performClick();
        // The server's duplicate answer shows as the already-exists toast; the activity stays
        // open, the server keeps one vessel and no local row is written.
        AppHost.waitUntil("duplicate refused", () -> add.getString(R.string.error_ship_already_exists).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());
        assertEquals(1, server.vessels(id).size());
        assertTrue(shipRows().isEmpty());
    }

    @Test
    public void shipFromTheProfileEntersEditModeWhenTouchedAndSavesWithPut() {
        // Kept so its id can be compared with the local row after the update.
        Ship stored = storedShip("ZELDENRUST", "02324567");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        ListView ships = (ListView) profile.findViewById(R.id.shipList);
        AppHost.waitUntil("ship list", () -> ships.getAdapter().getCount() == 1);
        // A row click starts ShipDetailsActivity for that ship; AppHost.next returns the activity
        // that was started.
        ships.performItemClick(null, 0, ships.getAdapter().getItemId(0));
        ShipDetailsActivity details = AppHost.next(profile, ShipDetailsActivity.class);
        // The country spinner loads asynchronously, so the test waits for it before reading and
        // editing the form.
        waitForCountries(details);

        EditText capacity = (EditText) details.findViewById(R.id.shipCapacity);
        assertEquals("1200", capacity.getText().toString());
        // For an existing ship the Next container is hidden and the form stays read-only until a
        // field container is touched.
        assertEquals(View.GONE, details.findViewById(R.id.btnNextContainer).getVisibility());
        assertFalse(inEditMode(details));
        details.findViewById(R.id.capacityContainer).performClick();
        assertTrue(inEditMode(details));
        capacity.setText("1350");
        ((EditText) details.findViewById(R.id.shipName)).setText("ZELDENRUST II");
        save(details);
        AppHost.waitUntil("ship updated", () -> details.getString(R.string.profile_save_succesful).equals(ShadowToast.getTextOfLatestToast()));

        // The update goes as a PUT to the account's vessels path; nationality stays BE from the
        // seeded vessel because it was not edited.
        assertTrue(server.requests().contains("PUT /v1/accounts/" + id + "/vessels"));
        assertEquals(1350, server.vessels(id).get(0).get("capacity").getAsInt());
        assertEquals("ZELDENRUST II", server.vessels(id).get(0).get("name").getAsString());
        assertEquals("BE", server.vessels(id).get(0).get("nationality").getAsString());
        List<Ship> rows = shipRows();
        assertEquals(1, rows.size());
        // Still one local row with the same id: the update rewrites the row's values instead of
        // adding a row.
        assertEquals(stored.getId(), rows.get(0).getId());
        assertEquals(1350, rows.get(0).getCapacity());
        details.findViewById(R.id.capacityContainer).performClick();
        details.onBackPressed(); // cancels the new edit: the saved capacity stays
        assertEquals("1350", capacity.getText().toString());
    }

    @Test
    public void deleteShipAsksTwiceWhenVoyagesUseItThenDeletesOnServerAndLocally() {
        Ship ship = storedShip("ZELDENRUST", "02324567");
        android.content.ContentValues voyage = new android.content.ContentValues();
        // A voyage row pointing at the ship makes the delete ask a second question about the
        // voyages.
        voyage.put("ship_id", ship.getId());
        resolver().insert(VoyageContract.CONTENT_URI, voyage);
        // Passing the ship as the ship extra opens the details screen for an existing ship, where
        // the delete action is offered.
        Intent intent = new Intent(AppHost.app(), ShipDetailsActivity.class).putExtra("ship", ship);
        ShipDetailsActivity details = Robolectric.buildActivity(ShipDetailsActivity.class, intent).setup().get();

        // The menu is built by hand and passed to onCreatePanelMenu, so the visibility of the
        // delete item can be read directly.
        android.view.Menu menu = new com.android.internal.view.menu.MenuBuilder(details);
        details.onCreatePanelMenu(android.view.Window.FEATURE_OPTIONS_PANEL, menu);
        assertTrue(menu.findItem(R.id.action_delete).isVisible());
        shadowOf(details).clickMenuItem(R.id.action_delete);
        // The two confirmations come one after the other, ship first, then voyages; confirm waits
        // for each title so a tap never lands on the previous dialog.
        confirm(details, R.string.dialog_delete_ship_title);
        confirm(details, R.string.dialog_delete_voyages_title);
        AppHost.waitUntil("ship deleted", details::isFinishing);

        // The delete goes to the vessel path with the ship's id, and both the server and the local
        // table end empty.
        assertTrue(server.requests().contains("DELETE /v1/accounts/" + id + "/vessels/" + ship.getId()));
        assertTrue(server.vessels(id).isEmpty());
        assertTrue(shipRows().isEmpty());
    }

    @Test
    public void shipSyncReplacesTheShipRowsWithTheServersVessels() {
        // A local row for a vessel the server does not hold; after the sync it must be gone.
        resolver().insert(ShipContract.CONTENT_URI, new Gson().fromJson(vessel("OUDE LIEFDE", "09999999"), Ship.class).toContentValues());
        server.addVessel(id, vessel("ZELDENRUST", "02324567"));
        server.addVessel(id, vessel("VROUWE JOHANNA", "02331234"));
        // The request runs through its own SpiceManager rather than a screen, so the test receives
        // its Boolean result directly.
        SpiceManager spice = new SpiceManager(AFLRetrofitSpiceService.class);
        spice.start(AppHost.app());
        // A one-element array lets the listener hand its outcome to the polling lambda: the
        // exception on failure, the Boolean on success.
        final Object[] result = new Object[1];
        // get_ships is the cache key and 1000L the cache expiry in milliseconds, in the order
        // RoboSpice's execute takes them.
        spice.execute(new GetShipsSpiceRequest(id, AppHost.app()), "get_ships", 1000L, new RequestListener<Boolean>() {
            @Override
            public void onRequestFailure(SpiceException e) {
                result[0] = e;
            }

            @Override
            public void onRequestSuccess(Boolean ok) {
                result[0] = ok;
            }
        });
        AppHost.waitUntil("ships synced", () -> result[0] != null);
        spice.shouldStop();

        assertEquals(Boolean.TRUE, result[0]);
        List<String> numbers = new ArrayList<>();
        for (Ship s : shipRows()) numbers.add(s.getVesselNumber());
        List<String> onServer = new ArrayList<>();
        for (JsonObject v : server.vessels(id)) onServer.add(v.get("number").getAsString());
        // The local numbers, read in _id order, must equal the server's vessel numbers in the
        // server's order; this also shows the 09999999 row was removed.
        assertEquals(onServer, numbers);
    }

    // ---------------------------------------------------------------- helpers

    private static ContentResolver resolver() {
        return AppHost.app().getContentResolver();
    }

    /**
     * Only name and number vary; the fixed capacity 1200 and nationality BE are values the edit
     * tests read back.
     */
    private static JsonObject vessel(String name, String number) {
        JsonObject v = new JsonObject();
        v.addProperty("name", name);
        v.addProperty("number", number);
        v.addProperty("numberType", "ENI");
        v.addProperty("shipType", 8010);
        v.addProperty("capacity", 1200);
        v.addProperty("nationality", "BE");
        v.addProperty("length", 85.0);
        v.addProperty("width", 9.5);
        return v;
    }

    /** A vessel on the server and its row in `ship`, as the ship sync stores it. */
    private Ship storedShip(String name, String number) {
        // addVessel returns only the id, so the full record, with the fields the server filled in,
        // is looked up in the vessel list by that id.
        int vesselId = server.addVessel(id, vessel(name, number));
        for (JsonObject v : server.vessels(id)) {
            if (v.get("id").getAsInt() == vesselId) {
                Ship ship = new Gson().fromJson(v, Ship.class);
                resolver().insert(ShipContract.CONTENT_URI, ship.toContentValues());
                return ship;
            }
        }
        // Reached only if the id returned by addVessel is not in the account's vessel list.
        throw new AssertionError("vessel not stored");
    }

    private static List<Ship> shipRows() {
        List<Ship> ships = new ArrayList<>();
        // Ordered by _id, so results compare in a fixed order; try-with-resources closes the
        // cursor even when building a Ship throws.
        try (Cursor c = resolver().query(ShipContract.CONTENT_URI, ShipContract.PROJECTION, null, null, "_id")) {
            while (c.moveToNext()) ships.add(new Ship(c));
        }
        return ships;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean red(Activity activity, int id) {
        // A field counts as red only when its background drawable was created from the red
        // activated text-field resource.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId() == R.drawable.textfield_activated_holo_red;
    }

    private static boolean inEditMode(SherlockFragmentActivity activity) {
        ActionBar bar = activity.getSupportActionBar();
        // Edit mode needs both conditions: the action bar shows a custom view, and that view
        // contains the save container.
        return (bar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM) != 0 && bar.getCustomView().findViewById(R.id.saveContainer) != null;
    }

    /** Taps save on the av_edit bar in the action bar. */
    private static void save(SherlockFragmentActivity activity) {
        // Only meaningful in edit mode, where the custom view holds the save container.
        activity.getSupportActionBar().getCustomView().findViewById(R.id.saveContainer).performClick();
    }

    /** Gives a request that should not be made half a second to reach the server. */
    private static void settle() {
        // The end time is fixed before waiting, so each poll just compares the clock with it.
        long end = System.currentTimeMillis() + 500;
        AppHost.waitUntil("half a second", () -> System.currentTimeMillis() > end);
    }

    private static void waitForCountries(Activity activity) {
        Spinner nationality = (Spinner) activity.findViewById(R.id.nationalitySpinner);
        // Treats the country list as loaded once the nationality adapter holds more than 156 rows.
        AppHost.waitUntil("countries", () -> nationality.getAdapter().getCount() > 156);
    }

    private static int position(Spinner countries, String unCode) {
        // The spinner's context is the activity, so the same wait for the country list can be
        // reused before scanning.
        waitForCountries((Activity) countries.getContext());
        for (int i = 0; i < countries.getAdapter().getCount(); i++) {
            Cursor c = (Cursor) countries.getAdapter().getItem(i);
            // Each adapter item is a cursor positioned on its row; the first row whose un_code
            // equals the requested code gives the position.
            if (unCode.equals(c.getString(c.getColumnIndex("un_code")))) return i;
        }
        throw new AssertionError("no country " + unCode);
    }

    private static void fill(Activity activity, String name, String number, String length, String width, String capacity) {
        // Waits for the country list first, so the form has finished loading before text is set.
        waitForCountries(activity);
        ((EditText) activity.findViewById(R.id.shipName)).setText(name);
        ((EditText) activity.findViewById(R.id.shipNumber)).setText(number);
        ((EditText) activity.findViewById(R.id.shipLength)).setText(length);
        ((EditText) activity.findViewById(R.id.shipWidth)).setText(width);
        ((EditText) activity.findViewById(R.id.shipCapacity)).setText(capacity);
    }

    /** Waits for the confirm dialog with this title and taps its positive button. */
    private static void confirm(SherlockFragmentActivity activity, int titleRes) {
        String title = activity.getString(titleRes);
        AlertDialogFragment[] dialog = new AlertDialogFragment[1];
        // The fragment is looked up by the AlertDialog tag on every poll, because a later
        // confirmation replaces the earlier one; the title argument tells the two apart.
        AppHost.waitUntil(title, () -> {
            dialog[0] = (AlertDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AlertDialog");
            return dialog[0] != null && dialog[0].getDialog() != null && dialog[0].getDialog().isShowing()
                    && title.equals(dialog[0].getArguments().getString("title"));
        });
        ((AlertDialog) dialog[0].getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
