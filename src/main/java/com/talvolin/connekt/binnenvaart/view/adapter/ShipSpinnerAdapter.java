/*
 * Backs a spinner of ship names. The closed spinner uses the layout passed to the constructor, and
 * the open drop-down list inflates dropdown_spinner_ship. Both views get a ViewHolderShip tag
 * holding a shipName TextView, so the single bindView fills either kind. autoRequery is false, so
 * changed data reaches the spinner only through a new cursor.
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

public class ShipSpinnerAdapter extends CursorAdapter {

	private final static String TAG = ShipSpinnerAdapter.class.getSimpleName();

	private LayoutInflater layoutInflater;

	private int resourceId;

	public ShipSpinnerAdapter(Context context, Cursor cursor, int resourceId) {
		super(context, cursor, false);

		this.resourceId = resourceId;

		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolderShip viewHolder = (ViewHolderShip) view.getTag();

		viewHolder.name.setText(cursor.getString(cursor.getColumnIndex("name")));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = layoutInflater.inflate(resourceId, parent, false);

		ViewHolderShip viewHolder = new ViewHolderShip();

		viewHolder.name = (TextView) view.findViewById(R.id.shipName);

		view.setTag(viewHolder);

		return view;
	}

	/**
	 * Both layouts must contain a view with id shipName, since bindView writes to it through the
	 * holder.
	 */
	@Override
	public View newDropDownView(Context context, Cursor cursor, ViewGroup parent) {
		View view = layoutInflater.inflate(R.layout.dropdown_spinner_ship, parent, false);

		ViewHolderShip viewHolder = new ViewHolderShip();

		viewHolder.name = (TextView) view.findViewById(R.id.shipName);

		view.setTag(viewHolder);

		return view;
	}

	/**
	 * This holder class is separate from the one in ShipAdapter, despite the same name.
	 */
	private static class ViewHolderShip {
		TextView name;
	}
}
