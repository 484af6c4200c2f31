/*
 * Shows a feedback screen inside a fragment container and posts a rating with free text to the
 * feedback API. onCreate sizes the header, reads the order id from the intent and places
 * FeedbackFragment. postFeedbackRequest shows a loader, builds the JSON body and sends it;
 * onResponse and onError hide the loader, then show either a thank-you dialog that finishes the
 * activity or a service error. The home button blanks the stored basket values before going home.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivio.client.android.app.orderahead.helper.PreferencesManager;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiBase;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiService;
import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.base.BaseActivity;
import com.jalvivio.client.android.app.orderahead.helper.Utils;
import com.jalvivio.client.android.app.orderahead.api.listeners.NetworkListener;
import com.jalvivio.client.android.app.util.AppUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts FeedbackFragment and submits feedback for the order passed as the "OrderIdArg" extra. Basket
 * and store ids come from preferences written when a basket was created.
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener, NetworkListener {

    private RelativeLayout slideMenuLayout;
    private ImageView slideMenuImageView, slideMenuHomeImageView;
    private TextView slideMenuTitleTextView;
    private ApiService apiService;
    private String orderId;

    /**
     * Used for showing the progress loading in the screen while retrieving data from API
     */
    private ProgressDialog progressDialog;
    private com.jalvivio.client.android.app.orderahead.helper.PreferencesManager preferencesManager;

    boolean isGifAvailable;
    Dialog validSelectionDialog;
    boolean isDesign1Enabled;
    /**
     * Same key string as FavoriteStoreActivity.BASKET_COST, so the home button clears the cost
     * that activity stored.
     */
    public static final String BASKET_COST = "basketCost";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        preferencesManager = new com.jalvivio.client.android.app.orderahead.helper.PreferencesManager(this);


        apiService = new ApiService(this, this, getClass().getSimpleName());

        slideMenuLayout = (RelativeLayout) findViewById(R.id.slideMenuLayout);
        slideMenuImageView = (ImageView) findViewById(R.id.slideMenuImageView);
         slideMenuHomeImageView = (ImageView) findViewById(R.id.slideMenuHomeImageView);
        slideMenuTitleTextView = (TextView) findViewById(R.id.slideMenuTitleTextView);

        //check gif is available or not
        isGifAvailable = AppUtil.isGifAvaialble(this);

        isDesign1Enabled = getResources().getBoolean(R.bool.is_design1_enabled);
        validSelectionDialog = AppUtil.showValidSelectionDialog(this);

        slideMenuHomeImageView.setOnClickListener(this);

        // Same proportions as the favorites header: on a 1080 px wide screen the home margin is 39
        // px and the button is 93 px square.
        int screenWidth = getWidth();
        int screenHeight = getHeight();

        int homeButtonLeftMargin = (int) (screenWidth * 0.037);
        int homeButtonWidth = (int) (screenWidth * 0.0864);

        int slideMenuHeight = (int) (screenHeight * 0.0899);

        //set height for slide menu layout
        LinearLayout.LayoutParams slideMenuLayoutParams = (LinearLayout.LayoutParams) slideMenuLayout.getLayoutParams();
        slideMenuLayoutParams.height = slideMenuHeight;
        slideMenuLayout.setLayoutParams(slideMenuLayoutParams);

        //set margin, width and height for home button
        LinearLayout.LayoutParams homeButtonLayoutParams = (LinearLayout.LayoutParams) slideMenuHomeImageView.getLayoutParams();
        homeButtonLayoutParams.setMargins(homeButtonLeftMargin, 0, homeButtonLeftMargin, 0);
        homeButtonLayoutParams.width = homeButtonWidth;
        homeButtonLayoutParams.height = homeButtonWidth;
        slideMenuHomeImageView.setLayoutParams(homeButtonLayoutParams);

        if (getResources().getBoolean(R.bool.is_letter_spacing_applied)) {
            // Widens each glyph horizontally by 20 percent rather than adding space between
            // letters.
            slideMenuTitleTextView.setTextScaleX(1.2f);
        }
        slideMenuImageView.setVisibility(View.GONE);
        slideMenuHomeImageView.setVisibility(View.VISIBLE);


        slideMenuTitleTextView.setText(getString(R.string.feedback_label));
        Utils.convertTextViewFont(this, Utils.HEADLINES_FONT_TYPE, slideMenuTitleTextView);

        Intent intent = getIntent();
        if (intent != null) {
            // If the extra is absent, orderId stays null, and JSONObject.put with a null value
            // leaves "orderid" out of the feedback body.
            orderId = intent.getStringExtra(OrderPlacedActivity.ORDER_ID_ARG);
        }

        // The first fragment goes on the back stack, so onBackPressed finishes the activity while
        // it is current instead of popping to an empty container.
        showFragment(FeedbackFragment.newInstance(), FeedbackFragment.FRAGMENT_TAG, true);
    }

    /**
     * Shared by onResponse and onError. The matching show logic is inline in postFeedbackRequest
     * and makes the same design1/gif choice.
     */
    private void hideLoading() {
        if(!isDesign1Enabled || !isGifAvailable) {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        } else {
            if (validSelectionDialog != null && validSelectionDialog.isShowing()) {
                validSelectionDialog.dismiss();
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Any fragment other than FeedbackFragment is removed and one back-stack entry is popped.
        // When FeedbackFragment is current or the container is empty, the activity finishes.
        if (getCurrentFragment() != null && !(getCurrentFragment() instanceof FeedbackFragment))
        {
            // Remove the current fragment and pop the back stack.
            getSupportFragmentManager().beginTransaction().remove(getCurrentFragment()).commit();
            getSupportFragmentManager().popBackStack();
        }
        else
        {
            finish();
        }
    }

    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.feedbackContainerLinearLayout);
    }

    /**
     * Unlike showFragment, this adds no back-stack entry for the new fragment.
     */
    public void showScreen(Fragment fragment, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.feedbackContainerLinearLayout, fragment, tag);
        transaction.commit();
    }

    /**
     * Method for showing the specified fragment on the window.
     *
     * @param fragment The fragment that needs to be displayed.
     * @param tag The tag associated with the fragment, used for identifying it in the back stack manager.
     * @param saveInBackstack If TRUE, the fragment is saved into the back stack manager.
     */
    public void showFragment(Fragment fragment, String tag, boolean saveInBackstack) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.feedbackContainerLinearLayout, fragment, tag);
        if (saveInBackstack) {
            // Save the current fragment state in the back stack manager.
            fragmentTransaction.addToBackStack(tag);
        }
        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.slideMenuHomeImageView) {

            // Values are set to empty strings rather than removed, so getBasketId and getStoreId
            // return "" afterward.
            preferencesManager.setStringValue("BasketID", "");
            preferencesManager.setStringValue(BASKET_COST, "");
            preferencesManager.setStringValue("StoreId","");

            Utils.showHomeScreen(FeedbackActivity.this);
        }


    }

    /**
     * Measures every row with no size limit and sums the heights, then adds one divider between
     * each pair. For example, three 100 px rows with a 2 px divider give 300 + 2 * 2 = 304 px.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View view = listAdapter.getView(i, null, listView);
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * The rating is sent only inside "data" as {"key":"positive","value":rating}, and strGoogle
     * goes in "target". "email", "fullname" and "category" are always sent empty.
     */
    public void postFeedbackRequest(int rating, String strGoogle , String feedback) {

        if (Utils.isNetworkAvailable(this)) {
            if(isDesign1Enabled && isGifAvailable) {
                if (validSelectionDialog != null) {
                    validSelectionDialog.show();
                }
            } else {
                try {
                    progressDialog = Utils.showProgressDialog(FeedbackActivity.this, R.string.loading_title_label, R.string.loading_text_label);
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }

            JSONObject jsonObject = new JSONObject();
                try {
                jsonObject.put("orderid", orderId);
                jsonObject.put("target", strGoogle);
                jsonObject.put("email", "");
                jsonObject.put("fullname", "");
                jsonObject.put("feedback", feedback);
                // The basket and vendor ids come from the preferences written by
                // FavoriteStoreActivity after a basket was created.
                jsonObject.put("basketid",getBasketId());
                jsonObject.put("category", "");
                jsonObject.put("authtoken", Utils.getAuthToken(this));
                jsonObject.put("vendorid", getStoreId());

                    JSONArray array = new JSONArray();
                    JSONObject jsonobject1 = new JSONObject();
                    jsonobject1.put("key", "positive");
                    jsonobject1.put("value", rating);
                    array.put(jsonobject1);
                    jsonObject.put("data", array);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Sent with the app API key. The request still goes out if a put above threw, carrying
            // only the fields added before the exception.
            apiService.makeSubmitFeedbackRequest(ApiBase.APP_API_KEY, jsonObject);
        } else
            Utils.showInternetConnectionAlertMsg(this);
    }

    public String getBasketId() {
        return preferencesManager.getStringValue("BasketID");
    }

    public String getStoreId() {
        return preferencesManager.getStringValue("StoreId");
    }


    /**
     * Every tag hides the loader first; only "post_submit_feedback_tag" shows a dialog.
     */
    @Override
    public <T> void onResponse(T response, String tag) {
        hideLoading();

        switch(tag) {

            case "post_submit_feedback_tag": {
                // The isFinishing check keeps the dialog from being shown on an activity that is
                // already closing. Tapping the dialog finishes this screen.
                if (!isFinishing()) {
                   Utils.showAppDialog(FeedbackActivity.this, null, "Your feedback has been submitted, \n thanks!", getHeight() ,getWidth(), false, new Utils.OnAppDialogClickListener() {
                        @Override
                        public void onDialogClick(View v) {
                            FeedbackActivity.this.finish();
                        }
                    });
                }
            }
                break;
        }

    }

    /**
     * Hides the loader for every tag and shows a service error only for the feedback submit.
     */
    @Override
    public void onError(Object error, String tag) {
        hideLoading();

        switch(tag) {

            case "post_submit_feedback_tag": {
                Utils.showServiceErrorMessage(this, error);
            }
            break;

        }

    }
}
