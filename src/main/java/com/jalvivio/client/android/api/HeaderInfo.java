/*
 * Two strings, number and tableNumber, both null until set. They are kept as text, so values such
 * as leading zeros pass through unchanged.
 */
package com.jalvivio.client.android.api;

import java.io.Serializable;

public class HeaderInfo implements Serializable {

    private static final long serialVersionUID = 525764991769090922L;

    private String number;
    private String tableNumber;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getTableNumber() {
        return tableNumber;
    }

    public void setTableNumber(String tableNumber) {
        this.tableNumber = tableNumber;
    }
}
