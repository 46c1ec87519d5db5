/*
 * Shows the point-of-interest filters stored in the content provider as a list. onCreate starts
 * loader 0; its callbacks query every filter row with the contract's projection, hand the cursor
 * to the FilterAdapter and clear it on reset. The up button closes the screen.
 */
package com.talvolin.connekt.binnenvaart.activity;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;
import com.talvolin.analytics.core.EventManagerFactory;
import com.talvolin.connekt.binnenvaart.ActionBarTypefaceHelper;
import com.talvolin.connekt.binnenvaart.R;
import com.talvolin.connekt.binnenvaart.activity.base.BaseSherlockFragmentActivity;
import com.talvolin.connekt.binnenvaart.db.BinnenvaartContentProvider;
import com.talvolin.connekt.binnenvaart.view.adapter.FilterAdapter;

public class FilterPOIActivity extends BaseSherlockFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	private static final String TAG = FilterPOIActivity.class.getSimpleName();

	private FilterAdapter filterAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ac_filter_poi);

		ActionBarTypefaceHelper.setActionBarTitleAndFont(this, getString(R.string.filters_title));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		EventManagerFactory.getManager().onPageView("Filter POI screen");

		ListView filterList = (ListView) findViewById(R.id.filterList);

		// Loader id 0 is the only loader here; args are null because onCreateLoader ignores them.
		getSupportLoaderManager().initLoader(0, null, this);
		// The adapter starts with no cursor and is filled by onLoadFinished.
		filterAdapter = new FilterAdapter(this, null, 0, R.layout.list_filter);
		filterList.setAdapter(filterAdapter);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			result = true;
			break;

		default:
			// Any item other than home is logged as an error and passed to the base class, whose
			// result is returned.
			Log.e(TAG, "Invalid menu item" + item);
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// There is no selection or sort order, so every filter row comes back in the provider's
		// default order.
		CursorLoader loader = new CursorLoader(this,
		                                       BinnenvaartContentProvider.FilterContract.CONTENT_URI,
		                                       BinnenvaartContentProvider.FilterContract.PROJECTION,
		                                       null,
		                                       null,
		                                       null);
		return loader;
	}

	@SuppressLint("NewApi")
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// From Honeycomb on, swapCursor replaces the cursor without closing the old one and leaves
		// that to the loader; older versions use changeCursor, which closes the previous cursor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			filterAdapter.swapCursor(cursor);
		} else {
			filterAdapter.changeCursor(cursor);
		}

	}

	@SuppressLint("NewApi")
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Drops the adapter's reference to the cursor the loader is about to release.
			filterAdapter.swapCursor(null);
		} else {
			filterAdapter.changeCursor(null);
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Ends the page view started in onCreate.
		EventManagerFactory.getManager().onEndPageView("Filter POI screen");
	}

}
