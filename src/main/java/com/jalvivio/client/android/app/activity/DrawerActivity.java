/*
 * Activity that hosts a side navigation drawer and a custom action-bar title, and sends each
 * drawer tap either to another screen or to one of its inner AsyncTasks. onCreate restores or
 * builds the shared AppUtil.sPxAPI, probes font assets, and sizes the title bar and drawer header
 * from the screen's pixel size. It then calls loadMenu, which turns the numbered drawermenuitem_N
 * typed arrays into list rows filtered by sign-in state. A row tap finds its array again through
 * UserDefinedMethod and dispatches on the command string; the tasks return their results on the
 * main thread in onPostExecute. The static currentPosition, the message counters and
 * AppUtil.sPxAPI are shared by every instance, and logout clears preferences while carrying a few
 * values across the clear.
 */
package com.jalvivio.client.android.app.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvetro.sdk.CSUserSession;
import com.elvetro.sdk.CSErrorCode;
import com.elvetro.sdk.event.Event;
import com.elvetro.sdk.event.Path;
import com.elvetro.sdk.event.Status;
import com.elvetro.sdk.event.Type;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.jalvivio.client.android.api.AccountInformation;
import com.jalvivio.client.android.api.Message;
import com.jalvivio.client.android.api.JalvivioAPI;
import com.jalvivio.client.android.api.UserInformation;
import com.jalvivio.client.android.api.exception.PxException;
import com.jalvivio.client.android.api.exception.PxInvalidTokenException;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.common.MultiThirdPartApiDataHandler;
import com.jalvivio.client.android.app.common.MultiThirdPartySSOModel;
import com.jalvivio.client.android.app.constants.IntentExtraKeys;
import com.jalvivio.client.android.app.util.AppUtil;
import com.jalvivio.client.android.app.util.CustomDialogModal;
import com.jalvivio.client.android.app.util.EllipsisTextView;
import com.jalvivio.client.android.database.MessageCode;
import com.jalvivio.client.android.json.MessageJSON;
import com.popdeem.sdk.core.PopdeemSDK;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observer;

/**
 * onCreate installs activity_drawer, whose frame_container is the content area that slides with
 * the drawer and whose list_slidermenu is the drawer list filled by loadMenu. The inner tasks and
 * listeners read and write this activity's fields directly.
 */
public class DrawerActivity extends FragmentActivity {
    public static String IS_SIGNEDIN = "isSignedIn";
    public static Bundle webViewState = null;
    protected FrameLayout frameLayout;
    public Intent intent;
    public static Button btn_drawerIcon;
    public EllipsisTextView titleTextView;
    public Button btn1;
    public Button homeButton;
    private ListView drawerListView;
    public TextView batchIcon;
    /**
     * Static list position of the last drawer row acted on, shared by all instances. A tap on the
     * same position skips dispatch, so branches that must reopen their screen on every tap reset
     * it to -1, which matches no row.
     */
    public static int currentPosition = -1;
    public List<Message> list;
    /**
     * Message total shown on batchIcon. setValue computes it as loaded entries minus date-header
     * rows, and it is reset to 0 on logout and when no messages load.
     */
    public static int meassageCount;
    /**
     * Number of date-header rows that MessageLoaderTask inserted into list; setValue subtracts it
     * so headers are not counted as messages.
     */
    public static int countMinis;

    public String facebookProfileId;

    public boolean[] drawerItem;
    private boolean dialogShown;

    private String cachedPicCardNumber;
    private String gcmCheckboxMode;
    private AccountInformation accountInformation;

    private ProgressDialog progressDialog;
    private NavDrawerListAdapter navAdapter;
    /**
     * Static timestamp read by AccountInfoTask.onPreExecute; while it is null, the ten-minute
     * throttle there does not apply.
     */
    private static Calendar lastAccountCheck;
    /**
     * Handle to the running message or account task; both tasks set it back to null in onCancelled
     * and in onPostExecute.
     */
    private AsyncTask<Void, Void, Object> messageTask;
    private int counter = 0;
    private UserInformation userInformation = null;
    /**
     * Six strings copied from the matched drawer array by UserDefinedMethod: command, link, url
     * type, request type, screen title and a type marker. The field keeps the last match until
     * another tap replaces it, and the header click also reads its title.
     */
    String[] itemData;
    String itemName;
    String itemTitle;
    int menuItemCount;
    int menuResId;
    int menuArrayId;
    TypedArray typedMenu = null;
    TypedArray typedItems = null;
    Boolean isRechargeItem = false;
    Boolean isSwitchItem = false;
    /**
     * Cached sign-in state, recomputed from AppUtil.sPxAPI at several points; it decides which
     * drawer rows exist, whether the drawer is locked and which screen the home command opens.
     */
    Boolean isSignedIn = false;
    public static String CARD_NUMBER = "cardNumber";
    View customTitleView;
    ActionBar.LayoutParams titleLayoutParams;
    public int width, height;
    protected DrawerLayout mDrawerLayout;
    protected int actionBarHeight;
    protected float lastTranslate;
    RelativeLayout titleBarLayout, al;
    RelativeLayout headerLayout;
    ImageView profileImage;
    TextView profileSettingsText;
    TextView cardNumberText;
    TextView oloCardNumberText;
    Button locationButton;
    TextView filterLabel, filter_label;
    Spinner distanceSpinner, spinner;
    Button serverButton;
    Button privacyPolicyButton;
    private ActionBarDrawerToggle drawerToggle;
    boolean isGifAvailable;
    Dialog validSelectionDialog;
    boolean isActivityVisible;
    boolean isProgressShowing;
    boolean isDesign1Resource;
    public String strHomeTitle;
    public String streditAccTitle;
    public String strRechargeTitle;
    public String strSwitchTitle;
    public String strRewardYourselfTitle;
    public String strAccountTitle;
    public String strLocationTitle;
    public String strAccTitle;
    public String strCardSetting;
    /**
     * Constant true, so the WindowManager null check in onCreate does not throw.
     */
    private final static boolean assertionsOff = true;
    /**
     * Static switch: when true, card numbers come from getLastRegCardnumber instead of
     * getCardNumber wherever the card number is read, and each new drawer selection first
     * refreshes the token.
     */
    public static boolean isEnroll;
    public String cardNumber;
    /**
     * navigateToSignIn sets this to false and sets isLogout to true.
     */
    public static boolean isFingerprintSheetshow = false;
    public static boolean isLogout = false;

    /**
     * When false, the classic design treats the user as signed out in loadMenu and in the home
     * command, so only Common and Guest rows are listed and the header card number is blanked.
     */
    public static boolean isSignedInMenuEnabled = true;

    /**
     * AccountInfoTask shows its progress dialog only while this is true.
     */
    private boolean showProgress = true;
    /**
     * Raised by loadMenu when it reads a popdeem command, and cleared there again when the
     * popdeem_enable resource is false.
     */
    private boolean isPopdeemEnabled = false;

    /**
     * Filled by thirdPartyUserDefine; each call appends models to what is already here.
     */
    ArrayList<MultiThirdPartySSOModel> thirdPartySsoModels = new ArrayList<>();
    /**
     * Rebuilt from scratch by each loadMenu call and handed to the adapter together with the
     * matching resource names.
     */
    private ArrayList<NavDrawerItem> navItems;

    static final String logTag = DrawerActivity.class.getSimpleName();

    /**
     * Rebuilds the drawer rows from resources drawermenuitem_1 to drawermenuitem_N, where N comes
     * from the drawermenuitem_count string, then installs the adapter and the drawer toggle. It
     * needs drawerListView, mDrawerLayout, cardNumberText and width, which onCreate sets before
     * calling it. Each array is read by index: 1 title, 2 command, 6 screen title, 8 visibility
     * type (Common, Guest or SignedIn) and 9 description.
     */
    @SuppressLint("ResourceType")
    protected void loadMenu() {
        // Newer designs take the sign-in state straight from the API. The classic design also
        // writes the card number into the header, or blanks it and treats the user as signed out
        // when signed-in menus are off.
        if (isOrderTakeoutEnabled || isDesignOneEnabled) {
            isSignedIn = AppUtil.sPxAPI != null && AppUtil.sPxAPI.isSignedIn();
        } else {
            if (isSignedInMenuEnabled) {
                isSignedIn = (AppUtil.sPxAPI != null && AppUtil.sPxAPI.isSignedIn());
                // During enrollment the last registered card number is shown; otherwise it is the
                // cardNumber field that onCreate filled.
                if (isEnroll) {
                    if (AppUtil.sPxAPI != null) {
                        cardNumberText.setText(AppUtil.sPxAPI.getLastRegCardnumber());
                    }
                } else {
                    cardNumberText.setText(cardNumber);
                }
            } else {
                cardNumberText.setText("");
                isSignedIn = false;
            }
        }
        navItems = new ArrayList<NavDrawerItem>();
        // Resets the guest flag; it is set back to true only if a Guest row is added below.
        AppUtil.saveBoolToPrefs(DrawerActivity.this, "isguest", false);

        // parseInt throws NumberFormatException if the count string is not a plain integer, and
        // that exception is not caught here.
        menuItemCount = Integer.parseInt(getString(R.string.drawermenuitem_count));

        // Resource names of the rows actually added, appended in step with navItems so the adapter
        // receives both lists index for index.
        ArrayList<String> arResIDList = new ArrayList<String>();
        Resources res = getResources();
        for (int i = 1; i <= menuItemCount; i++) {
            String androidResouceName = "drawermenuitem_" + i;
            try {
                // getIdentifier returns 0 for a missing name, and obtainTypedArray then throws
                // Resources.NotFoundException, which the catch below absorbs so that entry is
                // skipped.
                menuArrayId = res.getIdentifier(androidResouceName, "array", getPackageName());
                typedMenu = res.obtainTypedArray(menuArrayId);
                new StringBuilder(" Type array length is: ").append(typedMenu.length());
                // The loop walks every index, but only the j == 2 and j == 8 passes act, so each
                // array yields at most one row. The title, command and description are re-read
                // from fixed indices on every pass.
                for (int j = 0; j < typedMenu.length(); j++) {
                    itemTitle = typedMenu.getString(1);
                    String itemDesc = "";
                    String itemCommand = typedMenu.getString(2);

                    // Index 9 is read only for these designs; the classic designs keep an empty
                    // description.
                    if (isOloEnabled || isDesignOneEnabled) {
                        itemDesc = typedMenu.getString(9);
                    }

                    // At the command index, per-command screen titles are remembered for later
                    // use. A switch row also persists its title under switch_title, and a popdeem
                    // row raises isPopdeemEnabled.
                    if (j == 2) {
                        String itemName = typedMenu.getString(j);
                        if (itemName.equals("home")) {
                            strHomeTitle = typedMenu.getString(6);
                        } else if (itemName.equals("editaccount")) {
                            streditAccTitle = typedMenu.getString(6);
                        } else if (itemName.equals("recharge")) {
                            isRechargeItem = true;
                            strRechargeTitle = typedMenu.getString(6);
                        } else if (itemName.equals("switch")) {
                            isSwitchItem = true;
                            strSwitchTitle = typedMenu.getString(6);
                            AppUtil.saveStringToPrefs(DrawerActivity.this, "switch_title", strSwitchTitle);
                        } else if (itemName.equals("redeemrewards")) {
                            strRewardYourselfTitle = typedMenu.getString(6);
                        } else if (itemName.equals("account")) {
                            strAccountTitle = typedMenu.getString(6);
                        } else if (itemName.equals("location")) {
                            strLocationTitle = typedMenu.getString(6);
                        } else if (itemName.equals("popdeem")) {
                            isPopdeemEnabled = true;
                        } else if (itemName.equals("message")) {
                            strAccTitle = typedMenu.getString(6);
                        }
                    }

                    // At the type index the row's visibility is decided. Example: a Guest row is
                    // skipped when signed in, and when signed out it is added and isguest is set
                    // true; a SignedIn row is added only when signed in; any other type is never
                    // listed.
                    if (j == 8) {
                        String menuType = typedMenu.getString(j);
                        if (menuType.equals("Common") || menuType.equals("Guest")) {
                            if (menuType.equals("Guest")) {
                                if (isSignedIn) {
                                    continue;
                                }
                                AppUtil.saveBoolToPrefs(DrawerActivity.this, "isguest", true);
                                navItems.add(new NavDrawerItem(itemTitle, itemDesc));
                            } else {
                                navItems.add(new NavDrawerItem(itemTitle, itemDesc));
                            }

                            arResIDList.add(androidResouceName);
                        } else if (menuType.equals("SignedIn") && isSignedIn) {
                            // When the popdeem_enable resource is false, a row reached while the
                            // popdeem flag is up is dropped and the flag is cleared.
                            if (!getResources().getBoolean(R.bool.popdeem_enable) && isPopdeemEnabled) {
                                isPopdeemEnabled = false;
                            } else {
                                // the logout item is only listed in the drawer for the newer designs
                                if (!TextUtils.isEmpty(itemCommand) && itemCommand.equalsIgnoreCase("logout") && !isDesignOneEnabled && !isOrderTakeoutEnabled) {
                                    continue;
                                }
                                arResIDList.add(androidResouceName);
                                navItems.add(new NavDrawerItem(itemTitle, itemDesc));
                            }
                        }
                    }
                }
                typedMenu.recycle();
            } catch (Resources.NotFoundException ex) {
                new StringBuilder().append(logTag).append("Resource notfound exce");
                ex.getMessage();
            }
        }
        drawerListView.setOnItemClickListener(new DrawerItemClickListener());
        // setting the nav drawer list adapter
        navAdapter = new NavDrawerListAdapter(getApplicationContext(), width, navItems, arResIDList);
        navAdapter.notifyDataSetChanged();
        drawerListView.setAdapter(navAdapter);

        // The toggle keeps the drawer indicator enabled on every open, close and slide. Its open
        // and close callbacks invalidate the options menu, and its slide callback moves the
        // content along with the drawer.
        drawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.drawable.ic_drawer, R.string.app_name, R.string.app_name) {

            public void onDrawerClosed(View view) {
                // creates call to onPrepareOptionsMenu()
                invalidateOptionsMenu();
                drawerToggle.setDrawerIndicatorEnabled(true);
            }

            public void onDrawerOpened(View drawerView) {
                // creates call to onPrepareOptionsMenu()
                invalidateOptionsMenu();
                drawerToggle.setDrawerIndicatorEnabled(true);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                drawerToggle.setDrawerIndicatorEnabled(true);

                // The soft keyboard is hidden as soon as the drawer starts moving, using whichever
                // view currently has focus.
                View currentFocus = getCurrentFocus();
                if (null != currentFocus) {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (null != inputManager)
                        inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

                // Pushes the content by the same distance the drawer has opened. Example: an 800
                // px drawer at slideOffset 0.5 shifts the content by 400 px, and at 1.0 by the
                // full 800.
                frameLayout.setTranslationX(drawerListView.getWidth() * slideOffset);

                Resources r;
                String packageName;
                // Below API 11 the action bar container id is looked up in the app's own resources
                // under the abs__ name; from API 11 on it is the platform id in the android
                // package.
                if (Build.VERSION.SDK_INT < 11) {
                    r = getResources();
                    packageName = getPackageName();
                } else {
                    r = Resources.getSystem();
                    packageName = "android";
                }
                int id;
                String container = "abs__action_bar_container";
                if (Build.VERSION.SDK_INT >= 11) {
                    container = "action_bar_container";
                }

                id = r.getIdentifier(container, "id", packageName);
                View actionBarContainer = null;
                // getIdentifier returns 0 when no such id exists, so findViewById is only tried
                // for a real id. requireNonNull then throws a NullPointerException if no container
                // was found.
                if (id > 0) {
                    actionBarContainer = findViewById(id);
                }
                Objects.requireNonNull(actionBarContainer).setTranslationX(drawerListView.getWidth() * slideOffset);
            }
        };
        mDrawerLayout.setDrawerListener(drawerToggle);
        // syncState aligns the drawer indicator with whether the drawer is open right now.
        drawerToggle.syncState();

    }

    /**
     * Recharge gate: it loads the user's profile off the main thread, then asks for an email,
     * offers a verification email or opens the recharge screen. The recharge drawer command and
     * callRecharge start it.
     */
    public class RetrieveUserInformation extends AsyncTask<Void, Void, Object> {
        /**
         * This field shadows the activity's progressDialog. onPreExecute(), onCancelled() and
         * onPostExecute() use this one.
         */
        private ProgressDialog progressDialog;

        @Override
        protected Object doInBackground(Void... arg0) {
            try {
                return isCancelled() ? null : AppUtil.sPxAPI.getUserInformation(DrawerActivity.this,
                        AppUtil.sPxAPI.getTokenInfo().getUsername());
            } catch (IOException e) {
                e.getMessage();
                return e;
            } catch (PxException e) {
                e.getMessage();
                return e;
            } catch (PxInvalidTokenException e) {
                e.getMessage();
                return e;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // The design-one GIF dialog belongs to the activity and is shared with the other
            // tasks, so it is dismissed directly; otherwise only this task's own progress dialog
            // is closed and dropped.
            if (isDesign1Resource && isGifAvailable) {
                validSelectionDialog.dismiss();
            } else if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            if (isDesign1Resource && isGifAvailable) {
                validSelectionDialog.dismiss();
            } else if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // Error results only show a toast with the exception message; an invalid token shows
            // nothing and ends the flow here.
            if (result instanceof IOException) {
                final IOException e = (IOException) result;
                AppUtil.showToast(DrawerActivity.this, e.getMessage(), true);
            } else if (result instanceof PxException) {
                final PxException pe = (PxException) result;
                AppUtil.showToast(DrawerActivity.this, pe.getMessage(), true);
            } else if (result instanceof PxInvalidTokenException) {
                // nothing to show
            } else {
                // A null email sends the user to the design's edit-account screen with extra ENF
                // set to nf, and a "No email found" notice is shown as well.
                userInformation = (UserInformation) result;
                if (userInformation.getFields().getEmail() == null) {
                    if (isDesignOneEnabled) {
                        currentPosition = -1;
                        Intent intent = new Intent(DrawerActivity.this, EditAccountActivityDesign1.class);
                        intent.putExtra("ENF", "nf");
                        startActivity(intent);
                    } else {
                        currentPosition = -1;
                        Intent intent = new Intent(DrawerActivity.this, EditAccount.class);
                        intent.putExtra("ENF", "nf");
                        startActivity(intent);
                    }

                    // The custom modal is used when the refreshed sign-in, design-one or
                    // isOloEnabled flag is on; the other layouts get a platform AlertDialog.
                    if (isnewFeatureEnabled || isDesignOneEnabled || isOloEnabled) {
                        CustomDialogModal.newInstance(DrawerActivity.this, "No email found",
                                "Please enter your email address here", "OK",
                                CustomDialogModal.DialogType.ALERTTITLE, (which, dialog, msg) -> dialog.dismiss());
                    } else {
                        AlertDialog.Builder alert = new AlertDialog.Builder(DrawerActivity.this);
                        alert.setTitle("No email found");
                        alert.setMessage("Please enter your email address here");
                        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alertDialog = alert.create();
                        alertDialog.show();
                    }
                } else if (userInformation != null && userInformation.getFields() != null && userInformation.getFields().getEmailVerified() != null) {
                    if (userInformation.getFields().getEmailVerified() == true) {
                        currentPosition = -1;
                        if (isDesignOneEnabled) {
                            startActivity(new Intent(DrawerActivity.this, RechargeActivityDesign1.class));
                        } else {
                            startActivity(new Intent(DrawerActivity.this, RechargeActivity.class));
                        }
                    } else {
                        currentPosition = -1;
                        // The custom confirmation is used when either the refreshed sign-in or the
                        // design-one resource is on; otherwise a platform AlertDialog with YES and
                        // NO is built.
                        if (getResources().getBoolean(R.bool.is_Signin_refresh_enabled) || getResources().getBoolean(R.bool.is_design1_enabled)) {
                            //on yes click
                            CustomDialogModal.newInstance(DrawerActivity.this,
                                    DrawerActivity.this.getString(R.string.recharge_unverified_email_title),
                                    DrawerActivity.this.getString(R.string.recharge_unverified_email_message),
                                    "YES", "NO", CustomDialogModal.DialogType.ALERTCONFIRMATION,
                                    (which, dialog, msg) -> {
                                        // Only the yes button starts EmailVerificationTask; every
                                        // choice dismisses the modal.
                                        if (which == R.id.confirm_yes_btn) {
                                            new EmailVerificationTask().execute();
                                        }
                                        dialog.dismiss();
                                    });
                        } else {
                            AlertDialog.Builder alert = new AlertDialog.Builder(DrawerActivity.this);
                            alert.setTitle(DrawerActivity.this.getString(R.string.recharge_unverified_email_title));
                            alert.setMessage(DrawerActivity.this
                                    .getString(R.string.recharge_unverified_email_message));
                            alert.setPositiveButton(
                                    "YES",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int whichButton) {
                                            new EmailVerificationTask().execute();
                                        }
                                    });
                            alert.setNegativeButton("NO",
                                    new DialogInterface.OnClickListener() {
                                        // The NO listener is empty; the AlertDialog closes itself
                                        // when either of its buttons is pressed.
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }
                                    });
                            alert.create().show();
                        }
                    }
                } else {
                    // Reached when the email is present but the verified flag or fields are
                    // missing; the recharge screen opens without a check.
                    currentPosition = -1;
                    if (isDesignOneEnabled) {
                        startActivity(new Intent(DrawerActivity.this, RechargeActivityDesign1.class));
                    } else {
                        startActivity(new Intent(DrawerActivity.this, RechargeActivity.class));
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Offline: a not-connected toast is shown and the task is cancelled, so doInBackground
            // is skipped and onCancelled runs instead of onPostExecute.
            if (!AppUtil.isConnected(DrawerActivity.this)) {
                AppUtil.showToast(DrawerActivity.this, getResources().getString(R.string.not_connected), true);
                this.cancel(true);
            } else {
                // Design one with GIF support reuses the activity's validSelectionDialog, creating
                // it only if it is absent. Other designs build this task's own progress dialog,
                // unless the activity is finishing.
                if (isDesign1Resource && isGifAvailable) {
                    if (validSelectionDialog != null) {
                        validSelectionDialog.show();
                    } else {
                        validSelectionDialog = AppUtil.showValidSelectionDialog(DrawerActivity.this);
                        validSelectionDialog.show();
                    }
                } else {
                    if (!isFinishing()) {
                        progressDialog = AppUtil.showProgressDialog(DrawerActivity.this, R.string.loading_title_label, R.string.loading_title_label, this);
                        progressDialog.show();
                    }
                }
            }
        }
    }

    /**
     * Maps a tapped row's text back to its drawermenuitem_N array by comparing it with index 1,
     * and copies indices 2 to 7 into itemData. isBreak is never reset, so after the first match
     * each later array is checked only at its first index, and a later array with the same title
     * replaces the earlier copy. When nothing matches, the previous itemData is returned
     * unchanged, which is null before any match.
     */
    @SuppressLint("ResourceType")
    public String[] UserDefinedMethod(TextView item) {
        // Getting reference to the TextView of the Row used in this ListView
        Resources res = getResources();
        String tag = item.getText().toString();
        int resLoop;
        Boolean isBreak = false;
        // The for statement has no braces; the whole try-catch below is its body.
        for (resLoop = 1; resLoop <= menuItemCount; resLoop++)
            try {
                // A missing array throws Resources.NotFoundException from obtainTypedArray and is
                // skipped by the catch, so the remaining arrays are still searched.
                menuResId = res.getIdentifier("drawermenuitem_" + resLoop, "array", getPackageName());
                typedItems = res.obtainTypedArray(menuResId);
                for (int attrLoop = 0; attrLoop < typedItems.length(); attrLoop++) {
                    itemName = typedItems.getString(1);
                    if (tag.equals(itemName)) {
                        isBreak = true;
                        itemData = new String[6];
                        itemData[0] = typedItems.getString(2);
                        itemData[1] = typedItems.getString(3);
                        itemData[2] = typedItems.getString(4);
                        itemData[3] = typedItems.getString(5);
                        itemData[4] = typedItems.getString(6);
                        itemData[5] = typedItems.getString(7);
                    }
                    if (isBreak) {
                        break;
                    }
                }
                typedItems.recycle();
            } catch (Resources.NotFoundException ex) {
                new StringBuilder().append(logTag).append("ResourceException");
                ex.getMessage();
            }
        return itemData;
    }

    /**
     * Builds the screen in a fixed order: API object, flags and fonts, screen metrics, title-bar
     * views, drawer header, then the drawer list and loadMenu, which depends on all of these. The
     * launching intent is finally passed to PopdeemSDK.processReferral.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        super.setContentView(R.layout.activity_drawer);

        // A bundle written by onSaveInstanceState carries the serialized API, and it replaces
        // AppUtil.sPxAPI before anything below reads it.
        if (b != null && b.containsKey(IntentExtraKeys.PXCONTEXT_EXTRA)) {
            // Start app from previous instance state. Reacquire the API from bundle
            AppUtil.sPxAPI = (JalvivioAPI) b.getSerializable(IntentExtraKeys.PXCONTEXT_EXTRA);
        }
        this.list = new ArrayList<Message>();

        // Without a restored or existing API object, a new one is built, and a token is requested
        // if it has none.
        if (AppUtil.sPxAPI == null) {
            AppUtil.sPxAPI = AppUtil.makeJalvivioAPI(this);
        }

        if (AppUtil.sPxAPI.getTokenInfo() == null) {
            AppUtil.sPxAPI.getTokenIfNull(this);
        }

        // isOloEnabled reads the same order_takeout_navigation_drawer_enable flag that
        // isOrderTakeoutEnabled reads further down.
        isOloEnabled = getResources().getBoolean(R.bool.order_takeout_navigation_drawer_enable);
        isGifAvailable = AppUtil.isGifAvaialble(DrawerActivity.this);
        isDesign1Resource = getResources().getBoolean(R.bool.is_design1_enabled);
        // The shared loading dialog is made up front; its show and dismiss listeners keep
        // isProgressShowing in step with whether it is on screen.
        validSelectionDialog = AppUtil.showValidSelectionDialog(DrawerActivity.this);
        validSelectionDialog.setOnShowListener(dialog -> isProgressShowing = true);
        validSelectionDialog.setOnDismissListener(dialog -> isProgressShowing = false);

        String headerFontName = getResources().getString(R.string.header_font);
        String primaryFontName = getResources().getString(R.string.primary_font);
        String secondaryFontName = getResources().getString(R.string.secondary_font);

        AssetManager am = getResources().getAssets();

        // Each font is probed by opening its asset stream and closing it at once. A missing asset
        // throws, the exception is caught, and that typeface stays null. The header font is probed
        // only when isOloEnabled is set.
        if (!TextUtils.isEmpty(primaryFontName)) {
            try {
                isStreamPrimary = am.open(primaryFontName);
                if (isStreamPrimary != null) {
                    isStreamPrimary.close();
                    primaryTypeface = Typeface.createFromAsset(getAssets(), primaryFontName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(secondaryFontName)) {
            try {
                isStreamSecondary = am.open(secondaryFontName);
                if (isStreamSecondary != null) {
                    isStreamSecondary.close();
                    secondaryTypeface = Typeface.createFromAsset(getAssets(), secondaryFontName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (isOloEnabled && !TextUtils.isEmpty(headerFontName)) {
            try {
                headerStreamSecondary = am.open(headerFontName);
                if (headerStreamSecondary != null) {
                    headerStreamSecondary.close();
                    headerTypeFace = Typeface.createFromAsset(getAssets(), headerFontName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


        frameLayout = findViewById(R.id.frame_container);

        getActionBar().setIcon(null);
        getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.drawer_background)));
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayUseLogoEnabled(false);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayHomeAsUpEnabled(false);
        customTitleView = LayoutInflater.from(this).inflate(R.layout.custom_title, null);

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        if (!assertionsOff && wm == null) {
            throw new AssertionError();
        }
        // Pixel size of the default display; later margins and view sizes are fractions of these.
        // width and height are also saved to preferences and copied into screenWidth and
        // screenHeight.
        wm.getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;
        height = metrics.heightPixels;

        AppUtil.saveIntegerToPrefs(DrawerActivity.this, "width", width);
        AppUtil.saveIntegerToPrefs(DrawerActivity.this, "height", height);

        screenWidth = width;
        screenHeight = height;

        titleLayoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);

        // Title-bar controls come from custom_title. filter_label and filterLabel, spinner and
        // distanceSpinner, and al and titleBarLayout are pairs of names for the same view.
        btn_drawerIcon = customTitleView.findViewById(R.id.drawer_icon);
        titleTextView = customTitleView.findViewById(R.id.mytext);
        batchIcon = customTitleView.findViewById(R.id.batchIcon);
        homeButton = customTitleView.findViewById(R.id.homeButton);
        locationButton = customTitleView.findViewById(R.id.locationbtn);
        filter_label = filterLabel = customTitleView.findViewById(R.id.filetrLabel);
        spinner = distanceSpinner = customTitleView.findViewById(R.id.distance_list);
        serverButton = customTitleView.findViewById(R.id.server_list);
        al = titleBarLayout = customTitleView.findViewById(R.id.custom_titlebar);
        privacyPolicyButton = customTitleView.findViewById(R.id.privacy_policy_button);

        LayoutInflater layoutInflater = getLayoutInflater();
        // The drawer header is inflated separately and later added to the list as its first row;
        // its profile image, texts and card labels are styled per design below.
        View listViewHeader = layoutInflater.inflate(R.layout.drawer_header_view, null);
        headerLayout = listViewHeader.findViewById(R.id.headerViewLayout);
        profileImage = listViewHeader.findViewById(R.id.img_first);
        profileSettingsText = listViewHeader.findViewById(R.id.profileSettingsTextView);
        cardNumberText = listViewHeader.findViewById(R.id.card_number_txt);
        oloCardNumberText = listViewHeader.findViewById(R.id.oloCardNumberTextView);

        isnewFeatureEnabled = getResources().getBoolean(R.bool.is_Signin_refresh_enabled);
        // cardNumber follows isEnroll; any exception from the API is caught and leaves cardNumber
        // as it was.
        try {
            if (isEnroll) {
                if (AppUtil.sPxAPI != null)
                    cardNumber = AppUtil.sPxAPI.getLastRegCardnumber();
            } else {
                cardNumber = AppUtil.sPxAPI.getCardNumber();
            }
        } catch (Exception e) {
            new StringBuilder().append(e);
        }

        isSignedIn = (AppUtil.sPxAPI != null && AppUtil.sPxAPI.isSignedIn());

        // The title-bar drawer button opens the left drawer when it is closed and closes it when
        // it is open.
        btn_drawerIcon.setOnClickListener(v -> {
            if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                mDrawerLayout.closeDrawers();
            } else {
                mDrawerLayout.openDrawer(Gravity.LEFT);
            }
        });

        //profile image click
        listViewHeader.setOnClickListener(v -> {
            // A header tap opens account editing only when signed in and
            // does_profile_setting_action_enabled is true. currentPosition is reset so the next
            // drawer tap is not treated as a repeat, and the title extra is itemData[4] from the
            // last drawer selection, or empty if there is none.
            if (isSignedIn) {
                if (getResources().getBoolean(R.bool.does_profile_setting_action_enabled)) {
                    currentPosition = -1;
                    intent = new Intent(DrawerActivity.this, isDesignOneEnabled ? EditAccountActivityDesign1.class : EditAccount.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    intent.putExtra("title", itemData != null && itemData.length > 4 ? itemData[4] : "");
                    startActivity(intent);
                }
            }
        });

        titleTextView.setTypeface(null, Typeface.BOLD);
        customTitleView.setLayoutParams(titleLayoutParams);

        getActionBar().setCustomView(customTitleView);
        // When the title is ellipsized or longer than 25 characters it is anchored right of the
        // drawer icon; otherwise the anchor rule is cleared with 0 and the title keeps the
        // placement from custom_title.
        titleTextView.addEllipsesListener(showing -> {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleTextView.getLayoutParams();
            if (showing || titleTextView.getText().length() > 25) {
                layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.drawer_icon);
            } else {
                layoutParams.addRule(RelativeLayout.RIGHT_OF, 0);
            }
            titleTextView.setLayoutParams(layoutParams);
        });

        AppUtil.ellipsizeTextWatcher(null, titleTextView, null, 26);

        // These design flags drive every later branch in onCreate and in loadMenu, so they are
        // read before those branches run.
        isOrderTakeoutEnabled = getResources().getBoolean(R.bool.order_takeout_navigation_drawer_enable);
        isDesignOneEnabled = getResources().getBoolean(R.bool.is_design1_enabled);

        // When the card number should not show in the side drawer, the classic header hides
        // cardNumberText; oloCardNumberText is hidden in every design.
        if (!getResources().getBoolean(R.bool.is_pcn_visible_in_sidedrawer)) {
            if (!isDesignOneEnabled && !isOrderTakeoutEnabled) {
                cardNumberText.setVisibility(View.GONE);
            }
            oloCardNumberText.setVisibility(View.GONE);
        }

        // Classic layout: hides the profile text, home button and badge, applies the drawable
        // backgrounds and writes the card number into the header.
        if (!isOrderTakeoutEnabled && !isDesignOneEnabled) {
            profileSettingsText.setVisibility(View.GONE);
            customTitleView.setLayoutParams(titleLayoutParams);
            titleBarLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.titlebar_background));
            headerLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.header_background));
            getActionBar().setCustomView(customTitleView);
            try {
                if (isEnroll) {
                    if (AppUtil.sPxAPI != null)
                        cardNumber = AppUtil.sPxAPI.getLastRegCardnumber();
                } else {
                    cardNumber = AppUtil.sPxAPI.getCardNumber();
                }
            } catch (Exception e) {
                new StringBuilder().append(e);
            }
            cardNumberText.setText(cardNumber);

            homeButton.setVisibility(View.GONE);
            batchIcon.setVisibility(View.GONE);

            if (getResources().getBoolean(R.bool.is_Signin_refresh_enabled)) {

                // With the refreshed sign-in flag, the drawer icon is sized from screen width.
                // Example: width 1080 gives a 39 px margin (1080 × 0.037 = 39.96, truncated) and a
                // 93 px square icon (1080 × 0.0864 = 93.31).
                int iconMargin = (int) (width * 0.037);
                int iconHeight = (int) (width * 0.0864);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) btn_drawerIcon.getLayoutParams();
                layoutParams.setMargins(iconMargin, 0, iconMargin, 0);
                layoutParams.width = iconHeight;
                layoutParams.height = iconHeight;
                btn_drawerIcon.setLayoutParams(layoutParams);
            }
        } else {
            // Newer designs: the drawer button is hidden for guests, matching the drawer lock
            // applied further down.
            if (isSignedIn) {
                btn_drawerIcon.setVisibility(View.VISIBLE);
            } else {
                btn_drawerIcon.setVisibility(View.GONE);
            }
            frameLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            // The same width-based sizing is applied to both the drawer button and the home button
            // in these designs.
            int iconMargin = (int) (width * 0.037);
            int iconHeight = (int) (width * 0.0864);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) btn_drawerIcon.getLayoutParams();
            layoutParams.setMargins(iconMargin, 0, iconMargin, 0);
            layoutParams.width = iconHeight;
            layoutParams.height = iconHeight;
            btn_drawerIcon.setLayoutParams(layoutParams);

            layoutParams = (RelativeLayout.LayoutParams) homeButton.getLayoutParams();
            layoutParams.setMargins(iconMargin, 0, iconMargin, 0);
            layoutParams.width = iconHeight;
            layoutParams.height = iconHeight;
            homeButton.setLayoutParams(layoutParams);

            btn_drawerIcon.setBackground(getResources().getDrawable(R.drawable.side_drawer_icon));
            titleTextView.setTextColor(getResources().getColor(R.color.theme_one_slide_title_text_color));
            titleTextView.setGravity(Gravity.CENTER_HORIZONTAL);
            customTitleView.setLayoutParams(titleLayoutParams);

            getActionBar().setCustomView(customTitleView);

            // Header spacing is scaled by screen height. Example: height 1920 gives a 57 px top
            // margin, a 474 px square image, a 28 px bottom margin and a 43 px settings margin.
            int topMargin = (int) (height * 0.0298);
            int imageSize = (int) (height * 0.2469);

            int bottomMargin = (int) (height * 0.0149);
            int settingBottomMargin = (int) (height * 0.0224);

            layoutParams = (RelativeLayout.LayoutParams) profileImage.getLayoutParams();
            layoutParams.setMargins(iconMargin, topMargin, iconMargin, 0);
            layoutParams.width = imageSize;
            layoutParams.height = imageSize;

            profileImage.setLayoutParams(layoutParams);

            layoutParams = (RelativeLayout.LayoutParams) cardNumberText.getLayoutParams();
            // The card text gets half the bottom margin beneath it; with 28 that is 14 px.
            layoutParams.setMargins(iconMargin, bottomMargin, iconMargin, bottomMargin / 2);
            cardNumberText.setLayoutParams(layoutParams);

            layoutParams = (RelativeLayout.LayoutParams) profileSettingsText.getLayoutParams();
            layoutParams.setMargins(iconMargin, 0, iconMargin, settingBottomMargin);
            profileSettingsText.setLayoutParams(layoutParams);

            headerLayout.setBackgroundColor(getResources().getColor(R.color.theme_one_side_drawer_background_color));

            // A stored user_ID picks the profile picture from the Facebook Graph API. It is loaded
            // only when the cached card number is empty or matches the current card, and the
            // current card is then cached; any other case shows the default avatar.
            facebookProfileId = AppUtil.getStringToPrefs(DrawerActivity.this, "user_ID");

            if (!TextUtils.isEmpty(facebookProfileId)) {
                cachedPicCardNumber = AppUtil.getStringToPrefs(DrawerActivity.this, "cardNumberForPic");
                if ((TextUtils.isEmpty(cachedPicCardNumber) || cachedPicCardNumber.equals(AppUtil.sPxAPI.getCardNumber()))) {
                    Transformation transformations = new RoundedTransformationBuilder().cornerRadiusDp(30).oval(true).build();
                    Picasso.with(this)
                            .load("https://graph.facebook.com/" + facebookProfileId + "/picture?type=large")
                            .transform(transformations)
                            .error(R.drawable.slide_avatar_icon)
                            .into(profileImage);
                    AppUtil.saveStringToPrefs(DrawerActivity.this, "cardNumberForPic", AppUtil.sPxAPI.getCardNumber());
                } else {
                    profileImage.setImageDrawable(getResources().getDrawable(R.drawable.slide_avatar_icon));
                }
            } else {
                profileImage.setImageDrawable(getResources().getDrawable(R.drawable.slide_avatar_icon));
            }

            cardNumberText.setTextColor(getResources().getColor(R.color.high_contrast_color));

            String profileText = getResources().getString(R.string.sidedrawer_profile_and_settings_text);
            profileSettingsText.setText(profileText);
            // An empty sidedrawer_profile_and_settings_text string hides the label.
            if (TextUtils.isEmpty(profileText)) {
                profileSettingsText.setVisibility(View.GONE);
            }
            profileSettingsText.setTextColor(getResources().getColor(R.color.high_contrast_color));

            // From here cardNumberText holds the user's first name, not the card number; the card
            // number goes into oloCardNumberText just below.
            updateUserNameUI();

            try {
                if (isEnroll) {
                    if (AppUtil.sPxAPI != null)
                        cardNumber = AppUtil.sPxAPI.getLastRegCardnumber();
                } else {
                    cardNumber = AppUtil.sPxAPI.getCardNumber();
                }
            } catch (Exception e) {
                e.printStackTrace();
                new StringBuilder().append(e);
            }
            oloCardNumberText.setText(cardNumber);
            oloCardNumberText.setTextColor(getResources().getColor(R.color.high_contrast_color));

            // layoutParams still points at profileSettingsText's params, so this replaces the
            // settings bottom margin set above with 0.
            layoutParams.setMargins(iconMargin, 0, iconMargin, 0);
            profileSettingsText.setLayoutParams(layoutParams);

            // Guests see neither the name line nor the settings text.
            if (!isSignedIn) {
                cardNumberText.setVisibility(View.GONE);
                profileSettingsText.setVisibility(View.GONE);
            }
        }
        // Sign-in state is read again from the API, and the drawer lock and loadMenu below use
        // this value.
        isSignedIn = (AppUtil.sPxAPI != null && AppUtil.sPxAPI.isSignedIn());


        TypedValue tv = new TypedValue();
        // actionBarHeight stays 0 if the theme does not resolve actionBarSize.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }

        getActionBar().setIcon(new ColorDrawable(0));

        mDrawerLayout = findViewById(R.id.drawer_layout);
        drawerListView = findViewById(R.id.list_slidermenu);
        // The header is added before loadMenu sets the adapter, as older platforms require, and it
        // takes list position 0, which the click listener ignores.
        drawerListView.addHeaderView(listViewHeader);

        if (!isSignedIn) {//disabling the drawer for guest
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }

        // Newer designs: the drawer list gets the theme background, a dotted divider and full
        // width, and it may get an ordering footer.
        if (isOrderTakeoutEnabled || isDesignOneEnabled) {
            int backGroundColor = ContextCompat.getColor(this, R.color.theme_one_side_drawer_background_color);
            drawerListView.setBackgroundColor(backGroundColor);

            Drawable divider = ContextCompat.getDrawable(this, R.drawable.order_take_out_menu_dotted_line_divider);
            drawerListView.setDivider(divider);

            int iconMargin = (int) (width * 0.037);
            // imageSize here is only the footer text's vertical padding: 2.24% of the height,
            // which is 43 px at 1920.
            int imageSize = (int) (height * 0.0224);

            TextView textView = new TextView(DrawerActivity.this);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT
            );
            textView.setPadding(iconMargin, imageSize, iconMargin, imageSize);
            textView.setLayoutParams(params);
            int textColor = ContextCompat.getColor(this, R.color.white);

            if (isDesignOneEnabled) {
                textView.setText(getString(R.string.order_online_text_design1));
                textColor = ContextCompat.getColor(this, R.color.high_contrast_color);
            } else {
                textView.setText(getString(R.string.order_takeout_order_online_text));
            }
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            textView.setTextColor(textColor);

            int bgColor = ContextCompat.getColor(this, R.color.theme_one_side_drawer_background_color);
            textView.setBackgroundColor(bgColor);

            // The footer is added only for signed-in users when
            // order_takeout_navigation_footer_enable is true.
            if (isSignedIn && getResources().getBoolean(R.bool.order_takeout_navigation_footer_enable)) {
                drawerListView.addFooterView(textView);
                AppUtil.convertTextViewFont(DrawerActivity.this, AppUtil.BEBAS_FONT_TYPE, textView);
            }
            // Design one uses the primary and secondary font resources; order-takeout uses the
            // Bebas and Century Gothic font types from AppUtil.
            AppUtil.convertTextViewFont(DrawerActivity.this, isDesignOneEnabled ? getResources().getString(R.string.primary_font) : AppUtil.BEBAS_FONT_TYPE, textView, cardNumberText, oloCardNumberText);
            AppUtil.convertTextViewFont(DrawerActivity.this, isDesignOneEnabled ? getResources().getString(R.string.secondary_font) : AppUtil.CENTURY_GOTHIC_REGULAR_FONT_TYPE, profileSettingsText);

            DrawerLayout.LayoutParams layoutparmes = (DrawerLayout.LayoutParams) drawerListView.getLayoutParams();
            // The drawer list spans the full width of the drawer layout in these designs.
            layoutparmes.width = DrawerLayout.LayoutParams.MATCH_PARENT;
            drawerListView.setLayoutParams(layoutparmes);
        } else {
            // Classic design: a 1 px divider in list_divider color, and bottom padding under the
            // header texts.
            final Drawable divider = new ColorDrawable(ContextCompat.getColor(this, R.color.list_divider));
            drawerListView.setDivider(divider);
            drawerListView.setDividerHeight(1);
            cardNumberText.setPadding(0, 0, 0, 10);
            profileSettingsText.setPadding(0, 0, 0, 10);
        }

        // loadMenu runs last because it needs the list, the drawer layout, the header views and
        // the design flags set above.
        loadMenu();
        PopdeemSDK.processReferral(DrawerActivity.this,getIntent());

    }

    /*
     * Slide menu item click listener
     */
    private class DrawerItemClickListener implements AdapterView.OnItemClickListener {

        /**
         * Resolves the tapped row's text to itemData, then dispatches on the command in
         * itemData[0]. Position 0 is the header and is ignored. A row with blank or missing text1
         * closes the drawer only when text2 exists and is blank, and otherwise does nothing. A tap
         * on the same position as the last one skips dispatch and only closes the drawer.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            TextView view1 = view.findViewById(android.R.id.text1);
            TextView view2 = view.findViewById(android.R.id.text2);

            if (position == 0) {
                return;
            } else if (view1 != null && !view1.getText().toString().trim().equals("")) {
                itemData = UserDefinedMethod(view1);
            } else if (view2 != null && view2.getText().toString().trim().equals("")) {
                mDrawerLayout.closeDrawer(drawerListView);
                return;
            } else {
                return;
            }

            if (currentPosition != position) {
                // For enrollment users the token is refreshed before each new selection.
                if (isEnroll) {
                    if (AppUtil.sPxAPI != null)
                        AppUtil.sPxAPI.updateTokenInfo();
                }
                // Many commands below reset currentPosition to -1 so the same row can be opened
                // again; those that leave it set ignore repeat taps until another row is chosen.
                currentPosition = position;
                // display view for selected nav drawer item
                if (itemData != null) {
                    String itemCommand = itemData[0];

                    if (itemCommand.equals("home")) {
                        // Sign-in is recomputed: with order-takeout on and a cached signed-in
                        // state it asks the API; otherwise it also requires isSignedInMenuEnabled.
                        // Example: order-takeout off and isSignedInMenuEnabled false give false,
                        // so one of the sign-in screens below opens.
                        isSignedIn = isOrderTakeoutEnabled && isSignedIn ? AppUtil.sPxAPI != null && AppUtil.sPxAPI.isSignedIn() : isSignedInMenuEnabled && (AppUtil.sPxAPI != null && AppUtil.sPxAPI.isSignedIn());
                        if (!isSignedIn) { //when user not signed in
                            // Signed-out target: HomeScreen when the refreshed sign-in flow is on,
                            // the design-one sign-in screen for design one, and SocialLogin for
                            // the rest.
                            if (isnewFeatureEnabled) {
                                Intent intent = new Intent(DrawerActivity.this, HomeScreen.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                                intent.putExtra("title", itemData[4]);
                                startActivity(intent);
                            } else if (isDesignOneEnabled) {
                                Intent intent = new Intent(DrawerActivity.this, SignInSignUpActivityDesign1.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                                intent.putExtra("title", itemData[4]);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(DrawerActivity.this, SocialLogin.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                                intent.putExtra("title", itemData[4]);
                                startActivity(intent);
                            }
                        } else { //when user is signed in
                            // Signed-in order-takeout and design-one users go through
                            // AppUtil.navigateHomeScreen with the position reset; the classic
                            // design opens Home.
                            if (isOrderTakeoutEnabled && isSignedIn) {
                                currentPosition = -1;
                                AppUtil.navigateHomeScreen(DrawerActivity.this);
                            } else if (!isOrderTakeoutEnabled && isSignedIn && isDesignOneEnabled) {
                                currentPosition = -1;
                                AppUtil.navigateHomeScreen(DrawerActivity.this);
                            } else {
                                Intent intent = new Intent(DrawerActivity.this, Home.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                                intent.putExtra("title", itemData[4]);
                                startActivity(intent);
                            }
                        }
                    } else if (itemCommand.equals("referafriend")) {
                        Intent intent = null;
                        // Design one brings the referral screen to front; the classic one reorders
                        // an existing ReferFriend instance to front.
                        if (isDesignOneEnabled) {
                            intent = new Intent(DrawerActivity.this
                                    , ReferFriendActivityDesign1.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        } else {
                            intent = new Intent(DrawerActivity.this
                                    , ReferFriend.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        }
                        intent.putExtra("title", itemData[4]);
                        startActivity(intent);
                    } else if (itemCommand.equals("switch")) {
                        Intent intent = null;
                        // Both designs open SignIn; only the classic one first stores addcard =
                        // true in preferences.
                        if (isDesignOneEnabled) {
                            intent = new Intent(DrawerActivity.this, SignIn.class);
                        } else {
                            AppUtil.saveStringToPrefs(getApplicationContext(), "addcard", "true");
                            intent = new Intent(DrawerActivity.this, SignIn.class);
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        currentPosition = -1;
                        startActivity(intent);
                    } else if (itemCommand.equals("editaccount")) {
                        Intent intent = null;
                        if (isDesignOneEnabled) {
                            intent = new Intent(DrawerActivity.this, EditAccountActivityDesign1.class);
                        } else {
                            intent = new Intent(DrawerActivity.this, EditAccount.class);
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        intent.putExtra("title", itemData[4]);
                        startActivity(intent);
                    } else if (itemCommand.equals("recharge")) {
                        // Recharge runs only when is_recharge_enabled is true;
                        // RetrieveUserInformation then decides which screen opens.
                        if (getResources().getBoolean(R.bool.is_recharge_enabled)) {
                            currentPosition = -1;
                            new RetrieveUserInformation().execute();
                        }
                    } else if (itemCommand.equals("rewardyourself")) {
                        if (isDesignOneEnabled) {
                            Intent intent = new Intent(DrawerActivity.this, RewardYourselfDesign1.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                            intent.putExtra("title", itemData[4]);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(DrawerActivity.this, RewardYourself.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                            intent.putExtra("title", itemData[4]);
                            startActivity(intent);
                        }
                    } else if (itemCommand.equals("notification")) {
                        // In the classic design the notification command opens LocationSettings.
                        if (isDesignOneEnabled) {
                            Intent intent = new Intent(DrawerActivity.this, MobileNotificationDesign1.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            intent.putExtra("title", itemData[4]);
                            currentPosition = -1;
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(DrawerActivity.this, LocationSettings.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            intent.putExtra("title", itemData[4]);
                            currentPosition = -1;
                            startActivity(intent);
                        }
                    } else if (itemCommand.equals("cardsettings")) {
                        // Card settings open only in design one; the intent marks its source as
                        // the drawer.
                        if (isDesignOneEnabled) {
                            Intent intent = new Intent(DrawerActivity.this, CardSettingActivityDesign1.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            intent.putExtra("title", itemData[4]);
                            intent.putExtra("from", "drawer");
                            currentPosition = -1;
                            startActivity(intent);
                        }
                    } else if (itemCommand.equals("privacy")) {
                        currentPosition = -1;
                        // itemData[1] holds the link. resolveActivity checks that some app can
                        // open it before starting; otherwise a "Browser not found" toast is shown.
                        String link = itemData[1];
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                        if (i.resolveActivity(getPackageManager()) != null) {
                            startActivity(i);
                        } else {
                            AppUtil.showToast(DrawerActivity.this, "Browser not found", false);
                        }

                    } else if (itemCommand.equals("myaccount")) {
                        currentPosition = -1;
                        Intent intent = null;
                        // My account opens MyAccountActivityDesign1 in design one and Balance
                        // elsewhere, reordered to front.
                        if (isDesignOneEnabled) {
                            intent = new Intent(DrawerActivity.this, MyAccountActivityDesign1.class);
                        } else {
                            intent = new Intent(DrawerActivity.this, Balance.class);
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("title", itemData[4]);
                        startActivity(intent);
                    } else if (itemCommand.equals("locations") || itemCommand.equals("locationdetail")) {
                        currentPosition = -1;
                        // Order of checks: open dining for signed-in users first, then
                        // order-takeout or design one opening NewOrderActivity by action name,
                        // then the classic location screens.
                        isSignedIn = (AppUtil.sPxAPI != null && AppUtil.sPxAPI.isSignedIn());
                        if (getResources().getBoolean(R.bool.is_open_dining_enabled) && isSignedIn) {
                            // The intent carries only an action built from the package name, so
                            // the platform resolves the target from intent filters.
                            DrawerActivity.this.startActivity(new Intent(DrawerActivity.this.getPackageName() + ".ODOrderTypeActivity"));
                        } else if (isOrderTakeoutEnabled || isDesignOneEnabled) {
                            // Non-guest ordering; the title extra is added only for the locations
                            // command.
                            AppUtil.saveBoolToPrefs(DrawerActivity.this, "isguest", false);
                            Intent intent = new Intent(DrawerActivity.this.getPackageName() + ".NewOrderActivity");
                            if (itemCommand.equals("locations")) {
                                intent.putExtra("title", itemData[4]);
                            }
                            intent.putExtra("from", itemCommand);
                            // isSideDrawerLocationEnable is true for locations and false for
                            // locationdetail.
                            intent.putExtra("isSideDrawerLocationEnable", !itemCommand.equals("locationdetail"));
                            DrawerActivity.this.startActivity(intent);
                        } else if (DrawerActivity.this instanceof LocationsDetails) {
                            Intent intent = new Intent(DrawerActivity.this, LocationsList.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            DrawerActivity.this.startActivity(intent);
                        } else {
                            // Example: a stored locations_tab of 2 opens LocationsMap, 3 opens
                            // LocationsDetails, and anything else, including nothing stored, opens
                            // LocationsList.
                            String locationTab = AppUtil.getStringToPrefs(DrawerActivity.this, "locations_tab");
                            if ("2".equals(locationTab)) {
                                Intent intent = new Intent(DrawerActivity.this, LocationsMap.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                DrawerActivity.this.startActivity(intent);
                            } else if ("3".equals(locationTab)) {
                                Intent intent = new Intent(DrawerActivity.this, LocationsDetails.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                DrawerActivity.this.startActivity(intent);
                            } else {
                                Intent intent = new Intent(DrawerActivity.this, LocationsList.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                DrawerActivity.this.startActivity(intent);
                            }

                        }
                    } else if (itemCommand.equals("locations_guest") || itemCommand.equals("locationdetail_guest")) {
                        // Guest location commands act only with order-takeout on; they set isguest
                        // and pass from as locations or locationdetail, with a title only for the
                        // locations form.
                        if (isOrderTakeoutEnabled) {
                            currentPosition = -1;
                            AppUtil.saveBoolToPrefs(DrawerActivity.this, "isguest", true);
                            Intent intent = new Intent(DrawerActivity.this.getPackageName() + ".NewOrderActivity");
                            if (itemCommand.equals("locations_guest")) {
                                intent.putExtra("from", "locations");
                                intent.putExtra("title", itemData[4]);
                            } else {
                                intent.putExtra("from", "locationdetail");
                            }
                            startActivity(intent);
                        }
                    } else if (itemCommand.equals("orderahead")) {
                        // Order ahead resets the position and goes to the home screen chosen by
                        // AppUtil.navigateHomeScreen.
                        currentPosition = -1;
                        AppUtil.navigateHomeScreen(DrawerActivity.this);
                    } else if (itemCommand.equals("pbmtransactionlist")) {
                        currentPosition = -1;
                        DrawerActivity.this.startActivity(new Intent(DrawerActivity.this, PBMTransactionListActivity.class));
                    } else if (itemCommand.equals("popdeem")) {
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(DrawerActivity.this);
                        // On the first popdeem visit after logout, when Popdeem_LoggedOut is
                        // missing or true, the card number becomes the third-party token if there
                        // is one, and the flag is cleared so later visits skip this.
                        if (preferences.getBoolean("Popdeem_LoggedOut", true)) {
                            if (AppUtil.sPxAPI.getCardNumber() != null) {
                                PopdeemSDK.setThirdPartyToken(AppUtil.sPxAPI.getCardNumber());
                            }
                            preferences.edit().putBoolean("Popdeem_LoggedOut", false).apply();
                        }
                        PopdeemSDK.showHomeFlow(DrawerActivity.this);
                        currentPosition = -1;
                    } else if (itemCommand.contains("url")) {

                        // Commands containing url dispatch on the marker in itemData[5] first,
                        // then on the url type in itemData[2], then on the request type in
                        // itemData[3].
                        String siteUrl = itemData[1];
                        String requestType = itemData[3];
                        String urlType = itemData[2];
                        currentPosition = -1;
                        if (itemData[5].contains("thirdpartysso")) { //for thirdparty sso
                            // A thirdpartysso marker has the form thirdpartysso:index; the text
                            // after the first colon is parsed by AppUtil.parseInt into the SSO
                            // model index. A marker with no colon throws
                            // ArrayIndexOutOfBoundsException here.
                            String[] third = itemData[5].split(":");
                            int self = AppUtil.parseInt(third[1]);
                            if (position >= 0) {
                                MultiThirdPartySSOModel multiThirdPartySSOModel = MultiThirdPartApiDataHandler.GetInstance().findMultiThirdPartySSOModelByPosition(self);
                                // validateOloUrl decides whether the SSO screen opens, using the
                                // model's logged-in and non-logged-in urls and client id.
                                if (AppUtil.validateOloUrl(DrawerActivity.this, true, getResources().getBoolean(R.bool.is_third_party_sso_enabled), multiThirdPartySSOModel.getLoggedUrl(), multiThirdPartySSOModel.getNonLoggedUrl(), "null", multiThirdPartySSOModel.getClientId())) {
                                    Intent intent = new Intent(DrawerActivity.this, OloSSO.class);
                                    // NO_HISTORY keeps the SSO screen out of the back stack once
                                    // the user leaves it, and NEW_TASK starts it as a new task.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                                    intent.putExtra("MultiThiredParySsoApiPositionArg", self);
                                    intent.putExtra("title", itemData[4]);
                                    startActivity(intent);
                                }
                            }
                        } else {
                            // Markers are matched with contains, so a marker holding several of
                            // these words takes the first branch that matches: olo, then ssso,
                            // then msso.
                            if (itemData[5].contains("olo")) { //for OLO

                                // The OLO check takes its flag, urls, redirect and client id from
                                // resources instead of an SSO model.
                                if (AppUtil.validateOloUrl(DrawerActivity.this, true, getResources().getBoolean(R.bool.is_olo_configuration_enabled), getResources().getString(R.string.olo_loggedin_url),
                                        getResources().getString(R.string.olo_non_loggedin_url), getResources().getString(R.string.olo_redirect_uri),
                                        getResources().getString(R.string.olo_sso_client_id))) {
                                    Intent intent = new Intent(DrawerActivity.this, OloSSO.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                                    intent.putExtra("title", itemData[4]);
                                    startActivity(intent);
                                }
                            } else if (itemData[5].contains("ssso")) { //for SSO web
                                Intent callFacebookPage = new Intent(DrawerActivity.this, EmbeddedBrowserWeb.class);
                                callFacebookPage.putExtra("url", siteUrl);
                                callFacebookPage.putExtra("title", itemData[4]);
                                startActivity(callFacebookPage);
                            } else if (itemData[5].contains("msso")) {//for multi SSO
                                Intent intent = new Intent(DrawerActivity.this, MultiSSO.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                                intent.putExtra("title", itemData[4]);
                                startActivity(intent);
                            } else if (urlType.contains("external")) {
                                currentPosition = -1;
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(siteUrl));
                                if (i.resolveActivity(getPackageManager()) != null) {
                                    startActivity(i);
                                } else {
                                    AppUtil.showToast(DrawerActivity.this, "Browser not found", false);
                                }

                            } else if (requestType.equals("video")) {
                                Intent intent = new Intent(DrawerActivity.this, EmbeddedBrowserVideo.class);
                                intent.putExtra("url", siteUrl);
                                intent.putExtra("title", itemData[4]);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(DrawerActivity.this, EmbeddedBrowserWeb.class);
                                intent.putExtra("url", siteUrl);
                                intent.putExtra("title", itemData[4]);
                                startActivity(intent);
                            }
                        }
                    } else if (itemCommand.equals("logout")) {
                        currentPosition = -1;
                        // Logout only asks for confirmation here; logoutMethod runs if the user
                        // agrees.
                        callLogOutDialog();
                    } else if (itemCommand.equals("message")) {
                        // Design one opens MyMessageActivityDesign1 directly; the classic design
                        // runs AccountInfoTask, whose success opens Messages.
                        if (isDesignOneEnabled) {
                            currentPosition = -1;
                            startActivity(new Intent(DrawerActivity.this, MyMessageActivityDesign1.class));
                        } else {
                            messageTask = new AccountInfoTask().execute();
                        }
                    } else if (itemCommand.equals("security")) {
                        // The security command acts only in design one.
                        if (isDesignOneEnabled) {
                            currentPosition = -1;
                            Intent intent = new Intent(DrawerActivity.this, SecurityPageActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                            intent.putExtra("title", itemData[4]);
                            startActivity(intent);
                        }
                    }
                }
            }
            // The drawer closes after every tap that got past the early returns, including
            // repeated taps on the same row.
            mDrawerLayout.closeDrawer(drawerListView);
        }
    }

    /**
     * Entry point to the recharge gate, like the recharge drawer command but without the
     * is_recharge_enabled check or the position reset.
     */
    public void callRecharge() {
        new RetrieveUserInformation().execute();
    }

    /**
     * Compares day of month, month and year of date with the device's current local date, so the
     * time of day does not matter.
     */
    private static boolean isToday(Date date) {
        Calendar c1 = Calendar.getInstance(); // today
        Calendar c2 = Calendar.getInstance();
        c2.setTime(date);

        return (c1.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH) &&
                c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH) &&
                c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR));
    }

    /**
     * Calendar.add rolls the month and year, so on the first day of a month the last day of the
     * previous month counts as yesterday.
     */
    private static boolean isYesterday(Date date) {
        Calendar c1 = Calendar.getInstance(); // today
        Calendar c2 = Calendar.getInstance();
        c2.setTime(date);
        c1.add(Calendar.DATE, -1); // yesterday
        return (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) &&
                c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH) &&
                c1.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Loads the user's messages into the shared list, inserts date-header rows, syncs read state
     * with the local message store and updates the badge through setValue. getMessageApi starts it
     * and stores it in messageTask.
     */
    private class MessageLoaderTask extends AsyncTask<Void, Void, Object> {
        private ProgressDialog progressDialog;
        // Background work is done in doInBackground method

        @Override
        protected Object doInBackground(Void... arg0) {
            // list is the activity's field, so its earlier contents are gone as soon as the task
            // starts, before any result arrives.
            if (list.size() > 0)
                list.clear();

            if (countMinis > 0)
                countMinis = 0;

            try {
                // Nothing is fetched without a token, and the empty list is then returned.
                if (!isCancelled()&&AppUtil.sPxAPI.getTokenInfo()!= null) {
                    JSONObject messageContainer = AppUtil.sPxAPI.getMyMessages(
                            DrawerActivity.this, AppUtil.sPxAPI.getTokenInfo().getUsername());
                    if (messageContainer != null) {
                        // getJSONArray throws JSONException when messages is missing, and that
                        // exception becomes the task result.
                        JSONArray messages = messageContainer.getJSONArray("messages");
                        for (int i = 0; i < messages.length(); i++) {
                            Message message = MessageJSON.fromJSON(messages.getJSONObject(i));
                            list.add(message);
                        }
                    }
                }
            } catch (PxException e) {
                // Exceptions become the result; onPostExecute then skips the grouping and updates
                // the badge from whatever list holds.
                return e;
            } catch (JSONException e) {
                return e;
            }

            return list;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (isDesign1Resource && isGifAvailable) {
                validSelectionDialog.dismiss();
            } else if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            messageTask = null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (isDesign1Resource && isGifAvailable) {
                if (validSelectionDialog != null && validSelectionDialog.isShowing()) {
                    validSelectionDialog.dismiss();
                }
            } else if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            // The header count starts from zero for this result.
            if (countMinis > 0)
                countMinis = 0;

            // Only a non-empty list result gets headers and read-state sync; any other result goes
            // straight to the badge update.
            if (result instanceof List && result != null && ((List) result).size() > 0 && list != null && !list.isEmpty()) {
                // messageList receives a header row (code -1, message TODAY, YESTERDAY or the
                // formatted day) before each new day group, followed by the messages; it then
                // replaces the contents of list.
                List<Message> messageList = new ArrayList<>();
                String dateKey = "";
                for (int j = 0; j < list.size(); j++) {
                    Message msgData = list.get(j);
                    Boolean isDateKeyPresent = false;
                    Message dateContainer = new Message();
                    dateContainer.setCode(-1);
                    try {
                        // Searches messageList for a row whose text equals dateKey, the key left
                        // by the previous message, to learn whether that group's header already
                        // exists. For older dates the message's own formatted day must also equal
                        // dateKey.
                        for (int k = 0; k < messageList.size(); k++) {
                            Message msgDateData = messageList.get(k);

                            if (msgData.getDate() != null) {
                                if (isToday(msgData.getDate()) || isYesterday(msgData.getDate())) {
                                    if (dateKey.equals(msgDateData.getMessage())) {
                                        isDateKeyPresent = true;
                                        break;
                                    }
                                } else {
                                    if (!dateKey.equals("TODAY") && !dateKey.equals("YESTERDAY") && dateKey.equals(msgDateData.getMessage())) {
                                        // Formatting to dd-MM-yyyy and parsing back drops the time
                                        // of day; dd-MMMM-yyyy then spells the month out in the
                                        // default locale.
                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
                                        SimpleDateFormat myFormat = new SimpleDateFormat("dd-MMMM-yyyy");

                                        String dateString = simpleDateFormat.format(msgData.getDate());

                                        try {
                                            String dateTxt = myFormat.format(simpleDateFormat.parse(dateString));
                                            if (dateKey.equals(dateTxt)) {
                                                isDateKeyPresent = true;
                                                break;
                                            }
                                        } catch (ParseException e) {
                                            e.printStackTrace();

                                        }
                                    }

                                }
                            }

                        }
                    } catch (IndexOutOfBoundsException ex) {
                        ex.printStackTrace();
                    }

                    // A new header is added when no key is set yet or the key's header was not
                    // found. Example: for two older messages from the same day, the first adds
                    // that day's header and sets dateKey, and the second finds it with its own day
                    // equal to dateKey, so only its message row is added.
                    if (msgData.getDate() != null) {
                        if ((TextUtils.isEmpty(dateKey) || !isDateKeyPresent) && isToday(msgData.getDate())) {
                            dateContainer.setMessage("TODAY");
                            dateKey = "TODAY";
                            messageList.add(dateContainer);
                            // Each inserted header raises countMinis so the badge can leave it
                            // out.
                            countMinis++;
                        } else if ((TextUtils.isEmpty(dateKey) || !isDateKeyPresent) && isYesterday(msgData.getDate())) {
                            dateContainer.setMessage("YESTERDAY");
                            dateKey = "YESTERDAY";
                            messageList.add(dateContainer);
                            countMinis++;
                        } else if (TextUtils.isEmpty(dateKey) || !isDateKeyPresent) {
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
                            SimpleDateFormat myFormat = new SimpleDateFormat("dd-MMMM-yyyy");
                            String dateString = simpleDateFormat.format(msgData.getDate());
                            try {
                                String dateTxt = myFormat.format(simpleDateFormat.parse(dateString));

                                dateContainer.setMessage(dateTxt);
                                dateKey = dateTxt;
                                messageList.add(dateContainer);
                                countMinis++;
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // header already present: only update the current date key
                            if (msgData.getDate() != null) {
                                if (isToday(msgData.getDate())) {
                                    dateKey = "TODAY";
                                } else if (isYesterday(msgData.getDate())) {
                                    dateKey = "YESTERDAY";
                                } else {
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
                                    SimpleDateFormat myFormat = new SimpleDateFormat("dd-MMMM-yyyy");
                                    String dateString = simpleDateFormat.format(msgData.getDate());
                                    try {
                                        dateKey = myFormat.format(simpleDateFormat.parse(dateString));
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        // Messages without a date are left out of the rebuilt list.
                        messageList.add(msgData);
                    }
                }
                list.clear();
                list.addAll(messageList);

                // getAllMessages returns the locally stored message codes with their read state;
                // rows are matched to them by code as a string.
                final List<MessageCode> messageCode = AppUtil.sPxAPI
                        .getAllMessages(getApplicationContext());
                // When the counts differ, the store is reconciled: if it is empty, every row is
                // stored as unread; otherwise stored codes missing from the list are deleted and
                // list rows missing from the store are added as unread. Header rows take part as
                // well, under code -1.
                if (list.size() != messageCode.size()) {
                    if (messageCode.size() == 0) {
                        for (int i = 0; i < list.size(); i++) {
                            list.get(i).setMessageRead(false);
                            String code = String.valueOf(list.get(i).getCode());
                            AppUtil.sPxAPI.updateMessages(
                                    getApplicationContext(), code,
                                    (false ? 1 : 0));
                        }
                    } else {
                        for (int i = 0; i < messageCode.size(); i++) {
                            boolean deletedCode = true;
                            for (int j = 0; j < list.size(); j++) {
                                String code = String.valueOf(list.get(j)
                                        .getCode());
                                if (code.equals(messageCode.get(i)
                                        .getMessageCode())) {
                                    // A non-zero stored read state marks the row as read.
                                    boolean messageRead = (messageCode.get(i)
                                            .getReadState() != 0) ? true
                                            : false;
                                    list.get(j).setMessageRead(messageRead);
                                    deletedCode = false;
                                    break;
                                } else {
                                    deletedCode = true;
                                }
                            }
                            if (deletedCode) {
                                AppUtil.sPxAPI.deleteMessage(
                                        getApplicationContext(),
                                        messageCode.get(i).getMessageCode());
                            }
                        }
                        for (int j = 0; j < list.size(); j++) {
                            boolean isMessageCodeNotFound = true;
                            String code = String.valueOf(list.get(j).getCode());
                            for (int i = 0; i < messageCode.size(); i++) {

                                if (code.equals(messageCode.get(i)
                                        .getMessageCode())) {
                                    boolean messageRead = (messageCode.get(i)
                                            .getReadState() != 0) ? true
                                            : false;
                                    list.get(j).setMessageRead(messageRead);
                                    isMessageCodeNotFound = false;

                                    break;
                                } else {
                                    isMessageCodeNotFound = true;
                                }

                            }
                            if (isMessageCodeNotFound) {
                                list.get(j).setMessageRead(false);
                                AppUtil.sPxAPI.updateMessages(
                                        getApplicationContext(), code,
                                        (false ? 1 : 0));
                            }

                        }
                    }
                } else {
                    // With equal counts the store is left untouched and only the read states are
                    // copied onto the rows.
                    for (int j = 0; j < list.size(); j++) {
                        String code = String.valueOf(list.get(j).getCode());
                        for (int i = 0; i < messageCode.size(); i++) {
                            if (code.equals(messageCode.get(i).getMessageCode())) {
                                boolean messageRead = (messageCode.get(i)
                                        .getReadState() != 0) ? true : false;
                                list.get(j).setMessageRead(messageRead);
                                break;
                            }
                        }
                    }
                }
            }

            messageTask = null;
            // A non-empty list updates the badge through setValue; otherwise the badge shows 0.
            if (!list.isEmpty()) {
                setValue();
            } else {
                batchIcon.setText("0");
                meassageCount = 0;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!AppUtil.isConnected(DrawerActivity.this)) {
                AppUtil.showToast(DrawerActivity.this, getResources().getString(R.string.not_connected), true);
                this.cancel(true);
            } else {
                // The progress dialog is created once per task object and cannot be dismissed by
                // touch or by back.
                if (progressDialog == null) {
                    progressDialog = AppUtil.showProgressDialog(DrawerActivity.this, R.string.checkin_title_label, R.string.loading_title_label, this);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setCancelable(false);
                }

                // Design one with GIF support shows the shared dialog unless the activity is
                // finishing; the others show this task's dialog if it is not already showing.
                if (isDesign1Resource && isGifAvailable) {
                    if (!DrawerActivity.this.isFinishing()) {
                        validSelectionDialog.show();
                    }
                } else {
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                }
            }
        }
    }

    /**
     * asynchronous Task to get accountInformation of user
     */
    private final class AccountInfoTask extends
            AsyncTask<Void, Void, Object> {

        @Override
        protected Object doInBackground(Void... params) {
            // Returns AccountInformation, an exception, or null when offline or cancelled. A null
            // result reaches the success branch but starts nothing, because accountInformation is
            // then null.
            try {
                if (AppUtil.isConnected(DrawerActivity.this) && !isCancelled()) {
                    return AppUtil.sPxAPI
                            .getAccountInformation(DrawerActivity.this);
                } else {
                    return null;
                }

            } catch (IOException e) {
                return e;
            } catch (PxException e) {
                return e;
            } catch (PxInvalidTokenException e) {
                return e;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (isDesign1Resource && isGifAvailable) {
                validSelectionDialog.dismiss();
            } else if (progressDialog != null) {
                // This task has no dialog field of its own, so it dismisses and clears the
                // activity's progressDialog.
                progressDialog.dismiss();
                progressDialog = null;
            }
            messageTask = null;
        }

        @Override
        protected void onPostExecute(Object response) {
            super.onPostExecute(response);
            try {
                // Dismissal is wrapped so a failure is ignored, and the finally block clears the
                // activity's dialog reference in every case.
                if (isDesign1Resource && isGifAvailable) {
                    validSelectionDialog.dismiss();
                } else if (progressDialog != null && !isDestroyed()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } catch (Exception e) {
            } finally {
                progressDialog = null;
            }
            String statusNew = "";
            // returnAccountStatus is parsed as JSON and its accountStatus value is read; a string
            // that does not parse leaves statusNew empty.
            String requireStatus = AppUtil.sPxAPI.returnAccountStatus();
            try {
                JSONObject jsonn = new JSONObject(requireStatus);
                statusNew = jsonn.optString("accountStatus");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            if (response instanceof IOException) {
                IOException e = (IOException) response;
                AppUtil.showToast(DrawerActivity.this, e.getMessage(), true);
            } else if (response instanceof PxException) {

                // For a PxException, a TERMINATED or SUSPENDED status, matched in upper case,
                // replaces the exception message with a fixed toast; any other status shows the
                // exception message.
                if (statusNew != "") {
                    if (statusNew.toUpperCase().equals("TERMINATED")) {
                        AppUtil.showToast(DrawerActivity.this, "Your account has been terminated", false);
                    } else if (statusNew.toUpperCase().equals("SUSPENDED")) {
                        AppUtil.showToast(DrawerActivity.this, "Your account has been suspended", false);
                    } else {
                        PxException pe = (PxException) response;
                        AppUtil.showToast(DrawerActivity.this, pe.getMessage(), true);
                    }
                } else {
                    PxException pe = (PxException) response;
                    AppUtil.showToast(DrawerActivity.this, pe.getMessage(), true);
                }
            } else if (response instanceof PxInvalidTokenException) {
                // nothing to show
            } else {
                // On success a terminated or suspended status still shows its toast, and Messages
                // is opened anyway when a username is available.
                if (statusNew != "") {
                    if (statusNew.toUpperCase().equals("TERMINATED")) {
                        AppUtil.showToast(DrawerActivity.this, "Your account has been terminated", false);
                    } else if (statusNew.toUpperCase().equals("SUSPENDED")) {
                        AppUtil.showToast(DrawerActivity.this, "Your account has been suspended", false);
                    }
                }
                accountInformation = (AccountInformation) response;
                messageTask = null;

                final Intent mIntent = new Intent(DrawerActivity.this,
                        Messages.class);
                Bundle bundle = new Bundle();
                // Messages opens only when account information with a username was returned; the
                // username travels in the extras bundle.
                if (accountInformation != null && accountInformation.getUsername() != null) {
                    bundle.putString("username", accountInformation.getUsername());
                    mIntent.putExtras(bundle);
                    startActivity(mIntent);
                }
            }
            messageTask = null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (!AppUtil.isConnected(DrawerActivity.this)) {
                AppUtil.showToast(DrawerActivity.this, getResources().getString(R.string.not_connected), true);
                this.cancel(true);
            } else {
                // Throttle: a check within 10 minutes of lastAccountCheck cancels the task.
                // Example: 5 minutes later gives a diff of 300000 ms, below 600000, so it is
                // cancelled; the dialog shown below is then closed by onCancelled.
                if (lastAccountCheck != null) {
                    long currentDate = Calendar.getInstance().getTimeInMillis();
                    long lastCheckedDate = lastAccountCheck.getTimeInMillis();
                    long diff = currentDate - lastCheckedDate;

                    // Don't allow to check for new accounts more than once every 10 minutes.
                    if (diff < 10 * 60 * 1000) {
                        this.cancel(true);
                    }
                }

                if (isDesign1Resource && isGifAvailable) {
                    validSelectionDialog.show();
                } else {
                    // A new dialog is built each time and is shown only while the activity is not
                    // destroyed and showProgress is true.
                    progressDialog = AppUtil.showProgressDialog(DrawerActivity.this, R.string.loading_title_label, R.string.loading_title_label, this);

                    if (!isDestroyed() && showProgress) {
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    }
                }
            }
        }
    }

    /**
     * Fetches the user's names and email and stores them under "userFirstName", "userLastName" and "EmailId", then
     * refreshes the drawer header.
     */
    public class RetrieveUserInformationName extends AsyncTask<Void, Void, Object> {


        @Override
        protected Object doInBackground(Void... arg0) {
            try {
                // Same profile fetch as RetrieveUserInformation, with errors returned as the
                // result instead of thrown.
                return isCancelled() ? null : AppUtil.sPxAPI.getUserInformation(DrawerActivity.this,
                        AppUtil.sPxAPI.getTokenInfo().getUsername());
            } catch (IOException e) {
                return e;
            } catch (PxException e) {
                return e;
            } catch (PxInvalidTokenException e) {
                return e;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            if (result instanceof IOException) {
                final IOException e = (IOException) result;
                AppUtil.showToast(DrawerActivity.this, e.getMessage(), true);
            } else if (result instanceof PxException) {
                final PxException pe = (PxException) result;
                AppUtil.showToast(DrawerActivity.this, pe.getMessage(), true);
            } else if (result instanceof PxInvalidTokenException) {
                // nothing to show
            } else {
                // The first name saved here is what updateUserNameUI shows in the header, with
                // USER as the fallback when it is empty.
                userInformation = (UserInformation) result;
                String firstName = userInformation.getFields().getFirstName();
                String lastname = userInformation.getFields().getLastName();
                AppUtil.saveStringToPrefs(DrawerActivity.this, "userFirstName", firstName);
                AppUtil.saveStringToPrefs(DrawerActivity.this, "userLastName", lastname);
                AppUtil.saveStringToPrefs(DrawerActivity.this, "EmailId", userInformation.getFields().getEmail());
                updateUserNameUI();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The API is built if absent, because doInBackground uses AppUtil.sPxAPI directly.
            if (AppUtil.sPxAPI == null) {
                AppUtil.sPxAPI = AppUtil.makeJalvivioAPI(DrawerActivity.this);
            }
            if (!AppUtil.isConnected(DrawerActivity.this)) {
                AppUtil.showToast(DrawerActivity.this, getResources().getString(R.string.not_connected), true);
                this.cancel(true);
            }
        }
    }


    /**
     * Design one uses the custom delete-style confirmation; the other designs use a non-cancelable
     * AlertDialog with the Holo light dialog theme. Only a yes choice calls logoutMethod.
     */
    public void callLogOutDialog() {
        if (isDesignOneEnabled) {
            CustomDialogModal.newInstance(DrawerActivity.this,"", getString(R.string.logout_title_text), "YES", "NO",
                    CustomDialogModal.DialogType.ALERTDELETE, (which, dialog, msg) -> {
                        if (which == R.id.confirm_yes_btn) {
                            logoutMethod();
                        }
                        dialog.dismiss();
                    });
        } else {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    switch (which){
                        case DialogInterface.BUTTON_POSITIVE:
                            logoutMethod();
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            //No button clicked
                            break;
                    }
                }
            };

            Context context = new ContextThemeWrapper(DrawerActivity.this,android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(getResources().getString(R.string.logout_title_text)).setNegativeButton(getResources().getString(R.string.logout_no_text), dialogClickListener)
                    .setPositiveButton(getResources().getString(R.string.logout_yes_text), dialogClickListener).setCancelable(false);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();

            // Button colors are set after show, because an AlertDialog's buttons exist only once
            // it has been shown.
            if (isOrderTakeoutEnabled) {
                int positiveColor = ContextCompat.getColor(DrawerActivity.this,R.color.theme_one_logout_button_text_color);
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(positiveColor);
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(positiveColor);
            }
        }
    }

    /**
     * Reads what must outlive the preference clear: restaurant and order ids, the gcm checkbox
     * mode and dialog_Shown. If curbStart is set it cancels the trip and unregisters tracking
     * through CSUserSession first; either way it ends in navigateToSignIn.
     */
    public void logoutMethod() {
        String restaurantId = AppUtil.getStringToPrefs(DrawerActivity.this, "restaurantId");
        String orderId = AppUtil.getStringToPrefs(DrawerActivity.this, "orderId");

        // Saving gcm checkbox mode to restore it after the preferences are cleared
        gcmCheckboxMode = AppUtil.getStringToPrefs(DrawerActivity.this, "gcm_checkbox_mode");

        // Saving dialog state to restore it after the preferences are cleared
        SharedPreferences sharedPref = getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);
        dialogShown = sharedPref.getBoolean("dialog_Shown", false);

        if (AppUtil.getBoolToPrefs(DrawerActivity.this, "curbStart")) { //for cancel elvetroPickUp trip
            // The observers subscribe before each request is issued so the result events reach
            // them. Only FAILURE events produce a toast carrying the error code, and stream errors
            // are ignored.
            Observer<Object> onCancelTripObserver = new Observer<Object>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onNext(Object event) {
                    // Success is silent; a failure shows its error.
                    if (((Event) event).status == Status.FAILURE) {
                        AppUtil.showToast(DrawerActivity.this, String.format("Failure in Cancel Trip to site due to: %s", (CSErrorCode) ((Event) event).object), true);
                    }
                }
            };
            CSUserSession.getInstance().getEventBus().getObservable(Path.USER, Type.CANCEL_TRIP).subscribe(onCancelTripObserver);
            // The site identifier is the site prefix resource, an underscore and the saved
            // restaurantId; example: prefix P and restaurant 42 give P_42.
            CSUserSession.getInstance().cancelTripToSiteWithIdentifier(DrawerActivity.this.getResources().getString(R.string.olo_elvetro_site_prefix_value) + "_" + restaurantId, orderId);

            Observer<Object> observer = new Observer<Object>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onNext(Object event) {
                    // Success is silent; a failure shows its error.
                    if (((Event) event).status == Status.FAILURE) {
                        AppUtil.showToast(DrawerActivity.this, String.format("Failure in Unregistering Tracking Identifier due to: %s", (CSErrorCode) ((Event) event).object), true);
                    }
                }
            };
            CSUserSession.getInstance().getEventBus().getObservable(Path.USER, Type.UNREGISTER_TRACKING_ID).subscribe(observer);
            CSUserSession.getInstance().unregisterTrackingIdentifier();
            // The flag is cleared so the next logout does not try to cancel the trip again.
            AppUtil.saveBoolToPrefs(DrawerActivity.this, "curbStart", false);
            navigateToSignIn();
        } else {
            navigateToSignIn();
        }
    }

    /**
     * Clears the default preferences, signs out of the notification, Popdeem and Facebook sessions
     * as applicable, removes local identities and cached card data, restores the values
     * logoutMethod saved, and opens the entry screen chosen by the design flags.
     */
    private void navigateToSignIn() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(DrawerActivity.this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();

        try {
            // When no notification token is cached, an instance id is requested with an empty
            // success listener. The IllegalStateException that FirebaseApp.getInstance throws when
            // Firebase is not initialized is caught.
            if (FirebaseApp.getInstance() != null && TextUtils.isEmpty(AppUtil.getFCMNotificationToken())) {
                if (FirebaseInstanceId.getInstance() != null) {
                    FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, instanceIdResult -> {
                            }
                    );
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        // dialog_Shown lives in the PREFERENCE file, not in the default preferences cleared above;
        // it is written false here and set back to the saved value further down.
        SharedPreferences sp_DialogShown = getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);
        sp_DialogShown.edit().putBoolean("dialog_Shown", false).apply();

        if (getResources().getBoolean(R.bool.popdeem_enable)) {
            // Popdeem logout
            prefs.edit().putBoolean("Popdeem_LoggedOut", true).apply();
            PopdeemSDK.logout(DrawerActivity.this);
        }

        isFingerprintSheetshow = false;
        isLogout = true;
        // The short code for the current card and all stored identities are removed while the API
        // still knows the card number.
        AppUtil.sPxAPI.deleteShortCode(this, AppUtil.sPxAPI.getCardNumber());
        AppUtil.sPxAPI.deleteAllIdenties(this);
        meassageCount = 0;

        // Emptying the picture cache lets the next user's profile picture load in
        // updateUserNameUI.
        AppUtil.saveStringToPrefs(DrawerActivity.this, "cardNumberForPic", "");

        Intent intent;
        // Facebook logout runs only when a current access token exists.
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }

        // Storing gcm checkbox mode
        AppUtil.saveStringToPrefs(DrawerActivity.this, "gcm_checkbox_mode", gcmCheckboxMode);

        // Restoring dialog shown status
        sp_DialogShown = getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);
        sp_DialogShown.edit().putBoolean("dialog_Shown", dialogShown).apply();

        // && binds tighter than ||, so order-takeout alone selects the middle branch. Example:
        // refreshed sign-in off, design one off and order-takeout on open HomeScreen; design one
        // with the refreshed flow also opens HomeScreen; everything else opens SocialLogin.
        if (getResources().getBoolean(R.bool.is_Signin_refresh_enabled) && isDesignOneEnabled) {
            intent = new Intent(DrawerActivity.this, HomeScreen.class);
        } else if (!getResources().getBoolean(R.bool.is_Signin_refresh_enabled) && isDesignOneEnabled || isOrderTakeoutEnabled) {
            intent = new Intent(DrawerActivity.this, isDesignOneEnabled ? SignInSignUpActivityDesign1.class : HomeScreen.class);
        } else {
            intent = new Intent(DrawerActivity.this, SocialLogin.class);
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // finishAffinity then finishes this activity and those below it in the task that share its
        // affinity, so back does not return to signed-in screens.
        ActivityCompat.finishAffinity(DrawerActivity.this);
    }

    /**
     * Asks the API to send a verification email. An exception shows its message, a non-empty
     * String is the address and is appended to the sent-email prefix in a toast, and null or an
     * empty string shows nothing.
     */
    private final class EmailVerificationTask extends AsyncTask<Void, Void, Object> {
        @Override
        protected Object doInBackground(Void... arg0) {
            try {
                return AppUtil.sPxAPI.sendVerificationEmail(DrawerActivity.this,
                        AppUtil.sPxAPI.getTokenInfo().getUsername());
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object response) {
            super.onPostExecute(response);

            if (response == null) {
                return;
            } else if (response instanceof Exception) {
                Exception ke = (Exception) response;
                AppUtil.showToast(DrawerActivity.this, ke.getMessage(), true);
            } else if (response instanceof String) {
                String emailToConfirm = (String) response;

                if (!emailToConfirm.equals("")) {
                    AppUtil.showToast(
                            DrawerActivity.this,
                            getString(R.string.recharge_unverified_email_sent_email_prefix)
                                    .trim()
                                    + " "
                                    + emailToConfirm, true);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Offline cancels with a toast; otherwise a sending-email toast appears before the
            // request starts.
            if (!AppUtil.isConnected(DrawerActivity.this)) {
                AppUtil.showToast(DrawerActivity.this, getResources().getString(R.string.not_connected), true);
                this.cancel(true);
            } else {
                AppUtil.showToast(
                        DrawerActivity.this,
                        getResources().getString(
                                R.string.recharge_notification_sending_email), true);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // drawerToggle is created by loadMenu during onCreate, so it exists by the time these
        // callbacks run.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Called after any restored state is applied, so the indicator matches the drawer's
        // restored open or closed state.
        drawerToggle.syncState();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Starts MessageLoaderTask only for a signed-in user whose token has a username, using the
     * cached isSignedIn instead of a fresh API check.
     */
    public void getMessageApi() {
        if (isSignedIn && AppUtil.sPxAPI.getTokenInfo() != null && AppUtil.sPxAPI.getTokenInfo().getUsername() != null) {
            messageTask = new MessageLoaderTask().execute();
        }
    }

    public void clearHomeAdapterInstance() {
    }

    /**
     * Badge count: list entries minus header rows, or, in design one with unread messages, the
     * unread count minus header rows. Three or more digits show max_message_count instead.
     * Example: 7 rows with 2 headers give 5; 102 rows with 1 header give 101, so the max text is
     * shown.
     */
    public void setValue() {
        if (isDesignOneEnabled) {
            if (AppUtil.sPxAPI.getUnreadMessageCount(DrawerActivity.this) == 0) {
                meassageCount = list.size() - countMinis;
                if (String.valueOf(meassageCount).length() > 2) {
                    batchIcon.setText(getResources().getString(R.string.max_message_count));
                } else {
                    batchIcon.setText(meassageCount + "");
                }

                navAdapter.notifyDataSetChanged();
            } else {
                meassageCount = AppUtil.sPxAPI.getUnreadMessageCount(DrawerActivity.this) - countMinis;
                if (String.valueOf(meassageCount).length() > 2) {
                    batchIcon.setText(getResources().getString(R.string.max_message_count));
                } else {
                    batchIcon.setText(meassageCount + "");
                }
            }
        } else {
            meassageCount = list.size() - countMinis;
            if (String.valueOf(meassageCount).length() > 2) {
                batchIcon.setText(getResources().getString(R.string.max_message_count));
            } else {
                batchIcon.setText(meassageCount + "");
            }
        }

        // The adapter is notified so the drawer rows redraw after the count changes.
        navAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The API is serialized into the state bundle, and onCreate reads it back on recreation.
        outState.putSerializable(IntentExtraKeys.PXCONTEXT_EXTRA,
                AppUtil.sPxAPI);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isActivityVisible tracks whether the activity is between onResume and onPause.
        isActivityVisible = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivityVisible = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes taps on the home or app icon; any other item goes to the platform
        // handler.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        int id = item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Builds SSO models from the third_party_sso typed arrays, read in the model's order: icon,
     * name, logged-in url, non-logged-in url.
     */
    @SuppressLint("ResourceType")
    public void thirdPartyUserDefine() {
        int countRequired;
        int length = getResources().getInteger(R.integer.third_party_sso_list_size);
        String type = "third_party_sso";
        List<TypedArray> typedArrayList = AppUtil.getMultiTypedArray(this, type);
        // countRequired is the smaller of the configured list size and the arrays found. Example:
        // size 3 with 2 arrays reads 2; size 1 with 2 arrays reads 1.
        if (length > typedArrayList.size()) {
            countRequired = typedArrayList.size();
        } else {
            countRequired = length;
        }
        for (int i = 0; i < countRequired; i++) {
            TypedArray typedArray = typedArrayList.get(i);

            String iconResId = typedArray.getString(0);
            String nameResId = typedArray.getString(1);
            String loggedInUrl = typedArray.getString(2);
            String nonLoggedInUrl = typedArray.getString(3);

            MultiThirdPartySSOModel thirdPartySSOModel = new MultiThirdPartySSOModel(iconResId, nameResId, loggedInUrl, nonLoggedInUrl);

            thirdPartySsoModels.add(thirdPartySSOModel);
        }
    }

    /**
     * Refreshes the header from cached data: the first name, or USER when empty, into
     * cardNumberText, the card number into oloCardNumberText for design one, and the profile
     * picture.
     */
    public void updateUserNameUI() {
        String firstName = AppUtil.getStringToPrefs(DrawerActivity.this,"userFirstName");
        if(TextUtils.isEmpty(firstName) || firstName.isEmpty()) {
            firstName = "USER";
        }
        cardNumberText.setText(firstName);

        try {
            // Card number source follows isEnroll; exceptions are printed and leave cardNumber
            // unchanged.
            if (isEnroll) {
                if (AppUtil.sPxAPI != null)
                    cardNumber = AppUtil.sPxAPI.getLastRegCardnumber();
            } else {
                cardNumber = AppUtil.sPxAPI.getCardNumber();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isDesignOneEnabled) {
            oloCardNumberText.setText(cardNumber);
        }

        facebookProfileId = AppUtil.getStringToPrefs(DrawerActivity.this, "user_ID");
        if (!TextUtils.isEmpty(facebookProfileId)) {
            cachedPicCardNumber = AppUtil.getStringToPrefs(DrawerActivity.this, "cardNumberForPic");
            // Example: with an empty cache the picture loads and card A is cached; later, with
            // card B, the cache still holds A, so the default avatar shows until logout empties
            // the cache.
            if (TextUtils.isEmpty(cachedPicCardNumber) || cachedPicCardNumber.equals(AppUtil.sPxAPI.getCardNumber())) {
                Transformation transformations = new RoundedTransformationBuilder().cornerRadiusDp(30).oval(true).build();
                Picasso.with(this)
                        .load("https://graph.facebook.com/" + facebookProfileId + "/picture?type=large")
                        .transform(transformations)
                        .error(R.drawable.slide_avatar_icon)
                        .into(profileImage);

                AppUtil.saveStringToPrefs(DrawerActivity.this, "cardNumberForPic", AppUtil.sPxAPI.getCardNumber());
            } else {
                profileImage.setImageDrawable(getResources().getDrawable(R.drawable.slide_avatar_icon));
            }
        } else {
            profileImage.setImageDrawable(getResources().getDrawable(R.drawable.slide_avatar_icon));
        }
    }

    //////Typeface And Fonts
    public Typeface primaryTypeface, secondaryTypeface, headerTypeFace;
    /**
     * These streams only probe whether each font asset exists; onCreate closes them right after
     * opening.
     */
    public InputStream isStreamPrimary, isStreamSecondary, headerStreamSecondary;
    public int screenHeight, screenWidth;

    /**
     * Read in onCreate from order_takeout_navigation_drawer_enable, the same flag as
     * isOrderTakeoutEnabled; it gates the header font and the menu descriptions.
     */
    public boolean isOloEnabled;
    public boolean isnewFeatureEnabled = false;
    /**
     * Set in onCreate; together with isDesignOneEnabled it selects between the classic and the
     * newer drawer, header and navigation behavior.
     */
    private boolean isOrderTakeoutEnabled = false;
    public boolean isDesignOneEnabled = false;

}
