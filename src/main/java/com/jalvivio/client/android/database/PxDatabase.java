/*
 * Keeps the app's local data in a SQLite file with six tables, all created in onCreate. Identities
 * are keyed by card number, and most methods pick rows by card number; the readIdentityColumn and
 * updateIdentityColumn helpers serve single identity columns. Check-in, short-code and message
 * rows have no key, so their writers delete the old row before inserting the new one. The
 * fingerprint table holds at most one row, because AddFingerPrintCode clears it first, and that
 * row copies the card's sign-on tokens at that moment. Every method gets the database from the
 * helper, and every cursor is closed in a finally block.
 */
package com.jalvivio.client.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The app's local store: saved identities (one per card, with tokens, expiry, registered, default
 * and tier flags, single sign-on refresh tokens), third-party refresh tokens by card, check-in
 * short codes, message read states and fingerprint sign-in data.
 */
public class PxDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "pxdatabase.db";
    private static final int DATABASE_VERSION = 1;

    private static final String IDENTITY = "identity";
    private static final String SHORT_CODE = "short_code";
    private static final String CHECKIN_CODE = "checkin_code";
    private static final String MESSAGE_CODE = "message_code";
    private static final String FINGERPRINT = "fingerprint";
    private static final String THIRD_PARTY = "third_party";

    public PxDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // card_num is the primary key, so a card has one identity; is_default and
        // tier_unregistered start at 0 and the sign-on token at null for a new row.
        db.execSQL("CREATE TABLE " + IDENTITY + " (card_num TEXT PRIMARY KEY, username TEXT, is_registered INTEGER,"
                + " access_token TEXT, refresh_token TEXT, expiration_time INTEGER, is_default INTEGER DEFAULT 0,"
                + " tier_unregistered INTEGER DEFAULT 0, single_sso_refresh_token TEXT)");
        // Keyed by card so the replace on conflict in setThirdPartyRefreshToken overwrites a
        // card's earlier token.
        db.execSQL("CREATE TABLE " + THIRD_PARTY + " (card_num TEXT PRIMARY KEY, refresh_token TEXT)");
        // The autoincrement _id lets getShortCardNum take the newest row by sorting on it.
        db.execSQL("CREATE TABLE " + SHORT_CODE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, card_num TEXT,"
                + " location_code TEXT, short_card_num TEXT, expiration_time INTEGER)");
        // No key: updateCheckinCode deletes the card and store pair before inserting, to keep one
        // row per pair.
        db.execSQL("CREATE TABLE " + CHECKIN_CODE + " (card_num TEXT, location_code TEXT, short_card_num TEXT,"
                + " store_name TEXT, closing_time INTEGER, pay_by_mobile_active INTEGER)");
        // No key: updateMessages deletes before inserting, to keep one row per code and card.
        db.execSQL("CREATE TABLE " + MESSAGE_CODE + " (code TEXT, card_num TEXT, read_state INTEGER)");
        db.execSQL("CREATE TABLE " + FINGERPRINT + " (card_num TEXT, refresh_token TEXT, device_id TEXT,"
                + " single_sso_token TEXT, third_party_sso_token TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // ---- identities ----

    /** The identity of the card; the card number alone picks the row. */
    public Identity getIdentity(String username, String cardNum) {
        // String.valueOf turns a null card into the text "null", so the bind arguments, which
        // reject null, never see one.
        return readIdentity(getReadableDatabase().query(IDENTITY, null, "card_num = ?",
                new String[]{String.valueOf(cardNum)}, null, null, null));
    }

    public Identity getFirstIdentity() {
        // Smallest rowid first, that is the earliest saved row still present; null when the table
        // is empty.
        return readIdentity(getReadableDatabase().query(IDENTITY, null, null, null, null, null, "rowid", "1"));
    }

    /**
     * Closes the cursor on every path, including the empty one that returns null.
     */
    private static Identity readIdentity(Cursor cursor) {
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            Identity identity = new Identity();
            identity.cardNum = cursor.getString(cursor.getColumnIndexOrThrow("card_num"));
            identity.username = cursor.getString(cursor.getColumnIndexOrThrow("username"));
            identity.isRegistered = cursor.getInt(cursor.getColumnIndexOrThrow("is_registered")) != 0;
            identity.accessToken = cursor.getString(cursor.getColumnIndexOrThrow("access_token"));
            identity.refreshToken = cursor.getString(cursor.getColumnIndexOrThrow("refresh_token"));
            int expiration = cursor.getColumnIndexOrThrow("expiration_time");
            // A null column stays a null date rather than becoming the epoch.
            identity.expirationTime = cursor.isNull(expiration) ? null : new Date(cursor.getLong(expiration));
            return identity;
        } finally {
            cursor.close();
        }
    }

    /**
     * Update first and insert only when no row matched. An existing card keeps its default flag,
     * tier and sign-on token; a new card gets the column defaults.
     */
    public void insertIdentity(String username, String cardNum, boolean isRegistered, String accessToken,
                               String refreshToken, Date expiration) {
        ContentValues values = identityValues(username, cardNum, isRegistered, accessToken, refreshToken, expiration);
        SQLiteDatabase db = getWritableDatabase();
        if (db.update(IDENTITY, values, "card_num = ?", new String[]{String.valueOf(cardNum)}) == 0) {
            db.insert(IDENTITY, null, values);
        }
    }

    /**
     * Changes only a row already saved for the card; an unknown card adds nothing.
     */
    public void updateIdentity(Identity identity) {
        ContentValues values = identityValues(identity.username, identity.cardNum, identity.isRegistered,
                identity.accessToken, identity.refreshToken, identity.expirationTime);
        getWritableDatabase().update(IDENTITY, values, "card_num = ?", new String[]{identity.cardNum});
    }

    private static ContentValues identityValues(String username, String cardNum, boolean isRegistered,
                                                String accessToken, String refreshToken, Date expiration) {
        ContentValues values = new ContentValues();
        values.put("username", username);
        values.put("card_num", cardNum);
        values.put("is_registered", isRegistered ? 1 : 0);
        values.put("access_token", accessToken);
        values.put("refresh_token", refreshToken);
        // Dates are stored as milliseconds since the epoch; a null date leaves the column null.
        values.put("expiration_time", expiration == null ? null : expiration.getTime());
        return values;
    }

    /**
     * Only the identity row goes; third-party, fingerprint, check-in and message rows of the card
     * stay.
     */
    public void deleteIdentity(Identity identity) {
        getWritableDatabase().delete(IDENTITY, "card_num = ?", new String[]{identity.cardNum});
    }

    public void deleteAllIdentities() {
        getWritableDatabase().delete(IDENTITY, null, null);
    }

    /**
     * Ordered by rowid, the same order getFirstIdentity uses, so the first card listed is the
     * first identity.
     */
    public List<String> getCards() {
        List<String> cards = new ArrayList<String>();
        Cursor cursor = getReadableDatabase().query(IDENTITY, new String[]{"card_num"}, null, null, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                cards.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return cards;
    }

    /**
     * setDefaultIdentity leaves at most one flagged row; null when none is flagged.
     */
    public DefaultIdentity getDefaultIdentity() {
        Cursor cursor = getReadableDatabase().query(IDENTITY, new String[]{"username", "card_num"}, "is_default = 1",
                null, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            DefaultIdentity identity = new DefaultIdentity();
            identity.username = cursor.getString(0);
            identity.cardNum = cursor.getString(1);
            return identity;
        } finally {
            cursor.close();
        }
    }

    /** Position of the default card in getCards(), or -1 when no card is the default. */
    public int getDefaultIdentityIndex() {
        DefaultIdentity identity = getDefaultIdentity();
        // With cards [A, B, C] and B the default this gives 1.
        return identity == null ? -1 : getCards().indexOf(identity.cardNum);
    }

    /**
     * Clears every flag, then sets the card's flag; if the card has no row, no card ends up as the
     * default.
     */
    public void setDefaultIdentity(String username, String cardNum) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues none = new ContentValues();
        none.put("is_default", 0);
        db.update(IDENTITY, none, null, null);
        ContentValues one = new ContentValues();
        one.put("is_default", 1);
        db.update(IDENTITY, one, "card_num = ?", new String[]{String.valueOf(cardNum)});
    }

    /**
     * Stored as the text "1" or "0"; the INTEGER column turns it into a number, and getString
     * reads it back as "1" or "0".
     */
    public void updateTierLabel(String cardNum, boolean unregistered) {
        updateIdentityColumn(cardNum, "tier_unregistered", unregistered ? "1" : "0");
    }

    /**
     * False when the card has no row as well as when the flag is 0.
     */
    public boolean getTierStatus(String cardNum) {
        return "1".equals(readIdentityColumn(cardNum, "tier_unregistered"));
    }

    public String getThirdPartyRefreshToken(String cardNum) {
        Cursor cursor = getReadableDatabase().query(THIRD_PARTY, new String[]{"refresh_token"}, "card_num = ?",
                new String[]{String.valueOf(cardNum)}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** Kept apart from the identity: a card signed in by its code has its grant before its identity is saved. */
    public void setThirdPartyRefreshToken(String cardNum, String token) {
        ContentValues values = new ContentValues();
        values.put("card_num", cardNum);
        values.put("refresh_token", token);
        getWritableDatabase().insertWithOnConflict(THIRD_PARTY, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public String getSingleSsoRefreshToken(String cardNum) {
        return readIdentityColumn(cardNum, "single_sso_refresh_token");
    }

    /** Kept on the identity and on the card's fingerprint row, which outlives a sign-out. */
    public void setSingleSsoRefreshToken(String cardNum, String token) {
        updateIdentityColumn(cardNum, "single_sso_refresh_token", token);
        ContentValues values = new ContentValues();
        values.put("single_sso_token", token);
        getWritableDatabase().update(FINGERPRINT, values, "card_num = ?", new String[]{String.valueOf(cardNum)});
    }

    /**
     * The column is spliced into the query as a name, not bound, so only this class's fixed column
     * names are passed; null when the card has no row.
     */
    private String readIdentityColumn(String cardNum, String column) {
        Cursor cursor = getReadableDatabase().query(IDENTITY, new String[]{column}, "card_num = ?",
                new String[]{String.valueOf(cardNum)}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * No row for the card means nothing is written.
     */
    private void updateIdentityColumn(String cardNum, String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        getWritableDatabase().update(IDENTITY, values, "card_num = ?", new String[]{String.valueOf(cardNum)});
    }

    // ---- check-in short codes ----

    public ShortCardNum getShortCardNum(String cardNum, String storeCode) {
        // Newest row first by _id, limited to one; the positional reads follow the creation order
        // _id, card_num, location_code, short_card_num, expiration_time.
        Cursor cursor = getReadableDatabase().query(SHORT_CODE, null, "card_num = ? AND location_code = ?",
                new String[]{String.valueOf(cardNum), String.valueOf(storeCode)}, null, null, "_id DESC", "1");
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            return new ShortCardNum(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                    new Date(cursor.getLong(4)));
        } finally {
            cursor.close();
        }
    }

    /**
     * Delete then insert keeps one row per card and store; the expiration must be non-null, since
     * getTime is called on it.
     */
    public void setShortCardNum(String cardNum, String storeCode, String shortCardNum, Date expiration) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(SHORT_CODE, "card_num = ? AND location_code = ?",
                new String[]{String.valueOf(cardNum), String.valueOf(storeCode)});
        ContentValues values = new ContentValues();
        values.put("card_num", cardNum);
        values.put("location_code", storeCode);
        values.put("short_card_num", shortCardNum);
        values.put("expiration_time", expiration.getTime());
        db.insert(SHORT_CODE, null, values);
    }

    /** Drops the short codes of a store, or the rows holding that short code. */
    public void deleteShortCode(String storeOrShortCode) {
        // The one value is matched against both the store column and the short-code column.
        getWritableDatabase().delete(SHORT_CODE, "location_code = ? OR short_card_num = ?",
                new String[]{String.valueOf(storeOrShortCode), String.valueOf(storeOrShortCode)});
    }

    public void updateCheckinCode(String cardNum, String storeCode, String storeName, String shortCardNum,
                                  Date closingTime, Boolean isPayByMobileActive) {
        // Replaces any earlier row for the same card and store.
        deleteCheckinCode(cardNum, storeCode);
        ContentValues values = new ContentValues();
        values.put("card_num", cardNum);
        values.put("location_code", storeCode);
        values.put("short_card_num", shortCardNum);
        values.put("store_name", storeName);
        values.put("closing_time", closingTime == null ? null : closingTime.getTime());
        // A null or false flag is stored as 0; a null closing time stays null.
        values.put("pay_by_mobile_active", Boolean.TRUE.equals(isPayByMobileActive) ? 1 : 0);
        getWritableDatabase().insert(CHECKIN_CODE, null, values);
    }

    /**
     * All of the card's rows, oldest first.
     */
    public List<CheckinShortCardNumber> getOneCheckinCode(String cardNum) {
        return readCheckinCodes("card_num = ?", new String[]{String.valueOf(cardNum)});
    }

    public CheckinShortCardNumber getOneCheckinCode(String cardNum, String storeCode) {
        List<CheckinShortCardNumber> codes = readCheckinCodes("card_num = ? AND location_code = ?",
                new String[]{String.valueOf(cardNum), String.valueOf(storeCode)});
        // Null when the card has no row for that store.
        return codes.isEmpty() ? null : codes.get(0);
    }

    /**
     * Columns are read by position in the creation order card_num, location_code, short_card_num,
     * store_name, closing_time, pay_by_mobile_active; the sixth constructor argument is always 0
     * here.
     */
    private List<CheckinShortCardNumber> readCheckinCodes(String selection, String[] args) {
        List<CheckinShortCardNumber> codes = new ArrayList<CheckinShortCardNumber>();
        Cursor cursor = getReadableDatabase().query(CHECKIN_CODE, null, selection, args, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                codes.add(new CheckinShortCardNumber(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.isNull(4) ? null : new Date(cursor.getLong(4)), 0,
                        cursor.getInt(5)));
            }
        } finally {
            cursor.close();
        }
        return codes;
    }

    public void deleteCheckinCode(String cardNum, String storeCode) {
        getWritableDatabase().delete(CHECKIN_CODE, "card_num = ? AND location_code = ?",
                new String[]{String.valueOf(cardNum), String.valueOf(storeCode)});
    }

    // ---- message read states ----

    public List<MessageCode> getAllMessageCodes(String cardNum) {
        List<MessageCode> codes = new ArrayList<MessageCode>();
        Cursor cursor = getReadableDatabase().query(MESSAGE_CODE, new String[]{"code", "read_state"}, "card_num = ?",
                new String[]{String.valueOf(cardNum)}, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                codes.add(new MessageCode(cursor.getString(0), cursor.getInt(1)));
            }
        } finally {
            cursor.close();
        }
        return codes;
    }

    /**
     * Removes every row with that code and card, duplicates included.
     */
    public void deleteMessageCode(String code, String cardNum) {
        getWritableDatabase().delete(MESSAGE_CODE, "code = ? AND card_num = ?",
                new String[]{String.valueOf(code), String.valueOf(cardNum)});
    }

    /** Saves the read state of a message, adding the message when it is new. */
    public void updateMessages(String code, int readState, String cardNum) {
        // Deleting first means a message stored several times ends up with a single row.
        deleteMessageCode(code, cardNum);
        ContentValues values = new ContentValues();
        values.put("code", code);
        values.put("card_num", cardNum);
        values.put("read_state", readState);
        getWritableDatabase().insert(MESSAGE_CODE, null, values);
    }

    /**
     * Sets the state to 1 only; a message with no row stays absent.
     */
    public void updateReadAndUnread(String code, String cardNum) {
        ContentValues values = new ContentValues();
        values.put("read_state", 1);
        getWritableDatabase().update(MESSAGE_CODE, values, "code = ? AND card_num = ?",
                new String[]{String.valueOf(code), String.valueOf(cardNum)});
    }

    /**
     * Counts only rows whose state is exactly 0; other values are not counted as unread.
     */
    public int getUnreadCount(String cardNum) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + MESSAGE_CODE
                + " WHERE card_num = ? AND read_state = 0", new String[]{String.valueOf(cardNum)});
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    // ---- fingerprint sign-in ----

    /** Keeps one fingerprint sign-in: the refresh token and the device id of the card. */
    public void AddFingerPrintCode(String refreshToken, String deviceId, String cardNum) {
        SQLiteDatabase db = getWritableDatabase();
        // Clears the rows of every card, so only the latest fingerprint sign-in survives.
        db.delete(FINGERPRINT, null, null);
        ContentValues values = new ContentValues();
        values.put("card_num", cardNum);
        values.put("refresh_token", refreshToken);
        values.put("device_id", deviceId);
        // Copies the card's current tokens; either is null when none is saved.
        values.put("single_sso_token", getSingleSsoRefreshToken(cardNum));
        values.put("third_party_sso_token", getThirdPartyRefreshToken(cardNum));
        db.insert(FINGERPRINT, null, values);
    }

    public FingerPrintAuthetication getOneFingerprintCode() {
        // Columns are read by position in the creation order card_num, refresh_token, device_id,
        // single_sso_token, third_party_sso_token.
        Cursor cursor = getReadableDatabase().query(FINGERPRINT, null, null, null, null, null, null, "1");
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            FingerPrintAuthetication fingerprint = new FingerPrintAuthetication();
            fingerprint.setCardNum(cursor.getString(0));
            fingerprint.setRefershToken(cursor.getString(1));
            fingerprint.setDeviceId(cursor.getString(2));
            fingerprint.setSingleSSOToken(cursor.getString(3));
            fingerprint.setThirdPartySSOToken(cursor.getString(4));
            return fingerprint;
        } finally {
            cursor.close();
        }
    }

    /** Drops the fingerprint sign-in holding that refresh token, or the one of the card. */
    public void deleteFingerprintCode(String refreshToken, String cardNum) {
        // One call removes rows that match either the token or the card.
        getWritableDatabase().delete(FINGERPRINT, "refresh_token = ? OR card_num = ?",
                new String[]{String.valueOf(refreshToken), String.valueOf(cardNum)});
    }

    /**
     * Changes only a row already stored for the card.
     */
    public void updateFingerprintRefreshToken(String deviceId, String refreshToken, String cardNum) {
        ContentValues values = new ContentValues();
        values.put("device_id", deviceId);
        values.put("refresh_token", refreshToken);
        getWritableDatabase().update(FINGERPRINT, values, "card_num = ?", new String[]{String.valueOf(cardNum)});
    }

    /**
     * Writes the fingerprint row only, not the third-party table.
     */
    public void setThirdPartyRefreshTokenForFinger(String cardNum, String token) {
        ContentValues values = new ContentValues();
        values.put("third_party_sso_token", token);
        getWritableDatabase().update(FINGERPRINT, values, "card_num = ?", new String[]{String.valueOf(cardNum)});
    }

    /**
     * Reads the copy on the fingerprint row, which AddFingerPrintCode took and
     * setSingleSsoRefreshToken keeps current.
     */
    public String getSingleSsoRefreshTokenForFinger(String cardNum) {
        Cursor cursor = getReadableDatabase().query(FINGERPRINT, new String[]{"single_sso_token"}, "card_num = ?",
                new String[]{String.valueOf(cardNum)}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
