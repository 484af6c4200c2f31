/*
 * Shows the signed-in user's balances as an expandable list, with each balance's expiring amounts
 * as child rows, and links out to messages, recharge, rewards, ordering and location screens.
 * Network work runs as AsyncTasks that pass through taskQueue one at a time: runQueue starts the
 * next task only while currentTask is null, and the onPostExecute of each queued task type clears
 * currentTask and calls runQueue again. onCreate queues the payment-config fetch, and each resume
 * or pull-to-refresh queues a messages fetch followed by an account fetch, whose result rebuilds
 * the list through addBalance. A messages result with an unseen survey queues a survey-details
 * task, and the account result may show a rating prompt and then ask for location permission to
 * start geofencing.
 */
package com.jalvivio.client.android.app.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jalvivio.client.android.api.AccountInformation;
import com.jalvivio.client.android.api.Expiration;
import com.jalvivio.client.android.api.Message;
import com.jalvivio.client.android.api.PaymentConfig;
import com.jalvivio.client.android.api.JalvivioAPI;
import com.jalvivio.client.android.api.SurveyDetails;
import com.jalvivio.client.android.api.UserInformation;
import com.jalvivio.client.android.api.exception.PxException;
import com.jalvivio.client.android.api.exception.PxInvalidTokenException;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.common.MultiThirdPartApiDataHandler;
import com.jalvivio.client.android.app.common.MultiThirdPartySSOModel;
import com.jalvivio.client.android.app.constants.IntentExtraKeys;
import com.jalvivio.client.android.app.util.AppUtil;
import com.jalvivio.client.android.app.util.CustomDialogModal;
import com.jalvivio.client.android.app.util.DialogClickListner;
import com.jalvivio.client.android.app.util.WorkQueue;
import com.jalvivio.client.android.json.MessageJSON;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds on DrawerActivity, whose fields such as titleTextView, frameLayout, currentPosition,
 * isRechargeItem and isSwitchItem are used here without being declared in this class, and receives
 * pull-to-refresh callbacks through onRefresh.
 */
@SuppressLint("NewApi")
public class Balance extends DrawerActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Request code passed to requestPermissions for the location permissions;
     * onRequestPermissionsResult acts only on results that carry this code.
     */
    public static final int MULTIPLE_PERMISSIONS = 10;
    private static final String logTag = "Balance";
    /**
     * Static, so the throttle windows are shared by every Balance instance; MessagesTask and
     * AccountInfoTask cancel themselves when these hold a time less than 3 or 10 minutes old.
     */
    private static Calendar lastMessagesFetch;
    private static Calendar lastAccountFetch;
    private ToggleButton accountButton;
    /**
     * Group rows for the adapter, one map per balance with NAME and BALANCE keys; it must stay
     * index-aligned with groupChildren because the adapter reads both by group position.
     */
    private final List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
    /**
     * Child rows for each group, each a list of maps holding one EXPIRATION text; addBalance
     * appends exactly one list per group, even an empty one.
     */
    private final List<List<Map<String, String>>> groupChildren = new ArrayList<List<Map<String, String>>>();
    ExpandableListView expandableList;
    private ProgressDialog accountProgressDialog;
    private ProgressDialog userProgressDialog;
    /**
     * Counts PaymentConfigTask re-queues; kept on the activity because every retry is a new task
     * instance.
     */
    private int retryCount = 0;
    private AccountInformation accountInformation;
    private UserInformation userInformation = null;
    /**
     * The queued task now running; null means runQueue may start the next one, so every completion
     * path must reset it.
     */
    private AsyncTask<Void, Void, Object> currentTask;

    /**
     * FIFO of pending tasks, drained one at a time by runQueue so account, message and survey
     * fetches never overlap each other.
     */
    private WorkQueue<AsyncTask<Void, Void, Object>> taskQueue;

    private SimpleExpandableListAdapter listAdapter;
    /**
     * Set on back press so a refresh still waiting in its 5-second delay does not queue new
     * fetches.
     */
    private boolean backPressed = false;
    private boolean geofenceEnabled = false;
    private boolean refreshPending = false;

    /**
     * Keeps the rating prompt to once per activity instance; both the survey path and the account
     * path check and set it.
     */
    private boolean rateDialogShown = false;
    SwipeRefreshLayout swipeContainer;
    int launchCounter = 0;
    /**
     * Group positions of the stored-value and reward balances, or -1 when absent; the group-expand
     * listener uses them to turn a tap into an action.
     */
    int storedValueGroupIndex = -1;
    int rewardGroupIndex = -1;
    /**
     * Copies taken in onPause so that a resume caused only by the permission dialog can restore
     * the indices without reloading.
     */
    private int pausedStoredValueGroupIndex = -1;
    private int pausedRewardGroupIndex = -1;
    /**
     * Position the next addBalance call will give its group; it must be reset to 0 before the
     * groups are rebuilt.
     */
    private int balanceCount = 0;

    /**
     * True while a survey is pending or being shown; the account path then skips its own rating
     * prompt.
     */
    private boolean surveyNeeded = false;
    private SurveyDetails surveyDetails;
    /**
     * Cleared in onPause and set in onResume; progress dialogs are shown only while it is true.
     */
    private boolean resumed = true;

    /**
     * Coarse comes first, and onRequestPermissionsResult reads only grantResults[0], so the coarse
     * grant decides whether geofencing starts.
     */
    String[] locationPermissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    /**
     * Set when the permission result arrives so the following onResume knows it was caused by the
     * system dialog and skips the reload.
     */
    boolean permissionRequested = false;

    /**
     * Together with isDesign1Enabled, chooses between the shared validSelectionDialog and the
     * per-task ProgressDialogs as the loading indicator.
     */
    boolean gifAvailable;
    Dialog validSelectionDialog;
    boolean isDesign1Enabled;

    /**
     * Popup built from account_context_menu in initialUISetup.
     */
    private PopupWindow popupWindow;
    private View popupView;

    /**
     * Appends one balance as a group plus its expiration children, updating the stored-value and
     * reward indices from the group position; a null balance is skipped and takes no position.
     */
    private void addBalance(com.jalvivio.client.android.api.Balance balance) {
        if (balance == null)
            return;

        // The group is added before it is filled, so its position equals balanceCount at this
        // point.
        Map<String, String> group = new HashMap<String, String>();
        groups.add(group);
        group.put("BALANCE", balance.getBalance().toString());
        // Uses the long name when present and non-empty, otherwise the short name; the name is
        // also what the stored-value match below compares.
        group.put("NAME", balance.getLongName() != null && !balance.getLongName().isEmpty() ? balance.getLongName() : balance.getName());
        // An exact match on the name marks the stored-value group, and the index is set to 0
        // rather than to balanceCount; the expand listener likewise collapses group 0.
        if (group.get("NAME").contentEquals("Stored Value")) {
            storedValueGroupIndex = 0;
        }
        // The reward group is found by wallet code from resources; when the resource check fails
        // the index is cleared to -1.
        if (getResources().getString(R.string.reward_yourself_points_walletcode) != null && getResources().getString(R.string.reward_yourself_points_walletcode) != "") {
            // String.valueOf turns the wallet code into text so it can be compared with the
            // resource string; for example, a resource of "12" matches a wallet code of 12.
            if (String.valueOf(balance.getWalletCode()).equals(getResources().getString(R.string.reward_yourself_points_walletcode))) {
                rewardGroupIndex = balanceCount;
            }
        } else {
            rewardGroupIndex = -1;
        }
        // Advanced for every non-null balance, matched or not, so later balances get the next
        // position.
        ++balanceCount;
        // Each expiration becomes one child row; a null list leaves the group with no children.
        List<Expiration> expirations = balance.getExpirations();
        List<Map<String, String>> children = new ArrayList<Map<String, String>>();
        if (expirations != null) {
            for (Expiration expiration : expirations) {
                Map<String, String> child = new HashMap<String, String>();
                children.add(child);
                BigDecimal balanceValue = expiration.getAmount();
                String expireDate = expiration.getExpirationDate().toString();
                // The verb ending depends on the amount: amounts above 1 give "5 expire on
                // <date>", while 1 or less give "1 expires on <date>".
                String pluralSuffix = "s";
                if (balanceValue.compareTo(new BigDecimal(1)) > 0)
                    pluralSuffix = "";
                child.put("EXPIRATION",
                        balanceValue.toString() + " expire" + pluralSuffix + " on " + expireDate);
            }
        }
        // Added even when empty so groupChildren has one entry per group, as the adapter requires.
        groupChildren.add(children);
    }

    /**
     * Normalizes a date string by parsing and reformatting it with the same pattern in the device
     * time zone; a null or unparseable input gives an empty string.
     */
    private static String reformatDate(String oldDateString, SimpleDateFormat newFormatter) {
        String newDateString = "";
        // Changes the time zone of the formatter the caller passed in, so later parse and format
        // calls by the caller use the default zone too.
        newFormatter.setTimeZone(TimeZone.getDefault());
        if (oldDateString != null) {
            try {
                // Parsing and formatting with one pattern reproduces the same layout; the gain is
                // that the result is known to be parseable by that formatter.
                newDateString = newFormatter.format(newFormatter.parse(oldDateString));
            } catch (ParseException pe) {
                pe.printStackTrace();
            }
        }
        return newDateString;
    }

    /**
     * Inflates the balance layout into the drawer frame and wires the bottom-bar and messages
     * buttons; onCreate calls it before anything uses accountButton or the list.
     */
    public void initialUISetup() {
        currentPosition = -1;
        // The balance layout's own top bar is hidden, and the title goes to the inherited
        // titleTextView instead.
        View mainIn = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.balance, null, false);
        RelativeLayout topBar = (RelativeLayout) mainIn.findViewById(R.id.balance_topbar);
        topBar.setVisibility(View.GONE);
        String title = null;
        // A "title" extra overrides the screen title; missing or empty falls back to
        // balance_title.
        if (getIntent() != null)
            title = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(title))
            title = getString(R.string.balance_title);
        titleTextView.setText(title);
        // Inserted at index 0 so the inflated content sits beneath any views already in
        // frameLayout.
        frameLayout.addView(mainIn, 0);

        // The bottom bar is hidden by default in the layout and is shown only when the flag is
        // set.
        if (getResources().getBoolean(R.bool.is_bottombar_button_enabled)) {
            LinearLayout bottombar = (LinearLayout) findViewById(R.id.bottombar);
            bottombar.setVisibility(View.VISIBLE);
        }

        // Replaces webViewState with the "loadWebview" bundle whenever the intent has any extras;
        // a missing bundle extra leaves it null.
        if (getIntent().getExtras() != null) {
            webViewState = null;
            webViewState = getIntent().getBundleExtra("loadWebview");
        }
        // The tier row is hidden unless tiers are enabled, though its text is still set after each
        // account load.
        Boolean isTierEnabled = Boolean.valueOf(getResources().getBoolean(R.bool.is_tier_enabled));
        if (!(isTierEnabled)) {
            View tierLayout = findViewById(R.id.tier_layout);
            tierLayout.setVisibility(View.GONE);
        }

        ((Button) findViewById(R.id.homebtn)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // CLEAR_TOP removes activities above an existing Home, and REORDER_TO_FRONT brings
                // that instance forward instead of stacking a new one.
                startActivity(new Intent(Balance.this, Home.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
            }
        });

        ((Button) findViewById(R.id.locationbtn)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The saved tab picks the screen: "2" opens the map, "3" the details view, and any
                // other value, null included, opens the list.
                String tabPos = AppUtil.getStringToPrefs(Balance.this, "locations_tab");
                Intent LocIntent;
                if ("2".equals(tabPos))
                    LocIntent = new Intent(Balance.this, LocationsMap.class);
                else if ("3".equals(tabPos))
                    LocIntent = new Intent(Balance.this, LocationsDetails.class);
                else
                    LocIntent = new Intent(Balance.this, LocationsList.class);
                startActivity(LocIntent
                        .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
            }
        });

        // runQueue and onResume press it, so it must be assigned before either runs.
        accountButton = (ToggleButton) findViewById(R.id.accountbtn);
        // Kept pressed and unclickable so this button always shows the current screen as selected.
        accountButton.setPressed(true);
        accountButton.setClickable(false);

        Boolean isThirdPartySsoEnabled = new Boolean(
                getResources().getBoolean(R.bool.is_third_party_sso_enabled));

        Button btnReward = (Button) findViewById(R.id.tgRewardYourself);

        // One bottom-bar slot, filled by the first enabled choice: rewards button, then
        // third-party sign-on, then Olo sign-on, then the embedded browser.
        if (getResources().getBoolean(R.bool.is_bottombar_rewards_button_enabled)) {
            btnReward.setVisibility(View.VISIBLE);

            btnReward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Balance.this, RewardYourself.class)
                            .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                }
            });
        } else if (isThirdPartySsoEnabled) {

            Button thirdPartySsoBtn = (Button) findViewById(R.id.btnThirdPartySso);
            thirdPartySsoBtn.setVisibility(View.VISIBLE);
            thirdPartySsoBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The sign-on model is looked up by the configured position, and the same
                    // position goes to OloSSO as an extra.
                    int thirdPartySsoApiPosition = AppUtil.parseInt(getResources()
                            .getString(R.string.bottom_bar_third_party_sso_index_position));
                    MultiThirdPartySSOModel model = MultiThirdPartApiDataHandler.GetInstance()
                            .findMultiThirdPartySSOModelByPosition(thirdPartySsoApiPosition);

                    Boolean validationResult = AppUtil.validateOloUrl(Balance.this,
                            true, getResources().getBoolean(R.bool.is_third_party_sso_enabled),
                            model.getLoggedUrl(), model.getNonLoggedUrl(), "null",
                            model.getClientId());
                    // The sign-on screen opens only when AppUtil.validateOloUrl accepts the
                    // configured URLs and client id.
                    if (validationResult) {
                        Intent intent = new Intent(Balance.this, OloSSO.class);
                        // NO_HISTORY keeps the sign-on screen off the back stack once the user
                        // leaves it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                                | Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        intent.putExtra("MultiThiredParySsoApiPositionArg",
                                thirdPartySsoApiPosition);
                        startActivity(intent);
                    }
                }
            });

        } else {

            Button btnEmbeddedBrowser = (Button) findViewById(R.id.embeddedbrowserbtn);
            Boolean isEmbeddedBrowserEnabled = getResources().getBoolean(R.bool.embedded_browser_enabled);
            Boolean isOloEnabled = getResources().getBoolean(R.bool.is_olo_configuration_enabled);
            Button btnOloSSO = (Button) findViewById(R.id.olossobtn);

            if (isOloEnabled) {
                btnOloSSO.setVisibility(View.VISIBLE);
                btnOloSSO.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Boolean validationResult = AppUtil.validateOloUrl(Balance.this, true, getResources().getBoolean(R.bool.is_olo_configuration_enabled), getResources().getString(R.string.olo_loggedin_url), getResources().getString(R.string.olo_non_loggedin_url), getResources().getString(R.string.olo_redirect_uri), getResources().getString(R.string.olo_sso_client_id));
                        if (validationResult) {
                            // dash_index is cleared before leaving for the ordering screen; the
                            // embedded-browser path does the same.
                            AppUtil.saveStringToPrefs(getApplicationContext(), "dash_index", null);
                            Intent intent = new Intent(Balance.this, OloSSO.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(intent);
                        }
                    }
                });
            } else if (isEmbeddedBrowserEnabled) {
                btnEmbeddedBrowser.setVisibility(View.VISIBLE);
                btnEmbeddedBrowser.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AppUtil.saveStringToPrefs(getApplicationContext(), "dash_index", null);
                        URLValidation urlValidation = new URLValidation(Balance.this);
                        // With several sign-on targets configured, MultiSSO opens with no URL
                        // check; otherwise URLValidation must pass before the embedded browser
                        // opens.
                        if (getResources().getBoolean(R.bool.is_multisso_configured)) {
                            Intent intent = new Intent(Balance.this, MultiSSO.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(intent);
                        } else {
                            Boolean validationResult = urlValidation.validateUrl();
                            if (validationResult) {
                                Intent launchEBIntent = new Intent(Balance.this,
                                        EmbeddedBrowser.class)
                                        .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                startActivity(launchEBIntent);
                            }
                        }
                    }
                });

            }
        }

        // The popup is focusable (last argument true), so it takes touch input and is dismissed by
        // touches outside it.
        popupView = getLayoutInflater().inflate(R.layout.account_context_menu, null);
        popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                popupWindow.dismiss();
            }
        });

        ((Button) findViewById(R.id.messages_button)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The messages screen opens only once an account has loaded with a username, which
                // it receives as the "username" extra; before that the tap does nothing.
                Intent intent = new Intent(Balance.this, Messages.class);
                Bundle bundle = new Bundle();
                if (accountInformation != null)
                    if (accountInformation.getUsername() != null) {
                        bundle.putString("username", accountInformation
                                .getUsername());
                        intent.putExtras(bundle);

                        startActivity(intent);
                    }
            }

        });

    }

    @Override
    public void onBackPressed() {
        // Marks the exit so a delayed refresh does nothing, and interrupts the running queued task
        // before leaving.
        backPressed = true;
        if (currentTask != null)
            currentTask.cancel(true);
        super.onBackPressed();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Every configuration change forces portrait orientation again.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracks launches for the rating prompt, restores the API client, builds the UI and the
        // list adapter, and starts the payment-config fetch; the messages and account fetches are
        // queued by onResume.
        super.onCreate(savedInstanceState);

        // Launch tracking: a first install or a new versionCode sets counter to 1 and
        // launchCounter to 0, so the prompt cannot show on that launch; the next launch of the
        // same version reads counter 1, and the prompt checks need launchCounter == 1.
        if (getResources().getBoolean(R.bool.is_default_rate_app_enabled)) {
            int versionCode = 0;
            try {
                // If the package lookup fails, versionCode stays 0 and that value is saved.
                versionCode = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }


            // Both keys missing means no launch has been recorded yet.
            if (AppUtil.getStringToPrefs(getApplicationContext(), "currentVersion") == null && AppUtil.getStringToPrefs(getApplicationContext(), "previousVersion") == null) {
                // Very first launch of the application

                AppUtil.saveStringToPrefs(getApplicationContext(), "currentVersion", String.valueOf(versionCode));
                AppUtil.saveStringToPrefs(getApplicationContext(), "previousVersion", String.valueOf(versionCode));
                AppUtil.saveStringToPrefs(getApplicationContext(), "shouldShowAlert", "true");
                launchCounter = 0;
                AppUtil.saveIntegerToPrefs(getApplicationContext(), "counter", 1);

            } else {

                // currentVersion is written before the compare, so the compare sets this build's
                // code against previousVersion.
                AppUtil.saveStringToPrefs(getApplicationContext(), "currentVersion", String.valueOf(versionCode));

                if (!(AppUtil.getStringToPrefs(getApplicationContext(), "currentVersion").equals(AppUtil.getStringToPrefs(getApplicationContext(), "previousVersion")))) {

                    // The application is upgraded version

                    AppUtil.saveStringToPrefs(getApplicationContext(), "shouldShowAlert", "true");
                    launchCounter = 0;
                    AppUtil.saveIntegerToPrefs(getApplicationContext(), "counter", 1);
                    AppUtil.saveStringToPrefs(getApplicationContext(), "previousVersion", String.valueOf(versionCode));

                } else {

                    // A stored counter of 0 re-arms the alert and writes 1, but launchCounter
                    // stays 0 for this launch.
                    launchCounter = AppUtil.getIntegerToPrefs(getApplicationContext(), "counter");

                    if (launchCounter == 0) {
                        AppUtil.saveStringToPrefs(getApplicationContext(), "shouldShowAlert", "true");
                        AppUtil.saveIntegerToPrefs(getApplicationContext(), "counter", 1);
                    }
                }
            }
        }


        // Created before runQueue can be called.
        taskQueue = new WorkQueue<AsyncTask<Void, Void, Object>>();
        // The API client goes into the saved state (see onSaveInstanceState), so a recreated
        // activity restores it into AppUtil.sPxAPI before any task uses it.
        if (savedInstanceState != null
                && savedInstanceState.containsKey(IntentExtraKeys.PXCONTEXT_EXTRA)) {
            AppUtil.sPxAPI = (JalvivioAPI) savedInstanceState.getSerializable(IntentExtraKeys.PXCONTEXT_EXTRA);
        }

        initialUISetup();
        // Queued before runQueue, so the payment-config fetch runs first; onResume then queues the
        // messages and account fetches behind it.
        taskQueue.add(new PaymentConfigTask());
        // swipeContainer must be set before any refresh or scroll callback, since both use it.
        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeContainer.setOnRefreshListener(this);
        swipeContainer.setColorScheme(android.R.color.black,
                android.R.color.white,
                android.R.color.darker_gray,
                android.R.color.black);

        runQueue();
        // The adapter holds the same groups and groupChildren lists that AccountInfoTask clears
        // and refills, so notifyDataSetChanged is enough to show new data.
        listAdapter = new SimpleExpandableListAdapter(Balance.this, groups,
                R.layout.points_item, new String[]{"NAME", "BALANCE"},
                new int[]{R.id.points_name, R.id.points_balance}, groupChildren,
                R.layout.expiration_item, new String[]{"EXPIRATION"},
                new int[]{R.id.expiration});

        expandableList = (ExpandableListView) findViewById(android.R.id.list);
        expandableList.setAdapter(listAdapter);
        expandableList
                .setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                    public void onGroupExpand(int groupPosition) {

                        // Expanding the stored-value group immediately collapses it and, when
                        // recharge applies, fetches user info so the recharge flow can check the
                        // email first.
                        if (storedValueGroupIndex >= 0 && groupPosition == storedValueGroupIndex) {
                            expandableList.collapseGroup(0);
                            if (isRechargeItem) {
                                UserInfoTask usrInfo = new UserInfoTask();
                                // Started directly rather than through taskQueue, so it can run
                                // alongside a queued task.
                                usrInfo.execute();
                            }
                        }
                        // Expanding the reward group collapses it again and opens RewardYourself
                        // only when the flag allows it.
                        if (rewardGroupIndex >= 0 && groupPosition == rewardGroupIndex) {
                            expandableList.collapseGroup(rewardGroupIndex);
                            if (getResources().getBoolean(R.bool.is_rewardyourself_enabled_through_myaccount)) {
                                Intent intent = new Intent(Balance.this, RewardYourself.class)
                                        .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                startActivity(intent);
                            }
                        }
                    }
                });

        expandableList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // The pull gesture is enabled only when the first visible row's top is not above
                // the list's top edge; an empty list counts as 0 and stays enabled.
                int topRowVerticalPosition = (expandableList == null || expandableList.getChildCount() == 0) ?
                        0 : expandableList.getChildAt(0).getTop();
                swipeContainer.setEnabled(topRowVerticalPosition >= 0);
            }
        });

        // Read once at creation; the loading-indicator choices in onPause and in the tasks depend
        // on these values.
        gifAvailable = AppUtil.isGifAvaialble(this);
        isDesign1Enabled = getResources().getBoolean(R.bool.is_design1_enabled);
        validSelectionDialog =  AppUtil.showValidSelectionDialog(this);
    }

    @Override
    public void onPause() {
        // From here until onResume, tasks create progress dialogs without showing them.
        resumed = false;
       // Only the dialogs in use are dismissed; ProgressDialog fields are cleared so onPostExecute
       // finds nothing to dismiss.
       if (isDesign1Enabled && gifAvailable && validSelectionDialog.isShowing()) {
            validSelectionDialog.dismiss();
       }else {
           if (accountProgressDialog != null && accountProgressDialog.isShowing()) {
               accountProgressDialog.dismiss();
               accountProgressDialog = null;
           }
           if (userProgressDialog != null && userProgressDialog.isShowing()) {
               userProgressDialog.dismiss();
               userProgressDialog = null;
           }
       }
        super.onPause();
        // Indices are cleared so that a stale group position does nothing while paused;
        // addBalance rebuilds them, or a resume without a reload restores them.
        pausedStoredValueGroupIndex = storedValueGroupIndex;
        pausedRewardGroupIndex = rewardGroupIndex;
        storedValueGroupIndex = -1;
        rewardGroupIndex = -1;
    }

    @Override
    public void onRefresh() {
        // Waits 5000 ms, then stops the spinner and queues a messages fetch and an account fetch
        // unless the user has pressed back.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(false);
                // Cleared so a tap during the reload does nothing; the account result rebuilds it
                // through addBalance.
                storedValueGroupIndex = -1;
                if (!backPressed) {
                    taskQueue.add(new MessagesTask());
                    taskQueue.add(new AccountInfoTask());
                    runQueue();
                }
            }
        }, 5000);
    }

    @Override
    public void onRequestPermissionsResult(
            final int requestCode, final String[] permissions, final int[] grantResults
    ) {
        // Only MULTIPLE_PERMISSIONS is handled; the flag lets the following onResume skip its
        // reload.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case MULTIPLE_PERMISSIONS:
                permissionRequested = true;
                // An empty result array, as when the request is interrupted, counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Start Geofencing
                    startGeofence();
                } else {
                    // After a denial stopPopup is saved, so later account loads no longer ask for
                    // location permission.
                    AppUtil.saveBoolToPrefs(getApplicationContext(), "stopPopup", true);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The permission dialog paused this activity; returning here restores the saved group
        // indices and skips the reload that a normal resume triggers.
        if (permissionRequested) {
            permissionRequested = false;
            resumed = true;
            storedValueGroupIndex = pausedStoredValueGroupIndex;
            rewardGroupIndex = pausedRewardGroupIndex;
            return;
        }
        currentPosition = -1;
        resumed = true;
        accountButton.setPressed(true);
        // Messages are queued ahead of the account fetch, so a survey-details task found by the
        // messages result runs after the account fetch that is already queued.
        taskQueue.add(new MessagesTask());
        taskQueue.add(new AccountInfoTask());
        runQueue();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The API client, with its token, survives activity recreation through the saved state.
        outState.putSerializable(IntentExtraKeys.PXCONTEXT_EXTRA, AppUtil.sPxAPI);
    }

    /**
     * Starts the next queued task only when none is running; a cancelled task's onCancelled clears
     * currentTask without calling this method, so the queue then waits for the next runQueue call.
     */
    public void runQueue() {
        if (currentTask == null) {
            accountButton.setPressed(true);
            if (!taskQueue.isEmpty()) {
                currentTask = taskQueue.poll();
                currentTask.execute();
            }
        }
    }

    /**
     * Geofencing is enabled when the location_geofence preference is missing or exactly "true";
     * any other stored value turns it off.
     */
    public void startGeofence() {
        geofenceEnabled = AppUtil.getStringToPrefs(Balance.this, "location_geofence") == null
                || AppUtil.getStringToPrefs(Balance.this, "location_geofence").equals("true") ? true
                : false;
        Geofencing geofencing = new Geofencing(Balance.this, geofenceEnabled);
        geofencing.startGeofence();
    }

    /**
     * Loads the user's messages, updates the messages button, and queues a SurveyDetailsTask for
     * the first survey message whose code differs from the saved one.
     */
    private final class MessagesTask extends AsyncTask<Void, Void, Object> {
        protected Object doInBackground(Void... params) {
            List<Message> messages = new ArrayList<Message>();

            try {
                // Creates the API client if none was restored, so this task may be the first code
                // to use it.
                if (AppUtil.sPxAPI == null)
                    AppUtil.sPxAPI = AppUtil.makeJalvivioAPI(getApplicationContext());

                // Without a token username the task returns an empty list, which leaves the
                // messages button hidden.
                if (AppUtil.sPxAPI.getTokenInfo() == null || AppUtil.sPxAPI.getTokenInfo().getUsername() == null)
                    return messages;

                JSONObject jsonResponse = AppUtil.sPxAPI.getMyMessages(Balance.this,
                        AppUtil.sPxAPI.getTokenInfo().getUsername());
                if (jsonResponse != null && jsonResponse.has("messages")) {
                    JSONArray jsonMessages = jsonResponse.getJSONArray("messages");
                    // Each JSON entry is converted with MessageJSON.fromJSON; a malformed entry
                    // throws JSONException and the whole fetch fails.
                    for (int i = 0; i < jsonMessages.length(); ++i)
                        messages.add(MessageJSON.fromJSON(jsonMessages.getJSONObject(i)));
                }

            } catch (PxException e) {
                // Failures are returned rather than thrown, so onPostExecute runs on the UI thread
                // and can show the message.
                return e;
            } catch (JSONException e) {
                return e;
            }

            return messages;
        }

        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // A null result only advances the queue and leaves the button as it was.
            if (result == null){
                currentTask = null;
                runQueue();
                return;
            }

            if (result != null) {
                if (result instanceof Exception) {
                    String message = ((Exception) result).getMessage();
                    AppUtil.showToast(Balance.this, message, true);

                    // The queue is advanced before returning, so tasks still queued run.
                    currentTask = null;
                    runQueue();
                    return;
                } else {
                    Button messagesButton = (Button) findViewById(R.id.messages_button);
                    // Hidden first and shown again only when messages exist; for example 1 message
                    // shows "1 " plus the singular label and 4 show "4 " plus the plural label.
                    messagesButton.setVisibility(View.GONE);
                    List<Message> messages = (List<Message>) result;
                    if (messages.size() > 0) {
                        messagesButton.setVisibility(View.VISIBLE);

                        if (messages.size() == 1) {
                            String message = " " + getResources().getString(
                                    R.string.messages_button_label_singular);
                            messagesButton.setText(messages.size() + message);

                        } else {
                            String message = " " + getResources().getString(
                                    R.string.messages_button_label_plural);
                            messagesButton.setText(messages.size() + message);

                        }
                    } else {
                        messagesButton.setText(getResources().getString(
                                R.string.messages_button_label_none));
                    }
                }

            }
            currentTask = null;
            List<Message> messages = new ArrayList<Message>();
            messages = (List<Message>) result;

            // Only the first SURVEY_CODE message is considered because the loop breaks there; any
            // earlier non-survey message leaves surveyNeeded false.
            if (messages.size() > 0) {
                for (int i = 0; i < messages.size(); i++) {
                    if (messages.get(i).getContextType().equals("SURVEY_CODE")) {
                        if (AppUtil.getStringToPrefs(getApplicationContext(), "surveyMessageCode") != null) {
                            String tempSurveyCode = AppUtil.getStringToPrefs(getApplicationContext(), "surveyMessageCode");
                            // A saved code equal to this message's code means the survey was
                            // already handled, so nothing is queued.
                            if (tempSurveyCode.equals(String.valueOf(messages.get(i).getCode()))) {
                                surveyNeeded = false;
                            } else {
                                surveyNeeded = true;
                                taskQueue.add(new SurveyDetailsTask(messages.get(i).getContextCode(), messages.get(i)));
                            }
                        } else {
                            surveyNeeded = true;
                            taskQueue.add(new SurveyDetailsTask(messages.get(i).getContextCode(), messages.get(i)));
                        }
                        break;
                    } else {
                        surveyNeeded = false;
                    }
                }
            }
            // Starts the survey task just queued, or whatever is next.
            runQueue();
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Offline, the task cancels itself and frees the queue slot here.
            if (!AppUtil.isConnected(Balance.this)) {
                AppUtil.showToast(Balance.this, getResources().getString(
                        R.string.not_connected), true);
                cancel(true);
                currentTask = null;
                return;
            }

            // 3 * 60 * 1000 = 180000 ms; a fetch recorded less than three minutes ago cancels this
            // one.
            if (lastMessagesFetch != null
                    && (Calendar.getInstance().getTimeInMillis() - lastMessagesFetch
                    .getTimeInMillis()) < (3 * 60 * 1000))
                cancel(true);

        }

    }

    /**
     * Fetches survey details for one survey message and opens SurveyHome while the survey window
     * is open; otherwise it may show the rating prompt.
     */
    private final class SurveyDetailsTask extends AsyncTask<Void, Void, Object> {

        String surveyCode;
        Message surveyMessage;

        public SurveyDetailsTask(String surveyCode, Message message) {
            this.surveyCode = surveyCode;
            this.surveyMessage = message;
        }

        @Override
        protected final Object doInBackground(Void... unused) {

            try {
                // Writes the activity field surveyDetails, which onPostExecute reads, rather than
                // a local value.
                surveyDetails = AppUtil.sPxAPI.getSurveyDetails(getApplicationContext(),
                        surveyCode);
            } catch (IOException ie) {
                ie.printStackTrace();
                return ie;
            } catch (PxException pe) {
                pe.printStackTrace();
                return pe;
            } catch (Exception e) {
                e.printStackTrace();
                return e;
            }

            return surveyDetails;
        }

        @Override
        protected final void onCancelled() {
            super.onCancelled();
            // A cancelled task frees the queue slot without starting the next task.
            currentTask = null;
        }

        @Override
        protected final void onPostExecute(Object result) {
            super.onPostExecute(result);
            currentTask = null;
            // Any failure, including a cancellation inside the call, skips the survey and only
            // advances the queue.
            if (!(result instanceof Exception || result instanceof PxException)) {
                if (surveyDetails != null) {
                    SimpleDateFormat mDateFormatWithMillis = new SimpleDateFormat(
                            "yyyy-MM-dd'T'HH:mm:ss.SSS");
                    SimpleDateFormat mDateFormat = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss z");
                    Date endDate1;
                    int timeDuration;

                    try {
                        // The opt-in time is normalized and parsed, then the configured minutes
                        // are added to give the end of the window; for example, an opt-in at 10:00
                        // with 30 minutes gives an end of 10:30.
                        endDate1 = mDateFormat.parse(reformatDate(
                                surveyDetails.getOptedInDateTime(), mDateFormat));
                        String currentDateandTime = mDateFormat.format(new Date());
                        timeDuration = getResources().getInteger(
                                R.integer.auto_survey_time_duration);
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(endDate1);
                        cal.add(Calendar.MINUTE, timeDuration);
                        String newDate = mDateFormat.format(cal.getTime());
                        // The start time arrives with milliseconds and a 'T' separator and is
                        // converted to the same pattern, so all three times compare at one
                        // precision.
                        String sDate = mDateFormat.format(mDateFormatWithMillis.parse(reformatDate(surveyDetails.getStartDateTime(), mDateFormatWithMillis)));
                        // The survey is shown once it has started and the opt-in period has not yet ended
                        if ((mDateFormat.parse(newDate).after(mDateFormat.parse(currentDateandTime)) || mDateFormat.parse(newDate).equals(mDateFormat.parse(currentDateandTime)))
                                && (mDateFormat.parse(sDate).before(mDateFormat.parse(currentDateandTime)) || mDateFormat.parse(sDate).equals(mDateFormat.parse(currentDateandTime)))) {
                            surveyNeeded = true;
                            // For example, with a start of 09:00, an end of 10:30 and a current
                            // time of 10:15, both checks pass and SurveyHome opens with the
                            // details and the message.
                            Intent surveyIntent = new Intent(customTitleView
                                    .getContext().getApplicationContext(),
                                    SurveyHome.class);
                            surveyIntent.putExtra("surveyDetails", surveyDetails);
                            surveyIntent.putExtra("surveyMessage", surveyMessage);
                            surveyIntent.putExtra("fromAccount",true);

                            // SurveyHome is asked to show the rating prompt under the same
                            // conditions the prompt below uses.
                            if (getResources().getBoolean(R.bool.is_default_rate_app_enabled)
                                    && AppUtil.getStringToPrefs(getApplicationContext(), "shouldShowAlert").equals("true") && launchCounter == 1)
                                surveyIntent.putExtra("showRateDialog", true);
                            else
                                surveyIntent.putExtra("showRateDialog", false);

                            startActivity(surveyIntent);
                        } else {
                            // Outside the window, a pending survey leads to the in-app rating
                            // prompt instead, shown once and only while the activity is alive.
                            if (surveyNeeded) {
                                if (refreshPending) {
                                }

                                if (getResources().getBoolean(R.bool.is_default_rate_app_enabled)) {
                                    if (AppUtil.getStringToPrefs(getApplicationContext(), "shouldShowAlert").equals("true") && launchCounter == 1) {
                                        if (!rateDialogShown) {
                                            final String alert = AppUtil.getStringToPrefs(getApplicationContext(), "shouldShowAlert");
                                            if ((alert == null || !(alert.equals("false"))) && !isDestroyed()) {

                                                //show dialog in front
                                                LayoutInflater factory = LayoutInflater.from(Balance.this);
                                                final View alertDialogView = factory.inflate(R.layout.rate, null);

                                                AlertDialog.Builder alert1 = new AlertDialog.Builder(
                                                        new ContextThemeWrapper(Balance.this, android.R.style.Theme_DeviceDefault));
                                                alert1.setView(alertDialogView);
                                                final AlertDialog dialog = alert1.create();

                                                dialog.show();
                                                // Not cancelable, so the prompt closes only through
                                                // its cancel button or a rating.
                                                dialog.setCancelable(false);

                                                rateDialogShown = true;

                                                Button cancelBtn = (Button) alertDialogView.findViewById(R.id.btnCancel);

                                                cancelBtn.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {

                                                        //save preference and dismiss dialog.
                                                        AppUtil.saveStringToPrefs(getApplicationContext(), "shouldShowAlert", "false");
                                                        // The "false" saved just before stops this prompt on
                                                        // later launches as well.
                                                        dialog.cancel();
                                                    }

                                                });

                                                RatingBar ratingStar = (RatingBar) alertDialogView.findViewById(R.id.ratingBar5);
                                                TextView ratingText = (TextView) alertDialogView.findViewById(R.id.textView2);
                                                // Filled-star color goes to layer 2 of the
                                                // RatingBar's progress drawable and empty-star color
                                                // to layer 0.
                                                LayerDrawable stars = (LayerDrawable) ratingStar.getProgressDrawable();
                                                stars.getDrawable(2)
                                                        .setColorFilter(
                                                                Color.parseColor(getResources().getString(R.color.appreview_filled_star)),
                                                                PorterDuff.Mode.SRC_ATOP);
                                                stars.getDrawable(0)
                                                        .setColorFilter(
                                                                Color.parseColor(getResources().getString(R.color.appreview_empty_star)),
                                                                PorterDuff.Mode.SRC_ATOP);
                                                ratingStar
                                                        .setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

                                                            @Override
                                                            public void onRatingChanged(RatingBar ratingBar, float rating,
                                                                                        boolean fromUser) {

                                                                // The rating is rounded: 3.4 becomes 3 and goes to
                                                                // AppUtil.rateAlertDialog, while 3.5 becomes 4 and
                                                                // goes to AppRater.showRateDialog; either way the
                                                                // prompt closes.
                                                                int ratingval = Math.round(rating);

                                                                if (ratingval <= 3) {
                                                                    AppUtil.rateAlertDialog(Balance.this);
                                                                } else {
                                                                    AppRater.showRateDialog(Balance.this);
                                                                }
                                                                dialog.dismiss();

                                                            }
                                                        });
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
            runQueue();
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            // Offline, the task cancels itself and its onCancelled frees the queue slot.
            if (!AppUtil.isConnected(Balance.this)) {
                AppUtil.showToast(Balance.this, getResources().getString(
                        R.string.not_connected), true);
                cancel(true);
                return;
            }
            // Cleared before the fetch so a failed fetch does not reuse the previous survey's
            // details.
            surveyDetails = new SurveyDetails();
        }
    }

    /**
     * Loads account information, rebuilds the balance list, shows account-status and rating
     * prompts, and then asks for location permission or starts geofencing.
     */
    private final class AccountInfoTask extends
            AsyncTask<Void, Void, Object> {
        protected Object doInBackground(Void... params) {
            try {

                // Returns null when offline or cancelled; onPostExecute then takes the success
                // branch with no account, which empties the list.
                if (AppUtil.isConnected(Balance.this) && !isCancelled()) {
                    return AppUtil.sPxAPI
                            .getAccountInformation(Balance.this);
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
        protected final void onCancelled() {
            super.onCancelled();
            // The loading indicator is closed on cancel as well as on completion.
            if (isDesign1Enabled && gifAvailable) {
                validSelectionDialog.dismiss();
            } else if (accountProgressDialog != null) {
                accountProgressDialog.dismiss();
                accountProgressDialog = null;
            }
            currentTask = null;
        }

        @Override
        protected final void onPostExecute(Object result) {
            super.onPostExecute(result);
            // The loading indicator is closed first, so the rating dialog and toasts that follow
            // are not covered by it.
            if (isDesign1Enabled && gifAvailable) {
                validSelectionDialog.dismiss();
            } else {
                try {

                    if (accountProgressDialog != null && !isDestroyed()) {
                        accountProgressDialog.dismiss();
                        accountProgressDialog = null;
                        if (refreshPending && !surveyNeeded && !isDestroyed()) {

                        } else if (!surveyNeeded && !isDestroyed()) {

                        }
                    }
                } catch (Exception e) {
                } finally {
                    accountProgressDialog = null;
                }
            }

            // Same rating prompt as the survey path, suppressed while a survey is pending and
            // shown once per activity.
            if (getResources().getBoolean(R.bool.is_default_rate_app_enabled)) {
                if (AppUtil.getStringToPrefs(getApplicationContext(), "shouldShowAlert").equals("true") && launchCounter == 1) {
                    if (!rateDialogShown && !surveyNeeded && !isDestroyed()) {
                        final String alert = AppUtil.getStringToPrefs(getApplicationContext(), "shouldShowAlert");
                        if ((alert == null || !(alert.equals("false"))) && !isDestroyed()) {
                            //show dialog in front
                            LayoutInflater factory = LayoutInflater.from(Balance.this);
                            final View alertDialogView = factory.inflate(R.layout.rate, null);

                            AlertDialog.Builder alert1 = new AlertDialog.Builder(
                                    new ContextThemeWrapper(Balance.this, android.R.style.Theme_DeviceDefault));
                            alert1.setView(alertDialogView);
                            final AlertDialog dialog = alert1.create();
                            dialog.show();
                            dialog.setCancelable(false);

                            rateDialogShown = true;

                            Button cancelBtn = (Button) alertDialogView.findViewById(R.id.btnCancel);

                            cancelBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //save preference and dismiss dialog.
                                    AppUtil.saveStringToPrefs(getApplicationContext(), "shouldShowAlert", "false");
                                    dialog.cancel();
                                }

                            });

                            RatingBar ratingStar = (RatingBar) alertDialogView.findViewById(R.id.ratingBar5);
                            TextView ratingText = (TextView) alertDialogView.findViewById(R.id.textView2);
                            LayerDrawable stars = (LayerDrawable) ratingStar.getProgressDrawable();
                            stars.getDrawable(2)
                                    .setColorFilter(
                                            Color.parseColor(getResources().getString(R.color.appreview_filled_star)),
                                            PorterDuff.Mode.SRC_ATOP);
                            stars.getDrawable(0)
                                    .setColorFilter(
                                            Color.parseColor(getResources().getString(R.color.appreview_empty_star)),
                                            PorterDuff.Mode.SRC_ATOP);
                            ratingStar
                                    .setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

                                        @Override
                                        public void onRatingChanged(RatingBar ratingBar, float rating,
                                                                    boolean fromUser) {

                                            // Rounded like the survey path: 2.6 becomes 3 and gets
                                            // AppUtil.rateAlertDialog, 4 gets
                                            // AppRater.showRateDialog.
                                            int ratingval = Math.round(rating);

                                            if (ratingval <= 3) {
                                                AppUtil.rateAlertDialog(Balance.this);
                                            } else {
                                                AppRater.showRateDialog(Balance.this);
                                            }
                                            dialog.dismiss();
                                        }
                                    });
                        }
                    }
                }
            }

            String accountStatus = "";
            // The last account status reported by the API is read as JSON; optString gives an
            // empty string when the key is missing, and unparseable text leaves it empty as well.
            String isAcc = AppUtil.sPxAPI.returnAccountStatus();
            JSONObject accountStatuses = null;

            try {
                accountStatuses = new JSONObject(isAcc);
                accountStatus = accountStatuses.optString("accountStatus");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            if (result instanceof IOException) {
                String message = ((IOException) result).getMessage();
                AppUtil.showToast(Balance.this, message, true);
            } else if (result instanceof PxException) {
                if(accountStatus != ""){
                    // The status is compared in upper case, so "terminated" and "Terminated" both
                    // match.
                    if(accountStatus.toUpperCase().equals("TERMINATED")){
                        String terminated= "Your account has been terminated";
                        AppUtil.showToast(Balance.this, terminated, false);
                    }else if(accountStatus.toUpperCase().equals("SUSPENDED")){
                        String suspended= "Your account has been suspended";
                        AppUtil.showToast(Balance.this, suspended, false);
                    }else {
                        String message = ((PxException) result).getMessage();
                        AppUtil.showToast(Balance.this, message, true);
                    }
                }
            } else if (result instanceof PxInvalidTokenException) {
                // Nothing is shown for an invalid token
            } else {
                if(accountStatus != ""){
                    if(accountStatus.toUpperCase().equals("TERMINATED")){
                        String terminated= "Your account has been terminated";
                        AppUtil.showToast(Balance.this, terminated, false);
                    }else if(accountStatus.toUpperCase().equals("SUSPENDED")){
                        String suspended= "Your account has been suspended";
                        AppUtil.showToast(Balance.this, suspended, false);
                    }
                }

                // The result is either account data or null; null clears the list and leaves it
                // empty.
                accountInformation = (AccountInformation) result;
                groups.clear();
                groupChildren.clear();

                if (accountInformation != null) {
                    // Groups are rebuilt in a fixed order: stored value, charge, rewards, then
                    // points, with null entries taking no position; for example, with no stored
                    // value and a charge balance, the first reward balance is group 1.
                    balanceCount = 0; // Reset count
                    addBalance(accountInformation.getStoredValueBalance());
                    addBalance(accountInformation.getChargeBalance());
                    List<com.jalvivio.client.android.api.Balance> balances = accountInformation
                            .getRewardBalances();
                    if (balances != null) {
                        for (com.jalvivio.client.android.api.Balance balance : balances)
                            addBalance(balance);
                    }

                    balances = accountInformation.getPointBalances();
                    if (balances != null) {
                        for (com.jalvivio.client.android.api.Balance balance : balances)
                            addBalance(balance);
                    }

                    LinearLayout accountinfo = (LinearLayout) findViewById(R.id.account_information);
                    LinearLayout accountdetails = (LinearLayout) findViewById(R.id.accountdetails);
                    LinearLayout accountdetails_switch = (LinearLayout) findViewById(R.id.accountdetails_switch);

                    TextView cardList = (TextView) findViewById(R.id.card_list);
                    TextView cardListSwitch = (TextView) findViewById(R.id.card_list_switch);
                    TextView tier = (TextView) findViewById(R.id.tier);

                    accountinfo.setVisibility(View.VISIBLE);

                    Boolean isCardNumberEnabled = getResources().getBoolean(R.bool.is_myaccount_cardnumber_enabled);
                    // The printed card number comes from the token info and fills both the plain
                    // and the switch card views.
                    String cardNumbers = AppUtil.sPxAPI.getTokenInfo().getPrintedCardNumber().toString();
                    cardList.setText(getResources().getString(R.string.printedCardNumber_label) + "\n " + cardNumbers);
                    cardListSwitch.setText(getResources().getString(R.string.printedCardNumber_label) + "\n " + cardNumbers);

                    // With isSwitchItem the plain card view opens SignIn on tap; otherwise the
                    // switch card view is shown and made unclickable.
                    if (isSwitchItem) {
                        if (isCardNumberEnabled) {
                            accountdetails.setVisibility(View.VISIBLE);
                            accountdetails.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(Balance.this, SignIn.class));
                                }
                            });
                        }
                    } else {
                        if (isCardNumberEnabled) {
                            accountdetails_switch.setVisibility(View.VISIBLE);
                            accountdetails_switch.setOnClickListener(null);
                            accountdetails_switch.setClickable(false);
                        }
                    }
                    tier.setText(getResources().getString(R.string.tier_label) + "\n "
                            + accountInformation.getTierLabel());
                }
                // The adapter shares the rebuilt lists, so notifying it is enough to redraw.
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
                // The queue moves on before the permission request, so the next task starts even
                // if the system dialog then pauses the activity.
                currentTask = null;
                runQueue();

                if (!AppUtil.getBoolToPrefs(getApplicationContext(), "stopPopup")) {
                    List<String> listPermissionsNeeded = new ArrayList<>();
                    // Permission is requested only when neither fine nor coarse location is
                    // granted; either grant alone lets geofencing start at once.
                    if (ContextCompat.checkSelfPermission(Balance.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(Balance.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        listPermissionsNeeded.addAll(Arrays.asList(locationPermissions));
                    } else {
                        //start geofencing
                        startGeofence();
                    }
                    if (!listPermissionsNeeded.isEmpty()) {
                        ActivityCompat.requestPermissions(Balance.this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MULTIPLE_PERMISSIONS);
                    }
                }
                // Returns so the queue is not advanced a second time below.
                return;
            }
            // Error and invalid-token results end here, leaving the current list as it was.
            currentTask = null;
            runQueue();
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            if (!AppUtil.isConnected(Balance.this)) {
                AppUtil.showToast(Balance.this, getResources().getString(
                        R.string.not_connected), true);
                cancel(true);
                return;
            }

            // 10 * 60 * 1000 = 600000 ms; a fetch recorded less than ten minutes ago cancels this
            // one.
            if (lastAccountFetch != null
                    && (Calendar.getInstance().getTimeInMillis() - lastAccountFetch
                    .getTimeInMillis()) < (10 * 60 * 1000))
                cancel(true);

            if (isDesign1Enabled && gifAvailable){
                validSelectionDialog.show();
            } else{
                // The progress dialog is always created so onPostExecute can close it, but shown
                // only while the activity is alive and resumed.
                accountProgressDialog = AppUtil.showProgressDialog(Balance.this, R.string.loading_title_label, R.string.loading_title_label, this);
                if (!isDestroyed() && resumed) {
                    accountProgressDialog.setCancelable(false);
                    accountProgressDialog.show();
                }
            }
        }
    }

    /**
     * Fetches the payment configuration for the card template that matches the selected server,
     * re-queuing itself a limited number of times when nothing usable comes back.
     */
    private final class PaymentConfigTask extends AsyncTask<Void, Void, Object> {
        private PaymentConfig paymentConfig;
        private String templateCode;

        protected Object doInBackground(Void... params) {
            try {
                // templateCode is set in onPreExecute and stays null when the selected server
                // matches none of the first three entries.
                paymentConfig = AppUtil.sPxAPI.getPaymentConfig(Balance.this,
                        templateCode);
            } catch (PxException ie) {
                return ie;
            }
            return null;
        }

        @Override
        protected final void onCancelled() {
            super.onCancelled();
            currentTask = null;
        }

        @Override
        protected final void onPostExecute(Object result) {
            super.onPostExecute(result);
            // A thrown error is not retried; a missing config, or no recharge item, re-queues the
            // task while retryCount is below 2: runs 1 and 2 re-queue (count 1, then 2), run 3
            // resets the count to 0 and stops.
            if (result instanceof Exception) {
                // Errors are not retried
            } else if (paymentConfig == null || !isRechargeItem) {
                if (retryCount < 2) {
                    taskQueue.add(new PaymentConfigTask());
                    ++retryCount;
                } else {
                    retryCount = 0;
                }
            }
            currentTask = null;
            runQueue();
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            if (!AppUtil.isConnected(Balance.this)) {
                AppUtil.showToast(Balance.this, getResources().getString(
                        R.string.not_connected), true);
                cancel(true);
                return;
            }

            // The server preference, defaulting to server_selection_default, is matched against
            // the first three server_url entries, and the template at the same index is used.
            String selectedServer = PreferenceManager.getDefaultSharedPreferences(
                    Balance.this).getString("server_key",
                    getString(R.string.server_selection_default));
            String[] templates = getResources()
                    .getStringArray(R.array.card_template_code);
            String[] servers = getResources().getStringArray(R.array.server_url);
            if (selectedServer.equals(servers[0])) {
                templateCode = templates[0];
            } else if (selectedServer.equals(servers[1])) {
                templateCode = templates[1];
            } else if (selectedServer.equals(servers[2])) {
                templateCode = templates[2];
            }

        }
    }

    /**
     * Fetches the user's profile when the stored-value row is tapped and routes to recharge,
     * profile editing, or email verification from the email fields.
     */
    final class UserInfoTask extends AsyncTask<Void, Void, Object> {
        protected Object doInBackground(Void... params) {
            try {
                if (!isCancelled()) {
                    UserInformation userInformation = AppUtil.sPxAPI
                            .getUserInformation(
                                    Balance.this,
                                    AppUtil.sPxAPI.getTokenInfo().getUsername());
                    return userInformation;
                }

            } catch (IOException e) {
                return e;
            } catch (PxException e) {
                return e;
            } catch (PxInvalidTokenException e) {
                return e;
            }
            return null;
        }

        @Override
        protected final void onCancelled() {
            super.onCancelled();
            if (isDesign1Enabled && gifAvailable) {
                validSelectionDialog.dismiss();
            } else if (userProgressDialog != null) {
                userProgressDialog.dismiss();
                userProgressDialog = null;
            }
            // The task is started outside the queue, so it clears currentTask only if it is the
            // queued task, and never frees another task's slot.
            if (currentTask == this)
                currentTask = null;
        }

        @Override
        protected final void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (isDesign1Enabled && gifAvailable) {
                validSelectionDialog.dismiss();
            } else {
                try {
                    if (userProgressDialog != null) {
                        userProgressDialog.dismiss();
                        userProgressDialog = null;
                    }
                } catch (Exception e) {
                } finally {
                    userProgressDialog = null;
                }
            }
            // I/O errors show a short toast and service errors a long one; an invalid token shows
            // nothing.
            if (result instanceof IOException) {
                String message = ((IOException) result).getMessage();
                AppUtil.showToast(Balance.this, message, false);
            } else if (result instanceof PxException) {
                String message = ((PxException) result).getMessage();
                AppUtil.showToast(Balance.this, message, true);
            } else if (result instanceof PxInvalidTokenException) {

            } else {
                userInformation = (UserInformation) result;

                // A profile with no email opens EditAccount with the "ENF" extra so the email can
                // be entered first.
                if (userInformation != null && userInformation.getFields() != null && userInformation.getFields().getEmail() == null) {
                    Intent editAccountIntent = new Intent(Balance.this, EditAccount.class);
                    editAccountIntent.putExtra("ENF", "nf");
                    startActivity(editAccountIntent);
                } else {
                    // A verified email opens recharge; an unverified one asks whether to send a
                    // verification email; a missing verified flag also opens recharge.
                    if (userInformation != null && userInformation.getFields() != null && userInformation.getFields().getEmailVerified() != null) {
                        if (userInformation.getFields().getEmailVerified()) {
                            startActivity(new Intent(Balance.this, RechargeActivity.class));
                        } else {
                            // The same yes/no question is asked with CustomDialogModal or with a
                            // plain AlertDialog depending on the flag; "yes" runs VerifyEmailTask
                            // in both.
                            if (getResources().getBoolean(R.bool.is_Signin_refresh_enabled)) {
                                CustomDialogModal.newInstance(Balance.this,
                                        getString(R.string.recharge_unverified_email_title),
                                        getString(R.string.recharge_unverified_email_message),
                                        "YES", "NO", CustomDialogModal.DialogType.ALERTCONFIRMATION,
                                        new DialogClickListner() {
                                            @Override
                                            public void onClick(int id, Dialog dialog, String enteredText) {
                                                if (id == R.id.confirm_yes_btn) {
                                                    new VerifyEmailTask().execute();
                                                } else if (id == R.id.confirm_no_btn) {
                                                    AppUtil.showToast(Balance.this, getResources().getString(R.string.recharge_unverified_email_cannot_continue), true);
                                                }
                                                dialog.dismiss();
                                            }
                                        });
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(Balance.this);
                                builder.setTitle(getString(R.string.recharge_unverified_email_title));
                                builder.setMessage(getString(R.string.recharge_unverified_email_message));

                                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        new VerifyEmailTask().execute();
                                        dialog.dismiss();
                                    }
                                });

                                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        AppUtil.showToast(Balance.this, getResources().getString
                                                (R.string.recharge_unverified_email_cannot_continue), false);
                                        dialog.dismiss();
                                    }
                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                        }
                    } else {
                        startActivity(new Intent(Balance.this, RechargeActivity.class));
                    }
                }
            }
            if (currentTask == this)
                currentTask = null;
            // Called even though this task did not come from the queue, so any queued work waiting
            // for a free slot can start.
            runQueue();
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            if (!AppUtil.isConnected(Balance.this)) {
                AppUtil.showToast(Balance.this, getResources().getString(
                        R.string.not_connected), true);
                cancel(true);
                return;
            }
            if (isDesign1Enabled && gifAvailable) {
                validSelectionDialog.show();
            } else {
                userProgressDialog = AppUtil.showProgressDialog(Balance.this, R.string.loading_title_label, R.string.loading_title_label, this);
                if (!isDestroyed() && resumed) {
                    userProgressDialog.setCancelable(false);
                    userProgressDialog.show();
                }
            }
        }
    }


    /**
     * Sends a verification email for the signed-in user and reports the address the service
     * returns.
     */
    final class VerifyEmailTask extends AsyncTask<Void, Void, Object> {
        protected Object doInBackground(Void... params) {
            try {
                // Any exception, including a missing token, is returned as the result so
                // onPostExecute can show its message.
                return AppUtil.sPxAPI.sendVerificationEmail(Balance.this, AppUtil.sPxAPI.getTokenInfo().getUsername());
            } catch (Exception ie) {
                return ie;
            }
        }

        @Override
        protected final void onPostExecute(Object result) {
            super.onPostExecute(result);
            // A null result shows nothing, and an empty address string also shows no confirmation.
            if (result == null) {
                return;
            }
            if (result instanceof Exception) {
                Exception e = (Exception) result;
                AppUtil.showToast(Balance.this, e.getMessage(), false);
            } else {
                if (result instanceof String) {
                    String emailAddress = (String) result;
                    if (!emailAddress.equals("")) {
                        AppUtil.showToast(Balance.this, getString(R.string.recharge_unverified_email_sent_email_prefix).trim() + " " + emailAddress, true);
                    }
                }
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            if (!AppUtil.isConnected(Balance.this)) {
                AppUtil.showToast(Balance.this, getResources().getString(
                        R.string.not_connected), true);
                cancel(true);
                return;
            }
            // A "sending" toast is shown before the request runs, so the user sees progress even
            // if the call is slow.
            AppUtil.showToast(Balance.this, getResources().getString(
                    R.string.recharge_notification_sending_email), false);
        }
    }
}
