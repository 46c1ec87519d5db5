package com.talvolin.connekt.binnenvaart.bo.afl;

import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import com.talvolin.connekt.binnenvaart.bo.Voyage;
import com.talvolin.connekt.binnenvaart.db.BinnenvaartContentProvider;
import com.talvolin.connekt.binnenvaart.db.BinnenvaartContentProvider.Goods4VoyageContract;
import com.talvolin.connekt.binnenvaart.db.BinnenvaartContentProvider.VoyageContract;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Wrapper for data object from AFL.
 */
public class ResponseVoyage extends PostVoyage {
	@SerializedName("processStatus")
	private int status;
	
	@SerializedName("id")
	private int remoteId;
	
	private String created;
	
	private String updated;
	
	private int functionType;
	
	public ResponseVoyage() {
	}

	public int getStatus() {
		return status;
	}
	
	public int getRemoteId() {
		return remoteId;
	}

	public void setRemoteId(int remoteId) {
		this.remoteId = remoteId;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getUpdated() {
		return updated;
	}

	public void setUpdated(String updated) {
		this.updated = updated;
	}	
	
	public int getFunctionType() {
		return functionType;
	}

	public void setFunctionType(int functionType) {
		this.functionType = functionType;
	}

	/**
	 * Collapses processStatus to three values: 20 or below (including 0 and negatives) gives 3,
	 * exactly 21 gives 1, and above 21 gives 2. For example, 0→3, 21→1, 30→2.
	 */
	public int getShortStatus() {
		int shortStatus = 0;
		
		if (this.status <= 20) {
			shortStatus = Voyage.STATUS_PENDING;
		} else if (this.status == 21) {
			shortStatus = Voyage.STATUS_SEND; 
		} else {
			shortStatus = Voyage.STATUS_DECLINED;
		}
		
		return shortStatus;
	}

	/**
	 * Inserts the current ResponseVoyageObject into the internal Database.
	 * 
	 * @param context
	 */
	private void insertVoyageInternal(Context context) {
		// Builds a local Voyage from this response. Each call inserts a new row.
		Voyage voyage = new Voyage(context, this);
		voyage.insertVoyageInDb(context.getContentResolver());
	}

	/**
	 * Inserts the given voyages into the local database.
	 * 
	 * Voyages that are not sent yet (send = 0) won't be deleted;
	 * all other local voyages and their goods are removed
	 * before the given voyages are inserted.
	 * 
	 * @param context the app-context which is used to access the {@link android.content.ContentResolver}
	 * @param allVoyages all voyages that should be inserted.
	 * @throws OperationApplicationException
	 * @throws RemoteException
	 */
	public static void insertVoyagesInDb (Context context, ResponseVoyageList allVoyages) throws RemoteException, OperationApplicationException {		
		// query all send: '0' voyages from db
		final StringBuilder whereClause = new StringBuilder();		
		whereClause.append("send");
		whereClause.append(" = ");
		whereClause.append(" ? ");
		final String[] selectionArgs = { Integer.toString(Voyage.STATUS_NOT_SEND) };

		final Cursor pendingVoyages = context.getContentResolver().query(
				VoyageContract.CONTENT_URI, VoyageContract.PROJECTION, whereClause
						.toString(), selectionArgs, null);
		
		// With no pending rows, the else branch clears both tables completely.
		if (pendingVoyages.getCount() > 0) {
			pendingVoyages.moveToFirst();
			
			// put all unsend ids into an int array => unsendVoyageIDs
			final int unsendVoyageIDs[] = new int[pendingVoyages.getCount()];

			int counter = 0;
			do {
				final int id = pendingVoyages.getInt(pendingVoyages.getColumnIndex("_id"));
				unsendVoyageIDs[counter] = id;
				counter++;
			} while (pendingVoyages.moveToNext());

			// delete all entries from internal DB which are not in the list of pending voyages
			final StringBuilder whereClauseDelete = new StringBuilder();
			// Both clauses share selectionArgsDelete, so each needs exactly one placeholder per
			// pending id.
			final StringBuilder whereClauseDeleteGoods = new StringBuilder();
			
			// used as arguments for both, the voyage- and the goods-deletion
			final String[] selectionArgsDelete = new String[unsendVoyageIDs.length];
			
			whereClauseDelete.append("_id");
			whereClauseDelete.append(" NOT ");
			whereClauseDelete.append(" IN ");
			whereClauseDelete.append(" ( ");
			
			whereClauseDeleteGoods.append("voyage_id");
			whereClauseDeleteGoods.append(" NOT ");
			whereClauseDeleteGoods.append(" IN ");
			whereClauseDeleteGoods.append(" ( ");			

			// For ids 4 and 7 this yields "_id NOT IN ( ? , ? )" with args {"4","7"}.
			for (int i = 0; i < unsendVoyageIDs.length; i++) {
				whereClauseDelete.append(" ? ");
				whereClauseDeleteGoods.append(" ? ");
				
				if (i < unsendVoyageIDs.length - 1) {
					whereClauseDelete.append(" , ");
					whereClauseDeleteGoods.append(" , ");
				}

				selectionArgsDelete[i] = Integer.toString(unsendVoyageIDs[i]);
			}
			
			whereClauseDelete.append(" ) ");
			
			whereClauseDeleteGoods.append(" ) ");

			// delete all voyages and goods in the local db, which are not in the list of pending voyages
			context.getContentResolver().delete(VoyageContract.CONTENT_URI, whereClauseDelete.toString(), selectionArgsDelete);
			
			// Goods are matched by voyage_id, so goods of pending voyages survive along with their
			// voyages.
			context.getContentResolver().delete(Goods4VoyageContract.CONTENT_URI, whereClauseDeleteGoods.toString(), selectionArgsDelete);
		} else {
			// no voyages in the internal db are pending
			// deletes: all voyages AND all goods
			context.getContentResolver().delete(VoyageContract.CONTENT_URI, null, null);
			context.getContentResolver().delete(Goods4VoyageContract.CONTENT_URI, null, null);
		}
		pendingVoyages.close();
		
		// insert remote-voyages into the local db
		for (ResponseVoyage voyage : allVoyages) {
			voyage.insertVoyageInternal(context);
		}

		// Notified once, after all deletes and inserts, so observers reload the finished state.
		context.getContentResolver().notifyChange(BinnenvaartContentProvider.CONTENT_URI_FULL_VOYAGES, null);
	}
	
	/**
	 * The named subclass keeps ResponseVoyage as the element type at runtime, so the list can be
	 * deserialized by class.
	 */
	public static class ResponseVoyageList extends ArrayList<ResponseVoyage> {
	}
}
