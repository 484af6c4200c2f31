package com.jalvivio.client.android.app.activity;

import android.view.View;
import android.view.WindowManager.LayoutParams;

import com.jalvivio.client.android.app.R;

/**
 * Focus listener for a typed field on the Enroll screen. On focus gain or loss it closes any date
 * dialog flagged as open, then brings up the keyboard.
 */
final class EnrollFocusListener9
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

        // When focused, change the input mode to visible
        if (bFocused) {
            // This runs only on gaining focus. Losing focus leaves the soft input mode unchanged.
            enroll.getWindow()
                  .setSoftInputMode (LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    EnrollFocusListener9 (Enroll enroll)
    {
        super();
        this.enroll = enroll;
    }

    final Enroll enroll;
}

/* End of EnrollFocusListener9 */
