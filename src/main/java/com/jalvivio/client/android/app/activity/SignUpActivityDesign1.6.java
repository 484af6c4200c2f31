package com.jalvivio.client.android.app.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.design.widget.BottomSheetDialog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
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
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class SignUpActivityDesign1 extends DrawerActivity implements View.OnClickListener {

    private String lastLocation;

    private static double maxDistance;
    private static Long maxLocations;
    String maxDistanceText, maxLocationsText;

    Bundle savedState;
    private WorkQueue<AsyncTask<?, ?, ?>> taskQueue;
    AsyncTask<?, ?, ?> currentTask;
    /*Date picker helper for birth date and anniversary date*/
    private DatePickerHelper dateOfBirthPicker, anniversaryDatePicker;
    private List<String> firstPageFieldNames;
    private List<Integer> firstPageFieldIds;
    private List<String> optionalFields;
    private List<Integer> optionalFieldIds;
    private String firstPageValue, enabledFieldsA, enabledFieldsB, countryCode;
    String firstPageError;
    String optionalFieldNames = "";
    private ArrayList<Store> stores = null;
    private boolean dobEnabled = false, anniversaryEnabled = false, facebookSignUp = false, addCardExtra = false;
    String selectedStoreState;
    TextView alertLabel;

    private List<Integer> customQuestionIndexes;
    private List<String> customAnswers;
    boolean autoLoginEnabled = false;
    List<String> fieldErrors2 = new ArrayList<String>();

    InputStream inputStream;
    ProgressDialog progressDialog16;
    Dialog dialog;
    boolean gifAvailable;
    boolean design1Enabled;
    boolean birthMonthEnabled;
    BottomSheetDialog birthDateBottomSheet;
    WebView webView;
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        birthDateBottomSheet = new BottomSheetDialog(this);
        lastLocation = AppUtil.getLocationStoreGroupCode(this);
        maxDistanceText=getResources().getString(R.string.favoritestore_maxdistacne);
        maxLocationsText=getResources().getString(R.string.favoritestore_maxlocations);
        // These parses throw NumberFormatException if the string resources are not numbers. The
        // values are static, so they are shared by every instance.
        maxDistance=Double.parseDouble(maxDistanceText);
        maxLocations= Long.parseLong(maxLocationsText);
        customAnswers = new ArrayList<String>();
        customQuestionIndexes = new ArrayList<Integer>();
        firstPageFieldIds = new ArrayList<Integer>();
        optionalFieldIds = new ArrayList<Integer>();
        firstPageFieldNames = new ArrayList<String>();
        optionalFields = new ArrayList<String>();
        stores = new ArrayList<Store>();

        LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        assert vi != null;
        View v = vi.inflate(R.layout.signup_activity_design1, null, false);
        // Index 0 places the layout below any children added to frameLayout later.
        frameLayout.addView(v, 0);
        btn_drawerIcon.setVisibility(View.GONE);

        firstPageValue = getResources().getString(R.string.signup_required_fields_firstpage);
        enabledFieldsA = getResources().getString(R.string.signup_optional_fields_firstpage);

        birthMonthEnabled = getResources().getBoolean(R.bool.is_birthmonth_enabled);

        // The two comma lists are joined with no separator between them. The required list must
        // end with a comma, or the optional list must start with one, or the last name of one and
        // the first of the other merge into one name.
        firstPageError=firstPageValue+enabledFieldsA;

        firstPageFieldNames.addAll(Arrays.asList(firstPageError.split(",")));

        //resolving the view ids of the first page fields
        for (String field : firstPageFieldNames) {
            // getIdentifier returns 0 when no id has this name. The ids stay in the same order as
            // the names they came from.
            int id = getResources().getIdentifier(field, "id", getPackageName());
            firstPageFieldIds.add(id);
        }

        countryCode = getResources().getString(R.string.signup_required_fields_secondpage);
        enabledFieldsB = getResources().getString(R.string.signup_optional_fields_secondpage);
        optionalFieldNames = countryCode + enabledFieldsB;

        // Second-page names are added to the same list after the ids were resolved. So
        // firstPageFieldIds only covers the first-page entries, matched by position.
        firstPageFieldNames.addAll(Arrays.asList(optionalFieldNames.split(",")));

        for (String field : optionalFields) {
            int id = getResources().getIdentifier(field, "id", getPackageName());
            optionalFieldIds.add(id);
        }

        // Show the titleTextView
        titleTextView.setText(getString(R.string.new_register_title));
        titleTextView.setVisibility(View.VISIBLE);

        // loading dialog settings
        gifAvailable = AppUtil.isGifAvaialble(this);
        design1Enabled = getResources().getBoolean(R.bool.is_design1_enabled);
        dialog = AppUtil.showValidSelectionDialog(this);

        dobEnabled=getResources().getBoolean(R.bool.is_plastic_card_enabled);
        anniversaryEnabled=getResources().getBoolean(R.bool.is_reverse_enroll_enabled);
        // Both flags stay false when there are no extras or the keys are absent.
        if(getIntent().getExtras()!=null){
            facebookSignUp = getIntent().getBooleanExtra("ISFB",false);
            addCardExtra = getIntent().getBooleanExtra("Add card",false);
        }

        /**hiding the privacy policy button*/
        privacyPolicyButton.setVisibility(View.GONE);
        // A null transformation shows the text as written instead of in all caps.
        privacyPolicyButton.setTransformationMethod(null);

        Toolbar parent =(Toolbar) customTitleView.getParent();
        // Zero insets let the custom title span the full toolbar width.
        parent.setContentInsetsAbsolute(0,0);

        if(getActionBar() != null){
            getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent_color)));
        }

        // The title is replaced only for "fromLogin" and "fromFinger". Any other value keeps
        // new_register_title.
        if ((AppUtil.getStringToPrefs(SignUpActivityDesign1.this,"from")).equals("fromLogin")){
            selectedStoreState = getResources().getString(R.string.signup_with_email_title_design1);
            titleTextView.setText(selectedStoreState);
        }
        else if ((AppUtil.getStringToPrefs(SignUpActivityDesign1.this,"from")).equals("fromFinger")){
            selectedStoreState = getResources().getString(R.string.signup_with_finger_title_design1);
            titleTextView.setText(selectedStoreState);
        }
        titleTextView.setTextSize(30);

        this.taskQueue = new WorkQueue<>();

        // An API saved in the instance state takes priority. A new one is made only if neither the
        // saved state nor the static field holds one.
        if ((savedInstanceState != null) && (savedInstanceState.containsKey(IntentExtraKeys.PXCONTEXT_EXTRA)))
            AppUtil.sPxAPI = (JalvivioAPI) savedInstanceState.getSerializable(IntentExtraKeys.PXCONTEXT_EXTRA);

        if (AppUtil.sPxAPI == null) {
            AppUtil.sPxAPI = AppUtil.makeJalvivioAPI(this);
        }

        // keep the keyboard hidden when the screen opens
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initializeActivityDefaults();

        initViews();

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The date-of-birth dialog passes false and the anniversary dialog passes true. Any other
        // id returns null.
        Boolean isIdForDateOfBirth = true;
        DatePickerHelper dateTimeHelper = null;

        if (id == R.id.dateOfBirth) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            isIdForDateOfBirth = false;
            dateTimeHelper = dateOfBirthPicker;
        }
        if (id == R.id.anniversaryDate)
            dateTimeHelper = anniversaryDatePicker;

        if (dateTimeHelper != null)
            return dateTimeHelper.makeDatePickerDialog(SignUpActivityDesign1.this, isIdForDateOfBirth);
        else
            return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The progress dialog takes precedence. The other dialog is dismissed only when no
        // progress dialog exists.
        if (progressDialog16 != null) {
            progressDialog16.dismiss();
        } else if (dialog != null) {
            dialog.dismiss();
        }
        if (AppUtil.sPxAPI != null) {
            // Token info is written out on every destroy, including one caused by a configuration
            // change.
            AppUtil.sPxAPI.updateTokenInfo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private final class ThirdPartySsoTask extends AsyncTask<Void, Void, Object> {
        JSONObject authGrant = null;
        String clientId, clientSecret;
        private String requestAuthGrantUrl;

        ThirdPartySsoTask(String clientId, String clientSecret, String requestAuthGrantUrl) {
            this.clientId = clientId;
            this.clientSecret = clientSecret;
            this.requestAuthGrantUrl = requestAuthGrantUrl;

        }

        /**
         * A PxException is returned rather than thrown, so onPostExecute can show its message.
         * Other exceptions are only printed, and whatever authGrant holds is returned, which is
         * null if the request failed.
         */
        final private Object fetchAuthGrant() {
            try {
                authGrant = AppUtil.sPxAPI.requestAuthGrant(getApplicationContext(), clientId, clientSecret);
                AppUtil.showToast(SignUpActivityDesign1.this, "getClientID" + clientId, true);
            } catch (Resources.NotFoundException exception1) {
                exception1.printStackTrace();
            } catch (PxException pxExcpn) {
                return pxExcpn;
            } catch (Exception excpn) {
                excpn.printStackTrace();
            }
            return authGrant;
        }

        @Override
        final protected Object doInBackground(Void... arg) {
            return fetchAuthGrant();
        }

        @Override

        final protected void onCancelled() {

            super.onCancelled();
            currentTask = null;

        }

        @Override

        final protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            currentTask = null;
            if (result instanceof PxException) {
                if (design1Enabled && gifAvailable) {
                    dialog.dismiss();
                } else if (progressDialog16 != null) {
                    progressDialog16.dismiss();
                    progressDialog16 = null;
                }

                AppUtil.showToast(SignUpActivityDesign1.this, ((PxException) result).getMessage(), false);
            }
            // A PxException result is also non-null and reaches this block after its toast.
            // authGrant is then null, so the placeholder is left in place.
            if (result != null) {
                if (getResources().getBoolean(R.bool.is_third_party_sso_enabled)) {
                    PxDatabase pxDB = new PxDatabase(getApplicationContext());
                    pxDB.getThirdPartyRefreshToken(AppUtil.sPxAPI.getCardNumber());
                    MultiThirdPartApiDataHandler mtpadataH = MultiThirdPartApiDataHandler.GetInstance();
                    // The key is looked up with the URL before its placeholder is replaced, so the
                    // lookup uses the template form.
                    MultiThirdPartyKey mthrdPartyKey = mtpadataH.findMultiThirdPartyKeyByRequestAuthGrantUrl(requestAuthGrantUrl);
                    String mapedKey = null;
                    if (requestAuthGrantUrl != null && authGrant != null) {
                        try {
                            mapedKey = requestAuthGrantUrl;
                            // Every "XXX" in the URL, matched in any letter case, is replaced with
                            // the authorizationGrant value from the grant. mapedKey keeps the URL
                            // as it was before the swap.
                            requestAuthGrantUrl = requestAuthGrantUrl.replaceAll("(?i)".concat("XXX"), authGrant.getString("authorizationGrant"));
                        } catch (JSONException exception) {
                            exception.printStackTrace();
                        }
                    }
                    // The stored key is updated to the URL with the grant filled in. If no grant
                    // arrived, it is updated with the template URL unchanged.
                    if (mthrdPartyKey != null) {
                        mtpadataH.updateMultiThirdPartyKey(mthrdPartyKey, requestAuthGrantUrl);
                    }

                    // create the web view for the third party
                    webView = new WebView(getApplicationContext());
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setDomStorageEnabled(true);
                    webView.setWebViewClient(new WebViewController());
                    webView.loadUrl(requestAuthGrantUrl);
                    // store the api web view here
                    mtpadataH.putMultiThirdPartyApi(clientId, mapedKey, webView);
                }

            }
        }

        @Override

        final protected void onPreExecute() {

            super.onPreExecute();

            if (!AppUtil.isConnected(SignUpActivityDesign1.this)) {
                AppUtil.showToast(SignUpActivityDesign1.this, getResources().getString(R.string.not_connected), true);
                // Cancelling here means doInBackground never runs. The task then ends in
                // onCancelled, which clears currentTask, and no loading dialog has been shown.
                cancel(true);
                return;
            }
            // The gif dialog is used when design 1 and a gif are both available. Otherwise one
            // progress dialog is built and reused while it is non-null. onPostExecute checks the
            // same condition to decide which one to dismiss.
            if (design1Enabled && gifAvailable) {
                dialog.show();
            } else if (progressDialog16 == null) {
                progressDialog16 = AppUtil.showProgressDialog(SignUpActivityDesign1.this, R.string.loading_title_label, R.string.loading_title_label, this);
                progressDialog16.setCanceledOnTouchOutside(false);
                progressDialog16.setCancelable(false);
                progressDialog16.show();
            }
        }

    }

    public class WebViewController extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            super.onPageStarted(view, url, favicon);

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation is loaded inside this same web view. Returning true tells the web
            // view the load was already handled here.
            view.loadUrl(url);
            return true;
        }

    }

    public class MyTouchListener implements View.OnTouchListener {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            SignUpActivityDesign1.this.onFocusChanged(v);
            // Returning false leaves the touch unconsumed, so the view still gets its own focus
            // and cursor handling.
            return false;
        }
    }

    public class MyFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(final View v, boolean hasFocus) {
            if (v instanceof EditText) {
                // The keyboard is hidden when the screen opens, and it is switched to always
                // visible once an EditText takes focus.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
            SignUpActivityDesign1.this.onFocusChanged(v);
            // The id-based callback is posted, so it runs after the current focus change and any
            // queued messages have been handled.
            v.post(new Runnable() {
                @Override
                public void run() {
                    SignUpActivityDesign1.this.onFocusChanged(v.getId());
                }
            });
        }
    }

    public void showSoftKeyboard(View view) {
        // The keyboard is requested only if the view actually took focus.
        if (view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

}
