/*
 * Pairs a label and type with a list of StoreHourRange entries, each a start, end and weekday
 * string. The list is stored and returned by reference and is null until setRange is called.
 */
package com.jalvivio.client.android.app.orderahead.api.model;

import java.io.Serializable;
import java.util.List;

public class StoreHour implements Serializable {

    String label;
    String type;
    List<StoreHourRange> range;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public List<StoreHourRange> getRange() {
        return range;
    }

    public void setRange(List<StoreHourRange> range) {
        this.range = range;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
