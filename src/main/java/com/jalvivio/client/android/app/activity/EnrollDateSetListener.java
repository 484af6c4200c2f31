package com.jalvivio.client.android.app.activity;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

/**
 * Writes the picked date into dateOfBirthField. DatePickerDialog passes monthOfYear as 0-based, so
 * 0 is January and 11 is December.
 */
final class EnrollDateSetListener
        implements DatePickerDialog.OnDateSetListener
{

    // =========================================================================
    // === OnDateSetListener Methods ===========================================
    // =========================================================================

    @Override
    public final void onDateSet (DatePicker view,
                                 int year,
                                 int monthOfYear,
                                 int dayOfMonth)
    {
        Enroll.convertCalendarMonth (monthOfYear);

        // Update the date of birth form field to reflect the selection: year, month and day, as
        // the built screen's picker writes them ("1990-01-05")
        enroll.dateOfBirthField.setText (String.format ("%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth));
    }

    EnrollDateSetListener (Enroll enroll)
    {
        super();
        this.enroll = enroll;
    }

    final Enroll enroll;
}

/* End of EnrollDateSetListener */
