/*
 * Fills a text field with a date picked from a dialog as "yyyy-MM-dd", clamping picks past a cap
 * fixed at class load, and keeps the chosen year, month and day for later reads.
 * makeDatePickerDialog wires in the shared listener; asDate turns the stored fields into a SQL
 * date.
 */
package com.jalvivio.client.android.app.dialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.EditText;

import com.jalvivio.client.android.app.R;

import java.sql.Date;
import java.util.Calendar;

public class DatePickerHelper {
    private final Activity activity;
    private final int fieldId;
    /**
     * Computed once when the class loads, so in a long-lived process the cap stays at that load
     * day.
     */
    static int  maxYear=Calendar.getInstance().get(Calendar.YEAR);
    static int  maxMonth=Calendar.getInstance().get(Calendar.MONTH);
    static int  maxDay=Calendar.getInstance().get(Calendar.DATE);

    public DatePickerHelper(Activity activity, int fieldId) {
        this.activity = activity;
        this.fieldId = fieldId;
    }

    private final DatePickerDialog.OnDateSetListener dateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    // Each part is clamped on its own once the pick is past the cap. With maxMonth
                    // 4 and maxDay 10, picking maxYear+1, month 2, day 25 yields maxYear, month 2,
                    // day 10.
                    if(year>maxYear||((monthOfYear>maxMonth)&&(year==maxYear))||((dayOfMonth>maxDay)&&(year==maxYear)&&(monthOfYear==maxMonth))){
                        if(year>maxYear){
                            year=maxYear;
                        }
                        if(dayOfMonth>maxDay){
                            dayOfMonth=maxDay;
                        }
                        if(monthOfYear>maxMonth){
                            monthOfYear=maxMonth;
                        }
                    }
                    DatePickerHelper.this.year = year;
                    month = monthOfYear;
                    day = dayOfMonth;
                    final EditText contactNumberView =
                            (EditText) DatePickerHelper.this.activity.findViewById(fieldId);

                    // The picker's month is zero-based, so 1 is added for display: year 2000,
                    // month 0, day 5 shows "2000-01-05".
                    contactNumberView.setText(String.format("%04d-%02d-%02d", year, month + 1, day));

                }
            };
    private int year;
    private int month;
    private int day;

    /**
     * Returns null while the fields still hold their defaults, before any date was set. The
     * deprecated constructor takes the year offset from 1900, so 2000 is passed as 100.
     */
    public Date asDate() {
        if (year < 1900 && month == 0 && day == 0) {
            return null;
        }
        return new java.sql.Date(year-1900, month, day);
    }

    public int getDay() {
        return day;
    }

    public DatePickerDialog.OnDateSetListener getListener() {
        return dateSetListener;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }

    private DatePickerDialog dialog;

    /**
     * Opens on today with today as the latest date. When adultOnly is false, the latest date moves
     * back 13 years to the same month and day. adultOnly must be non-null because it is unboxed.
     */
    public DatePickerDialog makeDatePickerDialog(Activity activity, Boolean adultOnly){
        Calendar mCalender = Calendar.getInstance();
        int year = mCalender.get(Calendar.YEAR);
        int month = mCalender.get(Calendar.MONTH);
        int day = mCalender.get(Calendar.DAY_OF_MONTH);
        int cappedYear = year-13;

        dialog = new DatePickerDialog(activity, R.style.DatepickerTheme,dateSetListener, year, month, day);
        dialog.getDatePicker().setMaxDate(new java.util.Date().getTime());
        if(!adultOnly){
            mCalender.set(cappedYear,month,day);
            dialog.getDatePicker().setMaxDate(mCalender.getTimeInMillis());
        }
        return dialog;
    }
}
