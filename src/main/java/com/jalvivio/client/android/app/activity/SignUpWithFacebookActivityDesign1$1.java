/*
 * Makes a run of text clickable so that tapping it opens the privacy policy URL from the string
 * resources through a VIEW intent. The span holds the activity it was built for. It uses that
 * activity to start the intent and, when no app can handle it, to show a short toast. It draws its
 * text bold and without an underline.
 */
package com.jalvivio.client.android.app.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.AppUtil;

final class SignUpWithFacebookActivityDesign1$1 extends ClickableSpan {
    final SignUpWithFacebookActivityDesign1 activity;

    SignUpWithFacebookActivityDesign1$1(SignUpWithFacebookActivityDesign1 signupwithfacebookactivitydesign1) {
        super();
        activity = signupwithfacebookactivitydesign1;
    }

    @Override
    public final void onClick(View view) {
        try {
            activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(activity.getString(R.string.privacy_policy_url))));
        } catch (ActivityNotFoundException exception) {
            // Without this catch, a device with no app for the VIEW intent would crash on the tap.
            AppUtil.showToast(activity, "Browser does not exist", false);
            exception.printStackTrace();
        }
    }

    @Override
    public final void updateDrawState(TextPaint textpaint) {
        super.updateDrawState(textpaint);
        // The underline is switched off only after super.updateDrawState has applied the default
        // link styling, so the default cannot put it back.
        textpaint.setUnderlineText(false);
        textpaint.setFakeBoldText(true);
    }
}
