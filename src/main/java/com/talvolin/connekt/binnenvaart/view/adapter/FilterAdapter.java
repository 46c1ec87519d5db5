/*
 * Shows one row per filter from a cursor, each with a checkbox, a localized name and an icon, and
 * writes the checkbox state back through the content provider when the user taps it. newView only
 * inflates the layout given to the constructor, and bindView builds a ViewHolder tag the first
 * time a row is bound and reuses it afterwards. A tap logs an analytics event and then updates the
 * "checked" column of the row whose filter_name matches. The list shows the change only when its
 * cursor is refreshed or observes the provider. translateName maps each stored filter key to a
 * string resource.
 */
package com.talvolin.connekt.binnenvaart.view.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvolin.analytics.core.EventManagerFactory;
import com.talvolin.connekt.binnenvaart.R;
import com.talvolin.connekt.binnenvaart.bo.POI;
import com.talvolin.connekt.binnenvaart.db.BinnenvaartContentProvider;

public class FilterAdapter extends CursorAdapter {

	/**
	 * Layout resource that newView inflates for every row.
	 */
	private int resourceId;

	/**
	 * Used by translateName and by the click listener's content resolver, which run outside
	 * bindView's own context argument.
	 */
	private Context context;
	private LayoutInflater layoutInflater;

	public FilterAdapter(Context context, Cursor c, int flags, int resourceId) {
		super(context, c, flags);

		this.resourceId = resourceId;
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public void bindView(View convertView, Context context, Cursor cursor) {
		final String filterName;
		
		final ViewHolder viewHolder;
		
		// Views from newView arrive with no tag, so the holder is built here on the first bind and
		// attached; later binds of a recycled view skip the findViewById calls.
		if(convertView.getTag() != null && convertView.getTag() instanceof ViewHolder) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			viewHolder = new ViewHolder();
			viewHolder.checkbox = (CheckBox) convertView
					.findViewById(R.id.checkBox);
			viewHolder.image = (ImageView) convertView
					.findViewById(R.id.filterIcon);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.filterName);
			
			convertView.setTag(viewHolder);
		}

		// Final so that the click listener below updates the filter this row showed at bind time,
		// even after the cursor has moved on to other rows.
		filterName = cursor.getString(cursor.getColumnIndex("filter_name"));

		// A stored 1 shows the box checked; any other value, including 0, shows it unchecked.
		viewHolder.checkbox.setChecked(cursor.getInt(cursor
				.getColumnIndex("checked")) == 1);
		viewHolder.name.setText(translateName(filterName));
		viewHolder.image.setImageResource(POI.getFilterDrawable(filterName));

		// Each bind replaces the previous listener, so a recycled checkbox never writes to the
		// filter of the row it showed before.
		viewHolder.checkbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logged on every tap, before the write, whether the box was checked or cleared.
				EventManagerFactory.getManager().onButtonClicked("Filter POI screen", String.format("filter %s selected",filterName));

				final CheckBox checkBoxView = (CheckBox) v;

				ContentValues contentValues = new ContentValues();
				// The CheckBox has already toggled when onClick runs, so isChecked gives the new
				// state: a tap that checks the box stores 1, and a tap that clears it stores 0.
				contentValues.put("checked", checkBoxView.isChecked() ? 1 : 0);

				// The name goes in as a bound argument for the placeholder, not spliced into the
				// selection text.
				StringBuilder where = new StringBuilder();

				where.append("filter_name");
				where.append(" = ");
				where.append(" ? ");

				String[] whereArgs = { filterName };

				// Every row with this filter_name is updated; zero matches leaves the table
				// unchanged.
				FilterAdapter.this.context.getContentResolver().update(
						BinnenvaartContentProvider.FilterContract.CONTENT_URI,
						contentValues, where.toString(), whereArgs);
			}
		});
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return layoutInflater.inflate(resourceId, parent, false);
	}

	/**
	 * Compares case-insensitively, so "lock" and "LOCK" both give filters_lock. A name not in the
	 * chain returns the empty string and leaves the row label blank. A null name throws
	 * NullPointerException at the first equalsIgnoreCase.
	 */
	private String translateName(String name) {
		String translatedName = "";

		if (name.equalsIgnoreCase("VinHarbour")) {
			translatedName = context.getString(R.string.filters_harbour);
		} else if (name.equalsIgnoreCase("Bridge")) {
			translatedName = context.getString(R.string.filters_bridge);
		} else if (name.equalsIgnoreCase("BunkerStation")) {
			translatedName = context.getString(R.string.filters_bunker);
		} else if (name.equalsIgnoreCase("CarDropoff")) {
			translatedName = context.getString(R.string.filters_car);
		} else if (name.equalsIgnoreCase("ExceptNavStructure")) {
			translatedName = context.getString(R.string.filters_art);
		} else if (name.equalsIgnoreCase("FerryLandingPoint")) {
			translatedName = context.getString(R.string.filters_ferry);
		} else if (name.equalsIgnoreCase("FishingHarbour")) {
			translatedName = context.getString(R.string.filters_fish);
		} else if (name.equalsIgnoreCase("HighVoltageLine")) {
			translatedName = context.getString(R.string.filters_power);
		} else if (name.equalsIgnoreCase("KilometerMark")) {
			translatedName = context.getString(R.string.filters_km);
		} else if (name.equalsIgnoreCase("Lock")) {
			translatedName = context.getString(R.string.filters_lock);
		} else if (name.equalsIgnoreCase("ServiceHarbour")) {
			translatedName = context.getString(R.string.filters_service);
		} else if (name.equalsIgnoreCase("TouristHarbour")) {
			translatedName = context.getString(R.string.filters_marina);
		} else if (name.equalsIgnoreCase("Berth")) {
			translatedName = context.getString(R.string.filters_berth);
		} else if (name.equalsIgnoreCase("PushTowAnchorage")) {
			translatedName = context.getString(R.string.filters_turning);
		} else if (name.equalsIgnoreCase("NwbHarbour")) {
			translatedName = context.getString(R.string.filters_nwb);
		} else if (name.equalsIgnoreCase("TrailerSlipway")) {
			translatedName = context.getString(R.string.filters_trailer);
		} else if (name.equalsIgnoreCase("WaitingArea")) {
			translatedName = context.getString(R.string.filters_wait);
		} else if (name.equalsIgnoreCase("WRM")) {
			translatedName = context.getString(R.string.filters_water);
		} else if (name.equalsIgnoreCase("FTM")) {
			translatedName = context.getString(R.string.filters_ship);
		}

		return translatedName;
	}
	
	/**
	 * Cached child views of one row, stored as that row view's tag.
	 */
	private static class ViewHolder {
		CheckBox checkbox;
		ImageView image;
		TextView name;
	}
}
