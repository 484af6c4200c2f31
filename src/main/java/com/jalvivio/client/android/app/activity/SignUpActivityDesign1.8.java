package com.jalvivio.client.android.app.activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import com.jalvivio.client.android.api.AccountFields;
import com.jalvivio.client.android.api.EnrollmentConfig;
import com.jalvivio.client.android.api.GuestAuthenticationFields;
import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.api.UserFields;
import com.jalvivio.client.android.api.exception.PxException;
import com.jalvivio.client.android.api.exception.PxInvalidInputsException;
import com.jalvivio.client.android.api.exception.PxUniquenessException;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.common.MultiThirdPartApiDataHandler;
import com.jalvivio.client.android.app.common.MultiThirdPartApiStatus;
import com.jalvivio.client.android.app.common.MultiThirdPartySSOModel;
import com.jalvivio.client.android.app.util.AppUtil;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

/**
 * Sign-up screen. Its network steps run as AsyncTasks tracked in currentTask, and the dialogs they
 * show are shared between tasks through progressDialog16 or dialog.
 */
public class SignUpActivityDesign1 extends DrawerActivity implements
        View.OnClickListener {
    boolean gifAvailable, design1Enabled;
    private static Long maxLocations;
    private static double maxDistance;
    AsyncTask<?, ?, ?> currentTask;
    private String lastLocation;
    boolean isPrivacyAccepted;
    Dialog dialog;
    InputStream inputStream;
    ProgressDialog progressDialog16;
    WebView webView;
    String firstPageError;
    int mode;
    Bundle savedState;
    boolean flagD;
    private ArrayList<Store> stores = null;
    private EnrollmentConfig enrollmentConfig = null;

    boolean autoLoginEnabled = false;
    List<String> fieldErrors2 = new ArrayList<String>();
    TextView alertLabel, headerText;

    /**
     * Requests an auth grant for the given client id and secret. When a grant comes back, it
     * chains an OloAuthTask with the OLO SSO credentials, passing isLogin through.
     */
    private final class AuthGrantTask extends
            AsyncTask<Void, Void, Object> {
        String clientId;
        String clientSecret;
        JSONObject authGrant = null;
        boolean isLogin;

        AuthGrantTask(String clientId, String clientSecret, boolean isLogin) {
            this.clientId = clientId;
            this.clientSecret = clientSecret;
            this.isLogin = isLogin;
        }

        /**
         * A PxException is returned as the result so onPostExecute can show its message. Any other
         * failure only prints a stack trace and returns authGrant, which is still null.
         */
        private Object fetchAuthGrant() {
            try {
                authGrant = AppUtil.sPxAPI.requestAuthGrant(getApplicationContext(),
                        clientId, clientSecret);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (PxException p) {
                return p;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return authGrant;
        }

        @Override
        protected final Object doInBackground(Void... params) {
            return fetchAuthGrant();
        }

        @Override
        protected final void onCancelled() {
            super.onCancelled();
            currentTask = null;
        }

        @Override
        protected final void onPostExecute(Object response) {
            super.onPostExecute(response);
            // currentTask is cleared before OloAuthTask may be started, so that afterwards the
            // field holds the chained task or null.
            currentTask = null;

            if (response instanceof PxException) {
                AppUtil.showToast(SignUpActivityDesign1.this,
                        ((PxException) response).getMessage(), false);
            }

            // This checks authGrant rather than response, because a PxException response leaves
            // authGrant null and so no OloAuthTask is chained.
            if (authGrant != null) {
                currentTask = new OloAuthTask(getResources().getString(
                        R.string.olo_sso_client_id), getResources().getString(
                        R.string.olo_sso_client_secret), isLogin).execute();
            }

        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            if (!AppUtil.isConnected(SignUpActivityDesign1.this)) {
                AppUtil.showToast(
                        SignUpActivityDesign1.this,
                        getResources().getString(
                                R.string.not_connected), true);
                // Cancelling here, before doInBackground runs, makes AsyncTask call onCancelled
                // instead of onPostExecute, and that clears currentTask.
                cancel(true);
            }
        }
    }

    /**
     * Registers the user from the form fields. If nobody is signed in, it creates the account with
     * the server's card template code; otherwise it registers the signed-in account. After success
     * it starts the SSO steps that are configured and navigates on.
     */
    private final class RegisterTask extends AsyncTask<Void, Void, Object> {
        private UserFields userFields;
        private AccountFields accountFields;
        private String cardTemplateCode;

        private RegisterTask() {
        }

        /**
         * Returns null on success or the caught exception, so onPostExecute tells the outcome by
         * type. If the task is already cancelled, nothing is sent.
         */
        private Object registerUser() {// perform registration

            try {
                if (!isCancelled()) {
                    if (!isSignedIn) {
                        AppUtil.sPxAPI.createAndRegister(
                                SignUpActivityDesign1.this, userFields,
                                accountFields,
                                buildExternalAccounts(SignUpActivityDesign1.this),
                                cardTemplateCode);

                    } else {
                        AppUtil.sPxAPI.register(SignUpActivityDesign1.this,
                                userFields, accountFields,
                                buildExternalAccounts(SignUpActivityDesign1.this));

                    }

                }
            } catch (Exception e) {
                return e;
            }
            return null;
        }

        @Override
        protected final Object doInBackground(Void... params) {
            return registerUser();
        }

        @Override
        protected final void onCancelled() {
            super.onCancelled();
            // This dismisses whichever dialog onPreExecute showed: the gif dialog when both
            // design1Enabled and gifAvailable are set, otherwise the progress dialog.
            if (design1Enabled && gifAvailable) {
                dialog.dismiss();
            } else {
                if (progressDialog16 != null) {
                    progressDialog16.dismiss();
                    progressDialog16 = null;
                }
            }
            currentTask = null;
            advanceFlow(SignUpActivityDesign1.this);
        }

        @Override
        protected final void onPostExecute(Object result) {
            super.onPostExecute(result);

            if (design1Enabled && gifAvailable) {
                dialog.dismiss();
            } else {
                if (progressDialog16 != null) {
                    progressDialog16.dismiss();
                    progressDialog16 = null;
                }
            }

            if (result == null) {// success Flow
                AppUtil.sPxAPI
                        .updateDefaultIdentity(SignUpActivityDesign1.this);
                // The new account's username and password are carried into SsoLoginTask.
                GuestAuthenticationFields gFields = new GuestAuthenticationFields();
                gFields.setUsername(userFields.getUsername());
                gFields.setPassword(userFields.getPassword());
                Resources res = getResources();
                savedState = new Bundle();

                if (res.getBoolean(R.bool.is_third_party_sso_enabled) && getResources().getBoolean(R.bool.is_thirdparty_sso_preload_enabled)
                        && !MultiThirdPartApiDataHandler.GetInstance().getMultiThirdPartySSOModelsRemoveDeplicateAndNull().isEmpty()) {
                    // Each SSO entry is recorded as PROGRESS in the handler before its token task
                    // starts. The logged-in URL is used if present, else the non-logged one.
                    // Entries with an empty client id are recorded but get no task.
                    for (MultiThirdPartySSOModel updateTokenResponsePojo : MultiThirdPartApiDataHandler.GetInstance().getMultiThirdPartySSOModelsRemoveDeplicateAndNull()) {
                        String url = null;
                        if (!TextUtils.isEmpty(updateTokenResponsePojo.getLoggedUrl())) {
                            url = updateTokenResponsePojo.getLoggedUrl();
                        } else {
                            url = updateTokenResponsePojo.getNonLoggedUrl();
                        }

                        MultiThirdPartApiDataHandler.GetInstance().putMultiThirdPartyApi(updateTokenResponsePojo.getClientId(),
                                updateTokenResponsePojo.getClientSecret(),
                                url,
                                MultiThirdPartApiStatus.PROGRESS);
                        if (!updateTokenResponsePojo.getClientId().isEmpty()) {
                            new ThirdPartySsoTask(updateTokenResponsePojo.getClientId(),
                                    updateTokenResponsePojo.getClientSecret(),
                                    url).execute();
                        }
                    }
                }


                // validateOloUrl is called here with false and again below with true. Each result
                // decides a separate step: this one the auth grant, the later one
                // startThirdPartySso.
                if (res.getBoolean(R.bool.is_olo_configuration_enabled)
                        && AppUtil
                        .validateOloUrl(
                                SignUpActivityDesign1.this, false,
                                getResources().getBoolean(R.bool.is_olo_configuration_enabled),
                                getResources().getString(R.string.olo_loggedin_url),
                                getResources()
                                        .getString(R.string.olo_non_loggedin_url),
                                getResources().getString(R.string.olo_redirect_uri),
                                getResources().getString(
                                        R.string.olo_sso_client_id))) {
                    if (currentTask != null) {
                        String clientId = getResources().getString(
                                R.string.olo_sso_client_id);
                        String clientSecret = getResources()
                                .getString(R.string.olo_sso_client_secret);

                        currentTask = new AuthGrantTask(clientId, clientSecret, true).execute();
                    } else {
                        advanceFlow(SignUpActivityDesign1.this);
                    }
                }

                if (res.getBoolean(R.bool.is_sso_configured)) {
                    if (currentTask != null) {
                        currentTask = new SsoLoginTask(gFields).execute();
                    } else {
                        advanceFlow(SignUpActivityDesign1.this);
                    }
                }

                if (res.getBoolean(R.bool.is_third_party_sso_enabled)) {
                    startThirdPartySso(SignUpActivityDesign1.this);
                }

                if (res.getBoolean(R.bool.is_olo_configuration_enabled)
                        && AppUtil
                        .validateOloUrl(
                                SignUpActivityDesign1.this, true,
                                getResources().getBoolean(R.bool.is_olo_configuration_enabled),
                                getResources().getString(R.string.olo_loggedin_url),
                                getResources()
                                        .getString(R.string.olo_non_loggedin_url),
                                getResources().getString(R.string.olo_redirect_uri),
                                getResources().getString(
                                        R.string.olo_sso_client_id))) {
                    startThirdPartySso(SignUpActivityDesign1.this);
                }

                // Coming from the login screen: re-enable fingerprint login if it was set up
                if (AppUtil.getStringToPrefs(SignUpActivityDesign1.this,
                        "from").equals("fromLogin")) {
                    // Both fingerprint flags are cleared first. isFingerPrintEnable is set back to
                    // true only if fingerprint authentication is stored. The refresh token is
                    // rebound to this device's ANDROID_ID only when switchaccountenable is set.
                    AppUtil.saveBoolToPrefs(SignUpActivityDesign1.this, "isEnableFingerPrint", false);
                    AppUtil.saveBoolToPrefs(SignUpActivityDesign1.this, "isFingerPrintEnable", false);
                    if (AppUtil.sPxAPI.getFingerprintAutheticate(getApplicationContext()) != null) {
                        AppUtil.saveBoolToPrefs(SignUpActivityDesign1.this, "isFingerPrintEnable", true);
                        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                        if (AppUtil.getBoolToPrefs(SignUpActivityDesign1.this, "switchaccountenable")) {
                            AppUtil.sPxAPI.updateFingerPrintAutheticate(
                                    getApplicationContext(),
                                    AppUtil.sPxAPI.getTokenInfo().getRefreshToken(),
                                    android_id);
                        }
                    }
                }

                // Navigation happens only when OLO is disabled. A new account goes to Welcome and
                // this screen finishes. A signed-in user goes to HomeActivity, resolved by an
                // action name built from the package name, or to Balance, and this screen stays
                // open.
                if (!getResources().getBoolean(R.bool.is_olo_configuration_enabled)) {
                    if (!isSignedIn) {
                        startActivity(new Intent(SignUpActivityDesign1.this, Welcome.class));
                        finish();
                    } else {
                        if (getResources().getBoolean(R.bool.is_home_screen_enabled)) {
                            Intent intentHome = new Intent(getPackageName() + ".HomeActivity");
                            intentHome.putExtra("IsNeedToClearAdapterObject", true);
                            intentHome.putExtra("clearStoreInfoCountDown", true);
                            startActivity(intentHome);

                        } else {
                            startActivity(new Intent(SignUpActivityDesign1.this, Balance.class));
                        }
                    }
                }

            }
            if (result instanceof PxUniquenessException) {
                String errorfield = ((PxUniquenessException) result).getField();
                String message;
                if (!TextUtils.isEmpty(errorfield)) {
                    // The page is chosen by whether the duplicate field's name appears in
                    // firstPageError: a match returns the user to page 1, anything else to page 2.
                    // An empty field name changes nothing and shows no toast.
                    if (firstPageError.contains(errorfield)) {
                        setCurrentPage("1");
                    } else {
                        setCurrentPage("2");
                    }

                    String field = ((PxUniquenessException) result).getField();

                    message = AppUtil.registerFormatUniquenessError(
                            SignUpActivityDesign1.this, field);
                    AppUtil.showToast(SignUpActivityDesign1.this, message, false);
                }

            } else if (result instanceof PxInvalidInputsException) {
                final PxInvalidInputsException exception = (PxInvalidInputsException) result;

                showInvalidInputs(SignUpActivityDesign1.this,
                        exception.getErrorsByField());
            } else if (result instanceof Exception) {
                AppUtil.showToast(
                        SignUpActivityDesign1.this,
                        AppUtil.mapError(SignUpActivityDesign1.this, ((Exception) result).getMessage()),
                        false);
                currentTask = null;
                advanceFlow(SignUpActivityDesign1.this);
            }
            currentTask = null;
            advanceFlow(SignUpActivityDesign1.this);
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();

            if (!AppUtil.isConnected(SignUpActivityDesign1.this)) {
                AppUtil.showToast(
                        SignUpActivityDesign1.this,
                        getResources().getString(
                                R.string.not_connected), true);
                cancel(true);
            } else {
                // isSignedIn is read on the UI thread before doInBackground runs, and registerUser
                // uses it to pick createAndRegister or register. A null sPxAPI counts as not
                // signed in.
                isSignedIn = AppUtil.sPxAPI != null && AppUtil.sPxAPI.isSignedIn();
                if (design1Enabled && gifAvailable) {
                    dialog.show();
                } else {
                    // An existing progress dialog is reused. It cannot be cancelled or dismissed
                    // by touch, so it stays up until the task ends.
                    if (progressDialog16 == null) {
                        progressDialog16 = AppUtil.showProgressDialog(
                                SignUpActivityDesign1.this,
                                R.string.loading_title_label,
                                R.string.loading_title_label, this);
                        progressDialog16.setCanceledOnTouchOutside(false);
                        progressDialog16.setCancelable(false);

                        progressDialog16.show();
                    }
                }
                userFields = buildUserFields();
                accountFields = buildAccountFields(SignUpActivityDesign1.this);

                // card template code for the selected server
                final SharedPreferences sharedPrefs = PreferenceManager
                        .getDefaultSharedPreferences(SignUpActivityDesign1.this);
                // The card template code is picked by the position of the selected server in
                // server_url, so card_template_code must keep the same order and have at least
                // three entries. If no server matches, cardTemplateCode stays null.
                String serverName = sharedPrefs.getString("server_key", getString(R.string.server_selection_default));
                String[] cardTemplateCodes = getResources().getStringArray(R.array.card_template_code);
                String[] serverNames = getResources().getStringArray(R.array.server_url);
                if (serverName.equals(serverNames[0])) {
                    cardTemplateCode = cardTemplateCodes[0];
                } else if (serverName.equals(serverNames[1])) {
                    cardTemplateCode = cardTemplateCodes[1];
                } else if (serverName.equals(serverNames[2])) {
                    cardTemplateCode = cardTemplateCodes[2];
                }

            }
        }
    }

    /**
     * Loads the enrollment config for the selected server's card template code, then applies it to
     * the form and rechecks scrolling. Like RegisterTask, it clears currentTask and calls
     * advanceFlow when it ends, whether cancelled, failed or successful.
     */
    private final class ConfigLoadTask extends
            AsyncTask<Void, Void, Object> {
        private String cardTemplateCode;

        private ConfigLoadTask() {
        }

        private Object fetchEnrollmentConfig() { // Loading enrollment
            // configuration

            try {
                return AppUtil.sPxAPI.getEnrollmentConfig(
                        SignUpActivityDesign1.this, cardTemplateCode);
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected final Object doInBackground(Void... params) {
            return fetchEnrollmentConfig();
        }

        @Override
        protected final void onCancelled() {
            super.onCancelled();
            if (design1Enabled && gifAvailable) {
                dialog.dismiss();
            } else {
                if (progressDialog16 != null) {
                    progressDialog16.dismiss();
                    progressDialog16 = null;
                }
            }
            currentTask = null;
            advanceFlow(SignUpActivityDesign1.this);
        }

        @Override
        protected final void onPostExecute(Object result) {
            super.onPostExecute(result);

            if (design1Enabled && gifAvailable) {
                dialog.dismiss();
            } else {
                try {
                    // Dismissing the dialog after the activity is destroyed or its window is
                    // detached can throw IllegalArgumentException. The isDestroyed check and the
                    // catch both keep that from crashing the callback.
                    if (progressDialog16 != null && !isDestroyed()) {
                        progressDialog16.dismiss();
                        progressDialog16 = null;
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            // On failure the exception's toString (class name plus message) is shown unmapped, and
            // the config is not applied. A null or non-config result still calls
            // applyEnrollmentConfig with enrollmentConfig set to null.
            if (result instanceof Exception) {
                AppUtil.showToast(SignUpActivityDesign1.this, result.toString(), true);
            } else {
                if (result != null && result instanceof EnrollmentConfig) {

                    enrollmentConfig = (EnrollmentConfig) result;

                } else {
                    enrollmentConfig = null;
                }

                applyEnrollmentConfig(SignUpActivityDesign1.this);

                checkScrollable();
            }
            currentTask = null;
            advanceFlow(SignUpActivityDesign1.this);
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            if (!AppUtil.isConnected(SignUpActivityDesign1.this)) {
                AppUtil.showToast(
                        SignUpActivityDesign1.this,
                        getResources().getString(
                                R.string.not_connected), true);
                cancel(true);
            } else {
                if (design1Enabled && gifAvailable) {
                    dialog.show();
                } else {
                    if (progressDialog16 == null) {
                        progressDialog16 = AppUtil.showProgressDialog(SignUpActivityDesign1.this,
                                R.string.loading_title_label,
                                R.string.loading_title_label, this);
                        progressDialog16.setCanceledOnTouchOutside(false);
                        progressDialog16.setCancelable(false);
                        progressDialog16.show();
                    }
                }

                final SharedPreferences sharedPrefs = PreferenceManager
                        .getDefaultSharedPreferences(SignUpActivityDesign1.this);
                String serverName = sharedPrefs.getString("server_key", getString(R.string.server_selection_default));
                String[] cardTemplateCodes = getResources().getStringArray(R.array.card_template_code);
                String[] serverNames = getResources().getStringArray(R.array.server_url);
                if (serverName.equals(serverNames[0])) {
                    cardTemplateCode = cardTemplateCodes[0];
                } else if (serverName.equals(serverNames[1])) {
                    cardTemplateCode = cardTemplateCodes[1];
                } else if (serverName.equals(serverNames[2])) {
                    cardTemplateCode = cardTemplateCodes[2];
                }
            }

        }
    }

    /**
     * Looks up stores near the given location, within maxDistance and up to maxLocations, using
     * lastLocation as the extra query argument.
     */
    final class LocationLookupTask extends
            AsyncTask<Location, Void, Object> {
        List<Store> nearbyStores = null;
        private final Location location;
        String storeGroupCode;

        public LocationLookupTask(Location location) {
            this.location = location;
        }

        private Object fetchNearbyStores() {

            try {
                nearbyStores = AppUtil.sPxAPI.nearbyLocations(SignUpActivityDesign1.this,
                        location.getLatitude(), location.getLongitude(),
                        maxDistance, maxLocations, lastLocation);

            } catch (Exception e) {
                return e;

            }
            return nearbyStores;
        }

        @Override
        protected final Object doInBackground(Location... params) {
            return fetchNearbyStores();
        }

        @Override
        protected final void onPostExecute(Object result) {
            super.onPostExecute(result);

            if (result instanceof Exception) {
                return;
            }
            if (result != null && result instanceof List<?>) {
                // The list gets a blank Store at index 0, ahead of the nearby stores. An exception
                // result returns early, so stores keeps its old value and onStoresLoaded is not
                // called.
                SignUpActivityDesign1.this.stores = (ArrayList<Store>) result;
                Store emptyObj = new Store();
                SignUpActivityDesign1.this.stores.add(0, emptyObj);

            } else {
                SignUpActivityDesign1.this.stores = null;
            }

            onStoresLoaded(SignUpActivityDesign1.this);

        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            if (!AppUtil.isConnected(SignUpActivityDesign1.this)) {

                AppUtil.showToast(
                        SignUpActivityDesign1.this,
                        getResources().getString(R.string.not_connected), true);
                cancel(true);
            } else {
                final SharedPreferences sharedPrefs = PreferenceManager
                        .getDefaultSharedPreferences(SignUpActivityDesign1.this);
                String serverName = sharedPrefs.getString("server_key",
                        getString(R.string.server_selection_default));
                String[] favStoreGroupCode = getResources().getStringArray(
                        R.array.favorite_store_group_code);
                String[] serverNames = getResources().getStringArray(
                        R.array.server_url);
                // A single-entry array holding "999" cancels the lookup. A single entry with any
                // other value leaves storeGroupCode null. Longer arrays are indexed by the
                // selected server, as with the card template codes.
                if (favStoreGroupCode.length == 1) {
                    if (favStoreGroupCode[0].equals("999")) {
                        cancel(true);
                    }
                } else {
                    if (serverName.equals(serverNames[0])) {
                        storeGroupCode = favStoreGroupCode[0];
                    } else if (serverName.equals(serverNames[1])) {
                        storeGroupCode = favStoreGroupCode[1];
                    } else if (serverName.equals(serverNames[2])) {
                        storeGroupCode = favStoreGroupCode[2];
                    }
                }

            }

        }
    }

}
