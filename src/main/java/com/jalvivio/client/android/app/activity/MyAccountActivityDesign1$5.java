/*
 * Drives the rate dialog's submit button as a three-step flow keyed on the button's own label. A
 * first press while the submit label shows switches the dialog to a feedback or rate-the-app
 * message, depending on the lowrating preference saved by the option handlers, and relabels the
 * button. A press while the feedback label shows composes a plain-text email from string resources
 * and opens it. A press while the rate label shows opens the app's market page when highrating is
 * set.
 */
package com.jalvivio.client.android.app.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Html;
import android.view.View;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.AppUtil;

import java.util.List;

final class MyAccountActivityDesign1$5 implements View.OnClickListener {
	final MyAccountActivityDesign1 activity;

	MyAccountActivityDesign1$5(MyAccountActivityDesign1 activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// State lives in the visible label, compared case-insensitively against string resources.
		// A label that matches none of the three makes the click do nothing.
		if (activity.submitButton.getText().toString().equalsIgnoreCase(activity.getResources().getString(R.string.submit_button_text))) {
			// When lowrating reads false, the else branch relabels the button with the rate text
			// instead of the feedback text.
			if (AppUtil.getBoolToPrefs(activity.getApplicationContext(), "lowrating")) {
				activity.submitButton.setText(activity.getResources().getString(R.string.feedback_text));
				activity.rateUsTitle.setVisibility(View.INVISIBLE);
				activity.rateLeftSubtitle.setVisibility(View.VISIBLE);
				activity.rateLeftSubtitle.setText(activity.getResources().getString(R.string.appreview_feedback_alert_headeline_text));
				activity.rateDescription.setText(activity.getResources().getString(R.string.appreview_feedback_alert_message));
				activity.ratingSubtitleLayout.setVisibility(View.VISIBLE);
				activity.ratingSmileyLayout.setVisibility(View.INVISIBLE);
			} else {
				activity.submitButton.setText(activity.getResources().getString(R.string.rateacron_text));
				activity.rateUsTitle.setVisibility(View.INVISIBLE);
				activity.rateLeftSubtitle.setVisibility(View.VISIBLE);
				activity.rateLeftSubtitle.setText(activity.getResources().getString(R.string.high_feedback_title));
				activity.rateDescription.setText(activity.getResources().getString(R.string.high_feedback_description));
				activity.ratingSubtitleLayout.setVisibility(View.VISIBLE);
				activity.ratingSmileyLayout.setVisibility(View.INVISIBLE);
			}
		} else if (activity.submitButton.getText().toString().equalsIgnoreCase(activity.getResources().getString(R.string.feedback_text))) {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			// The prompt flag is cleared before the mail app opens, so it stays cleared even if
			// the user backs out of the email.
			AppUtil.saveStringToPrefs(activity.getApplicationContext(), "shouldShowAlert", "false");
			shareIntent.putExtra(Intent.EXTRA_EMAIL,
					new String[]{activity.getResources().getString(R.string.appreview_feedback_receiver_emailid)});
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.appreview_feedback_email_subject));
			shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(activity.getResources().getString(R.string.appreview_feedback_email_body)));

			// Prefer the Gmail app when it is installed
			final PackageManager pm = activity.getPackageManager();
			final List<ResolveInfo> matches = pm.queryIntentActivities(shareIntent, 0);
			ResolveInfo best = null;
			// Every match is checked and the last qualifying one wins. When no app qualifies, the
			// intent stays implicit and the system picks the handler.
			for (final ResolveInfo info : matches) {
				if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail")) {
					best = info;
				}
			}
			if (best != null) {
				shareIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
			}
			activity.startActivity(shareIntent);
			activity.rateDialog.dismiss();
		} else if (activity.submitButton.getText().toString().equalsIgnoreCase(activity.getResources().getString(R.string.rateacron_text))) {
			// The market page is launched only when highrating is set; otherwise this press does
			// nothing.
			if (AppUtil.getBoolToPrefs(activity.getApplicationContext(), "highrating")) {
				String packageName = activity.getApplicationContext().getPackageName();
				try {
					Intent intentRate = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
					activity.startActivity(intentRate);
					// Saving the flag and dismissing the dialog come after startActivity. If no
					// app handles the market URI, the exception skips both steps and the dialog
					// stays open.
					AppUtil.saveStringToPrefs(activity.getApplicationContext(), "shouldShowAlert", "false");
					activity.rateDialog.dismiss();
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
