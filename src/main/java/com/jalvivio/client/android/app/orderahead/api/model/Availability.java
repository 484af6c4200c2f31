/*
 * Describes when something is available: start and end dates as text, a description, and two
 * flags, now and always. The class does not derive now or always from the dates, so all five
 * values are exactly what was set.
 */
package com.jalvivio.client.android.app.orderahead.api.model;

import java.io.Serializable;

public class Availability implements Serializable {
    private static final long serialVersionUID = -5816170664607301584L;

    private String startDate;

    private boolean now;

    private String description;

    private boolean always;

    private String endDate;

    public Availability() {
        super();
    }

    /**
     * Arguments come in the order startDate, now, description, always, endDate. startDate,
     * description and endDate are all Strings, so passing any two of them in swapped positions
     * still compiles.
     */
    public Availability(String startDate, boolean now, String description, boolean always, String endDate)
    {
        super();
        this.startDate = startDate;
        this.now = now;
        this.description = description;
        this.always = always;
        this.endDate = endDate;
    }

    public String getDescription() {
        return description;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public boolean isAlways() {
        return always;
    }

    public boolean isNow() {
        return now;
    }

    public void setAlways(boolean always) {
        this.always = always;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setNow(boolean now) {
        this.now = now;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }
}
