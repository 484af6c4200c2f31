/*
 * Runs on every global layout pass of the sign-up screen. It first refreshes the required-fields
 * hint for page 1 or 2. It then compares the visible window frame with the root view height to
 * judge whether the soft keyboard is up, and hides or shows the next button.
 */
package com.jalvivio.client.android.app.activity;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.jalvivio.client.android.app.R;

final class SignUpLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final SignUpActivity activity;
    final View rootView;

    SignUpLayoutListener(SignUpActivity activity, View view) {
        this.activity = activity;
        this.rootView = view;
    }

    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public final void onGlobalLayout() {
        if (this.activity.currentPage == 1) {
            SignUpActivity.showRequiredFieldsHint(this.activity, R.string.signup_required_fields_firstpage);
        } else if (this.activity.currentPage == 2) {
            SignUpActivity.showRequiredFieldsHint(this.activity, R.string.signup_required_fields_secondpage);
        }
        // For example, a root height of 1920 with a visible frame from 0 to 1100 gives 820, which
        // is more than 100. The button is then hidden (8 is View.GONE) and nothing else runs.
        Rect r = new Rect();
        this.rootView.getWindowVisibleDisplayFrame(r);
        // A large height difference means the soft keyboard is open
        if (this.rootView.getRootView().getHeight() - (r.bottom - r.top) > 100) {
            this.activity.nextButton.setVisibility(8);
            return;
        }
        // With the keyboard down, the button is shown (0 is View.VISIBLE) only while
        // firstPageActive or isFirstRun holds.
        if (this.activity.firstPageActive || this.activity.isFirstRun) {
            this.activity.nextButton.setVisibility(0);
            // An empty hidden-fields string for the current page gives the button the primary
            // style and makes it clickable. Otherwise it stays visible with its current look.
            if (this.activity.hiddenFieldsPrimary.equals("") && this.activity.currentPage == 1) {
                this.activity.nextButton.setBackgroundResource(R.drawable.button_primary_color_bg);
                this.activity.nextButton.setClickable(true);
            } else if (this.activity.hiddenFieldsSecondary.equals("") && this.activity.currentPage == 2) {
                this.activity.nextButton.setBackgroundResource(R.drawable.button_primary_color_bg);
                this.activity.nextButton.setClickable(true);
            } else {
                this.activity.nextButton.setVisibility(0);
            }
        }
    }
}
