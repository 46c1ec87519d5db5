/*
 * Lists authorities from a cursor, one row each with a name and an authority code. newView
 * inflates list_first_report and attaches a ViewHolder as its tag, and bindView relies on that
 * tag, so it must only receive views made by newView. The content-observer flag lets the adapter
 * react when the cursor's data changes.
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
import com.talvolin.connekt.binnenvaart.bo.Authority;

public class FirstReportAdapter extends CursorAdapter {

	private final static String TAG = FirstReportAdapter.class.getSimpleName();

	private final LayoutInflater layoutInflater;

	public FirstReportAdapter(Context context, Cursor c) {
		super(context, c, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Authority is built from the cursor's current row, which CursorAdapter positions before
		// calling bindView.
		Authority authority = new Authority(cursor);

		// This is the tag set in newView; a view without it would fail here or on the next lines.
		ViewHolder viewHolder = (ViewHolder) view.getTag();

		viewHolder.name.setText(authority.getName());
		viewHolder.code.setText(authority.getAuthorityId());
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = layoutInflater.inflate(R.layout.list_first_report, parent,
				false);

		ViewHolder viewHolder = new ViewHolder();

		viewHolder.name = (TextView) view.findViewById(R.id.authority_name);
		viewHolder.code = (TextView) view.findViewById(R.id.authority_code);

		view.setTag(viewHolder);

		return view;
	}

	private class ViewHolder {
		TextView name;
		TextView code;
	}

}
