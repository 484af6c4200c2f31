/*
 * Shows a survey's title and scrollable description from a SurveyDetails extra and offers two
 * choices: take the survey, which opens TakeSurveyListDesign1 with the details and message, or
 * dismiss. When launched from the account screen it may first show a rating dialog. Every exit
 * path (take, not now, back) stores the message code under "surveyMessageCode" in preferences.
 */
package com.jalvivio.client.android.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jalvivio.client.android.api.Message;
import com.jalvivio.client.android.api.SurveyDetails;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.AppUtil;

public class SurveyHome extends Activity {
	Button					takeSurveyButton,notNowButton;
	private TextView		titleView, descriptionView;
	private SurveyDetails 	surveyDetails;
	private Message			surveyMessage;
	int counter = 0;
	/**
	 * Holds the "showRateDialog" extra, then is set true once the dialog is displayed.
	 */
	private boolean rateDialogShown = false;
	@Override
	public void onBackPressed() {
        super.onBackPressed();
        // surveyMessage is set in onCreate from the "surveyMessage" extra, so its code is
        // available here.
        AppUtil.saveStringToPrefs(getApplicationContext(), "surveyMessageCode", String.valueOf(surveyMessage.getCode()));
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

			setContentView(R.layout.activity_surveyhome);
		// Extras must be present and hold a Boolean "fromAccount", since unboxing a missing value
		// throws; the same applies to "showRateDialog" whenever fromAccount is true.
		if ((Boolean)getIntent().getExtras().get("fromAccount")) {

			rateDialogShown = (Boolean) getIntent().getExtras().get("showRateDialog");
			boolean isRateDialogEnabled = getResources().getBoolean(R.bool.is_default_rate_app_enabled);

			// The dialog needs both the resource flag and the caller's request.
			if(isRateDialogEnabled && rateDialogShown){
				LayoutInflater ll1 = LayoutInflater.from(this);
				View promptsView = ll1.inflate(R.layout.rate, null);

				AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(new ContextThemeWrapper(this,
						android.R.style.Theme_DeviceDefault));
				alertDialogBuilderUserInput.setView(promptsView);

				final AlertDialog dialog = alertDialogBuilderUserInput.create();
				dialog.show();
				// Not cancellable by back or by touching outside, so only the cancel button or a
				// rating closes it.
				dialog.setCancelable(false);
				rateDialogShown = true;
				Button btnCancel = (Button)promptsView.findViewById(R.id.btnCancel);

				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancelling records "shouldShowAlert" as "false" in preferences; a rating
						// does not.
						AppUtil.saveStringToPrefs(getApplicationContext(),"shouldShowAlert", "false");
						dialog.cancel();
					}
				});
				RatingBar ratingBar = (RatingBar)promptsView.findViewById(R.id.ratingBar5);
				promptsView.findViewById(R.id.textView2);

				LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
				// Layer 2 of the rating bar's progress drawable is the filled-star layer and layer
				// 0 the empty background; both colours are read as strings and parsed.
				stars.getDrawable(2).setColorFilter(Color.parseColor(getResources().getString(R.color.appreview_filled_star)), PorterDuff.Mode.SRC_ATOP);
				stars.getDrawable(0).setColorFilter(Color.parseColor(getResources().getString(R.color.appreview_empty_star)), PorterDuff.Mode.SRC_ATOP);
				ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
					@Override
					public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
						// The rating is rounded first: 3.4 rounds to 3 and goes to
						// AppUtil.rateAlertDialog, while 3.5 rounds to 4 and goes to AppRater;
						// either way the rating dialog is then dismissed.
						if (Math.round(rating) <= 3) {
							AppUtil.rateAlertDialog(SurveyHome.this);
						} else
							AppRater.showRateDialog(SurveyHome.this);
						dialog.dismiss();

					}
				});
			}
		}
		surveyDetails	= new SurveyDetails();
		surveyMessage	= new Message();
		
		takeSurveyButton		= (Button)findViewById(R.id.btnTakesurvey);
		titleView		= (TextView)findViewById(R.id.txtSurveyTitle);
		descriptionView = (TextView)findViewById(R.id.txtSurveydes);
		notNowButton = (Button)findViewById(R.id.btnNotNow);

		// The "surveyDetails" and "surveyMessage" extras must be present, since the title, the
		// description and every click path dereference them.
		surveyDetails	= (SurveyDetails) getIntent().getExtras().get("surveyDetails");
		surveyMessage	= (Message) getIntent().getExtras().get("surveyMessage");

		titleView.setText(surveyDetails.getTitle());
		descriptionView.setText(surveyDetails.getDescription());
		descriptionView.setMovementMethod(new ScrollingMovementMethod());

		takeSurveyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtil.saveStringToPrefs(getApplicationContext(), "surveyMessageCode", String.valueOf(surveyMessage.getCode()));
				// Disabled so a second tap cannot start the survey twice before finish() takes
				// effect.
				takeSurveyButton.setEnabled(false);
				takeSurveyButton.setTextColor(getResources().getColor(R.color.titlebar_background_color1));
				takeSurveyButton.setBackgroundResource(R.drawable.button_bg_selected);
				
				Intent intent = new Intent(SurveyHome.this,TakeSurveyListDesign1.class);
				intent.putExtra("surveyDetails", surveyDetails);
				intent.putExtra("surveyMessage", surveyMessage);
				intent.putExtra("screen", "survey");
				
				startActivity(intent);
				finish();
			}
		});
		notNowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notNowButton.setTextColor(getResources().getColor(R.color.titlebar_background_color1));
				notNowButton.setBackgroundResource(R.drawable.button_bg_selected);
				// This is the same preference write as on the take-survey and back paths, so the
				// code is recorded however the user leaves.
				AppUtil.saveStringToPrefs(getApplicationContext(), "surveyMessageCode", String.valueOf(surveyMessage.getCode()));
				finish();
			}
		});

	}
}
