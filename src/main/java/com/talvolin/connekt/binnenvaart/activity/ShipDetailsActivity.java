/*
 * Shows a form for creating a ship or, when the launching intent carries a "ship" extra, for
 * viewing and editing that ship. Form values are checked by checkFormData and sent to the server
 * through RoboSpice requests. The request listeners then write the server's answer into the local
 * ship table through the content provider. Editing works as a mode: clicking a field or container,
 * or touching the types spinner, swaps the action bar for a save/cancel view, and cancel or back
 * refills the form from the held ship. Deleting passes through one or two confirmation dialogs, a
 * server request and then a local delete, while the country spinner is fed by a cursor loader over
 * the country table.
 */
package com.talvolin.connekt.binnenvaart.activity;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.talvolin.analytics.core.EventManagerFactory;
import com.talvolin.commons.fragments.AlertDialogFragment;
import com.talvolin.commons.fragments.IAlertDialogFragment;
import com.talvolin.connekt.binnenvaart.ActionBarTypefaceHelper;
import com.talvolin.connekt.binnenvaart.R;
import com.talvolin.connekt.binnenvaart.activity.base.BaseSherlockFragmentActivity;
import com.talvolin.connekt.binnenvaart.app.BinnenvaartApp;
import com.talvolin.connekt.binnenvaart.bo.Ship;
import com.talvolin.connekt.binnenvaart.bo.afl.PostShip;
import com.talvolin.connekt.binnenvaart.db.BinnenvaartContentProvider;
import com.talvolin.connekt.binnenvaart.service.AFLRetrofitSpiceService;
import com.talvolin.connekt.binnenvaart.service.request.afl.AddShipSpiceRequest;
import com.talvolin.connekt.binnenvaart.service.request.afl.DeleteShipSpiceRequest;
import com.talvolin.connekt.binnenvaart.service.request.afl.UpdateShipSpiceRequest;
import com.talvolin.connekt.binnenvaart.view.adapter.CountrySpinnerAdapter;
import com.crashlytics.android.Crashlytics;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import org.apache.commons.lang3.text.WordUtils;

/**
 * Acts as its own loader callback for the country cursor and as the dialog host whose
 * doPositiveClick routes the confirmed deletes.
 */
public class ShipDetailsActivity extends BaseSherlockFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor>, IAlertDialogFragment {

	private static final String TAG = ShipDetailsActivity.class.getSimpleName();

	private EditText name;
	private EditText number;
	private EditText length;
	private EditText width;
	private EditText capacity;

	private CountrySpinnerAdapter adapter;
	private Spinner nationality;
	private Spinner types;
	private Spinner shipType;

	private FragmentManager mFragmentManager;

	private RelativeLayout saveContainer;
	private LinearLayout nameContainer;
	private LinearLayout numberContainer;
	private LinearLayout lengthContainer;
	private LinearLayout widthContainer;
	private LinearLayout capacityContainer;

	/**
	 * True while the save/cancel action bar from enableEditMode is showing; onBackPressed and
	 * setCustomActionbar branch on it.
	 */
	private boolean isEdit = false;
	/**
	 * Set once in onCreate when a ship was passed in; it chooses update versus add in saveShip and
	 * decides whether the delete menu is inflated.
	 */
	private boolean editingShip = false;
	/**
	 * Action codes passed to showDialog and matched in doPositiveClick to tell the two delete
	 * confirmations apart.
	 */
	private static final int ACTION_CODE_DELETE_SHIP = 100;
	private static final int ACTION_CODE_DELETE_VOYAGES = 200;

	/**
	 * Ship being shown, null for a new ship. It refills the form in undoEdit, supplies the id for
	 * update and delete, and is replaced by the server's copy after a successful update.
	 */
	private Ship ship;

	/**
	 * Runs the network requests; it is started in onStart and stopped in onStop, so it is active
	 * between those two callbacks.
	 */
	private SpiceManager spiceManager = new SpiceManager(AFLRetrofitSpiceService.class);

	/**
	 * Stops the request manager and ends the page view opened in onCreate.
	 */
	@Override
	protected void onStop() {
		spiceManager.shouldStop();
		super.onStop();
        EventManagerFactory.getManager().onEndPageView("Ship screen");
	}

	@Override
	protected void onStart() {
		spiceManager.start(this);
		super.onStart();
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before super.onCreate and setContentView, because window features cannot be
		// requested once content is set; it enables the indeterminate progress shown while
		// requests run.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ac_new_ship);
		// Starts loading the country table with loader id 0; the rows reach the nationality
		// spinner through onLoadFinished.
		getSupportLoaderManager().initLoader(0, null, this);

		ActionBarTypefaceHelper.setActionBarTitleAndFont(this, getString(R.string.new_ship_title));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        EventManagerFactory.getManager().onPageView("Ship screen");

		mFragmentManager = getSupportFragmentManager();

		name = (EditText) findViewById(R.id.shipName);
		number = (EditText) findViewById(R.id.shipNumber);
		length = (EditText) findViewById(R.id.shipLength);
		width = (EditText) findViewById(R.id.shipWidth);
		capacity = (EditText) findViewById(R.id.shipCapacity);

		nameContainer = (LinearLayout) findViewById(R.id.nameContainer);
		numberContainer = (LinearLayout) findViewById(R.id.numberContainer);
		lengthContainer = (LinearLayout) findViewById(R.id.lengthContainer);
		widthContainer = (LinearLayout) findViewById(R.id.widthContainer);
		capacityContainer = (LinearLayout) findViewById(R.id.capacityContainer);
		saveContainer = (RelativeLayout) findViewById(R.id.btnNextContainer);

		// The watcher uses types, which is assigned further down; this works because the first
		// text change comes from undoEdit near the end of onCreate. Since undoEdit sets the number
		// text, an existing ship's types selection is derived from the number's length here, not
		// from stored data.
		number.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				// Pick the ship number type from the entered length
				if(s.length() == 7) {
					types.setSelection(2);
				} else if(s.length() == 8) {
					types.setSelection(0);
				} else {
					types.setSelection(1);
				}
			}
		});

		name.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

		types = (Spinner) findViewById(R.id.typeSpinner);
		ArrayAdapter<CharSequence> typesAdapter = ArrayAdapter.createFromResource(this, R.array.shipnumber_types, R.layout.spinner_item);
		typesAdapter.setDropDownViewResource(R.layout.dropdown_spinner);
		types.setAdapter(typesAdapter);

		shipType = (Spinner) findViewById(R.id.shipTypeSpinner);
		ArrayAdapter<CharSequence> shipTypesAdapter = ArrayAdapter.createFromResource(this, R.array.ship_types, R.layout.spinner_item);
		shipTypesAdapter.setDropDownViewResource(R.layout.dropdown_spinner_shiptype);
		shipType.setAdapter(shipTypesAdapter);

		nationality = (Spinner) findViewById(R.id.nationalitySpinner);
		// Starts with no cursor; onLoadFinished supplies it.
		adapter = new CountrySpinnerAdapter(this, null, R.layout.spinner_ship_item);
		nationality.setAdapter(adapter);

		// This button sits in saveContainer, which is hidden for an existing ship, so it saves new
		// ships; editing saves through the action bar view built in enableEditMode.
		Button saveShip = (Button) findViewById(R.id.btnSave);
		saveShip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkFormData()) {
					saveShip();
				} else {
					Toast.makeText(getBaseContext(), getString(R.string.error_profile_incomplete), Toast.LENGTH_LONG).show();
				}
			}
		});


		// Existing-ship mode: hides the bottom save button, fills the form, and hooks clicks,
		// focus and spinner touches so that interacting with the form opens edit mode.
		if (getIntent().hasExtra("ship")) {
			ActionBarTypefaceHelper.setActionBarTitleAndFont(this, getString(R.string.new_ship_details_title));

			saveContainer.setVisibility(View.GONE);
			editingShip = true;
			ship = (Ship) getIntent().getExtras().get("ship");
			undoEdit();

			nameContainer.setOnClickListener(editClickListener);
			lengthContainer.setOnClickListener(editClickListener);
			widthContainer.setOnClickListener(editClickListener);
			capacityContainer.setOnClickListener(editClickListener);

			name.setOnClickListener(editClickListener);
			number.setOnClickListener(editClickListener);
			length.setOnClickListener(editClickListener);
			width.setOnClickListener(editClickListener);
			capacity.setOnClickListener(editClickListener);

			name.setOnFocusChangeListener(focusListener);
			number.setOnFocusChangeListener(focusListener);
			length.setOnFocusChangeListener(focusListener);
			width.setOnFocusChangeListener(focusListener);
			capacity.setOnFocusChangeListener(focusListener);
			// Only the types spinner gets this touch listener; touching the shipType or
			// nationality spinner does not open edit mode.
			types.setOnTouchListener(touchListener);

			name.setCursorVisible(false);
		}
	}

	private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (v.hasFocus()) {
				showKeyboard(v);
			}
		}
	};

	/**
	 * Returns false so the spinner still handles the touch itself after edit mode is switched on.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			enableEditMode();
			return false;
		}
	};

	private View.OnClickListener editClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			enableEditMode();
		}
	};

	/**
	 * Does nothing when no view has focus, since the window token comes from the focused view.
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null)
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	}

	private void showKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Makes the five text fields editable, builds a fresh save/cancel view for the action bar on
	 * each call and sets isEdit. Save validates first; on success it starts the request and
	 * returns to view mode at once, without waiting for the server reply.
	 */
	private void enableEditMode() {

		setEditable(name, true);
		setEditable(number, true);
		setEditable(length, true);
		setEditable(width, true);
		setEditable(capacity, true);

		View customView = getLayoutInflater().inflate(R.layout.av_edit, null, false);

		LinearLayout save = (LinearLayout) customView.findViewById(R.id.saveContainer);
		LinearLayout cancel = (LinearLayout) customView.findViewById(R.id.cancelContainer);

		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (checkFormData()) {
					hideKeyboard();
					saveShip();
					setEditable(name, false);
					setEditable(number, false);
					setEditable(length, false);
					setEditable(width, false);
					setEditable(capacity, false);
					// Called while isEdit is still true, so setCustomActionbar restores the ship
					// details title.
					setCustomActionbar(null);
					isEdit = false;
				} else {
					Toast.makeText(getBaseContext(), getString(R.string.error_profile_incomplete), Toast.LENGTH_LONG).show();
				}
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelAll();
			}
		});

		isEdit = true;
		setCustomActionbar(customView);
	}

	/**
	 * Linear search for the first ship type item whose text contains the ship's vessel type as a
	 * decimal string; for example, vesselType 8002 matches the first item containing "8002".
	 */
	private void setShipType() {
		int i = 0;
		while (i < shipType.getAdapter().getCount()) {
			if (((String) shipType.getAdapter().getItem(i)).contains(Integer.toString(ship.getVesselType()))) {
				break;
			}
			i++;
		}
		shipType.setSelection(i);
	}

	/**
	 * Refills the form from ship and repaints the field backgrounds through checkFormData. Setting
	 * the number text also re-picks the types spinner through the watcher in onCreate. Nationality
	 * is not reset here; onLoadFinished sets it.
	 */
	private void undoEdit() {
		name.setText(ship.getName());
		number.setText(ship.getVesselNumber());
		length.setText(Double.toString(ship.getLengthDouble()));
		width.setText(Double.toString(ship.getWidthDouble()));
		capacity.setText(Integer.toString(ship.getCapacity()));
		setShipType();
		checkFormData();
	}

	/**
	 * Leaves edit mode without saving: locks the fields, restores the normal action bar and resets
	 * the values to the held ship. As in the save handler, isEdit is cleared only after
	 * setCustomActionbar, so the details title is shown.
	 */
	private void cancelAll() {
		hideKeyboard();

		setEditable(name, false);
		setEditable(number, false);
		setEditable(length, false);
		setEditable(width, false);
		setEditable(capacity, false);
		setCustomActionbar(null);
		undoEdit();

		isEdit = false;
	}

	/**
	 * A non-null view replaces the home, up and title parts of the action bar; null restores them,
	 * picks the title by isEdit and hides the keyboard.
	 */
	private void setCustomActionbar(View customView) {
		final ActionBar actionBar = getSupportActionBar();

		if (customView != null) {
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setHomeButtonEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);

			actionBar.setCustomView(customView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		} else {
			actionBar.setDisplayShowCustomEnabled(false);

			if (isEdit) {
				ActionBarTypefaceHelper.setActionBarTitleAndFont(this, getString(R.string.new_ship_details_title));
			} else {
				ActionBarTypefaceHelper.setActionBarTitleAndFont(this, getString(R.string.new_ship_title));
			}

			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);

			hideKeyboard();
		}
	}

	/**
	 * Toggles touch focus, focus, cursor and clickability together; locking a field also hides the
	 * keyboard.
	 */
	private void setEditable(EditText edit, boolean editable) {
		edit.setFocusableInTouchMode(editable);
		edit.setFocusable(editable);
		edit.setCursorVisible(editable);
		edit.setClickable(editable);

		if (editable == false) {
			hideKeyboard();
		}
	}

	/**
	 * Checks every field without stopping at the first failure, so each invalid container is
	 * painted red and each valid one is reset. Only emptiness is checked, except for the number,
	 * which needs at least 7 characters: "123456" fails and "1234567" passes.
	 */
	private boolean checkFormData() {
		boolean correct = true;
		if (name.getText().toString().isEmpty()) {
			nameContainer.setBackgroundResource(R.drawable.textfield_activated_holo_red);
			correct = false;
		} else {
			nameContainer.setBackgroundResource(R.drawable.bg_autocomplete);
		}

		if (!number.getText().toString().isEmpty() && number.getText().length() >= 7) {
			numberContainer.setBackgroundResource(R.drawable.bg_autocomplete);
		} else {
			numberContainer.setBackgroundResource(R.drawable.textfield_activated_holo_red);
			correct = false;
		}

		if (length.getText().toString().isEmpty()) {
			lengthContainer.setBackgroundResource(R.drawable.textfield_activated_holo_red);
			correct = false;
		} else {
			lengthContainer.setBackgroundResource(R.drawable.bg_autocomplete);
		}

		if (width.getText().toString().isEmpty()) {
			widthContainer.setBackgroundResource(R.drawable.textfield_activated_holo_red);
			correct = false;
		} else {
			widthContainer.setBackgroundResource(R.drawable.bg_autocomplete);
		}

		if (capacity.getText().toString().isEmpty()) {
			capacityContainer.setBackgroundResource(R.drawable.textfield_activated_holo_red);
			correct = false;
		} else {
			capacityContainer.setBackgroundResource(R.drawable.bg_autocomplete);
		}

		return correct;
	}

	/**
	 * Shows the progress indicator and builds the request body from the form; whichever listener
	 * receives the result hides the indicator again.
	 */
	private void saveShip() {
		setSupportProgressBarIndeterminateVisibility(true);

		// The country row at the spinner's selected position supplies the un_code sent as
		// nationality.
		Cursor countryCursor = (Cursor) adapter.getItem(nationality.getSelectedItemPosition());

		if (editingShip) {

            EventManagerFactory.getManager().onApplicationAction("ship edited");
			// Create the bean for sending
			int shipTypeNumber = Integer.parseInt(((String) shipType.getSelectedItem()).substring(0, 4));

			// The type number is the first four characters of the selected ship type item parsed
			// as an int, so an item starting "8002" gives 8002 and each item must start with four
			// digits. Length and width are parsed as doubles, capacity as an int, and the name is
			// capitalized word by word.
			Ship newShip = new Ship(WordUtils.capitalize(name.getText().toString()), number.getText().toString(), (String) types
					.getSelectedItem(), shipTypeNumber, Double.parseDouble(length.getText().toString()), Double.parseDouble(width.getText()
					.toString()), Integer.parseInt(capacity.getText().toString()), countryCursor.getString(countryCursor.getColumnIndex("un_code")));

			newShip.setSkipperId(BinnenvaartApp.getInstance().getCurrentSkipperId());
			// Carries the held ship's id so the update targets that ship.
			newShip.setId(ship.getId());

			UpdateShipSpiceRequest updateShipSpiceRequest = new UpdateShipSpiceRequest(newShip, BinnenvaartApp.getInstance()
					.getCurrentSkipperId(), getBaseContext());

			// ALWAYS_EXPIRED keeps any cached result under "update_ship" from being reused, so
			// each save goes to the network.
			spiceManager.execute(updateShipSpiceRequest, "update_ship", DurationInMillis.ALWAYS_EXPIRED, new UpdateShipSpiceRequestListener());
		} else {

            EventManagerFactory.getManager().onButtonClicked("Ship screen", "add ship clicked");

			// Create the bean for sending
			int shipTypeNumber = Integer.parseInt(((String) shipType.getSelectedItem()).substring(0, 4));

			// Built from the same fields as the edit path, but without an id.
			PostShip newShip = new PostShip(WordUtils.capitalize(name.getText().toString()), number.getText().toString(), (String) types.getSelectedItem(),
					shipTypeNumber, Double.parseDouble(length.getText().toString()), Double.parseDouble(width.getText().toString()), Integer.parseInt(capacity
							.getText().toString()), countryCursor.getString(countryCursor.getColumnIndex("un_code")));

			newShip.setSkipperId(BinnenvaartApp.getInstance().getCurrentSkipperId());

			AddShipSpiceRequest addShipSpiceRequest = new AddShipSpiceRequest(newShip, BinnenvaartApp.getInstance().getCurrentSkipperId(), getBaseContext());

			spiceManager.execute(addShipSpiceRequest, "add_ship", DurationInMillis.ALWAYS_EXPIRED, new AddShipSpiceRequestListener());
		}
	}

	/**
	 * Delete the ship in our local database
	 */
	private void deleteShip() {
		// Removes every local ship row with this vessel number and closes the screen. It is called
		// only from the delete listener's success path, after the server has accepted the delete.
		StringBuilder whereClause = new StringBuilder();

		whereClause.append("vessel_number");
		whereClause.append(" = ");
		whereClause.append(" ? ");

		String[] selectionArgs = new String[] { ship.getVesselNumber() };

		getContentResolver().delete(BinnenvaartContentProvider.ShipContract.CONTENT_URI, whereClause.toString(), selectionArgs);
		finish();
	}

	/**
	 * Send a delete request to the server, asking for confirmation first when the ship still has voyages.
	 */
	private void deleteShipOnServer() {
		// Counts the local voyages for this ship's id to decide whether a second confirmation is
		// needed.
		StringBuilder whereClauseVoyage = new StringBuilder();

		whereClauseVoyage.append("ship_id");
		whereClauseVoyage.append(" = ");
		whereClauseVoyage.append(" ? ");

		String[] selectionArgsVoyage = new String[] { Integer.toString(ship.getId()) };

		Cursor voyagesCursor = getContentResolver().query(BinnenvaartContentProvider.VoyageContract.CONTENT_URI,
				BinnenvaartContentProvider.VoyageContract.PROJECTION, whereClauseVoyage.toString(), selectionArgsVoyage, null);

		// When voyages exist, the request waits for the ACTION_CODE_DELETE_VOYAGES dialog. The
		// cursor is closed on both branches, since only its count is used.
		if (voyagesCursor.getCount() > 0) {
			showDialog(getString(R.string.dialog_delete_voyages_title), getString(R.string.dialog_delete_voyages_message), ACTION_CODE_DELETE_VOYAGES, "",
					true, true, R.string.dialog_delete_ship_delete, R.string.dialog_delete_ship_cancel);
		} else {
			deleteShipOnServerInternal();
		}
		voyagesCursor.close();
	}

	private void deleteShipOnServerInternal() {
		setSupportProgressBarIndeterminateVisibility(true);

		// Passes the activity as context and uses no cache key, unlike the add and update
		// requests.
		DeleteShipSpiceRequest deleteShipSpiceRequest = new DeleteShipSpiceRequest(BinnenvaartApp.getInstance().getCurrentSkipperId(), ship.getId(), this);

		spiceManager.execute(deleteShipSpiceRequest, new DeleteShipSpiceRequestListener());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Only an existing ship gets the delete item, and the action_delete check stops it from
		// being inflated twice when the menu is rebuilt.
		if (menu.findItem(R.id.action_delete) == null && editingShip) {
			getSupportMenuInflater().inflate(R.menu.menu_new_ship, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Up finishes directly, so open edits are dropped without the cancel handling that back
		// performs.
		case android.R.id.home:
			finish();
			return true;
		case R.id.action_delete:
            EventManagerFactory.getManager().onButtonClicked("Ship screen", "delete ship clicked");
			// First confirmation, tagged ACTION_CODE_DELETE_SHIP, which doPositiveClick maps to
			// deleteShipOnServer.
			showDialog(getString(R.string.dialog_delete_ship_title), getString(R.string.dialog_delete_ship_message), ACTION_CODE_DELETE_SHIP, "", true,
					true, R.string.dialog_delete_ship_delete, R.string.dialog_delete_ship_cancel);
			return true;
		default:
			Log.e(TAG, "Invalid menu item" + item);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// In edit mode, back discards the edits instead of leaving the screen.
		if (isEdit) {
			cancelAll();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Loads all columns of the country table, sorted ascending by name_nl.
		StringBuilder orderBy = new StringBuilder();
		orderBy.append("name_nl");
		orderBy.append(" ASC ");

		return new CursorLoader(this, BinnenvaartContentProvider.CountryContract.CONTENT_URI, null, null, null, orderBy.toString());
	}

	@SuppressLint("NewApi")
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// swapCursor leaves closing the old cursor to the loader that owns it; older platforms
		// fall back to changeCursor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			adapter.swapCursor(data);
		} else {
			adapter.changeCursor(data);
		}

		// Default country selection is Nederland (156) for a new ship; an existing ship selects the
		// first country whose un_code equals its nationality.
		int i = 156;
		if (ship != null) {
			i = 0;
			while (i < adapter.getCount()) {
				if (((Cursor) adapter.getItem(i)).getString(data.getColumnIndex("un_code")).equals(ship.getNationality())) {
					break;
				}
				i++;
			}
		}
		nationality.setSelection(i);
	}

	@SuppressLint("NewApi")
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Detaches the adapter from the cursor the loader is about to release.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			adapter.swapCursor(null);
		} else {
			adapter.changeCursor(null);
		}
	}

	@Override
	public void showDialog(String title, String message, int actionCode, String action, boolean posButton, boolean negButton,
			int positiveBtnResId, int negativeBtnResId) {

		DialogFragment newFragment = AlertDialogFragment.newInstance(title, message, actionCode, action, posButton, negButton, positiveBtnResId,
				negativeBtnResId);

		newFragment.show(mFragmentManager, "AlertDialog");
	}

	@Override
	public void doPositiveClick(int actionCode, String action) {

		// Routes the two delete confirmations: the first may lead to the voyages dialog, and the
		// second sends the request directly. Other codes are only logged to Crashlytics.
		switch (actionCode) {
		case ACTION_CODE_DELETE_SHIP:
			deleteShipOnServer();
			break;
		case ACTION_CODE_DELETE_VOYAGES:
			deleteShipOnServerInternal();
			break;
		default:
			Crashlytics.log("Unknown action code from dialog: " + actionCode);
			break;
		}
	}

	@Override
	public void doNegativeClick(int actionCode) {
		// Nothing to do
	}

	/**
	 * Handles the server delete; on success, deleteShip removes the local rows and finishes the
	 * activity.
	 */
	private class DeleteShipSpiceRequestListener implements RequestListener<Boolean> {

		@Override
		public void onRequestFailure(SpiceException e) {
			setSupportProgressBarIndeterminateVisibility(false);

			// A network problem is recognised by the cause's message "error_no_network"; any other
			// failure, including one with no cause, gets the generic update error.
			if (e.getCause() != null && "error_no_network".equals(e.getCause().getMessage())) {
				Toast.makeText(ShipDetailsActivity.this, getString(R.string.error_netowrk), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(ShipDetailsActivity.this, getString(R.string.error_profile_update), Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onRequestSuccess(Boolean result) {
            EventManagerFactory.getManager().onApplicationAction("ship deleted on server");
			setSupportProgressBarIndeterminateVisibility(false);

			deleteShip();
		}
	}

	/**
	 * Handles the add request; its result is the server's Ship, which is the copy stored locally.
	 */
	private class AddShipSpiceRequestListener implements RequestListener<Ship> {

		@Override
		public void onRequestFailure(SpiceException e) {
			setSupportProgressBarIndeterminateVisibility(false);
			Log.e(TAG, "Ship update/add failed: " + e.getMessage());

			// This check and the next run independently, so a network failure shows the network
			// toast followed by either the already-exists or the generic error.
			if ("Network is not available".equals(e.getMessage())) {
				Toast.makeText(ShipDetailsActivity.this, getString(R.string.error_netowrk), Toast.LENGTH_LONG).show();
			}

			if (e.getCause() != null && "error_ship_already_exists".equals(e.getCause().getMessage())) {
				Toast.makeText(ShipDetailsActivity.this, getString(R.string.error_ship_already_exists), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(ShipDetailsActivity.this, getString(R.string.error_profile_update), Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onRequestSuccess(Ship ship) {
            EventManagerFactory.getManager().onApplicationAction("ship added on server");
			setSupportProgressBarIndeterminateVisibility(false);

			// Inserts the ship returned by the server, not the PostShip that was sent, then closes
			// the screen; the toast uses the base context because the activity is finishing.
			getContentResolver().insert(BinnenvaartContentProvider.ShipContract.CONTENT_URI, ship.toContentValues());
			ShipDetailsActivity.this.finish();

			Toast.makeText(getBaseContext(), getString(R.string.new_ship_save_succesful), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Handles the update. A failure only logs and shows a toast, leaving the held ship unchanged.
	 */
	private class UpdateShipSpiceRequestListener implements RequestListener<Ship> {

		@Override
		public void onRequestFailure(SpiceException e) {
			setSupportProgressBarIndeterminateVisibility(false);

			Log.e(TAG, "Ship update/add failed: " + e.getMessage());
			Toast.makeText(ShipDetailsActivity.this, getString(R.string.error_profile_update), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onRequestSuccess(Ship ship) {
			setSupportProgressBarIndeterminateVisibility(false);

			StringBuilder whereClause = new StringBuilder();

			// The local row is found by remote_id, using the id in the server response. The
			// activity stays open after the update and keeps the updated ship for cancel and delete.
			whereClause.append("remote_id");
			whereClause.append(" = ");
			whereClause.append(" ? ");

			String[] selectionArgs = new String[] { Integer.toString(ship.getId()) };
			getContentResolver().update(BinnenvaartContentProvider.ShipContract.CONTENT_URI, ship.toContentValues(), whereClause.toString(), selectionArgs);
			ShipDetailsActivity.this.ship = ship;

			Toast.makeText(getBaseContext(), getString(R.string.profile_save_succesful), Toast.LENGTH_LONG).show();
		}
	}
}
