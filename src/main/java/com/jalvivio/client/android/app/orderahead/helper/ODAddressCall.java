/*
 * Callback for address list actions: selecting, changing order type, deleting and editing an
 * address.
 */
package com.jalvivio.client.android.app.orderahead.helper;

import com.jalvivio.client.android.app.orderahead.api.model.ODAddress;

public interface ODAddressCall {
    void changeAddress(ODAddress odAddress);
    void changeOrderType(String serviceCode);
    void deleteCall(String addressID);

    void editCall(String addressID, ODAddress odAddress);
}
