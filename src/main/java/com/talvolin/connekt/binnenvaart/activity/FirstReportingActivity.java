/*
 * Lets the user pick the authority for a first report near the departure location and returns it
 * to the caller. The intent extras must hold a Location under "location_departure". onCreate
 * passes these extras to LOADER_FIRST_5_CHARS; if that loader finds no rows, onLoadFinished
 * replaces it with LOADER_FIRST_2_CHARS. Tapping a row wraps it in an Authority and finishes with
 * RESULT_OK.
 */
package com.talvolin.connekt.binnenvaart.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talvolin.connekt.binnenvaart.ActionBarTypefaceHelper;
import com.talvolin.connekt.binnenvaart.R;
import com.talvolin.connekt.binnenvaart.activity.base.BaseSherlockFragmentActivity;
import com.talvolin.connekt.binnenvaart.bo.Authority;
import com.talvolin.connekt.binnenvaart.bo.Location;
import com.talvolin.connekt.binnenvaart.db.BinnenvaartContentProvider;
import com.talvolin.connekt.binnenvaart.view.adapter.FirstReportAdapter;

public class FirstReportingActivity extends BaseSherlockFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	private FirstReportAdapter firstReportAdapter;
	/**
	 * Loader ids; each one also sets how many leading characters of the location code form the
	 * search key.
	 */
	private final static int LOADER_FIRST_5_CHARS = 0;
	private final static int LOADER_FIRST_2_CHARS = 1;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_first_report);

		ActionBarTypefaceHelper.setActionBarTitleAndFont(this, getString(R.string.select_ship_first_report));
		ListView firstReportList = (ListView) findViewById(R.id.firstReportList);

		firstReportAdapter = new FirstReportAdapter(getBaseContext(), null);
		firstReportList.setAdapter(firstReportAdapter);

		firstReportList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter item is its cursor moved to the tapped row, so Authority reads that
				// row's columns.
				Cursor cursor = (Cursor) firstReportAdapter.getItem(position);
				Authority authority = new Authority(cursor);

				Intent returnIntent = new Intent();
				// The caller reads the chosen authority from the result extra "first_report".
				returnIntent.putExtra("first_report", authority);
				setResult(RESULT_OK, returnIntent);
				finish();

			}
		});

		getSupportLoaderManager().initLoader(LOADER_FIRST_5_CHARS, getIntent().getExtras(), this);

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Location location = (Location) args.get("location_departure");

		String[] projection = null;
		//Create the where clause
		StringBuilder selection = new StringBuilder();
		selection.append("location_code");
		String[] selectionArgs = new String[1];

		// For a location code "ABCDE12", loader 0 searches for "ABCDE" and loader 1 for "AB"; the
		// code must have at least as many characters as the loader takes, or subSequence throws.
		switch (id) {
			case LOADER_FIRST_2_CHARS:
				selectionArgs[0] = location.getCode().subSequence(0,2) + "";
				break;
			case LOADER_FIRST_5_CHARS:
				selectionArgs[0] = location.getCode().subSequence(0,5) + "";
				break;
		}

		// Produces "location_code =  ? " with the prefix as its only argument, so a row matches
		// only when its stored code equals the prefix exactly.
		selection.append(" = ");
		selection.append(" ? ");

		//Create the orderBy clause
		StringBuilder orderBy = new StringBuilder();
		orderBy.append("name");
		orderBy.append(" ASC ");

		// A null projection asks the provider for all columns; the results are sorted by name in
		// ascending order.
		CursorLoader searchLoader = new CursorLoader(this,
		                                             BinnenvaartContentProvider.CONTENT_URI_SEARCH_AUTHORITIES,
		                                             projection,
		                                             selection.toString(),
		                                             selectionArgs,
		                                             orderBy.toString());

		return searchLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Fall back to matching on the first two characters only when the five-character search finds nothing
		if(cursor.getCount() == 0 && loader.getId() == LOADER_FIRST_5_CHARS) {
			// The five-character loader is destroyed so its empty result is never shown; the
			// two-character result is shown even if it is empty.
			getSupportLoaderManager().destroyLoader(LOADER_FIRST_5_CHARS);
			getSupportLoaderManager().initLoader(LOADER_FIRST_2_CHARS, getIntent().getExtras(), this);
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				firstReportAdapter.swapCursor(cursor);
			} else {
				firstReportAdapter.changeCursor(cursor);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			firstReportAdapter.swapCursor(null);
		} else {
			firstReportAdapter.changeCursor(null);
		}
	}
}
