/*
 * Shows the account's points balance and a searchable two-column grid of rewards, and runs
 * redemption from a confirmation sheet through an optional shipping-address sheet to a sale call.
 * Loading is a chain of AsyncTasks: onResume or onRefresh queue an AccountInfoTask, which on
 * success starts ConfigFetchTask, which on success starts RetrieveUserData. Each of these holds
 * currentTask while it runs and clears it when done, and runQueue starts a queued task only when
 * currentTask is null. Results land in fields (program, pointsName, pointsBalance,
 * userInformation) that search, the redeem sheet and SaleTask read later.
 */
package com.jalvivio.client.android.app.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalvivio.client.android.api.AccountInformation;
import com.jalvivio.client.android.api.Address;
import com.jalvivio.client.android.api.Balance;
import com.jalvivio.client.android.api.Contact;
import com.jalvivio.client.android.api.JalvivioAPI;
import com.jalvivio.client.android.api.Program;
import com.jalvivio.client.android.api.RewardItemConfig;
import com.jalvivio.client.android.api.UserInformation;
import com.jalvivio.client.android.api.exception.PxException;
import com.jalvivio.client.android.api.exception.PxInvalidTokenException;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.adapters.RewardListAdapter;
import com.jalvivio.client.android.app.constants.IntentExtraKeys;
import com.jalvivio.client.android.app.util.AppUtil;
import com.jalvivio.client.android.app.util.WorkQueue;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rewards activity to display the list of rewards.
 */

@SuppressLint("NewApi")
public class RewardYourselfDesign1 extends DrawerActivity implements SwipeRefreshLayout.OnRefreshListener {

    public static final int MULTIPLE_PERMISSIONS = 10;
    GridView rewardGridView;
    /**
     * Created only after a non-empty reward list loads in ConfigFetchTask. Both search handlers do
     * nothing while it is still null.
     */
    com.jalvivio.client.android.app.adapters.RewardListAdapter rewardListAdapter;
    /**
     * Starts as an empty Program in onCreate and is replaced by the service result in
     * ConfigFetchTask. A failed fetch leaves whatever value it held before.
     */
    com.jalvivio.client.android.api.Program program;
    /**
     * Set by RetrieveUserData. It prefills the shipping form and supplies the email that SaleTask
     * sends, and it stays null until that task has finished.
     */
    private UserInformation userInformation = null;
    private TextView earnedTextView;
    /**
     * Name of the balance chosen in AccountInfoTask. It is used in the earned label, passed to the
     * adapter, and used in the redeem confirmation text.
     */
    String pointsName;
    /**
     * pointsName without its trailing s or S. It is set only when pointsName ends in one of them,
     * and it is used where the count is 1 or less.
     */
    String singularPointsName;
    private TextView pointsValueTextView;
    private TextView pointsDescriptionTextView;
    /**
     * Whole points of the balance whose wallet code matches the configured one. It keeps its
     * previous value (0 at first) when no balance matches.
     */
    int pointsBalance;
    /**
     * Fallback loading indicator shared by RetrieveUserData, ConfigFetchTask and SaleTask. Each
     * task nulls it after dismissing, so the next task creates a fresh one. AccountInfoTask keeps
     * its own dialog instead.
     */
    ProgressDialog loadingDialog;
    BottomSheetDialog redeemSheet;
    /**
     * Shipping sheet for items that are not ON_CARD_REWARD. It is set to null when the user closes
     * or cancels it, and SaleTask checks for that before dismissing it.
     */
    BottomSheetDialog shippingSheet;
    String buttonColorKey;
    InputStream primaryFontStream;
    private Typeface primaryTypeface;
    InputStream secondaryFontStream;
    private Typeface secondaryTypeface;
    InputStream headerFontStream;
    private Typeface headerTypeface;

    String[] locationPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * The task now running, or null. runQueue reads it, and the tasks' finishing callbacks clear
     * it, which keeps the load chain to one task at a time.
     */
    AsyncTask<Void, Void, Object> currentTask;
    /**
     * Tasks waiting for currentTask to clear. onResume and onRefresh fill it, and runQueue takes
     * one task per call with poll.
     */
    private WorkQueue<AsyncTask<Void, Void, Object>> taskQueue;
    SwipeRefreshLayout refreshLayout;
    /**
     * Layout units derived from the inherited width and height in initialUISetup. Most margins and
     * sizes in this class are multiples of them.
     */
    int widthUnit, heightUnit;
    RelativeLayout searchItemsLayout, noSearchItemLayout;
    EditText searchEditText;
    private ImageView noItemImageView, noSearchItemImageView;
    private TextView noSearchTextView;
    private ImageView searchClearImageView;
    private RelativeLayout noItemLayout;
    ImageView countryArrowImageView, stateArrowImageView;
    EditText fullNameEditText;
    TextView fullNameTextView;
    EditText address1EditText;
    TextView address1TextView;
    private EditText address2EditText;
    EditText cityEditText;
    TextView cityTextView;
    TextView stateErrorTextView;
    TextView countryErrorTextView;
    EditText postalCodeEditText;
    TextView postalCodeTextView;
    EditText emailEditText;
    TextView emailTextView;
    EditText phoneEditText;
    TextView phoneTextView;
    TextView shippingBottomTextView;
    LinearLayout cancelOrderLayout;
    TextView shippingCancelTextView;
    TextView shippingOrderTextView;
    TextView countryTextView;
    TextView stateTextView;
    RelativeLayout stateLayout;
    RelativeLayout countryLayout;
    InputStream adapterFontStream;
    /**
     * Together with design1Enabled, this flag makes each task use validSelectionDialog instead of
     * a ProgressDialog as its loading indicator.
     */
    boolean gifAvailable;
    /**
     * Created once in initialUISetup. All four tasks reuse it as their loading indicator when
     * design1Enabled and gifAvailable are both true.
     */
    Dialog validSelectionDialog;
    boolean design1Enabled;
    RecyclerView rewardsRecyclerView;
    Handler handler = new Handler();

    //Reset the state and country when user clicks on state/country field in the order now popup
    boolean stateReset, countryReset;
    /**
     * Positions last picked in the state and country popups. A row at this position is highlighted
     * unless the matching reset flag is set. The values are kept across shipping sheets and set
     * back to 0 after a successful sale.
     */
    int selectedStateIndex, selectedCountryIndex;
    /**
     * Values stored from the popups or from the prefilled user data. They are emptied for each new
     * shipping sheet, and an empty value makes requiredFieldValidation report State or Country.
     */
    String stateCode, countryCode;

    /**
     * Returns false for null or empty input, since TextUtils.isEmpty checks both. Otherwise the
     * whole text must match the Android email pattern, so trailing extra text makes it fail.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /*
     * Build contact info
     */
    private Contact buildContact() {
        Contact contactInfo = new Contact();
        // The name splits on single spaces. The first token becomes the first name, and the
        // remaining tokens are joined with single spaces. "Ann Marie Lee" gives "Ann" and
        // "Marie Lee". An empty field gives [""], so both names are "". A leading space gives an
        // empty first name.
        String[] nameSplit = fullNameEditText.getText().toString().split(" ");
        String[] names = new String[2];

        // Only two or more tokens build a last name. Two spaces in a row leave an empty token:
        // "Ann  Lee" splits to [Ann, "", Lee], and the last name becomes " Lee" with a leading
        // space.
        if (nameSplit.length > 1) {
            StringBuilder lastNameBuilder = new StringBuilder();
            for (int i = 0; i < nameSplit.length; i++) {
                if (i == 0)
                    names[0] = nameSplit[i];
                else {
                    // A separator goes before each token after the second. Tokens 1 to n are
                    // therefore joined by single spaces, with none in front of the first.
                    if (i > 1)
                        lastNameBuilder.append(" ");
                    lastNameBuilder.append(nameSplit[i]);
                }
            }
            names[1] = lastNameBuilder.toString();
        } else {
            names[0] = nameSplit[0];
            names[1] = "";
        }

        contactInfo.setFirstName(names[0]);
        contactInfo.setLastName(names[1]);
        // Email and phone are copied as typed, without trimming. These fields belong to the
        // shipping sheet, so that sheet must have been built before this runs.
        contactInfo.setEmail(emailEditText.getText().toString());
        contactInfo.setPhone(phoneEditText.getText().toString());
        return contactInfo;
    }

    /**
     * Builds the screen. It inflates this layout into the inherited frameLayout, locks the drawer,
     * sets the title, looks up the views, scales their margins from widthUnit and heightUnit, and
     * attaches both search handlers. onCreate calls it before any other code touches these views.
     */
    @SuppressWarnings("ConstantConditions")
    public void initialUISetup() {
        LayoutInflater rewardsLayout = (LayoutInflater) getSystemService(this.LAYOUT_INFLATER_SERVICE);
        assert rewardsLayout != null;
        View contentView = rewardsLayout.inflate(R.layout.activity_reward_yourself_design1, null, false);
        // Index 0 puts this content first among frameLayout's children, below any views the parent
        // layout already placed there.
        frameLayout.addView(contentView, 0);
        // The drawer stays locked closed. The home button shown below replaces the drawer icon as
        // the way to leave this screen.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        Intent intent = getIntent();

        // A title passed in the launching intent wins. Otherwise the default reward title string
        // is shown.
        if (intent.getStringExtra("title") != null) {
            titleTextView.setText(intent.getStringExtra("title"));

        } else
            titleTextView.setText(getResources().getString(R.string.reward_yourself_title));
        btn_drawerIcon.setVisibility(View.GONE);
        homeButton.setVisibility(View.VISIBLE);
        if (getActionBar() != null)
            getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent_color)));

        refreshLayout = findViewById(R.id.rewardsSwipeContainer);
        rewardsRecyclerView = findViewById(R.id.recyclerview);
        // This activity is the refresh listener, so a pull-down gesture calls onRefresh.
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(android.R.color.black, android.R.color.white,
                android.R.color.darker_gray, android.R.color.black);

        rewardGridView = findViewById(R.id.gridReward);
        earnedTextView = findViewById(R.id.tvEarnedText);
        pointsValueTextView = findViewById(R.id.tvPointsValueText);
        pointsDescriptionTextView = findViewById(R.id.tvPointsDescriptionText);
        searchEditText = findViewById(R.id.edSearchText);
        RelativeLayout searchParentLayout = findViewById(R.id.searchParentLay);
        ImageView searchIcon = findViewById(R.id.imgSearchIcon);
        searchItemsLayout = findViewById(R.id.llSearchItems);
        noItemImageView = findViewById(R.id.imgNoItemView);
        noItemLayout = findViewById(R.id.rl_imgNoItemView);
        noSearchItemImageView = findViewById(R.id.imgNoSearchItemView);
        noSearchItemLayout = findViewById(R.id.rlnoItemSearch);
        noSearchTextView = findViewById(R.id.tvNoSearchFound);
        searchClearImageView = findViewById(R.id.imgSearchClearIcon);

        //get units widget for current resolution
        widthUnit = (int) (width * 0.0153);
        // Example: width 1080 gives (int) 16.52 = 16, and height 1920 gives (int) 17.09 = 17. So
        // widthUnit * 5 is an 80-pixel margin.
        heightUnit = (int) (height * 0.0089);

        gifAvailable = AppUtil.isGifAvaialble(RewardYourselfDesign1.this);
        design1Enabled = getResources().getBoolean(R.bool.is_design1_enabled);
        validSelectionDialog = AppUtil.showValidSelectionDialog(RewardYourselfDesign1.this);

        LinearLayout.LayoutParams earnedTextViewLayoutParams = (LinearLayout.LayoutParams) earnedTextView.getLayoutParams();
        // With widthUnit 16 and heightUnit 17, the earned label gets margins of 80, 17, 16 and 34
        // pixels, plus 17 pixels of bottom padding.
        earnedTextViewLayoutParams.setMargins(widthUnit * 5, heightUnit, widthUnit, heightUnit * 2);
        earnedTextView.setPadding(0, 0, 0, heightUnit);
        earnedTextView.setLayoutParams(earnedTextViewLayoutParams);

        LinearLayout.LayoutParams pointsTextViewLayoutParams = (LinearLayout.LayoutParams) pointsValueTextView.getLayoutParams();
        pointsTextViewLayoutParams.setMargins(0, heightUnit, widthUnit * 5, 0);
        pointsValueTextView.setLayoutParams(pointsTextViewLayoutParams);

        LinearLayout.LayoutParams pointsDesTextViewLayoutParams = (LinearLayout.LayoutParams) pointsDescriptionTextView.getLayoutParams();
        pointsDesTextViewLayoutParams.setMargins(widthUnit * 5, 0, widthUnit * 5, heightUnit);
        pointsDescriptionTextView.setLayoutParams(pointsDesTextViewLayoutParams);

        RelativeLayout.LayoutParams getSearchEditViewLayoutParams = (RelativeLayout.LayoutParams) searchEditText.getLayoutParams();
        searchEditText.setPadding(widthUnit * 3, 0, 0, 0);
        searchEditText.setLayoutParams(getSearchEditViewLayoutParams);

        RelativeLayout.LayoutParams getSearchViewLayoutParams = (RelativeLayout.LayoutParams) searchParentLayout.getLayoutParams();
        getSearchViewLayoutParams.setMargins(widthUnit * 4, heightUnit, widthUnit * 2, heightUnit);
        // The search bar is five height units tall, which is 85 pixels when heightUnit is 17.
        getSearchViewLayoutParams.height = heightUnit * 5;
        searchParentLayout.setLayoutParams(getSearchViewLayoutParams);

        RelativeLayout.LayoutParams listLayoutParams = (RelativeLayout.LayoutParams) rewardsRecyclerView.getLayoutParams();
        listLayoutParams.setMargins(0, 0, 0, heightUnit);
        rewardsRecyclerView.setLayoutParams(listLayoutParams);
        searchItemsLayout.setPadding(0, heightUnit / 2, 0, heightUnit / 2);

        // These locals read width and height from preferences and shadow the inherited fields for
        // the rest of the method. Only the search icon size below uses them. Example: 1080 by 1920
        // gives an icon of 43 * 2 = 86 by 38 * 2 = 76 pixels.
        int width = AppUtil.getIntegerToPrefs(RewardYourselfDesign1.this, "width");
        int height = AppUtil.getIntegerToPrefs(RewardYourselfDesign1.this, "height");

        RelativeLayout.LayoutParams searchIconLayoutParams = (RelativeLayout.LayoutParams) searchIcon.getLayoutParams();
        searchIconLayoutParams.setMargins(widthUnit * 3, 0, widthUnit * 2, 0);
        searchIconLayoutParams.width = (int) (width * .04) * 2;
        searchIconLayoutParams.height = (int) (height * .02) * 2;
        searchIcon.setLayoutParams(searchIconLayoutParams);

        RelativeLayout.LayoutParams searchClearImageViewLayoutParams = (RelativeLayout.LayoutParams) searchClearImageView.getLayoutParams();
        searchClearImageViewLayoutParams.setMargins(0, 0, widthUnit, 0);
        // The clear icon is a square three width units wide, so it scales with screen width only.
        searchClearImageViewLayoutParams.width = widthUnit * 3;
        searchClearImageViewLayoutParams.height = widthUnit * 3;
        searchClearImageView.setLayoutParams(searchClearImageViewLayoutParams);

        // Filters the loaded rewards by a case-insensitive substring match on each label. An empty
        // query restores the full list. With no connection the list stays as it was, but the
        // keyboard still closes. Nothing happens before an adapter exists.
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rewardListAdapter != null) {
                    String searchString = searchEditText.getText().toString().trim();
                    if (AppUtil.isConnected(RewardYourselfDesign1.this)) {
                        List<RewardItemConfig> searchResult = new ArrayList<>();
                        // Filtering always starts from program's full item list, not from the
                        // adapter's current rows. Each search therefore replaces the previous one
                        // instead of narrowing it.
                        List<com.jalvivio.client.android.api.RewardItemConfig> programs = program.getItemConfig();

                        if (!TextUtils.isEmpty(searchString)) {
                            for (int i = 0; i < programs.size(); i++) {

                                if (programs.get(i).getLabel().toLowerCase().contains(searchString.toLowerCase()))
                                    searchResult.add(programs.get(i));

                                // Visibility is updated on each pass, so after the loop it shows
                                // whether any label matched. With an empty item list the loop
                                // never runs, and the view keeps its earlier state.
                                if (searchResult.size() == 0)
                                    noSearchItemLayout.setVisibility(View.VISIBLE);
                                else
                                    noSearchItemLayout.setVisibility(View.GONE);
                            }
                        } else {
                            noSearchItemLayout.setVisibility(View.GONE);
                            searchResult.addAll(programs);
                        }

                        // filterList receives a newly built list, so program's full list stays
                        // intact for the next search.
                        rewardListAdapter.filterList(searchResult);
                    }
                    AppUtil.hideKeyboard(v, getApplicationContext());
                }
            }
        });
        searchClearImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires searchTextWatcher, which hides this icon. The grid
                // filter itself is not reset until the next search or reload.
                searchEditText.getText().clear();
            }
        });
        //Applies the filter once the search key pressed on keyboard
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action filters. The logic matches the search icon
                // handler, except that here the keyboard is hidden before the connection and
                // adapter checks.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    AppUtil.hideKeyboard(v, getApplicationContext());
                    String searchString = searchEditText.getText().toString().trim();
                    if (AppUtil.isConnected(RewardYourselfDesign1.this) && rewardListAdapter != null) {
                        List<RewardItemConfig> searchResult = new ArrayList<>();
                        List<com.jalvivio.client.android.api.RewardItemConfig> programs = program.getItemConfig();
                        if (!TextUtils.isEmpty(searchString)) {
                            for (int i = 0; i < programs.size(); i++) {

                                if (programs.get(i).getLabel().toLowerCase().contains(searchString.toLowerCase()))
                                    searchResult.add(programs.get(i));
                                if (searchResult.size() == 0)
                                    noSearchItemLayout.setVisibility(View.VISIBLE);
                                else
                                    noSearchItemLayout.setVisibility(View.GONE);
                            }
                        } else {
                            noSearchItemLayout.setVisibility(View.GONE);
                            searchResult.addAll(programs);
                        }
                        rewardListAdapter.filterList(searchResult);

                    }
                }

                // Returning false leaves the action unconsumed, so the system still applies its
                // default handling.
                return false;
            }
        });
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onBackPressed() {
        // Cancels only the running task. Tasks still waiting in taskQueue stay there.
        if (currentTask != null)
            currentTask.cancel(true);
        super.onBackPressed();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the API object saved by onSaveInstanceState before the UI and the tasks read
        // AppUtil.sPxAPI.
        if (savedInstanceState != null && savedInstanceState.containsKey(IntentExtraKeys.PXCONTEXT_EXTRA)
                ) {
            AppUtil.sPxAPI = (JalvivioAPI) savedInstanceState.getSerializable(IntentExtraKeys.PXCONTEXT_EXTRA);

        }
        // Must run first, because the lines below and the font setup use views that initialUISetup
        // assigns.
        initialUISetup();
        // An empty Program gives the search handlers a non-null object until ConfigFetchTask
        // replaces it.
        program = new Program();
        // Created here, before onResume queues the first AccountInfoTask.
        taskQueue = new WorkQueue<>();

        // Sets the starting visibility of the clear icon. After this, searchTextWatcher keeps it
        // in step with the text.
        if (searchEditText.getText().toString().length() > 0)
            searchClearImageView.setVisibility(View.VISIBLE);
        else
            searchClearImageView.setVisibility(View.GONE);

        searchEditText.addTextChangedListener(searchTextWatcher);

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the inherited drawer position marker before going to the home screen, as
                // onResume also does.
                currentPosition = -1;
                AppUtil.navigateHomeScreen(RewardYourselfDesign1.this);
            }
        });

        String headerFontPath = getResources().getString(R.string.header_font);
        String primaryFontPath = getResources().getString(R.string.primary_font);
        String secondaryFontPath = getResources().getString(R.string.secondary_font);
        AssetManager assetManager = getResources().getAssets();

        // Each configured font is first opened and closed as an existence check. A missing file
        // throws, the stack trace is printed, and that typeface stays null. Views then keep their
        // default font, and later setTypeface calls pass null.
        if (!TextUtils.isEmpty(primaryFontPath)) {
            try {
                primaryFontStream = assetManager.open(primaryFontPath);

                if (primaryFontStream != null) {
                    primaryFontStream.close();
                    primaryTypeface = Typeface.createFromAsset(this.getAssets(), primaryFontPath);
                    titleTextView.setTypeface(isOloEnabled ? headerTypeface : primaryTypeface);
                    titleTextView.setTypeface(primaryTypeface);
                    earnedTextView.setTypeface(primaryTypeface);
                    pointsValueTextView.setTypeface(primaryTypeface);
                    noSearchTextView.setTypeface(primaryTypeface);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(secondaryFontPath)) {
            try {
                secondaryFontStream = assetManager.open(secondaryFontPath);

                if (secondaryFontStream != null) {
                    secondaryFontStream.close();
                    secondaryTypeface = Typeface.createFromAsset(this.getAssets(), secondaryFontPath);
                    pointsDescriptionTextView.setTypeface(secondaryTypeface);
                    searchEditText.setTypeface(secondaryTypeface);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // The header font is loaded only when the inherited isOloEnabled flag is set. When it
        // loads, it replaces the primary font on the title.
        if (isOloEnabled) {
            if (!TextUtils.isEmpty(headerFontPath)) {
                try {
                    headerFontStream = assetManager.open(headerFontPath);

                    if (headerFontStream != null) {
                        headerFontStream.close();
                        headerTypeface = Typeface.createFromAsset(getAssets(), headerFontPath);
                        titleTextView.setTypeface(headerTypeface);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The placeholder images scale with screen width. A width of 1080 gives 718 pixels for the
        // empty-list image and 480 for the no-search-result image.
        int searchImageViewNoItemHeight = (int) (screenWidth * .445);
        int noItemHeight = (int) (screenWidth * .665);

        RelativeLayout.LayoutParams getNoItemSearchLayoutParams = (RelativeLayout.LayoutParams) noItemImageView.getLayoutParams();
        getNoItemSearchLayoutParams.width = noItemHeight;
        getNoItemSearchLayoutParams.height = noItemHeight;
        noItemImageView.setLayoutParams(getNoItemSearchLayoutParams);
        RelativeLayout.LayoutParams getSearchImageViewHeightLayoutParams = (RelativeLayout.LayoutParams) noSearchItemImageView.getLayoutParams();
        getSearchImageViewHeightLayoutParams.width = searchImageViewNoItemHeight;
        getSearchImageViewHeightLayoutParams.height = searchImageViewNoItemHeight;
        getSearchImageViewHeightLayoutParams.setMargins(0, heightUnit * 3, 0, 0);
        noSearchItemImageView.setLayoutParams(getSearchImageViewHeightLayoutParams);


    }

    @Override
    public void onRefresh() {
        // The search is cleared first, so the reloaded grid shows unfiltered. The refresh spinner
        // is stopped by whichever task ends the chain.
        searchEditText.getText().clear();
        refreshLayout.setRefreshing(true);
        // If a task is still running, runQueue leaves this one queued until a later call.
        taskQueue.add(new AccountInfoTask());
        runQueue();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to this screen reloads the balance, the rewards and the user data through a
        // new AccountInfoTask.
        currentPosition = -1;
        searchEditText.getText().clear();
        taskQueue.add(new AccountInfoTask());
        runQueue();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreate can restore the API object when the activity is recreated from saved
        // state.
        outState.putSerializable(IntentExtraKeys.PXCONTEXT_EXTRA, AppUtil.sPxAPI);
    }

    /**
     * Shows the confirmation sheet for one reward. holder must be a
     * RewardListAdapter.MyViewHolder, because each way out of the sheet casts it and makes its
     * redeem view clickable again. Confirming either sells an ON_CARD_REWARD at once or opens the
     * shipping sheet, whose order button runs SaleTask after validation.
     */
    public void redeemConfirmationBottomSheetDialog(final RewardItemConfig item, final int quantity, final Object holder) {

        LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        assert layoutInflater != null;
        View confirmRedeemLayout = layoutInflater.inflate(R.layout.activity_confirm_redeem_reward_design1, null, false);
        redeemSheet = new BottomSheetDialog(this);
        redeemSheet.setContentView(confirmRedeemLayout);
        // Not cancelable, so back presses and outside touches do nothing. The sheet closes only
        // through the close icon or the two buttons, and each of them restores the redeem view.
        redeemSheet.setCancelable(false);
        int sheetHeight = (screenHeight) * 360;
        BottomSheetBehavior mBehavior = BottomSheetBehavior.from((View) confirmRedeemLayout.getParent());
        mBehavior.setPeekHeight(sheetHeight * 90);

        ImageView imgPopup = confirmRedeemLayout.findViewById(R.id.img_popup);
        Button btnNegative = confirmRedeemLayout.findViewById(R.id.but_nagative);
        Button btnPositive = confirmRedeemLayout.findViewById(R.id.btn_positive);
        TextView tvConfirmDesc = confirmRedeemLayout.findViewById(R.id.tvConfirmRedemtionTitle);
        TextView tvItemDescription = confirmRedeemLayout.findViewById(R.id.tvItemDescription);
        ImageView closeIcon = confirmRedeemLayout.findViewById(R.id.bottom_sheet_close_icon);

        tvConfirmDesc.setTypeface(primaryTypeface);
        tvItemDescription.setTypeface(secondaryTypeface);
        btnNegative.setTypeface(primaryTypeface);
        btnPositive.setTypeface(primaryTypeface);
        int confirmRedeemWidth = AppUtil.getIntegerToPrefs(RewardYourselfDesign1.this, "width");
        int confirmRedeemheight = AppUtil.getIntegerToPrefs(RewardYourselfDesign1.this, "height");
        RelativeLayout.LayoutParams getConfirmTvLayoutParams = (RelativeLayout.LayoutParams) tvConfirmDesc.getLayoutParams();
        getConfirmTvLayoutParams.setMargins(widthUnit * 5, heightUnit * 3, widthUnit * 5, 0);
        tvConfirmDesc.setPadding(widthUnit * 5, 0, widthUnit * 5, 0);
        tvConfirmDesc.setLayoutParams(getConfirmTvLayoutParams);
        RelativeLayout.LayoutParams imageViewLayoutParams = (RelativeLayout.LayoutParams) closeIcon.getLayoutParams();
        imageViewLayoutParams.setMargins(widthUnit * 10, heightUnit * 3, widthUnit * 2, heightUnit * 3);
        closeIcon.setLayoutParams(imageViewLayoutParams);
        RelativeLayout.LayoutParams imgLayoutParams = (RelativeLayout.LayoutParams) imgPopup.getLayoutParams();
        imgLayoutParams.setMargins(widthUnit * 5, 0, widthUnit * 5, 0);
        // The image is sized from stored preference dimensions, not from the layout units. 1080 by
        // 1920 gives 378 by 672 pixels.
        imgLayoutParams.width = (int) (confirmRedeemWidth * 0.35);
        imgLayoutParams.height = (int) (confirmRedeemheight * 0.35);
        imgPopup.setLayoutParams(imgLayoutParams);
        RelativeLayout.LayoutParams itemDespLayoutParams = (RelativeLayout.LayoutParams) tvItemDescription.getLayoutParams();
        itemDespLayoutParams.setMargins(widthUnit * 5, 0, widthUnit * 5, heightUnit);
        tvItemDescription.setLayoutParams(itemDespLayoutParams);
        LinearLayout.LayoutParams buttonLayoutParams = (LinearLayout.LayoutParams) btnNegative.getLayoutParams();
        buttonLayoutParams.setMargins(widthUnit * 10, heightUnit * 3, widthUnit * 2, heightUnit * 3);
        buttonLayoutParams.width = widthUnit;
        btnNegative.setLayoutParams(buttonLayoutParams);
        LinearLayout.LayoutParams buttonLayoutPSPParams = (LinearLayout.LayoutParams) btnPositive.getLayoutParams();
        buttonLayoutPSPParams.setMargins(widthUnit * 2, heightUnit * 3, widthUnit * 10, heightUnit * 3);
        buttonLayoutPSPParams.width = widthUnit;
        btnPositive.setLayoutParams(buttonLayoutPSPParams);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing dismisses the sheet and re-enables the item's redeem view, the same as
                // the cancel button.
                redeemSheet.dismiss();
                ((RewardListAdapter.MyViewHolder) holder).tvRedeem.setClickable(true);
            }
        });
        // An item with no loaded thumbnail bitmap shows the built-in no-product image.
        if (item.getImgThumbnailBitMap() == null) {
            imgPopup.setImageResource(R.drawable.rewards_no_products_design1);
        }
        tvItemDescription.setText(getResources().getString(R.string.rewards_description_alert) + " " + item.getLabel());
        if (item.getImgThumbnailBitMap() != null) {

            imgPopup.setImageDrawable((new BitmapDrawable(getResources(), item.getImgThumbnailBitMap())));
        }
        String stringDescription = "";
        // getPrice returns a string, and a null or non-numeric value throws here before the sheet
        // is shown.
        Double price = Double.parseDouble(item.getPrice());
        // The text is plural unless the whole-point price is 1 or less and pointsName ends in s or
        // S. Price 250 with "Points" reads "Confirm Redemption of <b>250</b> Points", and price 1
        // reads "... <b>1</b> Point". With no pointsName the title stays empty.
        if (pointsName != null) {

            if (price.intValue() > 1) {
                stringDescription = "Confirm Redemption of <b>" + price.intValue() + "</b> " + pointsName;
            } else {
                if (pointsName.endsWith("s") || pointsName.endsWith("S")) {
                    stringDescription = "Confirm Redemption of <b>" + price.intValue() + "</b> " + singularPointsName;
                } else {
                    stringDescription = "Confirm Redemption of <b>" + price.intValue() + "</b> " + pointsName;
                }

            }
        }
        // A button color key of "@0" selects the low-contrast background. Any other key, or an
        // empty one, uses the primary design background.
        if (!TextUtils.isEmpty(buttonColorKey) && buttonColorKey.equals("@0"))
            btnPositive.setBackgroundResource(R.drawable.button_low_contrast_color_bg);
        else
            btnPositive.setBackgroundResource(R.drawable.button_primary_color_bg_design1);
        // Html.fromHtml renders the <b> tags, so the point count shows in bold.
        tvConfirmDesc.setText(Html.fromHtml(stringDescription));

        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation sheet closes before either path begins.
                redeemSheet.dismiss();
                ((RewardListAdapter.MyViewHolder) holder).tvRedeem.setClickable(true);
                // ON_CARD_REWARD items need no address, so the sale starts at once and the
                // shipping sheet is skipped. The task is started directly, not queued, and
                // replaces currentTask.
                if (item.getItemType().equals(("ON_CARD_REWARD"))) {
                    currentTask = new SaleTask(item, quantity).execute();
                    return;
                }
                // Assigned the default value to state and country for every shipping popup
                stateReset = true;
                countryReset = true;
                stateCode = "";
                countryCode = "";
                // A new sheet and new views are built on each confirm, replacing the view fields
                // from any earlier sheet. requiredFieldValidation, buildContact and setAddressInfo
                // read these fields after this handler returns.
                final View shippingAddressView = getLayoutInflater().inflate(R.layout.shipping_address_bottom_sheet_design1, null);
                shippingSheet = new BottomSheetDialog(RewardYourselfDesign1.this);
                shippingSheet.setContentView(shippingAddressView);
                RelativeLayout mainrelativeLayout = shippingAddressView.findViewById(R.id.shippingSheetMainRelativeLayout);
                TextView headerTextView = shippingAddressView.findViewById(R.id.headerTextView);
                ImageView closeIcon = shippingAddressView.findViewById(R.id.sheetCloseImageView);
                ScrollView shippingAddressScrollView = shippingAddressView.findViewById(R.id.shippingContentScrollView);
                LinearLayout contentlLayout = shippingAddressView.findViewById(R.id.shippingContentLinearLayout);
                fullNameEditText = shippingAddressView.findViewById(R.id.fullNameEditText);
                fullNameTextView = shippingAddressView.findViewById(R.id.fullNameTextView);
                address1EditText = shippingAddressView.findViewById(R.id.address1EditText);
                address1TextView = shippingAddressView.findViewById(R.id.address1TextView);
                address2EditText = shippingAddressView.findViewById(R.id.address2EditText);
                cityEditText = shippingAddressView.findViewById(R.id.cityEditText);
                cityTextView = shippingAddressView.findViewById(R.id.cityTextView);
                AppCompatSpinner stateDropDown = shippingAddressView.findViewById(R.id.stateSpinner);
                stateErrorTextView = shippingAddressView.findViewById(R.id.stateErrorTextView);
                AppCompatSpinner countryDropDown = shippingAddressView.findViewById(R.id.countrySpinner);
                countryErrorTextView = shippingAddressView.findViewById(R.id.countryErrorTextView);
                postalCodeEditText = shippingAddressView.findViewById(R.id.postalCodeEditText);
                postalCodeTextView = shippingAddressView.findViewById(R.id.postalCodeTextView);
                emailEditText = shippingAddressView.findViewById(R.id.emailEditText);
                emailTextView = shippingAddressView.findViewById(R.id.emailTextView);
                phoneEditText = shippingAddressView.findViewById(R.id.phoneEditText);
                phoneTextView = shippingAddressView.findViewById(R.id.phoneTextView);
                shippingBottomTextView = shippingAddressView.findViewById(R.id.shippinBottomTextView);
                cancelOrderLayout = shippingAddressView.findViewById(R.id.cancelOrderLinearLayout);
                shippingCancelTextView = shippingAddressView.findViewById(R.id.shippingAddressCancelTextView);
                shippingOrderTextView = shippingAddressView.findViewById(R.id.shippingAddressOrderTextView);
                countryTextView = shippingAddressView.findViewById(R.id.countryTextView);
                stateTextView = shippingAddressView.findViewById(R.id.stateTextView);
                stateLayout = shippingAddressView.findViewById(R.id.stateRelativeLayout);
                countryLayout = shippingAddressView.findViewById(R.id.countryRelativeLayout);
                countryArrowImageView = shippingAddressView.findViewById(R.id.countryArrowImageView);
                stateArrowImageView = shippingAddressView.findViewById(R.id.stateArrowImageView);

                headerTextView.setTypeface(primaryTypeface);
                shippingCancelTextView.setTypeface(primaryTypeface);
                shippingOrderTextView.setTypeface(primaryTypeface);
                fullNameEditText.setTypeface(secondaryTypeface);
                fullNameTextView.setTypeface(secondaryTypeface);
                address1EditText.setTypeface(secondaryTypeface);
                address1TextView.setTypeface(secondaryTypeface);
                address2EditText.setTypeface(secondaryTypeface);
                cityEditText.setTypeface(secondaryTypeface);
                cityTextView.setTypeface(secondaryTypeface);
                postalCodeEditText.setTypeface(secondaryTypeface);
                postalCodeTextView.setTypeface(secondaryTypeface);
                emailEditText.setTypeface(secondaryTypeface);
                emailTextView.setTypeface(secondaryTypeface);
                phoneEditText.setTypeface(secondaryTypeface);
                phoneTextView.setTypeface(secondaryTypeface);
                stateTextView.setTypeface(secondaryTypeface);
                stateErrorTextView.setTypeface(secondaryTypeface);
                countryTextView.setTypeface(secondaryTypeface);
                countryErrorTextView.setTypeface(secondaryTypeface);
                shippingBottomTextView.setTypeface(secondaryTypeface);


                //Set the margins for layouts
                int widthUnit = (int) (width * .0153);
                int heightUnit = (int) (height * .0089);

                RelativeLayout.LayoutParams imageViewLayoutParams = (RelativeLayout.LayoutParams) closeIcon.getLayoutParams();
                imageViewLayoutParams.setMargins(0, heightUnit * 2, widthUnit * 3, 0);
                imageViewLayoutParams.width = widthUnit * 4;
                imageViewLayoutParams.height = widthUnit * 4;
                closeIcon.setLayoutParams(imageViewLayoutParams);

                RelativeLayout.LayoutParams headerLayoutParams = (RelativeLayout.LayoutParams) headerTextView.getLayoutParams();
                headerLayoutParams.setMargins(widthUnit * 9, heightUnit * 2, widthUnit * 9, heightUnit * 3);
                headerTextView.setLayoutParams(headerLayoutParams);

                FrameLayout.LayoutParams contentLayoutParams = (FrameLayout.LayoutParams) contentlLayout.getLayoutParams();
                contentLayoutParams.setMargins(widthUnit * 9, 0, widthUnit * 9, 0);
                contentlLayout.setLayoutParams(contentLayoutParams);

                RelativeLayout.LayoutParams scrollContentLayoutParams = (RelativeLayout.LayoutParams) shippingAddressScrollView.getLayoutParams();
                scrollContentLayoutParams.setMargins(0, 0, 0, heightUnit * 2);
                shippingAddressScrollView.setLayoutParams(scrollContentLayoutParams);

                RelativeLayout.LayoutParams bottomTextViewLayoutParams = (RelativeLayout.LayoutParams) shippingBottomTextView.getLayoutParams();
                bottomTextViewLayoutParams.setMargins(widthUnit * 5, 0, widthUnit * 5, heightUnit * 2);
                shippingBottomTextView.setLayoutParams(bottomTextViewLayoutParams);


                LinearLayout.LayoutParams cancelTextViewLayoutParams = (LinearLayout.LayoutParams) shippingCancelTextView.getLayoutParams();
                cancelTextViewLayoutParams.setMargins(widthUnit * 9, 0, widthUnit * 3, heightUnit * 2);
                cancelTextViewLayoutParams.height = heightUnit * 7;
                shippingCancelTextView.setLayoutParams(cancelTextViewLayoutParams);

                LinearLayout.LayoutParams placeOrderLayoutParams = (LinearLayout.LayoutParams) shippingOrderTextView.getLayoutParams();
                placeOrderLayoutParams.setMargins(widthUnit * 3, 0, widthUnit * 9, heightUnit * 2);
                placeOrderLayoutParams.height = heightUnit * 7;
                shippingOrderTextView.setLayoutParams(placeOrderLayoutParams);

                // Dropdown sizes are applied only when the layout provides the spinners. The state
                // list opens 210 pixels above its anchor, and the country list heightUnit * 4
                // below it.
                if (stateDropDown != null) {
                    stateDropDown.setDropDownWidth(widthUnit * 52);
                    stateDropDown.setDropDownVerticalOffset(-210);
                }
                if (countryDropDown != null) {
                    countryDropDown.setDropDownWidth(widthUnit * 52);
                    countryDropDown.setDropDownVerticalOffset(heightUnit * 4);
                }
                RelativeLayout.LayoutParams stateArrowLayoutParams = (RelativeLayout.LayoutParams) stateArrowImageView.getLayoutParams();
                stateArrowLayoutParams.setMargins(0, 0, widthUnit * 2, 0);
                stateArrowLayoutParams.width = widthUnit * 2;
                stateArrowLayoutParams.height = widthUnit * 2;
                stateArrowImageView.setLayoutParams(stateArrowLayoutParams);
                RelativeLayout.LayoutParams countryArrowLayoutParams = (RelativeLayout.LayoutParams) countryArrowImageView.getLayoutParams();
                countryArrowLayoutParams.setMargins(0, 0, widthUnit * 2, 0);
                countryArrowLayoutParams.width = widthUnit * 2;
                countryArrowLayoutParams.height = widthUnit * 2;
                countryArrowImageView.setLayoutParams(countryArrowLayoutParams);

                LinearLayout.LayoutParams mainrelativeLayoutParams = (LinearLayout.LayoutParams) mainrelativeLayout.getLayoutParams();
                // The peek height is set to this fixed content height, heightUnit * 80 (1360
                // pixels when heightUnit is 17), so the sheet opens at the full height of the
                // form.
                mainrelativeLayoutParams.height = heightUnit * 80;

                mainrelativeLayout.setLayoutParams(mainrelativeLayoutParams);
                BottomSheetBehavior mBehavior = BottomSheetBehavior.from((View) shippingAddressView.getParent());
                mBehavior.setPeekHeight(((mainrelativeLayoutParams.height)));
                new StringBuilder("Sheet height: ").append(mBehavior.getPeekHeight()).append(" Page height: ")
                        .append(mainrelativeLayout.getLayoutParams().height).append(" Page width: ")
                        .append(mainrelativeLayout.getLayoutParams().width);

                // Not cancelable, so the sheet closes only through the close icon, the cancel
                // text, or a non-error response from SaleTask.
                shippingSheet.setCancelable(false);
                shippingSheet.show();


                //Shipping sheet close Icon click event
                closeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shippingSheet.dismiss();
                        // Nulling the field tells SaleTask there is no sheet to dismiss.
                        shippingSheet = null;
                    }
                });

                //Applying language file values
                shippingBottomTextView.setText(getResources().getString(R.string.shipping_address_bottom_confirm_first_text) + " "
                        + item.getLabel() + " " + getResources().getString(R.string.shipping_address_bottom_confirm_second_text));

                //Given the access to state text view click for setting the pop up for our own dropdown.
                final TypedArray stateCodes = getResources().obtainTypedArray(R.array.states);
                final ArrayList<String> stateNames = new ArrayList<>();
                final ArrayList<String> stateCodesList = new ArrayList<>();
                // R.array.states holds references to two-item string arrays. Item 0 of each goes
                // to stateNames and item 1 to stateCodesList, so both lists share one order and
                // one index reads either of them.
                final int length = stateCodes.length();
                for (int i = 0; i < length; ++i) {
                    final int id = stateCodes.getResourceId(i, 0);
                    stateNames.add(getResources().getStringArray(id)[0]);
                    stateCodesList.add(getResources().getStringArray(id)[1]);
                }
                // recycle releases the TypedArray once the ids are read, so it must not be used
                // after this.
                stateCodes.recycle();

                // Opens a custom dropdown popup under stateLayout that lists item 1 of each state
                // pair. Picking a row shows that item in stateTextView and stores item 0 of the
                // same pair in stateCode.
                stateLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final String stringLable = "State";
                        LayoutInflater layoutInflater
                                = (LayoutInflater) LayoutInflater.from(RewardYourselfDesign1.this);
                        View customView = layoutInflater.inflate(R.layout.spinner_popup_screen, null);
                        int widthUnit = (int) (width * .0153);
                        int heightUnit = (int) (height * .0089);
                        final PopupWindow popupWindow;
                        // stringLable is State here, so the popup gets a fixed height of
                        // heightUnit * 40 (680 pixels when heightUnit is 17) instead of wrapping
                        // its content.
                        if (stringLable.equalsIgnoreCase("State"))
                            popupWindow = new
                                    PopupWindow(customView, widthUnit * 49, heightUnit * 4 * 10);
                        else
                            popupWindow = new
                                    PopupWindow(customView, widthUnit * 49, ViewGroup.LayoutParams.WRAP_CONTENT);

                        ListView listViewAttributes = customView
                                .findViewById(R.id.listItemListView);
                        listViewAttributes.setAdapter(new ArrayAdapter<String>(RewardYourselfDesign1.this,
                                R.layout.shipping_dropdown_textview, stateCodesList) {
                            @NonNull
                            @Override
                            public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
                                // Passing null instead of convertView inflates a new row each
                                // time, so colors set for one position never carry over to
                                // another.
                                final View rowView = super.getView(position, null, parent);
                                final TextView text = (TextView) rowView;
                                if (stringLable.equalsIgnoreCase("State")) {
                                    // The row at selectedStateIndex is highlighted. While
                                    // stateReset is true, which lasts from each new shipping sheet
                                    // until a state is picked, every row is drawn plain.
                                    if (position == selectedStateIndex) {
                                        rowView.setBackgroundColor(getResources().getColor(R.color.primary_color));
                                        text.setTextColor(getResources().getColor(R.color.high_contrast_color));
                                    } else {
                                        rowView.setBackgroundColor(Color.WHITE);
                                        text.setTextColor(getResources().getColor(R.color.secondary_color));
                                    }

                                    // Set the state and country default value color to white when user clicks on every state and country field popup
                                    if (stateReset) {
                                        rowView.setBackgroundColor(Color.WHITE);
                                        text.setTextColor(getResources().getColor(R.color.secondary_color));
                                    }
                                }

                                if (stringLable.equalsIgnoreCase("Country")) {

                                    if (position == selectedCountryIndex) {
                                        rowView.setBackgroundColor(getResources().getColor(R.color.primary_color));
                                        text.setTextColor(getResources().getColor(R.color.high_contrast_color));
                                    } else {
                                        rowView.setBackgroundColor(Color.WHITE);
                                        text.setTextColor(getResources().getColor(R.color.secondary_color));
                                    }

                                    // Set the state and country default value color to white when user clicks on every state and country field popup
                                    if (countryReset) {
                                        rowView.setBackgroundColor(Color.WHITE);
                                        text.setTextColor(getResources().getColor(R.color.secondary_color));
                                    }
                                }

                                // The secondary font is opened for each row as an existence check.
                                // If that fails, the row keeps its default font.
                                AssetManager assetManager = getContext().getResources().getAssets();
                                String fontPath = getContext().getResources().getString(R.string.secondary_font);
                                if (!TextUtils.isEmpty(fontPath)) {
                                    try {
                                        adapterFontStream = assetManager.open(fontPath);

                                        if (adapterFontStream != null) {
                                            adapterFontStream.close();
                                            text.setTypeface(Typeface.createFromAsset(getContext().getAssets(), fontPath));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                return rowView;
                            }
                        });
                        // Scrolls the list so that the last picked state is in view.
                        if (stringLable.equalsIgnoreCase("State"))
                            listViewAttributes.setSelection(selectedStateIndex);
                        if (stringLable.equalsIgnoreCase("Country"))
                            listViewAttributes.setSelection(selectedCountryIndex);
                        listViewAttributes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                popupWindow.dismiss();
                                // indexOf returns the first equal entry, so it equals position
                                // unless the list holds duplicates. The stateNames entry at that
                                // index becomes stateCode.
                                String selectedStateName = stateCodesList.get(position);
                                int index = stateCodesList.indexOf(selectedStateName);
                                String selectedStateCode = stateNames.get(index);
                                new StringBuilder("Selected state code: ").append(selectedStateCode)
                                        .append("Selected state: ").append(selectedStateName);
                                stateTextView.setText(selectedStateName);
                                stateTextView.setTextColor(getResources().getColor(R.color.secondary_color));
                                if (stringLable.equalsIgnoreCase("State")) {
                                    stateCode = selectedStateCode;
                                    selectedStateIndex = position;
                                    // Clearing stateReset lets later popups highlight this pick.
                                    stateReset = false;
                                }
                                if (stringLable.equalsIgnoreCase("Country")) {
                                    countryCode = selectedStateCode;
                                    selectedCountryIndex = position;
                                    countryReset = false;
                                }

                            }

                        });
                        // Set a background for the popup window
                        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                        popupWindow.setOutsideTouchable(true);
                        popupWindow.showAsDropDown(stateLayout);

                        // Hide the error messages once clicks on the state and country drop down options
                        if (stateErrorTextView.getVisibility() == View.VISIBLE) {
                            stateErrorTextView.setVisibility(View.GONE);

                        }
                    }
                });

                //Given the access to country text view click for setting the pop up for our own dropdown.
                final TypedArray countryCodes = getResources().obtainTypedArray(R.array.countries);
                final ArrayList<String> countryNames = new ArrayList<>();
                final ArrayList<String> countryCodesList = new ArrayList<>();
                // Same pairing as the state lists: item 0 of each country pair goes to
                // countryNames and item 1 to countryCodesList.
                final int countryLength = countryCodes.length();
                for (int i = 0; i < countryLength; ++i) {
                    final int id = countryCodes.getResourceId(i, 0);
                    countryNames.add(getResources().getStringArray(id)[0]);
                    countryCodesList.add(getResources().getStringArray(id)[1]);
                }
                countryCodes.recycle();

                // Country version of the state popup. It lists item 1 of each country pair, shows
                // the pick in countryTextView and stores item 0 in countryCode. With stringLable
                // set to Country, the popup wraps its content height, and rows highlight
                // selectedCountryIndex unless countryReset is set.
                countryLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final String stringLable = "Country";
                        LayoutInflater layoutInflater
                                = (LayoutInflater) LayoutInflater.from(RewardYourselfDesign1.this);
                        View customView = layoutInflater.inflate(R.layout.spinner_popup_screen, null);
                        int widthUnit = (int) (width * .0153);
                        int heightUnit = (int) (height * .0089);
                        final PopupWindow popupWindow;
                        if (stringLable.equalsIgnoreCase("State"))
                            popupWindow = new
                                    PopupWindow(customView, widthUnit * 49, heightUnit * 4 * 10);
                        else
                            popupWindow = new
                                    PopupWindow(customView, widthUnit * 49, ViewGroup.LayoutParams.WRAP_CONTENT);

                        ListView listViewAttributes = customView
                                .findViewById(R.id.listItemListView);
                        listViewAttributes.setAdapter(new ArrayAdapter<String>(RewardYourselfDesign1.this,
                                R.layout.shipping_dropdown_textview, countryCodesList) {
                            @NonNull
                            @Override
                            public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
                                final View rowView = super.getView(position, null, parent);
                                final TextView text = (TextView) rowView;
                                if (stringLable.equalsIgnoreCase("State")) {
                                    if (position == selectedStateIndex) {
                                        rowView.setBackgroundColor(getResources().getColor(R.color.primary_color));
                                        text.setTextColor(getResources().getColor(R.color.high_contrast_color));
                                    } else {
                                        rowView.setBackgroundColor(Color.WHITE);
                                        text.setTextColor(getResources().getColor(R.color.secondary_color));
                                    }

                                    // Set the state and country default value color to white when user clicks on every state and country field popup
                                    if (stateReset) {
                                        rowView.setBackgroundColor(Color.WHITE);
                                        text.setTextColor(getResources().getColor(R.color.secondary_color));
                                    }
                                }

                                if (stringLable.equalsIgnoreCase("Country")) {

                                    if (position == selectedCountryIndex) {
                                        rowView.setBackgroundColor(getResources().getColor(R.color.primary_color));
                                        text.setTextColor(getResources().getColor(R.color.high_contrast_color));
                                    } else {
                                        rowView.setBackgroundColor(Color.WHITE);
                                        text.setTextColor(getResources().getColor(R.color.secondary_color));
                                    }

                                    // Set the state and country default value color to white when user clicks on every state and country field popup
                                    if (countryReset) {
                                        rowView.setBackgroundColor(Color.WHITE);
                                        text.setTextColor(getResources().getColor(R.color.secondary_color));
                                    }
                                }

                                AssetManager assetManager = getContext().getResources().getAssets();
                                String fontPath = getContext().getResources().getString(R.string.secondary_font);
                                if (!TextUtils.isEmpty(fontPath)) {
                                    try {
                                        adapterFontStream = assetManager.open(fontPath);

                                        if (adapterFontStream != null) {
                                            adapterFontStream.close();
                                            text.setTypeface(Typeface.createFromAsset(getContext().getAssets(), fontPath));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                return rowView;
                            }
                        });
                        if (stringLable.equalsIgnoreCase("State"))
                            listViewAttributes.setSelection(selectedStateIndex);
                        if (stringLable.equalsIgnoreCase("Country"))
                            listViewAttributes.setSelection(selectedCountryIndex);
                        listViewAttributes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                popupWindow.dismiss();
                                // Here too indexOf gives position when the list has no duplicates,
                                // so the countryNames entry at that index becomes countryCode.
                                String selectedStateName = countryCodesList.get(position);
                                int index = countryCodesList.indexOf(selectedStateName);
                                String selectedStateCode = countryNames.get(index);
                                new StringBuilder("Selected state code: ").append(selectedStateCode)
                                        .append("Selected state: ").append(selectedStateName);
                                countryTextView.setText(selectedStateName);
                                countryTextView.setTextColor(getResources().getColor(R.color.secondary_color));
                                if (stringLable.equalsIgnoreCase("State")) {
                                    stateCode = selectedStateCode;
                                    selectedStateIndex = position;
                                    stateReset = false;
                                }
                                if (stringLable.equalsIgnoreCase("Country")) {
                                    countryCode = selectedStateCode;
                                    selectedCountryIndex = position;
                                    countryReset = false;
                                }

                            }

                        });
                        // Set a background for the popup window
                        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                        popupWindow.setOutsideTouchable(true);
                        popupWindow.showAsDropDown(countryLayout);

                        // Hide the error messages once clicks on the state and country drop down options
                        if (countryErrorTextView.getVisibility() == View.VISIBLE) {
                            countryErrorTextView.setVisibility(View.GONE);

                        }
                    }
                });

                //Shipping page cancel text view click event
                shippingCancelTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shippingSheet.dismiss();
                        shippingSheet = null;
                    }
                });

                //Shipping page order now text view click event
                shippingOrderTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The six EditText ids and the names in strings are paired by index.
                        // requiredFieldValidation reports a field by its name, and the checks
                        // below look for each name in the returned text.
                        int requiredIDs[] = new int[]{
                                fullNameEditText.getId(),
                                address1EditText.getId(),
                                cityEditText.getId(),
                                postalCodeEditText.getId(),
                                emailEditText.getId(),
                                phoneEditText.getId()
                        };
                        String strings[] = new String[]{
                                "FullName",
                                "Address1",
                                "City",
                                "PostalCode",
                                "Email",
                                "Phone"
                        };

                        // Example: an empty city with no state picked returns "City\nState". That
                        // shows cityTextView and stateErrorTextView and starts no sale. An empty
                        // result starts SaleTask, which reads the same fields through buildContact
                        // and setAddressInfo.
                        String requiredValidation = requiredFieldValidation(requiredIDs, strings, shippingAddressView);
                        //If required message error is empty then this condition will execute
                        if (requiredValidation.equals(""))
                            currentTask = new SaleTask(item, quantity).execute();
                        else {
                            // contains works because no name is part of another. Error labels are
                            // only shown here. Each is hidden again by touching its field or, for
                            // State and Country, by opening its popup.
                            if (requiredValidation.contains("FullName"))
                                fullNameTextView.setVisibility(View.VISIBLE);
                            if (requiredValidation.contains("Address1"))
                                address1TextView.setVisibility(View.VISIBLE);
                            if (requiredValidation.contains("City"))
                                cityTextView.setVisibility(View.VISIBLE);
                            if (requiredValidation.contains("PostalCode"))
                                postalCodeTextView.setVisibility(View.VISIBLE);
                            if (requiredValidation.contains("State"))
                                stateErrorTextView.setVisibility(View.VISIBLE);
                            if (requiredValidation.contains("Country"))
                                countryErrorTextView.setVisibility(View.VISIBLE);
                            if (requiredValidation.contains("Email"))
                                emailTextView.setVisibility(View.VISIBLE);
                            if (requiredValidation.contains("Phone"))
                                phoneTextView.setVisibility(View.VISIBLE);
                        }
                    }
                });

                // Hide the required messages once start typing
                fullNameEditText.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        fullNameTextView.setVisibility(View.GONE);
                        // Returning false leaves the touch unconsumed, so the field still gets
                        // focus and places the cursor.
                        return false;
                    }
                });
                address1EditText.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        address1TextView.setVisibility(View.GONE);
                        return false;
                    }
                });
                cityEditText.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        cityTextView.setVisibility(View.GONE);
                        return false;
                    }
                });
                postalCodeEditText.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        postalCodeTextView.setVisibility(View.GONE);
                        return false;
                    }
                });
                emailEditText.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        emailTextView.setVisibility(View.GONE);
                        return false;
                    }
                });

                phoneEditText.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        phoneTextView.setVisibility(View.GONE);
                        return false;
                    }
                });


                // To set the user information if the user already filled it.
                if (userInformation != null && userInformation.getFields() != null) {

                    // full Name data set to edit text
                    fullNameEditText.setText((userInformation.getFields().getFirstName() != null ? userInformation.getFields().getFirstName() + " " : "") + (userInformation.getFields().getLastName() != null ? userInformation.getFields().getLastName() : ""));

                    // address 1 data sets
                    address1EditText.setText(userInformation.getFields().getAddress1() != null ? userInformation.getFields().getAddress1() : "");

                    // address 2 data sets
                    address2EditText.setText(userInformation.getFields().getAddress2() != null ? userInformation.getFields().getAddress2() : "");

                    // City data sets
                    cityEditText.setText(userInformation.getFields().getCity() != null ? userInformation.getFields().getCity() : "");

                    // Postal code data sets
                    postalCodeEditText.setText(userInformation.getFields().getPostalCode() != null ? userInformation.getFields().getPostalCode() : "");

                    // Email data sets
                    emailEditText.setText(userInformation.getFields().getEmail() != null ? userInformation.getFields().getEmail() : "");

                    // Phone data sets
                    phoneEditText.setText(userInformation.getFields().getMobilePhone() != null ? userInformation.getFields().getMobilePhone() : (userInformation.getFields().getPhone() != null ? userInformation.getFields().getPhone() : ""));

                    //State data sets
                    stateCode = userInformation.getFields().getStateProvince() != null ? userInformation.getFields().getStateProvince() : "";
                    // When loaded user data exists, the name above is first and last joined by a
                    // space, with a trailing space when the last name is null, and buildContact
                    // splits it again. stateCode takes the stored province as is, so prefilled
                    // data passes the State check without the popup. With no province, the hint is
                    // shown in the low-contrast color and stateCode stays empty.
                    if (userInformation.getFields().getStateProvince() != null) {
                        stateTextView.setText(userInformation.getFields().getStateProvince());
                        stateTextView.setTextColor(getResources().getColor(R.color.secondary_color));
                    } else {
                        stateTextView.setText(getResources().getString(R.string.shipping_address_state_text_hint));
                        stateTextView.setTextColor(getResources().getColor(R.color.low_contrast_color));
                    }

                    //Country data sets
                    if (userInformation.getFields().getCountry() != null) {
                        // Country follows the same rule. The stored value is shown and becomes
                        // countryCode; otherwise the hint is shown and countryCode is empty.
                        countryTextView.setText(userInformation.getFields().getCountry());
                        countryTextView.setTextColor(getResources().getColor(R.color.secondary_color));
                        countryCode = userInformation.getFields().getCountry();
                    } else {
                        countryTextView.setText(getResources().getString(R.string.shipping_address_country_text_hint));
                        countryTextView.setTextColor(getResources().getColor(R.color.low_contrast_color));
                        countryCode = "";
                    }
                }
            }
        });
        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((RewardListAdapter.MyViewHolder) holder).tvRedeem.setClickable(true);
                redeemSheet.dismiss();
            }
        });
        redeemSheet.show();
    }

    /*
     * To validate whether all fields are filled or not for shipping popup
     */
    public String requiredFieldValidation(int[] requiredEditTextViewIDs, String[] requiredEditTextNames, View v) {
        // Returns a newline-separated list of problem names, or an empty string when everything is
        // valid. The order is: each required EditText whose trimmed text is empty, then State or
        // Country when its stored code is empty, then Email when it is non-empty but invalid.
        // stateCode and countryCode must not be null.
        StringBuilder finalString = new StringBuilder();
        for (int i = 0; i < requiredEditTextViewIDs.length; i++) {
            View requiredView = v.findViewById(requiredEditTextViewIDs[i]);
            // An id that does not resolve to an EditText under v is skipped, not reported.
            if (requiredView instanceof EditText) {
                EditText requiredEditText = (EditText) requiredView;
                if (requiredEditText.getText().toString().trim().equals("")) {
                    if (finalString.toString().equals(""))
                        finalString.append(requiredEditTextNames[i]);
                    else
                        finalString.append("\n").append(requiredEditTextNames[i]);
                }
            }
        }

        // State and Country are checked from the stored codes, not from views, so both prefilled
        // and popup-picked values count.
        if (stateCode.equals("") || TextUtils.isEmpty(stateCode))
            finalString.append(finalString.toString().equals("") ? "State" : "\nState");

        if (countryCode.equals("") || TextUtils.isEmpty(countryCode))
            finalString.append(finalString.toString().equals("") ? "Country" : "\nCountry");

        // This check uses the untrimmed text, so an email made only of spaces appears twice: once
        // as empty above and once as invalid here. Callers only test contains, so the result they
        // act on is the same.
        if (!emailEditText.getText().toString().equals("")) {
            if (!isValidEmail(emailEditText.getText().toString())) {
                if (finalString.toString().equals(""))
                    finalString.append("Email");
                else
                    finalString.append("\nEmail");
            }
        }

        return finalString.toString();

    }

    /**
     * Starts the next queued task only when none is running. Within this class it is called only
     * from onResume and onRefresh. The chained tasks start each other directly and never call it,
     * so a task queued behind a running one waits for the next call.
     */
    public void runQueue() {
        if (currentTask == null && !taskQueue.isEmpty()) {
            currentTask = taskQueue.poll();
            //noinspection unchecked
            currentTask.execute();
        }
    }

    /*
     * Sets address info of the contact
     */
    public Address setAddressInfo() {
        // Builds the shipping address from the form fields plus the stored stateCode and
        // countryCode. It reads the shipping sheet's views, so that sheet must have been built
        // first.
        Address address = new Address();
        address.setAddress1(address1EditText.getText().toString());
        address.setAddress2(address2EditText.getText().toString());
        address.setCity(cityEditText.getText().toString());
        address.setCountry(countryCode);
        address.setStateProvince(stateCode);
        address.setPostalCode(postalCodeEditText.getText().toString());
        address.setPhone(phoneEditText.getText().toString());
        return address;
    }

    /*
     * Retrieves the user information used to prefill the shipping address
     */
    @SuppressLint("StaticFieldLeak")
    public class RetrieveUserData extends AsyncTask<Void, Void, Object> {

        /**
         * Fetches user information for the token's username. Both catches return the exception as
         * the result, so onPostExecute tells errors from data by type. A task cancelled before the
         * call returns null.
         */
        @Override
        protected Object doInBackground(Void... params) {
            try {
                if (!isCancelled()) {
                    return AppUtil.sPxAPI.getUserInformation(RewardYourselfDesign1.this, AppUtil.sPxAPI.getTokenInfo().getUsername());
                }
            } catch (PxException e) {
                return e;
            } catch (Exception e) {
                return e;
            }

            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Hides whichever indicator this task showed, stops the refresh spinner and frees
            // currentTask, the same cleanup that onPostExecute does.
            if (design1Enabled && gifAvailable)
                validSelectionDialog.dismiss();
            else if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (refreshLayout.isRefreshing())
                refreshLayout.setRefreshing(false);
            currentTask = null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // isDestroyed keeps the dialogs from being touched after the activity is gone.
            if (design1Enabled && gifAvailable && !isDestroyed()) {
                validSelectionDialog.dismiss();
            } else if (!isDestroyed() && loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            // This is the last task in the load chain, so the pull-to-refresh spinner stops here
            // on success.
            if (refreshLayout.isRefreshing())
                refreshLayout.setRefreshing(false);

            currentTask = null;
            if (result instanceof PxException) {
                // get the exception
                PxException exception = (PxException) result;
                AppUtil.showToast(RewardYourselfDesign1.this, exception.getMessage(), true);

            } else {
                if (result instanceof Exception) {
                    // get the exception
                    Exception e = (Exception) result;
                    AppUtil.showToast(RewardYourselfDesign1.this, e.getMessage(), true);

                } else {
                    // Any other result, including null, replaces userInformation, so a null result
                    // clears earlier data.
                    userInformation = (UserInformation) result;

                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // With no connection the task shows a toast and cancels itself, and onCancelled then
            // does the cleanup.
            if (!AppUtil.isConnected(RewardYourselfDesign1.this)) {

                AppUtil.showToast(RewardYourselfDesign1.this, getResources().getString(R.string.not_connected), true);

                cancel(true);
                return;
            }
            if (design1Enabled && gifAvailable) {
                validSelectionDialog.show();
                return;
            }

            // A dialog already held in loadingDialog is reused rather than a second one being
            // stacked.
            if (loadingDialog == null) {
                loadingDialog = AppUtil.showProgressDialog(RewardYourselfDesign1.this, R.string.loading_title_label, R.string.loading_title_label, this);
                loadingDialog.show();
                loadingDialog.setCancelable(false);
            }
        }
    }

    /**
     * A {@link Comparator} to sort Items based on Points in ascending order
     */

    public class ListComparator implements Comparator<RewardItemConfig> {
        /**
         * Orders by numeric price, ascending. Integer.compare against 0 keeps only the sign of
         * Double.compareTo. An item with a null price compares equal to any other item. Example:
         * prices "50" and "200" give -1, so 50 sorts first.
         */
        @Override
        public int compare(RewardItemConfig w1, RewardItemConfig w2) {
            if (w1.getPrice() != null && w2.getPrice() != null) {

                return Integer.compare(Double.valueOf(w1.getPrice()).compareTo(Double.valueOf(w2.getPrice())), 0);
            }
            return 0;
        }
    }

    /*
     * A Task to fetch the reward programs by making asynchronous call to service.
     */
    @SuppressLint("StaticFieldLeak")
    private final class ConfigFetchTask extends AsyncTask<Void, Void, Object> {

        @Override
        protected final Object doInBackground(Void... parameters) {
            // Loads the sale configuration for the account into the program field.
            return fetchSaleConfig();
        }

        @Override
        protected final void onCancelled() {
            super.onCancelled();
            // Hides the indicator, stops the spinner and frees currentTask, which ends the chain
            // before user data is fetched.
            if (design1Enabled && gifAvailable)
                validSelectionDialog.dismiss();
            else if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (refreshLayout.isRefreshing())
                refreshLayout.setRefreshing(false);
            currentTask = null;
        }

        @Override
        protected final void onPostExecute(Object result) {
            super.onPostExecute(result);
            // The indicator is hidden first. On success the refresh spinner and currentTask are
            // left for RetrieveUserData to handle.
            if (design1Enabled && gifAvailable && !isDestroyed()) {
                validSelectionDialog.dismiss();
            } else if (!isDestroyed() && loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            // After a failed fetch, program still holds its previous value. The grid or the empty
            // view is then rebuilt from the last good list, or from the empty Program made in
            // onCreate.
            if (program != null) {

                // A null or empty list shows the empty-rewards image and hides the refreshable
                // grid.
                if (program.getItemConfig() == null || program.getItemConfig().size() == 0 || program.getItemConfig().size() <= 0) {
                    noItemLayout.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                } else {
                    List<com.jalvivio.client.android.api.RewardItemConfig> result1 = program.getItemConfig();
                    //Sort the list based on points in ascending order and set to adapter.
                    Collections.sort(result1, new ListComparator());
                    // The sorted list is stored back, so the search handlers filter in price
                    // order.
                    program.setItemConfig(result1);

                    // The adapter receives the current pointsBalance and pointsName, which is why
                    // AccountInfoTask runs first in the chain.
                    rewardListAdapter = new RewardListAdapter(RewardYourselfDesign1.this, result1, primaryTypeface, secondaryTypeface, width, height, pointsBalance, pointsName);

                    RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
                    rewardsRecyclerView.setLayoutManager(mLayoutManager);
                    rewardsRecyclerView.setItemAnimator(new DefaultItemAnimator());
                    rewardsRecyclerView.setAdapter(rewardListAdapter);
                    noItemLayout.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                }
                // Any earlier no-results message is cleared, because the new grid is unfiltered.
                noSearchItemLayout.setVisibility(View.GONE);
            }
            // Either failure shows the message, stops the spinner and frees currentTask, which
            // ends the chain before user data is fetched.
            if (result instanceof PxException) {
                // get the exception
                PxException exception = (PxException) result;
                AppUtil.showToast(RewardYourselfDesign1.this, exception.getMessage(), false);
                if (design1Enabled && gifAvailable)
                    validSelectionDialog.dismiss();
                else if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                if (refreshLayout.isRefreshing())
                    refreshLayout.setRefreshing(false);
                currentTask = null;
            } else {
                if (result instanceof Exception) {
                    // get the exception
                    Exception e = (Exception) result;
                    AppUtil.showToast(RewardYourselfDesign1.this, e.getMessage(), false);
                    if (design1Enabled && gifAvailable)
                        validSelectionDialog.dismiss();
                    else if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    if (refreshLayout.isRefreshing())
                        refreshLayout.setRefreshing(false);
                    currentTask = null;
                } else {
                    // On success the chain continues with RetrieveUserData. It takes over
                    // currentTask and stops the refresh spinner when it finishes.
                    currentTask = new RetrieveUserData().execute();

                }
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            if (!AppUtil.isConnected(getApplicationContext())) {

                AppUtil.showToast(RewardYourselfDesign1.this, getResources().getString(R.string.not_connected), true);
                cancel(true);

            }
            if (design1Enabled && gifAvailable) {
                validSelectionDialog.show();
                return;
            }
            if (loadingDialog == null) {
                loadingDialog = AppUtil.showProgressDialog(RewardYourselfDesign1.this, R.string.loading_title_label, R.string.loading_title_label, this);
                loadingDialog.setCancelable(false);
                loadingDialog.show();
            }
        }

        /**
         * Assigns program only when the call succeeds. Exceptions are returned as the result, and
         * onPostExecute reports them.
         */
        private Object fetchSaleConfig() {
            Object result;
            try {
                program = AppUtil.sPxAPI.getSaleConfigForAccount(getApplicationContext(), getResources().getString(R.string.reward_image_url));
                result = program;
            } catch (PxException e) {
                result = e;
            } catch (Exception e) {
                result = e;
            }
            return result;
        }
    }

    /*
     * An asynchronous task that executes the sale of the selected reward
     */
    @SuppressLint("StaticFieldLeak")
    final class SaleTask extends AsyncTask<Void, Void, Object> {

        JSONObject responseJson = null;
        RewardItemConfig rewardItem;
        int quantity, multiplier, selectionIndex;
        String resultCode;


        SaleTask(RewardItemConfig items, int qty) {
            rewardItem = items;
            this.quantity = qty;
            // multiplier and selectionIndex are fixed at 1 for each sale.
            multiplier = 1;
            this.quantity = 1;
            selectionIndex = 1;
        }

        /**
         * ON_CARD_REWARD sales send no contact or address. Other types send the contact and
         * address read from the shipping form. userInformation must be loaded; if it is null, the
         * exception is caught here and becomes the result that onPostExecute shows as a toast.
         */
        private Object executeSale() {
            Object result = null;
            try {
                if (rewardItem.getItemType().equals(("ON_CARD_REWARD"))) {
                    responseJson = AppUtil.sPxAPI.executeSaleForAccount(getApplicationContext(), userInformation.getFields().getEmail(), rewardItem, quantity, multiplier, selectionIndex, rewardItem.getPrice(), null, null);
                } else
                    responseJson = AppUtil.sPxAPI.executeSaleForAccount(getApplicationContext(), userInformation.getFields().getEmail(), rewardItem, quantity, multiplier, selectionIndex, rewardItem.getPrice(), buildContact(), setAddressInfo());
                result = responseJson;
            } catch (PxException e) {
                result = e;
            } catch (Exception e) {
                result = e;
            }
            return result;
        }

        @Override
        protected final Object doInBackground(Void... params) {

            return executeSale();

        }

        @Override
        protected final void onCancelled() {
            super.onCancelled();
            // Hides the indicator and frees currentTask. Unlike the load tasks, it leaves the
            // refresh spinner alone.
            if (design1Enabled && gifAvailable)
                validSelectionDialog.dismiss();
            else if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            currentTask = null;
        }

        @Override
        protected final void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (design1Enabled && gifAvailable && !isDestroyed()) {
                validSelectionDialog.dismiss();
            } else if (!isDestroyed() && loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            currentTask = null;
            // An exception result only shows a toast. The shipping sheet stays open, so the order
            // button can be pressed again.
            if (result instanceof Exception) {

                AppUtil.showToast(RewardYourselfDesign1.this, ((Exception) result).getMessage(), false);

            } else if (result != null) {
                // Any other non-null response closes the shipping sheet, even when the service
                // result is not success.
                if (shippingSheet != null && shippingSheet.isShowing())
                    shippingSheet.dismiss();
                try {

                    // The response is parsed from its string form. On a parse error resultCode
                    // stays null, so no success screen opens.
                    JSONObject jsonObject = new JSONObject(result.toString());
                    resultCode = jsonObject.getString("result");

                } catch (JSONException | IndexOutOfBoundsException | NullPointerException e) {
                    e.printStackTrace();

                }
                // Only a result of exactly "success" resets the saved popup positions and opens
                // the Confetti screen.
                if ("success".equals(resultCode)) {
                    selectedStateIndex = 0;
                    selectedCountryIndex = 0;
                    Intent intent = new Intent(RewardYourselfDesign1.this, Confetti.class);
                    startActivity(intent);
                }

            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            // check for internet connection
            if (!AppUtil.isConnected(getApplicationContext())) {
                AppUtil.showToast(RewardYourselfDesign1.this, getResources().getString(R.string.not_connected), true);
                cancel(true);
                return;
            }
            if (design1Enabled && gifAvailable) {
                validSelectionDialog.show();
                return;
            }

            // An existing loadingDialog is reused. Making it non-cancelable stops back presses
            // from closing it during the sale call.
            if (loadingDialog == null) {
                loadingDialog = AppUtil.showProgressDialog(RewardYourselfDesign1.this, R.string.loading_title_label, R.string.loading_title_label, this);
                loadingDialog.setCancelable(false);
                loadingDialog.show();
            }
        }
    }

    /*
     * An asynchronous task that executes the account info task for
     * retrieve user points balance
     */
    @SuppressLint("StaticFieldLeak")
    private final class AccountInfoTask extends AsyncTask<Void, Void, Object> {

        /**
         * This task's own indicator dialog. Unlike the other tasks, it does not share
         * loadingDialog.
         */
        private ProgressDialog progressDialog;

        @Override
        protected final Object doInBackground(Void... params) {
            return fetchAccountInfo();

        }

        @Override
        protected final void onCancelled() {
            super.onCancelled();
            // Hides this task's indicator, stops the refresh spinner and frees currentTask, the
            // same as the error path in onPostExecute.
            if (design1Enabled && gifAvailable)
                validSelectionDialog.dismiss();
            else if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            if (refreshLayout.isRefreshing())
                refreshLayout.setRefreshing(false);

            currentTask = null;

        }

        @Override
        protected final void onPostExecute(final Object result) {
            super.onPostExecute(result);
            // Errors show a toast, hide the indicator and stop the spinner. That ends the chain,
            // so the grid is not reloaded.
            if (result instanceof Exception) {
                // get the exception

                Exception e = (Exception) result;
                AppUtil.showToast(RewardYourselfDesign1.this, e.getMessage(), false);
                if (design1Enabled && gifAvailable && !isDestroyed())
                    validSelectionDialog.dismiss();
                else if (!isDestroyed() && progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (refreshLayout.isRefreshing())
                    refreshLayout.setRefreshing(false);

                currentTask = null;

            } else {
                // On success the indicator is hidden, but the refresh spinner keeps turning until
                // the last task in the chain finishes.
                if (design1Enabled && gifAvailable && !isDestroyed()) {
                    validSelectionDialog.dismiss();
                } else if (!isDestroyed() && progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;

                }

                AccountInformation accountInfo = (AccountInformation) result;
                // Only a non-null AccountInformation continues to the balance update and
                // ConfigFetchTask.
                if (result != null) {

                    // A balance whose wallet code differs from the configured one only sets
                    // pointsName, and the loop moves on. The first matching balance sets
                    // pointsBalance and pointsName and stops the loop. With no match, pointsName
                    // comes from the last balance and pointsBalance keeps its old value.
                    for (Balance balance : accountInfo.getPointBalances()) {

                        // bind data to views

                        if (!String.valueOf(balance.getWalletCode()).equalsIgnoreCase(getResources().getString(R.string.reward_yourself_points_walletcode))) {

                            pointsName = balance.getName();
                            earnedTextView.setText(getResources().getString(R.string.earned_text_design1));
                            // Example: "Points" gives singularPointsName "Point". A name that does
                            // not end in s or S leaves singularPointsName as it was.
                            if (pointsName.endsWith("s") || pointsName.endsWith("S"))
                                singularPointsName = pointsName.substring(0, pointsName.length() - 1);

                        } else {
                            // intValue drops the fraction, so a balance of 12.7 shows as 12.
                            if (balance.getBalance().compareTo(BigDecimal.ZERO) == 0)
                                pointsBalance = 0;
                            else
                                pointsBalance = balance.getBalance().intValue();

                            pointsName = balance.getName();
                            earnedTextView.setText(getResources().getString(R.string.earned_text_design1));
                            if (pointsName.endsWith("s") || pointsName.endsWith("S"))
                                singularPointsName = pointsName.substring(0, pointsName.length() - 1);
                            break;

                        }

                    }
                    // Counts of 1 or less use the singular name when one exists. A balance of 1
                    // with "Points" shows "Point", and a balance of 5 shows "Points".
                    if (pointsBalance <= 1)
                        earnedTextView.append(" " + (singularPointsName != null ? singularPointsName : pointsName));
                    else
                        earnedTextView.append(" " + pointsName);
                    pointsValueTextView.setText(String.valueOf(pointsBalance));
                    currentTask = null;
                    // Started directly rather than through taskQueue, which keeps the chain in
                    // order. The balance comes first because ConfigFetchTask passes pointsBalance
                    // and pointsName to the adapter.
                    currentTask = new ConfigFetchTask().execute();
                }
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            super.onPreExecute();
            // check for internet connection
            if (!AppUtil.isConnected(getApplicationContext())) {
                AppUtil.showToast(RewardYourselfDesign1.this, getResources().getString(R.string.not_connected), true);
                cancel(true);
                return;
            }
            if (design1Enabled && gifAvailable)
                validSelectionDialog.show();
            else {
                if (progressDialog == null) {
                    progressDialog = AppUtil.showProgressDialog(RewardYourselfDesign1.this, R.string.loading_title_label, R.string.loading_title_label, this);
                    progressDialog.show();
                    progressDialog.setCancelable(false);
                }
            }
        }

        /**
         * Skips the service call and returns null if the task is already cancelled. IOException,
         * PxException and PxInvalidTokenException are returned as the result, and other exceptions
         * are not caught here.
         */
        private Object fetchAccountInfo() {
            Object result = null;
            try {
                AccountInformation accountInfo = null;
                if (!isCancelled())
                    accountInfo = AppUtil.sPxAPI.getAccountInformation(RewardYourselfDesign1.this);
                result = accountInfo;
            } catch (IOException e) {

                result = e;
            } catch (PxException e) {

                result = e;
            } catch (PxInvalidTokenException e) {
                result = e;
            }
            return result;
        }
    }

    // Search Text watcher
    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public final void beforeTextChanged(CharSequence s, int start,
                                            int count, int after) {
            // Shows the clear icon before any edit. onTextChanged then hides it again if the text
            // became blank.
            searchClearImageView.setVisibility(View.VISIBLE);

        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
            // Hides the icon only when the trimmed text is empty and the change began at index 0,
            // such as deleting the last character or typing a first space. In all other cases it
            // stays visible.
            if (searchEditText.getText().toString().trim().length() == 0 && start == 0) {
                searchClearImageView.setVisibility(View.GONE);
            } else
                searchClearImageView.setVisibility(View.VISIBLE);

        }

        @Override
        public final void afterTextChanged(Editable s) {

        }
    };
}
