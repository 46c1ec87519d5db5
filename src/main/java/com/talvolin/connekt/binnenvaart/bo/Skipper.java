/*
 * Holds one skipper's contact and account details plus the ships linked to that skipper, in JSON,
 * database-row and parcel forms. The Cursor constructor takes over the cursor: it moves to the
 * first row, reads it and closes it. The ships array travels only through JSON and parcels, and
 * both toContentValues and the Cursor constructor leave it out.
 */
package com.talvolin.connekt.binnenvaart.bo;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class Skipper implements Parcelable {
    @SerializedName("id")
    private int skipperId;

    @SerializedName("name_first")
    private String firstName;

    @SerializedName("name_last")
    private String lastName;

    private String city;
    private String address;

    @SerializedName("edi_username")
    private String bicsUsername;

    @SerializedName("phone")
    private String phoneNumber;

    private String email;

    /**
     * Set through setShips, which copies the array, while getShips returns the stored array
     * itself, so a caller's changes to its slots show up here.
     */
    private Ship[] ships;

    /**
     * bicsUsername, email and ships stay null when a skipper is built this way.
     */
    public Skipper(int id, String firstName, String lastName, String city, String address, String phoneNumber) {
        skipperId = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.city = city;
        this.address = address;
        this.phoneNumber = phoneNumber;
    }

    /**
     * Takes ownership of the cursor and closes it at the end, so the caller must not use it
     * afterwards. On an empty cursor, moveToFirst fails and the first column read throws.
     */
    public Skipper(Cursor cursor) {
        cursor.moveToFirst();

        skipperId = cursor.getInt(cursor.getColumnIndex("skipper_id"));
        firstName = cursor.getString(cursor.getColumnIndex("first_name"));
        lastName = cursor.getString(cursor.getColumnIndex("last_name"));
        city = cursor.getString(cursor.getColumnIndex("city"));
        address = cursor.getString(cursor.getColumnIndex("address"));
        bicsUsername = cursor.getString(cursor.getColumnIndex("bics_username"));
        phoneNumber = cursor.getString(cursor.getColumnIndex("phone_number"));
        email = cursor.getString(cursor.getColumnIndex("bics_username"));
        cursor.close();
    }

    public int getSkipperId() {
        return skipperId;
    }

    public void setSkipperId(int skipperId) {
        this.skipperId = skipperId;
    }

    public String getBicsUsername() {
        return bicsUsername;
    }

    public void setBicsUsername(String bicsUsername) {
        this.bicsUsername = bicsUsername;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Ship[] getShips() {
        return ships;
    }

    public void setShips(Ship[] ships) {
        // Stores a shallow copy: later changes to the caller's array do not reach this skipper,
        // but the Ship objects themselves are shared.
        if (ships == null)
            this.ships = null;
        else
            this.ships = ships.clone();
    }

    /**
     * Joins the two names with one space. A null part appears as the text "null", so two null
     * names give "null null".
     */
    public String getSkipperFullName() {
        return this.getFirstName() + " " + this.getLastName();
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("skipper_id", this.skipperId);
        values.put("first_name", this.firstName);
        values.put("last_name", this.lastName);
        values.put("city", this.city);
        values.put("address", this.address);
        values.put("bics_username", this.bicsUsername);
        values.put("phone_number", this.phoneNumber);
        values.put("bics_username", this.email);
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel format is this exact sequence, with email written as both the third and the
        // eighth string, followed by the ships array. readFromParcel must read it in the same
        // order.
        dest.writeInt(this.skipperId);
        dest.writeString(this.address);
        dest.writeString(this.city);
        dest.writeString(this.email);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.bicsUsername);
        dest.writeString(this.phoneNumber);
        dest.writeString(this.email);
        // writeParcelableArray records each element's class name, and a null array is written so
        // that readParcelableArray returns null.
        dest.writeParcelableArray(this.ships, flags);

    }

    protected Skipper(Parcel in) {
        readFromParcel(in);
    }

    protected void readFromParcel(Parcel in) {
        // Reads in the order writeToParcel wrote; the second email read overwrites the first with
        // the same value.
        this.skipperId = in.readInt();
        this.address = in.readString();
        this.city = in.readString();
        this.email = in.readString();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.bicsUsername = in.readString();
        this.phoneNumber = in.readString();
        this.email = in.readString();
        // readParcelableArray returns a Parcelable[], so copy it into a Ship[]
        Parcelable[] parcelables = in.readParcelableArray(Ship.class.getClassLoader());
        // A null array stays null. Otherwise Arrays.copyOf builds a Ship[] of the same length and
        // throws ArrayStoreException if any element is not a Ship.
        if (parcelables == null)
            this.ships = null;
        else
            this.ships = Arrays.copyOf(parcelables, parcelables.length, Ship[].class);
    }

    /**
     * The parcel framework reads this CREATOR field to rebuild skippers and skipper arrays.
     */
    public static final transient Parcelable.Creator<Skipper> CREATOR
            = new Parcelable.Creator<Skipper>() {
        public Skipper createFromParcel(Parcel in) {
            return new Skipper(in);
        }

        public Skipper[] newArray(int size) {
            return new Skipper[size];
        }
    };
}
