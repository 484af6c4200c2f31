/*
 * Touch listener that reports every touch on its view as handled. Because onTouch returns true,
 * the view's own touch handling is skipped for all events.
 */
package com.jalvivio.client.android.app.activity;

import android.view.MotionEvent;
import android.view.View;

final class SignInTouchBlocker implements View.OnTouchListener {
    final SignInSignUpActivityDesign1 design;

    SignInTouchBlocker(SignInSignUpActivityDesign1 design) {
        this.design = design;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
