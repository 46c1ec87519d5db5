/*
 * Shows each row of a database cursor as a voyage log entry, reading the row into a Voyage and
 * filling a row view with its places, ship, counts, date, send status and goods. CursorAdapter
 * calls newView to inflate a row and tag it with a ViewHolder of looked-up child views, then
 * bindView to fill it. bindView depends on that tag having been set by newView. Each row's menu
 * icon opens a popup whose first three entries are passed to the listener given at construction,
 * together with that row's voyage.
 */
package com.talvolin.connekt.binnenvaart.view.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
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

import org.joda.time.DateTime;

public class VoyageLogAdapter extends CursorAdapter {

	private Context context;
	/**
	 * Layout inflated by newView for each row; it must contain every id that ViewHolder looks up,
	 * with the widget types it casts to.
	 */
	private int resourceId;
	private LayoutInflater layoutInflater;
	/**
	 * Receives the popup menu choices; it is not checked for null here, so a null listener fails
	 * only when a menu entry is picked.
	 */
	private OnPopupMenuClickListener listener;

	/**
	 * One callback per popup entry, matched by position 0, 1 and 2 of the voyage_log_menu string
	 * array; each receives the Voyage of the row whose menu was opened.
	 */
	public interface OnPopupMenuClickListener {
		public void onCancelVoyage(Voyage voyage);

		public void onCancelAndEditVoyage(Voyage voyage);

		public void onDeleteVoyage(Voyage voyage);
	}

	public VoyageLogAdapter(Context context, Cursor c, int flags,
			int resourceId, OnPopupMenuClickListener listener) {
		super(context, c, flags);
		this.resourceId = resourceId;
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.listener = listener;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The tag was set by newView; a view without a ViewHolder tag would fail this cast.
		final ViewHolder holder = (ViewHolder) view.getTag();
		// Built from the cursor's current row at bind time; the menu listener below keeps this
		// object, so menu actions get the voyage as it was when the row was last bound.
		final Voyage voyage = new Voyage(context, cursor);

		// Location of departure
		String locDep = voyage.getLocDeparture().getFullName();
		// Visibility is set in both branches because a reused row may have been hidden while
		// showing an earlier voyage with no departure.
		if (locDep == null || locDep.equals("")) {
			holder.locDepContainer.setVisibility(View.GONE);
		} else {
			holder.locDepContainer.setVisibility(View.VISIBLE);
			holder.locationDep.setText(locDep);
		}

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
		// Day-month-year pattern, so a voyage on the fifth of March shows as 05-03 followed by the
		// year.
		holder.date.setText(voyageDate.toString("dd-MM-yyyy"));

		// Status
		String statusString;
		int statusIcon = 0;
		switch (voyage.getSend()) {
		// Not sent and pending fall through to the same text and icon.
		case Voyage.STATUS_NOT_SEND:
		case Voyage.STATUS_PENDING:
			statusString = context.getString(R.string.voyage_log_status_not_send);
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
		// Converts 4 dp to pixels for the screen density, for example 8 px at density 2.0; the
		// cast truncates any fraction.
		holder.status.setCompoundDrawablePadding((int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context
						.getResources().getDisplayMetrics()));

		// Goods
		holder.goodsContainer.removeAllViews();
		View v;
		TextView weight, name;
		// The container was cleared first because a reused row still holds the previous voyage's
		// goods; one row is inflated per good, with the weight in Double.toString form, so 12.5
		// shows as "12.5".
		for (Goods good : voyage.getGoods()) {
			v = layoutInflater.inflate(R.layout.list_voyage_log_goods, null, false);
			weight = (TextView) v.findViewById(R.id.goodsDetailsWeight);
			name = (TextView) v.findViewById(R.id.goodsDetailsName);
			weight.setText(Double.toString(good.getWeightTne()));
			name.setText(good.getName());
			holder.goodsContainer.addView(v);
		}

		// Pop up menu
		holder.menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// A new listener replaces the old one on every bind, so the popup always acts on
				// the voyage bound last.
				showMenuPopup(holder.anchor, voyage);
			}
		});
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// The parent supplies layout params, but attachToRoot is false because the list view adds
		// the row itself.
		View v = layoutInflater.inflate(resourceId, parent, false);

		ViewHolder viewHolder = new ViewHolder(v);
		v.setTag(viewHolder);

		return v;
	}

	@Override
	public boolean isEnabled(int position) {
		// No row can be selected or clicked; the only interaction is through each row's menu icon.
		return false;
	}

	/**
	 * Creates a new popup on every call, anchored on the row's menuAnchor view rather than on the
	 * icon that was tapped.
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
				// A position beyond 2 calls no listener method, but the popup is still dismissed.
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
	 * Holds each row's child views, looked up once when the row is inflated, so later binds of a
	 * reused row skip findViewById.
	 */
	private static class ViewHolder {

		TextView date;
		TextView locationDep;
		TextView locationDest;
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
