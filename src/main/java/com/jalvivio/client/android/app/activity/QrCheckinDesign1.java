/*
 * Shows a QR code or CODE_128 barcode built from a configured prefix, the user's card or mobile
 * number and a suffix, with a countdown for the current check-in code below it. onCreate lays out
 * the views and encodes the image. With GPS on it also looks up nearby stores through
 * NearbyStoreTask. It then shows an error, the expired state, or a countdown started by
 * applytimer. CheckinTask calls the check-in API off the main thread, saves the returned short
 * code and expiry in preferences and shared fields, and restarts the countdown with the new
 * interval. Countdowns are TimerCountDownTimer objects kept in the static stringTimerHashMap so
 * they outlive the activity; their ticks and finish post TimerMessages to messageHandler, which
 * redraws only for activeTimer.
 */
package com.jalvivio.client.android.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.jalvivio.client.android.api.CheckinReply;
import com.jalvivio.client.android.api.JalvivioAPI;
import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.api.exception.PxAlreadyCheckedInException;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.constants.IntentExtraKeys;
import com.jalvivio.client.android.app.util.AppUtil;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Relies on inherited fields such as frameLayout, titleTextView, homeButton, mDrawerLayout,
 * btn_drawerIcon, customTitleView and currentPosition for the shell around this screen's content.
 */
public class QrCheckinDesign1 extends DrawerActivity {

    /**
     * Message.what value that TimerCountDownTimer uses for both tick and finish messages;
     * messageHandler ignores any other value.
     */
    public static final int UPDATE_TIMER = 1;
    /**
     * Intent extra keys read in onCreate: ERROR_MESSAGE selects the error layout,
     * IS_STORE_INFO_CHECKIN lets the intent's code be read even while a timer runs, and GROUP_CODE
     * keys the timer map.
     */
    public static final String ERROR_MESSAGE = "ErrorMessage";
    public static final String IS_STORE_INFO_CHECKIN = "IsStoreInfoCheckin";
    public static final String GROUP_CODE = "GroupCode";
    /**
     * Set true on each tick unless the creating instance was a store-info check-in, and set false
     * on finish; onCreate reads the intent's check-in code only while this is false, or for a
     * store-info check-in.
     */
    public static boolean isCheckInTimerRunning;
    /**
     * Set by CheckinTask to true when a check-in is made without GPS or without a selected store,
     * and cleared when any timer finishes.
     */
    public static boolean isCropCheckInTimerRunning;
    /**
     * Static, so it outlives the activity. Running timers keyed by group code (or lastCheckinCode) survive
     * leaving and reopening the screen, and later instances rebind to them.
     */
    public static HashMap<String, TimerUIInfo> stringTimerHashMap;
    /**
     * Code of the latest check-in, shared by all instances; applytimer keys the map with it when
     * groupCode is empty, and getCheckincode falls back to it.
     */
    static String lastCheckinCode;
    protected int width1 = 0;
    protected int height1 = 0;
    Dialog validSelectionDialog;
    boolean isDesign1Enabled;
    Integer storeIndex;
    String groupCode;
    LocationManager locationManager;
    LocationListener locationListener;
    Location lastLocation;
    List<Store> nearbyStores;
    int horizontalMargin;
    int verticalMargin;
    int qrImageWidth;
    int qrImageHeight;
    RelativeLayout topLayout;
    QRCodeEncoder qrCodeEncoder;
    LinearLayout checkinLayout;
    ImageView qrCodeImage;
    Typeface primaryTypeface;
    Typeface secondaryTypeface;
    String shortCardNumber = null;
    String printedCardNumber;
    boolean cardPrinted = false;
    /**
     * When false at the end of CheckinTask.onPostExecute, applytimer is called; it is set true
     * wherever a timer was just started or an error shown, so that call is skipped.
     */
    Boolean timerPending = false;
    Date checkinTime;
    Calendar expiryCalendar;
    Calendar nowCalendar;
    Date currentDate;
    /**
     * Search radius passed to nearbyLocations, parsed from the check_in_distance resource in
     * onCreate.
     */
    double checkinDistance = 0.0;
    Location taskLocation;
    View taskView;
    String checkinCode;
    String homeErrorMessage;
    boolean toastError;
    String locationStoreGroupCode;
    boolean isGifAvailable;
    protected int orientation;
    TextView codeValidText;
    private TextView checkinCodeText;
    private TextView checkinTestTwo;
    private TextView checkinTextOne;
    private Handler uiHandler;
    private Store selectedStore = null;
    /**
     * Timer whose messages messageHandler draws; messages from any other timer that still holds
     * this handler are dropped.
     */
    private TimerCountDownTimer activeTimer;
    private boolean gpsEnabled = false;
    private boolean skipCheckin = false;
    private String errorMessage;
    /**
     * Timer created by this instance in applytimer; NearbyStoreTask cancels it before repeating a
     * check-in, and an already-checked-in reply clears timerPending only while it is null.
     */
    private TimerCountDownTimer currentTimer;
    private boolean isStoreInfoCheckin;
    /**
     * Countdown length in milliseconds: read from the auto_interval extra, set from the reply's
     * expiry by CheckinTask, and shortened by applytimer.
     */
    private long autoInterval;
    private TextView cardNumberText2;
    /**
     * Stores found by NearbyStoreTask; stays null while no lookup has returned stores, which
     * CheckinTask uses to choose how to reset the view after an error.
     */
    List<Store> storeList = null;

    /**
     * Built during construction, so the no-argument Handler binds to the main thread's looper.
     * Views are looked up again for each message, and the handler returns early when the layout
     * has no codevalidtext.
     */
    @SuppressLint("HandlerLeak")
    final Handler messageHandler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
            if (message.what == UPDATE_TIMER) {
                QrCheckinDesign1.this.runOnUiThread(new Runnable() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public final void run() {
                        TextView codeValidText = (TextView) QrCheckinDesign1.this.findViewById(R.id.codevalidtext);
                        TextView checkinCodeText = (TextView) QrCheckinDesign1.this.findViewById(R.id.checkincodetext);
                        TextView checkinTestTwo = (TextView) QrCheckinDesign1.this.findViewById(R.id.checkintesttwo);
                        TextView checkinTextOne = (TextView) QrCheckinDesign1.this.findViewById(R.id.checkintextone);
                        if (codeValidText == null) {
                            return;
                        }
                        TimerMessage timerMessage = (TimerMessage) message.obj;
                        if (timerMessage != null) {
                            // Only the timer bound to this screen may redraw it; a finished or
                            // older timer that still holds this handler is ignored.
                            if (activeTimer != null && activeTimer == timerMessage.timer) {
                                // onFinish sends the codeexpired string as the text, so text
                                // equality is what tells the finish message apart from a tick.
                                if (timerMessage.text.equalsIgnoreCase(getResources().getString(R.string.codeexpired))) {
                                    checkinTestTwo.setVisibility(View.INVISIBLE);
                                    checkinTextOne.setVisibility(View.INVISIBLE);
                                    checkinLayout.setBackgroundResource(R.drawable.activity_bottom_dull_curve);
                                    checkinCodeText.setText(getResources().getString(R.string.codeexpired));
                                    setspanString();
                                    checkinCodeText.setEnabled(true);
                                } else {
                                    // Tick case: with time 4, the valid line reads the
                                    // codevalidtext string, a space, 4, and the tick's unit text
                                    // with no space before it. The code line shows checkincodetext
                                    // plus the message's code.
                                    checkinTestTwo.setVisibility(View.VISIBLE);
                                    checkinTextOne.setVisibility(View.VISIBLE);
                                    checkinLayout.setBackgroundResource(R.drawable.activity_bottom_curve);
                                    codeValidText.setText
                                            (getResources().getString(R.string.codevalidtext) + " "
                                                    + timerMessage.time + timerMessage.text);
                                    checkinCodeText.setText(getResources().getString(R.string.checkincodetext) + " " + timerMessage.code);
                                    // The code line stays disabled while counting and is enabled
                                    // again in the expired state; timerPending stays true so a
                                    // finishing CheckinTask does not start another timer.
                                    checkinCodeText.setEnabled(false);
                                    timerPending = true;
                                }
                            }
                        }
                    }
                });
            }
            super.handleMessage(message);
        }
    };

    /**
     * Starts a countdown for the current code, or reattaches to one that is already running. The
     * first call stores the start time in prefs. A later call shrinks autoInterval by the time
     * elapsed since that start, if the elapsed time is smaller. For example, with autoInterval
     * 600000 and a start 120000 ms ago, autoInterval becomes 480000.
     */
    public void applytimer() {
        // startTime is saved once as a decimal millisecond string; later calls parse it back to
        // measure how long ago the first countdown began.
        String startime = AppUtil.getStringToPrefs(QrCheckinDesign1.this, "startTime");
        if (startime == null) {
            AppUtil.saveStringToPrefs(QrCheckinDesign1.this, "startTime", "" + System.currentTimeMillis());
        } else {
            long startTime = Long.parseLong(AppUtil.getStringToPrefs(QrCheckinDesign1.this, "startTime"));
            long diff = System.currentTimeMillis() - startTime;
            // If the elapsed time has already reached autoInterval, autoInterval is left unchanged
            // rather than dropping to zero or below.
            if (diff < autoInterval) {
                autoInterval = autoInterval - diff;
            }

        }
        // Reattach path: the running timer keeps its own remaining time, so the autoInterval
        // computed above is not used; only its handler and activity are pointed at this instance.
        if (!TextUtils.isEmpty(groupCode) && stringTimerHashMap.containsKey(groupCode) && stringTimerHashMap.get(groupCode) != null) {
            activeTimer = stringTimerHashMap.get(groupCode).countDownTimer;
            activeTimer.uiHandler = messageHandler;
            activeTimer.activity = QrCheckinDesign1.this;
        } else {
            // A new timer is keyed by groupCode, or by lastCheckinCode when groupCode is empty. An autoInterval
            // of 0, the default when the intent lacks auto_interval, makes CountDownTimer finish
            // at once and show the expired state.
            currentTimer = new TimerCountDownTimer(autoInterval, lastCheckinCode, this);
            // activeTimer must point at the new timer, or messageHandler would drop its ticks.
            activeTimer = currentTimer;
            stringTimerHashMap.put(TextUtils.isEmpty(groupCode) ? lastCheckinCode : groupCode, new TimerUIInfo(currentTimer, QrCheckinDesign1.this));
            // The entry just stored was built with this instance's messageHandler, so this picks
            // that handler up.
            if (uiHandler == null) {
                TimerUIInfo timerUIInfo = stringTimerHashMap.get(TextUtils.isEmpty(groupCode) ? lastCheckinCode : groupCode);
                uiHandler = timerUIInfo.handler;
            }
            // uiHandler is this instance's messageHandler, taken from the map entry, so the new
            // timer's ticks reach messageHandler and pass its activeTimer check.
            currentTimer.uiHandler = uiHandler;
            currentTimer.start();
        }
    }

    /**
     * Final Checkin Functionality Method
     **/
    public void checkinFunctionality() {
        // With GPS off or no store chosen, a local expiry ten minutes ahead is saved under
        // checkintime; at 12:00 it stores 12:10 in milliseconds, and currentDate becomes 12:00.
        if (!gpsEnabled || selectedStore == null) {
            expiryCalendar = Calendar.getInstance();
            nowCalendar = Calendar.getInstance();
            expiryCalendar.add(Calendar.MINUTE, 10);
            checkinTime = expiryCalendar.getTime();
            currentDate = nowCalendar.getTime();
            AppUtil.saveDateToPrefs(customTitleView.getContext(), "checkintime", checkinTime.getTime());
        }
        // The visible check-in, with a progress dialog, starts before the checks below, which only
        // adjust preferences and may start a second one.
        cardPrinted = true;
        AppUtil.saveStringToPrefs(customTitleView.getContext(), "printed_card_number", printedCardNumber);
        new CheckinTask(customTitleView, true).execute();
        if (!skipCheckin) {
            // Zero means no saved expiry; onCreate writes zero when GPS is on.
            if (AppUtil.getDateToPrefs(customTitleView.getContext(), "checkintime") != 0L) {
                checkinTime =
                        new Date(AppUtil.getDateToPrefs(customTitleView.getContext(), "checkintime"));
                // currentDate is the moment of the last calendar refresh here or in onCreate, so
                // the saved checkin text is cleared only when that moment lies past the stored
                // expiry.
                if (currentDate.getTime() > checkinTime.getTime()) {
                    AppUtil.saveStringToPrefs(customTitleView.getContext(), "checkin", null);
                }
            }
            // A second CheckinTask without a dialog runs when a corporate check-in flag is saved
            // and either GPS is off or no stores are known, so two tasks can run at once.
            if (!gpsEnabled || (storeList == null)) {
                if (AppUtil.getStringToPrefs(customTitleView.getContext(), "corporate_checkin") != null) {
                    new CheckinTask(customTitleView, false).execute();
                }
            }
        }
    }

    /**
     * Countdown length in milliseconds as last set by onCreate, applytimer or CheckinTask; not the
     * live remaining time of a running timer.
     */
    public long getAutoInterval() {
        return autoInterval;
    }

    /**
     * Falls back to lastCheckinCode when no code has been set on this instance.
     */
    public String getCheckincode() {
        return !TextUtils.isEmpty(checkinCode) ? checkinCode : lastCheckinCode;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        currentPosition = -1;
    }

    /**
     * Builds the screen in one pass: layout and fonts, title and home button, API object and card
     * number, an optional GPS store lookup, the QR or barcode image, and finally the check-in
     * area.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        assert inflater != null;
        // Inflated without a parent and added at index 0 of the inherited frameLayout, beneath any
        // children it already has.
        View contentView = inflater.inflate(R.layout.activity_qr_checkin_screen, null, false);
        frameLayout.addView(contentView, 0);
        // Restores the shared API object saved by onSaveInstanceState, replacing whatever
        // AppUtil.sPxAPI held.
        if (savedInstanceState != null && savedInstanceState.containsKey(IntentExtraKeys.PXCONTEXT_EXTRA)) {
            AppUtil.sPxAPI = (JalvivioAPI) savedInstanceState.getSerializable(IntentExtraKeys.PXCONTEXT_EXTRA);
        }
        // Created once per process; every later instance shares this map and the timers in it.
        if (stringTimerHashMap == null) {
            stringTimerHashMap = new HashMap<>();
        }
        // Null when the intent has no GroupCode extra; the reuse loop further down may replace it
        // with a running timer's key.
        groupCode = getIntent().getStringExtra(GROUP_CODE);
        storeIndex = AppUtil.getIntegerToPrefs(QrCheckinDesign1.this, "storeindex");
        StringBuilder result = new StringBuilder();
        result.append(groupCode);
        orientation = Utilz.getOrientation(QrCheckinDesign1.this);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        assert windowManager != null;
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        width1 = displayMetrics.widthPixels;
        height1 = displayMetrics.heightPixels;
        // Margins scale with the inherited width and height fields; width 1080 gives (int) 16.52 =
        // 16, and height 1920 gives (int) 17.09 = 17.
        horizontalMargin = (int) (width * 0.0153);
        verticalMargin = (int) (height * 0.0089);
        topLayout = (RelativeLayout) findViewById(R.id.rllay1110);
        checkinLayout = (LinearLayout) findViewById(R.id.laycheckin);
        qrCodeImage = (ImageView) findViewById(R.id.imgqrcode);
        if (codeValidText == null) {
            codeValidText = (TextView) findViewById(R.id.codevalidtext);
        }

        if (checkinCodeText == null) {
            checkinCodeText = (TextView) findViewById(R.id.checkincodetext);
        }
        if (checkinTestTwo == null) {
            checkinTestTwo = (TextView) findViewById(R.id.checkintesttwo);
        }
        if (checkinTextOne == null) {
            checkinTextOne = (TextView) findViewById(R.id.checkintextone);
        }
        if (cardNumberText2 == null) {
            cardNumberText2 = (TextView) findViewById(R.id.tvcardnmobinumber);
        }
        // The casts need topLayout, codeValidText and checkinLayout to sit in LinearLayouts and
        // cardNumberText2 in a RelativeLayout; any other parent type throws ClassCastException
        // here.
        LinearLayout.LayoutParams qrImageParams =
                (LinearLayout.LayoutParams) topLayout.getLayoutParams();
        RelativeLayout.LayoutParams phoneNumberTextParams =
                (RelativeLayout.LayoutParams) cardNumberText2.getLayoutParams();
        LinearLayout.LayoutParams validTextParams =
                (LinearLayout.LayoutParams) codeValidText.getLayoutParams();
        // The QR container and the check-in box each get side margins of five horizontal margins,
        // which is 80 px when the margin is 16.
        qrImageParams.setMargins(horizontalMargin * 5, 0,
                horizontalMargin * 5, 0);
        topLayout.setLayoutParams(qrImageParams);
        LinearLayout.LayoutParams checkInLayoutParams =
                (LinearLayout.LayoutParams) checkinLayout.getLayoutParams();
        checkInLayoutParams.setMargins(horizontalMargin * 5,
                0, horizontalMargin * 5, 0);
        checkinLayout.setLayoutParams(checkInLayoutParams);
        validTextParams.setMargins(0, verticalMargin, 0, 0);
        codeValidText.setLayoutParams(validTextParams);
        phoneNumberTextParams.setMargins(0, verticalMargin * 2, 0,
                verticalMargin * 2);
        cardNumberText2.setLayoutParams(phoneNumberTextParams);
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.screenBrightness = 1F; // full brightness so the code can be scanned
        getWindow().setAttributes(attrs);
        // Together, isDesign1Enabled and isGifAvailable make CheckinTask use the animated dialog
        // instead of a ProgressDialog; that dialog is built here once and reused by every task.
        isGifAvailable = AppUtil.isGifAvaialble(QrCheckinDesign1.this);
        isDesign1Enabled = getResources().getBoolean(R.bool.is_design1_enabled);
        validSelectionDialog = AppUtil.showValidSelectionDialog(QrCheckinDesign1.this);
        String primaryFontAsset = getResources().getString(R.string.primary_font);
        String secondaryFontAsset = getResources().getString(R.string.secondary_font);
        AssetManager am = getResources().getAssets();
        // The asset is opened only to confirm it exists, then closed; a missing or unreadable font
        // throws, is printed, and leaves the default typeface. Each font has its own try block, so
        // one failing does not skip the other.
        try {
            if (!TextUtils.isEmpty(primaryFontAsset)) {
                InputStream primaryStream = am.open(primaryFontAsset);
                if (primaryStream != null) {
                    primaryStream.close();
                    primaryTypeface =
                            Typeface.createFromAsset(getAssets(), primaryFontAsset);
                    //Using Primary Font for title, code and card number
                    titleTextView.setTypeface(primaryTypeface);
                    checkinCodeText.setTypeface(primaryTypeface);
                    cardNumberText2.setTypeface(primaryTypeface);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (!TextUtils.isEmpty(secondaryFontAsset)) {
                InputStream secondaryStream = am.open(secondaryFontAsset);
                if (secondaryStream != null) {
                    secondaryStream.close();
                    secondaryTypeface = Typeface.createFromAsset(getAssets(),
                            secondaryFontAsset);
                    //Using Secondary Font in some layout fields
                    checkinTextOne.setTypeface(secondaryTypeface);
                    checkinTestTwo.setTypeface(secondaryTypeface);
                    codeValidText.setTypeface(secondaryTypeface);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The drawer stays locked closed and its icon is hidden, leaving the home button as the
        // way out of this screen.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        Intent intent = getIntent();
        if (getActionBar() != null) {
            getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent_color)));
        }
        // The intent's title extra overrides the default qrcheckin_title text.
        if (intent.getStringExtra("title") != null) {
            titleTextView.setText(intent.getStringExtra("title"));
        } else {
            titleTextView.setText(getResources().getString(R.string.qrcheckin_title));
        }
        titleTextView.setTextColor(getResources().getColor(R.color.primary_color));
        // The home button resets the inherited currentPosition to -1 before going home, as
        // onBackPressed does.
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPosition = -1;
                AppUtil.navigateHomeScreen(QrCheckinDesign1.this);
            }
        });
        btn_drawerIcon.setVisibility(View.GONE);
        homeButton.setVisibility(View.VISIBLE);
        // The shared API object is built from the application context when neither the process nor
        // the saved state supplied one.
        if (AppUtil.sPxAPI == null) {
            AppUtil.sPxAPI = AppUtil.makeJalvivioAPI(getApplicationContext());
        }
        // printedCardNumber comes from the token; checkinFunctionality saves it to prefs, and
        // NearbyStoreTask compares it with loc_printed_card_number.
        if (AppUtil.sPxAPI.getTokenInfo() != null) {
            if (AppUtil.sPxAPI.getTokenInfo().getPrintedCardNumber() != null) {
                printedCardNumber = AppUtil.sPxAPI.getTokenInfo().getPrintedCardNumber();
            }
        }
        // Group code sent with the nearby-store searches made by the location listener and by
        // NearbyStoreTask.
        locationStoreGroupCode = AppUtil.getLocationStoreGroupCode(customTitleView.getContext());
        expiryCalendar = Calendar.getInstance();
        nowCalendar = Calendar.getInstance();
        currentDate = nowCalendar.getTime();
        Intent bundle = getIntent();
        errorMessage = bundle.getStringExtra(ERROR_MESSAGE);
        // A missing auto_interval extra leaves 0, which makes the timer from applytimer finish at
        // once.
        autoInterval = bundle.getLongExtra("auto_interval", 0);
        toastError = bundle.getBooleanExtra("toastErrorMessage", false);
        isStoreInfoCheckin = bundle.getBooleanExtra(IS_STORE_INFO_CHECKIN, false);
        // While another check-in timer runs, outside a store-info check-in, the intent's code and
        // home error are ignored. checkinCode stays empty, so the loop further down reuses a
        // running timer.
        if (isStoreInfoCheckin || !isCheckInTimerRunning) {
            checkinCode = bundle.getStringExtra("checkincode");
            homeErrorMessage = bundle.getStringExtra("errorhome");
        }

        // Overwrites the shared lastCheckinCode, with null when the intent gave no code.
        lastCheckinCode = checkinCode;
        if (AppUtil.getStringToPrefs(customTitleView.getContext(), "printed_card_number") == null) {
            cardPrinted = false;
        }
        // timerPending starts true, so a CheckinTask whose reply branches do not clear it will not
        // start a timer.
        timerPending = true;
        // The check_in_distance resource must hold a decimal number, or parseDouble throws.
        checkinDistance = Double.parseDouble(getResources().getString(R.string.check_in_distance));

        // setspanString sets a SpannableString whose text equals taptocheckin, so this check
        // matches plain and spanned tap text alike. Before checking in, the map entry for
        // groupCode, if any, is pointed at this instance so later ticks update this screen.
        codeValidText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (codeValidText.getText().toString().equals(getResources().getString(R.string.taptocheckin))) {
                    TimerUIInfo uiInfo = stringTimerHashMap.get(groupCode);
                    if (uiInfo != null) {
                        TimerCountDownTimer timer = uiInfo.countDownTimer;
                        timer.activity = QrCheckinDesign1.this;
                        timer.uiHandler = messageHandler;
                    }
                    checkinFunctionality();

                }
            }
        });

        if (selectedStore != null) {
            if (AppUtil.sPxAPI.getShortCardNumberForLocation(customTitleView.getContext(),
                    selectedStore.getCode()) == null) {
                cardPrinted = false;
            }
        }

        // With no short card number for the corp key, the corporate check-in flag is cleared.
        if (!gpsEnabled) {
            if (AppUtil.sPxAPI.getShortCardNumberForLocation(customTitleView.getContext(), "corp") == null) {
                AppUtil.saveStringToPrefs(customTitleView.getContext(), "corporate_checkin", null);
            }
        }

        lastLocation = null;
        locationManager = (LocationManager) customTitleView.getContext().
                getSystemService(Context.LOCATION_SERVICE);
        assert locationManager != null;
        // With GPS on, the saved local expiry is reset to zero, so checkinFunctionality does not
        // compare against an old one.
        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (gpsEnabled) {
            AppUtil.saveDateToPrefs(customTitleView.getContext(), "checkintime", 0L);
            try {
                // Without a stored last location, the best known fix is used for the store search,
                // and a listener waits for a fresh GPS fix.
                lastLocation = AppUtil.getMyLastLocation(customTitleView.getContext());
                if (lastLocation == null) {
                    locationManager = (LocationManager)
                            customTitleView.getContext().getSystemService(Context.LOCATION_SERVICE);
                    lastLocation = AppUtil.getBestLocation(customTitleView.getContext(), locationManager);
                    final View view1 = customTitleView;
                    locationListener = new LocationListener() {

                        @Override
                        public final void onLocationChanged(Location location) {
                            // The listener unregisters itself on its first fix; if no fix ever
                            // arrives, onDestroy removes it.
                            if (locationManager != null && locationListener != null) {
                                locationManager.removeUpdates(locationListener);
                                locationListener = null;
                            }
                            lastLocation = location;
                            AppUtil.updateMyLocation(view1.getContext(),
                                    lastLocation.getLatitude(), lastLocation.getLongitude());
                            try {
                                // The search runs inside the callback, on the thread that
                                // registered the listener, and a failure simply ends the callback.
                                nearbyStores = AppUtil.sPxAPI.nearbyLocations(view1.getContext(),
                                        lastLocation.getLatitude(), lastLocation.getLongitude(),
                                        checkinDistance, null, locationStoreGroupCode);
                            } catch (Exception exp) {
                                new StringBuilder().append(exp.getMessage());
                                return;
                            }
                            // storeList is replaced only when it already holds stores, so this fix
                            // does not fill a null or empty list.
                            if (storeList != null) {
                                if (storeList.size() > 0) {
                                    storeList = nearbyStores;
                                }
                            }
                        }

                        @Override
                        public final void onProviderDisabled(String s) {
                        }

                        @Override
                        public final void onProviderEnabled(String s) {
                        }

                        @Override
                        public final void onStatusChanged(String s, int i, Bundle bundle) {
                        }
                    };
                    // A minimum time and distance of 0 ask for each update as soon as the provider
                    // has one.
                    locationManager.requestLocationUpdates
                            (LocationManager.GPS_PROVIDER, 0, 0, locationListener);
                }
                // Started even if lastLocation is still null; fetchNearbyStores then catches the
                // resulting exception, and onPostExecute returns without changes.
                new NearbyStoreTask(lastLocation, customTitleView).execute();
            } catch (Exception ex) {
                new StringBuilder().append(ex);
            }
        }
        // qrData is prefix + number + suffix; which number is used depends on
        // is_mobile_number_enabled and on a saved mobile_number.
        String qrcodePrefix = getResources().getString(R.string.qrcode_prefix);
        String qrcodeSuffix = getResources().getString(R.string.qrcode_suffix);
        String phoneNumber = "";
        if (AppUtil.sPxAPI != null) {
            if (AppUtil.sPxAPI.getTokenInfo() != null) {
                phoneNumber = AppUtil.sPxAPI.getTokenInfo().getPrintedCardNumber();
            }
            cardNumberText2.setText(phoneNumber);
        }
        String qrData = "";
        // Find screen dimensions
        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        assert manager != null;
        Display display = manager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int width = point.x;
        int height = point.y;
        int smallerDimension = width < height ? width : height;
        // With mobile numbers enabled but none saved, the token's printed card number is encoded,
        // and a toast reports it unless the intent asked to suppress error toasts.
        if (getResources().getBoolean(R.bool.is_mobile_number_enabled)) {
            if (AppUtil.getStringToPrefs(QrCheckinDesign1.this, "mobile_number") == null) {
                qrData = qrcodePrefix + phoneNumber + qrcodeSuffix;
                cardNumberText2.setText(phoneNumber);
                if (!toastError) {
                    Toast.makeText(QrCheckinDesign1.this, "No phone number found", Toast.LENGTH_SHORT).show();
                }
            } else {
                phoneNumber = AppUtil.getStringToPrefs(QrCheckinDesign1.this, "mobile_number");
                qrData = qrcodePrefix + phoneNumber + qrcodeSuffix;
                cardNumberText2.setText(qrData);
            }
        } else {
            qrData = qrcodePrefix + phoneNumber + qrcodeSuffix;
            cardNumberText2.setText(qrData);
        }
        // The homescreen_button_feature resource picks the symbol, ignoring case: qrcode or
        // qrcheckin give a square QR code, and barcode or barcheckin give a CODE_128 barcode.
        String qrCodeFeature = getResources().getString(R.string.homescreen_button_feature);
        int qrPixelSize;
        if (qrCodeFeature.equalsIgnoreCase("qrcode") || qrCodeFeature.equalsIgnoreCase("qrcheckin")) {
            //noinspection ConstantConditions
            if (getResources().getDimension(R.dimen.qrcheckin_image_width) != 0) {
                // A nonzero dimen fixes the QR side; both sides use the same width dimen, so the
                // image stays square.
                qrImageWidth = getResources().getDimensionPixelSize(R.dimen.qrcheckin_image_width);
                qrImageHeight = getResources().getDimensionPixelSize(R.dimen.qrcheckin_image_width);
            } else {
                // With no fixed size, the QR side is three quarters of the smaller screen side; a
                // 1080 x 1920 display gives 810 px.
                qrPixelSize = smallerDimension * 3 / 4;
                qrImageWidth = qrPixelSize;
                qrImageHeight = qrPixelSize;
            }
            qrCodeEncoder = new QRCodeEncoder(qrData, null,
                    BarcodeFormat.QR_CODE.toString(), qrImageWidth, qrImageHeight);
        }
        else if (qrCodeFeature.equalsIgnoreCase("barcode") || qrCodeFeature.equalsIgnoreCase("barcheckin")) {
            //noinspection ConstantConditions
            if (getResources().getDimension(R.dimen.qr_or_barcode_image_width) != 0) {
                // A fixed barcode width gets a height of a third of it; 900 px gives 300 px.
                qrImageWidth = getResources().getDimensionPixelSize(R.dimen.qr_or_barcode_image_width);
                qrImageHeight = qrImageWidth / 3;
            } else {
                // Otherwise the height is 80 dp in pixels and the width is the smaller side minus
                // that height; with 1080 and 240 px, the width is 840.
                qrImageHeight = AppUtil.dpToPixel(QrCheckinDesign1.this, 80);
                qrImageWidth = smallerDimension - qrImageHeight;
            }
            qrCodeEncoder = new QRCodeEncoder(qrData, null,
                    BarcodeFormat.CODE_128.toString(), qrImageWidth, qrImageHeight);
        }
        // A WriterException from encoding is printed, and the image stays as the layout defines
        // it.
        try {
            Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
            qrCodeImage.setImageBitmap(bitmap);
            qrCodeImage.setVisibility(View.VISIBLE);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        //Show CheckIn Details or Error Message
        if (!TextUtils.isEmpty(errorMessage)) {
            int msgLength = errorMessage.length();
            // An intent error replaces the countdown. Messages over 20 characters use 12 sp text,
            // so a 25-character message is shown at 12 sp, and shorter ones at 18 sp.
            if (msgLength > 20) {
                checkinCodeText.setTextSize(12.0f);
            } else {
                checkinCodeText.setTextSize(18.0f);
            }
            checkinCodeText.setText(errorMessage);
            checkinTextOne.setVisibility(View.INVISIBLE);
            checkinTestTwo.setVisibility(View.INVISIBLE);
            codeValidText.setText(getResources().getString(R.string.taptocheckin));
            checkinLayout.setBackgroundResource(R.drawable.activity_bottom_dull_curve);
            setspanString();
        } else {
            checkinCodeText.setTextSize(18.0f);
            // Without a code from the intent, reuse the first running timer keyed by a short code
            if (TextUtils.isEmpty(checkinCode) && stringTimerHashMap != null) {
                // The first non-empty key of at most five characters becomes both checkinCode and
                // groupCode. HashMap order is unspecified, so when several keys qualify, any one
                // of them may be picked.
                Set<Map.Entry<String, TimerUIInfo>> stringHashMapEntry = stringTimerHashMap.entrySet();
                Iterator<Map.Entry<String, TimerUIInfo>> iterator = stringHashMapEntry.iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, TimerUIInfo> next = iterator.next();
                    String key = next.getKey();

                    if (!TextUtils.isEmpty(key) && key.length() <= 5) {
                        checkinCode = key;
                        groupCode = key;
                        break;
                    }
                }
            }
            // A home error takes the place of the countdown, even when a code was found above.
            if (!TextUtils.isEmpty(homeErrorMessage)) {
                int length = homeErrorMessage.length();
                checkinCodeText.setText(homeErrorMessage);
                checkinTextOne.setVisibility(View.INVISIBLE);
                checkinTestTwo.setVisibility(View.INVISIBLE);
                codeValidText.setText(getResources().getString(R.string.taptocheckin));
                checkinLayout.setBackgroundResource(R.drawable.activity_bottom_dull_curve);
                setspanString();
            } else {
                // A code starts or reattaches the countdown; with no code, the expired state and
                // tap-to-check-in link are shown.
                if (!TextUtils.isEmpty(checkinCode)) {
                    applytimer();
                } else {
                    checkinTestTwo.setVisibility(View.INVISIBLE);
                    checkinTextOne.setVisibility(View.INVISIBLE);
                    checkinLayout.setBackgroundResource(R.drawable.activity_bottom_dull_curve);
                    checkinCodeText.setText(getResources().getString(R.string.codeexpired));
                    setspanString();
                    checkinCodeText.setEnabled(true);
                }
            }
        }

    }

    /**
     * Each resume shows the token's printed card number when it has one, replacing the qrData or
     * phone text set in onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (AppUtil.sPxAPI != null) {
            if (AppUtil.sPxAPI.getTokenInfo() != null) {
                if (AppUtil.sPxAPI.getTokenInfo().getPrintedCardNumber() != null) {
                    printedCardNumber = AppUtil.sPxAPI.getTokenInfo().getPrintedCardNumber();
                    cardNumberText2.setText(printedCardNumber);
                }
            }
        }
    }

    /**
     * Only the location listener is released; timers in the static map keep running and reach a
     * new instance through applytimer or the tap listener.
     */
    @Override
    protected void onDestroy() {
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
            locationListener = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the shared API object so a recreated activity can restore it in onCreate.
        super.onSaveInstanceState(outState);
        outState.putSerializable(IntentExtraKeys.PXCONTEXT_EXTRA, AppUtil.sPxAPI);
    }

    /**
     * Turns codeValidText into the tap-to-check-in link. The span's onClick is empty, so taps are
     * handled by the view's click listener set in onCreate. The span covers characters 1 to 13, so
     * taptocheckin must be at least 14 characters long, or setSpan throws.
     */
    public void setspanString() {
        SpannableString spannableString = new SpannableString(getResources().getString(R.string.taptocheckin));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public final void onClick(@NonNull View textView) {
            }

            @Override
            public final void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setColor(getResources().getColor(R.color.high_contrast_color));
            }
        };
        spannableString.setSpan(clickableSpan, 1, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        codeValidText.setText(spannableString);
        // LinkMovementMethod makes the span react to touch, and the transparent highlight hides
        // the press color.
        codeValidText.setMovementMethod(LinkMovementMethod.getInstance());
        codeValidText.setHighlightColor(Color.TRANSPARENT);
        codeValidText.setEnabled(true);
    }

    /**
     * Payload of an UPDATE_TIMER message: the check-in key, the unit text or the codeexpired
     * string, the number to show (minutes, seconds, or 0 on finish), and the sending timer for the
     * activeTimer check.
     */
    final class TimerMessage {
        String text;
        String code;
        long time;
        TimerCountDownTimer timer;

        private TimerMessage(String code, String text, long time, TimerCountDownTimer timer) {
            this.code = code;
            this.text = text;
            this.time = time;
            this.timer = timer;
        }
    }

    /**
     * Looks up stores within checkinDistance of a location off the main thread, then picks
     * selectedStore and may repeat a check-in for it.
     */
    @SuppressLint("StaticFieldLeak")
    private final class NearbyStoreTask extends AsyncTask<Location, Void, Object> {

        List<Store> stores = null;

        /**
         * The location and view go into the activity's fields rather than the task's, so a later
         * task overwrites what an earlier one reads.
         */
        public NearbyStoreTask(Location location, View view) {
            taskLocation = location;
            taskView = view;
        }

        /**
         * Returns null on success, with the result left in stores, or the caught exception, which
         * onPostExecute treats as failure.
         */
        private Object fetchNearbyStores() {
            try {
                stores = AppUtil.sPxAPI.nearbyLocations(taskView.getContext(),
                        taskLocation.getLatitude(), taskLocation.getLongitude(),
                        checkinDistance, null, locationStoreGroupCode);
                return null;
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected final Object doInBackground(Location... locations) {
            return this.fetchNearbyStores();
        }

        @Override
        protected final void onPostExecute(Object object) {
            super.onPostExecute(object);
            if (object instanceof Exception) {
                return;
            }

            // An empty result leaves storeList and selectedStore as they were.
            if (stores != null) {
                if (stores.size() == 0) {
                    return;
                }
                storeList = stores;
                if (gpsEnabled && !skipCheckin) {
                    checkinCodeText.getText().toString().contains("minutes");
                }
                // A saved nonzero storeindex picks that store. onPostExecute runs on the main
                // thread, so runOnUiThread runs the pick at once, and an out-of-range index is
                // printed and leaves selectedStore unchanged. Index 0 or none picks the first
                // store.
                if (storeIndex != null && storeIndex != 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            try {
                                selectedStore = storeList.get(storeIndex);
                            } catch (IndexOutOfBoundsException exp) {
                                exp.printStackTrace();
                            }
                        }
                    });
                } else {
                    selectedStore = storeList.get(0);
                }
                // The chosen store's code is saved, and its short card number is fetched for the
                // check below.
                if (selectedStore != null) {
                    AppUtil.saveStringToPrefs(taskView.getContext(), "store", selectedStore.getCode());
                    if (AppUtil.sPxAPI != null) {
                        shortCardNumber = AppUtil.sPxAPI.getShortCardNumberForLocation(taskView.getContext(),
                                selectedStore.getCode());
                    }
                }
                if (!skipCheckin) {
                    // A short card number plus a saved loc_short_card_number marks the card as
                    // printed. If loc_printed_card_number matches this user's printed number, this
                    // instance's timer is cancelled and a silent check-in is repeated.
                    if (shortCardNumber != null) {
                        if (AppUtil.getStringToPrefs(customTitleView.getContext(), "loc_short_card_number") != null) {
                            if (currentTimer == null) {
                                timerPending = false;
                            }

                            cardPrinted = true;
                            boolean isPrintedNumSame = printedCardNumber != null && printedCardNumber.equals
                                    (AppUtil.getStringToPrefs(customTitleView.getContext(), "loc_printed_card_number"));

                            if (isPrintedNumSame) {
                                if (currentTimer != null) {
                                    currentTimer.cancel();
                                    currentTimer = null;
                                }

                                new CheckinTask(taskView, false).execute();
                            }

                        }
                    }
                    //No Checkin Available
                    else {
                        // No short card number for the store, so the saved checkin text is cleared
                        // and the card is marked as not printed.
                        AppUtil.saveStringToPrefs(customTitleView.getContext(), "checkin", null);
                        cardPrinted = false;
                    }
                }
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Map value pairing a timer with the activity and messageHandler of the instance that created
     * the entry; applytimer copies this handler into a new timer, while reattaching code sets
     * handlers on the timer itself.
     */
    public class TimerUIInfo {
        TimerCountDownTimer countDownTimer;
        private Activity activity;
        Handler handler;

        private TimerUIInfo(TimerCountDownTimer countDownTimer, Activity activity) {
            this.countDownTimer = countDownTimer;
            this.activity = activity;
            this.handler = messageHandler;
        }

        public Activity getActivity() {
            return activity;
        }

        public TimerCountDownTimer getCountDownTimer() {
            return countDownTimer;
        }

        public Handler getH() {
            return handler;
        }
    }

    /**
     * Runs one check-in call in the background. showProgress marks the visible, user-started call;
     * only that call shows a dialog and writes error text into the views.
     */
    @SuppressLint("StaticFieldLeak")
    private final class CheckinTask extends AsyncTask<Void, Void, Object> {
        View view;
        private boolean showProgress;
        private boolean hasError = false;
        private ProgressDialog progressDialog;

        private CheckinTask(View view, boolean showProgress) {
            this.view = view;
            this.showProgress = showProgress;
        }

        private Object performCheckin() {
            try {
                boolean gpsOn;
                // GPS is checked again at run time; with it on, the check-in goes to
                // selectedStore, otherwise to no store.
                if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    gpsOn = true;
                } else {
                    gpsOn = false;
                }
                if (selectedStore != null) {
                    new StringBuilder().append(selectedStore.getName());
                    new StringBuilder().append(selectedStore.getCode());
                }

                // Flags a check-in made without GPS or without a store before the call, whatever
                // it returns.
                isCropCheckInTimerRunning = !gpsOn || selectedStore == null;
                if (gpsOn) {
                    return AppUtil.sPxAPI.checkIn(view.getContext(), selectedStore);
                } else {
                    return AppUtil.sPxAPI.checkIn(view.getContext(), null);
                }
            } catch (PxAlreadyCheckedInException paex) {
                paex.getMessage();
                // Failures are returned rather than thrown so onPostExecute can branch on the
                // type; the already-checked-in case is caught first.
                return paex;
            } catch (Exception e) {
                e.getMessage();
                return e;
            }
        }

        @Override
        protected final Object doInBackground(Void[] paramVarArgs) {
            return this.performCheckin();
        }

        @Override
        protected final void onCancelled() {
            super.onCancelled();
            // Runs in place of onPostExecute after cancel, for example when onPreExecute finds no
            // connection, so the dialog is closed here as well.
            if (showProgress) {
                if (isDesign1Enabled && isGifAvailable) {
                    validSelectionDialog.dismiss();
                } else if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        }

        @Override
        protected final void onPostExecute(Object object) {
            super.onPostExecute(object);
            if (showProgress) {
                if (isDesign1Enabled && isGifAvailable) {
                    validSelectionDialog.dismiss();
                } else if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
            StringBuilder stringBuilder = new StringBuilder();
            // When shortcode_in_header is anything other than 0, the saved checkin text leaves out
            // the short code.
            boolean containHeader = !getApplicationContext().getString(R.string.shortcode_in_header).equalsIgnoreCase("0");
            if (object instanceof CheckinReply ) {
                CheckinReply replyObject = (CheckinReply) object;
                String expirationTime = " ";

                // A reply with a short code clears timerPending, so the countdown starts at the
                // end; without GPS, the code also becomes the current code here.
                if (replyObject.getShortCardNumber() != null && replyObject.getShortCardNumber().length() > 0) {
                    timerPending = false;
                    if (!gpsEnabled) {
                        shortCardNumber = replyObject.getShortCardNumber();
                        lastCheckinCode = shortCardNumber;
                        checkinCode = shortCardNumber;
                    }

                    // Saving the checkin details for countdown
                    if (replyObject.getExpirationTime() != null && (!replyObject.getExpirationTime().equals(""))) {
                        // The expiry must match yyyy-MM-dd HH:mm:ss Z. An expiry 9 min 59 s away
                        // gives autoInterval 599000 and a label of 9, because the division
                        // truncates. A parse failure keeps the label as a single space and leaves
                        // autoInterval unchanged.
                        String currentCheckinExpirationDate = replyObject.getExpirationTime();
                        try {
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
                            Date expireDate = simpleDateFormat.parse(currentCheckinExpirationDate);
                            long defaultTime = expireDate.getTime();
                            long currentTime = (new Date()).getTime();
                            long defaultTimeMinutes = (defaultTime - currentTime) / 1000 / 60;
                            expirationTime = "" + defaultTimeMinutes;
                            autoInterval = defaultTime - currentTime;
                        } catch (Exception ex) {
                            new StringBuilder("Unable to get checkin duration: ").append(ex.getMessage());
                        }
                    }
                }
                // The current code is replaced even when the reply has no short code, in which
                // case it becomes null.
                lastCheckinCode = replyObject.getShortCardNumber();
                checkinCode = lastCheckinCode;
                // The saved checkin text is the short code (unless it goes in the header), then
                // the expiration prefix, the minutes and the suffix; code AB12 with 9 minutes
                // gives AB12, prefix, 9, suffix.
                stringBuilder.append(containHeader ? "" : replyObject.getShortCardNumber())
                        .append(getApplicationContext().getString(R.string.checkin_expiration_label_prefix))
                        .append(expirationTime)
                        .append(getApplicationContext().getString(R.string.checkin_expiration_label_suffix));
                if (replyObject.getShortCardNumber() != null) {
                    lastCheckinCode = replyObject.getShortCardNumber();
                    checkinCode = lastCheckinCode;
                    // groupCode becomes the reply's store code, so the timer started next is keyed
                    // by it; the location-specific numbers are cleared and the new short and
                    // printed numbers are saved.
                    groupCode = replyObject.getStoreCode();
                    AppUtil.saveStringToPrefs(view.getContext(), "loc_short_card_number", null);
                    AppUtil.saveStringToPrefs(view.getContext(), "short_card_number",
                            replyObject.getShortCardNumber());
                    AppUtil.saveStringToPrefs(view.getContext(), "printed_card_number",
                            replyObject.getPrintedCardNumber());
                    AppUtil.saveStringToPrefs(view.getContext(), "loc_printed_card_number", null);
                    if (!gpsEnabled) {
                        AppUtil.saveStringToPrefs(view.getContext(), "corporate_checkin", "true");
                    }
                    // timerPending is set again after this call, so the applytimer call at the
                    // end does not start a second timer for the same code.
                    applytimer();
                    timerPending = true;
                }
            } else if (object != null && object instanceof PxAlreadyCheckedInException) {
                // Tested before the general Exception branch, so an already-checked-in reply does
                // not set hasError. With a short code, the existing check-in resumes with its
                // remaining time; without one, its message is shown.
                PxAlreadyCheckedInException replyObject = (PxAlreadyCheckedInException) object;
                if (replyObject.getShortCardNumber() != null && replyObject.getShortCardNumber().length() > 0) {
                    // timerPending is cleared only when this instance has no timer yet, so a
                    // running countdown is not doubled.
                    if (currentTimer == null) {
                        timerPending = false;
                    }
                    String expirationgTime = replyObject.getExpiration() != null ? replyObject.getExpiration().toString() : " ";
                    // Remaining time from the exception's expiry: 300000 ms ahead gives label 5
                    // and autoInterval 300000. Without an expiry, the label is a single space.
                    if (replyObject.getExpiration() != null && (replyObject.getExpiration() instanceof Date)) {
                        long defaultTime = replyObject.getExpiration().getTime();
                        long currentTime = (new Date()).getTime();
                        long checkIndefaultTimeMinutes = (defaultTime - currentTime) / 1000 / 60;
                        expirationgTime = "" + checkIndefaultTimeMinutes;
                        autoInterval = defaultTime - currentTime;
                    }
                    if (gpsEnabled) {
                        AppUtil.saveStringToPrefs(view.getContext(), "printed_card_number", printedCardNumber);
                    }
                    if (!gpsEnabled) {
                        AppUtil.saveStringToPrefs(view.getContext(), "corporate_checkin", "true");
                    }
                    stringBuilder.append(containHeader ? "" : "" + replyObject.getShortCardNumber()).append(getApplicationContext().getString(R.string.checkin_expiration_label_prefix) + expirationgTime + getApplicationContext().getString(R.string.checkin_expiration_label_suffix));
                    AppUtil.saveStringToPrefs(view.getContext(), "loc_short_card_number", null);
                    AppUtil.saveStringToPrefs(view.getContext(), "short_card_number",
                            replyObject.getShortCardNumber());
                    lastCheckinCode = replyObject.getShortCardNumber();
                } else {
                    timerPending = true;
                    if (showProgress) {
                        // A message containing Already checked in shows the max_limit_exceed_title
                        // text when that resource is not empty; any other non-empty message is
                        // shown as is, with the tap text.
                        if (replyObject.getMessage().contains("Already checked in")) {
                            cardPrinted = false;
                            String cardNumber = "";
                            if (!TextUtils.isEmpty(getResources().getString(R.string.max_limit_exceed_title))) {
                                cardNumber = getResources().getString(R.string.max_limit_exceed_title);
                                int length = cardNumber.length();
                                checkinCodeText.setText(cardNumber);
                                checkinTextOne.setVisibility(View.INVISIBLE);
                                checkinTestTwo.setVisibility(View.INVISIBLE);
                                setspanString();
                                checkinLayout.setBackgroundResource(R.drawable.activity_bottom_dull_curve);
                            }
                        } else {
                            if (!TextUtils.isEmpty(replyObject.getMessage())) {
                                String msg = replyObject.getMessage();
                                int length = msg.length();
                                checkinCodeText.setText(msg);
                                checkinTextOne.setVisibility(View.INVISIBLE);
                                checkinTestTwo.setVisibility(View.INVISIBLE);
                                codeValidText.setText(getResources().getString(R.string.taptocheckin));
                                checkinLayout.setBackgroundResource(R.drawable.activity_bottom_dull_curve);
                            }
                        }
                    }
                    // Without GPS, a refused check-in also clears the corporate check-in flag.
                    if (!gpsEnabled) {
                        AppUtil.saveStringToPrefs(view.getContext(), "corporate_checkin", null);
                    }
                }
            } else if (object != null && object instanceof Exception) {
                // Any other failure sets hasError. For the visible call, a NullPointerException
                // shows already_checked_in_title, and other exceptions show their own message.
                Exception exp = (Exception) object;
                timerPending = true;
                hasError = true;
                if (showProgress) {
                    String errorMessage = "";
                    if (object instanceof NullPointerException) {
                        if (showProgress) {
                            cardPrinted = false;
                            if (!TextUtils.isEmpty(getResources().getString(R.string.already_checked_in_title))) {
                                errorMessage = getResources().getString(R.string.already_checked_in_title);
                            }
                        }
                    } else {
                        if (!TextUtils.isEmpty(exp.getMessage())) {
                            errorMessage = exp.getMessage();
                        }
                    }
                    if (!TextUtils.isEmpty(errorMessage)) {
                        int length = errorMessage.length();
                        checkinCodeText.setText(errorMessage);
                        checkinTextOne.setVisibility(View.INVISIBLE);
                        checkinTestTwo.setVisibility(View.INVISIBLE);
                        codeValidText.setText(getResources().getString(R.string.taptocheckin));
                        checkinLayout.setBackgroundResource(R.drawable.activity_bottom_dull_curve);
                    }

                }
                // Without GPS, a failed check-in also clears the corporate check-in flag.
                if (!gpsEnabled) {
                    AppUtil.saveStringToPrefs(view.getContext(), "corporate_checkin", null);
                }
            }
            // After an error with no stores known, the tap text is restored unless the code line
            // still shows minutes. With stores known, a code line showing minutes is replaced by
            // the saved checkin text; otherwise the expired tap state is shown.
            if (!skipCheckin) {
                if (hasError) {
                    if (storeList == null) {
                        if (!checkinCodeText.getText().toString().contains("minutes")) {
                            codeValidText.setText(getResources().getString(R.string.taptocheckin));
                            AppUtil.saveStringToPrefs(view.getContext(), "checkin", null);
                        }
                        codeValidText.setEnabled(true);
                    } else {
                        if (checkinCodeText.getText().toString().contains("minutes")) {
                            if (AppUtil.getStringToPrefs(customTitleView.getContext(), "checkin") != null) {
                                String checkintext = AppUtil.getStringToPrefs(customTitleView.getContext(), "checkin");
                                checkinCodeText.setText(checkintext);
                                checkinCodeText.setEnabled(false);
                            }
                        } else {
                            checkinTestTwo.setVisibility(View.INVISIBLE);
                            checkinTextOne.setVisibility(View.INVISIBLE);
                            codeValidText.setText(getResources().getString(R.string.taptocheckin));
                            checkinLayout.setBackgroundResource(R.drawable.activity_bottom_dull_curve);
                            AppUtil.saveStringToPrefs(view.getContext(), "checkin", null);
                            checkinCodeText.setEnabled(true);
                        }
                    }
                } else {
                    // The CheckinReply branch always fills stringBuilder, and so does the
                    // already-checked-in branch when it has a short code. An already-checked-in
                    // reply without one ends in the expired tap state.
                    if (!stringBuilder.toString().equals("")) {
                        AppUtil.saveStringToPrefs(view.getContext(), "checkin", stringBuilder.toString());

                    } else {
                        checkinTestTwo.setVisibility(View.INVISIBLE);
                        checkinTextOne.setVisibility(View.INVISIBLE);
                        setspanString();
                        checkinLayout.setBackgroundResource(R.drawable.activity_bottom_dull_curve);
                        AppUtil.saveStringToPrefs(view.getContext(), "checkin", null);
                        checkinCodeText.setEnabled(true);
                    }
                }
            }
            // Starts or reattaches the countdown only when a branch above cleared timerPending.
            if (!timerPending) {
                applytimer();
            }

        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            // The animated dialog is used when both design and GIF flags are set; otherwise a
            // ProgressDialog that cannot be cancelled by the user, tied to this task.
            if (showProgress) {
                if (isDesign1Enabled && isGifAvailable) {
                    validSelectionDialog.show();
                } else {
                    progressDialog = AppUtil.showProgressDialog
                            (view.getContext(),
                                    R.string.checkin_title_label, R.string.loading_title_label, this);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            }
            // Without a connection the task is cancelled, so onCancelled runs in place of
            // onPostExecute and closes the dialog.
            if (!AppUtil.isConnected(getApplicationContext())) {
                AppUtil.showToast(QrCheckinDesign1.this, getResources().getString(R.string.not_connected), true);
                cancel(true);
            }
        }
    }

    /**
     * Countdown with a one-second tick that reports each tick and its finish to whichever
     * uiHandler and activity are set on it at that moment; reattaching code changes both fields
     * while it runs.
     */
    public class TimerCountDownTimer extends CountDownTimer {

        private boolean checkInRunning;
        private String timeSuffix;
        private String checkinKey;
        Handler uiHandler;
        Activity activity;

        /**
         * Ticks every 1000 ms over interval milliseconds; an interval of 0 or less finishes as
         * soon as it is started.
         */
        private TimerCountDownTimer(long interval, String checkKey, Activity ac) {
            super(interval, 1000);
            this.checkinKey = checkKey;
            this.activity = ac;
        }

        public boolean isCheckInRunning() {
            return checkInRunning;
        }

        /**
         * Clears the running flags and the saved remaining time, drops this timer from the map,
         * then sends the codeexpired text with time 0.
         */
        @Override
        public void onFinish() {
            checkInRunning = false;
            isCheckInTimerRunning = false;
            isCropCheckInTimerRunning = false;
            AppUtil.saveAutoInterValTime(QrCheckinDesign1.this, 0);
            // Entries are removed through the iterator, since removing through the map during
            // iteration would throw ConcurrentModificationException; every entry that holds this
            // timer is dropped.
            Iterator<Map.Entry<String, TimerUIInfo>> timerIterator = stringTimerHashMap.entrySet().iterator();
            while (timerIterator.hasNext()) {
                TimerUIInfo timerInfo = timerIterator.next().getValue();
                if (timerInfo != null && timerInfo.countDownTimer == this) {
                    timerIterator.remove();
                }
            }
            if (uiHandler != null) {
                Message message = uiHandler.obtainMessage();
                message.what = UPDATE_TIMER;
                TimerMessage timerMessage = new TimerMessage(checkinKey, getResources().getString(R.string.codeexpired), 0, this);
                message.obj = timerMessage;
                message.arg1 = 0;
                uiHandler.sendMessage(message);
            }
        }

        @Override
        public void onTick(final long millisUntilFinished) {
            // The remaining milliseconds are saved on every tick, and onFinish saves 0.
            AppUtil.saveAutoInterValTime(QrCheckinDesign1.this, millisUntilFinished);
            // isStoreInfoCheckin here is that of the activity instance that created this timer.
            isCheckInTimerRunning = !isStoreInfoCheckin;
            checkInRunning = true;
            StringBuilder stringBuilder = new StringBuilder();
            boolean containHeader = !getApplicationContext().getString(R.string.shortcode_in_header).equalsIgnoreCase("0");
            // Minutes are truncated: 125000 ms gives 2 with the configured suffix, and 60000 to
            // 119999 ms give 1 with minute.
            long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
            long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);
            String minute = String.valueOf(minutes);
            int minuteValue = minute.toString().trim().length();
            if (minute.equals(1)) {
                timeSuffix = "minute";
            } else {
                timeSuffix = getApplicationContext().getString(R.string.checkin_expiration_label_suffix);
            }

            if (minutes == 1) {
                timeSuffix = "minute";
            }
            // Under a minute, the shown number switches to seconds: 45000 ms gives 45 with the
            // seconds suffix resource, and 1000 to 1999 ms give 1 with second.
            if (minutes < 1) {
                String second = String.valueOf(seconds);
                int secondValue = second.trim().length();
                if (secondValue > 1) {
                    timeSuffix = "minutes";
                }
                if (seconds == 1) {
                    timeSuffix = "second";
                } else {
                    timeSuffix = getApplicationContext().getString(R.string.checkin_expiration_label_suffix_seconds);
                }
                minutes = seconds;
            }
            // The message is sent from the UI thread of the activity set on this timer, and only
            // when a handler is attached.
            final long time = minutes;
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        if (uiHandler != null) {
                            Message message = uiHandler.obtainMessage();
                            message.what = UPDATE_TIMER;
                            TimerMessage timerMessage = new TimerMessage(checkinKey, timeSuffix, time, TimerCountDownTimer.this);
                            message.obj = timerMessage;
                            message.arg1 = 0;
                            uiHandler.sendMessage(message);
                        }
                    }
                });
            }
        }
    }
}
