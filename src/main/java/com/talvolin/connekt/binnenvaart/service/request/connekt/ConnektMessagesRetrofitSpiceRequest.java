/*
 * Downloads the messages for the area in a post reference and replaces the locally stored messages
 * and their locations with them in one content-provider batch. The batch first deletes every
 * stored message and location, then inserts each message followed by its locations, each tagged
 * with that message's id. After storing, the result gets the request's geometry as its bounding
 * box. A Retrofit error or null pointer along the way gives a null result instead of an exception.
 */
package com.talvolin.connekt.binnenvaart.service.request.connekt;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.util.Log;

import com.talvolin.connekt.binnenvaart.bo.Message;
import com.talvolin.connekt.binnenvaart.bo.MessageJson;
import com.talvolin.connekt.binnenvaart.bo.MessageLocation;
import com.talvolin.connekt.binnenvaart.bo.ris.PostMessages;
import com.talvolin.connekt.binnenvaart.db.BinnenvaartContentProvider;
import com.talvolin.connekt.binnenvaart.service.api.AFLConnekt;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.util.ArrayList;

import retrofit.RetrofitError;

public class ConnektMessagesRetrofitSpiceRequest extends RetrofitSpiceRequest <MessageJson, AFLConnekt> {

    private static final String TAG = ConnektMessagesRetrofitSpiceRequest.class.getSimpleName();
    /**
     * Sent as the request body and also the source of the bounding box set on the result.
     */
    private PostMessages postReference;
    /**
     * Needed for the content resolver that applies the batch.
     */
    private Context context;

    public ConnektMessagesRetrofitSpiceRequest(Context context, PostMessages postReference) {
        super(MessageJson.class, AFLConnekt.class);
        this.context = context;
        this.postReference = postReference;
    }
    /**
     * Loads the messages and replaces the stored messages and their locations with them.
     * @return the loaded messages, or null when loading failed
     * @throws Exception in case of loading errors
     */
    @Override
    public MessageJson loadDataFromNetwork() throws Exception {
        MessageJson messagesJson = null;

        try {
            messagesJson = getService().messages(postReference);
            Message.List messages = messagesJson.getMessages();
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

            // Clear the stored messages and their locations
            ops.add( ContentProviderOperation.newDelete( BinnenvaartContentProvider.MessageContract.CONTENT_URI ).build() );
            ops.add( ContentProviderOperation.newDelete( BinnenvaartContentProvider.Locations4MessageContract.CONTENT_URI ).build() );

            // Operations run in list order, so the deletes come before any insert and each message
            // row comes before its locations.
            for(Message message : messages) {
                ops.add( ContentProviderOperation.newInsert(BinnenvaartContentProvider.MessageContract.CONTENT_URI )
                        .withValues( message.toContentValues() ).build() );

                for(MessageLocation location : message.getLocations()) {
                    // Each location is linked to its message by id before it is turned into
                    // content values.
                    location.setMessageId(message.getId());
                    ops.add( ContentProviderOperation.newInsert(BinnenvaartContentProvider.Locations4MessageContract.CONTENT_URI )
                            .withValues( location.toContentValues() ).build() );
                }
            }
            // If the batch itself throws, that exception leaves the method instead of a null
            // result, because only RetrofitError and NullPointerException are caught.
            context.getContentResolver().applyBatch( "connekt.binnenvaart.db.BinnenvaartContentProvider", ops);
            messagesJson.setBoundingBox(postReference.getGeometry());
        } catch (RetrofitError e) {
            Log.e(TAG, e.getMessage());
            // Failure yields null, so callers must check the result.
            messagesJson = null;
        } catch (NullPointerException ex) {
            messagesJson = null;
        }

        return messagesJson;
    }

    /**
     * The unique key for this request - used to detect duplicate requests
     * @return the request key
     */
    public String getUniqueKey() {
        // Every instance returns the same key, whatever area is requested.
        return "messages_";
    }
}
