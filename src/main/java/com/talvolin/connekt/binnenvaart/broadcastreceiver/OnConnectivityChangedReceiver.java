package com.talvolin.connekt.binnenvaart.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talvolin.connekt.binnenvaart.bo.Voyage;
import com.talvolin.connekt.binnenvaart.db.BinnenvaartContentProvider;
import com.talvolin.connekt.binnenvaart.service.SendDelayedMessagesService;

/**
 * When BroadcastEvent for {@link ConnectivityManager#CONNECTIVITY_ACTION} is thrown the data-connection 
 * could have been established => flush all not-send mails when a network is connected.
 * 
 */
public class OnConnectivityChangedReceiver extends BroadcastReceiver {

	private static final String TAG = OnConnectivityChangedReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other action is ignored.
		if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo[] infos = connMgr.getAllNetworkInfo();

			if(infos != null) {
				// One connected network is enough. The break keeps several connected networks from
				// flushing more than once.
				for(NetworkInfo netInfo : infos) {
					if(netInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
						sendPendingEmails(context);
						break;
					}
				}
			}
		}
	}

	/**
	 * Sends all pending Voyages (flag: send = 0) via the {@link SendDelayedMessagesService}.
	 * 
	 * @param context 
	 */
	private void sendPendingEmails(Context context) {
		final StringBuilder whereClause = new StringBuilder();		
		whereClause.append("send");
		whereClause.append(" = ");
		whereClause.append(" ? ");
		final String[] selectionArgs = { Integer.toString(Voyage.STATUS_NOT_SEND) };

		final Cursor pendingVoysCursor = context.getContentResolver().query(BinnenvaartContentProvider.VoyageContract.CONTENT_URI, BinnenvaartContentProvider.VoyageContract.PROJECTION, whereClause.toString(), selectionArgs, null);

		// A null or empty cursor sends nothing.
		if (pendingVoysCursor != null && pendingVoysCursor.moveToFirst()) {       
			do { 
				// Every connected broadcast starts the service again for each row that still has
				// send = 0.
				Voyage voyage = new Voyage(context, pendingVoysCursor);

				startEmailService(context, voyage);
			} while(pendingVoysCursor.moveToNext());    
		}         
		if (pendingVoysCursor != null) {
			pendingVoysCursor.close();
		}
	}

	/**
	 * Sends an intent to start the {@link SendDelayedMessagesService} with the given {@link Voyage} object.
	 * 
	 * @param context
	 * @param voyage
	 */
	private void startEmailService(Context context, Voyage voyage) {
		Intent intent = new Intent(context, SendDelayedMessagesService.class);
		// The service reads the extra under the key "voyage", so the key must match on both sides.
		intent.putExtra("voyage", voyage);
		context.startService(intent);      
	}
}
