/*
 * Stores saved locations and a single pending notification in a local SQLite file. Both tables
 * keep times as whole seconds, which readers multiply back to milliseconds. Write methods close
 * the database after each call. The upsert methods first run a read to choose between update and
 * insert.
 */
package com.jalvivio.client.android.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;

import java.util.Date;

public class AppDatabase {
	private final DatabaseHelper helper;

	public static final String LOCATION_CODE = "location_code";
	public static final String LOC_TIME = "loc_time";
	public static final String LOC_TYPE = "loc_type";
	public static final String LOC_LAST_ME = "LAST_ME";
	public static final String _ID = "_id";
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	protected static final String LOCATION_TABLE_NAME = "location";
	protected static final String NOTIFICATION_TABLE_NAME = "notification";
	public static final String NOTIFICATION_TIME = "notification_time";
	public static final String EXPIRATION_TIME = "expiration_time";
	public static final String MESSAGE = "message";

	/**
	 * Creates the schema on first open. With version fixed at 1 and an empty upgrade, the schema
	 * changes only when the database file is recreated.
	 */
	private final class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(final Context context) {
			super(context, "pxapp.db", null, 1);
		}

		@Override
		public final void onCreate(final SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + LOCATION_TABLE_NAME + " ("
					+ _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ LATITUDE + " REAL, " + LONGITUDE + " REAL, " + LOC_TYPE
					+ " TEXT, " + LOC_TIME + " INTEGER );");

			db.execSQL("CREATE TABLE " + NOTIFICATION_TABLE_NAME + " ("
					+ _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ MESSAGE + " TEXT, " + EXPIRATION_TIME + " INTEGER, "
					+ NOTIFICATION_TIME + " INTEGER );");
		}

		@Override
		public final void onUpgrade(final SQLiteDatabase db, final int oldVer,
				final int newVer) {
		}
	}

	public AppDatabase(final Context context) {
		this.helper = new DatabaseHelper(context);
	}

	public void close() {
		helper.close();
	}

	/**
	 * Returns the first row stored for the given type as a Location, or null when no row matches.
	 * The stored time in seconds is scaled to milliseconds: for example, 1,000 becomes 1,000,000.
	 */
	public Location getLocation(final String locationType) {
		final SQLiteDatabase db = helper.getReadableDatabase();

		final String[] columns = { LATITUDE, LONGITUDE, LOC_TIME };
		final String selection = LOC_TYPE + " = ?";

		String[] selectionArgs = { locationType };

		final Cursor c = db.query(LOCATION_TABLE_NAME, columns, selection,
				selectionArgs, null, null, null);
		try {
			// An empty cursor returns early, so the column reads below only run when a row exists.
			if (!c.moveToFirst()) {
				c.close();
				return null;
			}
		} catch (final Exception ex) {
			ex.printStackTrace();
		}

		final Location l;
		try {
			l = new Location("Saved");
			l.setLatitude(c.getDouble(c.getColumnIndex(LATITUDE)));
			l.setLongitude(c.getDouble(c.getColumnIndex(LONGITUDE)));
			// Multiplying by 1000 reverses the division by 1000 done on insert and update.
			// Precision below one second is lost on the round trip.
			l.setTime(new Date(c.getLong(c.getColumnIndex(LOC_TIME)) * 1000)
					.getTime());
			c.close();
		} finally {
			if (c != null)
				c.close();
		}

		return l;
	}

	/**
	 * Reads only the first notification row, or returns null for an empty table. setNotification
	 * updates that same row by id, so at most one row is maintained.
	 */
	public Notification getNotification() {
		final SQLiteDatabase db = helper.getReadableDatabase();

		final String[] columns = { _ID, MESSAGE, EXPIRATION_TIME,
				NOTIFICATION_TIME };

		final Cursor c = db.query(NOTIFICATION_TABLE_NAME, columns, null, null,
				null, null, null);
		Notification n = null;

		if (c.moveToFirst()) {

			n = new Notification(c.getInt(c.getColumnIndex(_ID)),
					c.getString(c.getColumnIndex(MESSAGE)),
					new Date(c.getLong(c.getColumnIndex(EXPIRATION_TIME)) * 1000),
					new Date(c.getLong(c.getColumnIndex(NOTIFICATION_TIME)) * 1000));
			c.close();
		} else {
			c.close();
		}

		return n;
	}

	/**
	 * Adds a new row with the current time truncated to seconds; for example, 1,234,567 ms is
	 * stored as 1234.
	 */
	public void insertLocation(final String locType, final double latitude,
			final double longitude) {
		final SQLiteDatabase db = helper.getWritableDatabase();

		final ContentValues values = new ContentValues();
		values.put(LOC_TYPE, locType);
		values.put(LATITUDE, latitude);
		values.put(LONGITUDE, longitude);
		values.put(LOC_TIME, new Date().getTime() / 1000);
		db.insert(LOCATION_TABLE_NAME, LOC_TYPE, values);
		db.close();
	}

	/**
	 * Upserts the notification: inserts when none exists, otherwise overwrites the first row found
	 * by its id. Both dates must be non-null because their getTime() values are divided into
	 * seconds.
	 */
	public void setNotification(final String msg, final Date expirationDate,
			final Date notificationDate) {

		final Notification n = getNotification();

		if (n == null) {
			final SQLiteDatabase db = helper.getWritableDatabase();

			final ContentValues values = new ContentValues();
			values.put(MESSAGE, msg);
			values.put(EXPIRATION_TIME, expirationDate.getTime() / 1000);
			values.put(NOTIFICATION_TIME, notificationDate.getTime() / 1000);
			db.insert(NOTIFICATION_TABLE_NAME, NOTIFICATION_TIME, values);
			db.close();
		} else {

			final SQLiteDatabase db = helper.getWritableDatabase();

			final ContentValues values = new ContentValues();
			values.put(MESSAGE, msg);
			values.put(EXPIRATION_TIME, expirationDate.getTime() / 1000);
			values.put(NOTIFICATION_TIME, notificationDate.getTime() / 1000);

			db.update(NOTIFICATION_TABLE_NAME, values, _ID + " = ?",
					new String[] { String.valueOf(n.id) });
			db.close();
		}
	}

	/**
	 * Updates every row whose type matches, not just one, and writes a fresh timestamp in seconds.
	 */
	public void updateLocation(final String locType, final double latitude,
			final double longitude) {
		final SQLiteDatabase db = helper.getWritableDatabase();

		final ContentValues values = new ContentValues();
		values.put(LATITUDE, latitude);
		values.put(LONGITUDE, longitude);
		values.put(LOC_TIME, new Date().getTime() / 1000);
		db.update(LOCATION_TABLE_NAME, values, LOC_TYPE + " = ?",
				new String[] { locType });

		db.close();
	}

	/**
	 * Chooses update or insert from whether getLocation found a row, so repeated calls for one
	 * type keep a single row per type.
	 */
	public void updateOrInsertLocation(final String locType, final double latitude,
			final double longitude) {
		final Location location = getLocation(locType);
		if (location != null) {
			updateLocation(locType, latitude, longitude);
		} else {
			insertLocation(locType, latitude, longitude);
		}

	}

}
