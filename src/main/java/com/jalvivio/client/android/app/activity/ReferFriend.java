/*
 * Runs the refer-a-friend screen, which sends a referral through SMS, e-mail, Facebook or Twitter.
 * The SMS, Facebook and Twitter buttons first run ReferralTask, which fetches a referral URL into
 * referralUrl. On success it opens an SMS composer, passes a link to performPendingAction for
 * Facebook, or starts TwitterSetupTask. That task either opens the tweet dialog or starts OAuth
 * through TwitterAuthTask and the web view result. E-mail recipients are gathered from two bottom
 * sheets, the contacts picker and a manual entry dialog into `emails`, mirrored as the "emails"
 * string set in prefs, and AddReferralTask sends them with customMessage.
 */
package com.jalvivio.client.android.app.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.jalvivio.client.android.api.JalvivioAPI;
import com.jalvivio.client.android.api.exception.PxException;
import com.jalvivio.client.android.api.exception.PxInvalidInputsException;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.constants.IntentExtraKeys;
import com.jalvivio.client.android.app.dialog.BottomSheetComponent;
import com.jalvivio.client.android.app.util.AppUtil;
import com.jalvivio.client.android.app.util.CustomDialogModal;
import com.jalvivio.client.android.app.util.DialogClickListner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/**
 * The drawer parent supplies frameLayout, titleTextView and currentPosition, which this activity
 * uses but does not declare.
 */
public class ReferFriend extends DrawerActivity implements View.OnClickListener {

    /**
     * The set of pending actions that can occur upon login, depending on user gestures
     */
    private enum PendingAction {
        NONE,
        POST_PHOTO,
        /**
         * ReferralTask's "fb" branch sets this value before calling performPendingAction, and
         * performPendingAction sets it again when the share cannot go out yet.
         */
        POST_STATUS_UPDATE
    }

    /**
     * The current pending action.
     */
    private PendingAction pendingAction = PendingAction.NONE;
    /**
     * Set only at the end of onCreate; if onCreate returns early because the Twitter key or secret
     * is empty, it stays false, so the "fb" branch continues only when a Facebook access token
     * already exists.
     */
    private boolean canShareFacebook;
    /**
     * onActivityResult forwards every result here, which is how share dialog outcomes reach
     * shareCallback.
     */
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    /**
     * Hidden in every onCreate branch and made visible only after a successful callback-URI login.
     */
    private View shareLayout;
    private View loginLayout;
    private TextView userNameView;

    public static final String str_custom_msg = "";
    /**
     * Request code for the Twitter login web view; onActivityResult tells it apart from request
     * code 1, which the contact picker uses.
     */
    public static final int WEBVIEW_REQUEST_CODE = 100;

    /**
     * Bundle key that onCreate reads to restore pendingAction by its enum name.
     */
    private final String pendingActionKey = "com.facebook.samples.hellofacebooksanthosh:PendingAction";

    /**
     * Static so that the static saveTwitterToken can reach it and so it outlives this instance.
     * TwitterSetupTask creates it, and TwitterAuthTask, onCreate's callback branch and the token
     * exchange in onActivityResult read it.
     */
    private static Twitter twitter;
    /**
     * Obtained in TwitterAuthTask and paired with the verifier in getOAuthAccessToken, so the
     * exchange needs the token from the same login attempt.
     */
    private static RequestToken requestToken;

    /**
     * Holds oauth_token, oauth_token_secret, is_twitter_loggedin and twitter_user_name. It is
     * assigned only when onCreate finds both Twitter credentials non-empty; the Twitter button
     * treats null as "not configured".
     */
    private static SharedPreferences twitterPrefs;
    /**
     * Shared by TwitterSetupTask and TwitterAuthTask; which dialog it refers to depends on the
     * order in which those tasks run their onPreExecute.
     */
    ProgressDialog progressDialog;
    private ProgressDialog postProgress;
    String ssoDataKey = "AndroidSSO_data";
    /**
     * Name of the private preference file, read into prefs, that holds the "emails" recipient set
     * and the "Custom_msg" text.
     */
    public static final String mypreference = "mypref";
    /**
     * Request code that onRequestPermissionsResult matches to continue the contacts flow after the
     * user answers.
     */
    public static final int CONTACT_PERMISSIONS = 10;

    /**
     * Static and assigned in onCreate; the recipient-list branch reads it through
     * ReferFriend.prefs.
     */
    static SharedPreferences prefs;
    /**
     * Filled by ReferralTask.fetchRefferal from the response's "url" field. It stays null until a
     * fetch returns one and keeps its last value if a later response lacks it. It feeds the SMS
     * body, the Facebook link and the tweet text.
     */
    String referralUrl;
    ListView emailListView;
    String username;
    EditText tweetTextField;
    EditText addEmailField;
    private AlertDialog tweetDialog;
    AlertDialog.Builder tweetDialogBuilder;
    /**
     * contactEmail keeps the last address a scan saw and is used only as a non-null test. It is
     * not reset between scans. customMessage starts as the resource default in onCreate, is
     * replaced when the customise dialog's OK is pressed, and is sent by AddReferralTask.
     */
    String contactEmail,customMessage;
    /**
     * Set to this activity in onCreate and passed to the connectivity checks.
     */
    static Context appContext;
    boolean isGifAvailable;
    /**
     * When isDesign1Enabled and isGifAvailable are both true, every task shows the shared
     * validationDialog instead of building its own ProgressDialog.
     */
    boolean isDesign1Enabled;

    /**
     * validationDialog is built once in onCreate and shared by all tasks, so each show in
     * onPreExecute is matched by a dismiss in the same task.
     */
    Dialog emptyDialog, validationDialog;
    /**
     * Rebuilt from the saved set each time the recipient list dialog opens.
     */
    ArrayList<ListItem> listItems;
    ListAdapter listAdapter;

    /**
     * Snapshot of the saved recipient set, taken just before AddReferralTask runs and read in its
     * background step.
     */
    ArrayList<String> selectedEmails;
    /**
     * In-memory recipient list. Each addition rewrites the whole "emails" set from it, so an
     * address added twice appears twice here but once in the saved set. clearSavedEmails empties
     * both together.
     */
    public List<String> emails = new ArrayList<String>();
    String lastPickedEmail = "";
     ArrayList<String>recipientEmails=new ArrayList<String>();

    /**
     * Both sheets are created again every time they are shown; these fields only keep the latest
     * instance so item handlers can dismiss it.
     */
    BottomSheetDialog mainSheet;
    BottomSheetDialog emailSheet;

    // Facebook callback

    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onCancel() {
        }

        // Shows the exception's message as a toast.
        @Override
        public void onError(FacebookException error) {
            String errorMessage = String.format("Error: %s", error.toString());
            String message = error.getMessage();
            AppUtil.showToast(ReferFriend.this,message,false);
        }

        // A toast appears only when a post id comes back. getApplicationInfo throws
        // NameNotFoundException when the Facebook app is not installed, and that catch shows the
        // same toast, so the message does not depend on the app being present.
        @Override
        public void onSuccess(Sharer.Result result) {
            if (result.getPostId() != null) {
                try {
                    // check if Facebook is available
                    getPackageManager().getApplicationInfo("com.facebook.katana", 0);
                    String string = getResources().getString(R.string.share_post);
                    AppUtil.showToast(ReferFriend.this,string,false);
                } catch (PackageManager.NameNotFoundException e) {

                    String shareSuccess = getResources().getString(R.string.share_post);
                    if (result.getPostId() != null) {
                        AppUtil.showToast(ReferFriend.this,shareSuccess,false);
                    }
                }
            }
        }
    };

    /**
     * Loaded from string resources in onCreate. twitterOauthVerifier holds the name of the query
     * parameter or extra that carries the verifier, not the verifier itself.
     */
    private String twitterConsumerKey = null;
    private String twitterConsumerSecret = null;
    private String twitterCallbackUrl = null;
    private String twitterOauthVerifier = null;

    /**
     * Cleared after every tweet attempt, whether or not the post succeeded.
     */
    EditText shareTextField;

    Button tweetButton;
    Button fbLoginButton;
    Button chatButton;
    Button emailButton;
    Button twitterLoginButton;

    /**
     * Sends the saved recipients with customMessage through the API. The background step returns
     * either the JSON response or the API exception, and onPostExecute decides between a toast and
     * the success dialog.
     */
    private final class AddReferralTask extends AsyncTask<Void, Void, Object> {
        JSONObject response = null;
        private ProgressDialog loadingDialog;
        private String selectedTemplateCode;

        /**
         * The template code is chosen by the position of the server preference in server_url. If
         * it equals the second entry, the second card_template_code is used. If none of the first
         * three match, selectedTemplateCode stays null and is passed on as null. Both arrays need
         * at least three entries to reach the third test.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            SharedPreferences preferences =
                    PreferenceManager.getDefaultSharedPreferences(ReferFriend.this);
            String defaultChoice = preferences.getString("server_key", getString(R.string.server_selection_default));
            String[] selTemplateCode = getResources().getStringArray(R.array.card_template_code);
            String[] choiceArray = getResources().getStringArray(R.array.server_url);
            if (defaultChoice.equals(choiceArray[0])) {
                selectedTemplateCode = selTemplateCode[0];
            } else if (defaultChoice.equals(choiceArray[1])) {
                selectedTemplateCode = selTemplateCode[1];
            } else if (defaultChoice.equals(choiceArray[2])) {
                selectedTemplateCode = selTemplateCode[2];
            }

            // Same flag test as onPostExecute, so the dialog shown here is the one dismissed
            // there.
            if (isDesign1Enabled && isGifAvailable) {
                validationDialog.show();
            } else {
                loadingDialog = new ProgressDialog(ReferFriend.this);
                loadingDialog.setMessage(getResources().getString(R.string.validating_referral_label));
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.setCancelable(false);
                loadingDialog.show();
            }
        }

        /**
         * The username comes from the current token info and is stored in the outer field. The two
         * API exception types are returned instead of thrown so onPostExecute can report them on
         * the UI thread.
         */
        @Override
        protected Object doInBackground(Void... params) {
            try
            {
                username = AppUtil.sPxAPI.getTokenInfo().getUsername();
                response = AppUtil.sPxAPI.addreferral(ReferFriend.this,username, selectedEmails, customMessage, this.selectedTemplateCode);
                return response;
            }
            catch(PxException px)
            {
                return px;
            }
            catch (PxInvalidInputsException px)
            {
                return px;
            }
        }

        @Override
        protected void onPostExecute(Object pResult) {
            super.onPostExecute(pResult);
            // Dismisses whichever dialog onPreExecute chose. The null check covers the flag branch
            // in which no ProgressDialog was created.
            if (isDesign1Enabled && isGifAvailable) validationDialog.dismiss();
            else if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }

            // A null response ends here after the dialog is dismissed: no toast, and the saved
            // recipients are kept.
            if(pResult != null)
            {
                if(pResult instanceof PxException)
                {
                    AppUtil.showToast(ReferFriend.this,((PxException) pResult).getMessage(), true);
                }
                else if(pResult instanceof PxInvalidInputsException)
                {
                    AppUtil.showToast(ReferFriend.this,((PxInvalidInputsException) pResult).getMessage(), true);
                }
                else
                {
                    // The recipients are cleared only now that the referral went out. Only the
                    // plain AlertDialog branch removes the saved "Custom_msg". With sign-in
                    // refresh enabled, the saved message is kept.
                    clearSavedEmails();
                    boolean isSignInRefreshEnabled=getResources().getBoolean(R.bool.is_Signin_refresh_enabled);
                    // The resource flag picks the dialog style for the success message.
                    if(isSignInRefreshEnabled){
                        CustomDialogModal mCustomDialogModal;
                        mCustomDialogModal = CustomDialogModal.newInstance(ReferFriend.this, "Success",
                                getString(R.string.success_referral_email_label)
                                , getResources().getString(R.string.ok), CustomDialogModal.DialogType.ALERTTITLE, new DialogClickListner() {
                                    @Override
                                    public void onClick(int switchCompat, Dialog dialog, String message) {
                                        // Only the OK button id closes the custom dialog.
                                        if (switchCompat == R.id.okButton) {
                                            dialog.dismiss();
                                        }
                                    }
                                });
                    }else {
                        new AlertDialog.Builder(ReferFriend.this)
                                .setTitle("Success")
                                .setMessage(R.string.success_referral_email_label)
                                .setPositiveButton(R.string.ok, null).show().setCancelable(false);
                        // Removing "Custom_msg" means the next customise dialog opens empty;
                        // customMessage itself is not reset here.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.remove("Custom_msg");
                        editor.commit();
                    }
                }
            }
        }
    }

    /**
     * Gets an OAuth request token off the UI thread and opens WebViewActivity at its
     * authentication URL. The verifier comes back through onActivityResult with
     * WEBVIEW_REQUEST_CODE.
     */
    private final class TwitterAuthTask extends AsyncTask<String,String,String>{

        @Override
        protected void onPreExecute() {
            // In the non-flag branch this replaces progressDialog. Because execute runs
            // onPreExecute at once on the caller's thread, TwitterSetupTask then shows and
            // dismisses this same dialog.
            if(isDesign1Enabled && isGifAvailable)
                validationDialog.show();
            else {
                progressDialog = new ProgressDialog(ReferFriend.this);
                progressDialog.setMessage("please wait....");
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                // Needs the twitter client created in TwitterSetupTask. On TwitterException only a
                // stack trace is printed and no web view starts.
                requestToken = twitter.getOAuthRequestToken(twitterCallbackUrl);
                Intent intent = new Intent(ReferFriend.this, WebViewActivity.class);
                intent.putExtra(WebViewActivity.EXTRA_URL, requestToken.getAuthenticationURL());
                startActivityForResult(intent, WEBVIEW_REQUEST_CODE);
            } catch (TwitterException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    /**
     * Stores the Twitter access token and the user's name in the Twitter preferences.
     * @param accessToken of Twitter user.
     **/
    private static void saveTwitterToken(twitter4j.auth.AccessToken accessToken) {
        String userName;
        long userID = accessToken.getUserId();

        try {
            userName = twitter.showUser(userID).getName();
            SharedPreferences.Editor e = twitterPrefs.edit();

            e.putString("oauth_token", accessToken.getToken());
            e.putString("oauth_token_secret", accessToken.getTokenSecret());
            e.putBoolean("is_twitter_loggedin", true);
            e.putString("twitter_user_name", userName);
            e.commit();

        } catch (TwitterException e) {
            e.printStackTrace();
        }
    }

    // Twitter setup task
    private final class TwitterSetupTask extends AsyncTask<String,String,String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog created here stays in progressDialog only when the user is already logged
            // in, or in the flag branch.
            progressDialog = new ProgressDialog(ReferFriend.this);
            progressDialog.setMessage("Loading please wait ...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);

            // A stored login flag skips OAuth and opens the tweet dialog directly.
            if (!twitterPrefs.getBoolean("is_twitter_loggedin", false)) {
                if(isDesign1Enabled && isGifAvailable)
                validationDialog.show();
                else
                {
                    progressDialog = new ProgressDialog(ReferFriend.this);
                    progressDialog.setMessage("Loading.......");
                    progressDialog.show();
                }

                // The client gets only the consumer credentials; the access token is attached
                // after the OAuth exchange or, for posting, in TweetPostTask.
                ConfigurationBuilder builder = new ConfigurationBuilder();
                builder.setOAuthConsumerKey(twitterConsumerKey);
                builder.setOAuthConsumerSecret(twitterConsumerSecret);

                Configuration configuration = builder.build();
                twitter = new TwitterFactory(configuration).getInstance();
                // The loading indicator shown just above closes again right away, before
                // TwitterAuthTask takes over the network step.
                if(isDesign1Enabled && isGifAvailable)
                validationDialog.dismiss();
                else
                progressDialog.dismiss();
                // After this call, in the non-flag branch, progressDialog refers to
                // TwitterAuthTask's dialog, so the show below and the dismiss in onPostExecute act
                // on it.
                new TwitterAuthTask().execute("");
            }
            else{
                // Both layouts stay hidden because the tweet dialog is the posting surface.
                loginLayout.setVisibility(View.GONE);
                shareLayout.setVisibility(View.GONE);
                showTweetDialog();
            }

            // Shows whichever dialog progressDialog refers to at this point; onPostExecute
            // dismisses that same dialog.
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
        }
    }

    // Tweet POST task
    final class TweetPostTask extends AsyncTask<String,Void,Void>{
        private String errorMsg;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(isDesign1Enabled && isGifAvailable)
                validationDialog.show();
            else {
                postProgress = new ProgressDialog(ReferFriend.this);
                final String postingMessage = getResources().getString(R.string.posting_message);
                postProgress.setMessage(postingMessage);
                postProgress.setIndeterminate(false);
                postProgress.setCancelable(false);
                postProgress.show();
            }
        }

        @Override
        protected Void doInBackground(String... args) {
            // Posting the tweet
            String status = args[0];
            try {
                ConfigurationBuilder builder = new ConfigurationBuilder();
                builder.setOAuthConsumerKey(twitterConsumerKey);
                builder.setOAuthConsumerSecret(twitterConsumerSecret);

                // Access Token
                String access_token = twitterPrefs.getString("oauth_token", "");
                // Access Token Secret
                String access_token_secret = twitterPrefs.getString("oauth_token_secret", "");

                // Missing stored tokens become empty strings here, so the post fails with a
                // TwitterException, whose message is then shown.
                twitter4j.auth.AccessToken accessToken = new twitter4j.auth.AccessToken(access_token, access_token_secret);
                Twitter twitter4j = new TwitterFactory(builder.build()).getInstance(accessToken);
                twitter4j.Status statusUpdate = twitter4j.updateStatus(new StatusUpdate(status));

            } catch (TwitterException e) {

                errorMsg = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void status) {
            // Dismisses the same kind of dialog that onPreExecute showed.
            if(isDesign1Enabled && isGifAvailable)
                validationDialog.dismiss();
            else
            postProgress.dismiss();
            // The tweet dialog closes whether or not the post succeeded.
            tweetDialog.cancel();
            // A failed post shows the TwitterException's message instead of the success text.
            String tweetSuccess = getResources().getString(R.string.tweeted_post);
            AppUtil.showToast(ReferFriend.this,errorMsg != null ? errorMsg : tweetSuccess,false);
            shareTextField.setText("");
        }
    }
    /**
     * For each permission it either queues a request or, when the permission is granted, continues
     * at once. A true "pressed" flag runs the SMS referral; otherwise it checks for e-mail rows
     * and opens the contact picker. With the single READ_CONTACTS entry, this runs once.
     * onRequestPermissionsResult repeats the same branch after a grant.
     */
    private boolean checkContactsPermission(final Activity context){
        List<String> permissionNeeded = new ArrayList();
        for(String permission:contactPermissions){
            if(ContextCompat.checkSelfPermission(context,permission)!= PackageManager.PERMISSION_GRANTED){
                permissionNeeded.add(permission);
            }else if(AppUtil.getBoolToPrefs(getApplicationContext(), "pressed")){
                new ReferralTask("sms").execute();
            }else{

                // The loop walks every returned row and keeps only the last address; it serves as
                // a check that at least one e-mail row exists before the picker opens.
                Cursor contactCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,null,ContactsContract.CommonDataKinds.Email.CONTACT_ID + "",null, null);
                while (contactCursor.moveToNext()) {
                    contactEmail = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                }
                contactCursor.close();
                if(contactEmail != null){
                    try{
                        Intent intent = new Intent(Intent.ACTION_PICK,ContactsContract.CommonDataKinds.Email.CONTENT_URI);
                        // Request code 1 is what onActivityResult matches to read the picked
                        // address.
                        startActivityForResult(intent,1);
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
                else{
                    AppUtil.showToast(this,getResources().getString(R.string.no_contact_email),true);
                }
           }
        }

        // Returns false only when a request was just made; the dialog's answer arrives in
        // onRequestPermissionsResult.
        if(!permissionNeeded.isEmpty()){
            ActivityCompat.requestPermissions(context, permissionNeeded.toArray(new String[permissionNeeded.size()]), CONTACT_PERMISSIONS);
            return false;
        }
        return true;
    }

    /**
     * Holds the one permission that the contacts flow checks and requests.
     */
    static String[] contactPermissions = new String[]{Manifest.permission.READ_CONTACTS};

    private String getLocalizedString(int stringId) {
        return getResources().getString(stringId);
    }

    /**
     * Builds the recipient actions sheet. onItemClick handles positions 0 to 5 in the order the
     * labels are added below, so reordering the labels needs the position tests changed to match.
     */
    void showMainSheet() {
        // Before showing the sheet, add items to the list
        ArrayList<String> items = new ArrayList<>();
        items.add(getLocalizedString(R.string.clear_email_recipients_label));
        items.add(getLocalizedString(R.string.send_referral_label));
        items.add(getLocalizedString(R.string.customize_messages_label));
        items.add(getLocalizedString(R.string.select_more_contacts_label));
        items.add(getLocalizedString(R.string.add_more_recipient_directly_label));
        items.add(getLocalizedString(R.string.view_recipient_list_label));

        BottomSheetComponent sheetComponent = new com.jalvivio.client.android.app.dialog.BottomSheetComponent(this, items);
        mainSheet = sheetComponent.createListBottomSheet();
        sheetComponent.setOnItemClickListener(new com.jalvivio.client.android.app.dialog.BottomSheetComponent.OnItemClickListener() {

            @Override
            public void onItemClick(String title, int position) {
                // The sheet closes first; every branch that should return to it calls
                // showMainSheet again.
                mainSheet.dismiss();

                // Clearing happens only when a saved set exists; the e-mail sheet then offers the
                // two ways to add recipients.
                if (position == 0) {
                    if (prefs.contains("emails")) {
                        clearSavedEmails();
                        showEmailSheet();
                    }

                } else if (position == 1) {
                    // Checks connectivity before sending anything.
                    if (!AppUtil.isConnected(appContext)) {
                        AppUtil.showToast(ReferFriend.this, getResources().getString(R.string.not_connected), true);
                    } else {
                        // The saved set is copied into selectedEmails, because AddReferralTask
                        // reads selectedEmails in its background step; the saved set is cleared
                        // only once the referral succeeds.
                        Set<String> savedEmails = prefs.getStringSet("emails", null);
                        // Relies on a saved set existing; the e-mail button opens this sheet only
                        // when "emails" is present.
                        selectedEmails = new ArrayList<String>(savedEmails);
                        mainSheet.dismiss();
                        new AddReferralTask().execute();
                    }

                } else if (position == 2) {
                            // Customise branch: the dialog is prefilled from "Custom_msg". OK
                            // stores the text in both customMessage and prefs, Cancel changes
                            // nothing, and both reopen the main sheet.
                            LayoutInflater factory = LayoutInflater.from(ReferFriend.this);
                            final View customeInput = factory.inflate(R.layout.mail_cutomize_message, null);

                            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(ReferFriend.this, android.R.style.Theme_DeviceDefault));
                            alertDialogBuilder.setView(customeInput);
                            alertDialogBuilder.setCancelable(false);
                            final EditText editTextMsg = (EditText) customeInput.findViewById(R.id.edit_custommsg);
                            if (prefs.contains("Custom_msg")) {
                                editTextMsg.setText(prefs.getString("Custom_msg", null));
                            }
                            final AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                            Button okBtn = (Button) customeInput.findViewById(R.id.btn_yes);
                            okBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    String val = editTextMsg.getText().toString();
                                    customMessage = editTextMsg.getText().toString();
                                    SharedPreferences.Editor e = prefs.edit();
                                    e.putString("Custom_msg", val);
                                    e.commit();
                                    hideKeyboard();
                                    alertDialog.cancel();
                                    showMainSheet();
                                }
                            });

                            Button cancelBtn = (Button) customeInput.findViewById(R.id.btn_no);
                            cancelBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    hideKeyboard();
                                    alertDialog.cancel();
                                    showMainSheet();
                                }
                            });
                }else if (position == 3) {
                    // A false "pressed" flag steers checkContactsPermission and
                    // onRequestPermissionsResult to the contact picker instead of the SMS
                    // referral.
                    AppUtil.saveBoolToPrefs(getApplicationContext(), "pressed", false);
                    checkContactsPermission(ReferFriend.this);
                } else if (position == 4) {
                    // Manual entry dialog. OK stays disabled until the field holds non-blank text,
                    // and the address must then pass the pattern below.
                    LayoutInflater factory = LayoutInflater.from(ReferFriend.this);
                    final View customeInput = factory.inflate(R.layout.mail_add_recipients, null);

                    final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(ReferFriend.this, android.R.style.Theme_DeviceDefault));
                    alertDialogBuilder.setView(customeInput);
                    alertDialogBuilder.setCancelable(false);
                    final AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                    addEmailField = (EditText) customeInput.findViewById(R.id.add_emails);

                    final Button okBtn = (Button) customeInput.findViewById(R.id.btn_yes);
                    okBtn.setEnabled(false);
                    addEmailField.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            okBtn.setEnabled(s.toString().trim().length() > 0);
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count,
                                                      int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                        }
                    });

                    okBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            final Pattern emailWellFormed = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
                            Matcher emailMatcher = emailWellFormed.matcher(addEmailField.getText().toString().trim());

                            if (emailMatcher.matches()) {


                                String value = addEmailField.getText().toString().trim();
                                // The address goes into the list, then the whole list is written
                                // as a new set, so the saved set always mirrors `emails`.
                                emails.add(value);

                                SharedPreferences.Editor e = prefs.edit();
                                Set<String> set = new HashSet<String>();
                                set.addAll(emails);
                                e.putStringSet("emails", set);
                                e.commit();

                                // The key was just committed, so this opens the main sheet.
                                if (prefs.contains("emails")) {
                                    showMainSheet();
                                } else {
                                    showEmailSheet();
                                }

                                Set<String> savedEmails = prefs.getStringSet("emails", null);

                                hideKeyboard();
                                alertDialog.cancel();

                            } else {
                                AppUtil.showToast(ReferFriend.this, getResources().getString(R.string.email_validation_text), false);
                            }
                        }
                    });

                    Button cancelBtn = (Button) customeInput.findViewById(R.id.btn_no);
                    cancelBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            hideKeyboard();
                            alertDialog.cancel();
                            showMainSheet();
                        }
                    });
                } else if (position == 5) {

                    // Recipient list dialog, built from the saved set rather than `emails`, so
                    // each address appears once and in the set's iteration order.
                    try {
                        // Creating view object
                        LayoutInflater factory = LayoutInflater.from(ReferFriend.this);
                        final View customeInput = factory.inflate(R.layout.mail_list_dialog, null);

                        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(ReferFriend.this, android.R.style.Theme_DeviceDefault));
                        alertDialogBuilder.setView(customeInput);
                        alertDialogBuilder.setCancelable(false);
                        final AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();

                        emailListView = (ListView) customeInput.findViewById(R.id.listview);
                        listItems=new ArrayList<>();
                        // Refers to the same static preferences object.
                        SharedPreferences prefs = ReferFriend.prefs;
                        Set<String> storedEmails = prefs.getStringSet("emails", null);
                        Iterator<String> itr=storedEmails.iterator();
                        while(itr.hasNext()){
                            listItems.add(new ListItem(itr.next()));
                        }

                        // The adapter is rebuilt on every open, so the list reflects the set at
                        // that moment.
                        listAdapter = new ListAdapter(getApplicationContext(), listItems);
                        emailListView.setAdapter(listAdapter);

                        Button cancelBtn = (Button) customeInput.findViewById(R.id.btn_no);
                        cancelBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertDialog.cancel();
                                showMainSheet();
                            }
                        });
                    }catch(Exception e){

                    }



                }
            }

            // Position 0, the clear action, is drawn in its own colour; every other label uses the
            // standard popup colour.
            @Override
            public void onSetTextValue(TextView textView, int position, SpannableString buf) {
                if (position == 0) {
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.clear_recipients_color));
                    buf.setSpan(colorSpan, 0, buf.length(), 0);
                    textView.setText(buf);
                }else{
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.poptextcolor));
                    buf.setSpan(colorSpan, 0, buf.length(), 0);
                    textView.setText(buf);
                }
            }
        });

        mainSheet.show();
    }

    /**
     * Sheet with the two ways to add a first recipient: from contacts or by typing an address.
     */
    void showEmailSheet() {
        // Before showing the sheet, add items to the list
        ArrayList<String> items = new ArrayList<>();
        items.add(getLocalizedString(R.string.select_recipient_from_contacts_label));
        items.add(getLocalizedString(R.string.add_recipient_address_directly_label));

        BottomSheetComponent sheetComponent = new BottomSheetComponent(ReferFriend.this, items);
        emailSheet = sheetComponent.createListBottomSheet();
        sheetComponent.setOnItemClickListener(new BottomSheetComponent.OnItemClickListener() {

            @Override
            public void onItemClick(String title, int position) {

                if (position == 0) {
                    // Same picker path as position 3 of the main sheet.
                    AppUtil.saveBoolToPrefs(getApplicationContext(), "pressed", false);
                    checkContactsPermission(ReferFriend.this);
                } else if (position == 1) {
                    // Same validation and saving as the main sheet's manual entry, but Cancel
                    // returns to this e-mail sheet.
                    LayoutInflater factory = LayoutInflater.from(ReferFriend.this);
                    final View customeInput = factory.inflate(R.layout.mail_add_recipients, null);

                    final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(ReferFriend.this, android.R.style.Theme_DeviceDefault));
                    alertDialogBuilder.setView(customeInput);
                    alertDialogBuilder.setCancelable(false);
                    final AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                    addEmailField = (EditText) customeInput.findViewById(R.id.add_emails);
                    final Button okBtn = (Button) customeInput.findViewById(R.id.btn_yes);
                    okBtn.setEnabled(false);
                    addEmailField.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            okBtn.setEnabled(s.toString().trim().length() > 0);
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count,
                                                      int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                        }
                    });

                    okBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            final Pattern emailWellFormed = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
                            Matcher emailMatcher = emailWellFormed.matcher(addEmailField.getText().toString().trim());

                            if (emailMatcher.matches()) {


                                String value = addEmailField.getText().toString().trim();
                                emails.add(value);

                                SharedPreferences.Editor e = prefs.edit();
                                Set<String> set = new HashSet<String>();
                                set.addAll(emails);
                                e.putStringSet("emails", set);
                                e.commit();

                                // The key was just committed, so this opens the main sheet.
                                if (prefs.contains("emails")) {
                                    showMainSheet();
                                } else {
                                    showEmailSheet();
                                }

                                Set<String> savedEmails = prefs.getStringSet("emails", null);

                                hideKeyboard();
                                alertDialog.cancel();

                            } else {
                                AppUtil.showToast(ReferFriend.this, getResources().getString(R.string.email_validation_text), false);
                            }
                        }
                    });

                    Button cancelBtn = (Button) customeInput.findViewById(R.id.btn_no);
                    cancelBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            hideKeyboard();
                            alertDialog.cancel();
                            showEmailSheet();
                        }
                    });
                }

                // Dismissed after either choice; the dialog opened above stays on screen.
                emailSheet.dismiss();
            }

            @Override
            public void onSetTextValue(TextView textView, int position, SpannableString buf) {
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.poptextcolor));
                buf.setSpan(colorSpan, 0, buf.length(), 0);
                textView.setText(buf);
            }
        });

        emailSheet.show();
    }
    /**
     * The Facebook SDK is initialised before the callback manager and share dialog are created.
     * Saved state, views and button listeners are set up next. The Twitter preferences come last,
     * because empty credentials return early and skip them along with canShareFacebook and the
     * saved-recipient reset.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        twitterConsumerKey = getString(R.string.twitter_consumer_key);
        twitterConsumerSecret = getString(R.string.twitter_consumer_secret);
        twitterCallbackUrl = getString(R.string.twitter_callback);
        twitterOauthVerifier = getString(R.string.twitter_oauth_verifier);

        if (savedInstanceState != null) {
            String name = savedInstanceState.getString(pendingActionKey);
            try {
                // A missing key gives valueOf a null name and an unknown name is rejected; both
                // throw, are caught here, and leave pendingAction at NONE.
                pendingAction = PendingAction.valueOf(name);
            } catch (Exception e) {
                new StringBuilder().append(e);
            }
        }

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(IntentExtraKeys.PXCONTEXT_EXTRA)) {
                // Restores the API object that onSaveInstanceState stored under the same key.
                AppUtil.sPxAPI = (JalvivioAPI) savedInstanceState.getSerializable(IntentExtraKeys.PXCONTEXT_EXTRA);
            }
        }

        shareDialog = new ShareDialog(this);
        // Registering here routes share dialog results, forwarded from onActivityResult through
        // callbackManager, to shareCallback.
        shareDialog.registerCallback(callbackManager, shareCallback);

        // Permitting everything on the main thread lets the Twitter calls made on the UI thread
        // run without StrictMode throwing. These are getOAuthAccessToken and showUser, reached
        // from onCreate's callback branch.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().
                permitAll().build();
        StrictMode.setThreadPolicy(policy);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //Inflate the referral view
        View settingsPage = inflater.inflate(R.layout.referral_main, null, false);
        // The referral layout goes in at index 0 of the drawer parent's frame.
        frameLayout.addView(settingsPage, 0);

        final Intent intent = getIntent();

        // An intent "title" extra overrides the default title.
        if(intent.getStringExtra("title")!=null){
            titleTextView.setText(intent.getStringExtra("title"));
        }else{
            /* Default title */
            titleTextView.setText(getResources().getString(R.string.refer_friend_title_design1));
        }

        appContext = this;
        isGifAvailable = AppUtil.isGifAvaialble(ReferFriend.this);
        isDesign1Enabled  = getResources().getBoolean(R.bool.is_design1_enabled);
        // Built once here and reused by every task in flag mode.
        validationDialog = AppUtil.showValidSelectionDialog(ReferFriend.this);
        loginLayout = (RelativeLayout) findViewById(R.id.login_layout);
        shareLayout = (LinearLayout) findViewById(R.id.share_layout);
        shareTextField = (EditText) findViewById(R.id.share_text);
        userNameView = (TextView) findViewById(R.id.user_name);
        prefs = getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        fbLoginButton = (Button) findViewById(R.id.btn_fblogin);
        chatButton = (Button) findViewById(R.id.btn_chat);
        emailButton = (Button) findViewById(R.id.btn_email);
        twitterLoginButton = (Button) findViewById(R.id.btn_twitlogin);
        // Default e-mail message, used until the customise dialog saves a new one.
        customMessage = getResources().getString(R.string.custom_refer_message_mail);
        emptyDialog = new Dialog(ReferFriend.this);

        // Chat sets "pressed" to true, so a granted contacts permission leads to the SMS referral
        // instead of the picker.
        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!AppUtil.isConnected(appContext)) {
                    AppUtil.showToast(ReferFriend.this, getResources().getString(R.string.not_connected), true);
                } else {
                    AppUtil.saveBoolToPrefs(getApplicationContext(), "pressed", true);
                    checkContactsPermission(ReferFriend.this);
                }
            }
        });

        // Opens the action sheet when recipients are saved, otherwise the sheet for adding the
        // first one.
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!AppUtil.isConnected(appContext)) {
                    AppUtil.showToast(ReferFriend.this, getResources().getString(R.string.not_connected), true);
                } else {
                    if (prefs.contains("emails")) {
                        showMainSheet();
                    } else {
                        showEmailSheet();
                    }
                }
            }
        });

        // A null twitterPrefs means onCreate found the Twitter key or secret empty and returned
        // before assigning it.
        twitterLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!AppUtil.isConnected(appContext)) {
                    AppUtil.showToast(ReferFriend.this, getResources().getString(R.string.not_connected), true);
                } else if (twitterPrefs == null) {
                    AppUtil.showToast(ReferFriend.this, "Twitter key and secret not configured", false);
                } else {
                    new ReferralTask("twitter").execute();
                }
            }
        });

        fbLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!AppUtil.isConnected(appContext)) {
                    AppUtil.showToast(ReferFriend.this, getResources().getString(R.string.not_connected), true);
                } else {
                    new ReferralTask("fb").execute();
                }
            }
        });

        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);

        // An empty key or secret ends setup here, leaving twitterPrefs unassigned,
        // canShareFacebook false and any saved recipients in place.
        if ((TextUtils.isEmpty(twitterConsumerKey)) ||
                TextUtils.isEmpty(twitterConsumerSecret)) {

            AppUtil.showToast(this,"Twitter key and secret not configured",false);
            return;
        }
        twitterPrefs = getSharedPreferences("sample_twitter_pref", Context.MODE_PRIVATE);

        boolean isLoggedIn = twitterPrefs.getBoolean("is_twitter_loggedin", false);
        // Both layouts are hidden in either branch; the stored user name is read but its view is
        // hidden.
        if (isLoggedIn) {
            loginLayout.setVisibility(View.GONE);
            shareLayout.setVisibility(View.GONE);
            String username = twitterPrefs.getString("twitter_user_name", "");
            userNameView.setVisibility(View.GONE);
        } else {
            loginLayout.setVisibility(View.GONE);
            shareLayout.setVisibility(View.GONE);
            Uri uri = getIntent().getData();
            // An intent whose data URI starts with the callback URL finishes OAuth here. This uses
            // the static twitter and requestToken from the earlier attempt and runs network calls
            // on the UI thread under the permissive policy above. Any exception leaves both
            // layouts hidden and nothing shown.
            if (uri != null && uri.toString().startsWith(twitterCallbackUrl)) {
                String verifier = uri.getQueryParameter(twitterOauthVerifier);
                try {
                    twitter4j.auth.AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
                    long userID = accessToken.getUserId();
                    User user = twitter.showUser(userID);
                    String userName = user.getName();
                    saveTwitterToken(accessToken);
                    loginLayout.setVisibility(View.GONE);
                    shareLayout.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }
            }
        }
        // Checked once here; performPendingAction reads it and also checks again just before
        // showing the dialog.
        this.canShareFacebook = ShareDialog.canShow(ShareLinkContent.class);
        // `emails` is initialised at its declaration, so this clears any recipient set left from
        // an earlier session whenever onCreate reaches this point.
        if(emails!=null && prefs.contains("emails")){

            clearSavedEmails();
        }
    }

    @Override
    public void onClick(final View v) {
    }

    /**
     * pendingAction is reset before the switch, so each call handles at most one action.
     */
    private void performPendingAction() {
        final PendingAction previouslyPendingAction = pendingAction;
        // These actions may re-set pendingAction if they are still pending, but we assume they
        // will succeed.
        pendingAction = PendingAction.NONE;
        switch (previouslyPendingAction) {
            case NONE:
                break;
            case POST_PHOTO:
                break;
            case POST_STATUS_UPDATE:

                // Without a share dialog, ShareApi posts directly only when the current token has
                // "publish_actions"; otherwise the action is put back as pending.
                Profile profile = Profile.getCurrentProfile();
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setContentDescription(referralUrl)
                        .setContentUrl(referralUrl != null ? Uri.parse(referralUrl.replaceAll(" ", "-")) : null)
                        .build();
                if (!canShareFacebook) {
                    if (profile != null) {
                        AccessToken accessToken = AccessToken.getCurrentAccessToken();
                        boolean hasToken;
                        if (accessToken != null && accessToken.getPermissions().contains("publish_actions")) hasToken = true;
                        else  hasToken = false;
                        if (hasToken){
                            ShareApi.share(linkContent, shareCallback);
                        }
                        else  pendingAction = PendingAction.POST_STATUS_UPDATE;
                    } else {
                        pendingAction = PendingAction.POST_STATUS_UPDATE;
                    }
                }
                // Re-checks dialog availability at call time. The share dialog path works
                // separately from the ShareApi branch above, so when both apply, both run.
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    String facebookUrl = referralUrl;
                    if(facebookUrl!=null && !facebookUrl.isEmpty()){
                    // Spaces become hyphens before parsing, so a URL ending in "my code" becomes
                    // "my-code"; the description keeps the original text.
                    String urlReplace = facebookUrl.replaceAll(" ","-");
                    String appName = getResources().getString(R.string.app_name);
                    ShareLinkContent linkContent1 = new ShareLinkContent.Builder()
                            .setContentTitle(appName)
                            .setContentDescription(facebookUrl)
                            .setContentUrl(Uri.parse(urlReplace))
                            .build();
                    shareDialog.show(linkContent1);
                    }else{
                        // An empty or null referralUrl shows this toast instead of the dialog.
                        AppUtil.showToast(ReferFriend.this,"Could not obtain the referral code. Referral are not configured",false);
                    }

                }
                break;
        }
    }

    /**
     * Builds a new tweet dialog on each call and keeps it in tweetDialog so TweetPostTask can
     * close it. The text is prefilled with the tweet message and referralUrl.
     */
    private void showTweetDialog() {
        LayoutInflater factory = LayoutInflater.from(ReferFriend.this);
        final View customeInput = factory.inflate(R.layout.tweet_dialog, null);

        tweetDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault));
        tweetDialogBuilder.setView(customeInput);
        tweetDialogBuilder.setCancelable(false);
        tweetDialog = tweetDialogBuilder.create();
        tweetTextField = (EditText) customeInput.findViewById(R.id.share_text);
        if (!tweetTextField.isFocused()) {
            hideKeyboard();
        }
        tweetTextField.setText(getResources().getString(R.string.custom_refer_message_tweet) + ", \n" + referralUrl);
        tweetButton = (Button) customeInput.findViewById(R.id.post_tweet);

        tweetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String tweetMessage = tweetTextField.getText().toString();
                // Blank or whitespace-only text is ignored, and the dialog stays open.
                if (tweetMessage.trim().length() > 0) {
                    new TweetPostTask().execute(tweetMessage);
                }
            }
        });

        tweetDialog.show();
        Button cancelBtn = (Button) customeInput.findViewById(R.id.tweet_diolog_button1);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tweetDialog.cancel();
            }
        });
    }

    /**
     * Clears the persisted set and the in-memory list together, so the next addition starts from
     * an empty list and does not bring back removed addresses.
     */
    void clearSavedEmails() {
        SharedPreferences.Editor e = prefs.edit();
        e.remove("emails");
        e.commit();
        emails.clear();
    }

    /**
     * Fetches the referral URL, then runs the channel named by action. onPostExecute compares
     * action with == against the same literals the callers pass, "sms", "fb" and "twitter"; string
     * literals are interned, so those call sites match.
     */
    private final class ReferralTask extends AsyncTask<Void, Void, Object> {

        JSONObject referralResponse = null;
        String action;
        Boolean hasFailed = false;
        private ProgressDialog loadingDialog;


        public ReferralTask(String action) {
            this.action = action;
        }


        /**
         * A failed API call returns its exception as the result. A response without "url" is still
         * returned, and referralUrl keeps its previous value.
         */
        private Object fetchRefferal() {

            try {
                // Any exception from the API call becomes the task result, which onPostExecute
                // shows as a toast.
                referralResponse = AppUtil.sPxAPI.referral(ReferFriend.this);

            } catch (Exception e) {
                return e;
            }
            try {
                // A missing "url" only prints the JSONException. A null response makes getString
                // throw a NullPointerException, which the outer catch returns as the result.
                try {
                    referralUrl = referralResponse.getString("url");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return e;
            }
            return referralResponse;
        }


        @Override
        protected Object doInBackground(Void... voids) {
            /*Fetching the referral link*/
            return fetchRefferal();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Same flag test as onPostExecute, so the matching dialog is dismissed there.
            if (isDesign1Enabled && isGifAvailable) validationDialog.show();

            else {
                loadingDialog = new ProgressDialog(ReferFriend.this);
                loadingDialog.setMessage(getResources().getString(R.string.loading_referral_label));
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.setCancelable(false);
                loadingDialog.show();
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (isDesign1Enabled && isGifAvailable) validationDialog.dismiss();
            else if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }


            // The specific API exception types are tested before the general Exception case so
            // they are reported through their own branches.
            if (result != null) {
                if (result instanceof PxException) {
                    PxException px = (PxException) result;
                    AppUtil.showToast(ReferFriend.this, px.getMessage(), true);

                } else if (result instanceof PxInvalidInputsException) {
                    PxInvalidInputsException px = (PxInvalidInputsException) result;
                    AppUtil.showToast(ReferFriend.this, px.getMessage(), true);

                } else if (result instanceof Exception) {
                    AppUtil.showToast(ReferFriend.this, ((Exception) result).getMessage(), true);

                } else {
                    if (action == "sms") {
                        try {

                            // Opens an SMS composer with an empty recipient and the chat message
                            // plus referralUrl as "sms_body". If no app handles it, a toast
                            // replaces the composer.
                            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                            smsIntent.setData(Uri.parse("sms:"));
                            smsIntent.putExtra("sms_body", getResources().getString(R.string.custom_refer_message_chat) + "\n" + referralUrl);
                            startActivity(smsIntent);
                        } catch (Exception e) {
                            AppUtil.showToast(ReferFriend.this, getResources().getString(R.string.messanger_no_default_apps), true);
                        }
                    }else if (action == "fb") {
                        PendingAction action = PendingAction.POST_STATUS_UPDATE;
                        boolean canShare = canShareFacebook;
                        // Proceeds when a Facebook access token exists or the share dialog can be
                        // shown; otherwise the tap has no visible effect.
                        if (AccessToken.getCurrentAccessToken() != null) {
                            pendingAction = action;
                            performPendingAction();
                        } else if (canShare) {
                            pendingAction = action;
                            performPendingAction();
                        }
                    } else if (action == "twitter") {
                        // Twitter starts only after the referral URL is fetched, so the tweet text
                        // can include it.
                        new TwitterSetupTask().execute();
                    }
                }
            }
        }
    }

    /**
     * Hides the soft keyboard if a view currently has focus
     */
    void hideKeyboard() {
        // Hide the keyboard
        View focusedView = getCurrentFocus();
        // getCurrentFocus returns null when nothing has focus, and in that case nothing is done.
        if (focusedView != null) {
            InputMethodManager input = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            input.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is checked, matching the single permission requested. A denial
        // does nothing. A grant repeats the branch that checkContactsPermission would have taken.
        if (requestCode == CONTACT_PERMISSIONS) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if(AppUtil.getBoolToPrefs(getApplicationContext(), "pressed")){
                    new ReferralTask("sms").execute();
                }else {
                    Cursor contactCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + "", null, null);
                    while (contactCursor.moveToNext()) {
                        contactEmail = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    }
                    contactCursor.close();
                    if (contactEmail != null) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Email.CONTENT_URI);
                            startActivityForResult(intent, 1);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        AppUtil.showToast(this, getResources().getString(R.string.no_contact_email), true);
                    }
                }
            }
        }
    }

    /**
     * WEBVIEW_REQUEST_CODE carries the OAuth verifier in its extras under the configured key. The
     * token exchange runs off the UI thread, then the tweet dialog opens. Request code 1 returns
     * the picked email row, which is appended to `emails`, saved, and followed by the main sheet.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // A null intent skips both branches, but the result is still forwarded to super and to
        // callbackManager below.
        if(data != null) {
            if (requestCode == WEBVIEW_REQUEST_CODE) {
                Bundle b = data.getExtras();
                String oauthVerifierKey = twitterOauthVerifier;
                // The extra's key is the configured verifier name, the same name onCreate reads
                // from the callback URI.
                final String verifier = b.getString(oauthVerifierKey);
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        try {
                            // Uses the static client and request token from TwitterAuthTask. The
                            // exchange and saveTwitterToken's user lookup both need the network,
                            // so they run off the UI thread.
                            twitter4j.auth.AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
                            saveTwitterToken(accessToken);
                            return true;
                        } catch (TwitterException e) {
                            e.printStackTrace();
                            return false;
                        }
                    }

                    @Override
                    protected void onPostExecute(Boolean exchanged) {
                        // The tweet dialog opens only after a successful exchange.
                        if (exchanged) showTweetDialog();
                    }
                }.execute();
            } else if (requestCode == 1 && resultCode == RESULT_OK) {
                Uri uri = data.getData();
                // The first query checks that the picked URI has a row. The second reads every row
                // of the same URI and, for each row, appends the address, rewrites the saved set
                // and opens the main sheet.
                Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                if (cursor.moveToFirst()) {
                    Uri valuesUri = data.getData();
                    Cursor valueCursor = getContentResolver().query(valuesUri, null, null, null, null);
                    while (valueCursor.moveToNext()) {
                        lastPickedEmail = valueCursor.getString(valueCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                        emails.add(lastPickedEmail);
                        SharedPreferences.Editor e = prefs.edit();
                        Set<String> set = new HashSet<String>();
                        set.addAll(emails);
                        e.putStringSet("emails", set);
                        e.commit();

                        if (prefs.contains("emails")) {
                            showMainSheet();
                        } else {
                            showEmailSheet();
                        }
                        Set<String> savedEmails = prefs.getStringSet("emails", null);
                    }
                    valueCursor.close();
                }
                cursor.close();

            }
        }
        // callbackManager gets every result, whatever the request code, so Facebook share outcomes
        // reach shareCallback.
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the API object so onCreate can restore it when the activity is recreated.
        outState.putSerializable(IntentExtraKeys.PXCONTEXT_EXTRA, AppUtil.sPxAPI);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // Resets the drawer parent's selected position before the activity closes.
        currentPosition = -1;
        super.onBackPressed();
        finish();
    }


}
