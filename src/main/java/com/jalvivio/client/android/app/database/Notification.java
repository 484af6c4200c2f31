package com.jalvivio.client.android.app.database;

import java.util.Date;

/**
 * The stored push message: its row id, text, expiry and the time it was saved.
 */
public class Notification {
    public final int id;
    public final String message;
    public final Date expirationDate;
    public final Date notificationDate;

    public Notification(int id, String message, Date expirationDate, Date notificationDate) {
        this.id = id;
        this.message = message;
        this.expirationDate = expirationDate;
        this.notificationDate = notificationDate;
    }
}
