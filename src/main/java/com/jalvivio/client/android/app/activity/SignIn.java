/*
 * Lets a user sign in with a saved or typed printed card number, then chains the follow-up logins
 * before opening the next screen. The next button starts SignInWithCardTask. Its onPostExecute
 * runs on the UI thread and may start one ThirdPartyAuthGrantTask per configured third-party
 * model, OloAuthGrantTask (which can lead to OloAccessTokenTask) and SsoSignInTask, then sends the
 * user to a home, balance or enroll screen. The tasks share the static AppUtil.sPxAPI, the webView
 * and savedState fields, and the loaders loadingDialog, progressDialog and validSelectionDialog.
 * The currentTask field holds the task last stored there, and onSaveInstanceState writes a running
 * card or SSO task into the bundle so onCreate can restart it.
 */
package com.jalvivio.client.android.app.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvivio.client.android.api.AccountInformation;
import com.jalvivio.client.android.api.GuestAuthenticationFields;
import com.jalvivio.client.android.api.JalvivioAPI;
import com.jalvivio.client.android.api.exception.PxException;
import com.jalvivio.client.android.app.BaseAndroidApp;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.common.MultiThirdPartApiDataHandler;
import com.jalvivio.client.android.app.common.MultiThirdPartApiStatus;
import com.jalvivio.client.android.app.common.MultiThirdPartyKey;
import com.jalvivio.client.android.app.common.MultiThirdPartySSOModel;
import com.jalvivio.client.android.app.constants.IntentExtraKeys;
import com.jalvivio.client.android.app.util.AppUtil;
import com.jalvivio.client.android.database.PxDatabase;
import com.popdeem.sdk.core.PopdeemSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.json.JSONException;
import org.json.JSONObject;

public class SignIn extends DrawerActivity
{
    /**
     * Filled by webView.saveState 2500 ms after a sign-in WebView first finishes a page; a new
     * Bundle is made on each successful card sign-in.
     */
    Bundle savedState;
    /**
     * Makes the delayed loader close run once per WebViewClient: it is set true on the first
     * onPageFinished and reset to false whenever a new WebView is set up after sign-in.
     */
    boolean pageLoaded = false;
    boolean isFirstLoad = true;
    /**
     * Read in onCreate; together with isDesign1Enabled it makes the task callbacks use
     * validSelectionDialog instead of the progress dialogs.
     */
    boolean isGifAvailable;
    /**
     * Loader shared by OloAuthGrantTask and ThirdPartyAuthGrantTask. They create it only when it
     * is null, so grant tasks running side by side reuse one dialog, and whichever code closes it
     * sets it back to null.
     */
    ProgressDialog loadingDialog;
    /**
     * Built once in onCreate, then shown or dismissed by the tasks when the design-1 and GIF flags
     * are both set.
     */
    Dialog validSelectionDialog;
    boolean isDesign1Enabled;

    @Override
    public void onConfigurationChanged(Configuration arg0)
    {
        super.onConfigurationChanged(arg0);
        // Portrait is requested again after each configuration change delivered here.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Restores the API object kept by onSaveInstanceState before anything below uses it.
        if (savedInstanceState != null && savedInstanceState.containsKey(IntentExtraKeys.PXCONTEXT_EXTRA))
        {
            AppUtil.sPxAPI = (JalvivioAPI) savedInstanceState.getSerializable(IntentExtraKeys.PXCONTEXT_EXTRA);
        }

        if (AppUtil.sPxAPI == null)
        {
            // Builds a fresh API object when none was restored and none is held statically.
            AppUtil.sPxAPI = AppUtil.makeJalvivioAPI(SignIn.this);
        }

        if (savedInstanceState != null && savedInstanceState.containsKey("task"))
        {
            // A task that was running when the state was saved is restarted with the same input;
            // the task names must match the strings written in onSaveInstanceState. execute runs
            // onPreExecute at once, before the lines below set isDesign1Enabled and
            // isGifAvailable, so a restarted SignInWithCardTask shows the plain progress dialog.
            String taskName = savedInstanceState.getString("task");

            // onSaveInstanceState stores the API object with each task entry, so it is read again
            // here.
            AppUtil.sPxAPI = (JalvivioAPI) savedInstanceState.getSerializable(IntentExtraKeys.PXCONTEXT_EXTRA);

            if (taskName.equals("SignInTaskWithExistingCardTask"))
            {
                String cardNumber = savedInstanceState.getString("cardNumber");
                currentTask = new SignInWithCardTask(cardNumber).execute();
            }
            else if (taskName.equals("SSOLoginTask"))
            {
                GuestAuthenticationFields fields = (GuestAuthenticationFields) savedInstanceState.getSerializable("fields");
                currentTask = new SsoSignInTask(fields).execute();
            }
        }
        // the sign-in layout is loaded into frameLayout
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent and placed at index 0 of frameLayout, so it is drawn beneath the
        // other children.
        View signInView = inflater.inflate(com.jalvivio.client.android.app.R.layout.signin, null, false);
        frameLayout.addView(signInView, 0);
        // The title comes from the "switch_title" preference, not from a string resource.
        titleTextView.setText(AppUtil.getStringToPrefs(this, "switch_title"));

        // One adapter row per saved card, each a map with the single key "card" that the adapter's
        // from array names; for example, two saved cards give two rows.
        savedCards = AppUtil.sPxAPI.getSavedCards(this);
        List<Map<String, String>> data = new ArrayList<Map<String, String>>(savedCards.size());
        for (String string : savedCards)
        {
            Map row = new HashMap<String, String>();
            row.put("card", string);
            data.add(row);
        }

        Spinner cardSelect = (Spinner) findViewById(R.id.card_list);
        SimpleAdapter dataAdapter = new SimpleAdapter(this, data, android.R.layout.simple_spinner_item, new String[]
        { "card" }, new int[]
        { android.R.id.text1 });
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Returning true tells SimpleAdapter that the binder has set the view, so its default
        // binding is skipped.
        dataAdapter.setViewBinder(new SimpleAdapter.ViewBinder()
        {

            public boolean setViewValue(View view, Object data, String value)
            {
                ((TextView) view).setText(value);
                return true;
            }
        });
        cardSelect.setAdapter(dataAdapter);

        isGifAvailable = AppUtil.isGifAvaialble(this);
        isDesign1Enabled = getResources().getBoolean(R.bool.is_design1_enabled);
        validSelectionDialog = AppUtil.showValidSelectionDialog(this);
        int defaultCardIndex = AppUtil.sPxAPI.getDefaultCardIndex(SignIn.this);
        // A negative index leaves the spinner's own default selection in place.
        if (defaultCardIndex >= 0)
        {
            cardSelect.setSelection(defaultCardIndex);
        }

        cardSelect.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
        {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Copying the chosen card into the text field makes the next button use it, and
                // the user can still edit the number afterwards.
                if (position >= 0)
                {
                    EditText editText = (EditText) findViewById(R.id.printedCardNumber);
                    editText.setText(savedCards.get(position));
                }
            }

            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        serverButton.setOnClickListener(new Button.OnClickListener()
        {

            // The tasks read the server picked there from the "server_key" preference in their
            // onPreExecute.
            public void onClick(View view)
            {
                // open the server selection screen
                Intent i = new Intent(SignIn.this, ServerSelectionActivity.class);
                startActivity(i);
            }
        });

        // The server picker is shown only in debug builds.
        if (BaseAndroidApp.isDebugBuild)
        {
            serverButton.setVisibility(View.VISIBLE);
        }
        else
        {
            serverButton.setVisibility(View.GONE);
        }

        ((Button) findViewById(R.id.signin_add_card)).setOnClickListener(new Button.OnClickListener()
        {

            public void onClick(View view)
            {
                // Opens the add-card screen.
                Intent i = new Intent(SignIn.this, AddCard.class);
                startActivity(i);
            }
        });

        ((Button) findViewById(R.id.signin_do_next)).setOnClickListener(new Button.OnClickListener()
        {
            public void onClick(View v)
            {
                // The card number is read at click time, so both a typed number and one copied
                // from the spinner are used.
                EditText cardNumberEditText = (EditText) findViewById(R.id.printedCardNumber);
                String merchantId = getString(R.string.mid);
                // Get the printed card number from the EditText
                String printedCardNumber = cardNumberEditText.getText().toString();

                // Check if text fields are empty
                if (merchantId.trim().length() == 0 || printedCardNumber.trim().length() == 0)
                {
                    // Prompt user to enter the card number
                    AppUtil.showToast(SignIn.this, getString(R.string.printedCardNumber_label) + getString(R.string.required_field_suffix), false);
                }
                else
                {
                    // Sign-in starts only when isCardSaved accepts the number; otherwise a toast
                    // is shown and nothing runs.
                    boolean isValidLuhnCardNo = AppUtil.sPxAPI.isCardSaved(SignIn.this, printedCardNumber);
                    if (isValidLuhnCardNo)
                    {
                        // The null check stops a second tap from starting another task while one
                        // is held in currentTask.
                        if (currentTask == null)
                        {
                            currentTask = new SignInWithCardTask(printedCardNumber).execute();
                        }
                    }
                    else
                    {
                        AppUtil.showToast(SignIn.this, "Unable to get card", false);
                    }
                }
            }
        });

        // A drawable named generic_button_image is applied to both buttons when the app ships one.
        // getIdentifier returns 0 for a missing name, and getDrawable then throws
        // NotFoundException, so the buttons keep their default backgrounds.
        Resources res = getResources();
        Boolean genericButtonImageExist = true;
        Drawable buttonImage = null;
        Button addCardButton = (Button) findViewById(R.id.signin_add_card);
        Button nextButton = (Button) findViewById(R.id.signin_do_next);

        try
        {
            buttonImage = res.getDrawable(res.getIdentifier("generic_button_image", "drawable", getPackageName()));
        }
        catch (Resources.NotFoundException e)
        {
            genericButtonImageExist = false;
        }

        if (genericButtonImageExist)
        {
            addCardButton.setBackgroundDrawable(buttonImage);
            nextButton.setBackgroundDrawable(buttonImage);
        }
    }

    /**
     * Signs in with the given card number off the UI thread, then runs the follow-up logins and
     * navigation on the UI thread. Its own progressDialog field hides the activity field of the
     * same name.
     */
    final class SignInWithCardTask extends AsyncTask<String, Void, Object>
    {
        private final String printedCardNumber;
        private String cardTemplateCode;
        /**
         * Card number the API held before this sign-in; it is read in onPreExecute and compared
         * afterwards to detect a change of card.
         */
        String savedCardNumber;
        private ProgressDialog progressDialog;

        public SignInWithCardTask(String printedCardNumber)
        {
            // Ensures the API object exists even if the task is created before onCreate has made
            // one.
            if (AppUtil.sPxAPI == null)
            {
                AppUtil.sPxAPI = AppUtil.makeJalvivioAPI(SignIn.this);
            }
            this.printedCardNumber = printedCardNumber;
        }

        /**
         * Returns the API result, null when cancelled, or the caught exception as a value.
         * onPostExecute can then tell failure from success with instanceof instead of the
         * exception being lost on the worker thread.
         */
        private Object signInWithCard()
        {
            try
            {
                if (!isCancelled())
                    return AppUtil.sPxAPI.signInWithExistingCard(SignIn.this, printedCardNumber);//context,pass card number

                return null;
            }
            catch (Exception e)
            {
                return e;
            }
        }

        @Override
        protected Object doInBackground(String... arg0)
        {
            return signInWithCard();
        }

        @Override
        protected void onCancelled()
        {
            // Closes whichever loader onPreExecute chose and frees currentTask so the next button
            // can start a new sign-in; this also runs after the offline cancel in onPreExecute.
            super.onCancelled();
            if (isDesign1Enabled && isGifAvailable)
            {
                validSelectionDialog.dismiss();
            }
            else if (progressDialog != null)
            {
                progressDialog.dismiss();
                progressDialog = null;
            }
            currentTask = null;
        }

        @Override
        protected void onPostExecute(Object resultOrException)
        {
            // Runs on the UI thread only for a sign-in that was not cancelled.
            super.onPostExecute(resultOrException);

            if (isDesign1Enabled && isGifAvailable)
            {
                validSelectionDialog.dismiss();
            }
            else
            {
                // If dismissing throws, the method ends here, so no error toast and no navigation
                // follow.
                try
                {
                    if (progressDialog != null)
                    {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
                catch (Exception e)
                {
                    return;
                }

            }
            // On failure the message is mapped to user text and currentTask is freed for a retry.
            if (resultOrException instanceof Exception)
            {
                AppUtil.showToast(SignIn.this, AppUtil.mapError(SignIn.this, ((Exception) resultOrException).getMessage()), false);
                currentTask = null;
            }
            else
            {
                //clear basket
                AppUtil.clearOloBasket(SignIn.this);
                // Any non-exception result is treated as the signed-in account.
                AccountInformation accountInfo = (AccountInformation) resultOrException;
                GuestAuthenticationFields fields = new GuestAuthenticationFields();
                fields.setUsername(accountInfo.getUsername());
                fields.setPrintedCardNumber(printedCardNumber);

                Resources res = getResources();
                // A new WebView and Bundle for this sign-in. The OLO and third-party blocks below
                // may replace webView again, and the grant tasks read the field only when their
                // own callbacks run.
                webView = new WebView(getApplicationContext());
                savedState = new Bundle();
                // Third-party preload. Every model in the de-duplicated list is first registered
                // as PROGRESS under its client id, secret and URL, then a second pass over a fresh
                // list starts one ThirdPartyAuthGrantTask per model. Both passes pick the logged
                // URL when it is non-empty and the non-logged URL otherwise, so each grant task's
                // URL matches the one registered.
                if (res.getBoolean(R.bool.is_third_party_sso_enabled))
                {
                    if (getResources().getBoolean(R.bool.is_thirdparty_sso_preload_enabled))
                    {
                        List<MultiThirdPartySSOModel> multiThirdParty=MultiThirdPartApiDataHandler.GetInstance().getMultiThirdPartySSOModelsRemoveDeplicateAndNull();
                        if(!multiThirdParty.isEmpty()){
                            for(MultiThirdPartySSOModel model:multiThirdParty){
                                String url="";
                                if(!TextUtils.isEmpty(model.getLoggedUrl())){
                                    url=model.getLoggedUrl();
                                }else{
                                    url=model.getNonLoggedUrl();
                                }
                                MultiThirdPartApiDataHandler.GetInstance().putMultiThirdPartyApi(model.getClientId(),model.getClientSecret(),url,MultiThirdPartApiStatus.PROGRESS);
                            }

                            List<MultiThirdPartySSOModel> multiThirdParty2=MultiThirdPartApiDataHandler.GetInstance().getMultiThirdPartySSOModelsRemoveDeplicateAndNull();
                            for(MultiThirdPartySSOModel model:multiThirdParty2){
                                String loginUrl=!TextUtils.isEmpty(model.getLoggedUrl())?model.getLoggedUrl():model.getNonLoggedUrl();
                                // These grant tasks are not stored in currentTask, so
                                // onSaveInstanceState does not keep them.
                                new ThirdPartyAuthGrantTask(model.getClientId(), model.getClientSecret(), loginUrl).execute();
                            }

                        }
                    }
                }

               // True only when the OLO grant task was started and third-party SSO is off;
               // navigation then waits for OloAccessTokenTask. For example, with OLO on, a valid
               // URL, no cancel and third-party SSO off, the value is true and the navigation
               // block below is skipped.
               boolean oloTaskNavigates = false;
               if(res.getBoolean(R.bool.is_olo_configuration_enabled)) {
                   if((AppUtil.validateOloUrl(SignIn.this, true, getResources().getBoolean(R.bool.is_olo_configuration_enabled), getResources().getString(R.string.olo_loggedin_url), getResources().getString(R.string.olo_non_loggedin_url), getResources().getString(R.string.olo_redirect_uri), getResources().getString(R.string.olo_sso_client_id))))
                   {
                       if(!isCancelled()){
                           final String client_Id=getResources().getString(R.string.olo_sso_client_id);
                           final String client_Secret=getResources().getString(R.string.olo_sso_client_secret);
                           // The thread pool lets the grant run beside the other tasks instead of
                           // queueing on AsyncTask's default serial executor; the new task also
                           // takes the currentTask slot.
                           currentTask = new OloAuthGrantTask(client_Id,client_Secret).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                           oloTaskNavigates = !getResources().getBoolean(R.bool.is_third_party_sso_enabled);
                       }
                       else{
                           currentTask=null;
                       }
                       // Set up after the task starts. OloAuthGrantTask loads into whatever the
                       // webView field holds when its onPostExecute runs.
                       webView = new WebView(getApplicationContext());
                       webView.getSettings().setJavaScriptEnabled(true);
                       webView.getSettings().setDomStorageEnabled(true);
                       pageLoaded = false;
                       // Only on the first finished page, a runnable posted 2500 ms later closes
                       // the loader and saves the WebView state into savedState; later page loads
                       // do nothing here.
                       webView.setWebViewClient(new WebViewClient()
                       {
                           @Override
                           public void onPageStarted(WebView view, String url, Bitmap favicon)
                           {
                               super.onPageStarted(view, url, favicon);
                           }

                           @Override
                           public void onPageFinished(WebView view, String url)
                           {
                               super.onPageFinished(view, url);
                               if (!pageLoaded)
                               {
                                   pageLoaded = true;
                                   Handler mHandler = new Handler();
                                   mHandler.postDelayed(new Runnable()
                                   {
                                       @Override
                                       public void run()
                                       {
                                           // Closes the loader the grant tasks opened;
                                           // loadingDialog is set to null so a later grant task
                                           // creates a new one.
                                           if (isDesign1Enabled && isGifAvailable)
                                           {
                                               validSelectionDialog.dismiss();
                                           }
                                           else if (isDesign1Enabled && isGifAvailable)
                                           {
                                               validSelectionDialog.dismiss();
                                           }
                                           else
                                           {
                                               if (loadingDialog != null)
                                               {
                                                   loadingDialog.dismiss();
                                                   loadingDialog = null;
                                               }
                                           }

                                           // webView is read when the runnable runs, so the saved
                                           // state is that of whatever view the field holds then.
                                           webView.saveState(savedState);
                                       }
                                   }, 2500);
                               }

                           }
                       });
                   }
               }
                // Single SSO runs only when no refresh token is stored for this card; if one is
                // stored, no SSO task starts. The database is closed right after the read.
                if (res.getBoolean(R.bool.is_sso_configured))
                {
                    PxDatabase db = new PxDatabase(SignIn.this);
                    String singleSSORefreshToken = db.getSingleSsoRefreshToken(printedCardNumber);
                    db.close();

                    if (singleSSORefreshToken == null)
                    {
                        // Start the SSO login unless this task was cancelled.
                        if (!isCancelled())
                            currentTask = new SsoSignInTask(fields).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        else
                            currentTask = null;
                    }
                }

                // Decide where to send the user next.
                
                if (accountInfo == null || accountInfo.isRegistered())
                {

                    // When the card held before sign-in differs from the one just used, the
                    // Popdeem session is ended and a "Popdeem_LoggedOut" flag is saved. For
                    // example, old card A and new card B log out, while signing in again with A
                    // keeps the session.
                    if (!savedCardNumber.equals(printedCardNumber))
                    {
                        if (getResources().getBoolean(R.bool.popdeem_enable))
                        {
                            PreferenceManager.getDefaultSharedPreferences(SignIn.this).edit()
                                    .putBoolean("Popdeem_LoggedOut", true).apply();
                            PopdeemSDK.logout(SignIn.this);
                        }

                    }
                    // These three card-related preferences are cleared by writing null.
                    AppUtil.saveStringToPrefs(SignIn.this, "loc_printed_card_number", null);
                    AppUtil.saveStringToPrefs(SignIn.this, "printed_card_number", null);
                    AppUtil.saveStringToPrefs(SignIn.this, "corporate_checkin", null);
                    if(getResources().getBoolean(R.bool.is_third_party_sso_enabled))
                    {
                        if(res.getBoolean(R.bool.is_third_party_sso_enabled))
                        {
                            // Another fresh WebView with the same one-time delayed loader close;
                            // when third-party SSO is on, OloAuthGrantTask loads the third-party
                            // logged-in URL into the view the field holds.
                            webView = new WebView(getApplicationContext());
                            webView.getSettings().setJavaScriptEnabled(true);
                            webView.getSettings().setDomStorageEnabled(true);
                            pageLoaded = false;
                            webView.setWebViewClient(new WebViewClient()
                            {
                                @Override
                                public void onPageStarted(WebView view, String url, Bitmap favicon)
                                {
                                    super.onPageStarted(view, url, favicon);
                                }

                                @Override
                                public void onPageFinished(WebView view, String url)
                                {
                                    super.onPageFinished(view, url);
                                    if (!pageLoaded)
                                    {

                                        pageLoaded = true;
                                        Handler mHandler = new Handler();
                                        // Same 2500 ms close and state save as the OLO block
                                        // above, triggered by this view's first finished page.
                                        mHandler.postDelayed(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                if (isDesign1Enabled && isGifAvailable)
                                                {
                                                    validSelectionDialog.dismiss();
                                                }
                                                else if (isDesign1Enabled && isGifAvailable)
                                                {
                                                    validSelectionDialog.dismiss();
                                                }
                                                else
                                                {
                                                    if (loadingDialog != null)
                                                    {
                                                        loadingDialog.dismiss();
                                                        loadingDialog = null;
                                                    }
                                                }

                                                webView.saveState(savedState);
                                            }
                                        }, 2500);
                                    }

                                }
                            });
                        }
                    }
                    if(res.getBoolean(R.bool.is_olo_configuration_enabled))
                    {
                        if((AppUtil.validateOloUrl(SignIn.this, true, getResources().getBoolean(R.bool.is_olo_configuration_enabled), getResources().getString(R.string.olo_loggedin_url), getResources().getString(R.string.olo_non_loggedin_url), getResources().getString(R.string.olo_redirect_uri), getResources().getString(R.string.olo_sso_client_id))))
                        {
                            // When the OLO URLs validate, webView is replaced once more, so for
                            // registered users with OLO on, this is the view the OLO tasks load
                            // into.
                            webView = new WebView(getApplicationContext());
                            webView.getSettings().setJavaScriptEnabled(true);
                            webView.getSettings().setDomStorageEnabled(true);
                            pageLoaded = false;
                            webView.setWebViewClient(new WebViewClient()
                            {
                                @Override
                                public void onPageStarted(WebView view, String url, Bitmap favicon)
                                {
                                    super.onPageStarted(view, url, favicon);
                                }

                                @Override
                                public void onPageFinished(WebView view, String url)
                                {
                                    super.onPageFinished(view, url);
                                    if (!pageLoaded)
                                    {

                                        pageLoaded = true;
                                        Handler mHandler = new Handler();
                                        // The delayed close here also nulls loadingDialog, so it
                                        // matches whichever grant task opened it.
                                        mHandler.postDelayed(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                if (isDesign1Enabled && isGifAvailable)
                                                {
                                                    validSelectionDialog.dismiss();
                                                }
                                                else if (isDesign1Enabled && isGifAvailable)
                                                {
                                                    validSelectionDialog.dismiss();
                                                }
                                                else
                                                {
                                                    if (loadingDialog != null)
                                                    {
                                                        loadingDialog.dismiss();
                                                        loadingDialog = null;
                                                    }
                                                }

                                                webView.saveState(savedState);
                                            }
                                        }, 2500);
                                    }

                                }
                            });
                        }
                    }

                    // Navigation happens here unless OloAuthGrantTask was started without third-party
                    // SSO; then OloAccessTokenTask opens the next screen after the token request finishes.
                    if (!oloTaskNavigates)
                    {
                        // The home screen is opened when it is enabled; otherwise the balance
                        // screen is opened.
                        if (getResources().getBoolean(R.bool.is_home_screen_enabled))
                        {
                                   
                            if (isOloEnabled || isDesignOneEnabled)
                            {
                                // The implicit action built from the package name plus
                                // ".HomeActivity" is used when either inherited flag is set. The
                                // extras ask that screen to clear its adapter object and
                                // store-info countdown, and currentPosition is set to -1 before it
                                // starts.
                                currentPosition = -1;
                                Intent intent = new Intent(getPackageName() + ".HomeActivity");
                                intent.putExtra("IsNeedToClearAdapterObject", true);
                                intent.putExtra("clearStoreInfoCountDown", true);
                                startActivity(intent);
                            }
                            else
                            {
                                startActivity(new Intent(SignIn.this, Home.class));
                            }
                        }
                        else
                        {
                            startActivity(new Intent(SignIn.this, Balance.class));
                        } 
                    }
                }
                else
                {
                    // Unregistered accounts go to enrollment, flagged as coming from sign-in.
                    Intent enrollIntent = new Intent(SignIn.this, Enroll.class);
                    enrollIntent.putExtra("from_signin", true);
                    startActivity(enrollIntent);
                }

                // Reset to indicate we're done with this task
                if (currentTask == this)
                {
                    // The slot is freed only when no follow-up task replaced this one, so a
                    // started OLO or SSO task stays tracked.
                    currentTask = null;
                }

                if (getResources().getBoolean(R.bool.order_takeout_navigation_drawer_enable) || getResources().getBoolean(R.bool.is_design1_enabled))
                {
                    // Fetches the user name when the order-takeout drawer or design 1 is enabled.
                    RetrieveUserInformationName rui = new RetrieveUserInformationName();
                    rui.execute();
                }

            }
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // When offline, a toast is shown and cancel(true) makes onCancelled run instead of
            // onPostExecute; returning here skips the loader.
            if (!AppUtil.isConnected(SignIn.this))
            {
                AppUtil.showToast(SignIn.this, getResources().getString(R.string.not_connected), true);
                this.cancel(true);
                return;
            }

            // Captured before doInBackground runs, for the card-change check in onPostExecute.
            savedCardNumber = AppUtil.sPxAPI.getCardNumber();

            final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(SignIn.this);
            // The selected server, defaulting to server_selection_default, is compared with the
            // first three server_url entries and picks the card template code at the same index.
            // For example, a saved server equal to serversUrls[1] gives cardTemplateCodeRealm[1],
            // and a server matching none leaves the code null. Both arrays need at least three
            // entries.
            final String SERVER_SELECTED = sp.getString("server_key", getString(R.string.server_selection_default));

            String cardTemplateCodeRealm[] = getResources().getStringArray(R.array.card_template_code);
            String[] serversUrls = getResources().getStringArray(R.array.server_url);

            if (SERVER_SELECTED.equals(serversUrls[0]))
            {
                cardTemplateCode = cardTemplateCodeRealm[0];
            }
            else if (SERVER_SELECTED.equals(serversUrls[1]))
            {
                cardTemplateCode = cardTemplateCodeRealm[1];
            }
            else if (SERVER_SELECTED.equals(serversUrls[2]))
            {
                cardTemplateCode = cardTemplateCodeRealm[2];
            }

            if (isDesign1Enabled && isGifAvailable)
            {
                validSelectionDialog.show();
            }
            else
            {
                // Not cancelable, so the user cannot dismiss it while the request runs.
                progressDialog = AppUtil.showProgressDialog(SignIn.this, R.string.loading_title_label,
                        R.string.loading_title_label, this);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }
        }
    }

    /**
     * Activity-level progress dialog closed by OloAccessTokenTask; SignInWithCardTask uses its own
     * field of the same name.
     */
    ProgressDialog progressDialog;
    /**
     * Cards read from the API in onCreate; spinner positions index into this list.
     */
    List<String> savedCards;
    /**
     * Current sign-in WebView; it is replaced in SignInWithCardTask.onPostExecute and loaded by
     * the OLO tasks.
     */
    WebView webView;
    /**
     * Single slot for the tracked task: the next button checks it, onSaveInstanceState reads it,
     * and task callbacks clear it.
     */
    AsyncTask<?, ?, ?> currentTask;

    
    /**
     * Loads each requested URL in the same view and reports the navigation as handled;
     * ThirdPartyAuthGrantTask attaches it to its WebViews.
     */
    public class WebViewController extends WebViewClient
    {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            view.loadUrl(url);
            return true;
        }

       @Override
       public void onPageStarted(WebView view, String url, Bitmap favicon)
       {
           super.onPageStarted(view, url, favicon);
       }

       @Override
       public void onPageFinished(WebView view, String url)
       {
           super.onPageFinished(view, url);
       }
    }

    /**
     * Only SignInWithCardTask and SsoSignInTask are kept, each with the API object, so the OLO and
     * grant tasks are not restarted after recreation. The task strings must match those onCreate
     * compares.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        if (currentTask != null)
        {
            if (currentTask instanceof SignInWithCardTask)
            {
                outState.putString("task", "SignInTaskWithExistingCardTask");
                outState.putString("cardNumber", ((SignInWithCardTask) currentTask).printedCardNumber);
                outState.putSerializable(IntentExtraKeys.PXCONTEXT_EXTRA, AppUtil.sPxAPI);
            }
            else if (currentTask instanceof SsoSignInTask)
            {
                outState.putString("task", "SSOLoginTask");
                outState.putSerializable("fields", ((SsoSignInTask) currentTask).mFields);
                outState.putSerializable(IntentExtraKeys.PXCONTEXT_EXTRA, AppUtil.sPxAPI);
            }
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Requests an OLO authorization grant, then either loads the third-party logged-in page into
     * webView or starts OloAccessTokenTask.
     */
    private final class OloAuthGrantTask extends AsyncTask<Void, Void, Object>
    {
        String  clientId;
        String  clientSecret;
     
        JSONObject authGrantResponse = null;
        OloAuthGrantTask(String clientId, String clientSecret){
          this.clientId=  clientId;
          this.clientSecret=clientSecret;
        
        }

        /**
         * A PxException is returned as the result. A missing resource or any other exception is
         * only logged, so the method returns authGrantResponse, which stays null when the request
         * threw. The toast is posted with runOnUiThread because this code runs on a worker thread.
         */
        private Object fetchAuthGrant()
        {
            try
            {
                authGrantResponse = AppUtil.sPxAPI.requestAuthGrant(getApplicationContext(), clientId, clientSecret);
                runOnUiThread(() -> AppUtil.showToast(SignIn.this, "getClientID" + clientId, true));

            }
            catch (Resources.NotFoundException e)
            {
                e.printStackTrace();
            }
            catch (PxException e)
            {
                return e;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return authGrantResponse;
        }

        @Override
        protected Object doInBackground(Void... arg0)
        {
            return fetchAuthGrant();
        }

        @Override
        protected void onCancelled()
        {
            // Closes the shared loader and frees currentTask; onPostExecute also calls it directly
            // when no refresh token is stored.
            super.onCancelled();
            
            
            if(isDesign1Enabled && isGifAvailable)
            {
                validSelectionDialog.dismiss();
            }
            else if (loadingDialog != null)
            {
                loadingDialog.dismiss();
                loadingDialog = null;
            }

            currentTask = null;
           
        }

        @Override
        protected void onPostExecute(Object fetchAuthGrantResponse)
        {
            super.onPostExecute(fetchAuthGrantResponse);
            // currentTask is freed first, so a task started below can take the slot.
            currentTask = null;
            // A PxException closes the loader and shows its message; authGrantResponse is then
            // still null, so the else branch below also runs.
            if (fetchAuthGrantResponse instanceof PxException)
            {
                if(isDesign1Enabled && isGifAvailable)
                {
                    validSelectionDialog.dismiss();
                }
                else if (loadingDialog != null)
                {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                AppUtil.showToast(SignIn.this, ((PxException) fetchAuthGrantResponse).getMessage(), false);
            }

             // Success is judged by the field, not by the returned value.
             if(authGrantResponse!=null)
            {
                // With third-party SSO on, the third-party logged-in page is loaded into webView
                // using the refresh token stored for the API's current card.
                if (getResources().getBoolean(R.bool.is_third_party_sso_enabled))
             {
                 String refreshToken;
                 PxDatabase db = new PxDatabase(getApplicationContext());
                 refreshToken = db.getThirdPartyRefreshToken(AppUtil.sPxAPI.getCardNumber());
                 // With no stored token the page is not loaded; the loader closes as on a cancel.
                 if (refreshToken == null)
                 {
                     onCancelled();
                     return;
                 }
                 // The XXX placeholder is replaced case-insensitively with the stored third-party
                 // refresh token for the current card, quoted so that '$' and '\' in it stay
                 // literal.
                 String third_party_sso_loggedin_url=getResources().getString(R.string.third_party_sso_loggedin_url).replaceAll("(?i)XXX",Matcher.quoteReplacement(refreshToken));
                 webView.loadUrl(third_party_sso_loggedin_url);
              }
                else
                {
                    // Without third-party SSO, the access-token task runs next and performs the
                    // navigation that SignInWithCardTask skipped.
                    String client_Id_olo = getResources().getString(R.string.olo_sso_client_id);
                    String client_Secret_olo = getResources().getString(R.string.olo_sso_client_secret);

                    currentTask = new OloAccessTokenTask(client_Id_olo, client_Secret_olo).execute();
                   
                }
            }
            else
            {
                // With no grant, the loader is closed and the user stays on this screen.
                if (isDesign1Enabled && isGifAvailable)
                {
                    validSelectionDialog.dismiss();
                }
                else if (loadingDialog != null)
                {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }

        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // When offline, a toast is shown and the task cancels itself before any loader opens.
            if (!AppUtil.isConnected(SignIn.this))
            {
                AppUtil.showToast(SignIn.this, getResources().getString(R.string.not_connected), true);
                this.cancel(true);
                return;
            }

            // The loader is created only when none is open, so the grant tasks share one dialog.
            if(isDesign1Enabled && isGifAvailable)
            {
                validSelectionDialog.show();
            }
            else if (loadingDialog == null)
            {
                loadingDialog = AppUtil.showProgressDialog(SignIn.this, R.string.loading_title_label,
                        R.string.loading_title_label, this);
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.setCancelable(false);
                loadingDialog.show();
            }
        
        }
    }

    /**
     * Exchanges the OLO client credentials for an access token, stores it, loads the logged-in OLO
     * page with it and opens the next screen.
     */
    private final class OloAccessTokenTask extends AsyncTask<Void, Void, Object>
    {
        private String clientId;
        private String clientSecret;
        private String redirectUri;
        private String cardTemplateCode;
        String accessToken = null;

        public OloAccessTokenTask(String client_Id_olo, String client_Secret_olo)
        {
            clientId = client_Id_olo;
            clientSecret = client_Secret_olo;
            // The redirect URI is read once, when the task is built.
            redirectUri = getResources().getString(R.string.olo_redirect_uri);
        }

        @Override
        protected void onCancelled()
        {
            // Only the activity-level progressDialog is closed here, not loadingDialog.
            super.onCancelled();

            if (isDesign1Enabled && isGifAvailable)
            {
                validSelectionDialog.dismiss();
            }
            else if (progressDialog != null)
            {
                progressDialog.dismiss();
                progressDialog = null;
            }
            currentTask = null;

        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            if (!AppUtil.isConnected(SignIn.this))
            {
                AppUtil.showToast(SignIn.this, getResources().getString(R.string.not_connected), true);
                this.cancel(true);
                return;
            }

       

            // Same server-to-template mapping as SignInWithCardTask; the code is passed to
            // oloSSOAccessToken.
            final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(SignIn.this);
            final String SERVER_SELECTED = sp.getString("server_key", getString(R.string.server_selection_default));

            String cardTemplateCodeRealm[] = getResources().getStringArray(R.array.card_template_code);
            String[] serversUrls = getResources().getStringArray(R.array.server_url);

            if (SERVER_SELECTED.equals(serversUrls[0]))
            {
                cardTemplateCode = cardTemplateCodeRealm[0];
            }
            else if (SERVER_SELECTED.equals(serversUrls[1]))
            {
                cardTemplateCode = cardTemplateCodeRealm[1];
            }
            else if (SERVER_SELECTED.equals(serversUrls[2]))
            {
                cardTemplateCode = cardTemplateCodeRealm[2];
            }

        }

        private Object fetchOloAccessToken()
        {
            
            try
            {
                // redirectUri and cardTemplateCode come from the constructor and from
                // onPreExecute.
                accessToken = AppUtil.sPxAPI.oloSSOAccessToken(SignIn.this, clientId, clientSecret, redirectUri, cardTemplateCode);
            }
            catch (PxException e)
            {
                return e;
            }
            catch (Exception e)
            {
                // Other failures are returned too, so onPostExecute reports them instead of
                // navigating.
                this.toString();
                return e;
            }
           
            return accessToken;
        }

        @Override
        protected Object doInBackground(Void... arg0)
        {
            return fetchOloAccessToken();
        }

        @Override
        protected void onPostExecute(Object fetchOloAccessTokenResponse)
        {
            super.onPostExecute(fetchOloAccessTokenResponse);

            // Both the activity progressDialog and the loadingDialog opened by OloAuthGrantTask
            // are closed, since this task ends the chain.
            if (isDesign1Enabled && isGifAvailable)
            {
                validSelectionDialog.dismiss();
            }
            else if (progressDialog != null)
            {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (loadingDialog != null)
            {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            currentTask = null;

            // Only an exception keeps the user on this screen; every other outcome navigates
            // onward.
            if (fetchOloAccessTokenResponse instanceof Exception)
            {
                AppUtil.showToast(SignIn.this, ((Exception) fetchOloAccessTokenResponse).getMessage(), false);
            }
            else
            {
                // A token is stored, then sent as the X-Olo-ExternalToken header with the
                // logged-in OLO URL; a null token skips the page load but the user still navigates
                // onward.
                if (accessToken != null)
                {
                    AppUtil.updateOloAccessToken(SignIn.this, accessToken);
                    String loggedIn_url = getResources().getString(R.string.olo_loggedin_url);
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("X-Olo-ExternalToken",accessToken);
                    webView.loadUrl(loggedIn_url, extraHeaders);
                  
                }

                // Same destination choice as in SignInWithCardTask.
                if (getResources().getBoolean(R.bool.is_home_screen_enabled))
                {
                    
                    if (isOloEnabled || isDesignOneEnabled)
                    {
                        currentPosition = -1;
                        Intent intent = new Intent(getPackageName() + ".HomeActivity");
                        intent.putExtra("IsNeedToClearAdapterObject", true);
                        intent.putExtra("clearStoreInfoCountDown", true);
                        startActivity(intent);
                    }
                    else
                    {
                        startActivity(new Intent(SignIn.this, Home.class));
                    }
                }
                else
                {
                    startActivity(new Intent(SignIn.this, Balance.class));
                }
            }
        }
    }

    /**
     * Runs the single-SSO login in the background. Its result is always null and its errors are
     * swallowed, so the only visible effect is that currentTask is freed.
     */
    private final class SsoSignInTask extends AsyncTask
    {
        /**
         * Public so onSaveInstanceState can store it for a restart.
         */
        public GuestAuthenticationFields mFields;
        private String cardTemplateCode;

        public SsoSignInTask(GuestAuthenticationFields fields)
        {
            mFields = fields;
        }

        private Void signInSso()
        {
            try
            {
                // Requests the scopes "account_read user_read" with the configured SSO client id
                // and secret; any exception is dropped.
                AppUtil.sPxAPI.signInSSO(SignIn.this, cardTemplateCode, mFields,
                        getString(R.string.sso_client_id),
                        getString(R.string.sso_client_secret), "account_read user_read");
            }
            catch (Exception e)
            {
                this.toString();
            }
            return null;
        }

        @Override
        protected Object doInBackground(Object[] params)
        {
            return signInSso();
        }
        
        @Override
        protected void onCancelled()
        {
            super.onCancelled();
            // This task opens no loader, so cancelling only frees the slot.
            currentTask = null;

        }

        @Override
        protected void onPostExecute(Object result)
        {
            super.onPostExecute(result);
            // Runs whether or not the login succeeded, since signInSso returns null in both cases.
            currentTask = null;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            if (!AppUtil.isConnected(SignIn.this))
            {
                AppUtil.showToast(SignIn.this, getResources().getString(R.string.not_connected), true);
                this.cancel(true);
                return;
            }
            // Same server-to-template mapping as the other tasks; the code is passed to signInSSO.
            final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(SignIn.this);
            final String SERVER_SELECTED = sp.getString("server_key", getString(R.string.server_selection_default));

            String cardTemplateCodeRealm[] = getResources().getStringArray(R.array.card_template_code);
            String[] serversUrls = getResources().getStringArray(R.array.server_url);

            if (SERVER_SELECTED.equals(serversUrls[0]))
            {
                cardTemplateCode = cardTemplateCodeRealm[0];
            }
            else if (SERVER_SELECTED.equals(serversUrls[1]))
            {
                cardTemplateCode = cardTemplateCodeRealm[1];
            }
            else if (SERVER_SELECTED.equals(serversUrls[2]))
            {
                cardTemplateCode = cardTemplateCodeRealm[2];
            }
        }

    }
    
    /**
     * Gets an authorization grant for one third-party client, fills it into that client's login
     * URL and loads the URL into a new WebView handed to MultiThirdPartApiDataHandler.
     */
    private final class ThirdPartyAuthGrantTask extends AsyncTask<Void, Void, Object>
    {
        String  clientId,clientSecret;
        private String loginUrl;
        JSONObject authGrantResponse = null;

        ThirdPartyAuthGrantTask(String clientId, String clientSecret, String loginUrl)
        {
            this.clientId = clientId;
            this.clientSecret = clientSecret;
            this.loginUrl =loginUrl;

        }

        private Object fetchAuthGrant()
        {
            try
            {
                // As in OloAuthGrantTask, only a PxException is returned; other failures are
                // logged and leave the response null.
                authGrantResponse = AppUtil.sPxAPI.requestAuthGrant(getApplicationContext(), clientId, clientSecret);
                runOnUiThread(() -> AppUtil.showToast(SignIn.this, "getClientID" + clientId, true));

            }
            catch (Resources.NotFoundException e)
            {
                e.printStackTrace();
            }
            catch (PxException e)
            {
                return e;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return authGrantResponse;
        }

        @Override
        protected Object doInBackground(Void... arg0)
        {
            return fetchAuthGrant();
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
            currentTask = null;

        }

        @Override
        protected void onPostExecute(Object fetchAuthGrantResponse)
        {
            super.onPostExecute(fetchAuthGrantResponse);
            currentTask = null;
            // The shared loader is closed by whichever grant task finishes first.
            if (isDesign1Enabled && isGifAvailable)
            {
                validSelectionDialog.dismiss();
            }
            else if (loadingDialog != null)
            {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (fetchAuthGrantResponse instanceof PxException)
            {
                AppUtil.showToast(SignIn.this, ((PxException) fetchAuthGrantResponse).getMessage(), false);
            }

            // A PxException or other failure leaves authGrantResponse null and fails this check, so
            // nothing is loaded without a grant.
            if (authGrantResponse != null && getResources().getBoolean(R.bool.is_third_party_sso_enabled))
            {

                PxDatabase db = new PxDatabase(getApplicationContext());
                db.getThirdPartyRefreshToken(AppUtil.sPxAPI.getCardNumber());
               
                // The key is found by the URL before substitution, which is the same URL the
                // preload loop registered.
                MultiThirdPartyKey  model= MultiThirdPartApiDataHandler.GetInstance().findMultiThirdPartyKeyByRequestAuthGrantUrl(loginUrl);
                String webViewUrl=null;

                if(loginUrl!=null&&authGrantResponse!=null){
                   // webViewUrl keeps the unsubstituted URL as a key, while every XXX in loginUrl,
                   // in any case, becomes the authorizationGrant value. For example, a URL ending
                   // code=xXx with grant g7 ends code=g7. If the JSON lacks that value, loginUrl
                   // stays unchanged.
                   webViewUrl=loginUrl;
                    try
                    {
                        loginUrl = loginUrl.replaceAll("(?i)XXX",authGrantResponse.getString("authorizationGrant"));
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                if(model!=null){
                   // The found key is updated with the substituted URL.
                   MultiThirdPartApiDataHandler.GetInstance().updateMultiThirdPartyKey(model,loginUrl);
                }
                // A local WebView, separate from the webView field. WebViewController keeps its
                // navigations in this view, and the handler receives it under the client id and
                // the unsubstituted URL.
                WebView webView = new WebView(getApplicationContext());
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setDomStorageEnabled(true);
                webView.setWebViewClient(new WebViewController());
                webView.loadUrl(loginUrl);
                MultiThirdPartApiDataHandler.GetInstance().putMultiThirdPartyApi(clientId,webViewUrl,webView);
              
              
            }

        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            if (!AppUtil.isConnected(SignIn.this))
            {
                AppUtil.showToast(SignIn.this, getResources().getString(R.string.not_connected), true);
                this.cancel(true);
                return;
            }

            // The loader is created only when none is open, so it is shared with OloAuthGrantTask
            // and the other grant tasks.
            if (isDesign1Enabled && isGifAvailable)
            {
                validSelectionDialog.show();
            }
            else if (loadingDialog == null)
            {
                loadingDialog = AppUtil.showProgressDialog(SignIn.this, R.string.loading_title_label,
                        R.string.loading_title_label, this);
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.setCancelable(false);
                loadingDialog.show();
            }
        
        }
    }
    
}
