package com.talvolin.connekt.binnenvaart.bo;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One named place a message applies to. Gson fills name and coordinates from the server JSON;
 * the message id is set before the row is stored in locations4message.
 */
public class MessageLocation implements Parcelable {

    private int messageId;

    private String name;

    private double latitude;

    private double longitude;

    public MessageLocation() {

    }

    /**
     * Reads the locations4message row the cursor is on, without moving or closing it.
     */
    public MessageLocation(Cursor cursor) {
        messageId = cursor.getInt(cursor.getColumnIndex("message_id"));
        name = cursor.getString(cursor.getColumnIndex("name"));
        latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
        longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    /**
     * These keys are the column names the Cursor constructor reads back.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("message_id", this.messageId);
        values.put("name", this.name);
        values.put("latitude", this.latitude);
        values.put("longitude", this.longitude);
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.messageId);
        dest.writeString(this.name);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
    }

    protected MessageLocation(Parcel in) {
        this.messageId = in.readInt();
        this.name = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
    }

    public static final transient Parcelable.Creator<MessageLocation> CREATOR
            = new Parcelable.Creator<MessageLocation>() {
        public MessageLocation createFromParcel(Parcel in) {
            return new MessageLocation(in);
        }

        public MessageLocation[] newArray(int size) {
            return new MessageLocation[size];
        }
    };
}
