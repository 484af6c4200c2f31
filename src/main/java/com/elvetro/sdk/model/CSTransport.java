/*
 * Pairs a transport name and index with a key produced by CSUtils.generateKey() at construction,
 * not supplied by the caller.
 */
package com.elvetro.sdk.model;

import com.elvetro.sdk.util.CSUtils;

public class CSTransport {
    final String transportName;
    final String transportKey;
    final int index;

    public CSTransport(String transportName, int index) {
        this.transportName = transportName;
        this.transportKey = CSUtils.generateKey();
        this.index = index;
    }
}
