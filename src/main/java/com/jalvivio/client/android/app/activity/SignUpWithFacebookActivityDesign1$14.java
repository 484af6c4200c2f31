/*
 * Receives the date chosen in a wheel date picker sheet and writes it into the anniversary date
 * field as MM-dd-yyyy. When flag is true, the picked day l, month i1 and year j1 are used.
 * Otherwise today's date is written.
 */
package com.jalvivio.client.android.app.activity;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;

final class SignUpWithFacebookActivityDesign1$14 implements DateBottomSheet.ApplyListener {
    final SignUpWithFacebookActivityDesign1 activity;

    SignUpWithFacebookActivityDesign1$14(SignUpWithFacebookActivityDesign1 signupwithfacebookactivitydesign1) {
        activity = signupwithfacebookactivitydesign1;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public final void OnApplyListener(WheelDatePicker wheeldatepicker, int i, int j, int k, int l, int i1, int j1, boolean flag) {
        String s = String.format("Selected date changed ! %02d.%02d.%04d -> %02d.%02d.%04d", new Object[]{Integer.valueOf(i), Integer.valueOf(j), Integer.valueOf(k), Integer.valueOf(l), Integer.valueOf(i1), Integer.valueOf(j1)});
        if (flag) {
            Calendar calendar = Calendar.getInstance();
            // Calendar months start at zero, hence i1 - 1; for example l=7, i1=3, j1=1990 gives
            // "03-07-1990".
            calendar.set(j1, i1 - 1, l);
            s = (new SimpleDateFormat("MM-dd-yyyy")).format(calendar.getTime());
        } else {
            Calendar calendar1 = Calendar.getInstance();
            // Fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH, so the calendar is reset to its
            // own current date and today is formatted.
            calendar1.set(calendar1.get(1), calendar1.get(2), calendar1.get(5));
            s = (new SimpleDateFormat("MM-dd-yyyy")).format(calendar1.getTime());
        }
        activity.anniversaryDateField.setText(s);
    }
}
