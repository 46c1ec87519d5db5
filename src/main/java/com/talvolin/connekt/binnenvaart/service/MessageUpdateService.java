/*
 * Fetches messages for the area around a location passed in the intent, one page after another.
 * onHandleIntent turns the location into a bounding box with a distance of 50 and
 * Constants.EARTH_RADIUS as the sphere radius. It then runs the first request at offset 0. Each
 * success listener adds the page's message count to its own offset and, while that is below the
 * server's total row count, queues the next page using the box the server returned. All requests
 * run on one SpiceManager bound to AFLConnektRetrofitSpiceService, which is started in onCreate.
 */
package com.talvolin.connekt.binnenvaart.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.talvolin.connekt.binnenvaart.Constants;
import com.talvolin.connekt.binnenvaart.bo.MessageJson;
import com.talvolin.connekt.binnenvaart.bo.ris.PostMessages;
import com.talvolin.connekt.binnenvaart.map.BoundingBox;
import com.talvolin.connekt.binnenvaart.map.GeoLocation;
import com.talvolin.connekt.binnenvaart.service.request.connekt.ConnektMessagesRetrofitSpiceRequest;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

/**
 *
 * Get messages within range of my location
 * fetch more if needed
 */
public class MessageUpdateService extends IntentService {

    private final static String TAG = MessageUpdateService.class.getSimpleName();

    /**
     * execute only works after this manager has been started, which onCreate does before any
     * intent is handled.
     */
    private SpiceManager spiceContentManager = new SpiceManager(AFLConnektRetrofitSpiceService.class);

    public MessageUpdateService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        spiceContentManager.start(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents without a "my_location" extra are ignored.
        if (intent != null && intent.getExtras().containsKey("my_location")) {
            Location myLocation = intent.getExtras().getParcelable("my_location");

            GeoLocation[] boundingCoordinates = GeoLocation.fromDegrees(myLocation.getLatitude(), myLocation.getLongitude()).boundingCoordinates(50, Constants.EARTH_RADIUS);

            //boundingCoordinates[0] = south west
            //boundingCoordinates[1] = north east

            BoundingBox boundingBox = new BoundingBox(boundingCoordinates[0], boundingCoordinates[1]);

            // The last argument is the row offset, so the first page asks from row 0.
            PostMessages postReferenceMessages = new PostMessages("talvolin", "NL", true, boundingBox, 0, 0);

            ConnektMessagesRetrofitSpiceRequest messagesRetrofitSpiceRequest = new ConnektMessagesRetrofitSpiceRequest(this, postReferenceMessages);
            // The cache key holds the offset, so each page is cached under its own key, here
            // "messages_0". A result up to one minute old may be returned for it.
            spiceContentManager.execute(messagesRetrofitSpiceRequest, "messages_" + 0, DurationInMillis.ONE_MINUTE, new MessagesSpiceRequestListener(0));

        }
    }

    /**
     * Each listener carries its own offset, so the next offset is derived from this listener's
     * offset and not from shared state.
     */
    private final class MessagesSpiceRequestListener implements RequestListener<MessageJson> {

        // The offset this listener's page was asked from
        private final int offset;

        MessagesSpiceRequestListener(int offset) {
            this.offset = offset;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // A failure is only logged and no further page is requested, so paging stops at this
            // point.
            Log.e(TAG, "Request failed: " + spiceException.getMessage());
        }

        @Override
        public void onRequestSuccess(MessageJson messageJson) {
            if (messageJson != null) {
                int numRows = messageJson.getNumRows();
                // Example: offset 0 returns 20 messages of numRows 45, so start is 20 and the page
                // at 20 is requested. The next gives 40, then 45, which is not below 45, so paging
                // stops.
                int start = offset + messageJson.getMessages().size();

                if (start < numRows) {
                    // The listener has no location, so it reuses the box the server echoed back.
                    BoundingBox boundingBox = messageJson.getBoundingBox();
                    PostMessages postReferenceMessages = new PostMessages("talvolin", "NL", true, boundingBox, 0, start);

                    ConnektMessagesRetrofitSpiceRequest messagesRetrofitSpiceRequest = new ConnektMessagesRetrofitSpiceRequest(MessageUpdateService.this, postReferenceMessages);
                    spiceContentManager.execute(messagesRetrofitSpiceRequest, "messages_" + start, DurationInMillis.ONE_MINUTE, new MessagesSpiceRequestListener(start));
                }
            }
        }
    }
}
