package com.jalvivio.client.android.app.orderahead.helper;

/**
 * Told by the add-card bottom sheet that a card was added, so the screen updates the amount that
 * remains to be paid.
 */
public interface RemainderInterface {

    void RemainderUpdate();
}
