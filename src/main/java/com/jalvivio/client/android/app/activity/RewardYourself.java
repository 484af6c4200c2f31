/*
 * Shows the rewards a user can buy with loyalty points as a grid, and runs a redemption when the
 * user confirms one. Each resume or pull-to-refresh runs a fixed chain: AccountInfoTask loads the
 * point balance, then SaleConfigTask loads and sorts the reward list, then RetrieveUserData loads
 * the profile that prefills shipping details. Only one task runs at a time: currentTask holds the
 * running task, and each chain step starts the next one from its onPostExecute, so a cancelled or
 * failed step ends the chain. Tapping an affordable reward opens a confirmation dialog. Rewards of
 * type ON_CARD_REWARD go straight to SaleTask, while others first collect and validate a shipping
 * address. The task callbacks share the busy indicator, the swipe spinner, the points state and
 * the program list, and the adapter and click handlers index that list by grid position.
 */
package com.jalvivio.client.android.app.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jalvivio.client.android.api.AccountInformation;
import com.jalvivio.client.android.api.Address;
import com.jalvivio.client.android.api.Contact;
import com.jalvivio.client.android.api.JalvivioAPI;
import com.jalvivio.client.android.api.Program;
import com.jalvivio.client.android.api.RewardItemConfig;
import com.jalvivio.client.android.api.UserInformation;
import com.jalvivio.client.android.api.exception.PxException;
import com.jalvivio.client.android.api.exception.PxInvalidTokenException;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.common.MultiThirdPartApiDataHandler;
import com.jalvivio.client.android.app.common.MultiThirdPartySSOModel;
import com.jalvivio.client.android.app.constants.IntentExtraKeys;
import com.jalvivio.client.android.app.util.AppUtil;
import com.jalvivio.client.android.app.util.WorkQueue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the reward grid inside the frame layout it inherits from DrawerActivity and is its own
 * swipe-to-refresh listener, so a pull re-runs the same load chain as onResume.
 */
@SuppressLint("NewApi")
public class RewardYourself extends DrawerActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Static, so it is shared by every instance of this activity; the code here only marks it
     * pressed, and only when it is non-null.
     */
    private static ToggleButton rewardsButton;
    public static final int MULTIPLE_PERMISSIONS = 10;

    /**
     * Holds tasks that are waiting to start; runQueue takes one from it only when currentTask is
     * null.
     */
    private WorkQueue<AsyncTask<Void, Void, Object>> taskQueue;
    /**
     * The one task in flight. Every completion and cancel path either sets it to null or replaces
     * it with the next task in the chain, and onBackPressed cancels whatever it holds.
     */
    AsyncTask<Void, Void, Object> currentTask;
    SwipeRefreshLayout swipeContainer;
    /**
     * Starts as an empty Program and is replaced by the sale config result. Its item list is
     * sorted and handed to the adapter, and the click handlers read it by position, so it must
     * keep the same order as the adapter's list.
     */
    Program program;
    private AccountInformation accountInfo;
    CustomGridActivity gridAdapter;
    GridView rewardsGrid;
    Spinner stateSpinner, countrySpinner;
    Handler uiHandler = new Handler();
    int selectedPosition = 0;
    /**
     * Read together with design1Enabled by every task: when both are true the shared
     * validSelectionDialog is the busy indicator, otherwise a ProgressDialog is.
     */
    boolean gifAvailable;
    /**
     * Built once in onCreate and shown and dismissed again by each task, rather than being rebuilt
     * per task.
     */
    Dialog validSelectionDialog;

    /**
     * Holds the shipping dialog for a non-card redemption so that SaleTask can close it once the
     * sale succeeds.
     */
    AlertDialog shippingDialog;

    /**
     * Rebound to the views of each newly built shipping dialog; getContactInfo, setAddressInfo and
     * fillShippingFields read and write whichever dialog was built last.
     */
    EditText fullNameField, address1Field, address2Field, cityField,
            postalCodeField, emailField, phoneField;

    LinearLayout stateLayout, countryLayout;

    /**
     * Shared by SaleConfigTask, SaleTask and RetrieveUserData. Null means none is showing, and
     * each task creates one only when it is null, so one task's dialog can be closed by the next
     * task's callbacks.
     */
    ProgressDialog progressDialog;

    TextView pointsValueView;
    /**
     * Balance of the configured points wallet, truncated to an int; each reward's price, also
     * truncated, is compared against it to decide whether the reward is affordable.
     */
    int userPoints;
    String buttonStyle;
    /**
     * Name of the matched balance. It stays null until an account load finds the wallet, and while
     * it is null the redeem captions are left empty.
     */
    String pointsLabel;
    TextView headerTextView;
    /**
     * Set only when pointsLabel ends in "s" or "S", and then it is the label without its last
     * letter; for example "Points" gives "Point". It is used for one-point prices.
     */
    String singularPointsLabel;
    /**
     * Null until RetrieveUserData succeeds. SaleTask and fillShippingFields both read its fields.
     */
    private UserInformation userInfo = null;
    String[] locationPermissions = { "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION" };

    /**
     * Cancelling the running task makes AsyncTask call onCancelled instead of onPostExecute.
     * Because the next chain step is only started from onPostExecute, this also stops the rest of
     * the chain.
     */
    @Override
    public void onBackPressed() {
        // Check if there's a non completed request and cancel it, then
        // call the superclass method to go back.
        backPressed = true;
        if (currentTask != null) {
            currentTask.cancel(true);
        }
        super.onBackPressed();
    }

    private boolean backPressed = false;

    /**
     * Requests portrait again after every configuration change the activity handles itself.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    }

    /**
     * Wires up the bottom bar buttons. It resets the inherited currentPosition to -1, as onResume
     * also does.
     */
    public void initialUISetup() {
        currentPosition = -1;

        Button btnHome =(Button) findViewById(R.id.homebtn);
        btnHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(RewardYourself.this, Home.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
            }
        });

        Button btnLocation = (Button)findViewById(R.id.locationbtn);
        btnLocation.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The locations_tab preference picks the screen: "2" opens the map, "3" opens the
                // details screen, and any other value, including a missing one, opens the list.
                String gson = AppUtil.getStringToPrefs(RewardYourself.this, "locations_tab");
                Intent locationIntent;
                if ("2".equals(gson))
                    locationIntent = new Intent(RewardYourself.this, LocationsMap.class);
                else if("3".equals(gson)){
                    locationIntent =  new Intent(RewardYourself.this, LocationsDetails.class);
                }
                else
                    locationIntent = new Intent(RewardYourself.this,LocationsList.class);

                startActivity(locationIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
            }
        });

        Boolean isThirdPartySSOEnabled = getResources().getBoolean(R.bool.is_third_party_sso_enabled);

        Button tgRewardYourself = (Button) findViewById(R.id.tgRewardYourself);
        // Exactly one of three branches runs. The bottom bar rewards flag wins over third-party
        // SSO, and the OLO and embedded browser buttons are only considered when both of those
        // flags are off.
        if (getResources().getBoolean(R.bool.is_bottombar_rewards_button_enabled)) {
            tgRewardYourself.setVisibility(View.VISIBLE);
            tgRewardYourself.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Relaunching this same activity with REORDER_TO_FRONT brings an existing
                    // instance forward instead of stacking a new copy.
                    Intent rewardIntent = new Intent(RewardYourself.this, RewardYourself.class);
                    startActivity(rewardIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                }
            });
        } else if(isThirdPartySSOEnabled) {
            Button btnThirdPartySSO = (Button) findViewById(R.id.btnThirdPartySso);
            btnThirdPartySSO.setVisibility(View.VISIBLE);
            btnThirdPartySSO.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    MultiThirdPartySSOModel multiThirdPartySSOModel;
                    // The slot index comes from a string resource. It is used both to look up the
                    // SSO model here and as an intent extra, so OloSSO can resolve the same model.
                    int multiThirdPartyApiPositionIndex = AppUtil.parseInt(getResources().getString(R.string.bottom_bar_third_party_sso_index_position));
                    MultiThirdPartApiDataHandler multiThirdPartApiDataHandler = MultiThirdPartApiDataHandler.GetInstance();
                    multiThirdPartySSOModel = multiThirdPartApiDataHandler.findMultiThirdPartySSOModelByPosition(multiThirdPartyApiPositionIndex);
                    // OloSSO starts only when validateOloUrl accepts the model's URLs; the
                    // redirect argument is passed as the literal text "null".
                    if (AppUtil.validateOloUrl(RewardYourself.this, true,
                            getResources().getBoolean(R.bool.is_third_party_sso_enabled),
                            multiThirdPartySSOModel.getLoggedUrl(), multiThirdPartySSOModel.getNonLoggedUrl(), "null",
                            multiThirdPartySSOModel.getClientId()
                    )) {

                        Intent oloIntent = new Intent(RewardYourself.this, OloSSO.class);
                        oloIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        oloIntent.putExtra("MultiThiredParySsoApiPositionArg", multiThirdPartyApiPositionIndex);
                        startActivity(oloIntent);
                    }
                }
            });

        } else {

            Button btnEmbeddedBrowser = (Button) findViewById(R.id.embeddedbrowserbtn);
            Boolean embeddedBrowserEnabled = getResources().getBoolean(R.bool.embedded_browser_enabled);
            Boolean oloselected = getResources().getBoolean(R.bool.is_olo_configuration_enabled);
            Button btnOloSso= (Button)findViewById(R.id.olossobtn);


            // When OLO and the embedded browser are both enabled, only the OLO button is shown.
            if (oloselected) {
                btnOloSso.setVisibility(View.VISIBLE);
                btnOloSso.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (AppUtil.validateOloUrl(RewardYourself.this, true, getResources().getBoolean(R.bool.is_olo_configuration_enabled),
                                getResources().getString(R.string.olo_loggedin_url), getResources().getString(R.string.olo_non_loggedin_url),
                                getResources().getString(R.string.olo_redirect_uri), getResources().getString(R.string.olo_sso_client_id)))
                        {
                            // Clears the dash_index preference before leaving for the OLO screen;
                            // the embedded browser path does the same.
                            AppUtil.saveStringToPrefs(getApplicationContext(), "dash_index", null);
                            Intent oloIntent = new Intent(RewardYourself.this, OloSSO.class);
                            oloIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(oloIntent);
                    }
                    }
                });
            }else if(embeddedBrowserEnabled){
                btnEmbeddedBrowser.setVisibility(View.VISIBLE);
                btnEmbeddedBrowser.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        AppUtil.saveStringToPrefs(getApplicationContext(), "dash_index", null);
                        URLValidation validation =new URLValidation(RewardYourself.this);
                        // Multi-SSO takes precedence. The URL validation object is built for every
                        // click but is only consulted when multi-SSO is off.
                        if (getResources().getBoolean(R.bool.is_multisso_configured)) {
                            startActivity(new Intent(RewardYourself.this, MultiSSO.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                        } else if (validation.validateUrl()) {
                            startActivity(new Intent(RewardYourself.this, EmbeddedBrowser.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                        }

                    }
                });
            }
        }
        // Click on account button on the bottom bar
        Button accountButton = (Button) findViewById(R.id.accountbtn);
        accountButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent accountIntent = new Intent(RewardYourself.this, Balance.class);
                startActivity(accountIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
            }
        });




    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View backgroundView = inflater.inflate(R.layout.activity_reward_yourself, null, false);

        // A "title" extra on the launching intent overrides the default reward screen title.
        Intent title = getIntent();
        if (title.getStringExtra("title") != null)
            titleTextView.setText(title.getStringExtra("title"));
        else
            titleTextView.setText(getResources().getString(R.string.reward_yourself_title));

        // Adding at index 0 makes this layout the first child, so it is drawn beneath the other
        // children of the inherited frame.
        frameLayout.addView(backgroundView, 0);
        if (getResources().getBoolean(R.bool.is_bottombar_button_enabled)) {
            LinearLayout mainBottomBarLayout = (LinearLayout) findViewById(R.id.bottombar);
            mainBottomBarLayout.setVisibility(View.VISIBLE);
        }

        /**
         * manage child views
         */

        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.rewardsSwipeContainer);
        rewardsGrid = (GridView) findViewById(R.id.gridReward);
        pointsValueView = (TextView) findViewById(R.id.tvPointsValue);
        headerTextView = (TextView) findViewById(R.id.tvFirstText);

        // Pull-to-refresh calls onRefresh on this activity.
        swipeContainer.setOnRefreshListener(this);
        swipeContainer.setColorScheme(android.R.color.black, android.R.color.white, android.R.color.darker_gray, android.R.color.black);
        // Placeholder until SaleConfigTask replaces it, so the click handlers never see a null
        // program.
        program = new Program();

        taskQueue = new WorkQueue<AsyncTask<Void, Void, Object>>();

        // Restores the static API object from saved state before onResume starts any task, because
        // every task calls through AppUtil.sPxAPI.
        if (savedInstanceState != null
                && savedInstanceState.containsKey(IntentExtraKeys.PXCONTEXT_EXTRA)) {
            AppUtil.sPxAPI = (JalvivioAPI) savedInstanceState.getSerializable(IntentExtraKeys.PXCONTEXT_EXTRA);
        }

        initialUISetup();

        // These three values are set here, before onResume queues the first task, because every
        // task callback reads them to pick and show its busy indicator.
        gifAvailable = AppUtil.isGifAvaialble(this);
        design1Enabled = getResources().getBoolean(R.bool.is_design1_enabled);
        validSelectionDialog = AppUtil.showValidSelectionDialog(this);
    }

    boolean design1Enabled;

    @Override
    public void onRefresh() {
        // Shows the spinner at once. The chain ends it in RetrieveUserData, or earlier in
        // whichever step fails or is cancelled.
        swipeContainer.setRefreshing(true);
        // If a task is already running, this AccountInfoTask stays queued. No task callback polls
        // the queue, so it waits until the next onRefresh or onResume calls runQueue.
        taskQueue.add(new AccountInfoTask());
        runQueue();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume resets the inherited position and reloads the whole chain, so points and
        // rewards are fresh after returning from another screen.
        currentPosition = -1;

        if (getResources().getBoolean(R.bool.is_bottombar_rewards_button_enabled)) {
            if (rewardsButton != null)rewardsButton.setPressed(true);
        }

        taskQueue.add(new AccountInfoTask());
        runQueue();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the static API object so onCreate can put it back after the activity is recreated.
        outState.putSerializable(IntentExtraKeys.PXCONTEXT_EXTRA, AppUtil.sPxAPI);
    }

    /**
     * Second step of the load chain: it loads the reward items and, on completion, starts
     * RetrieveUserData.
     */
    private final class SaleConfigTask extends AsyncTask<Void, Void, Object> {

        @Override
        protected final Object doInBackground(Void... params) {
            try {
                // Assigns the program field from the background thread. Failures are returned as
                // values rather than thrown, so onPostExecute can branch on the result type on the
                // UI thread.
                program = AppUtil.sPxAPI.getSaleConfigForAccount(getApplicationContext(), getResources().getString(R.string.reward_image_url));
            } catch (PxException e) {
                return e;
            } catch (Exception e) {
                return e;

            }
            return program;
        }

        /**
         * Runs instead of onPostExecute after cancel, so it hides the indicator and the swipe
         * spinner and frees the slot; RetrieveUserData is not started on this path.
         */
        @Override
        protected final void onCancelled() {
            super.onCancelled();

            if (design1Enabled && gifAvailable)
                validSelectionDialog.dismiss();
            else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }

            if (swipeContainer.isRefreshing()) {
                swipeContainer.setRefreshing(false);
            }
            currentTask = null;
        }


        @Override
        protected final void onPostExecute(Object result) {
            super.onPostExecute(result);
            // The isDestroyed check skips dismissing when the result arrives after the activity
            // has been destroyed.
            if (design1Enabled && gifAvailable && !isDestroyed()) {
                validSelectionDialog.dismiss();
            } else {
                if (!isDestroyed() && progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }

            // Both error branches show the message, stop the spinner, free the slot and return, so
            // RetrieveUserData is not started after a failed load.
            if (result instanceof PxException) {
                AppUtil.showToast(RewardYourself.this, ((PxException) result).getMessage(), false);
                if (design1Enabled && gifAvailable)
                    validSelectionDialog.dismiss();
                else {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                }
                if (swipeContainer.isRefreshing()) {
                    swipeContainer.setRefreshing(false);
                }
                currentTask = null;
                return;
            } else if (result instanceof Exception) {
                AppUtil.showToast(RewardYourself.this, ((Exception) result).getMessage(), false);
                if (design1Enabled && gifAvailable)
                    validSelectionDialog.dismiss();
                else {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                }
                if (swipeContainer.isRefreshing()) {
                    swipeContainer.setRefreshing(false);
                }
                currentTask = null;
                return;
            } else if (result != null) {
                List<RewardItemConfig> list = new ArrayList<RewardItemConfig>();
                list = program.getItemConfig();
                // Sorts the list returned by getItemConfig by ascending numeric price and sets it
                // back, so program.getItemConfig() and the adapter list share the order the click
                // handlers index into.
                Collections.sort(list, new ListComparator());
                program.setItemConfig(list);
                gridAdapter = new CustomGridActivity(RewardYourself.this,
                        program.getItemConfig());
                rewardsGrid.setAdapter(gridAdapter);
                gridAdapter.notifyDataSetChanged();
            }
            // Starts the last step directly instead of through the queue. The indicator was
            // dismissed above, and RetrieveUserData's onPreExecute shows one again.
            currentTask = (new RetrieveUserData()).execute();
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            // When offline, the task is cancelled before it runs, so AsyncTask delivers
            // onCancelled instead of onPostExecute.
            if (AppUtil.isConnected(getApplicationContext()) == false) {
                AppUtil.showToast(
                        RewardYourself.this,
                        RewardYourself.this.getResources().getString(
                                R.string.not_connected), true);
                cancel(true);
            }
            if (design1Enabled && gifAvailable) {
                validSelectionDialog.show();
            } else {
                // A dialog left by another task is reused rather than stacked. It is
                // non-cancelable, so only task callbacks close it.
                if (progressDialog == null) {
                    progressDialog = AppUtil.showProgressDialog(RewardYourself.this, R.string.loading_title_label,
                            R.string.loading_title_label, this);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }

            }
        }
    }


    /**
     * Builds the shipping address from the current shipping dialog, so that dialog must have been
     * built first; only non-card sales call this. State and country are the text of the spinners'
     * selected items.
     */
    public Address setAddressInfo() {
        com.jalvivio.client.android.api.Address address1 = new com.jalvivio.client.android.api.Address();
        address1.setAddress1(address1Field.getText().toString());
        address1.setAddress2(address2Field.getText().toString());
        address1.setCity(cityField.getText().toString());
        address1.setCountry(countrySpinner.getItemAtPosition(countrySpinner.getSelectedItemPosition()).toString());
        address1.setStateProvince(stateSpinner.getItemAtPosition(stateSpinner.getSelectedItemPosition()).toString());
        address1.setPostalCode(postalCodeField.getText().toString());
        address1.setPhone(phoneField.getText().toString());
        return address1;
    }

    // Splits the full name field into first name and the remaining words as last name.
    private Contact getContactInfo() {
        Contact contact = new Contact();
        String[] fullName;
        String[] name = new String[2];
        String lastName = "";
        // Splitting on single spaces makes an empty field give one empty token, so the first and
        // last names are both "". The remaining words are joined with single spaces: "Ann Lee
        // Smith" gives first name "Ann" and last name "Lee Smith".
        fullName = fullNameField.getText().toString().split(" ");

        // With consecutive spaces, split yields empty tokens: "Ann  Lee" gives tokens "Ann", ""
        // and "Lee", so the last name becomes " Lee". A leading space gives an empty first name.
        if (fullName.length > 1) {
            for (int i = 0; i < fullName.length; i++) {
                if (i == 0) {
                    name[0] = fullName[i];
                } else {
                    lastName = lastName + (i > 1 ? " " : "") + fullName[i];
                }
            }
            name[1] = lastName;

        } else {
            name[0] = fullName[0];
            name[1] = "";
        }
        contact.setFirstName(name[0]);
        contact.setLastName(name[1]);
        // Email and phone are taken straight from the dialog fields and are not split like the
        // name.
        contact.setEmail(emailField.getText().toString());
        contact.setPhone(phoneField.getText().toString());
        return contact;
    }

    /**
     * Runs one redemption for a single reward item and, on success, opens the Confetti screen.
     * Unlike the load tasks, it is started from a dialog button and does not start a follow-on
     * task.
     */
    final class SaleTask extends AsyncTask<Void, Void, Object> {

        int paymentSequence, quantity;
        private int tenderType;
        String resultStatus;

        JSONObject saleResponse = null;

        RewardItemConfig rewardItem;

        /**
         * The constructor first stores position in quantity and then overwrites it with 1, so each
         * sale is sent with quantity, payment sequence and tender type all equal to 1.
         */
        public SaleTask(RewardItemConfig rewardItem, int position) {
            super();
            this.rewardItem = rewardItem;
            this.quantity = position;
            this.paymentSequence = 1;
            this.quantity = 1;
            this.tenderType = 1;

        }

        private Object runSale() {
            try {
                // ON_CARD_REWARD items send null contact and address, while other items send the
                // shipping dialog's contents. userInfo and its fields are dereferenced here, so
                // the sale relies on RetrieveUserData having stored a result; an exception raised
                // here is caught below and returned like any other.
                saleResponse = rewardItem.getItemType().equals("ON_CARD_REWARD") ? AppUtil.sPxAPI.executeSaleForAccount(getApplicationContext(), userInfo.getFields().getEmail() != null ? userInfo.getFields().getEmail() : null, rewardItem, quantity, paymentSequence, tenderType, rewardItem.getPrice(), null, null) :
                        AppUtil.sPxAPI.executeSaleForAccount(getApplicationContext(), userInfo.getFields().getEmail() != null ? userInfo.getFields().getEmail() : null, rewardItem, quantity, paymentSequence, tenderType, rewardItem.getPrice(), getContactInfo(), setAddressInfo());
            } catch (PxException e) {
                return e;
            } catch (Exception e) {
                return e;
            }
            return saleResponse;

        }

        @Override
        protected final Object doInBackground(Void... params) {
            return runSale();
        }

        /**
         * Does not touch the swipe spinner, because this task is started from a dialog button and
         * not from a refresh.
         */
        @Override
        protected final void onCancelled() {

            super.onCancelled();
            if (design1Enabled && gifAvailable)
                validSelectionDialog.dismiss();
            else if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            currentTask = null;
        }

        @Override
        protected final void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (design1Enabled && gifAvailable && !isDestroyed()) {
                validSelectionDialog.dismiss();
            } else {
                if (!isDestroyed() && progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
            // The slot is freed before the result is examined, because no task follows a sale. The
            // points shown stay unchanged until the next resume or refresh reloads them.
            currentTask = null;
            // An error only shows its message as a toast; the shipping dialog stays open, so the
            // user can correct fields and place the order again.
            if (result instanceof Exception) {
                AppUtil.showToast(RewardYourself.this, ((Exception) result).getMessage(), false);
            } else if (result instanceof PxException) {
                AppUtil.showToast(RewardYourself.this, ((PxException) result).getMessage(), false);

            } else if (result != null) {
                // The shipping dialog is closed only here, when a non-error response has arrived.
                if (shippingDialog != null && shippingDialog.isShowing())
                    shippingDialog.dismiss();

                try {
                    // The response is read back through its string form to get the "result" field.
                    // Any parse failure is printed and leaves resultStatus null.
                    JSONObject json = new JSONObject(result.toString());
                    resultStatus = json.getString("result");
                } catch (JSONException e) {

                    e.printStackTrace();
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                // Only an exact "success" status opens the Confetti screen; any other status
                // closes the dialogs without further feedback.
                if ("success".equals(resultStatus)) {
                    Intent confetti = new Intent(RewardYourself.this, Confetti.class);
                    startActivity(confetti);
                }
            }
        }


        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            if (AppUtil.isConnected(getApplicationContext()) == false) {
                AppUtil.showToast(RewardYourself.this, RewardYourself.this.getResources().getString(R.string.not_connected), true);
                cancel(true);
                // Returns right after cancelling so no indicator is shown for a sale that will not
                // run.
                return;
            }
            if (design1Enabled && gifAvailable) {
                validSelectionDialog.show();
            } else {
                if (progressDialog == null) {
                    progressDialog = AppUtil.showProgressDialog(RewardYourself.this, R.string.loading_title_label,
                            R.string.loading_title_label, this);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }


            }
        }


    }

    /**
     * Prefills the shipping dialog from the loaded user profile. It must run after the state and
     * country spinners have been populated, because it searches their items.
     */
    final void fillShippingFields() {

        String fullName = "", postal = "", address1 = "", address2 = "", email = "", phone = "";
        String city = "";

        if (userInfo != null) {
            if (userInfo.getFields() != null) {
                // Joins first and last name with a space. If only the first name exists, it gives
                // "Ann " with a trailing space, which getContactInfo later splits back into first
                // name "Ann" and last name "", since split drops trailing empty tokens.
                fullName = (userInfo.getFields().getFirstName() != null ? userInfo.getFields().getFirstName() + " " : "") + (userInfo.getFields().getLastName() != null ? userInfo.getFields().getLastName() : "");
                this.fullNameField.setText(fullName);
                address1 = userInfo.getFields().getAddress1() != null ? userInfo.getFields().getAddress1() : "";
                this.address1Field.setText(address1);
                address2 = userInfo.getFields().getAddress2() != null ? userInfo.getFields().getAddress2() : "";

                this.address2Field.setText(address2);
                city = userInfo.getFields().getCity() != null ? userInfo.getFields().getCity() : "";
                this.cityField.setText(city);
                postal = userInfo.getFields().getPostalCode() != null ? userInfo.getFields().getPostalCode().toString() : "";
                this.postalCodeField.setText(postal);
                email = userInfo.getFields().getEmail() != null ? userInfo.getFields().getEmail().toString() : "";
                this.emailField.setText(email);
                // Mobile phone is preferred over phone, and an empty string is used when neither
                // is set.
                phone = userInfo.getFields().getMobilePhone() != null ? userInfo.getFields().getMobilePhone() : userInfo.getFields().getPhone() != null ? userInfo.getFields().getPhone() : "";
                this.phoneField.setText(phone);
            }
            try {
                // The loop keeps scanning after a match, so the last matching item wins. With no
                // match, position 0 stays selected, and requiredFieldValidation treats position 0
                // as not chosen.
                int pos = 0;
                if (userInfo.getFields().getStateProvince() != null) {
                    for (int i = 0; i < stateSpinner.getCount(); i++) {
                        if (stateSpinner.getItemAtPosition(i).equals(userInfo.getFields().getStateProvince())) {
                            pos = i;
                        }
                    }
                }
                stateSpinner.setSelection(pos);

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            try {
                int pos = 0;
                if (userInfo.getFields().getCountry() != null) {
                    for (int i = 0; i < countrySpinner.getCount(); i++) {
                        // Matches by the item's text. As with state, no match leaves position 0
                        // selected and the field fails validation.
                        if (countrySpinner.getItemAtPosition(i).toString().equals(userInfo.getFields().getCountry())) {
                            pos = i;
                        }
                    }
                }
                countrySpinner.setSelection(pos);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.toString();
            }
        }
    }

    /**
     * Walks parallel arrays of view ids and messages, so both must have the same length and order.
     * An EditText fails when its text is empty and a Spinner fails when position 0 is selected;
     * views of other types are skipped.
     */
    public String requiredFieldValidation(int[] values, String[] requiredFields, View dialogView) {
        String errorString = "";
        for (int i = 0; i < values.length; i++) {
            View v = (View) dialogView.findViewById(values[i]);
            if (v instanceof EditText) {
                EditText editText = (EditText) v;
                if (editText.getText().toString() == null || editText.getText().toString().equals("")) {
                    // errorString stays the same "" literal until the first append, so this
                    // identity test only tells whether a message has already been added. For
                    // example, empty full name and phone give "Full Name is required\nPhone is
                    // required", and a fully filled form returns "".
                    if (errorString == "")
                        errorString = errorString + requiredFields[i];
                    else
                        errorString = errorString + "" + "\n" + requiredFields[i];
                }
            } else if (v instanceof Spinner) {
                Spinner spinner = (Spinner) v;
                if (spinner.getSelectedItemPosition() == 0) {
                    if (errorString == "")
                        errorString = errorString + requiredFields[i];
                    else
                        errorString = errorString + "" + "\n" + requiredFields[i];
                }
            }
        }
        return errorString;
    }

    /**
     * Grid adapter over the sorted reward list. The redeem handlers inside it read the activity's
     * program list by the same position, so the two lists must stay in step.
     */
    public class CustomGridActivity extends BaseAdapter {
        private Context context;
        private List<RewardItemConfig> rewardList = new ArrayList<RewardItemConfig>();

        public CustomGridActivity(Context context, List<RewardItemConfig> rewardlist) {
            this.context = context;
            this.rewardList = rewardlist;

        }

        public int getCount() {
            return rewardList.size();
        }

        public Object getItem(int position) {
            return rewardList.get(position);
        }

        public long getItemId(int position) {
            // Every row reports id 0; positions, not ids, identify items throughout this class.
            return 0;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Recycled cells are reused and all their texts, sizes, colors and listeners are set
            // again below, so nothing from the previous item remains.
            if (convertView == null) {
                View gridView = new View(context);

                convertView = inflater.inflate(R.layout.reward, null);
            }

                TextView rewardItemLabel = (TextView) convertView.findViewById(R.id.tvLinksPoints);
                TextView rewardItemDescription = (TextView) convertView.findViewById(R.id.tvDescription);
                TextView expiryDate = (TextView) convertView.findViewById(R.id.tvExpirationDate);
                TextView rewardItemPoints = (TextView) convertView.findViewById(R.id.tvRedeemPoints);
                ImageView rewardItemImage = (ImageView) convertView.findViewById(R.id.imgReward);
                rewardItemLabel.setText(rewardList.get(position).getLabel());

                String text = "";
                // With expiration days, the description gets 2 lines and the expiry text 1 line,
                // for example "Expires after 30 days". Without them, the description gets 3 lines
                // and the expiry text 0, so each cell's text block keeps the same height.
                if (rewardList.get(position).getExpirationDays() != null) {
                    rewardItemDescription.setMaxLines(2);
                    rewardItemDescription.setMinLines(2);
                    expiryDate.setMinLines(1);
                    expiryDate.setMaxLines(1);
                    text = "Expires after " + rewardList.get(position).getExpirationDays() + " days";
                } else {
                    rewardItemDescription.setMaxLines(3);
                    rewardItemDescription.setMinLines(3);
                    expiryDate.setMinLines(0);
                    expiryDate.setMaxLines(0);
                    text = "";
                }
                expiryDate.setText(text);
                rewardItemDescription.setText(rewardList.get(position).getDescription());

                if (rewardList.get(position).getImgThumbnailBitMap() == null) {
                    rewardItemImage.setImageResource(R.drawable.no_reward_img);
                } else {
                    rewardItemImage.setImageDrawable(new BitmapDrawable(getResources(), rewardList.get(position).getImgThumbnailBitMap()));
                }
                rewardItemPoints.setText(rewardList.get(position).getPrice());
                // The price string is parsed as a double and its integer part is compared with
                // userPoints. For example, "150.0" against 120 points gives 150 > 120, so the
                // passive "Required" style is used. A non-numeric price makes parseDouble throw.
                final Double rewardPoints = Double.parseDouble(rewardList.get(position).getPrice());
                String redeemText = "";
                buttonStyle = getResources().getString(R.color.reward_active_button_color);

                if (rewardPoints.intValue() <= userPoints) {
                    rewardItemPoints.setTextColor(getResources().getColor(R.color.titlebar_text_color));
                    rewardItemPoints.setBackgroundResource(R.drawable.rectangle_shape_button);
                    if (pointsLabel != null) {
                        // With a label such as "Points", a price of 250 gives "Redeem <b>250</b>
                        // Points" and a price of 1 gives "Redeem <b>1</b> Point". A label without
                        // a trailing "s" is used unchanged for any price.
                        redeemText = (rewardPoints.intValue() > 1) ? (pointsLabel.endsWith("s") || pointsLabel.endsWith("S")) ? "Redeem <b>" + rewardPoints.intValue() + "</b> " + pointsLabel : "Redeem <b>" + rewardPoints.intValue() + "</b> " + pointsLabel : (pointsLabel.endsWith("s") || pointsLabel.endsWith("S")) ? "Redeem <b>" + rewardPoints.intValue() + "</b> " + singularPointsLabel : "Redeem <b>" + rewardPoints.intValue() + "</b> " + pointsLabel;

                    }
                    // Replaces the background set a few lines above, choosing the drawable
                    // according to buttonStyle.
                    rewardItemPoints.setBackgroundResource(buttonStyle.equals("@0") ? R.drawable.rectangle_shape_button : R.drawable.rectangle_shape_active_button);
                } else {
                    rewardItemPoints.setTextColor(getResources().getColor(R.color.titlebar_text_color));
                    rewardItemPoints.setBackgroundResource(R.drawable.rectangle_shape_passive_button);
                    if (pointsLabel != null) {
                        // Unaffordable items read like "<b>500</b> Points Required", with the same
                        // singular rule for a price of 1.
                        redeemText = (rewardPoints.intValue() > 1) ? (pointsLabel.endsWith("s") || pointsLabel.endsWith("S")) ? "<b>" + rewardPoints.intValue() + "</b> " + pointsLabel + " Required" : "<b>" + rewardPoints.intValue() + "</b> " + pointsLabel + " Required" : (pointsLabel.endsWith("s") || pointsLabel.endsWith("S")) ? "<b>" + rewardPoints.intValue() + "</b> " + singularPointsLabel + " Required" : "<b>" + rewardPoints.intValue() + "</b> " + pointsLabel + " Required";
                    }
                }
                // Replaces the plain price set earlier. When pointsLabel is still null, the
                // caption becomes empty.
                rewardItemPoints.setText(Html.fromHtml(redeemText));
                rewardItemPoints.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Reads the price from the activity's program list at the adapter
                        // position, which is why that list must stay in the adapter's order.
                        // Clicks on unaffordable items do nothing.
                        final Double rewardPoints1 = Double.parseDouble(((RewardItemConfig) program.getItemConfig().get(position)).getPrice());
                        if (rewardPoints1.intValue() <= userPoints) {
                            // Only visible cells are grid children, and child i shows adapter
                            // position getFirstVisiblePosition() + i. The clicked cell gets the
                            // selected look, other affordable cells get the normal look, and
                            // unaffordable cells keep the passive one.
                            for (int i = 0; i < rewardsGrid.getChildCount(); i++) {
                                View view = (View) rewardsGrid.getChildAt(i);
                                TextView redeem = (TextView) view.findViewById(R.id.tvRedeemPoints);
                                int buttons;
                                final Double points_redeem = Double.parseDouble(((RewardItemConfig) program.getItemConfig().get(rewardsGrid.getFirstVisiblePosition() + i)).getPrice());
                                if (points_redeem.intValue() <= userPoints) {
                                    if (rewardsGrid.getFirstVisiblePosition() + i == position) {
                                        redeem.setTextColor(getResources().getColor(R.color.titlebar_background_color1));
                                        buttons = R.drawable.rectangle_shape_button_selected;
                                    } else {
                                        redeem.setTextColor(getResources().getColor(R.color.titlebar_text_color));
                                        buttons = buttonStyle.equals("@0") ? R.drawable.rectangle_shape_button : R.drawable.rectangle_shape_active_button;
                                    }
                                } else {
                                    redeem.setTextColor(getResources().getColor(R.color.titlebar_text_color));
                                    buttons = R.drawable.rectangle_shape_passive_button;
                                }
                                redeem.setBackgroundResource(buttons);
                            }

                            // The dialog and every nested handler capture this item and position,
                            // so a later refresh of program does not change what gets redeemed.
                            final RewardItemConfig rewardItem = (RewardItemConfig) program.getItemConfig().get(position);
                            AlertDialog.Builder builder = new AlertDialog.Builder(RewardYourself.this, 3);
                            LayoutInflater inflaters = (LayoutInflater) getApplicationContext()
                                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            final View dialogLayout = inflaters.inflate(R.layout.confirm_redeem_reward, null,
                                    false);
                            builder.setView(dialogLayout);
                            final AlertDialog dialog = builder.create();
                            dialog.setCancelable(false);
                            ImageView rewardImg = (ImageView) dialogLayout.findViewById(R.id.img_popup);
                            Button negativeButton = (Button) dialogLayout.findViewById(R.id.but_nagative);
                            Button positiveButton = (Button) dialogLayout.findViewById(R.id.btn_positive);
                            TextView title = (TextView) dialogLayout.findViewById(R.id.tvConfirmRedemtionTitle);
                            TextView decription = (TextView) dialogLayout.findViewById(R.id.tvItemDescription);
                            if (rewardItem.getImgThumbnailBitMap() == null) {
                                rewardImg.setImageResource(R.drawable.no_reward_img);
                            }
                            decription.setText(getResources().getString(R.string.rewards_description_alert) + " " + rewardItem.getLabel());
                            if (rewardItem.getImgThumbnailBitMap() != null) {
                                rewardImg.setImageDrawable(new BitmapDrawable(getResources(), rewardItem.getImgThumbnailBitMap()));
                            }
                            final Double rewardPoints = Double.parseDouble(rewardItem.getPrice());
                            String redeemText = "";

                            if (pointsLabel != null) {
                                // Uses the same singular and plural rule as the grid captions, for
                                // example "Confirm Redemption of <b>250</b> Points".
                                redeemText = (rewardPoints.intValue() > 1) ? (pointsLabel.endsWith("s") || pointsLabel.endsWith("S")) ? "Confirm Redemption of <b>" + rewardPoints.intValue() + "</b> " + pointsLabel : "Confirm Redemption of <b>" + rewardPoints.intValue() + "</b> " + pointsLabel : (pointsLabel.endsWith("s") || pointsLabel.endsWith("S")) ? "Confirm Redemption of <b>" + rewardPoints.intValue() + "</b> " + singularPointsLabel : "Confirm Redemption of <b>" + rewardPoints.intValue() + "</b> " + pointsLabel;

                            }

                            positiveButton.setBackgroundResource(buttonStyle.equals("@0") ? R.color.titlebar_background_color1 : R.color.reward_active_button_color);
                            title.setText(Html.fromHtml(redeemText));
                            positiveButton
                                    .setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            dialog.dismiss();

                                            // Card rewards are sold at once, while every other
                                            // item type first goes through the shipping form
                                            // below.
                                            if (rewardItem.getItemType().equals("ON_CARD_REWARD")) {
                                                currentTask = new SaleTask(
                                                        rewardItem, position).execute();

                                            } else {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(RewardYourself.this, 3);
                                                final View shippingAlertDialog = (RewardYourself.this.getLayoutInflater().inflate(
                                                        R.layout.shipping_address_layout, null));
                                                builder.setView(shippingAlertDialog);
                                                // Stored in the field so SaleTask can close it on
                                                // success; each redemption builds a new dialog and
                                                // replaces the previous reference.
                                                shippingDialog = builder.create();
                                                shippingDialog.setCancelable(false);
                                                // Resize mode shrinks the dialog window when the
                                                // keyboard opens, so the lower fields can still be
                                                // reached.
                                                shippingDialog.getWindow().setSoftInputMode(
                                                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

                                                Button okButton = (Button) shippingAlertDialog.findViewById(R.id.btnPlaceOrder);
                                                Button cancelButton = (Button) shippingAlertDialog.findViewById(R.id.btnCancel);
                                                // Rebinds the activity's form fields to this
                                                // dialog's views; setAddressInfo, getContactInfo and
                                                // fillShippingFields read whatever is bound here.
                                                stateSpinner = (Spinner) shippingAlertDialog.findViewById(R.id.stateSpinner);
                                                countrySpinner = (Spinner) shippingAlertDialog.findViewById(R.id.countrySpinner);
                                                fullNameField = (EditText) shippingAlertDialog.findViewById(R.id.etFullName);
                                                address1Field = (EditText) shippingAlertDialog.findViewById(R.id.etAddressOne);
                                                address2Field = (EditText) shippingAlertDialog.findViewById(R.id.etAddressTwo);
                                                stateLayout = (LinearLayout) shippingAlertDialog.findViewById(R.id.layoutstateSpinner);
                                                countryLayout = (LinearLayout) shippingAlertDialog.findViewById(R.id.layoutcountrySpinner);
                                                postalCodeField = (EditText) shippingAlertDialog.findViewById(R.id.etPostalCode);
                                                emailField = (EditText) shippingAlertDialog.findViewById(R.id.etEmailAddress);
                                                phoneField = (EditText) shippingAlertDialog.findViewById(R.id.etPhone);
                                                cityField = (EditText) shippingAlertDialog.findViewById(R.id.etCity);
                                                TextView shippingDescription = (TextView) shippingAlertDialog.findViewById(R.id.tvShippingDescription);

                                                fullNameField.setBackgroundResource(R.drawable.shipping_fields_soft_corners);
                                                address1Field.setBackgroundResource(R.drawable.shipping_fields_soft_corners);
                                                address2Field.setBackgroundResource(R.drawable.shipping_fields_soft_corners);
                                                cityField.setBackgroundResource(R.drawable.shipping_fields_soft_corners);
                                                postalCodeField.setBackgroundResource(R.drawable.shipping_fields_soft_corners);
                                                emailField.setBackgroundResource(R.drawable.shipping_fields_soft_corners);
                                                phoneField.setBackgroundResource(R.drawable.shipping_fields_soft_corners);
                                                stateLayout.setBackgroundResource(R.drawable.shipping_fields_soft_corners);
                                                countryLayout.setBackgroundResource(R.drawable.shipping_fields_soft_corners);
                                                shippingDescription.setText("Please confirm or edit shipping information below for your " + rewardItem.getLabel() + " reward:");
                                                okButton.setBackgroundResource(buttonStyle.equals("@0") ? R.color.titlebar_background_color1 : R.color.reward_active_button_color);
                                                shippingDialog.show();

                                                cancelButton.setOnClickListener(new View.OnClickListener() {
                                                    public void onClick(View shippingView) {
                                                        // The grid child is looked up by adapter position, less
                                                        // the first visible one, to restore its normal redeem
                                                        // styling after the user backs out.
                                                        View view = (View) rewardsGrid.getChildAt(position - rewardsGrid.getFirstVisiblePosition());
                                                        TextView redeem = (TextView) view.findViewById(R.id.tvRedeemPoints);
                                                        redeem.setTextColor(getResources().getColor(R.color.titlebar_text_color));
                                                        redeem.setBackgroundResource(buttonStyle.equals("@0") ? R.drawable.rectangle_shape_button : R.drawable.rectangle_shape_active_button);

                                                        shippingDialog.dismiss();
                                                    }
                                                });

                                                okButton.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View shippingView) {

                                                        String validationError = "";

                                                        int[] requiredObj = {fullNameField.getId(), address1Field.getId(), cityField.getId(), postalCodeField.getId(), stateSpinner.getId(), countrySpinner.getId(), emailField.getId(), phoneField.getId()};
                                                        String[] fieldMessages = {"Full Name is required", "address1 is required", "City is required", "Postal Code is required", "State is required", "Country required", "Email Address is required", "Phone is required"};
                                                        validationError = requiredFieldValidation(requiredObj, fieldMessages, shippingAlertDialog);
                                                        // On a valid form the sale starts while the shipping
                                                        // dialog stays open. SaleTask closes it on success
                                                        // and leaves it open on error.
                                                        if (validationError.equals("") || validationError == null) {
                                                            currentTask = new SaleTask(rewardItem, position).execute();
                                                        } else {
                                                            AppUtil.showToast(RewardYourself.this, validationError, false);

                                                        }
                                                    }
                                                });
                                                // These run before fillShippingFields, which
                                                // searches the spinners' items for the saved state
                                                // and country.
                                                AppUtil.addDummyFirstEntryToState(RewardYourself.this, stateSpinner, R.string.prompt_state,
                                                        R.array.stateProvince_array, "", "");
                                                AppUtil.addDummyFirstEntryToCountry(RewardYourself.this, countrySpinner, R.string.prompt_country,
                                                        R.array.country_array, "", "");
                                                ImageView state = (ImageView) shippingAlertDialog.findViewById(R.id.imgview_state);
                                                state.setOnClickListener(new View.OnClickListener() {
                                                    public void onClick(View v) {
                                                        AppUtil.hideKeyboard(v, getApplicationContext());
                                                        stateSpinner.performClick();
                                                    }
                                                });

                                                ImageView country = (ImageView) shippingAlertDialog.findViewById(R.id.imgView_contry);
                                                country.setOnClickListener(new View.OnClickListener() {
                                                    public void onClick(View v) {
                                                        AppUtil.hideKeyboard(v, getApplicationContext());
                                                        countrySpinner.performClick();
                                                    }
                                                });
                                                // Returning true consumes the touch. The handler
                                                // hides the keyboard and opens the spinner's list
                                                // itself, so the list never opens with the keyboard
                                                // still covering it.
                                                stateSpinner.setOnTouchListener(new View.OnTouchListener() {
                                                    public boolean onTouch(View v, MotionEvent event) {

                                                        AppUtil.hideKeyboard(v, getApplicationContext());

                                                        stateSpinner.performClick();
                                                        return true;
                                                    }
                                                });
                                                countrySpinner.setOnTouchListener(new View.OnTouchListener() {
                                                    public boolean onTouch(View v, MotionEvent event) {

                                                        AppUtil.hideKeyboard(v, getApplicationContext());

                                                        countrySpinner.performClick();
                                                        return true;
                                                    }
                                                });
                                                // Prefills the form from userInfo; if the profile
                                                // has not loaded, userInfo is null and the form
                                                // stays blank.
                                                fillShippingFields();
                                            }
                                        }
                                    });
                            // The confirmation dialog is modal, so the grid cannot scroll while it
                            // is open. The child at position minus the first visible position is
                            // therefore still the cell that was highlighted, and its normal style
                            // is restored.
                            negativeButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    View view = (View) rewardsGrid.getChildAt(position - rewardsGrid.getFirstVisiblePosition());
                                    TextView redeem = (TextView) view.findViewById(R.id.tvRedeemPoints);
                                    redeem.setTextColor(getResources().getColor(R.color.titlebar_text_color));
                                    redeem.setBackgroundResource(buttonStyle.equals("@0") ? R.drawable.rectangle_shape_button : R.drawable.rectangle_shape_active_button);
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                    }
                });
            return convertView;
        }
    }

    /**
     * Last step of the load chain: it loads the profile for the signed-in username and stores it
     * in userInfo for the sale and the shipping form.
     */
    public class RetrieveUserData extends AsyncTask<Void, Void, Object> {

        @Override
        protected Object doInBackground(Void... params) {
            try {
                if (!isCancelled())
                    return AppUtil.sPxAPI.getUserInformation(RewardYourself.this, AppUtil.sPxAPI.getTokenInfo().getUsername());
            } catch (PxException e) {
                return e;
            } catch (Exception e) {
                return e;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (design1Enabled && gifAvailable && !isDestroyed()) {
                validSelectionDialog.dismiss();
            } else {
                if (!isDestroyed() && progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
            // As the final step, this stops the pull-to-refresh spinner that onRefresh started.
            if (swipeContainer.isRefreshing()) {
                swipeContainer.setRefreshing(false);
            }
            currentTask = null;
            if (result instanceof PxException) {
                AppUtil.showToast(RewardYourself.this, ((PxException) result).getMessage(),
                        true);
            } else if (result instanceof Exception) {
                AppUtil.showToast(RewardYourself.this, ((Exception) result).getMessage(),
                        true);

            } else {
                // Any result that is not an exception is stored as the profile, replacing the
                // previous one.
                userInfo = (UserInformation) result;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Offline, the task is cancelled before running and returns so no indicator is shown;
            // onCancelled then tidies up.
            if (AppUtil.isConnected(RewardYourself.this) == false) {
                AppUtil.showToast(
                        RewardYourself.this,
                        RewardYourself.this.getResources().getString(
                                R.string.not_connected), true);
                cancel(true);
                return;
            }
            if (design1Enabled && gifAvailable)
                validSelectionDialog.show();
            else {
                if (progressDialog == null) {
                    progressDialog = AppUtil.showProgressDialog(RewardYourself.this, R.string.loading_title_label,
                            R.string.loading_title_label, this);
                    progressDialog.show();
                    progressDialog.setCancelable(false);
                }


            }

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (design1Enabled && gifAvailable)
                validSelectionDialog.dismiss();
            else if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // Stops the refresh spinner too, since this step may have been started by a
            // pull-to-refresh chain.
            if (swipeContainer.isRefreshing()) {
                swipeContainer.setRefreshing(false);
            }

            currentTask = null;
        }
    }

    /**
     * Keeps at most one task running. Chain steps start each other directly and bypass the queue,
     * but they occupy currentTask, so an AccountInfoTask queued on resume while SaleConfigTask is
     * running stays queued.
     */
    public void runQueue() {
        if (currentTask == null) {
            if (rewardsButton != null) {
                rewardsButton.setPressed(true);
            }

            if (!taskQueue.isEmpty()) {
                currentTask = taskQueue.poll();
                currentTask.execute();
            }
        }

    }


    /**
     * This class get the account info from PxAPI getAccountInformation() and
     * handles the UI part.
     *
     */

    private final class AccountInfoTask extends
            AsyncTask<Void, Void, Object> {
        /**
         * AccountInfoTask keeps its own progress dialog. The other tasks share the activity's progressDialog,
         * so dismissing one kind of dialog never closes the other.
         */
        private ProgressDialog progressDialog;

        /**
         * Runs on a background thread and returns either account information, one of the caught
         * exceptions, or null when already cancelled.
         */
        @Override
        protected final Object doInBackground(Void... params) {
            return loadAccount();
        }

        /**
         * Only IOException, PxException and PxInvalidTokenException are caught and returned; other
         * exception types are not caught here.
         */
        private Object loadAccount() {
            try {
                /*
                 * The task can be cancelled at any point in the execution.
				 */
                if (isCancelled() == false) {
                    return AppUtil.sPxAPI.getAccountInformation(RewardYourself.this);
                } else
                    return null;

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
            // Dismisses this task's own dialog field, not the activity's shared progressDialog.
            if (design1Enabled && gifAvailable)
                validSelectionDialog.dismiss();
            else if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (swipeContainer.isRefreshing()) {
                swipeContainer.setRefreshing(false);
            }
            currentTask = null;
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            super.onPreExecute();
            // Offline, the task is cancelled and returns before any indicator is shown, and
            // onCancelled frees the slot.
            if (AppUtil.isConnected(getApplicationContext()) == false) {
                AppUtil.showToast(
                        RewardYourself.this,
                        RewardYourself.this.getResources().getString(
                                R.string.not_connected), true);
                cancel(true);
                return;
            }
            if (design1Enabled && gifAvailable) {
                validSelectionDialog.show();
            } else {
                if (progressDialog == null) {

                    progressDialog = AppUtil.showProgressDialog(RewardYourself.this, R.string.loading_title_label,
                            R.string.loading_title_label, this);
                    progressDialog.show();
                    progressDialog.setCancelable(false);
                }


            }

        }

        @Override
        protected final void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (rewardsButton != null) {
                rewardsButton.setPressed(true);
            }

            // Error branches show the message and stop the spinner, then fall through to free the
            // slot; the chain ends because SaleConfigTask is not started.
            if (result instanceof Exception) {
                AppUtil.showToast(RewardYourself.this, ((Exception) result).getMessage(), false);
                if (design1Enabled && gifAvailable && !isDestroyed())
                    validSelectionDialog.dismiss();
                else {
                    if (!isDestroyed() && progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                }
                if (swipeContainer.isRefreshing()) {
                    swipeContainer.setRefreshing(false);
                }
            } else if (result instanceof PxException) {
                AppUtil.showToast(RewardYourself.this, ((Exception) result).getMessage(), false);
                if (design1Enabled && gifAvailable)
                    validSelectionDialog.dismiss();
                else {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                }
                if (swipeContainer.isRefreshing()) {
                    swipeContainer.setRefreshing(false);
                }
            } else {
                if (design1Enabled && gifAvailable && !isDestroyed())
                    validSelectionDialog.dismiss();
                else {
                    if (!isDestroyed() && progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }


                }
                // Only the success path reaches this cast, because both exception types were
                // handled above.
                accountInfo = (AccountInformation) result;
                if (result instanceof AccountInformation) {


                    // Takes the first balance whose wallet code, as text, equals the configured
                    // code. If none matches, userPoints and pointsLabel keep their earlier values,
                    // 0 and null on a first load.
                    for (com.jalvivio.client.android.api.Balance balance : accountInfo.getPointBalances()) {
                        if (getResources().getString(R.string.reward_yourself_points_walletcode) != null) {
                            if (String.valueOf(balance.getWalletCode()).equals(getResources().getString(R.string.reward_yourself_points_walletcode))) {
                                // The balance is truncated to an int, so a balance of 99.9 counts
                                // as 99 points against prices.
                                userPoints = balance.getBalance().intValue();
                                pointsLabel = balance.getName();
                                headerTextView.setText(pointsLabel);
                                if (pointsLabel.endsWith("s") || pointsLabel.endsWith("S")) {
                                    // For example, "Points" becomes "Point". A label not ending in
                                    // "s" or "S" leaves singularPointsLabel at its earlier value.
                                    singularPointsLabel = pointsLabel.substring(0, (pointsLabel.length() - 1));
                                }
                                break;
                            }
                        }
                    }
                    pointsValueView.setText(String
                            .valueOf(userPoints));

                    currentTask = null;
                    // Hands the slot straight to the next chain step; SaleConfigTask starts
                    // RetrieveUserData when it completes.
                    currentTask = new SaleConfigTask().execute();
                    return;
                }
                return;
            }
            currentTask = null;
        }
    }

    /**
     * Orders rewards by numeric price, lowest first. For example, "50" against "120" returns -1,
     * so 50 comes first, whereas plain string order would put "120" first. A null price on either
     * side compares as equal, and a non-numeric price makes Double.valueOf throw.
     */
    public class ListComparator implements Comparator<RewardItemConfig> {

        @Override
        public int compare(RewardItemConfig o1, RewardItemConfig o2) {
            if ((o1.getPrice() != null) && (o2.getPrice() != null)) {
                Double data1 = Double.valueOf(o1.getPrice());
                Double data2 = Double.valueOf(o2.getPrice());
                if (data1.compareTo(data2) < 0) {
                    return -1;
                } else if (data1.compareTo(data2) > 0) {
                    return 1;
                } else {
                    return 0;
                }
            }
            return 0;
        }
    }
}
