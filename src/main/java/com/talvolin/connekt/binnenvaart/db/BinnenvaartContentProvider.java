/*
 * Serves a SQLite database through a ProviGen content provider whose tables are described by the
 * nested contract interfaces. On start, onCreate copies a database packed in the assets over the
 * local file when no file exists or when the saved packed version is below PACKED_DB_VERSION.
 * query sends three registered paths (location search, authority search, full voyages) to
 * hand-built SQL and passes every other URI to ProviGen. update and delete let ProviGen write
 * first; for the voyages path they then notify the full-voyages URI, which is where the
 * full-voyages cursor registers for changes.
 */
package com.talvolin.connekt.binnenvaart.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import com.tjeannin.provigen.InvalidContractException;
import com.tjeannin.provigen.ProviGenBaseContract;
import com.tjeannin.provigen.ProviGenProvider;
import com.tjeannin.provigen.annotation.Column;
import com.tjeannin.provigen.annotation.ContentUri;
import com.tjeannin.provigen.annotation.Contract;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BinnenvaartContentProvider extends ProviGenProvider {

    /**
     * Log tag; copyDataBase logs its IOException message under it.
     */
    private static final String TAG = BinnenvaartContentProvider.class.getSimpleName();
    /**
     * Version of the database packed in assets. onCreate compares it with the value saved under
     * packed_db_version and copies the asset over the local file when the saved value is lower.
     * Raising it therefore replaces the database on every install that last stored a smaller
     * number, and the rows held in that file are replaced with it.
     */
    private static final int PACKED_DB_VERSION = 2;

    /**
     * One name serves three roles: the asset that is copied, the local database path, and the
     * database name given to ProviGen in the constructor. All three must agree, or the copy lands
     * somewhere other than the file ProviGen opens.
     */
    private static final String DATABASE_NAME = "binnenvaart.db";
    /**
     * Authority of every content URI built below and of every pattern in URIMatcher. A URI with
     * any other authority never reaches a custom case.
     */
    public static final String AUTHORITY = "connekt.binnenvaart.db.BinnenvaartContentProvider";

    private static final String SLASH = "/";
    private static final String CONTENT = "content://";

    /**
     * Paths
     */
    private static final String BASE_PATH_ALL_GOODS = "all_goods";
    /**
     * Each path is the single segment after the authority. The table names written as literals in
     * query are the same words as the voyages, goods4voyage, location, authority and
     * location_authority paths.
     */
    private static final String BASE_PATH_ALL_GOODS_SEARCH = "all_goods_search";
    private static final String BASE_PATH_SEARCH_LOCATIONS = "search_locations";
    private static final String BASE_PATH_VOYAGES = "voyages";
    private static final String BASE_PATH_AUTHORITY_SEARCH = "authority_search";
    private static final String BASE_PATH_FULL_VOYAGES = "full_voyages";
    private static final String BASE_PATH_GOODS4VOYAGE = "goods4voyage";
    private static final String BASE_PATH_AUTHORITY = "authority";
    private static final String BASE_PATH_COUNTRY = "country";
    private static final String BASE_PATH_FILTER = "filter";
    private static final String BASE_PATH_GOODS = "goods";
    private static final String BASE_PATH_LOCATION = "location";
    private static final String BASE_PATH_LOCATIONS4MESSAGE = "locations4message";
    private static final String BASE_PATH_LOCATION_AUTHORITY = "location_authority";
    private static final String BASE_PATH_MESSAGE = "message";
    private static final String BASE_PATH_POI = "poi";
    private static final String BASE_PATH_SHIP = "ship";
    private static final String BASE_PATH_SKIPPER = "skipper";

    /**
     * Public URIs for the three hand-built queries. They belong to no contract, so clients use
     * them to reach the custom cases in query. CONTENT_URI_FULL_VOYAGES is also the URI notified
     * after voyage writes.
     */
    public static final Uri CONTENT_URI_SEARCH_AUTHORITIES = Uri.parse(CONTENT + AUTHORITY + SLASH + BASE_PATH_AUTHORITY_SEARCH);
    public static final Uri CONTENT_URI_SEARCH_LOCATIONS = Uri.parse(CONTENT + AUTHORITY + SLASH + BASE_PATH_SEARCH_LOCATIONS);
    public static final Uri CONTENT_URI_FULL_VOYAGES = Uri.parse(CONTENT + AUTHORITY + SLASH + BASE_PATH_FULL_VOYAGES);

    /**
     * Uri matcher Path Keys
     */
    private static final int ALL_GOODS = 1001;
    /**
     * Match codes in the 1000 range key the custom query paths, and codes in the 2000 range key
     * paths that also belong to contracts. Only SEARCH_LOCATIONS, SEARCH_AUTHORITIES and
     * FULL_VOYAGES have a case in query, and VOYAGES is checked only in update and delete.
     */
    private static final int ALL_GOODS_SEARCH = 1002;
    private static final int SEARCH_LOCATIONS = 1003;
    private static final int SEARCH_AUTHORITIES = 1004;
    private static final int FULL_VOYAGES = 1005;

    private static final int VOYAGES = 2001;
    private static final int GOODS4VOYAGE = 2002;


    /**
     * Shared static matcher, filled once in the static block below. It returns NO_MATCH (-1) for
     * every unregistered URI, which sends that URI to the default branches.
     */
    private static final UriMatcher URIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Alias of the extra column the location search adds to each union part. The sort uses it to
     * rank one part ahead of the other.
     */
    private static final String CUSTOM_SORT_COLUMN = "custom_sort";


    static {
        // Patterns are exact paths without wildcards. So .../voyages matches VOYAGES, but
        // .../voyages/5 gets NO_MATCH, and update or delete on such a row URI skips the
        // full-voyages notification.
        URIMatcher.addURI(AUTHORITY, BASE_PATH_ALL_GOODS, ALL_GOODS);
        URIMatcher.addURI(AUTHORITY, BASE_PATH_ALL_GOODS_SEARCH, ALL_GOODS_SEARCH);
        URIMatcher.addURI(AUTHORITY, BASE_PATH_SEARCH_LOCATIONS, SEARCH_LOCATIONS);
        URIMatcher.addURI(AUTHORITY, BASE_PATH_AUTHORITY_SEARCH, SEARCH_AUTHORITIES);
        URIMatcher.addURI(AUTHORITY, BASE_PATH_FULL_VOYAGES, FULL_VOYAGES);

        URIMatcher.addURI(AUTHORITY, BASE_PATH_VOYAGES, VOYAGES);
        URIMatcher.addURI(AUTHORITY, BASE_PATH_GOODS4VOYAGE, GOODS4VOYAGE);
    }

    /**
     * Hands ProviGen the thirteen contract interfaces, whose annotated columns and content URIs
     * describe the tables, together with the database file name. The declared
     * InvalidContractException comes from the ProviGen constructor this calls.
     */
    public BinnenvaartContentProvider() throws InvalidContractException {
        super(
                new Class[]{
                        VoyageContract.class,
                        GoodsContract.class,
                        LocationContract.class,
                        SkipperContract.class,
                        ShipContract.class,
                        Goods4VoyageContract.class,
                        CountryContract.class,
                        MessageContract.class,
                        Locations4MessageContract.class,
                        POIContract.class,
                        FilterContract.class,
                        AuthorityContract.class,
                        LocationAuthorityContract.class
                },
                DATABASE_NAME);
    }


    /**
     * super.onCreate runs before any database call in this method. The method returns true whether
     * or not the asset copy worked, because copyDataBase only logs its failures.
     */
    @Override
    public boolean onCreate() {
        super.onCreate();

        // On first run the packaged database from assets replaces the empty one.
        // getReadableDatabase() runs first so the helper creates the databases directory and file
        // before the copy writes into it; its connection is closed so the copy replaces no open
        // file, and the next call opens the copied one.
        SharedPreferences sharedPrefs = getContext().getSharedPreferences("binnenvaart", Context.MODE_PRIVATE);
        // A missing file means first run, so the asset is copied and the packed version recorded.
        // The version is stored even if copyDataBase logged an IOException, so later starts do not
        // try the copy again.
        if (!isDbExist()) {
            getReadableDatabase().close();
            copyDataBase();
            sharedPrefs.edit().putInt("packed_db_version", PACKED_DB_VERSION).commit();
        } else {
            // An install with a database but no saved key reads as 1, so it counts as older than
            // PACKED_DB_VERSION 2 and gets the packed copy once. Example: saved 1 and constant 2
            // give 1 < 2, so the file is copied and 2 stored; the next start reads 2 and skips the
            // copy.
            int oldPackedDbVersion = sharedPrefs.getInt("packed_db_version", 1);
            if (oldPackedDbVersion < PACKED_DB_VERSION) {
                // This copy overwrites the existing file in place, so every row in it, including
                // rows the app inserted, is replaced by the asset's contents.
                copyDataBase();
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putInt("packed_db_version", PACKED_DB_VERSION);
                // commit writes synchronously, so the new version is stored before onCreate
                // returns.
                editor.commit();
            }
        }
        return true;
    }

    /**
     * Delegates unchanged to ProviGen's handling of a newly created database; no extra tables or
     * rows are added here.
     */
    @Override
    public void onCreateDatabase(SQLiteDatabase database) {
        super.onCreateDatabase(database);
    }

    /**
     * Chooses the SQL by match code. Each custom case builds raw SQL on the readable database and
     * returns its cursor. Every other URI, including contract paths such as voyages, goes to
     * ProviGen's query with the arguments unchanged. Each custom case uses the four arguments
     * differently, as noted inside it.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;

        int uriType = URIMatcher.match(uri);

        switch (uriType) {
            // Location search. selectionArgs must hold exactly two values, bound in order to
            // terminal_code LIKE ? and code LIKE ? in the outer query. selection is pasted as SQL
            // text into the inner selects, so any ? in it would take those bind values first. A
            // null selection would be appended as the word null, which matches no row. projection
            // and sortOrder are ignored.
            case SEARCH_LOCATIONS:
                SQLiteQueryBuilder queryBuilderLoc = new SQLiteQueryBuilder();
                // Selects built with "1" tag their rows custom_sort 1 and those built with "2" tag
                // theirs 2, so in the ordering below the first part's rows come ahead of the
                // second's.
                String subQuery1Loc = buildSearchLocationSelect("1");
                StringBuilder subQuery2Loc = new StringBuilder();
                subQuery2Loc.append(buildSearchLocationSelect("2"));
                subQuery2Loc.append(" WHERE ");
                subQuery2Loc.append(selection);
                subQuery2Loc.append(" EXCEPT ");
                subQuery2Loc.append(buildSearchLocationSelect("2"));
                subQuery2Loc.append(" WHERE ");
                subQuery2Loc.append(selection);
                // Every select here returns the same eleven columns in the same order, which a
                // compound select requires.
                String subQueriesLoc[] = {subQuery1Loc + " WHERE " + selection, subQuery2Loc.toString()};

                // Sort key: custom_sort ascending, then updated descending, then terminal_name
                // ascending. Example: rows (custom_sort 1, updated B), (1, A) and (2, C), with B
                // greater than A as text, come out in the order B, A, C.
                StringBuilder sortBy = new StringBuilder(CUSTOM_SORT_COLUMN);
                sortBy.append(" , ");
                sortBy.append(LocationContract.UPDATED);
                sortBy.append(" DESC ");
                sortBy.append(" , ");
                sortBy.append(LocationContract.TERMINAL_NAME);
                // buildUnionQuery joins the parts with UNION and appends ORDER BY with the sort
                // key. The null limit means no LIMIT clause.
                String sqlLoc = queryBuilderLoc.buildUnionQuery(subQueriesLoc, sortBy.toString(), null);
                // Wrapping the compound select in an outer SELECT * lets the two LIKE tests refer
                // to its columns by name. The patterns are the two selectionArgs exactly as given,
                // so the caller supplies any % wildcards.
                cursor = getReadableDatabase().rawQuery(" SELECT "
                        + " * " + " FROM "
                        + " ( " + sqlLoc + " ) " + " WHERE "
                        + LocationContract.TERMINAL_CODE + " LIKE " + " ? " + " OR "
                        + LocationContract.CODE + " LIKE " + " ? ", selectionArgs);

                break;
            // Authority search. selection and sortOrder are both appended as SQL text, so both
            // must be non-null, and selectionArgs bind any ? in selection. projection is ignored;
            // the column list comes from AuthorityContract.PROJECTION.
            case SEARCH_AUTHORITIES:
                StringBuilder queryAuthorities = new StringBuilder();
                queryAuthorities.append(" SELECT ");
                // Each column is qualified with authority. because the joined location_authority
                // table also has _id and remote_id, and unqualified names would be ambiguous.
                for (String item : AuthorityContract.PROJECTION) {
                    queryAuthorities.append("authority");
                    queryAuthorities.append(".");
                    queryAuthorities.append(item);
                    // The comma is skipped only after the item equal to the last PROJECTION entry,
                    // which works while that name appears once in the array. Example: _id,
                    // remote_id, authority_id, name, ris_code ends as authority.name ,
                    // authority.ris_code with no trailing comma.
                    if (!AuthorityContract.PROJECTION[AuthorityContract.PROJECTION.length - 1].equals(item))
                        queryAuthorities.append(" , ");
                }
                queryAuthorities.append(" FROM ");
                queryAuthorities.append("authority");
                queryAuthorities.append(" JOIN ");
                queryAuthorities.append("location_authority");
                // USING pairs each authority row with every location_authority row that has the
                // same authority_id. An authority linked to several rows that pass selection
                // therefore appears once per link.
                queryAuthorities.append(" USING ");
                queryAuthorities.append(" ( ");
                queryAuthorities.append(AuthorityContract.AUTHORITY_ID);
                queryAuthorities.append(" ) ");
                queryAuthorities.append(" WHERE ");
                queryAuthorities.append(selection);
                queryAuthorities.append(" ORDER BY ");
                queryAuthorities.append(sortOrder);
                cursor = getReadableDatabase().rawQuery(queryAuthorities.toString(), selectionArgs);

                break;
            // Full voyage list. All four arguments are ignored, and the SQL has no ? placeholders,
            // so rawQuery is given null arguments.
            case FULL_VOYAGES:
                StringBuilder queryBuilder = new StringBuilder();
                queryBuilder.append(" SELECT ");
                queryBuilder.append("voyages");
                queryBuilder.append(".");
                queryBuilder.append(VoyageContract._ID);
                queryBuilder.append(" , ");
                queryBuilder.append("voyages");
                queryBuilder.append(".");
                queryBuilder.append(VoyageContract.AUTHORITY_NAME);
                queryBuilder.append(" , ");
                queryBuilder.append("voyages");
                queryBuilder.append(".");
                queryBuilder.append(VoyageContract.AUTHORITY_REMOTE_ID);
                queryBuilder.append(" , ");
                queryBuilder.append("voyages");
                queryBuilder.append(".");
                queryBuilder.append(VoyageContract.CONES);
                queryBuilder.append(" , ");
                queryBuilder.append("voyages");
                queryBuilder.append(".");
                queryBuilder.append(VoyageContract.CREATED);
                queryBuilder.append(" , ");
                queryBuilder.append("voyages");
                queryBuilder.append(".");
                queryBuilder.append(VoyageContract.FUNCTION_TYPE);
                queryBuilder.append(" , ");
                queryBuilder.append("voyages");
                queryBuilder.append(".");
                queryBuilder.append(VoyageContract.NUM_PASSENGERS);
                queryBuilder.append(" , ");
                queryBuilder.append("voyages");
                queryBuilder.append(".");
                queryBuilder.append(VoyageContract.NUM_PEOPLE_ON_BOARD);
                queryBuilder.append(" , ");
                queryBuilder.append("voyages");
                queryBuilder.append(".");
                queryBuilder.append(VoyageContract.SEND);
                queryBuilder.append(" , ");
                queryBuilder.append("voyages");
                queryBuilder.append(".");
                queryBuilder.append(VoyageContract.SHIP_HEIGHT);
                queryBuilder.append(" , ");
                queryBuilder.append("voyages");
                queryBuilder.append(".");
                queryBuilder.append(VoyageContract.SHIP_DEPTH);
                queryBuilder.append(" , ");
                queryBuilder.append("voyages");
                queryBuilder.append(".");
                queryBuilder.append(VoyageContract.SHIP_ID);
                queryBuilder.append(" , ");
                queryBuilder.append("voyages");
                queryBuilder.append(".");
                queryBuilder.append(VoyageContract.SHIP_NAME);
                queryBuilder.append(" , ");
                queryBuilder.append("voyages");
                queryBuilder.append(".");
                queryBuilder.append(VoyageContract.VOYAGE_ID);
                queryBuilder.append(" , ");
                // These goods columns come from the outer-joined table, so they are null on the
                // row of a voyage that has no goods.
                queryBuilder.append("goods4voyage");
                queryBuilder.append(".");
                queryBuilder.append(Goods4VoyageContract.GOODS_NAME);
                queryBuilder.append(" , ");
                queryBuilder.append("goods4voyage");
                queryBuilder.append(".");
                queryBuilder.append(Goods4VoyageContract.GOODS_WEIGHT_KG);
                queryBuilder.append(" , ");
                // The location table is read twice under two aliases so one row can carry both the
                // departure and the destination name and remote id. The AS names departure,
                // departure_id, destination and destination_id become the cursor's column names.
                queryBuilder.append("ldep");
                queryBuilder.append(".");
                queryBuilder.append(LocationContract.NAME);
                queryBuilder.append(" AS ");
                queryBuilder.append("departure");
                queryBuilder.append(" , ");
                queryBuilder.append("ldep");
                queryBuilder.append(".");
                queryBuilder.append(LocationContract.REMOTE_ID);
                queryBuilder.append(" AS ");
                queryBuilder.append("departure_id");
                queryBuilder.append(" , ");
                queryBuilder.append("ldest");
                queryBuilder.append(".");
                queryBuilder.append(LocationContract.NAME);
                queryBuilder.append(" AS ");
                queryBuilder.append("destination");
                queryBuilder.append(" , ");
                queryBuilder.append("ldest");
                queryBuilder.append(".");
                queryBuilder.append(LocationContract.REMOTE_ID);
                queryBuilder.append(" AS ");
                queryBuilder.append("destination_id");
                queryBuilder.append(" FROM ");
                queryBuilder.append(" ( ");
                queryBuilder.append("voyages");
                // The left outer join keeps voyages without goods: a voyage with no goods4voyage
                // rows yields one row, and one with three goods rows yields three. It matches
                // voyages._id, the local row id, against goods4voyage.voyage_id, not
                // voyages.voyage_id.
                queryBuilder.append(" LEFT OUTER JOIN ");
                queryBuilder.append("goods4voyage");
                queryBuilder.append(" ON ");
                queryBuilder.append("voyages");
                queryBuilder.append(".");
                queryBuilder.append(VoyageContract._ID);
                queryBuilder.append(" = ");
                queryBuilder.append("goods4voyage");
                queryBuilder.append(".");
                queryBuilder.append(Goods4VoyageContract.VOYAGE_ID);
                queryBuilder.append(" ) ");
                // The two location aliases are listed with commas and narrowed by the WHERE below,
                // which acts as an inner join. A voyage whose departure or destination id has no
                // location row with that remote_id is left out, and two location rows sharing a
                // remote_id would double that voyage's rows.
                queryBuilder.append(" , ");
                queryBuilder.append("location");
                queryBuilder.append(" AS ");
                queryBuilder.append("ldep");
                queryBuilder.append(" , ");
                queryBuilder.append("location");
                queryBuilder.append(" AS ");
                queryBuilder.append("ldest");
                queryBuilder.append(" WHERE ");
                queryBuilder.append("ldep");
                queryBuilder.append(".");
                queryBuilder.append(LocationContract.REMOTE_ID);
                queryBuilder.append(" = ");
                queryBuilder.append("voyages");
                queryBuilder.append(".");
                queryBuilder.append(VoyageContract.LOCATION_ID_DEP);
                queryBuilder.append(" AND ");
                queryBuilder.append("ldest");
                queryBuilder.append(".");
                queryBuilder.append(LocationContract.REMOTE_ID);
                queryBuilder.append(" = ");
                queryBuilder.append("voyages");
                queryBuilder.append(".");
                queryBuilder.append(VoyageContract.LOCATION_ID_DEST);
                // created is a TEXT column, so DESC orders by text comparison, and newest-first
                // holds only when the stored format sorts by time as text.
                queryBuilder.append(" ORDER BY ");
                queryBuilder.append(VoyageContract.CREATED);
                queryBuilder.append(" DESC ");

                cursor = getReadableDatabase().rawQuery(queryBuilder.toString(), null);
                // The request URI matched full_voyages, the path update and delete notify after
                // voyage writes, so this cursor learns of those writes.
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            // ProviGen handles every URI without a custom case here, including all contract paths.
            default:
                cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);

        }


        return cursor;
    }

    /**
     * ProviGen performs the write, and its affected-row count is returned unchanged. A write on
     * the voyages path changes rows shown by the full-voyages join, but that cursor listens on its
     * own URI, so the join's URI is notified explicitly.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int uriType = URIMatcher.match(uri);
        // The write comes first, so observers that requery on the notification read the new rows.
        int count = super.update(uri, values, selection, selectionArgs);
        switch (uriType) {
            case VOYAGES:
                getContext().getContentResolver().notifyChange(CONTENT_URI_FULL_VOYAGES, null);
                break;
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Same pattern as update: ProviGen deletes and counts the rows, then a delete on the exact
        // voyages path notifies the full-voyages URI.
        int uriType = URIMatcher.match(uri);
        int count = super.delete(uri, selection, selectionArgs);
        switch (uriType) {
            case VOYAGES:
                getContext().getContentResolver().notifyChange(CONTENT_URI_FULL_VOYAGES, null);
                break;
        }
        return count;
    }

    /**
     * Builds one select of the location search. The argument is inserted as raw SQL, so "1"
     * becomes the integer literal 1. Example: "2" yields ... , updated , 2 AS custom_sort FROM
     * location. query appends WHERE after the result, so the string must end at the table name.
     */
    private String buildSearchLocationSelect(String customSortColumnValue) {

        return " SELECT " + LocationContract._ID + " , "
                + LocationContract.REMOTE_ID + " , "
                + LocationContract.CODE + " , "
                + LocationContract.NAME + " , "
                + LocationContract.TERMINAL_NAME + " , "
                + LocationContract.TERMINAL_CODE + " , "
                + LocationContract.SRS_CODE + " , "
                + LocationContract.EXITS + " , "
                + LocationContract.IVS + " , "
                + LocationContract.UPDATED + " , "
                + customSortColumnValue + " AS " + CUSTOM_SORT_COLUMN
                + " FROM " + "location";
    }

    /**
     * True when any file exists at the platform database path for DATABASE_NAME. It checks
     * presence only, not whether the file holds a complete database.
     */
    private boolean isDbExist() {
        String myPath = getContext().getDatabasePath(DATABASE_NAME).getPath();
        File f = new File(myPath);

        return f.exists();
    }

    /**
     * Copies the asset named DATABASE_NAME byte for byte onto the database path, creating or
     * truncating the file. An IOException from opening, reading or writing is logged and not
     * rethrown, so callers cannot tell success from failure.
     */
    private void copyDataBase() {
        try {
            InputStream myInput = getContext().getAssets().open(DATABASE_NAME);
            String outFileName = getContext().getDatabasePath(DATABASE_NAME).getPath();
            OutputStream myOutput = new FileOutputStream(outFileName);
            // Copies in 1 KB chunks, and the loop stops when read returns -1 at the end of the
            // asset. Example: a 5000-byte asset takes four reads of 1024 bytes and one of 904,
            // then -1.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
            myOutput.close();
            System.gc();
            myInput.close();
        } catch (IOException e) {
            Log.e(TAG, "Error while copying db, making a new one. " + e.getMessage());
        }

    }

    /* Contracts */
    @Contract(version = 2)
    public interface VoyageContract extends ProviGenBaseContract {

        /**
         * Voyages table at the voyages path; update and delete watch this path to refresh the
         * full-voyages join.
         */
        @ContentUri
        public static final Uri CONTENT_URI = Uri.parse(CONTENT + AUTHORITY + SLASH + BASE_PATH_VOYAGES);

        @Column("INTEGER")
        public static final String VOYAGE_ID = "voyage_id";

        @Column("TEXT")
        public static final String SHIP_NAME = "ship_name";

        @Column("INTEGER")
        public static final String SHIP_ID = "ship_id";

        @Column("REAL")
        public static final String SHIP_HEIGHT = "ship_height";

        @Column("REAL")
        public static final String SHIP_DEPTH = "ship_depth";

        @Column("INTEGER")
        public static final String NUM_PEOPLE_ON_BOARD = "num_people_on_board";

        @Column("INTEGER")
        public static final String NUM_PASSENGERS = "num_passengers";

        /**
         * Holds a location remote_id, not a location _id; the full-voyages query matches it
         * against location.remote_id, and LOCATION_ID_DEST is matched the same way.
         */
        @Column("INTEGER")
        public static final String LOCATION_ID_DEP = "location_id_dep";

        @Column("INTEGER")
        public static final String LOCATION_ID_DEST = "location_id_dest";

        @Column("INTEGER")
        public static final String VOYAGE_NUMBER = "voyage_number";

        @Column("TEXT")
        public static final String CONES = "cones";

        @Column("INTEGER")
        public static final String AUTHORITY_REMOTE_ID = "authority_remote_id";

        @Column("TEXT")
        public static final String ERINOT_MESSAGE = "erinot_message";

        @Column("TEXT")
        public static final String AUTHORITY_NAME = "authority_name";

        @Column("INTEGER")
        public static final String FUNCTION_TYPE = "function_type";

        @Column("INTEGER")
        public static final String SEND = "send";

        @Column("TEXT")
        public static final String CREATED = "created";

        /**
         * Lists _id and all seventeen declared columns, in an order that differs from the
         * declarations. The full-voyages query builds its own column list, which leaves out
         * voyage_number, erinot_message and both location ids and shows joined location names and
         * remote ids in place of the ids.
         */
        public static final String[] PROJECTION = new String[]{
                _ID,
                VOYAGE_ID,
                SHIP_NAME,
                SHIP_ID,
                SHIP_HEIGHT,
                LOCATION_ID_DEP,
                LOCATION_ID_DEST,
                AUTHORITY_REMOTE_ID,
                AUTHORITY_NAME,
                SHIP_DEPTH,
                NUM_PEOPLE_ON_BOARD,
                NUM_PASSENGERS,
                CONES,
                SEND,
                VOYAGE_NUMBER,
                ERINOT_MESSAGE,
                FUNCTION_TYPE,
                CREATED

        };
    }

    /**
     * Goods table at the goods path. No custom case in query touches it, so its reads go through
     * ProviGen. PROJECTION covers _id and all eleven columns.
     */
    @Contract(version = 1)
    public interface GoodsContract extends ProviGenBaseContract {

        @ContentUri
        public static final Uri CONTENT_URI = Uri.parse(CONTENT + AUTHORITY + SLASH + BASE_PATH_GOODS);

        @Column("INTEGER")
        public static final String REMOTE_ID = "remote_id";

        @Column("TEXT")
        public static final String NAME = "name";

        @Column("INTEGER")
        public static final String UN_CODE = "un_code";

        @Column("INTEGER")
        public static final String ADNR_CODE = "adnr_code";

        @Column("REAL")
        public static final String ADNR_CLASS = "adnr_class";

        @Column("TEXT")
        public static final String ADNR_CLASS_CODE = "adnr_class_code";

        @Column("TEXT")
        public static final String PACKAGING_GROUP = "packaging_group";

        @Column("TEXT")
        public static final String HS_CODE = "hs_code";

        @Column("INTEGER")
        public static final String NSTR_CODE = "nstr_code";

        @Column("INTEGER")
        public static final String DANGEROUS = "dangerous";

        @Column("TEXT")
        public static final String UPDATED = "updated";

        public static final String[] PROJECTION = new String[]{
                _ID,
                REMOTE_ID,
                NAME,
                UN_CODE,
                ADNR_CODE,
                ADNR_CLASS,
                ADNR_CLASS_CODE,
                PACKAGING_GROUP,
                HS_CODE,
                NSTR_CODE,
                DANGEROUS,
                UPDATED
        };
    }

    /**
     * Ship table at the ship path. skipper_id has the same column name as
     * SkipperContract.SKIPPER_ID, though nothing in this class joins the two. PROJECTION holds _id
     * and all eleven columns.
     */
    @Contract(version = 2)
    public interface ShipContract extends ProviGenBaseContract {

        @ContentUri
        public static final Uri CONTENT_URI = Uri.parse(CONTENT + AUTHORITY + SLASH + BASE_PATH_SHIP);

        @Column("INTEGER")
        public static final String REMOTE_ID = "remote_id";

        @Column("TEXT")
        public static final String NATIONALITY = "nationality";

        @Column("INTEGER")
        public static final String SKIPPER_ID = "skipper_id";

        @Column("TEXT")
        public static final String NAME = "name";

        @Column("TEXT")
        public static final String VESSEL_NUMBER = "vessel_number";

        @Column("TEXT")
        public static final String VESSEL_NUMBER_TYPE = "vessel_number_type";

        @Column("INTEGER")
        public static final String VESSEL_TYPE = "vessel_type";

        @Column("REAL")
        public static final String LENGTH = "length";

        @Column("REAL")
        public static final String WIDTH = "width";

        @Column("REAL")
        public static final String CAPACITY = "capacity";

        @Column("REAL")
        public static final String UPDATED = "updated";



        public static final String[] PROJECTION = new String[]{
                _ID,
                SKIPPER_ID,
                NAME,
                VESSEL_NUMBER,
                VESSEL_NUMBER_TYPE,
                VESSEL_TYPE,
                LENGTH,
                WIDTH,
                CAPACITY,
                REMOTE_ID,
                NATIONALITY,
                UPDATED
        };
    }

    /**
     * Skipper table at the skipper path, served only through ProviGen. PROJECTION lists _id and
     * all seven columns.
     */
    @Contract(version = 1)
    public interface SkipperContract extends ProviGenBaseContract {

        @ContentUri
        public static final Uri CONTENT_URI = Uri.parse(CONTENT + AUTHORITY + SLASH + BASE_PATH_SKIPPER);

        @Column("INTEGER")
        public static final String SKIPPER_ID = "skipper_id";

        @Column("TEXT")
        public static final String FIRST_NAME = "first_name";

        @Column("TEXT")
        public static final String LAST_NAME = "last_name";

        @Column("TEXT")
        public static final String CITY = "city";

        @Column("TEXT")
        public static final String ADDRESS = "address";

        @Column("TEXT")
        public static final String PHONE_NUMBER = "phone_number";

        @Column("TEXT")
        public static final String BICS_USERNAME = "bics_username";

        public static final String[] PROJECTION = new String[]{
                _ID,
                SKIPPER_ID,
                FIRST_NAME,
                LAST_NAME,
                CITY,
                ADDRESS,
                PHONE_NUMBER,
                BICS_USERNAME
        };
    }

    /**
     * Location table used by both join queries. The location search selects its columns by name
     * and filters code and terminal_code with LIKE. The full-voyages query reads the table twice,
     * matching remote_id against a voyage's departure and destination ids.
     */
    @Contract(version = 1)
    public interface LocationContract extends ProviGenBaseContract {

        @ContentUri
        public static final Uri CONTENT_URI = Uri.parse(CONTENT + AUTHORITY + SLASH + BASE_PATH_LOCATION);


        @Column("INTEGER")
        public static final String REMOTE_ID = "remote_id";

        @Column("TEXT")
        public static final String NAME = "name";

        @Column("TEXT")
        public static final String CODE = "code";

        @Column("TEXT")
        public static final String TERMINAL_CODE = "terminal_code";

        @Column("TEXT")
        public static final String TERMINAL_NAME = "terminal_name";

        @Column("TEXT")
        public static final String SRS_CODE = "srs_code";

        @Column("TEXT")
        public static final String IVS = "ivs";

        @Column("TEXT")
        public static final String EXITS = "exits";

        @Column("TEXT")
        public static final String UPDATED = "updated";

        /**
         * Same ten columns as the location search select, but in another order. That select names
         * its columns itself and adds custom_sort, so editing this array does not change the
         * search.
         */
        public static final String[] PROJECTION = new String[]{
                _ID,
                REMOTE_ID,
                NAME,
                CODE,
                TERMINAL_CODE,
                TERMINAL_NAME,
                SRS_CODE,
                IVS,
                EXITS,
                UPDATED
        };
    }

    /**
     * Goods rows of a voyage. voyage_id holds the voyages row's _id, which is what the
     * full-voyages left outer join compares. goods_name and goods_weight_kg are the two columns
     * that join copies into each row.
     */
    @Contract(version = 1)
    public interface Goods4VoyageContract extends ProviGenBaseContract {

        @ContentUri
        public static final Uri CONTENT_URI = Uri.parse(CONTENT + AUTHORITY + SLASH + BASE_PATH_GOODS4VOYAGE);

        @Column("INTEGER")
        public static final String VOYAGE_ID = "voyage_id";

        @Column("TEXT")
        public static final String GOODS_NAME = "goods_name";

        @Column("INTEGER")
        public static final String GOODS_WEIGHT_KG = "goods_weight_kg";


        public static final String[] PROJECTION = new String[]{
                _ID,
                VOYAGE_ID,
                GOODS_NAME,
                GOODS_WEIGHT_KG
        };
    }

    /**
     * Country table at the country path, served only through ProviGen. PROJECTION lists _id and
     * its three columns.
     */
    @Contract(version = 1)
    public interface CountryContract extends ProviGenBaseContract {

        @ContentUri
        public static final Uri CONTENT_URI = Uri.parse(CONTENT + AUTHORITY + SLASH + BASE_PATH_COUNTRY);

        @Column("INTEGER")
        public static final String REMOTE_ID = "remote_id";

        @Column("TEXT")
        public static final String NAME_NL = "name_nl";

        @Column("TEXT")
        public static final String UN_CODE = "un_code";

        public static final String[] PROJECTION = new String[]{
                _ID,
                REMOTE_ID,
                NAME_NL,
                UN_CODE
        };
    }


    /**
     * Message table at the message path, served only through ProviGen. Its message_id column has
     * the same name as the one in Locations4MessageContract.
     */
    @Contract(version = 1)
    public interface MessageContract extends ProviGenBaseContract {

        @ContentUri
        public static final Uri CONTENT_URI = Uri.parse(CONTENT + AUTHORITY + SLASH + BASE_PATH_MESSAGE);

        @Column("INTEGER")
        public static final String MESSAGE_ID = "message_id";

        @Column("TEXT")
        public static final String TITLE = "title";

        @Column("TEXT")
        public static final String TYPE = "type";

        @Column("TEXT")
        public static final String DESCRIPTION = "description";

        @Column("TEXT")
        public static final String LONG_DESCRIPTION = "long_description";

        @Column("TEXT")
        public static final String DATE_ISSUED = "date_issued";

        public static final String[] PROJECTION = new String[]{
                _ID,
                MESSAGE_ID,
                TITLE,
                TYPE,
                DESCRIPTION,
                LONG_DESCRIPTION,
                DATE_ISSUED
        };
    }

    /**
     * Named points with REAL latitude and longitude, each carrying a message_id, at the
     * locations4message path and served only through ProviGen.
     */
    @Contract(version = 1)
    public interface Locations4MessageContract extends ProviGenBaseContract {

        @ContentUri
        public static final Uri CONTENT_URI = Uri.parse(CONTENT + AUTHORITY + SLASH + BASE_PATH_LOCATIONS4MESSAGE);

        @Column("INTEGER")
        public static final String MESSAGE_ID = "message_id";

        @Column("TEXT")
        public static final String NAME = "name";

        @Column("REAL")
        public static final String LATITUDE = "latitude";

        @Column("REAL")
        public static final String LONGITUDE = "longitude";

        public static final String[] PROJECTION = new String[]{
                _ID,
                MESSAGE_ID,
                NAME,
                LATITUDE,
                LONGITUDE
        };
    }


    /**
     * Point table at the poi path. Its latitude and longitude are TEXT columns, so numeric use of
     * a cursor value needs parsing, unlike the REAL coordinates in Locations4MessageContract.
     */
    @Contract(version = 1)
    public interface POIContract extends ProviGenBaseContract {

        @ContentUri
        public static final Uri CONTENT_URI = Uri.parse(CONTENT + AUTHORITY + SLASH + BASE_PATH_POI);

        @Column("INTEGER")
        public static final String POI_ID = "poi_id";

        @Column("TEXT")
        public static final String RIS_INDEX = "ris_index";

        @Column("TEXT")
        public static final String NAME = "name";

        @Column("TEXT")
        public static final String TYPE = "type";

        @Column("TEXT")
        public static final String TITLE = "title";

        @Column("TEXT")
        public static final String DESCRIPTION = "description";

        @Column("TEXT")
        public static final String LONG_DESCRIPTION = "long_description";

        @Column("TEXT")
        public static final String LONGITUDE = "longitude";

        @Column("TEXT")
        public static final String LATITUDE = "latitude";

        public static final String[] PROJECTION = new String[]{
                _ID,
                POI_ID,
                RIS_INDEX,
                NAME,
                TYPE,
                TITLE,
                DESCRIPTION,
                LONG_DESCRIPTION,
                LONGITUDE,
                LATITUDE
        };

    }

    /**
     * Named filters with an INTEGER checked column, served only through ProviGen. PROJECTION lists
     * _id, filter_name and checked.
     */
    @Contract(version = 1)
    public interface FilterContract extends ProviGenBaseContract {

        @ContentUri
        public static final Uri CONTENT_URI = Uri.parse(CONTENT + AUTHORITY + SLASH + BASE_PATH_FILTER);

        @Column("TEXT")
        public static final String FILTER_NAME = "filter_name";

        @Column("INTEGER")
        public static final String CHECKED = "checked";

        public static final String[] PROJECTION = new String[]{
                _ID,
                FILTER_NAME,
                CHECKED
        };

    }

    /**
     * Authority table behind the authority search. Its PROJECTION drives that query's column list,
     * so a name added there becomes another authority.-qualified column in the search.
     * authority_id is the USING key shared with location_authority.
     */
    @Contract(version = 1)
    public interface AuthorityContract extends ProviGenBaseContract {

        @ContentUri
        public static final Uri CONTENT_URI = Uri.parse(CONTENT + AUTHORITY + SLASH + BASE_PATH_AUTHORITY);

        @Column("INTEGER")
        public static final String REMOTE_ID = "remote_id";

        @Column("TEXT")
        public static final String AUTHORITY_ID = "authority_id";

        @Column("TEXT")
        public static final String NAME = "name";

        @Column("TEXT")
        public static final String RIS_CODE = "ris_code";

        public static final String[] PROJECTION = new String[]{
                _ID,
                REMOTE_ID,
                AUTHORITY_ID,
                NAME,
                RIS_CODE
        };

    }

    /**
     * Link table pairing a location_code with an authority_id. The authority search joins it to
     * authority on authority_id and filters the pairs with the caller's selection.
     */
    @Contract(version = 1)
    public interface LocationAuthorityContract extends ProviGenBaseContract {

        @ContentUri
        public static final Uri CONTENT_URI = Uri.parse(CONTENT + AUTHORITY + SLASH + BASE_PATH_LOCATION_AUTHORITY);

        @Column("INTEGER")
        public static final String REMOTE_ID = "remote_id";

        @Column("TEXT")
        public static final String LOCATION_CODE = "location_code";

        @Column("INTEGER")
        public static final String AUTHORITY_ID = "authority_id";

        public static final String[] PROJECTION = new String[]{
                _ID,
                REMOTE_ID,
                LOCATION_CODE,
                AUTHORITY_ID
        };

    }



}
