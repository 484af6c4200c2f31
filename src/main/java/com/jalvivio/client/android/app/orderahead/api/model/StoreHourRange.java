/*
 * Holds one span of hours as three strings (start, end and weekday) with no parsing or checks, so
 * an end earlier than its start, or an unknown weekday, is kept exactly as given.
 */
package com.jalvivio.client.android.app.orderahead.api.model;

import java.io.Serializable;

public class StoreHourRange implements Serializable {

    String start;
    String end;
    String weekday;

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getWeekday() {
        return weekday;
    }

    public void setWeekday(String weekday) {
        this.weekday = weekday;
    }

}
