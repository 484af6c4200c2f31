package com.jalvivio.client.android.app.activity;

import android.view.View;
import android.view.WindowManager.LayoutParams;

import com.jalvivio.client.android.app.R;

/**
 * Focus listener for a typed field on the Enroll screen. On focus gain or loss it closes any date
 * dialog flagged as open.
 */
final class EnrollFocusListener11
        implements android.view.View.OnFocusChangeListener
{

    /**
     * Invoked when the focus state of the watched field changed.
     */
    @Override
    public final void onFocusChange (View view,
                                     boolean bFocused)
    {
        // Dismiss the date picker dialog that was showing (if any)
        if (enroll.isDialogShowing) {
            enroll.dismissDialog (R.id.dateOfBirth);
        }

        // Dismiss the date picker dialog that was showing (if any)
        if (enroll.isSubmitting) {
            enroll.dismissDialog (R.id.anniversaryDate);
        }

        // When focused, make the date fields touch-focusable and change the input mode to visible
        if (bFocused) {
            // On focus, touch focus is turned back on for both date fields, so tapping either one
            // can give it focus again.
            enroll.dateOfBirthField.setFocusableInTouchMode (true);
            enroll.anniversaryDateField.setFocusableInTouchMode (true);
            enroll.getWindow()
                  .setSoftInputMode (LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    EnrollFocusListener11 (Enroll enroll)
    {
        super();
        this.enroll = enroll;
    }

    final Enroll enroll;
}

/* End of EnrollFocusListener11 */
