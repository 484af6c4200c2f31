/*
 * Groups a label and type with a list of StoreHourRange entries that hold the actual times,
 * keeping all values exactly as they were set.
 */
package com.jalvivio.client.android.app.orderahead.api;

import java.io.Serializable;
import java.util.List;

public class StoreHour implements Serializable{
    String label;
    String type;
    /**
     * Null until setRange is called; the list is stored by reference, not copied.
     */
    List<StoreHourRange> range;

    public String getLabel() {
        return label;
    }

    public List<StoreHourRange> getRange() {
        return range;
    }

    public String getType() {
        return type;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setRange(List<StoreHourRange> range) {
        this.range = range;
    }

    public void setType(String type) {
        this.type = type;
    }
}
