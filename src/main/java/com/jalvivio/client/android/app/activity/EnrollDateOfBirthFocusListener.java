package com.jalvivio.client.android.app.activity;

import android.view.View;
import android.view.WindowManager.LayoutParams;

import com.jalvivio.client.android.app.R;

/**
 * Focus listener for dateOfBirthField. It closes the anniversary dialog before opening this one,
 * so only one date dialog is up at a time.
 */
final class EnrollDateOfBirthFocusListener
        implements android.view.View.OnFocusChangeListener
{

    /**
     * Invoked when the focus state of <b>dateOfBirthField</b> changed.
     */
    @Override
    public final void onFocusChange (View view,
                                     boolean bFocused)
    {
        // Mark the date of birth dialog as showing
        enroll.isDialogShowing = true;

        // Dismiss the anniversary date dialog that was showing (if any)
        if (enroll.isSubmitting) {
            enroll.dismissDialog (R.id.anniversaryDate);
        }
        // This flag is cleared whether or not a dismiss happened, so other listeners do not
        // dismiss the anniversary dialog again.
        enroll.isSubmitting = false;

        // When focused, hide the keyboard and show the date of birth dialog
        if (bFocused) {
            // The keyboard is hidden before the picker opens, so the two are never up together.
            enroll.getWindow()
                  .setSoftInputMode (LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            enroll.showDialog (R.id.dateOfBirth);
        }
    }

    EnrollDateOfBirthFocusListener (Enroll enroll)
    {
        super();
        this.enroll = enroll;
    }

    final Enroll enroll;
}

/* End of EnrollDateOfBirthFocusListener */
