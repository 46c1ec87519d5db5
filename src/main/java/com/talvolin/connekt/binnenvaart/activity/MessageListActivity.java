/*
 * Lists stored messages of type "FTM", newest first, and refreshes them from the server around the
 * device's last known location. A CursorLoader reads the rows from the content provider into the
 * adapter, so the spice request listener never touches the list itself. A refresh starts either
 * when the location client connects after onStart or when the user swipes down. fetchMessages
 * sends the first page at offset 0, and each successful page listener queues the next offset until
 * the server's row count is reached. The swipe spinner is cleared only at that end, on a failure,
 * or when no location is known.
 */
package com.talvolin.connekt.binnenvaart.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.talvolin.analytics.core.EventManagerFactory;
import com.talvolin.connekt.binnenvaart.ActionBarTypefaceHelper;
import com.talvolin.connekt.binnenvaart.Constants;
import com.talvolin.connekt.binnenvaart.R;
import com.talvolin.connekt.binnenvaart.activity.base.BaseSherlockFragmentActivity;
import com.talvolin.connekt.binnenvaart.bo.Message;
import com.talvolin.connekt.binnenvaart.bo.MessageJson;
import com.talvolin.connekt.binnenvaart.bo.ris.PostMessages;
import com.talvolin.connekt.binnenvaart.db.BinnenvaartContentProvider;
import com.talvolin.connekt.binnenvaart.map.BoundingBox;
import com.talvolin.connekt.binnenvaart.map.GeoLocation;
import com.talvolin.connekt.binnenvaart.service.AFLConnektRetrofitSpiceService;
import com.talvolin.connekt.binnenvaart.service.request.connekt.ConnektMessagesRetrofitSpiceRequest;
import com.talvolin.connekt.binnenvaart.view.adapter.MessagesAdapter;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class MessageListActivity extends BaseSherlockFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor>,
		AdapterView.OnItemClickListener, GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener {

	private static final String TAG = MessageListActivity.class.getSimpleName();
	/**
	 * Request code handed to the Play services error dialog for the resolution activity it may
	 * start.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private MessagesAdapter messagesAdapter;
	private LocationClient locationClient;
	private SwipeRefreshLayout swipeLayout;

	/**
	 * Built with the activity, started in onStart and stopped in onStop, so page requests run only
	 * while the screen is visible.
	 */
	private SpiceManager spiceContentManager = new SpiceManager(AFLConnektRetrofitSpiceService.class);

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_messages);
		ActionBarTypefaceHelper.setActionBarTitleAndFont(this, getString(R.string.messages_title));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		EventManagerFactory.getManager().onPageView("Message list screen");

		// Inflated without a parent and attached over the content at the addContentView call
		// below, so it fills the screen whenever the list has no rows.
		TextView emptyView = (TextView) LayoutInflater.from(getBaseContext()).inflate(R.layout.messages_empty, null, false);

		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		swipeLayout.setColorScheme(R.color.indicator_background, R.color.bg_actionbar_blue, R.color.indicator_background,
				R.color.bg_actionbar_blue);

		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				fetchMessages();
			}
		});

		// Loader id 0 is the only one; onCreateLoader ignores the id and always builds the same
		// query.
		getSupportLoaderManager().initLoader(0, null, this);
		// Starts with no cursor; rows appear once onLoadFinished hands over the loader's cursor.
		messagesAdapter = new MessagesAdapter(this, null, 0, R.layout.list_message);
		SwingBottomInAnimationAdapter swingInAnimationAdapter = new SwingBottomInAnimationAdapter(messagesAdapter);
		ListView messages = (ListView) findViewById(R.id.messagesList);
		// The animation wrapper needs the list view itself to animate rows as they scroll in.
		swingInAnimationAdapter.setAbsListView(messages);
		addContentView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		messages.setEmptyView(emptyView);
		messages.setAdapter(swingInAnimationAdapter);
		messages.setOnItemClickListener(this);

		// Without Play services locationClient stays null, so onStart skips connect and a swipe
		// refresh ends at once with the error toast.
		if (playServicesAvailable()) {
			locationClient = new LocationClient(this, this, this);
		}
	}

	/**
	 * Builds a bounding box from the last fix via boundingCoordinates(50, EARTH_RADIUS), taking
	 * its two returned corners in order, and requests the first page at offset 0 with cache key
	 * "messages_0".
	 */
	private void fetchMessages() {
		// Without Play services there is no location client and thus no location
		Location currentLocation = locationClient != null ? locationClient.getLastLocation() : null;
		// Also null while the client has no fix yet; the spinner is stopped here because no
		// listener will run to stop it.
		if (currentLocation == null) {
			Toast.makeText(this, this.getString(R.string.error_fetch_messages), Toast.LENGTH_LONG).show();
			swipeLayout.setRefreshing(false);
		} else {
			GeoLocation[] coordinates = GeoLocation.fromDegrees(currentLocation.getLatitude(), currentLocation.getLongitude())
					.boundingCoordinates(50, Constants.EARTH_RADIUS);
			BoundingBox box = new BoundingBox(coordinates[0], coordinates[1]);
			PostMessages postReferenceMessages = new PostMessages("demo-client", "NL", true, box, 0, 0);
			ConnektMessagesRetrofitSpiceRequest messagesRetrofitSpiceRequest = new ConnektMessagesRetrofitSpiceRequest(this,
					postReferenceMessages);
			// The cache key carries the offset, so each page is cached on its own for one minute
			// and a repeat within that minute may be answered from cache.
			spiceContentManager.execute(messagesRetrofitSpiceRequest, "messages_0", DurationInMillis.ONE_MINUTE,
					new MessagesSpiceRequestListener(0));
		}
	}

	/**
	 * True only for SUCCESS; a recoverable error also shows the resolution dialog, but the result
	 * is false either way.
	 */
	private boolean playServicesAvailable() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			}
			return false;
		}
		return true;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		// The cursor adapter returns its cursor moved to that row, so Message reads the clicked
		// row's columns before the cursor moves on.
		Message message = new Message((Cursor) messagesAdapter.getItem(position));
		Intent myIntent = new Intent(MessageListActivity.this, MessageDetailActivity.class);
		myIntent.putExtra("message", message);
		MessageListActivity.this.startActivity(myIntent);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			Log.e(TAG, "Invalid menu item" + item);
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
		// Builds the parameterised selection "type = ?" with "FTM" bound as the argument, and
		// sorts by date_issued descending so the newest message comes first.
		StringBuilder selection = new StringBuilder();
		selection.append("type");
		selection.append(" = ");
		selection.append(" ? ");
		String selectionArgs[] = new String[] { "FTM" };

		StringBuilder sortOrder = new StringBuilder();
		sortOrder.append("date_issued");
		sortOrder.append(" DESC ");
		return new CursorLoader(this, BinnenvaartContentProvider.MessageContract.CONTENT_URI,
				BinnenvaartContentProvider.MessageContract.PROJECTION, selection.toString(), selectionArgs,
				sortOrder.toString());
	}

	@SuppressLint("NewApi")
	@Override
	public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
		// swapCursor leaves the old cursor open for the loader to close, while changeCursor closes
		// it itself.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			messagesAdapter.swapCursor(data);
		} else {
			messagesAdapter.changeCursor(data);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onLoaderReset(final Loader<Cursor> loader) {
		// Drops the cursor so the adapter stops reading one the loader is about to close.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			messagesAdapter.swapCursor(null);
		} else {
			messagesAdapter.changeCursor(null);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (locationClient != null) {
			// Connecting is asynchronous; success arrives in onConnected, which starts the first
			// fetch.
			locationClient.connect();
		}
		spiceContentManager.start(this);
	}

	@Override
	protected void onStop() {
		if (spiceContentManager != null) {
			spiceContentManager.shouldStop();
		}
		// After disconnect() is called, the client is considered "dead".
		if (locationClient != null) {
			locationClient.disconnect();
		}
		super.onStop();
		// Closes the page view that onCreate opened.
		EventManagerFactory.getManager().onEndPageView("Message list screen");
	}

	@Override
	public void onConnected(final Bundle bundle) {
		// Every connection, including each one after returning to the screen, starts a fresh
		// fetch.
		fetchMessages();
	}

	@Override
	public void onDisconnected() {
		Log.i(TAG, "onDisconnected");
	}

	@Override
	public void onConnectionFailed(final ConnectionResult connectionResult) {
		Log.e(TAG, "onConnectionFailed");
	}

	/**
	 * One listener per page, holding the offset its page was requested from so the next offset can
	 * be computed.
	 */
	private final class MessagesSpiceRequestListener implements RequestListener<MessageJson> {

		// The offset this listener's page was asked from
		private final int offset;

		MessagesSpiceRequestListener(final int offset) {
			this.offset = offset;
		}

		@Override
		public void onRequestFailure(final SpiceException e) {
			Log.e(TAG, "Request failed: " + e.getMessage());
			swipeLayout.setRefreshing(false);
		}

		@Override
		public void onRequestSuccess(final MessageJson messageJson) {
			if (messageJson != null) {
				int numRows = messageJson.getNumRows();
				// Example: numRows 45 with pages of 20 gives offsets 0, 20 and 40; the last page
				// brings 5 rows, 40 + 5 = 45 is not below 45, so the chain stops.
				int nextRequestOffset = offset + messageJson.getMessages().size();
				// Keep requesting pages until all rows have been fetched
				if (nextRequestOffset < numRows) {
					// Later pages reuse the box returned by the server instead of recomputing it
					// from the location.
					BoundingBox boundingBox = messageJson.getBoundingBox();
					PostMessages postReference = new PostMessages("demo-client", "NL", true, boundingBox, 0, nextRequestOffset);
					ConnektMessagesRetrofitSpiceRequest request = new ConnektMessagesRetrofitSpiceRequest(
							MessageListActivity.this, postReference);
					spiceContentManager.execute(request, "messages_" + nextRequestOffset, DurationInMillis.ONE_MINUTE,
							new MessagesSpiceRequestListener(nextRequestOffset));
				} else {
					swipeLayout.setRefreshing(false);
				}
			} else {
				swipeLayout.setRefreshing(false);
			}
		}
	}

}
