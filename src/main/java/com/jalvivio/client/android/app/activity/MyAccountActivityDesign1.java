/*
 * Shows the signed-in user's balances, card number, tier and latest transaction date, loading them
 * through AppUtil.sPxAPI with AsyncTasks that run one at a time. Each task is added to taskQueue,
 * and runQueue starts one only while currentTask is null. On finishing, a task clears currentTask
 * and usually calls runQueue again. onCreate queues a payment config task, while onResume and the
 * swipe refresh queue an account information task and a transaction history task, all started
 * through runQueue. addBalance turns the account result into balanceModels for the expandable
 * list, whose stored value and reward point rows act as buttons leading to recharge (after a user
 * check in handleUserInformation) or to the rewards screen. After an account load the screen may
 * also show a rate-the-app bottom sheet driven by preference flags kept in onResume, and ask for
 * location permission before starting geofencing.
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
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivio.client.android.api.AccountInformation;
import com.jalvivio.client.android.api.Balance;
import com.jalvivio.client.android.api.Expiration;
import com.jalvivio.client.android.api.JalvivioAPI;
import com.jalvivio.client.android.api.TransactionHistory;
import com.jalvivio.client.android.api.Transactions;
import com.jalvivio.client.android.api.UserInformation;
import com.jalvivio.client.android.api.exception.PxException;
import com.jalvivio.client.android.api.exception.PxInvalidTokenException;
import com.jalvivio.client.android.app.BuildConfig;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.adapters.CustomExpandableListAdapter;
import com.jalvivio.client.android.app.common.ListDateComparator;
import com.jalvivio.client.android.app.common.MyAccountModel;
import com.jalvivio.client.android.app.constants.IntentExtraKeys;
import com.jalvivio.client.android.app.util.AppUtil;
import com.jalvivio.client.android.app.util.CustomDialogModal;
import com.jalvivio.client.android.app.util.DialogClickListner;
import com.jalvivio.client.android.app.util.WorkQueue;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class MyAccountActivityDesign1 extends DrawerActivity implements SwipeRefreshLayout.OnRefreshListener {
    private static final String logTag = MyAccountActivityDesign1.class.getSimpleName();

    /**
     * Amount of time to cache account information.
     */
    private static final long cacheDurationMillis = 10 * 60 * 1000;
    /**
     * Cache the last time account information was checked.
     */
    public static Calendar sCheckAccountInformation = null;
    /**
     * Views of the rate-the-app bottom sheet; they stay null until AccountInfoTask.onPostExecute
     * inflates the sheet, and the smiley click handlers read them afterwards. Each rating has a
     * plain image and an overlap image that becomes visible when that rating is picked.
     */
    ImageView closeIcon, ratingOneOverlap, ratingTwoOverlap, ratingThreeOverlap, ratingFourOverlap, ratingFiveOverlap, ratingOne, ratingTwo, ratingThree, ratingFour, ratingFive;
    TextView rateUsTitle, rateLeftSubtitle, rateLeftTitle;
    /**
     * Spacing units taken as 1.53% of screen width and 0.89% of screen height in onCreate, then
     * multiplied for margins and padding; a 1080 by 1920 px display gives unitX = (int) 16.52 = 16
     * and unitY = (int) 17.09 = 17, so a margin of 5 * unitX is 80 px.
     */
    int unitX, unitY;
    private TextView historyLabel, historyDateView, historyActivityView, cardNumberLabel, printedCardNumberView, tierText, myRewardsText, balanceText;
    private LinearLayout historyLayout;
    private int screenHeight, screenWidth;
    /**
     * The queued task now running; null means runQueue may start the next one. Every queued task
     * sets it back to null in onCancelled and onPostExecute, and without that the queue would
     * never start another task.
     */
    private AsyncTask<Void, Void, Object> currentTask;
    /**
     * Holds tasks until runQueue starts them; an AsyncTask instance can execute only once, so
     * every reload or retry adds a fresh instance rather than reusing an old one.
     */
    private WorkQueue<AsyncTask<Void, Void, Object>> taskQueue;
    private CustomExpandableListAdapter balanceAdapter;
    /**
     * Progress dialog shared by the account information, transaction history and payment config tasks.
     */
    private ProgressDialog progressDialog;
    /**
     * Kept apart from progressDialog so the user information request, which runs outside the
     * queue, can show and clear its own dialog without nulling the one a queued task is using.
     */
    private ProgressDialog userProgressDialog;
    TextView rateDescription, rateText1, rateText2, rateText3, rateText4, rateText5;
    float rateTextScale;
    double displayDensity;
    private Typeface primaryTypeface;
    Typeface secondaryTypeface;
    SwipeRefreshLayout refreshLayout;
    String tierLabel;
    /**
     * Font asset streams opened only to confirm the asset exists before Typeface.createFromAsset
     * loads it by name; each is closed right after its typeface is applied to the views.
     */
    InputStream primaryFontStream, secondaryFontStream, headerFontStream;
    ExpandableListView balanceExpandableList;
    /**
     * Latest loaded history, set by TransactionHistoryTask and handed to TransactionHistoryDesign1
     * when the history row is tapped; it is null until a history load has assigned it.
     */
    TransactionHistory transactionHistory;
    ImageView tickImage;
    /**
     * Sizes read from the "width" and "height" preferences rather than measured here; onCreate
     * uses the width for the tick image.
     */
    int prefWidth, prefHeight;
    TextView pointsNameView, pointsBalanceView;
    /**
     * When designOneEnabled and gifAvailable are both true, each task shows and dismisses
     * validSelectionDialog instead of a ProgressDialog.
     */
    boolean loadingFlag, gifAvailable, designOneEnabled;
    Dialog validSelectionDialog;
    BottomSheetDialog rateDialog;
    Button submitButton;
    LinearLayout ratingSubtitleLayout;
    RelativeLayout ratingSmileyLayout;
    /**
     * Counts how many times a successful PaymentConfigTask has queued another one in the current
     * cycle; it goes back to 0 when the limit is reached.
     */
    private int paymentConfigRetries = 0;
    /**
     * The balances that will be shown in the expandable list.
     */
    private final ArrayList<MyAccountModel> balanceModels = new ArrayList<MyAccountModel>();
    /**
     * Group position treated as the stored value row, or -1 when there is none; addBalance sets it
     * to 0 when a balance is named exactly "Stored Value", and onRefresh puts it back to -1 before
     * reloading.
     */
    int storedValueIndex = -1;
    /**
     * Group position of the balance whose wallet code equals the reward_yourself_points_walletcode
     * string, or -1; expanding that group opens the rewards screen.
     */
    int rewardPointsIndex = -1;
    /**
     * Position the next addBalance call takes in balanceModels; AccountInfoTask resets it to 0
     * before rebuilding the list so rewardPointsIndex matches the list order.
     */
    private int balanceIndex = 0;
    /**
     * Keeps the swipe refresh from queuing new requests.
     */
    private boolean refreshBlocked = false;
    /**
     * Set true in onResume; the tasks show their loading dialogs only while it is true.
     */
    private boolean dialogsAllowed = true;
    /**
     * Read in AccountInfoTask.onPostExecute, where the nested dismissal block runs only while it
     * is false.
     */
    private boolean dismissDeferred = false;
    /**
     * Copy of the "counter" preference taken in onResume; the rate sheet is shown only when it is
     * 1, and any smiley tap sets both it and the preference to 0.
     */
    int rateCounter = 0;
    /**
     * Rating picked in the rate sheet, 1 to 5; submit treats 1 and 2 as low ratings and then sets
     * it back to 0.
     */
    int rate;
    /**
     * Both location permissions, requested together with request code 10, which
     * onRequestPermissionsResult matches.
     */
    String[] locationPermissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Set when a permission result arrives so the onResume that follows skips queuing another
     * load; that onResume clears it again.
     */
    boolean permissionRequested = false;
    private final ThreadLocal<UserInformation> userInfoHolder = null;
    /**
     * Multiplier for month-based history windows in formatStartDate; a value of 2 doubles the
     * configured number of months.
     */
    int periodCount = 1;
    /**
     * Limits the rate sheet to one showing per activity instance, even when AccountInfoTask
     * finishes again later.
     */
    boolean rateDialogShown = false;
    private Typeface headerTypeface;

    /**
     * Builds the yyyy-MM-dd start date for the history request from transaction_history_config,
     * whose first item names the unit and second the count. A unit containing "month" goes back
     * periodCount * count months, one containing "year" goes back count years, and anything else
     * count days; with {"month", "3"} and periodCount 2 the result is six months before today. A
     * second item that is not an integer throws NumberFormatException.
     */
    private String formatStartDate(int periodCount) {
        Calendar myC = Calendar.getInstance();
        String[] transactionConfig = getResources().getStringArray(R.array.transaction_history_config);
        if (transactionConfig[0].contains("month")) {
            myC.add(Calendar.MONTH, -(periodCount * Integer.parseInt(transactionConfig[1])));
        } else if (transactionConfig[0].contains("year")) {
            myC.add(Calendar.YEAR, -Integer.parseInt(transactionConfig[1]));
        } else {
            myC.add(Calendar.DATE, -Integer.parseInt(transactionConfig[1]));
        }

        // The formatter works in the device time zone, so the result is the local calendar date
        // after the subtraction.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

        String formattedDate = df.format(myC.getTime());
        return formattedDate;
    }

    /**
     * Turns one Balance into a MyAccountModel group appended to balanceModels, with its
     * expirations as child rows, and records stored value and reward point positions. A null
     * balance returns before balanceIndex is incremented, so positions still match the list.
     */
    private void addBalance(Balance balance) {
        if (null == balance) {
            return;
        }

        final MyAccountModel balanceModel = new MyAccountModel();
        balanceModel.setBalance(balance.getBalance().toString());
        balanceModel.setWalletCode(balance.getWalletCode().toString());
        // Uses the long name unless it is null or empty, otherwise the short name.
        balanceModel.setName(balance.getLongName() == null || TextUtils.isEmpty(balance.getLongName()) ? balance.getName() : balance.getLongName());

        balanceModels.add(balanceModel);

        // Exact, case-sensitive match that records 0 rather than balanceIndex; AccountInfoTask
        // adds the stored value balance first, so in that order it lands at position 0.
        if ((balanceModel.getName().contentEquals("Stored Value"))) {
            storedValueIndex = 0;
        }
        // An empty reward_yourself_points_walletcode string turns reward detection off and keeps
        // rewardPointsIndex at -1.
        if(!(getResources().getString(R.string.reward_yourself_points_walletcode).equals(""))){
            // balanceIndex still holds this balance's position here because it is incremented just
            // after; stored value at 0, charge at 1 and a matching reward at 2 gives
            // rewardPointsIndex 2.
            if ((String.valueOf(balance.getWalletCode()).equals(getResources().getString(R.string.reward_yourself_points_walletcode)))) {
                rewardPointsIndex = balanceIndex;
            }
        }else{
            rewardPointsIndex=-1;
        }
        balanceIndex++;

        final List<Expiration> expirations = balance.getExpirations();
        List<MyAccountModel.MyAccountChildModel> expirationModels = new ArrayList<MyAccountModel.MyAccountChildModel>();


        // Each expiration becomes a child row reading "<amount>: Expire(s) on dd-MMM-yyyy",
        // converted from the yyyy-MM-dd text of its expiration date.
        if (expirations != null) {
            for (Expiration expiration : expirations) {
                MyAccountModel.MyAccountChildModel childModel = new MyAccountModel.MyAccountChildModel();
                BigDecimal amount = expiration.getAmount();
                String edateString = expiration.getExpirationDate().toString();

                DateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                DateFormat outputDateFormat = new SimpleDateFormat("dd-MMM-yyyy");

                Date inputDate = null;
                try {
                    // A ParseException is printed and leaves inputDate null.
                    inputDate = inputDateFormat.parse(edateString);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                String outputDate = outputDateFormat.format(inputDate);

                // The "s" stays for amounts of 1 or less and is dropped above 1: an amount of 1
                // gives "1: Expires on ...", while 5 gives "5: Expire on ...".
                String s = "s";
                if (amount.compareTo(new BigDecimal(1)) > 0) {
                    s = "";
                }
                String exdate = amount.toString() + ": Expire" + s + " on " + outputDate;
                childModel.setExpiration(exdate);
                expirationModels.add(childModel);
            }
        }
        // The child list is set even when empty, so a balance without expirations gets no child
        // rows.
        balanceModel.setMyAccountChildModels(expirationModels);
    }

    /**
     * Sends users without an email to the edit account screen, otherwise opens recharge
     * or asks to verify the email first.
     */
    private void handleUserInformation(UserInformation userInformation) {
        // No email on file opens the edit account screen with the extra "ENF" set to "nf", then a
        // notice explains that an email is needed.
        if (userInformation.getFields().getEmail() == null) {
            Intent intent;
            if (isDesignOneEnabled) {
                currentPosition = -1;
                intent = new Intent(MyAccountActivityDesign1.this, EditAccountActivityDesign1.class);
            } else {
                currentPosition = -1;
                intent = new Intent(MyAccountActivityDesign1.this, EditAccount.class);
            }
            intent.putExtra("ENF", "nf");
            startActivity(intent);
            // A plain AlertDialog is used only when isnewFeatureEnabled, isDesignOneEnabled and
            // isOloEnabled are all false; otherwise the CustomDialogModal below shows the same
            // text.
            if (!isnewFeatureEnabled && !isDesignOneEnabled && !isOloEnabled) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MyAccountActivityDesign1.this);
                builder.setTitle("No email found");
                builder.setMessage("Please enter your email address here");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                return;
            }
            CustomDialogModal.newInstance(MyAccountActivityDesign1.this, "No email found", "Please enter your email address here", "OK",
                    CustomDialogModal.DialogType.ALERTTITLE, new DialogClickListner() {
                        @Override
                        public void onClick(int buttonId, Dialog dialog, String text) {
                            dialog.dismiss();
                        }
                    });
            return;
        }
        // With the verified flag present, a verified email goes straight to recharge and an
        // unverified one gets a yes/no prompt offering to send a verification email.
        if (userInformation.getFields() != null && userInformation.getFields().getEmailVerified() != null) {
            if (userInformation.getFields().getEmailVerified()) {
                if (isDesignOneEnabled) {
                    startActivity(new Intent(MyAccountActivityDesign1.this, RechargeActivityDesign1.class));
                    return;
                }
                startActivity(new Intent(MyAccountActivityDesign1.this, RechargeActivity.class));
                return;
            }
            CustomDialogModal.newInstance(MyAccountActivityDesign1.this, getString(R.string.recharge_unverified_email_title),
                    getString(R.string.recharge_unverified_email_message), "YES", "NO",
                    CustomDialogModal.DialogType.ALERTCONFIRMATION, new DialogClickListner() {
                        @Override
                        public void onClick(int buttonId, Dialog dialog, String text) {
                            // Yes sends to the username from the current token, and the result is
                            // reported by toast.
                            if (buttonId == R.id.confirm_yes_btn) {
                                new SendVerificationEmailTask().execute();
                            }
                            dialog.dismiss();
                        }
                    });
            return;
        }
        // A missing verified flag is handled like a verified email and opens recharge.
        currentPosition = -1;
        if (isDesignOneEnabled) {
            startActivity(new Intent(MyAccountActivityDesign1.this, RechargeActivityDesign1.class));
            return;
        }
        startActivity(new Intent(MyAccountActivityDesign1.this, RechargeActivity.class));
    }

    /**
     * Geofencing stays on unless the "location_geofence" preference is stored with a value other
     * than "true"; when the preference is absent the default true is kept.
     */
    private void startGeofence2() {
        boolean geofenceEnabled = true;
        if (AppUtil.getStringToPrefs(this, "location_geofence")!= null)
            geofenceEnabled = AppUtil.getStringToPrefs(this, "location_geofence").equals("true");
        Geofencing geofencing = new Geofencing(MyAccountActivityDesign1.this, geofenceEnabled);

        geofencing.startGeofence();
    }

    /**
     * Scales the value as a dp amount by the display density, so 10 at density 3.0 gives 30.0 px.
     */
    public static float convertSpToPixels(float sp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sp, context.getResources().getDisplayMetrics());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The drawer stays closed on this screen; the home button shown below takes the drawer
        // icon's place.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        Intent intent = getIntent();
        // A "title" intent extra overrides the default screen title.
        if(intent.getStringExtra("title") !=null){
            titleTextView.setText(intent.getStringExtra("title"));
        }else {
            titleTextView.setText(getResources().getString(R.string.my_account_screen_title_design1));
        }
        btn_drawerIcon.setVisibility(View.GONE);
        homeButton.setVisibility(View.VISIBLE);
        if(getActionBar() != null) {
        getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent_color)));
    }
        gifAvailable=AppUtil.isGifAvaialble(MyAccountActivityDesign1.this);
        designOneEnabled = getResources().getBoolean(R.bool.is_design1_enabled);
        // Created once here and reused by every task as the loading indicator when design one and
        // GIF support are both on.
        validSelectionDialog = AppUtil.showValidSelectionDialog(MyAccountActivityDesign1.this);


        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        assert inflater != null;
        // Each layout is added at index 0 of frameLayout, so the points item inflated second ends
        // up first in the child order, beneath the account layout when the frame draws its
        // children.
        View currentView = inflater.inflate(R.layout.my_account_activity_design1, null, false);
        frameLayout.addView(currentView, 0);
        LayoutInflater inflater2 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        assert inflater2 != null;
        View currentView2 = inflater2.inflate(R.layout.my_account_points_item_design1, null, false);
        frameLayout.addView(currentView2, 0);
        historyLabel = (TextView) currentView.findViewById(R.id.tv_history);
        historyDateView = (TextView) currentView.findViewById(R.id.tv_history_date);
        historyActivityView = (TextView) currentView.findViewById(R.id.tv_history_activity);
        cardNumberLabel = (TextView) currentView.findViewById(R.id.tv_cardnumbertext);
        printedCardNumberView = (TextView) currentView.findViewById(R.id.tv_myaccount_printedcardnumber);
        tierText = (TextView) currentView.findViewById(R.id.tv_myaccount_tier_text);
        myRewardsText = (TextView) currentView.findViewById(R.id.tv_myrewards);
        balanceText = (TextView) currentView.findViewById(R.id.tv_balance);
        historyLayout = (LinearLayout) currentView.findViewById(R.id.ll_history);
        ImageView expandicon = (ImageView) currentView2.findViewById(R.id.img_downarrow);
        pointsNameView = (TextView) currentView2.findViewById(R.id.points_name);
        pointsBalanceView = (TextView) currentView2.findViewById(R.id.points_balance);

        prefWidth = AppUtil.getIntegerToPrefs(this, "width");
        prefHeight = AppUtil.getIntegerToPrefs(this, "height");

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        assert windowManager != null;
        windowManager.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        unitX = (int) (0.0153 * screenWidth);
        unitY = (int) (0.0089 * screenHeight);
        tickImage = (ImageView) currentView.findViewById(R.id.img_tick);
        // The tick image is a square 5.5% of the stored width; a width of 1080 gives (int) 59.4 =
        // 59 px.
        int tick_image = (int) (0.055 * prefWidth);
        RelativeLayout.LayoutParams tickImgParams = (RelativeLayout.LayoutParams) tickImage.getLayoutParams();
        tickImgParams.width = tick_image;
        tickImgParams.height = tick_image;
        tickImage.setLayoutParams(tickImgParams);

        LinearLayout.LayoutParams txtview_historyParams = (LinearLayout.LayoutParams) historyLabel.getLayoutParams();
        txtview_historyParams.setMargins(5 * unitX, 5 * unitY, 5 * unitX, 0);
        historyLabel.setLayoutParams(txtview_historyParams);
        LinearLayout.LayoutParams txtview_history_dateParams = (LinearLayout.LayoutParams) historyDateView.getLayoutParams();
        txtview_history_dateParams.setMargins(5 * unitX, 5 * unitY, 5 * unitX, 0);

        historyDateView.setLayoutParams(txtview_history_dateParams);

        LinearLayout.LayoutParams txtview_history_activityParams = (LinearLayout.LayoutParams) historyActivityView.getLayoutParams();
        txtview_history_activityParams.setMargins(5 * unitX, 5 * unitY, 5 * unitX, 0);
        historyActivityView.setLayoutParams(txtview_history_activityParams);

        RelativeLayout.LayoutParams txtview_cardnumberParams = (RelativeLayout.LayoutParams) cardNumberLabel.getLayoutParams();
        cardNumberLabel.setPadding(3 * unitX, unitY, 5 * unitX, 0);
        cardNumberLabel.setLayoutParams(txtview_cardnumberParams);

        RelativeLayout.LayoutParams txtview_printcardnumberParams = (RelativeLayout.LayoutParams) printedCardNumberView.getLayoutParams();
        printedCardNumberView.setPadding(3 * unitX, unitY, 5 * unitX, 0);
        printedCardNumberView.setLayoutParams(txtview_printcardnumberParams);

        RelativeLayout.LayoutParams txtview_tiertextParams = (RelativeLayout.LayoutParams) tierText.getLayoutParams();
        tierText.setPadding(3 * unitX, unitY, 5 * unitX, unitY);
        tierText.setLayoutParams(txtview_tiertextParams);

        LinearLayout.LayoutParams txtview_myrewardstextParams = (LinearLayout.LayoutParams) myRewardsText.getLayoutParams();
        myRewardsText.setPadding(3 * unitX, unitY, 5 * unitX, unitY);
        myRewardsText.setLayoutParams(txtview_myrewardstextParams);

        LinearLayout.LayoutParams txtview_balancetextParams = (LinearLayout.LayoutParams) balanceText.getLayoutParams();
        balanceText.setPadding(3 * unitX, unitY, 5 * unitX, unitY);
        balanceText.setLayoutParams(txtview_balancetextParams);

        LinearLayout.LayoutParams txtview_pointstextParams = (LinearLayout.LayoutParams) pointsNameView.getLayoutParams();
        pointsNameView.setPadding(10 * unitX, 0 * unitY, 5 * unitX, 0);
        pointsNameView.setLayoutParams(txtview_pointstextParams);

        LinearLayout.LayoutParams txtview_pointsbaltextParams = (LinearLayout.LayoutParams) pointsBalanceView.getLayoutParams();
        pointsBalanceView.setPadding(3 * unitX, 0 * unitY, 5 * unitX, 0);
        pointsBalanceView.setLayoutParams(txtview_pointsbaltextParams);

        LinearLayout.LayoutParams imgview_arrowParams = (LinearLayout.LayoutParams) expandicon.getLayoutParams();
        expandicon.setPadding(3 * unitX, 0 * unitY, 5 * unitX, 0);
        expandicon.setLayoutParams(imgview_arrowParams);

        // Created here so it exists before onResume adds tasks to it.
        taskQueue = new WorkQueue<AsyncTask<Void, Void, Object>>();

        // This task only waits in the queue; it starts when onResume calls runQueue.
        taskQueue.add(new PaymentConfigTask());

        // Pulling to refresh calls onRefresh, which reloads after a delay.
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(android.R.color.black, android.R.color.white, android.R.color.darker_gray, android.R.color.black);

        // Set up the list with an adapter.

        balanceAdapter = new CustomExpandableListAdapter(this, balanceModels);
        // Both branches start the same implicit "<package>.HomeActivity" action, set
        // currentPosition to 0 and finish this screen.
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isDesignOneEnabled){
                    Intent intent = new Intent(getPackageName() + ".HomeActivity");
                    currentPosition = 0;
                    startActivity(intent);
                    finish();
                }else{
                    Intent intent = new Intent(getPackageName() + ".HomeActivity");
                    currentPosition = 0;
                    startActivity(intent);
                    finish();
                }

            }
        });
        // Passes whatever transactionHistory holds at tap time, which is null before the first
        // history load.
        historyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyAccountActivityDesign1.this, TransactionHistoryDesign1.class);
                intent.putExtra("ServerResponse", (Serializable) transactionHistory);
                startActivity(intent);
            }
        });
        // The adapter was built from balanceModels, which AccountInfoTask clears and refills
        // before calling notifyDataSetChanged.
        balanceExpandableList = (ExpandableListView) findViewById(android.R.id.list);
        balanceExpandableList.setAdapter(balanceAdapter);
        // Expanding a group works as a tap: the matching group is collapsed at once and its action
        // runs.
        balanceExpandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupIndex) {
                // Tapping stored value checks the user's e-mail and opens reload; tapping the
                // reward points opens the rewards screen.
                if (storedValueIndex >= 0 && groupIndex == storedValueIndex) {
                    // Collapses group 0, the position storedValueIndex holds whenever it is set.
                    balanceExpandableList.collapseGroup(0);
                    if (getResources().getBoolean(R.bool.is_recharge_enabled)) {
                        // Executed directly rather than through taskQueue, so the currentTask
                        // checks inside that task never match and it leaves the queue alone.
                        new RetrieveUserInformation().execute();
                    }
                }

                if (rewardPointsIndex >= 0 && groupIndex == rewardPointsIndex) {
                    balanceExpandableList.collapseGroup(rewardPointsIndex);
                    // Reorder-to-front brings an existing rewards screen forward instead of
                    // stacking another copy.
                    if (getResources().getBoolean(R.bool.is_rewardyourself_enabled_through_myaccount)) {
                        startActivity(new Intent(MyAccountActivityDesign1.this, RewardYourselfDesign1.class)
                                .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                    }
                }
            }
        });

        balanceExpandableList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Font names come from string resources; an empty name leaves the views on their layout
        // typeface.
        String headerFont = getResources().getString(R.string.header_font);
        String primaryFont = getResources().getString(R.string.primary_font);
        String secondaryFont = getResources().getString(R.string.secondary_font);

        AssetManager assetManager = getResources().getAssets();
        if (!TextUtils.isEmpty(primaryFont)) {
            try {
                // Opening the stream checks that the asset exists; a missing asset throws, the
                // exception is printed and the typeface calls are skipped.
                primaryFontStream = assetManager.open(primaryFont);
                if (primaryFontStream != null) {
                    primaryTypeface = Typeface.createFromAsset(getAssets(), primaryFont);
                    if (isOloEnabled) {
                        titleTextView.setTypeface(headerTypeface);
                    } else {
                        titleTextView.setTypeface(primaryTypeface);
                    }
                    // Whichever face the branch above picked, this line sets the primary face on
                    // the title; with Olo enabled the header font block below replaces it when
                    // that font loads.
                    titleTextView.setTypeface(primaryTypeface);
                    historyLabel.setTypeface(primaryTypeface);
                    cardNumberLabel.setTypeface(primaryTypeface);
                    myRewardsText.setTypeface(primaryTypeface);
                    balanceText.setTypeface(primaryTypeface);
                    primaryFontStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        if (!TextUtils.isEmpty(secondaryFont)) {
            try {
                secondaryFontStream = assetManager.open(secondaryFont);
                if (secondaryFontStream != null) {
                    secondaryTypeface = Typeface.createFromAsset(getAssets(), secondaryFont);
                    historyDateView.setTypeface(secondaryTypeface);
                    historyActivityView.setTypeface(secondaryTypeface);
                    printedCardNumberView.setTypeface(secondaryTypeface);
                    tierText.setTypeface(secondaryTypeface);
                    secondaryFontStream.close();


                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs after the primary font so the header font is what the title keeps when it is
        // present.
        if (isOloEnabled) {
            if (!TextUtils.isEmpty(headerFont)) {
                try {
                    headerFontStream = assetManager.open(headerFont);
                    if (headerFontStream != null) {
                        headerTypeface = Typeface.createFromAsset(getAssets(), headerFont);
                        titleTextView.setTypeface(headerTypeface);
                        headerFontStream.close();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Restores the API object that onSaveInstanceState stored under PXCONTEXT_EXTRA into the
        // static AppUtil.sPxAPI used by every task.
        if (savedInstanceState != null && savedInstanceState.containsKey(IntentExtraKeys.PXCONTEXT_EXTRA)) {
            AppUtil.sPxAPI = (JalvivioAPI) savedInstanceState.getSerializable(IntentExtraKeys.PXCONTEXT_EXTRA);
        }
    }

    @Override
    public void onRefresh() {
        // Waits 5000 ms on a main-thread Handler, then stops the spinner and queues an account and
        // a history load unless refreshBlocked is set. storedValueIndex goes back to -1 first so
        // an old stored value position cannot open recharge if the new balances lack one. The
        // account task can still cancel itself when the last check was within cacheDurationMillis.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
                storedValueIndex = -1;
                if (!refreshBlocked) {
                    taskQueue.add(new AccountInfoTask());
                    String startDate = formatStartDate(periodCount);
                    taskQueue.add(new TransactionHistoryTask(startDate));

                    runQueue();
                }
            }
        }, 5000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 10 is the location request made by AccountInfoTask. Any result for it sets
        // permissionRequested so the next onResume does not reload; a grant of the first requested
        // permission starts geofencing, while a denial or a cancelled request saves "stopPopup" so
        // AccountInfoTask stops asking.
        switch (requestCode) {
            case 10: {
                permissionRequested = true;
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startGeofence2();
                } else {
                    AppUtil.saveBoolToPrefs(getApplicationContext(), "stopPopup", true);
                }
            }
            return;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The resume that follows a permission result only clears the flag; any other resume
        // queues account and history loads and then runs the queue.
        if (permissionRequested) {
            permissionRequested = false;
        } else {
            currentPosition = -1;
            dialogsAllowed = true;
            taskQueue.add(new AccountInfoTask());
            String startDate = formatStartDate(periodCount);
            taskQueue.add(new TransactionHistoryTask(startDate));

            // Rate-the-app bookkeeping in preferences: "currentVersion" and "previousVersion"
            // detect a first run or a new version, "shouldShowAlert" arms the sheet, and
            // "counter", copied into rateCounter, must be 1 for AccountInfoTask to show it.
            if (getResources().getBoolean(R.bool.is_default_rate_app_enabled)) {
                // Stays 0 if the package lookup fails.
                int versionCode = 0;
                try {
                    versionCode = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    new StringBuilder("NameNotFoundException").append(e);
                    e.printStackTrace();
                }
                // First run: both versions are stored, the sheet is armed and the counter
                // preference set to 1, while rateCounter stays 0, so the sheet is not shown on
                // this visit but a later same-version onResume reads counter 1 and shows it.
                if (AppUtil.getStringToPrefs(getApplicationContext(), "currentVersion") == null && (AppUtil.getStringToPrefs(getApplicationContext(), "previousVersion") == null)) {
                    AppUtil.saveStringToPrefs(getApplicationContext(), "currentVersion", String.valueOf(versionCode));
                    AppUtil.saveStringToPrefs(getApplicationContext(), "previousVersion", String.valueOf(versionCode));
                    AppUtil.saveStringToPrefs(getApplicationContext(), "shouldShowAlert", "true");
                    rateCounter = 0;
                    AppUtil.saveIntegerToPrefs(getApplicationContext(), "counter", 1);
                } else {
                    AppUtil.saveStringToPrefs(getApplicationContext(), "currentVersion", String.valueOf(versionCode));
                    String currentVersion = AppUtil.getStringToPrefs(getApplicationContext(), "currentVersion");
                    String previousVersion = AppUtil.getStringToPrefs(getApplicationContext(), "previousVersion");

                    // A version change re-arms the sheet the same way and records the new version
                    // as the previous one.
                    if (!currentVersion.equals(previousVersion)) {
                        AppUtil.saveStringToPrefs(getApplicationContext(), "shouldShowAlert", "true");
                        rateCounter = 0;
                        AppUtil.saveIntegerToPrefs(getApplicationContext(), "counter", 1);
                        AppUtil.saveStringToPrefs(getApplicationContext(), "previousVersion", String.valueOf(versionCode));
                    } else {
                        // Same version: a counter of 0, left by a smiley tap, re-arms the sheet
                        // and stores 1, but rateCounter keeps 0 for this resume. So after tapping
                        // a smiley, the next return re-arms without showing, and the return after
                        // that reads 1 and shows the sheet in an instance that has not shown it
                        // yet.
                        rateCounter = AppUtil.getIntegerToPrefs(getApplicationContext(), "counter");
                        if (rateCounter == 0) {
                            AppUtil.saveStringToPrefs(getApplicationContext(), "shouldShowAlert", "true");
                            AppUtil.saveIntegerToPrefs(getApplicationContext(), "counter", 1);
                        }
                    }
                }
            }
            runQueue();

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the shared API object so onCreate can put it back into AppUtil.sPxAPI when the
        // activity is recreated.
        outState.putSerializable(IntentExtraKeys.PXCONTEXT_EXTRA, AppUtil.sPxAPI);
    }

    public void runQueue() {
        // Starts the next task only when none is running. Tasks clear currentTask and call
        // runQueue from onPostExecute, but the onCancelled handlers only clear it, so after a
        // cancellation the remaining tasks wait for the next runQueue call from onResume,
        // onRefresh or another task. Which queued task comes out first is up to WorkQueue.poll.
        if (null == currentTask && !taskQueue.isEmpty()) {
            currentTask = taskQueue.poll();
            currentTask.execute();
        }
    }

    /**
     * Loads account information and rebuilds the balance list, card number and tier views, then
     * may show the rate sheet and the location prompt. Exceptions are returned from doInBackground
     * rather than thrown so onPostExecute can report them on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    private final class AccountInfoTask extends AsyncTask<Void, Void, Object> {
        /**
         * Returns null when offline or already cancelled, the AccountInformation on success, or
         * the caught exception.
         */
        private Object loadAccountInformation() {
            try {
                if (AppUtil.isConnected(MyAccountActivityDesign1.this) && !isCancelled()) {
                    return AppUtil.sPxAPI.getAccountInformation(MyAccountActivityDesign1.this);
                } else return null;
            } catch (IOException ex) {
                return ex;
            } catch (PxException ex) {
                return ex;
            } catch (PxInvalidTokenException ex) {
                return ex;
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            // Offline: a toast and cancel(true), so onCancelled runs after doInBackground in place
            // of onPostExecute.
            if (AppUtil.isConnected(MyAccountActivityDesign1.this) == false) {
                AppUtil.showToast(MyAccountActivityDesign1.this, getResources().getString(R.string.not_connected), true);
                cancel(true);
                return;
            }

            // Skip the request when account information was checked within the cache duration.
            if (sCheckAccountInformation != null) {
                // A check 4 minutes ago gives 240000 ms, under the 600000 ms limit, so the task
                // cancels; execution still reaches the dialog code below, and onCancelled
                // dismisses that dialog afterwards.
                Calendar now = Calendar.getInstance();
                long timeDifference = now.getTimeInMillis() - sCheckAccountInformation.getTimeInMillis();
                if (timeDifference < cacheDurationMillis) {
                    cancel(true);
                }
            }

            // Created even when dialogsAllowed is false or the GIF dialog is used, and
            // onPostExecute's dismissal block runs only while progressDialog is non-null.
            progressDialog = AppUtil.showProgressDialog(MyAccountActivityDesign1.this, R.string.loading_title_label, R.string.loading_title_label, this);
            if (!isDestroyed() && dialogsAllowed) {
                if (designOneEnabled && gifAvailable) {
                    validSelectionDialog.show();
                } else {
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            }
        }

        @Override
        protected final Object doInBackground(Void... params) {
            return loadAccountInformation();
        }

        /**
         * Runs instead of onPostExecute after cancel(true); it clears currentTask but does not
         * call runQueue.
         */
        @Override
        protected final void onCancelled() {
            super.onCancelled();
            if (designOneEnabled && gifAvailable) {
                validSelectionDialog.dismiss();
            } else {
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
            try {
                // After the first dismiss progressDialog is null, so only the GIF dialog branches
                // below can still act; the finally block nulls progressDialog even when a dismiss
                // throws.
                if (progressDialog != null && !isDestroyed()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                    if (designOneEnabled && gifAvailable) {
                        validSelectionDialog.dismiss();
                    } else if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    currentTask = null;
                    if (dismissDeferred == false) {
                        if (designOneEnabled && gifAvailable) {
                            validSelectionDialog.dismiss();
                        } else if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        currentTask = null;
                        if (!isDestroyed()) {

                        }
                    }
                }
            } catch (Exception e) {
            } finally {
                progressDialog = null;
            }

            // The sheet appears only when the feature flag is on, "shouldShowAlert" is "true",
            // rateCounter is 1 and this instance has not shown it yet.
            if (getResources().getBoolean(R.bool.is_default_rate_app_enabled) && AppUtil.getStringToPrefs(getApplicationContext(), "shouldShowAlert").equals("true")) {
                if (rateCounter == 1 && !rateDialogShown) {

                    if (!isDestroyed()) {
                        final String shouldShowAlert = AppUtil.getStringToPrefs(getApplicationContext(), "shouldShowAlert");
                        if (shouldShowAlert == null || !shouldShowAlert.equals("false")) {
                            if (!isDestroyed()) {
                                LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                assert inflater != null;
                                View bottomSheetView = inflater.inflate(R.layout.activity_rateapp_design1, null, false);
                                rateDialog = new BottomSheetDialog(MyAccountActivityDesign1.this);
                                rateDialog.setContentView(bottomSheetView);
                                rateDialog.setCancelable(false);

                                // A 1920 px tall screen gives 1920 * 360 = 691200, and the peek
                                // height set is 90 times that, 62208000 px.
                                int peekHeight = screenHeight * 360;
                                BottomSheetBehavior mBehavior = BottomSheetBehavior.from((View) bottomSheetView.getParent());
                                mBehavior.setPeekHeight(90 * peekHeight);
                                rateDialog.show();
                                rateDialogShown = true;
                                // Disarmed at once so later loads do not show it again until
                                // onResume re-arms it.
                                AppUtil.saveStringToPrefs(getApplicationContext(), "shouldShowAlert", "false");
                                displayDensity = getResources().getDisplayMetrics().density;
                                // Sizes come from the "width" and "height" prefs that DrawerActivity stores
                                // (the ordering screens' "ScreenWidth" stays 0 until one opens).
                                int screenwidth = AppUtil.getIntegerToPrefs(MyAccountActivityDesign1.this, "width");
                                int screenheight = AppUtil.getIntegerToPrefs(MyAccountActivityDesign1.this, "height");

                                // Local units from the stored width and height, shadowing the
                                // fields: a width of 1080 gives a close icon of (int) 59.4 = 59
                                // px, an overlap icon of 51 px and a rating icon of 43 px, the
                                // last two tripled below to 153 and 129 px.
                                int unitX = (int) (0.0153 * screenwidth);
                                int unitY = (int) (0.0089 * screenheight);

                                int close_icon_size = (int) (0.055 * (screenwidth));
                                int rating_overlap_icon_size = (int) (0.048 * (screenwidth));
                                int rating_icon_size = (int) (0.040 * (screenwidth));

                                submitButton = (Button) bottomSheetView.findViewById(R.id.btnSubmit);
                                ratingSubtitleLayout = (LinearLayout) bottomSheetView.findViewById(R.id.llsubtitle);
                                ratingSmileyLayout = (RelativeLayout) bottomSheetView.findViewById(R.id.rlsmileylayout);
                                // Submit stays disabled until a smiley is tapped.
                                submitButton.setEnabled(false);
                                submitButton.setClickable(false);

                                ratingOne = (ImageView) bottomSheetView.findViewById(R.id.img_rating_one);
                                ratingTwo = (ImageView) bottomSheetView.findViewById(R.id.img_rating_two);
                                ratingThree = (ImageView) bottomSheetView.findViewById(R.id.img_rating_three);
                                ratingFour = (ImageView) bottomSheetView.findViewById(R.id.img_rating_four);
                                ratingFive = (ImageView) bottomSheetView.findViewById(R.id.img_rating_five);

                                ratingOneOverlap = (ImageView) bottomSheetView.findViewById(R.id.img_rating_one_overlap);
                                ratingTwoOverlap = (ImageView) bottomSheetView.findViewById(R.id.img_rating_two_overlap);
                                ratingThreeOverlap = (ImageView) bottomSheetView.findViewById(R.id.img_rating_three_overlap);
                                ratingFourOverlap = (ImageView) bottomSheetView.findViewById(R.id.img_rating_four_overlap);
                                ratingFiveOverlap = (ImageView) bottomSheetView.findViewById(R.id.img_rating_five_overlap);

                                rateText1 = (TextView) bottomSheetView.findViewById(R.id.tvrate1);
                                rateText2 = (TextView) bottomSheetView.findViewById(R.id.tvrate2);
                                rateText3 = (TextView) bottomSheetView.findViewById(R.id.tvrate3);
                                rateText4 = (TextView) bottomSheetView.findViewById(R.id.tvrate4);
                                rateText5 = (TextView) bottomSheetView.findViewById(R.id.tvrate5);

                                closeIcon = (ImageView) bottomSheetView.findViewById(R.id.bottom_sheet_close_icon);
                                rateUsTitle = (TextView) bottomSheetView.findViewById(R.id.tvrateustitle);
                                rateLeftSubtitle = (TextView) bottomSheetView.findViewById(R.id.tvleftsubtitle);
                                rateLeftTitle = (TextView) bottomSheetView.findViewById(R.id.lefttitle1);
                                rateDescription = (TextView) bottomSheetView.findViewById(R.id.tvdescription);

                                String primaryFont = getResources().getString(R.string.primary_font);
                                String secondaryFont = getResources().getString(R.string.secondary_font);
                                AssetManager assetManager = getResources().getAssets();
                                if (!TextUtils.isEmpty(primaryFont)) {
                                    try {
                                        primaryFontStream = assetManager.open(primaryFont);
                                        if (primaryFontStream != null) {
                                            primaryTypeface = Typeface.createFromAsset(getAssets(), primaryFont);
                                            rateUsTitle.setTypeface(primaryTypeface);
                                            rateLeftSubtitle.setTypeface(primaryTypeface);
                                            rateLeftTitle.setTypeface(primaryTypeface);
                                            submitButton.setTypeface(primaryTypeface);
                                            primaryFontStream.close();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                                if (!TextUtils.isEmpty(secondaryFont)) {
                                    try {
                                        secondaryFontStream = assetManager.open(secondaryFont);
                                        if (secondaryFontStream != null) {
                                            secondaryTypeface = Typeface.createFromAsset(getAssets(), secondaryFont);
                                            rateDescription.setTypeface(secondaryTypeface);
                                            rateText1.setTypeface(secondaryTypeface);
                                            rateText2.setTypeface(secondaryTypeface);
                                            rateText3.setTypeface(secondaryTypeface);
                                            rateText4.setTypeface(secondaryTypeface);
                                            rateText5.setTypeface(secondaryTypeface);
                                            secondaryFontStream.close();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                RelativeLayout.LayoutParams txtview_closeiconParams = (RelativeLayout.LayoutParams) closeIcon.getLayoutParams();
                                txtview_closeiconParams.width = close_icon_size;
                                txtview_closeiconParams.height = close_icon_size;
                                txtview_closeiconParams.setMargins(0, 4 * unitY, 3 * unitX, 0);
                                closeIcon.setLayoutParams(txtview_closeiconParams);

                                RelativeLayout.LayoutParams txtview_ratingoneParams = (RelativeLayout.LayoutParams) ratingOne.getLayoutParams();
                                txtview_ratingoneParams.width = rating_icon_size * 3;
                                txtview_ratingoneParams.height = rating_icon_size * 3;
                                ratingOne.setLayoutParams(txtview_ratingoneParams);

                                RelativeLayout.LayoutParams txtview_ratingtwoParams = (RelativeLayout.LayoutParams) ratingTwo.getLayoutParams();
                                txtview_ratingtwoParams.width = rating_icon_size * 3;
                                txtview_ratingtwoParams.height = rating_icon_size * 3;
                                ratingTwo.setLayoutParams(txtview_ratingtwoParams);

                                RelativeLayout.LayoutParams txtview_ratingthreeParams = (RelativeLayout.LayoutParams) ratingThree.getLayoutParams();
                                txtview_ratingthreeParams.width = rating_icon_size * 3;
                                txtview_ratingthreeParams.height = rating_icon_size * 3;
                                ratingThree.setLayoutParams(txtview_ratingthreeParams);

                                RelativeLayout.LayoutParams txtview_ratingfourParams = (RelativeLayout.LayoutParams) ratingFour.getLayoutParams();
                                txtview_ratingfourParams.width = rating_icon_size * 3;
                                txtview_ratingfourParams.height = rating_icon_size * 3;
                                ratingFour.setLayoutParams(txtview_ratingfourParams);

                                RelativeLayout.LayoutParams txtview_ratingfiveParams = (RelativeLayout.LayoutParams) ratingFive.getLayoutParams();
                                txtview_ratingfiveParams.width = rating_icon_size * 3;
                                txtview_ratingfiveParams.height = rating_icon_size * 3;
                                ratingFive.setLayoutParams(txtview_ratingfiveParams);

                                RelativeLayout.LayoutParams txtview_ratingoneOverlapParams = (RelativeLayout.LayoutParams) ratingOneOverlap.getLayoutParams();
                                txtview_ratingoneOverlapParams.width = rating_overlap_icon_size * 3;
                                txtview_ratingoneOverlapParams.height = rating_overlap_icon_size * 3;
                                ratingOneOverlap.setLayoutParams(txtview_ratingoneOverlapParams);

                                RelativeLayout.LayoutParams txtview_ratingtwoOverlapParams = (RelativeLayout.LayoutParams) ratingTwoOverlap.getLayoutParams();
                                txtview_ratingtwoOverlapParams.width = rating_overlap_icon_size * 3;
                                txtview_ratingtwoOverlapParams.height = rating_overlap_icon_size * 3;
                                ratingTwoOverlap.setLayoutParams(txtview_ratingtwoOverlapParams);

                                RelativeLayout.LayoutParams txtview_ratingthreeOverlapParams = (RelativeLayout.LayoutParams) ratingThreeOverlap.getLayoutParams();
                                txtview_ratingthreeOverlapParams.width = rating_overlap_icon_size * 3;
                                txtview_ratingthreeOverlapParams.height = rating_overlap_icon_size * 3;
                                ratingThreeOverlap.setLayoutParams(txtview_ratingthreeOverlapParams);

                                RelativeLayout.LayoutParams txtview_ratingfourOverlapParams = (RelativeLayout.LayoutParams) ratingFourOverlap.getLayoutParams();
                                txtview_ratingfourOverlapParams.width = rating_overlap_icon_size * 3;
                                txtview_ratingfourOverlapParams.height = rating_overlap_icon_size * 3;
                                ratingFourOverlap.setLayoutParams(txtview_ratingfourOverlapParams);

                                RelativeLayout.LayoutParams txtview_ratingfiveOverlapParams = (RelativeLayout.LayoutParams) ratingFiveOverlap.getLayoutParams();
                                txtview_ratingfiveOverlapParams.width = rating_overlap_icon_size * 3;
                                txtview_ratingfiveOverlapParams.height = rating_overlap_icon_size * 3;
                                ratingFiveOverlap.setLayoutParams(txtview_ratingfiveOverlapParams);

                                RelativeLayout.LayoutParams txtview_rateustTtleParams = (RelativeLayout.LayoutParams) rateUsTitle.getLayoutParams();
                                txtview_rateustTtleParams.setMargins(0, 3 * unitY, 3 * unitX, 0);
                                rateUsTitle.setPadding(5 * unitX, 0, 5 * unitX, 0);
                                rateUsTitle.setLayoutParams(txtview_rateustTtleParams);

                                RelativeLayout.LayoutParams txtview_leftsubLeftParams = (RelativeLayout.LayoutParams) rateLeftSubtitle.getLayoutParams();
                                txtview_leftsubLeftParams.setMargins(2 * unitX, 3 * unitY, 0, 0);
                                rateLeftSubtitle.setLayoutParams(txtview_leftsubLeftParams);

                                RelativeLayout.LayoutParams txtview_lefttitleParams = (RelativeLayout.LayoutParams) rateLeftTitle.getLayoutParams();
                                txtview_lefttitleParams.setMargins(4 * unitX, 3 * unitY, 0, 0);
                                rateLeftTitle.setLayoutParams(txtview_lefttitleParams);

                                LinearLayout.LayoutParams txtview_ratedesParams = (LinearLayout.LayoutParams) rateDescription.getLayoutParams();
                                txtview_ratedesParams.setMargins(4 * unitX, 3 * unitY, 3 * unitX, 0);
                                rateDescription.setLayoutParams(txtview_ratedesParams);

                                // Hides the sheet without touching the preferences, so
                                // "shouldShowAlert" stays "false".
                                closeIcon.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        rateDialog.hide();
                                    }
                                });

                                // my_float_value1 is read as a raw float and used as the label
                                // size in sp; the chosen rating's label keeps that size and the
                                // others drop to a third, so 18 becomes 6.
                                TypedValue typedValue = new TypedValue();
                                getResources().getValue(R.dimen.my_float_value1, typedValue, true);
                                final float rateTextSize = typedValue.getFloat();

                                // Converts the my_float_value dimension from pixels back to sp by
                                // dividing by scaledDensity.
                                rateTextScale = getResources().getDimension(R.dimen.my_float_value) / getResources().getDisplayMetrics().scaledDensity;
                                rateText1.setTextSize(rateTextSize);
                                rateText2.setTextSize(rateTextSize);

                                rateText3.setTextSize(rateTextSize);
                                rateText4.setTextSize(rateTextSize);

                                rateText5.setTextSize(rateTextSize);

                                // Each smiley handler follows one pattern: show only its own
                                // overlap image, hide ratingOne and the subtitle, set rate, give
                                // its label full size and its text from rating_text_label, set the
                                // labels to its left to rate1 and to its right to rate2, enable
                                // submit and set the counter to 0 in memory and in preferences.
                                ratingOne.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ratingSubtitleLayout.setVisibility(View.GONE);
                                        ratingOne.setVisibility(View.GONE);
                                        ratingOneOverlap.setVisibility(View.VISIBLE);
                                        ratingTwoOverlap.setVisibility(View.GONE);
                                        ratingThreeOverlap.setVisibility(View.GONE);
                                        ratingFourOverlap.setVisibility(View.GONE);
                                        ratingFiveOverlap.setVisibility(View.GONE);
                                        rate = 1;
                                        rateText1.setTextSize(rateTextSize);
                                        rateText2.setTextSize(rateTextSize / 3);
                                        rateText3.setTextSize(rateTextSize / 3);
                                        rateText4.setTextSize(rateTextSize / 3);
                                        rateText5.setTextSize(rateTextSize / 3);
                                        rateText1.setText(getResources().getStringArray(R.array.rating_text_label)[0]);
                                        rateText2.setText(getResources().getString(R.string.rate2));
                                        rateText3.setText(getResources().getString(R.string.rate2));
                                        rateText4.setText(getResources().getString(R.string.rate2));
                                        rateText5.setText(getResources().getString(R.string.rate2));
                                        submitButton.setEnabled(true);
                                        submitButton.setClickable(true);
                                        rateCounter = 0;
                                        // A counter of 0 lets a later same-version onResume re-arm
                                        // the sheet, as traced there.
                                        AppUtil.saveIntegerToPrefs(getApplicationContext(), "counter", 0);
                                    }
                                });
                                ratingTwo.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ratingSubtitleLayout.setVisibility(View.GONE);

                                        ratingOneOverlap.setVisibility(View.GONE);
                                        ratingTwoOverlap.setVisibility(View.VISIBLE);
                                        ratingOne.setVisibility(View.GONE);
                                        ratingThreeOverlap.setVisibility(View.GONE);
                                        ratingFourOverlap.setVisibility(View.GONE);
                                        ratingFiveOverlap.setVisibility(View.GONE);
                                        rate = 2;
                                        rateText1.setTextSize(rateTextSize / 3);
                                        rateText2.setTextSize(rateTextSize);
                                        rateText3.setTextSize(rateTextSize / 3);
                                        rateText4.setTextSize(rateTextSize / 3);
                                        rateText5.setTextSize(rateTextSize / 3);
                                        rateText1.setText(getResources().getString(R.string.rate1));
                                        rateText2.setText(getResources().getStringArray(R.array.rating_text_label)[1]);
                                        rateText3.setText(getResources().getString(R.string.rate2));
                                        rateText4.setText(getResources().getString(R.string.rate2));
                                        rateText5.setText(getResources().getString(R.string.rate2));

                                        submitButton.setEnabled(true);
                                        submitButton.setClickable(true);
                                        rateCounter = 0;
                                        AppUtil.saveIntegerToPrefs(getApplicationContext(), "counter", 0);
                                    }
                                });
                                ratingThree.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ratingSubtitleLayout.setVisibility(View.GONE);
                                        ratingOneOverlap.setVisibility(View.GONE);
                                        ratingTwoOverlap.setVisibility(View.GONE);
                                        ratingThreeOverlap.setVisibility(View.VISIBLE);
                                        ratingOne.setVisibility(View.GONE);
                                        ratingFourOverlap.setVisibility(View.GONE);
                                        ratingFiveOverlap.setVisibility(View.GONE);
                                        rate = 3;
                                        rateText1.setTextSize(rateTextSize / 3);
                                        rateText2.setTextSize(rateTextSize / 3);
                                        rateText3.setTextSize(rateTextSize);
                                        rateText4.setTextSize(rateTextSize / 3);
                                        rateText5.setTextSize(rateTextSize / 3);
                                        rateText1.setText(getResources().getString(R.string.rate1));
                                        rateText2.setText(getResources().getString(R.string.rate1));
                                        rateText3.setText(getResources().getStringArray(R.array.rating_text_label)[2]);
                                        rateText4.setText(getResources().getString(R.string.rate2));
                                        rateText5.setText(getResources().getString(R.string.rate2));

                                        submitButton.setEnabled(true);
                                        submitButton.setClickable(true);
                                        rateCounter = 0;
                                        AppUtil.saveIntegerToPrefs(getApplicationContext(), "counter", 0);
                                    }
                                });
                                ratingFour.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ratingSubtitleLayout.setVisibility(View.GONE);

                                        ratingOne.setVisibility(View.GONE);
                                        ratingOneOverlap.setVisibility(View.GONE);
                                        ratingTwoOverlap.setVisibility(View.GONE);
                                        ratingFiveOverlap.setVisibility(View.GONE);
                                        ratingThreeOverlap.setVisibility(View.GONE);
                                        ratingFourOverlap.setVisibility(View.VISIBLE);
                                        rate = 4;
                                        rateText1.setTextSize(rateTextSize / 3);
                                        rateText2.setTextSize(rateTextSize / 3);
                                        rateText3.setTextSize(rateTextSize / 3);
                                        rateText4.setTextSize(rateTextSize);
                                        rateText5.setTextSize(rateTextSize / 3);
                                        rateText1.setText(getResources().getString(R.string.rate1));
                                        rateText2.setText(getResources().getString(R.string.rate1));
                                        rateText3.setText(getResources().getString(R.string.rate1));
                                        rateText4.setText(getResources().getStringArray(R.array.rating_text_label)[3]);
                                        rateText5.setText(getResources().getString(R.string.rate2));

                                        submitButton.setEnabled(true);
                                        submitButton.setClickable(true);
                                        rateCounter = 0;
                                        AppUtil.saveIntegerToPrefs(getApplicationContext(), "counter", 0);
                                    }
                                });
                                ratingFive.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ratingSubtitleLayout.setVisibility(View.GONE);

                                        ratingOne.setVisibility(View.GONE);
                                        ratingOneOverlap.setVisibility(View.GONE);
                                        ratingTwoOverlap.setVisibility(View.GONE);
                                        ratingFiveOverlap.setVisibility(View.VISIBLE);
                                        ratingThreeOverlap.setVisibility(View.GONE);
                                        ratingFourOverlap.setVisibility(View.GONE);
                                        rate = 5;
                                        rateText1.setTextSize(rateTextSize / 3);
                                        rateText2.setTextSize(rateTextSize / 3);
                                        rateText3.setTextSize(rateTextSize / 3);
                                        rateText4.setTextSize(rateTextSize / 3);
                                        rateText5.setTextSize(rateTextSize);
                                        rateText1.setText(getResources().getString(R.string.rate1));
                                        rateText2.setText(getResources().getString(R.string.rate1));
                                        rateText3.setText(getResources().getString(R.string.rate1));
                                        rateText4.setText(getResources().getString(R.string.rate1));
                                        rateText5.setText(getResources().getStringArray(R.array.rating_text_label)[4]);

                                        submitButton.setEnabled(true);
                                        submitButton.setClickable(true);
                                        rateCounter = 0;
                                        AppUtil.saveIntegerToPrefs(getApplicationContext(), "counter", 0);
                                    }
                                });

                                // Ratings 1 and 2 open an email through AppUtil.sendEmail when
                                // is_gmail_enabled is set, passing the email_subject_rate string;
                                // ratings 3 to 5 open the store listing for
                                // BuildConfig.APPLICATION_ID through a market: link, falling back
                                // to the web page when no app handles that link.
                                submitButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (rate == 1 || rate == 2) {
                                            if (getResources().getBoolean(R.bool.is_gmail_enabled)) {
                                                String recipient = getResources().getString(R.string.email_subject_rate);
                                                AppUtil.sendEmail(MyAccountActivityDesign1.this, new String[]{recipient}, null, recipient, "");
                                            }
                                        } else {
                                            String appPackageName = BuildConfig.APPLICATION_ID;
                                            try {
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                            } catch (android.content.ActivityNotFoundException anfe) {
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                            }
                                        }
                                        // The sheet is hidden and rate returns to 0 whichever
                                        // branch ran.
                                        rateDialog.hide();
                                        rate = 0;
                                    }
                                });
                            }
                        }
                    }
                }
            }

            // The account status comes from a JSON string held by the API object; a missing
            // "accountStatus" key gives "", and malformed JSON is printed and also leaves "", in
            // which case no status toast appears.
            String accountStatus = "";
            String accStatus;
            String acctStatus = AppUtil.sPxAPI.returnAccountStatus();
            try {
                JSONObject accountStatusResponse = new JSONObject(acctStatus);
                accountStatus = accountStatusResponse.optString("accountStatus");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Failures still clear currentTask and call runQueue so the tasks behind this one run.
            if (result instanceof IOException) {
                final IOException ex = (IOException) result;
                AppUtil.showToast(MyAccountActivityDesign1.this, ex.getMessage(), true);
                currentTask = null;
                runQueue();
            } else if (result instanceof PxException) {
                if (!accountStatus.equals("")) {
                    accStatus = accountStatus.toUpperCase();
                    switch (accStatus) {
                        case "TERMINATED":
                            AppUtil.showToast(MyAccountActivityDesign1.this, "Your account has been terminated", false);
                            break;
                        case "SUSPENDED":
                            AppUtil.showToast(MyAccountActivityDesign1.this, "Your account has been suspended", false);
                            break;
                        default:
                            AppUtil.showToast(MyAccountActivityDesign1.this, ((PxException) result).getMessage(), true);
                            break;
                    }
                }
                currentTask = null;
                runQueue();
            } else if (result instanceof PxInvalidTokenException) {
                currentTask = null;
                runQueue();
            } else {
                // Reached on success or with null when offline or cancelled during loading: status
                // toasts as above, then balanceModels is cleared, so a null result leaves the list
                // empty and the card views as they were.
                if (!accountStatus.equals("")) {
                    if (accountStatus.toUpperCase().equals("TERMINATED")) {
                        AppUtil.showToast(MyAccountActivityDesign1.this, "Your account has been terminated", false);
                    } else if (accountStatus.toUpperCase().equals("SUSPENDED")) {
                        AppUtil.showToast(MyAccountActivityDesign1.this, "Your account has been suspended", false);
                    }
                }
                final AccountInformation accountInformation = (AccountInformation) result;
                balanceModels.clear();

                if (accountInformation != null) {
                    // The call order fixes group positions: stored value, charge, rewards, then
                    // points. With stored value, charge, two rewards and one point balance whose
                    // wallet code matches, rewardPointsIndex ends as 4.
                    balanceIndex = 0;
                    addBalance(accountInformation.getStoredValueBalance());
                    addBalance(accountInformation.getChargeBalance());

                    final List<Balance> rewardBalances = accountInformation.getRewardBalances();
                    if (rewardBalances != null) {
                        for (Balance rewardBalance : rewardBalances) {
                            addBalance(rewardBalance);
                        }
                    }

                    final List<Balance> pointBalances = accountInformation.getPointBalances();
                    if (pointBalances != null) {
                        for (Balance pointBalance : pointBalances) {
                            addBalance(pointBalance);
                        }
                    }

                    final LinearLayout linearLayout = (LinearLayout) MyAccountActivityDesign1.this.findViewById(R.id.account_information);
                    final TextView printedCardTextView = (TextView) findViewById(R.id.tv_myaccount_printedcardnumber);
                    LinearLayout cardNumberLayout = (LinearLayout) findViewById(R.id.ll_cardnumber);
                    linearLayout.setVisibility(View.VISIBLE);
                    final boolean showCardNumber = getResources().getBoolean(R.bool.is_myaccount_cardnumber_enabled);
                    printedCardTextView.setText(AppUtil.sPxAPI.getTokenInfo().getPrintedCardNumber());
                    // With isSwitchItem set, the card row opens QRScreen on tap when the card
                    // number flag is on and is left as the layout has it otherwise; without it,
                    // the row is shown but not clickable, or made INVISIBLE so it keeps its space.
                    if (isSwitchItem) {
                        if (showCardNumber) {
                            cardNumberLayout.setVisibility(View.VISIBLE);
                            cardNumberLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent barcodeCardScreenIntent = new Intent(MyAccountActivityDesign1.this, QRScreen.class);
                                    startActivity(barcodeCardScreenIntent);
                                }
                            });

                        }
                    } else {
                        if (showCardNumber) {
                            cardNumberLayout.setVisibility(View.VISIBLE);
                            cardNumberLayout.setOnClickListener(null);
                            cardNumberLayout.setClickable(false);
                        } else {
                            cardNumberLayout.setVisibility(View.INVISIBLE);

                        }
                    }

                }

                // Tier text reads "<tier_label> <tier>"; visibility is set even for a null result,
                // which keeps the old text.
                if (Boolean.valueOf(getResources().getBoolean(R.bool.is_tier_enabled))) {
                    tierText.setVisibility(View.VISIBLE);
                    if (accountInformation != null) {
                        tierLabel = getResources().getString(R.string.tier_label) + " " + accountInformation.getTierLabel();
                        tierText.setText(tierLabel);
                    }
                } else {
                    tierText.setVisibility(View.INVISIBLE);

                }
                if (balanceAdapter != null)
                    balanceAdapter.notifyDataSetChanged();
                // The queue moves on before the location prompt so the history load is not held up
                // by the permission dialog.
                currentTask = null;
                runQueue();
                // Until "stopPopup" is saved, each successful load asks for location only when
                // neither location permission is granted; if either is granted geofencing starts
                // instead.
                if (!AppUtil.getBoolToPrefs(getApplicationContext(), "stopPopup")) {
                    List<String> permissionsNeeded = new ArrayList<>();

                    if (ContextCompat.checkSelfPermission(MyAccountActivityDesign1.this,
                            Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(MyAccountActivityDesign1.this,
                                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        permissionsNeeded.addAll(Arrays.asList(locationPermissions));
                    } else startGeofence2();
                    if (!permissionsNeeded.isEmpty()) {
                        ActivityCompat.requestPermissions(MyAccountActivityDesign1.this,
                                permissionsNeeded.toArray(new String[permissionsNeeded.size()]),
                                10);
                    }
                }
            }
        }
    }

    /**
     * Sends a verification email to the username in the current token. It is started straight from
     * the confirmation dialog, outside taskQueue, so it never touches currentTask; any exception
     * is returned to onPostExecute and shown as a toast.
     */
    @SuppressLint("StaticFieldLeak")
    final class SendVerificationEmailTask extends AsyncTask<Void, Void, Object> {
        private Object sendVerificationEmail() {
            try {
                return AppUtil.sPxAPI.sendVerificationEmail(MyAccountActivityDesign1.this, AppUtil.sPxAPI.getTokenInfo().getUsername());
            } catch (Exception ex) {
                return ex;
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            if (AppUtil.isConnected(MyAccountActivityDesign1.this) == false) {
                AppUtil.showToast(MyAccountActivityDesign1.this, getResources().getString(R.string.not_connected), true);
                cancel(true);
                return;
            }
            AppUtil.showToast(MyAccountActivityDesign1.this, getResources().getString(R.string.recharge_notification_sending_email), false);
        }

        @Override
        protected final Object doInBackground(Void... params) {
            return sendVerificationEmail();
        }

        @Override
        protected final void onPostExecute(final Object result) {
            super.onPostExecute(result);

            // A null result shows nothing; a non-empty String is taken as the address the email
            // went to and shown after the sent prefix.
            if (result == null) {
                return;
            } else if (result instanceof Exception) {
                final Exception ex = (Exception) result;
                AppUtil.showToast(MyAccountActivityDesign1.this, ex.getMessage(), false);
            } else if (result instanceof String) {
                if (!result.equals("")) {
                    String email = (String) result;
                    AppUtil.showToast(MyAccountActivityDesign1.this, getString(R.string.recharge_unverified_email_sent_email_prefix).trim() + " " + email, true);
                }
            }
        }
    }

    /**
     * Fetches the user's details after a stored value tap and hands them to handleUserInformation;
     * it uses userProgressDialog and is executed outside the queue.
     */
    @SuppressLint("StaticFieldLeak")
    final class RetrieveUserInformation extends AsyncTask<Void, Void, Object> {
        @SuppressLint("LongLogTag")
        private Object loadUserInformation() {
            // Returns null if already cancelled, the UserInformation on success, or the caught
            // exception.
            try {
                if (!isCancelled()) {
                    return AppUtil.sPxAPI.getUserInformation(MyAccountActivityDesign1.this, AppUtil.sPxAPI.getTokenInfo().getUsername());
                }
                return null;
            } catch (IOException ex) {
                new StringBuilder().append(logTag).append(".RetrieveUserInformation.doInBackground");
                ex.getMessage();
                return ex;
            } catch (PxException ex) {
                new StringBuilder().append(logTag).append(".RetrieveUserInformation.doInBackground");
                ex.getMessage();
                return ex;
            } catch (PxInvalidTokenException ex) {
                new StringBuilder().append(logTag).append(".RetrieveUserInformation.doInBackground");
                ex.getMessage();
                return ex;
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            if (!AppUtil.isConnected(MyAccountActivityDesign1.this)) {
                AppUtil.showToast(MyAccountActivityDesign1.this, getResources().getString(R.string.not_connected), true);
                cancel(true);
                return;
            }
            userProgressDialog = AppUtil.showProgressDialog(MyAccountActivityDesign1.this, R.string.loading_title_label, R.string.loading_title_label, this);
            if (!isDestroyed() && dialogsAllowed) {
                if (designOneEnabled && gifAvailable) {
                    validSelectionDialog.show();
                    // With the GIF dialog in use, the progress dialog is created but never shown.
                    return;
                }
                userProgressDialog.setCancelable(false);
                userProgressDialog.show();
            }
        }

        @Override
        @SuppressLint("LongLogTag")
        protected final Object doInBackground(Void... params) {
            return loadUserInformation();
        }

        @Override
        protected final void onCancelled() {
            super.onCancelled();
            if (designOneEnabled && gifAvailable) {
                validSelectionDialog.dismiss();
            } else if (userProgressDialog != null) {
                userProgressDialog.dismiss();
                userProgressDialog = null;
            }
            // Clears currentTask only when runQueue started this instance, which the expand
            // handler never does.
            if (currentTask == this) {
                currentTask = null;
            }
        }

        @Override
        protected final void onPostExecute(final Object result) {
            super.onPostExecute(result);
            if (designOneEnabled && gifAvailable) {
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
            if (result instanceof IOException) {
                AppUtil.showToast(MyAccountActivityDesign1.this, ((IOException) result).getMessage(), false);
            } else if (result instanceof PxException) {
                AppUtil.showToast(MyAccountActivityDesign1.this, ((PxException) result).getMessage(), true);
            } else if (!(result instanceof PxInvalidTokenException)) {
                if (userInfoHolder != null) {
                    userInfoHolder.set((UserInformation) result);
                }
                handleUserInformation((UserInformation) result);
            }
            if (currentTask == this) {
                currentTask = null;
                runQueue();
            }
        }
    }

    /**
     * Loads transactions from the start date given at construction and shows the date of the first
     * remaining transaction; the result object is kept in transactionHistory for the history
     * screen.
     */
    @SuppressLint("StaticFieldLeak")
    private final class TransactionHistoryTask extends AsyncTask<Void, Void, Object> {
        /**
         * Starts as an empty TransactionHistory, which is what a load returns when AppUtil.sPxAPI
         * is null.
         */
        TransactionHistory result = new TransactionHistory();
        String startDate;

        TransactionHistoryTask(String startDate) {
            this.startDate = startDate;
        }

        /**
         * Every exception, PxException included, is returned as the result.
         */
        private Object loadTransactionHistory() {
            try {
                if ((AppUtil.sPxAPI != null)) {
                    result = AppUtil.sPxAPI.getTransactionHistory(getApplicationContext(), startDate);
                }
            } catch (PxException ex) {
                return ex;
            } catch (Exception ex) {
                return ex;
            }
            return result;
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            if (!AppUtil.isConnected(getApplicationContext())) {
                AppUtil.showToast(MyAccountActivityDesign1.this, getResources().getString(R.string.not_connected), true);
                cancel(true);
                return;
            }
            // A progress dialog is created only when no other task's dialog is live and no swipe
            // refresh is showing; an existing one is left to the task that made it.
            if (!isFinishing()) {
                if (designOneEnabled && gifAvailable) {
                    validSelectionDialog.show();
                } else if (progressDialog == null && !refreshLayout.isRefreshing()) {
                    progressDialog = AppUtil.showProgressDialog(MyAccountActivityDesign1.this, R.string.loading_title_label, R.string.loading_title_label, this);
                    progressDialog.show();
                    progressDialog.setCancelable(false);

                }
            }
        }

        @Override
        protected final Object doInBackground(Void... params) {
            return loadTransactionHistory();
        }

        /**
         * Also clears loadingFlag and currentTask; runQueue is not called, so queued tasks wait
         * for the next trigger.
         */
        @Override
        protected final void onCancelled() {
            super.onCancelled();
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            if (designOneEnabled && gifAvailable) {
                validSelectionDialog.dismiss();
            } else if (progressDialog != null) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                progressDialog = null;
            }

            loadingFlag = false;
            currentTask = null;
        }

        @Override
        protected final void onPostExecute(final Object result) {
            super.onPostExecute(result);
            // Dialogs are dismissed before the result is checked; the first dismiss nulls
            // progressDialog, so the repeated progress dialog branches below find nothing to
            // dismiss.
            if (designOneEnabled && gifAvailable) {
                validSelectionDialog.dismiss();
            } else if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            currentTask = null;
            if (designOneEnabled && gifAvailable) {
                validSelectionDialog.dismiss();
            } else if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }
            // An IOException leaves the history views untouched and moves the queue on.
            if (result instanceof IOException) {
                if (designOneEnabled && gifAvailable) {
                    validSelectionDialog.dismiss();
                } else if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                currentTask = null;
                runQueue();
                return;
            }
            // Apart from PxInvalidTokenException, handled next, these results fall through to the
            // block below: the date view is blanked, the cast to TransactionHistory throws
            // ClassCastException, which is printed, and the queue still moves on.
            if ((result instanceof PxException) || (result instanceof Exception)) {

                if (designOneEnabled && gifAvailable) {
                    validSelectionDialog.dismiss();
                } else if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                currentTask = null;
            }

            if (result instanceof PxInvalidTokenException) {
                if (designOneEnabled && gifAvailable) {
                    validSelectionDialog.dismiss();
                } else if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                currentTask = null;
                runQueue();
                return;
            }
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            currentTask = null;
            if (result != null) {
                try {
                    // Cleared before parsing so a failed parse leaves the date blank rather than
                    // showing an older one.
                    historyDateView.setText("");
                    transactionHistory = (TransactionHistory) result;
                    List<Transactions> transactionsList = transactionHistory.getTransactions();
                    // Sorted with ListDateComparator, then only entries whose inner transaction
                    // list has at least one item are kept; the first of those supplies the date.
                    Collections.sort(transactionsList, new ListDateComparator());
                    List<Transactions> finalTransactionsList = new ArrayList<Transactions>();

                    for (int i = 0; i < transactionsList.size(); i++) {
                        if ((((Transactions) transactionsList.get(i)).getTransactionsList().size() > 0) && ((Transactions) transactionsList.get(i)).getTransactionsList() != null) {
                            finalTransactionsList.add(transactionsList.get(i));
                        }
                    }

                    transactionHistory.setTransactionHistoryDetails(finalTransactionsList);
                    if (transactionHistory.getTransactions().size() > 0) {
                        if ((transactionHistory != null)) {
                            String date;
                            String dateInString;
                            List<Transactions> transactionsList1 = transactionHistory.getTransactions();
                            if (transactionsList1 != null && !transactionsList1.isEmpty()) {
                                Transactions transaction = transactionsList1.get(0);
                                if (transaction != null) {
                                    date = transaction.getDatetime();
                                    // The pattern expects text in the form yyyy-MM-dd HH:mm:ss
                                    // followed by " +0000", which is matched as literal text, so
                                    // the time is read in the device zone before being shown as
                                    // MM/dd/yyyy. A mismatch throws ParseException, caught below.
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss +0000");
                                    Date convertedDate = simpleDateFormat.parse(date);
                                    SimpleDateFormat desiredFormat = new SimpleDateFormat("MM/dd/yyyy");
                                    dateInString = desiredFormat.format(convertedDate);
                                    historyDateView.setText(dateInString);
                                    loadingFlag = false;
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Every path that does not return early reaches this runQueue, including after a
            // caught parse or cast error.
            loadingFlag = false;
            runQueue();
        }
    }

    /**
     * Asks the API for payment configuration with a card template code matched to the selected
     * server; the response is not kept here, and only success or a PxException affects what
     * happens next.
     */
    @SuppressLint("StaticFieldLeak")
    private final class PaymentConfigTask extends AsyncTask<Void, Void, Object> {
        private String cardTemplateCode;

        private Object loadPaymentConfig() {
            try {
                AppUtil.sPxAPI.getPaymentConfig(MyAccountActivityDesign1.this, cardTemplateCode);
                return null;
            } catch (PxException e) {
                return e;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!AppUtil.isConnected(MyAccountActivityDesign1.this)) {
                AppUtil.showToast(MyAccountActivityDesign1.this, getResources().getString(R.string.not_connected), true);
                cancel(true);
                return;
            }

            // The GIF dialog is skipped during a swipe refresh or while finishing; the progress
            // dialog is created only if none is live.
            if (!isDestroyed() && dialogsAllowed) {
                if (designOneEnabled && gifAvailable) {
                    if (!refreshLayout.isRefreshing()) {
                        if (!isFinishing()) {
                            validSelectionDialog.show();
                        }
                    }
                } else {
                    if (progressDialog == null && !refreshLayout.isRefreshing()) {
                        progressDialog = AppUtil.showProgressDialog(MyAccountActivityDesign1.this, R.string.loading_title_label, R.string.loading_title_label, this);
                        progressDialog.show();
                        progressDialog.setCancelable(false);
                    }
                }
            }
            loadingFlag = true;
            // The "server_key" preference, defaulting to server_selection_default, is compared
            // with the first three server_url entries, and the card_template_code at the same
            // index is used; no match leaves cardTemplateCode null.
            String pref = PreferenceManager.getDefaultSharedPreferences(MyAccountActivityDesign1.this).getString("server_key", getString(R.string.server_selection_default));
            String[] cardTemplate = getResources().getStringArray(R.array.card_template_code);
            String[] serverUrls = getResources().getStringArray(R.array.server_url);

            if (pref.equals(serverUrls[0])) {
                cardTemplateCode = cardTemplate[0];
            } else if (pref.equals(serverUrls[1])) {
                cardTemplateCode = cardTemplate[1];
            } else if (pref.equals(serverUrls[2])) {
                cardTemplateCode = cardTemplate[2];
            }
        }

        @Override
        protected Object doInBackground(Void... params) {
            return loadPaymentConfig();
        }

        /**
         * Clears currentTask without running the queue, like the other tasks.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (designOneEnabled && gifAvailable) {
                validSelectionDialog.dismiss();
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
            currentTask = null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            //handle activity destroyed
            if (designOneEnabled && gifAvailable) {
                if (!isDestroyed())
                    validSelectionDialog.dismiss();
            } else if (progressDialog != null && !isDestroyed()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            currentTask = null;
            // A PxException ends the cycle with paymentConfigRetries unchanged. On success, counts
            // 0 and 1 queue a new task and become 1 and 2, and the third success resets the count
            // to 0, so one cycle runs the request three times.
            if (result instanceof Exception) {
                result.toString();

            } else {
                // Queue the request again, at most twice.
                if (paymentConfigRetries < 2) {
                    taskQueue.add(new PaymentConfigTask());
                    paymentConfigRetries++;
                } else {
                    paymentConfigRetries = 0;
                }
            }
            currentTask = null;
            // Starts the re-queued task or whatever else is waiting.
            runQueue();
        }
    }
}
