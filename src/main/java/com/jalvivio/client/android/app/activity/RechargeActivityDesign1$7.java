/*
 * Link span whose tap dismisses the static transferSheet of RechargeActivityDesign1. It draws its
 * text in the color passed to the constructor, in fake bold and without an underline.
 */
package com.jalvivio.client.android.app.activity;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

final class RechargeActivityDesign1$7 extends ClickableSpan {
	final int val$linkTextColor;

	RechargeActivityDesign1$7(int val$linkTextColor) {
		this.val$linkTextColor = val$linkTextColor;
	}

	@Override
	public final void onClick(View widget) {
		RechargeActivityDesign1.transferSheet.dismiss();
	}

	@Override
	public final void updateDrawState(TextPaint ds) {
		ds.setColor(this.val$linkTextColor);
		ds.setUnderlineText(false);
		ds.setFakeBoldText(true);
	}
}
