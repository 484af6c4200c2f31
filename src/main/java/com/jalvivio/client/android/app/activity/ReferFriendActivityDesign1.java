/*
 * Runs a referral screen whose horizontal list of actions, read from the refer_friend_action
 * resource arrays, sends referral emails, an SMS, a Facebook share or a tweet. Email recipients
 * are kept as a string set under "emails" in the static prefs and mirrored in the emails list.
 * Bottom sheets add, list and clear those recipients and set a custom message, and ReferralTask
 * sends them through AppUtil.sPxAPI. The SMS, Facebook and Twitter actions first run
 * ReferralUrlTask, which stores referralUrl, and then branch on its channel. Twitter sign-in
 * passes through TwitterLoginTask, TwitterAuthTask, a WebViewActivity round trip and
 * onActivityResult, which share the static twitter client and request token; saveTwitterSession
 * stores the tokens that TweetPostTask later reads. onCreate has to run first, because it sets
 * prefs, twitterPrefs and the Twitter keys that the other code reads.
 */
package com.jalvivio.client.android.app.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.jalvivio.client.android.api.JalvivioAPI;
import com.jalvivio.client.android.api.exception.PxException;
import com.jalvivio.client.android.api.exception.PxInvalidInputsException;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.adapters.ViewRecepitionList;
import com.jalvivio.client.android.app.constants.IntentExtraKeys;
import com.jalvivio.client.android.app.dialog.BottomsheetComponentDesign1;
import com.jalvivio.client.android.app.util.AppUtil;
import com.jalvivio.client.android.app.util.CustomDialogModal;
import com.jalvivio.client.android.app.util.DialogClickListner;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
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
 * Fields used here but not declared here, such as frameLayout, homeButton, titleTextView,
 * mDrawerLayout, screenWidth and screenHeight, are inherited from DrawerActivity.
 */
public class ReferFriendActivityDesign1 extends DrawerActivity {

    /**
     * Request code passed to requestPermissions in each contact flow and matched in
     * onRequestPermissionsResult.
     */
    public static final int CONTACT_PERMISSIONS = 10;
    /**
     * Name of the private preferences file holding the "emails" set and "Custom_msg"; onCreate
     * opens it into prefs.
     */
    public static final String mypreference = "mypref";
    /**
     * Static and assigned only in onCreate, so every sheet, listener and task that reads or writes
     * recipients depends on onCreate having run first.
     */
    static SharedPreferences prefs;
    /**
     * Request code for the Twitter sign-in web view; onActivityResult uses it to start the
     * access-token exchange.
     */
    public static final int WEBVIEW_REQUEST_CODE = 100;
    /**
     * One client shared by TwitterLoginTask, which creates it, TwitterAuthTask, which gets the
     * request token, onActivityResult and onCreate, which exchange the verifier, and
     * saveTwitterSession, which looks up the user. Because it is static it survives a new activity
     * instance.
     */
    private static Twitter twitter;
    /**
     * Set by TwitterAuthTask and needed again after the web view returns, so it has to outlive the
     * round trip through WebViewActivity.
     */
    private static RequestToken twitterRequestToken;
    /**
     * Opened in onCreate only when both Twitter keys are non-empty; while it is null the Twitter
     * action shows a toast and stops before any task runs.
     */
    private static SharedPreferences twitterPrefs;
    /**
     * Single permission requested; onRequestPermissionsResult checks only grantResults[0], which
     * fits this one-entry array.
     */
    static String[] permissions = new String[]{"android.permission.READ_CONTACTS"};
    EditText emailInput, customMessageInput, tweetInput;
    TextView addNowTitle, customMessageTitle, viewRecipientTitle, addAlertText, customMessageSubtitle, shareText,
            programText, customMessageError, referProgramText;
    Button addNowCancelButton,
            addNowButton, customCancelButton, customChangeButton, postTweetButton;
    LinearLayout addAlertLayout, customMessageLayout;
    BottomSheetDialog bottomSheet, contactOptionsSheet, emailOptionsSheet;
    RecyclerView actionsRecyclerView;
    AlertDialog.Builder alertBuilder;
    AlertDialog tweetDialog;
    RelativeLayout topLayout, recipientLayout;
    ImageView crossImage;
    /**
     * referralUrl is filled by ReferralUrlTask and read by the SMS, Facebook and tweet paths;
     * customMessage starts as the default mail text and is replaced from the custom message sheet
     * before ReferralTask sends it.
     */
    String referralUrl, contactEmail, username, customMessage;
    /**
     * Snapshot of the stored addresses taken just before ReferralTask starts; the task sends this
     * list, not the live preference set.
     */
    ArrayList<String> recipientList;
    Typeface primaryTypeface, secondaryTypeface;
    InputStream primaryFontStream, secondaryFontStream;
    /**
     * Pixel sizes set in onCreate; the spacings are fixed fractions of the display width and
     * height.
     */
    int displayWidth, displayHeight, horizontalSpacing, verticalSpacing;
    ProgressDialog progressDialog;
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    private ProgressDialog twitterProgressDialog;
    /**
     * Shared progress dialog used in place of a ProgressDialog whenever isDesignEnabled and
     * isGifAvailable are both true; the tasks choose between the two with that same test.
     */
    Dialog validSelectionDialog;
    boolean isGifAvailable,isDesignEnabled;
    private List<StoreInfoActionInfo> actionInfos;
    /**
     * Set in onCreate together with the Twitter setup; the Facebook path reads it only when no
     * access token exists.
     */
    private boolean canShareLink;
    /**
     * Request read by shareReferralLink, which resets it; callers set POST_STATUS_UPDATE just
     * before calling it.
     */
    private ShareAction pendingAction = ShareAction.NONE;
    /**
     * The four Twitter values are loaded from string resources in onCreate. twitterOauthVerifier
     * holds a parameter name: the extra key in the web view result and the query parameter read
     * from a callback URI.
     */
    private String twitterConsumerKey = null;
    private String twitterConsumerSecret = null;
    private String twitterCallbackUrl = null;
    private String twitterOauthVerifier = null;

    /**
     * Address read from the picked contact row in onActivityResult.
     */
    String pickedEmail = "";
    /**
     * In-memory mirror of the stored recipients; addEmailRecipient rewrites the stored set from
     * it, and clearEmailRecipients empties both together.
     */
    public List<String> emails = new ArrayList<>();

    /**
     * Resolves a string resource id; used to build the bottom sheet labels.
     */
    private String getResourceString(int id) {
        return getResources().getString(id);
    }

    @SuppressLint("ApplySharedPref")
    void addEmailRecipient(String email) {
        // Merges the stored set into emails before adding, so the rewrite below keeps addresses
        // saved earlier even when this list started empty. Entries already in the list are added
        // again, but the HashSet collapses them: list [a], stored {a}, new b gives list [a, a, b]
        // and stored {a, b}.
        if (prefs.getStringSet("emails", null) != null) {
            Set<String> emailList = prefs.getStringSet("emails", null);
            assert emailList != null;
            if (!emailList.isEmpty())
                emails.addAll(emailList);
        }
        // No duplicate check here; both callers compare the address with the stored set before
        // calling.
        emails.add(email);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet("emails", new HashSet<>(emails));
        // commit writes synchronously, so the contains check below already sees the set just
        // written and the options sheet with the new recipient opens.
        editor.commit();
        if (prefs.contains("emails"))
            showOptionsSheet();
        else
            showRecipientSourceSheet();
    }

    @SuppressLint("ApplySharedPref")
    private static void saveTwitterSession(twitter4j.auth.AccessToken accessToken){
        // Called on a worker thread from onActivityResult and on the main thread from onCreate. It
        // needs the static twitter client and twitterPrefs, and showUser fetches the display name
        // over the network before anything is stored. On a TwitterException nothing is written, so
        // is_twitter_loggedin stays false and the next Twitter action signs in again.
        long userId = accessToken.getUserId();
        try {
            User user = twitter.showUser(userId);
            String username = user.getName();
            SharedPreferences.Editor editor = twitterPrefs.edit();
            editor.putString("oauth_token", accessToken.getToken());
            editor.putString("oauth_token_secret", accessToken.getTokenSecret());
            // TwitterLoginTask and onCreate test this flag to decide whether to skip the sign-in.
            editor.putBoolean("is_twitter_loggedin",true);
            editor.putString("twitter_user_name", username);
            editor.commit();
        } catch (TwitterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads and resets pendingAction first, so each request is handled at most once; only
     * POST_STATUS_UPDATE does anything. The referral link content goes through ShareApi only when
     * the current token holds publish_actions, and then nothing more is shown. Otherwise the action
     * is set again, and the referral link is offered through the share dialog when it can show.
     */
    private void shareReferralLink() {
        ShareAction action = pendingAction;
        pendingAction = ShareAction.NONE;
        switch (action) {
            case NONE:
                break;
            case POST_PHOTO:
                break;
            case POST_STATUS_UPDATE:
                final Profile profile = Profile.getCurrentProfile();
                // Spaces in the link become hyphens before parsing, so "my code" turns into
                // "my-code"; with no link the content URL is left null.
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setQuote(referralUrl)
                        .setContentUrl(referralUrl != null ? Uri.parse(referralUrl.replaceAll(" ", "-")) : null)
                        .build();
                if (profile != null) {
                    AccessToken accessToken = AccessToken.getCurrentAccessToken();
                    // A token granted without publish_actions falls through to the dialog path
                    // below.
                    boolean hasPublishPermission = accessToken != null && accessToken.getPermissions()
                            .contains("publish_actions");
                    if (hasPublishPermission) {
                        ShareApi.share(linkContent, shareCallback);
                        break;
                    } else {
                        pendingAction = ShareAction.POST_STATUS_UPDATE;
                    }
                } else {
                    pendingAction = ShareAction.POST_STATUS_UPDATE;
                }
                // Reached with pendingAction set back to POST_STATUS_UPDATE. When the dialog
                // cannot show link content nothing appears, and the request stays pending.
                boolean canShare = ShareDialog.canShow(ShareLinkContent.class);
                if (canShare) {
                    // An empty or missing link means ReferralUrlTask got no usable "url" value, so
                    // only the toast is shown.
                    if (referralUrl != null && !referralUrl.equals("")) {
                        String source = referralUrl.replaceAll(" ", "-");
                        String title = getResources().getString(R.string.app_name);
                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setContentTitle(title)
                                .setQuote(referralUrl)
                                .setContentUrl(Uri.parse(source))
                                .build();
                        shareDialog.show(content);
                    } else {
                        AppUtil.showToast(ReferFriendActivityDesign1.this, "Could not obtain the referral code. Referral are not configured", false);
                    }
                }
        }
    }

    @SuppressLint("SetTextI18n")
    private void showTweetDialog() {
        // The dialog is built as non-cancelable, so only its cancel button or TweetPostTask
        // finishing closes it. It is rebuilt on each call, and tweetDialog and tweetInput are
        // replaced each time.
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.tweet_dialog, null);
        ContextThemeWrapper ctw = new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault);
        alertBuilder = new AlertDialog.Builder(ctw);
        alertBuilder.setView(dialogView);
        alertBuilder.setCancelable(false);
        tweetDialog = alertBuilder.create();
        tweetInput = (EditText) dialogView.findViewById(R.id.share_text);
        // Closes the soft keyboard left open by whichever view had focus before the dialog.
        if (!tweetInput.isFocused()) {
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
                assert imm != null;
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
        // The prefilled tweet is the tweet message, a comma, a line break and then the referral
        // link, and the user can edit all of it.
        tweetInput.setText(getResources().getString(R.string.custom_refer_message_tweet) + ", \n" + referralUrl);
        postTweetButton = (Button) dialogView.findViewById(R.id.post_tweet);
        postTweetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message =tweetInput.getText().toString();
                // Blank or whitespace-only text starts nothing, and the dialog stays open.
                if(!(message.trim().length() > 0)){
                } else{
                    // The message travels as a String array, which is what doInBackground casts
                    // its arguments to.
                    new TweetPostTask().execute(new String[]{message});
                }
            }
        });
        tweetDialog.show();
        Button tweetcancel = (Button)dialogView.findViewById(R.id.tweet_diolog_button1);
        tweetcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tweetDialog.cancel();
            }
        });
    }

    /**
     * Posts one tweet using the token pair that saveTwitterSession stored. Missing values fall
     * back to empty strings. A TwitterException's message is kept, and onPostExecute shows it in
     * place of the "tweeted" toast.
     */
    @SuppressLint("StaticFieldLeak")
    final class TweetPostTask extends AsyncTask {
        /**
         * Stays null on success, which makes onPostExecute show the "tweeted" toast.
         */
        private String errorMessage;

        private Void postTweet(String... args) {
            String status = args[0];
            try {
                ConfigurationBuilder builder = new ConfigurationBuilder();
                builder.setOAuthConsumerKey(twitterConsumerKey);
                builder.setOAuthConsumerSecret(twitterConsumerSecret);
                String uToken = twitterPrefs.getString("oauth_token", "");
                String uSecret = twitterPrefs.getString("oauth_token_secret", "");
                twitter4j.auth.AccessToken newAccessToken = new twitter4j.auth.AccessToken(uToken, uSecret);
                Configuration conf = builder.build();
                // A fresh client per post, separate from the static one used for sign-in, built
                // from the consumer key pair and the stored user token pair.
                Twitter twitter = new TwitterFactory(conf).getInstance(newAccessToken);
                twitter4j.Status response = twitter.updateStatus(new StatusUpdate(status));
                response.getText();
            } catch (TwitterException e) {
                errorMessage = e.getMessage();
            }
            return null;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // execute receives a String array, and a String array is an Object array, so this cast
            // gets back the same array.
            return postTweet((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            // Dismisses the same kind of dialog that onPreExecute showed, picked with the same
            // test.
            if((isDesignEnabled)&&(isGifAvailable))
                validSelectionDialog.dismiss();
            else
                twitterProgressDialog.dismiss();
            tweetDialog.cancel();
            String message = errorMessage != null ? errorMessage : getResources().getString(R.string.tweeted_post);
            AppUtil.showToast(ReferFriendActivityDesign1.this, message, false);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Offline: toast and cancel(true). A task cancelled before its work starts gets
            // onCancelled instead of onPostExecute, so no dialog is left to dismiss.
            if (!AppUtil.isConnected(ReferFriendActivityDesign1.this)) {
                String message = getResources().getString(R.string.not_connected);
                AppUtil.showToast(ReferFriendActivityDesign1.this, message, true);
                cancel(true);
                return;
            }
            if((isDesignEnabled)&&(isGifAvailable)) {
                validSelectionDialog.show();
            } else{
            twitterProgressDialog = new ProgressDialog(ReferFriendActivityDesign1.this);
            String message = getResources().getString(R.string.posting_message);
            twitterProgressDialog.setMessage(message);
            twitterProgressDialog.setIndeterminate(false);
            twitterProgressDialog.setCancelable(false);
            twitterProgressDialog.show();
            }
        }
    }

    /**
     * The order of labels fixes the positions the listener tests: 0 clears the recipients, 1 sends
     * the referral, 2 edits the custom message, 3 picks more contacts, 4 adds an address directly
     * and 5 lists the recipients.
     */
    void showOptionsSheet() {
        String selectionEmailLabel1 = getResourceString(R.string.clear_email_recipients_label_theme1);
        String selectionEmailLabel2 = getResourceString(R.string.send_referral_label_theme1);
        String selectionEmailLabel3 = getResourceString(R.string.customize_messages_label_theme1);
        String selectionEmailLabel4 = getResourceString(R.string.select_more_contacts_label_theme1);
        String selectionEmailLabel5 = getResourceString(R.string.add_more_recipient_directly_label_theme1);
        String selectionEmailLabel6 = getResourceString(R.string.view_recipient_list_label_theme1);

        ArrayList<String> labelList = new ArrayList<>();
        labelList.add(selectionEmailLabel1);
        labelList.add(selectionEmailLabel2);
        labelList.add(selectionEmailLabel3);
        labelList.add(selectionEmailLabel4);
        labelList.add(selectionEmailLabel5);
        labelList.add(selectionEmailLabel6);

        BottomsheetComponentDesign1 bottmomsheet = new BottomsheetComponentDesign1(this, labelList);
        emailOptionsSheet = bottmomsheet.createListBottomSheet("long");
        bottmomsheet.setOnItemClickListener(new BottomsheetComponentDesign1.OnItemClickListener() {
            @Override
            public void onItemClick(String item, int position) {
                // The sheet closes before any branch runs, and each branch opens its own next
                // sheet or task.
                emailOptionsSheet.dismiss();
                if (position == 0) {
                    // Clearing happens only while recipients are stored; it is followed by the
                    // source sheet, since the list is now empty.
                    if (prefs.contains("emails")) {
                        clearEmailRecipients();
                        showRecipientSourceSheet();
                    }
                } else if (position == 1) {
                    // When offline, only the toast shows and the stored recipients are kept.
                    if (!AppUtil.isConnected(getApplicationContext())) {
                        String message = getResources().getString(R.string.not_connected);
                        AppUtil.showToast(ReferFriendActivityDesign1.this, message, true);
                    } else {
                        // Copies the stored addresses into recipientList. ReferralTask reads
                        // recipientList on its background thread, so the referral goes out from
                        // this copy, and the stored addresses are cleared only once it succeeds.
                        Set<String> emailSet = prefs.getStringSet("emails", null);
                        assert emailSet != null;
                        recipientList = new ArrayList<>(emailSet);
                        emailOptionsSheet.dismiss();
                        new ReferralTask().execute();
                    }
                } else if (position == 2) {
                    showBottomSheetCustomMessageDialog();
                } else if (position == 3) {
                    // pressed=false marks a contact-pick flow, so if permission has to be
                    // requested, onRequestPermissionsResult opens the contact picker rather than
                    // the SMS flow.
                    AppUtil.saveBoolToPrefs(getApplicationContext(), "pressed", false);
                    List<String> permissionsNeeded = new ArrayList<>();
                    // For each permission, a missing one is queued for the request below and a
                    // granted one is handled at once; with pressed just set false, the else branch
                    // runs the contact query.
                    for (String perm : permissions) {
                        if (ContextCompat.checkSelfPermission(ReferFriendActivityDesign1.this, perm) != PackageManager.PERMISSION_GRANTED) {
                            permissionsNeeded.add(perm);
                        } else {
                            if (AppUtil.getBoolToPrefs(getApplicationContext(), "pressed"))
                                new ReferralUrlTask("sms").execute();
                            else {
                                // The loop leaves the last row's address in contactEmail, and only
                                // whether any address exists is used. contactEmail is a field that
                                // is not reset, so an address found on an earlier tap also counts.
                                Cursor contactCursor = getContentResolver().query(
                                        ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                                        "contact_id", null, null);
                                assert contactCursor != null;
                                while (contactCursor.moveToNext()) {
                                    contactEmail = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                                }
                                contactCursor.close();
                                if (contactEmail != null) {
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Email.CONTENT_URI);
                                        // Request code 1 is matched in onActivityResult, which
                                        // reads the picked address and stores it.
                                        startActivityForResult(intent, 1);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    String text = getResources().getString(R.string.no_contact_email);
                                    AppUtil.showToast(ReferFriendActivityDesign1.this, text, true);
                                }
                            }
                        }
                    }
                    // Only the permissions found missing are requested; the answer arrives in
                    // onRequestPermissionsResult under CONTACT_PERMISSIONS.
                    if (!permissionsNeeded.isEmpty()) {
                        ActivityCompat.requestPermissions(ReferFriendActivityDesign1.this, permissionsNeeded.toArray(new String[0]), CONTACT_PERMISSIONS);
                    }
                } else if (position == 4) {
                    showBottomSheetAddNowDialog();
                } else if (position == 5) {
                    showBottomSheetViewReceipient();
                }
            }

            @Override
            public void onSetTextValue(TextView textView, int position, SpannableString spannableString) {
                // Colors the whole label, from 0 to its full length, with background_color before
                // it is set on the row.
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.background_color));
                spannableString.setSpan(foregroundColorSpan, 0, spannableString.length(), 0);
                textView.setText(spannableString);
            }
        });
        emailOptionsSheet.show();
    }

    @SuppressLint("ApplySharedPref")
    private void clearEmailRecipients() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("emails");
        editor.commit();
        emails.clear();
    }

    /**
     * Shown while no recipients are stored: position 0 picks from contacts and position 1 types an
     * address.
     */
    void showRecipientSourceSheet() {
        String selectionLabel1 = getResourceString(R.string.select_recipient_from_contacts_label_theme1);
        String selectionLabel2 = getResourceString(R.string.add_recipient_address_directly_label_theme1);

        ArrayList<String> labelList = new ArrayList<>();
        labelList.add(selectionLabel1);
        labelList.add(selectionLabel2);

        BottomsheetComponentDesign1 bottomsheetComponent = new BottomsheetComponentDesign1(this, labelList);
        contactOptionsSheet = bottomsheetComponent.createListBottomSheet("short");
        bottomsheetComponent.setOnItemClickListener(new BottomsheetComponentDesign1.OnItemClickListener() {
            @Override
            public void onItemClick(String item, int position) {

                // Same contact flow as option 3 of the options sheet, with pressed set false so a
                // later grant opens the picker.
                if (position == 0) {
                    AppUtil.saveBoolToPrefs(getApplicationContext(), "pressed", false);
                    List<String> permissionsNeeded = new ArrayList<>();
                    for (String perm : permissions) {
                        if (ContextCompat.checkSelfPermission(ReferFriendActivityDesign1.this, perm) != PackageManager.PERMISSION_GRANTED) {
                            permissionsNeeded.add(perm);
                        } else {
                            if (AppUtil.getBoolToPrefs(getApplicationContext(), "pressed"))
                                new ReferralUrlTask("sms").execute();
                            else {
                                Cursor contactCursor = getContentResolver().query(
                                        ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                                        "contact_id", null, null);
                                assert contactCursor != null;
                                while (contactCursor.moveToNext()) {
                                    contactEmail = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                                }
                                contactCursor.close();
                                if (contactEmail != null) {
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Email.CONTENT_URI);
                                        startActivityForResult(intent, 1);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    String text = getResources().getString(R.string.no_contact_email);
                                    AppUtil.showToast(ReferFriendActivityDesign1.this, text, true);
                                }
                            }
                        }
                    }
                    if (!permissionsNeeded.isEmpty()) {
                        ActivityCompat.requestPermissions(ReferFriendActivityDesign1.this, permissionsNeeded.toArray(new String[0]), CONTACT_PERMISSIONS);
                    }
                } else if (position == 1) {
                    showBottomSheetAddNowDialog();
                }
                // Dismissed after either choice; a pending permission request or picker takes over
                // from here.
                contactOptionsSheet.dismiss();
            }

            @Override
            public void onSetTextValue(TextView textView, int position, SpannableString spannableString) {
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.background_color));
                spannableString.setSpan(foregroundColorSpan, 0, spannableString.length(), 0);
                textView.setText(spannableString);
            }
        });
        contactOptionsSheet.show();
    }

    @Override
    @SuppressLint("ApplySharedPref")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both handled results need data; with null data both branches are skipped, and the result
        // is still passed on below.
        if (data != null) {
            if (requestCode == WEBVIEW_REQUEST_CODE) {
                // The extra's key is the configured verifier name; requireNonNull throws if the
                // result carries no extras at all.
                final String oauthVerifier = Objects.requireNonNull(data.getExtras()).getString(twitterOauthVerifier);
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        try{
                            // The exchange needs the same static twitter client and request token
                            // that TwitterLoginTask and TwitterAuthTask set up. The call and
                            // saveTwitterSession both go over the network, off the main thread.
                            twitter4j.auth.AccessToken accessToken = twitter.getOAuthAccessToken(twitterRequestToken, oauthVerifier);
                            saveTwitterSession(accessToken);
                            return true;
                        }catch (TwitterException e){
                            e.printStackTrace();
                            return false;
                        }
                    }

                    @Override
                    protected void onPostExecute(Boolean exchanged) {
                        // Only a successful exchange leads to the tweet dialog; on failure the
                        // stack trace is printed and nothing is shown.
                        if (exchanged)
                            showTweetDialog();
                    }
                }.execute();
            } else if (requestCode == 1 && resultCode == RESULT_OK) {
                Uri uri = data.getData();
                ContentResolver cr = getContentResolver();
                assert uri != null;
                // curCursor only confirms that the picked row exists; the address itself is read
                // through a second query on the same URI.
                Cursor curCursor = cr.query(uri, null, null, null, null);
                if (curCursor != null && curCursor.moveToFirst()) {
                    Uri contactURI = data.getData();
                    assert contactURI != null;
                    Cursor contactCursor = this.getContentResolver().query(contactURI, null, null, null, null);
                    assert contactCursor != null;
                    // Each returned address is checked against the stored set. A known address
                    // shows the uniqueness toast, and a new one goes through addEmailRecipient,
                    // which stores it and opens the options sheet.
                    while (contactCursor.moveToNext()) {
                        pickedEmail = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                        if (prefs.getStringSet("emails", null) != null && prefs.getStringSet("emails", null).contains(pickedEmail)) {
                            String text = getResources().getString(R.string.uniqueness_email_from_contact);
                            AppUtil.showToast(ReferFriendActivityDesign1.this, text, true);
                        } else {
                            addEmailRecipient(pickedEmail);
                        }
                    }
                    contactCursor.close();
                }
                if (curCursor != null) curCursor.close();
            }
        }
        // Every result, handled or not, goes to callbackManager as well, so the Facebook SDK can
        // deliver ShareDialog outcomes to shareCallback.
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The shared drawer position is reset to -1, as the home button also does.
        DrawerActivity.currentPosition = -1;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before shareDialog registers with it below, and used by onActivityResult for
        // every result.
        callbackManager = CallbackManager.Factory.create();
        // Loaded before the end of onCreate checks whether the Twitter key and secret are empty.
        twitterConsumerKey = getString(R.string.twitter_consumer_key);
        twitterConsumerSecret = getString(R.string.twitter_consumer_secret);
        twitterCallbackUrl = getString(R.string.twitter_callback);
        twitterOauthVerifier = getString(R.string.twitter_oauth_verifier);

        if (savedInstanceState != null) {
            try {
                // A missing key gives null, and valueOf throws on null and on an unknown name;
                // either way the catch keeps the current value, NONE.
                String name = savedInstanceState.getString("com.facebook.samples.hellofacebookdemo:PendingAction");
                pendingAction = ShareAction.valueOf(name);
            } catch (Exception e) {
                // missing or unknown pending action: keep the current one
            }
            if (savedInstanceState.containsKey(IntentExtraKeys.PXCONTEXT_EXTRA)) {
                // Restores the API object that onSaveInstanceState stored, so the tasks can keep
                // calling AppUtil.sPxAPI after the activity is recreated.
                AppUtil.sPxAPI = (JalvivioAPI) savedInstanceState.getSerializable(IntentExtraKeys.PXCONTEXT_EXTRA);
            }
        }

        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, shareCallback);

        // permitAll lifts StrictMode's thread checks. That lets calls such as the twitter4j token
        // exchange and showUser run on the main thread in onCreate.
        StrictMode.ThreadPolicy policy =
                new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        assert inflater != null;
        View contentView = inflater.inflate(R.layout.activity_refer_friend_design1, null, false);
        // The screen layout goes in at index 0 of the inherited frame layout.
        frameLayout.addView(contentView, 0);
        btn_drawerIcon.setVisibility(View.GONE);
        // The drawer is locked closed and its icon hidden; homeButton takes over navigation.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        homeButton.setVisibility(View.VISIBLE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        assert wm != null;
        wm.getDefaultDisplay().getMetrics(displayMetrics);

        // For example, a 1080 by 1920 display gives displayWidth 1080 and displayHeight 1920.
        displayWidth = displayMetrics.widthPixels;
        displayHeight = displayMetrics.heightPixels;

        if (getActionBar() != null) {
            getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent_color)));
        }
        Intent i = getIntent();
        if (i.getStringExtra("title") != null) {
            titleTextView.setText(i.getStringExtra("title"));
        } else {
            titleTextView.setText(getResources().getString(R.string.refer_friend_title_design1));
        }

        isGifAvailable = AppUtil.isGifAvaialble(this);
        isDesignEnabled = getResources().getBoolean(R.bool.is_design1_enabled);
        // Created once and reused by every task that takes the shared-dialog path.
        validSelectionDialog = AppUtil.showValidSelectionDialog(this);
        double horizontalPercent = 0.0153;
        // 1080 * 0.0153 = 16.52, truncated to 16; 1920 * 0.0089 = 17.09, truncated to 17 for
        // verticalSpacing.
        horizontalSpacing = (int) (displayWidth * horizontalPercent);
        double verticalPercent = 0.0089;
        verticalSpacing = (int) (displayHeight * verticalPercent);
        // The display size is also saved in the app's preferences under "width" and "height".
        AppUtil.saveIntegerToPrefs(getApplicationContext(), "width", displayWidth);
        AppUtil.saveIntegerToPrefs(getApplicationContext(), "height", displayHeight);
        ImageView topImage;
        String secondary;
        topImage = (ImageView) findViewById(R.id.imageView1);
        actionsRecyclerView = (RecyclerView) findViewById(R.id.actionsControlRecyclerView);
        shareText = (TextView) findViewById(R.id.tvShare);
        programText = (TextView) findViewById(R.id.tv_program);
        referProgramText = (TextView) findViewById(R.id.tv_referprogram);
        topLayout = (RelativeLayout) findViewById(R.id.rlLayoutTop);
        int width, height;
        // Font file names come from resources; an empty name skips that font.
        String primary = getResources().getString(R.string.primary_font);
        secondary = getResources().getString(R.string.secondary_font);
        AssetManager am = getResources().getAssets();
        if (!TextUtils.isEmpty(primary)) {
            try {
                // Opening the stream checks that the asset exists before the typeface is built; a
                // failure skips the typefaces and is only printed, and the stream is closed in
                // finally.
                primaryFontStream = am.open(primary);
                primaryTypeface = Typeface.createFromAsset(this.getAssets(), primary);
                programText.setTypeface(primaryTypeface);
                shareText.setTypeface(primaryTypeface);
                titleTextView.setTypeface(primaryTypeface);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (primaryFontStream != null)
                        primaryFontStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!TextUtils.isEmpty(secondary)) {
            try {
                secondaryFontStream = am.open(secondary);
                secondaryTypeface = Typeface.createFromAsset(this.getAssets(), secondary);
                referProgramText.setTypeface(secondaryTypeface);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (secondaryFontStream != null)
                        secondaryFontStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Default referral text, sent unless the custom message sheet replaces it.
        customMessage = getResources().getString(R.string.custom_refer_message_mail);

        // The configured number of actions, capped below by how many resource arrays exist.
        int listCount = getResources().getInteger(R.integer.refer_friend_list_size);
        prefs = getSharedPreferences(mypreference, Context.MODE_PRIVATE);

        // The logo drawable is looked up by name at runtime; if it is missing the exception is
        // printed and the image stays visible without a background.
        boolean ref_logo1 = getResources().getBoolean(R.bool.refer_logo_theme_one_visibility);
        if (ref_logo1) {
            try {
                topImage.setBackground(getResources().getDrawable(getResources().getIdentifier("referfriend_top_logo", "drawable", getPackageName())));
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
            topImage.setVisibility(View.VISIBLE);
        } else {
            topImage.setVisibility(View.GONE);
        }

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DrawerActivity.currentPosition = -1;
                AppUtil.navigateHomeScreen(ReferFriendActivityDesign1.this);
            }
        });
        // actionInfos is handed to the adapter before the loop below fills it.
        actionInfos = new ArrayList<>();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) actionsRecyclerView.getLayoutParams();
        // Top margin of five vertical spacings: 17 * 5 = 85 px on the 1920-high example.
        layoutParams.setMargins(0, verticalSpacing * 5, 0, 0);
        actionsRecyclerView.setLayoutParams(layoutParams);
        actionsRecyclerView.setAdapter(new ReferFriendButtonActionAdapter(this, actionInfos, screenWidth, screenHeight));
        actionsRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) shareText.getLayoutParams();
        layoutParams1.setMargins(0, verticalSpacing * 3, 0, 0);
        shareText.setLayoutParams(layoutParams1);
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) topImage.getLayoutParams();
        layoutParams2.setMargins(0, verticalSpacing, 0, 0);
        topImage.setLayoutParams(layoutParams2);
        RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) topImage.getLayoutParams();
        // On a 1080 by 1920 screen the logo becomes 599 by 240 px (1080 * 0.555 = 599.4, 1920 *
        // 0.125 = 240).
        layoutParams3.width = width = (int) (screenWidth * 0.555);
        layoutParams3.height = height = (int) (screenHeight * 0.125);
        topImage.setLayoutParams(layoutParams3);
        List<TypedArray> list = AppUtil.getMultiTypedArray(ReferFriendActivityDesign1.this, "refer_friend_action");
        // For example, a configured size of 5 with only 3 arrays shows 3 actions.
        if (listCount > list.size())
            listCount = list.size();
        for (int i1 = 0; i1 < listCount; i1++) {
            TypedArray storeInfoActions = list.get(i1);
            // entries: 0 title, 1 action type, 2 subtitle, 3 icon url
            int type = storeInfoActions.getInt(1, 0);
            String text = storeInfoActions.getString(0);
            String subTitle = storeInfoActions.getString(2);
            String url = storeInfoActions.getString(3);
            actionInfos.add(new StoreInfoActionInfo(type, text, subTitle, url));
        }
        // Every obtained array is recycled, including any past listCount, once the values are
        // copied out.
        for (TypedArray obtainedArray : list)
            obtainedArray.recycle();
        actionsRecyclerView.addOnItemTouchListener(new RecyclerTouch(this, actionsRecyclerView, new RecyclerTouch.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Type 1 is email, 0 is SMS, 2 is Facebook and 3 is Twitter; any other type does
                // nothing. Each case first returns with a toast when offline.
                switch (ReferFriendActivityDesign1.this.actionInfos.get(position).actionType) {
                    case 1:
                        if (!AppUtil.isConnected(getApplicationContext())) {
                            String message = getResources().getString(R.string.not_connected);
                            AppUtil.showToast(ReferFriendActivityDesign1.this, message, true);
                            return;
                        }
                        // With stored recipients the options sheet opens; otherwise the user first
                        // chooses where to get an address.
                        if (prefs.contains("emails"))
                            showOptionsSheet();
                        else
                            showRecipientSourceSheet();
                        break;
                    case 0:
                        if (!AppUtil.isConnected(getApplicationContext())) {
                            String message = getResources().getString(R.string.not_connected);
                            AppUtil.showToast(ReferFriendActivityDesign1.this, message, true);
                            return;
                        }
                        // pressed=true marks the SMS flow, so with the permission already granted
                        // the loop below starts ReferralUrlTask("sms"), and after a later grant
                        // onRequestPermissionsResult does the same.
                        AppUtil.saveBoolToPrefs(getApplicationContext(), "pressed", true);
                        List<String> permissionsNeeded = new ArrayList<>();
                        for (String perm : permissions) {
                            if (ContextCompat.checkSelfPermission(ReferFriendActivityDesign1.this, perm) != PackageManager.PERMISSION_GRANTED) {
                                permissionsNeeded.add(perm);
                            } else {
                                if (AppUtil.getBoolToPrefs(getApplicationContext(), "pressed"))
                                    new ReferralUrlTask("sms").execute();
                                else {
                                    Cursor contactCursor = getContentResolver().query(
                                            ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                                            "contact_id", null, null);
                                    assert contactCursor != null;
                                    while (contactCursor.moveToNext()) {
                                        contactEmail = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                                    }
                                    contactCursor.close();
                                    if (contactEmail != null) {
                                        try {
                                            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Email.CONTENT_URI);
                                            startActivityForResult(intent, 1);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        String text = getResources().getString(R.string.no_contact_email);
                                        AppUtil.showToast(ReferFriendActivityDesign1.this, text, true);
                                    }
                                }
                            }
                        }
                        if (!permissionsNeeded.isEmpty()) {
                            ActivityCompat.requestPermissions(ReferFriendActivityDesign1.this, permissionsNeeded.toArray(new String[0]), CONTACT_PERMISSIONS);
                        }
                        break;
                    case 2:
                        if (!AppUtil.isConnected(getApplicationContext())) {
                            String message = getResources().getString(R.string.not_connected);
                            AppUtil.showToast(ReferFriendActivityDesign1.this, message, true);
                            return;
                        }
                        // The Facebook share needs the referral link first; ReferralUrlTask then
                        // branches on "fb".
                        new ReferralUrlTask("fb").execute();
                        break;
                    case 3:
                        if (!AppUtil.isConnected(getApplicationContext())) {
                            String message = getResources().getString(R.string.not_connected);
                            AppUtil.showToast(ReferFriendActivityDesign1.this, message, true);
                            return;
                        }
                        // twitterPrefs is still null when onCreate found the Twitter key or secret
                        // empty.
                        if (twitterPrefs == null) {
                            AppUtil.showToast(ReferFriendActivityDesign1.this, "Twitter key and secret not configured", false);
                            return;
                        }
                        new ReferralUrlTask("twitter").execute();
                        break;
                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
        // The Twitter setup runs only with both keys present; otherwise twitterPrefs stays null
        // and the Twitter action stays blocked.
        if(TextUtils.isEmpty(twitterConsumerKey)||TextUtils.isEmpty(twitterConsumerSecret)) {
            AppUtil.showToast(ReferFriendActivityDesign1.this, "Twitter key and secret not configured", false);
        }else{
            twitterPrefs = getSharedPreferences("sample_twitter_pref",Context.MODE_PRIVATE);
            boolean isLoggedin = twitterPrefs.getBoolean("is_twitter_loggedin",false);
            if(!isLoggedin){
                Intent intent = getIntent();
                Uri uri = intent.getData();

                // A launch through the callback URI, while not yet logged in, finishes the
                // exchange here on the main thread. It relies on the static client and request
                // token from an earlier sign-in, and any failure is printed and skipped.
                if(uri != null && uri.toString().startsWith(twitterCallbackUrl)){
                    String verifier = uri.getQueryParameter(twitterOauthVerifier);
                    try {
                        twitter4j.auth.AccessToken accessToken = twitter.getOAuthAccessToken(twitterRequestToken, verifier);
                        saveTwitterSession(accessToken);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
            canShareLink = ShareDialog.canShow(ShareLinkContent.class);
        }

    }
    /**
     * Kinds of pending share request; shareReferralLink acts only on POST_STATUS_UPDATE.
     */
    private enum ShareAction {
        NONE,
        POST_PHOTO,
        POST_STATUS_UPDATE
    }

    /**
     * Registered with shareDialog in onCreate and also passed to ShareApi.share, so both share
     * routes report here.
     */
    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(FacebookException error) {
            String errorMessage = error.getMessage();
            AppUtil.showToast(ReferFriendActivityDesign1.this, errorMessage, false);
        }

        @Override
        public void onSuccess(Sharer.Result result) {
            // A share without a post id shows nothing. With one, the same share_post toast appears
            // whether or not the package lookup succeeds.
            if (result.getPostId() != null) {
                PackageManager pm = getPackageManager();
                try {
                    pm.getApplicationInfo("com.facebook.katana", 0);
                    String message = getResources().getString(R.string.share_post);
                    AppUtil.showToast(ReferFriendActivityDesign1.this, message, false);
                } catch (PackageManager.NameNotFoundException e) {
                    if (result.getPostId() != null) {
                        String message = getResources().getString(R.string.share_post);
                        AppUtil.showToast(ReferFriendActivityDesign1.this, message, false);
                    }
                }
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CONTACT_PERMISSIONS: {
                // Only the first result is checked, which is READ_CONTACTS, the one permission
                // requested.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // pressed tells the flows apart: true came from the SMS action and sends the
                    // link by SMS, false came from a contact-pick option and opens the picker.
                    if (AppUtil.getBoolToPrefs(getApplicationContext(), "pressed"))
                        new ReferralUrlTask("sms").execute();
                    else {
                        Cursor contactCursor = getContentResolver().query(
                                ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                                "contact_id", null, null);
                        assert contactCursor != null;
                        while (contactCursor.moveToNext()) {
                            contactEmail = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                        }
                        contactCursor.close();
                        if (contactEmail != null) {
                            try {
                                Intent in = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Email.CONTENT_URI);
                                startActivityForResult(in, 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            String text = getResources().getString(R.string.no_contact_email);
                            AppUtil.showToast(ReferFriendActivityDesign1.this, text, true);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the API object so onCreate can restore it if the activity is recreated.
        outState.putSerializable(IntentExtraKeys.PXCONTEXT_EXTRA, AppUtil.sPxAPI);
        super.onSaveInstanceState(outState);
    }


    /**
     * Sends one referral to every address in recipientList and clears the stored recipients once
     * it succeeds. It shows a progress dialog, or the shared one, for the duration, and reports
     * failures as toasts.
     */
    @SuppressLint("StaticFieldLeak")
    private final class ReferralTask extends AsyncTask<Void, Void, Object> {

        JSONObject response = null;
        private ProgressDialog m_progressDialog;
        private String templateCode;

        /**
         * Reads the username from the API's token info, then sends it with recipientList,
         * customMessage and the templateCode chosen in onPreExecute. The two API exceptions are
         * returned as the result, not thrown, so onPostExecute can show their messages.
         */
        private Object addReferral() {
            try {
                username = AppUtil.sPxAPI.getTokenInfo().getUsername();
                response = AppUtil.sPxAPI.addreferral(ReferFriendActivityDesign1.this, username, recipientList, customMessage, templateCode);
            } catch (PxException et) {
                return et;
            } catch (PxInvalidInputsException et) {
                return et;
            }
            return response;
        }

        @Override
        protected Object doInBackground(Void... params) {
            return addReferral();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if((isDesignEnabled)&&(isGifAvailable))
                validSelectionDialog.dismiss();
            else if (m_progressDialog != null) {
                m_progressDialog.dismiss();
                m_progressDialog = null;
            }
            // A null result, meaning the API returned no response, shows nothing and keeps the
            // stored recipients.
            if (result != null) {
                if (result instanceof PxException) {
                    AppUtil.showToast(ReferFriendActivityDesign1.this, ((PxException) result).getMessage(), true);
                } else if (result instanceof PxInvalidInputsException) {
                    AppUtil.showToast(ReferFriendActivityDesign1.this, ((PxInvalidInputsException) result).getMessage(), true);
                } else {
                    // The recipients are cleared only now that the referral went out. Custom_msg
                    // is removed only in the success-screen branch. After the dialog branch the
                    // saved message stays as the custom-message hint.
                    clearEmailRecipients();
                    // The is_Signin_refresh_enabled resource chooses between an in-place success
                    // dialog and a separate success screen.
                    Boolean is_SignIn_refresh = getResources().getBoolean(R.bool.is_Signin_refresh_enabled);
                    if (is_SignIn_refresh) {
                        CustomDialogModal.newInstance(ReferFriendActivityDesign1.this, "Success", getString(R.string.success_referral_email_label),
                                getResources().getString(R.string.ok),
                                CustomDialogModal.DialogType.ALERTTITLE, new DialogClickListner() {
                                    @Override
                                    public void onClick(int itemId, Dialog dialog, String value) {
                                        if (itemId == R.id.okButton) {
                                            dialog.dismiss();
                                        }
                                    }
                                });
                    } else {
                        Intent intent = new Intent(ReferFriendActivityDesign1.this, ReferFriendSuccessScreen.class);
                        // The success screen receives the screen width, the vertical spacing and a
                        // "refer friend" marker.
                        intent.putExtra("screenwidth", screenWidth);
                        intent.putExtra("topbottomspace", verticalSpacing);
                        intent.putExtra("screen", "refer friend");
                        startActivity(intent);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.remove("Custom_msg");
                        editor.commit();
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!AppUtil.isConnected(ReferFriendActivityDesign1.this)) {
                String message = getResources().getString(R.string.not_connected);
                AppUtil.showToast(ReferFriendActivityDesign1.this, message, true);
                cancel(true);
                return;
            }
            // The template code follows the selected server: if server_key equals the second
            // server_url entry, the second card_template_code entry is used. Only the first three
            // entries are compared, and with no match templateCode stays null.
            String serverName = PreferenceManager.getDefaultSharedPreferences(ReferFriendActivityDesign1.this).getString("server_key", getString(R.string.server_selection_default));
            String[] templateCodeArray = getResources().getStringArray(R.array.card_template_code);
            String[] serverNameList = getResources().getStringArray(R.array.server_url);
            if (serverName.equals(serverNameList[0])) {
                this.templateCode = templateCodeArray[0];
            } else if (serverName.equals(serverNameList[1])) {
                this.templateCode = templateCodeArray[1];
            } else if (serverName.equals(serverNameList[2])) {
                this.templateCode = templateCodeArray[2];
            }
            if((isDesignEnabled)&&(isGifAvailable)) {
                validSelectionDialog.show();
            } else {
            m_progressDialog = new ProgressDialog(ReferFriendActivityDesign1.this);
            String message = getResources().getString(R.string.validating_referral_label);
            m_progressDialog.setMessage(message);
            m_progressDialog.setCanceledOnTouchOutside(false);
            m_progressDialog.setCancelable(false);
            m_progressDialog.show();
            }
        }
    }

    @SuppressLint({"ResourceAsColor", "InflateParams"})
    public void showBottomSheetAddNowDialog() {
        View view = getLayoutInflater().inflate(R.layout.refer_friend_add_now, null);
        bottomSheet = new BottomSheetDialog(this);
        bottomSheet.setContentView(view);
        double vertSpacing = 0.0099;
        // The local spacings shadow the fields and use other fractions: 1080 * 0.0099 gives 10 and
        // 1920 * 0.0109 gives 20 on a 1080 by 1920 screen.
        int verticalSpacing = (int) (screenWidth * vertSpacing);
        double horizontalSpacing = 0.0109;
        int horizontalSpacing1 = (int) (screenHeight * horizontalSpacing);
        BottomSheetBehavior from = BottomSheetBehavior.from((View) view.getParent());
        // Peek height of 100 spacing units, 1000 px in that example.
        from.setPeekHeight(verticalSpacing * 100);
        emailInput = (EditText) view.findViewById(R.id.et_email);
        addNowCancelButton = (Button) view.findViewById(R.id.btn_cancel);
        addNowButton = (Button) view.findViewById(R.id.btn_add);
        LinearLayout layout1 = (LinearLayout) view.findViewById(R.id.ll_add_email_layout);
        addNowTitle = (TextView) view.findViewById(R.id.tv_add_now_title);
        addAlertText = (TextView) view.findViewById(R.id.tv_add_alert);
        addAlertLayout = (LinearLayout) view.findViewById(R.id.ll_alert_layout);
        ImageView tick = (ImageView) view.findViewById(R.id.img_tick);
        int imgWidth, imgHeight;
        String secondary = getResources().getString(R.string.secondary_font);
        String primary = getResources().getString(R.string.primary_font);
        AssetManager am = getResources().getAssets();
        if (!TextUtils.isEmpty(primary)) {
            try {
                if (AppUtil.assetExists(am, primary)) {
                    Typeface typeface = Typeface.createFromAsset(getAssets(), primary);
                    addNowTitle.setTypeface(typeface);
                    addNowButton.setTypeface(typeface);
                    addNowCancelButton.setTypeface(typeface);
                    addNowTitle.setTypeface(typeface);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(secondary)) {
            try {
                if (AppUtil.assetExists(am, secondary)) {
                    Typeface typeface = Typeface.createFromAsset(getAssets(), secondary);
                    addAlertText.setTypeface(typeface);
                    emailInput.setTypeface(typeface);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        addNowCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheet.dismiss();
                if (prefs.contains("emails"))
                    showOptionsSheet();
                else
                    showRecipientSourceSheet();
            }
        });
        addNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at each tap, so addresses added since the sheet opened are included in the
                // duplicate check.
                Set<String> savedEmails = prefs.getStringSet("emails", null);
                // The duplicate alert is hidden first, so it reflects only this attempt.
                if (addAlertLayout.getVisibility() == View.VISIBLE) {
                    addAlertLayout.setVisibility(View.GONE);
                }
                String match = emailInput.getText().toString().trim();
                if (!(match.length() > 0)) {
                    String message = getResources().getString(R.string.add_now_provide);
                    AppUtil.showToast(ReferFriendActivityDesign1.this, message, true);
                } else {
                    Pattern pattern = Pattern.compile("^[_A-Za-z0-9-+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
                    Matcher matcher = pattern.matcher(match);
                    if (!matcher.matches()) {
                        String message = getResources().getString(R.string.email_validation_text);
                        AppUtil.showToast(ReferFriendActivityDesign1.this, message, false);
                    } else {
                        // No stored set means nothing to collide with, so the address is added
                        // directly.
                        if (savedEmails != null) {
                            // A duplicate shows the inline alert and keeps the sheet and its text
                            // open.
                            if (savedEmails.contains(match))
                                addAlertLayout.setVisibility(View.VISIBLE);
                            else {
                                addEmailRecipient(match);
                                emailInput.setText("");
                                bottomSheet.dismiss();
                            }
                        } else {
                            addEmailRecipient(match);
                            emailInput.setText("");
                            bottomSheet.dismiss();
                        }
                    }
                }
            }
        });
        // The tick icon is square at 4.5% of screenWidth: 1080 * 0.045 = 48.6, so 48 px.
        imgWidth = (int) (screenWidth * (double) 0.045);
        imgHeight = (int) (screenWidth * (double) 0.045);
        LinearLayout.LayoutParams imgParam = (LinearLayout.LayoutParams) tick.getLayoutParams();
        imgParam.width = imgWidth;
        imgParam.height = imgHeight;
        tick.setLayoutParams(imgParam);
        LinearLayout.LayoutParams emailEt = (LinearLayout.LayoutParams) emailInput.getLayoutParams();
        emailEt.setMargins(horizontalSpacing1, verticalSpacing * 5, horizontalSpacing1, 0);
        emailInput.setLayoutParams(emailEt);
        LinearLayout.LayoutParams addPara = (LinearLayout.LayoutParams) addNowTitle.getLayoutParams();
        addPara.setMargins(horizontalSpacing1, 0, 0, 0);
        addNowTitle.setLayoutParams(addPara);
        LinearLayout.LayoutParams addAlert = (LinearLayout.LayoutParams) addAlertText.getLayoutParams();
        addAlert.setMargins(horizontalSpacing1, 0, 0, 0);
        addAlertText.setLayoutParams(addAlert);
        LinearLayout.LayoutParams emailLayout = (LinearLayout.LayoutParams) layout1.getLayoutParams();
        emailLayout.setMargins(horizontalSpacing1 * 6, verticalSpacing * 7, horizontalSpacing1 * 5, 0);
        layout1.setLayoutParams(emailLayout);
        LinearLayout.LayoutParams tickLay = (LinearLayout.LayoutParams) tick.getLayoutParams();
        tickLay.setMargins(horizontalSpacing1, 0, 0, 0);
        tick.setLayoutParams(tickLay);
        LinearLayout.LayoutParams cancel = (LinearLayout.LayoutParams) addNowCancelButton.getLayoutParams();
        cancel.setMargins(0, verticalSpacing * 10, horizontalSpacing1 * 2, 0);
        addNowCancelButton.setLayoutParams(cancel);
        LinearLayout.LayoutParams addLay = (LinearLayout.LayoutParams) addNowButton.getLayoutParams();
        addLay.setMargins(horizontalSpacing1 * 2, verticalSpacing * 10, 0, 0);
        addNowButton.setLayoutParams(addLay);
        String email = getResources().getString(R.string.add_now_email);
        // The length of the add_now_email resource text, not what the user typed, sets the size: a
        // 31-character string gives 11.
        if (email.length() > 30)
            emailInput.setTextSize(11);
        bottomSheet.setCancelable(false);
        bottomSheet.show();
    }

    @SuppressLint({"ResourceAsColor", "InflateParams"})
    public void showBottomSheetCustomMessageDialog() {
        View view = getLayoutInflater().inflate(R.layout.refer_friend_custom_message, null);
        bottomSheet = new BottomSheetDialog(this);
        bottomSheet.setContentView(view);
        double vertSpacing = 0.0099;
        int verticalSpacing = (int) (screenWidth * vertSpacing);
        double horizontalSpacing = 0.0109;
        int horizontalSpacing1 = (int) (screenHeight * horizontalSpacing);
        BottomSheetBehavior from = BottomSheetBehavior.from((View) view.getParent());
        from.setPeekHeight(verticalSpacing * 100);
        customMessageInput = (EditText) view.findViewById(R.id.et_custom_message);
        customMessageTitle = (TextView) view.findViewById(R.id.tv_custom_message_title);
        customMessageSubtitle = (TextView) view.findViewById(R.id.tv_custom_message_subtitle);
        customCancelButton = (Button) view.findViewById(R.id.btn_custom_cancel);
        customChangeButton = (Button) view.findViewById(R.id.btn_change);
        customCancelButton = (Button) view.findViewById(R.id.btn_custom_cancel);
        customMessageLayout = (LinearLayout) view.findViewById(R.id.ll_custom_message);
        customMessageError = (TextView) view.findViewById(R.id.tv_error_name_text);
        String secondary = getResources().getString(R.string.secondary_font);
        String primary = getResources().getString(R.string.primary_font);
        AssetManager am = getResources().getAssets();
        if (!TextUtils.isEmpty(primary)) {
            try {
                if (AppUtil.assetExists(am, primary)) {
                    Typeface typeface = Typeface.createFromAsset(getAssets(), primary);
                    customMessageTitle.setTypeface(typeface);
                    customCancelButton.setTypeface(typeface);
                    customChangeButton.setTypeface(typeface);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(secondary)) {
            try {
                if (AppUtil.assetExists(am, secondary)) {
                    Typeface typeface = Typeface.createFromAsset(getAssets(), secondary);
                    customMessageSubtitle.setTypeface(typeface);
                    customMessageInput.setTypeface(typeface);
                    customMessageError.setTypeface(typeface);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LinearLayout.LayoutParams emailEt = (LinearLayout.LayoutParams) customMessageInput.getLayoutParams();
        emailEt.setMargins(horizontalSpacing1, verticalSpacing * 9, horizontalSpacing1, 0);
        customMessageInput.setLayoutParams(emailEt);
        LinearLayout.LayoutParams addPara = (LinearLayout.LayoutParams) customMessageTitle.getLayoutParams();
        addPara.setMargins(horizontalSpacing1, 0, 0, 0);
        customMessageTitle.setLayoutParams(addPara);
        LinearLayout.LayoutParams alert = (LinearLayout.LayoutParams) customMessageSubtitle.getLayoutParams();
        alert.setMargins(horizontalSpacing1, verticalSpacing * 2, 0, 0);
        customMessageSubtitle.setLayoutParams(alert);
        LinearLayout.LayoutParams errorTv = (LinearLayout.LayoutParams) customMessageError.getLayoutParams();
        errorTv.setMargins(horizontalSpacing1, 0, 0, 0);
        customMessageError.setLayoutParams(errorTv);
        LinearLayout.LayoutParams customLayout = (LinearLayout.LayoutParams) customMessageLayout.getLayoutParams();
        customLayout.setMargins(horizontalSpacing1 * 6, verticalSpacing * 6, horizontalSpacing1 * 5, 0);
        customMessageLayout.setLayoutParams(customLayout);
        LinearLayout.LayoutParams cancel = (LinearLayout.LayoutParams) customCancelButton.getLayoutParams();
        cancel.setMargins(0, verticalSpacing * 10, horizontalSpacing1 * 2, 0);
        customCancelButton.setLayoutParams(cancel);
        LinearLayout.LayoutParams addLay = (LinearLayout.LayoutParams) customChangeButton.getLayoutParams();
        addLay.setMargins(horizontalSpacing1 * 2, verticalSpacing * 10, 0, 0);
        customChangeButton.setLayoutParams(addLay);
        // A message saved earlier is shown as the hint, not as text, so the field starts empty and
        // a blank submit is rejected.
        if (prefs.getString("Custom_msg", null) != null) {
            customMessageInput.setHint(prefs.getString("Custom_msg", null));
        }
        String placeholderReferral = getResources().getString(R.string.add_now_referral_edittext);
        if (placeholderReferral.length() > 30)
            customMessageInput.setTextSize(11);
        customCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheet.dismiss();
                showOptionsSheet();
            }
        });
        customChangeButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ApplySharedPref")
            @Override
            public void onClick(View view) {
                // The error line is hidden at each tap, so it reappears only if this attempt is
                // blank.
                if (customMessageError.getVisibility() == View.VISIBLE) {
                    customMessageError.setVisibility(View.GONE);
                }
                String match = customMessageInput.getText().toString().trim();
                if (!(match.length() > 0)) {
                    customMessageError.setVisibility(View.VISIBLE);
                    customMessageError.setText(getResources().getString(R.string.add_now_message_reqired));
                } else {
                    // customMessage is what ReferralTask sends; Custom_msg lets the next sheet
                    // show it as the hint.
                    customMessage = customMessageInput.getText().toString().trim();
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("Custom_msg", match);
                    editor.commit();
                    bottomSheet.cancel();
                    showOptionsSheet();
                }
            }
        });
        customMessageInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == customMessageInput.getId()) {
                    customMessageInput.setCursorVisible(true);
                }
            }
        });
        customMessageInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // The cursor is hidden on any editor action, and the keyboard is closed only for
                // an Enter key event. Returning false lets the default action handling continue.
                customMessageInput.setCursorVisible(false);
                if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    assert in != null;
                    in.hideSoftInputFromWindow(customMessageInput.getApplicationWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return false;
            }
        });
        bottomSheet.setCancelable(false);
        bottomSheet.show();
    }

    @SuppressLint({"ResourceAsColor", "InflateParams"})
    public void showBottomSheetViewReceipient() {
        View view = getLayoutInflater().inflate(R.layout.refer_friend_view_recepition, null);
        bottomSheet = new BottomSheetDialog(this);
        bottomSheet.setContentView(view);
        double vertSpacing = 0.0099;
        int verticalSpacing = (int) (screenWidth * vertSpacing);
        double horizontalSpacing = 0.0109;
        int horizontalSpacing1 = (int) (screenHeight * horizontalSpacing);
        double imgPercent = 0.06;
        // The cross icon is 6% of displayWidth: 1080 * 0.06 = 64.8, so 64 px square.
        int imgWidth = (int) (displayWidth * imgPercent);
        int imgHeight = (int) (displayWidth * imgPercent);
        BottomSheetBehavior from = BottomSheetBehavior.from((View) view.getParent());
        from.setPeekHeight(verticalSpacing * 120);
        crossImage = (ImageView) view.findViewById(R.id.img_cross);
        recipientLayout = (RelativeLayout) view.findViewById(R.id.ll_view_recipient);
        viewRecipientTitle = (TextView) view.findViewById(R.id.tv_view_message_title);
        // This local ListView shadows the recipientList field of addresses.
        ListView recipientList = (ListView) view.findViewById(R.id.listview1);
        String primary = getResources().getString(R.string.primary_font);
        AssetManager am = getResources().getAssets();
        if (!TextUtils.isEmpty(primary)) {
            try {
                if (AppUtil.assetExists(am, primary)) {
                    Typeface typeface = Typeface.createFromAsset(getAssets(), primary);
                    viewRecipientTitle.setTypeface(typeface);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LinearLayout.LayoutParams layoutLay = (LinearLayout.LayoutParams) recipientLayout.getLayoutParams();
        layoutLay.setMargins(horizontalSpacing1 * 6, 0, horizontalSpacing1 * 5, 0);
        recipientLayout.setLayoutParams(layoutLay);
        RelativeLayout.LayoutParams viewPara = (RelativeLayout.LayoutParams) viewRecipientTitle.getLayoutParams();
        viewPara.setMargins(0, verticalSpacing * 6, 0, 0);
        viewRecipientTitle.setLayoutParams(viewPara);
        RelativeLayout.LayoutParams receipLay = (RelativeLayout.LayoutParams) recipientList.getLayoutParams();
        receipLay.setMargins(0, verticalSpacing, horizontalSpacing1 * 7, 0);
        // List height of 19 horizontal units: 20 * 19 = 380 px in the 1920-high example.
        receipLay.height = horizontalSpacing1 * 19;
        recipientList.setLayoutParams(receipLay);
        RelativeLayout.LayoutParams imgParam = (RelativeLayout.LayoutParams) crossImage.getLayoutParams();
        imgParam.width = imgWidth;
        imgParam.height = imgHeight;
        imgParam.setMargins(0, verticalSpacing * 6, 0, verticalSpacing * 2);
        crossImage.setLayoutParams(imgParam);
        ArrayList<ListItem> listItems = new ArrayList<>();
        // Opened only from the options sheet, which shows while the "emails" key exists, so the
        // set is normally present here.
        Set<String> savedEmails = prefs.getStringSet("emails", null);
        assert savedEmails != null;
        for (String email : savedEmails) {
            listItems.add(new ListItem(email));
        }
        ViewRecepitionList adapter = new ViewRecepitionList(getApplicationContext(), listItems);
        recipientList.setAdapter(adapter);
        crossImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheet.dismiss();
                showOptionsSheet();
            }
        });
        bottomSheet.setCancelable(false);
        bottomSheet.show();
    }

    @SuppressLint("StaticFieldLeak")
    private final class ReferralUrlTask extends AsyncTask<Void, Void, Object> {

        JSONObject response = null;
        private ProgressDialog m_progressDialog;
        String channel;

        ReferralUrlTask(String channel) {
            this.channel = channel;
        }

        /**
         * Any exception from the API call is returned as the result. A response without "url" only
         * prints the JSONException and still returns the response, leaving referralUrl at its
         * previous value.
         */
        private Object fetchReferralUrl() {
            try {
                response = AppUtil.sPxAPI.referral(ReferFriendActivityDesign1.this);
            } catch (Exception e) {
                return e;
            }
            try {
                referralUrl = response.getString("url");
            } catch (JSONException e1) {
                e1.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                return e;
            }
            return response;
        }

        @Override
        protected Object doInBackground(Void... params) {
            return fetchReferralUrl();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if((isDesignEnabled)&&(isGifAvailable))
                validSelectionDialog.dismiss();
            else if (m_progressDialog != null) {
                m_progressDialog.dismiss();
                m_progressDialog = null;
            }
            if (result != null) {
                if (result instanceof PxException) {
                    AppUtil.showToast(ReferFriendActivityDesign1.this, ((PxException) result).getMessage(), true);
                } else if (result instanceof PxInvalidInputsException) {
                    AppUtil.showToast(ReferFriendActivityDesign1.this, ((PxInvalidInputsException) result).getMessage(), true);
                } else {
                    switch (channel) {
                        case "sms":
                            try {
                                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                                // An "sms:" URI with no number lets the user choose recipients,
                                // and the body is the chat message followed by the link.
                                sendIntent.setData(Uri.parse("sms:"));
                                sendIntent.putExtra("sms_body", getResources().getString(R.string.custom_refer_message_chat) + "\n" + referralUrl);
                                startActivity(sendIntent);
                            } catch (Exception e) {
                                AppUtil.showToast(ReferFriendActivityDesign1.this, getResources().getString(R.string.messanger_no_default_apps), true);
                            }
                            break;
                        case "fb":
                            // With an access token, or without one when link sharing can show, the
                            // status update is requested and shareReferralLink decides between
                            // ShareApi and the dialog; otherwise nothing happens.
                            boolean enableButtons = canShareLink;
                            AccessToken accessToken = AccessToken.getCurrentAccessToken();
                            if (accessToken != null) {
                                pendingAction = ShareAction.POST_STATUS_UPDATE;
                                shareReferralLink();
                            } else {
                                if (enableButtons) {
                                    pendingAction = ShareAction.POST_STATUS_UPDATE;
                                    shareReferralLink();
                                }
                            }
                            break;
                        case "twitter":
                            // The link is in referralUrl by now, ready for the tweet dialog the
                            // Twitter flow ends in.
                            new TwitterLoginTask().execute();
                            break;
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!AppUtil.isConnected(ReferFriendActivityDesign1.this)) {
                String message = getResources().getString(R.string.not_connected);
                AppUtil.showToast(ReferFriendActivityDesign1.this, message, true);
                cancel(true);
                return;
            }
            if((isDesignEnabled)&&(isGifAvailable))
                validSelectionDialog.show();
            else {
            m_progressDialog = new ProgressDialog(ReferFriendActivityDesign1.this);
            String message = getResources().getString(R.string.loading_referral_label);
            m_progressDialog.setMessage(message);
            m_progressDialog.setCanceledOnTouchOutside(false);
            m_progressDialog.setCancelable(false);
            m_progressDialog.show();
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private  final class TwitterLoginTask extends  AsyncTask{
        @Override
        protected Object doInBackground(Object[] objects) {
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute((String) o);
            // When not logged in, TwitterAuthTask's onPreExecute has already replaced
            // progressDialog, so this dismisses its "please wait" dialog; when logged in, it
            // dismisses the loading dialog shown here.
            if((isDesignEnabled)&&(isGifAvailable))
                validSelectionDialog.dismiss();
            else
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!AppUtil.isConnected(ReferFriendActivityDesign1.this)) {
                String message = getResources().getString(R.string.not_connected);
                AppUtil.showToast(ReferFriendActivityDesign1.this, message, true);
                cancel(true);
                return;
            }
            if((isDesignEnabled)&&(isGifAvailable))
                validSelectionDialog.show();
            else {
            progressDialog = new ProgressDialog(ReferFriendActivityDesign1.this);
            progressDialog.setMessage("Loading please wait ...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
            }
            // twitterPrefs is non-null here because the Twitter action returns early while it is
            // null.
            boolean isLoggedIn = twitterPrefs.getBoolean("is_twitter_loggedin",false);
            if(!isLoggedIn){
                if((isDesignEnabled)&&(isGifAvailable))
                    validSelectionDialog.show();
                else {
                // the dialog shown above is closed before its field is taken by this one
                progressDialog.dismiss();
                progressDialog = new ProgressDialog(ReferFriendActivityDesign1.this);
                progressDialog.setMessage("Loading.......");
                progressDialog.show();
                }
                ConfigurationBuilder builder = new ConfigurationBuilder();
                builder.setOAuthConsumerKey(twitterConsumerKey);
                builder.setOAuthConsumerSecret(twitterConsumerSecret);
                Configuration configuration = builder.build();
                // A new static client that carries only the consumer key pair; TwitterAuthTask
                // uses it to get the request token.
                twitter = new TwitterFactory(configuration).getInstance();
                if((isDesignEnabled)&&(isGifAvailable))
                    validSelectionDialog.dismiss();
                else
                progressDialog.dismiss();
                new TwitterAuthTask().execute("");
            }else{
                // Already logged in: the stored token pair is used directly by TweetPostTask from
                // the tweet dialog.
                showTweetDialog();
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private final class TwitterAuthTask extends AsyncTask<String,String,String>{

        private String requestTwitterAuth(){
            try {
                // The request token is saved in the static field because onActivityResult needs it
                // again for the exchange.
                twitterRequestToken = twitter.getOAuthRequestToken(twitterCallbackUrl);
                Intent intent = new Intent(ReferFriendActivityDesign1.this, WebViewActivity.class);
                intent.putExtra(WebViewActivity.EXTRA_URL, twitterRequestToken.getAuthenticationURL());
                startActivityForResult(intent,WEBVIEW_REQUEST_CODE);
            } catch (TwitterException e) {
                // On failure the stack trace is printed and no web view opens.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected String doInBackground(String[] param) {
            return requestTwitterAuth();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }

        @Override
        protected void onPreExecute() {
            if (!AppUtil.isConnected(ReferFriendActivityDesign1.this)) {
                String message = getResources().getString(R.string.not_connected);
                AppUtil.showToast(ReferFriendActivityDesign1.this, message, true);
                cancel(true);
                return;
            }
            if((isDesignEnabled)&&(isGifAvailable))
                validSelectionDialog.show();
            else {
                progressDialog = new ProgressDialog(ReferFriendActivityDesign1.this);
                progressDialog.setMessage("please wait....");
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
            super.onPreExecute();
        }
    }

    /**
     * One entry of the action list built from the resource arrays; the click listener in onCreate
     * switches on actionType.
     */
    public class StoreInfoActionInfo {
        /**
         * 0 SMS, 1 email, 2 Facebook, 3 Twitter, as handled by that listener.
         */
        int actionType;
        String label, subtitle, url;

        StoreInfoActionInfo(int actionType, String label, String subtitle, String url) {
            this.actionType = actionType;
            this.label = label;
            this.subtitle = subtitle;
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
