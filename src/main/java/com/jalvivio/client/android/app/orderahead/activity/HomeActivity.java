/*
 * Builds the ordering dashboard inside DrawerActivity's frame. onCreate reads the tiles from typed
 * arrays, may fetch the member's name, may ask the notification question, and starts the account
 * load and the message load. The tile grid appears only after AccountLoadTask succeeds; a failure
 * shows the retry button, and retryHomeAction repeats the load. The class also serves helpers to
 * the tile adapter and other screens: stored store and basket values, the check-in expiry timer,
 * and location prompts. Its nested tasks run the check-in, gate recharge on a verified email, and
 * send the verification email. The static fields carry values that other screens read.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.jalvivio.client.android.api.AccountInformation;
import com.jalvivio.client.android.api.CheckinReply;
import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.api.UserInformation;
import com.jalvivio.client.android.app.activity.DrawerActivity;
import com.jalvivio.client.android.app.activity.PBMOpenCheckActivity;
import com.jalvivio.client.android.app.activity.QrCheckinDesign1;
import com.jalvivio.client.android.app.activity.RechargeActivity;
import com.jalvivio.client.android.app.activity.RechargeActivityDesign1;
import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.adapter.HomeContentGridAdapter;
import com.jalvivio.client.android.app.orderahead.helper.PreferencesManager;
import com.jalvivio.client.android.app.util.AppUtil;
import com.jalvivio.client.android.app.util.CustomDialogModal;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The ordering dashboard: a grid of tiles read from the home_content_N arrays (name, page, icon,
 * url, type); a tile opens its screen (see HomeContentGridAdapter). The account is loaded first;
 * if that fails a retry button shows instead of the tiles. Started by the action
 * "&lt;package&gt;.HomeActivity".
 */
public class HomeActivity extends DrawerActivity {
    /**
     * Open Dining restaurant the ordering screens use, and the Open Dining account (the user's
     * email).
     */
    public static String resturantID = "";
    /**
     * Read from the "user_Email" preference each time the dashboard is created.
     */
    public static String email = "";
    public static boolean is_checkin_clicked;
    /**
     * Set from the token info after the account loads; if the token info is null, the previous
     * value is kept.
     */
    public static String printedCardNumber;

    /**
     * One dashboard tile.
     */
    public static class HomeContentInfo {
        private final String name;
        private final String sPage;
        private final String icon;
        private final String url;
        private final String type;

        /**
         * The argument order matches indices 0 to 4 of each home_content array as onCreate reads
         * them.
         */
        public HomeContentInfo(String name, String sPage, String icon, String url, String type) {
            this.name = name;
            this.sPage = sPage;
            this.icon = icon;
            this.url = url;
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public String getsPage() {
            return sPage;
        }

        public String getIcon() {
            return icon;
        }

        public String getUrl() {
            return url;
        }

        public String getType() {
            return type;
        }
    }

    RecyclerView homeContentRecyclerView;
    Button retryButton;
    ImageView messagesImageView;
    PreferencesManager homePreferences;
    AccountInformation accountInformation;
    /**
     * Filled once in onCreate and handed to the adapter each time the tiles are shown.
     */
    List<HomeContentInfo> contentInfos = new ArrayList<>();

    /**
     * Drops the shared tile adapter, so the next dashboard builds it again with its own screen.
     */
    public static void clearHomeAdapter() {
        if (HomeContentGridAdapter.GetInstance() != null) {
            HomeContentGridAdapter.GetInstance().clear();
        }
    }

    /**
     * Loads the account again after a failed load.
     */
    static void retryHomeAction(HomeActivity homeActivity) {
        // Hidden so it cannot be pressed again during the load; AccountLoadTask shows it again if
        // the load fails.
        homeActivity.retryButton.setVisibility(View.GONE);
        homeActivity.new AccountLoadTask().execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent and inserted at index 0 of the drawer's frame, so it sits
        // beneath the frame's other children.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_home, null, false);
        frameLayout.addView(view, 0);
        homePreferences = new PreferencesManager(this);
        homeContentRecyclerView = (RecyclerView) view.findViewById(R.id.homeContentRecyclerView);
        retryButton = (Button) view.findViewById(R.id.retryButton);
        messagesImageView = (ImageView) view.findViewById(R.id.messagesImageView);
        retryButton.setOnClickListener(new HomeRetryClickListener(this));
        messagesImageView.setOnClickListener(new HomeMessagesClickListener(this));
        titleTextView.setText(getString(R.string.home_title_text));
        resturantID = getString(R.string.open_dining_restaurant_id);
        email = AppUtil.getStringToPrefs(this, "user_Email");
        // The member's name (and email) for the drawer header and the order's contact, as Home fetches it.
        if (TextUtils.isEmpty(AppUtil.getStringToPrefs(this, "userFirstName"))) {
            new RetrieveUserInformationName().execute();
        }

        // Each tile's TypedArray is read at indices 0 to 4 and then recycled, since typed arrays
        // are a pooled resource.
        for (TypedArray tile : com.jalvivio.client.android.app.orderahead.helper.Utils.getMultiTypedArray(this, "home_content")) {
            contentInfos.add(new HomeContentInfo(tile.getString(0), tile.getString(1), tile.getString(2), tile.getString(3), tile.getString(4)));
            tile.recycle();
        }
        homeContentRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));

        // The push-notification question is asked once.
        if (!getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getBoolean("dialog_Shown", false)) {
            CustomDialogModal.newInstance(this, getString(R.string.home_notification_title_text), getString(R.string.home_notification_message_text),
                    "YES", "NO", CustomDialogModal.DialogType.ALERTCONFIRMATION, new HomeGcmDialogListener(this));
        }
        // The tiles stay hidden until this load completes.
        new AccountLoadTask().execute();
        // The inbox is loaded so the unread-message badge counts.
        getMessageApi();
    }

    private void showTiles() {
        // The shared adapter is cleared first, so GetInstance builds it again bound to this screen
        // and its tiles.
        clearHomeAdapter();
        // The adapter gets the screen size, the stored store (which may be null) and three empty
        // strings.
        homeContentRecyclerView.setAdapter(HomeContentGridAdapter.GetInstance(this, getWindowManager().getDefaultDisplay().getWidth(),
                getWindowManager().getDefaultDisplay().getHeight(), contentInfos, getStoreObject(), "", "", ""));
        homeContentRecyclerView.setVisibility(View.VISIBLE);
    }

    public String getStoreID() {
        return homePreferences.getStringValue("StoreId");
    }

    public String getBasketID() {
        return homePreferences.getStringValue("BasketID");
    }

    public void saveBasketID(String basketId) {
        homePreferences.setStringValue("BasketID", basketId);
    }

    public String getBasketCost() {
        return homePreferences.getStringValue("basketCost");
    }

    /**
     * The store last chosen for ordering, or null.
     */
    public Store getStoreObject() {
        String storeJson = homePreferences.getStringValue("Store");
        // A missing or empty preference yields null; otherwise Gson rebuilds the Store from its
        // saved JSON.
        return TextUtils.isEmpty(storeJson) ? null : new Gson().fromJson(storeJson, Store.class);
    }

    public AccountInformation getAccInfo() {
        return accountInformation;
    }

    public void callLogout() {
        callLogOutDialog();
    }

    public String getStoreCode() {
        // CheckInProcess passes this value as the check-in screen's "GroupCode".
        return AppUtil.getLocationStoreGroupCode(this);
    }

    public boolean isGPSEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Returns false when the location service is unavailable.
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * When the last check-in code expires (ms since 1970), 0 when there is none.
     */
    public long getCheckInTime() {
        return AppUtil.getDateToPrefs(this, "checkintime");
    }

    public boolean isCheckInTimerRunning() {
        return getAutoInterval() > 0;
    }

    /**
     * Time left on the last check-in code, in ms.
     */
    public long getAutoInterval() {
        // Example: an expiry at 10:05:00 checked at 10:03:30 leaves 90000 ms. Once the code has
        // expired, or none was ever saved (0), the result is 0, never negative, so
        // isCheckInTimerRunning is true only while a code is live.
        return Math.max(0, getCheckInTime() - System.currentTimeMillis());
    }

    /**
     * "locations": location services or the store are missing; "permission": the location
     * permission is asked for.
     */
    public void showLocationAlert(String type) {
        if ("permission".equals(type)) {
            // Asks for coarse and fine location together under request code 1.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        } else {
            // Any type other than "permission", including "locations", shows a single-button
            // alert.
            CustomDialogModal.newInstance(this, getString(R.string.home_location_alert_text), "OK",
                    CustomDialogModal.DialogType.ALERTTITLE, new HomeDismissDialogListener(this));
        }
    }

    /**
     * Loads the loyalty account; its card number is the one check-in uses.
     */
    final class AccountLoadTask extends AsyncTask<Void, Void, Object> {
        @Override
        protected Object doInBackground(Void... voids) {
            // The exception is returned as the result so that onPostExecute, which runs on the
            // main thread, can choose between tiles and retry by type.
            try {
                return AppUtil.sPxAPI.getAccountInformation(HomeActivity.this);
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            // Any non-account result is a caught exception, so the tiles are hidden and retry is
            // offered.
            if (result instanceof AccountInformation) {
                accountInformation = (AccountInformation) result;
                if (AppUtil.sPxAPI.getTokenInfo() != null) {
                    printedCardNumber = AppUtil.sPxAPI.getTokenInfo().getPrintedCardNumber();
                }
                showTiles();
            } else {
                homeContentRecyclerView.setVisibility(View.GONE);
                retryButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Asks the loyalty server for a check-in code (at the chosen store when GPS is on) and shows
     * it on the check-in screen with the time it stays valid; with pay by mobile, a check-in at a
     * store then opens that store's check to pay by phone.
     */
    public final class CheckInProcess extends AsyncTask<Void, Void, Object> {
        private final boolean showProgress;
        private final Activity activity;
        private ProgressDialog progressDialog;
        /**
         * Assigned in doInBackground and read in onPostExecute to decide whether the pay-by-mobile
         * screen opens.
         */
        private Store store;

        public CheckInProcess(boolean showProgress, Activity activity) {
            this.showProgress = showProgress;
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            if (showProgress) {
                progressDialog = AppUtil.showProgressDialog(activity, R.string.loading_title_label, R.string.loading_text_label, this);
                progressDialog.show();
            }
        }

        @Override
        protected Object doInBackground(Void... voids) {
            try {
                // Without GPS the check-in is made with no store.
                store = isGPSEnabled() ? getStoreObject() : null;
                return AppUtil.sPxAPI.checkIn(activity, store);
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Anything other than a reply is the exception caught in doInBackground, and its
            // message is shown.
            if (!(result instanceof CheckinReply)) {
                AppUtil.showToast(activity, ((Exception) result).getMessage(), true);
                return;
            }
            CheckinReply reply = (CheckinReply) result;
            try {
                // The expiry must look like "yyyy-MM-dd HH:mm:ss" plus a numeric zone offset. If
                // parsing fails, only the stack trace is printed and the previously saved check-in
                // time stays, so auto_interval is computed from it.
                Date expiry = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US).parse(reply.getExpirationTime());
                AppUtil.saveDateToPrefs(activity, "checkintime", expiry.getTime());
            } catch (Exception e) {
                e.printStackTrace();
            }
            Intent intent = new Intent(activity, QrCheckinDesign1.class);
            intent.putExtra("checkincode", reply.getShortCardNumber());
            // The time left, in ms, from the expiry just saved.
            intent.putExtra("auto_interval", getAutoInterval());
            intent.putExtra("GroupCode", getStoreCode());
            activity.startActivity(intent);
            // A non-null store means GPS was on and a store was saved, so pay by mobile opens that
            // store's check with the same short code.
            if (store != null && getResources().getBoolean(R.bool.is_pay_by_mobile_enabled)) {
                activity.startActivity(new Intent(activity, PBMOpenCheckActivity.class).putExtra("checkInCode", reply.getShortCardNumber())
                        .putExtra("storeCode", store.getCode()).putExtra("storeName", store.getName()));
            }
        }
    }

    /**
     * Recharge needs a verified email: without one the user is sent to give it, with an
     * unverified one offered the verification email; otherwise recharge opens.
     */
    public class RetrieveUserInformationRecharge extends AsyncTask<Void, Void, Object> {
        @Override
        protected Object doInBackground(Void... voids) {
            try {
                // Looked up by the username in the token info.
                return AppUtil.sPxAPI.getUserInformation(HomeActivity.this, AppUtil.sPxAPI.getTokenInfo().getUsername());
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            if (!(result instanceof UserInformation)) {
                AppUtil.showToast(HomeActivity.this, ((Exception) result).getMessage(), true);
                return;
            }
            UserInformation userInformation = (UserInformation) result;
            if (userInformation.getFields().getEmail() == null) {
                if (isDesignOneEnabled) {
                    CustomDialogModal.newInstance(HomeActivity.this, "No email found", "Please enter your email address here", "OK",
                            CustomDialogModal.DialogType.ALERTTITLE, new HomeOkDialogListener(HomeActivity.this));
                } else {
                    new AlertDialog.Builder(HomeActivity.this).setTitle("No email found").setMessage("Please enter your email address here")
                            .setPositiveButton("OK", new HomeDismissListener(HomeActivity.this)).show();
                }
            } else if (Boolean.FALSE.equals(userInformation.getFields().getEmailVerified())) {
                if (isDesignOneEnabled) {
                    CustomDialogModal.newInstance(HomeActivity.this, getString(R.string.recharge_unverified_email_title),
                            getString(R.string.recharge_unverified_email_message), "YES", "NO",
                            CustomDialogModal.DialogType.ALERTCONFIRMATION, new HomeEmailDialogListener(HomeActivity.this));
                } else {
                    new AlertDialog.Builder(HomeActivity.this).setTitle(getString(R.string.recharge_unverified_email_title))
                            .setMessage(getString(R.string.recharge_unverified_email_message))
                            .setPositiveButton("YES", new HomeEmailConfirmListener(HomeActivity.this))
                            .setNegativeButton("NO", new HomeEmailCancelListener(HomeActivity.this)).show();
                }
            } else {
                startActivity(new Intent(HomeActivity.this, isDesignOneEnabled ? RechargeActivityDesign1.class : RechargeActivity.class));
            }
        }
    }

    /**
     * Sends the verification email to the user's address.
     */
    final class HomeTask extends AsyncTask<Void, Void, Object> {
        @Override
        protected Object doInBackground(Void... voids) {
            try {
                return AppUtil.sPxAPI.sendVerificationEmail(HomeActivity.this, AppUtil.sPxAPI.getTokenInfo().getUsername());
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            if (result instanceof Exception) {
                AppUtil.showToast(HomeActivity.this, ((Exception) result).getMessage(), true);
            } else if (!TextUtils.isEmpty((String) result)) {
                AppUtil.showToast(HomeActivity.this, getString(R.string.recharge_unverified_email_sent_email_prefix).trim() + " " + result, true);
            }
        }
    }
}
