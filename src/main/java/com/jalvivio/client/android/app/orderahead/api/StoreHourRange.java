/*
 * Holds one opening window as start, end and weekday strings; nothing here parses them or checks
 * that start comes before end.
 */
package com.jalvivio.client.android.app.orderahead.api;

import java.io.Serializable;

public class StoreHourRange implements Serializable{
    String start;
    String end;
    String weekday;

    public String getEnd() {
        return end;
    }

    public String getStart() {
        return start;
    }

    public String getWeekday() {
        return weekday;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setWeekday(String weekday) {
        this.weekday = weekday;
    }
}
