/*
 * Shows points of interest (POIs) and messages as clustered markers on a Google map, with a
 * sliding panel that shows details of the tapped marker or cluster. Two cursor loaders feed the
 * map: loader 0 loads messages whose type matches the checked message filters, and loader 2 loads
 * POIs of the checked filters inside the visible region. Loader 2 runs again one second after the
 * camera stops moving. When POIs arrive, the map is cleared and loader 0 is initialized again so
 * message markers return. The click handlers and the drawing code share selectedMarker, and a tap
 * resets the old selection before highlighting the new one.
 */
package com.talvolin.connekt.binnenvaart.fragments;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvolin.analytics.core.EventManagerFactory;
import com.talvolin.connekt.binnenvaart.Constants;
import com.talvolin.connekt.binnenvaart.R;
import com.talvolin.connekt.binnenvaart.activity.FilterPOIActivity;
import com.talvolin.connekt.binnenvaart.activity.HomeActivity;
import com.talvolin.connekt.binnenvaart.activity.MessageDetailActivity;
import com.talvolin.connekt.binnenvaart.activity.POIDetailActivity;
import com.talvolin.connekt.binnenvaart.bo.Message;
import com.talvolin.connekt.binnenvaart.bo.MessageLocation;
import com.talvolin.connekt.binnenvaart.bo.POI;
import com.talvolin.connekt.binnenvaart.bo.map.DummyMarkerData;
import com.talvolin.connekt.binnenvaart.db.BinnenvaartContentProvider;
import com.talvolin.connekt.binnenvaart.map.ClusterOptionsProvider;
import com.talvolin.connekt.binnenvaart.map.GeoLocation;
import com.talvolin.connekt.binnenvaart.view.adapter.ClusterAdapter;
import com.androidmapsextensions.ClusteringSettings;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.androidmapsextensions.SupportMapFragment;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.math.BigDecimal;
import java.util.List;

/**
 * Handles only loader ids 0 and 2; onCreateLoader returns null for any other id, and for these ids
 * when their conditions are not met.
 */
public class BinnenvaartMapFragment extends SupportMapFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	private static final String TAG = BinnenvaartMapFragment.class.getSimpleName();

	/**
	 * Moved together with mapLocationBtn by animateLocationButton, so both clear the sliding panel
	 * when it is shown.
	 */
	private ImageView bezel;

	// the map view
	private GoogleMap mMap;
	/**
	 * Used only to hide the pane shortly after setup; camera debouncing uses mHandler instead.
	 */
	private Handler handler;

	private ImageView mapLocationBtn;

	// the layout that contains the poi overview

	private LinearLayout poiOverviewLayout;

  private SlidingUpPanelLayout slidingPanel;


	/**
	 * Passed to setAnchorPoint; when the panel stops at this anchor, onPanelAnchored scrolls the
	 * map by a quarter of the screen height.
	 */
	private final float SLIDNGPANEL_ANCHOR = 0.4f;
	/**
	 * Marker currently drawn with its selected icon, or null. Its data decides how
	 * resetSelectedMarker restores it, and addPOIMarker and addMessageMarker compare ids against
	 * it while redrawing.
	 */
	private Marker selectedMarker;

	/**
	 * True until loader 2 is first created in restartLoader; it decides between initLoader and
	 * restartLoader, and whether onResume reloads POIs.
	 */
	private boolean first = true;
  /**
   * Holds at most one pending POI reload, because every camera change removes all of its callbacks
   * before posting a new one.
   */
  private Handler mHandler = new Handler();

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Messages do not depend on the visible region, so they load at once; POIs are requested
		// only from the camera listener, which knows the region.
		getActivity().getSupportLoaderManager().initLoader(0, null, this);

		poiOverviewLayout = (LinearLayout) getActivity().findViewById(R.id.poiOverviewLayout);
		mapLocationBtn = (ImageView) getActivity().findViewById(R.id.ic_locate);
		bezel = (ImageView) getActivity().findViewById(R.id.ic_bezel);

    slidingPanel = (SlidingUpPanelLayout) getActivity().findViewById(R.id.sliding_layout);
    slidingPanel.setAnchorPoint(SLIDNGPANEL_ANCHOR);
    // Only poiOverviewLayout acts as the drag handle, so the WebView and cluster list inside the
    // panel keep their own touch scrolling.
    slidingPanel.setDragView(poiOverviewLayout);
    slidingPanel.setOverlayed(true);

    // Dragging is switched off while the panel is expanded or anchored and back on when it
    // collapses; the marker click handler also sets it per tapped item.
    slidingPanel.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
      @Override
      public void onPanelSlide(View panel, float slideOffset) {
      }

      @Override
      public void onPanelCollapsed(View panel) {
        slidingPanel.setSlidingEnabled(true);
      }

      @Override
      public void onPanelExpanded(View panel) {
        slidingPanel.setSlidingEnabled(false);
      }

      @Override
      public void onPanelAnchored(View panel) {
        slidingPanel.setSlidingEnabled(false);
        // scrollBy takes pixels, so on a 1920 px high screen the camera moves by 480 px.
        mMap.animateCamera(CameraUpdateFactory.scrollBy(0, getScreenHeight() / 4f));
      }
    });

    handler = new Handler();
    // Runs on the main thread 10 ms after posting, after this method has returned; onMapLoaded
    // hides the pane again once the map has loaded.
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        slidingPanel.hidePane();
      }
    }, 10);


		// Listeners below read mMap when they fire, and onResume assigns it again from
		// getExtendedMap.
		mMap = getExtendedMap();
    // Needed for mMap.getMyLocation, which calcDistance and the camera listener read.
    mMap.setMyLocationEnabled(true);

    // Disable the google standard zoom buttons and location icon
    UiSettings uiSettings = mMap.getUiSettings();
    uiSettings.setZoomControlsEnabled(false);
    uiSettings.setMyLocationButtonEnabled(false);

    mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
      @Override
      public void onMapLoaded() {
        slidingPanel.hidePane();
      }
    });

    // Returning true at the end consumes the tap, so the map does not apply its default marker
    // behaviour of moving the camera and opening an info window.
    mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
      @Override
      public boolean onMarkerClick(Marker marker) {

        // Read before resetSelectedMarker runs; the reset only touches the previously selected
        // marker and sets the field to null.
        Object markerData = marker.getData();

        // return to normal state
        resetSelectedMarker();

				/*
				 * No cluster is touched
				 */
        if (!marker.isCluster()) {
          if (markerData instanceof POI) {
            EventManagerFactory.getManager().onButtonClicked("Home screen", "poi selected");
            // The panel cannot be dragged while a POI is shown. Messages and clusters allow
            // dragging, so the web view or cluster list can be pulled up.
            slidingPanel.setSlidingEnabled(false);
            final POI poi = (POI) markerData;
            // The selected POI icon hangs from its bottom centre (anchor 0.5, 1), while unselected
            // POIs are centred (0.5, 0.5), as resetSelectedMarker and addPOIMarker set them.
            marker.setIcon(BitmapDescriptorFactory.fromResource(poi.getPOIDrawable(true)));
            marker.setAnchor(0.5f, 1f);

            // show info view
            TextView title = (TextView) poiOverviewLayout.findViewById(R.id.infoTitle);
            TextView description = (TextView) poiOverviewLayout.findViewById(R.id.infoDescription);
            title.setText(poi.getName());
            description.setText(poi.getDescription());

            // Replaced on every POI tap, so a tap on the overview opens the POI that was tapped
            // last.
            poiOverviewLayout.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                Intent poiIntent = new Intent(getActivity(), POIDetailActivity.class);
                poiIntent.putExtra("poi", poi);
                startActivity(poiIntent);
              }
            });

            selectedMarker = marker;
          } else if (markerData instanceof Message) {
            EventManagerFactory.getManager().onButtonClicked("Home screen", "message selected");
            slidingPanel.setSlidingEnabled(true);
            Message m = (Message) markerData;
            // Selected message icons use anchor (0.5, 1); unselected ones use (1, 1) in
            // addMessageMarker and resetSelectedMarker.
            marker.setIcon(BitmapDescriptorFactory.fromResource(m.getIconResourceId(true)));
            marker.setAnchor(0.5f, 1f);
            TextView title = (TextView) poiOverviewLayout.findViewById(R.id.infoTitle);
            TextView description = (TextView) poiOverviewLayout.findViewById(R.id.infoDescription);
            WebView longDescription = (WebView) getActivity().findViewById(R.id.infoLongDescription);
            // The panel shares one area between the cluster list and the WebView, so showing one
            // hides the other; the cluster branch does the reverse.
            getActivity().findViewById(R.id.clusterList).setVisibility(View.GONE);
            longDescription.setVisibility(View.VISIBLE);
            title.setText(m.getTitle());
            description.setText(m.getDescription());
            longDescription.getSettings().setJavaScriptEnabled(false);
            // WebView.loadData expects percent-encoded content, so the HTML is passed through
            // Uri.encode first, with scripts switched off just above.
            longDescription.loadData(Uri.encode(m.getLongDescription()), "text/html", "utf-8");
            selectedMarker = marker;
          }

          // calc and show the distance to the POI
          TextView distance = (TextView) poiOverviewLayout.findViewById(R.id.distance);
          // Runs for POIs, messages and markers with other data alike; calcDistance returns -1
          // without a known location, shown as the fixed text "Onbekend".
          double dist = calcDistance(marker);
          distance.setText(dist == -1 ? "Onbekend" : String.format(getString(R.string.map_distance), dist));

        } else {
          EventManagerFactory.getManager().onButtonClicked("Home screen", "cluster selected");
          slidingPanel.setSlidingEnabled(true);
          // The list returned by the library is extended in place below and handed directly to
          // ClusterAdapter.
          List<Marker> markers = marker.getMarkers();

          // Appends the same marker twice, carrying DummyMarkerData; it is taken off the map at
          // once. Clicking these rows does nothing, because the item click handler below only acts
          // on Message or POI data.
          Marker dummyMarker = mMap.addMarker(new MarkerOptions().position(new LatLng(0.0, 0.0)).data(new DummyMarkerData()));
          dummyMarker.remove();
          markers.add(dummyMarker);
          markers.add(dummyMarker);

          // The adapter receives mMap as well as the markers of the tapped cluster.
          final ClusterAdapter adapter = new ClusterAdapter(getActivity().getBaseContext(), R.layout.list_cluster_item, markers, mMap);

          ListView clusterList = (ListView) getActivity().findViewById(R.id.clusterList);
          clusterList.setVisibility(View.VISIBLE);
          getActivity().findViewById(R.id.infoLongDescription).setVisibility(View.GONE);

          clusterList.setAdapter(adapter);

          // Opens the detail screen that matches the row's data type; rows with any other data,
          // such as DummyMarkerData, are ignored.
          clusterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
              Marker marker = adapter.getItem(position);
              Object markerData = marker.getData();

              if (markerData instanceof Message) {
                Intent messageIntent = new Intent(getActivity(), MessageDetailActivity.class);
                messageIntent.putExtra("message", (Message) markerData);
                startActivity(messageIntent);
              } else if (markerData instanceof POI) {
                Intent poiIntent = new Intent(getActivity(), POIDetailActivity.class);
                poiIntent.putExtra("poi", (POI) markerData);
                startActivity(poiIntent);
              }
            }
          });
        }

        // Showing the pane and moving the location button only when it is hidden keeps the button
        // from being animated up twice on consecutive taps.
        if (!slidingPanel.isPaneVisible()) {
          slidingPanel.showPane();
          animateLocationButton(true);
        }

        return true;
      }
    });


    mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
      @Override
      public void onMapClick(LatLng latLng) {
        // An anchored panel is collapsed but stays visible, so the button keeps its raised
        // position; only hiding the pane moves it back down.
        if (slidingPanel.isAnchored()) {
          slidingPanel.collapsePane();
        } else if (slidingPanel.isPaneVisible()) {
          slidingPanel.hidePane();
          animateLocationButton(false);
        }
        // The selection is reset on every map tap, whatever the panel state, and the search field
        // loses focus with the keyboard hidden.
        resetSelectedMarker();
        ((HomeActivity) getActivity()).getSearchMap().clearFocus();
        ((HomeActivity) getActivity()).hideKeyboard();
      }
    });

    mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
      @Override
      public void onCameraChange(CameraPosition cameraPosition) {
        // checkMapOnMyLocation reads getMyLocation without a null check, so it runs only once a
        // location fix exists.
        if (mMap.getMyLocation() != null) checkMapOnMyLocation(cameraPosition);

        // Cancel pending reloads and reload once the camera has been still for a second
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
          @Override
          public void run() {
            restartLoader();
          }
        }, 1000);
      }
    });

		/*
         * Map buttons
		 */
		// filter POIs button
		ImageView filter = (ImageView) getActivity().findViewById(R.id.ic_filter);
		filter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The map and panel are cleared before the filter screen opens; onResume reloads
				// both loaders when this fragment comes back.
				mMap.clear();
				slidingPanel.hidePane();
				animateLocationButton(false);
				Intent filterIntent = new Intent(getActivity(), FilterPOIActivity.class);
				startActivity(filterIntent);
			}
		});

		// setup clustering
		ClusteringSettings clusteringSettings = new ClusteringSettings();
		// Markers are added to the clustering as they come into view, and clusters are drawn
		// through ClusterOptionsProvider.
		clusteringSettings.addMarkersDynamically(true);
		clusteringSettings.clusterSize(74);
		clusteringSettings.clusterOptionsProvider(new ClusterOptionsProvider(getResources()));
		mMap.setClustering(clusteringSettings);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Returns the full display height in pixels, using Display.getSize where available and the
	 * older getHeight otherwise.
	 */
	private int getScreenHeight() {
		Display display = getActivity()
				.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		int higth;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			display.getSize(size);
			higth = size.y;
		} else {
			higth = display.getHeight();
		}
		return higth;
	}

	/**
	 * Shows the reset gps icon, location moved for more that 50 meters
	 * This might be a bit small, but screens are big..
	 *
	 * @param cameraPosition Current camera position
	 */
	private void checkMapOnMyLocation(CameraPosition cameraPosition) {
		// Compares the camera target with the device location using Constants.EARTH_RADIUS;
		// resetLocationIcon is called on every camera change beyond 0.05 units.
		GeoLocation camera = GeoLocation.fromDegrees(cameraPosition.target.latitude,
				cameraPosition.target.longitude);
		GeoLocation myPos = GeoLocation.fromDegrees(mMap.getMyLocation().getLatitude(),
				mMap.getMyLocation().getLongitude());
		if (camera.distanceTo(myPos, Constants.EARTH_RADIUS) > 0.05) {
			((HomeActivity) getActivity()).resetLocationIcon();
		}
	}

	/**
	 * Distance from the device to the marker in the unit of Constants.EARTH_RADIUS, rounded to two
	 * decimals; -1 means no location fix.
	 */
	private double calcDistance(Marker marker) {
		Location myLocation = mMap.getMyLocation();
		if (myLocation == null)
			return -1;

		GeoLocation from = GeoLocation.fromDegrees(myLocation.getLatitude(),
				myLocation.getLongitude());

		GeoLocation to = GeoLocation.fromDegrees(marker.getPosition().latitude, marker.getPosition().longitude);
		// radius of the earth in km
		return round(from.distanceTo(to, Constants.EARTH_RADIUS), 2);
	}

	/**
	 * new BigDecimal(double) keeps the exact binary value, so 3.14159 gives 3.14, and 2.675,
	 * stored slightly below 2.675, gives 2.67.
	 */
	private double round(double value, int places) {
		if (places < 0) throw new IllegalArgumentException();

		BigDecimal bd = new BigDecimal(value);
		bd = bd.setScale(places, BigDecimal.ROUND_HALF_UP);
		return bd.doubleValue();
	}

	/**
	 * With up = true the button and bezel move to 88 dp above their place; with false they move
	 * from there back to 0. At density 2.0, -88 dp is -176 px.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void animateLocationButton(boolean up) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			ObjectAnimator animationLocation;
			ObjectAnimator animationBezel;
			if (up) {
				// Each animation starts at a fixed value (0 going up, -88 dp going down) rather
				// than at the current translation.
				animationLocation = ObjectAnimator.ofFloat(mapLocationBtn, "translationY", 0,
						TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -88, getResources().getDisplayMetrics()));
				animationBezel = ObjectAnimator.ofFloat(bezel, "translationY", 0,
						TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -88, getResources().getDisplayMetrics()));
			} else {
				animationLocation = ObjectAnimator.ofFloat(mapLocationBtn, "translationY",
						TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -88, getResources().getDisplayMetrics()),
						0);
				animationBezel = ObjectAnimator.ofFloat(bezel, "translationY",
						TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -88, getResources().getDisplayMetrics()),
						0);
			}
			// Moving up takes 100 ms and moving down 150 ms, both decelerating.
			animationLocation.setDuration(up ? 100 : 150);
			animationBezel.setDuration(up ? 100 : 150);
			animationLocation.setInterpolator(new DecelerateInterpolator());
			animationBezel.setInterpolator(new DecelerateInterpolator());
			animationLocation.start();
			animationBezel.start();
		} else {
			// Older devices use bottom margins instead: 88 dp when raised and 8 dp at rest.
			RelativeLayout.LayoutParams paramsLocationBtn = (RelativeLayout.LayoutParams) mapLocationBtn.getLayoutParams();
			RelativeLayout.LayoutParams paramsBezel = (RelativeLayout.LayoutParams) bezel.getLayoutParams();
			paramsLocationBtn.setMargins(0, 0, 0,
					(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, up ? 88 : 8, getResources().getDisplayMetrics()));
			paramsBezel.setMargins(0, 0, 0,
					(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, up ? 88 : 8, getResources().getDisplayMetrics()));

			// reapply rules
			paramsLocationBtn.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			paramsLocationBtn.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			paramsBezel.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			paramsBezel.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			// Setting the layout parameters again makes the views lay out with the new margins.
			mapLocationBtn.setLayoutParams(paramsLocationBtn);
			bezel.setLayoutParams(paramsBezel);
		}

	}

	/**
	 * Restores the normal icon and anchor for POI and Message data. The field is set to null even
	 * when the data has any other type or no marker is selected.
	 */
	public void resetSelectedMarker() {
		if (selectedMarker != null) {
			Object markerData = selectedMarker.getData();

			if (markerData instanceof POI) {
				// set the POI to non-selected state
				final POI poi = (POI) markerData;
				selectedMarker.setIcon(BitmapDescriptorFactory.fromResource(poi.getPOIDrawable(false)));
				selectedMarker.setAnchor(0.5f, 0.5f);
			} else if (markerData instanceof Message) {
				// set the Message to non-selected state
				final Message m = (Message) markerData;
				selectedMarker.setIcon(BitmapDescriptorFactory.fromResource(m.getIconResourceId(false)));
				selectedMarker.setAnchor(1, 1);
			}
		}
		selectedMarker = null;
	}



	/**
	 * Removes only markers carrying Message data, so POI markers stay, then adds one marker per
	 * stored location of each message row; nothing happens before mMap is set.
	 */
	private void drawMessages(Cursor cursor) {
		if (mMap != null) {

			// first remove all existing messages markers
			List<Marker> showingMarkers = mMap.getMarkers();
			// mMap.getMarkers is read once, before any marker is removed.
			if (showingMarkers != null && showingMarkers.size() > 0) {
				for (Marker m : showingMarkers) {
					if (m.getData() instanceof Message) {
						m.remove();
					}
				}
			}

			if (cursor != null && cursor.getCount() > 0) {

				cursor.moveToFirst();
				Message detailedMessage = new Message(cursor);
				addMessageMarkers(detailedMessage);
				while (cursor.moveToNext()) {
					detailedMessage = new Message(cursor);
					addMessageMarkers(detailedMessage);
				}
			}
		}
	}

	/**
	 * Queries the locations of this message by message_id and adds one marker per row, so a
	 * message with three locations gets three markers with the same data.
	 */
	private void addMessageMarkers(Message message) {
		StringBuilder whereClause = new StringBuilder();
		whereClause.append("message_id");
		whereClause.append(" = ");
		whereClause.append(" ? ");

		String[] selectionArgs = new String[]{Integer.toString(message.getId())};

		// get locations of this message
		Cursor locationsCursor = getActivity().getContentResolver().query(BinnenvaartContentProvider.Locations4MessageContract.CONTENT_URI,
				BinnenvaartContentProvider.Locations4MessageContract.PROJECTION,
				whereClause.toString(),
				selectionArgs,
				null);

		if (locationsCursor != null && locationsCursor.getCount() > 0) {
			locationsCursor.moveToFirst();
			addMessageMarker(locationsCursor, message);
			while (locationsCursor.moveToNext()) {
				addMessageMarker(locationsCursor, message);
			}
		}
		// The locations cursor is closed here, after all its rows have been read.
		if (locationsCursor != null)
			locationsCursor.close();

	}

	/**
	 * Reads the location from the cursor's current row, so the caller must have moved the cursor
	 * to a valid row.
	 */
	private void addMessageMarker(Cursor cursor, Message message) {
		boolean selected = false;
		// A new marker counts as selected when the current selection is a message with the same
		// id; with several locations, selectedMarker ends on the last one added.
		if (selectedMarker != null
				&& selectedMarker.getData() instanceof Message
				&& ((Message) selectedMarker.getData()).getId() == message.getId()) {
			selected = true;
		}
		MessageLocation messageLocation = new MessageLocation(cursor);
		Marker marker = mMap.addMarker(new MarkerOptions().position(new LatLng(
				messageLocation.getLatitude(), messageLocation.getLongitude()))
				.icon(BitmapDescriptorFactory
						.fromResource(message.getIconResourceId(selected)))
				.anchor(1, 1).data(message));

		if (selected)
			selectedMarker = marker;
	}

	/**
	 * Adds one marker per row, then turns the loading progress off; with a null or empty cursor
	 * only the progress is switched off.
	 */
	private void drawPOIs(Cursor cursor) {
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			POI poi = new POI(cursor);
			addPOIMarker(poi);
			while (cursor.moveToNext()) {
				poi = new POI(cursor);
				addPOIMarker(poi);
			}

			((HomeActivity) (getActivity())).setLoadingProgress(false);

		}
		// getActivity is null when the fragment is detached, so the progress call is skipped then.
		if (getActivity() != null) // only call this is fragment is attached to an activity
			((HomeActivity) (getActivity())).setLoadingProgress(false);
	}

	private void addPOIMarker(POI poi) {
		boolean selected = false;
		// Matches the current selection by poi id, then draws the new marker with the selected
		// icon and makes it selectedMarker.
		if (selectedMarker != null && selectedMarker.getData() instanceof POI && ((POI) selectedMarker.getData()).getPoiId() == poi.getPoiId()) {
			selected = true;
		}
		LatLng poiPosition = new LatLng(poi.getLatitude(), poi.getLongitude());
		final Marker marker = mMap.addMarker(new MarkerOptions().position(poiPosition)
				.icon(BitmapDescriptorFactory.fromResource(poi.getPOIDrawable(selected)))
				.anchor(0.5f, 0.5f).data(poi));

		if (selected)
			selectedMarker = marker;
	}

	/**
	 * onPause cleared every marker, so messages are reloaded if loader 0 exists and POIs are
	 * reloaded unless loader 2 has never been created.
	 */
	@Override
	public void onResume() {
		super.onResume();
		mMap = getExtendedMap();
		if (getActivity().getSupportLoaderManager().getLoader(0) != null) {
			getActivity().getSupportLoaderManager().restartLoader(0, null, this);
		}
		if (!first) restartLoader();
	}


	@Override
	public void onPause() {
		super.onPause();
		// All markers are removed here; onResume draws them again from the loaders.
		mMap.clear();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mMap.clear();
	}

	// save the current camera position. Used to restore the correct position after fragment rotation
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The key must match the one read in onViewStateRestored.
		outState.putParcelable("camera_position", mMap.getCameraPosition());
		super.onSaveInstanceState(outState);
	}

	/**
	 * Restores the map position after fragment rotation.
	 */
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// Note: You can get 'null' when fragment is started
		if (savedInstanceState != null && mMap != null) {
			// Supposing that there is a map in the UI
			if (savedInstanceState.containsKey("camera_position")) {
				// The saved position is animated to rather than set, so the camera change listener
				// fires and reloads POIs for the restored region.
				CameraUpdate mCamUpd = CameraUpdateFactory.newCameraPosition(
						(CameraPosition) savedInstanceState.get("camera_position"));
				mMap.animateCamera(mCamUpd);
			}
		}
	}

	/**
	 * Id 0 builds the message query from the checked message filters; id 2 builds the POI query
	 * from all checked filters and the region in args.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader cl = null;

		switch (id) {

			case 0: // load messages
				// Selects the filter rows for the two message filter names that are checked
				// (checked = 1); the four arguments fill the four placeholders in order.
				StringBuilder whereClauseFilter = new StringBuilder();
				whereClauseFilter.append(" ( ");
				whereClauseFilter.append("filter_name");
				whereClauseFilter.append(" = ");
				whereClauseFilter.append(" ? ");
				whereClauseFilter.append(" AND ");
				whereClauseFilter.append("checked");
				whereClauseFilter.append(" = ");
				whereClauseFilter.append(" ? ");
				whereClauseFilter.append(" ) ");
				whereClauseFilter.append(" OR ");
				whereClauseFilter.append(" ( ");
				whereClauseFilter.append("filter_name");
				whereClauseFilter.append(" = ");
				whereClauseFilter.append(" ? ");
				whereClauseFilter.append(" AND ");
				whereClauseFilter.append("checked");
				whereClauseFilter.append(" = ");
				whereClauseFilter.append(" ? ");
				whereClauseFilter.append(" ) ");
				String[] selectionArgsFilter = new String[]{"FTM", "1", "WRM", "1"};

				// get the checked message filters
				Cursor selectedFilterCursor = getActivity().getContentResolver().query(BinnenvaartContentProvider.FilterContract.CONTENT_URI,
						BinnenvaartContentProvider.FilterContract.PROJECTION, whereClauseFilter.toString(), selectionArgsFilter, null);

				// With no checked message filter, cl stays null and no message loader is created.
				if (selectedFilterCursor != null && selectedFilterCursor.moveToFirst()) {

					StringBuilder where = new StringBuilder();
					// One argument per checked filter. Two checked rows give "type = ? OR type =
					// ?" with both filter names as arguments.
					String[] selectionArg = new String[selectedFilterCursor.getCount()];

					int counter = 0;
					while (!selectedFilterCursor.isAfterLast()) {
						where.append("type");
						where.append(" = ");
						where.append(" ? ");
						selectionArg[counter++] =
								selectedFilterCursor.getString(selectedFilterCursor.getColumnIndex("filter_name"));
						// OR is appended between conditions but not after the last row, so the
						// clause never ends in a dangling OR.
						if (!selectedFilterCursor.isLast())
							where.append(" OR ");

						selectedFilterCursor.moveToNext();
					}

					cl = new CursorLoader(getActivity().getBaseContext(),
							BinnenvaartContentProvider.MessageContract.CONTENT_URI,
							BinnenvaartContentProvider.MessageContract.PROJECTION, where.toString(), selectionArg, null);
				}
				if (selectedFilterCursor != null) selectedFilterCursor.close();
				break;
			case 2: // for poi's
				// A POI query needs both corners of the visible region; without them cl stays
				// null.
				if (args != null) {
					LatLng leftTop = args.getParcelable("left_top");
					LatLng rightBottom = args.getParcelable("right_bottom");
					if (leftTop != null && rightBottom != null) {
						StringBuilder where = new StringBuilder();

						whereClauseFilter = new StringBuilder();
						whereClauseFilter.append("checked");
						whereClauseFilter.append(" = ");
						whereClauseFilter.append(" ? ");
						selectionArgsFilter = new String[1];
						selectionArgsFilter[0] = "1";

						// get all active filters
						selectedFilterCursor = getActivity().getContentResolver().query(BinnenvaartContentProvider.FilterContract.CONTENT_URI,
								BinnenvaartContentProvider.FilterContract.PROJECTION,
								whereClauseFilter.toString(), selectionArgsFilter, null);

						// create the selectionargs array
						// if no filter is checked, a single type = 'no_pois' condition is used so the query returns no POIs
						String[] selectionArg = new String[selectedFilterCursor.getCount() == 0 ? 5 : selectedFilterCursor.getCount() + 4];

						int counter = 0;
						where.append(" ( ");
						if (selectedFilterCursor.moveToFirst()) {
							while (!selectedFilterCursor.isAfterLast()) {
								where.append("type");
								where.append(" = ");
								where.append(" ? ");
								selectionArg[counter++] =
										selectedFilterCursor.getString(selectedFilterCursor.getColumnIndex("filter_name"));
								if (!selectedFilterCursor.isLast())
									where.append(" OR ");

								selectedFilterCursor.moveToNext();
							}

						} else {
							where.append("type");
							where.append(" = ");
							where.append(" ? ");
							selectionArg[counter++] = "no_pois";
						}
						selectedFilterCursor.close();

						where.append(" ) ");
						where.append(" AND ");

						// search for all POIs inside the currently shown area
						where.append(" ? ");
						where.append(" <= ");
						where.append("longitude");
						where.append(" AND ");
						where.append("longitude");
						where.append(" <= ");
						where.append(" ? ");
						where.append(" AND ");
						where.append(" ? ");
						where.append(" <= ");
						where.append("latitude");
						where.append(" AND ");
						where.append("latitude");
						where.append(" <= ");
						where.append(" ? ");
						// Argument order follows the placeholders: farLeft longitude ≤ longitude ≤
						// nearRight longitude, then nearRight latitude ≤ latitude ≤ farLeft
						// latitude. farLeft is thus taken as the north-west corner and nearRight
						// as the south-east.
						selectionArg[counter++] = Double.toString(leftTop.longitude);
						selectionArg[counter++] = Double.toString(rightBottom.longitude);
						selectionArg[counter++] = Double.toString(rightBottom.latitude);
						selectionArg[counter] = Double.toString(leftTop.latitude);

						cl = new CursorLoader(getActivity().getBaseContext(),
								BinnenvaartContentProvider.POIContract.CONTENT_URI,
								BinnenvaartContentProvider.POIContract.PROJECTION, where.toString(), selectionArg, null);
					}
				}

				break;

		}
		return cl;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

		// Dispatches by loader id; id 0 redraws messages, and id 2 rebuilds the map from the new
		// POI rows.
		switch (loader.getId()) {
			case 0:
				drawMessages(cursor);
				break;
			case 2:
				// With more than 3500 POIs the map keeps its current markers and only the progress
				// is stopped.
				if (cursor.getCount() > 3500) {
					// to many points to display in map
					((HomeActivity) (getActivity())).setLoadingProgress(false);
				} else {
					// The selection is dropped and all markers cleared. initLoader on the existing
					// message loader delivers its last cursor again, so messages are drawn again
					// before the POIs.
					selectedMarker = null;
					mMap.clear();
					getActivity().getSupportLoaderManager().initLoader(0, null, this);
					drawPOIs(cursor);
				}
				break;
		}
	}

	/**
	 * A reset message loader removes message markers; a reset POI loader only switches the loading
	 * progress off.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		switch (loader.getId()) {
			case 0:
				drawMessages(null);
				break;
			case 2:
				drawPOIs(null);
				break;
		}
	}

	/**
	 * Reads the visible region and starts loader 2 with its far-left and near-right corners; does
	 * nothing while the fragment is detached.
	 */
	private void restartLoader() {
		if (getActivity() != null) {
			((HomeActivity) (getActivity())).setLoadingProgress(true);
			// Get get the corner coordinates if the map and fetch the pois inside these coordinates
			VisibleRegion visibleRegion = mMap.getProjection().getVisibleRegion();
			LatLng topLeft = visibleRegion.farLeft;
			LatLng bottomRight = visibleRegion.nearRight;
			Bundle bundle = new Bundle();
			bundle.putParcelable("left_top", topLeft);
			bundle.putParcelable("right_bottom", bottomRight);
			// The first call creates loader 2 and clears first; later calls restart it so the new
			// bounds are used.
			if (first) {
				getActivity().getSupportLoaderManager().initLoader(2, bundle, this);
				first = false;
			} else
				getActivity().getSupportLoaderManager().restartLoader(2, bundle, this);
		}
	}
}
