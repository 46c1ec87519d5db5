/*
 * Shows location rows with a title, a city, an optional terminal code and a location code.
 * bindView finds the child views by id on every bind and fills them from cursor columns. newView
 * only inflates the layout given to the constructor.
 */
package com.talvolin.connekt.binnenvaart.view.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvolin.connekt.binnenvaart.R;

public class LocationsAdapter extends CursorAdapter {
	
	private final static String TAG = LocationsAdapter.class.getSimpleName();

	private int resourceId;
	
	private final LayoutInflater layoutInflater;

	public LocationsAdapter(Context context, Cursor c, boolean autoRequery, int resourceId) {
		super(context, c, autoRequery);
		this.resourceId = resourceId;
		this.layoutInflater = LayoutInflater.from(context);
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView harborName = (TextView) view.findViewById(R.id.harborName);
		TextView harborCity = (TextView) view.findViewById(R.id.harborCity);
		
		TextView harborTerminalCode = (TextView) view
				.findViewById(R.id.harborTerminalCode);
		TextView harborLocationCode = (TextView) view
				.findViewById(R.id.harborLocationCode);
		
		String harborNameString = cursor.getString(cursor.getColumnIndex("terminal_name"));
		
		// With no terminal_name the title falls back to the name column. For example,
		// terminal_name null and name "Utrecht" shows "Utrecht" as both title and city.
		if(harborNameString == null) {
			harborName.setText(cursor.getString(cursor.getColumnIndex("name")));
		} else {
			harborName.setText(harborNameString);
		}
		
		harborCity.setText(cursor.getString(cursor.getColumnIndex("name")));

		// TextUtils.isEmpty treats null and "" alike and hides the line. The VISIBLE branch
		// restores it for a recycled view that had hidden it.
		if(TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("terminal_code")))) {
			harborTerminalCode.setVisibility(View.GONE);
		} else {
			harborTerminalCode.setVisibility(View.VISIBLE);
			
			harborTerminalCode
					.setText(String
							.format(context
									.getString(R.string.search_locations_terminal_code),
									cursor.getString(cursor
											.getColumnIndex("terminal_code"))));
		}

		// The location code line is always shown, with the code column substituted into the
		// resource format.
		harborLocationCode.setText(String.format(
				context.getString(R.string.search_locations_location_code),
				cursor.getString(cursor.getColumnIndex("code"))));
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {  
    	return layoutInflater.inflate(resourceId, parent, false);
    }
}
