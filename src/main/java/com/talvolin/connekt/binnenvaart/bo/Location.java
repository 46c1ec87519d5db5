/*
 * Describes one location, optionally with a terminal, and converts it between Gson JSON, database
 * rows (Cursor constructor and toContentValues) and Parcels. The deprecated fairway fields are
 * read from JSON and parcelled but have no database column. A location saved and reloaded through
 * the database therefore comes back with fairwayCode "" and fairwayHectoCode 0.
 */
package com.talvolin.connekt.binnenvaart.bo;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Location implements Parcelable {

    /**
     * srsCode, ivs and exits have no annotation, so Gson matches them under their field names.
     */
    private String srsCode;

    private String ivs;

    private int exits;

    /**
     * JSON "name" and the "name" column both fill this field.
     */
    @SerializedName("name")
    private String fullName;

    /**
     * JSON "locCode" maps here, and the database column is "code".
     */
    @SerializedName("locCode")
    private String code;

    @SerializedName("id")
    private int remoteId;

    /**
     * JSON "term" and "termCode" fill the terminal fields, which are stored as "terminal_name" and
     * "terminal_code".
     */
    @SerializedName("term")
    private String terminalFullName;

    @SerializedName("termCode")
    private String terminalCode;

    private String updated;

    /**
     * Starts as an empty string, and keeps that value when JSON lacks "fwcode" or the object is
     * built from a cursor.
     */
    @SerializedName("fwcode")
    @Deprecated
    private String fairwayCode = "";

    /**
     * Starts at 0 on the same terms, for the JSON key "kmcode".
     */
    @SerializedName("kmcode")
    @Deprecated
    private long fairwayHectoCode = 0;

    public Location() {

    }

    public Location(Cursor cursor) {
        // The cursor must be on a row holding all nine columns used here. A missing column gives
        // index -1, and the read then fails.
        remoteId = cursor.getInt(cursor.getColumnIndex("remote_id"));
        fullName = cursor.getString(cursor.getColumnIndex("name"));
        code = cursor.getString(cursor.getColumnIndex("code"));
        terminalCode = cursor.getString(cursor.getColumnIndex("terminal_code"));
        terminalFullName = cursor.getString(cursor.getColumnIndex("terminal_name"));
        srsCode = cursor.getString(cursor.getColumnIndex("srs_code"));
        ivs = cursor.getString(cursor.getColumnIndex("ivs"));
        exits = cursor.getInt(cursor.getColumnIndex("exits"));
        updated = cursor.getString(cursor.getColumnIndex("updated"));
    }

    public int getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(int remoteId) {
        this.remoteId = remoteId;
    }

    public String getSrsCode() {
        return srsCode;
    }

    public void setSrsCode(String srsCode) {
        this.srsCode = srsCode;
    }

    public String getIvs() {
        return ivs;
    }

    public void setIvs(String ivs) {
        this.ivs = ivs;
    }

    public int getExits() {
        return exits;
    }

    public void setExits(int exits) {
        this.exits = exits;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTerminalCode() {
        return terminalCode;
    }

    public void setTerminalCode(String terminalCode) {
        this.terminalCode = terminalCode;
    }

    public String getTerminalFullName() {
        return terminalFullName;
    }

    public void setTerminalFullName(String terminalFullName) {
        this.terminalFullName = terminalFullName;
    }

    public String getFairwayCode() {
        return fairwayCode;
    }

    public void setFairwayCode(String fairwayCode) {
        this.fairwayCode = fairwayCode;
    }

    public long getFairwayHectoCode() {
        return fairwayHectoCode;
    }

    public void setFairwayHectoCode(long fairwayHectoCode) {
        this.fairwayHectoCode = fairwayHectoCode;
    }

    /**
     * A non-generic list subclass, so the element type is known from Location.List.class when Gson
     * reads an array.
     */
    public static class List extends ArrayList<Location> {

    }

    public ContentValues toContentValues() {
        // Writes the same nine columns that the Cursor constructor reads.
        ContentValues contentValues = new ContentValues();
        contentValues.put("remote_id", remoteId);
        contentValues.put("name", fullName);
        contentValues.put("code", code);
        contentValues.put("terminal_code", terminalCode);
        contentValues.put("terminal_name", terminalFullName);
        contentValues.put("srs_code", srsCode);
        contentValues.put("ivs", ivs);
        contentValues.put("exits", exits);
        contentValues.put("updated", updated);

        return contentValues;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes eleven values, including both fairway fields, in an order that readFromParcel
        // must follow exactly.
        out.writeInt(remoteId);
        out.writeString(srsCode);
        out.writeString(ivs);
        out.writeInt(exits);
        out.writeString(fullName);
        out.writeString(code);
        out.writeString(terminalFullName);
        out.writeString(terminalCode);
        out.writeString(fairwayCode);
        out.writeLong(fairwayHectoCode);
        out.writeString(updated);
    }

    /**
     * Android rebuilds Location instances and arrays from a Parcel through this field.
     */
    public static final transient Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {

        public Location createFromParcel(Parcel in) {
            return new Location(in);
        }

        public Location[] newArray(int size) {
            return new Location[size];
        }
    };

    protected Location(Parcel in) {
        readFromParcel(in);
    }

    protected final void readFromParcel(Parcel in) {
        // Reads by position, so any change to the order in writeToParcel must be made here too, or
        // fields get the wrong values.
        remoteId = in.readInt();
        srsCode = in.readString();
        ivs = in.readString();
        exits = in.readInt();
        fullName = in.readString();
        code = in.readString();
        terminalFullName = in.readString();
        terminalCode = in.readString();
        fairwayCode = in.readString();
        fairwayHectoCode = in.readLong();
        updated = in.readString();
    }

}
