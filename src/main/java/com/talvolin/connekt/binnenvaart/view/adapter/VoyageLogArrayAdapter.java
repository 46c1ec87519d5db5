/*
 * Shows a list of Voyage objects as voyage log rows, each with departure and destination,
 * authority name, ship, counts, date, send status and goods. getView reuses a row view when its
 * tag is a ViewHolder, otherwise it inflates the layout and attaches a new holder. It then fills
 * every field from the voyage at that position. Each row's menu icon opens a popup of three
 * actions that are forwarded, with the row's voyage, to the listener passed to the constructor.
 */
package com.talvolin.connekt.binnenvaart.view.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.actionbarsherlock.internal.widget.IcsListPopupWindow;
import com.talvolin.connekt.binnenvaart.R;
import com.talvolin.connekt.binnenvaart.bo.Goods;
import com.talvolin.connekt.binnenvaart.bo.Voyage;

import java.util.List;

import org.joda.time.DateTime;

public class VoyageLogArrayAdapter extends ArrayAdapter<Voyage> {

	/**
	 * The list handed to the constructor; getView reads rows from it by position, so every
	 * requested position must be below its size.
	 */
	private List<Voyage> voyages;
	private Context context;
	/**
	 * Row layout inflated by getView; it must hold every id that ViewHolder looks up, including
	 * txtFirstReport.
	 */
	private int resourceId;
	private LayoutInflater layoutInflater;
	private OnPopupMenuClickListener listener;

	/**
	 * Callbacks matched to popup positions 0, 1 and 2 of the voyage_log_menu string array; each
	 * gets the Voyage of the row whose menu was tapped.
	 */
	public interface OnPopupMenuClickListener {
		public void onCancelVoyage(Voyage voyage);

		public void onCancelAndEditVoyage(Voyage voyage);

		public void onDeleteVoyage(Voyage voyage);
	}

	public VoyageLogArrayAdapter(Context context, int resource,
			List<Voyage> objects, OnPopupMenuClickListener listener) {
		super(context, resource, objects);
		this.resourceId = resource;
		this.listener = listener;
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.voyages = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The instanceof test also rejects a recycled view whose tag is null or of another type,
		// so such a view is replaced by a fresh inflation instead of failing a cast.
		ViewHolder holder;

		// Check for a usable ViewHolder
		if (convertView != null && convertView.getTag() instanceof ViewHolder)
			holder = (ViewHolder) convertView.getTag();
		else {
			convertView = layoutInflater.inflate(resourceId, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}

		// Throws if position is outside the list.
		final Voyage voyage = voyages.get(position);

		// Location of departure
		String locDep = voyage.getLocDeparture().getFullName();
		// Both branches set visibility because a reused row may still be hidden from an earlier
		// voyage that had no departure name.
		if (locDep == null || locDep.equals("")) {
			holder.locDepContainer.setVisibility(View.GONE);
		} else {
			holder.locDepContainer.setVisibility(View.VISIBLE);
			holder.locationDep.setText(locDep);
		}

		// First Report
		holder.firstReport.setText(voyage.getAuthorityName());

		// Location of destination
		holder.locationDest.setText(voyage.getLocDestination().getFullName());

		// Ship name
		holder.shipName.setText(voyage.getShip().getName());

		// Number of people on board
		holder.numPeopleOnBoard.setText(String.format(
				context.getString(R.string.register_voyage_people_on_board),
				voyage.getNumPeopleOnBoard()));

		// Number of passengers
		holder.passengers.setText(String.format(
				context.getString(R.string.register_voyage_passengers),
				voyage.getNumPassengers()));

		// Depth
		holder.depth.setText(String.format(
				context.getString(R.string.register_voyage_depth),
				Double.toString(voyage.getDepth())));

		// Number of cones
		holder.cones.setText(String.format(
				context.getString(R.string.register_voyage_cones),
				voyage.getCones()));

		// Date
		DateTime voyageDate = voyage.getDateTime();
		// Day-month-year, for example 05-03 followed by the year for the fifth of March.
		holder.date.setText(voyageDate.toString("dd-MM-yyyy"));

		// Status
		String statusString;
		int statusIcon = 0;
		switch (voyage.getSend()) {
		// Not sent and pending share the same text and icon through fall-through.
		case Voyage.STATUS_NOT_SEND:
		case Voyage.STATUS_PENDING:
			statusString = context
					.getString(R.string.voyage_log_status_not_send);
			statusIcon = R.drawable.ic_pending;
			break;
		case Voyage.STATUS_SEND:
			statusString = context.getString(R.string.voyage_log_status_send);
			statusIcon = R.drawable.ic_checkmark;
			break;
		case Voyage.STATUS_DECLINED:
			statusString = context.getString(R.string.voyage_log_status_fail);
			statusIcon = R.drawable.ic_status_fail;
			break;
		default:
			statusString = "Unknown";
			break;
		}
		holder.status.setText(statusString);
		// An unknown code leaves statusIcon 0, which this form takes as no icon.
		holder.status.setCompoundDrawablesWithIntrinsicBounds(statusIcon, 0, 0, 0);
		// 4 dp converted to pixels for the display density, for example 12 px at density 3.0,
		// truncated to an int.
		holder.status.setCompoundDrawablePadding((int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context
						.getResources().getDisplayMetrics()));

		// Goods
		holder.goodsContainer.removeAllViews();
		View v;
		TextView weight, name;
		// Old goods rows were removed first because a reused row keeps the previous voyage's
		// goods; each good adds one inflated row with its weight in tonnes and its name.
		for (Goods good : voyage.getGoods()) {
			v = layoutInflater.inflate(R.layout.list_voyage_log_goods, null,
					false);
			weight = (TextView) v.findViewById(R.id.goodsDetailsWeight);
			name = (TextView) v.findViewById(R.id.goodsDetailsName);
			weight.setText(Double.toString(good.getWeightTne()));
			name.setText(good.getName());
			holder.goodsContainer.addView(v);
		}

		// Pop up menu
		final ViewHolder holderCopy = holder;
		// holderCopy exists because holder is assigned in two branches and so cannot itself be
		// final, which the anonymous listener needs; each call replaces the previous listener,
		// tying the menu to this voyage.
		holder.menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				showMenuPopup(holderCopy.anchor, voyage);
			}
		});

		// Returns either the reused view or the newly inflated and tagged one.
		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		// No row is selectable or clickable; actions are reached only through the menu icon.
		return false;
	}

	/**
	 * A new popup is built for every tap and anchored on the row's menuAnchor view; its entries
	 * come from the voyage_log_menu string array.
	 */
	private void showMenuPopup(View v, final Voyage voyage) {
		final IcsListPopupWindow popup = new IcsListPopupWindow(context);
		popup.setAnchorView(v);
		final Resources res = context.getResources();
		popup.setBackgroundDrawable(res.getDrawable(R.drawable.bg_voyage_menu));

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				R.layout.list_voyage_menu_item, R.id.menuItemText,
				res.getStringArray(R.array.voyage_log_menu));
		popup.setAdapter(adapter);
		popup.setPromptPosition(IcsListPopupWindow.POSITION_PROMPT_BELOW);
		popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Any position above 2 calls nothing, but the popup is still dismissed.
				switch (position) {
				case 0:
					listener.onCancelVoyage(voyage);
					break;
				case 1:
					listener.onCancelAndEditVoyage(voyage);
					break;
				case 2:
					listener.onDeleteVoyage(voyage);
					break;
				}
				popup.dismiss();
			}
		});
		popup.show();
	}

	/**
	 * Caches each row's child views once at inflation, so reused rows avoid repeated findViewById;
	 * the casts fail if the layout uses other widget types.
	 */
	private static class ViewHolder {

		TextView date;
		TextView locationDep;
		TextView locationDest;
		TextView firstReport;
		TextView shipName;
		TextView numPeopleOnBoard;
		TextView passengers;
		TextView depth;
		TextView cones;
		TextView status;
		ImageView menu;
		View anchor;
		TableLayout goodsContainer;
		LinearLayout locDepContainer;

		public ViewHolder(View view) {
			date = (TextView) view.findViewById(R.id.date);
			locationDep = (TextView) view.findViewById(R.id.txtLocationDep);
			locationDest = (TextView) view.findViewById(R.id.txtLocationDest);
			// Filled with the voyage's authority name in getView, with no empty check, unlike the
			// departure row.
			firstReport = (TextView) view.findViewById(R.id.txtFirstReport);
			shipName = (TextView) view.findViewById(R.id.shipName);
			numPeopleOnBoard = (TextView) view
					.findViewById(R.id.numberPeopleOnBoard);
			passengers = (TextView) view.findViewById(R.id.passengers);
			depth = (TextView) view.findViewById(R.id.depth);
			cones = (TextView) view.findViewById(R.id.cones);
			status = (TextView) view.findViewById(R.id.status);
			menu = (ImageView) view.findViewById(R.id.menu);
			anchor = view.findViewById(R.id.menuAnchor);
			goodsContainer = (TableLayout) view
					.findViewById(R.id.goodsContainer);
			locDepContainer = (LinearLayout) view
					.findViewById(R.id.locDepContainer);
		}
	}
}
