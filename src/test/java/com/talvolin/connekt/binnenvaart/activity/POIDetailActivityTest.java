package com.talvolin.connekt.binnenvaart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.webkit.WebView;

import com.talvolin.connekt.binnenvaart.AppHost;
import com.talvolin.connekt.binnenvaart.R;
import com.talvolin.connekt.binnenvaart.bo.POI;
import com.talvolin.connekt.binnenvaart.db.BinnenvaartContentProvider;
import com.talvolin.standin.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;

/** POI detail: the river-information objects call for a POI of the packed database. */
@RunWith(RobolectricTestRunner.class)
public class POIDetailActivityTest {

    /**
     * RIS indexes that key the POI rows. Only the first is added to the server.
     */
    private static final String ERASMUSBRUG = "NLRTM02039BR00100998", WILLEMSBRUG = "NLRTM02039BR00201002",
            BRIENENOORD = "NLRTM02039BR00300990";

    private StandInServer server;

    /**
     * The server is started inside the test, and this method stops it afterwards.
     */
    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void detailShowsTheServersDescriptionAndUpdatesThePoiRow() throws Exception {
        server = AppHost.start();
        server.addPoi(ERASMUSBRUG, "Erasmusbrug", "Bridge", 51.9093, 4.4868, "Erasmusbrug",
                "Basculebrug, doorvaarthoogte 12,5 m", "<p>Bediening via marifoonkanaal 18.</p>");

        POIDetailActivity detail = open(ERASMUSBRUG);
        WebView page = (WebView) detail.findViewById(R.id.poiDetail);
        AppHost.waitUntil("long description", () -> shadowOf(page).getLastLoadData() != null);
        // The WebView data is URL-encoded, so it is decoded as UTF-8 before comparing.
        assertEquals("<p>Bediening via marifoonkanaal 18.</p>", URLDecoder.decode(shadowOf(page).getLastLoadData().data, "utf-8"));
        assertTrue(server.requests().contains("POST /index.php?option=com_ws&format=json&view=objects"));
        // The server's description and long description are written back to the stored POI row.
        POI row = poi(ERASMUSBRUG);
        assertEquals("Basculebrug, doorvaarthoogte 12,5 m", row.getDescription());
        assertEquals("<p>Bediening via marifoonkanaal 18.</p>", row.getLongDescription());

        // a POI the server no longer has: the no-data message, the row is kept
        POIDetailActivity gone = open(WILLEMSBRUG);
        AppHost.waitUntil("no-data toast", () -> gone.getString(R.string.error_poi_no_data).equals(ShadowToast.getTextOfLatestToast()));
        // When the server has no object for the index, the no-data toast appears and the row keeps
        // its packed description.
        assertEquals("Vaste brug over de Nieuwe Maas", poi(WILLEMSBRUG).getDescription());

        // a failing server: the stored long description
        server.failWith(503);
        // With the server answering 503, the detail falls back to the long description already
        // stored in the row.
        WebView stored = (WebView) open(BRIENENOORD).findViewById(R.id.poiDetail);
        AppHost.waitUntil("stored description", () -> shadowOf(stored).getLastLoadData() != null);
        assertEquals("<p>Beweegbare brug in de A16 over de Nieuwe Maas</p>", URLDecoder.decode(shadowOf(stored).getLastLoadData().data, "utf-8"));
    }

    private static POIDetailActivity open(String risIndex) {
        Intent intent = new Intent(AppHost.app(), POIDetailActivity.class).putExtra("poi", poi(risIndex));
        return Robolectric.buildActivity(POIDetailActivity.class, intent).setup().get();
    }

    /**
     * Reads the single row for the RIS index with the contract's projection, the form the
     * POI(Cursor) constructor reads.
     */
    private static POI poi(String risIndex) {
        try (Cursor c = AppHost.app().getContentResolver().query(BinnenvaartContentProvider.POIContract.CONTENT_URI,
                BinnenvaartContentProvider.POIContract.PROJECTION, "ris_index = ?", new String[]{risIndex}, null)) {
            assertTrue(c.moveToFirst());
            return new POI(c);
        }
    }
}
