package com.talvolin.connekt.binnenvaart.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talvolin.analytics.core.EventManagerFactory;
import com.talvolin.commons.fragments.AlertDialogFragment;
import com.talvolin.commons.fragments.IAlertDialogFragment;
import com.talvolin.connekt.binnenvaart.Constants;
import com.talvolin.connekt.binnenvaart.R;
import com.talvolin.connekt.binnenvaart.activity.base.BaseSherlockFragmentActivity;
import com.talvolin.connekt.binnenvaart.app.BinnenvaartApp;
import com.talvolin.connekt.binnenvaart.bo.Voyage;
import com.talvolin.connekt.binnenvaart.db.BinnenvaartContentProvider;
import com.talvolin.connekt.binnenvaart.fragments.BinnenvaartMapFragment;
import com.androidmapsextensions.GoogleMap;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.IOException;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

public class HomeActivity extends BaseSherlockFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor>, IAlertDialogFragment, GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {

	private static final String TAG = HomeActivity.class.getSimpleName();

	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/**
	 * Loader ids
	 */
	public static final int LOADER_MESSAGE = 0;
	public static final int LOADER_MESSAGE_COUNT = 1;
	public static final int LOADER_POI = 2;

	private final int DIALOG_NEW_VOYAGE = 100;
	private final int DIALOG_LOGOUT = 200;

	// UI references.
	private ImageView location;
	private ImageView clearVoyage;
	private ImageView icSearch;
	private ImageView icClearSearch;
	private ImageView filter;
	private TextView locDep;
	private TextView locDest;
	private TextView date;
	private TextView voyageInfo;
	private TextView messagesCount;
	private LinearLayout activeVoyageContainer;
	private LinearLayout locDepContainer;
	private SlidingUpPanelLayout panelLayout;
	private AutoCompleteTextView searchMap;
	private TextView showOnMap;
	private ProgressBar loadingProgress;
	private TextView voyageText;

	private Handler mHandler;
	private MenuDrawer mMenuDrawer;
	private boolean canDrag = false;
	private boolean isShowOnMap = false;
	private boolean doExit;
	private boolean gotoLocation;
	
	private LocationClient locationClient;

	private GoogleMap map;
	private BinnenvaartMapFragment mapFragment;
	private Voyage activeVoyage;

	private FragmentManager mFragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		EventManagerFactory.getManager().onPageView("Home screen");
		
		getSupportLoaderManager().initLoader(LOADER_MESSAGE_COUNT, null, this);

		mFragmentManager = getSupportFragmentManager();
		
		mHandler = new Handler();
		
		Bundle bundle = getIntent().getExtras();
		final boolean login = bundle.getBoolean("login");

		mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND, Position.LEFT);
		mMenuDrawer.setContentView(R.layout.ac_home);
		mMenuDrawer.setMenuView(R.layout.md_map);
		mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_FULLSCREEN);
		mMenuDrawer.setDropShadowSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
		
		setMenuSize();
		
		mapFragment = (BinnenvaartMapFragment) mFragmentManager.findFragmentByTag("BinnenvaartMapFragment");

		map = mapFragment.getExtendedMap();
		map.setMyLocationEnabled(true);
		
		if (playServicesAvailable()) {
			locationClient = new LocationClient(this, this, this);
		}

		location = (ImageView) findViewById(R.id.ic_locate);
		ImageView clear = (ImageView) findViewById(R.id.icClear);
		ImageView bezel = (ImageView) findViewById(R.id.ic_bezel);
		filter = (ImageView) findViewById(R.id.ic_filter);

		LinearLayout newVoyage = (LinearLayout) findViewById(R.id.newVoyageContainer);
		LinearLayout profile = (LinearLayout) findViewById(R.id.profileContainer);
		LinearLayout log = (LinearLayout) findViewById(R.id.voyageLogContainer);
		LinearLayout loginContainer = (LinearLayout) findViewById(R.id.loginContainer);
		LinearLayout logout = (LinearLayout) findViewById(R.id.logoutContainer);
		LinearLayout messages = (LinearLayout) findViewById(R.id.messagesContainer);
		LinearLayout about = (LinearLayout) findViewById(R.id.aboutContainer);

		View profileDivider = findViewById(R.id.profileDivider);
		View logDivider = findViewById(R.id.logDivider);

		panelLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);

		LinearLayout voyageDetailsContainer = (LinearLayout) findViewById(R.id.voyageDetailsContainer);
		activeVoyageContainer = (LinearLayout) findViewById(R.id.activeVoyage);
		locDepContainer = (LinearLayout) findViewById(R.id.locDepContainer);

		locDep = (TextView) findViewById(R.id.txtLocationDep);
		locDest = (TextView) findViewById(R.id.txtLocationDest);
		date = (TextView) findViewById(R.id.voyageDate);
		voyageInfo = (TextView) findViewById(R.id.voyageInfo);
		messagesCount = (TextView) findViewById(R.id.messagesNumber);
		searchMap = (AutoCompleteTextView) findViewById(R.id.searchMap);
		showOnMap = (TextView) findViewById(R.id.btnShowOnMap);
		loadingProgress = (ProgressBar) findViewById(R.id.loadingProgress);
		voyageText = (TextView) findViewById(R.id.voyageText);
		clearVoyage = (ImageView) findViewById(R.id.ic_close);
		icSearch = (ImageView) findViewById(R.id.ic_search);
		icClearSearch = (ImageView) findViewById(R.id.ic_clear_search);

		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("voyage")) {
				activeVoyage = savedInstanceState.getParcelable("voyage");

				if (activeVoyage != null && !activeVoyage.isVoyageExist(HomeActivity.this))
					activeVoyage = null;
			} else {
				// no saved voyage, move to the last known location
				Location bestLoc = locationClient.getLastLocation();
				gotoMyLocation(bestLoc);
			}
		} else {
			gotoLocation = true;
		}

		if (login) {
			profile.setVisibility(View.VISIBLE);
			loginContainer.setVisibility(View.GONE);
			logout.setVisibility(View.VISIBLE);

			profileDivider.setVisibility(View.VISIBLE);
			logDivider.setVisibility(View.VISIBLE);
		} else {
			profile.setVisibility(View.GONE);
			logout.setVisibility(View.GONE);
			loginContainer.setVisibility(View.VISIBLE);

			profileDivider.setVisibility(View.GONE);
		}

		if (activeVoyage == null) {
			activeVoyageContainer.setVisibility(View.GONE);
		} else {
			setActiveVoyageDetails();
		}

		searchMap.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_DPAD_CENTER:
					case KeyEvent.KEYCODE_ENTER:
					case KeyEvent.KEYCODE_SEARCH:
						String query = searchMap.getText().toString();
						performSearch(query);
						return true;
					default:
						break;
					}
				}
				return false;
			}
		});

		searchMap.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0)
					icClearSearch.setVisibility(View.VISIBLE);
				else
					icClearSearch.setVisibility(View.GONE);
			}
		});

		searchMap.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					searchMap.setCursorVisible(true);
					mapFragment.resetSelectedMarker();
				} else {
					searchMap.setCursorVisible(false);
				}
			}
		});

		icClearSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searchMap.setText("");
				searchMap.setCursorVisible(true);
			}
		});

		clear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activeVoyage = null;
				activeVoyageContainer.setVisibility(View.GONE);
			}
		});

		newVoyage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (login) {
					toggleActiveVoyage(false);
					Intent newVoyageIntent = new Intent(HomeActivity.this, NewVoyageActivity.class);
					startActivityForResult(newVoyageIntent, Constants.REQUEST_CODE_NEW_VOYAGE);
				} else {
					showDialog(
							getString(R.string.dialog_new_voyage_no_login_title),
							getString(R.string.dialog_new_voyage_no_login_message), 
							DIALOG_NEW_VOYAGE, "", true, true, R.string.dialog_new_voyage_no_login_login, R.string.dialog_new_voyage_no_login_cancel);
				}
			}
		});

		profile.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent profileIntent = new Intent(HomeActivity.this, ProfileActivity.class);
				startActivity(profileIntent);
			}
		});

		log.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (login) {
					Intent logIntent = new Intent(HomeActivity.this, VoyageLogActivity.class);
					startActivity(logIntent);
				} else {
					showDialog(
							getString(R.string.dialog_new_voyage_no_login_title),
							getString(R.string.dialog_new_voyage_no_login_log_message), 
							DIALOG_NEW_VOYAGE, "", true, true, R.string.dialog_new_voyage_no_login_login, R.string.dialog_new_voyage_no_login_cancel);
				}
			}
		});

		about.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent aboutIntent = new Intent(HomeActivity.this, AboutActivity.class);
				startActivity(aboutIntent);
			}
		});

		loginContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoLogin();
			}
		});

		logout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EventManagerFactory.getManager().onButtonClicked("Home screen", "logout clicked");
				showDialog(
						getString(R.string.dialog_logout_title), 
						getString(R.string.dialog_logout_message), 
						DIALOG_LOGOUT, "", true, true, R.string.dialog_logout_title, R.string.dialog_new_voyage_no_login_cancel);
			}
		});

		messages.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent messagesIntent = new Intent(HomeActivity.this, MessageListActivity.class);
				startActivityForResult(messagesIntent, Constants.REQUEST_CODE_MESSAGES_LIST);
			}
		});

		voyageDetailsContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent logIntent = new Intent(HomeActivity.this, VoyageLogActivity.class);
				startActivity(logIntent);
			}
		});

		location.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// find my location on the map
				boolean found = gotoMyLocation(map.getMyLocation());

				if (!found) {
					location.setImageResource(R.drawable.ic_location_not_found);
					Toast.makeText(getBaseContext(), getString(R.string.map_no_location), Toast.LENGTH_LONG).show();
				}
			}
		});

		showOnMap.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Location findMe = map.getMyLocation();
				if (findMe != null) {
					// toggle active voyage elements
					toggleActiveVoyage(true);

					LatLng l = new LatLng(findMe.getLatitude(), findMe.getLongitude());

					// Creates a CameraPosition from the builder
					CameraPosition myLocation = new CameraPosition.Builder().target(l).zoom(16).tilt(65).build();

					mMenuDrawer.closeMenu(true);
					map.animateCamera(CameraUpdateFactory.newCameraPosition(myLocation));
				}
			}
		});

		bezel.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					canDrag = true;
					break;
				default:
					break;
				}
				return false;
			}
		});

		bezel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMenuDrawer.toggleMenu();
			}
		});

		mMenuDrawer.setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener() {
			@Override
			public void onDrawerStateChange(int oldState, int newState) {
				if (newState == MenuDrawer.STATE_CLOSING || newState == MenuDrawer.STATE_CLOSED) {
					canDrag = false;
				}
			}

			@Override
			public void onDrawerSlide(float openRatio, int offsetPixels) {
			}
		});

		mMenuDrawer.setOnInterceptMoveEventListener(new MenuDrawer.OnInterceptMoveEventListener() {
			@Override
			public boolean isViewDraggable(View v, int delta, int x, int y) {
				return !canDrag;
			}
		});
	}

	public AutoCompleteTextView getSearchMap() {
		return searchMap;
	}

	@SuppressWarnings("deprecation")
	private void setMenuSize() {
		int tabletSize = 800;
		double phoneSize = 0.80;
		
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		int width = 0;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			display.getSize(size);
			width = size.x;
		} else {
			width = display.getWidth(); // deprecated
		}

		int menuSize = (int) (Math.floor(width * phoneSize));
		mMenuDrawer.setMenuSize((menuSize > tabletSize ? tabletSize : menuSize));
	}

	/**
	 * Google Map has an implementation, just implement the function once more.
	 * 
	 * @param findMe
	 */
	private boolean gotoMyLocation(Location findMe) {
		if (findMe != null) {
			location.setImageResource(R.drawable.ic_location_found);

			LatLng l = new LatLng(findMe.getLatitude(), findMe.getLongitude());

			CameraPosition.Builder cameraPosition = new CameraPosition.Builder().target(l).zoom(16);

			if (isShowOnMap)
				cameraPosition.tilt(65);
			else
				cameraPosition.tilt(0);

			map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition.build()));

			return true;
		}
		return false;
	}

	private void performSearch(String query) {
		if (query != null && !query.equals("")) {
			hideKeyboard();
			SearchLocationThread searchLoc = new SearchLocationThread(query);
			searchLoc.start();
		}
	}

	private void toggleActiveVoyage(boolean toggle) {
		if (toggle) {
			voyageText.setVisibility(View.VISIBLE);
			clearVoyage.setVisibility(View.VISIBLE);

			searchMap.setVisibility(View.GONE);
			filter.setVisibility(View.GONE);
			icSearch.setVisibility(View.GONE);

			String locDepartureName = "";
			String locDestinationName = "";

			if (activeVoyage.getLocDeparture() != null) {
				locDepartureName = activeVoyage.getLocDeparture().getFullName().substring(0, 3);
			}

			if (activeVoyage.getLocDestination() != null) {
				locDestinationName = activeVoyage.getLocDestination().getFullName().substring(0, 3);
			}

			voyageText.setText(String.format(getString(R.string.map_voyage_text), locDepartureName, locDestinationName));

			clearVoyage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleActiveVoyage(false);
				}
			});

			isShowOnMap = true;
		} else {
			voyageText.setVisibility(View.GONE);
			clearVoyage.setVisibility(View.GONE);

			searchMap.setVisibility(View.VISIBLE);
			filter.setVisibility(View.VISIBLE);
			icSearch.setVisibility(View.VISIBLE);

			isShowOnMap = false;

			gotoMyLocation(map.getMyLocation());
		}
	}

	/**
	 * The active voyage is always the last created voyage, update dash-board with voyage information
	 */
	private void setActiveVoyageDetails()
	{
		activeVoyageContainer.setVisibility(View.VISIBLE);

		date.setText(activeVoyage.getDateTime().toString("dd-MM-yyyy"));

		if (activeVoyage.getLocDeparture() == null) {
			locDepContainer.setVisibility(View.GONE);
		} else {
			locDepContainer.setVisibility(View.VISIBLE);
			locDep.setText(activeVoyage.getLocDeparture().getTerminalFullName() == null ? activeVoyage.getLocDeparture().getFullName() : activeVoyage.getLocDeparture().getTerminalFullName());
		}

		locDest.setText(activeVoyage.getLocDestination().getTerminalFullName() == null ? activeVoyage.getLocDestination().getFullName() : activeVoyage.getLocDestination().getTerminalFullName());

		// voyage and ship info
		StringBuilder builder = new StringBuilder();
		builder.append(String.format(getString(R.string.map_menu_voyage_number), activeVoyage.getVoyageId()));
		builder.append(" ");
		builder.append(activeVoyage.getShip().getName());
		builder.append(" ");
		builder.append(String.format(getString(R.string.map_menu_ship_info), activeVoyage.getShip().getLengthDouble(), activeVoyage.getDepth(), activeVoyage.getShip().getWidthDouble()));
		builder.append(" ");

		// goods
		for (int i = 0; i < activeVoyage.getGoods().size(); i++) {
			builder.append(activeVoyage.getGoods().get(i).getName());
			builder.append(" ");
			builder.append(activeVoyage.getGoods().get(i).getWeightTne());
			builder.append("t");

			if (i < activeVoyage.getGoods().size() - 1)
				builder.append(", ");
		}

		builder.append(", ");

		// people and freight
		builder.append(activeVoyage.getNumPeopleOnBoard() == 1 ? String.format(getString(R.string.map_menu_goods_info_sinlge), activeVoyage.getNumPeopleOnBoard(), activeVoyage.getNumPassengers(), activeVoyage.getCones()) : String.format(
				getString(R.string.map_menu_goods_info_multiple), activeVoyage.getNumPeopleOnBoard(), activeVoyage.getNumPassengers(), activeVoyage.getCones()));

		voyageInfo.setText(builder.toString());

		// add the 'read more' text once the info takes 5 or more lines
		ViewTreeObserver vto = voyageInfo.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				ViewTreeObserver obs = voyageInfo.getViewTreeObserver();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					obs.removeOnGlobalLayoutListener(this);
				} else {
					obs.removeGlobalOnLayoutListener(this);
				}

				if (voyageInfo.getLineCount() >= 5) {
					// Get the text up to the visible end of the last line
					String text = voyageInfo.getLayout().getText().toString().substring(0, voyageInfo.getLayout().getLineVisibleEnd((voyageInfo.getLineCount() - 1)));
					setReadMore(text);
				}
			}
		});
	}

	/**
	 * Replace the last 13 characters of the text with the 'read more' text
	 * 
	 * @param tvString
	 */
	private void setReadMore(String tvString)
	{
		String readMore = getString(R.string.map_menu_read_more);
		tvString = tvString.substring(0, tvString.length() - 13) + readMore;

		voyageInfo.setText(Html.fromHtml(tvString));
	}

	/**
	 * Show or hide the loading progress wheel
	 * 
	 * @param show
	 */
	public void setLoadingProgress(boolean show) {
		loadingProgress.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void resetLocationIcon() {
		location.setImageResource(R.drawable.ic_location_not_found);
	}

	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// hide the keyboard after search
		if (this.getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case Constants.REQUEST_CODE_MESSAGES_LIST:
			BinnenvaartApp.getInstance().setMessagesLastRead();
			getSupportLoaderManager().restartLoader(LOADER_MESSAGE_COUNT, null, this);
			break;
		case Constants.REQUEST_CODE_NEW_VOYAGE:
			if (resultCode == RESULT_OK) {
				activeVoyage = (Voyage) data.getExtras().get("voyage");
				setActiveVoyageDetails();
			}
			break;
		default:
			Log.e(TAG, "Unknown requestCode: " + requestCode);
			break;
		}
	}

	/**
	 * Check if the device's Google Play Services are up to date
	 */
	private boolean playServicesAvailable() {		
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		        
		if (ConnectionResult.SUCCESS == resultCode) {
			return true;
		} else {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			}
		}
		
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// check if the active voyage still exists
		if (activeVoyage != null && !activeVoyage.isVoyageExist(HomeActivity.this)) {
			activeVoyageContainer.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		if (locationClient != null) {
			locationClient.connect();
		}
		getSupportLoaderManager().restartLoader(LOADER_MESSAGE_COUNT, null, this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (mMenuDrawer.isMenuVisible()) {
			mMenuDrawer.closeMenu(true);
		} else if (panelLayout.isAnchored() || panelLayout.isExpanded()) {
			panelLayout.collapsePane();
		} else {
			if (doExit) {
				mHandler.removeCallbacks(mRunnable);
				super.onBackPressed();
			} else {
				doExit = true;
				int delay = 3000;
				Toast.makeText(this, "Druk nogmaals om de app te verlaten", Toast.LENGTH_LONG).show();
				mHandler.postDelayed(mRunnable, delay);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("voyage", activeVoyage);
	}
	
	// resets the "press back again to exit" state
	private Runnable mRunnable = new Runnable() {
		public void run() {
			doExit = false;
		}
	};
	
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader cursorLoader = null;
		switch (id) {
		case LOADER_MESSAGE_COUNT:

			StringBuilder selection = new StringBuilder();
			selection.append("date_issued");
			selection.append(" >= ");
			selection.append(" ? ");
			selection.append(" AND ");
			selection.append("type");
			selection.append(" = ");
			selection.append(" ? ");

			String where[] = new String[] { BinnenvaartApp.getInstance().getMessagesLastRead(),
					"FTM" };

			cursorLoader = new CursorLoader(this, BinnenvaartContentProvider.MessageContract.CONTENT_URI, BinnenvaartContentProvider.MessageContract.PROJECTION, selection.toString(), where, null);
			break;
		}
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
		if (loader != null) {
			switch (loader.getId()) {
			case LOADER_MESSAGE_COUNT:
				messagesCount.setText(Integer.toString(c.getCount()));
				break;
			}
		}
	}

	public void onLoaderReset(Loader<Cursor> loader) {
		switch (loader.getId()) {
		case LOADER_MESSAGE_COUNT:
			messagesCount.setText("0");
			break;
		}

	}

	/**
	 * Background searcher for a location
	 *
	 */
	private class SearchLocationThread extends Thread {

		private String query;

		public SearchLocationThread(String query) {
			this.query = query;
		}

		@Override
		public void run() {
			Geocoder coder = new Geocoder(getBaseContext());
			List<Address> addresses;

			try {
				// get first address
				addresses = coder.getFromLocationName(query, 1);
				gotoSearchLocation(addresses);
			} catch (IOException e) {
				String msg = "Exception while searching lcoations: " + e.getMessage();
				Log.e(TAG, msg);
				showToastOnUiThread(getString(R.string.error_geocoder));
			}
		}
	}

	/**
	 * Go to the searched location on the map
	 */
	private void gotoSearchLocation(final List<Address> addresses) {
		if (addresses.isEmpty()) {
			showToastOnUiThread(getString(R.string.error_no_location));
		} else {
			runOnUiThread(new Runnable() {
				public void run() {
					Address address = addresses.get(0);
					LatLng l = new LatLng(address.getLatitude(), address.getLongitude());
					CameraPosition cameraPosition = new CameraPosition.Builder().target(l).tilt(0).zoom(14).build();
					map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
				}
			});
		}
	}
	
	private void showToastOnUiThread(final String error) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getBaseContext(), error, Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void showDialog(String title, String message, int actionCode, String action, boolean posButton, boolean negButton, int positiveBtnResId, int negativeBtnResId) {
		DialogFragment newFragment = AlertDialogFragment.newInstance(title, message, actionCode, action, posButton, negButton, positiveBtnResId, negativeBtnResId);
		newFragment.show(mFragmentManager, "AlertDialog");
	}

	@Override
	public void doPositiveClick(int actionCode, String action) {
		if (actionCode == DIALOG_LOGOUT) {
			BinnenvaartApp.getInstance().clearAccountInfo();
		}
		gotoLogin();
	}

	@Override
	public void doNegativeClick(int actionCode) {
	}

	private void gotoLogin() {
		Intent loginIntent = new Intent(HomeActivity.this, LoginActivity.class);
		loginIntent.putExtra("start_home", true);
		startActivity(loginIntent);
		finish();
	}

	@Override
	protected void onStop() {
		// After disconnect() is called, the client is considered "dead".
		if (locationClient != null) {
			locationClient.disconnect();
		}
		super.onStop();
		
		EventManagerFactory.getManager().onEndPageView("Home screen");
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// request user location when connection is complete
		if (gotoLocation) {
			Location bestLoc = locationClient.getLastLocation();
			gotoMyLocation(bestLoc);
		}
	}
	
	@Override
	public void onDisconnected() {
	    // Log the connection status
	    Log.i(TAG, "onDisconnected");
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.e(TAG, "onConnectionFailed");
	}
}
