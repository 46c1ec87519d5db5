/*
 * Holds one vessel's identity, size and owner link, and converts it among Gson JSON, database rows
 * and Android parcels. toContentValues writes the same column names the Cursor constructor reads.
 * writeToParcel and readFromParcel share one fixed field order. Length and width are kept as
 * doubles, and getLength and getWidth return them multiplied by 100 and rounded, as whole-number
 * strings.
 */
package com.talvolin.connekt.binnenvaart.bo;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Ship implements Parcelable {
    /**
     * Gson fills remoteId from the JSON key id, the row keeps it as remote_id, and getId and setId
     * expose it.
     */
    @SerializedName("id")
    private int remoteId;

    @SerializedName("account_id")
    private int skipperId;

    @SerializedName("numberType")
    private String vesselNumberType;

    @SerializedName("shipType")
    private int vesselType;

    @SerializedName("number")
    private String vesselNumber;

    /**
     * lastUsed has no accessor here: it only moves through the updated column and the parcel, and
     * stays 0 for ships built in code.
     */
    private long lastUsed;
    private String name;

    private int capacity;
    private String nationality;
    private double length;
    private double width;

    public Ship() {
    }

    /**
     * Builds a ship from entered values, leaving remoteId, skipperId and lastUsed at 0.
     */
    public Ship(String name, String vesselNumber, String vesselNumberType, int vesselType, double length,
                double width, int capacity, String nationality) {
        this.name = name;
        this.vesselNumber = vesselNumber;
        this.vesselNumberType = vesselNumberType;
        this.vesselType = vesselType;
        this.length = length;
        this.width = width;
        this.capacity = capacity;
        this.nationality = nationality;
    }

    /**
     * Reads the row at the cursor's current position, and the caller positions and closes the
     * cursor.
     */
    public Ship(Cursor cursor) {
        skipperId = cursor.getInt(cursor.getColumnIndex("skipper_id"));
        name = cursor.getString(cursor.getColumnIndex("name"));
        vesselNumber = cursor.getString(cursor.getColumnIndex("vessel_number"));
        vesselNumberType = cursor.getString(cursor.getColumnIndex("vessel_number_type"));
        vesselType = cursor.getInt(cursor.getColumnIndex("vessel_type"));
        length = cursor.getDouble(cursor.getColumnIndex("length"));
        width = cursor.getDouble(cursor.getColumnIndex("width"));
        capacity = cursor.getInt(cursor.getColumnIndex("capacity"));
        nationality = cursor.getString(cursor.getColumnIndex("nationality"));
        remoteId = cursor.getInt(cursor.getColumnIndex("remote_id"));
        lastUsed = cursor.getLong(cursor.getColumnIndex("updated"));
    }

    public int getVesselType() {
        return vesselType;
    }

    public int getId() {
        return remoteId;
    }

    public void setId(int id) {
        remoteId = id;
    }

    public int getSkipperId() {
        return skipperId;
    }

    public void setSkipperId(int skipperId) {
        this.skipperId = skipperId;
    }

    public String getVesselNumberType() {
        return vesselNumberType;
    }

    public void setVesselNumberType(String vesselNumberType) {
        this.vesselNumberType = vesselNumberType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVesselNumber() {
        return vesselNumber;
    }

    public void setVesselNumber(String vesselNumber) {
        this.vesselNumber = vesselNumber;
    }

    /**
     * Multiplies by 100 and rounds to the nearest integer before formatting, so a length of 85.456
     * becomes 8545.6 and then "8546". getLengthDouble returns the unscaled value.
     */
    public String getLength() {
        int intLenght = (int) Math.round(length * 100);
        return Integer.toString(intLenght);
    }

    public double getLengthDouble() {
        return length;
    }

    public void setLength(double length) {
        this.length = length;
    }

    public String getWidth() {
        // Math.round on a double returns a long, which is boxed here and narrowed to int. A width
        // of 11.4 rounds to 1140, and the method returns "1140".
        Long widthInCm = Math.round(width * 100);
        return Integer.toString(widthInCm.intValue());
    }

    public double getWidthDouble() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public int getCapacity() {
        return capacity;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public String getNationality() {
        return nationality;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public boolean isSeasShip() {
        // True only for vesselType codes 1500, 1520, 1530 and 1540; every other code, including
        // the default 0, gives false.
        return vesselType == 1500 || vesselType == 1520 || vesselType == 1530 || vesselType == 1540;
    }

    /**
     * Keys match the column names read by the Cursor constructor, so a stored ship reads back with
     * the same values, including remote_id and updated.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("name", this.name);
        values.put("vessel_number", this.vesselNumber);
        values.put("vessel_number_type", this.vesselNumberType);
        values.put("vessel_type", this.vesselType);
        values.put("length", this.length);
        values.put("width", this.width);
        values.put("capacity", this.capacity);
        values.put("nationality", this.nationality);
        values.put("skipper_id", this.skipperId);
        values.put("remote_id", this.remoteId);
        values.put("updated", this.lastUsed);
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel format is an int, two doubles, four strings, three ints and a long in exactly
        // this order, and readFromParcel must mirror it.
        dest.writeInt(this.capacity);
        dest.writeDouble(this.length);
        dest.writeDouble(this.width);
        dest.writeString(this.name);
        dest.writeString(this.nationality);
        dest.writeString(this.vesselNumber);
        dest.writeString(this.vesselNumberType);
        dest.writeInt(this.vesselType);
        dest.writeInt(this.skipperId);
        dest.writeInt(this.remoteId);
        dest.writeLong(this.lastUsed);
    }

    protected Ship(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Mirrors writeToParcel step for step; any mismatch would shift every later value into the
     * wrong field.
     */
    protected void readFromParcel(Parcel in) {
        this.capacity = in.readInt();
        this.length = in.readDouble();
        this.width = in.readDouble();
        this.name = in.readString();
        this.nationality = in.readString();
        this.vesselNumber = in.readString();
        this.vesselNumberType = in.readString();
        this.vesselType = in.readInt();
        this.skipperId = in.readInt();
        this.remoteId = in.readInt();
        this.lastUsed = in.readLong();
    }

    /**
     * The parcel framework looks up this CREATOR field to rebuild ships and ship arrays.
     */
    public static final transient Parcelable.Creator<Ship> CREATOR
            = new Parcelable.Creator<Ship>() {
        public Ship createFromParcel(Parcel in) {
            return new Ship(in);
        }

        public Ship[] newArray(int size) {
            return new Ship[size];
        }
    };

    /**
     * Named non-generic subtype of ArrayList<Ship>, giving callers a list type with Ship fixed as
     * its element type.
     */
    public static class List extends ArrayList<Ship> {
    }
}
