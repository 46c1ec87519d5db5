/*
 * Shows ship rows with a name, nationality, length, width and capacity. newView inflates the given
 * layout and stores a ViewHolderShip as its tag, and bindView reads that tag. Any layout passed in
 * must therefore contain all five ids that newView looks up. With autoRequery false the adapter
 * does not requery when its data changes, so new data has to come in as a new cursor.
 */
package com.talvolin.connekt.binnenvaart.view.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvolin.connekt.binnenvaart.R;

public class ShipAdapter extends CursorAdapter {

	private final static String TAG = ShipAdapter.class.getSimpleName();

	private LayoutInflater layoutInflater;

	private int resourceId;

	public ShipAdapter(Context context, Cursor cursor, int resourceId) {
		super(context, cursor, false);

		this.resourceId = resourceId;

		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolderShip viewHolder = (ViewHolderShip) view.getTag();

		viewHolder.name.setText(cursor.getString(cursor.getColumnIndex("name")));
		viewHolder.nationality.setText(cursor.getString(cursor
				.getColumnIndex("nationality")));
		// Each dimension is read as a string and placed into its own resource format, e.g. length
		// "110" into ship_length.
		viewHolder.length.setText(String.format(
				context.getString(R.string.ship_length),
				cursor.getString(cursor.getColumnIndex("length"))));
		viewHolder.width.setText(String.format(
				context.getString(R.string.ship_width),
				cursor.getString(cursor.getColumnIndex("width"))));
		viewHolder.capacity.setText(String.format(
				context.getString(R.string.ship_capacity),
				cursor.getString(cursor.getColumnIndex("capacity"))));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = layoutInflater.inflate(resourceId, parent, false);

		ViewHolderShip viewHolder = new ViewHolderShip();

		viewHolder.name = (TextView) view.findViewById(R.id.shipName);
		viewHolder.nationality = (TextView) view
				.findViewById(R.id.shipNationality);
		viewHolder.length = (TextView) view.findViewById(R.id.shipLength);
		viewHolder.width = (TextView) view.findViewById(R.id.shipWidth);
		viewHolder.capacity = (TextView) view.findViewById(R.id.shipCapacity);

		view.setTag(viewHolder);

		return view;
	}

	/**
	 * The lookups run once per inflated view in newView, not on every bind.
	 */
	private static class ViewHolderShip {
		TextView name;
		TextView nationality;
		TextView length;
		TextView width;
		TextView capacity;
	}
}
