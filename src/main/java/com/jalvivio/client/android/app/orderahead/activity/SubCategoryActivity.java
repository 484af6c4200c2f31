/*
 * Lets the user pick options for one menu item from an expandable list of option groups and checks
 * the minimum and maximum selection counts. It then either returns the edited groups to the
 * calling screen as an activity result, or adds the product to the basket through the API. Both
 * group lists come from LargeDataHandler through integer keys in the launching intent.
 * optionGroups backs the on-screen adapter, while preOptionGroups is the full option tree that the
 * checked ids for the basket request are gathered from. A loading dialog opens before the basket
 * request and is closed in onResponse or onError; on success BasketActivity opens and this screen
 * finishes.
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

import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.adapter.SubCategoryExpandableListAdapter;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiService;
import com.jalvivio.client.android.app.orderahead.api.json.ModifiersJSON;
import com.jalvivio.client.android.app.orderahead.api.listeners.NetworkListener;
import com.jalvivio.client.android.app.orderahead.api.model.Option;
import com.jalvivio.client.android.app.orderahead.api.model.OptionGroup;
import com.jalvivio.client.android.app.orderahead.api.model.Restaurant;
import com.jalvivio.client.android.app.orderahead.base.BaseActivity;
import com.jalvivio.client.android.app.orderahead.helper.LargeDataHandler;
import com.jalvivio.client.android.app.orderahead.helper.PreferencesManager;
import com.jalvivio.client.android.app.orderahead.helper.Utils;
import com.jalvivio.client.android.app.util.AppUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubCategoryActivity extends BaseActivity implements View.OnClickListener, NetworkListener {

    /**
     * The position, id and flag keys are read from the launching intent and are also written into
     * the result intent, so a parent and child screen share one set of keys.
     */
    public static final String OPTIONS_LIST_ARG = "OptionsList";
    public static final String OPTIONS_GROUPS_POSITION_ARG = "OptionsGroupPosition";
    public static final String OPTIONS_GROUPS_CHILD_POSITION_ARG = "OptionsGroupChildPosition";
    public static final String ANY_ITEM_SELECTED_ARG = "AnyItemSelected";
    /**
     * Used both as the request code checked in onActivityResult and as the result code passed to
     * setResult.
     */
    public static final int OPTIONS_GROUPS_RESULT = 1;
    public static final String SELECTION_GROUP_ID_ARG = "SelectedGroupID";
    public static final String SELECTION_CHILD_ID_ARG = "SelectedChildID";
    public static final String IS_MULTI_SELECTION_ENABLE_ARG = "isMultiSelectionEnable";

    public static final String MENU_NAME_ARG = "MenuName";
    /**
     * On launch this key carries an int key into LargeDataHandler. In result intents it carries
     * the option group list itself: Serializable when written in onClick, read back as a
     * parcelable array list in onActivityResult.
     */
    public static final String OPTIONS_GROUPS_ARG = "OptionsGroup";
    public static final String STORE_ARG = "Store";
    /**
     * Int key into LargeDataHandler for the full option tree that becomes preOptionGroups.
     */
    public static final String OPTIONS_GROUPS_FULL_LIST_ARG = "OptionsGroupFullList";

    PreferencesManager preferencesManager;
    private ApiService apiService;


    private RelativeLayout slideMenuLayout;
    private ImageView slideMenuImageView;
    private TextView slideMenuTitleTextView;
    private ImageView slideMenuHomeImageView;
    private LinearLayout actionButtonsLayout;
    private ExpandableListView subCategoryListView;
    String menuName;
    private SubCategoryExpandableListAdapter adapter;
    private Button addItemButton;
    private Button byNowButton;
    private List<OptionGroup> optionGroups;
    int screenHeight;
    int screenWidth;

    /**
     * Position of the option that opened this screen, within its parent's group list; echoed back
     * in the result and used to place returned modifiers into preOptionGroups.
     */
    int optionsGroupPosition = 0;

    int optionsGroupChildPosition = 0;

    /**
     * Group and option ids that mark where updateSelectedModifiers attaches this screen's edited
     * groups inside preOptionGroups.
     */
    long selectedGroupId = 0;

    long selectedChildId = 0;

    private List<OptionGroup> preOptionGroups;

    boolean multiSelectionEnabled = false;

    private Store store;

    private ProgressDialog progressDialog;

    /**
     * Together with design1Enabled this picks the loading dialog: when both are true
     * validSelectionDialog is used, otherwise progressDialog; dismissDialogs tests the same
     * condition so it closes the one that was shown.
     */
    boolean gifAvailable;

    Dialog validSelectionDialog;
    boolean design1Enabled;

    /**
     * Expands indices 0 to count-1 (the loop runs 1..count and subtracts one). With the group
     * click listener consuming clicks, groups can never be collapsed.
     */
    private void expandAllGroups() {
        int count = adapter.getGroupCount();

        for (int i = 1; i <= count; i++) {
            subCategoryListView.expandGroup(i - 1);
        }
    }

    /**
     * Depth-first search for the option whose group id equals selectedGroupId and whose id equals
     * selectedChildId. The first pass checks only this level; on a match the option's modifiers
     * become the adapter's updated list. Only when this level has no match does the second pass
     * recurse into every option's non-empty modifiers. The return leaves only the current level,
     * so a caller's loop keeps scanning the remaining siblings.
     */
    private void updateSelectedModifiers(List<OptionGroup> optionGroupList) {
        for (int i = 0; i < optionGroupList.size(); i++) {
            OptionGroup current = optionGroupList.get(i);

            List<Option> options = optionGroupList.get(i).getOptions();
            for (int j = 0; j < options.size(); j++) {
                if (current.getId() == selectedGroupId && options.get(j).getId() == selectedChildId) {
                    List<OptionGroup> updatedModifiers = adapter.getUpdatedOptionGroupList();
                    options.get(j).setModifiers(updatedModifiers);
                    return;
                }
            }

        }

        for (int i = 0; i < optionGroupList.size(); i++) {
            List<Option> options = optionGroupList.get(i).getOptions();

            for (int j = 0; j < options.size(); j++) {
                Option option = options.get(j);

                if (option.getModifiers() != null && !option.getModifiers().isEmpty()) {
                    updateSelectedModifiers(option.getModifiers());
                }
            }
        }
    }

    /**
     * Search target for findOption and replaceOption; set by clearExistingItem before either
     * helper runs, since both read these fields instead of taking parameters.
     */
    long clearGroupId;
    long clearChildId;

    /**
     * Walks the tree in preorder, testing each option for the target ids before descending into
     * its modifiers. A match is swapped in place with options.set, so the list held by the
     * caller's tree changes; the return ends only the current level.
     */
    private void replaceOption(List<OptionGroup> optionGroupList, Option newOption) {
        for (int i = 0; i < optionGroupList.size(); i++) {
            List<Option> options = optionGroupList.get(i).getOptions();

            for (int j = 0; j < options.size(); j++) {
                if (optionGroupList.get(i).getId() == clearGroupId && options.get(j).getId() == clearChildId) {
                    options.set(j, newOption);
                    return;
                }

                if (options.get(j).getModifiers() != null && !options.get(j).getModifiers().isEmpty()) {
                    List<OptionGroup> childOptionGroupList = options.get(j).getModifiers();
                    replaceOption(childOptionGroupList, newOption);
                }
            }
        }
    }

    /**
     * Restores one option in preOptionGroups from the "SelectedItem" JSON saved in preferences.
     * The JSON is parsed with ModifiersJSON, the option with the given ids is found in that parsed
     * tree, and it replaces the option with the same ids in preOptionGroups. With no saved item,
     * no match, or a JSONException, preOptionGroups is left unchanged.
     */
    public void clearExistingItem(long clearGroupId, long clearChildId) {
        this.clearGroupId = clearGroupId;
        this.clearChildId = clearChildId;

        if (!isSelectedItemAvailable()) {
            return;
        }

        try {
            JSONObject object = new JSONObject(getSelectedItem());
            List<OptionGroup> modifiers = ModifiersJSON.fromJSON(object).getOptionGroup();
            Option option = findOption(modifiers);

            new StringBuilder(" clearExistingItem ").append(option != null);
            if (option != null) {
                replaceOption(preOptionGroups, option);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Preorder depth-first search; returns the first option whose group id and own id match the
     * clear ids, or null when none does.
     */
    private Option findOption(List<OptionGroup> optionGroupList) {

        for (int i = 0; i < optionGroupList.size(); i++) {
            List<Option> options = optionGroupList.get(i).getOptions();

            for (int j = 0; j < options.size(); j++) {
                if (optionGroupList.get(i).getId() == clearGroupId && options.get(j).getId() == clearChildId) {
                    return options.get(j);
                }

                if (options.get(j).getModifiers() != null && !options.get(j).getModifiers().isEmpty()) {
                    List<OptionGroup> childOptionGroupList = options.get(j).getModifiers();
                    Option option = findOption(childOptionGroupList);
                    if (option != null) {
                        return option;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Only groups that are mandatory or have a selection in the adapter are checked. A maxSelects
     * that is empty or the text "null" means no limit, and so does a parsed value of 0 or less.
     * Example: maxSelects "2" with 3 options selected in the adapter returns that group.
     */
    private OptionGroup findMaxExceededGroup() {

        for (int i = 0; i < optionGroups.size(); i++) {
            OptionGroup optionGroup = optionGroups.get(i);
            if (optionGroup.isMandatory() || adapter.isAnyItemSelected(i)) {

                if (!TextUtils.isEmpty(optionGroup.getMaxSelects()) && !optionGroup.getMaxSelects().equalsIgnoreCase("null")) {
                    int maxSelectionCount = Utils.parseInt(optionGroup.getMaxSelects());
                    if (maxSelectionCount > 0 && maxSelectionCount < adapter.getSelectedItemCount(i)) {
                        return optionGroup;
                    }
                }

            }
        }

        return null;
    }

    /**
     * A group is checked when it is mandatory, has a selection, or has a minSelects that is not
     * empty and not "null". What a missing minSelects yields then depends on Utils.parseInt.
     * Example: minSelects "2" with one option checked in the model and one in the adapter returns
     * that group.
     */
    private OptionGroup findMinViolatedGroup() {

        for (int i = 0; i < optionGroups.size(); i++) {
            OptionGroup optionGroup = optionGroups.get(i);
            if (optionGroup.isMandatory() || adapter.isAnyItemSelected(i) || (!TextUtils.isEmpty(optionGroup.getMinSelects()) && !optionGroup.getMinSelects().equalsIgnoreCase("null"))) {
                int minSelectionCount = Utils.parseInt(optionGroup.getMinSelects());

                // Both counts must be below the minimum, so a group passes if either its model's
                // checked options or the adapter's selection reaches it.
                if (minSelectionCount >= 0 && Utils.getSelectedItemCount(optionGroup.getOptions()) < minSelectionCount) {
                    if (adapter.getSelectedItemCount(i) < minSelectionCount) {
                        return optionGroup;
                    }
                }
            }
        }

        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_category);
        apiService = new ApiService(this, SubCategoryActivity.this, getClass().getSimpleName());
        selectedOptionIds = new ArrayList<>();
        preferencesManager = new PreferencesManager(this);
        screenHeight = getHeight();
        screenWidth = getWidth();
        if (getIntent() != null) {
            optionsGroupPosition = getIntent().getIntExtra(OPTIONS_GROUPS_POSITION_ARG, 0);
            optionsGroupChildPosition = getIntent().getIntExtra(OPTIONS_GROUPS_CHILD_POSITION_ARG, 0);
            selectedGroupId = getIntent().getLongExtra(SELECTION_GROUP_ID_ARG, 0);
            selectedChildId = getIntent().getLongExtra(SELECTION_CHILD_ID_ARG, 0);
            menuName = getIntent().getStringExtra(MENU_NAME_ARG);
            int largeDataKey = getIntent().getIntExtra(OPTIONS_GROUPS_ARG, -1);
            Object object = LargeDataHandler.get().getLargeData(largeDataKey);
            // Unchecked cast; whatever was stored under the key must be a List of OptionGroup, or
            // a ClassCastException follows when elements are used.
            optionGroups = (List<OptionGroup>) object;
            if (optionGroups == null) {
                optionGroups = new ArrayList<>();
            }

            new StringBuilder(" Large data not null: ").append(optionGroups.size()).append(" Large data count: ").append(largeDataKey).append(" ,Sync count: ").append(LargeDataHandler.get().getSyncCount());
            multiSelectionEnabled = getIntent().getBooleanExtra(IS_MULTI_SELECTION_ENABLE_ARG, false);

            largeDataKey = getIntent().getIntExtra(OPTIONS_GROUPS_FULL_LIST_ARG, -1);
            object = LargeDataHandler.get().getLargeData(largeDataKey);
            preOptionGroups = (List<OptionGroup>) object;
            if (preOptionGroups == null) {
                preOptionGroups = new ArrayList<>();
            }

            // Kept so it can be forwarded to BasketActivity after a successful add.
            store = (Store) getIntent().getSerializableExtra(STORE_ARG);
        } else {
            optionGroups = new ArrayList<>();
            preOptionGroups = new ArrayList<>();
        }

        slideMenuLayout = (RelativeLayout) findViewById(R.id.slideMenuLayout);
        slideMenuImageView = (ImageView) findViewById(R.id.slideMenuImageView);
        slideMenuTitleTextView = (TextView) findViewById(R.id.slideMenuTitleTextView);
        slideMenuHomeImageView = (ImageView) findViewById(R.id.slideMenuHomeImageView);
        subCategoryListView = (ExpandableListView) findViewById(R.id.subCategoryRecyclerView);
        addItemButton = (Button) findViewById(R.id.addItemButton);
        byNowButton = (Button) findViewById(R.id.byNowButton);
        actionButtonsLayout = (LinearLayout) findViewById(R.id.actionButtonsLinearLayout);

        Restaurant restaurant = getRestaurantObject();
        // Calories are shown only when the restaurant exists and its Boolean flag is non-null and
        // true.
        boolean showCalories = restaurant != null && restaurant.getShowCalories() != null && restaurant.getShowCalories();
        adapter = new SubCategoryExpandableListAdapter(this, optionGroups, showCalories, screenWidth, screenHeight);

        gifAvailable = AppUtil.isGifAvaialble(this);
        design1Enabled = getResources().getBoolean(R.bool.is_design1_enabled);
        validSelectionDialog = AppUtil.showValidSelectionDialog(this);

        // Sizes are fractions of the screen and the int cast truncates. Example: a 1920 px high,
        // 1080 px wide screen gives a 157 px bar height, 39 px side margins, a 66 px menu image
        // and a 93 px home image.
        int layout_height = (int) (screenHeight * 0.0821);
        int layout_width = (int) (screenWidth * 0.037);
        int layout_height_slide_menu_image = (int) (screenWidth * 0.0617);
        int layout_height_slide_menu_home_image = (int) (screenWidth * 0.0864);


        // Each cast must match the parent layout type in activity_sub_category, otherwise a
        // ClassCastException is thrown here.
        LinearLayout.LayoutParams slideMenuLayoutParams = (LinearLayout.LayoutParams) slideMenuLayout.getLayoutParams();
        slideMenuLayoutParams.height = layout_height;
        slideMenuLayout.setLayoutParams(slideMenuLayoutParams);

        RelativeLayout.LayoutParams slideMenuImageParams = (RelativeLayout.LayoutParams) slideMenuImageView.getLayoutParams();
        slideMenuImageParams.setMargins(layout_width, 0, layout_width, 0);
        slideMenuImageParams.width = layout_height_slide_menu_image;
        slideMenuImageParams.height = layout_height_slide_menu_image;
        slideMenuImageView.setLayoutParams(slideMenuImageParams);

        LinearLayout.LayoutParams slideMenuImageParams1 = (LinearLayout.LayoutParams) slideMenuHomeImageView.getLayoutParams();
        slideMenuImageParams1.setMargins(layout_width, 0, layout_width, 0);
        slideMenuImageParams1.width = layout_height_slide_menu_home_image;
        slideMenuImageParams1.height = layout_height_slide_menu_home_image;
        slideMenuHomeImageView.setLayoutParams(slideMenuImageParams1);

        RelativeLayout.LayoutParams actionButtonsParams = (RelativeLayout.LayoutParams) actionButtonsLayout.getLayoutParams();
        actionButtonsParams.height = layout_height;
        actionButtonsLayout.setLayoutParams(actionButtonsParams);

        if (getResources().getBoolean(R.bool.is_letter_spacing_applied)) {
            slideMenuTitleTextView.setTextScaleX(1.2f);
            addItemButton.setTextScaleX(1.2f);
            byNowButton.setTextScaleX(1.2f);
        }

        Utils.convertTextViewFont(this, Utils.HEADLINES_FONT_TYPE, slideMenuTitleTextView, addItemButton, byNowButton);

        // Only the home icon is visible; the hidden menu image still gets the click listener, but
        // onClick has no branch for it.
        slideMenuImageView.setVisibility(View.GONE);
        slideMenuHomeImageView.setVisibility(View.VISIBLE);

        slideMenuImageView.setOnClickListener(this);
        slideMenuHomeImageView.setOnClickListener(this);
        addItemButton.setOnClickListener(this);
        byNowButton.setOnClickListener(this);

        slideMenuTitleTextView.setText(menuName);
        subCategoryListView.setAdapter(adapter);

        // Consume group clicks so the groups stay expanded
        subCategoryListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                return true;
            }
        });

        // Runs after setAdapter because the group count comes from the adapter.
        expandAllGroups();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Receives the modifier groups edited on a child screen for one option. The locals named
        // like fields hold the child's returned position; the this-prefixed fields hold this
        // screen's own position.
        if (requestCode == OPTIONS_GROUPS_RESULT && data != null) {
            int optionsGroupPosition = data.getIntExtra(OPTIONS_GROUPS_POSITION_ARG, 0);
            int optionsGroupChildPosition = data.getIntExtra(OPTIONS_GROUPS_CHILD_POSITION_ARG, 0);
            boolean anyItemSelected = data.getBooleanExtra(ANY_ITEM_SELECTED_ARG, false);
            List<OptionGroup> optionGroups = data.getParcelableArrayListExtra(OPTIONS_GROUPS_ARG);
            data.getBooleanExtra(IS_MULTI_SELECTION_ENABLE_ARG, false);

            if (anyItemSelected) {
                // Asks the adapter to update the checkbox of the child at the returned position.
                adapter.updateChildCheckBoxView(optionsGroupPosition, optionsGroupChildPosition, false);
            }

            if (optionGroups != null && !optionGroups.isEmpty()) {

                // Attaches the returned groups as modifiers of the option at the returned group
                // and child position in the list shown here.
                for (int i = 0; i < this.optionGroups.size(); i++) {
                    List<Option> options = this.optionGroups.get(i).getOptions();
                    for (int j = 0; j < options.size(); j++) {
                        Option option = options.get(j);
                        if (i == optionsGroupPosition && j == optionsGroupChildPosition) {
                            option.setModifiers(optionGroups);
                            break;
                        }
                    }
                }

                // Attaches the same list in the top level of preOptionGroups at the position this
                // screen was opened with, then returns on the first match.
                for (int i = 0; i < preOptionGroups.size(); i++) {
                    List<Option> options = preOptionGroups.get(i).getOptions();
                    for (int j = 0; j < options.size(); j++) {
                        Option option = options.get(j);
                        if (i == this.optionsGroupPosition && j == this.optionsGroupChildPosition) {
                            option.setModifiers(optionGroups);
                            return;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.slideMenuHomeImageView) {
            Utils.showHomeScreen(this);
        } else if (id == R.id.addItemButton) {
            OptionGroup minViolatedName = findMinViolatedGroup();
            OptionGroup maxAllowedviolatedName = findMaxExceededGroup();
            if (minViolatedName != null) {
                StringBuilder stringBuilder = new StringBuilder(" mini selection text: ")
                        .append(minViolatedName.getMinSelects()).append(" ,max selection text: ").append(minViolatedName.getMaxSelects());
                Utils.showValidSelectionDialog(this, "Please select minimum "
                        + (TextUtils.isEmpty(minViolatedName.getMinSelects()) || minViolatedName.getMinSelects().equalsIgnoreCase("null") || minViolatedName.getMinSelects().equalsIgnoreCase("0") ? "1" : minViolatedName.getMinSelects())
                        + " options for " + minViolatedName.getDescription());
            } else if (maxAllowedviolatedName != null) {
                StringBuilder stringBuilder = new StringBuilder(" max mini selection text: ")
                        .append(maxAllowedviolatedName.getMinSelects()).append(" ,max selection text: ").append(maxAllowedviolatedName.getMaxSelects());
                Utils.showValidSelectionDialog(this, "Please select between "
                        + (TextUtils.isEmpty(maxAllowedviolatedName.getMinSelects()) ? "1" : maxAllowedviolatedName.getMinSelects())
                        + " and " + maxAllowedviolatedName.getMaxSelects() + " options for " + maxAllowedviolatedName.getDescription());
            } else {
                // The adapter's list is cast to Serializable, so its runtime type must be
                // serializable. The caller reads the same keys in its own onActivityResult.
                Intent intent = new Intent();

                intent.putExtra(OPTIONS_GROUPS_ARG, (Serializable) adapter.getUpdatedOptionGroupList());
                intent.putExtra(OPTIONS_GROUPS_POSITION_ARG, optionsGroupPosition);
                intent.putExtra(OPTIONS_GROUPS_CHILD_POSITION_ARG, optionsGroupChildPosition);
                intent.putExtra(ANY_ITEM_SELECTED_ARG, adapter.isAnyItemSelected());
                intent.putExtra(IS_MULTI_SELECTION_ENABLE_ARG, multiSelectionEnabled);

                setResult(OPTIONS_GROUPS_RESULT, intent);
                finish();

            }

        } else if (id == R.id.byNowButton) {
            // Connectivity is checked before validation; without a network only the alert is
            // shown.
            if (Utils.isNetworkAvailable(this)) {
                OptionGroup minViolatedName = findMinViolatedGroup();
                OptionGroup maxAllowedviolatedName = findMaxExceededGroup();
                if (minViolatedName != null) {
                    StringBuilder stringBuilder = new StringBuilder(" mini selection text: ")
                            .append(minViolatedName.getMinSelects()).append(" ,max selection text: ").append(minViolatedName.getMaxSelects());
                    Utils.showValidSelectionDialog(this, "Please select minimum "
                            + (TextUtils.isEmpty(minViolatedName.getMinSelects()) || minViolatedName.getMinSelects().equalsIgnoreCase("null") ? "1" : minViolatedName.getMinSelects())
                            + " options for " + minViolatedName.getDescription());
                } else if (maxAllowedviolatedName != null) {
                    StringBuilder stringBuilder = new StringBuilder(" max mini selection text: ")
                            .append(maxAllowedviolatedName.getMinSelects()).append(" ,max selection text: ").append(maxAllowedviolatedName.getMaxSelects());
                    Utils.showValidSelectionDialog(this, "Please select between "
                            + (TextUtils.isEmpty(maxAllowedviolatedName.getMinSelects()) ? "1" : maxAllowedviolatedName.getMinSelects())
                            + " and " + maxAllowedviolatedName.getMaxSelects() + " options for " + maxAllowedviolatedName.getDescription());
                } else {
                    // This call first merges the adapter's edits into preOptionGroups, so the ids
                    // gathered next include this screen's choices.
                    if (isValidForMandatoryFields()) {
                        String selectedOptionIds = getSelectedOptionIds(preOptionGroups);
                        String productid = getProductId();
                        getQuantity();
                        getSpecialInstruction();
                        getRecipient();

                        // Without a stored basket id nothing is sent and no dialog opens.
                        if (isBasketIdAvailable()) {
                            // The options value is the comma-joined id string; the other values
                            // come from preferences, and choicecustomfields is always an empty
                            // array.
                            JSONObject params = new JSONObject();
                            try {
                                params.put("productid", productid);
                                params.put("quantity", getQuantity());
                                params.put("options", selectedOptionIds);
                                params.put("specialinstructions", getSpecialInstruction());
                                params.put("recipient", getRecipient());
                                params.put("choicecustomfields", new JSONArray());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (design1Enabled && gifAvailable) {
                                if (validSelectionDialog == null)
                                    validSelectionDialog = AppUtil.showValidSelectionDialog(this);
                                if (validSelectionDialog != null)
                                    validSelectionDialog.show();
                            } else {
                                try {
                                    // The progress dialog is created lazily and reused;
                                    // dismissDialogs sets it to null, so the next request builds a
                                    // new one.
                                    if (progressDialog == null) {
                                        progressDialog = Utils.showProgressDialog(this, R.string.loading_title_label, R.string.loading_text_label);
                                        progressDialog.setCancelable(false);
                                        progressDialog.setCanceledOnTouchOutside(false);
                                    }
                                    progressDialog.show();
                                } catch (RuntimeException e) {
                                    e.printStackTrace();
                                }
                            }

                            // The request is asynchronous; its outcome arrives in onResponse or
                            // onError with the tag handled there.
                            String basketId = getBasketId();
                            apiService.makeAddProductToBasket(basketId, params);
                        }
                    }
                }
            } else {
                Utils.showInternetConnectionAlertMsg(this);
            }
        }
    }

    public String getLastStoreID() {
        return preferencesManager.getStringValue("StoreId");
    }

    public Store getStore() {
        return store;
    }

    public String getSpecialInstruction() {
        return preferencesManager.getStringValue("SpecialInstruction");
    }

    public String getRecipient() {
        return preferencesManager.getStringValue("recipient");
    }

    public String getQuantity() {
        return preferencesManager.getStringValue("quantity");
    }

    public String getProductId() {
        return preferencesManager.getStringValue("productid");
    }

    public String getBasketId() {
        return preferencesManager.getStringValue("BasketID");
    }

    /**
     * A null or empty stored value counts as no basket.
     */
    public boolean isBasketIdAvailable() {
        return !TextUtils.isEmpty(getBasketId());
    }

    /**
     * Holds the JSON text that clearExistingItem parses.
     */
    public String getSelectedItem() {
        return preferencesManager.getStringValue("SelectedItem");
    }

    public boolean isSelectedItemAvailable() {
        return !TextUtils.isEmpty(getSelectedItem());
    }

    /**
     * Shared buffer: cleared on each getSelectedOptionIds call and filled by collectCheckedIds.
     */
    private List<String> selectedOptionIds;

    /**
     * Ids are joined in preorder. Example: checked option 12 with checked nested option 40,
     * followed by checked option 13, gives "12,40,13".
     */
    public String getSelectedOptionIds(List<OptionGroup> optionGroupList) {
        selectedOptionIds.clear();

        collectCheckedIds(optionGroupList);

        String selectedOptions = TextUtils.join(",", selectedOptionIds);

        return selectedOptions;
    }

    public List<OptionGroup> getPreOptionGroupList() {
        return preOptionGroups;
    }

    /**
     * An option counts as checked when its checked text equals "true" ignoring case. Its modifiers
     * are searched whether or not it is checked.
     */
    private void collectCheckedIds(List<OptionGroup> optionGroupList) {

        for (OptionGroup optionGroup : optionGroupList) {
            List<Option> options = optionGroup.getOptions();

            for (Option option : options) {
                if (!TextUtils.isEmpty(option.getChecked()) && option.getChecked().equalsIgnoreCase("true")) {
                    selectedOptionIds.add(option.getId() + "");
                }

                if (option.getModifiers() != null && !option.getModifiers().isEmpty()) {
                    List<OptionGroup> childOptionGroupList = option.getModifiers();
                    collectCheckedIds(childOptionGroupList);
                }
            }
        }
    }

    @Override
    public void onError(Object error, String tag) {
        dismissDialogs();
        switch (tag) {
            case "add_product_to_basket_tag":
                Utils.showServiceErrorMessage(this, error);
                break;
        }
    }

    @Override
    public <T> void onResponse(T response, String tag) {
        dismissDialogs();
        switch (tag) {
            case "add_product_to_basket_tag":
                Intent basketIntent = new Intent(this, BasketActivity.class);
                basketIntent.putExtra("storeId", getLastStoreID());
                basketIntent.putExtra("store", store);
                basketIntent.putExtra("IsItemQuantityScreen", true);
                startActivity(basketIntent);
                finish();
                break;
        }
    }

    /**
     * The order matters: the adapter's changes must be written into preOptionGroups before the
     * tree is validated.
     */
    public boolean isValidForMandatoryFields() {
        updateSelectedModifiers(preOptionGroups);
        return isValidForMandatoryFields(this, preOptionGroups);
    }

    /**
     * Checks the minimum rule for each top-level group first, then the maximum rule, and returns
     * false at the first group that fails. Nested modifier groups are not visited here.
     */
    public boolean isValidForMandatoryFields(Context context, List<OptionGroup> groups) {
        for (int i = 0; i < groups.size(); i++) {
            OptionGroup optionGroup = groups.get(i);

            if (!Utils.isValidMiniSelectionOptions(context, optionGroup))
                return false;
        }

        for (int i = 0; i < groups.size(); i++) {
            OptionGroup optionGroup = groups.get(i);

            if (!Utils.isValidMaxSelectionOptions(context, optionGroup))
                return false;
        }

        return true;
    }

    /**
     * Mirrors the dialog choice made in onClick. The dismissed dialog field is set to null, and
     * onClick recreates validSelectionDialog when it finds it null.
     */
    private void dismissDialogs() {
        if (!design1Enabled || !gifAvailable) {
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
                validSelectionDialog = null;
            }
        }
    }

    /**
     * Returns the title read from the intent, which may be null when the extra was missing.
     */
    public String getMenuName() {
        return menuName;
    }
}
