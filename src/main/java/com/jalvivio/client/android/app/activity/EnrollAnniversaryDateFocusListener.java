package com.jalvivio.client.android.app.activity;

import android.view.View;
import android.view.WindowManager.LayoutParams;

import com.jalvivio.client.android.app.R;

/**
 * Focus listener for anniversaryDateField. isSubmitting serves as this dialog's open flag, and the
 * date of birth dialog is closed first, so only one date dialog is open.
 */
final class EnrollAnniversaryDateFocusListener
        implements android.view.View.OnFocusChangeListener
{

    /**
     * Invoked when the focus state of <b>anniversaryDateField</b> changed.
     */
    @Override
    public final void onFocusChange (View view,
                                     boolean bFocused)
    {
        if (!bFocused) {
            return;
        }

        // Mark the anniversary date dialog as showing
        enroll.isSubmitting = true;

        // Dismiss the date picker dialog that was showing (if any)
        if (enroll.isDialogShowing) {
            enroll.dismissDialog (R.id.dateOfBirth);
        }
        // This flag is cleared unconditionally, so later listeners skip dismissing the date of
        // birth dialog.
        enroll.isDialogShowing = false;

        // Show the anniversary date dialog
        enroll.showDialog (R.id.anniversaryDate);

        // When focused, hide the keyboard
        if (bFocused) {
            enroll.getWindow()
                  .setSoftInputMode (LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    EnrollAnniversaryDateFocusListener (Enroll enroll)
    {
        super();
        this.enroll = enroll;
    }

    final Enroll enroll;
}

/* End of EnrollAnniversaryDateFocusListener */
