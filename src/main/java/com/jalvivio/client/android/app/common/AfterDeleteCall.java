package com.jalvivio.client.android.app.common;

/**
 * Called by the saved-card list after a card has been deleted, so the screen reloads the list.
 */
public interface AfterDeleteCall {
    void deleteCall();
}
