package com.talvolin.connekt.binnenvaart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;
import com.talvolin.analytics.flurry.FlurryEventManager;
import com.talvolin.connekt.binnenvaart.AppHost;
import com.talvolin.connekt.binnenvaart.R;
import com.talvolin.connekt.binnenvaart.bo.POI;
import com.talvolin.connekt.binnenvaart.bo.map.DummyMarkerData;
import com.talvolin.connekt.binnenvaart.db.BinnenvaartContentProvider;
import com.talvolin.connekt.binnenvaart.fragments.BinnenvaartMapFragment;
import com.talvolin.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/** The home map (packed database: Bridge, Lock, Berth and the water reports WRM checked) and its drawer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeActivityTest {

    /**
     * Filter types that start ticked in the packed database; every marker shown must have one of
     * these types.
     */
    private static final List<String> CHECKED = Arrays.asList("Bridge", "Lock", "Berth", "WRM");

    private StandInServer server;
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;
    private GoogleMap map;

    @Before
    public void startServer() throws Exception {
        server = AppHost.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void checkedPoisInViewBecomeMarkersAndATapOpensTheDetail() throws Exception {
        POI water = new POI();
        water.setName("Waterstand Maashaven");
        water.setType("WRM");
        water.setLatitude("51.897");
        water.setLongitude("4.494");
        // The extra water report goes into the provider before the activity opens, so the first
        // load after the camera move already includes it.
        AppHost.app().getContentResolver().insert(BinnenvaartContentProvider.POIContract.CONTENT_URI, water.toContentValues());
        openHome(true);
        moveCamera(51.90, 4.52, 11); // Rotterdam
        // Counts content observers on the filter URI after one load. An identical second move must
        // not raise the count, which the message reads as a filter cursor left open.
        int filterCursors = shadowOf(home.getContentResolver()).getContentObservers(BinnenvaartContentProvider.FilterContract.CONTENT_URI).size();
        moveCamera(51.90, 4.52, 11);
        assertEquals("filter cursors left open", filterCursors,
                shadowOf(home.getContentResolver()).getContentObservers(BinnenvaartContentProvider.FilterContract.CONTENT_URI).size());
        // A WRM point in its unselected state uses the water icon.
        assertEquals(R.drawable.ic_poi_unselected_water, marker("Waterstand Maashaven").getIcon().getResourceId());

        Set<String> names = poiNames();
        assertTrue(names.toString(), names.containsAll(Arrays.asList("Erasmusbrug", "Willemsbrug", "Van Brienenoordbrug", "Ligplaats Maashaven")));
        // unchecked types in view (bunker, km mark, push-tow berth) and checked ones far away stay off
        for (String off : new String[]{"Bunkerstation Waalhaven", "Km 990 Nieuwe Maas", "Duwbakenligplaats Waalhaven", "Waalbrug", "Oranjesluizen"}) {
            assertFalse(off, names.contains(off));
        }
        // farLeft is the top-left corner and nearRight the bottom-right, so latitude must lie
        // between nearRight and farLeft and longitude between farLeft and nearRight.
        VisibleRegion region = map.getProjection().getVisibleRegion();
        for (Marker marker : map.getMarkers()) {
            POI poi = marker.getData();
            assertTrue(poi.getType(), CHECKED.contains(poi.getType()));
            assertTrue(poi.getName(), poi.getLatitude() <= region.farLeft.latitude && poi.getLatitude() >= region.nearRight.latitude
                    && poi.getLongitude() >= region.farLeft.longitude && poi.getLongitude() <= region.nearRight.longitude);
            // Each marker sits exactly at its POI's coordinates.
            assertEquals(new LatLng(poi.getLatitude(), poi.getLongitude()), marker.getPosition());
        }
        AppHost.screenshot(home, "home-map");

        // a tap on a POI: selected icon, its name and an unknown distance (no fix) in the panel
        Marker erasmus = marker("Erasmusbrug");
        // performMarkerClick returns true when the click listener consumed the tap.
        assertTrue(map.performMarkerClick(erasmus));
        assertEquals(R.drawable.ic_poi_selected_bridge, erasmus.getIcon().getResourceId());
        assertEquals("Erasmusbrug", text(home, R.id.infoTitle));
        // No location has been set yet, so the distance shows the unknown text.
        assertEquals("Onbekend", text(home, R.id.distance));
        home.findViewById(R.id.poiOverviewLayout).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(POIDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the tapped POI as the "poi" parcelable, identified here by its
        // RIS index.
        assertEquals("NLRTM02039BR00100998", ((POI) detail.getParcelableExtra("poi")).getRisIndex());
    }

    /**
     * Checks only the newest FlurryAgent log line: after a timed page view, ending it must log
     * that the event ended.
     */
    @Test
    public void flurryEndsTheTimedPageView() {
        FlurryEventManager flurry = new FlurryEventManager("key");
        flurry.onPageViewTimed("Home screen");
        flurry.onEndPageView("Home screen");
        List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("FlurryAgent");
        assertTrue(log.get(log.size() - 1).msg, log.get(log.size() - 1).msg.startsWith("Event ended: Viewed page 'Home screen'"));
    }

    @Test
    public void clusterTapListsItsMembers() {
        openHome(true);
        // At zoom 8, POIs around Rotterdam and Dordrecht are close enough on screen to be merged
        // into clusters.
        moveCamera(51.85, 4.55, 8); // Rotterdam and Dordrecht close together

        Marker cluster = null;
        // Keeps the displayed cluster with the most members, so the list check below has several
        // rows to compare.
        for (Marker m : map.getDisplayedMarkers()) {
            if (m.isCluster() && (cluster == null || m.getMarkers().size() > cluster.getMarkers().size())) cluster = m;
        }
        assertTrue("no cluster", cluster != null && cluster.getMarkers().size() > 1);
        map.performMarkerClick(cluster);

        ListView list = (ListView) home.findViewById(R.id.clusterList);
        assertEquals(View.VISIBLE, list.getVisibility());
        List<Marker> members = cluster.getMarkers();
        // The adapter lists the cluster's members in the same order, followed by two rows holding
        // DummyMarkerData.
        assertEquals(members.size() + 2, list.getAdapter().getCount()); // two blank padding rows
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object data = ((Marker) list.getAdapter().getItem(i)).getData();
            if (i < members.size()) {
                assertEquals(members.get(i).getData(), data);
            } else {
                assertTrue(data instanceof DummyMarkerData);
            }
        }
        POI first = members.get(0).getData();
        // A null convertView makes the adapter build the row from scratch, so the title comes from
        // the first member.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(first.getName(), ((TextView) row.findViewById(R.id.infoTitle)).getText().toString());

        // Clicking row 0 must open the detail of that first member.
        list.performItemClick(row, 0, 0);
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(POIDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(first.getRisIndex(), ((POI) detail.getParcelableExtra("poi")).getRisIndex());
    }

    @Test
    public void untickingAFilterDropsItsPoisOnReturn() {
        openHome(true);
        moveCamera(51.90, 4.52, 11);
        assertTrue(poiNames().contains("Erasmusbrug"));

        // The filter icon starts FilterPOIActivity; pausing and stopping home mimics it being
        // covered, and stopping logs the page time with the literal "XX".
        home.findViewById(R.id.ic_filter).performClick();
        controller.pause().stop();
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("EventManager");
        assertEquals("Home screen - Time viewed: XX", events.get(events.size() - 1).msg);
        FilterPOIActivity filters = AppHost.next(home, FilterPOIActivity.class);
        ListView list = (ListView) filters.findViewById(R.id.filterList);
        // The packed database has 19 filter rows, and the adapter is set asynchronously, so the
        // test waits for both.
        AppHost.waitUntil("filter rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == 19);
        int bridge = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Cursor c = (Cursor) list.getAdapter().getItem(i);
            // Each row is a cursor positioned on one filter; the Bridge row is found by its
            // filter_name column.
            if ("Bridge".equals(c.getString(c.getColumnIndex("filter_name")))) bridge = i;
        }
        View row = list.getAdapter().getView(bridge, null, list);
        assertEquals(filters.getString(R.string.filters_bridge), ((TextView) row.findViewById(R.id.filterName)).getText().toString());
        CheckBox box = (CheckBox) row.findViewById(R.id.checkBox);
        assertTrue(box.isChecked());
        box.performClick();
        // Unticking writes checked = 0 to the provider at once, before the filter screen closes.
        assertEquals(0, checked("Bridge"));

        filters.finish();
        // Returning to home reloads POIs with the new filter; berths must stay on the map while
        // both bridges disappear.
        controller.restart().resume();
        AppHost.waitUntil("map without bridges", () -> {
            Set<String> names = poiNames();
            return names.contains("Ligplaats Maashaven") && !names.contains("Erasmusbrug") && !names.contains("Willemsbrug");
        });
    }

    @Test
    @Config(shadows = PlaceGeocoder.class)
    public void placeSearchAndLocateMeMoveTheCamera() {
        openHome(true);
        TextView search = (TextView) home.findViewById(R.id.searchMap);

        search.setText("Dordrecht");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
        // The search key starts the lookup; zoom 14 signals that the camera has moved to the found
        // place.
        AppHost.waitUntil("camera at Dordrecht", () -> map.getCameraPosition().zoom == 14);
        assertEquals(new LatLng(51.8133, 4.6901), map.getCameraPosition().target);

        search.setText("Nergenshuizen");
        // Enter also starts a search; an unknown name gets no address back, so a toast appears and
        // the camera stays at Dordrecht.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        AppHost.waitUntil("no-location toast", () -> home.getString(R.string.error_no_location).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(new LatLng(51.8133, 4.6901), map.getCameraPosition().target);

        home.findViewById(R.id.ic_locate).performClick(); // no fix yet
        assertEquals(home.getString(R.string.map_no_location), ShadowToast.getTextOfLatestToast());
        AppHost.setLocation(51.9225, 4.4792);
        home.findViewById(R.id.ic_locate).performClick();
        assertEquals(new LatLng(51.9225, 4.4792), map.getCameraPosition().target);
        // Locate-me centres on the fix at zoom 16.
        assertEquals(16, map.getCameraPosition().zoom, 0);
    }

    @Test
    public void drawerAsksForLoginOrOffersLogout() {
        // Logged out: the drawer shows login and hides both logout and profile.
        openHome(false);
        assertEquals(View.VISIBLE, home.findViewById(R.id.loginContainer).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.logoutContainer).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.profileContainer).getVisibility());
        home.findViewById(R.id.voyageLogContainer).performClick();
        // Cancelling the voyage-log prompt starts no activity.
        assertEquals(home.getString(R.string.dialog_new_voyage_no_login_log_message), answerDialog(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        home.findViewById(R.id.newVoyageContainer).performClick();
        // Accepting the new-voyage prompt starts the login screen.
        assertEquals(home.getString(R.string.dialog_new_voyage_no_login_message), answerDialog(DialogInterface.BUTTON_POSITIVE));
        assertStartsLogin();
        // assertStartsLogin requires home to be finishing, so a fresh home is opened before the
        // next tap.
        openHome(false);
        home.findViewById(R.id.loginContainer).performClick();
        assertStartsLogin();

        SharedPreferences prefs = AppHost.app().getSharedPreferences("binnenvaart", 0);
        // Writing the account and token into the "binnenvaart" preferences makes the next home
        // show the logged-in drawer.
        prefs.edit().putString("property_account", "schipper@example.nl").putString("binnenvaart_auth", "token").commit();
        openHome(true);
        assertEquals(View.GONE, home.findViewById(R.id.loginContainer).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.logoutContainer).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.profileContainer).getVisibility());
        home.findViewById(R.id.logoutContainer).performClick();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        // Confirming logout removes both the account name and the token from preferences.
        assertFalse(prefs.contains("property_account") || prefs.contains("binnenvaart_auth"));
        assertStartsLogin();
    }

    /** Taps the button of the drawer's dialog and returns the message it showed. */
    private String answerDialog(int button) {
        // Idling first lets the dialog fragment commit, so it can be found by its "AlertDialog"
        // tag.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("AlertDialog")).getDialog();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(button).performClick();
        // Idling again runs the work the button click posts before the caller checks its effects.
        ShadowLooper.idleMainLooper();
        return message;
    }

    private void assertStartsLogin() {
        // Login must be started with start_home set and home finishing, so the user returns to a
        // new home after logging in.
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("start_home", false));
        assertTrue(home.isFinishing());
    }

    private void openHome(boolean login) {
        Intent intent = new Intent(AppHost.app(), HomeActivity.class).putExtra("login", login);
        // setup runs the activity through create, start and resume, so the map fragment exists by
        // the next line.
        controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        home = controller.get();
        // The map is found by its fragment tag; tests use this extended map for its markers and
        // camera.
        map = ((BinnenvaartMapFragment) home.getSupportFragmentManager().findFragmentByTag("BinnenvaartMapFragment")).getExtendedMap();
    }

    /** Moves the camera as a pan would, lets the 1 s reload delay pass and waits for the POIs. */
    private void moveCamera(double latitude, double longitude, float zoom) {
        // Drains pending main-thread work, so the camera change is the newest event.
        ShadowLooper.idleMainLooper();
        map.animateCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition.Builder().target(new LatLng(latitude, longitude)).zoom(zoom).build()));
        // Advancing 1500 ms clears the 1 s reload delay with room to spare, so the POI query
        // starts.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        View progress = home.findViewById(R.id.loadingProgress);
        // Waits for the progress view to hide and for at least one POI marker; an area with no
        // ticked POIs never satisfies this wait.
        AppHost.waitUntil("POI markers", () -> progress.getVisibility() != View.VISIBLE && !poiNames().isEmpty());
    }

    /**
     * Collects the names of markers that carry a POI, skipping any whose data is not a POI.
     */
    private Set<String> poiNames() {
        Set<String> names = new HashSet<>();
        for (Marker m : map.getMarkers()) {
            if (m.getData() instanceof POI) names.add(((POI) m.getData()).getName());
        }
        return names;
    }

    /**
     * Returns the first marker whose POI has this name and fails the test if there is none.
     */
    private Marker marker(String name) {
        for (Marker m : map.getMarkers()) {
            if (m.getData() instanceof POI && name.equals(((POI) m.getData()).getName())) return m;
        }
        throw new AssertionError("no marker " + name);
    }

    private static String text(HomeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the checked column of the first filter row with this name, straight from the provider
     * instead of from the UI.
     */
    private int checked(String filter) {
        try (Cursor c = AppHost.app().getContentResolver().query(BinnenvaartContentProvider.FilterContract.CONTENT_URI,
                null, "filter_name = ?", new String[]{filter}, null)) {
            c.moveToFirst();
            return c.getInt(c.getColumnIndex("checked"));
        }
    }

    /**
     * The platform geocoder backend the device would have: Robolectric's ShadowGeocoder answers only
     * the listener form of getFromLocationName, and the app calls the blocking one. Knows one place.
     */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            List<Address> hits = new ArrayList<>();
            if ("dordrecht".equalsIgnoreCase(name.trim()) && maxResults > 0) {
                Address address = new Address(new Locale("nl", "NL"));
                address.setLocality("Dordrecht");
                address.setLatitude(51.8133);
                address.setLongitude(4.6901);
                hits.add(address);
            }
            return hits;
        }
    }
}
