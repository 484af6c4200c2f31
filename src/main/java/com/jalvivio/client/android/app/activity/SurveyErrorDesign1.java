/*
 * Fills DrawerActivity's frame with the survey home layout, reused as an error screen: the drawer
 * is locked shut, the drawer icon is hidden, the description and "not now" views are hidden, and
 * the button is relabelled as close. Sizes and margins come from the inherited width and height
 * and from dimensions stored in preferences. The close button opens MyMessageActivityDesign1 with
 * CLEAR_TOP and finishes, while the home button navigates home. Fonts named in string resources
 * are loaded from assets, each only if its name is non-empty and the asset opens.
 */
package com.jalvivio.client.android.app.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.AppUtil;

import java.io.InputStream;

public class SurveyErrorDesign1 extends DrawerActivity {
	InputStream primaryFontStream , secondaryFontStream,headerFontStream;
	private TextView messageView, descriptionView;
	private Typeface primaryTypeface, secondaryTypeface,headerTypeface;
	Button takeSurveyButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		assert inflater != null;
		// Inserted at index 0, so it is the first child of frameLayout and is drawn beneath any
		// views DrawerActivity already placed there.
		View contentView = inflater.inflate(R.layout.activity_survey_home_design1, null, false);
		frameLayout.addView(contentView, 0);
		
		// Looked up on the activity rather than on contentView, so it finds the first view with
		// this id anywhere in the window.
		ImageView imgSurvey = (ImageView) findViewById(R.id.imgSurvey);
		messageView = (TextView) contentView.findViewById(R.id.tvSurveyMessage);
		descriptionView = (TextView) contentView.findViewById(R.id.tvSurveyDescription);
		TextView	tvSurveyNotNow = (TextView) contentView.findViewById(R.id.tvSurveyNotNow);
		takeSurveyButton = (Button) contentView.findViewById(R.id.btnTakesurvey);

		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		homeButton.setVisibility(View.VISIBLE);
		if (getActionBar() != null)
			getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent_color)));
		btn_drawerIcon.setVisibility(View.GONE);
		
		Intent intent = getIntent();
		// The survey's title wins when present. Otherwise the default survey page title is shown.
		if (intent.getStringExtra("surveyTitle")!= null)
			titleTextView.setText(intent.getStringExtra("surveyTitle"));
		else
		titleTextView.setText(getResources().getString(R.string.survey_page_title_design1));
		descriptionView.setVisibility(View.GONE);
		tvSurveyNotNow.setVisibility(View.GONE);

		// Truncated pixel unit from the inherited dimensions: a width of 1080 gives 16, so side
		// margins are 80 and the button height is 128; a height of 1920 gives 17, so the message's
		// top margin is 136 and its bottom margin is 34.
		int doc_width = (int) (width * 0.0153);
		int doc_height = (int) (height * 0.0089);
		
		int sw_width = AppUtil.getIntegerToPrefs(this, "width");
		int sw_height = AppUtil.getIntegerToPrefs(this, "height");
		
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)imgSurvey.getLayoutParams();
		// The cast truncates before the multiply by 10, so each size is a multiple of ten: a
		// stored width of 360 gives 14*10 = 140, and a stored height of 640 gives 12*10 = 120.
		params.width =  (int) (sw_width*0.04)*10;
		params.height =  (int) (sw_height*0.02)*10;
		imgSurvey.setLayoutParams(params);
		
		LinearLayout.LayoutParams params_message = (LinearLayout.LayoutParams)messageView.getLayoutParams();
		params_message.setMargins(doc_width*5, doc_height*8, doc_width*5, doc_height*2);
		messageView.setLayoutParams(params_message);
		
		LinearLayout.LayoutParams params_button = (LinearLayout.LayoutParams) takeSurveyButton.getLayoutParams();
		params_button.setMargins(doc_width*5, 0, doc_width*5, 0);
		params_button.height = doc_width*8;
		takeSurveyButton.setLayoutParams(params_button);
		takeSurveyButton.setText(getResources().getString(R.string.close_survey_text));
		
		// Any extras at all, not a specific key, switch the message to the error text.
		if(getIntent().getExtras() != null){
			messageView.setText(getResources().getString(R.string.survey_error_text));
		}
		
		homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Resets the inherited drawer position to -1 before leaving for the home screen.
            	currentPosition = -1;
            	AppUtil.navigateHomeScreen(SurveyErrorDesign1.this);
            }
        });
		
					
		takeSurveyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takeSurveyButton.setBackgroundResource(R.drawable.activity_survey_curve_button);
				takeSurveyButton.setTextColor(getResources().getColor(R.color.high_contrast_color));
				
				Intent intent = new Intent(SurveyErrorDesign1.this,MyMessageActivityDesign1.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
					
		String headerfontname = getResources().getString(R.string.header_font);
		String primaryfontname = getResources().getString(R.string.primary_font);
		String secondaryfontname = getResources().getString(R.string.secondary_font);
		
		final AssetManager assets = getResources().getAssets();
		
		// Each stream is opened only to check that the asset exists and is closed straight away; a
		// missing file throws, the trace is printed, and that font's views keep their default
		// typeface.
		if(!TextUtils.isEmpty(primaryfontname)){
			try {
				primaryFontStream= assets.open(primaryfontname);
	    		if(primaryFontStream!=null){
					primaryFontStream.close();
					primaryTypeface = Typeface.createFromAsset(getAssets(),primaryfontname);
					// Whatever this branch picks, the next line sets the title to the primary
					// typeface; the header typeface replaces it below when isOloEnabled and the
					// header font loads.
					if(isOloEnabled)titleTextView.setTypeface(headerTypeface);
					else titleTextView.setTypeface(primaryTypeface);
					titleTextView.setTypeface(primaryTypeface);
					takeSurveyButton.setTypeface(primaryTypeface);
	    		}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if(!TextUtils.isEmpty(secondaryfontname)) {
			try {
				secondaryFontStream = assets.open(secondaryfontname);
				if(secondaryFontStream != null){
					secondaryFontStream.close();
					secondaryTypeface = Typeface.createFromAsset(getAssets(),secondaryfontname);
					messageView.setTypeface(secondaryTypeface);
					descriptionView.setTypeface(secondaryTypeface);
				
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(isOloEnabled&&!TextUtils.isEmpty(headerfontname)) {
			try {
				headerFontStream = assets.open(headerfontname);
				if(headerFontStream != null){
					headerFontStream.close();
					headerTypeface = Typeface.createFromAsset(getAssets(),headerfontname);
					titleTextView.setTypeface(headerTypeface);
					
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
}
