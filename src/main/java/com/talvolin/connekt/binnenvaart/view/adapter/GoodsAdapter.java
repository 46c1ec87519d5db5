/*
 * Shows goods rows with a name and an HS code, and for dangerous goods it also shows the ADN code,
 * class, class code and packaging group. bindView looks up each child view by id on every bind,
 * without a holder. It sets visibility on every path, so a recycled row never keeps
 * dangerous-goods details from an earlier item. newView only inflates the layout passed to the
 * constructor.
 */
package com.talvolin.connekt.binnenvaart.view.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvolin.connekt.binnenvaart.R;

public class GoodsAdapter extends CursorAdapter {

	private final static String TAG = GoodsAdapter.class.getSimpleName();

	private int resourceId;

	private final LayoutInflater layoutInflater;

	public GoodsAdapter(Context context, Cursor c, boolean autoRequery,
			int resourceId) {
		super(context, c, autoRequery);		
		this.resourceId = resourceId;
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView goodsName = (TextView) view.findViewById(R.id.goodsNamne);
		TextView adnCode = (TextView) view.findViewById(R.id.adnCode);
		TextView hsCode = (TextView) view.findViewById(R.id.hsCode);
		TextView adnClass = (TextView) view.findViewById(R.id.goodsClass);
		TextView adnClassCode = (TextView) view.findViewById(R.id.number);
		TextView packagingGroup = (TextView) view.findViewById(R.id.packagingGroup);

		LinearLayout dangerousGoodsInfo = (LinearLayout) view
				.findViewById(R.id.dangerousGoodsInfo);

		goodsName.setText(cursor.getString(cursor.getColumnIndex("name")));

		// The column value is passed to getString, which substitutes it into the resource's format
		// text.
		hsCode.setText(String.format(
				context.getString(R.string.search_goods_hs_code,
				cursor.getString(cursor.getColumnIndex("hs_code")))));

		// Only a stored 1 counts as dangerous; any other value takes the else branch.
		if (cursor.getInt(cursor.getColumnIndex("dangerous")) == 1) {
			dangerousGoodsInfo.setVisibility(View.VISIBLE);
			adnCode.setVisibility(View.VISIBLE);

			// adnr_code is read as an int and turned into text before it is substituted into the
			// resource.
			adnCode.setText(String.format(
					context.getString(R.string.search_goods_adn_code,
					Integer.toString(cursor.getInt(cursor
							.getColumnIndex("adnr_code"))))));

			adnClass.setText(String.format(
					context.getString(R.string.search_goods_adn_class,
					cursor.getString(cursor.getColumnIndex("adnr_class")))));

			adnClassCode.setText(String.format(context
					.getString(R.string.search_goods_adn_class_code, cursor
					.getString(cursor.getColumnIndex("adnr_class_code")))));
			
			String packagingGroupText = cursor.getString(cursor.getColumnIndex("packaging_group"));
			
			// Both branches set visibility, because a recycled view may still show the packaging
			// group of an earlier row.
			if(packagingGroupText != null) {
				packagingGroup.setVisibility(View.VISIBLE);
				
				packagingGroup.setText(String
						.format(context.getString(R.string.search_goods_packaging,packagingGroupText)));
			} else {
				packagingGroup.setVisibility(View.GONE);
			}
		} else {
			// Both are hidden because a recycled row may last have been bound to a dangerous item
			// that made them visible.
			adnCode.setVisibility(View.GONE);
			dangerousGoodsInfo.setVisibility(View.GONE);
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return layoutInflater.inflate(resourceId, parent, false);
	}
}
