/*
 * Keeps one stored latitude/longitude point per location-type string in a single SQLite table,
 * created by the nested open helper the first time the database is opened. getLocation reads a row
 * into an android Location, and updateOrInsertLocation uses that read to decide whether to
 * overwrite the existing row or add a new one. All writes stamp the row with the current time in
 * whole seconds, and getLocation converts it back to milliseconds. The insert and update methods
 * close the database after writing.
 */
package com.jalvivio.client.android.app.orderahead.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;

import java.util.Date;

public class Database {

    /**
     * Integer primary key with AUTOINCREMENT, so SQLite assigns it on insert and it is never set
     * by this class.
     */
    public static final String _ID = "_id";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String LOC_TYPE = "loc_type";
    public static final String LOC_TIME = "loc_time";
    /**
     * A loc_type value that callers can pass as the key of a stored point.
     */
    public static final String LOC_LAST_ME = "LAST_ME";

    /**
     * Table Names
     */
    protected static final String LOCATION_TABLE_NAME = "location";

    /**
     * The one helper owned by this instance; the read and write methods open the database through
     * it, and close() releases it.
     */
    private final OrderAheadDbHelper dbHelper;

    public Database(Context context) {
        dbHelper = new OrderAheadDbHelper(context);
    }

    /**
     * This will close the Database
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * Returns null when no row has this type; with no ORDER BY, which matching row comes first is
     * left to SQLite if several exist.
     */
    public Location getLocation(String loc_type) {
        final SQLiteDatabase db = dbHelper.getReadableDatabase();

        final String table = LOCATION_TABLE_NAME;

        final Cursor cursor = db.query(table,
                new String[]{LATITUDE, LONGITUDE, LOC_TIME},
                LOC_TYPE + " = ?",
                new String[]{loc_type},
                null,
                null,
                null);

        // The cursor is closed on both the empty path and the success path before returning.
        if (cursor.moveToFirst() == false) {
            cursor.close();
            return null;
        }

        // The provider string only labels the Location; the latitude, longitude and time come from
        // the row.
        final Location location = new Location("Saved");
        location.setLatitude(cursor.getDouble(cursor.getColumnIndex(LATITUDE)));
        location.setLongitude(cursor.getDouble(cursor.getColumnIndex(LONGITUDE)));
        // Stored time is in seconds
        location.setTime((new Date(cursor.getLong(cursor.getColumnIndex(LOC_TIME)) * 1000)).getTime());

        cursor.close();
        return location;
    }

    public void insertLocation(String loc_type, double latitude, double longitude) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final ContentValues card_values = new ContentValues();
        card_values.put(LOC_TYPE, loc_type);
        card_values.put(LATITUDE, latitude);
        card_values.put(LONGITUDE, longitude);
        // Integer division drops the milliseconds, e.g. 12,345,678 ms is stored as 12,345 s.
        card_values.put(LOC_TIME, ((new Date()).getTime() / 1000));

        // The values always hold four columns, so the null-column argument never comes into play
        // here.
        db.insert(LOCATION_TABLE_NAME, LOC_TYPE, card_values);
        db.close();
    }

    public void updateLocation(String loc_type, double latitude, double longitude) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(LATITUDE, latitude);
        values.put(LONGITUDE, longitude);
        values.put(LOC_TIME, ((new Date()).getTime() / 1000));
        // Changes every row whose type matches and adds none, so a type with no row stays absent.
        db.update(LOCATION_TABLE_NAME, values,
                LOC_TYPE + " = ?",
                new String[]{loc_type});
        db.close();
    }

    public void updateOrInsertLocation(String loc_type, double latitude, double longitude) {
        // A null result here means no row exists yet, which sends the call to insertLocation.
        Location location = getLocation(loc_type);
        if (location != null)
            updateLocation(loc_type, latitude, longitude);
        else
            insertLocation(loc_type, latitude, longitude);
    }

    /**
     * Opens the database file under the name and version below and builds the location table on
     * first creation.
     */
    private final class OrderAheadDbHelper extends SQLiteOpenHelper {

        private static final int DATABASE_VERSION = 1;
        private static final String DATABASE_NAME = "orderAhead.db";

        private static final String TYPE = " TEXT";
        private static final String SEPARATOR = ", ";

        private static final String CREATE_TABLE = "CREATE TABLE ";
        private static final String PRIMARY_KEY = " PRIMARY KEY";
        private static final String AUTO_INCREMENT = " AUTOINCREMENT";

        /**
         * Expands to "CREATE TABLE location (_id INTEGER PRIMARY KEY AUTOINCREMENT, latitude REAL,
         * longitude REAL, loc_type TEXT, loc_time INTEGER );".
         */
        private static final String CREATE_LOCATION_TABLE = CREATE_TABLE
                + LOCATION_TABLE_NAME + " (" + _ID + " INTEGER" + PRIMARY_KEY
                + AUTO_INCREMENT + SEPARATOR + LATITUDE + " REAL" + SEPARATOR + LONGITUDE + " REAL"
                + SEPARATOR + LOC_TYPE + TYPE + SEPARATOR + LOC_TIME + " INTEGER );";

        OrderAheadDbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * SQLiteOpenHelper calls this only when the database file does not exist yet, so the table
         * is created once.
         */
        @Override
        public final void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_LOCATION_TABLE);
        }

        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

    }
}
