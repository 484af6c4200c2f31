/*
 * Feeds the home screen's RecyclerView with one tile per HomeContentInfo and routes each tap to
 * the screen named by the tile's page key. The argument-taking GetInstance builds a single shared
 * adapter, reading feature flags and screen-relative sizes once. ViewHolder applies those sizes,
 * and onBindViewHolder picks each tile's icon, label or check-in code panel. Taps go to one
 * listener that checks the network, then dispatches on the page key to activities, alerts or
 * HomeActivity tasks. State is shared with HomeActivity and QrCheckinDesign1 through their static
 * fields, and clear must run before another activity can get a fresh adapter.
 */
package com.jalvivio.client.android.app.orderahead.adapter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.app.activity.AddCard;
import com.jalvivio.client.android.app.activity.Balance;
import com.jalvivio.client.android.app.activity.CardSettingActivityDesign1;
import com.jalvivio.client.android.app.activity.EditAccount;
import com.jalvivio.client.android.app.activity.EditAccountActivityDesign1;
import com.jalvivio.client.android.app.activity.EmbeddedBrowserVideo;
import com.jalvivio.client.android.app.activity.EmbeddedBrowserWeb;
import com.jalvivio.client.android.app.activity.LocationSettings;
import com.jalvivio.client.android.app.activity.LocationsList;
import com.jalvivio.client.android.app.activity.Messages;
import com.jalvivio.client.android.app.activity.MobileNotificationDesign1;
import com.jalvivio.client.android.app.activity.MultiSSO;
import com.jalvivio.client.android.app.activity.MyAccountActivityDesign1;
import com.jalvivio.client.android.app.activity.MyMessageActivityDesign1;
import com.jalvivio.client.android.app.activity.OloSSO;
import com.jalvivio.client.android.app.activity.PBMTransactionListActivity;
import com.jalvivio.client.android.app.activity.QRScreen;
import com.jalvivio.client.android.app.activity.QrCheckinDesign1;
import com.jalvivio.client.android.app.activity.ReferFriend;
import com.jalvivio.client.android.app.activity.ReferFriendActivityDesign1;
import com.jalvivio.client.android.app.activity.RewardYourself;
import com.jalvivio.client.android.app.activity.RewardYourselfDesign1;
import com.jalvivio.client.android.app.activity.SecurityPageActivity;
import com.jalvivio.client.android.app.activity.SignIn;
import com.jalvivio.client.android.app.activity.TransactionHistoryDesign1;
import com.jalvivio.client.android.app.common.MultiThirdPartApiDataHandler;
import com.jalvivio.client.android.app.common.MultiThirdPartySSOModel;
import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.activity.BasketActivity;
import com.jalvivio.client.android.app.orderahead.activity.FavoriteStoreActivity;
import com.jalvivio.client.android.app.orderahead.activity.HomeActivity;
import com.jalvivio.client.android.app.orderahead.activity.NewOrderActivity;
import com.jalvivio.client.android.app.orderahead.activity.ODOrderTypeActivity;
import com.jalvivio.client.android.app.orderahead.activity.RecentOrdersActivity;
import com.jalvivio.client.android.app.orderahead.activity.RewardActivity;
import com.jalvivio.client.android.app.orderahead.helper.PreferencesManager;
import com.jalvivio.client.android.app.orderahead.helper.Utils;
import com.jalvivio.client.android.app.util.AppUtil;
import com.popdeem.sdk.core.PopdeemSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Instances come only from GetInstance because the constructor is private. The held activity must
 * be a HomeActivity for binding and for most click paths, which cast it directly.
 */
public class HomeContentGridAdapter extends RecyclerView.Adapter<HomeContentGridAdapter.ViewHolder> {
    /**
     * Pixel sizes derived in the constructor from screenWidth and screenHeight and applied once
     * per holder in ViewHolder's constructor; nothing changes them afterwards.
     */
    int smallPadding;
    int verticalMargin;
    int horizontalMargin;
    int gridItemWidth;
    int gridItemHeight;
    int contentImageWidth;
    int contentImageHeight;
    /**
     * Screen dimensions passed to the first GetInstance call; later calls with other sizes leave
     * them unchanged.
     */
    int screenHeight = 0;
    int screenWidth = 0;
    /**
     * Shared by the click branches that assign it; branches that need their own intent declare a
     * local Intent that shadows this field.
     */
    Intent intent;
    /**
     * Set only when a running timed check-in is reopened, from the activity stored in
     * QrCheckinDesign1's timer map, so its auto interval and code can be copied into the new
     * intent.
     */
    QrCheckinDesign1 checkInActivity;
    /**
     * Code, validity text and footer shown on the check-in tile; an empty code makes that tile
     * fall back to a normal icon and label.
     */
    String checkInCode = "", checkInValidity = "", checkInFooter = "";
    private Activity activity;
    private List<HomeActivity.HomeContentInfo> contentInfos;
    /**
     * Time of the last accepted tap on the locations tile; because it starts at construction time,
     * a tap in the first second after the adapter is built is ignored too.
     */
    private long lastClickTime = System.currentTimeMillis();
    /**
     * Read from resources in the constructor; picks the Design 1 screen over the older one in
     * several click branches and affects locations routing.
     */
    public boolean isDesignOneEnabled = false;
    /**
     * When false, the recentorder, favoritestore, basket and rewards tiles do nothing on tap, and
     * the offline message goes through AppUtil instead of a plain Toast.
     */
    public boolean isOloEnabled;
    /**
     * Turns on basket validation during each bind and the full-basket icon, and sends a basket tap
     * with no basket ID to NewOrderActivity.
     */
    private boolean isEmptyBasketNavigationEnabled;
    /**
     * Optional tile backgrounds named by string resources; null when the name doesn't load, in
     * which case the layout's own background stays.
     */
    private Drawable defaultBackground;
    private Drawable checkInBackground;
    /**
     * Feature string from resources; it decides whether the check-in tile counts as a code feature
     * and which click branch a check-in tap takes.
     */
    private String homeFeature;
    private String checkInLabel;
    /**
     * True only for homeFeature qrcode, barcode or qrcheckin, compared ignoring case; decides
     * whether the check-in tile uses checkInLabel and a code icon.
     */
    private boolean isFeatureCheckIn;
    /**
     * Passed to BasketActivity as is; a null store triggers the pay-by-mobile location alert or a
     * check-in time request on a check-in tap.
     */
    Store store;
    /**
     * Maps each content item to its most recently bound holder; pre-filled with null in the
     * constructor, so an item that was never bound yields null from getViewHolder.
     */
    private HashMap<HomeActivity.HomeContentInfo, ViewHolder> viewHolders;
    /**
     * The one shared adapter; it stays set across activities until clear resets it.
     */
    private static HomeContentGridAdapter instance;
    private PreferencesManager preferencesManager;
    /**
     * Fetched again on every bind and on each check-in tap, so isGPSEnabled reflects the GPS
     * provider at that moment.
     */
    private LocationManager locationManager;
    public boolean isGPSEnabled = false;
    /**
     * Set during each bind by checking the location permissions in order; each pass overwrites it,
     * so it ends holding the result for ACCESS_FINE_LOCATION, the last entry. The check-in tap
     * reads the value from the last bind, not from a fresh check.
     */
    private boolean hasLocationPermission;

    /**
     * Checked in this order in onBindViewHolder, and the order decides which result
     * hasLocationPermission keeps.
     */
    String[] locationPermissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * Reads every resource flag and drawable once and sizes tiles from the screen. Example: a 1080
     * x 1920 screen gives tiles of 306 x 286 px (1080 x 0.2840 = 306.72 and 1920 x 0.1492 =
     * 286.46, truncated by the int cast), icons 119 px square, horizontal margins of 26 px and
     * vertical margins of 3 px.
     */
    private HomeContentGridAdapter(Activity activity, int screenWidth, int screenHeight, List<HomeActivity.HomeContentInfo> contentInfos, Store store, String checkInCode, String checkInValidity, String checkInFooter) {
        this.activity = activity;
        this.contentInfos = contentInfos;
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        this.store = store;
        this.checkInCode = checkInCode;
        this.checkInValidity = checkInValidity;
        this.checkInFooter = checkInFooter;
        // Feature flags are read only here, so a change in them takes effect only in an adapter
        // built after clear.
        isEmptyBasketNavigationEnabled = this.activity.getResources().getBoolean(R.bool.is_navigation_empty_basket_to_location_enable);
        isDesignOneEnabled = this.activity.getResources().getBoolean(R.bool.is_design1_enabled);
        isOloEnabled = this.activity.getResources().getBoolean(R.bool.order_takeout_navigation_drawer_enable);
        viewHolders = new HashMap<>();
        // Seeds the holder map with every item, so getViewHolder can match any configured tile by
        // name even before it is bound.
        for (int i = 0; i < contentInfos.size(); i++) {
            viewHolders.put(contentInfos.get(i), null);
        }
        // getIdentifier turns the drawable name held in the string resource into an id and returns
        // 0 if no drawable has that name.
        int buttonBackgroundResourceID = this.activity.getResources().getIdentifier(activity.getString(R.string.home_button_background), "drawable", activity.getPackageName());
        int checkInBackgroundResourceID = this.activity.getResources().getIdentifier(activity.getString(R.string.home_button_check_in_background), "drawable", activity.getPackageName());
        defaultBackground = loadDrawable(buttonBackgroundResourceID);
        checkInBackground = loadDrawable(checkInBackgroundResourceID);
        homeFeature = activity.getString(R.string.homescreen_button_feature);
        // Example: "QRCode" gives true because the compare ignores case, while "barcheckin" gives
        // false, since only qrcode, barcode and qrcheckin count here.
        isFeatureCheckIn = !TextUtils.isEmpty(homeFeature) && (homeFeature.equalsIgnoreCase("qrcode") || homeFeature.equalsIgnoreCase("barcode") || homeFeature.equalsIgnoreCase("qrcheckin"));
        checkInLabel = activity.getString(R.string.checkin_button_label);
        // Fractions of the screen, truncated toward zero by the int cast; the icon is square, so
        // its height copies its width.
        this.gridItemWidth = (int) (this.screenWidth * 0.2840);
        this.gridItemHeight = (int) (this.screenHeight * 0.1492);
        this.contentImageWidth = (int) (this.screenWidth * 0.1111);
        this.contentImageHeight = contentImageWidth;
        this.smallPadding = (int) (this.screenWidth * 0.0123);
        this.verticalMargin = (int) (this.screenHeight * 0.0020);
        this.horizontalMargin = (int) (this.screenWidth * 0.0247);
        preferencesManager = new PreferencesManager(activity);
    }

    /**
     * Returns the shared adapter, or null if none has been built yet or clear ran since; callers
     * must handle null.
     */
    public static HomeContentGridAdapter GetInstance() {
        return instance;
    }

    /**
     * Builds the adapter only when none exists. Otherwise every argument is ignored and the
     * existing adapter, still tied to its first activity and content list, is returned.
     */
    public static HomeContentGridAdapter GetInstance(Activity activity, int screenWidth, int screenHeight, List<HomeActivity.HomeContentInfo> contentInfos, Store store, String checkInCode, String checkInValidity, String checkInFooter) {
        if (instance == null) {
            instance = new HomeContentGridAdapter(activity, screenWidth, screenHeight, contentInfos, store, checkInCode, checkInValidity, checkInFooter);
        }
        return instance;
    }

    /**
     * Returns 0 for an empty name, the same value getIdentifier gives for an unknown name, so
     * callers test for 0 alone before falling back.
     */
    private int getDrawableIdByName(String name) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }

        return activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
    }

    /**
     * Returns null for -1 and for any id the resources can't load. getDrawable throws for an id
     * that names nothing, such as 0, and the catch turns that into null after printing the trace.
     */
    private Drawable loadDrawable(int resourceID) {
        if (resourceID == -1)
            return null;

        try {
            return activity.getResources().getDrawable(resourceID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A basket counts as available only when HomeActivity has a basket ID and a store ID and the
     * saved basket holds at least one product. Otherwise the saved basket ID is reset to null, so
     * later getBasketID checks see it empty.
     */
    private void validateBasket() {
        String storeID = ((HomeActivity) activity).getStoreID();
        ((HomeActivity) activity).getStoreObject();
        ((HomeActivity) activity).getBasketCost();
        // Example: basket ID and store ID are both set but the product count is 0, so the result
        // is false and the basket ID is cleared.
        boolean isBasketAvailable = !TextUtils.isEmpty(((HomeActivity) activity).getBasketID()) && !TextUtils.isEmpty(storeID) && Utils.getBasketProductListCount(activity) > 0;
        if (!isBasketAvailable) {
            ((HomeActivity) activity).saveBasketID(null);
        }
    }

    /**
     * Drops the shared reference so the next argument-taking GetInstance builds a new adapter;
     * this object stays usable by whoever still holds it.
     */
    public void clear() {
        if (instance != null) {
            instance = null;
        }
    }

    @Override
    public int getItemCount() {
        // Counts the list given to the first GetInstance, which the adapter holds by reference.
        return contentInfos.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returning the position gives every position its own view type, so RecyclerView reuses a
     * holder only for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Matches by name ignoring case rather than by map key, so a different HomeContentInfo with
     * the same name still finds the bound holder. When several items share a name, HashMap
     * iteration order decides which one wins, and an unbound item gives null.
     */
    public ViewHolder getViewHolder(HomeActivity.HomeContentInfo homeContentInfo) {

        for (Map.Entry<HomeActivity.HomeContentInfo, ViewHolder> data : viewHolders.entrySet()) {
            HomeActivity.HomeContentInfo contentInfo = data.getKey();
            if (contentInfo.getName().equalsIgnoreCase(homeContentInfo.getName())) {
                return viewHolders.get(contentInfo);
            }
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        // Runs before the basket icon is chosen below, so a basket ID that fails validation is
        // cleared first and the basket tile keeps its normal icon.
        if (isEmptyBasketNavigationEnabled) {
            validateBasket();
        }
        Activity activity = this.activity;
        List<String> permissionsNeeded = new ArrayList<>();
        // For each permission, a denied result adds it to permissionsNeeded and sets
        // hasLocationPermission false, and a granted result sets it true.
        for (String permission : locationPermissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(permission);
                hasLocationPermission = false;
            } else {
                // already permission granted
                hasLocationPermission = true;
            }
        }

        int iconResource;
        final HomeActivity.HomeContentInfo contentInfo = contentInfos.get(position);
        // GPS state is refreshed on each bind; the check-in tap reads it again before deciding.
        locationManager = (LocationManager) this.activity.getSystemService(Context.LOCATION_SERVICE);
        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);


        // Each background is applied only if it loaded in the constructor; otherwise the layout's
        // own background stays.
        if (defaultBackground != null) {
            holder.getOptionsLayout().setBackground(defaultBackground);
        }

        if (checkInBackground != null) {
            holder.getCheckInLayout().setBackground(checkInBackground);
        }

        // The check-in tile shows the code panel when a code exists and the normal icon and label
        // otherwise. The two layouts are toggled so that only one is visible.
        if (contentInfo.getsPage().equalsIgnoreCase("checkin")) {
            new StringBuilder(" The check in code: ").append(checkInCode);
            if (!TextUtils.isEmpty(checkInCode) && checkInCode.length() > 0) {
                holder.getCheckInCodeTextView().setText(checkInCode);
                // The validity line is the home_code_valid string, then the trimmed validity text,
                // then the footer, joined with no spaces added.
                holder.getCheckInValidityTextView().setText(activity.getString(R.string.home_code_valid) + checkInValidity.trim() + checkInFooter);
                // The tap listener below is set on optionsLayout, which is hidden here, so the
                // code panel itself doesn't run the click routing.
                holder.getOptionsLayout().setVisibility(View.GONE);
                holder.getCheckInLayout().setVisibility(View.VISIBLE);
            } else {
                // The label falls back to the item's name when the feature isn't a check-in one or
                // checkInLabel is empty.
                holder.getContentTextView().setText((isFeatureCheckIn && !TextUtils.isEmpty(checkInLabel)) ? checkInLabel : contentInfo.getName());
                // Example: homeFeature qrcode looks up qrcode_icon, while barcode or qrcheckin
                // look up barcode_icon. If that drawable doesn't exist the id is 0, and the item's
                // own icon is used instead.
                iconResource = (isFeatureCheckIn) ? getDrawableIdByName((homeFeature.equalsIgnoreCase("qrcode") ? "qrcode_icon" : "barcode_icon")) : 0;
                if (iconResource == 0) {
                    iconResource = Utils.getDrawableResourceID(activity, contentInfo.getIcon());
                }
                new StringBuilder(" resource : ").append(iconResource).append(" ,icon name: ").append(contentInfo.getIcon());
                holder.getContentImageView().setImageResource(iconResource);
                holder.getOptionsLayout().setVisibility(View.VISIBLE);
                holder.getCheckInLayout().setVisibility(View.GONE);
            }
        } else {
            // Other tiles use the item's own icon, except the basket tile. It switches to the
            // full-basket icon when empty-basket navigation is on and a basket ID is still set
            // after validateBasket.
            iconResource = Utils.getDrawableResourceID(activity, contentInfo.getIcon());
            if ((contentInfo.getsPage().equalsIgnoreCase("basket")) && isEmptyBasketNavigationEnabled && !TextUtils.isEmpty(((HomeActivity) activity).getBasketID())) {
                iconResource = R.drawable.home_full_basket_icon;
            }
            holder.getContentTextView().setText(contentInfo.getName());
            holder.getContentImageView().setImageResource(iconResource);
            holder.getOptionsLayout().setVisibility(View.VISIBLE);
            holder.getCheckInLayout().setVisibility(View.GONE);
        }

        // Records the holder so getViewHolder can reach this item's tile later; a rebind replaces
        // the earlier entry for an equal key.
        viewHolders.put(contentInfo, holder);

        // The position is stored in the view's tag so the listener reads the position of the
        // latest bind rather than a captured one.
        holder.getOptionsLayout().setTag(position);
        holder.getOptionsLayout().setOnClickListener(new View.OnClickListener() {

            @Override
            @SuppressLint("ResourceType")
            public void onClick(View v) {
                // This position shadows the bound one; the cast relies on the tag having been set
                // at bind time as an Integer.
                int position = (int) v.getTag();
                final HomeActivity.HomeContentInfo contentInfo = contentInfos.get(position);
                String sPage = contentInfo.getsPage();
                // Every tile action needs the network, and offline taps only show the message in
                // the final else branch. Pages that match no branch below do nothing.
                if (Utils.isNetworkAvailable(activity)) {
                    if (sPage.equalsIgnoreCase("locations")) {
                        // Ignore clicks that come within a second of the previous one
                        long currentClickTime = System.currentTimeMillis();
                        // Example: with lastClickTime at 1200 ms, a tap at 2100 ms (900 ms later)
                        // is ignored, while a tap at 2250 ms opens the screen and becomes the new
                        // lastClickTime.
                        if (currentClickTime - lastClickTime >= 1000L) {
                            lastClickTime = currentClickTime;
                            // Clicked on Locations/Menu Button
                            if (!isDesignOneEnabled && !isOloEnabled) {
                                // With neither Design 1 nor ordering enabled, the plain locations
                                // list opens. Otherwise open dining picks the order-type screen,
                                // and any other setup opens NewOrderActivity.
                                activity.startActivity(new Intent(activity, LocationsList.class));
                            } else if (activity.getResources().getBoolean(R.bool.is_open_dining_enabled)) {
                                activity.startActivity(new Intent(activity, ODOrderTypeActivity.class));
                            } else {
                                activity.startActivity(new Intent(activity, NewOrderActivity.class));
                            }
                            // Only the locations branch saves true here; several other branches
                            // save false after opening their screen.
                            Utils.saveIsHomeScreenAvailable(true);
                        }
                    } else if (sPage.equalsIgnoreCase("checkin") || sPage.equalsIgnoreCase("qrcheckin") || sPage.equalsIgnoreCase("barcheckin") || sPage.equalsIgnoreCase("barcode") || sPage.equalsIgnoreCase("qrcode")) {


                        // GPS is read again at tap time, but hasLocationPermission still holds the
                        // value from the last bind.
                        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
                        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

                        // The alert path needs pay by mobile on, a HomeActivity host and the alert
                        // setting on, plus GPS off, no permission or no store. Example: with both
                        // flags on, GPS on and permission granted, a null store alone still
                        // triggers the alert.
                        if (activity.getResources().getBoolean(R.bool.is_pay_by_mobile_enabled) && (!isGPSEnabled || (!hasLocationPermission)//or location permission denied
                                || store == null)
                                && activity instanceof HomeActivity
                                && activity.getResources().getBoolean(R.bool.is_pbm_alert_for_location_setting)) {
                            // With permission already granted, the problem is GPS or the store, so
                            // the alert asks for location settings; otherwise it asks for
                            // permission. The return then skips the check-in entirely.
                            if (hasLocationPermission) {
                                //location permission given
                                ((HomeActivity) activity).showLocationAlert("locations");
                            } else {
                                ((HomeActivity) activity).showLocationAlert("permission");
                            }
                            return;
                        }
                        // GPS off or a missing store reaches this point only when the alert path
                        // above didn't apply; HomeActivity is asked for the check-in time before
                        // continuing.
                        if (!isGPSEnabled || store == null) {
                            ((HomeActivity) activity).getCheckInTime();
                        }

                        // Set on every check-in tap that gets past the alert, before any branch
                        // below starts a screen or task.
                        HomeActivity.is_checkin_clicked = true;
                        AppUtil.saveStringToPrefs(activity, "printed_card_number", HomeActivity.printedCardNumber);

                        // Timed check-in modes, named by the tile's page or the home feature. A
                        // running timer reopens its existing screen; otherwise a new
                        // CheckInProcess starts.
                        if (sPage.equalsIgnoreCase("qrcheckin") || sPage.equalsIgnoreCase("barcheckin") || homeFeature.equalsIgnoreCase("qrcheckin") || homeFeature.equalsIgnoreCase("barcheckin")) {
                            if (activity instanceof HomeActivity) {
                                // Reopens a timer when HomeActivity reports one running, or when
                                // QrCheckinDesign1's static timer runs and either its crop timer
                                // is off or HomeActivity reports GPS off.
                                if (((HomeActivity) activity).isCheckInTimerRunning() || (QrCheckinDesign1.isCheckInTimerRunning && (!QrCheckinDesign1.isCropCheckInTimerRunning || !((HomeActivity) activity).isGPSEnabled()))) {
                                    Activity sameActivity = null;
                                    HashMap<String, QrCheckinDesign1.TimerUIInfo> stringTimerHashMap = QrCheckinDesign1.stringTimerHashMap;
                                    String groupCode1 = ((HomeActivity) activity).getStoreCode();
                                    QrCheckinDesign1.TimerUIInfo timerinfo = null;
                                    // Timer info is keyed by store code. With no map, or no entry
                                    // for this store, a new QrCheckinDesign1 opens with
                                    // HomeActivity's auto interval.
                                    if (!(stringTimerHashMap == null || stringTimerHashMap.get(groupCode1) == null)) {
                                        sameActivity = stringTimerHashMap.get(groupCode1).getActivity();
                                        timerinfo = stringTimerHashMap.get(groupCode1);
                                    }

                                    // When a timer screen exists for this store, its own class is
                                    // started with CLEAR_TOP and BROUGHT_TO_FRONT, so the running
                                    // instance comes back instead of a new one stacking on top.
                                    Intent intent = new Intent(activity, (sameActivity != null) ? sameActivity.getClass() : QrCheckinDesign1.class);
                                    if (timerinfo != null) {
                                        // The cast requires the timer's stored activity to be a
                                        // QrCheckinDesign1; its interval and code are passed on so
                                        // the reopened screen gets them.
                                        checkInActivity = (QrCheckinDesign1) timerinfo.getActivity();
                                        intent.putExtra("auto_interval", checkInActivity.getAutoInterval());
                                        intent.putExtra("checkincode", checkInActivity.getCheckincode());
                                    } else {
                                        intent.putExtra("auto_interval", ((HomeActivity) activity).getAutoInterval());
                                    }
                                    intent.putExtra("title", contentInfo.getName());
                                    intent.putExtra("GroupCode", groupCode1);
                                    if (sameActivity != null) {
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                                    }
                                    activity.startActivity(intent);
                                } else {
                                    // Skips starting the task while HomeActivity is finishing.
                                    if (!((HomeActivity) activity).isFinishing()) {
                                        ((HomeActivity)activity).new CheckInProcess(true,activity).execute();
                                    }
                                }
                            }
                        } else if (homeFeature.equalsIgnoreCase("qrcode") || homeFeature.equalsIgnoreCase("barcode")) {
                            // When a mobile number is required and none is saved, the QR screen
                            // stays closed and the alert text is shown instead. A qrcheckin
                            // feature never gets here because the branch above takes it.
                            if (activity.getResources().getBoolean(com.jalvivio.client.android.app.R.bool.is_mobile_number_enabled) && AppUtil.getStringToPrefs(activity, "mobile_number") == null) {
                                AppUtil.showToast(activity, activity.getResources().getString(com.jalvivio.client.android.app.R.string.mobile_number_alert_text), false);
                                return;
                            }
                            activity.startActivity(new Intent(activity, QRScreen.class));
                        } else {
                            // Remaining check-in cases, such as a checkin page with no code
                            // feature, run CheckInProcess directly; a host that isn't a
                            // HomeActivity does nothing.
                            if (activity instanceof HomeActivity) {
                                ((HomeActivity) activity).new CheckInProcess(true, activity).execute();
                            }
                        }
                    } else if (sPage.equalsIgnoreCase("recentorder")) {
                        // Ordering tiles do nothing while ordering is disabled.
                        if (isOloEnabled) {
                            activity.startActivity(new Intent(activity, RecentOrdersActivity.class));
                            Utils.saveIsHomeScreenAvailable(false);
                        }
                    } else if (sPage.equalsIgnoreCase("myaccount")) {
                        // Clicked on MyAccount
                        if (isDesignOneEnabled) {
                            intent = new Intent(activity, MyAccountActivityDesign1.class);
                        } else {
                            intent = new Intent(activity, Balance.class);
                        }
                        // The tile's name becomes the target screen's title extra, as in most of
                        // the branches below.
                        intent.putExtra("title", contentInfo.getName());
                        activity.startActivity(intent);
                        Utils.saveIsHomeScreenAvailable(false);
                    } else if (sPage.equalsIgnoreCase("pbmtransactionlist")) {
                        // Clicked on PBM transaction list
                        intent = new Intent(activity, PBMTransactionListActivity.class);
                        activity.startActivity(intent);
                        Utils.saveIsHomeScreenAvailable(false);
                    } else if (sPage.equalsIgnoreCase("favoritestore")) {
                        if (isOloEnabled) {
                            activity.startActivity(new Intent(activity, FavoriteStoreActivity.class));
                            Utils.saveIsHomeScreenAvailable(false);
                        }
                    } else if (sPage.equalsIgnoreCase("referafriend")) {
                        // Clicked on RefertoFriend
                        if (isDesignOneEnabled) {
                            intent = new Intent(activity, ReferFriendActivityDesign1.class);
                        } else {
                            intent = new Intent(activity, ReferFriend.class);
                        }
                        intent.putExtra("title", contentInfo.getName());
                        activity.startActivity(intent);
                        Utils.saveIsHomeScreenAvailable(false);
                    } else if (sPage.equalsIgnoreCase("message")) {
                        // Clicked on MyMessages
                        if (isDesignOneEnabled) {
                            intent = new Intent(activity, MyMessageActivityDesign1.class);
                        } else {
                            intent = new Intent(activity, Messages.class);
                        }
                        intent.putExtra("title", contentInfo.getName());
                        activity.startActivity(intent);
                        Utils.saveIsHomeScreenAvailable(false);
                    } else if (sPage.equalsIgnoreCase("basket")) {
                        // Clicked on Basket
                        if (isOloEnabled) {
                            // With empty-basket navigation on and no basket ID, the tap goes
                            // straight to a new order and skips BasketActivity.
                            if (isEmptyBasketNavigationEnabled && TextUtils.isEmpty(((HomeActivity) activity).getBasketID())) {
                                activity.startActivity(new Intent(activity, NewOrderActivity.class));
                                return;
                            }
                            String storeID = ((HomeActivity) activity).getStoreID();
                            // Availability is computed before validateBasket, which can clear the
                            // basket ID, so the flag passed on reflects the state before that
                            // check.
                            boolean isBasketAvailable = !TextUtils.isEmpty(((HomeActivity) activity).getBasketID()) && !TextUtils.isEmpty(storeID) && Utils.getBasketProductListCount(activity) > 0;
                            validateBasket();
                            // Any gift card amount chosen earlier is cleared before the basket
                            // opens.
                            Utils.clearSelectedGiftCardAmount();
                            intent = new Intent(activity, BasketActivity.class);
                            intent.putExtra("store", store);
                            intent.putExtra("storeId", storeID);
                            intent.putExtra("IsDashBoardScreenBasket", true);
                            intent.putExtra("IsBasketAvailable", isBasketAvailable);
                            activity.startActivity(intent);
                        }
                    } else if (sPage.equalsIgnoreCase("transactionhistory")) {
                        // Clicked on Transaction History
                        intent = new Intent(activity, TransactionHistoryDesign1.class);
                        intent.putExtra("title", contentInfo.getName());
                        Utils.saveIsHomeScreenAvailable(false);
                        activity.startActivity(intent);
                    } else if (sPage.equalsIgnoreCase("rewards")) {
                        if (isOloEnabled) {
                            intent = new Intent(activity, RewardActivity.class);
                            // Both reward screens receive HomeActivity's account info as an extra.
                            intent.putExtra("AccountInformationArg", ((HomeActivity) activity).getAccInfo());
                            activity.startActivity(intent);
                        }
                    } else if (sPage.equalsIgnoreCase("rewardyourself")) {
                        // Clicked on RewardYourself
                        if (isDesignOneEnabled) {
                            intent = new Intent(activity, RewardYourselfDesign1.class);
                        } else {
                            intent = new Intent(activity, RewardYourself.class);
                        }
                        intent.putExtra("title", contentInfo.getName());
                        intent.putExtra("AccountInformationArg", ((HomeActivity) activity).getAccInfo());
                        activity.startActivity(intent);
                    } else if (sPage.equalsIgnoreCase("recharge")) {
                        // Recharge runs a HomeActivity task instead of opening a screen, and only
                        // when enabled in resources.
                        if (activity.getResources().getBoolean(R.bool.is_recharge_enabled)) {
                            // Click on Recharge
                            ((HomeActivity) activity).new RetrieveUserInformationRecharge().execute();
                        }
                    } else if (sPage.equalsIgnoreCase("securitypage")) {
                        // Clicked on Security
                        intent = new Intent(activity, SecurityPageActivity.class);
                        intent.putExtra("title", contentInfo.getName());
                        activity.startActivity(intent);
                        Utils.saveIsHomeScreenAvailable(false);
                    } else if (sPage.equalsIgnoreCase("cardsetting")) {
                        // Clicked on Card settings
                        intent = new Intent(activity, CardSettingActivityDesign1.class);
                        // REORDER_TO_FRONT brings an existing instance of the screen forward
                        // instead of creating another; the same flag is used for the next three
                        // tiles.
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("title", contentInfo.getName());
                        intent.putExtra("from", "drawer");
                        activity.startActivity(intent);
                    } else if (sPage.equalsIgnoreCase("mobilenotification")) {
                        // Clicked on Mobile Notification (Location Settings)
                        if (isDesignOneEnabled) {
                            intent = new Intent(activity, MobileNotificationDesign1.class);
                        } else {
                            intent = new Intent(activity, LocationSettings.class);
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("title", contentInfo.getName());
                        activity.startActivity(intent);
                    } else if (sPage.equalsIgnoreCase("switch")) {
                        // Clicked on Manage Card Screen (Design 1 switches cards on the sign-in
                        // screen, as the drawer's switch row does)
                        if (isDesignOneEnabled) {
                            intent = new Intent(activity, SignIn.class);
                        } else {
                            intent = new Intent(activity, AddCard.class);
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("title", contentInfo.getName());
                        activity.startActivity(intent);

                    } else if (sPage.equalsIgnoreCase("editaccount")) {
                        // Clicked on Edit Account
                        if (isDesignOneEnabled) {
                            intent = new Intent(activity, EditAccountActivityDesign1.class);
                        } else {
                            intent = new Intent(activity, EditAccount.class);
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("title", contentInfo.getName());
                        activity.startActivity(intent);

                    } else if (sPage.equalsIgnoreCase("privacy")) {
                        // Open the privacy URL in the device browser
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(contentInfo.getUrl()));
                        // Verify the browser intent will resolve to an activity
                        if (intent.resolveActivity(activity.getPackageManager()) != null) {
                            // resolveActivity returns null when no app can handle the URL;
                            // checking first avoids the ActivityNotFoundException that
                            // startActivity would throw.
                            activity.startActivity(intent);
                        } else {
                            // Browser not found
                            AppUtil.showToast(activity, "Browser not found", false);
                        }
                    } else if (sPage.equalsIgnoreCase("paytronixfacebook")) {
                        Intent intent;
                        // The type must equal "video" exactly, case included, to open the video
                        // browser; any other type opens the web browser. getType must not return
                        // null here.
                        if (contentInfo.getType().equals("video")) {
                            intent = new Intent(activity, EmbeddedBrowserVideo.class);
                        } else {
                            intent = new Intent(activity, EmbeddedBrowserWeb.class);
                        }
                        intent.putExtra("url", contentInfo.getUrl());
                        intent.putExtra("title", contentInfo.getName());
                        intent.putExtra("type", contentInfo.getType());
                        activity.startActivity(intent);

                    } else if (sPage.equalsIgnoreCase("paytronixtwitter")) {
                        Intent intent;
                        if (contentInfo.getType().equals("video")) {
                            intent = new Intent(activity, EmbeddedBrowserVideo.class);
                        } else {
                            intent = new Intent(activity, EmbeddedBrowserWeb.class);
                        }
                        intent.putExtra("url", contentInfo.getUrl());
                        intent.putExtra("title", contentInfo.getName());
                        intent.putExtra("type", contentInfo.getType());
                        activity.startActivity(intent);

                    } else if (sPage.equalsIgnoreCase("popdeem")) {
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
                        // The flag defaults to true, so the first Popdeem tap sets the third-party
                        // token from the card number when one exists, then stores false so later
                        // taps skip that step. The home flow opens every time.
                        final boolean isLoggedOut = sharedPreferences.getBoolean("Popdeem_LoggedOut", true);
                        if (isLoggedOut) {
                            if (AppUtil.sPxAPI.getCardNumber() != null) {
                                PopdeemSDK.setThirdPartyToken(AppUtil.sPxAPI.getCardNumber());
                            }
                            sharedPreferences.edit().putBoolean("Popdeem_LoggedOut", false).apply();
                        }
                        PopdeemSDK.showHomeFlow(activity);
                    } else if (sPage.equalsIgnoreCase("logout")) {
                        ((HomeActivity) activity).callLogout();
                    } else if (sPage.contains("thirdpartysso")) {
                        // The page must hold a colon followed by a number, as in thirdpartysso:3,
                        // which gives position 3. Without a colon, the [1] index throws.
                        int multiThirdPartySsoApiPosition = AppUtil.parseInt(sPage.split(":")[1]);
                        // The lookup must find a model for that position, because its URLs and
                        // client id are read on the next line.
                        MultiThirdPartySSOModel thirdPartySSOModel = MultiThirdPartApiDataHandler.GetInstance().findMultiThirdPartySSOModelByPosition(multiThirdPartySsoApiPosition);
                        if (AppUtil.validateOloUrl(activity, true, activity.getResources().getBoolean(com.jalvivio.client.android.app.R.bool.is_third_party_sso_enabled), thirdPartySSOModel.getLoggedUrl(), thirdPartySSOModel.getNonLoggedUrl(), "null", thirdPartySSOModel.getClientId())) {
                            intent = new Intent(activity, OloSSO.class);
                            // NO_HISTORY keeps the SSO screen off the back stack once the user
                            // leaves it.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                            intent.putExtra("MultiThiredParySsoApiPositionArg", multiThirdPartySsoApiPosition);
                            intent.putExtra("title", contentInfo.getName());
                            activity.startActivity(intent);
                        }
                    } else if (sPage.equalsIgnoreCase("olo")) {
                        // Opens OloSSO only when validateOloUrl accepts the configured OLO URLs,
                        // redirect URI and client id.
                        if (AppUtil.validateOloUrl(activity, true, activity.getResources().getBoolean(com.jalvivio.client.android.app.R.bool.is_olo_configuration_enabled), activity.getResources().getString(com.jalvivio.client.android.app.R.string.olo_loggedin_url), activity.getResources().getString(com.jalvivio.client.android.app.R.string.olo_non_loggedin_url), activity.getResources().getString(com.jalvivio.client.android.app.R.string.olo_redirect_uri), activity.getResources().getString(com.jalvivio.client.android.app.R.string.olo_sso_client_id))) {
                            Intent intent = new Intent(activity, OloSSO.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                            intent.putExtra("title", contentInfo.getName());
                            activity.startActivity(intent);
                        }
                    } else if (sPage.equalsIgnoreCase("ssso")) {
                        // Opens the embedded web browser with URL and title only, with no type
                        // extra.
                        intent = new Intent(activity, EmbeddedBrowserWeb.class);
                        intent.putExtra("url", contentInfo.getUrl());
                        intent.putExtra("title", contentInfo.getName());
                        activity.startActivity(intent);
                    } else if (sPage.equalsIgnoreCase("msso")) {
                        intent = new Intent(activity, MultiSSO.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        intent.putExtra("title", contentInfo.getName());
                        activity.startActivity(intent);
                    } else if (sPage.equalsIgnoreCase("url")) {
                        // A null or empty URL makes the tap do nothing.
                        if (contentInfo.getUrl() != null && !contentInfo.getUrl().isEmpty()) {
                            // "external" anywhere in the type sends the URL to the device browser.
                            // Other types open the embedded video or web browser, as for the
                            // paytronix tiles.
                            if (contentInfo.getType().contains("external")) {
                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(contentInfo.getUrl()));
                                // Verify the browser intent will resolve to an activity
                                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                                    activity.startActivity(intent);
                                } else {
                                    // Browser not found
                                    AppUtil.showToast(activity, "Browser not found", false);
                                }
                            } else {
                                Intent intent;
                                if (contentInfo.getType().equals("video")) {
                                    intent = new Intent(activity, EmbeddedBrowserVideo.class);
                                } else {
                                    intent = new Intent(activity, EmbeddedBrowserWeb.class);
                                }
                                intent.putExtra("url", contentInfo.getUrl());
                                intent.putExtra("title", contentInfo.getName());
                                intent.putExtra("type", contentInfo.getType());
                                activity.startActivity(intent);
                            }
                        }
                    }
                } else {
                    // The offline message depends on ordering: OLO builds show a plain Toast with
                    // no_internet_text, and others use AppUtil.showToast with not_connected.
                    if (isOloEnabled) {
                        Toast.makeText(activity, activity.getString(R.string.no_internet_text), Toast.LENGTH_SHORT).show();
                    } else {
                        AppUtil.showToast(activity, activity.getString(com.jalvivio.client.android.app.R.string.not_connected), true);
                    }
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent so it gets layout params, but not attached, because
        // RecyclerView attaches it itself.
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_content_grid_item, parent, false);
        return new ViewHolder(rootView);
    }

    /**
     * Holds one tile's views and sizes them from the adapter's fields when created; a holder is
     * sized once, and rebinding only changes content and visibility.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout contentLayout;
        LinearLayout optionsLayout;
        ImageView contentImageView;
        TextView contentTextView;
        LinearLayout checkInLayout;
        TextView checkInCodeTextView;
        TextView checkInValidityTextView;

        public ViewHolder(View itemView) {
            super(itemView);

            contentLayout = itemView.findViewById(R.id.contentLayout);
            optionsLayout = itemView.findViewById(R.id.optionsLayout);
            contentImageView = itemView.findViewById(R.id.contentImageView);
            contentTextView = itemView.findViewById(R.id.contentTextView);
            checkInLayout = itemView.findViewById(R.id.checkInLayout);
            checkInCodeTextView = itemView.findViewById(R.id.checkInCodeTextView);
            checkInValidityTextView = itemView.findViewById(R.id.checkInValidityTextView);

            // Each cast requires the view's parent in home_content_grid_item to be the matching
            // layout type; any other parent type throws ClassCastException.
            RelativeLayout.LayoutParams contentRelativeLayout = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
            contentRelativeLayout.width = gridItemWidth;
            contentRelativeLayout.height = gridItemHeight;
            contentLayout.setLayoutParams(contentRelativeLayout);

            RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) optionsLayout.getLayoutParams();
            relativeLayoutParams.width = gridItemWidth;
            relativeLayoutParams.height = gridItemHeight;
            optionsLayout.setLayoutParams(relativeLayoutParams);

            LinearLayout.LayoutParams imageLinearLayout = (LinearLayout.LayoutParams) contentImageView.getLayoutParams();
            // The image gets the horizontal margin on both sides and the vertical margin on top,
            // with no bottom margin.
            imageLinearLayout.setMargins(horizontalMargin, verticalMargin, horizontalMargin, 0);
            imageLinearLayout.width = contentImageWidth;
            imageLinearLayout.height = contentImageHeight;
            contentImageView.setLayoutParams(imageLinearLayout);

            LinearLayout.LayoutParams contentTextParams = (LinearLayout.LayoutParams) contentTextView.getLayoutParams();
            contentTextParams.setMargins(0, verticalMargin, 0, 0);
            contentTextView.setLayoutParams(contentTextParams);

            // The check-in panel gets the same width and height as the options layout, so either
            // one fills the tile when shown.
            RelativeLayout.LayoutParams checkInParams = (RelativeLayout.LayoutParams) checkInLayout.getLayoutParams();
            checkInParams.width = gridItemWidth;
            checkInParams.height = gridItemHeight;
            checkInLayout.setLayoutParams(checkInParams);
            // Side padding reuses horizontalMargin, and top and bottom padding are zero.
            checkInLayout.setPadding(horizontalMargin, 0, horizontalMargin, 0);

            // The tile label gets the headline face, the code gets the bold sub-headline face and
            // the validity line gets the regular sub-headline face.
            Utils.convertTextViewFont(activity, Utils.HEADLINES_FONT_TYPE, contentTextView);
            Utils.convertTextViewFont(activity, Utils.SUB_HEADLINES_BOLD_FONT_TYPE, checkInCodeTextView);
            Utils.convertTextViewFont(activity, Utils.SUB_HEADLINES_REGULAR_FONT_TYPE, checkInValidityTextView);
        }

        /**
         * These getters are how onBindViewHolder sets each tile's text, icon, background and
         * visibility.
         */
        public TextView getCheckInCodeTextView() {
            return checkInCodeTextView;
        }

        public LinearLayout getCheckInLayout() {
            return checkInLayout;
        }

        public TextView getCheckInValidityTextView() {
            return checkInValidityTextView;
        }

        public ImageView getContentImageView() {
            return contentImageView;
        }

        public TextView getContentTextView() {
            return contentTextView;
        }

        public LinearLayout getOptionsLayout() {
            return optionsLayout;
        }
    }
}
