/*
 * Runs the first page of the new-voyage flow, where the user picks a ship, a departure, a
 * destination and a first reporting authority. Ships come from a CursorLoader into a spinner. The
 * three locations and the authority come back through startActivityForResult and onActivityResult,
 * which store them in fields and switch each row between hint and selected styling. saveVoyageData
 * copies the fields onto the host NewVoyageActivity's Voyage, and onViewStateRestored reads them
 * back from it, so that Voyage is the state kept across page switches. Choosing or clearing a
 * departure always drops the current authority, because the authority depends on the departure.
 */
package com.talvolin.connekt.binnenvaart.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.talvolin.analytics.core.EventManagerFactory;
import com.talvolin.connekt.binnenvaart.Constants;
import com.talvolin.connekt.binnenvaart.R;
import com.talvolin.connekt.binnenvaart.activity.FirstReportingActivity;
import com.talvolin.connekt.binnenvaart.activity.NewVoyageActivity;
import com.talvolin.connekt.binnenvaart.activity.SearchLocationsFgActivity;
import com.talvolin.connekt.binnenvaart.activity.ShipDetailsActivity;
import com.talvolin.connekt.binnenvaart.app.BinnenvaartApp;
import com.talvolin.connekt.binnenvaart.bo.Authority;
import com.talvolin.connekt.binnenvaart.bo.Location;
import com.talvolin.connekt.binnenvaart.bo.Ship;
import com.talvolin.connekt.binnenvaart.bo.Voyage;
import com.talvolin.connekt.binnenvaart.db.BinnenvaartContentProvider;
import com.talvolin.connekt.binnenvaart.view.adapter.ShipSpinnerAdapter;
import com.crashlytics.android.Crashlytics;

/**
 * Implements VoyageFragment so the host can ask for the selections, and LoaderCallbacks to receive
 * the ship cursor.
 */
public class SelectShipFragment extends SherlockFragment implements VoyageFragment, LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = SelectShipFragment.class.getSimpleName();
    private TextView locDepartureName;
    private RelativeLayout locDepartureContainer;
    private RelativeLayout locDestinationContainer;
    private RelativeLayout locFirstReportContainer;
    private TextView locFirstReportName;
    private TextView locDestinationName;
    /**
     * Null means no departure is chosen; the clear icon sets it back to null.
     */
    private Location locationDep;
    private Location locationDest;
    private ImageView clearDep;
    private ImageView clearDest;
    private ImageView searchDep;
    private ImageView searchDest;
    private ImageView searchFirstReport;
    private Spinner shipSpinner;
    /**
     * Authority found or picked for the current departure; null after the departure changes or is
     * cleared.
     */
    private Authority firstReport;
    private ShipSpinnerAdapter adapter;
    private TextView emptyShips;
    /**
     * Set when returning from ShipDetailsActivity so the next cursor delivery selects the last
     * spinner row, then reset.
     */
    private boolean newShip = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with onEndPageView in onStop.
        EventManagerFactory.getManager().onPageView("Select ship screen");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fg_select_ship, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the ship loader, or reconnects to it; results arrive in onLoadFinished.
        getLoaderManager().initLoader(0, null, this);
        locDepartureContainer = (RelativeLayout) view.findViewById(R.id.locDepartureContainer);
        locDestinationContainer = (RelativeLayout) view.findViewById(R.id.locDestinationContainer);
        locFirstReportContainer = (RelativeLayout) view.findViewById(R.id.firstReportingAuthorityContainer);
        locDepartureName = (TextView) view.findViewById(R.id.locDepartureName);
        locDestinationName = (TextView) view.findViewById(R.id.locDestinationName);
        locFirstReportName = (TextView) view.findViewById(R.id.locFirstReportingAuthority);
        emptyShips = (TextView) view.findViewById(R.id.emptyView);
        clearDep = (ImageView) view.findViewById(R.id.ic_clear_dep);
        clearDest = (ImageView) view.findViewById(R.id.ic_clear_dest);
        searchDep = (ImageView) view.findViewById(R.id.icSearchDep);
        searchDest = (ImageView) view.findViewById(R.id.icSearchDest);
        searchFirstReport = (ImageView) view.findViewById(R.id.icSearchFirstReport);
        locDepartureContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity().getBaseContext(), SearchLocationsFgActivity.class);
                // The chosen location comes back in onActivityResult under the departure request
                // code.
                startActivityForResult(intent, Constants.REQUEST_CODE_FIND_LOCATION_DEP);
            }
        });

        locDestinationContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity().getBaseContext(), SearchLocationsFgActivity.class);
                startActivityForResult(intent, Constants.REQUEST_CODE_FIND_LOCATION_DEST);
            }
        });

        // The authority row stays inert until setDeparture enables picking for a departure whose
        // exit count is not one.
        locFirstReportContainer.setOnClickListener(null);

        clearDep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the departure disables authority picking and drops the authority, since
                // the authority belongs to the departure.
                locFirstReportContainer.setOnClickListener(null);
                resetFirstReportContainer();
                locDepartureName.setText(getString(R.string.select_ship_location_selection_hint));
                locDepartureName.setTextAppearance(getActivity(), R.style.Binnenvaart_Text_Voyage_Hint);
                searchDep.setVisibility(View.VISIBLE);
                clearDep.setVisibility(View.GONE);
                locationDep = null;
            }
        });
        clearDest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locDestinationName.setText(getString(R.string.select_ship_location_selection_hint));
                locDestinationName.setTextAppearance(getActivity(), R.style.Binnenvaart_Text_Voyage_Hint);
                searchDest.setVisibility(View.VISIBLE);
                clearDest.setVisibility(View.GONE);
                locationDest = null;
            }
        });

        ImageView addShip = (ImageView) view.findViewById(R.id.btnAddShip);
        addShip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addShipIntent = new Intent(getActivity(), ShipDetailsActivity.class);
                // onActivityResult sets newShip for this code whatever the result code, so the
                // following reload selects the last ship.
                startActivityForResult(addShipIntent, Constants.REQUEST_ADD_SHIP);
            }
        });

        Button next = (Button) view.findViewById(R.id.btnNext);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selections are written to the voyage before the pager moves on to page 1.
                saveVoyageData();
                ((NewVoyageActivity) getActivity()).getViewPager().setCurrentItem(1);
            }
        });

        shipSpinner = (Spinner) view.findViewById(R.id.shipSpinner);
        // Starts without a cursor; onLoadFinished supplies one.
        adapter = new ShipSpinnerAdapter(getActivity(), null, R.layout.spinner_ship_item);
        shipSpinner.setAdapter(adapter);


    }

    @Override
    public void saveVoyageData() {
        if (getActivity() != null) {

            Voyage voyage = ((NewVoyageActivity) getActivity()).getVoyage();
            voyage.setLocDeparture(locationDep);
            voyage.setLocDestination(locationDest);
            if(firstReport != null){
                voyage.setAuthorityRemoteId(firstReport.getRemoteId());
                voyage.setAuthorityName(firstReport.getName());
            }

            // The adapter item is the shared cursor. Moving it to the selected position, e.g. 2
            // for the third row, makes Ship read that row.
            Cursor shipCursor = (Cursor) adapter.getItem(shipSpinner.getSelectedItemPosition());
            if (shipCursor != null && shipCursor.moveToPosition(shipSpinner.getSelectedItemPosition())) {
                Ship ship = new Ship(shipCursor);
                voyage.setShip(ship);
            }
            ((NewVoyageActivity) getActivity()).setVoyage(voyage);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case Constants.REQUEST_CODE_FIND_LOCATION_DEP:
                if (resultCode == Activity.RESULT_OK) {
                    // Dropped before the new departure is stored, so an old authority never stays
                    // with a new departure; setDeparture may then look up a fresh one.
                    resetFirstReportContainer();
                    locationDep = (Location) data.getExtras().get("selected_location");
                    setDeparture();
                }
                break;
            case Constants.REQUEST_CODE_FIND_LOCATION_DEST:
                if (resultCode == Activity.RESULT_OK) {
                    locationDest = (Location) data.getExtras().get("selected_location");
                    setDestination();
                }
                break;
            case Constants.REQUEST_ADD_SHIP:
                // Set for any result code, including a cancelled add.
                newShip = true;
                break;
            case Constants.REQUEST_CODE_SELECT_FIRST_REPORT:
                if (resultCode == Activity.RESULT_OK) {
                    firstReport = (Authority) data.getExtras().get("first_report");
                    setFirstReport(firstReport.getName());
                }
                break;
            default:
                Log.i(TAG, "Unknown requestCode: " + requestCode);
        }
    }

    /**
     * Clears the authority field and the voyage's authority name, then restores the hint text,
     * hint style and search icon that setFirstReport replaced.
     */
    private void resetFirstReportContainer() {
        // The authority goes with the departure it was found or picked for.
        firstReport = null;
        ((NewVoyageActivity) getActivity()).getVoyage().setAuthorityName(null);
        searchFirstReport.setVisibility(View.VISIBLE);
        locFirstReportName.setText(getString(R.string.select_ship_first_report_hint));
        locFirstReportName.setTextAppearance(getActivity().getBaseContext(), R.style.Binnenvaart_Text_Voyage_Hint);
    }

    /**
     * Attached only when the departure has an exit count other than one, and sends that departure
     * along under "location_departure".
     */
    private View.OnClickListener firstReportClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity().getBaseContext(), FirstReportingActivity.class);
            intent.putExtra("location_departure",locationDep);
            startActivityForResult(intent, Constants.REQUEST_CODE_SELECT_FIRST_REPORT);
        }
    };

    private void setDeparture() {
        // The terminal name is preferred, with the full name as fallback when the terminal name is
        // null.
        locDepartureName.setText((locationDep.getTerminalFullName() == null) ? locationDep.getFullName() : locationDep.getTerminalFullName());
        locDepartureName.setTextAppearance(getActivity(), R.style.Binnenvaart_Text_Voyage_Name);
        clearDep.setVisibility(View.VISIBLE);
        searchDep.setVisibility(View.GONE);
        // Exactly one exit means the authority follows from the departure. It is looked up by the
        // departure's getIvs value and picking is disabled. Any other exit count lets the user
        // choose through REQUEST_CODE_SELECT_FIRST_REPORT.
        if(locationDep.getExits() == 1){
            // The selection reads authority_id = ? with the departure's getIvs value bound as its
            // only argument.
            StringBuilder columns = new StringBuilder();
            columns.append("authority_id");
            columns.append(" = ");
            columns.append(" ? ");
            String [] vals = new String[]{locationDep.getIvs()};
            StringBuilder sort = new StringBuilder();
            sort.append("authority_id");
            sort.append(" ASC ");
            Cursor cursor = getActivity().getContentResolver().query(BinnenvaartContentProvider.AuthorityContract.CONTENT_URI, BinnenvaartContentProvider.AuthorityContract.PROJECTION,columns.toString(),vals,null);
            // The first matching row becomes the authority and picking is switched off. With no
            // match the authority stays unset and the miss is logged to Crashlytics.
            if(cursor.moveToFirst()){
                locFirstReportContainer.setOnClickListener(null);
                firstReport = new Authority(cursor);
                setFirstReport(firstReport.getName());
                cursor.close();
            }
            else {
                cursor.close();
                Crashlytics.log("Only one exit for departure" + locationDep.getFullName() +", but no Authority found.");
            }
        } else {
            // Covers every other exit count, for example 0 or 2, by letting the user pick.
            locFirstReportContainer.setOnClickListener(firstReportClickListener);
        }
    }

    private void setDestination() {
        locDestinationName.setText((locationDest.getTerminalFullName() == null) ? locationDest.getFullName() : locationDest.getTerminalFullName());
        locDestinationName.setTextAppearance(getActivity(), R.style.Binnenvaart_Text_Voyage_Name);
        clearDest.setVisibility(View.VISIBLE);
        searchDest.setVisibility(View.GONE);
    }

    /**
     * Shows the name in selected style and hides the search icon. The name can come from the
     * lookup, a pick or the restored voyage.
     */
    private void setFirstReport(String name) {
        locFirstReportName.setText(name);
        locFirstReportName.setTextAppearance(getActivity(), R.style.Binnenvaart_Text_Voyage_Name);
        searchFirstReport.setVisibility(View.GONE);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Voyage voyage = ((NewVoyageActivity) getActivity()).getVoyage();
        if(voyage != null){
            locationDest = voyage.getLocDestination();
            locationDep = voyage.getLocDeparture();
            if(locationDest == null){
                locDestinationName.setText(getString(R.string.select_ship_location_selection_hint));
            } else {
                setDestination();
            }

            if(voyage.getAuthorityName() != null){
                setFirstReport(voyage.getAuthorityName());
            }

            if(locationDep == null){
                locDepartureName.setText(getString(R.string.select_ship_location_selection_hint));
            } else {
                setDeparture();
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        StringBuilder where = new StringBuilder();
        where.append("skipper_id").append(" = ").append(" ? ").append(" OR ").append("skipper_id").append(" = ").append(" ? ");
        String[] selectionArgs = new String[]{Integer.toString(BinnenvaartApp.getInstance().getCurrentSkipperId()), Integer.toString(-1)};
        StringBuilder order = new StringBuilder();
        order.append("updated").append(" DESC ");
        return new CursorLoader(getActivity(), BinnenvaartContentProvider.ShipContract.CONTENT_URI, BinnenvaartContentProvider.ShipContract.PROJECTION, where.toString(), selectionArgs, order.toString());
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            adapter.swapCursor(null);
        } else {
            adapter.changeCursor(null);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (data.getCount() == 0) {
            emptyShips.setVisibility(View.VISIBLE);
            shipSpinner.setVisibility(View.GONE);
        } else {
            emptyShips.setVisibility(View.GONE);
            shipSpinner.setVisibility(View.VISIBLE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            adapter.swapCursor(data);
        } else {
            adapter.changeCursor(data);
        }
        if (newShip) {
            // Selects position count minus one, e.g. 4 when there are five ships. The flag is then
            // cleared so later reloads keep the user's choice.
            shipSpinner.setSelection(adapter.getCount() - 1);
            newShip = false;
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // Ends the page view started in onCreate.
        EventManagerFactory.getManager().onEndPageView("Select ship screen");
    }
}
