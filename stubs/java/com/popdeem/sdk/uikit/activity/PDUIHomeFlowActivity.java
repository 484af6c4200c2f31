package com.popdeem.sdk.uikit.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.popdeem.sdk.core.PopdeemSDK;

/**
 * Stand-in for the Popdeem SDK's home-flow screen (see PopdeemSDK): a plain screen that says
 * which user the rewards would be for.
 */
public class PDUIHomeFlowActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        String token = PopdeemSDK.getThirdPartyToken();
        text.setText(token == null ? "Social rewards: not signed in" : "Social rewards for card " + token);
        setContentView(text);
    }
}
