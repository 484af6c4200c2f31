/*
 * Shows a success overlay after a recharge or a survey, with its texts chosen by the "screen"
 * intent extra and its check image sized from the caller's "screenwidth" and "topbottomspace"
 * extras. The overlay ends either when the user taps it or when a three-second Handler callback
 * runs. For the two survey sources, both paths open the next screen before finishing. A tap also
 * removes the pending callback, so only one of the two paths navigates.
 */
package com.jalvivio.client.android.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.AppUtil;

import java.io.IOException;
import java.io.InputStream;

public class ReferFriendSuccessScreen extends Activity {
    int screenWidth, screenHeight;
    LinearLayout mainLayout;
    public String fromScreen;
    Typeface typeface;
    InputStream fontStream;
    TextView successTextView, thanksTextView;
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referfriend_success_screen);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        assert wm != null;
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        // Portrait is requested only below API 26; on newer versions this code requests no
        // orientation.
        if (Build.VERSION.SDK_INT < 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mainLayout = (LinearLayout) findViewById(R.id.llmainlayout);
        successTextView = (TextView) findViewById(R.id.tvsuccess);
        thanksTextView = (TextView) findViewById(R.id.tvthanks);
        ImageView correctImage = (ImageView) findViewById(R.id.imgcorrect);
        LinearLayout ll = (LinearLayout) findViewById(R.id.llmainlayout);
        // An alpha of 180 out of 255 makes the layout background about 70% opaque.
        ll.getBackground().setAlpha(180);

        // Retrieve data from intent
        Intent intent = getIntent();
        // The "screen" extra must be present: fromScreen is compared with equals below and in both
        // exit paths, so a missing value throws NullPointerException.
        fromScreen = intent.getStringExtra("screen");

        int screenwidth = intent.getIntExtra("screenwidth", 0);
        int topbottomspace = intent.getIntExtra("topbottomspace", 0);
        // The image side is 15.5% of the width the caller passed, not of the measured display. For
        // example, screenwidth 1080 gives (int)167.4 = 167 px, and a missing extra (default 0)
        // shrinks the image to 0.
        int imageSize = (int) (screenwidth * .155);

        String fontPath = getResources().getString(R.string.primary_font);
        AssetManager assertMgr = getResources().getAssets();
        if (!TextUtils.isEmpty(fontPath)) {
            try {
                // This stream only checks that the font asset exists. If open throws, the catch
                // skips both setTypeface calls, and finally closes the stream whenever it was
                // opened.
                fontStream = assertMgr.open(fontPath);
                typeface = Typeface.createFromAsset(getAssets(), fontPath);
                thanksTextView.setTypeface(typeface);
                successTextView.setTypeface(typeface);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fontStream != null) {
                        fontStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Any other source value leaves both texts as the layout set them.
        if (fromScreen.equals("recharge")) {
            successTextView.setText(getResources().getString(R.string.recharge_success));
            thanksTextView.setText(getResources().getString(R.string.recharged_text));
        } else if (fromScreen.equals("survey") || fromScreen.equals("surveyDashboard")) {
            successTextView.setText(getResources().getString(R.string.survey_page_title_design1));
            thanksTextView.setText(getResources().getString(R.string.successfully_completed));

        }
        LinearLayout.LayoutParams correctImageParams = (LinearLayout.LayoutParams) correctImage.getLayoutParams();
        correctImageParams.width = imageSize;
        correctImageParams.height = imageSize;
        // The image and the success text each get twice the caller's spacing below them; with
        // topbottomspace 20 that is 40 px.
        correctImageParams.setMargins(0, 0, 0, topbottomspace * 2);
        correctImage.setLayoutParams(correctImageParams);

        LinearLayout.LayoutParams textViewParams = (LinearLayout.LayoutParams) successTextView.getLayoutParams();
        textViewParams.setMargins(0, 0, 0, topbottomspace * 2);
        successTextView.setLayoutParams(textViewParams);

        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the pending callback keeps it from starting a second screen after this
                // tap has navigated and finished. handler is assigned further down, but taps only
                // arrive after onCreate returns, so it is set by then.
                handler.removeCallbacksAndMessages(null);
                if (fromScreen.equals("survey")) {
                    Intent messageIntent = new Intent(ReferFriendSuccessScreen.this, MyMessageActivityDesign1.class);
                    messageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(messageIntent);
                } else if (fromScreen.equals("surveyDashboard")) {
                    // The tap goes home through AppUtil.navigateHomeScreen, while the timer below
                    // builds its own intent. A "recharge" source opens nothing on either path and
                    // only finishes.
                    AppUtil.navigateHomeScreen(ReferFriendSuccessScreen.this);

                }
                finish();
            }
        });

        // An overlay the user has already left (back finishes it) opens nothing.
        handler = new Handler();
        // Runs 3000 ms after onCreate unless a tap has removed it first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }

                if (fromScreen.equals("survey")) {
                    Intent messageIntent = new Intent(ReferFriendSuccessScreen.this, MyMessageActivityDesign1.class);
                    messageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(messageIntent);
                } else if (fromScreen.equals("surveyDashboard")) {
                    // An implicit intent whose action is the package name plus ".HomeActivity"; it
                    // resolves only if some activity declares that action.
                    Intent messageIntent = new Intent(getPackageName() + ".HomeActivity");
                    messageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(messageIntent);
                }
                finish();
            }
        }, 3000);

    }
}
