/*
 * Lists messages, each with a date and time, a description, a "new" marker and a map image of the
 * message's first location. The constructor reads the last-read timestamp once, so rows are
 * compared with the value that held when the adapter was created. bindView queries the content
 * provider for the message's locations on each bind and builds a static map image URL from the
 * first one. The shared ImageLoader then loads that URL into the row. Both timestamps are parsed
 * with the one yyyy-MM-dd HH:mm:ss pattern.
 */
package com.talvolin.connekt.binnenvaart.view.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvolin.connekt.binnenvaart.R;
import com.talvolin.connekt.binnenvaart.app.BinnenvaartApp;
import com.talvolin.connekt.binnenvaart.bo.Message;
import com.talvolin.connekt.binnenvaart.db.BinnenvaartContentProvider;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class MessagesAdapter extends CursorAdapter {

	private int resourceId;

	private Context context;
	private LayoutInflater layoutInflater;

	private ImageLoader imageLoader;
	private DisplayImageOptions imageOptions;

	/**
	 * A stored last-read string that does not match the pattern makes parseDateTime throw in the
	 * constructor.
	 */
	private DateTime lastRead;
	private DateTimeFormatter dateTimeFormatter;

	public MessagesAdapter(Context context, Cursor c, int flags, int resourceId) {
		super(context, c, flags);

		this.resourceId = resourceId;
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);

		// cacheInMemory keeps loaded maps in memory for repeated binds. resetViewBeforeLoading
		// clears the ImageView first, so a recycled row does not show the previous message's map
		// while the new one loads.
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory()
				.resetViewBeforeLoading().build();

		imageLoader = ImageLoader.getInstance();

		dateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");

		lastRead = dateTimeFormatter.parseDateTime(BinnenvaartApp
				.getInstance().getMessagesLastRead());
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView date = (TextView) view.findViewById(R.id.messageDate);
		TextView location = (TextView) view.findViewById(R.id.messageLocation);
		ImageView map = (ImageView) view.findViewById(R.id.mapImage);
		ImageView messageNew = (ImageView) view.findViewById(R.id.messageNew);

		DateTime messageDate = dateTimeFormatter.parseDateTime(cursor
				.getString(cursor.getColumnIndex("date_issued")));

		// The check is strictly after, so a message issued exactly at the last-read time is not
		// marked new.
		if (messageDate.isAfter(lastRead)) {
			messageNew.setVisibility(View.VISIBLE);
		} else {
			messageNew.setVisibility(View.GONE);
		}

		// Runs one provider query per bound row; the returned cursor is closed below once the URL
		// is built.
		Cursor locationsCursor = getMessageLocation(cursor.getInt(cursor
				.getColumnIndex("message_id")));

		// With no location rows the builder stays empty, and the empty string is what displayImage
		// receives.
		StringBuilder uri = new StringBuilder();

		// Static map image centered on the first location of the message, with a marker there
		if (locationsCursor.moveToFirst()) {
			// Latitude and longitude are read as strings and inserted unchanged, so 52.1 and 4.3
			// give a center of "52.1,4.3".
			uri.append(
					"http://maps.google.com/maps/api/staticmap?center=")
					.append(locationsCursor.getString(locationsCursor
							.getColumnIndex("latitude"))).append(",")
					.append(locationsCursor.getString(locationsCursor
							.getColumnIndex("longitude")));

			// "%7C" is the URL-encoded '|' that separates the marker icon from the marker
			// position, which is the same first location.
			uri.append(
					"&zoom=9&size=166x166&markers=icon:")
					.append("http://assets.example/in-app/ic_poi_message.png")
					.append("%7C").append(
							locationsCursor.getString(locationsCursor
									.getColumnIndex("latitude")))
					.append(",").append(
							locationsCursor.getString(locationsCursor
									.getColumnIndex("longitude")));

			uri.append("&sensor=false");

			uri.append("&key=").append(context.getString(R.string.google_api_key));
		}

		// Closed on both paths, whether or not a location row was found.
		locationsCursor.close();

		// The day text comes from Message.getMessageDay and the time from the HH:mm pattern, e.g.
		// "14:05".
		date.setText(String.format(
				context.getString(R.string.messages_time),
				Message.getMessageDay(messageDate), messageDate.toString("HH:mm")));

		location.setText(cursor.getString(cursor.getColumnIndex("description")));

		imageLoader.displayImage(uri.toString(), map, imageOptions);
	}

	/**
	 * Returns all location rows for the message id, in the provider's default order since no sort
	 * is given; the caller owns the cursor and must close it.
	 */
	private Cursor getMessageLocation(final int messageId) {
		StringBuilder where = new StringBuilder();

		where.append("message_id").append(" = ")
				.append(" ? ");

		String[] whereArgs = { Integer.toString(messageId) };

		return context.getContentResolver().query(
				BinnenvaartContentProvider.Locations4MessageContract.CONTENT_URI,
				BinnenvaartContentProvider.Locations4MessageContract.PROJECTION, where.toString(),
				whereArgs, null);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return layoutInflater.inflate(resourceId, parent, false);
	}
}
