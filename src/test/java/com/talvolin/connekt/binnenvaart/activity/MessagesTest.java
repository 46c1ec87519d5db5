package com.talvolin.connekt.binnenvaart.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.talvolin.connekt.binnenvaart.AppHost;
import com.talvolin.connekt.binnenvaart.R;
import com.talvolin.connekt.binnenvaart.bo.Message;
import com.talvolin.connekt.binnenvaart.db.BinnenvaartContentProvider.FilterContract;
import com.talvolin.connekt.binnenvaart.db.BinnenvaartContentProvider.Locations4MessageContract;
import com.talvolin.connekt.binnenvaart.db.BinnenvaartContentProvider.MessageContract;
import com.talvolin.connekt.binnenvaart.fragments.BinnenvaartMapFragment;
import com.talvolin.connekt.binnenvaart.service.MessageUpdateService;
import com.talvolin.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/** Shipping messages around the skipper (list, detail, background refresh, badge, map). */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * Descriptions in "place; subject" form. html builds each long description from them, and the
     * list and detail titles are expected to equal them.
     */
    private static final String ROTTERDAM = "Rotterdam, Maashaven; Stremming van de vaarweg";
    private static final String DORDRECHT = "Dordrecht, Oude Maas; Baggerwerk";

    private StandInServer server;
    /**
     * Server-assigned ids of the seeded messages, compared with the ids that end up stored.
     */
    private int rotterdam, dordrecht, hoekVanHolland, groningen;

    @Before
    public void seed() throws Exception {
        server = AppHost.start();
        rotterdam = server.addMessage("FTM", "Stremming Maashaven", ROTTERDAM, html(ROTTERDAM, "<p>Gesloten tot 18:00</p>"),
                "2026-03-02 10:15:00", "Maashaven", 51.897, 4.494);
        dordrecht = server.addMessage("FTM", "Baggerwerk Oude Maas", DORDRECHT, html(DORDRECHT, "<p>Vaarweg versmald tot 40 m</p>"),
                "2026-03-03 08:30:00", "Oude Maas", 51.81, 4.66);
        hoekVanHolland = server.addMessage("WRM", "Waterstand", "Hoek van Holland; Hoog water", "<p>NAP +2,10 m</p>",
                "2026-03-04 07:00:00", "Hoek van Holland", 51.98, 4.12);
        groningen = server.addMessage("FTM", "Brug defect", "Groningen, Eemskanaal; Brug defect", "<p>Brug blijft dicht</p>",
                "2026-03-05 09:00:00", "Eemskanaal", 53.22, 6.60);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Splits the description at its first semicolon and assumes a space follows it. For "A; B" the
     * result is an underlined span "A; " then "B" then the body. Only the body is expected to
     * reach the detail WebView.
     */
    private static String html(String description, String body) {
        int semicolon = description.indexOf(';');
        return "<span style=\"text-decoration:underline; \">" + description.substring(0, semicolon + 1) + " </span>"
                + description.substring(semicolon + 2) + body;
    }

    /** The list shows the FTM messages within 50 km, newest first, asks once, and opens the chosen one. */
    @Test
    public void listShowsNearbyMessagesAndOpensOne() {
        AppHost.setLocation(51.9225, 4.4792);
        // The last-read time falls between the issue times of the two nearby FTM messages, so only
        // the newer one should carry the new marker.
        AppHost.app().getSharedPreferences("binnenvaart", 0).edit().putString("messages_last_read", "2026-03-02 12:00:00").commit();
        MessageListActivity list = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        ListView view = (ListView) list.findViewById(R.id.messagesList);
        // The list shows only the two nearby FTM messages. The nearby WRM message is stored but
        // not listed, and the distant one is never fetched.
        AppHost.waitUntil("the list", () -> view.getAdapter().getCount() == 2);
        settle();

        View newest = view.getAdapter().getView(0, null, view), older = view.getAdapter().getView(1, null, view);
        assertEquals(DORDRECHT, text(newest, R.id.messageLocation));
        // The date is shown as day-month-year, then "om", then hours and minutes.
        assertEquals("03-03-2026 om 08:30", text(newest, R.id.messageDate));
        assertEquals(View.VISIBLE, newest.findViewById(R.id.messageNew).getVisibility());
        assertEquals(ROTTERDAM, text(older, R.id.messageLocation));
        assertEquals(View.GONE, older.findViewById(R.id.messageNew).getVisibility());
        // The stored ids include the WRM message, so the FTM filter is applied when listing, not
        // when storing.
        assertEquals(new TreeSet<>(List.of(rotterdam, dordrecht, hoekVanHolland)), storedMessageIds());
        assertEquals("all rows came in one page", 1, messageRequests());

        // Clicking position 0 opens the newest message in MessageDetailActivity.
        view.performItemClick(newest, 0, 0);
        MessageDetailActivity detail = AppHost.next(list, MessageDetailActivity.class);
        assertEquals(DORDRECHT, text(detail.getWindow().getDecorView(), R.id.messageTitle));
        assertEquals("03-03-2026 om 08:30", text(detail.getWindow().getDecorView(), R.id.messageDate));
        assertEquals(R.drawable.ic_message,
                shadowOf(((ImageView) detail.findViewById(R.id.shipMessageIcon)).getDrawable()).getCreatedFromResId());
        // The WebView receives only the body part of the long description; Uri.decode undoes the
        // encoding of the loaded data.
        assertEquals("<p>Vaarweg versmald tot 40 m</p>",
                Uri.decode(shadowOf((WebView) detail.findViewById(R.id.messageDetail)).getLastLoadData().data));
    }

    @Test
    public void detailOfADescriptionEndingInItsSemicolon() {
        // A hand-built row with the columns Message(Cursor) reads lets the detail open without the
        // server. Its description ends in the semicolon, and the title must still show the whole
        // description.
        MatrixCursor row = new MatrixCursor(new String[]{"message_id", "title", "type", "description", "long_description", "date_issued"});
        row.addRow(new Object[]{7, "Stremming", "FTM", "Lobith, Bovenrijn;", "<p>Gesloten</p>", "2026-03-06 06:00:00"});
        row.moveToFirst();
        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class,
                new Intent(AppHost.app(), MessageDetailActivity.class).putExtra("message", new Message(row))).setup().get();
        assertEquals("Lobith, Bovenrijn;", text(detail.getWindow().getDecorView(), R.id.messageTitle));
    }

    /** With two rows per answer, the list and the background refresh each ask the two pages once. */
    @Test
    public void listPagesThroughAllRows() {
        // With two rows per answer, the three nearby messages need exactly two pages: 2 rows, then
        // 1.
        server.setRowsPerAnswer(2);
        AppHost.setLocation(51.9225, 4.4792);
        Robolectric.buildActivity(MessageListActivity.class).setup();
        assertTwoPages();
    }

    @Test
    public void backgroundRefreshPagesThroughAllRows() {
        server.setRowsPerAnswer(2);
        AppHost.setLocation(51.9225, 4.4792);
        // The location set through AppHost is read back from the gps provider and passed in the
        // my_location extra the service reads.
        Location here = ((LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation("gps");
        Intent start = new Intent(AppHost.app(), MessageUpdateService.class).putExtra("my_location", here);
        // handleIntent runs the service's work for this intent on the test thread.
        Robolectric.buildIntentService(MessageUpdateService.class, start).create().handleIntent();
        assertTwoPages();
    }

    /**
     * Waits for at least two page requests, then settles and demands exactly two, so a third
     * request would fail the test.
     */
    private void assertTwoPages() {
        AppHost.waitUntil("two pages", () -> messageRequests() >= 2);
        settle();
        assertEquals(2, messageRequests());
    }

    @Test
    public void listWithoutLocationSaysSo() {
        // No location has been set, so the list sends no request and shows the fetch-error toast.
        Robolectric.buildActivity(MessageListActivity.class).setup();
        AppHost.waitUntil("the toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals(AppHost.app().getString(R.string.error_fetch_messages), ShadowToast.getTextOfLatestToast());
        assertEquals(0, messageRequests());
    }

    /**
     * The background refresh stores the nearby messages with their locations; Home counts the FTM ones
     * issued after the last read in its badge until the list is read, and marks every location of the
     * checked types on the map.
     */
    @Test
    public void backgroundRefreshFeedsBadgeAndMap() {
        AppHost.setLocation(51.9225, 4.4792);
        Location here = ((LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation("gps");
        Intent start = new Intent(AppHost.app(), MessageUpdateService.class).putExtra("my_location", here);
        Robolectric.buildIntentService(MessageUpdateService.class, start).create().handleIntent();
        AppHost.waitUntil("stored messages", () -> storedMessageIds().size() == 3);
        assertEquals(new TreeSet<>(List.of(rotterdam, dordrecht, hoekVanHolland)), storedMessageIds());
        // Each stored location row reads as id@latitude,longitude; the nearby message has its one
        // point.
        assertEquals(List.of(dordrecht + "@51.81,4.66"), locations(dordrecht));
        // The distant message stores no location rows.
        assertEquals(List.of(), locations(groningen));

        AppHost.app().getSharedPreferences("binnenvaart", 0).edit().putString("messages_last_read", "2026-03-02 12:00:00").commit();
        // The controller is kept so the test can later drive pause, stop, restart and resume by
        // hand.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                new Intent(AppHost.app(), HomeActivity.class).putExtra("login", false)).setup();
        HomeActivity home = controller.get();
        TextView badge = (TextView) home.findViewById(R.id.messagesNumber);
        // The badge should read 1: the newer nearby FTM message was issued after the last read,
        // the older one before it, and WRM is not counted.
        AppHost.waitUntil("the badge", () -> "1".equals(badge.getText().toString()));

        BinnenvaartMapFragment fragment = (BinnenvaartMapFragment) home.getSupportFragmentManager().findFragmentByTag("BinnenvaartMapFragment");
        GoogleMap map = fragment.getExtendedMap();
        // While every type is checked, all three stored messages get a marker.
        AppHost.waitUntil("message markers", () -> messageMarkers(map).size() == 3);
        Marker marker = messageMarkers(map).get(0);
        map.performMarkerClick(marker);
        // Each marker carries its Message as data, and clicking the marker shows that message's
        // title in the info panel.
        assertEquals(((Message) marker.getData()).getTitle(), text(home.getWindow().getDecorView(), R.id.infoTitle));

        ContentValues unchecked = new ContentValues();
        unchecked.put("checked", 0);
        // Unchecking WRM in the filter table should leave only the FTM markers once Home redraws.
        home.getContentResolver().update(FilterContract.CONTENT_URI, unchecked, "filter_name = ?", new String[]{"WRM"});
        home.findViewById(R.id.messagesContainer).performClick();
        Intent listIntent = shadowOf(home).getNextStartedActivity();
        // The started intent is kept so it can be handed back as the result of the list.
        assertEquals(MessageListActivity.class.getName(), listIntent.getComponent().getClassName());
        // Back from the list as the system returns: restart and start, then the result, then resume.
        controller.pause().stop().restart();
        shadowOf(home).receiveResult(listIntent, android.app.Activity.RESULT_CANCELED, null);
        controller.resume();
        // Coming back from the list resets the badge to 0 and redraws the map with the WRM marker
        // removed.
        AppHost.waitUntil("the badge reset", () -> "0".equals(badge.getText().toString()));
        AppHost.waitUntil("FTM markers only", () -> messageMarkers(map).size() == 2);
        for (Marker m : messageMarkers(map)) assertEquals("FTM", ((Message) m.getData()).getType());
    }

    /**
     * Counts only markers whose data is a Message, so any other marker on the map is left out.
     */
    private static List<Marker> messageMarkers(GoogleMap map) {
        List<Marker> result = new ArrayList<>();
        for (Marker m : map.getMarkers()) if (m.getData() instanceof Message) result.add(m);
        return result;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * TreeSet sorts the ids and drops duplicates, so the comparison ignores row order.
     */
    private static TreeSet<Integer> storedMessageIds() {
        TreeSet<Integer> ids = new TreeSet<>();
        try (Cursor c = AppHost.app().getContentResolver().query(MessageContract.CONTENT_URI, null, null, null, null)) {
            while (c.moveToNext()) ids.add(c.getInt(c.getColumnIndex("message_id")));
        }
        return ids;
    }

    private static List<String> locations(int messageId) {
        List<String> result = new ArrayList<>();
        try (Cursor c = AppHost.app().getContentResolver().query(Locations4MessageContract.CONTENT_URI, null,
                "message_id = ?", new String[]{String.valueOf(messageId)}, null)) {
            while (c.moveToNext()) {
                result.add(c.getInt(c.getColumnIndex("message_id")) + "@" + c.getDouble(c.getColumnIndex("latitude"))
                        + "," + c.getDouble(c.getColumnIndex("longitude")));
            }
        }
        return result;
    }

    private long messageRequests() {
        // Matches on the view=messages query part, which the message list and the background
        // refresh both send.
        return server.requests().stream().filter(r -> r.contains("view=messages")).count();
    }

    /** Lets any follow-up request of the finished one start (0.5 s). */
    private static void settle() {
        // The deadline is fixed before waiting, so the condition turns true once 500 ms have
        // passed, whatever the server is doing.
        long end = System.currentTimeMillis() + 500;
        AppHost.waitUntil("a moment", () -> System.currentTimeMillis() > end);
    }
}
