/*
 * Runs a settings screen with two opt-in checkboxes: one for push notifications and one for
 * geofencing. The push choice is only stored as a "true"/"false" string preference. Geofencing
 * depends on location permission, on whether the GPS provider is on, and on region definitions
 * fetched in the background by GetRegions. onCreate and onResume rebuild the checkbox state from
 * the "location_geofence" and "location_service" preferences and from the fresh GPS state. While
 * geofencing is saved as "false", a one-second Timer polls GPS and writes those preferences, and
 * checkSettings and navigateToSignIn read them back.
 */
package com.jalvivio.client.android.app.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivio.client.android.api.GeoRegions;
import com.jalvivio.client.android.api.RegionDefinitions;
import com.jalvivio.client.android.api.exception.PxException;
import com.jalvivio.client.android.api.exception.PxInvalidTokenException;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.AppUtil;
import com.jalvivio.client.android.app.util.CustomDialogModal;
import com.jalvivio.client.android.app.util.DialogClickListner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MobileNotificationDesign1 extends DrawerActivity implements View.OnClickListener {
    /**
     * These views are bound in onCreate and stay null until then, so every method that touches
     * them must run after onCreate.
     */
    TextView gcmTextView, geofenceTextView, normalTextView, geofenceDescView;
    ImageView notificationImage;
    CheckBox gcmCheckBox, geofenceCheckBox;
    RelativeLayout gcmCheckboxLayout, geofenceCheckboxLayout;

    /**
     * Request code passed to requestPermissions in checkPermission and matched in
     * onRequestPermissionsResult.
     */
    public static final int MULTIPLE_PERMISSIONS = 10;
    /**
     * Cached GPS provider state, refreshed in onCreate, in onResume and on each timer tick (on the
     * Timer thread). Click and permission handling read it and do not query the provider again.
     */
    private boolean gpsEnabled = false;
    private LocationManager locationManager;
    /**
     * A non-null value means polling is running. startTimerTask uses this as its guard, and
     * stopTimerTask resets it to null.
     */
    private Timer timer;

    /**
     * The Timer thread runs this body every second, not the UI thread. With GPS off and geofence
     * unchecked it marks "location_service" as "true". A later tick with GPS on, the box still
     * unchecked and that mark present promotes "location_geofence" to "true". Example: the user
     * unchecks geofence, so onClick clears "location_service". With GPS off, a tick sets it to
     * "true". Once the user turns GPS on, the next tick writes "location_geofence"="true", so the
     * next onCreate or onResume takes the branch that stops polling.
     */
    private TimerTask locationTimerTask = new TimerTask() {

        public void run() {

            locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            }

            if (!gpsEnabled && !geofenceCheckBox.isChecked()) {

                AppUtil.saveStringToPrefs(MobileNotificationDesign1.this, "location_service", "true");

            } else if (gpsEnabled && !geofenceCheckBox.isChecked()) {
                // The null check comes before trim(), because a never-saved or cleared key would
                // throw there.
                if (AppUtil.getStringToPrefs(MobileNotificationDesign1.this, "location_service") != null) {
                    String locationSetting = AppUtil.getStringToPrefs(MobileNotificationDesign1.this, "location_service");
                    if (locationSetting.trim().equals("true")) {
                        AppUtil.saveStringToPrefs(MobileNotificationDesign1.this, "location_geofence", "true");
                    }
                }
            }

        }

    };

    /**
     * Both entries are requested together, in this order, when neither is granted. So in the
     * permission result, index 0 is the coarse permission.
     */
    String[] locationPermissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_notification);

        // Read before the views are bound, because checkSettings further down in onCreate uses
        // gpsEnabled.
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (locationManager != null) {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }


        notificationImage = findViewById(R.id.img_notification);
        normalTextView = findViewById(R.id.tv_normal);
        geofenceDescView = findViewById(R.id.tv_geofence_des);
        gcmCheckboxLayout = findViewById(R.id.rl_checkbox_gcm);
        gcmCheckBox = findViewById(R.id.checkbox_enable_gcm);
        gcmTextView = findViewById(R.id.tv_gcm);
        geofenceCheckboxLayout = findViewById(R.id.rl_checkbox_geofence);
        geofenceCheckBox = findViewById(R.id.checkbox_enable_geofence);
        geofenceTextView = findViewById(R.id.tv_geofence);
        // getActionBar() returns null when the theme has no action bar, so the tint is applied
        // only when one exists.
        if (getActionBar() != null) {
            getActionBar().setBackgroundDrawable(new
                    ColorDrawable(getResources().getColor(R.color.transparent_color)));
        }

        // btn_drawerIcon, mDrawerLayout, homeButton and titleTextView are inherited from
        // DrawerActivity. Here the drawer is hidden and locked closed, and the home button is the
        // only way back.
        btn_drawerIcon.setVisibility(View.GONE);

        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        homeButton.setVisibility(View.VISIBLE);
        geofenceCheckBox.setOnClickListener(this);
        gcmCheckBox.setOnClickListener(this);

        Intent intent = getIntent();

        titleTextView.setText(intent.getStringExtra("title"));
        // Both boxes start unchecked, and the saved preferences below may turn them on.
        gcmCheckBox.setChecked(false);
        geofenceCheckBox.setChecked(false);

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the inherited currentPosition to -1 before leaving for the home screen.
                currentPosition = -1;
                AppUtil.navigateHomeScreen(MobileNotificationDesign1.this);
            }
        });

        // The static field and the "location_settings" preference both get the same value 3 on
        // every create.
        AppUtil.PREF = 3;
        AppUtil.saveIntegerToPrefs(getApplicationContext(), "location_settings", 3);
        // Checking which checkbox is checked by user and switching the background of checkbox
        if (AppUtil.getStringToPrefs(this, "gcm_checkbox_mode") != null) {
            String gcmCheckboxMode = AppUtil.getStringToPrefs(this, "gcm_checkbox_mode");
            // Only an exact "true" or "false" changes the state. Any other stored string leaves
            // the box unchecked and keeps the layout's own background.
            if (gcmCheckboxMode.equals("true")) {
                gcmCheckBox.setChecked(true);
                gcmCheckboxLayout.setBackgroundResource(R.drawable.enable_background_finger_print);
            }
            if (gcmCheckboxMode.equals("false")) {
                gcmCheckBox.setChecked(false);
                gcmCheckboxLayout.setBackgroundResource(R.drawable.disable_background_finger_print);
            }
        }

        // "false" means geofencing was turned off, so polling starts and checkSettings reconciles
        // the box. Any other saved value stops polling and checks the box. When the key is missing
        // nothing happens here, and onResume sets the box from GPS.
        if (AppUtil.getStringToPrefs(this, "location_geofence") != null) {
            if (AppUtil.getStringToPrefs(this, "location_geofence").equals("false")) {
                startTimerTask();
                checkSettings();

            } else {
                stopTimerTask();
                geofenceCheckBox.setChecked(true);
                geofenceCheckboxLayout.setBackgroundResource(R.drawable.enable_background_finger_print);
            }

        }

        //Design Layout
        int notificationImageWH = (int) (screenWidth * 0.455);
        // Sizes scale with the inherited screenWidth and height. Example: screenWidth 1080 gives
        // 1080*0.455=491.4, truncated to a 491 px square image. height 1920 gives
        // 1920*0.0089=17.088, truncated to 17, so the top margins below are 68, 34, 85 and 68 px.
        int mobile_notification_marginTop = (int) (height * 0.0089);

        ConstraintLayout.LayoutParams notification_layout = (ConstraintLayout.LayoutParams) notificationImage.getLayoutParams();
        notification_layout.width = notificationImageWH;
        notification_layout.height = notificationImageWH;
        notificationImage.setLayoutParams(notification_layout);

        // This is the same LayoutParams object fetched again, so the width and height set just
        // above are kept and only margins are added.
        ConstraintLayout.LayoutParams notification_layout_params = (ConstraintLayout.LayoutParams) notificationImage.getLayoutParams();
        notification_layout_params.setMargins(0, (mobile_notification_marginTop * 4), 0, 0);
        notificationImage.setLayoutParams(notification_layout_params);

        ConstraintLayout.LayoutParams geofenceDescView_layout_params = (ConstraintLayout.LayoutParams) geofenceDescView.getLayoutParams();
        geofenceDescView_layout_params.setMargins(0, (mobile_notification_marginTop * 2), 0, 0);
        geofenceDescView.setLayoutParams(geofenceDescView_layout_params);

        ConstraintLayout.LayoutParams gcmCheckboxLayout_layout_params = (ConstraintLayout.LayoutParams) gcmCheckboxLayout.getLayoutParams();
        gcmCheckboxLayout_layout_params.setMargins(0, (mobile_notification_marginTop * 5), 0, 0);
        gcmCheckboxLayout.setLayoutParams(gcmCheckboxLayout_layout_params);

        ConstraintLayout.LayoutParams geofenceCheckboxLayout_layout_params = (ConstraintLayout.LayoutParams) geofenceCheckboxLayout.getLayoutParams();
        geofenceCheckboxLayout_layout_params.setMargins(0, (mobile_notification_marginTop * 4), 0, 0);
        geofenceCheckboxLayout.setLayoutParams(geofenceCheckboxLayout_layout_params);

        // Runs last, after titleTextView and every text view used by checkFontStyle are bound.
        checkFontStyle();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Polling stops while the screen is not in front; onResume starts it again if
        // "location_geofence" is still "false". Clearing "stopPopup" lets the next onResume run
        // checkPermission again.
        stopTimerTask();
        AppUtil.saveBoolToPrefs(getApplicationContext(), "stopPopup", false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MULTIPLE_PERMISSIONS:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new GetRegions().execute();
                    if (gpsEnabled) {
                        geofenceCheckBox.setChecked(true);
                        geofenceCheckboxLayout.setBackgroundResource(R.drawable.enable_background_finger_print);
                        startGeofence(true);
                    } else {
                        geofenceCheckBox.setChecked(false);
                        geofenceCheckboxLayout.setBackgroundResource(R.drawable.disable_background_finger_print);
                        startGeofence(false);
                    }

                }
                // Set whether or not permission was granted. The result arrives before the
                // onResume that follows the permission dialog, so that onResume skips
                // checkPermission and does not ask again straight away.
                AppUtil.saveBoolToPrefs(getApplicationContext(), "stopPopup", true);

                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-read because the user may have changed GPS in system settings while this screen was
        // paused.
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (locationManager != null) {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }

        if (!AppUtil.getBoolToPrefs(getApplicationContext(), "stopPopup"))
            checkPermission(this);

        // This overrides whatever checkPermission just set: the box first mirrors GPS alone, and
        // the preference branches below have the last word.
        geofenceCheckBox.setChecked(gpsEnabled);

        if (gpsEnabled) {
            geofenceCheckboxLayout.setBackgroundResource(R.drawable.enable_background_finger_print);
        } else {
            geofenceCheckboxLayout.setBackgroundResource(R.drawable.disable_background_finger_print);
        }

        // "false" resumes polling only if it is not already running, then reconciles through
        // checkSettings. Any other value stops polling and mirrors GPS. When the key is missing,
        // only the GPS mirroring above applies.
        if (AppUtil.getStringToPrefs(this, "location_geofence") != null) {
            if (AppUtil.getStringToPrefs(this, "location_geofence").equals("false")) {
                if (timer == null)
                    startTimerTask();

                checkSettings();

            } else {
                stopTimerTask();
                geofenceCheckBox.setChecked(gpsEnabled);
                if (gpsEnabled) {
                    geofenceCheckboxLayout.setBackgroundResource(R.drawable.enable_background_finger_print);
                } else {
                    geofenceCheckboxLayout.setBackgroundResource(R.drawable.disable_background_finger_print);
                }

                checkSettings();
            }
        }
    }


    /**
     * To run the Geofence when changed.
     *
     * @param status whether geofencing is enabled
     */

    public void startGeofence(boolean status) {
        // Each call builds a new Geofencing with this activity and the flag and starts it, and no
        // instance is kept between calls.
        Geofencing gf = new Geofencing(this, status);
        gf.startGeofence();
    }

    @SuppressLint("StaticFieldLeak")
    public class GetRegions extends AsyncTask<Void, Void, Object> {
        /**
         * Stays null when the shared dialog branch is taken or when onPreExecute returns early
         * offline.
         */
        private ProgressDialog progressDialog;
        private RegionDefinitions regionDefinitions;

        @Override
        protected void onPreExecute() {
            // Returning here only skips the dialogs. It does not cancel the task, so
            // doInBackground still runs and attempts the request.
            if (!AppUtil.isConnected(MobileNotificationDesign1.this)) {
                AppUtil.showToast(MobileNotificationDesign1.this, getResources().getString(R.string.not_connected), true);
                return;
            }
            // isDesign1Resource, isGifAvailable and validSelectionDialog are inherited. When both
            // flags are true the shared dialog is shown instead of a progress dialog.
            if (isDesign1Resource != false && isGifAvailable != false) {
                validSelectionDialog.show();
            } else {
                progressDialog = AppUtil.showProgressDialog(MobileNotificationDesign1.this, R.string.loading_title_label,
                        R.string.loading_title_label, this);
                progressDialog.show();
                progressDialog.setCancelable(false);
            }
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... voids) {
            try {
                // Network call through the static AppUtil.sPxAPI client, which is allowed here
                // because this runs on the background thread.
                regionDefinitions = AppUtil.sPxAPI.getRegionDefinitions(MobileNotificationDesign1.this);
            } catch (IOException | PxException | PxInvalidTokenException e) {
                // On failure the result stays null
            }

            // Null after any of the three caught exceptions; any other exception is not caught
            // here.
            return regionDefinitions;
        }

        @Override
        protected void onPostExecute(Object regionDefinitions) {
            super.onPostExecute(regionDefinitions);
            // Repeats the onPreExecute condition so the dialog that was shown is the one closed.
            // progressDialog is null if onPreExecute returned early offline.
            if (isDesign1Resource != false && isGifAvailable != false) {
                validSelectionDialog.dismiss();
            } else if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // A null result leaves visibility unchanged. A region list with at least one entry
            // shows the geofence description and checkbox. A null or empty list hides both, e.g. a
            // fetch that returns zero regions removes the geofence option from the screen.
            if (regionDefinitions != null) {
                RegionDefinitions mRegionDefinitions = (RegionDefinitions) regionDefinitions;
                List<GeoRegions> GeoRegions = mRegionDefinitions.getGeoRegions();
                if (GeoRegions != null && GeoRegions.size() > 0) {
                    geofenceDescView.setVisibility(View.VISIBLE);
                    geofenceCheckboxLayout.setVisibility(View.VISIBLE);
                } else {
                    geofenceDescView.setVisibility(View.GONE);
                    geofenceCheckboxLayout.setVisibility(View.GONE);
                }
            }

        }
    }

    /**
     * To check the permissions provided by user
     */

    protected boolean checkPermission(Activity mContext) {
        // Either location permission is enough to fetch regions and start or stop geofencing
        // according to GPS state and the saved geofence choice. Only when neither is granted are both requested. In that case it
        // returns false, and the answer arrives in onRequestPermissionsResult.
        int locationFineACCESS = 0;
        // Both zeros are overwritten at once by the real checks below.
        int locationCoarseACCESS = 0;

        // The checks use this activity, and mContext is used only for the request. Each call with
        // either permission granted starts a new GetRegions.
        locationFineACCESS = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        locationCoarseACCESS = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);

        List<String> permissions = new ArrayList<>();

        /**
         * If user provides permission this will enable location update on user device
         */
        if (locationFineACCESS == PackageManager.PERMISSION_GRANTED || locationCoarseACCESS == PackageManager.PERMISSION_GRANTED) {
            new GetRegions().execute();   // Fetch the region definitions
            // "false".equals(...) treats a missing preference as enabled. Example: GPS on and no
            // saved value gives a checked box and startGeofence(true). GPS on with "false" saved,
            // or GPS off, gives an unchecked box and startGeofence(false).
            if (gpsEnabled && !"false".equals(AppUtil.getStringToPrefs(this, "location_geofence"))) {
                geofenceCheckBox.setChecked(true);
                geofenceCheckboxLayout.setBackgroundResource(R.drawable.enable_background_finger_print);
                startGeofence(true);
            } else {
                geofenceCheckBox.setChecked(false);
                geofenceCheckboxLayout.setBackgroundResource(R.drawable.disable_background_finger_print);
                startGeofence(false);
            }

        } else {
            // The list is either empty or holds both permissions, never just one.
            permissions.addAll(Arrays.asList(locationPermissions));
        }

        /**
         * Request the missing location permissions
         */
        if (!permissions.isEmpty()) {
            // The request is asynchronous, so false only means "asked". The answer comes to
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(mContext, permissions.toArray(new String[permissions.size()]), MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }


    /**
     * On trigger of checkbox.
     *
     * @param view the clicked checkbox
     */

    @Override
    public void onClick(View view) {

        // A CheckBox toggles itself before its click listener runs, so isChecked() below already
        // reads the new state.
        switch (view.getId()) {
            // The push choice is saved as "true" or "false" and read back in onCreate.
            case R.id.checkbox_enable_gcm: {
                if (gcmCheckBox.isChecked()) {
                    gcmCheckboxLayout.setBackgroundResource(R.drawable.enable_background_finger_print);
                    AppUtil.saveStringToPrefs(MobileNotificationDesign1.this, "gcm_checkbox_mode", "true");
                } else {
                    gcmCheckboxLayout.setBackgroundResource(R.drawable.disable_background_finger_print);
                    AppUtil.saveStringToPrefs(MobileNotificationDesign1.this, "gcm_checkbox_mode", "false");
                }
            }
            break;
            case R.id.checkbox_enable_geofence: {

                // Background update for both states; the branches below set it again.
                if (geofenceCheckBox.isChecked()) {
                    geofenceCheckboxLayout.setBackgroundResource(R.drawable.enable_background_finger_print);
                } else {
                    geofenceCheckboxLayout.setBackgroundResource(R.drawable.disable_background_finger_print);
                }

                // Unchecking saves "false" and clears "location_service" so the timer's two-step
                // sequence starts fresh. It then stops geofencing and starts polling unless
                // polling is already running.
                if (!geofenceCheckBox.isChecked()) {
                    geofenceCheckboxLayout.setBackgroundResource(R.drawable.disable_background_finger_print);
                    AppUtil.saveStringToPrefs(MobileNotificationDesign1.this, "location_geofence", String.valueOf(geofenceCheckBox.isChecked()));
                    AppUtil.saveStringToPrefs(MobileNotificationDesign1.this, "location_service", null);
                    startGeofence(false);
                    if (timer == null)
                        startTimerTask();

                } else {
                    // Checking with GPS on starts geofencing and saves "true". With GPS off
                    // nothing is saved: an alert is shown, and the box is unchecked again when OK
                    // is pressed.
                    if (gpsEnabled) {
                        startGeofence(true);
                        geofenceCheckboxLayout.setBackgroundResource(R.drawable.enable_background_finger_print);
                        AppUtil.saveStringToPrefs(MobileNotificationDesign1.this, "location_geofence", String.valueOf(geofenceCheckBox.isChecked()));
                    } else {

                        // Either resource flag selects the custom modal; otherwise a platform
                        // AlertDialog is used. Both uncheck the box on OK.
                        if (getResources().getBoolean(R.bool.is_Signin_refresh_enabled) || getResources().getBoolean(R.bool.is_design1_enabled))
                        {


                            CustomDialogModal.newInstance(MobileNotificationDesign1.this,
                                    getResources().getString(R.string.location_settings_alert_title),
                                    getResources().getString(R.string.location_settings_alert_message),
                                    "OK",
                                    CustomDialogModal.DialogType.ALERTTITLE,
                                    new DialogClickListner() {
                                        @Override
                                        public void onClick(int buttonReference, Dialog dialog, String value) {
                                            // Only the OK button reference resets the box and
                                            // closes the dialog; any other reference is ignored.
                                            if(buttonReference ==R.id.okButton)
                                            {
                                                geofenceCheckBox.setChecked(false);
                                                geofenceCheckboxLayout.setBackgroundResource(R.drawable.disable_background_finger_print);
                                                dialog.dismiss();
                                            }
                                        }
                                    });


                        }else {


                            AlertDialog.Builder builder = new AlertDialog.Builder(MobileNotificationDesign1.this);
                            builder.setTitle(R.string.location_settings_alert_title);
                            builder.setMessage(R.string.location_settings_alert_message);
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    geofenceCheckBox.setChecked(false);
                                    geofenceCheckboxLayout.setBackgroundResource(R.drawable.disable_background_finger_print);
                                }
                            });
                            // The positive button of a platform AlertDialog closes it, so the
                            // listener does not dismiss it.
                            builder.show();
                        }

                        // Dialogs do not block, so this runs right after the alert appears, before
                        // the user presses OK.
                        startGeofence(false);
                    }

                }
            }
            break;
        }
    }

    /**
     * To check the Location is turned On or Off
     */
    public void checkSettings() {

        // "location_service" values are true and false...
        // "location_geofence" values are true and false...
        if (AppUtil.getStringToPrefs(this, "location_service") != null) {
            // When "location_service" is exactly "true", the box and its background mirror GPS.
            // Any other value, or a missing key, falls back to navigateToSignIn, which follows the
            // saved geofence choice.
            if (AppUtil.getStringToPrefs(this, "location_service").equals("true")) {


                if (gpsEnabled) {
                    geofenceCheckboxLayout.setBackgroundResource(R.drawable.enable_background_finger_print);
                } else {
                    geofenceCheckboxLayout.setBackgroundResource(R.drawable.disable_background_finger_print);
                }
                geofenceCheckBox.setChecked(gpsEnabled);

            } else {
                navigateToSignIn();
            }
        } else {
            navigateToSignIn();
        }

    }

    /**
     * Sets the geofence checkbox and its background from the saved geofence preference.
     */
    private void navigateToSignIn() {
        // Only an exact "false" unchecks the box. A missing key or any other string checks it, the
        // same default that checkPermission uses.
        if (AppUtil.getStringToPrefs(this, "location_geofence") != null) {
            if (AppUtil.getStringToPrefs(this, "location_geofence").equals("false")) {
                geofenceCheckBox.setChecked(false);
                geofenceCheckboxLayout.setBackgroundResource(R.drawable.disable_background_finger_print);

            } else {
                geofenceCheckBox.setChecked(true);
                geofenceCheckboxLayout.setBackgroundResource(R.drawable.enable_background_finger_print);
            }
        } else {
            geofenceCheckBox.setChecked(true);
            geofenceCheckboxLayout.setBackgroundResource(R.drawable.enable_background_finger_print);
        }
    }


    /**
     * For changing the font style of views.
     */

    public void checkFontStyle() {

        // The resource strings name font files in the app assets, and an empty name skips that
        // font. A load failure is caught and logged, and the views keep their current typeface.
        // The primary font goes to the title, the secondary to the four body text views.
        Resources resources = getResources();
        String primary_fonts = resources.getString(R.string.primary_font);
        String secondary_fonts = resources.getString(R.string.secondary_font);
        Typeface tf;

        if (!TextUtils.isEmpty(primary_fonts)) {
            try {
                tf = Typeface.createFromAsset(getAssets(), primary_fonts);
                titleTextView.setTypeface(tf);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(secondary_fonts)) {
            try {
                // One Typeface object is shared by all four views.
                tf = Typeface.createFromAsset(getAssets(), secondary_fonts);
                gcmTextView.setTypeface(tf);
                normalTextView.setTypeface(tf);
                geofenceDescView.setTypeface(tf);
                geofenceTextView.setTypeface(tf);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Schedules a task that checks every second whether location is enabled.
     */
    public void startTimerTask() {
        // If the timer is already on just return
        if (timer != null) {
            return;
        }

        // Delay 0 and period 1000 ms give a first tick at once and then one per second on the
        // Timer thread. A wrapper is scheduled because a TimerTask can be scheduled only once.
        // Delegating lets the locationTimerTask field be reused with each new Timer.
        timer = new Timer();
        try {
            timer.scheduleAtFixedRate(new TimerTask() {
                public void run() {
                    locationTimerTask.run();
                }
            }, 0, 1000);
        } catch (Exception e) {
            // Scheduling failures are only logged. timer is already non-null by then, so later
            // calls return early until stopTimerTask runs.
            e.printStackTrace();
        }

    }


    /**
     * A cancelled Timer cannot be used again, so clearing the field lets startTimerTask build a
     * new one. Calling this when nothing runs does nothing.
     */
    public void stopTimerTask() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

}
