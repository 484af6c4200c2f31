/*
 * A date picker dialog for the enrollment screen that opens on a given year, month and day and
 * hands the chosen date to the supplied listener. Its onCreate only defers to the base class.
 */
package com.jalvivio.client.android.app.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;

final class EnrollDatePickerDialog extends DatePickerDialog
{

    // =========================================================================
    // === Dialog Methods ======================================================
    // =========================================================================

    @Override
    protected final void onCreate (Bundle savedInstanceState)
    {
        // Allow the base class to instantiate the dialog
        super.onCreate (savedInstanceState);
    }

    EnrollDatePickerDialog (Enroll enroll,
                            Context context,
                            OnDateSetListener onDateSetlistener,
                            int selectedYear,
                            int selectedMonth,
                            int selectedDay)
    {
        // The month passed on follows the platform picker's zero-based numbering, so January is 0.
        // THEME_HOLO_LIGHT gives the dialog the light Holo look.
        super (context, THEME_HOLO_LIGHT, onDateSetlistener, selectedYear, selectedMonth, selectedDay);
        this.enroll = enroll;
    }

    final Enroll enroll;
}

/* End of EnrollDatePickerDialog */
