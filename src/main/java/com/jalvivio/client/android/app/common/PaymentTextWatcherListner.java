package com.jalvivio.client.android.app.common;

import android.view.View;

/**
 * Implemented by payment screens: the card-number watcher reports the detected card type, the
 * expiry pickers the chosen month and year, and the pay button its click.
 */
public interface PaymentTextWatcherListner {
    void onSelectedCardType(String cardType);

    void onSelectedExperyMonthAndYear(int[] monthAndYear, int[] expiryYears);

    void onClickPaymentButton(boolean isSaveOnFile, View view);
}
