/*
 * Shows the current skipper's profile in five read-only text fields above a list of that skipper's
 * ships, and lets the user edit the profile and save it to a server. onCreate fills the fields
 * from the app's Skipper, starts a cursor loader for the ships, and attaches one click listener to
 * every field and container. That listener unlocks all five fields and swaps the action bar for
 * save and cancel controls. Save runs checkFormData and then sends an update request through the
 * SpiceManager, which only runs between onStart and onStop. On success the local skipper row and
 * field are replaced; cancel or back during editing restores the fields from the stored skipper,
 * with isEdit deciding what back does.
 */
package com.talvolin.connekt.binnenvaart.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.talvolin.analytics.core.EventManagerFactory;
import com.talvolin.connekt.binnenvaart.ActionBarTypefaceHelper;
import com.talvolin.connekt.binnenvaart.R;
import com.talvolin.connekt.binnenvaart.activity.base.BaseSherlockFragmentActivity;
import com.talvolin.connekt.binnenvaart.app.BinnenvaartApp;
import com.talvolin.connekt.binnenvaart.bo.Ship;
import com.talvolin.connekt.binnenvaart.bo.Skipper;
import com.talvolin.connekt.binnenvaart.db.BinnenvaartContentProvider;
import com.talvolin.connekt.binnenvaart.service.AFLRetrofitSpiceService;
import com.talvolin.connekt.binnenvaart.service.request.afl.UpdateAccountSpiceRequest;
import com.talvolin.connekt.binnenvaart.view.adapter.ShipAdapter;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class ProfileActivity extends BaseSherlockFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = ProfileActivity.class.getSimpleName();

    /**
     * Last accepted profile: undoEdit refills the fields from it, and it is replaced only when the
     * server accepts an update.
     */
    private Skipper skipper;
    private ShipAdapter shipAdapter;
    private ListView shipsList;
    private EditText firstName;
    private EditText lastName;
    private EditText city;
    private EditText address;
    private EditText phone;
    /**
     * True from an edit click until a save succeeds or the edit is cancelled; onBackPressed reads
     * it to choose between cancelling and leaving.
     */
    private boolean isEdit = false;
    private LinearLayout firstNameContainer;
    private LinearLayout lastNameContainer;
    private LinearLayout cityContainer;
    private LinearLayout addressContainer;
    private LinearLayout phoneContainer;

    /**
     * Runs requests on AFLRetrofitSpiceService; start in onStart and shouldStop in onStop bound
     * the period in which it can execute them.
     */
    private SpiceManager spiceManager = new SpiceManager(AFLRetrofitSpiceService.class);

    @Override
    protected void onStop() {
        spiceManager.shouldStop();
        super.onStop();
        EventManagerFactory.getManager().onEndPageView("Profile page");
    }

    @Override
    protected void onStart() {
        spiceManager.start(this);
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set; this enables the
        // indeterminate spinner that saveSkipper turns on and the request listener turns off.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_profile);
        ActionBarTypefaceHelper.setActionBarTitleAndFont(this, getString(R.string.profile_title));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        EventManagerFactory.getManager().onPageView("Profile page");

        // The fields open read-only, so the soft keyboard is kept hidden when the screen appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // initialize local
        skipper = BinnenvaartApp.getInstance().getSkipper();
        // Loader 0 uses this activity's callbacks: onCreateLoader builds the ship query and
        // onLoadFinished hands the cursor to shipAdapter.
        getSupportLoaderManager().initLoader(0, null, this);
        // The adapter starts with no cursor and stays empty until the first load finishes.
        shipAdapter = new ShipAdapter(this, null, R.layout.list_ship);
        shipsList = (ListView) findViewById(R.id.shipList);
        firstName = (EditText) findViewById(R.id.firstName);
        lastName = (EditText) findViewById(R.id.lastName);
        city = (EditText) findViewById(R.id.city);
        address = (EditText) findViewById(R.id.address);
        phone = (EditText) findViewById(R.id.phone);

        // Fields start unfocusable so that a tap goes to editClickListener rather than straight
        // into typing.
        setEditable(firstName, false);
        setEditable(lastName, false);
        setEditable(city, false);
        setEditable(address, false);
        setEditable(phone, false);

        firstNameContainer = (LinearLayout) findViewById(R.id.profileContainer);
        lastNameContainer = (LinearLayout) findViewById(R.id.lastNameContainer);
        cityContainer = (LinearLayout) findViewById(R.id.cityContainer);
        addressContainer = (LinearLayout) findViewById(R.id.addressContainer);
        phoneContainer = (LinearLayout) findViewById(R.id.phoneContainer);

        // The same listener is on both containers and fields, so a tap on any of them puts all
        // five fields into edit mode at once.
        firstNameContainer.setOnClickListener(editClickListener);
        lastNameContainer.setOnClickListener(editClickListener);
        cityContainer.setOnClickListener(editClickListener);
        addressContainer.setOnClickListener(editClickListener);
        phoneContainer.setOnClickListener(editClickListener);

        firstName.setOnClickListener(editClickListener);
        lastName.setOnClickListener(editClickListener);
        city.setOnClickListener(editClickListener);
        address.setOnClickListener(editClickListener);
        phone.setOnClickListener(editClickListener);

        // When a field gains focus in edit mode, the keyboard is opened for it.
        firstName.setOnFocusChangeListener(focusListener);
        lastName.setOnFocusChangeListener(focusListener);
        city.setOnFocusChangeListener(focusListener);
        address.setOnFocusChangeListener(focusListener);
        phone.setOnFocusChangeListener(focusListener);

        // Fills the fields and validates them straight away, so empty fields are outlined red on
        // first display, and a phone entry that is not ten characters long already shows the phone
        // toast.
        undoEdit();

        shipsList.setAdapter(shipAdapter);
        // The list's height is set to fit every row by setListHeight after each load, rather than
        // left to scroll.
        shipsList.setScrollContainer(false);
        shipsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's item is cast to a Cursor, and a Ship is built from that row for
                // the details screen.
                Ship ship = new Ship((Cursor) shipAdapter.getItem(position));
                gotoShipDetails(ship);
            }
        });

        ImageView addShip = (ImageView) findViewById(R.id.addShip);
        addShip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null ship starts ShipDetailsActivity with no "ship" extra.
                gotoShipDetails(null);
            }
        });
    }

    /**
     * Leaves edit mode without saving: locks the fields, restores the normal action bar, clears
     * isEdit, and overwrites typed text with the stored skipper's values.
     */
    private void cancelAll() {
        hideKeyboard();
        setEditable(firstName, false);
        setEditable(lastName, false);
        setEditable(city, false);
        setEditable(address, false);
        setEditable(phone, false);
        setCustomActionbar(null);
        isEdit = false;
        undoEdit();
    }

    /**
     * Copies the stored skipper into the fields and re-runs validation, which refreshes the red or
     * normal backgrounds.
     */
    private void undoEdit() {
        firstName.setText(skipper.getFirstName());
        lastName.setText(skipper.getLastName());
        city.setText(skipper.getCity());
        address.setText(skipper.getAddress());
        phone.setText(skipper.getPhoneNumber());
        checkFormData();
    }

    /**
     * hideSoftInputFromWindow needs a window token, so nothing is hidden when no view has focus.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                showKeyboard(v);
            }
        }
    };

    /**
     * SHOW_IMPLICIT asks for the keyboard as an implicit request rather than a forced one.
     */
    private void showKeyboard(View v) {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Each click inflates a fresh av_edit view and installs it as the action bar's custom view; a
     * second click while editing rebuilds it and sets the same state again.
     */
    private View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showKeyboard(v);
            setEditable(firstName, true);
            setEditable(lastName, true);
            setEditable(city, true);
            setEditable(address, true);
            setEditable(phone, true);
            View customView = getLayoutInflater().inflate(R.layout.av_edit, null, false);
            LinearLayout save = (LinearLayout) customView.findViewById(R.id.saveContainer);
            LinearLayout cancel = (LinearLayout) customView.findViewById(R.id.cancelContainer);
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saves only when every field passes checkFormData; otherwise the failing
                    // fields stay outlined and the incomplete-profile toast is shown.
                    if (checkFormData()) {
                        hideKeyboard();
                        saveSkipper();
                    } else {
                        Toast.makeText(ProfileActivity.this, getString(R.string.error_profile_incomplete), Toast.LENGTH_LONG).show();
                    }
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelAll();
                }
            });
            setCustomActionbar(customView);
            isEdit = true;
        }
    };

    /**
     * Sends the typed profile to the server; the UI stays in edit mode until the listener reports
     * back.
     */
    private void saveSkipper() {
        EventManagerFactory.getManager().onButtonClicked("Profile page", "save profile clicked");
        setSupportProgressBarIndeterminateVisibility(true);
        // Built from the typed text with the existing id. The skipper field is replaced only when
        // the server accepts the update.
        Skipper putSkipper = new Skipper(skipper.getSkipperId(), firstName.getText().toString(), lastName.getText().toString(), city.getText().toString(), address.getText().toString(), phone.getText().toString());
        UpdateAccountSpiceRequest updateAccountSpiceRequest = new UpdateAccountSpiceRequest(putSkipper, getBaseContext());
        // The request is stored under the cache key "update_account" with a one-second expiry, and
        // its outcome arrives in UpdateAccountSpiceRequestListener.
        spiceManager.execute(updateAccountSpiceRequest, "update_account", DurationInMillis.ONE_SECOND, new UpdateAccountSpiceRequestListener());
    }

    /**
     * Handles the server's reply to the profile update; a failure keeps edit mode, and a success
     * commits the returned profile locally.
     */
    private class UpdateAccountSpiceRequestListener implements RequestListener<Skipper> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // On failure the spinner stops, but the fields stay editable with the typed text, so
            // the user can retry or cancel.
            setSupportProgressBarIndeterminateVisibility(false);
            Log.e(TAG, "Update account failed: " + spiceException.getMessage());
            Toast.makeText(ProfileActivity.this, getString(R.string.error_profile_update), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onRequestSuccess(Skipper skipper) {
            EventManagerFactory.getManager().onApplicationAction("profile edited on server");
            setSupportProgressBarIndeterminateVisibility(false);

            // Builds "skipper_id =  ? " with one placeholder; for a returned id of 42 the argument
            // array is {"42"}.
            StringBuilder whereClause = new StringBuilder();
            whereClause.append("skipper_id");
            whereClause.append(" = ");
            whereClause.append(" ? ");
            String[] selectionArgs = new String[]{Integer.toString(skipper.getSkipperId())};

            // This parameter shadows the field. The row written is the one whose id the server
            // returned, filled with the server's values, and the field takes them for undoEdit.
            ProfileActivity.this.getContentResolver().update(BinnenvaartContentProvider.SkipperContract.CONTENT_URI, skipper.toContentValues(), whereClause.toString(), selectionArgs);
            ProfileActivity.this.skipper = skipper;
            // The fields are locked but not refilled, so they keep the text that was typed rather
            // than the server's reply.
            setEditable(firstName, false);
            setEditable(lastName, false);
            setEditable(city, false);
            setEditable(address, false);
            setEditable(phone, false);
            setCustomActionbar(null);
            isEdit = false;
            Toast.makeText(ProfileActivity.this, getString(R.string.profile_save_succesful), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A non-null view replaces the home, up and title areas with the edit bar at full size; null
     * removes the custom view, restores the title through ActionBarTypefaceHelper and up
     * navigation, and hides the keyboard.
     */
    private void setCustomActionbar(View customView) {
        ActionBar actionBar = getSupportActionBar();
        if (customView != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(customView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        } else {
            actionBar.setDisplayShowCustomEnabled(false);
            ActionBarTypefaceHelper.setActionBarTitleAndFont(this, getString(R.string.profile_title));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            hideKeyboard();
        }
    }

    /**
     * Turns focus, cursor and clickability on or off together; locking a field also hides the
     * keyboard.
     */
    private void setEditable(EditText edit, boolean editable) {
        edit.setFocusableInTouchMode(editable);
        edit.setFocusable(editable);
        edit.setCursorVisible(editable);
        edit.setClickable(editable);
        if (!editable) {
            hideKeyboard();
        }
    }

    /**
     * Opens ShipDetailsActivity with the ship as the "ship" extra, or with no extra when ship is
     * null.
     */
    private void gotoShipDetails(Ship ship) {
        Intent addShipIntent = new Intent(this, ShipDetailsActivity.class);
        if (ship != null) {
            addShipIntent.putExtra("ship", ship);
        }
        startActivity(addShipIntent);
    }

    /**
     * Checks every field without stopping at the first failure, so every invalid container is
     * marked red and every valid one is reset. It returns true only when the first four fields are
     * non-empty and the phone text is exactly ten characters long.
     */
    private boolean checkFormData() {
        boolean correct = true;
        if (firstName.getText().toString().isEmpty()) {
            firstNameContainer.setBackgroundResource(R.drawable.textfield_activated_holo_red);
            correct = false;
        } else {
            firstNameContainer.setBackgroundResource(R.drawable.bg_autocomplete);
        }

        if (lastName.getText().toString().isEmpty()) {
            lastNameContainer.setBackgroundResource(R.drawable.textfield_activated_holo_red);
            correct = false;
        } else {
            lastNameContainer.setBackgroundResource(R.drawable.bg_autocomplete);
        }

        if (city.getText().toString().isEmpty()) {
            cityContainer.setBackgroundResource(R.drawable.textfield_activated_holo_red);
            correct = false;
        } else {
            cityContainer.setBackgroundResource(R.drawable.bg_autocomplete);
        }

        if (address.getText().toString().isEmpty()) {
            addressContainer.setBackgroundResource(R.drawable.textfield_activated_holo_red);
            correct = false;
        } else {
            addressContainer.setBackgroundResource(R.drawable.bg_autocomplete);
        }

        // The length counts every character, spaces included, so nine or eleven characters fail.
        // This toast appears on every failing call, including the call from undoEdit.
        if (phone.getText().toString().length() != 10) {
            Toast.makeText(this, getString(R.string.error_profile_phone), Toast.LENGTH_LONG).show();
            phoneContainer.setBackgroundResource(R.drawable.textfield_activated_holo_red);
            correct = false;
        } else {
            phoneContainer.setBackgroundResource(R.drawable.bg_autocomplete);
        }
        return correct;
    }

    /**
     * id and args are ignored; the query selects ship rows whose skipper_id is the app's current
     * skipper id, not the skipper field's id.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        StringBuilder whereClause = new StringBuilder();
        whereClause.append("skipper_id");
        whereClause.append(" = ");
        whereClause.append(" ? ");
        String[] params = new String[]{Integer.toString(BinnenvaartApp.getInstance().getCurrentSkipperId())};
        return new CursorLoader(this, BinnenvaartContentProvider.ShipContract.CONTENT_URI, BinnenvaartContentProvider.ShipContract.PROJECTION, whereClause.toString(), params, null);
    }

    /**
     * Measures each row, adds 25 to every row's height and adds one divider between each pair of
     * rows. Three rows of 100 with a divider of 2 give 3 × 125 + 2 × 2 = 379. With no rows the
     * result is minus the divider height.
     */
    private void setListHeight() {
        int totalHeight = 0;
        for (int i = 0; i < shipAdapter.getCount(); i++) {
            View listItem = shipAdapter.getView(i, null, shipsList);
            // Zero is an unspecified measure spec, so each row reports the height it wants.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight() + 25;
        }

        ViewGroup.LayoutParams params = shipsList.getLayoutParams();
        params.height = totalHeight + (shipsList.getDividerHeight() * (shipAdapter.getCount() - 1));
        shipsList.setLayoutParams(params);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // From Honeycomb on, swapCursor is used, which leaves the old cursor open for the loader
        // to close; changeCursor, used on older versions, closes the old cursor itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            shipAdapter.swapCursor(cursor);
        } else {
            shipAdapter.changeCursor(cursor);
        }
        // The list height is recomputed every time new ship data arrives.
        setListHeight();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            shipAdapter.swapCursor(null);
        } else {
            shipAdapter.changeCursor(null);
        }
    }

    /**
     * While editing, back discards the edit instead of closing the screen.
     */
    @Override
    public void onBackPressed() {
        if (isEdit) {
            cancelAll();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The home button finishes the activity; any other item is logged as an error and passed to
     * the superclass, whose result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                Log.e(TAG, "Invalid menu item" + item);
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

}
