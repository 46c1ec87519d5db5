package com.talvolin.connekt.binnenvaart.bo;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.talvolin.connekt.binnenvaart.R;
import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

import java.util.ArrayList;

/**
 * Shipping message of the river-information service: a notice to skippers ("FTM") or a water
 * report ("WRM"). It is filled by Gson from the server JSON, read from a `message` row, or
 * unpacked from a Parcel. Only Gson fills the locations; a database row carries none, as they live
 * in locations4message.
 */
public class Message implements Parcelable {

    /** The remote message id, stored as message_id; not the row's _id. */
    @SerializedName("id")
    private int messageId;

    private String title;

    private String type;

    private String description;

    @SerializedName("long_description")
    private String longDescription;

    /** Issue date as the server sends it, "yyyy-MM-dd HH:mm:ss". */
    @SerializedName("date_issued")
    private String dateIssued;

    private java.util.List<MessageLocation> locations;

    public Message() {

    }

    /**
     * Reads the `message` row the cursor is on, without moving or closing it. The column names are
     * the keys written by toContentValues.
     */
    public Message(Cursor cursor) {
        messageId = cursor.getInt(cursor.getColumnIndex("message_id"));
        title = cursor.getString(cursor.getColumnIndex("title"));
        type = cursor.getString(cursor.getColumnIndex("type"));
        description = cursor.getString(cursor.getColumnIndex("description"));
        longDescription = cursor.getString(cursor.getColumnIndex("long_description"));
        dateIssued = cursor.getString(cursor.getColumnIndex("date_issued"));
    }

    public int getId() {
        return messageId;
    }

    /**
     * Never null: a message without a title gives "".
     */
    public String getTitle() {
        return title == null ? "" : title;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public String getDateIssued() {
        return dateIssued;
    }

    public java.util.List<MessageLocation> getLocations() {
        return locations;
    }

    /**
     * Map marker of this message: notices to skippers (FTM) and other messages have their own
     * icon, in a selected and an unselected form.
     */
    public int getIconResourceId(boolean selected) {
        if ("FTM".equals(type)) {
            return selected ? R.drawable.ic_poi_message_selected : R.drawable.ic_poi_message_unselected;
        }
        return selected ? R.drawable.ic_poi_watermessage_selected : R.drawable.ic_poi_watermessage_unselected;
    }

    /**
     * Icon of this message in the list of a cluster's members.
     */
    public int getClusterIconResourceId() {
        return "FTM".equals(type) ? R.drawable.ic_cluster_message : R.drawable.ic_cluster_watermessage;
    }

    /**
     * Day part of the messages_time text: "Vandaag" or "Gisteren" for today or yesterday in the
     * date's own time zone, otherwise the date as dd-MM-yyyy.
     */
    public static String getMessageDay(DateTime dateTime) {
        LocalDate day = dateTime.toLocalDate();
        LocalDate today = LocalDate.now(dateTime.getZone());

        if (day.equals(today)) {
            return "Vandaag";
        } else if (day.equals(today.minusDays(1))) {
            return "Gisteren";
        }
        return dateTime.toString("dd-MM-yyyy");
    }

    /**
     * These keys are the column names the Cursor constructor reads back. Locations are stored
     * separately, in locations4message.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("message_id", this.messageId);
        values.put("title", this.title);
        values.put("type", this.type);
        values.put("description", this.description);
        values.put("long_description", this.longDescription);
        values.put("date_issued", this.dateIssued);
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.messageId);
        dest.writeString(this.title);
        dest.writeString(this.type);
        dest.writeString(this.description);
        dest.writeString(this.longDescription);
        dest.writeString(this.dateIssued);
        dest.writeTypedList(this.locations);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them. Null locations stay null.
     */
    protected Message(Parcel in) {
        this.messageId = in.readInt();
        this.title = in.readString();
        this.type = in.readString();
        this.description = in.readString();
        this.longDescription = in.readString();
        this.dateIssued = in.readString();
        this.locations = in.createTypedArrayList(MessageLocation.CREATOR);
    }

    public static final transient Parcelable.Creator<Message> CREATOR
            = new Parcelable.Creator<Message>() {
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    /**
     * A named list type standing in for ArrayList<Message> where a plain Class is needed, such as
     * the Gson field type in MessageJson.
     */
    public static class List extends ArrayList<Message> {
    }
}
