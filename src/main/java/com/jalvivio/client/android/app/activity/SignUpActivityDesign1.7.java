package com.jalvivio.client.android.app.activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import com.jalvivio.client.android.api.AccountInformation;
import com.jalvivio.client.android.api.AuthenticationMethod;
import com.jalvivio.client.android.api.GuestAuthenticationFields;
import com.jalvivio.client.android.api.exception.PxException;
import com.jalvivio.client.android.api.exception.PxInsufficientAuthInfoException;
import com.jalvivio.client.android.api.exception.PxInvalidInputsException;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.common.MultiThirdPartApiDataHandler;
import com.jalvivio.client.android.app.common.MultiThirdPartApiStatus;
import com.jalvivio.client.android.app.common.MultiThirdPartySSOModel;
import com.jalvivio.client.android.app.util.AppUtil;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignUpActivityDesign1 extends DrawerActivity implements View.OnClickListener {
    Bundle savedState;
    boolean gifAvailable;
    Dialog dialog;
    boolean design1Enabled;
    WebView webView;
    ProgressDialog progressDialog16;
    private EditText emailEditText;
    private EditText passwordInput;
    /**
     * Holds the task started last by this screen. Each task sets it back to null when it finishes
     * or is cancelled.
     */
    AsyncTask<?, ?, ?> currentTask;
    private EditText cardNumberEditText;
    TextView titleTextView;
    TextView subtitleTextView;
    TextView messageTextView;
    InputStream gifInputStream;
    TextView stepTextView;
    private boolean facebookSignUp = false;
    boolean isPageLoaded = false;
    /**
     * Its size decides which page is highlighted after an unregistered card is found.
     */
    List<String> fieldErrors2 = new ArrayList<>();
    private String existingCardValue = "";


    /**
     * Signs the guest in off the UI thread. It then routes the outcome to toasts, field errors,
     * further sign-up pages, SSO/OLO sign-in or navigation.
     */
    private final class GuestAuthenticationTask extends AsyncTask<Void, Void, Object> {

        private final GuestAuthenticationFields guestFields;

        private ProgressDialog progressDialog;
        private String templateCode;

        public GuestAuthenticationTask(final GuestAuthenticationFields guestFields) {

            this.guestFields = guestFields;

            // A printed card number takes precedence: the username is cleared on the caller's
            // fields object itself, so sign-in goes by card alone.
            if (!TextUtils.isEmpty(guestFields.getPrintedCardNumber())) {
                guestFields.setUsername(null);
            }

            // The shared API client is created on first use, before the background call needs it.
            if (AppUtil.sPxAPI == null) {
                AppUtil.sPxAPI = AppUtil.makeJalvivioAPI(SignUpActivityDesign1.this);
            }
        }

        /**
         * Any exception is returned as the result instead of being thrown, so onPostExecute can
         * branch on its type on the UI thread. The result is null only when the task was cancelled
         * before the call.
         */
        private Object performSignIn() {

            try {
                if (!isCancelled())
                    return AppUtil.sPxAPI.signIn(SignUpActivityDesign1.this, templateCode, guestFields, false);

            } catch (Exception e) {

                return e;
            }
            return null;
        }


        @Override
        protected final Object doInBackground(Object[] params) {

            return performSignIn();
        }


        @Override
        protected final void onCancelled() {

            super.onCancelled();
            // This mirrors onPreExecute: the GIF dialog is used when design1Enabled and
            // gifAvailable are both set, otherwise progressDialog.
            if (design1Enabled && gifAvailable) {
                dialog.dismiss();
            }else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
            currentTask = null;
        }


        @Override
        protected final void onPostExecute(final Object result) {

            super.onPostExecute(result);
            currentTask = null;
            if (design1Enabled && gifAvailable) {
                dialog.dismiss();
            }else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
            int role = 1;
            // The account status is read by position from a comma separated "key":"value" string.
            String accountJson = AppUtil.sPxAPI.returnAccountStatus();
            String status = null;
            String statusName = null;
            if (accountJson != null && !accountJson.equals("")) {
                // Field 0's value names the outcome. For INVALID_STATUS the account status is the
                // value of field 1, and for SUCCESS it is the value of field 2. For example,
                // "status":"SUCCESS","a":"b","c":"SUSPENDED" gives status SUSPENDED. Any other
                // outcome leaves status null. Values must not contain ',' or ':' because positions
                // are found by splitting on them.
                statusName = accountJson.split(",")[0].split(":")[1];
                statusName = statusName.replace("\"", "");
                if (statusName.toUpperCase().equals("INVALID_STATUS")) {
                    String ipAddress = accountJson.split(",")[1].split(":")[1];
                    status = ipAddress.replace("\"", "");
                } else if (statusName.toUpperCase().equals("SUCCESS")) {
                    String ipAddress = accountJson.split(",")[2].split(":")[1];
                    status = ipAddress.replace("\"", "");
                }
            }
            // The instanceof checks run from the most specific type to Exception. The two auth and
            // input exception checks must stay ahead of the PxException check, or PxException
            // would take them first if they extend it.
            if (result instanceof PxInsufficientAuthInfoException) {
                List<AuthenticationMethod> auths = ((PxInsufficientAuthInfoException) result)
                        .getAuthenticationMethods();
                if (auths != null) {
                    for (AuthenticationMethod m : auths) {
                        // A method that asks for "username" means the card is already registered
                        // (role 0). Other methods have their required fields shown instead, and
                        // role stays 1.
                        if (m.getRequiredFields().contains("username")) {
                            role = 0;
                        } else {
                            AppUtil.signUpdisplayFields(SignUpActivityDesign1.this,
                                    m.getRequiredFields());
                        }
                    }
                }

                if (role == 0) {
                    AppUtil.showToast(
                            SignUpActivityDesign1.this,
                            getString(R.string.already_registered_card), false);
                } else {
                    AppUtil.showToast(
                            SignUpActivityDesign1.this,
                            getString(R.string.more_auth_fields_required), false);
                }
                currentTask = null;
            } else if (result instanceof PxInvalidInputsException) {

                displayFieldErrors(((PxInvalidInputsException) result)
                        .getErrorsByField());
                currentTask = null;

            } else if (result instanceof PxException) {
                AppUtil.showToast(
                        SignUpActivityDesign1.this,
                        getResources().getString(
                                R.string.invalid_user_input), false);
            } else if (result instanceof Exception) {

                assert status != null;

                if (!status.equals("")) {
                    switch (status.toUpperCase()) {

                        case "TERMINATED":
                            AppUtil.showToast(SignUpActivityDesign1.this,
                                    "Your account has been terminated", false);
                            break;
                        case "SUSPENDED":
                            AppUtil.showToast(SignUpActivityDesign1.this,
                                    "Your account has been suspended", false);
                            break;
                        default:

                            AppUtil.showToast(SignUpActivityDesign1.this,
                                    ((Exception) result).getMessage(), false);
                            break;
                    }
                } else {
                    if (cardNumberEditText.getText().toString()
                            .length() > 0
                            && passwordInput.getText().toString().length() == 0
                            || cardNumberEditText.getText().toString().length() == 0
                            && passwordInput.getText().toString().length() > 0
                            || cardNumberEditText.getText().toString().length() > 0
                            && cardNumberEditText.getText().toString().length() > 0) {
                        AppUtil.showToast(
                                SignUpActivityDesign1.this,
                                getResources().getString(
                                        R.string.invalid_user_input), false);
                    } else {
                        AppUtil.showToast(SignUpActivityDesign1.this,
                                "No matching guest found", false);
                    }
                }
                currentTask = null;
            } else {

                assert status != null;

                // A terminated or suspended status only shows a toast here. The flow does not
                // return and still goes on to the account handling below.
                if (!status.equals("")) {
                    switch (status.toUpperCase()) {
                        case "TERMINATED":

                            AppUtil.showToast(SignUpActivityDesign1.this,
                                    "Your account has been terminated", false);
                            break;
                        case "SUSPENDED":
                            AppUtil.showToast(SignUpActivityDesign1.this,
                                    "Your account has been suspended", false);
                            break;
                    }
                }
                AccountInformation accountInfo = (AccountInformation) result;
                webView = new WebView(getApplicationContext());

                savedState = new Bundle();
                final Resources resources = getResources();
                if (resources.getBoolean(R.bool.is_third_party_sso_enabled)) {
                    // Every deduplicated SSO model is first recorded as PROGRESS, using its logged
                    // URL or, when that is empty, its non-logged URL. Only then are the tasks
                    // started for the full model list. This lets completion checks see all
                    // entries.
                    if (!MultiThirdPartApiDataHandler.GetInstance().getMultiThirdPartySSOModelsRemoveDeplicateAndNull().isEmpty()) {
                        for (MultiThirdPartySSOModel multiThirdPartySSOModel : MultiThirdPartApiDataHandler.GetInstance().getMultiThirdPartySSOModelsRemoveDeplicateAndNull()) {
                            String url = !TextUtils.isEmpty(multiThirdPartySSOModel.getLoggedUrl()) ? multiThirdPartySSOModel.getLoggedUrl() : multiThirdPartySSOModel.getNonLoggedUrl();
                            MultiThirdPartApiDataHandler.GetInstance().putMultiThirdPartyApi(multiThirdPartySSOModel.getClientId(), multiThirdPartySSOModel.getClientSecret(), url, MultiThirdPartApiStatus.PROGRESS);
                        }
                        for (MultiThirdPartySSOModel multiThirdPartySSOModel : MultiThirdPartApiDataHandler.GetInstance().getMultiThirdPartySSOModels()) {
                            new ThirdPartySsoTask(multiThirdPartySSOModel.getClientId(), multiThirdPartySSOModel.getClientSecret(), multiThirdPartySSOModel.getLoggedUrl()).execute();
                        }
                    }
                }
                // A valid OLO token starts the grant task. Otherwise SSO sign-in runs if it is
                // configured. Either way currentTask is replaced by the new task.
                if (resources.getBoolean(R.bool.is_olo_configuration_enabled)) {
                    boolean isValidToken = AppUtil.validateOloUrl(SignUpActivityDesign1.this, false, getResources().getBoolean(R.bool.is_olo_configuration_enabled), getResources().getString(R.string.olo_loggedin_url), getResources().getString(R.string.olo_non_loggedin_url), getResources().getString(R.string.olo_redirect_uri), getResources().getString(R.string.olo_sso_client_id));
                    if (isValidToken) {
                        currentTask = new AuthGrantTask(getResources().getString(R.string.olo_sso_client_id), getResources().getString(R.string.olo_sso_client_secret), false).execute();
                    } else if (resources.getBoolean(R.bool.is_sso_configured)) {
                        currentTask = new SsoLoginTask(guestFields).execute();
                    }
                } else if (resources.getBoolean(R.bool.is_sso_configured)) {
                    currentTask = new SsoLoginTask(guestFields).execute();
                }
                // An unregistered card continues sign-up. Three field errors highlight page "2"
                // and any other count highlights page "3", then page 4 is shown and the entered
                // email is kept as existingCardValue. A Facebook sign-up submits directly instead.
                if (!accountInfo.isRegistered()) {

                    if (!facebookSignUp) {
                        if(fieldErrors2.size()==3) {
                            highlightPage("2");
                        } else {
                            highlightPage("3");
                        }
                        showPage(4);
                        existingCardValue = emailEditText.getText().toString()
                                .trim();
                    } else {
                        validateAndSubmit();
                    }
                } else {
                    // A registered card no longer needs the stored card number or check-in values,
                    // so they are cleared before leaving the screen.
                    AppUtil.saveStringToPrefs(SignUpActivityDesign1.this,
                            "loc_printed_card_number", null);
                    AppUtil.saveStringToPrefs(SignUpActivityDesign1.this,
                            "printed_card_number", null);
                    AppUtil.saveStringToPrefs(SignUpActivityDesign1.this,
                            "corporate_checkin", null);

                    if (resources.getBoolean(R.bool.is_third_party_sso_enabled)){
                        checkThirdPartyCompleteFlag();
                    }

                    if (resources.getBoolean(R.bool.is_olo_configuration_enabled)){
                        boolean isValidToken=AppUtil.validateOloUrl(SignUpActivityDesign1.this, true, getResources().getBoolean(R.bool.is_olo_configuration_enabled), getResources().getString(R.string.olo_loggedin_url), getResources().getString(R.string.olo_non_loggedin_url), getResources().getString(R.string.olo_redirect_uri), getResources().getString(R.string.olo_sso_client_id));
                        if (isValidToken) {
                            checkThirdPartyCompleteFlag();
                        }
                    }
                    // Navigation happens here only without OLO. With OLO enabled, leaving this
                    // screen is left to the OLO flow.
                    if (!getResources().getBoolean(R.bool.is_olo_configuration_enabled)) {
                        Intent intent;

                        if (getResources().getBoolean(R.bool.is_home_screen_enabled)) {
                            intent = new Intent(getPackageName() + ".HomeActivity");
                            intent.putExtra("IsNeedToClearAdapterObject", true);
                            intent.putExtra("clearStoreInfoCountDown", true);
                            startActivity(intent);
                        } else {
                            Class<?> clazz;
                            clazz = Balance.class;
                            intent = new Intent(SignUpActivityDesign1.this, clazz);
                            startActivity(intent);
                        }
                    }
                }
                currentTask = null;
            }
        }


        @Override
        protected final void onPreExecute() {
            super.onPreExecute();

            // Cancelling here skips doInBackground and runs onCancelled, which clears currentTask.
            // onCancelled also dismisses the dialog chosen by the same design1Enabled/gifAvailable
            // test, even though it was never shown.
            if (!AppUtil.isConnected(SignUpActivityDesign1.this)) {
                AppUtil.showToast(SignUpActivityDesign1.this,
                        getResources().getString(R.string.not_connected), true);
                cancel(true);
                return;
            }


            final SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(SignUpActivityDesign1.this);
            final String tServer = prefs.getString(
                    "server_key",
                    getString(R.string.server_selection_default));
            final String[] templateCodes = getResources().getStringArray(
                    R.array.card_template_code);
            final String[] Serverlist = getResources().getStringArray(
                    R.array.server_url);
            // The saved server is matched against the first three server_url entries. A match at
            // index i selects card_template_code[i]. If nothing matches, templateCode stays null.
            // Both arrays need entries at every index that gets compared.
            if (tServer.equals(Serverlist[0])) {
                templateCode = templateCodes[0];
            } else if (tServer.equals(Serverlist[1])) {
                templateCode = templateCodes[1];
            } else if (tServer.equals(Serverlist[2])) {
                templateCode = templateCodes[2];
            }



            if (design1Enabled && gifAvailable) {
                dialog.show();
            }else {
                progressDialog = AppUtil.showProgressDialog(SignUpActivityDesign1.this,
                        R.string.loading_title_label,
                        R.string.loading_title_label, this);

                // The dialog cannot be dismissed by the user while the request runs, so it is
                // closed only by onPostExecute or onCancelled.
                progressDialog.setCancelable(false);

                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }
        }

    }

    /**
     * Fetches an OLO access token, loads the logged-in OLO page with it and then navigates on. It
     * only dismisses progressDialog16 and the GIF dialog; it never shows them.
     */
    private final class OloAuthTask extends AsyncTask<Void, Void, Object> {
        boolean navigateToHome = false;
        private String clientId;
        private String clientSecret;
        private String templateCode;
        private String accessToken;
        private String redirectUri;

        public OloAuthTask(String mClientID, String mClientSecret, boolean toHome) {

            clientId = mClientID;
            clientSecret = mClientSecret;
            redirectUri = getResources().getString(R.string.olo_redirect_uri);
            navigateToHome = toHome;
        }

        /**
         * A PxException is returned so its message can be shown. Any other failure returns
         * accessToken, which is then null.
         */
        private Object performAccessToken() {

            try {
                accessToken = AppUtil.sPxAPI.oloSSOAccessToken(SignUpActivityDesign1.this, clientId, clientSecret, redirectUri, templateCode);
            } catch (PxException e) {
                return e;
            } catch (Exception e) {
                // Other failures leave the token unset.
            }
            return accessToken;
        }


        @Override
        protected final Object doInBackground(Object[] params) {

            return performAccessToken();
        }

        @Override
        protected final void onCancelled() {

            super.onCancelled();
            if (design1Enabled&&gifAvailable){
                dialog.dismiss();
            } else {
                if (progressDialog16 != null) {
                    progressDialog16.dismiss();
                    progressDialog16 = null;
                }
            }
            currentTask = null;
        }

        @Override
        protected final void onPostExecute(final Object result) {

            super.onPostExecute(result);
            if (design1Enabled && gifAvailable) {
                dialog.dismiss();
            } else {
                if (progressDialog16 != null) {
                    progressDialog16.dismiss();
                    progressDialog16 = null;
                }
            }
            currentTask = null;

            // A PxException stops here without navigating. A null token skips loading the page but
            // still navigates below.
            if (result instanceof PxException) {
                AppUtil.showToast(SignUpActivityDesign1.this, ((PxException) result).getMessage(), false);
                return;
            } else if (accessToken != null) {
                AppUtil.updateOloAccessToken(SignUpActivityDesign1.this, accessToken);
                Map<String, String> headers = new HashMap<String, String>();
                // The token travels as the X-Olo-ExternalToken request header. webView must
                // already exist; the guest sign-in task creates it before starting any OLO work.
                headers.put("X-Olo-ExternalToken", accessToken);
                webView.loadUrl(getResources().getString(R.string.olo_loggedin_url), headers);
            }

            // With navigateToHome set, a user who is not signed in goes to Welcome and this screen
            // finishes. A signed-in user goes to the home screen or to Balance, depending on
            // is_home_screen_enabled.
            if (navigateToHome) {
                if (!isSignedIn) {
                    Intent intent = new Intent(
                            SignUpActivityDesign1.this,
                            Welcome.class);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent;
                    Class<?> clazz;
                    if (getResources().getBoolean(R.bool.is_home_screen_enabled)) {
                        intent = new Intent(getPackageName() + ".HomeActivity");
                        intent.putExtra("IsNeedToClearAdapterObject", true);
                        intent.putExtra("clearStoreInfoCountDown", true);
                        startActivity(intent);
                    } else {
                        clazz = Balance.class;
                        intent = new Intent(SignUpActivityDesign1.this, clazz);
                        startActivity(intent);
                    }
                }
            } else {
                Intent intent;

                if (getResources().getBoolean(R.bool.is_home_screen_enabled)) {
                    intent = new Intent(getPackageName() + ".HomeActivity");
                    intent.putExtra("IsNeedToClearAdapterObject", true);
                    intent.putExtra("clearStoreInfoCountDown", true);
                    startActivity(intent);
                } else {
                    Class<?> clazz;
                    clazz = Balance.class;
                    intent = new Intent(SignUpActivityDesign1.this, clazz);
                    startActivity(intent);
                }
            }
        }

        @Override
        protected final void onPreExecute() {

            super.onPreExecute();

            if (!AppUtil.isConnected(SignUpActivityDesign1.this)) {

                AppUtil.showToast(SignUpActivityDesign1.this,
                        getResources().getString(R.string.not_connected), true);
                cancel(true);
                return;
            }

            final SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(SignUpActivityDesign1.this);
            final String tServer = prefs.getString(
                    "server_key",
                    getString(R.string.server_selection_default));
            final String[] templateCodes = getResources().getStringArray(
                    R.array.card_template_code);
            final String[] Serverlist = getResources().getStringArray(
                    R.array.server_url);

            if (tServer.equals(Serverlist[0])) {
                templateCode = templateCodes[0];
            } else if (tServer.equals(Serverlist[1])) {
                templateCode = templateCodes[1];
            } else if (tServer.equals(Serverlist[2])) {
                templateCode = templateCodes[2];
            }
        }

    }

    /**
     * Runs SSO sign-in in the background with no dialog and no connectivity check.
     * onSsoSignInFinished is called whether the task completes or is cancelled.
     */
    private final class SsoLoginTask extends AsyncTask {

        private final GuestAuthenticationFields guestFields;
        private String templateCode;

        public SsoLoginTask(final GuestAuthenticationFields guestFields) {

            this.guestFields = guestFields;
        }

        /**
         * Always returns null, so onPostExecute cannot tell success from failure.
         */
        private Void performSignIn() {

            try {
                // The requested scopes are passed as one space-separated string.
                AppUtil.sPxAPI.signInSSO(SignUpActivityDesign1.this, templateCode,
                        guestFields, getString(R.string.sso_client_id),
                        getString(R.string.sso_client_secret),
                        "account_read user_read");

            } catch (Exception e) {
                // SSO sign-in failures are ignored; the flow continues either way.
            }
            return null;
        }

        @Override
        protected final Object doInBackground(Object[] params) {

            return performSignIn();
        }

        @Override
        protected final void onCancelled() {

            super.onCancelled();
            currentTask = null;
            onSsoSignInFinished();
        }

        @Override
        protected final void onPostExecute(final Object result) {

            super.onPostExecute(result);
            currentTask = null;
            onSsoSignInFinished();
        }

        @Override
        protected final void onPreExecute() {

            super.onPreExecute();

            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SignUpActivityDesign1.this);

            final String tServer = prefs.getString("server_key",
                    getString(R.string.server_selection_default));

            final String[] templateCodes = getResources().getStringArray(
                    R.array.card_template_code);
            final String[] Serverlist = getResources().getStringArray(
                    R.array.server_url);

            if (tServer.equals(Serverlist[0])) {
                templateCode = templateCodes[0];
            } else if (tServer.equals(Serverlist[1])) {
                templateCode = templateCodes[1];
            } else if (tServer.equals(Serverlist[2])) {
                templateCode = templateCodes[2];
            }
        }
    }

}
