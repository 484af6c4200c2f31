/*
 * Fills a RecyclerView with one row per store plus one trailing blank row whose height copies the
 * measured height of a store row. The constructor turns the screen size into pixel margins and
 * icon sizes. MyViewHolder applies them once per inflated row, and onBindViewHolder fills in the
 * text and icons and attaches the click handlers. The content and location-icon handlers share one
 * click timestamp across all rows, and the chosen store is passed to whichever known activity
 * hosts the list. setisGpsEnabled changes the distance rule and rebinds every row.
 */
package com.jalvivio.client.android.app.orderahead.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.activity.LocationInfoActivity;
import com.jalvivio.client.android.app.orderahead.activity.NewOrderActivity;
import com.jalvivio.client.android.app.orderahead.activity.StoreInfoActivity;
import com.jalvivio.client.android.app.orderahead.helper.PreferencesManager;
import com.jalvivio.client.android.app.orderahead.helper.Utils;
import com.jalvivio.client.android.app.util.AppUtil;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Produces two row kinds, view type 2 for stores and 1 for the trailing blank row, both held
 * through the shared ViewHolder base class.
 */
public class StoreListAdapter extends RecyclerView.Adapter<StoreListAdapter.ViewHolder> {
    private Activity activity;
    private List<Store> stores;
    private PreferencesManager preferencesManager;
    private LayoutInflater layoutInflater = null;

    private long creationTime = System.currentTimeMillis();
    /**
     * Kept as a field, but it is overwritten at the start of each store bind before it is read, so
     * it only ever holds the distance of the most recently bound store.
     */
    double distance;
    /**
     * Stays 0 until the first bound store row is laid out and measured; the blank footer row takes
     * this as its height.
     */
    private int itemHeight = 0;
    /**
     * Starts from a resource flag, but the constructor forces it to true unless the navigation
     * drawer is enabled and the user is signed in.
     */
    boolean phoneNumberEnabled = false;
    int screenWidth = 0, screenHeight = 0;
    boolean gpsEnabled = false;
    /**
     * One timestamp for the whole adapter, so an accepted tap on any row's content or location
     * icon blocks those taps on every row for two seconds.
     */
    private long lastClickTime = 0;
    private boolean navigationDrawerEnabled = false;
    private boolean signedIn = false;

    public StoreListAdapter(Activity activity, List<Store> stores, int screenWidth, int screenHeight, boolean gpsEnabled) {
        this.activity = activity;
        this.stores = stores;

        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;

        preferencesManager = new PreferencesManager(activity);
        layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        phoneNumberEnabled = activity.getResources().getBoolean(R.bool.olo_location_phone_number_enabled);

        navigationDrawerEnabled = activity.getResources().getBoolean(R.bool.order_takeout_navigation_drawer_enable);
        // Counts as signed in only when the static API object exists and reports a session.
        signedIn = (AppUtil.sPxAPI != null && AppUtil.sPxAPI.isSignedIn());
        // Example: with the drawer enabled and a signed-in user the resource flag decides; if
        // either is false the phone number is always allowed.
        if (!navigationDrawerEnabled || !signedIn) {
            phoneNumberEnabled = true;
        }
        new StringBuilder(" Store list size: ").append(stores.size());
        this.gpsEnabled = gpsEnabled;

        // Every size is a fraction of the screen size, truncated by the int cast. Example: width
        // 1080 gives 1080 * 0.037 = 39.96, stored as 39 px.
        horizontalPadding = (int) (screenWidth * 0.037);
        contentTopMargin = (int) (screenHeight * 0.0149);
        textEndMargin = (int) (screenWidth * 0.0247);
        iconEndMargin = (int) (screenWidth * 0.0247);
        favoriteIconWidth = (int) (screenWidth * 0.0370);
        // The favorite and nearby icons are square, so each height reuses its width.
        favoriteIconHeight = favoriteIconWidth;

        topSpacing = (int) (screenHeight * 0.0149);
        pickupTypeTopMargin = (int) (screenHeight * 0.0224);
        dividerTopMargin = (int) (screenHeight * 0.0149);
        nearbyIconWidth = (int) (screenWidth * 0.0988);
        nearbyIconHeight = nearbyIconWidth;
        smallMargin = (int) (screenWidth * 0.0185);
        nearbyIconTopMargin = (int) (screenHeight * 0.0112);
    }

    private int horizontalPadding;
    private int contentTopMargin;
    private int textEndMargin;
    private int iconEndMargin;
    private int favoriteIconWidth;
    private int favoriteIconHeight;

    private int topSpacing;
    private int pickupTypeTopMargin;
    private int dividerTopMargin;
    private int nearbyIconWidth;
    private int nearbyIconHeight;
    private int smallMargin;
    private int nearbyIconTopMargin;

    @Override
    public int getItemCount() {
        // Adds one slot for the blank footer row. Example: 5 stores give 6 items, with position 5
        // as the footer. An empty list gives 0, so no footer is shown either.
        if (stores.size() > 0) {
            return stores.size() + 1;
        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the adapter position itself, not a store identity, so it follows the slot
        // rather than the store.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the slot one past the last store, where position equals the list size, is the
        // footer.
        if (stores.size() == position) {
            return 1; //Its the end of the list so give it a ViewType of 1 or footer.
        } else {
            return 2; //its a normal item.
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        if (holder instanceof MyViewHolder) {
            final MyViewHolder myHolder = (MyViewHolder) holder;
            Store store = stores.get(position);
            DecimalFormat df;
            // Posting defers the read until after layout, when getHeight returns the real height.
            // It runs only while itemHeight is still 0, so the first measured store row sets the
            // footer height.
            if (itemHeight == 0) {
                (myHolder).locationContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        itemHeight = (myHolder).locationContainer.getHeight();
                    }
                });
            }
            if (store != null) {
                String storeName = store.getName();
                // Assumes every store has an address object, because the address line and phone
                // number are read from it.
                String storeAddress = store.getAddress().getAddress1();
                // A missing distance becomes 0, and a 0 distance blanks the miles label below.
                if (store.getDistance() != null) {
                    distance = store.getDistance();
                } else {
                    distance = 0;
                }
                String phoneNumber = store.getAddress().getPhone();
                (myHolder).storeName.setText(storeName.toUpperCase());
                (myHolder).storeAddress.setText(storeAddress);
                df = new DecimalFormat("#.##");
                boolean checkZipCity = AppUtil.getBoolToPrefs(activity, "zipcity");
                // Miles appear when the distance is positive and GPS is on, or when GPS is off but
                // the stored zipcity flag is set. Example: with "#.##", 3.0 shows as "3 mi" and
                // 1.237 as "1.24 mi".
                if (distance > 0 && gpsEnabled) {
                    (myHolder).storeMiles.setText(df.format(distance) + " mi");
                } else {
                    if (!gpsEnabled && checkZipCity && distance > 0) {
                        (myHolder).storeMiles.setText(df.format(distance) + " mi");
                    } else {
                        (myHolder).storeMiles.setText("");
                    }
                }

                (myHolder).pickupType.setVisibility(View.GONE);

                // When the store is a favorite but the open-dining flag is set, this code does not
                // change the icon's visibility.
                boolean faveStore = store.isFaveStore();
                if (faveStore) {
                    if (!activity.getResources().getBoolean(R.bool.is_open_dining_enabled)) {
                        (myHolder).favoriteImage.setVisibility(View.VISIBLE);
                    }
                } else {
                    (myHolder).favoriteImage.setVisibility(View.GONE);
                }

                // Formats with US conventions and shows the number only when it is allowed and
                // non-empty; otherwise the view is removed from layout.
                if (phoneNumberEnabled && phoneNumber != null && !phoneNumber.isEmpty()) {
                    String ph = PhoneNumberUtils.formatNumber(phoneNumber, "US");
                    (myHolder).phoneNumber.setVisibility(View.VISIBLE);
                    (myHolder).phoneNumber.setText(ph);
                } else {
                    (myHolder).phoneNumber.setVisibility(View.GONE);
                }

                // Let the name take the remaining width only when the favorite icon would overflow it
                (myHolder).storeNameLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs after layout so the icon position and container width are real.
                        // Example: icon x 300 plus icon width 40 gives 340; against a 320 px name
                        // layout the name gets weight 1 and fills the leftover width, otherwise
                        // weight 0 lets it wrap its text.
                        if ((myHolder).favoriteImage.isShown()) {
                            float favoriteX = (myHolder).favoriteImage.getX() + favoriteIconWidth;
                            int namewidth = (myHolder).storeNameLayout.getWidth();
                            new StringBuilder(" Position is: ").append(position).append(" ,iconPosition: ").append(favoriteX)
                                    .append(" ,Name with: ").append(namewidth);
                            if (favoriteX >= namewidth) {
                                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) (myHolder).storeName.getLayoutParams();
                                layoutParams.weight = 1;
                                (myHolder).storeName.setLayoutParams(layoutParams);
                            } else {
                                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) (myHolder).storeName.getLayoutParams();
                                layoutParams.weight = 0;
                                (myHolder).storeName.setLayoutParams(layoutParams);
                            }
                        }
                    }
                });
            }

            // A stored basket-screen flag hides the location icon for every row.
            boolean isShowBasketScreen = preferencesManager.getBooleanValue("IsShowBasketScreen");
            if (isShowBasketScreen) {
                (myHolder).locationIconLayout.setVisibility(View.GONE);
            } else {
                (myHolder).locationIconLayout.setVisibility(View.VISIBLE);
            }
            (myHolder).contentLayout.setTag(position);
            (myHolder).locationIconLayout.setTag(position);
            (myHolder).phoneNumber.setTag(position);
            (myHolder).contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Ignores taps within 2000 ms of the last accepted one. elapsedRealtime counts
                    // since boot, so wall-clock changes do not affect the gap.
                    if ((SystemClock.elapsedRealtime() - lastClickTime) < 2000) {
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();
                    try {
                        // Hands the tapped store to whichever of the three known activities hosts
                        // the list; any other host does nothing. Only NewOrderActivity also saves
                        // the index under "storeindex".
                        if ((activity instanceof NewOrderActivity)) {
                            ((NewOrderActivity) activity).fetchRestaurantStoreNumber(stores.get(position));
                            AppUtil.saveIntegerToPrefs(activity, "storeindex", position);
                        } else if ((activity instanceof LocationInfoActivity)) {
                            ((LocationInfoActivity) activity).fetchRestaurantStoreNumber(stores.get(position));
                        } else if ((activity instanceof StoreInfoActivity)) {
                            ((StoreInfoActivity) activity).fetchRestaurantStoreNumber(stores.get(position));
                        }
                    } catch (IndexOutOfBoundsException ex) {
                        // Uses the position captured at bind time; an out-of-range index, or any
                        // other exception, is only printed and the tap has no further effect.
                        ex.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            (myHolder).locationIconLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ((SystemClock.elapsedRealtime() - lastClickTime) < 2000) {
                        return;
                    }

                    lastClickTime = SystemClock.elapsedRealtime();
                    try {
                        // Opens the store's location screen only with a network connection. Hosts
                        // other than NewOrderActivity pass true for the side-drawer argument.
                        if (Utils.isNetworkAvailable(activity)) {
                            boolean isFromSideDrawerFornewOrder = true;
                            if (activity instanceof NewOrderActivity) {
                                isFromSideDrawerFornewOrder = ((NewOrderActivity) activity).isSideDrawerLocationEnable();
                            }
                            LocationInfoActivity.start(activity, stores.get(position), false, isFromSideDrawerFornewOrder);
                        } else {
                            // The no-internet message uses a plain Toast when the drawer is
                            // enabled and the app's own toast helper otherwise.
                            if (navigationDrawerEnabled) {
                                Toast.makeText(activity, activity.getString(R.string.no_internet_text), Toast.LENGTH_SHORT).show();
                            } else {
                                AppUtil.showToast(activity, activity.getString(R.string.no_internet_text), false);
                            }
                        }
                    } catch (IndexOutOfBoundsException ex) {
                        ex.printStackTrace();
                    }
                }

            });


            (myHolder).phoneNumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Reads the phone number from the store again at tap time. This handler
                        // has no debounce, and ACTION_VIEW with a tel: URI opens the dialer rather
                        // than placing the call.
                        Store store = stores.get(position);
                        String phoneNumber = store.getAddress().getPhone();
                        if (phoneNumberEnabled) {
                            if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.length() > 0) {
                                String uri = "tel:" + phoneNumber;
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(uri));
                                activity.startActivity(intent);
                            }
                        }
                    } catch (IndexOutOfBoundsException ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } else if (holder instanceof EmptyViewHolder) {
            ((EmptyViewHolder) holder).itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 2 inflates a full store row; any other type, which here is only the footer's 1,
        // gets a bare View.
        if (viewType == 2) {
            LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
            View convertView = mInflater.inflate(R.layout.store_list_items, parent, false);
            MyViewHolder holder = new MyViewHolder(convertView);
            return holder;
        } else {
            // The bare view has no content; its width and height are set when it is bound, from
            // itemHeight.
            View empty = new View(activity);
            return new EmptyViewHolder(empty);
        }
    }

    /**
     * Looks up the row's views and applies the screen-derived sizes once per inflated view, so
     * binding only has to set content and visibility.
     */
    public class MyViewHolder extends ViewHolder {

        private LinearLayout contentLayout, storeNameLayout;
        private TextView storeName, storeAddress, storeMiles, phoneNumber, pickupType, storeDivider;
        private ImageView favoriteImage;
        LinearLayout locationIconLayout;
        ImageView nearbyIcon;
        private RelativeLayout locationContainer;

        public MyViewHolder(View v) {
            super(v);
            contentLayout = (LinearLayout) v.findViewById(R.id.contentLayout);
            storeNameLayout = (LinearLayout) v.findViewById(R.id.storeNameLayout);
            storeName = (TextView) v.findViewById(R.id.storeNameTextView);
            favoriteImage = (ImageView) v.findViewById(R.id.favoriteImageView);
            storeAddress = (TextView) v.findViewById(R.id.storeAddressTextView);
            storeMiles = (TextView) v.findViewById(R.id.storeMilesTextView);
            phoneNumber = (TextView) v.findViewById(R.id.phoneNumberTextView);
            pickupType = (TextView) v.findViewById(R.id.storePickupTypeTextView);
            storeDivider = (TextView) v.findViewById(R.id.storeDividerTextView);
            locationIconLayout = (LinearLayout) v.findViewById(R.id.locationIconLinearLayout);
            nearbyIcon = (ImageView) v.findViewById(R.id.nearByIconImageView);
            locationContainer = (RelativeLayout) v.findViewById(R.id.locationContainerRelativeLayout);

            Utils.convertTextViewFont(activity, Utils.SUB_HEADLINES_BOLD_FONT_TYPE, storeName);
            Utils.convertTextViewFont(activity, Utils.SUB_HEADLINES_REGULAR_FONT_TYPE, storeAddress, storeMiles, phoneNumber, pickupType);
            // This cast holds only if contentLayout is the row's root view, since a view's layout
            // params are created by its parent, here the RecyclerView.
            RecyclerView.LayoutParams adParams = (RecyclerView.LayoutParams) contentLayout.getLayoutParams();
            adParams.setMargins(0, contentTopMargin, 0, 0);
            contentLayout.setLayoutParams(adParams);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) storeName.getLayoutParams();
            layoutParams.setMargins(0, 0, textEndMargin, 0);
            storeName.setLayoutParams(layoutParams);

            LinearLayout.LayoutParams storeAddresslayoutParams = (LinearLayout.LayoutParams) storeAddress.getLayoutParams();
            storeAddresslayoutParams.setMargins(0, 0, textEndMargin, 0);
            storeAddress.setLayoutParams(storeAddresslayoutParams);


            LinearLayout.LayoutParams favoriteIconParams = (LinearLayout.LayoutParams) favoriteImage.getLayoutParams();
            favoriteIconParams.width = favoriteIconWidth;
            favoriteIconParams.height = favoriteIconHeight;
            favoriteImage.setLayoutParams(favoriteIconParams);


            LinearLayout.LayoutParams pickupTypeParams = (LinearLayout.LayoutParams) pickupType.getLayoutParams();
            pickupTypeParams.setMargins(0, pickupTypeTopMargin, 0, 0);
            pickupType.setLayoutParams(pickupTypeParams);

            LinearLayout.LayoutParams phoneNumberParams = (LinearLayout.LayoutParams) phoneNumber.getLayoutParams();
            // The phone number gets twice the small margin at its start. Example: width 1080 gives
            // smallMargin 19 (from 19.98), so the start margin is 38 px and the end margin 19 px.
            phoneNumberParams.setMargins(smallMargin * 2, 0, smallMargin, 0);
            phoneNumber.setLayoutParams(phoneNumberParams);


            LinearLayout.LayoutParams storeDividerParams = (LinearLayout.LayoutParams) storeDivider.getLayoutParams();
            storeDividerParams.setMargins(smallMargin, dividerTopMargin, smallMargin, 0);
            storeDivider.setLayoutParams(storeDividerParams);

            // The FrameLayout cast requires the nearby icon's parent to be a FrameLayout. The icon
            // gets equal top and bottom margins and a fixed square size.
            FrameLayout.LayoutParams nearbyIconLayoutParams = (FrameLayout.LayoutParams) nearbyIcon.getLayoutParams();
            nearbyIconLayoutParams.setMargins(smallMargin, nearbyIconTopMargin, smallMargin, nearbyIconTopMargin);
            nearbyIconLayoutParams.width = nearbyIconWidth;
            nearbyIconLayoutParams.height = nearbyIconHeight;
            nearbyIcon.setLayoutParams(nearbyIconLayoutParams);
        }
    }

    /**
     * A common base type, so one adapter can hold both store rows and the footer row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View v) {
            super(v);
        }
    }

    public class EmptyViewHolder extends ViewHolder {

        /**
         * Refers to the same view that the base holder keeps as itemView.
         */
        public View view;

        public EmptyViewHolder(View view) {
            super(view);
            new StringBuilder(" Default height: ").append(itemHeight);
            this.view = view;
        }
    }

    /**
     * Rebinds every row, so the miles labels are redrawn under the new GPS rule.
     */
    public void setisGpsEnabled(boolean gpsEnabled) {
        this.gpsEnabled = gpsEnabled;
        notifyDataSetChanged();
    }

}
