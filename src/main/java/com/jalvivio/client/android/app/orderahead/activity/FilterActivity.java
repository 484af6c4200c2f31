/*
 * Presents three on/off filter options (delivery, online order and pickup) as checkboxes whose
 * states persist in preferences under filterDeliveryEnabled, filterOnlineOrderEnabled and
 * filterPickupEnabled. onCreate binds the views, sizes them as fractions of the stored screen
 * size, registers the click listeners and then calls functionality to load the saved states.
 * Checkbox changes stay only on screen until the apply row writes all three back and finishes the
 * activity. The back icon leaves without saving, and reset checks all three boxes without touching
 * preferences.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.base.BaseActivity;
import com.jalvivio.client.android.app.orderahead.helper.PreferencesManager;

public class FilterActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Package-private view fields bound by id in onCreate. They stay null until then, so nothing
     * may use them earlier.
     */
    RelativeLayout slideMenuLayout;
    ImageView slideMenuImageView;
    TextView slideMenuTitleTextView;
    ImageView slideMenuCartImageView;
    TextView slideMenuResetTextView;
    ImageView slideMenuFilterImageView;
    LinearLayout filterContentLayout;
    RelativeLayout deliveryLayout;
    TextView deliveryTextView;
    CheckBox deliveryCheckBox;
    TextView deliveryDividerTextView;
    RelativeLayout onlineOrderLayout;
    TextView onlineOrderTextView;
    CheckBox onlineOrderCheckBox;
    TextView onlineOrderDividerTextView;
    RelativeLayout pickupLayout;
    TextView pickupTextView;
    CheckBox pickupCheckBox;
    TextView pickupDividerTextView;
    RelativeLayout applyLayout;
    ImageView applyImageView;
    TextView applyTextView;

    /**
     * Screen size read from preferences under "ScreenWidth" and "ScreenHeight". Every size in
     * onCreate is a fraction of these values.
     */
    int screenWidth, screenHeight;
    PreferencesManager preferencesManager;

    /**
     * Copies the three saved flags onto the checkboxes. It must run after onCreate has bound the
     * checkboxes and created preferencesManager, otherwise it dereferences null fields. Calling it
     * again discards any checkbox changes that have not been applied.
     */
    public void functionality()
    {
        if(preferencesManager.getBooleanValue("filterDeliveryEnabled"))
            deliveryCheckBox.setChecked(true);
        else
            deliveryCheckBox.setChecked(false);

        if(preferencesManager.getBooleanValue("filterOnlineOrderEnabled"))
            onlineOrderCheckBox.setChecked(true);
        else
            onlineOrderCheckBox.setChecked(false);

        if(preferencesManager.getBooleanValue("filterPickupEnabled"))
            pickupCheckBox.setChecked(true);
        else
            pickupCheckBox.setChecked(false);
    }

    @Override
    public void onClick(View view)
    {
        // One handler serves the back icon, cart icon, reset text and apply row; other ids fall
        // through with no effect.
        int i = view.getId();

        if (i == R.id.slideMenuImageView)
        {
            // Leaves without writing the checkbox states, so changes since the last apply are
            // dropped.
            onBackPressed();
        }
        else if (i == R.id.slideMenuCartImageView)
        {
            // Cart clicks are not handled on this screen
        }
        else if (i == R.id.slideMenuResetTextView)
        {
            // Reset only checks all three boxes; nothing is saved until apply. Backing out after a
            // reset keeps the old saved values.
            deliveryCheckBox.setChecked(true);
            onlineOrderCheckBox.setChecked(true);
            pickupCheckBox.setChecked(true);
        }
        else if (i == R.id.applyLayout)
        {
            // Each flag is written from its checkbox. All three are stored on every apply, even if
            // unchanged, before finish closes the screen.
            if(deliveryCheckBox.isChecked())
                preferencesManager.setBooleanValue("filterDeliveryEnabled", true);
            else
                preferencesManager.setBooleanValue("filterDeliveryEnabled", false);

            if(onlineOrderCheckBox.isChecked())
                preferencesManager.setBooleanValue("filterOnlineOrderEnabled", true);
            else
                preferencesManager.setBooleanValue("filterOnlineOrderEnabled", false);

            if(pickupCheckBox.isChecked())
                preferencesManager.setBooleanValue("filterPickupEnabled", true);
            else
                preferencesManager.setBooleanValue("filterPickupEnabled", false);

            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The content view must be set before any findViewById call below, or every lookup returns
        // null.
        setContentView(R.layout.activity_filter);

        // Created before the lookups because the screen size it supplies drives all the sizing
        // further down.
        preferencesManager = new PreferencesManager(FilterActivity.this);
        screenWidth = preferencesManager.getIntValue("ScreenWidth");
        screenHeight = preferencesManager.getIntValue("ScreenHeight");

        // The casts must match the widget types in activity_filter; a mismatch throws
        // ClassCastException here.
        slideMenuLayout = (RelativeLayout) findViewById(R.id.slideMenuLayout);
        slideMenuImageView = (ImageView) findViewById(R.id.slideMenuImageView);
        slideMenuTitleTextView = (TextView) findViewById(R.id.slideMenuTitleTextView);
        slideMenuCartImageView = (ImageView) findViewById(R.id.slideMenuCartImageView);
        slideMenuResetTextView = (TextView) findViewById(R.id.slideMenuResetTextView);
        slideMenuFilterImageView = (ImageView) findViewById(R.id.slideMenuFilterImageView);
        filterContentLayout = (LinearLayout) findViewById(R.id.filterContentLayout);
        deliveryLayout = (RelativeLayout) findViewById(R.id.deliveryLayout);
        deliveryTextView = (TextView) findViewById(R.id.deliveryTextView);
        deliveryCheckBox = (CheckBox) findViewById(R.id.deliveryCheckBox);
        deliveryDividerTextView = (TextView) findViewById(R.id.deliveryDividerTextView);
        onlineOrderLayout = (RelativeLayout) findViewById(R.id.onlineOrderLayout);
        onlineOrderTextView = (TextView) findViewById(R.id.onlineOrderTextView);
        onlineOrderCheckBox = (CheckBox) findViewById(R.id.onlineOrderCheckBox);
        onlineOrderDividerTextView = (TextView) findViewById(R.id.onlineOrderDividerTextView);
        pickupLayout = (RelativeLayout) findViewById(R.id.pickupLayout);
        pickupTextView = (TextView) findViewById(R.id.pickupTextView);
        pickupCheckBox = (CheckBox) findViewById(R.id.pickupCheckBox);
        pickupDividerTextView = (TextView) findViewById(R.id.pickupDividerTextView);
        applyLayout = (RelativeLayout) findViewById(R.id.applyLayout);
        applyImageView = (ImageView) findViewById(R.id.applyImageView);
        applyTextView = (TextView) findViewById(R.id.applyTextView);

        // Configures the shared header for this screen: the cart icon and reset text are shown,
        // and the filter icon is removed from layout.
        slideMenuTitleTextView.setText(getString(R.string.favorites_title_text));
        slideMenuResetTextView.setText(getString(R.string.filter_reset_text));
        slideMenuCartImageView.setVisibility(View.VISIBLE);
        slideMenuResetTextView.setVisibility(View.VISIBLE);
        slideMenuFilterImageView.setVisibility(View.GONE);

        // With a 1920-high screen the header is (int) 172.608 = 172 pixels tall, and with a
        // 1080-wide screen the back icon is (int) 66.636 = 66 pixels square.
        int ratioSlideMenuHeight = (int) (screenHeight * 0.0899);
        int ratioSlideMenuMarginLeftRight = (int) (screenWidth * 0.037);
        int ratioSlideMenuImageHeightWidth = (int) (screenWidth * 0.0617);
        // Shared size for the cart icon, the three checkboxes and the apply icon: 1080 * 0.0864
        // gives 93 pixels.
        int ratioCommonImageHeightWidth = (int) (screenWidth * 0.0864);
        int ratioFilterContentLayoutMargin = (int) (screenWidth * 0.037);
        int ratioFilterContentLayoutTopBottomMargin = (int) (screenHeight * 0.0149);
        int ratioApplyLayoutHeight = (int) (screenHeight * 0.0821);
        // Half the content margin using integer division. With a width of 1080 this is 39 / 2 =
        // 19, used as each checkbox's right margin.
        int ratioCommonLeftRightMargin = ratioFilterContentLayoutMargin / 2;

        // Each LayoutParams cast must match the parent type in activity_filter. The header sits in
        // a LinearLayout, and the back icon, content block, checkboxes and apply row sit in
        // RelativeLayouts. Moving a view to another parent type breaks its cast.
        LinearLayout.LayoutParams slideMenuParams = (LinearLayout.LayoutParams) slideMenuLayout.getLayoutParams();
        slideMenuParams.height = ratioSlideMenuHeight;
        slideMenuLayout.setLayoutParams(slideMenuParams);

        RelativeLayout.LayoutParams slideMenuImageParams = (RelativeLayout.LayoutParams) slideMenuImageView.getLayoutParams();
        slideMenuImageParams.setMargins(ratioSlideMenuMarginLeftRight, 0, ratioSlideMenuMarginLeftRight, 0);
        slideMenuImageParams.width = ratioSlideMenuImageHeightWidth;
        slideMenuImageParams.height = ratioSlideMenuImageHeightWidth;
        slideMenuImageView.setLayoutParams(slideMenuImageParams);

        // The cart icon and reset text take LinearLayout params, so they share a LinearLayout
        // parent inside the header.
        LinearLayout.LayoutParams cartImageViewParams = (LinearLayout.LayoutParams) slideMenuCartImageView.getLayoutParams();
        cartImageViewParams.setMargins(0, 0, ratioSlideMenuMarginLeftRight, 0);
        cartImageViewParams.width = ratioCommonImageHeightWidth;
        cartImageViewParams.height = ratioCommonImageHeightWidth;
        slideMenuCartImageView.setLayoutParams(cartImageViewParams);

        LinearLayout.LayoutParams resetTextViewParams = (LinearLayout.LayoutParams) slideMenuResetTextView.getLayoutParams();
        resetTextViewParams.setMargins(0, 0, ratioSlideMenuMarginLeftRight, 0);
        slideMenuResetTextView.setLayoutParams(resetTextViewParams);

        RelativeLayout.LayoutParams filterContentLayoutParams = (RelativeLayout.LayoutParams) filterContentLayout.getLayoutParams();
        filterContentLayoutParams.setMargins(ratioFilterContentLayoutMargin, 0, ratioFilterContentLayoutMargin, 0);
        filterContentLayout.setLayoutParams(filterContentLayoutParams);

        // The three option rows get identical top and bottom margins, (int) 28.608 = 28 pixels at
        // a height of 1920.
        LinearLayout.LayoutParams deliveryLayoutParams = (LinearLayout.LayoutParams) deliveryLayout.getLayoutParams();
        deliveryLayoutParams.setMargins(0, ratioFilterContentLayoutTopBottomMargin, 0, ratioFilterContentLayoutTopBottomMargin);
        deliveryLayout.setLayoutParams(deliveryLayoutParams);

        // Each checkbox is square at the shared icon size, keeping the three rows aligned.
        RelativeLayout.LayoutParams deliveryCheckBoxParams = (RelativeLayout.LayoutParams) deliveryCheckBox.getLayoutParams();
        deliveryCheckBoxParams.setMargins(0, 0, ratioCommonLeftRightMargin, 0);
        deliveryCheckBoxParams.width = ratioCommonImageHeightWidth;
        deliveryCheckBoxParams.height = ratioCommonImageHeightWidth;
        deliveryCheckBox.setLayoutParams(deliveryCheckBoxParams);

        LinearLayout.LayoutParams onlineOrderParams = (LinearLayout.LayoutParams) onlineOrderLayout.getLayoutParams();
        onlineOrderParams.setMargins(0, ratioFilterContentLayoutTopBottomMargin, 0, ratioFilterContentLayoutTopBottomMargin);
        onlineOrderLayout.setLayoutParams(onlineOrderParams);

        RelativeLayout.LayoutParams onlineOrderCheckBoxParams = (RelativeLayout.LayoutParams) onlineOrderCheckBox.getLayoutParams();
        onlineOrderCheckBoxParams.setMargins(0, 0, ratioCommonLeftRightMargin, 0);
        onlineOrderCheckBoxParams.width = ratioCommonImageHeightWidth;
        onlineOrderCheckBoxParams.height = ratioCommonImageHeightWidth;
        onlineOrderCheckBox.setLayoutParams(onlineOrderCheckBoxParams);

        LinearLayout.LayoutParams pickupLayoutParams = (LinearLayout.LayoutParams) pickupLayout.getLayoutParams();
        pickupLayoutParams.setMargins(0, ratioFilterContentLayoutTopBottomMargin, 0, ratioFilterContentLayoutTopBottomMargin);
        pickupLayout.setLayoutParams(pickupLayoutParams);

        RelativeLayout.LayoutParams pickupCheckBoxParams = (RelativeLayout.LayoutParams) pickupCheckBox.getLayoutParams();
        pickupCheckBoxParams.setMargins(0, 0, ratioCommonLeftRightMargin, 0);
        pickupCheckBoxParams.width = ratioCommonImageHeightWidth;
        pickupCheckBoxParams.height = ratioCommonImageHeightWidth;
        pickupCheckBox.setLayoutParams(pickupCheckBoxParams);

        RelativeLayout.LayoutParams applyLayoutParams = (RelativeLayout.LayoutParams) applyLayout.getLayoutParams();
        // The apply row uses the same height ratio as the feedback submit button: 157 pixels at a
        // height of 1920.
        applyLayoutParams.height = ratioApplyLayoutHeight;
        applyLayout.setLayoutParams(applyLayoutParams);

        RelativeLayout.LayoutParams applyImageViewParams = (RelativeLayout.LayoutParams) applyImageView.getLayoutParams();
        applyImageViewParams.setMargins(ratioSlideMenuMarginLeftRight, 0, 0, 0);
        applyImageViewParams.width = ratioCommonImageHeightWidth;
        applyImageViewParams.height = ratioCommonImageHeightWidth;
        applyImageView.setLayoutParams(applyImageViewParams);

        //Register listener
        slideMenuImageView.setOnClickListener(this);

        //Register listener
        slideMenuCartImageView.setOnClickListener(this);

        //Register listener
        slideMenuResetTextView.setOnClickListener(this);

        //Register listener
        applyLayout.setOnClickListener(this);

        // Runs last, once the checkboxes are bound and preferencesManager exists, so that the
        // saved flags overwrite whatever checked state the layout declares.
        functionality();
    }
}
