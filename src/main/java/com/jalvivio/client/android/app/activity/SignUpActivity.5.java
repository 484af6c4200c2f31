package com.jalvivio.client.android.app.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toolbar;
import com.jalvivio.client.android.api.JalvivioAPI;
import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.api.exception.PxException;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.common.MultiThirdPartApiDataHandler;
import com.jalvivio.client.android.app.common.MultiThirdPartyKey;
import com.jalvivio.client.android.app.constants.IntentExtraKeys;
import com.jalvivio.client.android.app.dialog.DatePickerHelper;
import com.jalvivio.client.android.app.util.AppUtil;
import com.jalvivio.client.android.app.util.WorkQueue;
import com.jalvivio.client.android.database.PxDatabase;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SignUpActivity class is used for the user to Sign Up for PX.
 */
public class SignUpActivity extends DrawerActivity implements View.OnClickListener{

    private static Long nearbyRadiusLimit;
    private static double nearbyLatitudeRadius;
    String enrollOptionOne;
    String hiddenFieldsPrimary;
    String hiddenFieldsSecondary;

    private String requiredFieldsSecondary;
    String enrollOptionTwo = "";
    private TextView pageTitle;
    private String requiredFieldsPrimary;
    String accountNumber, sessionToken;
    Bundle savedState;
    private DatePickerHelper dateOfBirthPicker;
    private DatePickerHelper anniversaryDatePicker;
    boolean dataLoaded = false;
    private String locationProvider;
    WebView webView;
    ImageView imageView;
    InputStream inputStream;

    boolean dialogEnabled;
    Dialog confirmDialog;

    /**
     * This method is called when the activity is first created.
     *
     * @param savedInstanceState - Instance Bundle.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        dialogEnabled = AppUtil.isGifAvaialble(this);
        // isStepTwoDone and isEditing both come from is_design1_enabled. With dialogEnabled, they
        // choose the confirm dialog over the progress dialog.
        isStepTwoDone = getResources().getBoolean(R.bool.is_design1_enabled);
        confirmDialog = AppUtil.showValidSelectionDialog(this);

        locationProvider = AppUtil.getLocationStoreGroupCode(this);

        // sessionToken and accountNumber hold the max distance and max locations strings only long
        // enough to parse them.
        sessionToken = getResources().getString(R.string.favoritestore_maxdistacne);
        accountNumber = getResources().getString(R.string.favoritestore_maxlocations);

        // These throw NumberFormatException if either resource is not numeric. They are static, so
        // every instance shares the last parsed values.
        nearbyLatitudeRadius = Double.parseDouble(sessionToken);
        nearbyRadiusLimit = Long.parseLong(accountNumber);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        /**
         * Passing the layout file that needs to be shown and the alignment.
         */
        View signUpLayout = inflater.inflate(R.layout.signup_activity, null, false);

        //get the frame layout of base class and add the above inflated view.
        frameLayout.addView(signUpLayout, 0);

        btn_drawerIcon.setVisibility(View.GONE);

        isPlayServicesReady = getResources().getBoolean(R.bool.is_Signin_refresh_enabled);


        hiddenFieldsPrimary = getResources().getString(R.string.signup_required_fields_firstpage);
        requiredFieldsPrimary = getResources().getString(R.string.signup_optional_fields_firstpage);
        // Each option string joins the required and optional field lists for its page. An empty
        // result means that page has no fields.
        enrollOptionOne = hiddenFieldsPrimary + requiredFieldsPrimary;

        hiddenFieldsSecondary = getResources().getString(R.string.signup_required_fields_secondpage);
        requiredFieldsSecondary = getResources().getString(R.string.signup_optional_fields_secondpage);
        enrollOptionTwo = hiddenFieldsSecondary +  requiredFieldsSecondary;

        // set title text and its color
        titleTextView.setText(getString(R.string.new_register_title));
        if(isOloEnabled || isPlayServicesReady) {
            titleTextView.setTextColor(getResources().getColor(R.color.high_contrast_color));
        }

        // formComplete reads is_plastic_card_enabled and hasPassword reads
        // is_reverse_enroll_enabled. Together they drive page routing in onClick.
        formComplete = getResources().getBoolean(R.bool.is_plastic_card_enabled);
        hasPassword = getResources().getBoolean(R.bool.is_reverse_enroll_enabled);

        if (getIntent().getExtras() != null) {
            // The flags are read only when extras exist. Otherwise both keep their false defaults.
            isAlternateFlow = getIntent().getBooleanExtra("ISFB",false);
            isReverseEnrolling = getIntent().getBooleanExtra("Add card",false);
        }

        privacyPolicyButton.setVisibility(View.GONE);
        privacyPolicyButton.setTransformationMethod(null);

        Toolbar parent = (Toolbar) customTitleView.getParent();
        // Zero insets let the custom title use the full toolbar width.
        parent.setContentInsetsAbsolute(0, 0);
        getActionBar().setBackgroundDrawable(new
                ColorDrawable(getResources().getColor(R.color.new_register_primary_color)));
        titleBarLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.new_register_primary_color));

        taskQueue = new WorkQueue<>();
        /**
         * Restore the JalvivioAPI instance from the saved state if present.
         */
        if (savedInstanceState != null
                && savedInstanceState.containsKey(IntentExtraKeys.PXCONTEXT_EXTRA)) {
            // A saved API instance is restored before the null check, so it takes precedence over
            // creating a new one.
            AppUtil.sPxAPI = (JalvivioAPI) savedInstanceState
                    .getSerializable(IntentExtraKeys.PXCONTEXT_EXTRA);
        }

        if (AppUtil.sPxAPI == null) {
            // create the instance of JalvivioAPI
            AppUtil.sPxAPI = AppUtil.makeJalvivioAPI(this);
        }

        // The screen opens without the keyboard until a text field takes focus.
        getWindow().setSoftInputMode(
                LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        isEditing = getResources().getBoolean(R.bool.is_design1_enabled);
        initializeActivityDefaults();
        setupViews();

        final View activityRootView = findViewById(R.id.signupRootLay);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // A height gap over 200 dp between the root view and this layout is taken
                        // as the soft keyboard. Title and Next are hidden while it is open.
                        int heightDiff = activityRootView.getRootView()
                                .getHeight()
                                - activityRootView.getHeight();
                        if (heightDiff > AppUtil.dpToPx(
                                AppUtil.mInAppContext, 200)) {
                            // if more than 200 dp, it's probably a
                            // keyboard...
                            titleTextView.setVisibility(View.GONE);
                            nextButton.setVisibility(View.GONE);
                        } else {
                            titleTextView.setVisibility(View.VISIBLE);
                            nextButton.setVisibility(View.VISIBLE);
                        }
                    }
                });
        stores = new ArrayList<>();
    }

    private List<Store> stores = null;
    private EditText emailField2,mobilePhoneField,phoneField;
    private Integer phoneDigitCount;

    boolean isEditing;
    int currentPage = 0;
    List<String> selectedStoreNames;
    ArrayList<String> selectedStoreList;
    Spinner birthMonthSpinner2;
    private boolean formComplete = false;
    private boolean hasPassword = false;
    private boolean isAlternateFlow=false;
    String[] fieldErrors2 = new String[4];

    List<String> missingFields = new ArrayList<> ();

    /**
     * Sets up the Date picker dialog box for Dob &annibersory.
     *
     */
    @Override
    protected Dialog onCreateDialog(final int pickerId) {

        DatePickerHelper selectedDatePicker = null;
        Boolean isDob = true;

        // isDob is passed as false for the date-of-birth picker and stays true for the anniversary
        // picker. Any other id returns null, so Android creates no dialog.
        if (pickerId == R.id.dateOfBirth) {
            // This keeps the keyboard hidden while the date picker is open. The focus listener
            // switches it back to visible for text fields.
            getWindow().setSoftInputMode(
                    LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            selectedDatePicker = dateOfBirthPicker;
            isDob = false;
        }

        if (pickerId == R.id.anniversaryDate) {
            selectedDatePicker = anniversaryDatePicker;
        }

        return selectedDatePicker != null ? selectedDatePicker
                .makeDatePickerDialog(this, isDob) : null;

    }

    /**
     * Updates the token info and dismisses any open dialog.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (AppUtil.sPxAPI != null) {
            // update the token if it changed during execution
            AppUtil.sPxAPI.updateTokenInfo();
        }
        // Only one dialog is dismissed here. When loadingDialog exists, confirmDialog is left as
        // is.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        } else
            if(confirmDialog != null) {
                confirmDialog.dismiss();
            }
    }




    @Override
    public void onClick(View v) {



        switch (v.getId()) {
            case R.id.nextTextView:
            case R.id.nextTextView_new:
                boolean pass2 = true, pass3 = true;

                // Phone validation runs only when phoneDigitCount is exactly 8 and
                // NumberOfDigitsForPhone is non-empty and not "14". Otherwise pass2 and pass3 stay
                // true and navigation goes ahead unchecked.
                if(phoneDigitCount!=null && phoneDigitCount==8) {
                    String numOfDigitsPhone = getResources().getString(R.string.NumberOfDigitsForPhone);
                    if (!numOfDigitsPhone.equals("14") && !TextUtils.isEmpty(getResources().getString(R.string.NumberOfDigitsForPhone))) {
                        if (currentPage == 1) {
                            // contains() is a case-sensitive substring test, so "mobilePhone"
                            // alone does not match "phone" (capital P).
                            if (enrollOptionOne.contains("phone") && enrollOptionOne.contains("mobilePhone")) {
                                // both numbers have to be valid
                                if ((!validateMobilePhone() && !validatePhone()) || !validateMobilePhone() || !validatePhone()) {
                                    pass2 = false;
                                }

                            } else {
                                if (enrollOptionOne.contains("phone") && null != phoneField) {
                                    if (!validatePhone()) {
                                        pass2 = false;
                                    }
                                }
                                if (pass2 && enrollOptionOne.contains("mobilePhone") && null != mobilePhoneField) {
                                    if (!validateMobilePhone()) {
                                        pass2 = false;
                                    }
                                }
                            }
                        }


                        else if (currentPage == 2) {
                            if (enrollOptionTwo.contains("phone") && enrollOptionTwo.contains("mobilePhone")) {
                                // both numbers have to be valid
                                if (!((validateMobilePhone() || validatePhone()) && validateMobilePhone() && validatePhone())) {
                                    pass3 = false;
                                }

                            } else {
                                if (enrollOptionTwo.contains("phone") && null != phoneField) {
                                    if (!validatePhone()) {
                                        pass3 = false;
                                    }
                                }
                                if (pass3 && enrollOptionTwo.contains("mobilePhone") && null != mobilePhoneField) {
                                    if (!validateMobilePhone()) {
                                        pass3 = false;
                                    }
                                }
                            }
                        }


                    }
                }
                // pass2 and pass3 start true, so only a failed validation stops the click here.
                if (!pass2 || !pass3)
                    return;
                // Register page
                if (currentPage == 1) {
                    updatePageIndicator("1");
                    // With no second-page configuration, page 2 is skipped.
                    if(!TextUtils.isEmpty(enrollOptionTwo)){ // if second page available then direct to second page
                        showPage(2);
                        pageTitle.setText(R.string.page_title_2);
                    }else {
                        // hasPassword was loaded from is_reverse_enroll_enabled, so this test
                        // reduces to: not reverse enrolling, and either formComplete is true or
                        // hasPassword is false. For example, formComplete true with hasPassword
                        // false goes to page 3, while formComplete false with hasPassword true
                        // goes to page 4, or submits in the alternate flow.
                        if ((formComplete && hasPassword && !isReverseEnrolling) || (!formComplete && !hasPassword && !isReverseEnrolling) || (formComplete && !getResources().getBoolean(R.bool.is_reverse_enroll_enabled) && !isReverseEnrolling)) {
                            showPage(3);
                            pageTitle.setText(R.string.page_title_3);
                        } else {
                            if(isAlternateFlow) {

                                validateAndSubmit();

                                // validateAndSubmit replaces the next page in the alternate flow,
                                // and break leaves the switch.
                                break;
                            } else {
                                showPage(4);
                                pageTitle.setText(R.string.page_title_4);
                            }
                        }
                    }
                }
                // Personal information page (PI)
                else if (currentPage == 2 ) {

                    // The indicator reads "1" when the first page has no configured fields,
                    // because this is then the first page the user sees.
                    updatePageIndicator( !TextUtils.isEmpty(enrollOptionOne) ? "2" : "1");
                    // This is the same page-3 test as on page 1. With formComplete false,
                    // hasPassword true and the alternate flow set, no page is shown and only the
                    // Register check below can move on.
                    if ((formComplete && hasPassword && !isReverseEnrolling) || (!formComplete && !hasPassword && !isReverseEnrolling) || (formComplete && !getResources().getBoolean(R.bool.is_reverse_enroll_enabled) && !isReverseEnrolling)) {
                        showPage(3);
                        pageTitle.setText(R.string.page_title_3);
                    } else {
                        if(!isAlternateFlow){
                            showPage(4);
                            pageTitle.setText(R.string.page_title_4);

                        }
                    }
                    // Submit when the Next button reads "Register".
                    if (nextButton.getText().toString().equalsIgnoreCase("Register")) {

                            validateAndSubmit();

                    }
                }
                else if (currentPage == 3){
                    updatePageIndicator("3");
                    showPage(4);
                    pageTitle.setText(R.string.page_title_4);

                }
                else if (currentPage == 4){
                    // Page 4 is the last page, so Next only resets the title.
                    pageTitle.setText(R.string.page_title_4);
                }
                break;
        }
    }






    /**
     * Loads favorite stores for one state or province and fills the favoriteStore spinner, with a
     * default prompt first.
     */
    private final class FavoriteStoreLoader extends AsyncTask<Void, Void, Object> {
        String stateProvince;
        List<Store> stores;
        private String storeGroupCode;

        public FavoriteStoreLoader(final String stateProvinces) {
            this.stateProvince = stateProvinces;
        }

        /**
         * After an IOException or PxException the stores field keeps its previous value, null on
         * the first run. So this returns a list or null, never an exception.
         */
        private Object fetchStores() {
            int favoriteStoreMaxLocations = getResources().getInteger(R.integer.favorite_store_max_locations);

            try {
                stores = AppUtil.sPxAPI.locationsForStateProvince(getApplicationContext(),
                        (long) favoriteStoreMaxLocations, this.stateProvince, null);
            } catch (IOException ioe) {
                new StringBuilder("ee").append(ioe.toString());
                ioe.printStackTrace();
            } catch (PxException pxe) {
                pxe.printStackTrace();
                new StringBuilder("e").append(pxe.toString());
            }

            return stores;
        }



        @Override
        protected final Object doInBackground(Object[] args) {

            return fetchStores();

        }

        @Override
        protected final void onCancelled() {
            super.onCancelled();
            currentTask = null;
            dismissLoading(SignUpActivity.this);
        }

        @Override
        protected final void onPostExecute(Object result) {
            super.onPostExecute(result);

            if (result instanceof Exception) {
                AppUtil.showToast(SignUpActivity.this, result.toString(), true);
            } else {
                if (isStepTwoDone && dialogEnabled) {
                    confirmDialog.dismiss();
                } else {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                }
                // A null or non-list result empties the activity's list rather than replacing it.
                if (result == null || !(result instanceof List)) {
                    SignUpActivity.this.stores.clear();
                } else {
                    SignUpActivity.this.stores = (ArrayList) result;
                }
                List<String> storeNames;
                storeNames = new ArrayList<>();
                String requiredText = "";
                // An asterisk is added to the prompt when favoriteStore is a required field.
                if (AppUtil.getRequired(SignUpActivity.this, "favoriteStore")) {
                    requiredText = "*";
                }
                distanceSpinner.setAdapter(null);
                if (null != SignUpActivity.this.stores && SignUpActivity.this.stores.size() > 0) {
                    for (int i = 0; i < SignUpActivity.this.stores.size(); i++) {
                        storeNames.add(SignUpActivity.this.stores.get(i).getName());
                    }
                    // The HashSet drops repeated store names. The prompt is inserted after sorting
                    // so it stays first. For example, ["B","A","B"] becomes [prompt, "A", "B"].
                    Set<String> dupicatesRemoved = new HashSet<String>();
                    dupicatesRemoved.addAll(storeNames);
                    SignUpActivity.this.selectedStoreNames = new ArrayList<String>(
                            dupicatesRemoved);

                    Collections.sort(selectedStoreNames);
                    SignUpActivity.this.selectedStoreNames
                            .add(0, getString(R.string.favorite_store_spinner_default) + requiredText);
                } else {
                    SignUpActivity.this.selectedStoreNames = new ArrayList<String>();
                    SignUpActivity.this.selectedStoreNames
                            .add(0, getString(R.string.favorite_store_spinner_default) + requiredText);
                }
                selectedStoreList = new ArrayList<String>(selectedStoreNames.size());
                selectedStoreList.addAll(selectedStoreNames);
                Spinner spinner = (Spinner) findViewById(R.id.favoriteStore);

                CustomArrayAdapter spinnerArrayAdapter1 = new CustomArrayAdapter(
                        SignUpActivity.this, R.layout.simple_spinner_item_loader,
                        selectedStoreList);

                spinnerArrayAdapter1
                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                if (SignUpActivity.this.selectedStoreNames != null && SignUpActivity.this.selectedStoreNames.size() > 0) {
                    spinner.setAdapter(spinnerArrayAdapter1);
                }
            }
            // currentTask is cleared and loading dismissed on both the error and the success path.
            currentTask = null;
            dismissLoading(SignUpActivity.this);
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            // When offline, the task cancels before any dialog is shown, and onCancelled then runs
            // dismissLoading.
            if (!AppUtil.isConnected(SignUpActivity.this)) {
                AppUtil.showToast(
                        SignUpActivity.this,
                        getResources().getString(R.string.not_connected),
                        true);
                cancel(true);
                return;
            }
            if (isStepTwoDone && dialogEnabled) {
                confirmDialog.show();
            } else {
                if (null == loadingDialog) {
                    loadingDialog = AppUtil.showProgressDialog(
                            SignUpActivity.this,
                            R.string.loading_title_label,
                            R.string.loading_title_label, this);
                    loadingDialog.setCanceledOnTouchOutside(false);
                    loadingDialog.setCancelable(false);
                    loadingDialog.show();
                }
            }
            String pref = PreferenceManager
                    .getDefaultSharedPreferences(SignUpActivity.this)
                    .getString("server_key",
                            getString(R.string.server_selection_default));
            String[] locationIDs = getResources().getStringArray(
                    R.array.favorite_store_group_code);
            String[] locationURlArray = getResources().getStringArray(
                    R.array.server_url);

            // A single group code of "999" cancels the load, and any other single code leaves
            // storeGroupCode null. With several codes, the saved server URL is matched against
            // entries 0, 1 and 2 in order. Both arrays therefore need three entries unless an
            // earlier URL matches.
            if (locationIDs.length == 1) {
                if (locationIDs[0].equals("999")) {
                    cancel(true);
                    return;
                }
            } else {
                if (pref.equals(locationURlArray[0])) {
                    storeGroupCode = locationIDs[0];
                } else if (pref.equals(locationURlArray[1])) {
                    storeGroupCode = locationIDs[1];
                } else if (pref.equals(locationURlArray[2])) {
                    storeGroupCode = locationIDs[2];
                }
            }

        }

    }

    ProgressDialog loadingDialog;

    private WorkQueue<AsyncTask<?, ?, ?>> taskQueue;

    private AsyncTask<?, ?, ?> currentTask;

    TextView nextButton;

    public class WebViewController extends WebViewClient
    {
        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(final WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);

        }


        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url)
        {
            // Every navigation loads in the same WebView. Returning true stops the default
            // handler.
            view.loadUrl(url);
            return true;
        }



    }

    boolean isStepTwoDone;
    private boolean isPlayServicesReady = false;


    private boolean isReverseEnrolling = false;

    /**
     * Requests an auth grant and, when third-party SSO is enabled, loads the resulting SSO URL
     * into a retained WebView.
     */
    private final class RequestAuthGrantTask extends AsyncTask<Void, Void, Object> {
        String clientId;
        String clientSecret;
        private String useSso;
        JSONObject authGrant = null;


        RequestAuthGrantTask(String clientId, String clientSecret, String requestAuthGrantUrl) {
            this.clientId = clientId;
            this.clientSecret = clientSecret;
            this.useSso = requestAuthGrantUrl;
        }

        /**
         * A PxException is returned as the result. Any other exception is printed and authGrant,
         * still null, is returned instead.
         */
        private Object requestAuthGrant() {
            try {
                this.authGrant = AppUtil.sPxAPI.requestAuthGrant(SignUpActivity.this.getApplicationContext(), this.clientId, this.clientSecret);
            } catch (Resources.NotFoundException nfe) {
                nfe.printStackTrace();
            } catch (PxException pxe) {
                return pxe;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return this.authGrant;
        }

        @Override
        protected final Object doInBackground(Object[] args) {
            return requestAuthGrant();
        }

        @Override
        protected final void onPostExecute(Object result) {
            super.onPostExecute(result);
            SignUpActivity.this.currentTask = null;
            String RequestAuthGrantUrl = null;
            // A PxException is also non-null, so the SSO block below still runs in that case, with
            // authGrant null. Only this error path dismisses the loading or confirm dialog in this
            // method.
            if (result instanceof PxException ) {

                if (isStepTwoDone && dialogEnabled) {
                    confirmDialog.dismiss();
                }else if(loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }

                AppUtil.showToast(SignUpActivity.this, ((PxException)result).getMessage(), false);


            }

            if (result != null && getResources().getBoolean(R.bool.is_third_party_sso_enabled)) {

                PxDatabase db = new PxDatabase(SignUpActivity.this.getApplicationContext());
                db.getThirdPartyRefreshToken(AppUtil.sPxAPI.getCardNumber());
                MultiThirdPartyKey multiThirdPartyApiKey = MultiThirdPartApiDataHandler.GetInstance().findMultiThirdPartyKeyByRequestAuthGrantUrl( this.useSso);

                if (!(useSso == null || authGrant == null)) {
                    try {
                        // This keeps the URL before substitution, and it becomes the key passed at
                        // the put call below. It stays null when useSso or authGrant is null.
                        RequestAuthGrantUrl = this.useSso;
                        // Every "XXX" is replaced, ignoring case, so "a=XXX&b=xxx" with grant
                        // "abc" becomes "a=abc&b=abc". The grant is used as a regex replacement
                        // string, where $ and \ have special meaning.
                        this.useSso = this.useSso.replaceAll("(?i)XXX", this.authGrant.getString("authorizationGrant"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (multiThirdPartyApiKey != null) {
                    MultiThirdPartApiDataHandler.GetInstance().updateMultiThirdPartyKey(multiThirdPartyApiKey, this.useSso);
                }


                // The WebView is built on the application context, with JavaScript and DOM storage
                // enabled. The final URL loads at once.
                SignUpActivity.this.webView = new WebView(SignUpActivity.this.getApplicationContext());
                SignUpActivity.this.webView.getSettings().setJavaScriptEnabled(true);
                SignUpActivity.this.webView.getSettings().setDomStorageEnabled(true);
                SignUpActivity.this.webView.setWebViewClient(new WebViewController());
                SignUpActivity.this.webView.loadUrl(this.useSso);
                // The WebView is stored against clientId and the unsubstituted URL, so it outlives
                // this task.
                MultiThirdPartApiDataHandler.GetInstance().putMultiThirdPartyApi(this.clientId,RequestAuthGrantUrl,SignUpActivity.this.webView);
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            // When offline, only a toast is shown and the task cancels, and onCancelled just
            // clears currentTask.
            if (AppUtil.isConnected(SignUpActivity.this)) {
                if (isStepTwoDone && dialogEnabled) {
                    confirmDialog.show();
                } else if (null == loadingDialog) {
                    loadingDialog = AppUtil.showProgressDialog(SignUpActivity.this, R.string.loading_title_label, R.string.loading_title_label, this);
                    loadingDialog.setCanceledOnTouchOutside(false);
                    loadingDialog.setCancelable(false);
                    loadingDialog.show();
                }
            } else {
                AppUtil.showToast(SignUpActivity.this, SignUpActivity.this.getResources().getString(R.string.not_connected), true);
                cancel(true);
            }
        }


        @Override
        protected final void onCancelled() {
            super.onCancelled();
            SignUpActivity.this.currentTask = null;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This relies on emailField2 being assigned during setup, before the first resume.
        emailField2.requestFocus();
    }

    public class MyTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            onFieldSelected(view);
            // Returning false lets the view still handle the touch normally.
            return false;
        }
    }

    public class MyFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                if (view instanceof EditText) {
                    // show the keyboard for text fields
                    SignUpActivity.this.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
                onFieldSelected(view);
            }
        }
    }

}
