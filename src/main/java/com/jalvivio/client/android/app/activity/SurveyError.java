/*
 * Shows a survey's title with a fixed "no longer available" message, and a close button that ends
 * the activity.
 */
package com.jalvivio.client.android.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.jalvivio.client.android.app.R;

public class SurveyError extends Activity {
	TextView						titleView, errorView;
	Button							closeButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_survey_error);
		
		titleView = (TextView)findViewById(R.id.tvSurveyTitle);
		errorView = (TextView)findViewById(R.id.tvSurveyError);
		closeButton = (Button)findViewById(R.id.btnClose);
		
		// Without extras both text views keep their layout text; the title comes from the
		// "surveyTitle" extra, cast to String.
		if(getIntent().getExtras() != null){
			titleView.setText((String)getIntent().getExtras().get("surveyTitle"));
			errorView.setText("This survey is no longer available.");
		}
		
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Restyles the button as selected, then closes this screen, returning to the
				// activity beneath it on the back stack.
				closeButton.setBackgroundResource(R.drawable.button_bg_selected);
				closeButton.setTextColor(getResources().getColor(R.color.titlebar_background_color1));
				finish();
			}
		});
	}
	
	

}
