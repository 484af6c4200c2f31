/*
 * Runs a security settings screen with two tabs, one to change the account password and one to
 * turn fingerprint sign-in on or off. Fingerprint state lives in a stored record from
 * AppUtil.sPxAPI that holds a card number and refresh token. onResume compares that record with
 * the current card and the device's fingerprint support, then brings the checkbox, label,
 * background and preferences in line. Turning the checkbox on runs hardware, permission, enrolment
 * and keyguard checks, then either rebinds the record to the current account or shows a
 * fingerprint dialog that calls back into onFingerPrintSuccess or onCancel. The password tab
 * validates both fields, then sends the confirmed password through PasswordChangeTask, which
 * reports the outcome as a toast.
 */
package com.jalvivio.client.android.app.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivio.client.android.api.AccountFields;
import com.jalvivio.client.android.api.JalvivioAPI;
import com.jalvivio.client.android.api.UserFields;
import com.jalvivio.client.android.api.exception.PxException;
import com.jalvivio.client.android.api.exception.PxInvalidInputsException;
import com.jalvivio.client.android.api.exception.PxUniquenessException;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.constants.IntentExtraKeys;
import com.jalvivio.client.android.app.util.AppUtil;
import com.jalvivio.client.android.app.util.CustomDialogModal;
import com.jalvivio.client.android.app.util.DialogClickListner;
import com.jalvivio.client.android.app.util.FingerprintAuthenticationDialogFragment;
import com.jalvivio.client.android.database.FingerPrintAuthetication;
import com.jalvivio.client.android.database.PxDatabase;

import java.io.InputStream;

import javax.crypto.Cipher;

/**
 * Drawer-based screen that listens for taps on its tabs, the save button and the fingerprint
 * checkbox, and receives success or cancel results from the fingerprint dialog fragment.
 */
public class SecurityPageActivity extends DrawerActivity implements View.OnClickListener,
        FingerprintAuthenticationDialogFragment.FingerPrintSuccess {

    private LinearLayout tabLayout, changePasswordTabLayout, fingerPrintTabLayout;
    /**
     * Static, so every instance of this screen shares one reference; onDestroy clears it only
     * while it still points at this instance's view, so a newer instance's checkbox is left alone.
     */
    public static CheckBox fingerprintCheckbox;
    private ImageView changePassImageView,fingerPrintImageView;
    private TextView changePassTextView, fingerPrintTextView,securityContentTextView, saveTextView, tvEnableFinger;
    private RelativeLayout changePassContentLayout, fingerPrintContentLayout, newPassLayout, conformPassLayout;
    /**
     * Scaling units derived in onCreate from the inherited screen width and height; every margin,
     * padding and tab size below is a multiple of them.
     */
    private int horizontalUnit, verticalUnit;
    private Typeface primaryTypeface,secondaryTypeface;
    EditText newPassword,conformPassword;
    TextView tvNewPassword,tvConformPassword;
    InputStream primaryFontStream, secondaryFontStream;
    /**
     * Assigned in onCreate only when the design-one flag is on, the new-feature flag is off and
     * the device runs API 23 or later; every fingerprint check method dereferences these managers.
     */
    FingerprintManager fingerprintManager;
    KeyguardManager keyguardManager;
    /**
     * Encryption cipher taken from AppUtil after generateKey; it is wrapped in a CryptoObject for
     * the fingerprint dialog.
     */
    Cipher cipher;
    /**
     * Device ANDROID_ID, read just before each add or update of the stored fingerprint record and
     * sent with the refresh token.
     */
    String androidId;
    /**
     * Kept so showFingerPrintDialog can dismiss a dialog that is still showing before it opens a
     * new one.
     */
    FingerprintAuthenticationDialogFragment fingerprintDialog = null;

    @SuppressLint("HardwareIds")
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onResume() {
        // Fingerprint syncing runs only under the same flag combination that assigned
        // fingerprintManager in onCreate, so the checks below have a manager to call.
        if (isDesignOneEnabled && !isnewFeatureEnabled) {
            // Stored fingerprint record, or null when none is saved; its card number shows whether
            // it belongs to the account now signed in.
            FingerPrintAuthetication auth = AppUtil.sPxAPI.getFingerprintAutheticate(SecurityPageActivity.this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkFingerPrintFeature()) {
                    if (auth != null) {
                        // A record saved for a different card: the checkbox is shown off with the
                        // switch-account text, and the switchaccountenable preference is cleared.
                        if (!auth.getCardNum().equals(AppUtil.sPxAPI.getCardNumber())) {
                            fingerprintCheckbox.setChecked(false);
                            tvEnableFinger.setText(R.string.switch_account_text);
                            AppUtil.saveBoolToPrefs(SecurityPageActivity.this, "switchaccountenable", false);
                            fingerPrintContentLayout.setBackgroundResource(R.drawable.disable_background_finger_print);
                        } else {
                            // The record matches the current card, so fingerprint sign-in is shown
                            // as on and both preferences are set to true.
                            fingerprintCheckbox.setChecked(true);
                            tvEnableFinger.setText(R.string.finger_print_enable_text);
                            fingerPrintContentLayout.setBackgroundResource(R.drawable.enable_background_finger_print);
                            AppUtil.saveBoolToPrefs(SecurityPageActivity.this, "isFingerPrintEnable", true);
                            AppUtil.saveBoolToPrefs(SecurityPageActivity.this, "switchaccountenable", true);

                        }
                    } else {
                        // No record for this account. The lookup is repeated here, and if the user
                        // had the checkbox on, the lookup result decides whether to rebind or
                        // start the enrol flow.
                        FingerPrintAuthetication fingerPrintAutheticate = AppUtil.sPxAPI.getFingerprintAutheticate(SecurityPageActivity.this);
                        // Checkbox already off: only the visuals and the switchaccountenable
                        // preference are reset.
                        if (!this.fingerprintCheckbox.isChecked()) {
                            this.fingerprintCheckbox.setChecked(false);
                            fingerPrintContentLayout.setBackgroundResource(R.drawable.disable_background_finger_print);
                            tvEnableFinger.setText(R.string.finger_print_enable_text);

                            AppUtil.saveBoolToPrefs(SecurityPageActivity.this, "switchaccountenable", false);

                        } else {
                            // Only acts while the fingerprint panel is showing, that is, when the
                            // fingerprint tab is selected.
                            if (fingerPrintContentLayout.getVisibility() == View.VISIBLE) {
                                if (fingerPrintAutheticate != null) {
                                    if (!fingerPrintAutheticate.getCardNum().equals(AppUtil.sPxAPI.getCardNumber())) {
                                        // A record for another card is rebound to this account's
                                        // refresh token and device id without a new scan, as in
                                        // checkFingerPrintSwitch.
                                        androidId = Settings.Secure.getString(this.getContentResolver(),
                                                Settings.Secure.ANDROID_ID);
                                        AppUtil.sPxAPI.updateFingerPrintAutheticate(getApplicationContext(), AppUtil.sPxAPI.getTokenInfo().getRefreshToken(), androidId);
                                        tvEnableFinger.setText(R.string.finger_print_enable_text);
                                        AppUtil.saveBoolToPrefs(SecurityPageActivity.this, "switchaccountenable", true);

                                    } else {
                                        // Same card or no record: runs the full enrol checks,
                                        // which can end in the fingerprint scan dialog.
                                        checkFingerPrintEnable("enableFinger");
                                    }
                                } else {
                                    checkFingerPrintEnable("enableFinger");
                                }

                            }
                        }
                    }
                } else {
                    // Fingerprint use is no longer possible (no hardware, no permission or no
                    // enrolled fingers), so any saved record is deleted by its own refresh token
                    // and the checkbox is forced off.
                    if (auth != null) {
                        AppUtil.sPxAPI.deleteFingerprint(SecurityPageActivity.this, auth.getRefershToken());
                        fingerprintCheckbox.setChecked(false);
                        tvEnableFinger.setText(R.string.finger_print_enable_text);
                        fingerPrintContentLayout.setBackgroundResource(R.drawable.disable_background_finger_print);

                    } else {
                        fingerprintCheckbox.setChecked(false);
                        fingerPrintContentLayout.setBackgroundResource(R.drawable.disable_background_finger_print);
                        tvEnableFinger.setText(R.string.finger_print_enable_text);
                    }

                    // Cleared on both branches, since switching accounts with a fingerprint cannot
                    // work while the feature is unavailable.
                    AppUtil.saveBoolToPrefs(SecurityPageActivity.this, "switchaccountenable", false);
                }
            }
            // Read again after the steps above, which may have added, updated or deleted the
            // record; the label then shows switch-account text only while the record still belongs
            // to another card.
            FingerPrintAuthetication auth1 = AppUtil.sPxAPI.getFingerprintAutheticate(SecurityPageActivity.this);
            if (auth1 != null && !auth1.getCardNum().equals(AppUtil.sPxAPI.getCardNumber())) {
                tvEnableFinger.setText(R.string.switch_account_text);
            } else {
                tvEnableFinger.setText(R.string.finger_print_enable_text);
            }
        }
        // Called after the UI sync instead of first; the sync does not depend on the superclass's
        // resume work.
        super.onResume();
    }

    /**
     * Switches between tab 0 (change password) and any other index (fingerprint). The defaults
     * assume the fingerprint side with both tabs drawn inactive, and the chosen branch then
     * overrides the values for its own tab. Only the views are updated, and no fingerprint checks
     * run here.
     */
    private void selectTab(int tabIndex){
        int changePasswordImag = R.drawable.change_password_disable, fingerPrintImg = R.drawable.fingerprint_disable;
        int changePasswordbg = R.drawable.dotted_square_border, fingerPrintbg = R.drawable.dotted_square_border;
        String contentText;
        // Both tab labels are reset to the inactive colour first, so only the selected tab ends up
        // in the high-contrast colour.
        changePassTextView.setTextColor(ContextCompat.getColor(this,R.color.background_color));
        fingerPrintTextView.setTextColor(ContextCompat.getColor(this,R.color.background_color));
        int changePassVisibility = View.GONE, fingerPrintVisibility = View.VISIBLE;
        if(tabIndex == 0) {
            contentText = getResources().getString(R.string.change_password_content_text);
            changePasswordImag = R.drawable.change_password_enable;
            changePasswordbg = R.drawable.button_primary_color_bg_design1;
            changePassTextView.setTextColor(ContextCompat.getColor(this, R.color.high_contrast_color));

            changePassVisibility = View.VISIBLE;
            fingerPrintVisibility = View.GONE;

        } else {
            contentText= getResources().getString(R.string.fingerprint_content_text);
            fingerPrintImg = R.drawable.fingerprint_enable;
            fingerPrintbg = R.drawable.button_primary_color_bg_design1;
            fingerPrintTextView.setTextColor(ContextCompat.getColor(this,R.color.high_contrast_color));

            // Leaving the password tab wipes both password fields, so typed passwords are not kept
            // while the fingerprint panel is shown.
            newPassword.setText("");
            conformPassword.setText("");

        }
        changePassContentLayout.setVisibility(changePassVisibility);
        fingerPrintContentLayout.setVisibility(fingerPrintVisibility);
        securityContentTextView.setText(contentText);
        changePasswordTabLayout.setBackgroundResource(changePasswordbg);
        fingerPrintTabLayout.setBackgroundResource(fingerPrintbg);
        changePassImageView.setImageResource(changePasswordImag);
        fingerPrintImageView.setImageResource(fingerPrintImg);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first because the inherited drawer views used below (frameLayout,
        // mDrawerLayout, homeButton, titleTextView) come from DrawerActivity.
        super.onCreate(savedInstanceState);

        // Restores the shared API object from the saved state when the process was recreated,
        // before any code below reads AppUtil.sPxAPI.
        if(savedInstanceState!=null && savedInstanceState.containsKey(IntentExtraKeys.PXCONTEXT_EXTRA))
        {
            AppUtil.sPxAPI = (JalvivioAPI) savedInstanceState.getSerializable(IntentExtraKeys.PXCONTEXT_EXTRA);
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        assert inflater != null;
        // Inflated with no parent and added at index 0 of the drawer's content frame, so this
        // screen's layout sits below anything else in that frame.
        View view = inflater.inflate(R.layout.activity_security, null, false);
        frameLayout.addView(view, 0);

        btn_drawerIcon.setVisibility(View.GONE);
        // The drawer is locked closed and its icon hidden; the home button is the only way out to
        // the main screen.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        homeButton.setVisibility(View.VISIBLE);

        if (isDesignOneEnabled && !isnewFeatureEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                keyguardManager = getSystemService(KeyguardManager.class);
                fingerprintManager = getSystemService(FingerprintManager.class);
            }
        }
        // Resets the shared dialog guard so an alert shown on another screen does not block the
        // no-fingerprints alert here.
        CustomDialogModal.isDialogShown = false;
        if(getActionBar() != null)
            getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent_color)));

        Intent intent = getIntent();
        // A caller can override the title with a "title" intent extra; otherwise the default
        // security page title is shown.
        if(intent.getStringExtra("title") != null)
            titleTextView.setText(intent.getStringExtra("title"));
        else
            titleTextView.setText(getResources().getString(R.string.security_page_title));

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the drawer's current selection before going home.
                currentPosition = -1;
                AppUtil.navigateHomeScreen(SecurityPageActivity.this);

            }
        });

        tabLayout = (LinearLayout) findViewById(R.id.tablayout);
        changePasswordTabLayout = (LinearLayout) findViewById(R.id.changePasswordTabLayout);
        changePassImageView = (ImageView) findViewById(R.id.changePassImageView);
        changePassTextView = (TextView) findViewById(R.id.changePassTextView);
        fingerPrintTabLayout = (LinearLayout) findViewById(R.id.fingerPrintTabLayout);
        fingerPrintImageView = (ImageView) findViewById(R.id.fingerPrintImageView);
        fingerPrintTextView = (TextView) findViewById(R.id.fingerPrintTextView);
        securityContentTextView = (TextView) findViewById(R.id.securityContentTextView);
        changePassContentLayout = (RelativeLayout) findViewById(R.id.changePassContentLayout);
        newPassLayout = (RelativeLayout) findViewById(R.id.newPassLayout);
        newPassword = findViewById(R.id.newPassword);
        tvNewPassword = (TextView) findViewById(R.id.tv_newPassword);
        conformPassLayout = (RelativeLayout) findViewById(R.id.conformPassLayout);
        conformPassword = findViewById(R.id.conformPassword);
        tvConformPassword = (TextView) findViewById(R.id.tv_conformPassword);
        saveTextView = (TextView) findViewById(R.id.saveTextView);
        tvEnableFinger = (TextView) findViewById(R.id.tv_enable_finger);
        fingerPrintContentLayout = (RelativeLayout) findViewById(R.id.fingerPrintContentLayout);
        // The checkbox's click listener (this activity) does the fingerprint work; setChecked
        // calls made in code do not fire it, since only clicks reach onClick.
        fingerprintCheckbox = (CheckBox) findViewById(R.id.fingerprintCheckbox);

        changePasswordTabLayout.setOnClickListener(this);
        fingerPrintTabLayout.setOnClickListener(this);
        fingerprintCheckbox.setOnClickListener(this);
        saveTextView.setOnClickListener(this);

        // Example: a 1080-pixel width gives (int)(0.0153 * 1080) = 16 and a 1920-pixel height
        // gives (int)(0.0089 * 1920) = 17; the casts truncate.
        horizontalUnit = (int) (0.0153 * width);
        verticalUnit = (int) (0.0089 * height);

        // Starts on the password tab with the checkbox off; onResume, which runs after onCreate,
        // then sets the real fingerprint state.
        selectTab(0);
        fingerprintCheckbox.setChecked(false);

        if (isDesignOneEnabled && !isnewFeatureEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The fingerprint tab is hidden only when no fingerprint hardware is found;
                // permission and enrolment are checked later when the user acts.
                if(checkFingerPrintFeatureEnable()){
                    fingerPrintTabLayout.setVisibility(View.VISIBLE);
                } else {
                    fingerPrintTabLayout.setVisibility(View.GONE);
                }
            }
        }

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabLayout.getLayoutParams();
        // With verticalUnit 17 the tab row sits 255 pixels below its top.
        params.setMargins(0, verticalUnit * 15, 0, 0);
        tabLayout.setLayoutParams(params);

        params = (LinearLayout.LayoutParams) changePasswordTabLayout.getLayoutParams();
        params.setMargins(0, 0, horizontalUnit * 3, 0);
        // Both tabs are squares of verticalUnit * 16 for height and width (272 pixels at
        // verticalUnit 17), so their shape does not depend on screen width.
        params.height = verticalUnit * 16;
        params.width = verticalUnit * 16;
        changePasswordTabLayout.setLayoutParams(params);

        params = (LinearLayout.LayoutParams) fingerPrintTabLayout.getLayoutParams();
        params.setMargins(horizontalUnit * 3, 0, 0, 0);
        params.height = verticalUnit * 16;
        params.width = verticalUnit * 16;
        fingerPrintTabLayout.setLayoutParams(params);

        params = (LinearLayout.LayoutParams) fingerPrintImageView.getLayoutParams();
        params.height = verticalUnit * 7;
        // The icon mixes units, so it is square only when horizontalUnit equals verticalUnit.
        params.width = horizontalUnit * 7;
        fingerPrintImageView.setLayoutParams(params);

        params = (LinearLayout.LayoutParams) securityContentTextView.getLayoutParams();
        params.setMargins(horizontalUnit * 8, verticalUnit * 6, horizontalUnit * 8, 0);
        securityContentTextView.setLayoutParams(params);

        // These two password rows sit inside RelativeLayouts, so their params are cast to
        // RelativeLayout.LayoutParams instead of the LinearLayout type used above.
        RelativeLayout.LayoutParams newPassParam = (RelativeLayout.LayoutParams) newPassLayout.getLayoutParams();
        newPassParam.setMargins(0, verticalUnit * 4, 0, 0);
        newPassLayout.setLayoutParams(newPassParam);

        params = (LinearLayout.LayoutParams) changePassContentLayout.getLayoutParams();
        params.setMargins(horizontalUnit * 8, 0, horizontalUnit * 8, 0);
        changePassContentLayout.setLayoutParams(params);

        RelativeLayout.LayoutParams conformPassParam = (RelativeLayout.LayoutParams) conformPassLayout.getLayoutParams();
        conformPassParam.setMargins(0, verticalUnit * 3, 0, 0);
        conformPassLayout.setLayoutParams(conformPassParam);

        // The larger right padding (seven horizontal units) leaves room beside the text for the
        // show-password control drawn over each field.
        newPassword.setPadding(horizontalUnit * 2,verticalUnit,horizontalUnit * 7,verticalUnit);
        conformPassword.setPadding(horizontalUnit * 2,verticalUnit,horizontalUnit * 7,verticalUnit);

        RelativeLayout.LayoutParams saveParam = (RelativeLayout.LayoutParams) saveTextView.getLayoutParams();
        saveParam.setMargins(0,0,0, verticalUnit * 10);
        saveTextView.setPadding(0,verticalUnit,0,verticalUnit);
        saveTextView.setLayoutParams(saveParam);

        params = (LinearLayout.LayoutParams) fingerPrintContentLayout.getLayoutParams();
        params.setMargins(horizontalUnit * 6, verticalUnit * 3, horizontalUnit * 6, 0);
        fingerPrintContentLayout.setLayoutParams(params);

        fingerPrintContentLayout.setPadding(horizontalUnit * 2, verticalUnit,0,verticalUnit);
        fingerprintCheckbox.setPadding(horizontalUnit*2,0,0,0);

        // Touching a field hides its error text; returning false lets the EditText handle the
        // touch as usual, so focus and the keyboard still work.
        newPassword.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(tvNewPassword.getVisibility() == View.VISIBLE)
                    tvNewPassword.setVisibility(View.GONE);
                return false;
            }
        });

        conformPassword.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(tvConformPassword.getVisibility() == View.VISIBLE)
                    tvConformPassword.setVisibility(View.GONE);
                return false;
            }
        });

        ((CheckBox) findViewById(R.id.checkBox1)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Unchecked masks the field; checked shows plain text.
                if (!isChecked) {
                    newPassword.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                } else {
                    newPassword.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                }
                // Changing the transformation method can move the cursor, so it is put back at the
                // end of the text.
                newPassword.setSelection(newPassword.length());
            }
        });

        ((CheckBox) findViewById(R.id.checkBox2)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (!isChecked) {
                    conformPassword.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                } else {
                    conformPassword.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                }
                conformPassword.setSelection(conformPassword.length());
            }
        });

        // Font asset names come from string resources; an empty name keeps the default typeface.
        String primaryFont = getResources().getString(R.string.primary_font);
        String secondaryFont = getResources().getString(R.string.secondary_font);
        AssetManager am = getResources().getAssets();

        if(!TextUtils.isEmpty(primaryFont)){
            try {
                // The asset is opened and closed only to confirm it exists; a missing file throws,
                // is caught below, and leaves the default typeface in place.
                primaryFontStream = am.open(primaryFont);
                if(primaryFontStream !=null) {
                    primaryFontStream.close();
                    primaryTypeface = Typeface.createFromAsset(getAssets(), primaryFont);
                    titleTextView.setTypeface(primaryTypeface);
                    saveTextView.setTypeface(primaryTypeface);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(!TextUtils.isEmpty(secondaryFont)){
            try {
                secondaryFontStream = am.open(secondaryFont);
                if (secondaryFontStream != null) {
                    secondaryFontStream.close();
                    // The secondary font covers the tab labels, body text, both fields, their
                    // error texts and the fingerprint label; the primary font covers only the
                    // title and save button.
                    secondaryTypeface = Typeface.createFromAsset(getAssets(), secondaryFont);
                    changePassTextView.setTypeface(secondaryTypeface);
                    fingerPrintTextView.setTypeface(secondaryTypeface);
                    securityContentTextView.setTypeface(secondaryTypeface);
                    newPassword.setTypeface(secondaryTypeface);
                    conformPassword.setTypeface(secondaryTypeface);
                    tvConformPassword.setTypeface(secondaryTypeface);
                    tvNewPassword.setTypeface(secondaryTypeface);
                    tvEnableFinger.setTypeface(secondaryTypeface);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs after a tap has already flipped the checkbox, so isChecked is the new state the user
     * asked for. Turning on rebinds a record saved for another card through
     * checkFingerPrintSwitch, or enrols through checkFingerPrintEnable when the record matches or
     * is missing. Turning off deletes the record by the current refresh token. The background is
     * set at once from the requested state, before any dialog result arrives.
     */
    @SuppressLint("HardwareIds")
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void onFingerprintCheckboxToggled() {
        FingerPrintAuthetication auth = AppUtil.sPxAPI.getFingerprintAutheticate(SecurityPageActivity.this);
        if (fingerprintCheckbox.isChecked()) {
            if (auth != null) {
                if (!auth.getCardNum().equals(AppUtil.sPxAPI.getCardNumber())) {
                    checkFingerPrintSwitch();
                } else {
                    checkFingerPrintEnable("enableFinger");
                }
            } else
                checkFingerPrintEnable("enableFinger");
            this.fingerPrintContentLayout.setBackgroundResource(R.drawable.enable_background_finger_print);
        } else {
            AppUtil.sPxAPI.deleteFingerprint(SecurityPageActivity.this, AppUtil.sPxAPI.getTokenInfo().getRefreshToken());
            this.fingerPrintContentLayout.setBackgroundResource(R.drawable.disable_background_finger_print);
        }
    }

    /**
     * Returns true only when hardware is present, USE_FINGERPRINT is granted and at least one
     * fingerprint is enrolled. Missing permission also hides the fingerprint tab as a side effect;
     * the other two failures change nothing on screen.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public boolean checkFingerPrintFeature() {
        if (!this.fingerprintManager.isHardwareDetected()) {
            return false;
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            this.fingerPrintTabLayout.setVisibility(View.GONE);
            return false;
        }
        if (!this.fingerprintManager.hasEnrolledFingerprints()) {
            return false;
        }
        return true;
    }

    /**
     * Checks hardware only, so the tab can appear in onCreate before permission or enrolment are
     * known.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public boolean checkFingerPrintFeatureEnable() {
        if (!this.fingerprintManager.isHardwareDetected()) {
            return false;
        }
        return true;
    }

    /**
     * Runs the enrol checks in order: hardware, then permission (either failure hides the tab and
     * returns), then enrolled fingers, then a secure keyguard. With all passed, which equal to
     * "layout" only opens the fingerprint tab; any other value generates a key and opens the scan
     * dialog, whose result comes back through onFingerPrintSuccess or onCancel.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void checkFingerPrintEnable(String which) {
        if (!this.fingerprintManager.isHardwareDetected()) {
            this.fingerPrintTabLayout.setVisibility(View.GONE);
            return;
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            this.fingerPrintTabLayout.setVisibility(View.GONE);
            return;
        }
        if (!this.fingerprintManager.hasEnrolledFingerprints()) {
            // The shared isDialogShown flag stops a second copy of this alert from stacking while
            // one is open; each button handler resets it when it dismisses the dialog.
            if (!CustomDialogModal.isDialogShown) {
                CustomDialogModal.newInstance(SecurityPageActivity.this, "", getResources().getString(R.string.finger_add_atleast_one_finger),
                        "No", "Go to Settings", CustomDialogModal.DialogType.ALERTDELETE, new DialogClickListner() {
                    @Override
                    public void onClick(int id, Dialog dialog, String value) {
                        // The confirm_yes_btn handler undoes the attempt by unchecking the box,
                        // clearing switchaccountenable and restoring the disabled background; the
                        // confirm_no_btn handler opens the system security settings so a finger
                        // can be enrolled.
                        if (id == R.id.confirm_yes_btn) {
                            dialog.dismiss();
                            CustomDialogModal.isDialogShown = false;
                            fingerprintCheckbox.setChecked(false);
                            AppUtil.saveBoolToPrefs(getApplicationContext(), "switchaccountenable", false);
                            fingerPrintContentLayout.setBackgroundResource(R.drawable.disable_background_finger_print);

                        } else if (id == R.id.confirm_no_btn) {
                            startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
                            dialog.dismiss();
                            CustomDialogModal.isDialogShown = false;
                        }
                    }
                });
            }
        } else if (!this.keyguardManager.isKeyguardSecure()) {
            // Without a secure lock screen the method returns quietly; the checkbox and background
            // already set by the caller stay as they are.
            return;
        } else if (which.equals("layout")) {
            selectTab(1);
        } else {
            // A fresh key is generated before each scan, and the cipher is read from AppUtil after
            // generateKey so it belongs to that key.
            AppUtil.generateKey();
            cipher = AppUtil.encryptCipher;
            showFingerPrintDialog(cipher, "key_not_invalidated", "forLogin");
        }
    }

    /**
     * Used when a stored record belongs to another card. After the same hardware, permission and
     * enrolment checks as checkFingerPrintEnable, it points the record at this account's refresh
     * token and device id with no new scan. It does not check the keyguard.
     */
    @SuppressLint("HardwareIds")
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void checkFingerPrintSwitch() {
        if (!this.fingerprintManager.isHardwareDetected()) {
            this.fingerPrintTabLayout.setVisibility(View.GONE);
            return;
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            this.fingerPrintTabLayout.setVisibility(View.GONE);
            return;
        }
        if (!this.fingerprintManager.hasEnrolledFingerprints()) {
            if (!CustomDialogModal.isDialogShown) {
                CustomDialogModal.newInstance(SecurityPageActivity.this, "", getResources().getString(R.string.finger_add_atleast_one_finger),
                        "No", "Go to Settings", CustomDialogModal.DialogType.ALERTDELETE, new DialogClickListner() {
                    @Override
                    public void onClick(int id, Dialog dialog, String value) {
                        if (id == R.id.confirm_yes_btn) {
                            dialog.dismiss();
                            CustomDialogModal.isDialogShown = false;
                            fingerprintCheckbox.setChecked(false);
                            // Unlike the matching handler in checkFingerPrintEnable, this one
                            // leaves the switchaccountenable preference untouched.
                            fingerPrintContentLayout.setBackgroundResource(R.drawable.disable_background_finger_print);

                        } else if (id == R.id.confirm_no_btn) {
                            startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
                            dialog.dismiss();
                            CustomDialogModal.isDialogShown = false;
                        }
                    }
                });
                // Both the early return here and the one after the guard end the method, so the
                // record is never rebound when no fingerprints are enrolled, whether the alert was
                // shown or not.
                return;
            }
            return;
        }
        androidId = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Rebinding keeps the existing record and replaces its token and device id with the
        // current account's.
        AppUtil.sPxAPI.updateFingerPrintAutheticate(getApplicationContext(), AppUtil.sPxAPI.getTokenInfo().getRefreshToken(), androidId);
        tvEnableFinger.setText(R.string.finger_print_enable_text);

        AppUtil.saveBoolToPrefs(SecurityPageActivity.this, "switchaccountenable", true);

    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onClick(View view) {
        // The save button starts validation, which can lead to the password change task; tab taps
        // only switch the view.
        switch (view.getId()){
            case R.id.changePasswordTabLayout:
                selectTab(0);
                break;
            case R.id.fingerPrintTabLayout:
                selectTab(1);
                break;
            case R.id.saveTextView:
                validateUserNamePasswordIsEmpty();
                break;
            case R.id.fingerprintCheckbox:
                onFingerprintCheckboxToggled();
                break;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void showFingerPrintDialog(Cipher cipher, String stage, String which) {
        if (AppUtil.initCipher(cipher, stage)) {
            // A new fragment is built after the dismiss instead of reshowing the old one, so the
            // dialog on screen always holds the cipher just initialised.
            if (this.fingerprintDialog != null && this.fingerprintDialog.getDialog() != null && this.fingerprintDialog.getDialog().isShowing()) {
                this.fingerprintDialog.dismiss();
                this.fingerprintDialog = new FingerprintAuthenticationDialogFragment();
                this.fingerprintDialog.setCryptoObject(new FingerprintManager.CryptoObject(cipher));
                this.fingerprintDialog.setStage(FingerprintAuthenticationDialogFragment.Stage.FINGERPRINT, which, this);
                this.fingerprintDialog.setCancelable(false);
                this.fingerprintDialog.show(getFragmentManager(), "myFragment");
                return;
            }
            this.fingerprintDialog = new FingerprintAuthenticationDialogFragment();
            this.fingerprintDialog.setCryptoObject(new FingerprintManager.CryptoObject(cipher));
            this.fingerprintDialog.setStage(FingerprintAuthenticationDialogFragment.Stage.FINGERPRINT, which, this);
            this.fingerprintDialog.setCancelable(false);
            this.fingerprintDialog.show(getFragmentManager(), "myFragment");
            return;
        }
        FingerprintAuthenticationDialogFragment newFragment = new FingerprintAuthenticationDialogFragment();
        newFragment.setCryptoObject(new FingerprintManager.CryptoObject(cipher));
        newFragment.setStage(FingerprintAuthenticationDialogFragment.Stage.FINGERPRINT, which, this);
        newFragment.show(getFragmentManager(), "myFragment");
    }

    @SuppressLint("HardwareIds")
    @Override
    public void onFingerPrintSuccess(@Nullable FingerprintManager.CryptoObject cryptoObject, String stage) {
        // Called by the dialog after a good scan. It sets the preference flags, stores a new
        // record keyed to this account's refresh token and device id, then copies any third-party
        // refresh token for use with the fingerprint.
        androidId = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Two preference keys with similar names get opposite values; both are written together on
        // each success.
        AppUtil.saveBoolToPrefs(this, "isEnableFingerPrint", false);
        AppUtil.saveBoolToPrefs(this, "isFingerPrintEnable", true);
        AppUtil.sPxAPI.addFingerPrintAutheticate(getApplicationContext(), AppUtil.sPxAPI.getTokenInfo().getRefreshToken(), androidId);
        // The third-party token copy happens only when at least one of the four sign-on
        // configuration flags is on.
        if (getResources().getBoolean(R.bool.is_sso_configured) || getResources().getBoolean(R.bool.is_olo_configuration_enabled) || getResources().getBoolean(R.bool.is_third_party_sso_enabled) || getResources().getBoolean(R.bool.is_multisso_configured)) {
            PxDatabase pd = new PxDatabase(this);
            // Only copied when a third-party token exists for the current card; with none, no
            // fingerprint copy is written.
            if (pd.getThirdPartyRefreshToken(AppUtil.sPxAPI.getCardNumber()) != null) {
                pd.setThirdPartyRefreshTokenForFinger(AppUtil.sPxAPI.getCardNumber(), pd.getThirdPartyRefreshToken(AppUtil.sPxAPI.getCardNumber()));
            }
        }
        // The success alert is optional by resource flag; without it, the checked box and enabled
        // background are the only feedback.
        if (getResources().getBoolean(R.bool.show_alert_success)) {
            CustomDialogModal.newInstance(SecurityPageActivity.this, "", getResources().getString(R.string.success_alert_fingerprint), "OK", CustomDialogModal.DialogType.ALERT, new DialogClickListner() {
                @Override
                public void onClick(int id, Dialog customView, String value) {
                    if (id == R.id.okButton) {
                        customView.dismiss();
                        CustomDialogModal.isDialogShown = false;
                    }
                }
            });

        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onCancel(@Nullable FingerprintManager.CryptoObject cryptoObject, String stage) {
        // Unchecking before the call sends onFingerprintCheckboxToggled down its "off" path, which
        // deletes the record by the current refresh token and restores the disabled background.
        fingerprintCheckbox.setChecked(false);
        onFingerprintCheckboxToggled();
    }

    @Override
    protected void onDestroy() {
        // Compared with this instance's own view so that clearing the shared static does not null
        // out a checkbox set by a newer instance of this screen.
        if (fingerprintCheckbox != null && fingerprintCheckbox == findViewById(R.id.fingerprintCheckbox)) {
            fingerprintCheckbox = null;
        }
        super.onDestroy();
    }

    @Override
    @SuppressWarnings("deprecated")
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Looks up each field and its error label by resource name via getIdentifier, with the three
     * arrays read by the same index. It returns false when any field's text differs in length from
     * its trimmed form, meaning it has leading or trailing whitespace. Every field is checked, so
     * all errors show together. Any failure, such as a name that resolves to no view, is rethrown
     * wrapped in a new Exception.
     */
    public static boolean checkPrefixAndSuffixSpacesForPassword(Activity activity, String[] inputfieldId, String[] inputfieldTextId, String[] errorText) throws Exception{
        boolean isvalid = true;
        try{
            for (int index=0; index< inputfieldId.length;index++) {
                EditText editText = activity.findViewById(activity.getResources().getIdentifier(inputfieldId[index], "id", activity.getPackageName()));
                if (editText.getText().toString().length() != editText.getText().toString().trim().length()) {
                    isvalid = false;
                    TextView textView = activity.findViewById(activity.getResources().getIdentifier(inputfieldTextId[index], "id", activity.getPackageName()));
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(errorText[index]);
                }
            }
            return isvalid;
        }catch (Exception e){
            throw new Exception(e);
        }
    }

    /**
     * The result has the opposite sense from its neighbours: it starts false and becomes true when
     * any field trims to fewer than 6 characters, so true means at least one error was shown.
     * Example: "  abc  " trims to "abc", length 3, so the result is true.
     */
    public static boolean checkLength(Activity activity, String[] inputfieldId, String[] inputfieldTextId, String[] errorText) throws Exception{
        boolean isvalid = false;
        try{
            for (int index=0; index< inputfieldId.length;index++) {
                EditText editText = activity.findViewById(activity.getResources().getIdentifier(inputfieldId[index], "id", activity.getPackageName()));
                if (editText.getText().toString().trim().length() < 6) {
                    isvalid = true;
                    TextView textView = activity.findViewById(activity.getResources().getIdentifier(inputfieldTextId[index], "id", activity.getPackageName()));
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(errorText[index]);
                }
            }
            return isvalid;
        }catch (Exception e){
            throw new Exception(e);
        }
    }

    /**
     * Returns false when any field is empty or all whitespace after trimming, and shows that
     * field's message. Later fields are still checked, so both messages can appear at once.
     */
    public static boolean inputFieldRequiredValidation(Activity activity, String[] inputfieldId, String[] inputfieldTextId, String[] errorText) throws Exception{
        boolean isvalid = true;
        try{
            for (int index=0; index< inputfieldId.length;index++) {
                EditText editText = activity.findViewById(activity.getResources().getIdentifier(inputfieldId[index], "id", activity.getPackageName()));
                if (editText.getText().toString().trim().length() == 0) {
                    isvalid = false;
                    TextView textView = activity.findViewById(activity.getResources().getIdentifier(inputfieldTextId[index], "id", activity.getPackageName()));
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(errorText[index]);

                }
            }
            return isvalid;
        }catch (Exception e){
            throw new Exception(e);
        }
    }

    /**
     * Index 0 is the new password and index 1 the confirmation; the text is taken untrimmed, so
     * the equality check in validation is exact.
     */
    protected String[] getPasswords()
    {
        String[] passwords = new String[2];
        int i = 0;

        passwords[i++] = newPassword.getText().toString();
        passwords[i++] = conformPassword.getText().toString();

        return passwords;
    }

    private boolean validateRequiredPasswordFields()
    {
        // The names must match the layout's id names, because inputFieldRequiredValidation
        // resolves them with getIdentifier.
        String[] inputfieldId = { "newPassword", "conformPassword"};
        String[] inputfieldTextId = {"tv_newPassword", "tv_conformPassword"};
        String[] errorText = {this.getResources().getString(R.string.change_new_password_required), this.getResources().getString(R.string.change_confirm_password_required)};

        try {
            boolean isvalid = inputFieldRequiredValidation(this, inputfieldId, inputfieldTextId, errorText);
            return isvalid;
        }catch (Exception e) {
            e.printStackTrace();
            new StringBuilder("Mis configured").append(e);
        }
        // Reached only when the lookup threw, so a misconfigured id blocks the save instead of
        // letting it go ahead.
        return false;
    }

    /**
     * The key is compared ignoring case; any value other than the two known keys shows nothing.
     */
    protected void throwPasswordError(String message, String whick)
    {
        if(whick.equalsIgnoreCase("confirm_password_type")) {
            tvConformPassword.setVisibility(View.VISIBLE);
            tvConformPassword.setText(message);
        } else if(whick.equalsIgnoreCase("password_type")) {
            tvNewPassword.setVisibility(View.VISIBLE);
            tvNewPassword.setText(message);
        }
    }

    /**
     * Runs the checks in order and stops at the first failure: both fields required, new password
     * at least 6 characters, confirmation at least 6, then an exact match. Only then does
     * PasswordChangeTask start. Example: "abc" shows the too-short error on the new field;
     * "secret1" with "secret2" passes both length checks and shows the mismatch error on the
     * confirmation field.
     */
    public void validateUserNamePasswordIsEmpty() {
        if (validateRequiredPasswordFields()) {
            String [] passwords = getPasswords();
            boolean isvalid = false;
            // Lengths here are untrimmed, unlike the required check, so six spaces would count as
            // long enough; the required check has already rejected fields that are only
            // whitespace.
            if(newPassword.getText().toString().length() <6){
                tvNewPassword.setVisibility(View.VISIBLE);
                tvNewPassword.setText(getResources().getString(R.string.change_new_password_too_short));
            }else{
                isvalid =true;
            }
            if(isvalid){
                if(conformPassword.getText().toString().length() <6){
                    tvConformPassword.setVisibility(View.VISIBLE);
                    tvConformPassword.setText(getResources().getString(R.string.change_conform_password_too_short));
                    isvalid =false;
                }else{
                    isvalid =true;
                }

                if(isvalid){
                    if(passwords[0].equals(passwords[1])) {
                        new PasswordChangeTask().execute();
                    } else{
                        throwPasswordError(getResources().getString(R.string.change_passwordMismatch), "confirm_password_type");
                    }
                }
            }
        }
    }


    @SuppressLint("StaticFieldLeak")
    final class PasswordChangeTask extends AsyncTask<Void, Void, Object> {
        private UserFields userFields;
        private AccountFields accountFields;
        ProgressDialog progressDialog;

        /**
         * The result is either null for success or the exception thrown by editAccount; no other
         * value is returned.
         */
        @Override
        protected final Object doInBackground(Void... object) {
            return editAccountInfo();
        }

        @Override
        protected final void onPostExecute(Object resultObject) {
            super.onPostExecute(resultObject);
            // The same flag test is used here, in onPreExecute and in onCancelled, so the loader
            // that was shown is the one dismissed.
            if(isDesign1Resource && isGifAvailable){
                validSelectionDialog.dismiss();
            }else{
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
            // Subclasses are tested before PxException and Exception, so the most specific message
            // wins; the uniqueness case shows the offending field name instead of a message.
            if (resultObject instanceof PxUniquenessException) {
                AppUtil.showToast(SecurityPageActivity.this, ((PxUniquenessException) resultObject).getField(), true);
            } else if (resultObject instanceof PxInvalidInputsException) {
                AppUtil.showToast(SecurityPageActivity.this, ((PxInvalidInputsException) resultObject).getMessage(), true);
            } else if (resultObject instanceof PxException) {
                AppUtil.showToast(SecurityPageActivity.this, ((PxException) resultObject).getMessage(), true);
            } else if (resultObject instanceof Exception) {
                AppUtil.showToast(SecurityPageActivity.this, (((Exception) resultObject).getMessage()), true);
            } else {
                AppUtil.showToast(SecurityPageActivity.this, getResources().getString(R.string.change_password_success_label), true);
                if(tvConformPassword.getVisibility() == View.VISIBLE)
                    tvConformPassword.setVisibility(View.GONE);
                if(tvNewPassword.getVisibility() == View.VISIBLE)
                    tvNewPassword.setVisibility(View.GONE);
                newPassword.setText("");
                conformPassword.setText("");
            }
        }

        /**
         * editAccount gets user fields holding only the password, empty account fields and null
         * for its last argument.
         */
        private Object editAccountInfo() {
            try {
                AppUtil.sPxAPI.editAccount(SecurityPageActivity.this, userFields, accountFields,
                        null);
                return null;
            } catch (Exception pxException) {
                return pxException;
            }
        }


        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            // With no connection the task is cancelled before the loader or request is built; the
            // framework then calls onCancelled instead of onPostExecute.
            if (!AppUtil.isConnected(SecurityPageActivity.this)) {
                AppUtil.showToast(SecurityPageActivity.this, getResources().getString(R.string.not_connected), true);
                cancel(true);
            } else {
                if(isDesign1Resource && isGifAvailable){
                    validSelectionDialog.show();
                }else{
                    // The null check stops a second progress dialog from being created if one is
                    // still attached to this task.
                    if (this.progressDialog == null) {
                        this.progressDialog = AppUtil.showProgressDialog(SecurityPageActivity.this, R.string.loading_title_label, R.string.loading_title_label, this);
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    }
                }

                userFields = new UserFields();
                // The confirmation is sent rather than the new field; validation has already
                // required the two to match exactly.
                userFields.setPassword(conformPassword.getText().toString());
                accountFields = new AccountFields();

            }
        }

        @Override
        protected final void onCancelled() {
            super.onCancelled();
            if(isDesign1Resource && isGifAvailable){
                validSelectionDialog.dismiss();
            }else{
                if (this.progressDialog != null) {
                    this.progressDialog.dismiss();
                    this.progressDialog = null;
                }
            }
        }

    }



}
