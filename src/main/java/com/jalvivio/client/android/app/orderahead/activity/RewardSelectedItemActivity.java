/*
 * Screen that lists the loyalty rewards available for the current basket and lets the user choose
 * which to apply. onCreate sizes the layout from the screen dimensions, binds an adapter over
 * rewardItems and requests the reward schemes; replies arrive by tag in onResponse or onError, and
 * loadRewardSchemes refills rewardItems. Pressing apply first sends one delete request per reward
 * the adapter marks as removed, counting replies in expectedDeleteCount and deleteCompletedCount,
 * then posts the selected references, then validates the basket and opens BasketActivity. Loading
 * is shown either as a ProgressDialog or, when design1 and the GIF are both on, through
 * validSelectionDialog.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvivio.client.android.app.orderahead.helper.PreferencesManager;
import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.adapter.RewardSelectedItemListAdapter;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiBase;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiService;
import com.jalvivio.client.android.app.orderahead.api.json.RewardItemJSON;
import com.jalvivio.client.android.app.orderahead.api.json.RewardsJSON;
import com.jalvivio.client.android.app.orderahead.api.listeners.NetworkListener;
import com.jalvivio.client.android.app.orderahead.api.model.CreateBasket;
import com.jalvivio.client.android.app.orderahead.api.model.Item;
import com.jalvivio.client.android.app.orderahead.api.model.RewardItem;
import com.jalvivio.client.android.app.orderahead.api.model.Rewards;
import com.jalvivio.client.android.app.orderahead.base.BaseActivity;
import com.jalvivio.client.android.app.orderahead.helper.Utils;
import com.jalvivio.client.android.app.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener and as the NetworkListener for apiService, so every API result
 * for this screen comes back through onResponse or onError keyed by a tag string.
 */
public class RewardSelectedItemActivity extends BaseActivity implements View.OnClickListener, NetworkListener {
    public static final String STORE_ARG = "Store";
    public static final String PAYABLE_TOTAL = "payableTotal";
    public static final String ITEM_LIST_ARG = "ListItemArg";

    // Technical instances
    ArrayList<String> selectedReferences = new ArrayList<>();
    /**
     * Passed with includeApplicable to the loyalty rewards request in onCreate; nothing in this
     * class changes either flag.
     */
    Boolean includeSuggested = false;
    Boolean includeApplicable = true;
    private List<Item> items = new ArrayList<>();

    /**
     * onCreate reads back only the "Basket" extra; requests take the basket id from preferences
     * through getBasketId, not from the "basketId" extra put here.
     */
    public static void start(final Context from, final String storeId, final CreateBasket basket) {
        final Intent intent = new Intent(from, RewardSelectedItemActivity.class);
        intent.putExtra("basketId", storeId);
        intent.putExtra("Basket", basket);
        from.startActivity(intent);
    }

    /**
     * Read from preferences on every call, so each request uses whatever basket id is stored under
     * "BasketID" at that moment.
     */
    public String getBasketId() {
        return preferencesManager.getStringValue("BasketID");
    }

    /**
     * Returns the same list object that loadRewardSchemes fills and the adapter was built on, not
     * a copy.
     */
    public List<RewardItem> getRewardItems() {
        return rewardItems;
    }

    // UI Elements
    RelativeLayout slideMenuLayout;
    ImageView slideMenuImageView;
    TextView slideMenuTitleTextView;
    ImageView newOrderListIconImageView;
    ImageView slideMenuHomeImageView;
    ImageView rewardBannerImageView;
    TextView rewardBannerTitleTextView;
    Button applyButton;
    ExpandableListView itemsExpandableListView;
    TextView noRewardsFoundTextView;
    LinearLayout actionButtonsLayout;
    // Technical Instances
    int screenWidth;
    int screenHeight;
    com.jalvivio.client.android.app.orderahead.helper.PreferencesManager preferencesManager;
    RewardSelectedItemListAdapter adapter;
    ApiService apiService;
    /**
     * Set while parsing to the membership id of the last available reward seen; postApplyRewards
     * sends it with the selected references.
     */
    long membershipId;
    ArrayList<RewardItem> rewardItems;
    ArrayList<Rewards> rewards;
    boolean isGifAvailable;
    /**
     * Built in onCreate and used as the loading indicator in place of progressDialog when design1
     * and the GIF are both enabled.
     */
    Dialog validSelectionDialog;
    boolean isDesign1Enabled;
    /**
     * Null when no ProgressDialog is in use; the dismiss paths null it so the next showProgress
     * creates a fresh one.
     */
    private ProgressDialog progressDialog;
    private CreateBasket basket;
    private LinearLayout bannerLayout;
    private RelativeLayout rewardItemContainer;
    /**
     * expectedDeleteCount is set to the number of delete requests sent on apply; each delete
     * reply, success or error, raises deleteCompletedCount, and applying waits until the two
     * match. Example: two removed rewards give expected 2, and the apply is posted on the second
     * reply.
     */
    private int expectedDeleteCount;
    private int deleteCompletedCount;

    /**
     * Chooses the indicator by the same test as hideProgress, so the two must stay in step: a
     * ProgressDialog unless design1 and the GIF are both on. An existing ProgressDialog is shown
     * again rather than rebuilt, and runtime errors while showing are printed and ignored.
     */
    private void showProgress() {
        if (!isDesign1Enabled || !isGifAvailable) {
            try {
                if (progressDialog == null) {
                    progressDialog = Utils.showProgressDialog(this, R.string.loading_title_label, R.string.loading_text_label);
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                } else {
                    progressDialog.show();
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        } else {
            if (validSelectionDialog != null) {
                validSelectionDialog.show();
            }
        }
    }

    /**
     * Parses the loyalty response text: each entry of "schemes" becomes a Rewards in rewards, and
     * the entries of its membership.rewards with quantityAvailable above zero become RewardItems.
     */
    private void loadRewardSchemes(Object o) {
        // An empty response leaves both lists and the screen untouched.
        if (!TextUtils.isEmpty(o.toString())) {
            rewards.clear();
            try {
                JSONObject rewardJsonObj = new JSONObject(o.toString());
                JSONArray schemes = rewardJsonObj.optJSONArray("schemes");
                if (schemes.length() > 0) {
                    for (int i = 0; i < schemes.length(); i++) {
                        JSONObject schemesJsonObj = schemes.optJSONObject(i);
                        Rewards rewardsObj = RewardsJSON.fromJSON(schemesJsonObj);
                        rewards.add(rewardsObj);
                        // A scheme lacking membership or its rewards array makes these opt calls
                        // yield null, which throws inside the try and ends parsing at that scheme.
                        JSONArray rewardsArrayObj = schemesJsonObj.optJSONObject("membership").optJSONArray("rewards");
                        List<RewardItem> rewardItems_1 = new ArrayList<>();
                        if (rewardsArrayObj.length() > 0) {
                            // Cleared for each scheme that has rewards, so after the loop
                            // rewardItems holds the None row and the available items of the last
                            // such scheme.
                            this.rewardItems.clear();
                            for (int j = 0; j < rewardsArrayObj.length(); j++) {
                                    JSONObject rewardItemJsonObj = rewardsArrayObj.optJSONObject(j);
                                    RewardItem rewardItemObj = RewardItemJSON.fromJSON(rewardItemJsonObj);
                                    // Rewards with no available quantity are dropped; each kept
                                    // one updates membershipId and appends its reference, as text,
                                    // to selectedReferences, which this class only ever appends
                                    // to.
                                    if(rewardItemObj.getQuantityAvailable() > 0){
                                        rewardItems_1.add(rewardItemObj);
                                        membershipId = rewardItemObj.getMembershipId();
                                        selectedReferences.add(String.valueOf(rewardItemObj.getReference()));
                                        rewardItemObj.getLabel();
                                    }

                            }
                            // Add a "None" option in front of the available rewards
                            if (!rewardItems_1.isEmpty()) {
                                // The None row gets reference -1 and goes first. Example: with A
                                // applied and B not, None starts not applied; with neither
                                // applied, None starts applied.
                                RewardItem item = new RewardItem();
                                item.setLabel("None");
                                item.setReference(-1L);
                                item.setApplied(!hasAppliedReward(rewardItems_1));
                                rewardItems.add(item);
                                rewardItems.addAll(rewardItems_1);
                            }
                        }
                        rewardsObj.getLabel();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs whether parsing succeeded or not, so the list and the banner match the current
            // contents.
            adapter.notifyDataSetChanged();
            updateBannerVisibility();
        }
    }

    /**
     * Whether any reward in the list is already applied.
     */
    private static boolean hasAppliedReward(List<RewardItem> items) {
        // Returns at the first applied item; an empty list gives false.
        for (RewardItem i : items) {
            if (i.isApplied()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Closes whichever indicator showProgress would have used under the current flags; the
     * ProgressDialog is also dropped so a later show builds a new one.
     */
    private void hideProgress() {
        if (!isDesign1Enabled || !isGifAvailable) {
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

    /**
     * Builds the apply body, e.g. {"membershipid": 12, "references": ["5","9"]} for two
     * selections, and sends it with the app key for the current basket; the reply returns as
     * put_apply_rewards_tag.
     */
    private void postApplyRewards() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("membershipid", membershipId);
            JSONArray artArray = new JSONArray();

            for (String selectedItem : adapter.getSelectedItem()) {
                artArray.put(selectedItem);
            }
            jsonObj.put("references", artArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        jsonObj.toString();
        // References come from the adapter's current selection, not from selectedReferences.
        apiService.makeApplyRewardsRequest(ApiBase.APP_API_KEY, getBasketId(), jsonObj);
    }

    /**
     * Applies the selected rewards once every pending delete request has completed.
     */
    private void applyRewardsIfReady() {
        // Called after each delete reply: at 1 of 2 replies it does nothing, at 2 of 2 it posts
        // the apply only if the adapter still reports a selection.
        if (deleteCompletedCount == expectedDeleteCount && adapter.getSelectedItem() != null && !adapter.getSelectedItem().isEmpty()) {
            postApplyRewards();
        }
    }

    /**
     * Hides the banner when the adapter has no rows, leaving only the empty-view text.
     */
    private void updateBannerVisibility() {
        if (adapter.isEmpty()) {
            bannerLayout.setVisibility(View.GONE);
        } else {
            bannerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike hideProgress, touches only the ProgressDialog and ignores the design flags, so
     * validSelectionDialog is left as it is.
     */
    private void clearProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.slideMenuHomeImageView) {
            Utils.showHomeScreen(this);
        } else if (id == R.id.applyButtonTextView) {
            // Offline, nothing is sent and only a toast is shown.
            if (Utils.isNetworkAvailable(this)) {
                // Both counters start from zero for each press so the completion check compares
                // against this press's delete count.
                expectedDeleteCount = 0;
                deleteCompletedCount = 0;
                // Removed rewards are deleted first; the apply for the selected ones follows from
                // applyRewardsIfReady once every delete has answered.
                if (adapter.getDeletedRewardList() != null && !adapter.getDeletedRewardList().isEmpty()) {
                    showProgress();
                    expectedDeleteCount = adapter.getDeletedRewardList().size();
                    for (RewardItem rewardItem : adapter.getDeletedRewardList()) {
                        // One request per removed reward, its rewardId sent as text, all sent
                        // without waiting for each other.
                        apiService.makeDeleteSelectedRewardsRequest(ApiBase.APP_API_KEY, getBasketId(), rewardItem.getRewardId() + "");
                    }
                } else if (adapter.getSelectedItem() != null && !adapter.getSelectedItem().isEmpty()) {
                    deleteCompletedCount = 0;
                    showProgress();
                    postApplyRewards();
                } else {
                    // Nothing removed and nothing selected: open the basket with an empty string
                    // where the validation-error path passes error text.
                    BasketActivity.start(this, "");
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.no_internet_text), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reward_selected_item);

        preferencesManager = new com.jalvivio.client.android.app.orderahead.helper.PreferencesManager(this);

        screenWidth = getWidth();
        screenHeight = getHeight();
        rewards = new ArrayList<>();
        rewardItems = new ArrayList<>();
        apiService = new ApiService(this, this, getClass().getSimpleName());

        slideMenuLayout = (RelativeLayout) findViewById(R.id.slideMenuLayout);
        slideMenuImageView = (ImageView) findViewById(R.id.slideMenuImageView);
        slideMenuTitleTextView = (TextView) findViewById(R.id.slideMenuTitleTextView);
        rewardBannerImageView = (ImageView) findViewById(R.id.rewardBannerImageView);
        rewardBannerTitleTextView = (TextView) findViewById(R.id.rewardBannerTitleTextView);
        itemsExpandableListView = (ExpandableListView) findViewById(R.id.itemsExpandableListView);
        newOrderListIconImageView = (ImageView) findViewById(R.id.newOrderListIconImageView);
        slideMenuHomeImageView = (ImageView) findViewById(R.id.slideMenuHomeImageView);
        actionButtonsLayout = (LinearLayout) findViewById(R.id.actionButtonsLinearLayout);
        bannerLayout = (LinearLayout) findViewById(R.id.bannerLayout);
        applyButton = (Button) findViewById(R.id.applyButtonTextView);
        noRewardsFoundTextView = (TextView) findViewById(R.id.noRewardsFoundTextView);
        rewardItemContainer = (RelativeLayout) findViewById(R.id.rewardItemContainerRelativeLayout);

        slideMenuTitleTextView.setText(getString(R.string.reward_text));
        slideMenuImageView.setVisibility(View.GONE);
        slideMenuHomeImageView.setVisibility(View.VISIBLE);
        basket = (CreateBasket) getIntent().getSerializableExtra("Basket");
        isGifAvailable = AppUtil.isGifAvaialble(this);
        isDesign1Enabled = getResources().getBoolean(R.bool.is_design1_enabled);
        validSelectionDialog = AppUtil.showValidSelectionDialog(this);

        // scale according to the device resolution
        int toolbarHeight,marginValue,imageWidthHeight,imageMarginV,applyButtonHeight;
        // Sizes are fractions of the screen truncated to int. Example on 1080x1920: toolbar 172,
        // side margin 39, home icon 80, vertical margin 43 and apply button 163 pixels.
        toolbarHeight=(int) (screenHeight*.0899);
        marginValue=(int) (screenWidth*.037);
        imageWidthHeight=(int) (screenWidth*.0741);
        imageMarginV=(int) (screenHeight*.0224);
        applyButtonHeight=(int) (screenHeight*.085);


        //setting height for toolbar
        LinearLayout.LayoutParams toolbarLayoutParams = (LinearLayout.LayoutParams)slideMenuLayout.getLayoutParams();
        toolbarLayoutParams.height = toolbarHeight;
        slideMenuLayout.setLayoutParams(toolbarLayoutParams);


        //listview margins
        RelativeLayout.LayoutParams listviewLayoutParams=(RelativeLayout.LayoutParams)itemsExpandableListView.getLayoutParams();
        listviewLayoutParams.setMargins(imageMarginV,imageMarginV,imageMarginV,imageMarginV);
        itemsExpandableListView.setLayoutParams(listviewLayoutParams);

        //home image size and margins
        LinearLayout.LayoutParams home_layoutparam=(LinearLayout.LayoutParams)slideMenuHomeImageView.getLayoutParams();
        home_layoutparam.setMargins(marginValue,0,marginValue,0);
        home_layoutparam.width=imageWidthHeight;
        home_layoutparam.height=imageWidthHeight;
        slideMenuHomeImageView.setLayoutParams(home_layoutparam);

        //apply button height
        LinearLayout.LayoutParams applyButton_layoutparam=(LinearLayout.LayoutParams)applyButton.getLayoutParams();
        applyButton_layoutparam.height=applyButtonHeight;
        applyButton.setLayoutParams(applyButton_layoutparam);

        //banner image and title size and margins
        LinearLayout.LayoutParams image_layoutParams=(LinearLayout.LayoutParams)rewardBannerImageView.getLayoutParams();
        // The banner image is square at one sixth of the screen height, e.g. 320 on a 1920-high
        // screen, with a top margin of twice imageMarginV.
        image_layoutParams.height=screenHeight/6;
        image_layoutParams.width=image_layoutParams.height;
        image_layoutParams.setMargins(0,imageMarginV*2,0,0);
        rewardBannerImageView.setLayoutParams(image_layoutParams);

        LinearLayout.LayoutParams textview_layoutParams=(LinearLayout.LayoutParams)rewardBannerTitleTextView.getLayoutParams();
        textview_layoutParams.setMargins(0,imageMarginV/2,0,imageMarginV*2);
        rewardBannerTitleTextView.setLayoutParams(textview_layoutParams);

        slideMenuHomeImageView.setOnClickListener(this);
        applyButton.setOnClickListener(this);
        // When the is_letter_spacing_applied resource is true, the title glyphs are stretched
        // horizontally by 20 percent.
        if(getResources().getBoolean(R.bool.is_letter_spacing_applied)){
            slideMenuTitleTextView.setTextScaleX(1.2f);
        }
        Utils.convertTextViewFont(this, Utils.HEADLINES_FONT_TYPE, slideMenuTitleTextView, applyButton);
        Utils.convertTextViewFont(this, Utils.SUB_HEADLINES_BOLD_FONT_TYPE, noRewardsFoundTextView);
        Utils.convertTextViewFont(this, Utils.SUB_HEADLINES_REGULAR_FONT_TYPE, rewardBannerTitleTextView);


        // The adapter wraps rewardItems while it is still empty; loadRewardSchemes fills it later
        // and calls notifyDataSetChanged to show the rewards.
        adapter = new RewardSelectedItemListAdapter(this, rewardItems, screenWidth, screenHeight);

        itemsExpandableListView.setAdapter(adapter);
        itemsExpandableListView.setEmptyView(noRewardsFoundTextView);
        noRewardsFoundTextView.setVisibility(View.GONE);
        updateBannerVisibility();
        // The loyalty list is requested only with a network connection; its reply arrives as
        // get_loyalty_schemes_tag.
        if (Utils.isNetworkAvailable(this)) {
            showProgress();
            Utils.getAuthToken(this);
            apiService.makeLoyaltyRewardListRequest(Utils.getAuthToken(this), includeSuggested, includeApplicable, getBasketId());
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.no_internet_text), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onError(Object t, String apiTag) {
        // Tags not listed here are ignored on error.
        switch (apiTag) {
            case "post_suggest_list_tag":
                clearProgressDialog();
                Utils.showServiceErrorMessage(this, t);
                break;
            case "get_suggest_list_tag":
                clearProgressDialog();
                break;
            // A failed scheme load still refreshes the adapter and banner, so the screen shows its
            // empty state instead of waiting.
            case "get_loyalty_schemes_tag":
                //no loyalty schemes
                hideProgress();
                adapter.notifyDataSetChanged();
                updateBannerVisibility();
                break;
            case "put_apply_rewards_tag":
                clearProgressDialog();
                Utils.showServiceErrorMessage(this, t);
                break;
            case "delete_selected_rewards_tag":
                // A failed delete still counts as a reply, so the apply for the remaining
                // selection can go ahead once all deletes have answered.
                deleteCompletedCount++;
                // With nothing selected no apply will follow, so the indicator is closed at once.
                if (adapter.getSelectedItem() == null || adapter.getSelectedItem().isEmpty()) {
                    hideProgress();
                }
                applyRewardsIfReady();
                Utils.showServiceErrorMessage(this, t);
                break;
            case "basket_validate_tag":
                // A failed validation still opens the basket, carrying the error converted to
                // text.
                BasketActivity.start(this, (Utils.ConvertObjectToString(this, t)));
                break;
        }
    }

    @Override
    public <T> void onResponse(T t, String apiTag) {
        t.toString();
        switch (apiTag) {
            // Last step of the apply flow: validation came back, so the basket opens and this
            // screen closes.
            case "basket_validate_tag":
                hideProgress();
                BasketActivity.start(this, "");
                finish();
                break;

            case "post_suggest_list_tag":
                clearProgressDialog();
                break;
            case "get_loyalty_schemes_tag":
                hideProgress();
                loadRewardSchemes(t);
                break;
            case "delete_selected_rewards_tag":
                // Counted before the checks below so both see this reply; on the second of two
                // replies the count becomes 2 and matches expectedDeleteCount.
                deleteCompletedCount++;
                // With nothing selected, the last delete response leads straight to basket
                // validation instead of an apply.
                if (deleteCompletedCount == expectedDeleteCount && (adapter.getSelectedItem() == null || adapter.getSelectedItem().isEmpty())) {
                    hideProgress();
                    if (!TextUtils.isEmpty(t.toString())) {
                        try {
                            t.toString();
                            validateRequest();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // When a selection exists, this posts the apply once the last delete has replied.
                applyRewardsIfReady();
                break;
            case "put_apply_rewards_tag":
                hideProgress();
                // A non-empty apply reply moves on to basket validation, whose reply comes back as
                // basket_validate_tag.
                if (!TextUtils.isEmpty(t.toString())) {
                    try {
                        t.toString();
                        validateRequest();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
        // After any tag, handled or not, a ProgressDialog still referenced is dismissed and
        // cleared, including one opened by validateRequest above.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Always uses a non-cancellable ProgressDialog whatever the design flags; the
     * post_suggest_list_tag reply closes it through clearProgressDialog, and on error also shows
     * the service message.
     */
    public void postAddToBasketRequest(JSONObject params) {
        if (Utils.isNetworkAvailable(this)) {
            progressDialog = Utils.showProgressDialog(this, R.string.loading_title_label, R.string.loading_text_label);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            apiService.postMayWeSuggestItemRequest(ApiBase.APP_API_KEY, params, getBasketId());
        } else {
            Utils.showInternetConnectionAlertMsg(this);
        }
    }

    /**
     * Switches between the list with its action buttons and the no-rewards text; a null or empty
     * rewardItems counts as empty.
     */
    public void updateEmptyUI() {
        boolean isListEmpty = (rewardItems == null) || rewardItems.isEmpty();
        rewardItemContainer.setVisibility(isListEmpty ? View.GONE : View.VISIBLE);
        actionButtonsLayout.setVisibility(isListEmpty ? View.GONE : View.VISIBLE);
        noRewardsFoundTextView.setVisibility(isListEmpty ? View.VISIBLE : View.GONE);
    }

    /**
     * Asks the server to validate the current basket with checkupsell set to true; success and
     * failure both end in BasketActivity through basket_validate_tag.
     */
    public void validateRequest() {
        if (Utils.isNetworkAvailable(this)) {
            showProgress();

            JSONObject params = new JSONObject();
            try {
                params.put("checkupsell", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            apiService.makeBasketValidateRequest(getBasketId(), params);
        } else {
            Utils.showInternetConnectionAlertMsg(this);
        }
    }
}
