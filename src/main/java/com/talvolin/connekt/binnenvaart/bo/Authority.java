/*
 * Holds one authority record and converts it between three forms: Gson JSON, a database row (read
 * by the Cursor constructor, written by toContentValues) and an Android Parcel (writeToParcel and
 * CREATOR). The same four fields travel in every form.
 */
package com.talvolin.connekt.binnenvaart.bo;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Authority implements Parcelable {

    /**
     * JSON "id" lands here and is stored in the "remote_id" column.
     */
    @SerializedName("id")
    private int remoteId;

    private String authorityId;

    private String name;

    private String risCode;

    public Authority() {

    }

    public Authority(Cursor cursor) {
        // The cursor must already sit on a row that has all four columns. getColumnIndex returns
        // -1 for a missing column, and the read that follows then fails.
        remoteId = cursor.getInt(cursor.getColumnIndex("remote_id"));
        authorityId = cursor.getString(cursor.getColumnIndex("authority_id"));
        name = cursor.getString(cursor.getColumnIndex("name"));
        risCode = cursor.getString(cursor.getColumnIndex("ris_code"));
    }

    public int getRemoteId() {
        return remoteId;
    }

    public String getAuthorityId() {
        return authorityId;
    }

    public String getName() {
        return name;
    }

    public String getRisCode() {
        return risCode;
    }

    public void setRemoteId(int remoteId) {
        this.remoteId = remoteId;
    }

    public void setAuthorityId(String authorityId) {
        this.authorityId = authorityId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRisCode(String risCode) {
        this.risCode = risCode;
    }

    public ContentValues toContentValues(){

        ContentValues contentValues = new ContentValues();
        contentValues.put("remote_id", remoteId);
        contentValues.put("authority_id", authorityId);
        contentValues.put("name", name);
        contentValues.put("ris_code", risCode);

        return contentValues;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match readFromParcel exactly, because Parcel values are read back
        // by position.
        out.writeInt(remoteId);
        out.writeString(authorityId);
        out.writeString(name);
        out.writeString(risCode);
    }

    /**
     * Android looks up this field to rebuild Authority instances and arrays from a Parcel.
     */
    public static final transient Parcelable.Creator<Authority> CREATOR = new Parcelable.Creator<Authority>() {

        public Authority createFromParcel(Parcel in) {
            return new Authority(in);
        }

        public Authority[] newArray(int size) {
            return new Authority[size];
        }
    };

    protected Authority(Parcel in) {
        readFromParcel(in);
    }

    protected final void readFromParcel(Parcel in) {
        remoteId = in.readInt();
        authorityId = in.readString();
        name = in.readString();
        risCode = in.readString();
    }
}
