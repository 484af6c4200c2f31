/*
 * Shows one store's details: a description with a tappable phone number, a map centred on the
 * store, up to six configurable action buttons, bottom-bar tabs and a check-in flow. The store
 * arrives through intent extras or saved instance state, and the signed-in API object is kept in
 * the static AppUtil.sPxAPI that most methods read. onCreate builds the view and wires buttons
 * from resource arrays. onResume requests the map and refreshes the sign-in-dependent text and
 * tabs. A check-in runs in CheckinTask off the UI thread, then shows a result dialog and updates
 * the shared preference keys that navigateToSignIn reads.
 */
package com.jalvivio.client.android.app.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalvivio.client.android.api.CheckinReply;
import com.jalvivio.client.android.api.JalvivioAPI;
import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.api.exception.PxAlreadyCheckedInException;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.common.MultiThirdPartApiDataHandler;
import com.jalvivio.client.android.app.common.MultiThirdPartySSOModel;
import com.jalvivio.client.android.app.constants.IntentExtraKeys;
import com.jalvivio.client.android.app.util.AppUtil;
import com.jalvivio.client.android.app.util.CustomDialogModal;
import com.jalvivio.client.android.app.util.CustomDialogModal.DialogType;
import com.jalvivio.client.android.app.util.DialogClickListner;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Displays the details of a particular location
 */
public class LocationsDetails extends DrawerActivity implements OnMapReadyCallback {

    private static final String TAG = LocationsDetails.class.getSimpleName();

    /**
     * The store being shown, taken from the intent's "store" extra or from saved state; onMapReady
     * is the only method that checks it for null before use.
     */
    private Store store;
    /**
     * Stays null until onMapReady runs, which is why onPause tests it before touching the
     * my-location layer.
     */
    private GoogleMap map;
    /**
     * Last known position passed in by the caller, used by getMapDirections only when AppUtil has
     * no current device location.
     */
    private Double lastLongitude;
    private Double lastLatitude;

    /**
     * Most recent check-in task, kept so onBackPressed can cancel it while it is still running.
     */
    private AsyncTask<?, ?, ?> checkInTask;

    /**
     * Constant names are lowercase so that a type string from a resource array, once trimmed and
     * lowercased, matches through valueOf; an unknown name throws IllegalArgumentException, which
     * ends the wiring loop in initialUISetup.
     */
    private enum ButtonType {call, directions, checkin, reservations, menu, orderonline}

    /**
     * Resource array for the button being configured; it is obtained and recycled once per outer
     * loop iteration in initialUISetup.
     */
    TypedArray ta;
    /**
     * These six ids only seed the initial contents of buttonIds and buttonResIds; initialUISetup
     * overwrites every buttonResIds slot with an id looked up by name.
     */
    static int callButtonId;
    static int directionsButtonId;
    static int checkinButtonId;
    static int reservationButtonId;
    static int menuButtonId;
    static int orderOnlineButtonId;

    /**
     * Only the length of this array is used, to size the buttons array to six.
     */
    private static final int[] buttonIds = new int[]{callButtonId, directionsButtonId, checkinButtonId, reservationButtonId, menuButtonId, orderOnlineButtonId};
    /**
     * Slot i holds the view named buttonIdNames[i]; resource array location_details_button_(i+1)
     * sets its label and listener.
     */
    private Button[] buttons = new Button[buttonIds.length];;

    /**
     * Each URL is item 2 of its button's resource array; an empty string makes call, directions
     * and checkin use their built-in behaviour, while menu, reservation and order online always
     * open their URL.
     */
    String callUrl, directionsUrl, checkinUrl, reservationUrl, menuUrl, orderOnlineUrl;

    /**
     * Scratch values overwritten on every pass of the loop in initialUISetup; both strings are
     * read from the same array item.
     */
    String buttonLabel, buttonTypeName;
    ButtonType buttonType;
    int arrayId;
    /**
     * Written by CheckinTask in the already-checked-in case and copied into the dialog title
     * there; a local of the same name hides it inside onPostExecute.
     */
    String dialogTitle;
    /**
     * Recomputed from AppUtil.sPxAPI wherever it is read, so it reflects the latest sign-in state
     * rather than the state at creation.
     */
    Boolean signedIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The detail layout is inflated without a parent and added first to the drawer's
        // frameLayout, so the drawer activity's own children come after it.
        View contentView = inflater.inflate(R.layout.location_detail, null, false);
        frameLayout.addView(contentView, 0);

        // Extras are read first and saved state second, so a store restored after recreation
        // replaces the one from the launching intent.
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("store")) {
                this.store = (Store) extras.getSerializable("store");
            }
            if (extras.containsKey("last_location_long")) {
                this.lastLongitude = (Double) extras.getSerializable("last_location_long");
            }
            if (extras.containsKey("last_location_lat")) {
                this.lastLatitude = (Double) extras.getSerializable("last_location_lat");
            }
        }

        // Puts back the API object that onSaveInstanceState stored, so the static AppUtil.sPxAPI
        // holds it again for the sign-in checks below.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(IntentExtraKeys.PXCONTEXT_EXTRA)) {
                JalvivioAPI jalvivioAPI = (JalvivioAPI) savedInstanceState.getSerializable(IntentExtraKeys.PXCONTEXT_EXTRA);
                AppUtil.sPxAPI = jalvivioAPI;
            }

            if (savedInstanceState.containsKey("store")) {
                store = (Store) savedInstanceState.getSerializable("store");
            }
        }

        // Marks the "locations_tab" preference as "3" while this screen is shown; onBackPressed
        // resets it to an empty string.
        AppUtil.saveStringToPrefs(LocationsDetails.this, "locations_tab", "3");
        titleTextView.setText(getResources().getString(R.string.location_details_title));

        // Must run after store is assigned, because showLocationInformation and navigateToSignIn
        // read store immediately.
        initialUISetup();

    }

    /**
     * Sets up the UI of the Activity
     */
    public void initialUISetup() {

        // The bottom bar stays hidden unless the is_bottombar_button_enabled flag is set.
        if(getResources().getBoolean(R.bool.is_bottombar_button_enabled)){
        final LinearLayout balanceSummary = (LinearLayout) findViewById(R.id.bottombar);
        balanceSummary.setVisibility(View.VISIBLE);
        }

        final TextView description = (TextView) findViewById(R.id.location_description_textview);

        signedIn = AppUtil.sPxAPI != null && AppUtil.sPxAPI.isSignedIn();
        final Button locationBtn = (Button) findViewById(R.id.locationbtn);
        locationBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                startActivity(new Intent(LocationsDetails.this, LocationsList.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
            }

        });
        // When signed in, navigateToSignIn fills the description with a short card number and
        // shows the account and home buttons; otherwise the description is shown with no card
        // number.
        if (signedIn) {
            navigateToSignIn();
        } else {
            AppUtil.tab_Preferences(LocationsDetails.this, false);
            showLocationInformation(description, null);
        }

        fourthTabConfiguration();

        String feature = getResources().getString(R.string.homescreen_button_feature);
        // Matches "barcode" or "qrcode" in any letter case; when true, the check-in button is
        // hidden further down.
        Boolean checkinTypeQR = (feature.equalsIgnoreCase("barcode") || feature
                .equalsIgnoreCase("qrcode"));

        Resources res = getResources();

        // Resolves each view id by its name string at run time, in buttonIdNames order, so
        // buttons[0] is the call button view, buttons[1] the directions view, and so on.
        for (int i = 0; i < buttonResIds.length; i++) {
            buttonResIds[i] = res.getIdentifier(buttonIdNames[i], "id", getPackageName());
            buttons[i] = (Button) findViewById(buttonResIds[i]);
        }

        // Any exception inside, such as an unknown type string, ends wiring of this and all later
        // buttons; only the stack trace is printed and the activity carries on.
        try {
            // Each array is paired with a view slot by number, not by type: if
            // location_details_button_1 has type "menu", the view in buttons[0] gets the menu
            // label and menuListener.
            for (int i = 1, count = 6; i <= count; i++) {
                arrayId = res.getIdentifier("location_details_button_" + i, "array", getPackageName());

                ta = res.obtainTypedArray(arrayId);

                // Item 0 is the label and item 1 the type; item 2, the URL, is read inside the
                // switch, and the loop passes over indexes 2 and up without acting on them.
                for (int j = 0; j < ta.length(); j++) {
                    buttonLabel = ta.getString(j);
                    buttonTypeName = ta.getString(j);
                    if (j == 0) {
                        buttons[i - 1].setText(buttonLabel);
                    } else if (j == 1) {
                        // For example " Call " trims to "Call", then lowercases to "call", which
                        // selects ButtonType.call.
                        buttonType = ButtonType.valueOf(buttonTypeName.trim().toUpperCase().toLowerCase());
                        switch (buttonType) {
                            case call:
                                buttons[i - 1].setOnClickListener(callListener);
                                callUrl = ta.getString(2);
                                break;
                            case directions:
                                buttons[i - 1].setOnClickListener(directionsListener);
                                directionsUrl = ta.getString(2);
                                break;
                            case checkin:
                                // In barcode or QR mode the check-in button is hidden and no
                                // listener or checkinUrl is set for it.
                                if (checkinTypeQR) {
                                    buttons[i - 1].setVisibility(View.GONE);
                                } else {
                                    buttons[i - 1].setOnClickListener(checkinListener);
                                    checkinUrl = ta.getString(2);
                                }

                                break;
                            case reservations:
                                buttons[i - 1].setOnClickListener(reservationListener);
                                reservationUrl = ta.getString(2);
                                break;
                            case menu:
                                buttons[i - 1].setOnClickListener(menuListener);
                                menuUrl = ta.getString(2);
                                break;
                            case orderonline:
                                buttons[i - 1].setOnClickListener(orderOnlineListener);
                                orderOnlineUrl = ta.getString(2);
                                break;
                            default:
                                break;
                        }
                    }

                }
                // Recycling hands the TypedArray back to the framework before the next array is
                // obtained.
                ta.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Private method to display details of the locations pertaining to the
     * location selected.
     */
    private void navigateToSignIn() {

        // The whole method does nothing unless AppUtil.sPxAPI is non-null and signed in.
        signedIn = AppUtil.sPxAPI != null && AppUtil.sPxAPI.isSignedIn();
        if (signedIn) {

            final TextView description = (TextView) findViewById(R.id.location_description_textview);
            // A null store code becomes "" so the lookup and the trim/equals comparison below have
            // a string to work with.
            String storeCode = (store.getCode() != null) ? store.getCode() : "";
            String shortCardNumber = AppUtil.sPxAPI.getShortCardNumberForLocation(LocationsDetails.this, storeCode);
            // The printed card number of the current token is compared with the one saved in
            // preferences to decide which short card number to show.
            String printedCard = AppUtil.sPxAPI.getTokenInfo().getPrintedCardNumber().toString();

            // Decision: a saved printed card different from the current one means no card number
            // is shown; the same card with saved "store" and "short_card_number" shows the saved
            // number if the saved store code equals this store's code, otherwise the looked-up
            // number; no saved printed card shows the looked-up number.
            if (AppUtil.getStringToPrefs(this, "printed_card_number") != null) {
                if (!printedCard.equals(AppUtil.getStringToPrefs(this, "printed_card_number"))) {
                    showLocationInformation(description, null);
                } else {
                    if (AppUtil.getStringToPrefs(this, "short_card_number") != null
                            && AppUtil.getStringToPrefs(this, "store") != null && shortCardNumber != null) {
                        final String store = AppUtil.getStringToPrefs(this, "store");
                        final String shortCard = AppUtil.getStringToPrefs(this, "short_card_number");
                        if (store.trim().equals(storeCode.trim())) {
                            showLocationInformation(description, shortCard);
                        } else {
                            showLocationInformation(description, shortCardNumber);
                        }
                    } else {
                        showLocationInformation(description, shortCardNumber);
                    }
                }
            } else {
                // Both branches pass the looked-up number as it is, null included.
                if (shortCardNumber == null) {
                    showLocationInformation(description, null);
                } else {
                    showLocationInformation(description, shortCardNumber);
                }
            }

            // The account button only becomes visible here, so it appears only for a signed-in
            // user.
            final Button balanceBtn = (Button) findViewById(R.id.accountbtn);
            balanceBtn.setVisibility(View.VISIBLE);
            balanceBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(LocationsDetails.this, Balance.class);
                    // REORDER_TO_FRONT brings an existing Balance instance to the top instead of
                    // stacking a new one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                }
            });
            final Button homeBtn = (Button) findViewById(R.id.homebtn);
            homeBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View syncview) {

                    Intent intent = new Intent(LocationsDetails.this, Home.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                }
            });
        }

    }

    /**
     * Shows the store's information in the given text view and makes the phone
     * number in it open the dialer.
     *
     * @param tv         - the textview where the data needs to be assigned
     * @param cardNumber - denotes the short card number
     */
    private void showLocationInformation(TextView tv, String cardNumber) {
        // The formatted text includes the card number when one is given; with null, AppUtil
        // decides the text without it.
        String storeDisplayValue = AppUtil.formatLocationInformation(LocationsDetails.this, store, cardNumber, true);
        final String phone = this.store.getAddress().getPhone();
        // The phone is made tappable only when the formatted phone string appears inside the
        // formatted text.
        if (phone != null && !phone.equals("")) {
            final String phoneFormattedPhone = AppUtil.formatPhone(phone);
            if (storeDisplayValue.contains(phoneFormattedPhone)) {

                // The span covers exactly the phone's characters: if the formatted phone starts at
                // index 20 and is 14 characters long, the span runs from 20 to 34.
                int indexOfPhone = storeDisplayValue.indexOf(phoneFormattedPhone);
                int phoneLength = phoneFormattedPhone.length();

                // Without LinkMovementMethod the ClickableSpan would not receive touches.
                tv.setMovementMethod(LinkMovementMethod.getInstance());
                // SPANNABLE makes getText return a Spannable, which the cast on the next line
                // relies on.
                tv.setText(storeDisplayValue, TextView.BufferType.SPANNABLE);
                Spannable storeTxt = (Spannable) tv.getText();
                storeTxt.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View view) {

                        // The raw address phone is read at tap time and used in the tel: URI, not
                        // the formatted string that was matched.
                        String tempPhone = LocationsDetails.this.store.getAddress().getPhone();
                        TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        // The dialer is opened only on devices that report a phone type;
                        // ACTION_DIAL fills in the number without placing the call.
                        if (telMgr != null && telMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
                            String telUri = "tel:" + tempPhone;
                            Intent callIntent = new Intent(Intent.ACTION_DIAL);
                            callIntent.setData(Uri.parse(telUri));
                            startActivity(callIntent);

                        }
                    }
                }, indexOfPhone, indexOfPhone + phoneLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            tv.setText(storeDisplayValue);
        }

    }

    /**
     * Sets up the fourth bottom-bar tab: the rewards button, the third-party SSO button,
     * the OLO SSO button or the embedded browser button, depending on the configuration.
     */
    public void fourthTabConfiguration() {

        // Priority order: the rewards button, then the third-party SSO button, then the OLO SSO
        // button, then the embedded browser button; at most one is made visible, and none when all
        // flags are off.
        Boolean isThirdPartySsoEnabled = new Boolean(getResources().getBoolean(R.bool.is_third_party_sso_enabled));

        final Button rewardYourselfTabBtn = (Button) findViewById(R.id.tgRewardYourself);
        // The rewards button needs the flag and a non-null, signed-in AppUtil.sPxAPI. The
        // flag is tested first, so sPxAPI is not touched when the flag is false.
        if (getResources().getBoolean(R.bool.is_bottombar_rewards_button_enabled) && AppUtil.sPxAPI != null && AppUtil.sPxAPI.isSignedIn()) {
            rewardYourselfTabBtn.setVisibility(View.VISIBLE);
            rewardYourselfTabBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(LocationsDetails.this, RewardYourself.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                }
            });
        } else if (isThirdPartySsoEnabled) {
            final Button thirdpartyssobtn = (Button) findViewById(R.id.btnThirdPartySso);
            thirdpartyssobtn.setVisibility(View.VISIBLE);
            thirdpartyssobtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bottom-bar position comes from a string resource and selects which SSO
                    // model to use; the same position is passed on to OloSSO as an extra.
                    String getPosition = getResources().getString(R.string.bottom_bar_third_party_sso_index_position);
                    int index_position = AppUtil.parseInt(getPosition);
                    MultiThirdPartySSOModel multiThirdPartySSOModel = MultiThirdPartApiDataHandler.GetInstance()
                            .findMultiThirdPartySSOModelByPosition(index_position);
                    boolean internetStatus = true;
                    boolean isThirdPartySsoEnabled = getResources().getBoolean(
                            R.bool.is_third_party_sso_enabled);
                    // The activity is started only when AppUtil.validateOloUrl returns true for
                    // the model's logged-in URL, non-logged-in URL and client id.
                    if (AppUtil.validateOloUrl(LocationsDetails.this, internetStatus, isThirdPartySsoEnabled,
                            multiThirdPartySSOModel.getLoggedUrl(),
                            multiThirdPartySSOModel.getNonLoggedUrl(), "null",
                            multiThirdPartySSOModel.getClientId())) {
                        Intent intent = new Intent(LocationsDetails.this, OloSSO.class);
                        // NO_HISTORY keeps OloSSO out of the back stack once the user leaves it;
                        // NEW_TASK and BROUGHT_TO_FRONT are added to the intent alongside it.
                        int intentFlags = Intent.FLAG_ACTIVITY_NO_HISTORY
                                | Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT;
                        intent.addFlags(intentFlags);
                        intent.putExtra("MultiThiredParySsoApiPositionArg", index_position);
                        startActivity(intent);

                    }
                }
            });

        } else {
            final Button embeddedBrowsernBtn = (Button) findViewById(R.id.embeddedbrowserbtn);

            Boolean embeddedBrowserEnabled = this.getResources().getBoolean(R.bool.embedded_browser_enabled);
            Boolean isOloConfigEnabled = this.getResources().getBoolean(R.bool.is_olo_configuration_enabled);
            final Button oloSSOBtn = (Button) findViewById(R.id.olossobtn);

            // The OLO button takes precedence over the embedded browser button when both flags are
            // set.
            if (isOloConfigEnabled) {
                oloSSOBtn.setVisibility(View.VISIBLE);
                oloSSOBtn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        boolean isOloSsoEnabled = getResources().getBoolean(
                                R.bool.is_olo_configuration_enabled);

                        // The OLO URLs, redirect URI and client id all come from string resources,
                        // and the activity opens only when validation passes.
                        boolean isProceed = AppUtil.validateOloUrl(
                                LocationsDetails.this,
                                true,
                                isOloSsoEnabled,
                                getResources().getString(R.string.olo_loggedin_url),
                                getResources().getString(R.string.olo_non_loggedin_url),
                                getResources().getString(R.string.olo_redirect_uri),
                                getResources().getString(R.string.olo_sso_client_id));
                        if (isProceed) {
                            // Clears "dash_index" before opening OloSSO, the same reset the
                            // embedded browser button performs.
                            AppUtil.saveStringToPrefs(getApplicationContext(), "dash_index", null);
                            Intent intent = new Intent(LocationsDetails.this, OloSSO.class);
                            // setFlags replaces any flags already on the intent, leaving only
                            // REORDER_TO_FRONT.
                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(intent);
                        }
                    }
                });

            } else if (embeddedBrowserEnabled) {
                embeddedBrowsernBtn.setVisibility(View.VISIBLE);
                embeddedBrowsernBtn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        //When we click on embedded brower, reset the flag.
                        AppUtil.saveStringToPrefs(getApplicationContext(), "dash_index", null);
                        URLValidation urlValid = new URLValidation(LocationsDetails.this);
                        Boolean multissoenabled = LocationsDetails.this.getResources()
                                .getBoolean(R.bool.is_multisso_configured);
                        // With multi-SSO configured, MultiSSO opens without URL validation;
                        // otherwise EmbeddedBrowser opens only when URLValidation.validateUrl
                        // returns true.
                        if (multissoenabled) {
                            startActivity(new Intent(LocationsDetails.this, MultiSSO.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                        } else {
                            if (urlValid.validateUrl()) {
                                startActivity(new Intent(LocationsDetails.this, EmbeddedBrowser.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                            }
                        }

                    }
                });
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Saves the API object and the store so that onCreate can restore both after the activity
        // is recreated.
        outState.putSerializable(IntentExtraKeys.PXCONTEXT_EXTRA, AppUtil.sPxAPI);
        outState.putSerializable("store", this.store);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        SupportMapFragment mapFragmentgoogle = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map is requested on every resume; onMapReady then centres it on the store and adds
        // the marker.
        mapFragmentgoogle.getMapAsync(this);

        AppUtil.saveStringToPrefs(LocationsDetails.this, "locations_tab", "3");
        // Sign-in state and tab settings may have changed while another screen was shown, so the
        // card-number text and the fourth tab are rebuilt here.
        navigateToSignIn();
        fourthTabConfiguration();
        loadMenu();
        currentPosition = -1;

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Turns off the my-location layer while paused; onMapReady turns it back on only when both
        // location permissions are granted.
        if (map != null) {
            try {
                if (map.isMyLocationEnabled()) {
                    map.setMyLocationEnabled(false);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Method to generate the Directions map
     */
    public void getMapDirections() {

        // Prefers the device's last location and falls back to the coordinates passed in the
        // intent; if both are missing, a no-location toast is shown.
        Location lastLocation = AppUtil.getMyLastLocation(LocationsDetails.this);
        Double lastLatitude = null;
        Double lastLongitude = null;

        StringBuilder buf = new StringBuilder();

        if (lastLocation != null) {
            lastLatitude = lastLocation.getLatitude();
            lastLongitude = lastLocation.getLongitude();
        } else {
            lastLatitude = this.lastLatitude;
            lastLongitude = this.lastLongitude;
        }

        if (lastLatitude != null && lastLongitude != null) {

            buf.append("http://maps.google.com/maps?");
            buf.append("saddr=");// from
            buf.append(lastLatitude);
            buf.append(",");
            buf.append(lastLongitude);
            buf.append("&");
            buf.append("daddr=");// to
            buf.append(store.getLatitude());
            buf.append(",");
            buf.append(store.getLongitude());

            startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri
                    .parse(buf.toString())));

        } else {
            AppUtil.showToast(LocationsDetails.this,
                    getResources().getString(R.string.no_location), true);
        }

    }

    /**
     * View id names in the same order as buttonResIds and buttons; the order fixes which view each
     * resource array configures.
     */
    String[] buttonIdNames = new String[]{
            "location_details_call_btn",
            "location_details_directions_btn",
            "location_details_checkin_btn",
            "location_details_reservation_btn",
            "location_details_menu_btn",
            "location_details_order_online_btn"
    };

    /**
     * Filled in place by initialUISetup with ids resolved from buttonIdNames.
     */
    int[] buttonResIds = new int[]{
            callButtonId,
            directionsButtonId,
            checkinButtonId,
            reservationButtonId,
            menuButtonId,
            orderOnlineButtonId
    };

    /**
     * Click Listner for 'Call' button
     */
    OnClickListener callListener = new OnClickListener() {

        // String.isEmpty became available in API level 9, the Gingerbread level named here.
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        public void onClick(View view) {
            // With no configured URL, the call button either opens LocationsMap with the store
            // code, when R.bool.boudin is set, or dials the store's phone; with a URL it opens
            // that URL instead.
            if (callUrl.isEmpty()) {
                if (getResources().getBoolean(R.bool.boudin)) {
                    Intent myMapIntent = new Intent(LocationsDetails.this, LocationsMap.class);
                    if (store.getCode() != null) {
                        String storeCode = store.getCode();
                    }
                    // The store code is passed even when null; LocationsMap receives a null
                    // "storeCode" extra in that case.
                    myMapIntent.putExtra("storeCode", store.getCode());
                    startActivity(myMapIntent);

                } else {
                    String phone = LocationsDetails.this.store.getAddress().getPhone();

                    // Nothing happens when the store has no phone or the device has no phone type.
                    if (phone != null) {
                        TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        if (telMgr != null && telMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
                            String telUri = "tel:" + phone;
                            Intent callIntent = new Intent(Intent.ACTION_DIAL);
                            callIntent.setData(Uri.parse(telUri));
                            startActivity(callIntent);
                        }
                    }
                }
            } else {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                i.addCategory(Intent.CATEGORY_BROWSABLE);
                i.setData(Uri.parse(callUrl));
                // resolveActivity is checked first so that a URL no installed app can handle
                // produces a toast instead of an ActivityNotFoundException.
                if (i.resolveActivity(getPackageManager()) != null) {
                    startActivity(i);
                } else
                    AppUtil.showToast(LocationsDetails.this, "Browser not found", false);
            }
        }
    };

    /**
     * Click Listener for 'directions' button
     */
    @SuppressLint("NewApi")
    OnClickListener directionsListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // An empty directionsUrl builds a maps URL from the current and store coordinates;
            // otherwise the configured URL is opened.
            if (directionsUrl.isEmpty()) {
                getMapDirections();
            } else {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                i.addCategory(Intent.CATEGORY_BROWSABLE);
                i.setData(Uri.parse(directionsUrl));
                if (i.resolveActivity(getPackageManager()) != null) {
                    startActivity(i);
                } else
                    AppUtil.showToast(LocationsDetails.this, "Browser not found", false);
            }
        }
    };

    /**
     * Click Listener for 'menu' button
     */
    OnClickListener menuListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // The menu button has no built-in fallback: it always opens menuUrl, with the same
            // browser check as the other URL buttons.
            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            i.addCategory(Intent.CATEGORY_BROWSABLE);
            i.setData(Uri.parse(menuUrl));
            if (i.resolveActivity(getPackageManager()) != null) {
                startActivity(i);
            } else
                AppUtil.showToast(LocationsDetails.this, "Browser not found", false);
        }
    };

    /**
     * Click Listener for 'reservation' button
     */
    OnClickListener reservationListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // The reservation button always opens reservationUrl, showing a toast when no app can
            // handle it.
            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            i.addCategory(Intent.CATEGORY_BROWSABLE);
            i.setData(Uri.parse(reservationUrl));
            if (i.resolveActivity(getPackageManager()) != null) {
                startActivity(i);
            } else
                AppUtil.showToast(LocationsDetails.this, "Browser not found", false);
        }
    };

    /**
     * Click Listener for 'order online' button
     */
    OnClickListener orderOnlineListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // The order-online button always opens orderOnlineUrl, with the same toast when no
            // handler exists.
            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            i.addCategory(Intent.CATEGORY_BROWSABLE);
            i.setData(Uri.parse(orderOnlineUrl));
            if (i.resolveActivity(getPackageManager()) != null) {
                startActivity(i);
            } else
                AppUtil.showToast(LocationsDetails.this, "Browser not found", false);
        }
    };

    /**
     * Click Listener for 'checkin' button
     */
    @SuppressLint("NewApi")
    OnClickListener checkinListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // An empty checkinUrl means the in-app check-in; a signed-out user gets a sign-in
            // prompt styled by is_Signin_refresh_enabled, and a signed-in user starts CheckinTask.
            if (checkinUrl.isEmpty()) {
                signedIn = AppUtil.sPxAPI != null && AppUtil.sPxAPI.isSignedIn();
                if (!signedIn) {

                    if (getResources().getBoolean(R.bool.is_Signin_refresh_enabled)) {
                        CustomDialogModal.newInstance(LocationsDetails.this,
                                "Oops!",
                                "You need to sign in or register to check in to a location",
                                "OK",
                                DialogType.ALERTTITLE, new DialogClickListner() {

                                    @Override
                                    public void onClick(int buttonId, Dialog dialog,
                                            String textInput) {
                                        if (buttonId == R.id.okButton) {
                                            dialog.dismiss();
                                        }

                                    }
                                });
                    } else {

                        AlertDialog alertDialog = new AlertDialog.Builder(LocationsDetails.this).create();
                        alertDialog.setTitle("Oops!");
                        alertDialog.setMessage("You need to sign in or register to check in to a location");
                        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        alertDialog.show();
                    }
                } else {
                    // The task is kept in checkInTask so that onBackPressed can cancel it.
                    checkInTask = new CheckinTask().execute();
                }
            } else {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                i.addCategory(Intent.CATEGORY_BROWSABLE);
                i.setData(Uri.parse(checkinUrl));
                if (i.resolveActivity(getPackageManager()) != null) {
                    startActivity(i);
                } else
                    AppUtil.showToast(LocationsDetails.this, "Browser not found", false);
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Cancels any running check-in with interruption and clears "locations_tab" before
        // finishing.
        currentPosition = -1;

        if (checkInTask != null) {
            checkInTask.cancel(true);
        }
        AppUtil.saveStringToPrefs(this, "locations_tab", "");
        super.onBackPressed();

        // After finishing, LocationsList is brought forward, and CLEAR_TOP removes any activities
        // above it in the task.
        Intent intent = new Intent(LocationsDetails.this, LocationsList.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        startActivity(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any configuration change re-requests portrait orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Stored so that onPause can disable the my-location layer later.
        map = googleMap;

        if (store != null) {
            if (store.getLatitude() != null && store.getLongitude() != null) {
                // Moving camera to that location
                final LatLng latLng = new LatLng(store.getLatitude(), store.getLongitude());
                // The camera jumps to zoom 15 at once and then animates to zoom 14 on the same
                // point; a marker titled with the store name is added.
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));

                final CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(store.getLatitude(), store.getLongitude())).zoom(14)
                        .build();

                map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                map.addMarker(new MarkerOptions()
                        .position(new LatLng(store.getLatitude(), store.getLongitude())).title(
                                store.getName()));
            }
        }

        // The my-location layer is enabled only when both fine and coarse location permissions are
        // granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
        }
    }

    /**
     * The AsyncTask checkInToStore task logic. Based on the results, check in dialogs are provided.
     *
     * @see doInBackground - Does the actual checkInToStore operation using the JalvivioAPI interface.
     * @see onPostExecute - render the appropriate dialog based on the checkInToStore results.
     */
    private final class CheckinTask extends AsyncTask<Void, Void, Object> {

        /**
         * Dialog views created in onPostExecute and kept here so the dismiss listener can reach
         * the dialog.
         */
        Dialog dialog = null;
        Button dismissButton = null;
        TextView detailText = null;
        TextView titleText = null;

        /**
         * Performs the actual check in
         *
         * @return Object the check-in reply, or the exception that was thrown
         */
        private Object checkIn() {
            Object checkInResult;

            try {
                // Runs on the background thread; any exception becomes the return value instead of
                // propagating, so onPostExecute picks the dialog by the result's type.
                checkInResult = AppUtil.sPxAPI.checkIn(LocationsDetails.this, store);
            } catch (PxAlreadyCheckedInException e) {
                checkInResult = e;
            } catch (Exception e) {
                checkInResult = e;
            }

            return checkInResult;
        }

        /**
         * The background task of the PerformCheckin operation. Runs checkIn() and returns the result.
         */
        @Override
        protected Object doInBackground(Void... params) {
            return checkIn();
        }

        /**
         * The Post Execute of the Check in task. Perform UI changes based on the result.
         */
        @Override
        protected void onPostExecute(Object results) {
            super.onPostExecute(results);

            // The short card number goes in the dialog title unless the shortcode_in_header string
            // is "0", in which case it goes in the body text.
            Boolean enableShortcode = !getString(R.string.shortcode_in_header).equalsIgnoreCase("0");

            String dialogTitle = "";
            String dialogPrimaryText = null;
            String dialogButtonText = getString(R.string.dismiss_button);
            String scanString = null;
            // Three outcomes are handled: a CheckinReply, a PxAlreadyCheckedInException, or any
            // other exception; a null result shows an empty title and no body.
            if (results != null && results instanceof CheckinReply) {
                CheckinReply reply = (CheckinReply) results;

                dialogTitle = getString(R.string.success_dialog_title)
                        + (enableShortcode ? reply.getShortCardNumber() : "");
                dialogButtonText = getString(R.string.ok_button);
                String _duration = " ";
                // Minutes remaining are computed only when the reply has a non-empty short card
                // number and a non-empty expiration; otherwise the duration text stays " ".
                if (reply.getShortCardNumber() != null && reply.getShortCardNumber().length() > 0
                        && reply.getExpirationTime() != null && !reply.getExpirationTime().equals("")) {
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
                        Date checkedInTime = sdf.parse(reply.getExpirationTime());
                        Date now = new Date();

                        long duration = checkedInTime.getTime() - now.getTime();
                        // Milliseconds become whole minutes by integer division: 900000 ms gives
                        // 15, and 119999 ms gives 1; an expiration in the past gives a negative
                        // value.
                        _duration = "" + (duration / 1000) / 60;

                        // "autoInterval" stores the remaining time in milliseconds, not in
                        // minutes.
                        AppUtil.saveStringToPrefs(LocationsDetails.this, "autoInterval", String.valueOf(duration));
                    } catch (Exception e) {
                        // the duration stays unknown if the expiration time cannot be parsed
                    }
                }
                // Body text: header, then the short number if it is not in the title, then the
                // trimmed prefix, minutes and suffix.
                dialogPrimaryText = getString(R.string.check_in_header)
                        + (enableShortcode ? "" : reply.getShortCardNumber())
                        + getString(R.string.checkin_expires_prefix).trim()
                        + _duration + getString(R.string.checkin_expires_suffix);
                if (reply != null && reply.getShortCardNumber() != null) {
                    final TextView description = (TextView) findViewById(R.id.location_description_textview);
                    // Updates the description so the new short card number appears without
                    // reopening the screen.
                    showLocationInformation(description, reply.getShortCardNumber());
                }
                // Preferences change only when the saved "store" code equals this store's code;
                // clearing "printed_card_number" sends navigateToSignIn down its branch that uses
                // the looked-up number.
                if (AppUtil.getStringToPrefs(LocationsDetails.this, "store") != null && AppUtil.getStringToPrefs(LocationsDetails.this,
                        "store").trim().equals(store.getCode().trim())) {
                    AppUtil.saveStringToPrefs(LocationsDetails.this, "short_card_number", null);
                    AppUtil.saveStringToPrefs(LocationsDetails.this, "loc_short_card_number", reply.getShortCardNumber());
                    AppUtil.saveStringToPrefs(LocationsDetails.this, "printed_card_number", null);
                    AppUtil.saveStringToPrefs(LocationsDetails.this, "loc_printed_card_number", reply.getPrintedCardNumber());
                }
            } else if (results != null && results instanceof PxAlreadyCheckedInException) {
                PxAlreadyCheckedInException paice = (PxAlreadyCheckedInException) results;
                // Without a short card number, the title becomes the max-limit text and the body
                // stays null.
                if (paice.getShortCardNumber() != null && paice.getShortCardNumber().length() > 0) {
                    LocationsDetails.this.dialogTitle = getString(R.string.already_checked_in_title);
                    Object object = paice.getExpiration();
                    // If the expiration is not a Date, its toString is shown as the duration, or
                    // the placeholder " " when it is null.
                    String _duration = object != null ? object.toString() : " ";
                    final TextView description = (TextView) findViewById(R.id.location_description_textview);
                    showLocationInformation(description, paice.getShortCardNumber());

                    // A Date expiration replaces the toString text with whole minutes remaining
                    // and also saves the millisecond value under "autoInterval".
                    if (paice.getExpiration() != null && paice.getExpiration() instanceof Date) {
                        Date checkedInTime = paice.getExpiration();
                        Date now = new Date();

                        long duration = checkedInTime.getTime() - now.getTime();
                        _duration = "" + (duration / 1000) / 60;
                        AppUtil.saveStringToPrefs(LocationsDetails.this, "autoInterval", String.valueOf(duration));
                    }

                    dialogPrimaryText = getString(R.string.dialog_checkin_short_card_num_text)
                            + (enableShortcode ? "" : paice.getShortCardNumber())
                            + getString(R.string.checkin_expires_prefix).trim() +
                            _duration + getString(R.string.checkin_expires_suffix);

                    if (AppUtil.getStringToPrefs(LocationsDetails.this, "store") != null && AppUtil
                            .getStringToPrefs(LocationsDetails.this, "store").trim()
                            .equals(store.getCode().trim())) {
                        AppUtil.saveStringToPrefs(LocationsDetails.this, "short_card_number", null);
                        AppUtil.saveStringToPrefs(LocationsDetails.this, "loc_short_card_number",
                                paice
                                        .getShortCardNumber());
                        // Unlike the success branch, the printed card number here comes from the
                        // current token, because the exception does not carry one.
                        String printedCard = AppUtil.sPxAPI.getTokenInfo().getPrintedCardNumber()
                                .toString();
                        AppUtil.saveStringToPrefs(LocationsDetails.this, "loc_printed_card_number",
                                printedCard);
                    }

                } else {
                    LocationsDetails.this.dialogTitle = getString(R.string.max_limit_exceed_title);
                }
                // The title is built from the field set above, plus the short number when it
                // belongs in the title and is present.
                dialogTitle = LocationsDetails.this.dialogTitle
                        + (enableShortcode && paice.getShortCardNumber() != null ? paice.getShortCardNumber() : "");

                dialogButtonText = getString(R.string.dismiss_button);

            } else if (results != null && results instanceof Exception) {
                Exception e = (Exception) results;
                // A NullPointerException is shown with the already-checked-in title; any other
                // exception uses the error title, with the exception message as the body.
                if (results instanceof NullPointerException) {
                    scanString = getString(R.string.already_checked_in_title);
                } else {
                    scanString = getString(R.string.error_dialog_title);
                }

                dialogTitle = scanString;
                dialogButtonText = getString(R.string.dismiss_button);
                dialogPrimaryText = e.getMessage();
            }

            // The dialog style follows the same is_Signin_refresh_enabled flag used in
            // checkinListener: a plain Dialog when false, CustomDialogModal when true.
            if (!(getResources().getBoolean(R.bool.is_Signin_refresh_enabled))) {
                dialog = new Dialog(LocationsDetails.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.result_dialog);
                dialog.setCancelable(true);
                titleText = (TextView) dialog.findViewById(R.id.result_title);

                detailText = (TextView) dialog.findViewById(R.id.result_detail);
                detailText.setGravity(Gravity.CENTER_HORIZONTAL);
                dismissButton = (Button) dialog.findViewById(R.id.dismiss_button);

                // This label is replaced a few lines below by dialogButtonText, which is what the
                // user finally sees.
                dismissButton.setText(getString(R.string.dismiss_button));

                dismissButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                titleText.setText(dialogTitle);
                dismissButton.setText(dialogButtonText);
                detailText.setText(dialogPrimaryText);

                dialog.show();
            } else {
                CustomDialogModal.newInstance(LocationsDetails.this, dialogTitle, dialogPrimaryText,
                        dialogButtonText,
                        DialogType.ALERTTITLE, new DialogClickListner() {

                            @Override
                            public void onClick(int buttonId, Dialog dialog, String textInput) {
                                if (buttonId == R.id.okButton) {
                                    dialog.dismiss();
                                }

                            }
                        });
            }

        }

        /**
         * The Pre Execute of the Check in task.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // With no connection, a toast is shown and the task is cancelled before its background
            // work starts, so onPostExecute and its dialog do not run.
            if (!AppUtil.isConnected(LocationsDetails.this)) {
                AppUtil.showToast(LocationsDetails.this,
                        getResources().getString(R.string.not_connected), true);
                this.cancel(true);
            }
        }
    }

}
