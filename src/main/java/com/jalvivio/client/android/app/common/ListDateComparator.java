package com.jalvivio.client.android.app.common;

import com.jalvivio.client.android.api.Transactions;

import java.util.Comparator;

/**
 * Orders transaction groups newest first. Their dates are "yyyy-MM-dd HH:mm:ss", which sort the
 * same as text; a group without a date goes last.
 */
public class ListDateComparator implements Comparator<Transactions> {

    @Override
    public int compare(Transactions first, Transactions second) {
        String firstDate = first.getDatetime();
        String secondDate = second.getDatetime();
        if (firstDate == null || secondDate == null) {
            return firstDate == null ? (secondDate == null ? 0 : 1) : -1;
        }
        return secondDate.compareTo(firstDate);
    }
}
