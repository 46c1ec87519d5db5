/*
 * Replays a voyage operation carried in the intent's "voyage" extra against the remote API. It
 * dispatches on the voyage's function type to send, cancel or delete requests, which run on a
 * SpiceManager bound to AFLRetrofitSpiceService. Each listener records an analytics event and, on
 * success, writes the outcome to the voyage table through the content provider. The voyage field
 * is shared between onHandleIntent and the retry helpers. Each listener copies the field when it
 * is created, so a later intent cannot change which voyage its callback updates.
 */
package com.talvolin.connekt.binnenvaart.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.talvolin.analytics.core.EventManagerFactory;
import com.talvolin.connekt.binnenvaart.bo.Voyage;
import com.talvolin.connekt.binnenvaart.bo.afl.PostVoyage;
import com.talvolin.connekt.binnenvaart.bo.afl.ResponseVoyage;
import com.talvolin.connekt.binnenvaart.db.BinnenvaartContentProvider;
import com.talvolin.connekt.binnenvaart.service.request.afl.CancelTripSpiceRequest;
import com.talvolin.connekt.binnenvaart.service.request.afl.DeleteTripSpiceRequest;
import com.talvolin.connekt.binnenvaart.service.request.afl.SendTripSpiceRequest;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class SendDelayedMessagesService extends IntentService {

    private final static String TAG = SendDelayedMessagesService.class.getSimpleName();

    /**
     * Overwritten by every handled intent and read by the retry helpers right after.
     */
    private Voyage voyage;

    /**
     * Requests go through AFLRetrofitSpiceService, so they use its AFLAuth interface and its
     * pinned-certificate client.
     */
    private SpiceManager spiceContentManager = new SpiceManager(AFLRetrofitSpiceService.class);

    public SendDelayedMessagesService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Started before any intent is handled, because execute needs a running manager.
        spiceContentManager.start(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents without a "voyage" extra are ignored.
        if (intent != null && intent.getExtras().containsKey("voyage")) {
            // The extra must be a Voyage instance, or the cast throws ClassCastException.
            voyage = (Voyage) intent.getExtras().get("voyage");
            switch (voyage.getFunctionType()) {
                case Voyage.FUNCTION_TYPE_NEW:
                    newMessageRetry();
                    break;
                case Voyage.FUNCTION_TYPE_MODIFY:
                    modifyMessageRetry();
                    break;
                case Voyage.FUNCTION_TYPE_CANCEL:
                    cancelMessageRetry();
                    break;
                case Voyage.FUNCTION_TYPE_DELETE:
                    deleteMessageRetry();
                    break;
                default:
                    // An unknown type is only logged, and no request is sent.
                    Log.e(TAG, "Unknown function type: " + voyage.getFunctionType());
                    break;
            }
        }
    }

    private void newMessageRetry() {

        // The whole voyage is posted under the skipper's id. This execute overload takes no cache
        // key.
        SendTripSpiceRequest sendTripSpiceRequest = new SendTripSpiceRequest(voyage.getSkipper().getSkipperId(), new PostVoyage(voyage), getBaseContext());
        spiceContentManager.execute(sendTripSpiceRequest, new SendTripSpiceRequestListener());
    }

    private void modifyMessageRetry() {
    }

    private void cancelMessageRetry() {
        // Cancel and delete identify the voyage only by the skipper id and the remote voyage id,
        // not by the local row.
        CancelTripSpiceRequest cancelTripSpiceRequest = new CancelTripSpiceRequest(voyage.getSkipper().getSkipperId(), voyage.getVoyageId(), getBaseContext());
        spiceContentManager.execute(cancelTripSpiceRequest, new CancelTripSpiceRequestListener());
    }

    private void deleteMessageRetry() {
        DeleteTripSpiceRequest deleteTripSpiceRequest = new DeleteTripSpiceRequest(voyage.getSkipper().getSkipperId(), voyage.getVoyageId(), getBaseContext());
        spiceContentManager.execute(deleteTripSpiceRequest, new DeleteTripSpiceRequestListener());
    }

    private void updateVoyage(Voyage voyage) {
        // By the local row id: the voyage id changes on a send, and is 0 for every voyage not sent.
        StringBuilder where = new StringBuilder();
        where.append("_id").append(" = ").append(" ? ");

        String[] selectionArgs = new String[]{Integer.toString(voyage.getDbID())};

        // Writes the voyage's current fields, including any status and remote id the listener just
        // set, over the matching row. If no row matches, nothing changes.
        getBaseContext().getContentResolver().update(
                BinnenvaartContentProvider.VoyageContract.CONTENT_URI,
                voyage.toContentValues(true),
                where.toString(),
                selectionArgs);
    }

    private void deleteVoyage(Voyage voyage) {
        StringBuilder where = new StringBuilder();
        where.append("voyage_id").append(" = ").append(" ? ");

        // This matches on the remote voyage id rather than the local row id, so every row with
        // that voyage_id is removed.
        String[] selectionArgs = new String[]{Integer.toString(voyage.getVoyageId())};

        getBaseContext().getContentResolver().delete(
                BinnenvaartContentProvider.VoyageContract.CONTENT_URI,
                where.toString(),
                selectionArgs);
    }

    private class SendTripSpiceRequestListener implements RequestListener<ResponseVoyage> {
        // The voyage of this request; the next intent replaces the service's field.
        private final Voyage voyage = SendDelayedMessagesService.this.voyage;

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // A failure only records an analytics event, and the stored row stays as it was.
            EventManagerFactory.getManager().onApplicationAction("voyage register via email failed");
        }

        @Override
        public void onRequestSuccess(ResponseVoyage responseVoyage) {
            EventManagerFactory.getManager().onApplicationAction("voyage registered via email delayed");

            // The server's status, remote id and creation time replace the local values before the
            // row is rewritten by its local id.
            voyage.setSend(responseVoyage.getShortStatus());
            voyage.setVoyageId(responseVoyage.getRemoteId());
            voyage.setCreated(responseVoyage.getCreated());

            updateVoyage(voyage);
        }
    }

    private class CancelTripSpiceRequestListener implements RequestListener<Boolean> {
        /**
         * This copies the voyage when the listener is created, for the same reason as in the send
         * listener.
         */
        private final Voyage voyage = SendDelayedMessagesService.this.voyage;

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            EventManagerFactory.getManager().onApplicationAction("voyage cancel via email failed");
        }

        @Override
        public void onRequestSuccess(Boolean aBoolean) {
            EventManagerFactory.getManager().onApplicationAction("voyage canceled via email delayed");

            // This status is set only on the in-memory voyage; deleteVoyage removes the rows
            // without writing it.
            voyage.setSend(Voyage.STATUS_SEND);
            deleteVoyage(voyage);
        }
    }

    private class DeleteTripSpiceRequestListener implements RequestListener<Boolean> {
        private final Voyage voyage = SendDelayedMessagesService.this.voyage;

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            EventManagerFactory.getManager().onApplicationAction("voyage delete via email failed");
        }

        @Override
        public void onRequestSuccess(Boolean aBoolean) {
            EventManagerFactory.getManager().onApplicationAction("voyage deleted via email delayed");

            voyage.setSend(Voyage.STATUS_SEND);
            // The row is first rewritten by its local id with the sent status, then every row with
            // its voyage id is removed.
            updateVoyage(voyage);
            deleteVoyage(voyage);
        }
    }
}
