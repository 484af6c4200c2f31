/*
 * Shows the selection groups of one GroupItems, passed in the launching Intent, as an
 * ExpandableListView whose groups all stay open, and returns the edited GroupItems to the caller.
 * The item quantity stored under the preference key "quantity" drives two steps: on create it
 * multiplies the preset sub item quantities, and on the add button it multiplies each group's
 * minimum and maximum before validateSelections checks them. AddItemCountToAdapter changes one sub
 * item quantity and its group's running total, then refreshes the adapter. The result Intent
 * carries the GroupItems and the child position received at start, and is set only when validation
 * passes.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.app.orderahead.helper.PreferencesManager;
import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.adapter.CateringModifiersExtrasAdapter;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiService;
import com.jalvivio.client.android.app.orderahead.api.listeners.NetworkListener;
import com.jalvivio.client.android.app.orderahead.api.model.GroupItems;
import com.jalvivio.client.android.app.orderahead.api.model.SelectionGroup;
import com.jalvivio.client.android.app.orderahead.api.model.SubItems;
import com.jalvivio.client.android.app.orderahead.base.BaseActivity;
import com.jalvivio.client.android.app.orderahead.helper.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CateringModifiersExtrasActivity extends BaseActivity implements View.OnClickListener, NetworkListener {
    public static final int REQUEST_CODE = 16;
    /**
     * Extra key for both the incoming GroupItems and the edited GroupItems put into the result
     * Intent.
     */
    public static final String SELECTION_GROUP_ITEMS = "selection_group_items";
    /**
     * Extra key read at start with default 0 and written back unchanged into the result Intent.
     */
    public static final String CHILD_POSITION_ARG = "ChildPositionArg";
    public static final String TAG = "MM";
    int screenWidth, screenHeight;
    RelativeLayout headerLayout;
    ImageView menuImageView, cartImageView, filterImageView, homeImageView;
    TextView titleTextView, resetTextView;
    ExpandableListView cateringExtrasList;
    GroupItems groupItems;
    CateringModifiersExtrasAdapter adapter;
    ApiService apiService;
    String groupName = "";
    Button addItemButton;
    private boolean isEditItem;

    /**
     * Item quantity parsed from the "quantity" preference; stays 0 when that preference is missing
     * or empty, and scaleSubItemQuantities then changes nothing.
     */
    private int quantity;
    private int childPosition;
    public static final String STORE_ARG = "store_arg";
    Store store;
    com.jalvivio.client.android.app.orderahead.helper.PreferencesManager preferencesManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mmextra);
        preferencesManager = new com.jalvivio.client.android.app.orderahead.helper.PreferencesManager(this);

        // Screen size is read before setDimensions and the adapter, which both use it; findViews
        // must run before setDimensions, which edits the found views' layout params.
        screenWidth = getWidth();
        screenHeight = getHeight();
        apiService = new ApiService(this, this, this.getClass().getSimpleName());
        findViews();
        setDimensions();

        if (getIntent() != null) {
            groupItems = (GroupItems) getIntent().getSerializableExtra(SELECTION_GROUP_ITEMS);
            store = (Store) getIntent().getSerializableExtra(STORE_ARG);
            childPosition = getIntent().getIntExtra(CHILD_POSITION_ARG, 0);
            isEditItem = getIntent().getBooleanExtra("isEditItem", false);
        }

        if (groupItems != null) {
            groupName = groupItems.getName();
            titleTextView.setText(groupName);
            // In edit mode the saved sub item quantities are scaled only when the static
            // AddItemQuantityActivity.iseditItemQuantityUpdated flag is set; a new item is always
            // scaled.
            if (isEditItem) {
                loadQuantityPreference();
                if (AddItemQuantityActivity.iseditItemQuantityUpdated) {
                    scaleSubItemQuantities();
                }
                addItemButton.setText(getString(R.string.update_item_button_text));
            } else {
                loadQuantityPreference();
                scaleSubItemQuantities();
            }
            adapter = new CateringModifiersExtrasAdapter(this, groupItems.getSelectionGroups(), screenWidth, screenHeight, store);
            cateringExtrasList.setAdapter(adapter);
            int grouspCount = adapter.getGroupCount();

            if (adapter != null) {
                // The loop runs IGroup from 1 to the count and expands IGroup - 1, so every index
                // from 0 to count - 1 is opened.
                for (int IGroup = 1; IGroup <= grouspCount; IGroup++)
                    cateringExtrasList.expandGroup(IGroup - 1);
            }

            // groups stay expanded; clicks on a group header are consumed
            cateringExtrasList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
                    return true;
                }
            });
        }

    }

    // multiplies the preset sub item quantities by the stored item quantity
    private void scaleSubItemQuantities() {
        // Does nothing unless quantity is positive. Example: preset "2.0" with quantity 3 rounds
        // to 2, so it becomes round(6.0) = 6, the sub item is set to "6" and 6 is added to the
        // group's current quantity. A preset that rounds to 0, such as "0.4", is left as is. Each
        // call multiplies again, so a second call on the same model scales twice.
        if (quantity > 0) {
            for (int i = 0; i < groupItems.getSelectionGroups().size(); i++) {
                for (int j = 0; j < groupItems.getSelectionGroups().get(i).getSubItems().size(); j++) {
                    if (Math.round(Float.parseFloat(groupItems.getSelectionGroups().get(i).getSubItems().get(j).getQuantity())) > 0) {
                        int qty = Math.round(Float.parseFloat(groupItems.getSelectionGroups().get(i).getSubItems().get(j).getQuantity()) * quantity);
                        groupItems.getSelectionGroups().get(i).getSubItems().get(j).setQuantity(String.valueOf(qty));
                        groupItems.getSelectionGroups().get(i).setCurrentQuantity(groupItems.getSelectionGroups().get(i).getCurrentQuantity() + qty);
                    }
                }
            }
        }
    }

    private void loadQuantityPreference() {
        // Replaces the manager built in onCreate with one on the application context.
        preferencesManager = new com.jalvivio.client.android.app.orderahead.helper.PreferencesManager(getApplicationContext());
        // Keeps the previous quantity when the value is null or empty; a non-integer value such as
        // "2.5" makes Integer.parseInt throw NumberFormatException.
        if (preferencesManager.getStringValue("quantity") != null && !preferencesManager.getStringValue("quantity").equals("")) {
            quantity = Integer.parseInt(preferencesManager.getStringValue("quantity"));
        }
    }

    // true when every "group quantity" group is within its limits
    private boolean validateSelections() {
        // Reloads quantity so the limits use the latest stored value.
        loadQuantityPreference();
        JSONObject jsonObject = new JSONObject();
        boolean toReturn = true;
        try {
            if (groupItems.getSelectionGroups() != null && !groupItems.getSelectionGroups().isEmpty()) {
                List<SelectionGroup> selectionGroups = groupItems.getSelectionGroups();

                JSONArray jsonArray = new JSONArray();
                for (SelectionGroup selectionGroup : selectionGroups) {
                    // Limits scale with the item quantity. Example: parsed limits 1 and 3 with
                    // quantity 2 become 2 and 6; sub items of 2 and 5 sum to 7, which exceeds 6,
                    // so the maximum dialog is shown and false is returned.
                    int maximum = Utils.defaultNegativeValueParseInt(selectionGroup.getMaxQuanity()) * quantity;
                    int minimum = Utils.defaultNegativeValueParseInt(selectionGroup.getMinQuanity()) * quantity;

                    // Only groups whose input type is "group quantity", in any letter case, are
                    // checked; other groups never change the result.
                    if (selectionGroup.getInputType().equalsIgnoreCase("group quantity")) {
                        int count = 0;
                        for (SubItems subItem : selectionGroup.getSubItems()) {
                            if (Math.round(Float.parseFloat(subItem.getQuantity())) > 0) {
                                JSONObject jsonObject1 = new JSONObject();
                                jsonObject1.put("itemId", subItem.getId());
                                jsonObject1.put("quantity", Math.round(Float.parseFloat(subItem.getQuantity())));
                                jsonArray.put(jsonObject1);
                                count += Math.round(Float.parseFloat(subItem.getQuantity()));
                                // Stays true for a selected sub item. A later group that fails
                                // its limits still forces false.
                                toReturn = true;
                            }
                        }

                        // The break stops at the first failing group, so at most one dialog is
                        // shown per tap.
                        if (count < minimum) {
                            Utils.showValidSelectionDialog(this, "Please select minimum " + minimum + "  quantity for " + selectionGroup.getName());
                            toReturn = false;
                            break;
                        } else if (maximum < count) {
                            Utils.showValidSelectionDialog(this, "Please select maximum " + maximum + "  quantity for " + selectionGroup.getName());
                            toReturn = false;
                            break;
                        }
                    }
                }
                if (jsonArray.length() > 0) {
                    jsonObject.put("items", jsonArray);
                }
            }

        } catch (JSONException e) {
            // On a JSON error the result reached so far is returned.
            e.printStackTrace();
        }
        return toReturn;
    }

    /**
     * Applies a quantity change for sub item chilPosition of group parentPosition. With "add" it
     * sums the rounded quantities of all the group's sub items, adds subTotal, and accepts the new
     * value chilPositionValue only if that sum stays within the rounded group maximum times
     * noOfReapets; any other becausedByCount sets the value and subtracts subTotal from the
     * group's current quantity without a check.
     */
    public void AddItemCountToAdapter(int parentPosition, int chilPosition, int chilPositionValue, String becausedByCount, int noOfReapets,
                                      int subTotal) {
        List<SubItems> priceModels = new ArrayList<>();
        int totalQuantigy = 0, maxQtyTotal = 0;
        if (becausedByCount.equalsIgnoreCase("add")) {
            for (int j = 0; j < groupItems.getSelectionGroups().get(parentPosition).getSubItems().size(); j++) {
                String value = groupItems.getSelectionGroups().get(parentPosition).getSubItems().get(j).getQuantity();
                int qualTo = Math.round(Float.parseFloat(value));
                maxQtyTotal = maxQtyTotal + qualTo;
            }
            totalQuantigy = maxQtyTotal;
            maxQtyTotal = maxQtyTotal + subTotal;
        }

        String chilPositionAsString = String.valueOf(chilPositionValue);
        int currntValue = groupItems.getSelectionGroups().get(parentPosition).getCurrentQuantity();
        System.out.println("the max qty A is " + currntValue + " " + chilPositionValue + " " + subTotal);
        if (becausedByCount.equals("add")) {
            // Example: maximum "4" and noOfReapets 2 give a limit of 8; sub items summing to 7
            // plus subTotal 2 give 9, so the group total is reset to 7 and the sub item is left
            // unchanged. With subTotal 1 the total 8 is accepted.
            if (maxQtyTotal > Math.round(Float.parseFloat(groupItems.getSelectionGroups().get(parentPosition).getMaxQuanity())) * noOfReapets)
                groupItems.getSelectionGroups().get(parentPosition).setCurrentQuantity(totalQuantigy);
            else {
                groupItems.getSelectionGroups().get(parentPosition).setCurrentQuantity(maxQtyTotal);
                groupItems.getSelectionGroups().get(parentPosition).getSubItems().get(chilPosition).setQuantity(chilPositionAsString);
            }
        } else {
            groupItems.getSelectionGroups().get(parentPosition).getSubItems().get(chilPosition).setQuantity(chilPositionAsString);
            groupItems.getSelectionGroups().get(parentPosition).setCurrentQuantity(currntValue - subTotal);
        }
        System.out.println("the max qty C is " + groupItems.getSelectionGroups().get(parentPosition).getCurrentQuantity());

        // Refreshes the list in both branches so the rows show the model's current values.
        adapter.notifyDataSetChanged();
    }

    private void findViews() {
        headerLayout = (RelativeLayout) findViewById(R.id.slideMenuLayout);
        menuImageView = (ImageView) findViewById(R.id.slideMenuImageView);
        titleTextView = (TextView) findViewById(R.id.slideMenuTitleTextView);
        cartImageView = (ImageView) findViewById(R.id.slideMenuCartImageView);
        resetTextView = (TextView) findViewById(R.id.slideMenuResetTextView);
        filterImageView = (ImageView) findViewById(R.id.slideMenuFilterImageView);
        homeImageView = (ImageView) findViewById(R.id.slideMenuHomeImageView);

        cateringExtrasList = (ExpandableListView) findViewById(R.id.cateringExtrasRecyclerView);

        addItemButton = (Button) findViewById(R.id.addItemButtonTextView);

        // The header shows the home icon in place of the menu icon.
        menuImageView.setVisibility(View.GONE);
        homeImageView.setVisibility(View.VISIBLE);

        // The resource flag stretches the title text horizontally by a factor of 1.2.
        if (getResources().getBoolean(R.bool.is_letter_spacing_applied)) {
            titleTextView.setTextScaleX(1.2f);
        }

        Utils.convertTextViewFont(this, Utils.HEADLINES_FONT_TYPE, titleTextView, addItemButton);

    }

    private void setDimensions() {
        // Sizes are fractions of the screen. Example: on 1080 by 1920, the header is 172 px, the
        // button 157, margins 39, the menu icon 66 and the home icon 93, each truncated by the int
        // cast.
        int permittedTitleHeight = (int) (screenHeight * 0.0899);
        int permittedMargin = (int) (screenWidth * 0.0370);
        int permittedIconWidth = (int) (screenWidth * 0.0617);
        int permittedIconWidthHome = (int) (screenWidth * 0.0864);
        int permittedButtonHeight = (int) (screenHeight * 0.0821);

        // The casts require the header, home icon and button to sit in LinearLayouts and the menu
        // icon in a RelativeLayout; another parent type throws ClassCastException.
        LinearLayout.LayoutParams rlp = (LinearLayout.LayoutParams) headerLayout.getLayoutParams();
        rlp.height = permittedTitleHeight;
        headerLayout.setLayoutParams(rlp);

        RelativeLayout.LayoutParams menuRlp = (RelativeLayout.LayoutParams) menuImageView.getLayoutParams();
        menuRlp.setMargins(permittedMargin, 0, permittedMargin, 0);
        menuRlp.width = permittedIconWidth;
        menuRlp.height = permittedIconWidth;
        menuImageView.setLayoutParams(menuRlp);

        LinearLayout.LayoutParams homeRlp = (LinearLayout.LayoutParams) homeImageView.getLayoutParams();
        homeRlp.setMargins(permittedMargin, 0, permittedMargin, 0);
        homeRlp.width = permittedIconWidthHome;
        homeRlp.height = permittedIconWidthHome;
        homeImageView.setLayoutParams(homeRlp);

        LinearLayout.LayoutParams addItemRlp = (LinearLayout.LayoutParams) addItemButton.getLayoutParams();
        addItemRlp.height = permittedButtonHeight;
        addItemButton.setLayoutParams(addItemRlp);

        // Click listeners are set here, so setDimensions must run for the home icon and add button
        // to respond.
        homeImageView.setOnClickListener(this);
        addItemButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.slideMenuHomeImageView) {
            Utils.showHomeScreen(this);
        } else if (id == R.id.addItemButtonTextView) {
            // The result Intent is built before validation; when validation fails the activity
            // stays open with the dialog shown and no result is set.
            Intent intent = new Intent();
            if (groupItems != null) {
                intent.putExtra(SELECTION_GROUP_ITEMS, groupItems);
            }
            intent.putExtra(CHILD_POSITION_ARG, childPosition);
            if (validateSelections()) {
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    public <T> void onResponse(T result, String callService) {

    }

    @Override
    public void onError(Object error, String callService) {

    }
}
