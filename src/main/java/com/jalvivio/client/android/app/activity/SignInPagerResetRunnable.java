/*
 * Moves the activity's view pager straight to item 3000 with smooth scrolling off, so no page
 * animation plays.
 */
package com.jalvivio.client.android.app.activity;

final class SignInPagerResetRunnable implements Runnable {
    final SignInSignUpActivityDesign1 design;

    SignInPagerResetRunnable(SignInSignUpActivityDesign1 design) {
        this.design = design;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.design.viewPager.setCurrentItem(3000, false);
    }
}
