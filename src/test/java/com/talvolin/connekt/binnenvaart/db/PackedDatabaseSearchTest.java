/*
 * Tests the reference data the app installs on first start and the three screens that search it,
 * running under Robolectric. Each test either queries the content provider directly through
 * column, or builds an activity and waits with waitForRows until its list has rows. It then
 * changes the search text with type, reads cursor columns back with rows, and taps a row with pick
 * or performItemClick to read the result intent. Every read of a list comes after a wait through
 * AppHost.waitUntil, because the lists fill only after such a wait.
 */
package com.talvolin.connekt.binnenvaart.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.talvolin.connekt.binnenvaart.AppHost;
import com.talvolin.connekt.binnenvaart.R;
import com.talvolin.connekt.binnenvaart.activity.FirstReportingActivity;
import com.talvolin.connekt.binnenvaart.activity.SearchGoodsFgActivity;
import com.talvolin.connekt.binnenvaart.activity.SearchLocationsFgActivity;
import com.talvolin.connekt.binnenvaart.bo.Authority;
import com.talvolin.connekt.binnenvaart.bo.Goods;
import com.talvolin.connekt.binnenvaart.bo.Location;
import com.talvolin.connekt.binnenvaart.db.BinnenvaartContentProvider.CountryContract;
import com.talvolin.connekt.binnenvaart.db.BinnenvaartContentProvider.GoodsContract;
import com.talvolin.connekt.binnenvaart.db.BinnenvaartContentProvider.LocationContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The packed database (assets/binnenvaart.db) installed on first start, and the screens that search it:
 * locations, goods and the first-reporting authority.
 */
@RunWith(RobolectricTestRunner.class)
public class PackedDatabaseSearchTest {

    @Test
    public void firstStartInstallsTheReferenceRows() {
        // Sorted by Dutch name; the size check asks for at least 157 countries, so extra rows in
        // the packed database still pass.
        List<String> countries = column(CountryContract.CONTENT_URI, "name_nl", "name_nl ASC");
        assertTrue(countries.size() >= 157);
        assertTrue(countries.contains("Nederland"));
        List<String> codes = column(LocationContract.CONTENT_URI, "code", "code ASC");
        assertTrue(codes.contains("NLRTM") && codes.contains("BEANR"));
    }

    @Test
    public void locationSearchRanksPrefixMatchesFirstAndAPickStampsUpdated() {
        // Recreated, as after a rotation, the screen keeps one search fragment.
        SherlockFragmentActivity activity = Robolectric.buildActivity(SearchLocationsFgActivity.class).setup().recreate().get();
        // Counts the children of the content frame; if the recreate added a second fragment
        // instead of reusing the first, this would be 2.
        assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
        ListView list = waitForRows(activity, android.R.id.list);
        // With no search text yet, the list holds all 12 locations.
        assertEquals(12, list.getAdapter().getCount());

        // "We" starts "Westhaven" but only occurs inside "Antwerpen" and "Lage Weide", which sort first by name.
        type(activity, "We");
        // The exact order is compared, so the prefix hit must come before the two substring hits
        // even though they sort earlier by name.
        assertEquals(List.of("Westhaven", "Albertdok", "Lage Weide"), rows(list, "terminal_name"));

        // A second word keeps only rows whose terminal code or code holds it.
        type(activity, "Rotterdam maas");
        assertEquals(List.of("Maasvlakte"), rows(list, "terminal_name"));

        // Position 0 is the only row left after the two-word search; pick returns the intent the
        // activity set as its result.
        Location picked = (Location) pick(activity, list, 0).getParcelableExtra("selected_location");
        assertEquals("MAASV", picked.getTerminalCode());
        assertNotNull(picked.getUpdated());
        // Sorting updated descending puts the newest stamp first, so the picked row's stamp must
        // be the newest in the table.
        assertEquals(List.of(picked.getUpdated()), column(LocationContract.CONTENT_URI, "updated", "updated DESC").subList(0, 1));
        // Exactly one row has a non-null updated value, so the pick stamped only the chosen
        // location and no other row.
        assertEquals(1, column(LocationContract.CONTENT_URI, "updated", null).stream().filter(u -> u != null).count());
    }

    @Test
    public void goodsSearchFindsByHsCodeAndAPickStampsUpdated() {
        // Recreated, as after a rotation, the screen keeps one search fragment.
        SherlockFragmentActivity activity = Robolectric.buildActivity(SearchGoodsFgActivity.class).setup().recreate().get();
        assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
        ListView list = waitForRows(activity, android.R.id.list);

        type(activity, "7204");
        assertEquals(List.of("IJzer- en staalschroot"), rows(list, "name"));

        Goods picked = (Goods) pick(activity, list, 0).getParcelableExtra("selected_good");
        assertEquals("7204", picked.getHsCode());
        // As for locations, the picked goods row must carry the newest updated stamp in its table.
        assertEquals(List.of(picked.getUpdated()), column(GoodsContract.CONTENT_URI, "updated", "updated DESC").subList(0, 1));
    }

    @Test
    public void firstReportingUsesTheLocodeElseTheCountryPrefix() {
        // Rotterdam has its own authorities; Utrecht has none, so the NL ones are offered.
        assertEquals(List.of("HCC", "VPBRN"), authorities(firstReporting("NLRTM")));
        FirstReportingActivity utrecht = firstReporting("NLUTC");
        assertEquals(List.of("VPBRN", "VPDOR", "VPNIJ"), authorities(utrecht));

        ListView list = (ListView) utrecht.findViewById(R.id.firstReportList);
        // Position 2 is VPNIJ, the third of the three NL authorities checked just above.
        list.performItemClick(null, 2, list.getAdapter().getItemId(2));
        Authority authority = (Authority) shadowOf(utrecht).getResultIntent().getParcelableExtra("first_report");
        assertEquals("VPNIJ", authority.getAuthorityId());
        assertTrue(utrecht.isFinishing());
    }

    /**
     * Looks up the location row with the given code, passes it as the departure extra and returns
     * the activity once its list has rows; the code must exist in the packed data.
     */
    private static FirstReportingActivity firstReporting(String code) {
        Location departure;
        try (Cursor c = AppHost.app().getContentResolver().query(LocationContract.CONTENT_URI, null, "code = ?",
                new String[]{code}, null)) {
            c.moveToFirst();
            departure = new Location(c);
        }
        Intent intent = new Intent(AppHost.app(), FirstReportingActivity.class).putExtra("location_departure", departure);
        FirstReportingActivity activity = Robolectric.buildActivity(FirstReportingActivity.class, intent).setup().get();
        waitForRows(activity, R.id.firstReportList);
        return activity;
    }

    private static List<String> authorities(FirstReportingActivity activity) {
        return rows((ListView) activity.findViewById(R.id.firstReportList), "authority_id");
    }

    private static ListView waitForRows(Activity activity, int listId) {
        // Succeeds only once the list exists, has an adapter and holds at least one row, so this
        // cannot wait for a list that stays empty.
        AppHost.waitUntil("list rows", () -> {
            ListView list = (ListView) activity.findViewById(listId);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        return (ListView) activity.findViewById(listId);
    }

    /** Types into the action bar's search field and waits until the list shows the new query's cursor. */
    private static void type(SherlockFragmentActivity activity, String text) {
        ListAdapter adapter = ((ListView) activity.findViewById(android.R.id.list)).getAdapter();
        // The cursor behind row 0 before typing; the wait below treats a different object at row 0
        // as the sign that the new query's results arrived.
        Cursor before = (Cursor) adapter.getItem(0);
        ((TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.searchView)).setText(text);
        // The check compares objects, not contents, so it needs each query to give the adapter a
        // new cursor object; a search with no hits leaves the adapter empty and never ends the
        // wait.
        AppHost.waitUntil("search " + text, () -> !adapter.isEmpty() && adapter.getItem(0) != before);
    }

    private static Intent pick(Activity activity, ListView list, int position) {
        // Taps the row; the activity must then be finishing with RESULT_OK, and the intent it set
        // is returned so the caller can read its extra.
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    private static List<String> rows(ListView list, String column) {
        List<String> values = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is read as a Cursor positioned at that row, and its value is taken before
            // the next getItem call.
            Cursor c = (Cursor) list.getAdapter().getItem(i);
            values.add(c.getString(c.getColumnIndexOrThrow(column)));
        }
        return values;
    }

    private static List<String> column(android.net.Uri uri, String column, String sort) {
        List<String> values = new ArrayList<>();
        // Asks for one column with the given sort order, where null leaves the order to the
        // provider; SQL NULL values come back as null strings.
        try (Cursor c = AppHost.app().getContentResolver().query(uri, new String[]{column}, null, null, sort)) {
            while (c.moveToNext()) {
                values.add(c.getString(0));
            }
        }
        return values;
    }
}
