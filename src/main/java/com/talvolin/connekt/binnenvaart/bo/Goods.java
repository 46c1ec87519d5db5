/*
 * Describes one kind of goods and converts it between Gson JSON, database rows (Cursor constructor
 * and toContentValues) and Parcels. The forms don't carry the same fields: weightKg and weightTne
 * are neither read from nor written to the database, only parcelled or set directly. Some getters
 * normalise stored values instead of returning them raw, as for packaging group, ADNR class code
 * and the dangerous flag.
 */
package com.talvolin.connekt.binnenvaart.bo;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Goods implements Parcelable {

    @SerializedName("id")
    private int remoteId;

    @SerializedName("adnrCode")
    private String hazardCodeAdnr;

    @SerializedName("unCode")
    private int unNumber;

    @SerializedName("name")
    private String name;

    /**
     * Fields without an annotation (this one, updated, weightKg and weightTne) are matched by Gson
     * under their own names.
     */
    private double adnrClass;

    @SerializedName("adnrClassCode")
    private String adnrClassCode;

    @SerializedName("packagingGroup")
    private String packagingGroup;

    @SerializedName("hsCode")
    private String hsCode;

    /**
     * Kept as an int, and isDangerous treats only 1 as true.
     */
    @SerializedName("isDangerous")
    private int dangerous;

    /**
     * JSON "nstCode" maps here and is stored as a long in the "nstr_code" column.
     */
    @SerializedName("nstCode")
    private long nstrCode;

    private String updated;

    private int weightKg;

    private double weightTne;

    public Goods() {

    }

    public Goods(Cursor cursor) {
        remoteId = cursor.getInt(cursor.getColumnIndex("remote_id"));
        hazardCodeAdnr = cursor.getString(cursor.getColumnIndex("adnr_code"));
        unNumber = cursor.getInt(cursor.getColumnIndex("un_code"));
        name = cursor.getString(cursor.getColumnIndex("name"));
        adnrClass = cursor.getDouble(cursor.getColumnIndex("adnr_class"));
        adnrClassCode = cursor.getString(cursor.getColumnIndex("adnr_class_code"));
        packagingGroup = cursor.getString(cursor.getColumnIndex("packaging_group"));
        hsCode = cursor.getString(cursor.getColumnIndex("hs_code"));
        dangerous = cursor.getInt(cursor.getColumnIndex("dangerous"));
        nstrCode = cursor.getLong(cursor.getColumnIndex("nstr_code"));
        updated = cursor.getString(cursor.getColumnIndex("updated"));
    }

    /**
     * Sets weightKg directly without deriving weightTne. For new Goods(code, un, name, 2500),
     * getWeightKg() is 2500 but getWeightTne() stays 0.0 until setWeightKg is called.
     */
    public Goods(String hazardCodeAdnr, int unNumber, String name, int weightKg) {
        this.hazardCodeAdnr = hazardCodeAdnr;
        this.unNumber = unNumber;
        this.name = name;
        this.weightKg = weightKg;
    }

    /**
     * Writes the same eleven columns that the Cursor constructor reads, and leaves both weights
     * out.
     */
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("remote_id", remoteId);
        contentValues.put("adnr_code", hazardCodeAdnr);
        contentValues.put("un_code", unNumber);
        contentValues.put("name", name);
        contentValues.put("adnr_class", adnrClass);
        contentValues.put("adnr_class_code", adnrClassCode);
        contentValues.put("packaging_group", packagingGroup);
        contentValues.put("hs_code", hsCode);
        contentValues.put("dangerous", dangerous);
        contentValues.put("nstr_code", nstrCode);
        contentValues.put("updated", updated);

        return contentValues;
    }

    public int getRemoteId() {
        return remoteId;
    }

    public String getHazardCodeAdnr() {
        return hazardCodeAdnr;
    }

    public int getUnNumber() {
        return unNumber;
    }

    public String getName() {
        return name;
    }

    public double getAdnrClass() {
        return adnrClass;
    }

    public String getAdnrClassCode() {
        // A null class code is reported as "0" rather than null.
        return adnrClassCode == null ? "0" : adnrClassCode;
    }

    public String getPackagingGroup() {
        // The null check is needed because a switch on a null String throws NullPointerException.
        if (packagingGroup == null) {
            return "";
        } else {
            // Maps Roman numerals to digits, so "II" gives "2". Matching is case-sensitive, so
            // "ii" or any other value gives an empty string.
            switch (packagingGroup) {
                case "I":
                    return "1";
                case "II":
                    return "2";
                case "III":
                    return "3";
                default:
                    return "";
            }
        }
    }

    public String getHsCode() {
        return hsCode;
    }

    public long getNstrCode() {
        return nstrCode;
    }

    public boolean isDangerous() {
        return dangerous == 1;
    }

    public int getWeightKg() {
        return weightKg;
    }

    public double getWeightTne() {
        return weightTne;
    }

    public String getUpdated() {
        return updated;
    }


    public void setRemoteId(int remoteId) {
        this.remoteId = remoteId;
    }

    public void setHazardCodeAdnr(String hazardCodeAdnr) {
        this.hazardCodeAdnr = hazardCodeAdnr;
    }

    public void setUnNumber(int unNumber) {
        this.unNumber = unNumber;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAdnrClass(double adnrClass) {
        this.adnrClass = adnrClass;
    }

    public void setAdnrClassCode(String adnrClassCode) {
        this.adnrClassCode = adnrClassCode;
    }

    public void setPackagingGroup(String packagingGroup) {
        this.packagingGroup = packagingGroup;
    }

    public void setHsCode(String hsCode) {
        this.hsCode = hsCode;
    }

    public void setNstrCode(long nstrCode) {
        this.nstrCode = nstrCode;
    }

    public void setDangerous(int dangerous) {
        this.dangerous = dangerous;
    }

    public void setWeightKg(int weightKg) {
        this.weightKg = weightKg;
        // Keeps tonnes in step with kilograms, so 2500 kg stores 2.5. Calling setWeightTne alone
        // does not change weightKg.
        this.setWeightTne(weightKg / 1000.0);
    }

    public void setWeightTne(double weightTne) {
        this.weightTne = weightTne;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    /**
     * A named, non-generic subclass, so the element type is known from Goods.List.class, for
     * example when Gson reads a JSON array.
     */
    public static class List extends ArrayList<Goods> {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes thirteen values in a fixed order that readFromParcel must mirror. Unlike the
        // database form, this includes both weights.
        out.writeInt(remoteId);
        out.writeDouble(adnrClass);
        out.writeString(adnrClassCode);
        out.writeString(hazardCodeAdnr);
        out.writeString(hsCode);
        out.writeString(name);
        out.writeString(packagingGroup);
        out.writeInt(unNumber);
        out.writeInt(weightKg);
        out.writeDouble(weightTne);
        out.writeInt(dangerous);
        out.writeLong(nstrCode);
        out.writeString(updated);
    }

    /**
     * Android rebuilds Goods instances and arrays from a Parcel through this field.
     */
    public static final transient Parcelable.Creator<Goods> CREATOR = new Parcelable.Creator<Goods>() {

        public Goods createFromParcel(Parcel in) {
            return new Goods(in);
        }

        public Goods[] newArray(int size) {
            return new Goods[size];
        }
    };

    protected Goods(Parcel in) {
        readFromParcel(in);
    }

    protected final void readFromParcel(Parcel in) {
        // Reads back by position, so a field added to writeToParcel must be added here at the same
        // point.
        remoteId = in.readInt();
        adnrClass = in.readDouble();
        adnrClassCode = in.readString();
        hazardCodeAdnr = in.readString();
        hsCode = in.readString();
        name = in.readString();
        packagingGroup = in.readString();
        unNumber = in.readInt();
        weightKg = in.readInt();
        weightTne = in.readDouble();
        dangerous = in.readInt();
        nstrCode = in.readLong();
        updated = in.readString();
    }

}
