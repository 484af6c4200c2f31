/*
 * Shows a survey invitation screen inside the drawer activity's frame and styles it from screen
 * size and configured fonts. onCreate reads the survey details, survey message and screen name
 * from the launching intent, fills the title and description, and scales margins and sizes from
 * the display dimensions. Back, home, take-survey and not-now all store the survey message's code
 * under the "surveyMessageCode" preference before leaving. Take-survey forwards the same three
 * extras to the survey list screen. Fonts come from asset names in string resources, and the
 * header font is applied only when isOloEnabled.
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

import com.jalvivio.client.android.api.Message;
import com.jalvivio.client.android.api.SurveyDetails;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.AppUtil;

import java.io.InputStream;
import java.util.Objects;

public class SurveyHomeDesign1 extends DrawerActivity {

    /**
     * Read from the "surveyDetails" extra. When it is null, the message and description views keep
     * their layout text.
     */
    SurveyDetails surveyDetails;
    /**
     * Read from the "surveyMessage" extra. Its code is written to preferences on each way out of
     * this screen, so it must be set before any of those handlers run.
     */
    Message surveyMessage;
    private TextView surveyMessageView, surveyDescriptionView, surveyNotNowView ;
    private Typeface primaryTypeface, secondaryTypeface, headerTypeface;
    String screenName;
    Button takeSurveyButton;
    /**
     * Opened only to check that each font asset exists, then closed before the typeface is built.
     */
    InputStream primaryFontStream, secondaryFontStream, headerFontStream;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the superclass handles back, saving the code the same way the button handlers
        // do.
        AppUtil.saveStringToPrefs(getApplicationContext(), "surveyMessageCode", String.valueOf(this.surveyMessage.getCode()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        assert inflater != null;
        View contentView = inflater.inflate(R.layout.activity_survey_home_design1, null, false);
        // Index 0 places the survey content before any children the frame already holds.
        frameLayout.addView(contentView, 0);
        // lock the drawer closed
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        Intent intent = getIntent();
        if(intent.getStringExtra("title") != null){
            titleTextView.setText(intent.getStringExtra("title"));
        }else {
            titleTextView.setText(getResources().getString(R.string.survey_page_title_design1));
        }
        homeButton.setVisibility(View.VISIBLE);

        if(getActionBar() != null)
            getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent_color)));
        btn_drawerIcon.setVisibility(View.GONE);
        // These use the inherited width and height fields, because the local width and height read
        // from preferences are declared only further down. For example, 1080 by 1920 gives pX =
        // (int)16.524 = 16 and pY = (int)17.088 = 17.
        int pX = (int) (width * .0153);
        int pY = (int) (height * .0089);

        surveyDetails = new SurveyDetails();
        surveyMessage = new Message();
        takeSurveyButton = (Button)contentView.findViewById(R.id.btnTakesurvey);
        surveyMessageView = contentView.findViewById(R.id.tvSurveyMessage);
        surveyDescriptionView = contentView.findViewById(R.id.tvSurveyDescription);
        surveyNotNowView = contentView.findViewById(R.id.tvSurveyNotNow);
        ImageView surveyImageView = contentView.findViewById(R.id.imgSurvey);
        // requireNonNull throws NullPointerException when the intent carries no extras bundle.
        // This replaces the empty objects created just above.
        surveyDetails = (SurveyDetails) Objects.requireNonNull(getIntent().getExtras()).get("surveyDetails");
        surveyMessage = (Message) Objects.requireNonNull(getIntent().getExtras()).get("surveyMessage");
        screenName = getIntent().getStringExtra("screen");
        // These stored values size only the image below.
        int width = AppUtil.getIntegerToPrefs(this,"width");
        int height = AppUtil.getIntegerToPrefs(this,"height");
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) surveyImageView.getLayoutParams();
        params.setMargins(0, pY * 14, 0, pY * 2);
        // Truncation happens before the multiply by 10, so sizes move in steps of ten. For
        // example, width 1080 gives (int)43.2 = 43, so 430; height 1920 gives (int)38.4 = 38, so
        // 380.
        params.width = (int)(width * .04) * 10;
        params.height = (int)(height * .02) * 10;
        surveyImageView.setLayoutParams(params);

        params = (LinearLayout.LayoutParams) surveyMessageView.getLayoutParams();
        params.setMargins(pX * 5, pY * 12, pX * 5, pY * 2);
        surveyMessageView.setLayoutParams(params);

        params = (LinearLayout.LayoutParams) surveyDescriptionView.getLayoutParams();
        params.setMargins(pX * 5, pY * 3, pX * 5, 0);
        surveyDescriptionView.setLayoutParams(params);

        params = (LinearLayout.LayoutParams) takeSurveyButton.getLayoutParams();
        params.setMargins(pX * 5, 0, pX * 5, 0);
        // The button height follows the horizontal unit: pX 16 gives 128.
        params.height = pX * 8;
        takeSurveyButton.setLayoutParams(params);
        homeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Resets the inherited currentPosition to -1 before navigating home.
                currentPosition = -1;

                AppUtil.navigateHomeScreen(SurveyHomeDesign1.this);
                AppUtil.saveStringToPrefs(getApplicationContext(), "surveyMessageCode", String.valueOf(surveyMessage.getCode()));

            }
        });
        takeSurveyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.saveStringToPrefs(getApplicationContext(), "surveyMessageCode", String.valueOf(surveyMessage.getCode()));

                // Forwards the same extras this screen received. This screen is not finished, so
                // it stays in the back stack.
                Intent takeSurveyIntent = new Intent(SurveyHomeDesign1.this, TakeSurveyListDesign1.class);
                takeSurveyIntent.putExtra("surveyDetails", surveyDetails);
                takeSurveyIntent.putExtra("surveyMessage", surveyMessage);
                takeSurveyIntent.putExtra("screen", screenName);
                startActivity(takeSurveyIntent);
            }
        });

        surveyNotNowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppUtil.saveStringToPrefs(getApplicationContext(), "surveyMessageCode", String.valueOf(surveyMessage.getCode()));
                // Closes this screen after saving, with no navigation elsewhere.
                finish();

            }
        });

        if(surveyDetails!=null){
            surveyMessageView.setText(surveyDetails.getTitle());
            surveyDescriptionView.setText(surveyDetails.getDescription() );
        }
        String headerFontStyle = getResources().getString(R.string.header_font);
        String primaryFontStyle = getResources().getString(R.string.primary_font);
        String secondaryFontStyle = getResources().getString(R.string.secondary_font);
        AssetManager mgr = getResources().getAssets();
        // An empty resource name skips the font, and the views keep their default typeface.
        if(!TextUtils.isEmpty(primaryFontStyle)){
            try {

                // Opening the stream makes a missing asset throw before createFromAsset is
                // reached. The catch below then logs it, and the typefaces for this block stay
                // unset.
                primaryFontStream = mgr.open(primaryFontStyle);
                if(primaryFontStream != null){
                    primaryFontStream.close();
                    primaryTypeface = Typeface.createFromAsset(getAssets(), primaryFontStyle);
                    titleTextView.setTypeface(isOloEnabled ? headerTypeface : primaryTypeface);
                    // This call sets the title to the primary typeface whatever the line above
                    // chose. Only the header block later can replace it.
                    titleTextView.setTypeface(primaryTypeface);
                    takeSurveyButton.setTypeface(primaryTypeface);
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }

        if(!TextUtils.isEmpty(secondaryFontStyle)) {

            try {
                secondaryFontStream = mgr.open(secondaryFontStyle);
                if(secondaryFontStream != null){
                    secondaryFontStream.close();
                    // The secondary font styles the message, description and not-now views, and
                    // leaves the title and button alone.
                    secondaryTypeface = Typeface.createFromAsset(getAssets(), secondaryFontStyle);
                    surveyMessageView.setTypeface(secondaryTypeface);
                    surveyDescriptionView.setTypeface(secondaryTypeface);
                    surveyNotNowView.setTypeface(secondaryTypeface);

                }
            }
            catch (Exception e){
                e.printStackTrace();
            }

        }

        // This runs after the primary font block, so when enabled the header font replaces the
        // primary font on the title.
        if(isOloEnabled) {

            if (!TextUtils.isEmpty(headerFontStyle)) {

                try {
                    headerFontStream = mgr.open(headerFontStyle);
                    if (headerFontStream != null) {
                        headerFontStream.close();
                        headerTypeface = Typeface.createFromAsset(getAssets(), headerFontStyle);
                        titleTextView.setTypeface(headerTypeface);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
