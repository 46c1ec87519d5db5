/*
 * Holds one point record with an id, type, texts and coordinates, and moves it between three
 * forms. Gson reads it from JSON through the @SerializedName keys. toContentValues and the Cursor
 * constructor write and read a database row under the same column names. writeToParcel and
 * readFromParcel carry it across Android parcels in one fixed field order. Coordinates stay as
 * text until getLatitude or getLongitude parse them, and the type string picks map and filter
 * icons by case-insensitive comparison, with several types sharing one icon and unmatched types
 * falling back to a default.
 */
package com.talvolin.connekt.binnenvaart.bo;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.talvolin.connekt.binnenvaart.R;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class POI implements Parcelable {

    /**
     * Gson maps the JSON key id onto poiId, while the database row uses poi_id and the parcel
     * stores it as the leading int.
     */
    @SerializedName("id")
    private int poiId;

    @SerializedName("risindex")
    private String risIndex;

    @SerializedName("objname")
    private String name;

    @SerializedName("objtype")
    private String type;

    private String title;

    private String description;

    @SerializedName("long_description")
    private String longDescription;

    /**
     * Kept as the text received, and getLongitude parses it on every call, so toContentValues and
     * writeToParcel pass the same text through unchanged.
     */
    private String longitude;

    private String latitude;

    /**
     * Gson can use this no-argument constructor before filling fields from JSON; until then every
     * string is null and poiId is 0.
     */
    public POI() {

    }

    public String getLongDescription() {
        return longDescription;
    }

    public void setLongDescription(String longDescription) {
        this.longDescription = longDescription;
    }

    /**
     * Reads the row the cursor currently points at, and the caller positions and closes the
     * cursor. Column names match the keys of toContentValues, so a stored POI reads back with the
     * same values.
     */
    public POI(Cursor cursor) {

        poiId = cursor.getInt(cursor.getColumnIndex("poi_id"));
        risIndex = cursor.getString(cursor.getColumnIndex("ris_index"));
        name = cursor.getString(cursor.getColumnIndex("name"));
        type = cursor.getString(cursor.getColumnIndex("type"));
        title = cursor.getString(cursor.getColumnIndex("title"));
        description = cursor.getString(cursor.getColumnIndex("description"));
        longDescription = cursor.getString(cursor.getColumnIndex("long_description"));
        longitude = cursor.getString(cursor.getColumnIndex("longitude"));
        latitude = cursor.getString(cursor.getColumnIndex("latitude"));
    }

    public int getPoiId() {
        return poiId;
    }

    public void setPoiId(int poiId) {
        this.poiId = poiId;
    }

    public String getRisIndex() {
        return risIndex;
    }

    public void setRisIndex(String risIndex) {
        this.risIndex = risIndex;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Parses the stored text on each call: "4.47" returns 4.47, "4,47" throws
     * NumberFormatException, and a null longitude throws NullPointerException.
     */
    public double getLongitude() {
        return Double.parseDouble(longitude);
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * Same parsing as getLongitude, so the same null and format rules apply to latitude.
     */
    public double getLatitude() {
        return Double.parseDouble(latitude);
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    /**
     * Keys here must stay equal to the column names read by the Cursor constructor, and the
     * coordinates go in as their original strings, not as parsed doubles.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("poi_id", this.poiId);
        values.put("name", this.name);
        values.put("title", this.title);
        values.put("type", this.type);
        values.put("ris_index", this.risIndex);
        values.put("description", this.description);
        values.put("long_description", this.longDescription);
        values.put("longitude", this.longitude);
        values.put("latitude", this.latitude);
        return values;
    }

    /**
     * Static, so a type string can be mapped without a POI instance. Matching ignores case, so
     * "bridge" and "BRIDGE" both give ic_filter_bridge, and a null type throws
     * NullPointerException at the first check.
     */
    public static int getFilterDrawable(String type) {
        int resDrawable;

        // Pairs of types share an icon here: GoodsTransshipment and VinHarbour, Bridge and
        // Opening, Lock and Chamber, TurningBasin and PushTowAnchorage.
        if (type.equalsIgnoreCase("GoodsTransshipment")) {
            resDrawable = R.drawable.ic_filter_port;
        } else if (type.equalsIgnoreCase("VinHarbour")) {
            resDrawable = R.drawable.ic_filter_port;
        } else if (type.equalsIgnoreCase("Bridge")) {
            resDrawable = R.drawable.ic_filter_bridge;
        } else if (type.equalsIgnoreCase("Opening")) {
            resDrawable = R.drawable.ic_filter_bridge;
        } else if (type.equalsIgnoreCase("BunkerStation")) {
            resDrawable = R.drawable.ic_filter_bunker;
        } else if (type.equalsIgnoreCase("CarDropoff")) {
            resDrawable = R.drawable.ic_filter_car;
        } else if (type.equalsIgnoreCase("ExceptNavStructure")) {
            resDrawable = R.drawable.ic_filter_artwork;
        } else if (type.equalsIgnoreCase("FerryLandingPoint")) {
            resDrawable = R.drawable.ic_filter_ferry;
        } else if (type.equalsIgnoreCase("FishingHarbour")) {
            resDrawable = R.drawable.ic_filter_fish;
        } else if (type.equalsIgnoreCase("HighVoltageLine")) {
            resDrawable = R.drawable.ic_filter_power;
        } else if (type.equalsIgnoreCase("KilometerMark")) {
            resDrawable = R.drawable.ic_filter_km;
        } else if (type.equalsIgnoreCase("Lock")) {
            resDrawable = R.drawable.ic_filter_lock;
        } else if (type.equalsIgnoreCase("Chamber")) {
            resDrawable = R.drawable.ic_filter_lock;
        } else if (type.equalsIgnoreCase("ServiceHarbour")) {
            resDrawable = R.drawable.ic_filter_maintenance_port;
        } else if (type.equalsIgnoreCase("TouristHarbour")) {
            resDrawable = R.drawable.ic_filter_marina;
        } else if (type.equalsIgnoreCase("Berth")) {
            resDrawable = R.drawable.ic_filter_berth;
        } else if (type.equalsIgnoreCase("TurningBasin")) {
            resDrawable = R.drawable.ic_filter_formation;
        } else if (type.equalsIgnoreCase("PushTowAnchorage")) {
            resDrawable = R.drawable.ic_filter_formation;
        } else if (type.equalsIgnoreCase("NwbHarbour")) {
            resDrawable = R.drawable.ic_filter_nwb;
        } else if (type.equalsIgnoreCase("TrailerSlipway")) {
            resDrawable = R.drawable.ic_filter_trailer;
        } else if (type.equalsIgnoreCase("WaitingArea")) {
            resDrawable = R.drawable.ic_filter_wait;
        } else if (type.equalsIgnoreCase("WRM")) {
            resDrawable = R.drawable.ic_filter_water;
        } else {
            // Any type not matched above gets the ship icon, which differs from the fallback used
            // by getPOIDrawable.
            resDrawable = R.drawable.ic_filter_ship;
        }

        return resDrawable;
    }

    /**
     * Uses this object's own type with the same case-insensitive matching and icon sharing as
     * getFilterDrawable, then picks the selected or unselected variant. For example, type "lock"
     * with selected true gives ic_poi_selected_lock. A null type throws NullPointerException.
     */
    public int getPOIDrawable(boolean selected) {
        int resDrawable;

        if (type.equalsIgnoreCase("GoodsTransshipment")) {
            if (selected) {
                resDrawable = R.drawable.ic_poi_selected_port;
            } else {
                resDrawable = R.drawable.ic_poi_unselected_port;
            }
        } else if (type.equalsIgnoreCase("VinHarbour")) {
            if (selected) {
                resDrawable = R.drawable.ic_poi_selected_port;
            } else {
                resDrawable = R.drawable.ic_poi_unselected_port;
            }
        } else if (type.equalsIgnoreCase("Bridge")) {
            if (selected) {
                resDrawable = R.drawable.ic_poi_selected_bridge;
            } else {
                resDrawable = R.drawable.ic_poi_unselected_bridge;
            }
        } else if (type.equalsIgnoreCase("Opening")) {
            if (selected) {
                resDrawable = R.drawable.ic_poi_selected_bridge;
            } else {
                resDrawable = R.drawable.ic_poi_unselected_bridge;
            }
        } else if (type.equalsIgnoreCase("BunkerStation")) {
            if (selected) {
                resDrawable = R.drawable.ic_poi_selected_bunker;
            } else {
                resDrawable = R.drawable.ic_poi_unselected_bunker;
            }
        } else if (type.equalsIgnoreCase("CarDropoff")) {
            if (selected) {
                resDrawable = R.drawable.ic_poi_selected_car;
            } else {
                resDrawable = R.drawable.ic_poi_unselected_car;
            }
        } else if (type.equalsIgnoreCase("ExceptNavStructure")) {
            if (selected) {
                resDrawable = R.drawable.ic_poi_selected_artwork;
            } else {
                resDrawable = R.drawable.ic_poi_unselected_artwork;
            }
        } else if (type.equalsIgnoreCase("FerryLandingPoint")) {
            if (selected) {
                resDrawable = R.drawable.ic_poi_selected_ferry;
            } else {
                resDrawable = R.drawable.ic_poi_unselected_ferry;
            }
        } else if (type.equalsIgnoreCase("FishingHarbour")) {
            if (selected) {
                resDrawable = R.drawable.ic_poi_selected_fish;
            } else {
                resDrawable = R.drawable.ic_poi_unselected_fish;
            }
        } else if (type.equalsIgnoreCase("HighVoltageLine")) {
            if (selected) {
                resDrawable = R.drawable.ic_poi_selected_power;
            } else {
                resDrawable = R.drawable.ic_poi_unselected_power;
            }
        } else if (type.equalsIgnoreCase("KilometerMark")) {
            if (selected) {
                resDrawable = R.drawable.ic_poi_selected_km;
            } else {
                resDrawable = R.drawable.ic_poi_unselected_km;
            }
        } else if (type.equalsIgnoreCase("Lock")) {
            if (selected) {
                resDrawable = R.drawable.ic_poi_selected_lock;
            } else {
                resDrawable = R.drawable.ic_poi_unselected_lock;
            }
        } else if (type.equalsIgnoreCase("Chamber")) {
            // Chamber reuses the lock icons, matching the Lock branch above.
            if (selected) {
                resDrawable = R.drawable.ic_poi_selected_lock;
            } else {
                resDrawable = R.drawable.ic_poi_unselected_lock;
            }
        } else if (type.equalsIgnoreCase("ServiceHarbour")) {
            if (selected) {
                resDrawable = R.drawable.ic_poi_selected_maintenance_port;
            } else {
                resDrawable = R.drawable.ic_poi_unselected_maintenance_port;
            }
        } else if (type.equalsIgnoreCase("TouristHarbour")) {
            if (selected) {
                resDrawable = R.drawable.ic_poi_selected_marina;
            } else {
                resDrawable = R.drawable.ic_poi_unselected_marina;
            }
        } else if (type.equalsIgnoreCase("Berth")) {
            if (selected) {
                resDrawable = R.drawable.ic_poi_selected_berth;
            } else {
                resDrawable = R.drawable.ic_poi_unselected_berth;
            }
        } else if (type.equalsIgnoreCase("TurningBasin")) {
            if (selected) {
                resDrawable = R.drawable.ic_poi_selected_formation;
            } else {
                resDrawable = R.drawable.ic_poi_unselected_formation;
            }
        } else if (type.equalsIgnoreCase("PushTowAnchorage")) {
            // Shares the formation icons with TurningBasin.
            if (selected) {
                resDrawable = R.drawable.ic_poi_selected_formation;
            } else {
                resDrawable = R.drawable.ic_poi_unselected_formation;
            }
        } else if (type.equalsIgnoreCase("NwbHarbour")) {
            if (selected) {
                resDrawable = R.drawable.ic_poi_selected_nwb;
            } else {
                resDrawable = R.drawable.ic_poi_unselected_nwb;
            }
        } else if (type.equalsIgnoreCase("TrailerSlipway")) {
            if (selected) {
                resDrawable = R.drawable.ic_poi_selected_trailer;
            } else {
                resDrawable = R.drawable.ic_poi_unselected_trailer;
            }
        } else if (type.equalsIgnoreCase("WaitingArea")) {
            if (selected) {
                resDrawable = R.drawable.ic_poi_selected_wait;
            } else {
                resDrawable = R.drawable.ic_poi_unselected_wait;
            }
        } else if (type.equalsIgnoreCase("WRM")) {
            if (selected) {
                resDrawable = R.drawable.ic_poi_selected_water;
            } else {
                resDrawable = R.drawable.ic_poi_unselected_water;
            }
        } else {
            // Unknown types always get the unselected port icon
            resDrawable = R.drawable.ic_poi_unselected_port;
        }

        return resDrawable;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the parcel format, and readFromParcel must read the same types in
        // this exact sequence. A new field has to be added at the same position in both methods.
        dest.writeInt(this.poiId);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.longDescription);
        // Latitude is written before longitude, and readFromParcel reads them in that same order.
        dest.writeString(this.latitude);
        dest.writeString(this.longitude);
        dest.writeString(this.name);
        dest.writeString(this.type);
        dest.writeString(this.risIndex);
    }

    /**
     * Called by CREATOR to rebuild a POI from a parcel written by writeToParcel.
     */
    protected POI(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Reads fields back in the order writeToParcel wrote them. Because every value after the first
     * int is a string, a different order would put values into the wrong fields without raising
     * any error.
     */
    protected void readFromParcel(Parcel in) {
        this.poiId = in.readInt();
        this.title = in.readString();
        this.description = in.readString();
        this.longDescription = in.readString();
        this.latitude = in.readString();
        this.longitude = in.readString();
        this.name = in.readString();
        this.type = in.readString();
        this.risIndex = in.readString();
    }

    /**
     * Android's parcel framework looks up this public static CREATOR field to rebuild POI objects
     * and arrays of them.
     */
    public static final transient Parcelable.Creator<POI> CREATOR
            = new Parcelable.Creator<POI>() {
        public POI createFromParcel(Parcel in) {
            return new POI(in);
        }

        // Returns an array of nulls of the requested size for the framework to fill.
        public POI[] newArray(int size) {
            return new POI[size];
        }
    };

    /**
     * Named non-generic subtype of ArrayList<POI>. POIJson declares its geo field with it, so the
     * element type is fixed by the class declaration for Gson.
     */
    public static class List extends ArrayList<POI> {
    }
}
