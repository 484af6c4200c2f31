/*
 * Runs the home screen: it builds the bottom button bar from boolean and string resources, shows a
 * swipeable pager of promotional images, and makes sure a signed-in API session exists. onCreate
 * and onResume start CardSignInTask when the shared AppUtil.sPxAPI is missing or has no token. For
 * a registered account, that task can chain into SsoSignInTask and then rebuilds the pager. The
 * ssoSignInTask field acts as a guard against starting a second sign-in while one is running.
 * Static fields (ctx, dashboardScreen, promotionalCount, showDashboardFallback) let the static
 * adapter and the tasks reach the current activity and its dashboard page.
 */
package com.jalvivio.client.android.app.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.jalvivio.client.android.api.AccountInformation;
import com.jalvivio.client.android.api.GuestAuthenticationFields;
import com.jalvivio.client.android.api.JalvivioAPI;
import com.jalvivio.client.android.api.UserInformation;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.common.MultiThirdPartApiDataHandler;
import com.jalvivio.client.android.app.common.MultiThirdPartySSOModel;
import com.jalvivio.client.android.app.constants.IntentExtraKeys;
import com.jalvivio.client.android.app.util.AppUtil;
import com.jalvivio.client.android.database.PxDatabase;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class Home extends DrawerActivity {
    // PERMISSIONS
    public static final int MULTIPLE_PERMISSIONS = 10;
    // Set while waiting for a second back press to exit
    boolean exitPending = false;
    /**
     * Permissions to check.
     */
    String[] permissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * Constant for log output; nothing in this class reads it.
     */
    private static final String TAG = "Home";
    // Constants: UserInfo
    public static final String MOBILE_NUM = "mobile_number";
    private PromotionalAdapter promotionalAdapter;
    /**
     * Cached in initialUISetup; CardSignInTask shows the validSelectionDialog only when both flags
     * are true, and otherwise shows a progress dialog.
     */
    boolean isGifAvailable, isDesign1Enabled;
    Dialog validSelectionDialog;


    private CirclePageIndicator pageIndicator;
    private ViewPager pager;

    /**
     * Static so the static adapter, the listeners and the async tasks can reach a context;
     * onCreate points it at the new activity, and onDestroy swaps it to the application context.
     */
    public static Context ctx;
    private ToggleButton homeButton;
    /**
     * Holds whichever sign-in task is running, or null; onResume starts a CardSignInTask only when
     * this is null, and each task clears it when it finishes or is cancelled.
     */
    private AsyncTask<?,?,?> ssoSignInTask;

    /**
     * Written as a side effect of PromotionalAdapter.getCount; initPromotionalPager reads it to
     * hide the indicator for a single image.
     */
    private static int promotionalCount;

    /**
     * The page that stands in for an image that failed to load; notifyDashboard forwards user-info
     * state to it.
     */
    private static DashboardScreen dashboardScreen;

    /**
     * Turned on by the adapter when any page falls back to DashboardScreen; onResume and the
     * "resume" sign-in path then restore the saved page index. Nothing in this file turns it off
     * again.
     */
    private static Boolean showDashboardFallback = false;

    /**
     * Only cleared here, in onPause; any other reads or writes happen outside this class.
     */
    public static boolean isHomeServiceCalled;


    /**
     * Pass the update to the dashboard fragment based on the state of the GetUserInformation
     * service.
     *
     * @param userInfoRetrieved
     */
    private static void notifyDashboard(boolean userInfoRetrieved) {
        // dashboardScreen exists only once a fallback page has been created, and it is static, so
        // it is cleared when the activity is destroyed.
        if (dashboardScreen != null)
            dashboardScreen.setRetrievedUserInfo(userInfoRetrieved);
    }

    /**
     * This method signals that the GetUserInformation service has completed, enabling
     * the UI for the dashboard fragment
     */
    static void markUserInfoRetrieved() {
        // Re-enables the dashboard that onResume disabled with notifyDashboard(false) before it
        // started the user-info request.
        notifyDashboard(true);
    }

    /**
     * Static factory that stores a new adapter on the given activity; initPromotionalPager calls
     * it before attaching the adapter to the pager.
     */
    public final static void createPromotionalPager(Home homeActivity, TypedArray images) {
        homeActivity.promotionalAdapter = new PromotionalAdapter(homeActivity.getSupportFragmentManager(), images);
    }


    /**
     * Makes one page per entry of the promotional_images array. A position whose drawable cannot
     * be resolved becomes a DashboardScreen page instead of an image.
     */
    public static class PromotionalAdapter extends FragmentPagerAdapter {
        private final TypedArray images;

        public PromotionalAdapter(FragmentManager fm, TypedArray images) {
            super(fm);
            this.images = images;
        }

        @Override
        public int getCount() {
            // Also records the count in the static field so initPromotionalPager can decide
            // whether to show the indicator.
            promotionalCount = images.length();
            return images.length();
        }

        @Override
        public Fragment getItem(int position) {
            try {
                return PromotionalFragment.newInstance(images.getDrawable(position));
            } catch (Resources.NotFoundException ex) {
                showDashboardFallback = true;
                AppUtil.saveStringToPrefs(ctx, "curr_item", String.valueOf(position));
                dashboardScreen = new DashboardScreen();
                return dashboardScreen;
            }
        }
    }

    /**
     * Fragment that shows one promotional drawable. The drawable is held in a plain field set
     * through newInstance, not in fragment arguments.
     */
    public static class PromotionalFragment extends Fragment {
        private Drawable drawable;

        public static PromotionalFragment newInstance(final Drawable drawable) {
            PromotionalFragment pf = new PromotionalFragment();
            pf.setDrawable(drawable);
            return pf;
        }

        // Creates and returns the view showing the promotional image.
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.promotional_fragment, container, false);

            ImageView pb = (ImageView) v.findViewById(R.id.promotional_picture);
            // The is_home_screen_fitxy_images_enabled resource picks between stretching the image
            // to fill the view and center-cropping it.
            pb.setScaleType(getResources().getBoolean(R.bool.is_home_screen_fitxy_images_enabled) ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.CENTER_CROP);
            pb.setImageDrawable(drawable);
            return v;
        }

        public void setDrawable(Drawable drawable) {
            this.drawable = drawable;
        }
    }


    /**
     * Builds the promotional pager and indicator, unless the boudin resource is true, in which
     * case the pager is skipped entirely. It can run several times (from onCreate, from the
     * permission loop and after sign-in), and each call creates a fresh adapter.
     */
    private void initPromotionalPager() {

        if (!getResources().getBoolean(R.bool.boudin)) { //Hide promotional images in this configuration
            Home.createPromotionalPager(this, getResources().obtainTypedArray(R.array.promotional_images));

            pager = ((ViewPager) findViewById(R.id.pager));
            pager.setAdapter(promotionalAdapter);

            pageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
            pageIndicator.setViewPager(pager);

            pageIndicator.setFillColor(ContextCompat.getColor(this, R.color.indicator_fillcolor));
            pageIndicator.setStrokeColor(ContextCompat.getColor(this, R.color.indicator_strokecolor));

            // The count comes from the adapter's getCount storing promotionalCount; if getCount
            // has not run yet, the value left by an earlier adapter (or 0) is used.
            if (promotionalCount == 1) {
                pageIndicator.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Inflates the home layout and wires the bottom bar. At most one extra bottom button is set
     * up, in this order of priority: rewards, third-party SSO, OLO, then the embedded browser.
     */
    public void initialUISetup() {

        LayoutInflater inflater = (LayoutInflater)
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The home layout is added at index 0 of frameLayout, so it sits beneath any views the
        // parent class has already placed there; its own top bar is hidden in favour of the
        // parent's title view.
        View view = inflater.inflate(R.layout.home_layout, null, false);
        RelativeLayout topbar = (RelativeLayout) view.findViewById(R.id.home_topbar);
        topbar.setVisibility(View.GONE);
        titleTextView.setText(strHomeTitle);
        frameLayout.addView(view, 0);
        // if bottomBar enabled, make LinearLayout Visible
        if (getResources().getBoolean(R.bool.is_bottombar_button_enabled))
            ((LinearLayout) findViewById(R.id.bottombar)).setVisibility(View.VISIBLE);

        isGifAvailable = AppUtil.isGifAvaialble(this);
        isDesign1Enabled = getResources().getBoolean(R.bool.is_design1_enabled);
        validSelectionDialog = AppUtil.showValidSelectionDialog(this);
        // Registers in the background only while the "fcmRegister" preference is false.
        if(!AppUtil.getBoolToPrefs(this, "fcmRegister"))
            AppUtil.registerBackground(this);

        if(getIntent().getExtras()!=null){
            // An intent with extras replaces webViewState with its "loadWebview" parcelable, which
            // is null when that key is absent.
            webViewState = null;
            webViewState=getIntent().getExtras().getParcelable("loadWebview");

        }

        homeButton = (ToggleButton) findViewById(R.id.homebtn);
        // The home button is shown pressed and made unclickable, since this screen is already
        // home.
        homeButton.setPressed(true);
        homeButton.setClickable(false);

        Button acctBalBtn = (Button) findViewById(R.id.accountbtn);
        acctBalBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(Home.this, Balance.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
            }
        });

        Button locations = (Button) findViewById(R.id.locationbtn);
        locations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the stored pager index before leaving, so returning to Home does not jump
                // to an old page.
                AppUtil.saveStringToPrefs(ctx, "dash_index", null);
                String locationsTab = AppUtil.getStringToPrefs(Home.this, "locations_tab");
                // The "locations_tab" preference picks the screen: "2" opens the map, "3" opens
                // the details, and any other value, including null, opens the list.
                if ("2".equals(locationsTab)) {
                    //Map Display
                    startActivity(new Intent(Home.this, LocationsMap.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                } else
                if ("3".equals(locationsTab)) {
                    //Detail Display
                    startActivity(new Intent(Home.this, LocationsDetails.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                } else {
                    //List Display
                    startActivity(new Intent(Home.this, LocationsList.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                }
            }
        });

        Button reward = (Button) findViewById(R.id.tgRewardYourself);
        // if rewards_button visible , make it Visible
        Boolean boolThirdPartyApi = getResources().getBoolean(R.bool.is_third_party_sso_enabled);
        if (getResources().getBoolean(R.bool.is_bottombar_rewards_button_enabled)){
            reward.setVisibility(View.VISIBLE);
            reward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    startActivity(new Intent(Home.this, RewardYourself.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                }
            });
        }else if(boolThirdPartyApi) {

            Button button = (Button) findViewById(R.id.btnThirdPartySso);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bottom-bar slot index comes from a string resource and selects which
                    // configured third-party SSO model to use. The same index is passed on to
                    // OloSSO as the "MultiThiredParySsoApiPositionArg" extra.
                    int intPositionIndex = AppUtil.parseInt(getResources().getString(R.string.bottom_bar_third_party_sso_index_position));
                    MultiThirdPartySSOModel multiThirdPartySSOModel = MultiThirdPartApiDataHandler.GetInstance().findMultiThirdPartySSOModelByPosition(intPositionIndex);
                    boolean is_url_validated = AppUtil.validateOloUrl(
                            Home.this,
                            true,
                            getResources().getBoolean(R.bool.is_third_party_sso_enabled),
                            multiThirdPartySSOModel.getLoggedUrl(),
                            multiThirdPartySSOModel.getNonLoggedUrl(),
                            "null",
                            multiThirdPartySSOModel.getClientId());
                    // OloSSO is launched only when validateOloUrl accepts the model's URLs and
                    // client id.
                    if(is_url_validated) {
                        Intent intent = new Intent(Home.this, OloSSO.class);
                        // This path uses NO_HISTORY, NEW_TASK and BROUGHT_TO_FRONT, unlike the OLO
                        // button, which only reorders an existing instance to the front.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        intent.putExtra("MultiThiredParySsoApiPositionArg", intPositionIndex);
                        startActivity(intent);
                    }

                }
            });
        }else {
            // otherwise show the OLO button or the embedded browser button, depending on configuration
            Button embeddedBrowser = (Button) findViewById(R.id.embeddedbrowserbtn);
            Boolean isEmbeddedBrowserEnabled = getResources().getBoolean(R.bool.embedded_browser_enabled);
            Boolean isOLOConfigurationEnabled = getResources().getBoolean(R.bool.is_olo_configuration_enabled);
            Button oloSSO = (Button) findViewById(R.id.olossobtn);
            // OLO takes precedence over the embedded browser when both resources are enabled.
            if (isOLOConfigurationEnabled) {
                oloSSO.setVisibility(View.VISIBLE);
                oloSSO.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean is_url_validated = AppUtil.validateOloUrl(
                                Home.this,
                                true,
                                getResources().getBoolean(R.bool.is_olo_configuration_enabled),
                                getResources().getString(R.string.olo_loggedin_url),
                                getResources().getString(R.string.olo_non_loggedin_url),
                                getResources().getString(R.string.olo_redirect_uri),
                                getResources().getString(R.string.olo_sso_client_id));
                        if(is_url_validated) {
                            AppUtil.saveStringToPrefs(ctx, "dash_index", null);
                            Intent intent = new Intent(Home.this, OloSSO.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(intent);
                        }

                    }

                });

            }else if (isEmbeddedBrowserEnabled) {

                embeddedBrowser.setVisibility(View.VISIBLE);
                embeddedBrowser.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        AppUtil.saveStringToPrefs(ctx, "dash_index", null);

                        URLValidation urlValidation = new URLValidation(Home.this);
                        // With multi-SSO configured, MultiSSO opens without URL validation;
                        // otherwise EmbeddedBrowser opens only if URLValidation accepts the URL.
                        if (getResources().getBoolean(R.bool.is_multisso_configured)) {
                            // Multi-SSO configured: open the MultiSSO screen
                            startActivity(new Intent(Home.this, MultiSSO.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                        } else {
                            if (urlValidation.validateUrl()) {
                                startActivity(new Intent(Home.this, EmbeddedBrowser.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                            }

                        }
                    }
                });
            }

        }

        // In this configuration four extra layout buttons are wired: a site button that opens a
        // fixed web address in a browser, plus buttons for the locations list, the map and the
        // balance screen.
        if (getResources().getBoolean(R.bool.boudin)) {
            ((Button) findViewById(R.id.site_button))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent browserIntent = new Intent();
                            browserIntent.setAction(Intent.ACTION_VIEW);
                            browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                            browserIntent.setData(Uri.parse("http://m.bakery.example/"));
                            startActivity(browserIntent);
                        }
                    });
            ((Button) findViewById(R.id.locations_button))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(Home.this, LocationsList.class));
                        }
                    });
            ((Button) findViewById(R.id.order_button))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(Home.this, LocationsMap.class));
                        }
                    });
            ((Button) findViewById(R.id.rewards_button))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(Home.this, Balance.class));
                        }
                    });
        }

        // Under design 1, the first name is fetched only when none is stored yet, so later
        // launches skip the request.
        if (getResources().getBoolean(R.bool.is_design1_enabled) && TextUtils.isEmpty(AppUtil.getStringToPrefs(this,"userFirstName"))) {
            RetrieveUserInformationName rui = new RetrieveUserInformationName();
            rui.execute();
        }
    }

    /**
     * Needs two presses within 3000 ms to exit. For example, a press at t=0 shows the toast, and a
     * second press at t=2s closes every activity in the task. If the second press comes at t=4s,
     * the handler has already cleared the flag, so the toast is shown again.
     */
    @Override
    public void onBackPressed() {
        if (exitPending) {
            // Resets the inherited currentPosition before the whole task is finished.
            currentPosition = -1;
            super.finishAffinity();
        } else {
            AppUtil.showToast(this, "Tap again to exit.", false);
            exitPending = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 3000);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forces portrait orientation whenever the configuration changes.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate so the value is already in place while the parent class's
        // onCreate runs.
        isSignedInMenuEnabled = true;
        super.onCreate(savedInstanceState);

        // Retrieve the PX Context (if any)
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(IntentExtraKeys.PXCONTEXT_EXTRA)) {
                // Restores the API object that onSaveInstanceState serialized, so a recreated
                // activity keeps its session.
                AppUtil.sPxAPI = (JalvivioAPI) savedInstanceState.getSerializable(IntentExtraKeys.PXCONTEXT_EXTRA);
            }
        }
        // ctx must be set before initialUISetup and the sign-in tasks, because their handlers and
        // callbacks read it.
        ctx = this;
        initialUISetup();

        // Without a session, CardSignInTask("create") rebuilds the pager and restores the page
        // index once sign-in succeeds; with a valid token, that work is done directly below.
        initPromotionalPager();

        // Create sign in
        if (AppUtil.sPxAPI == null)
            ssoSignInTask = new CardSignInTask("create").execute();
        else {
            // No token yet: sign in with the stored card
            if (AppUtil.sPxAPI.getTokenInfo() == null)
                ssoSignInTask = new CardSignInTask("create").execute();
            else {
                    // Collects the location permissions not yet granted. Each one that is already
                    // granted records the "locationalreadygranted" flag and rebuilds the pager.
                    List<String> permissionList = new ArrayList<String>();
                    for (String per : permissions) {
                        if (ContextCompat.checkSelfPermission(this, per) != PackageManager.PERMISSION_GRANTED) {
                            permissionList.add(per);
                        } else {
                            AppUtil.saveBoolToPrefs(getApplicationContext(), "locationalreadygranted", true);
                            initPromotionalPager();
                        }
                    }
                    // Only missing permissions are requested; the outcome arrives in
                    // onRequestPermissionsResult with MULTIPLE_PERMISSIONS.
                    if (!permissionList.isEmpty()) {
                        // We don't have permission so prompt the user
                        ActivityCompat.requestPermissions(this,
                                permissionList.toArray(new String[permissionList.size()]),
                                MULTIPLE_PERMISSIONS);
                    }

                    // A stored "dash_index" moves both the pager and the indicator to that page.
                    // The value must be a decimal integer, since Integer.parseInt throws
                    // otherwise.
                    if (AppUtil.getStringToPrefs(ctx, "dash_index") != null) {
                        pager.setCurrentItem(Integer.parseInt(AppUtil.getStringToPrefs(ctx, "dash_index")));
                        pageIndicator.setCurrentItem(Integer.parseInt(AppUtil.getStringToPrefs(ctx, "dash_index")));
                    }
                }
            }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Save the PX context
        outState.putSerializable(IntentExtraKeys.PXCONTEXT_EXTRA, AppUtil.sPxAPI);
        // The shared API object is put into the bundle, which onCreate reads back under the same
        // key.
        super.onSaveInstanceState(outState);
    }

    /**
     * Performs an SSO sign-in for a registered card account. It is started from CardSignInTask
     * only when SSO is configured and no third-party refresh token is stored for the card.
     */
    private final class SsoSignInTask extends AsyncTask<Void, Void, Void> {
        public GuestAuthenticationFields mFields;
        private String cardTemplateCode;

        public SsoSignInTask(GuestAuthenticationFields fields) {
            mFields = fields;
        }

        @Override
        protected Void doInBackground(Void[] params) {
            try {
                AppUtil.sPxAPI.signInSSO(ctx,
                        cardTemplateCode,
                        mFields,
                        getString(R.string.sso_client_id),
                        getString(R.string.sso_client_secret),
                        "account_read user_read");
            } catch (Exception ex) {
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Check to see if we're connected to the internet
            if (!AppUtil.isConnected(ctx)) {
                AppUtil.showToast(Home.this, getResources().getString(R.string.not_connected), true);
                cancel(true);
                return;
            }

            // Determine the card template code
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
            String server = sp.getString("server_key", ctx.getString(R.string.server_selection_default));
            String[] cardTemplates = ctx.getResources().getStringArray(R.array.card_template_code);
            String[] servers = ctx.getResources().getStringArray(R.array.server_url);
            if (server.equals(servers[0]))
                cardTemplateCode = cardTemplates[0];
            else if (server.equals(servers[1]))
                cardTemplateCode = cardTemplates[1];
            else if (server.equals(servers[2]))
                cardTemplateCode = cardTemplates[2];
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Clearing the field lets onResume start a new sign-in later.
            ssoSignInTask = null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            ssoSignInTask = null;
        }
    }

    /**
     * Signs in with the device's default card. The mode "create" or "resume" tells onPostExecute
     * whether to rebuild the pager unconditionally or only when a dashboard fallback page exists.
     */
    private final class CardSignInTask extends AsyncTask<String, Void, Object> {

        private String mode;
        private String cardNumber;
        private ProgressDialog progressDialog;

        public CardSignInTask(String m){
            this.mode = m;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The API object is created before the connectivity check, so AppUtil.sPxAPI exists
            // even when the task is then cancelled for being offline.
            if(AppUtil.sPxAPI==null) AppUtil.sPxAPI = AppUtil.makeJalvivioAPI(ctx);
            // Retrieve the card number associated with the context
            cardNumber = AppUtil.sPxAPI.getDefaultCardNumber(ctx);
            // Check to see if we're connected to the internet
            if (!AppUtil.isConnected(ctx)) {
                AppUtil.showToast(Home.this, getResources().getString(R.string.not_connected), true);
                cancel(true);
                return;
            }
            // The dialog shown here must match the one dismissed in onCancelled and onPostExecute,
            // which test the same two flags.
            if (isDesign1Enabled && isGifAvailable) {
                validSelectionDialog.show();
            } else {
                progressDialog = AppUtil.showProgressDialog(
                        ctx,
                        R.string.loading_title_label,
                        R.string.loading_title_label,
                        this);
                progressDialog.show();
            }
        }

        @Override
        protected Object doInBackground(String... strings) {
            try {
                // Returns the AccountInformation on success, null when cancelled, or the thrown
                // exception itself, so onPostExecute can tell failure from success by type.
                if (!isCancelled()) {
                    return AppUtil.sPxAPI.signInWithExistingCard(ctx, cardNumber);
                } else {
                    return null;
                }
            } catch (Exception ex) {
                return ex;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Dismiss the progress dialog
            if (isDesign1Enabled && isGifAvailable) {
                validSelectionDialog.dismiss();
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
            ssoSignInTask = null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Dismiss the progress dialog
            if (isDesign1Enabled && isGifAvailable) {
                validSelectionDialog.dismiss();
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }

            // Failures are shown as a toast with the message translated by AppUtil.mapError; the
            // pager is not rebuilt on this path.
            if (result instanceof Exception) {
                // Make the exception message user friendly
                AppUtil.showToast(Home.this, AppUtil.mapError(Home.this, ((Exception) result).getMessage()), false);
            } else {
                AccountInformation accountData = (AccountInformation) result;
                // Everything that follows — the SSO check, closing the database, dismissing the
                // dialog and the mode handling — runs only for a registered account.
                if (accountData.isRegistered()) {
                    GuestAuthenticationFields fields = new GuestAuthenticationFields();
                    fields.setUsername(accountData.getUsername());
                    fields.setPrintedCardNumber(cardNumber);


                PxDatabase db = new PxDatabase(ctx);
                // The SSO task is chained only when SSO is configured and the database has no
                // third-party refresh token for this card number.
                if (getResources().getBoolean(R.bool.is_sso_configured)
                        && db.getThirdPartyRefreshToken(cardNumber) == null) {

                         /* Launch the async task to perform sso sign in */
                        if (!isCancelled())
                            ssoSignInTask = new SsoSignInTask(fields).execute();
                        else
                            ssoSignInTask = null;
            }
                db.close();

                    // Dismiss the progress dialog
                    if (isDesign1Enabled && isGifAvailable) {
                        validSelectionDialog.dismiss();
                    } else {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }
                    // "create" always rebuilds the pager and restores the saved index; "resume"
                    // re-presses the home button and rebuilds only when a page has fallen back to
                    // the dashboard.
                    if(mode.equals("create")){

                        initPromotionalPager();
                        if (AppUtil.getStringToPrefs(ctx, "dash_index") != null) {
                            pager.setCurrentItem(Integer.parseInt(AppUtil.getStringToPrefs(ctx, "dash_index")));
                            pageIndicator.setCurrentItem(Integer.parseInt(AppUtil.getStringToPrefs(ctx, "dash_index")));
                        }
                    }else if(mode.equals("resume")){

                        homeButton.setPressed(true);

                        if (showDashboardFallback) {
                            initPromotionalPager();
                            if (AppUtil.getStringToPrefs(ctx, "dash_index") != null) {
                                pager.setCurrentItem(Integer.parseInt(AppUtil.getStringToPrefs(ctx, "dash_index")));
                                pageIndicator.setCurrentItem(Integer.parseInt(AppUtil.getStringToPrefs(ctx, "dash_index")));
                            }
                        }
                    }
                }

            }
            // Cleared on every completion path, including the failure toast.
            ssoSignInTask = null;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MULTIPLE_PERMISSIONS: {
                // Only the first result decides the stored flag, which belongs to the first
                // permission requested. For example, coarse location granted and fine location
                // denied stores true.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AppUtil.saveBoolToPrefs(getApplicationContext(), "locationgranted", true);

                } else {
                    AppUtil.saveBoolToPrefs(getApplicationContext(), "locationgranted", false);
                }
            }

        }
    }

    /**
     * Refreshes the mobile number if needed and signs in when no token is present.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The mobile-number refresh runs only when the home-screen feature is "qrcode" or
        // "barcode" (case-insensitive) and mobile numbers are enabled.
        if (getResources().getString(R.string.homescreen_button_feature).equalsIgnoreCase
                ("qrcode") || getResources().getString(R.string.homescreen_button_feature).equalsIgnoreCase
                ("barcode")) {
            if (getResources().getBoolean(R.bool.is_mobile_number_enabled)) {
                // Disables the dashboard until the user information arrives; the callback turns it
                // back on through markUserInfoRetrieved.
                notifyDashboard(false);
                final com.jalvivio.client.android.app.common.RetrieveUserInformation getUserInfoServiceReceiver = new com.jalvivio.client.android.app.common.RetrieveUserInformation(this, new com.jalvivio.client.android.app.common.RetrieveUserInformation.UserInfoCallback() {

                    @Override
                    public void onUserInfo(final UserInformation userInformation) {
                        // A null or empty phone number clears the stored value, so a stale number
                        // is not kept.
                        if (userInformation.getFields().getMobilePhone() != null && !userInformation.getFields().getMobilePhone().equals("")) {
                            AppUtil.saveStringToPrefs(Home.this, MOBILE_NUM, userInformation.getFields().getMobilePhone());
                        } else
                            AppUtil.saveStringToPrefs(Home.this, MOBILE_NUM, null);
                        markUserInfoRetrieved();
                    }
                }, false);
                getUserInfoServiceReceiver.execute();
            }
        }

        // Create the PX context if not present (e.g., app crashed without saving state)
        if (AppUtil.sPxAPI == null) {
            // The null check stops a second sign-in from starting while one started in onCreate is
            // still running.
            if (ssoSignInTask == null)
                ssoSignInTask = new CardSignInTask("resume").execute();
        } else {
            // No token yet: sign in with the stored card
            if (AppUtil.sPxAPI.getTokenInfo() == null) {
                if (ssoSignInTask == null)
                    ssoSignInTask = new CardSignInTask("resume").execute();
            } else {

                // With a valid session, the pager is not rebuilt here; only the stored page index
                // is restored, and only when a dashboard fallback page exists.
                homeButton.setPressed(true);

                if (showDashboardFallback) {
                    if (AppUtil.getStringToPrefs(ctx, "dash_index") != null) {
                        pager.setCurrentItem(Integer.parseInt(AppUtil.getStringToPrefs(ctx, "dash_index")));
                        pageIndicator.setCurrentItem(Integer.parseInt(AppUtil.getStringToPrefs(ctx, "dash_index")));
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared each time the screen leaves the foreground.
        isHomeServiceCalled = false;
    }

    @Override
    protected void onDestroy() {
        // Clears the static dashboard only if it belongs to this instance, so it does not remove a
        // page owned by a newer Home.
        if (dashboardScreen != null && dashboardScreen.getActivity() == this)
            dashboardScreen = null;
        super.onDestroy();
        // Points ctx at the application context so the static field no longer refers to the
        // destroyed activity.
        if (ctx == this)
            ctx = getApplicationContext();
    }
}
