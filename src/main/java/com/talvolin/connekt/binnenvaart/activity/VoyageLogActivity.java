package com.talvolin.connekt.binnenvaart.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.talvolin.analytics.core.EventManagerFactory;
import com.talvolin.commons.fragments.AlertDialogFragment;
import com.talvolin.commons.fragments.IAlertDialogFragment;
import com.talvolin.connekt.binnenvaart.ActionBarTypefaceHelper;
import com.talvolin.connekt.binnenvaart.R;
import com.talvolin.connekt.binnenvaart.activity.base.BaseSherlockFragmentActivity;
import com.talvolin.connekt.binnenvaart.bo.Goods;
import com.talvolin.connekt.binnenvaart.bo.Voyage;
import com.talvolin.connekt.binnenvaart.db.BinnenvaartContentProvider;
import com.talvolin.connekt.binnenvaart.service.AFLRetrofitSpiceService;
import com.talvolin.connekt.binnenvaart.service.request.afl.CancelTripSpiceRequest;
import com.talvolin.connekt.binnenvaart.service.request.afl.DeleteTripSpiceRequest;
import com.talvolin.connekt.binnenvaart.service.request.afl.GetTripsSpiceRequest;
import com.talvolin.connekt.binnenvaart.view.adapter.VoyageLogArrayAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;

/** List with all the user voyages. From here the voyages entries can be deleted, edited or cancelled. */
public class VoyageLogActivity extends BaseSherlockFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        VoyageLogArrayAdapter.OnPopupMenuClickListener, IAlertDialogFragment {
    private static final String TAG = VoyageLogActivity.class.getSimpleName();
    private final boolean sendMessage = true;
    private FragmentManager mFragmentManager;
    private VoyageLogArrayAdapter logAdapter;
    private static final int ACTION_CANCEL = 1;
    private static final int ACTION_REMOVE = 2;
    private SpiceManager cachedSpiceManager = new SpiceManager(AFLRetrofitSpiceService.class);
    private Voyage voyage;
    private boolean isEdit = false;
    private List<Voyage> voyagesList = new ArrayList<Voyage>();

    @Override
    public void onStart() {
        // The spice manager is started here and stopped in onStop, matching the activity's visible
        // lifetime.
        cachedSpiceManager.start(this);
        super.onStart();
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        // Window features must be requested before super.onCreate and setContentView add content
        // to the window.
        requestWindowFeature( Window.FEATURE_INDETERMINATE_PROGRESS );
        super.onCreate( savedInstanceState );
        setContentView( R.layout.ac_voyage_log );
        getWindow().setBackgroundDrawableResource(R.drawable.bg_splash);
        ActionBarTypefaceHelper.setActionBarTitleAndFont(this, getString(R.string.voyage_log_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled( true );
        EventManagerFactory.getManager().onPageView("Voyage log screen");
        final TextView emptyView = (TextView) findViewById( R.id.empty );
        SharedPreferences prefs = getSharedPreferences("binnenvaart", Context.MODE_PRIVATE);
        // If no skipper id is stored, the trip fetch uses 0, while cancel and delete fall back to
        // -1.
        int userId = prefs.getInt("current_skipper_id", 0);
        GetTripsSpiceRequest getTripsSpiceRequest = new GetTripsSpiceRequest(userId, this);
        cachedSpiceManager.execute(getTripsSpiceRequest, new GetTripsSpiceRequestListener());
        setSupportProgressBarIndeterminateVisibility(true);
        logAdapter = new VoyageLogArrayAdapter( getBaseContext(), R.layout.list_voyage_log, this.voyagesList, this );
        SwingBottomInAnimationAdapter animadapter = new SwingBottomInAnimationAdapter( logAdapter );
        ListView voyageLog = (ListView) findViewById( R.id.voyageList );
        animadapter.setAbsListView( voyageLog );
        voyageLog.setEmptyView(emptyView);
        voyageLog.setAdapter( animadapter );
        // Loader 0 takes no arguments; onCreateLoader queries every full voyage.
        getSupportLoaderManager().initLoader( 0, null, this );
        mFragmentManager = getSupportFragmentManager();
    }

    /**
     * Implementation of {@link VoyageLogArrayAdapter.OnPopupMenuClickListener} method.
     * 
     * @param voyage the {@link Voyage} entry object
     */
    @Override
    public void onCancelVoyage( Voyage voyage ) {
        // The selected voyage is kept in a field because the dialog callback acts on it later. A
        // plain cancel opens no edit screen, whatever an earlier, unconfirmed choice set.
        isEdit = false;
        this.voyage = voyage;
        showDialog( getString( R.string.voyage_log_dialog_cancel_title ),
                getString( R.string.voyage_log_dialog_cancel_message ),
                ACTION_CANCEL,
                "",
                true,
                true,
                R.string.voyage_log_dialog_yes,
                R.string.voyage_log_dialog_no );
    }

    /**
     * Implementation of {@link VoyageLogArrayAdapter.OnPopupMenuClickListener} method.
     * 
     * @param voyage the {@link Voyage} entry object
     */
    @Override
    public void onCancelAndEditVoyage( Voyage voyage ) {
        // The isEdit flag is taken by the CancelTripSpiceRequestListener of the confirmed cancel,
        // which after a successful remote cancel opens the voyage for editing.
        isEdit = true;
        this.voyage = voyage;
        showDialog( getString( R.string.voyage_log_dialog_cancel_and_edit_title ),
                getString( R.string.voyage_log_dialog_cancel_message ),
                ACTION_CANCEL,
                "",
                true,
                true,
                R.string.voyage_log_dialog_yes,
                R.string.voyage_log_dialog_no );
    }

    /**
     * Implementation of {@link VoyageLogArrayAdapter.OnPopupMenuClickListener} method.
     * 
     * @param voyage the {@link Voyage} entry object
     */
    @Override
    public void onDeleteVoyage( Voyage voyage ) {
        this.voyage = voyage;
        showDialog( getString( R.string.voyage_log_dialog_remove_title ),
                getString( R.string.voyage_log_dialog_remove_message ),
                ACTION_REMOVE,
                "",
                true,
                true,
                R.string.voyage_log_dialog_yes,
                R.string.voyage_log_dialog_no );
    }

    /**
     * Sends a remote request to cancel a voyage.
     * 
     * @param voyage the {@link Voyage} entry object
     */
    private void cancelVoyageRemote( Voyage voyage ) {
        setSupportProgressBarIndeterminateVisibility(true);
        this.voyage = voyage;
        // As with delete, the function type is set before the request so the voyage carries it if
        // the failure path updates the local row.
        this.voyage.setFunctionType(Voyage.FUNCTION_TYPE_CANCEL);
        SharedPreferences prefs = getSharedPreferences("binnenvaart", Context.MODE_PRIVATE);
        int userId = prefs.getInt("current_skipper_id", -1);
        CancelTripSpiceRequest cancelTripSpiceRequest = new CancelTripSpiceRequest(userId, voyage.getVoyageId(), this);
        cachedSpiceManager.execute(cancelTripSpiceRequest, new CancelTripSpiceRequestListener());
    }

    /**
     * Show the dialog fragment.
     * 
     * @param title the dialog fragment title
     * @param message the dialog fragment message
     * @param actionCode the dialog fragment action id
     * @param action the dialog fragment action string
     * @param showPositive the dialog fragment show positive button
     * @param showNegative the dialog fragment show negative button
     * @param positiveBtnResId the dialog fragment positive button text
     * @param negativeBtnResId the dialog fragment negative button text
     */
    @Override
    public void showDialog( String title, String message, int actionCode, String action,
            boolean showPositive, boolean showNegative, int positiveBtnResId, int negativeBtnResId ) {
        final DialogFragment newFragment = AlertDialogFragment.newInstance( title, message, actionCode, action, showPositive, showNegative,
                positiveBtnResId, negativeBtnResId );
        // All confirmation dialogs share the tag "AlertDialog". The actionCode, not the empty
        // action string, decides what doPositiveClick does.
        newFragment.show( mFragmentManager, "AlertDialog" );
    }

    /**
     * Implementation of {@link IAlertDialogFragment} method.
     * 
     * @param actionCode the dialog fragment action id
     * @param action the dialog fragment action string
     */
    @Override
    public void doPositiveClick( int actionCode, String action ) {
        switch ( actionCode ) {
            case ACTION_CANCEL:
                // A voyage whose send flag is 0 is deleted only from the local database, with no
                // remote request. Any other value goes through the remote cancel.
                if ( voyage.getSend() == Voyage.STATUS_NOT_SEND ) {
                    deleteVoyageLocal( voyage );
                } else {
                    cancelVoyageRemote( voyage );
                }
                break;
            case ACTION_REMOVE:
                deleteVoyageRemote();
                break;
            default:
                Log.e( TAG, "Unknown action: " + actionCode );
                break;
        }
    }

    /**
     * Implementation of {@link IAlertDialogFragment} method.
     * 
     * @param actionCode the dialog fragment action id
     */
    @Override
    public void doNegativeClick( int actionCode ) {
        // nop
    }

    /**
     * Deletes the given voyage's local row.
     */
    private void deleteVoyageLocal( Voyage voyage ) {
        StringBuilder where = new StringBuilder();
        where.append( "_id" );
        where.append( " = " );
        where.append( " ? " );

        // The local row id is bound as a selection argument to "_id = ?"; the voyage id would not
        // do, as every voyage not yet sent has voyage id 0.
        String[] whereArgs = new String[] { Integer.toString( voyage.getDbID() ) };
        getContentResolver().delete(
                BinnenvaartContentProvider.VoyageContract.CONTENT_URI,
                where.toString(), whereArgs );
    }

    /**
     * Deletes the existing voyage remote.
     */
    private void deleteVoyageRemote() {
        setSupportProgressBarIndeterminateVisibility(true);
        // The function type is set on the voyage before the request, so it is already present if
        // the failure listener stores the voyage locally.
        voyage.setFunctionType( Voyage.FUNCTION_TYPE_DELETE );
        SharedPreferences prefs = getSharedPreferences("binnenvaart", Context.MODE_PRIVATE);
        int userId = prefs.getInt("current_skipper_id", -1);
        DeleteTripSpiceRequest deleteTripSpiceRequest = new DeleteTripSpiceRequest(userId, voyage.getVoyageId(), this);
        cachedSpiceManager.execute(deleteTripSpiceRequest, new DeleteTripSpiceRequestListener());
    }

    /**
     * Deletes the range of voyages.
     */
    private void deleteVoyageRange() {
        StringBuilder where = new StringBuilder();
        where.append( "created" );
        where.append( " <= " );
        where.append( " ? " );

        String[] whereArgs = { voyage.getDateTime().toString() };
        getContentResolver().delete(
                BinnenvaartContentProvider.VoyageContract.CONTENT_URI,
                where.toString(), whereArgs );
    }

    /**
     * Update the given voyage.
     */
    private void updateVoyage( Voyage voyage ) {
        StringBuilder where = new StringBuilder();
        where.append( "voyage_id" );
        where.append( " = " );
        where.append( " ? " );

        String[] whereArgs = new String[] { Integer.toString( voyage.getVoyageId() ) };

        // The whole voyage is written back through toContentValues to the row with its voyage_id.
        getContentResolver().update( BinnenvaartContentProvider.VoyageContract.CONTENT_URI,
                voyage.toContentValues( sendMessage ),
                where.toString(), whereArgs );
    }

    /**
     * Handles the action bar items.
     * 
     * @param item the {@link MenuItem} menu item
     */
    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        boolean result = false;
        switch ( item.getItemId() ) {
            case android.R.id.home:
                result = true;
                // The home button only closes this screen. Other items are passed on to the
                // superclass.
                finish();
                break;

            default:
                Log.e( TAG, "Invalid menu item" + item );
                result = super.onOptionsItemSelected( item );
                break;
        }
        return result;
    }

    /**
     * Loads the cursor loader and load ALL available voyages.
     * 
     * @param id the loader id
     * @param args the argument
     */
    @Override
    public Loader<Cursor> onCreateLoader( int id, Bundle args ) {
        return new CursorLoader( this, BinnenvaartContentProvider.CONTENT_URI_FULL_VOYAGES, null, null, null, null );
    }

    /**
     * Where the UI is updated by the loader.
     * 
     * @param loader the loader to get the data
     * @param data the data cursor
     */
    @SuppressLint("NewApi")
	@Override
    public void onLoadFinished( Loader<Cursor> loader, Cursor data ) {
        // Every result replaces the list's contents, so an empty one empties the list.
        logAdapter.clear();
        voyagesList.clear();
        if ( data.getCount() > 0 ) {
            if ( data.moveToFirst() ) {
                Voyage v = null;
                int prevVoyageId = -1;
                do {
                    // The cursor holds one row per goods item of a voyage, so a new Voyage starts
                    // only when the local _id changes from the previous row (voyage_id is 0 for
                    // every voyage not yet sent, so it cannot tell them apart). This relies on all
                    // rows of one voyage being adjacent. For example, rows (7, "coal"), (7, "sand"),
                    // (8, null) give voyage 7 with two goods and voyage 8 with none.
                    int currVioyageId = data.getInt(data.getColumnIndex( "_id" ));
                    if ( v == null || currVioyageId != prevVoyageId ) {
                        v = new Voyage( data );
                        voyagesList.add( v );
                    }

                    String goodName = data.getString( data.getColumnIndex( "goods_name" ) );
                    // A null goods name marks a voyage row with no goods attached, so no Goods
                    // entry is added for it.
                    if ( goodName != null ) {
                        Goods goods = new Goods();
                        goods.setName(goodName);
                        // The goods table holds the remote id by name; cancel & edit sends it again.
                        Cursor good = getContentResolver().query(BinnenvaartContentProvider.GoodsContract.CONTENT_URI,
                                BinnenvaartContentProvider.GoodsContract.PROJECTION, "name = ?", new String[]{goodName}, null);
                        if (good.moveToFirst()) {
                            goods.setRemoteId(good.getInt(good.getColumnIndex("remote_id")));
                        }
                        good.close();
                        int weight = data.getInt(data.getColumnIndex("goods_weight_kg"));
                        goods.setWeightKg(weight);
                        v.getGoods().add(goods);
                    }
                    prevVoyageId = v.getDbID();
                } while ( data.moveToNext() );
                // The adapter was built over voyagesList, so filling the list and then notifying
                // is what refreshes the view.
                logAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Where the data are clear
     * 
     * @param loader the loader
     */
    @SuppressLint("NewApi")
	@Override
    public void onLoaderReset( Loader<Cursor> loader ) {
        // Empties the list the adapter shows when the loader's cursor is reset.
        voyagesList.clear();
        logAdapter.clear();
    }

    @Override
    protected void onStop() {
        cachedSpiceManager.shouldStop();
        super.onStop();
        EventManagerFactory.getManager().onEndPageView("Voyage log screen");
    }

    //Listeners

    private class GetTripsSpiceRequestListener implements RequestListener<Boolean>{

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            setSupportProgressBarIndeterminateVisibility(false);
            Toast.makeText(VoyageLogActivity.this, getString(R.string.error_get_voyage_log), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onRequestSuccess(Boolean aBoolean) {
            // On success only the spinner stops. The list itself is filled by the loader in
            // onLoadFinished.
            setSupportProgressBarIndeterminateVisibility(false);

        }
    }

    private class CancelTripSpiceRequestListener implements RequestListener<Boolean>{
        // The voyage and edit flag of the confirmed cancel; a newer selection leaves them be.
        private final Voyage voyage = VoyageLogActivity.this.voyage;
        private final boolean isEdit = VoyageLogActivity.this.isEdit;

        @Override
        public void onRequestFailure(SpiceException e) {
            //event manager if the request fails
            EventManagerFactory.getManager().onApplicationAction("voyage register via email failed");
            
            //stop progress bar
            setSupportProgressBarIndeterminateVisibility(false);
            Log.e(TAG, "Request failed: " + e.getMessage());
            // An authentication error only shows a message and leaves the local row unchanged. Any
            // other failure resets the send flag to 0 and stores the voyage again.
            if ( "email_error_auth".equals( e.getMessage() ) ) {
                Toast.makeText(VoyageLogActivity.this.getBaseContext(),
                        getString( R.string.error_email_auth),
                        Toast.LENGTH_LONG).show();
            } else {
                voyage.setSend( Voyage.STATUS_NOT_SEND );
                updateVoyage( voyage );
            }
        }

        @Override
        public void onRequestSuccess(Boolean wsResponse) {
            //event manager if the request is success
            EventManagerFactory.getManager().onApplicationAction("voyage registered via email");
            
            //stop progress bar.
            setSupportProgressBarIndeterminateVisibility(false);
            
            // The local row is removed before the edit screen is opened with the voyage object.
            // The flag is reset before finish().
            deleteVoyageLocal( voyage );

            if ( isEdit ) {
                Intent intent = new Intent( VoyageLogActivity.this, NewVoyageActivity.class );
                intent.putExtra( "voyage", voyage );
                startActivity( intent );
                VoyageLogActivity.this.isEdit = false;
                finish();
            }
        }
    }

    private class DeleteTripSpiceRequestListener implements RequestListener<Boolean>{
        // The voyage of the confirmed delete; a newer selection leaves it be.
        private final Voyage voyage = VoyageLogActivity.this.voyage;

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            //stop progress bar
            setSupportProgressBarIndeterminateVisibility(false);
            // On failure the voyage stays in the local database with send 0 and function type 99,
            // rather than being removed.
            voyage.setSend(Voyage.STATUS_NOT_SEND);
            voyage.setFunctionType( Voyage.FUNCTION_TYPE_DELETE );
            updateVoyage( voyage );
        }

        @Override
        public void onRequestSuccess(Boolean aBoolean) {
            //stop progress bar
            setSupportProgressBarIndeterminateVisibility(false);
            deleteVoyageLocal( voyage );
        }
    }
}
