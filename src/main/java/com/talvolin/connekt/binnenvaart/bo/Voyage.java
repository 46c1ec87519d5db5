/*
 * A voyage record that can be built from three sources: a full local row whose ship, skipper,
 * locations and goods are fetched by extra content-provider queries; a server response whose ids
 * are resolved against local lookup tables; or a lighter list row that fills only display fields.
 * The voyage is written back with toContentValues and insertVoyageInDb, and checkVoyage validates
 * it into a map of error title to message. It also crosses component boundaries as a Parcelable.
 * Ship must be resolved before skipper, because the skipper lookup uses the ship's skipper id.
 */
package com.talvolin.connekt.binnenvaart.bo;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.talvolin.connekt.binnenvaart.R;
import com.talvolin.connekt.binnenvaart.bo.afl.ResponseVoyage;
import com.talvolin.connekt.binnenvaart.db.BinnenvaartContentProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class Voyage implements Parcelable {

    /**
     * Values stored in functionType; they are copied from the server response or set by callers,
     * and this class never branches on them.
     */
    public final static int FUNCTION_TYPE_CANCEL = 1;
    public final static int FUNCTION_TYPE_MODIFY = 5;
    public final static int FUNCTION_TYPE_NEW = 9;
    public final static int FUNCTION_TYPE_DELETE = 99;

    /**
     * Values held in the send field, written to the "send" column by both forms of
     * toContentValues.
     */
    public final static int STATUS_NOT_SEND = 0;
    public final static int STATUS_SEND = 1;
    public final static int STATUS_DECLINED = 2;
    public final static int STATUS_PENDING = 3;

    /**
     * voyageId is the remote identifier and is the key isVoyageExist searches on; dbID is the
     * local _id and is the key under which goods rows are stored.
     */
    private int voyageId, send;
    private int authorityRemoteId;
    private String authorityName;
    private double depth, height;
    private DateTime dateTime;
    private int numPeopleOnBoard, numPassengers;
    private Skipper skipper;
    private Ship ship;
    private Location locDeparture, locDestination;
    private List<Goods> goods;
    private String cones;
    private int functionType, dbID;
    private String erinotMessage;
    /**
     * Pattern for "created" strings from the server and setCreated. Local rows instead store
     * dateTime.toString() and are read back with new DateTime(String), so the two sources use
     * different text formats.
     */
    private DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
    private int voyageNumber;

    /**
     * A new voyage starts as not sent with an empty, mutable goods list, so callers can add goods
     * and checkVoyage can iterate without a null check.
     */
    public Voyage() {
        send = STATUS_NOT_SEND;
        goods = new ArrayList<Goods>();
    }

    /**
     * Builds a complete voyage from a row of the voyages table. It runs one query each for ship,
     * skipper and both locations, plus one query for the goods links and one per goods name. The
     * cursor must already be positioned on a row. Goods are fetched by dbID, because
     * insertVoyageInDb links goods to the local row id rather than to the remote voyageId.
     */
    public Voyage(Context context, Cursor cursor) {
        dbID = cursor.getInt(cursor.getColumnIndex("_id"));
        voyageId = cursor.getInt(cursor.getColumnIndex("voyage_id"));
        numPeopleOnBoard = cursor.getInt(cursor.getColumnIndex("num_people_on_board"));
        numPassengers = cursor.getInt(cursor.getColumnIndex("num_passengers"));
        cones = cursor.getString(cursor.getColumnIndex("cones"));
        send = cursor.getInt(cursor.getColumnIndex("send"));
        erinotMessage = cursor.getString(cursor.getColumnIndex("erinot_message"));
        // Parses the ISO text that toContentValues wrote with dateTime.toString(), not the
        // yyyy-MM-dd HH:mm:ss pattern.
        dateTime = new DateTime(cursor.getString(cursor.getColumnIndex("created")));
        depth = cursor.getDouble(cursor.getColumnIndex("ship_depth"));
        height = cursor.getDouble(cursor.getColumnIndex("ship_height"));
        voyageNumber = cursor.getInt(cursor.getColumnIndex("voyage_number"));
        functionType = cursor.getInt(cursor.getColumnIndex("function_type"));
        ship = getShip(context, cursor.getInt(cursor.getColumnIndex("ship_id")));
        // Depends on ship being set by the previous line; getSkipper reads ship.getSkipperId().
        skipper = getSkipper(context, ship);
        locDeparture = getLocation(context, cursor.getInt(cursor.getColumnIndex("location_id_dep")));
        locDestination = getLocation(context, cursor.getInt(cursor.getColumnIndex("location_id_dest")));
        authorityRemoteId = cursor.getInt(cursor.getColumnIndex("authority_remote_id"));
        authorityName = cursor.getString(cursor.getColumnIndex("authority_name"));
        goods = getGoods(context, dbID);
    }

    /**
     * Builds a voyage from a server response, turning its remote ids into full objects through
     * local lookup tables. dbID stays 0 because no local row exists yet, and both voyageId and
     * voyageNumber take the response's remote id. erinotMessage starts as an empty string rather
     * than null.
     */
    public Voyage(Context context, ResponseVoyage responseVoyage) {
        voyageId = responseVoyage.getRemoteId();
        numPeopleOnBoard = responseVoyage.getNumPeopleOnBoard();
        numPassengers = responseVoyage.getNumPassengers();
        cones = responseVoyage.getCones();
        send = responseVoyage.getShortStatus();
        erinotMessage = "";
        dateTime = dateTimeFormatter.parseDateTime(responseVoyage.getCreated());
        depth = responseVoyage.getVesselDepth();
        height = responseVoyage.getVesselHeight();
        voyageNumber = responseVoyage.getRemoteId();
        functionType = responseVoyage.getFunctionType();
        ship = getShip(context, responseVoyage.getVesselId());
        skipper = getSkipper(context, ship);
        locDeparture = getLocation(context, responseVoyage.getDepartureId());
        locDestination = getLocation(context, responseVoyage.getDestinationId());
        authorityRemoteId = responseVoyage.getAuthorityRemoteId();
        goods = new ArrayList<Goods>();
        Cursor cursor;
        // Each cargo entry is matched to a local goods row by its remote id, and its tonnage is
        // stored in tonnes with setWeightTne. The kilogram form is only produced when
        // insertVoyageInDb saves the goods.
        for (Cargo cargo : responseVoyage.getCargo()) {
            StringBuilder whereClause = new StringBuilder();
            whereClause.append("remote_id").append(" = ").append(" ? ");
            String[] selectionArgs = new String[]{Integer.toString(cargo.getGoodRemoteId())};

            cursor = context.getContentResolver().query(BinnenvaartContentProvider.GoodsContract.CONTENT_URI, BinnenvaartContentProvider.GoodsContract.PROJECTION, whereClause.toString(), selectionArgs, null);
            cursor.moveToFirst();
            Goods good = new Goods(cursor);
            good.setWeightTne(cargo.getTonnage());
            goods.add(good);
            cursor.close();
        }
        // authorityName is filled only when the authority table has a row for authorityRemoteId.
        // Otherwise it stays null, and checkVoyage then reports the missing authority.
        StringBuilder whereClause = new StringBuilder();
        whereClause.append("remote_id").append(" = ").append(" ? ");
        String[] selectionArgs = new String[]{Integer.toString(authorityRemoteId)};
        cursor = context.getContentResolver().query(BinnenvaartContentProvider.AuthorityContract.CONTENT_URI, BinnenvaartContentProvider.AuthorityContract.PROJECTION, whereClause.toString(), selectionArgs, null);
        if (cursor.moveToFirst()) {
            authorityName = cursor.getString(cursor.getColumnIndex("name"));
        }
        cursor.close();
    }

    /**
     * Builds a light voyage from a list-style row that carries the ship name and the location
     * names and ids inline, so it needs no Context and runs no extra queries. Skipper stays null,
     * goods stay empty, voyageNumber stays 0, and the ship holds only its name. Such an object
     * suits display but not toContentValues(false).
     */
    public Voyage(Cursor cursor){
        dbID = cursor.getInt(cursor.getColumnIndex("_id"));
        voyageId = cursor.getInt(cursor.getColumnIndex("voyage_id"));
        authorityName = cursor.getString(cursor.getColumnIndex("authority_name"));
        authorityRemoteId = cursor.getInt(cursor.getColumnIndex("authority_remote_id"));
        cones = cursor.getString(cursor.getColumnIndex("cones"));
        dateTime = new DateTime(cursor.getString(cursor.getColumnIndex("created")));
        functionType = cursor.getInt(cursor.getColumnIndex("function_type"));
        numPassengers = cursor.getInt(cursor.getColumnIndex("num_passengers"));
        numPeopleOnBoard = cursor.getInt(cursor.getColumnIndex("num_people_on_board"));
        send = cursor.getInt(cursor.getColumnIndex("send"));
        height = cursor.getDouble(cursor.getColumnIndex("ship_height"));
        depth = cursor.getDouble(cursor.getColumnIndex("ship_depth"));
        ship = new Ship();
        ship.setName(cursor.getString(cursor.getColumnIndex("ship_name")));
        locDeparture = new Location();
        locDeparture.setFullName(cursor.getString(cursor.getColumnIndex("departure")));
        locDeparture.setRemoteId(cursor.getInt(cursor.getColumnIndex("departure_id")));
        locDestination = new Location();
        locDestination.setFullName(cursor.getString(cursor.getColumnIndex("destination")));
        locDestination.setRemoteId(cursor.getInt(cursor.getColumnIndex("destination_id")));
        goods = new ArrayList<Goods>();
    }

    /**
     * Two-step lookup: the goods link rows for this voyage's local id give a name and a weight in
     * kilograms, and each name is matched against the goods table. A link whose name has no goods
     * row is skipped. An empty link result returns an empty list, not null. The voyageId parameter
     * receives dbID from the cursor constructor.
     */
    private List<Goods> getGoods(Context context, int voyageId) {
        List<Goods> goods = new ArrayList<Goods>();

        StringBuilder goods4VoyageWhereClause = new StringBuilder();
        goods4VoyageWhereClause.append("voyage_id").append(" = ").append(" ? ");
        String[] goods4VoyageSelectionArgs = new String[]{Integer.toString(voyageId)};

        Cursor goods4VoyageCursor = context.getContentResolver().query(BinnenvaartContentProvider.Goods4VoyageContract.CONTENT_URI, BinnenvaartContentProvider.Goods4VoyageContract.PROJECTION, goods4VoyageWhereClause.toString(), goods4VoyageSelectionArgs, null);
        Cursor goodsCursor;
        if (goods4VoyageCursor.moveToFirst()) {
            do {
                StringBuilder goodsWhereClause = new StringBuilder();
                goodsWhereClause.append("name").append(" = ").append(" ? ");
                String[] goodsSelectionArgs = new String[]{goods4VoyageCursor.getString(goods4VoyageCursor.getColumnIndex("goods_name"))};
                goodsCursor = context.getContentResolver().query(BinnenvaartContentProvider.GoodsContract.CONTENT_URI, BinnenvaartContentProvider.GoodsContract.PROJECTION, goodsWhereClause.toString(), goodsSelectionArgs, null);
                if (goodsCursor.moveToFirst()) {
                    Goods g = new Goods(goodsCursor);
                    // Link rows hold kilograms (insertVoyageInDb multiplies tonnes by 1000), so
                    // the weight is set with setWeightKg rather than setWeightTne.
                    int weight = goods4VoyageCursor.getInt(goods4VoyageCursor.getColumnIndex("goods_weight_kg"));
                    g.setWeightKg(weight);
                    goods.add(g);
                }
                goodsCursor.close();
            }
            while (goods4VoyageCursor.moveToNext());
        }
        goods4VoyageCursor.close();
        return goods;
    }

    /**
     * Looks up a location by remote id and builds it from the first matching row.
     */
    private Location getLocation(Context context, int remoteId) {
        StringBuilder whereClause = new StringBuilder();
        whereClause.append("remote_id").append(" = ").append(" ? ");
        String[] selectionArgs = new String[]{Integer.toString(remoteId)};

        Cursor c = context.getContentResolver().query(BinnenvaartContentProvider.LocationContract.CONTENT_URI, BinnenvaartContentProvider.LocationContract.PROJECTION, whereClause.toString(), selectionArgs, null);
        c.moveToFirst();
        Location location = new Location(c);
        c.close();
        return location;
    }

    /**
     * The skipper is found through the ship's skipper id, so a ship from the light cursor
     * constructor, which has only a name, would not give a meaningful lookup.
     */
    private Skipper getSkipper(Context context, Ship ship) {
        StringBuilder whereClause = new StringBuilder();
        whereClause.append("skipper_id").append(" = ").append(" ? ");
        String[] selectionArgs = new String[]{Integer.toString(ship.getSkipperId())};

        Cursor cursor = context.getContentResolver().query(BinnenvaartContentProvider.SkipperContract.CONTENT_URI, BinnenvaartContentProvider.SkipperContract.PROJECTION, whereClause.toString(), selectionArgs, null);
        cursor.moveToFirst();
        Skipper skipper = new Skipper(cursor);
        cursor.close();
        return skipper;
    }

    /**
     * Looks up the ship whose remote_id equals shipId. That value is the ship_id column for local
     * rows and the vessel id for server responses.
     */
    private Ship getShip(Context context, int shipId) {
        StringBuilder whereClause = new StringBuilder();
        whereClause.append("remote_id").append(" = ").append(" ? ");
        String[] selectionArgs = new String[]{Integer.toString(shipId)};

        Cursor cursor = context.getContentResolver().query(BinnenvaartContentProvider.ShipContract.CONTENT_URI, BinnenvaartContentProvider.ShipContract.PROJECTION, whereClause.toString(), selectionArgs, null);
        cursor.moveToFirst();
        Ship ship = new Ship(cursor);
        cursor.close();
        return ship;
    }

    /**
     * Converts the height in metres to whole centimetres with Math.round, so 0.125 m becomes 12.5
     * and then 13, giving "13".
     */
    public String getHeightString() {
        Long heightInCM = Math.round(height * 100);
        return Integer.toString(heightInCM.intValue());
    }

    public String getAuthorityName() {
        return authorityName;
    }

    public void setAuthorityName(String authorityName) {
        this.authorityName = authorityName;
    }

    public int getAuthorityRemoteId() {
        return authorityRemoteId;
    }

    public int getFunctionType() {
        return functionType;
    }

    public void setFunctionType(int functionType) {
        this.functionType = functionType;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public int getVoyageNumber() {
        return voyageNumber;
    }

    public void setVoyageNumber(int voyageNumber) {
        this.voyageNumber = voyageNumber;
    }

    public String getErinotMessage() {
        return erinotMessage;
    }

    public void setErinotMessage(String erinotMessage) {
        this.erinotMessage = erinotMessage;
    }

    public int getSend() {
        return send;
    }

    public void setSend(int send) {
        this.send = send;
    }

    public int getVoyageId() {
        return voyageId;
    }

    /**
     * The local row id (_id); 0 for a voyage not read from the voyages table.
     */
    public int getDbID() {
        // Not written by toContentValues, because the content provider assigns _id on insert.
        return dbID;
    }

    public void setVoyageId(int voyageId) {
        this.voyageId = voyageId;
    }

    public double getDepth() {
        return depth;
    }

    /**
     * Same metre-to-centimetre rounding as getHeightString; a depth of 2.5 m gives "250".
     */
    public String getDepthString() {
        Long depthInCM = Math.round(depth * 100);
        return Integer.toString(depthInCM.intValue());
    }

    public void setAuthorityRemoteId(int authorityRemoteId) {
        this.authorityRemoteId = authorityRemoteId;
    }

    public void setDepth(double depth) {
        this.depth = depth;
    }

    public DateTime getDateTime() {
        return dateTime;
    }

    public void setDateTime(DateTime d) {
        this.dateTime = d;
    }

    /**
     * Expects the yyyy-MM-dd HH:mm:ss pattern; text in another format makes the Joda formatter
     * throw instead of setting dateTime.
     */
    public void setCreated(String date) {
        this.dateTime = dateTimeFormatter.parseDateTime(date);
    }

    public String getCones() {
        return cones;
    }

    public void setCones(String cones) {
        this.cones = cones;
    }

    public Skipper getSkipper() {
        return skipper;
    }

    public void setSkipper(Skipper skipper) {
        this.skipper = skipper;
    }

    public Ship getShip() {
        return ship;
    }

    public void setShip(Ship ship) {
        this.ship = ship;
    }

    public int getNumPassengers() {
        return numPassengers;
    }

    public void setNumPassengers(int numPassengers) {
        this.numPassengers = numPassengers;
    }

    public int getNumPeopleOnBoard() {
        return numPeopleOnBoard;
    }

    public void setNumPeopleOnBoard(int numPeopleOnBoard) {
        this.numPeopleOnBoard = numPeopleOnBoard;
    }

    public Location getLocDeparture() {
        return locDeparture;
    }

    public void setLocDeparture(Location locDeparture) {
        this.locDeparture = locDeparture;
    }

    public Location getLocDestination() {
        return locDestination;
    }

    public void setLocDestination(Location locDestination) {
        this.locDestination = locDestination;
    }

    public List<Goods> getGoods() {
        return goods;
    }

    public void setGoods(List<Goods> goods) {
        this.goods = goods;
    }

    /**
     * Checks by remote voyageId, not dbID, so a voyage from a server response can be matched
     * against local rows before it is inserted. A voyageId of 0 matches any stored rows whose
     * voyage_id is also 0.
     */
    public boolean isVoyageExist(Context context) {
        StringBuilder whereClause = new StringBuilder();
        whereClause.append("voyage_id").append(" = ").append(" ? ");
        String[] selectionArgs = new String[]{Integer.toString(voyageId)};
        Cursor cursor = context.getContentResolver().query(BinnenvaartContentProvider.VoyageContract.CONTENT_URI, BinnenvaartContentProvider.VoyageContract.PROJECTION, whereClause.toString(), selectionArgs, null);
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    /**
     * With send true, only the id, the ERINOT message and the status are produced, which suits an
     * update of an existing row after sending. With send false, the full row is produced for
     * insertion. That form dereferences ship, both locations and dateTime, so all of them must be
     * non-null.
     */
    public ContentValues toContentValues(boolean send) {
        ContentValues values = new ContentValues();

        if (send) {
            values.put("voyage_id", voyageId);
            values.put("erinot_message", erinotMessage);
            values.put("send", this.send);
        } else {
            values.put("voyage_id", voyageId);
            values.put("ship_name", ship.getName());
            values.put("ship_id", ship.getId());
            values.put("location_id_dep", locDeparture.getRemoteId());
            values.put("location_id_dest", locDestination.getRemoteId());
            values.put("authority_remote_id", authorityRemoteId);
            values.put("authority_name", authorityName);
            values.put("ship_depth", depth);
            values.put("ship_height", height);
            values.put("num_people_on_board", numPeopleOnBoard);
            values.put("num_passengers", numPassengers);
            values.put("cones", cones);
            values.put("send", this.send);
            values.put("voyage_number", voyageNumber);
            values.put("erinot_message", erinotMessage);
            values.put("function_type", functionType);
            // Stored as Joda's ISO text; both cursor constructors parse it back with new
            // DateTime(String).
            values.put("created", dateTime.toString());
        }
        return values;
    }

    /**
     * Inserts the voyage row first, then reads the new _id from the returned Uri and uses it as
     * voyage_id for each goods link. That is the key getGoods later queries by dbID. Weights are
     * converted from tonnes to kilograms, so 2.5 t is stored as 2500.0. This object's dbID is not
     * updated with the new id.
     */
    public void insertVoyageInDb(ContentResolver contentResolver) {
        Uri result = contentResolver.insert(BinnenvaartContentProvider.VoyageContract.CONTENT_URI, toContentValues(false));
        int voyageId = (int) ContentUris.parseId(result);
        for (Goods good : getGoods()) {
            ContentValues values = new ContentValues();
            values.put("voyage_id", voyageId);
            values.put("goods_name", good.getName());
            values.put("goods_weight_kg", good.getWeightTne() * 1000);
            contentResolver.insert(BinnenvaartContentProvider.Goods4VoyageContract.CONTENT_URI, values);
        }
    }

    /**
     * Returns an empty map when the voyage is valid. Keys are error titles, so two failures with
     * the same title keep only the later message. For example, with two goods of negative weight,
     * only the second good's name survives.
     */
    public Map<String, String> checkVoyage(Context context) {
        Map<String, String> errorMessages = new HashMap<>();
        if (getLocDeparture() == null) {
            errorMessages.put(context.getString(R.string.error_register_voyage_no_dep_title),
                    context.getString(R.string.error_register_voyage_no_dep_message));
        }
        if (getLocDestination() == null) {
            errorMessages.put(context.getString(R.string.error_register_voyage_no_dest_title),
                    context.getString(R.string.error_register_voyage_no_dest_message));
        }
        if (authorityName == null || authorityName.isEmpty()) {
            errorMessages.put(context.getString(R.string.error_register_voyage_no_authority_title),
                    context.getString(R.string.error_register_voyage_no_authority_message));
        }
        // The same-location rule is checked only when both locations exist, which avoids a null
        // dereference. The two remote ids are compared.
        if (getLocDeparture() != null && getLocDestination() != null && getLocDeparture().getRemoteId() == getLocDestination().getRemoteId()) {
            errorMessages.put(context.getString(R.string.error_register_voyage_same_loc_title),
                    context.getString(R.string.error_register_voyage_same_loc_message));
        }
        // Passengers must be fewer than people on board. For example, 3 and 3 gives the "equal"
        // message, 4 and 3 gives the "bigger" message, and 2 and 3 passes.
        if (getNumPassengers() >= getNumPeopleOnBoard()) {
            errorMessages.put(context.getString(R.string.error_register_voyage_passengers_title),
                    (getNumPassengers() == getNumPeopleOnBoard())
                            ? context.getString(R.string.error_register_voyage_passengers_message_equal)
                            : context.getString(R.string.error_register_voyage_passengers_message_bigger));
        }
        if (getShip() == null) {
            errorMessages.put(context.getString(R.string.error_register_voyage_no_ship_title),
                    context.getString(R.string.error_register_voyage_no_ship_message));
        }
        // Only an exact 0 is rejected, so any other value, including a negative one, passes this
        // check.
        if (getDepth() == 0) {
            errorMessages.put(context.getString(R.string.error_register_voyage_no_depth_title),
                    context.getString(R.string.error_register_voyage_no_depth_message));
        }
        // Sums the tonnage of goods with non-negative weight; negative weights are reported and
        // left out of the capacity total. For example, goods of 100 t and 250 t against a capacity
        // of 300 give 350 and report the capacity error.
        double weight = 0;
        for (Goods g : getGoods()) {
            if (g.getWeightTne() < 0) {
                errorMessages.put(context.getString(R.string.error_register_voyage_no_weight_title),
                        String.format(context.getString(R.string.error_register_voyage_no_weight_message), g.getName()));
            } else {
                weight += g.getWeightTne();
            }
        }
        if (getShip() != null && weight > getShip().getCapacity()) {
            errorMessages.put(context.getString(R.string.error_register_voyage_capacity_title),
                    String.format(context.getString(R.string.error_register_voyage_capacity_message),
                            getShip().getCapacity(), getShip().getName()));
        }
        return errorMessages;
    }

    /**
     * Android calls createFromParcel to rebuild a Voyage through the protected Parcel constructor,
     * and newArray for typed arrays.
     */
    public static final transient Parcelable.Creator<Voyage> CREATOR = new Parcelable.Creator<Voyage>() {
        public Voyage createFromParcel(Parcel in) {
            return new Voyage(in);
        }

        public Voyage[] newArray(int size) {
            return new Voyage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(voyageId);
        dest.writeString(cones);
        dest.writeInt(numPeopleOnBoard);
        dest.writeInt(numPassengers);
        dest.writeInt(send);
        dest.writeDouble(depth);
        dest.writeDouble(height);
        dest.writeSerializable(dateTime);
        dest.writeList(goods);
        dest.writeParcelable(ship, flags);
        dest.writeParcelable(skipper, flags);
        dest.writeParcelable(locDeparture, flags);
        dest.writeParcelable(locDestination, flags);
        dest.writeInt(authorityRemoteId);
        dest.writeString(authorityName);
        dest.writeString(erinotMessage);
        dest.writeInt(voyageNumber);
        dest.writeInt(functionType);
        dest.writeInt(dbID);
    }

    protected Voyage(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field on one side shifts every later value. dbID is carried, so a Voyage rebuilt from a
     * Parcel still names its local row.
     */
    protected void readFromParcel(Parcel in) {
        voyageId = in.readInt();
        cones = in.readString();
        numPeopleOnBoard = in.readInt();
        numPassengers = in.readInt();
        send = in.readInt();
        depth = in.readDouble();
        height = in.readDouble();
        dateTime = (DateTime) in.readSerializable();
        goods = new ArrayList<>();
        in.readList(goods, Goods.class.getClassLoader());
        ship = in.readParcelable(Ship.class.getClassLoader());
        skipper = in.readParcelable(Skipper.class.getClassLoader());
        locDeparture = in.readParcelable(Location.class.getClassLoader());
        locDestination = in.readParcelable(Location.class.getClassLoader());
        authorityRemoteId = in.readInt();
        authorityName = in.readString();
        erinotMessage = in.readString();
        voyageNumber = in.readInt();
        functionType = in.readInt();
        dbID = in.readInt();
    }
}
