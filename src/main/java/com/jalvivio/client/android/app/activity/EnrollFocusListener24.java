package com.jalvivio.client.android.app.activity;

import android.view.View;
import android.view.WindowManager.LayoutParams;

import com.jalvivio.client.android.app.R;

/**
 * Focus listener for a typed field on the Enroll screen. It closes any date dialog flagged as
 * open, then brings up the keyboard.
 */
final class EnrollFocusListener24
        implements android.view.View.OnFocusChangeListener
{

    /**
     * Called on both focus gain and loss. The dialog flags are read here but never cleared.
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

        // When focused, change the input mode to visible
        if (bFocused) {
            enroll.getWindow()
                  .setSoftInputMode (LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    EnrollFocusListener24 (Enroll enroll)
    {
        super();
        this.enroll = enroll;
    }

    final Enroll enroll;
}

/* End of EnrollFocusListener24 */
