/*
 * Runs the dashboard fragment. On the first resume while Home.isHomeServiceCalled is false, it
 * configures the views from resource flags, restores saved check-in and spend state, loads account
 * data and, with GPS on, looks for a store to check in at. Work runs in AsyncTasks that share the
 * fragment's fields: AccountInfoLoader builds reward rows through RewardItemLoader and draws the
 * spend display, then starts MessageLoader, which may start SurveyLoader before the notification
 * dialog is offered. CheckinTask and NearbyStoresLoader set the check-in button, and applytimer
 * counts the remaining check-in time down on it. State that outlives the fragment, such as
 * "checkin", "short_card_number" and "last_update_value", is kept in AppUtil preferences.
 */
package com.jalvivio.client.android.app.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivio.client.android.api.AccountInformation;
import com.jalvivio.client.android.api.Balance;
import com.jalvivio.client.android.api.CheckinReply;
import com.jalvivio.client.android.api.Expiration;
import com.jalvivio.client.android.api.Message;
import com.jalvivio.client.android.api.JalvivioAPI;
import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.api.SurveyDetails;
import com.jalvivio.client.android.api.exception.PxAlreadyCheckedInException;
import com.jalvivio.client.android.api.exception.PxException;
import com.jalvivio.client.android.api.exception.PxInvalidTokenException;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.constants.IntentExtraKeys;
import com.jalvivio.client.android.app.util.AppUtil;
import com.jalvivio.client.android.app.util.CustomDialogModal;
import com.jalvivio.client.android.json.MessageJSON;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class DashboardScreen extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    public static final int MULTIPLE_PERMISSIONS = 10;

    /**
     * Root view inflated by onCreateView; initialUISetup and all loaders find their views and
     * contexts through it. It stays null if onCreateView ran on a new instance after
     * Home.isHomeServiceCalled was already true, because inflation is skipped then.
     */
    View nv = null;
    /**
     * Check-in target: the first store of the last non-empty NearbyStoresLoader result.
     * CheckinTask passes it to checkIn only when gpsEnabled; while it is null, that call is the
     * same as the store-less one.
     */
    private Store selectedStore = null;
    /**
     * Last non-empty store list. Null means none has been found yet, and the button code then uses
     * the generic check-in label instead of "Tap to check in to <first store>!".
     */
    private List<Store> nearbyStoreList = null;
    /**
     * Whether the GPS provider was on at the last setup. It picks store check-in versus store-less
     * check-in, and decides whether "corporate_checkin" is written or cleared after a check-in.
     */
    private boolean gpsEnabled = false;
    /**
     * True when homescreen_button_feature is "barcode" or "qrcode" in any case. The button then
     * opens QRScreen, and the check-in label handling is skipped.
     */
    private boolean barcodeMode = false;
    Drawable logoDrawable = null;
    Drawable checkinDrawable = null;
    private ArrayList<RewardsListItem> rewardItems;
    /**
     * Sum of the point balances whose wallet code equals spendcode. It is rebuilt on each account
     * load and read by updateRewardLabel.
     */
    double spend = 0;
    /**
     * Search radius passed to nearbyLocations, parsed from the check_in_distance string resource.
     */
    double maxDistance = 0.0f;
    String printedCardNumber, shortCardNumber = null;
    Button checkinButton;
    Handler handler = new Handler();
    /**
     * vspend is the value the progress bar shows; it is seeded from the stored "last_update_value"
     * and moved by ProgressAnimator toward progressStatus. vspendmax is the bar maximum and the
     * base of the countdown text, parsed from spend_maxvalue.
     */
    int vspend, vspendmax = 0;
    /**
     * Animation target: the integer part of spend, so 3.5 gives 3.
     */
    int progressStatus = 0;
    private boolean checkinActive = false;
    /**
     * CheckinTask starts applytimer at its end only when this is false. It is cleared when a
     * check-in result brings a short code (for already-checked-in results, only when there is no
     * timer object). NearbyStoresLoader also clears it when a per-location code exists and no
     * timer does, and so does onFinish. Failures and each countdown tick set it true.
     */
    Boolean checkinInProgress = false;
    private int prevpos = -1;
    /**
     * On a store-less tap, cal is moved ten minutes ahead to form checkindate, and calanother
     * yields nowdate. The setup's expiry test compares these instants.
     */
    Calendar cal, calanother;
    Date nowdate, checkindate;
    private ProgressDialog dialog;
    private ProgressDialog mobiledialog;

    /**
     * Milliseconds until the current check-in expires, computed in CheckinTask.onPostExecute;
     * applytimer counts it down.
     */
    private long remainingMilis;
    /**
     * Running check-in countdown. NearbyStoresLoader and CheckinTask treat a non-null value as a
     * countdown that may still be on screen.
     */
    private CountDownTimer timer;
    /**
     * Store group filter passed to nearbyLocations, read from AppUtil at setup.
     */
    private String storeGroupCode;
    private LocationManager locationManager;
    /**
     * One-shot GPS listener. It unregisters itself on the first fix, and onDestroy unregisters it
     * if no fix came.
     */
    private LocationListener locationListener;

    private Location currentLocation;
    private AccountInformation accountInformation;
    private List<Store> nearbyStores;
    LinearLayout defaultLayout, horizontalprogresslayout, rewardslayout;
    RelativeLayout horizontallayout, verticalLayout;
    RewardListAdapter adapter;
    /**
     * Wallet code whose point balances are added into spend. It stays 0 when
     * home_page_spend_wallet_code is empty.
     */
    int spendcode;
    /**
     * Wallet code of the reward balances that drive the reward label and the overlay's offer
     * state.
     */
    int rewardcode;
    /**
     * Minimum spend at which updateRewardLabel shows the remaining-spend countdown.
     */
    int percentage;
    TextView genericText;
    ListView rewadlist;
    ImageView genimage;
    ProgressBar pb;
    LinearLayout horizantalLayout;
    ProgressBar horizontalpb, verticalpb;
    RelativeLayout customLayout;
    /**
     * Display choice: customisedprogress without progressbarimg uses the vertical or horizontal
     * bar according to verticalProgress; progressbarimg uses the stepped overlay image; otherwise
     * the default bar pb is used.
     */
    Boolean customisedprogress, verticalProgress, progressbarimg;
    ImageView horizontalImg, verticalImg;
    ImageView customImg;
    int imageId;
    SwipeRefreshLayout swipeRefreshLayout;
    Boolean refreshmenu;
    TextView txtNoRewards;
    private Message message;
    /**
     * Set during an account load when a reward balance with rewardcode exists and progressbarimg
     * is on. showRewardOverlay then uses the offer images and the expiry text.
     */
    Boolean fiveDaysOffer = false;
    String expoDate;
    String expoDay;
    /**
     * Kept across account loads. Only the image-overlay branch clears it before adding; the other
     * branches add to what is already there.
     */
    ArrayList<Date> expirationDates = new ArrayList<>();
    SurveyDetails surveyDetails;
    String[] permissions = {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
    /**
     * location and locationView are written by each NearbyStoresLoader constructor and read in its
     * background work. A loader created later therefore replaces values an earlier one may not
     * have read yet.
     */
    Location location;
    View locationView;
    boolean permissionRequested = false;
    /**
     * Set by setRetrievedUserInfo. While it is false, a barcode-mode tap with mobile numbers
     * enabled waits behind mobiledialog.
     */
    boolean userInfoRetrieved;
    boolean isGifAvailable;
    Dialog validSelectionDialog;
    boolean design1;
    /**
     * Latest AccountInfoLoader, MessageLoader or SurveyLoader, which onStop cancels. The chain
     * clears or replaces it as it goes; check-in, store and image loaders are not kept here.
     */
    private AsyncTask<Void, Void, Object> task;

    @Override
    public void onStop() {
        super.onStop();

        // cancel all pending async tasks
        if (null != task) {
            task.cancel(true);
            task = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // preserve the PxAPI context
        outState.putSerializable(IntentExtraKeys.PXCONTEXT_EXTRA, AppUtil.sPxAPI);

        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // if this Fragment is being re-created, reuse the PxAPI context
        if (null != savedInstanceState && savedInstanceState.containsKey(IntentExtraKeys.PXCONTEXT_EXTRA)) {
            // Restores the shared API object saved in onSaveInstanceState; initialUISetup makes a
            // new one only when it is still null.
            AppUtil.sPxAPI = (JalvivioAPI) savedInstanceState.getSerializable(IntentExtraKeys.PXCONTEXT_EXTRA);
        }

        // Inflation happens only while Home.isHomeServiceCalled is false. onResume sets that flag
        // after initialUISetup, so a later onCreateView on this instance returns the view already
        // held in nv.
        if (!Home.isHomeServiceCalled) {
            nv = inflater.inflate(R.layout.dashboard_layout, container, false);
        }

        return nv;
    }

    /**
     * Configures the inflated layout from resource flags, restores saved check-in and spend state,
     * starts AccountInfoLoader, and installs the button handler. With GPS on and location allowed
     * in preferences, it also starts NearbyStoresLoader. onResume calls it while
     * Home.isHomeServiceCalled is false. nv must be inflated and the fragment attached, since the
     * method uses getResources and getActivity throughout.
     */
    public void initialUISetup() {
        final Resources rs = getResources();
        txtNoRewards = (TextView) nv.findViewById(R.id.myrewards_none);

        storeGroupCode = AppUtil.getLocationStoreGroupCode(nv.getContext());

        cal = Calendar.getInstance();
        calanother = Calendar.getInstance();

        // nowdate is taken once here; the expiry test near the end of this method compares the
        // stored check-in time with it.
        nowdate = calanother.getTime();
        checkinButton = (Button) nv.findViewById(R.id.btn_code);

        if (getResources().getBoolean(R.bool.is_checkin_or_barcode_button_enable)) {
            checkinButton.setVisibility(View.VISIBLE);
        } else {
            checkinButton.setVisibility(View.GONE);
        }
        // font face

        try {
            // A missing font asset throws, and the exception is only logged, so the button keeps
            // its default typeface. The generic text and overlay fonts follow the same pattern.
            Typeface face=Typeface.createFromAsset(getActivity().getAssets(), "checkin_button_font.ttf");
            checkinButton.setTypeface(face);
        } catch (Exception e) {
            Log.d("Checkin Button Font not Found",""+e);
        }

        // When both flags are true, every loader shows and dismisses the shared validSelectionDialog instead of
        // creating its own progress dialog.
        isGifAvailable = AppUtil.isGifAvaialble(getActivity());
        design1 = getResources().getBoolean(R.bool.is_design1_enabled);
        // One dialog per setup. When design1 and isGifAvailable are both true, every loader shows
        // and dismisses it, so loaders that overlap close the same dialog.
        validSelectionDialog = AppUtil.showValidSelectionDialog(getActivity());

        surveyDetails = new SurveyDetails();

        // Integer.parseInt throws NumberFormatException for anything but a plain integer, so
        // spend_maxvalue and generic_required_percentage must be whole numbers; check_in_distance
        // is parsed as a double.
        vspendmax = Integer.parseInt(getResources().getString(R.string.spend_maxvalue));

        maxDistance = Double.parseDouble(getResources().getString(R.string.check_in_distance));

        customisedprogress = getResources().getBoolean(R.bool.is_customized_image_progressbar);
        verticalProgress = getResources().getBoolean(R.bool.is_vertical_progressbar_enabled);
        defaultLayout = (LinearLayout) nv.findViewById(R.id.default_min_max);
        horizontallayout = (RelativeLayout) nv.findViewById(R.id.horizontal_progress_bar_rl);

        horizantalLayout = (LinearLayout) nv.findViewById(R.id.horizontal_min_max);

        verticalLayout = (RelativeLayout) nv.findViewById(R.id.vertical_progress_bar_rl);
        rewardslayout = (LinearLayout) nv.findViewById(R.id.rewardsView);

        refreshmenu = getResources().getBoolean(R.bool.is_dashboard_pullto_refresh_enabled);
        swipeRefreshLayout = (SwipeRefreshLayout) nv.findViewById(R.id.swipe_container_dashboard);

        // Pull-to-refresh calls onRefresh only when is_dashboard_pullto_refresh_enabled is set;
        // otherwise the layout is disabled.
        if (refreshmenu) {
            swipeRefreshLayout.setOnRefreshListener(this);
            swipeRefreshLayout.setEnabled(true);
            swipeRefreshLayout.setColorScheme(android.R.color.black, android.R.color.white, android.R.color.darker_gray,
                    android.R.color.black);
        } else {
            swipeRefreshLayout.setEnabled(false);
        }

        // An empty resource leaves spendcode at 0, so balances with wallet code 0 would then count
        // toward spend.
        if (!TextUtils.isEmpty(getResources().getString(R.string.home_page_spend_wallet_code))) {
            spendcode = Integer.parseInt(getResources().getString(R.string.home_page_spend_wallet_code));
        }
        if (getResources().getString(R.string.home_page_reward_wallet_code) != "" && getResources().getString(R.string.home_page_reward_wallet_code) != null) {
            rewardcode = Integer.parseInt(getResources().getString(R.string.home_page_reward_wallet_code));
        }
        percentage = Integer.parseInt(getResources().getString(R.string.generic_required_percentage));

        // The shared API object may already exist from the restored state or elsewhere in the app;
        // it is created only when absent.
        if (AppUtil.sPxAPI == null) {
            AppUtil.sPxAPI = AppUtil.makeJalvivioAPI(getActivity());
        }

        // The printed card number is saved as "printed_card_number" on a check-in tap, and
        // compared with "loc_printed_card_number" when a store is found.
        if ((AppUtil.sPxAPI.getTokenInfo() != null) && (AppUtil.sPxAPI.getTokenInfo().getPrintedCardNumber() != null)) {
            printedCardNumber = AppUtil.sPxAPI.getTokenInfo().getPrintedCardNumber().toString();
        }

        genimage = (ImageView) nv.findViewById(R.id.img_logo);
        horizontalImg = (ImageView) nv.findViewById(R.id.horizontal_image);
        verticalImg = (ImageView) nv.findViewById(R.id.vertical_image);

        if (getResources().getBoolean(R.bool.is_logo_enabled)) {
            genimage.setVisibility(View.VISIBLE);
        }

        String feature = getResources().getString(R.string.homescreen_button_feature);

        // equalsIgnoreCase lets "QRCode" or "BARCODE" select barcode mode; any other value keeps
        // check-in mode.
        if (feature.equalsIgnoreCase("barcode") || feature.equalsIgnoreCase("qrcode"))
            barcodeMode = true;
        else
            barcodeMode = false;

        checkinButton.setEnabled(true);

        if (barcodeMode)
            checkinButton.setText(getResources().getString(R.string.qr_or_barcode_buttontext));

        // With no stored "printed_card_number", check-in is marked inactive, and any countdown
        // left on this instance is cancelled and dropped.
        if (AppUtil.getStringToPrefs(nv.getContext(), "printed_card_number") == null) {
            checkinActive = false;

            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }

        // Starts true, so CheckinTask starts no countdown until one of the paths that clear it has
        // run.
        checkinInProgress = true;

        genericText = (TextView) nv.findViewById(R.id.generic_message);

        android.graphics.Typeface tf;

        try {
            tf = Typeface.createFromAsset(getActivity().getAssets(), "custom_font.ttf");
            genericText.setTypeface(tf);
        } catch (Exception e) {
            Log.d("Font face exception", "" + e);
        }

        try {
            // getIdentifier gives 0 for a missing drawable, and getDrawable(0) throws
            // NotFoundException. That exception is swallowed, leaving the layout's own logo; the
            // check-in background below works the same way.
            logoDrawable = rs.getDrawable(rs.getIdentifier("home_logo", "drawable", nv.getContext().getPackageName()));
            genimage.setImageDrawable(logoDrawable);
        } catch (Resources.NotFoundException e1) {

        }

        try {
            checkinDrawable = rs.getDrawable(rs.getIdentifier("checkin_image", "drawable", nv.getContext().getPackageName()));
            checkinButton.setBackgroundDrawable(checkinDrawable);
        } catch (Resources.NotFoundException e1) {

        }

        pb = (ProgressBar) nv.findViewById(R.id.default_progress_bar);
        horizontalpb = (ProgressBar) nv.findViewById(R.id.horizontal_progress);
        verticalpb = (ProgressBar) nv.findViewById(R.id.vertical_progress);

        customLayout = (RelativeLayout) nv.findViewById(R.id.custom_images);
        progressbarimg = getResources().getBoolean(R.bool.are_progressbar_images_enabled);

        customImg = (ImageView) nv.findViewById(R.id.custom_horizontal_image);

        if (!getResources().getBoolean(R.bool.is_generic_text_enabled))
            genericText.setVisibility(View.GONE);
        if (!getResources().getBoolean(R.bool.is_default_progressbar_enabled)) {
            pb.setVisibility(View.GONE);
            defaultLayout.setVisibility(View.GONE);
        }

        // Customised bar: the default bar is hidden, and the vertical or horizontal layout is
        // shown with the build's custom_progressbar_image beside it.
        if (customisedprogress && !progressbarimg) {

            pb.setVisibility(View.GONE);
            defaultLayout.setVisibility(View.GONE);

            if (verticalProgress) {
                verticalLayout.setVisibility(View.VISIBLE);

                try {

                    imageId = getResources().getIdentifier("custom_progressbar_image", "drawable", nv.getContext().getPackageName());
                    verticalImg.setImageResource(imageId);
                } catch (Resources.NotFoundException e) {
                    Log.e("ImageNotFound", "" + e);
                }
            } else {
                horizontallayout.setVisibility(View.VISIBLE);
                horizantalLayout.setVisibility(View.VISIBLE);
                try {
                    imageId = getResources().getIdentifier("custom_progressbar_image", "drawable", nv.getContext().getPackageName());
                    horizontalImg.setImageResource(imageId);
                } catch (Resources.NotFoundException e) {

                    Log.e("ImageNotFound", "" + e);
                }
            }
        } else if (progressbarimg) {

            // Image overlay: before the account load returns, the overlay is drawn from the values
            // an earlier load saved, so the last known state shows at once.
            pb.setVisibility(View.GONE);
            defaultLayout.setVisibility(View.GONE);
            customLayout.setVisibility(View.VISIBLE);

            String vspenddate = AppUtil.getStringToPrefs(nv.getContext(), "last_update_value");
            Boolean vfivedays = Boolean.parseBoolean(AppUtil.getStringToPrefs(nv.getContext(), "five_days_of_offer"));
            String expodate = AppUtil.getStringToPrefs(nv.getContext(), "exDate");
            String expoday = AppUtil.getStringToPrefs(nv.getContext(), "exDay");

            // A stored "3.0" becomes 3 and selects the image for 3. With nothing stored, the
            // overlay is left as the layout defines it.
            if (vspenddate != null && vspenddate != "") {
                int spendPrice = Double.valueOf(Double.parseDouble(vspenddate)).intValue();
                showRewardOverlay(spendPrice, vfivedays, expoday, expodate);
            }
        }

        // Account loading starts first; its result feeds the reward rows and the progress display,
        // and then the message and survey chain.
        task = new AccountInfoLoader(nv, false).execute();

        // A store remembered from an earlier setup that no longer has a short code marks check-in
        // inactive.
        if (selectedStore != null
                && AppUtil.sPxAPI.getShortCardNumberForLocation(nv.getContext(), selectedStore.getCode()) == null) {
            checkinActive = false;
        }

        // gpsEnabled still holds the value from the previous setup here (false on the first),
        // because it is refreshed below. Without a short code for "corp", the stored corporate
        // check-in flag is cleared.
        if (!gpsEnabled
                && AppUtil.sPxAPI.getShortCardNumberForLocation(nv.getContext(), "corp") == null) {
            AppUtil.saveStringToPrefs(nv.getContext(), "corporate_checkin", null);
        }

        currentLocation = null;

        locationManager = (LocationManager) nv.getContext().getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked. Network location alone leaves gpsEnabled false and
        // selects the store-less check-in.
        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (gpsEnabled) {

            // Storing 0 turns off the expiry test at the end of this method, which only applies to
            // store-less taps.
            AppUtil.saveDateToPrefs(nv.getContext(), "checkintime", 0);

            // Two preference flags gate location use. With "locationgranted", updates are
            // requested straight away inside a try; with "locationalreadygranted", only after both
            // runtime permissions are confirmed. With neither, no store lookup starts.
            if (AppUtil.getBoolToPrefs(getContext(), "locationgranted")) {
                try {
                    // A cached fix is used if present. Otherwise the best provider fix is taken
                    // and a one-shot GPS listener is registered, whose first fix starts another
                    // store lookup.
                    currentLocation = AppUtil.getMyLastLocation(nv.getContext());

                    if (null == currentLocation) {
                        locationManager = (LocationManager) nv.getContext().getSystemService(Context.LOCATION_SERVICE);
                        currentLocation = AppUtil.getBestLocation(nv.getContext(), locationManager);
                        locationListener = createLocationListener(nv);

                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
                    }

                    // Runs even with a null location. The loader's getLatitude call then throws
                    // inside its catch, and onPostExecute returns on that exception without
                    // touching the button.
                    new NearbyStoresLoader(currentLocation, nv).execute();

                } catch (Exception e) {
                    Log.e("TAG", "" + e);
                }
            } else if (AppUtil.getBoolToPrefs(getContext(), "locationalreadygranted")) {
                currentLocation = AppUtil.getMyLastLocation(nv.getContext());

                if (null == currentLocation) {
                    locationManager = (LocationManager) nv.getContext().getSystemService(Context.LOCATION_SERVICE);
                    currentLocation = AppUtil.getBestLocation(nv.getContext(), locationManager);
                    locationListener = createLocationListener(nv);

                    if ((ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
                    }
                }

                new NearbyStoresLoader(currentLocation, nv).execute();
            }

        } else {
            // Without GPS, the button offers the store-less check-in unless it is in barcode mode.
            if (!barcodeMode) {
                checkinButton.setEnabled(true);
                checkinButton.setText(getResources().getString(R.string.checkin_button_label));
            }
        }

        checkinButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Disabled at once so repeated taps cannot start several check-ins. Each path
                // below re-enables it or leaves that to the task result or the countdown.
                checkinButton.setEnabled(false);

                if (barcodeMode) {

                    boolean isMobileNumberEnabled = getResources().getBoolean(R.bool.is_mobile_number_enabled);

                    if (isMobileNumberEnabled) {
                        // Until setRetrievedUserInfo(true) arrives, the tap waits behind a
                        // non-cancelable dialog. setRetrievedUserInfo then dismisses it and
                        // repeats this handler through performClick.
                        if (!userInfoRetrieved) {
                            mobiledialog = new ProgressDialog(getActivity());
                            mobiledialog.setMessage(getResources().getString(R.string.loading_title_label));
                            mobiledialog.setCancelable(false);
                            mobiledialog.setCanceledOnTouchOutside(false);
                            mobiledialog.show();

                            return;
                        } else if (AppUtil.getStringToPrefs(getActivity(), "mobile_number") == null) {
                            AppUtil.showToast(getActivity(), getResources().getString(R.string.mobile_number_alert_text), false);
                            checkinButton.setEnabled(true);
                            return;
                        }
                    }

                    // From Honeycomb on, the scanner screen opens; older versions only get an
                    // alert and the button back.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        startActivity(new Intent(getActivity(), QRScreen.class));
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());

                        builder.setMessage(getResources().getString(R.string.barcode_alert_label));
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

                        builder.show();
                        checkinButton.setEnabled(true);
                    }

                } else {
                    // Store-less taps store an expiry ten minutes ahead as "checkintime". A tap at
                    // 12:00 stores 12:10, and a setup after 12:10 drops the saved "checkin" label.
                    if (!gpsEnabled || selectedStore == null) {
                        cal = Calendar.getInstance();
                        calanother = Calendar.getInstance();
                        cal.add(Calendar.MINUTE, 10);
                        checkindate = cal.getTime();
                        nowdate = calanother.getTime();

                        AppUtil.saveDateToPrefs(nv.getContext(), "checkintime", checkindate.getTime());
                    }

                    checkinActive = true;

                    // Saved before the task runs; the next setup reads its absence as no active
                    // check-in.
                    AppUtil.saveStringToPrefs(view.getContext(), "printed_card_number", printedCardNumber);

                    // showProgressDialog true means a progress dialog and error toasts; automatic
                    // re-checks pass false.
                    new CheckinTask(view, true).execute();
                }
            }
        });

        if (!barcodeMode) {
            // Restores the previous session's button state: a stored store-less expiry that has
            // already passed clears the saved label.
            if (AppUtil.getDateToPrefs(nv.getContext(), "checkintime") != 0) {
                checkindate = new Date(AppUtil.getDateToPrefs(nv.getContext(), "checkintime"));

                if (nowdate.getTime() > checkindate.getTime()) {
                    AppUtil.saveStringToPrefs(nv.getContext(), "checkin", null);
                }
            }

            // With a corporate check-in recorded and no GPS or no store list yet, the check-in is
            // re-run silently. Its result refreshes the stored codes and may restart the
            // countdown.
            if ((!gpsEnabled || nearbyStoreList == null) && AppUtil.getStringToPrefs(nv.getContext(), "corporate_checkin") != null) {
                new CheckinTask(nv, false).execute();
            }
        }
    }

    /**
     * Builds a listener that acts on the first fix only. It unregisters itself, saves the position
     * through AppUtil.updateMyLocation, and starts a NearbyStoresLoader for it.
     */
    private LocationListener createLocationListener(final View view) {

        return new LocationListener() {
            @Override
            public void onLocationChanged(Location loc) {
                // called when location changes

                if (null != locationManager && null != locationListener) {
                    // Removing the listener first keeps later fixes from starting further store
                    // lookups.
                    locationManager.removeUpdates(locationListener);
                    locationListener = null;
                }

                currentLocation = loc;

                AppUtil.updateMyLocation(view.getContext(), currentLocation.getLatitude(), currentLocation.getLongitude());

                // The loader replaces nearbyStoreList when it finds stores.
                new NearbyStoresLoader(currentLocation, view).execute();
            }

            @Override
            public void onProviderDisabled(String provider) {
                // nothing to do here
            }

            @Override
            public void onProviderEnabled(String provider) {
                // nothing to do here
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                // nothing to do here
            }
        };
    }

    /**
     * Performs one check-in off the main thread and turns the result into button text, saved
     * preferences and, when a short code comes back, a countdown. checkIn returns exceptions
     * instead of throwing, so the result is a CheckinReply, a PxAlreadyCheckedInException, another
     * Exception, or null. With showProgressDialog false, no dialog or error toast appears.
     */
    private final class CheckinTask extends AsyncTask<Void, Void, Object> {

        View view;
        private ProgressDialog dialog;
        private boolean showProgressDialog = false;
        private boolean failed = false;

        private CheckinTask(View view, boolean showProgressDialog) {
            this.view = view;
            this.showProgressDialog = showProgressDialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (showProgressDialog) {

                // When both design flags are set, the shared dialog replaces this task's progress
                // dialog; onCancelled and onPostExecute close the same one.
                if (design1 && isGifAvailable) {
                    validSelectionDialog.show();
                } else {
                    dialog = AppUtil.showProgressDialog(view.getContext(), R.string.checkin_title_label,
                            R.string.loading_title_label, this);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }
            // Offline: a toast, then cancel. AsyncTask then ends the task through onCancelled,
            // which closes the dialog just opened, instead of onPostExecute.
            if (!AppUtil.isConnected(getActivity())) {
                AppUtil.showToast(getActivity(), getResources().getString(R.string.not_connected), true);
                this.cancel(true);
            }
        }

        @Override
        protected Object doInBackground(Void... params) {
            return checkIn();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (showProgressDialog) {
                if (design1 && isGifAvailable) {
                    validSelectionDialog.dismiss();
                } else {
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (showProgressDialog) {

                if (design1 && isGifAvailable) {
                    validSelectionDialog.dismiss();
                } else {
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                }
            }

            StringBuilder header = new StringBuilder();
            // The flag is true for any shortcode_in_header value other than "0", and a true flag
            // puts an empty string where the short code would go; only "0" shows the code.
            Boolean isShowShortCodeInHeader = !((getActivity()).getString(R.string.shortcode_in_header)).equalsIgnoreCase("0");
            // Stays a single space when no expiry can be read, so the label then reads prefix,
            // space, suffix.
            String checkinTimeUnit = " ";
            if (null != result && result instanceof CheckinReply) {
                CheckinReply res = (CheckinReply) result;

                if (null != res.getShortCardNumber() && res.getShortCardNumber().length() > 0) {
                    checkinInProgress = false;
                    // With GPS on, the short code is not kept in this field; NearbyStoresLoader
                    // sets it per store.
                    if (!gpsEnabled) {
                        shortCardNumber = res.getShortCardNumber();
                    }
                    if (res.getExpirationTime() != null && !res.getExpirationTime().equals("")) {
                        try {
                            // The expiry is parsed as "yyyy-MM-dd HH:mm:ss Z". An expiry 9.5
                            // minutes away gives remainingMilis 570000 and a label of
                            // 570000/1000/60 = 9, truncated.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
                            Date parsed = sdf.parse(res.getExpirationTime());
                            long now = new Date().getTime();
                            remainingMilis = parsed.getTime() - now;
                            checkinTimeUnit = "" + (remainingMilis / 1000 / 60);
                        } catch (Exception e) {
                            Log.d("DashboardScreen", "Unable to get checkin duration: " + e.getMessage());
                        }
                    }
                }

                // The header is built for every CheckinReply, even one without a short code, so
                // such a result counts as success below.
                header.append(getActivity().getString(R.string.check_in_header)).append("\n").append("\n")
                        .append((isShowShortCodeInHeader) ? "" : res.getShortCardNumber()).append("\n").append("\n");
                header.append(getActivity().getString(R.string.checkin_expiration_label_prefix) + checkinTimeUnit
                        + getActivity().getString(R.string.checkin_expiration_label_suffix));

                // The new codes become the main ones and the per-location ones are cleared, so
                // applytimer reads "short_card_number". Without GPS, the check-in is also marked
                // as corporate.
                if (null != res && res.getShortCardNumber() != null) {
                    AppUtil.saveStringToPrefs(view.getContext(), "loc_short_card_number", null);
                    AppUtil.saveStringToPrefs(view.getContext(), "short_card_number", res.getShortCardNumber());
                    AppUtil.saveStringToPrefs(view.getContext(), "printed_card_number", res.getPrintedCardNumber());
                    AppUtil.saveStringToPrefs(view.getContext(), "loc_printed_card_number", null);
                    if (!gpsEnabled) {
                        AppUtil.saveStringToPrefs(view.getContext(), "corporate_checkin", "true");
                    }
                }

            } else if (null != result && result instanceof PxAlreadyCheckedInException) {

                // Already checked in: with a code, this is handled like a success, and an expiry
                // that is a Date gives remainingMilis the same way; any other expiry type is shown
                // through toString.
                PxAlreadyCheckedInException res = (PxAlreadyCheckedInException) result;

                if (null != res.getShortCardNumber() && res.getShortCardNumber().length() > 0) {
                    // checkinInProgress is cleared only when no timer object exists; otherwise its
                    // current value decides whether applytimer runs below.
                    if (timer == null)
                        checkinInProgress = false;
                    Object expirationTime = res.getExpiration();

                    String expiration = expirationTime != null ? expirationTime.toString() : "";

                    if (res.getExpiration() != null && res.getExpiration() instanceof Date) {
                        long now = new Date().getTime();
                        remainingMilis = ((Date) expirationTime).getTime() - now;
                        expiration = "" + (remainingMilis / 1000 / 60);

                    }

                    if (gpsEnabled) {
                        AppUtil.saveStringToPrefs(view.getContext(), "printed_card_number", printedCardNumber);
                    }
                    if (!gpsEnabled) {
                        AppUtil.saveStringToPrefs(view.getContext(), "corporate_checkin", "true");
                    }

                    header.append(getActivity().getString(R.string.check_in_header)).append("\n").append("\n")
                            .append((isShowShortCodeInHeader) ? "" : res.getShortCardNumber()).append("\n").append("\n");
                    header.append(getActivity().getString(R.string.checkin_expiration_label_prefix) + expiration
                            + getActivity().getString(R.string.checkin_expiration_label_suffix));

                    AppUtil.saveStringToPrefs(view.getContext(), "loc_short_card_number", null);
                    AppUtil.saveStringToPrefs(view.getContext(), "short_card_number", res.getShortCardNumber());
                } else {
                    // No code: the result counts as failed for the countdown. For taps, a message
                    // containing "Already checked in" shows the limit text, and any other message
                    // is shown as it is.
                    checkinInProgress = true;

                    if (showProgressDialog) {
                        if (res.getMessage().contains("Already checked in")) {
                            checkinActive = false;
                            AppUtil.showToast(getActivity(), getResources().getString(R.string.max_limit_exceed_title), true);
                        } else {
                            AppUtil.showToast(getActivity(), res.getMessage(), true);
                        }
                    }
                    if (!gpsEnabled) {
                        AppUtil.saveStringToPrefs(view.getContext(), "corporate_checkin", null);
                    }
                }
            } else if (null != result && result instanceof Exception) {

                // Any other exception marks the result as failed. For taps, a NullPointerException
                // shows the already-checked-in text, and other exceptions show their own message.
                Exception res = (Exception) result;

                checkinInProgress = true;
                failed = true;

                if (showProgressDialog) {
                    if (result instanceof java.lang.NullPointerException) {
                        if (showProgressDialog) {
                            checkinActive = false;
                            AppUtil.showToast(getActivity(),
                                    getResources().getString(R.string.already_checked_in_title), true);
                        }
                    } else {
                        AppUtil.showToast(getActivity(), res.getMessage(), true);
                    }
                }
                if (!gpsEnabled) {
                    AppUtil.saveStringToPrefs(view.getContext(), "corporate_checkin", null);
                }
            }

            // After a failure, button text containing "minutes" is taken as a running countdown
            // and kept. Otherwise the button gets its tap label back, naming the first store when
            // one is known, and the saved label is cleared.
            if (!barcodeMode) {
                if (failed) {
                    if (nearbyStoreList == null) {
                        if (!checkinButton.getText().toString().contains("minutes")) {
                            checkinButton.setText(getResources().getString(R.string.checkin_button_label));
                            AppUtil.saveStringToPrefs(view.getContext(), "checkin", null);
                            checkinButton.setEnabled(true);
                        } else {
                            checkinButton.setEnabled(false);
                        }
                    } else {
                        if (!checkinButton.getText().toString().contains("minutes")) {
                            checkinButton.setText("Tap to check in to " + nearbyStoreList.get(0).getName() + "!");
                            AppUtil.saveStringToPrefs(view.getContext(), "checkin", null);
                            checkinButton.setEnabled(true);
                        } else {
                            // Countdown text with a store list: the saved "checkin" label, if any,
                            // is put back, and the button stays disabled.
                            if (AppUtil.getStringToPrefs(nv.getContext(), "checkin") != null) {
                                checkinButton.setText(AppUtil.getStringToPrefs(nv.getContext(), "checkin"));
                                checkinButton.setEnabled(false);
                            }
                        }
                    }
                } else {

                    // Without failure, header is empty only for an already-checked-in result
                    // without a code, or for a null result; the button then goes back to its tap
                    // label. Otherwise the header is saved as "checkin" for the next restore.
                    if ((header.toString() != null) && !(header.toString().equals(""))) {
                        AppUtil.saveStringToPrefs(view.getContext(), "checkin", header.toString());
                    } else {
                        if (nearbyStoreList == null) {
                            checkinButton.setText(getResources().getString(R.string.checkin_button_label));
                        } else {
                            checkinButton.setText("Tap to check in to " + nearbyStoreList.get(0).getName() + "!");
                        }
                        AppUtil.saveStringToPrefs(view.getContext(), "checkin", null);
                        checkinButton.setEnabled(true);
                    }

                }
            }
            // Starts a countdown of remainingMilis whenever checkinInProgress is false at this
            // point, whichever path cleared it.
            if (!checkinInProgress) {
                applytimer();
            }
        }

        /**
         * Returns the reply or the exception object itself, so onPostExecute can branch on the
         * type.
         */
        private Object checkIn() {
            try {
                // With GPS on but no store found yet, selectedStore is null, and this is the same
                // call as the store-less one.
                if (gpsEnabled) {
                    return AppUtil.sPxAPI.checkIn(view.getContext(), selectedStore);
                } else {
                    return AppUtil.sPxAPI.checkIn(view.getContext(), null);
                }
            } catch (PxAlreadyCheckedInException exception) {
                exception.getMessage();
                return exception;
            } catch (Exception exception) {
                exception.getMessage();
                return exception;
            }
        }
    }

    /**
     * Looks up stores within maxDistance of a location in the configured store group. If any are
     * found, it makes the first one the check-in target and updates the button. The inputs travel
     * through the fragment's location and locationView fields, not through execute arguments.
     * doInBackground returns only null or the exception, while the list stays in this task's
     * nearbyStores.
     */
    private final class NearbyStoresLoader extends AsyncTask<Location, Void, Object> {

        List<Store> nearbyStores = null;

        public NearbyStoresLoader(Location loc, View view) {
            location = loc;
            locationView = view;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Location... params) {

            return fetchNearbyStores();
        }

        private Object fetchNearbyStores() {
            try {
                nearbyStores = AppUtil.sPxAPI.nearbyLocations(locationView.getContext(), location.getLatitude(),
                        location.getLongitude(), maxDistance, null, storeGroupCode);
                return null;
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            // A failed lookup, including one with a null location, changes nothing.
            if (result instanceof Exception) {
                return;
            }

            // A null or empty list keeps the previous store list, selection and button text.
            if (nearbyStores != null) {
                if (nearbyStores.size() == 0) {
                    return;
                } else {
                    nearbyStoreList = nearbyStores;

                    // The button names the first store unless a countdown label, detected by
                    // "minutes", is showing.
                    if (gpsEnabled && !barcodeMode && !checkinButton.getText().toString().contains("minutes")) {
                        checkinButton.setText("Tap to check in to " + nearbyStores.get(0).getName() + "!");
                    }

                    selectedStore = nearbyStoreList.get(0);
                    AppUtil.saveStringToPrefs(locationView.getContext(), "store", selectedStore.getCode());

                    if (AppUtil.sPxAPI != null) {
                        // Short code stored for this store's code; null leads to the store's tap
                        // label below.
                        shortCardNumber = AppUtil.sPxAPI.getShortCardNumberForLocation(locationView.getContext(), (selectedStore
                                .getCode()));
                    }

                    if (!barcodeMode) {
                        // With a per-location code saved and the printed card number matching
                        // "loc_printed_card_number", the countdown is dropped and a silent
                        // CheckinTask is started, whose result can restart it. A saved code
                        // without a match changes nothing more, and no saved per-location code
                        // returns at once.
                        if (null != shortCardNumber) {
                            if (AppUtil.getStringToPrefs(nv.getContext(), "loc_short_card_number") != null) {

                                if (timer == null) {
                                    checkinInProgress = false;
                                }

                                checkinActive = true;

                                if (printedCardNumber != null && printedCardNumber.equals(AppUtil.getStringToPrefs(nv.getContext(),
                                        "loc_printed_card_number"))) {

                                    if (timer != null) {
                                        timer.cancel();
                                        timer = null;
                                    }

                                    new CheckinTask(locationView, false).execute();

                                    return;
                                }
                            } else {
                                return;
                            }

                        } else {
                            // No short code for this store: the saved label is cleared, and the
                            // button offers check-in at the store.
                            AppUtil.saveStringToPrefs(nv.getContext(), "checkin", null);
                            checkinActive = false;

                            checkinButton.setText("Tap to check in to " + nearbyStores.get(0).getName() + "!");
                            checkinButton.setEnabled(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the fragment-level dialog, not a task-owned one, because an AccountInfoLoader started
     * with swipeRefresh true opens no dialog and closes this one. The swipe spinner stops after 50
     * ms, when the load starts and replaces the task field.
     */
    @Override
    public void onRefresh() {

        if (design1 && isGifAvailable) {
            validSelectionDialog.show();
        } else {
            dialog = AppUtil.showProgressDialog(nv.getContext(), R.string.loading_title_label,
                    R.string.loading_title_label, null);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
        swipeRefreshLayout.setRefreshing(true);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
                task = new AccountInfoLoader(nv, true).execute();
            }
        }, 50);
    }

    /**
     * Downloads one balance's image, appends a RewardsListItem to rewardItems, and rebinds the
     * list. One loader runs per balance, each with its own progress dialog or the shared one, and
     * rows appear in the order the loaders finish.
     */
    private final class RewardItemLoader extends AsyncTask<Void, Void, Object> {
        ProgressDialog dialog;
        URL aURL;
        Bitmap bmImg;
        private Drawable drawable = null;
        Balance insidebalance;

        public RewardItemLoader(Balance balance) {
            insidebalance = balance;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (design1 && isGifAvailable) {
                validSelectionDialog.show();
            } else {
                dialog = AppUtil.showProgressDialog(nv.getContext(), R.string.loading_title_label,
                        R.string.loading_title_label, this);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);

                dialog.show();
            }
        }

        @Override
        protected Object doInBackground(Void... params) {
            return loadBalanceImage();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (design1 && isGifAvailable) {
                validSelectionDialog.dismiss();
            } else {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            if (design1 && isGifAvailable) {
                validSelectionDialog.dismiss();
            } else {
                try {
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                } catch (Exception e) {

                } finally {
                    dialog = null;
                }
            }

            // A null bitmap, from an I/O failure or undecodable data, adds no row, so that balance
            // does not appear.
            if (result != null) {
                Bitmap b = (Bitmap) result;

                RewardsListItem item = new RewardsListItem(insidebalance.getName(),
                        String.valueOf(insidebalance.getBalance()), b, insidebalance.getExpirations());
                rewardItems.add(item);
            }

            rewadlist = (ListView) nv.findViewById(R.id.list);

            // An empty list shows the no-rewards text; a row added later by another loader
            // switches back to the list.
            if (rewardItems.isEmpty()) {

                rewadlist.setVisibility(View.GONE);
                txtNoRewards.setVisibility(View.VISIBLE);
            } else {
                rewadlist.setVisibility(View.VISIBLE);
                txtNoRewards.setVisibility(View.GONE);
            }
            // A new adapter on each completion shows every row added so far.
            adapter = new RewardListAdapter(nv.getContext(), rewardItems);

            rewadlist.setAdapter(adapter);

        }

        /**
         * A malformed image URL falls back to the app icon while the fragment is attached, and to
         * null otherwise; an I/O failure returns null. BitmapFactory.decodeStream also returns
         * null for data it cannot decode.
         */
        private Object loadBalanceImage() {

            try {

                aURL = new URL(insidebalance.getImage());

                if (aURL != null) {
                    InputStream in = aURL.openConnection().getInputStream();
                    try {
                        bmImg = BitmapFactory.decodeStream(in);
                    } finally {
                        // Closing in finally releases the connection stream even when decoding
                        // throws.
                        in.close();
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();

                if (isAdded() && getActivity() != null) {
                    bmImg = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
                }
                return bmImg;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            return bmImg;
        }
    }

    /**
     * Fetches account information and, on success, rebuilds the reward rows and the spend display,
     * then starts MessageLoader through the task field. Failures arrive as the result: IOException
     * and PxException show a toast, PxInvalidTokenException ends quietly, and none of them starts
     * the message chain. With swipeRefresh true, it opens no dialog and closes the one onRefresh
     * opened.
     */
    private final class AccountInfoLoader extends AsyncTask<Void, Void, Object> {

        private View view;
        private ProgressDialog dialog;
        private boolean isSwipeRefresh;

        private AccountInfoLoader(View view, boolean swipeRefresh) {
            this.view = view;
            this.isSwipeRefresh = swipeRefresh;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Offline: toast and cancel, so onCancelled closes whatever dialog onRefresh may have
            // opened.
            if (!AppUtil.isConnected(nv.getContext().getApplicationContext())) {
                AppUtil.showToast(getActivity(), getResources().getString(R.string.not_connected), true);
                this.cancel(true);
            } else {
                if (!isSwipeRefresh) {

                    if (design1 && isGifAvailable) {
                        validSelectionDialog.show();
                    } else {
                        dialog = AppUtil.showProgressDialog(view.getContext(), R.string.loading_title_label,
                                R.string.loading_title_label, this);
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();

                    }
                }
            }
        }

        @Override
        protected Object doInBackground(Void... arg0) {
            return fetchAccountInfo();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            // Swipe loads close the fragment-level dialog from onRefresh; other loads close their
            // own dialog or the shared one. Clearing task leaves onStop nothing to cancel.
            if (isSwipeRefresh) {
                if (design1 && isGifAvailable) {
                    validSelectionDialog.dismiss();
                } else {
                    try {
                        if (DashboardScreen.this.dialog != null) {
                            DashboardScreen.this.dialog.dismiss();
                            DashboardScreen.this.dialog = null;
                        }
                    } catch (Exception e) {

                    } finally {
                        DashboardScreen.this.dialog = null;
                    }
                }
            } else if (design1 && isGifAvailable) {
                validSelectionDialog.dismiss();
            }

            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            task = null;
        }

        @Override
        protected void onPostExecute(Object result) {

            super.onPostExecute(result);
            if (isSwipeRefresh) {
                if (design1 && isGifAvailable) {
                    validSelectionDialog.dismiss();
                } else {
                    if (DashboardScreen.this.dialog != null) {
                        DashboardScreen.this.dialog.dismiss();
                        DashboardScreen.this.dialog = null;
                    }
                }
            } else {
                if (design1 && isGifAvailable) {
                    validSelectionDialog.dismiss();
                } else {
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                }
            }

            // Failures return before any view changes, so the previous rewards and progress stay
            // on screen.
            if (result instanceof IOException) {
                AppUtil.showToast(getActivity(), ((IOException) result).getMessage(), false);
                task = null;
                return;
            } else if (result instanceof PxException) {
                AppUtil.showToast(getActivity(), ((PxException) result).getMessage(), false);
                task = null;
                return;
            } else if (result instanceof PxInvalidTokenException) {
                task = null;
                return;
            }

            // If getAccountInformation returns null, accountInformation is null and the reward
            // section is skipped.
            accountInformation = (AccountInformation) result;

            if (getResources().getBoolean(R.bool.is_rewards_enabled)) {
                rewardslayout.setVisibility(View.VISIBLE);
                if ((accountInformation != null)) {
                    // A fresh list per load drops the rows from the previous load. The
                    // stored-value balance is loaded first, then each reward balance, each through
                    // its own RewardItemLoader.
                    rewardItems = new ArrayList<RewardsListItem>();

                    rewardItems.clear();

                    Balance sideBarBalance = accountInformation.getStoredValueBalance();

                    addBalance(sideBarBalance);

                    List<Balance> rewardBalances = accountInformation.getRewardBalances();
                    if (rewardBalances != null) {
                        for (Balance balance : rewardBalances) {
                            addBalance(balance);
                        }
                    }
                }
            }

            // Cleared here and set again to the MessageLoader at the end of this method.
            task = null;

            // Three nearly identical branches follow, one per display. Each sums spend, records
            // reward expiry data when progressbarimg is set, syncs "last_update_value" and draws.
            // In this first branch progressbarimg is false, so the reward loop only saves
            // "fivedays_of_offer" as "false", and the bar is drawn.
            if (customisedprogress && !progressbarimg) {

                ProgressBar filprogressbar;
                if (verticalProgress) {
                    filprogressbar = verticalpb;
                } else {
                    filprogressbar = horizontalpb;
                }

                spend = 0;

                List<Balance> balances = accountInformation.getPointBalances();
                List<Balance> rewardbalance = accountInformation.getRewardBalances();

                // Example: point balances of 2.0 and 1.5 with wallet code spendcode give spend 3.5
                // and progressStatus 3.
                if (balances != null) {
                    for (final Balance balance : balances) {
                        if (spendcode == balance.getWalletCode()) {
                            spend = spend + balance.getBalance().doubleValue();
                        }
                    }
                }

                fiveDaysOffer = false;

                if (rewardbalance != null) {
                    for (Balance b : rewardbalance) {

                        if (rewardcode == b.getWalletCode()) {
                            if (progressbarimg) {
                                List<Expiration> expi = b.getExpirations();

                                if (expi != null) {
                                    for (Expiration exp : expi) {
                                        java.sql.Date Expdate = exp.getExpirationDate();
                                        expirationDates.add(Expdate);
                                    }
                                    Collections.sort(expirationDates, Collections.reverseOrder());

                                    String temp[] = expirationDates.get(0).toString().split("-");

                                    expoDate = temp[2];
                                    expoDay = temp[1];
                                    AppUtil.saveStringToPrefs(nv.getContext(), "exDay", expoDay);
                                    AppUtil.saveStringToPrefs(nv.getContext(), "exDate", expoDate);
                                } else {
                                    AppUtil.saveStringToPrefs(nv.getContext(), "exDay", "");
                                    AppUtil.saveStringToPrefs(nv.getContext(), "exDate", "");
                                }
                                fiveDaysOffer = true;
                            }
                            // Saved under "fivedays_of_offer"; the overlay reads
                            // "five_days_of_offer", which is written further down.
                            AppUtil.saveStringToPrefs(nv.getContext(), "fivedays_of_offer",
                                    String.valueOf(fiveDaysOffer));
                        }
                    }
                }

                // The previous spend seeds vspend, the animation's start, and the stored value is
                // replaced when its integer part differs. Stored "2.0" with spend 5.0 gives vspend
                // 2, a stored "5.0", and an animation from 2 to 5.
                if (AppUtil.getStringToPrefs(nv.getContext(), "last_update_value") != null) {
                    vspend = (int) Double.parseDouble(AppUtil
                            .getStringToPrefs(nv.getContext(), "last_update_value"));

                    if (vspend != (int) spend) {
                        AppUtil.saveStringToPrefs(nv.getContext(), "last_update_value", Double.toString(spend));
                    }

                }
                // First run: nothing is stored yet, so the current spend is saved and vspend keeps
                // its earlier value.
                if (AppUtil.getStringToPrefs(nv.getContext(), "last_update_value") == null) {
                    AppUtil.saveStringToPrefs(nv.getContext(), "last_update_value", Double.toString(spend));
                }

                progressStatus = (int) spend;

                if (progressbarimg) {
                    int spendPrice = Double.valueOf(
                            Double.parseDouble(AppUtil.getStringToPrefs(nv.getContext(), "last_update_value")))
                            .intValue();
                    AppUtil.saveStringToPrefs(nv.getContext(), "five_days_of_offer", String.valueOf(fiveDaysOffer));
                    String expoDateVal = AppUtil.getStringToPrefs(nv.getContext(), "exDate");
                    String expoDayVal = AppUtil.getStringToPrefs(nv.getContext(), "exDay");
                    Boolean vfivedaysval = Boolean.parseBoolean(AppUtil.getStringToPrefs(nv.getContext(),
                            "five_days_of_offer"));
                    showRewardOverlay(spendPrice, vfivedaysval, expoDayVal, expoDateVal);
                } else {
                    // The bar is set to the old value; the animator thread then walks vspend to
                    // progressStatus in 30 ms steps, while setMax applies the configured maximum.
                    filprogressbar.setProgress(vspend);
                    // Start lengthy operation in a background thread
                    new Thread(new ProgressAnimator(DashboardScreen.this, filprogressbar)).start();
                    filprogressbar.setMax(vspendmax);
                }
                if (getResources().getBoolean(R.bool.is_generic_text_enabled))
                    updateRewardLabel();
            } else if (progressbarimg) {
                // Image overlay only: the same summing and storage as above, but the expiry list
                // is cleared before refilling. A missing or empty expiry list saves a blank month
                // and day, which skips the overlay text.
                spend = 0;

                List<Balance> pointbalance = accountInformation.getPointBalances();
                List<Balance> rewardbalance = accountInformation.getRewardBalances();

                if (pointbalance != null) {
                    for (final Balance balance : pointbalance) {
                        if (spendcode == balance.getWalletCode()) {
                            spend = spend + balance.getBalance().doubleValue();
                        }
                    }
                }

                fiveDaysOffer = false;

                if (rewardbalance != null) {
                    for (Balance b : rewardbalance) {

                        if (rewardcode == b.getWalletCode()) {
                            if (progressbarimg) {
                                List<Expiration> expi = b.getExpirations();

                                if (expi != null && !expi.isEmpty()) {
                                    expirationDates.clear();
                                    for (Expiration exp : expi) {
                                        java.sql.Date Expdate = exp.getExpirationDate();
                                        expirationDates.add(Expdate);
                                    }
                                    Collections.sort(expirationDates, Collections.reverseOrder());

                                    // java.sql.Date prints as yyyy-mm-dd, so after the descending
                                    // sort temp[1] is the two-digit month and temp[2] the day of
                                    // the latest expiry. expoDay thus carries the month, which
                                    // getMonth turns into "JUL" for "07".
                                    String temp[] = expirationDates.get(0).toString().split("-");

                                    expoDate = temp[2];
                                    expoDay = temp[1];
                                    AppUtil.saveStringToPrefs(nv.getContext(), "exDay", expoDay);
                                    AppUtil.saveStringToPrefs(nv.getContext(), "exDate", expoDate);
                                } else {
                                    AppUtil.saveStringToPrefs(nv.getContext(), "exDay", "");
                                    AppUtil.saveStringToPrefs(nv.getContext(), "exDate", "");
                                }
                                fiveDaysOffer = true;
                            }
                            AppUtil.saveStringToPrefs(nv.getContext(), "fivedays_of_offer",
                                    String.valueOf(fiveDaysOffer));
                        }
                    }
                }

                if (AppUtil.getStringToPrefs(nv.getContext(), "last_update_value") != null) {
                    vspend = (int) Double.parseDouble(AppUtil
                            .getStringToPrefs(nv.getContext(), "last_update_value"));

                    if (vspend != (int) spend) {
                        AppUtil.saveStringToPrefs(nv.getContext(), "last_update_value", Double.toString(spend));
                    }
                }
                if (AppUtil.getStringToPrefs(nv.getContext(), "last_update_value") == null) {
                    AppUtil.saveStringToPrefs(nv.getContext(), "last_update_value", Double.toString(spend));
                }
                progressStatus = (int) spend;

                // The overlay is drawn from the value just stored, so it matches the new spend.
                if (progressbarimg) {
                    int spendPrice = Double.valueOf(
                            Double.parseDouble(AppUtil.getStringToPrefs(nv.getContext(), "last_update_value")))
                            .intValue();
                    AppUtil.saveStringToPrefs(nv.getContext(), "five_days_of_offer", String.valueOf(fiveDaysOffer));
                    String expoDateVal = AppUtil.getStringToPrefs(nv.getContext(), "exDate");
                    String expoDayVal = AppUtil.getStringToPrefs(nv.getContext(), "exDay");
                    Boolean vfivedaysval = Boolean.parseBoolean(AppUtil.getStringToPrefs(nv.getContext(),
                            "five_days_of_offer"));
                    showRewardOverlay(spendPrice, vfivedaysval, expoDayVal, expoDateVal);
                }
                if (getResources().getBoolean(R.bool.is_generic_text_enabled))
                    updateRewardLabel();
            } else {
                // Default bar pb: the same steps as the customised-bar branch.
                ProgressBar filprogressbar = pb;
                spend = 0;

                List<Balance> balances = accountInformation.getPointBalances();
                List<Balance> rewardbalance = accountInformation.getRewardBalances();

                if (balances != null) {
                    for (final Balance balance : balances) {
                        if (spendcode == balance.getWalletCode()) {
                            spend = spend + balance.getBalance().doubleValue();
                        }
                    }
                }

                fiveDaysOffer = false;

                if (rewardbalance != null) {
                    for (Balance b : rewardbalance) {

                        if (rewardcode == b.getWalletCode()) {
                            if (progressbarimg) {
                                List<Expiration> expi = b.getExpirations();

                                if (expi != null) {
                                    for (Expiration exp : expi) {
                                        java.sql.Date Expdate = exp.getExpirationDate();
                                        expirationDates.add(Expdate);
                                    }
                                    Collections.sort(expirationDates, Collections.reverseOrder());

                                    String temp[] = expirationDates.get(0).toString().split("-");

                                    expoDate = temp[2];
                                    expoDay = temp[1];
                                    AppUtil.saveStringToPrefs(nv.getContext(), "exDay", expoDay);
                                    AppUtil.saveStringToPrefs(nv.getContext(), "exDate", expoDate);
                                } else {
                                    AppUtil.saveStringToPrefs(nv.getContext(), "exDay", "");
                                    AppUtil.saveStringToPrefs(nv.getContext(), "exDate", "");
                                }
                                fiveDaysOffer = true;
                            }
                            AppUtil.saveStringToPrefs(nv.getContext(), "fivedays_of_offer",
                                    String.valueOf(fiveDaysOffer));
                        }
                    }
                }

                if (AppUtil.getStringToPrefs(nv.getContext(), "last_update_value") != null) {
                    vspend = (int) Double.parseDouble(AppUtil
                            .getStringToPrefs(nv.getContext(), "last_update_value"));
                    if (vspend != (int) spend) {
                        AppUtil.saveStringToPrefs(nv.getContext(), "last_update_value", Double.toString(spend));
                    }
                }
                if (AppUtil.getStringToPrefs(nv.getContext(), "last_update_value") == null) {
                    AppUtil.saveStringToPrefs(nv.getContext(), "last_update_value", Double.toString(spend));
                }

                progressStatus = (int) spend;

                if (progressbarimg) {
                    int spendPrice = Double.valueOf(
                            Double.parseDouble(AppUtil.getStringToPrefs(nv.getContext(), "last_update_value")))
                            .intValue();
                    AppUtil.saveStringToPrefs(nv.getContext(), "five_days_of_offer", String.valueOf(fiveDaysOffer));
                    String expoDateVal = AppUtil.getStringToPrefs(nv.getContext(), "exDate");
                    String expoDayVal = AppUtil.getStringToPrefs(nv.getContext(), "exDay");
                    Boolean vfivedaysval = Boolean.parseBoolean(AppUtil.getStringToPrefs(nv.getContext(),
                            "five_days_of_offer"));
                    showRewardOverlay(spendPrice, vfivedaysval, expoDayVal, expoDateVal);
                } else {
                    filprogressbar.setProgress(vspend);
                    // Start lengthy operation in a background thread
                    new Thread(new ProgressAnimator(DashboardScreen.this, filprogressbar)).start();
                    filprogressbar.setMax(vspendmax);
                }
                if (getResources().getBoolean(R.bool.is_generic_text_enabled))
                    updateRewardLabel();
            }

            // Messages load only after a successful account load; the new task becomes the one
            // onStop cancels.
            task = new MessageLoader().execute();
        }

        private Object fetchAccountInfo() {
            try {
                // Once the task is cancelled, the network call is skipped and null is returned,
                // and AsyncTask then calls onCancelled instead of onPostExecute.
                if (!isCancelled()) {
                    return AppUtil.sPxAPI.getAccountInformation(view.getContext());
                } else {
                    return null;
                }
            } catch (IOException exception) {
                return exception;
            } catch (PxException exception) {
                return exception;
            } catch (PxInvalidTokenException exception) {
                return exception;
            }
        }
    }

    /**
     * Ignores null. Every other balance gets its own RewardItemLoader and, if its image loads, its
     * own row.
     */
    public void addBalance(Balance balance) {

        if (balance == null) {
            return;
        }

        new RewardItemLoader(balance).execute();
    }

    /**
     * Takes a 1-based month and returns the first three letters of its default-locale name in
     * upper case, so 7 gives "JUL" in English. Values of 0 or below, or above 13, throw; 13 hits
     * the empty thirteenth entry, whose substring also throws.
     */
    public String getMonth(int month) {
        return new DateFormatSymbols().getMonths()[month-1].substring(0,3).toUpperCase();
    }

    /**
     * Parses and reformats with one pattern in the default time zone, returning "" when parsing
     * fails. It also sets that time zone on the caller's formatter, which stays in force for the
     * caller's later calls.
     */
    private static String formatDate(String dateStr, SimpleDateFormat sdf) {
        TimeZone timeZone = TimeZone.getDefault();
        sdf.setTimeZone(timeZone);
        String returnStr = "";
        try {
            Date dateTime = sdf.parse(dateStr);
            returnStr = sdf.format(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return returnStr;
    }

    /**
     * Fetches the user's messages and looks for the first one of context type "SURVEY_CODE";
     * SurveyLoader is started for it unless its code equals the saved "surveyMessageCode". With no
     * messages, it offers the notification dialog, guarded by "dialog_Shown".
     */
    private final class MessageLoader extends AsyncTask<Void, Void, Object> {

        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (!AppUtil.isConnected(nv.getContext().getApplicationContext())) {
                AppUtil.showToast(getActivity(), getResources().getString(R.string.not_connected), true);
                this.cancel(true);
            } else {
                if (design1 && isGifAvailable) {
                    validSelectionDialog.show();
                } else {
                    dialog = AppUtil.showProgressDialog(nv.getContext(), R.string.loading_title_label,
                            R.string.loading_title_label, this);
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);

                    dialog.show();
                }

            }
        }

        @Override
        protected Object doInBackground(Void... params) {
            return fetchMessages();
        }

        private Object fetchMessages() {
            List<Message> messages = new ArrayList<Message>();

            try {
                JSONObject res = AppUtil.sPxAPI.getMyMessages(nv.getContext().getApplicationContext(),
                        AppUtil.sPxAPI.getTokenInfo().getUsername());

                // A reply without "messages" gives an empty list, which leads to the notification
                // dialog below.
                if ((res != null) && res.has("messages")) {
                    JSONArray msgs = res.getJSONArray("messages");
                    Message item;
                    for (int i = 0; i < msgs.length(); i++) {
                        item = MessageJSON.fromJSON(msgs.getJSONObject(i));
                        messages.add(item);
                    }
                }

                return messages;
            } catch (PxException e) {
                return e;
            } catch (JSONException e) {
                return e;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            if (design1 && isGifAvailable) {
                validSelectionDialog.dismiss();
            } else {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
            task = null;
        }

        @Override
        protected void onPostExecute(Object obj) {
            super.onPostExecute(obj);

            if (design1 && isGifAvailable) {
                validSelectionDialog.dismiss();
            } else {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }

            if (obj == null) {
                task = null;
                return;
            }
            // Failures show their message and end the chain.
            if (null != obj && obj instanceof Exception) {
                AppUtil.showToast(getActivity(), ((Exception) obj).getMessage(), true);
                task = null;
                return;
            }
            List<Message> messages = new ArrayList<Message>();
            messages = (List<Message>) obj;

            if (messages.size() > 0) {
                message = new Message();

                for (int i = 0; i < messages.size(); i++) {
                    // The loop stops at the first survey message either way; one matching the
                    // saved code starts nothing. When there are messages but no survey is started,
                    // the dialog is not offered here.
                    if (messages.get(i).getContextType().equals("SURVEY_CODE")) {
                        if (AppUtil.getStringToPrefs(nv.getContext().getApplicationContext(),
                                "surveyMessageCode") == null) {
                            message = messages.get(i);

                            // The survey loader replaces this task in the task field, so onStop
                            // can cancel it.
                            task = new SurveyLoader(messages.get(i).getContextCode()).execute();
                            break;
                        } else {
                            if (!AppUtil.getStringToPrefs(nv.getContext().getApplicationContext(),
                                    "surveyMessageCode").equals(
                                    String.valueOf(messages.get(i).getCode()))) {

                                message = messages.get(i);
                                task = new SurveyLoader(messages.get(i).getContextCode()).execute();
                                break;
                            } else {
                                break;
                            }
                        }
                    }
                }
            } else {
                // DashboardDialogClickListener sets "dialog_Shown" on either answer, so the dialog
                // keeps being offered until one is given. isDestroyed keeps it from opening on an
                // activity that is already torn down.
                if (getActivity() != null && !getActivity().getSharedPreferences("PREFERENCE",Context.MODE_PRIVATE).getBoolean("dialog_Shown",false) && !getActivity().isDestroyed() && getActivity() != null) {
                    CustomDialogModal.newInstance(getActivity(),getResources().getString(R.string.fcm_dialog_title), getResources().getString(R.string.fcm_dialog_label), "YES", "NO", CustomDialogModal.DialogType.ALERTCONFIRMATION, new DashboardDialogClickListener(DashboardScreen.this));
                }
            }
        }

    }

    /**
     * Loads details for one survey code and opens SurveyHome when the current time lies between
     * the survey start and the opt-in time plus auto_survey_time_duration minutes. Afterwards it
     * offers the notification dialog under the same "dialog_Shown" guard as MessageLoader.
     */
    private final class SurveyLoader extends AsyncTask<Void, Void, Object> {
        String surveyCode;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reset so a failed fetch leaves empty details rather than the previous survey's.
            surveyDetails = new SurveyDetails();
        }

        public SurveyLoader(String surveyCode) {
            this.surveyCode = surveyCode;
        }

        @Override
        protected Object doInBackground(Void... params) {
            return fetchSurvey();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            task = null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            task = null;

            // Any exception skips the survey screen but still reaches the dialog offer below.
            if (!(result instanceof PxException) && !(result instanceof Exception)) {
                if (surveyDetails != null) {

                    SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

                    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");

                    try {
                        // The opt-in time is read with "yyyy-MM-dd HH:mm:ss z" and the start time
                        // with "yyyy-MM-dd'T'HH:mm:ss.SSS". All compared values pass through
                        // inputFormat, so they are compared to the second. With a duration of 30,
                        // opt-in at 10:00 and start at 09:50, the survey opens for a current time
                        // from 09:50 through 10:30.
                        Date optedIn = inputFormat.parse(formatDate(surveyDetails.getOptedInDateTime(),inputFormat));
                        Date currdate = new Date();

                        String currentDate = inputFormat.format(currdate);

                        int time = getResources().getInteger(R.integer.auto_survey_time_duration);

                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(optedIn);
                        calendar.add(Calendar.MINUTE, time);

                        String newTime = inputFormat.format(calendar.getTime());
                        Date cDate = date.parse(formatDate(surveyDetails.getStartDateTime(),date));
                        String startDate = inputFormat.format(cDate);

                        if ((inputFormat.parse(newTime).after(inputFormat.parse(currentDate)) || inputFormat.parse(newTime).equals(inputFormat.parse(currentDate)))
                                && (inputFormat.parse(startDate).before(inputFormat.parse(currentDate)) || inputFormat.parse(startDate).equals(inputFormat.parse(currentDate)))) {

                            Intent intent = new Intent(nv.getContext().getApplicationContext(), SurveyHome.class);
                            intent.putExtra("surveyDetails", surveyDetails);
                            intent.putExtra("surveyMessage", message);
                            intent.putExtra("fromAccount", false);
                            startActivity(intent);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (getActivity() != null && !getActivity().getSharedPreferences("PREFERENCE",Context.MODE_PRIVATE).getBoolean("dialog_Shown",false) && !getActivity().isDestroyed() && getActivity() != null) {
                CustomDialogModal.newInstance(getActivity(),getResources().getString(R.string.fcm_dialog_title), getResources().getString(R.string.fcm_dialog_label), "YES", "NO", CustomDialogModal.DialogType.ALERTCONFIRMATION, new DashboardDialogClickListener(DashboardScreen.this));
            }
        }

        /**
         * An IOException is returned like the other failures, and surveyDetails keeps the empty
         * object set in onPreExecute.
         */
        private Object fetchSurvey() {
            try {
                surveyDetails = AppUtil.sPxAPI.getSurveyDetails(nv.getContext().getApplicationContext(), surveyCode);
            } catch (IOException e) {
                e.printStackTrace();
                return e;
            } catch (PxException e) {
                e.printStackTrace();
                return e;
            } catch (Exception e) {
                e.printStackTrace();
                return e;
            }
            return surveyDetails;
        }
    }

    /**
     * Setup runs before super.onResume, and the shared flag is set afterward, so later resumes of
     * this or another DashboardScreen skip setup while the flag stays true.
     */
    @Override
    public void onResume() {

        if (!Home.isHomeServiceCalled) {
            initialUISetup();
            Home.isHomeServiceCalled = true;
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Unregisters the GPS listener if no fix arrived, since only the first fix removes it.
        if (null != locationManager && null != locationListener) {
            locationManager.removeUpdates(locationListener);
            locationListener = null;
        }
        super.onDestroy();
    }

    /**
     * Records whether user info has arrived. performClick only runs while mobiledialog is showing,
     * which happens only after initialUISetup has created the button.
     */
    public void setRetrievedUserInfo(boolean retrieved) {
        userInfoRetrieved = retrieved;
        // resume the pending barcode click once the user info has arrived
        if (userInfoRetrieved && mobiledialog != null && mobiledialog.isShowing()) {
            mobiledialog.dismiss();
            checkinButton.performClick();
        }
    }

    /**
     * Starts a one-second countdown over remainingMilis. Each tick rewrites the disabled button
     * with the header, the short code (per shortcode_in_header) and the time left, and onFinish
     * restores the tap label. Each call stores its new timer in timer.
     */
    public void applytimer() {
        timer = new CountDownTimer(remainingMilis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Ticks after the fragment is detached are skipped, since getActivity would return
                // null.
                if (isAdded()) {
                    String stringShortCode;
                    StringBuilder checkinmessage = new StringBuilder();
                    Boolean isShowShortCodeInHeader = !((getActivity()).getString(R.string.shortcode_in_header)).equalsIgnoreCase("0");
                    // A saved per-location short code takes precedence over the main one.
                    if (AppUtil.getStringToPrefs(nv.getContext(), "loc_short_card_number") != null) {
                        stringShortCode = AppUtil.getStringToPrefs(nv.getContext(), "loc_short_card_number");
                    } else {
                        stringShortCode = AppUtil.getStringToPrefs(nv.getContext(), "short_card_number");
                    }

                    // 125000 ms left gives 2 minutes. 45000 ms gives 0, so seconds are shown
                    // instead: 45, with the seconds suffix.
                    long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
                    // A number of two or more digits gets a space after the prefix, and "%2d" pads
                    // a single digit with a space, so 12 and 5 both read prefix, space, number.
                    String valuefrompref1 = (String.valueOf(minutes).toString().trim().length() > 1) ? getActivity().getString(R.string.checkin_expiration_label_prefix) + " " : getActivity().getString(R.string.checkin_expiration_label_prefix);
                    String valuefrompref2 = getActivity().getString(R.string.checkin_expiration_label_suffix);

                    if (minutes < 1) {
                        minutes = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);
                        valuefrompref1 = (String.valueOf(minutes).toString().trim().length() > 1) ? getActivity().getString(R.string.checkin_expiration_label_prefix) + " " : getActivity().getString(R.string.checkin_expiration_label_prefix);
                        valuefrompref2 = getActivity().getString(R.string.checkin_expiration_label_suffix_seconds);
                    }

                    TextView exposureMessage = new TextView(nv.getContext());
                    SpannableString affiliationCode = new SpannableString(stringShortCode);
                    // getDimension returns pixels, and that number is used as the code's size
                    // multiplier.
                    affiliationCode.setSpan(new RelativeSizeSpan(getResources().getDimension(R.dimen.checkincode_fontsize)), 0, affiliationCode.length(), 0);
                    exposureMessage.append(getActivity().getString(R.string.check_in_header));
                    exposureMessage.append("\n");
                    exposureMessage.append("\n");
                    exposureMessage.append((isShowShortCodeInHeader) ? "" : affiliationCode);
                    exposureMessage.append("\n");
                    exposureMessage.append("\n");
                    exposureMessage.append(valuefrompref1 + String.format("%2d", minutes) + valuefrompref2);
                    checkinButton.setText(exposureMessage.getText());
                    checkinButton.setEnabled(false);

                    checkinInProgress = true;
                }
            }

            @Override
            public void onFinish() {

                // With GPS and a store list, the first store is named; otherwise the generic label
                // is set if the fragment is still attached. The button is enabled in both cases.
                if (gpsEnabled && nearbyStoreList != null) {
                    checkinButton.setText("Tap to check in to " + nearbyStoreList.get(0).getName() + "!");
                } else if (isAdded()) {
                    checkinButton.setText(getResources().getString(R.string.checkin_button_label));
                }
                checkinButton.setEnabled(true);

                checkinInProgress = false;
            }

        }.start();
    }

    /**
     * Label precedence: a positive matching reward balance, then the remaining-spend countdown,
     * then the maximum-spend text, then the plain text.
     */
    private void updateRewardLabel() {
        boolean flag = false;
        List<Balance> rewardbalance = accountInformation.getRewardBalances();
        String generictext;

        if (rewardbalance != null) {
            for (Balance b : rewardbalance) {
                // A reward balance counts when its wallet code equals rewardcode and its integer
                // part is above 0, so a balance of 0.5 does not.
                if (rewardcode == b.getWalletCode() && b.getBalance().intValue() > 0) {
                    flag = true;
                    break;
                }
            }
        }

        if (flag) {
            generictext = getResources().getString(R.string.generic_reward_label);
        } else if (spend > 0 && (spend >= percentage) ? true : false) {
            generictext = getResources().getString(R.string.generic_countdown_label_prefix)
                    + (int) (vspendmax - spend)
                    + getResources().getString(R.string.generic_countdown_label_suffix);
        } else if (getResources().getBoolean(R.bool.is_max_spend_value_required)) {
            generictext = getResources().getString(R.string.generic_label_prefix) + vspendmax
                    + getResources().getString(R.string.generic_label_suffix);
        } else {
            generictext = getResources().getString(R.string.generic_label_prefix)
                    + getResources().getString(R.string.generic_label_suffix);
        }

        genericText.setText(generictext);
    }

    /**
     * Picks the overlay image by credit count and offer state: the tb_0reward names without an
     * offer and tb_1reward with one, for counts 0 to 5; other counts leave the image as it was.
     * With an offer, is_reward_overlay_text_enabled, and a saved month and day, the month
     * abbreviation and the day are drawn over it.
     */
    private void showRewardOverlay(int vspendval, Boolean vfivedaysval, String expodayval, String expodateval) {

        TextView overlayvalue = (TextView) nv.findViewById(R.id.generic_message_offer_img);

        if (!vfivedaysval) {
            overlayvalue.setVisibility(View.GONE);
            int resId;
            switch (vspendval) {
                case 0:
                    resId = getResources().getIdentifier("tb_0reward0credit_forapp", "drawable", nv.getContext().getPackageName());
                    customImg.setImageResource(resId);
                    break;
                case 1:
                    resId = getResources().getIdentifier("tb_0reward1credit_forapp", "drawable", nv.getContext().getPackageName());
                    customImg.setImageResource(resId);
                    break;
                case 2:
                    resId = getResources().getIdentifier("tb_0reward2credit_forapp", "drawable", nv.getContext().getPackageName());
                    customImg.setImageResource(resId);
                    break;
                case 3:
                    resId = getResources().getIdentifier("tb_0reward3credit_forapp", "drawable", nv.getContext().getPackageName());
                    customImg.setImageResource(resId);
                    break;
                case 4:
                    resId = getResources().getIdentifier("tb_0reward4credit_forapp", "drawable", nv.getContext().getPackageName());
                    customImg.setImageResource(resId);
                    break;
                case 5:
                    resId = getResources().getIdentifier("tb_0reward5credit_forapp", "drawable", nv.getContext().getPackageName());
                    customImg.setImageResource(resId);
                    break;
            }
        } else {
            try {
                Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "overlay_date_font.ttf");
                overlayvalue.setTypeface(face);
            } catch (Exception e) {
                Log.d("Font face exception", "" + e);
            }
            int textMonthSize = getResources().getDimensionPixelSize(R.dimen.overlay_text_month_size);
            int textDaySize = getResources().getDimensionPixelSize(R.dimen.overlay_text_day_size);
            int textMonthSizeTab = getResources().getDimensionPixelSize(R.dimen.overlay_text_month_size_tab);
            int textDaySizeTab = getResources().getDimensionPixelSize(R.dimen.overlay_text_day_size_tab);

            if (getResources().getBoolean(R.bool.is_reward_overlay_text_enabled)) {
                if (!TextUtils.isEmpty(expodayval) && !TextUtils.isEmpty(expodateval)) {
                    // expodayval holds the month number saved by AccountInfoLoader, so "07" gives
                    // "JUL".
                    String month = getMonth(Integer.parseInt(expodayval));
                    overlayvalue.setVisibility(View.VISIBLE);
                    DisplayMetrics metrics = getResources().getDisplayMetrics();

                    SpannableString monthnew = new SpannableString(month);
                    SpannableString daynew = new SpannableString(expodateval);
                    int widthPixels = metrics.widthPixels;
                    int heightPixels = metrics.heightPixels;

                    // Screens of at least 800 by 1280 pixels get the tablet text sizes, fixed
                    // padding and a tilt of 26 degrees about X and 5 about Y. The values are
                    // current display pixels, which swap with orientation.
                    if(widthPixels >= 800 && heightPixels >= 1280) {
                        monthnew.setSpan(new AbsoluteSizeSpan(textMonthSizeTab), 0, month.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        daynew.setSpan(new AbsoluteSizeSpan(textDaySizeTab), 0, expodateval.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        overlayvalue.setPadding(0,260,90,0);

                        overlayvalue.setRotationX(26);
                        overlayvalue.setRotationY(5);
                    }
                    else {
                        monthnew.setSpan(new AbsoluteSizeSpan(textMonthSize), 0, month.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        daynew.setSpan(new AbsoluteSizeSpan(textDaySize), 0, expodateval.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }

                    // Month above day, with the day line starting with a space.
                    overlayvalue.setText(TextUtils.concat(monthnew, "\n", " ", daynew));
                }
            }

            int resId;
            switch (vspendval) {
                case 0:
                    resId = getResources().getIdentifier("tb_1reward0credit_forapp", "drawable", nv.getContext().getPackageName());
                    customImg.setImageResource(resId);
                    break;
                case 1:
                    resId = getResources().getIdentifier("tb_1reward1credit_forapp", "drawable", nv.getContext().getPackageName());
                    customImg.setImageResource(resId);
                    break;
                case 2:
                    resId = getResources().getIdentifier("tb_1reward2credit_forapp", "drawable", nv.getContext().getPackageName());
                    customImg.setImageResource(resId);
                    break;
                case 3:
                    resId = getResources().getIdentifier("tb_1reward3credit_forapp", "drawable", nv.getContext().getPackageName());
                    customImg.setImageResource(resId);
                    break;
                case 4:
                    resId = getResources().getIdentifier("tb_1reward4credit_forapp", "drawable", nv.getContext().getPackageName());
                    customImg.setImageResource(resId);
                    break;
                case 5:
                    resId = getResources().getIdentifier("tb_1reward5credit_forapp", "drawable", nv.getContext().getPackageName());
                    customImg.setImageResource(resId);
                    break;
            }
        }
    }
}
