/*
 * Keeps the caption under the sign-in image pager in step with the page indicator. On every scroll
 * callback it reads the description string at the indicator's current page and shows it, or blanks
 * the caption; the other two page callbacks do nothing.
 */
package com.jalvivio.client.android.app.activity;

import android.support.v4.view.ViewPager;
import android.text.TextUtils;

final class SignInPageChangeListener implements ViewPager.OnPageChangeListener {
    final SignInSignUpActivityDesign1 design;

    SignInPageChangeListener(SignInSignUpActivityDesign1 design) {
        this.design = design;
    }

    @Override // android.support.v4.view.ViewPager.OnPageChangeListener
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int textPos = this.design.pageIndicator.mCurrentPage;
        String showText = this.design.descriptionArray.getString(textPos);
        // Empty text, or text containing the literal "0x11", clears the caption instead of showing
        // that string.
        if (TextUtils.isEmpty(showText) || showText.contains("0x11")) {
            this.design.imageTextView.setText("");
        } else {
            this.design.imageTextView.setText(showText);
        }
    }

    @Override // android.support.v4.view.ViewPager.OnPageChangeListener
    public final void onPageScrollStateChanged(int state) {
    }

    @Override // android.support.v4.view.ViewPager.OnPageChangeListener
    public final void onPageSelected(int position) {
    }
}
