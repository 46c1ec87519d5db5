// Stand-in for ProviGen's ProviGenProvider (com.tjeannin.provigen, the API taking contract classes and
// a database name), written from this app's callers.
package com.tjeannin.provigen;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.tjeannin.provigen.annotation.Column;
import com.tjeannin.provigen.annotation.ContentUri;
import com.tjeannin.provigen.annotation.Contract;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A ContentProvider over one SQLite database holding a table per contract. The table is named by
 * the last path segment of the contract's @ContentUri and has _id plus each @Column constant.
 * query/insert/update/delete work on each contract's CONTENT_URI; cursors watch that URI and every
 * change notifies it.
 */
public abstract class ProviGenProvider extends ContentProvider {

    private static final class Table {
        final String name;
        final Uri uri;
        final Map<String, String> columns = new LinkedHashMap<String, String>();

        Table(String name, Uri uri) {
            this.name = name;
            this.uri = uri;
        }
    }

    private final List<Table> tables = new ArrayList<Table>();
    private final String databaseName;
    /**
     * The schema version the open helper treats as current: the highest @Contract version among
     * the contracts. A database file with a lower user_version is upgraded by onUpgradeDatabase.
     */
    private final int databaseVersion;
    private SQLiteOpenHelper openHelper;

    public ProviGenProvider(Class[] contracts, String databaseName) throws InvalidContractException {
        this.databaseName = databaseName;
        int version = 1;
        for (Class<?> contract : contracts) {
            Contract annotation = contract.getAnnotation(Contract.class);
            if (annotation == null) {
                throw new InvalidContractException(contract.getName() + " has no @Contract");
            }
            version = Math.max(version, annotation.version());
            tables.add(readContract(contract));
        }
        databaseVersion = version;
    }

    private static Table readContract(Class<?> contract) throws InvalidContractException {
        Uri uri = null;
        Map<String, String> columns = new LinkedHashMap<String, String>();
        for (Field field : contract.getFields()) {
            boolean isUri = field.isAnnotationPresent(ContentUri.class);
            Column column = field.getAnnotation(Column.class);
            if (!isUri && column == null) {
                continue;
            }
            Object value;
            try {
                value = Modifier.isStatic(field.getModifiers()) ? field.get(null) : null;
            } catch (IllegalAccessException e) {
                value = null;
            }
            if (isUri && value instanceof Uri) {
                uri = (Uri) value;
            } else if (column != null && value instanceof String) {
                columns.put((String) value, column.value());
            } else {
                throw new InvalidContractException(contract.getName() + "." + field.getName() + " is not a static "
                        + (isUri ? "Uri" : "String"));
            }
        }
        if (uri == null || uri.getLastPathSegment() == null) {
            throw new InvalidContractException(contract.getName() + " has no @ContentUri Uri");
        }
        Table table = new Table(uri.getLastPathSegment(), uri);
        table.columns.putAll(columns);
        return table;
    }

    @Override
    public boolean onCreate() {
        openHelper = new SQLiteOpenHelper(getContext(), databaseName, null, databaseVersion) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                onCreateDatabase(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                onUpgradeDatabase(db, oldVersion, newVersion);
            }
        };
        // Subclasses may copy a packaged file over the open database; a write-ahead log would then
        // be replayed onto the new file, so the database keeps a rollback journal.
        openHelper.setWriteAheadLoggingEnabled(false);
        return true;
    }

    /**
     * Runs onCreate, then closes a database opened during it: a subclass may have copied a file
     * over it there, and an open connection keeps the old schema. The next call opens the file on disk.
     */
    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
        if (openHelper != null) {
            openHelper.close();
        }
    }

    /**
     * Creates one table per contract.
     */
    public void onCreateDatabase(SQLiteDatabase database) {
        for (Table table : tables) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table.name)
                    .append(" ( ").append(ProviGenBaseContract._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Map.Entry<String, String> column : table.columns.entrySet()) {
                sql.append(" , ").append(column.getKey()).append(' ').append(column.getValue());
            }
            database.execSQL(sql.append(" )").toString());
        }
    }

    /**
     * Adds the tables and columns the contracts declare but the database lacks; rows are kept.
     */
    public void onUpgradeDatabase(SQLiteDatabase database, int oldVersion, int newVersion) {
        onCreateDatabase(database);
        for (Table table : tables) {
            List<String> present = new ArrayList<String>();
            Cursor cursor = database.rawQuery("PRAGMA table_info(" + table.name + ")", null);
            try {
                while (cursor.moveToNext()) {
                    present.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                }
            } finally {
                cursor.close();
            }
            for (Map.Entry<String, String> column : table.columns.entrySet()) {
                if (!present.contains(column.getKey())) {
                    database.execSQL("ALTER TABLE " + table.name + " ADD COLUMN " + column.getKey() + " " + column.getValue());
                }
            }
        }
    }

    public SQLiteDatabase getReadableDatabase() {
        return openHelper.getReadableDatabase();
    }

    public SQLiteDatabase getWritableDatabase() {
        return openHelper.getWritableDatabase();
    }

    private Table tableFor(Uri uri) {
        for (Table table : tables) {
            if (table.uri.equals(uri)) {
                return table;
            }
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    private void notifyChange(Table table) {
        getContext().getContentResolver().notifyChange(table.uri, null);
    }

    @Override
    public String getType(Uri uri) {
        Table table = tableFor(uri);
        return "vnd.android.cursor.dir/vnd." + uri.getAuthority() + "." + table.name;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Table table = tableFor(uri);
        Cursor cursor = getReadableDatabase().query(table.name, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), table.uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Table table = tableFor(uri);
        long id = getWritableDatabase().insertOrThrow(table.name, null, values);
        notifyChange(table);
        return ContentUris.withAppendedId(table.uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Table table = tableFor(uri);
        int count = getWritableDatabase().update(table.name, values, selection, selectionArgs);
        if (count > 0) {
            notifyChange(table);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Table table = tableFor(uri);
        int count = getWritableDatabase().delete(table.name, selection, selectionArgs);
        if (count > 0) {
            notifyChange(table);
        }
        return count;
    }
}
