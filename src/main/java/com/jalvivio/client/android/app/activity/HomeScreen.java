/*
 * Runs the app's launch screen: a looping pager of promotional images with captions, sign-up and
 * sign-in links, and a Facebook login that leads into a guest sign-in against the shared API
 * object AppUtil.sPxAPI. A Facebook login success starts a Graph request, and its callback starts
 * SignInTask. SignInTask.onPostExecute then decides which follow-up tasks run (SsoSignInTask, one
 * ThirdPartySsoTask per third-party model, AuthGrantTask, which may chain OloSsoTokenTask) and
 * whether it navigates away itself or leaves that to AuthGrantTask or OloSsoTokenTask through
 * oloNavigationPending. All tasks share the activity fields progressDialog, validSelectionDialog,
 * mTask, webView, webViewState and pageLoaded. onCreate has to finish first, because it builds
 * callbackManager, the pager adapter and the profile tracker that later callbacks use.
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
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.LoggingBehavior;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.jalvivio.client.android.api.AccountInformation;
import com.jalvivio.client.android.api.AuthenticationMethod;
import com.jalvivio.client.android.api.GuestAuthenticationFields;
import com.jalvivio.client.android.api.JalvivioAPI;
import com.jalvivio.client.android.api.exception.PxException;
import com.jalvivio.client.android.api.exception.PxInsufficientAuthInfoException;
import com.jalvivio.client.android.api.exception.PxInvalidInputsException;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.common.MultiThirdPartApiDataHandler;
import com.jalvivio.client.android.app.common.MultiThirdPartApiStatus;
import com.jalvivio.client.android.app.common.MultiThirdPartyKey;
import com.jalvivio.client.android.app.common.MultiThirdPartySSOModel;
import com.jalvivio.client.android.app.constants.IntentExtraKeys;
import com.jalvivio.client.android.app.util.AppUtil;
import com.jalvivio.client.android.app.util.CustomDialogModal;
import com.jalvivio.client.android.app.util.DialogClickListner;
import com.jalvivio.client.android.database.PxDatabase;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * frameLayout, btn_drawerIcon, mDrawerLayout, titleBarLayout and DrawerActivity.currentPosition
 * are not declared in this class, so they are inherited from DrawerActivity. onCreate adds this
 * screen's layout into frameLayout.
 */
public class HomeScreen extends DrawerActivity {

    /**
     * The Facebook login button is kept hidden (GONE). facebookLoginText starts its login flow
     * through performClick. onActivityResult disables it, and each login callback turns it back on
     * when it finishes.
     */
    LoginButton loginButton;
    ShareDialog shareDialog;
    /**
     * Created in onCreate. Both the login callback and shareCallback are registered on it, and
     * onActivityResult forwards every result to it. It must exist before any activity result
     * arrives.
     */
    CallbackManager callbackManager;
    TextView signUpText, signInText;
    RelativeLayout backgroundLayout;
    TextView facebookLoginText;
    /**
     * struserName, userFirstName and userLastname are copied from the current Facebook Profile in
     * the login callbacks and the profile tracker, and then written to preferences under the
     * user_* keys.
     */
    public String struserName;
    ProfileTracker profileTracker;
    /**
     * Both flags are read from boolean resources in onCreate. design1Enabled picks, with
     * isOloEnabled, which home activity the navigation code starts.
     */
    private boolean design1Enabled, signInRefreshEnabled;
    public String integrationId;
    public String externalIdentifier;
    Bundle webViewState;
    /**
     * Set only when the login result has a non-null token. It gates two things: filling the
     * external account fields for sign-in, and persisting the profile preferences.
     */
    public String userAccessToken;
    public String userFirstName;
    public String userLastname;
    public String userBirthday;
    public String userLocation;
    public String userAddress;
    /**
     * Static, so the value outlives a single activity instance. When true, the next onCreate skips
     * the location permission block and resets the flag, so one skip covers exactly one creation.
     */
    private static boolean skipPermissionCheck;
    public String userID;

    /**
     * WebView used to preload the third party and online ordering pages
     */
    WebView webView;

    /**
     * Request code passed to requestPermissions. onRequestPermissionsResult acts only on this
     * code.
     */
    public static final int MULTIPLE_PERMISSIONS = 10;

    /**
     * The two location permissions. In onCreate each one that is already granted sets the
     * persisted locationalreadygranted flag, and each missing one is requested.
     */
    String[] permissions= new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION};



    /**
     * Registered on shareDialog through callbackManager. A cancelled share shows nothing, an error
     * shows the SDK's message, and a success shows the post id.
     */
    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onCancel() {

        }

        @Override
        public void onError(FacebookException error) {
            showMessage(getString(R.string.error), error.getMessage());
        }

        @Override
        public void onSuccess(Sharer.Result result) {
            // A success without a post id shows no message.
            if (result.getPostId() != null) {
                String postId = result.getPostId();
                String successMessage = getString(R.string.successfully_posted_post, postId);
                showMessage(getString(R.string.success), successMessage);
            }
        }

        private void showMessage(String title, String message) {
            // Uses the custom modal when is_Signin_refresh_enabled is true, and otherwise a
            // platform AlertDialog whose OK button just closes it.
            if (getResources().getBoolean(R.bool.is_Signin_refresh_enabled)) {
                CustomDialogModal.newInstance(HomeScreen.this, title, message,
                        "OK", CustomDialogModal.DialogType.ALERTTITLE,
                        new DialogClickListner() {
                            @Override
                            public void onClick(int view, Dialog dialog, String type) {
                                // Only the OK button id dismisses the modal. Any other id leaves
                                // it open.
                                switch (view) {
                                    case R.id.okButton:
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        });
            } else {
                new AlertDialog.Builder(HomeScreen.this)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(R.string.ok, null)
                        .show();
            }

        }
    };

    /**
     * Read by the login onCancel and onError handlers, which show the cancelled message only when
     * it is not NONE. It is reset to NONE on login success, after those messages, and on every
     * profile change. onCreate restores it from saved state under pendingActionKey.
     */
    PendingAction pendingAction = PendingAction.NONE;
    /**
     * Bundle key whose value is passed to PendingAction.valueOf in onCreate, so it must hold an
     * enum constant name.
     */
    String pendingActionKey = "com.jalvivio.client.android.app.activity.SocialLogin:PendingAction";


    /**
     * Loading indicator used instead of progressDialog whenever design1Dialog and isGifAvailable
     * are both true. Every task checks the same pair to decide which one to show and dismiss.
     */
    Dialog validSelectionDialog;
    boolean isGifAvailable, design1Dialog;
    /**
     * Null means no progress dialog is up. Every dismissal sets it back to null, and each task's
     * onPreExecute creates a new one only when it is null.
     */
    ProgressDialog progressDialog;
    /**
     * width and height are the display size in pixels from onCreate. The layout units for margins
     * and padding are derived from them.
     */
    protected int width = 0, height = 0, orientation;
    /**
     * onBackPressed closes the task when targetPage is negative or homeIndex is 0, and otherwise
     * scrolls the pager to targetPage. homeIndex becomes -1 just before SignInTask starts
     * HomeActivity.
     */
    int homeIndex = 0,targetPage=0;
    Drawable bottomImage;




    Context activityContext;
    /**
     * When true, SignInTask swallows the next PxException without any toast or dialog and resets
     * the flag, so it covers one error.
     */
    Boolean ignoreNextError = false;
    /**
     * Set to true when SignInTask builds the platform account-linking dialog.
     */
    boolean linkingDialogShown = false;
    enum PendingAction {
        NONE,
        POST_PHOTO,
        POST_STATUS_UPDATE
    }

    /**
     * Typeface Variables
     */
    Typeface primaryTypeface, secondaryTypeface, headerTypeface;
    String primaryFont, secondaryFont, headerFont;
    /**
     * Each stream is opened only to confirm that the font asset exists, then closed at once before
     * the Typeface is built from the same asset path.
     */
    InputStream primaryFontStream, secondaryFontStream, headerFontStream;
    LinearLayout bottomLayout;
    /**
     * Its mCurrentPage is the index used to read the caption from descriptions while the pager
     * scrolls.
     */
    LoopingCirclePageIndicator pageIndicator;
    TextView imageText;
    ViewGroup pagesContainer;
    /**
     * Captions parallel to the promotional images, indexed by the indicator's current page, not by
     * the pager's very large position.
     */
    TypedArray descriptions ;

    /**
     * Holds the last task started through it. Each task sets it back to null when it finishes or
     * is cancelled. SignInTask tests its type to compute oloNavigationPending.
     */
    public AsyncTask<?, ?, ?> mTask;
    /**
     * Makes each preload WebView act on its first onPageFinished only. It is reset to false before
     * each new WebView is given its client.
     */
    boolean pageLoaded = false;

    /**
     * Built by createPromotionalPager from the promotional image array. onResume calls
     * notifyDataSetChanged on it to rebuild the pages.
     */
    public PromotionalPagerAdapter mAdapter ;
    ViewPager promotionalPager;
    public boolean isOloEnabled;
    /**
     * Computed in SignInTask.onPostExecute. When true, SignInTask does not navigate; AuthGrantTask
     * (on a failed grant) or OloSsoTokenTask does it instead.
     */
    boolean oloNavigationPending;

    /**
     * Fakes an endless carousel. getCount reports Integer.MAX_VALUE, and getItem maps each
     * position onto the real images by remainder. getRealCount gives the looping indicator the
     * true number of images.
     */
    private static final class PromotionalPagerAdapter extends FragmentStatePagerAdapter implements LoopingPagerAdapter {

        /**
         * The promotional image array that backs every page. Its length is the modulus used in
         * getItem.
         */
        private final TypedArray drawables;

        private PromotionalPagerAdapter(FragmentManager fragmentManager, final TypedArray drawables) {
            super(fragmentManager);
            this.drawables = drawables;
        }

        /**
         * Overridden with an empty body, so any saved fragment state passed in is not applied.
         */
        @Override
        public void restoreState(final Parcelable parcelable, final ClassLoader classLoader) {

        }

        @Override
        public int getCount() {
            // Lets the user swipe in either direction for practical purposes once onCreate starts
            // the pager at item 3000.
            return Integer.MAX_VALUE;
        }

        @Override
        public Fragment getItem(int position) {
            try {
                // Wraps the virtual position onto a real image index. With 4 images, position 3000
                // maps to 0 and 3001 maps to 1; with 7 images, 3000 maps to 4.
                position = position % drawables.length();
                return PromotionalFragment.newInstance(drawables.getDrawable(position));
            } catch (Resources.NotFoundException e) {
                // If the drawable at the wrapped index cannot be loaded, the first image is shown
                // instead.
                return PromotionalFragment.newInstance(drawables.getDrawable(0));
            }
        }

        /**
         * Returning POSITION_NONE for every fragment makes the notifyDataSetChanged in onResume
         * discard and rebuild all visible pages.
         */
        @Override
        public int getItemPosition(final Object object) {
            // Causes adapter to reload all Fragments when
            // notifyDataSetChanged is called
            return POSITION_NONE;
        }

        @Override
        public int getRealCount() {
            // The number of real images, as opposed to the virtual count from getCount.
            return drawables.length();
        }
    }



    /**
     * One pager page that shows a single drawable stretched to fill its image view with FIT_XY.
     */
    public static class PromotionalFragment extends Fragment {

        private Drawable drawable;

        /**
         * The drawable is handed in through setDrawable rather than the fragment's arguments, so
         * it lives only in the field.
         */
        public static PromotionalFragment newInstance(final Drawable drawable) {
            final PromotionalFragment promotionalFragment = new PromotionalFragment();
            promotionalFragment.setDrawable(drawable);
            return promotionalFragment;
        }

        @Override
        public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
            final View view = inflater.inflate(R.layout.promotional_layout, container, false);
            final ImageView picture = (ImageView) view.findViewById(R.id.promotional_picture);
            picture.setScaleType(ImageView.ScaleType.FIT_XY);
            picture.setImageDrawable(drawable);

            return view;
        }

        public void setDrawable(final Drawable drawable) {
            this.drawable = drawable;
        }
    }

    /**
     * Stores the adapter in the activity's mAdapter. onCreate calls this before
     * setAdapter(mAdapter), otherwise the pager would receive null.
     */
    public static void createPromotionalPager(final HomeScreen promotionalSwipeActivity, final TypedArray drawables) {
        promotionalSwipeActivity.mAdapter = new PromotionalPagerAdapter(promotionalSwipeActivity.getSupportFragmentManager(), drawables);
    }

    /**
     * Chooses the header typeface when the OLO navigation flag is on and the primary one
     * otherwise. onCreate calls it after loading the primary font and again after the header font,
     * so the later call sets the final typeface.
     */
    private void applyTypeface() {
        if (isOloEnabled) {
            facebookLoginText.setTypeface(headerTypeface);
            signUpText.setTypeface(headerTypeface);
        } else {
            facebookLoginText.setTypeface(primaryTypeface);
            signUpText.setTypeface(primaryTypeface);
        }
    }

    /**
     * Records the focused view before dispatching the touch. When that view was an EditText, a
     * finger lift outside the currently focused view's bounds hides the soft keyboard.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final View currentFocusedView = getCurrentFocus();
        // The event is always passed on first, and its result is returned unchanged, so child
        // views still receive every touch.
        boolean result = super.dispatchTouchEvent(ev);

        if (currentFocusedView instanceof EditText) {
            // Focus is read again because the dispatched touch may have moved it to another view.
            View foucusedView = getCurrentFocus();

            if (foucusedView != null) {
                final int scrcoords[] = new int[2];
                foucusedView.getLocationOnScreen(scrcoords);
                // Converts raw screen coordinates into the focused view's parent coordinates.
                // Example: a view at screen x 100 with left 20, and a tap at raw x 50, gives x =
                // 50 + 20 - 100 = -30. That is less than left 20, so the tap counts as outside.
                final float x = ev.getRawX() + foucusedView.getLeft() - scrcoords[0];
                final float y = ev.getRawY() + foucusedView.getTop() - scrcoords[1];

                // Hide the keyboard when the user taps outside the focused field
                if (ev.getAction() == MotionEvent.ACTION_UP
                        && (x < foucusedView.getLeft() || x >= foucusedView.getRight()
                        || y < foucusedView.getTop() || y > foucusedView.getBottom())) {

                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    // Both the window and its focused view are checked for null before their token
                    // is used to hide the keyboard.
                    if (getWindow() != null
                            && getWindow().getCurrentFocus() != null) {
                        inputMethodManager.hideSoftInputFromWindow(getWindow()
                                .getCurrentFocus().getWindowToken(), 0);
                    }
                }
            }
        }
        return result;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result to the Facebook SDK, which delivers it to the login or share callback
        // registered on callbackManager.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        loginButton.setEnabled(false);
    }


    @Override
    public void onBackPressed() {
        // A negative targetPage, or homeIndex 0, calls finishAffinity, which closes this activity
        // and the ones below it with the same affinity.
        if (targetPage < 0) {
            finishAffinity();
        } else if (homeIndex == 0) {
            finishAffinity();
        } else {
            promotionalPager.setCurrentItem(targetPage, true);
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Portrait is requested again on every configuration change.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    }

    /**
     * Builds the whole screen. It restores the API and any pending state, handles the location
     * permissions, inflates and sizes the launch layout, sets up the pager and indicator, loads
     * fonts, and wires the Facebook login and share callbacks. The profile tracker is created
     * last.
     */
    @SuppressLint("InlinedApi") @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The API object saved in the instance state is put back into the static field before
        // anything else can use it.
        if (savedInstanceState != null && savedInstanceState.containsKey(IntentExtraKeys.PXCONTEXT_EXTRA)) {
            AppUtil.sPxAPI = (JalvivioAPI) savedInstanceState.getSerializable(IntentExtraKeys.PXCONTEXT_EXTRA);

        }
        // Read before the fonts load, because applyTypeface branches on it.
        isOloEnabled = getResources().getBoolean(R.bool.order_takeout_navigation_drawer_enable);

        if (!skipPermissionCheck) {
            List<String> permissionsNeeded = new ArrayList<String>();
            // Missing permissions are collected for one request. Each granted one writes
            // locationalreadygranted = true, and that preference persists across launches.
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    permissionsNeeded.add(permission);
                } else {
                    AppUtil.saveBoolToPrefs(getApplicationContext(),
                            "locationalreadygranted", true);
                }
            }
            // Once any location permission has been granted in any run, navigateToSignIn is called
            // here. It can be called again from onRequestPermissionsResult when a request for the
            // still-missing one returns.
            if (AppUtil.getBoolToPrefs(this, "locationalreadygranted")) {
                navigateToSignIn();
            }

            // Requests only the permissions that are missing. The answer arrives in
            // onRequestPermissionsResult with MULTIPLE_PERMISSIONS as the request code.
            if (!permissionsNeeded.isEmpty()) {
            String[] permissionsArray = new String[permissionsNeeded.size()];
            permissionsArray = permissionsNeeded.toArray(permissionsArray);
            ActivityCompat.requestPermissions(this, permissionsArray , MULTIPLE_PERMISSIONS );
            }
        }

        else {
            // Clears the one-shot skip so the next creation checks permissions again.
            skipPermissionCheck = false;
        }
        activityContext = this;

        // Turns on the Facebook SDK's request logging.
        FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view;

        assert inflater != null;
        // Inflated without a parent. Adding it at index 0 places it beneath any children
        // frameLayout already holds.
        view = inflater.inflate(R.layout.launchscreen_layout, null, false);
        frameLayout.addView(view, 0);
        if (getActionBar() != null) {
            getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent_color)));
        }
        // The drawer icon is shown, the drawer is unlocked, and the title bar is made transparent
        // over the launch layout.
        btn_drawerIcon.setVisibility(View.VISIBLE);
        mDrawerLayout
                .setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        titleBarLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent_color));
        loginButton = (LoginButton) findViewById(R.id.login_button);
        design1Enabled = getResources().getBoolean(R.bool.is_design1_enabled);
        signInRefreshEnabled = getResources().getBoolean(R.bool.is_Signin_refresh_enabled);


        // The orientation value later decides which screen edge each layout unit is derived from.
        orientation = Utilz.getOrientation(this);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(displaymetrics);
        width = displaymetrics.widthPixels;
        height = displaymetrics.heightPixels;

        // The image array goes to the adapter and the caption array to descriptions. Both are
        // indexed by the real image position.
        TypedArray drawables = getResources().obtainTypedArray(
                R.array.launch_screen_promotional_images);
        descriptions = getResources().obtainTypedArray(
                R.array.launch_screen_description);
        promotionalPager = (ViewPager) findViewById(R.id.pager);
        // Must run before setAdapter(mAdapter), because it is what assigns mAdapter.
        createPromotionalPager(this, drawables);
        facebookLoginText = (TextView) findViewById(R.id.tvLoginWithFacebook);
        signUpText = (TextView) findViewById(R.id.home_signup);
        imageText = (TextView) findViewById(R.id.tvImageText);
        backgroundLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        signInText = (TextView) findViewById(R.id.tvSignInText);

        final LinearLayout pagesLayout = (LinearLayout) findViewById(R.id.pagesContainer);
        pagesContainer = (ViewGroup) findViewById(R.id.pagesContainer);
        bottomLayout = (LinearLayout) findViewById(R.id.LinearLayout02);


        /**
         * ViewPager adapter set Code Here
         */
        promotionalPager.post(new Runnable() {
            @Override
            public void run() {
                // Posted, so it runs after setAdapter and layout. Jumping without animation to
                // item 3000 leaves room to swipe left. The first image shown is 3000 modulo the
                // image count, which is 0 for 4 images.
                promotionalPager.setCurrentItem(3000, false);
            }
        });
        promotionalPager.setAdapter(mAdapter);


        //---------------- PAGE INDICATOR CIRCLES ----------------
        int horizontalCalculatedUnit = (int) (width * 0.0153);
        // Layout units are 1.53% of one screen edge and 0.89% of the other. For 1080 by 1920, the
        // horizontal unit is (int)16.52 = 16 and the vertical unit is (int)17.09 = 17.
        int verticalCalculatedUnit = (int) (height * 0.0089);
        // When orientation is 2 the factors swap edges: the horizontal unit comes from the height
        // and the vertical unit from the width.
        if(orientation == 2) {
            horizontalCalculatedUnit = (int) (height * 0.0153);
            verticalCalculatedUnit = (int) (width * 0.0089);
        }
        // The looping indicator tracks promotionalPager and uses the primary color for the current
        // page and the low-contrast color for the others.
        pageIndicator = new LoopingCirclePageIndicator(this);
        pageIndicator.setViewPager(promotionalPager);
        pageIndicator.setPadding(0, 0, 15, 0);
        pageIndicator.setFillColor(ContextCompat.getColor(activityContext, R.color.primary_color));
        pageIndicator.setPageColor(ContextCompat.getColor(activityContext, R.color.low_contrast_color));
        pageIndicator.setStrokeColor(Color.TRANSPARENT);

        // ---------------- PAGE INDICATOR CIRCLES ----------------
        if(drawables.length() != 1) {
            // More than one image adds the indicator. With exactly one image the indicator is not
            // added and a touch listener that always returns true consumes touches, so the pager
            // cannot be swiped.
            pagesContainer.addView(pageIndicator);
        } else {
            promotionalPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }

        //--- SET DYNAMIC BG IMAGE
        try {
            Resources res = getResources();
            // The drawable is looked up by name at run time. If no resource has that name,
            // getIdentifier returns 0, getDrawable throws NotFoundException, and the background
            // falls back to a plain color.
            bottomImage = res.getDrawable(res.getIdentifier("sign_in_sign_up_bottom_image", "drawable", getPackageName()));
            backgroundLayout.setBackgroundDrawable(bottomImage);
        } catch (Resources.NotFoundException e) {
            backgroundLayout.setBackgroundColor(getResources().getColor(R.color.background_color));
        }

        // ---------------- UPDATE LAUNCH SCREEN TEXT ON PAGE CHANGE ----------------
        promotionalPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // The caption follows the indicator's current page on every scroll callback; the
                // callback's own position arguments are ignored.
                int currentItem = pageIndicator.mCurrentPage;
                String description = descriptions.getString(currentItem);
                // A null or empty caption clears the text instead of leaving the previous image's
                // caption.
                if(!TextUtils.isEmpty(description)) {
                    imageText.setText(description);
                } else {
                    imageText.setText("");
                }
            }

            @Override
            public void onPageSelected(int arg0) {

            }
        });

        // ---------------- LOGIN AND SIGN UP BUTTONS PRESS ----------------
        signUpText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Starting a sign-up clears every saved profile preference and sets fromLogin to
                // false, so the sign-up form starts without Facebook data.
                AppUtil.saveStringToPrefs(HomeScreen.this, "user_Email", null);
                AppUtil.saveStringToPrefs(HomeScreen.this, "user_externalIdentifier", null);
                AppUtil.saveStringToPrefs(HomeScreen.this, "user_FirstName", null);
                AppUtil.saveStringToPrefs(HomeScreen.this, "user_Name", null);
                AppUtil.saveStringToPrefs(HomeScreen.this, "user_Lastname", null);
                AppUtil.saveStringToPrefs(HomeScreen.this, "user_Birthday", null);
                AppUtil.saveStringToPrefs(HomeScreen.this, "user_Location", null);
                AppUtil.saveStringToPrefs(HomeScreen.this, "user_Address", null);
                AppUtil.saveStringToPrefs(HomeScreen.this, "user_ID", null);
                AppUtil.saveBoolToPrefs(HomeScreen.this.getApplicationContext(), "fromLogin", false);

                Intent intent = new Intent(HomeScreen.this, SignUpActivity.class);
                startActivity(intent);

            }
        });

        signInText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Opens the login screen without changing any saved preferences.
                Intent intent = new Intent(HomeScreen.this, LoginActivity.class);
                startActivity(intent);
            }
        });

        // ---------------- SET POSITION AND APPEARANCE ----------------
        pagesLayout.setPadding(verticalCalculatedUnit - 2, verticalCalculatedUnit - 2, verticalCalculatedUnit - 2, verticalCalculatedUnit * 2);


        // Margins and padding are multiples of the computed units. With a horizontal unit of 16
        // and a vertical unit of 17, the login button gets side margins of 80, a top margin of 51
        // and vertical padding of 34.
        LinearLayout.LayoutParams loginButtonParams = (LinearLayout.LayoutParams) loginButton.getLayoutParams();
        loginButtonParams.setMargins(horizontalCalculatedUnit * 5, verticalCalculatedUnit * 3, horizontalCalculatedUnit * 5, verticalCalculatedUnit * 2);
        loginButton.setPadding(0, verticalCalculatedUnit * 2, 0, verticalCalculatedUnit * 2);
        loginButton.setLayoutParams(loginButtonParams);

        LinearLayout.LayoutParams loginFacebookParams = (LinearLayout.LayoutParams) facebookLoginText.getLayoutParams();
        loginFacebookParams.setMargins(horizontalCalculatedUnit * 8, verticalCalculatedUnit * 3, horizontalCalculatedUnit * 8, verticalCalculatedUnit * 2);
        facebookLoginText.setPadding(0, verticalCalculatedUnit * 2, 0, verticalCalculatedUnit * 2);
        facebookLoginText.setLayoutParams(loginFacebookParams);

        LinearLayout.LayoutParams signupFacebookParams = (LinearLayout.LayoutParams) signUpText.getLayoutParams();
        signupFacebookParams.setMargins(horizontalCalculatedUnit * 8, verticalCalculatedUnit * 1, horizontalCalculatedUnit * 8, verticalCalculatedUnit * 2);
        signUpText.setLayoutParams(signupFacebookParams);
        signUpText.setPadding(0, verticalCalculatedUnit * 2, 0, verticalCalculatedUnit * 2);

        LinearLayout.LayoutParams signinFacebookParams = (LinearLayout.LayoutParams) signInText.getLayoutParams();
        signinFacebookParams.setMargins(horizontalCalculatedUnit * 3, 0, horizontalCalculatedUnit * 3, verticalCalculatedUnit * 2);
        signInText.setLayoutParams(signinFacebookParams);
        signInText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
        signInText.setPadding(0, verticalCalculatedUnit * 2, 0, verticalCalculatedUnit * 1);

        imageText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);



        // A non-empty color string from resources is parsed with Color.parseColor, which throws
        // IllegalArgumentException on a malformed value. An empty string falls back to the
        // high-contrast color when OLO navigation is on, and to the low-contrast color otherwise.
        String hasntAccountStr = getResources().getString(R.string.already_have_an_account_color);
        if(!TextUtils.isEmpty(hasntAccountStr)) {
            int signInTextColor = Color.parseColor(hasntAccountStr);
            signInText.setTextColor(signInTextColor);
        } else {
            if(isOloEnabled) {
                signInText.setTextColor(getResources().getColor(R.color.high_contrast_color));
            } else {
                signInText.setTextColor(getResources().getColor(R.color.low_contrast_color));
            }
        }
        // The caption gets a bottom padding of eight vertical units to keep it clear of the
        // buttons.
        imageText.setPadding(0, verticalCalculatedUnit, 0, verticalCalculatedUnit*8);


        // ---------------- FACEBOOK LOGIN SETUP ----------------
        loginButton.setVisibility(View.GONE);
        // Both Facebook controls start hidden. Only the styled text is shown when Facebook sign-in
        // is enabled; the real button stays GONE and is triggered through performClick.
        facebookLoginText.setVisibility(View.GONE);
        if (getResources().getBoolean(R.bool.isFacebookSignInEnabled)) {
            facebookLoginText.setVisibility(View.VISIBLE);
            // Resets fromfb each time the screen is created with Facebook sign-in enabled.
            AppUtil.saveBoolToPrefs(getApplicationContext(),
                    "fromfb", false);
            // If a saved access token remains, the other profile preferences are cleared, but
            // user_AccessToken and user_ID are left in place.
            if (AppUtil.getStringToPrefs(getApplicationContext(), "user_AccessToken") != null) {
                AppUtil.saveStringToPrefs(this, "user_Email",
                        null);
                AppUtil.saveStringToPrefs(this,
                        "user_externalIdentifier", null);
                AppUtil.saveStringToPrefs(this,
                        "user_FirstName", null);
                AppUtil.saveStringToPrefs(this, "user_Name", null);
                AppUtil.saveStringToPrefs(this, "user_Lastname",
                        null);
                AppUtil.saveStringToPrefs(this, "user_Birthday",
                        null);
                AppUtil.saveStringToPrefs(this, "user_Location",
                        null);
                AppUtil.saveStringToPrefs(this, "user_Address",
                        null);
            }

        }

        // ---------------- ASSIGN TYPEFACE VALUE ----------------
        headerFont = getString(R.string.header_font);
        // Each font name is an asset path. An empty name skips that font, and any failure is
        // printed and leaves the views with their current typeface.
        primaryFont = getResources().getString(R.string.primary_font);
        secondaryFont = getResources().getString(R.string.secondary_font);
        AssetManager am = getResources().getAssets();

        if(!TextUtils.isEmpty(primaryFont)) {
            try {
                // Opening the asset is only a check that it exists; the stream is closed before
                // createFromAsset reads the same path.
                primaryFontStream = am.open(primaryFont);
                if(primaryFontStream != null) {
                    primaryFontStream.close();
                    primaryTypeface  = Typeface.createFromAsset(getAssets(), primaryFont);
                    applyTypeface();
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        if(!TextUtils.isEmpty(secondaryFont)) {
            try {
                secondaryFontStream = am.open(secondaryFont);
                if(secondaryFontStream != null) {
                    secondaryFontStream.close();
                    secondaryTypeface  = Typeface.createFromAsset(getAssets(), secondaryFont);
                    // The secondary font goes to the caption and the sign-in link. The primary and
                    // header fonts reach the other two texts through applyTypeface.
                    imageText.setTypeface(secondaryTypeface);
                    signInText.setTypeface(secondaryTypeface);
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        if(!TextUtils.isEmpty(headerFont)) {
            try {
                headerFontStream = am.open(headerFont);
                if(headerFontStream != null) {
                    headerFontStream.close();
                    headerTypeface  = Typeface.createFromAsset(getAssets(), headerFont);
                    applyTypeface();
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        // These two values decide, in every task, whether the loading UI is validSelectionDialog
        // or progressDialog.
        isGifAvailable = AppUtil.isGifAvaialble(this);
        design1Dialog = getResources().getBoolean(R.bool.is_design1_enabled);
        validSelectionDialog = AppUtil.showValidSelectionDialog(this);

        Handler handler = new Handler();
        // After two seconds, any Facebook session that is still current is logged out. The
        // runnable is posted on a Handler and is not tied to the activity staying alive.
        handler.postDelayed(new Runnable() {
            public void run() {
                // Log out of any Facebook session left from before
                if (AccessToken.getCurrentAccessToken() != null) {
                    LoginManager.getInstance().logOut();
                }
            }
        }, 2000);
        loginButton.setReadPermissions(Arrays.asList(
                "public_profile, email,user_birthday,user_location"));


        // Created here, before the login listener or shareDialog register their callbacks on it.
        callbackManager = CallbackManager.Factory.create();


        loginButton.setEnabled(true);
        // Each tap checks connectivity, disables the button and registers the login callback on
        // callbackManager. Each callback re-enables the button at its end.
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                /**
                 * Check is Internet connectivity available
                 */
                if (!AppUtil.isConnected(HomeScreen.this)) {
                    // Offline: shows the not-connected toast and returns, leaving the button
                    // enabled and registering no callback.
                    AppUtil.showToast(HomeScreen.this,
                            getResources().getString(R.string.not_connected),
                            true);
                    return;
                } else {

                    loginButton.setEnabled(false);
                    loginButton.registerCallback(callbackManager,
                            new FacebookCallback<LoginResult>() {

                                @Override
                                public void onSuccess(
                                        LoginResult loginResult) {

                                    // The token is kept only when the result, its AccessToken and
                                    // the token string are all non-null. Otherwise userAccessToken
                                    // keeps its previous value.
                                    if (loginResult != null
                                            && loginResult.getAccessToken() != null
                                            && loginResult.getAccessToken()
                                            .getToken() != null) {
                                        userAccessToken = loginResult
                                                .getAccessToken()
                                                .getToken();
                                    }


                                    // The Graph request runs asynchronously. Its callback fires
                                    // after the rest of onSuccess has run, so the preference
                                    // writes below use whatever userBirthday, userLocation and
                                    // userAddress held before this request.
                                    GraphRequest request = GraphRequest
                                            .newMeRequest(
                                                    loginResult
                                                            .getAccessToken(),
                                                    new GraphRequest.GraphJSONObjectCallback() {

                                                        @SuppressLint("NewApi")
                                                        @Override
                                                        public void onCompleted(
                                                                JSONObject object,
                                                                GraphResponse response) {

                                                            // With no JSON object or with a response error, the
                                                            // callback stops there and no sign-in task is
                                                            // started.
                                                            if (object == null || response.getError() != null) {
                                                                return;
                                                            }
                                                            // optString returns an empty string for a missing
                                                            // key, so absent fields are stored as empty strings,
                                                            // not null.
                                                            String email = object
                                                                    .optString("email");
                                                            AppUtil.saveStringToPrefs(getApplicationContext(),
                                                                    "user_Email", email);

                                                            userID = object
                                                                    .optString("id");
                                                            AppUtil.saveStringToPrefs(HomeScreen.this,
                                                                    "user_ID", userID);

                                                            userBirthday = object
                                                                    .optString("birthday");
                                                            userLocation = object
                                                                    .optString("hometown");
                                                            userAddress = object
                                                                    .optString("address");


                                                            // The external account code, identifier and token
                                                            // are filled in only when a token was captured;
                                                            // otherwise SignInTask receives empty fields.
                                                            GuestAuthenticationFields fields = new GuestAuthenticationFields();

                                                            if (userAccessToken != null) {
                                                                String externalId = getResources().getString(R.string.external_identifier);
                                                                fields.setExternalAccountCode(userID);
                                                                fields.setExternalIdentifier(externalId);
                                                                fields.setExternalAccessToken(userAccessToken);
                                                            }

                                                            // execute() returns the task itself, so mTask holds
                                                            // the running SignInTask.
                                                            mTask = new SignInTask(fields).execute();

                                                        }
                                                    });

                                    Bundle parameters = new Bundle();
                                    parameters
                                            .putString("fields",
                                                    "id,name,email,gender,birthday,picture");
                                    // The fields parameter limits which profile fields the Graph
                                    // request returns.
                                    request.setParameters(parameters);
                                    request.executeAsync();



                                  /*
                                   * pass On session changes to Profile
                                   * Tracker.
                                   */
                                    pendingAction = PendingAction.NONE;
                                    // Profile data is copied only when there is both a current
                                    // access token and a current profile. The profile tracker
                                    // repeats the same copy when the profile changes later.
                                    boolean enableButtons = AccessToken
                                            .getCurrentAccessToken() != null;
                                    Profile profile = Profile
                                            .getCurrentProfile();
                                    if (enableButtons
                                            && profile != null) {
                                        integrationId = getString(R.string.client_id);
                                        externalIdentifier = getResources().getString(R.string.external_identifier);
                                        struserName = profile
                                                .getName();
                                        userFirstName = profile
                                                .getFirstName();
                                        userLastname = profile
                                                .getLastName();

                                        // The profile preferences are written only when a token
                                        // was captured, so a login without a token leaves the
                                        // stored values alone.
                                        if (userAccessToken != null) {
                                            AppUtil.saveStringToPrefs(HomeScreen.this,
                                                    "user_AccessToken",
                                                    userAccessToken);
                                            AppUtil.saveStringToPrefs(HomeScreen.this,
                                                    "user_externalIdentifier",
                                                    externalIdentifier);

                                            AppUtil.saveStringToPrefs(HomeScreen.this,
                                                    "user_FirstName",
                                                    userFirstName
                                            );
                                            AppUtil.saveStringToPrefs(HomeScreen.this,
                                                    "user_ID",
                                                    userID
                                            );
                                            AppUtil.saveStringToPrefs(HomeScreen.this,
                                                    "user_Name", struserName);
                                            AppUtil.saveStringToPrefs(HomeScreen.this,
                                                    "user_Lastname", userLastname);
                                            AppUtil.saveStringToPrefs(HomeScreen.this,
                                                    "user_Birthday", userBirthday);
                                            AppUtil.saveStringToPrefs(HomeScreen.this,
                                                    "user_Location", userLocation);
                                            AppUtil.saveStringToPrefs(HomeScreen.this,
                                                    "user_Address", userAddress);
                                        }


                                    }
                                    // Re-enables the button once the success handling (not the
                                    // Graph callback) is done.
                                    loginButton.setEnabled(true);
                                }

                                @Override
                                public void onCancel() {
                                            // A cancelled login shows the cancelled message only
                                            // while a pending action is set, and then clears it.
                                            if (pendingAction !=
                                                    PendingAction.NONE) {
                                                showCancelledMessage();
                                                pendingAction =
                                                        PendingAction.NONE;
                                            }
                                  /*
                                   * pass On session changes to Profile
                                   * Tracker.
                                   */
                                    boolean enableButtons = AccessToken
                                            .getCurrentAccessToken() != null;
                                    // On cancel the same profile copy runs as on success, so a
                                    // session still active from before is persisted.
                                    Profile profile = Profile
                                            .getCurrentProfile();
                                    if (enableButtons
                                            && profile != null) {
                                        integrationId = getString(R.string.client_id);
                                        externalIdentifier = getResources().getString(R.string.external_identifier);
                                        struserName = profile
                                                .getName();
                                        userFirstName = profile
                                                .getFirstName();
                                        userLastname = profile
                                                .getLastName();

                                        if (userAccessToken != null) {
                                            AppUtil.saveStringToPrefs(HomeScreen.this,
                                                    "user_AccessToken",
                                                    userAccessToken);
                                            AppUtil.saveStringToPrefs(HomeScreen.this,
                                                    "user_externalIdentifier",
                                                    externalIdentifier);
                                            AppUtil.saveStringToPrefs(HomeScreen.this,
                                                    "user_FirstName",
                                                    userFirstName
                                            );

                                            AppUtil.saveStringToPrefs(HomeScreen.this,
                                                    "user_ID",
                                                    userID
                                            );
                                            AppUtil.saveStringToPrefs(HomeScreen.this,
                                                    "user_Name", struserName);
                                            AppUtil.saveStringToPrefs(HomeScreen.this,
                                                    "user_Lastname", userLastname);
                                            AppUtil.saveStringToPrefs(HomeScreen.this,
                                                    "user_Birthday", userBirthday);
                                            AppUtil.saveStringToPrefs(HomeScreen.this,
                                                    "user_Location", userLocation);
                                            AppUtil.saveStringToPrefs(HomeScreen.this,
                                                    "user_Address", userAddress);
                                        }

                                    }
                                    loginButton.setEnabled(true);
                                }

                                @Override
                                public void onError(FacebookException error) {

                                    // On error the cancelled message appears only when an action
                                    // is pending and the error is a
                                    // FacebookAuthorizationException.
                                    if (pendingAction !=
                                            PendingAction.NONE &&
                                            error
                                                    instanceof
                                                    FacebookAuthorizationException) {
                                        showCancelledMessage();
                                        pendingAction =
                                                PendingAction.NONE;
                                    }

                                  /*
                                   * pass On session changes to Profile
                                   * Tracker.
                                   */
                                    boolean enableButtons = AccessToken
                                            .getCurrentAccessToken() != null;
                                    Profile profile = Profile
                                            .getCurrentProfile();
                                    if (enableButtons
                                            && profile != null) {
                                        integrationId = getString(R.string.client_id);
                                        externalIdentifier = getResources().getString(R.string.external_identifier);
                                        struserName = profile
                                                .getName();
                                        userFirstName = profile
                                                .getFirstName();
                                        userLastname = profile
                                                .getLastName();

                                        if (userAccessToken != null) {
                                            AppUtil.saveStringToPrefs(HomeScreen.this,
                                                    "user_AccessToken",
                                                    userAccessToken);
                                            AppUtil.saveStringToPrefs(HomeScreen.this,
                                                    "user_externalIdentifier",
                                                    externalIdentifier);
                                            AppUtil.saveStringToPrefs(HomeScreen.this, "user_FirstName",
                                                    userFirstName);
                                            AppUtil.saveStringToPrefs(HomeScreen.this,
                                                    "user_ID",
                                                    userID
                                            );
                                            AppUtil.saveStringToPrefs(HomeScreen.this,
                                                    "user_Name", struserName);
                                            AppUtil.saveStringToPrefs(HomeScreen.this,
                                                    "user_Lastname", userLastname);
                                            AppUtil.saveStringToPrefs(HomeScreen.this,
                                                    "user_Birthday", userBirthday);
                                            AppUtil.saveStringToPrefs(HomeScreen.this, "user_Location",
                                                    userLocation);
                                            AppUtil.saveStringToPrefs(HomeScreen.this, "user_Address",
                                                    userAddress);
                                        }
                                    }
                                    // The button is re-enabled whatever the error was.
                                    loginButton.setEnabled(true);
                                }
                            });
                }
            }
        });

            facebookLoginText
                    .setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {

                            // A tap first checks connectivity and then hands the login to the
                            // hidden button through performClick.
                            if (v == facebookLoginText
                                    || facebookLoginText.getVisibility() == View.VISIBLE) {
                                if (!AppUtil
                                        .isConnected(getApplicationContext())) {

                                    AppUtil.showToast(HomeScreen.this,
                                            getResources()
                                                    .getString(
                                                            R.string.not_connected),
                                            true);
                                    return;
                                } else {
                                    loginButton.performClick();
                                }
                            }
                        }
                    });

        // The share dialog reports through the same callbackManager, so onActivityResult delivers
        // share results as well.
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, shareCallback);

        if (savedInstanceState != null) {
            // A saved task name of SignInTask rebuilds the task with the saved API and fields. The
            // rebuilt task is stored in mTask but is not executed here.
            if (savedInstanceState.containsKey("task")) {
                String className = savedInstanceState
                        .getString("task");
                GuestAuthenticationFields guestField = (GuestAuthenticationFields) savedInstanceState
                        .getSerializable("fields");
                // The chained assignment puts the saved API into both the local variable and the
                // static field.
                JalvivioAPI api = AppUtil.sPxAPI = (JalvivioAPI) savedInstanceState
                        .getSerializable(IntentExtraKeys.PXCONTEXT_EXTRA);
                if (className.equals("SignInTask"))
                    mTask = new SignInTask(api, guestField);
            }
            // A restored name must match a PendingAction constant, or valueOf throws
            // IllegalArgumentException.
            String name = savedInstanceState.getString(pendingActionKey);
            if (name != null && !TextUtils.isEmpty(name)) {
                pendingAction = PendingAction.valueOf(name);
            }
        }

        // Makes sure a usable API object exists even when nothing was restored.
        if (AppUtil.sPxAPI == null) {
            AppUtil.sPxAPI = AppUtil.makeJalvivioAPI(this);
        }

        // Called whenever the current Facebook profile changes. It repeats the profile copy and
        // preference writes from the login callbacks, then clears pendingAction.
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile,
                                                   Profile currentProfile) {
                boolean enableButtons = AccessToken
                        .getCurrentAccessToken() != null;
                Profile profile = Profile.getCurrentProfile();
                if (enableButtons && profile != null) {
                    integrationId = getString(R.string.client_id);
                    externalIdentifier = getResources().getString(R.string.external_identifier);
                    struserName = profile.getName();
                    userFirstName = profile.getFirstName();
                    userLastname = profile.getLastName();
                    if (userAccessToken != null) {
                        AppUtil.saveStringToPrefs(HomeScreen.this,
                                "user_AccessToken", userAccessToken);
                        AppUtil.saveStringToPrefs(HomeScreen.this,
                                "user_externalIdentifier",
                                externalIdentifier);
                        AppUtil.saveStringToPrefs(HomeScreen.this, "user_FirstName",
                                userFirstName);
                        AppUtil.saveStringToPrefs(HomeScreen.this, "user_ID",
                                userID);
                        AppUtil.saveStringToPrefs(HomeScreen.this, "user_Name",
                                struserName);
                        AppUtil.saveStringToPrefs(HomeScreen.this, "user_Lastname",
                                userLastname);
                        AppUtil.saveStringToPrefs(HomeScreen.this, "user_Birthday",
                                userBirthday);
                        AppUtil.saveStringToPrefs(HomeScreen.this, "user_Location",
                                userLocation);
                        AppUtil.saveStringToPrefs(HomeScreen.this, "user_Address",
                                userAddress);
                    }
                }
                if (currentProfile != null) {
                    currentProfile.getLastName();
                    currentProfile.getMiddleName();

                    currentProfile.getName();

                }
                // Any profile change ends a pending action, even when no profile data was copied.
                pendingAction = PendingAction.NONE;
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the tracker that onCreate created last; onCreate must have completed for it to be
        // non-null.
        profileTracker.stopTracking();
    }

    private void showCancelledMessage() {
        // Uses the custom modal when is_Signin_refresh_enabled is true and the platform
        // AlertDialog otherwise, matching shareCallback's showMessage.
        if(getResources().getBoolean(R.bool.is_Signin_refresh_enabled)){
            CustomDialogModal.newInstance(HomeScreen.this, getResources().getString(R.string.cancelled),
                    getResources().getString(R.string.permission_not_granted),
                    "OK", CustomDialogModal.DialogType.ALERTTITLE,
                    new DialogClickListner() {
                        @Override
                        public void onClick(int view, Dialog dialog, String type) {
                            switch (view) {
                                case R.id.okButton:
                                    dialog.dismiss();
                                    break;
                            }
                        }
                    });
        }else {
            new AlertDialog.Builder(this).setTitle(R.string.cancelled)
                    .setMessage(R.string.permission_not_granted)
                    .setPositiveButton(R.string.ok, null).show();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Reports the app as paused to the Facebook app events logger.
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        // Any result for this request code, whether granted or denied, goes on to
        // navigateToSignIn.
        if (requestCode == MULTIPLE_PERMISSIONS) {

                navigateToSignIn();


        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks entry 1 as the current drawer position each time this screen resumes.
        DrawerActivity.currentPosition = 1;
        // Rebuilds the promotional pages; getItemPosition returning POSITION_NONE makes every
        // fragment reload.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

    }

    /*
     * Sign In
     */
    final class SignInTask extends AsyncTask<Void, Void, Object> {
        /**
         * Signs in a guest in the background with the given fields. The result is an
         * AccountInformation or the caught Exception, and onPostExecute branches on its type.
         */
        private final GuestAuthenticationFields fields;
        private String cardTemplateCode;

        /**
         * Each new sign-in from a Facebook login replaces the shared API object with a freshly
         * built one.
         */
        private SignInTask(GuestAuthenticationFields gFields) {
            fields = gFields;
            AppUtil.sPxAPI = AppUtil.makeJalvivioAPI(HomeScreen.this);
        }

        /**
         * Used when restoring from saved state; it keeps the restored API object instead of
         * building a new one.
         */
        private SignInTask(JalvivioAPI px, GuestAuthenticationFields gFields) {
            fields = gFields;
            AppUtil.sPxAPI = px;
        }

        /*
         * signIn - As a guest user performing SignIn
         */
        private Object signIn() {
            try {
                // cardTemplateCode is set in onPreExecute on the UI thread before this runs.
                // Returns null when the task was cancelled, and returns an exception as a value
                // instead of throwing it so onPostExecute can branch on its type.
                return !isCancelled() ? AppUtil.sPxAPI.signIn(
                        HomeScreen.this, cardTemplateCode, fields) : null;

            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected Object doInBackground(Void... arg0) {
            return signIn();
        }

        /**
         * Reached when onPreExecute cancels the task while offline, or on any other cancel. It
         * dismisses whichever loading UI is active and clears mTask.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (design1Dialog && isGifAvailable) {

                validSelectionDialog.dismiss();

            } else {
                if (progressDialog != null) {

                    progressDialog.dismiss();
                    progressDialog = null;

                }
            }
            mTask = null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Offline: the task cancels itself before showing any dialog. doInBackground still
            // runs, sees isCancelled() and returns null, and then onCancelled is called instead of
            // onPostExecute.
            if (!AppUtil.isConnected(HomeScreen.this)) {
                AppUtil.showToast(
                        HomeScreen.this,
                        getResources().getString(R.string.not_connected),
                        true);
                cancel(true);
                return;
            } else {
                if (design1Dialog && isGifAvailable) {
                    validSelectionDialog.show();
                } else {
                    // progressDialog is shared by every task in this activity. A task creates it
                    // only if none is up, so overlapping tasks share one dialog, and whichever
                    // finishes first dismisses it for all.
                    if (progressDialog == null) {

                        progressDialog = AppUtil.showProgressDialog(
                                HomeScreen.this, R.string.loading_title_label,
                                R.string.loading_title_label, this);
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setCancelable(false);

                        progressDialog.show();
                    }
                }
                // Looks up the stored server selection in the first three entries of server_url
                // and takes the card template at the same index. For example, a selection equal to
                // server_url[1] selects card_template_code[1]. With no match, cardTemplateCode
                // stays null.
                String serverSection = PreferenceManager.getDefaultSharedPreferences(HomeScreen.this).getString("server_key", HomeScreen.this.getString(R.string.server_selection_default));
                String[] cardTemplateValues = HomeScreen.this.getResources().
                        getStringArray(R.array.card_template_code);
                String[] serverValues = HomeScreen.this.getResources().
                        getStringArray(R.array.server_url);

                if (serverSection.equals(serverValues[0])) {
                    cardTemplateCode = cardTemplateValues[0];
                } else if (serverSection.equals(serverValues[1])) {
                    cardTemplateCode = cardTemplateValues[1];
                } else if (serverSection.equals(serverValues[2])) {
                    cardTemplateCode = cardTemplateValues[2];
                }
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            // Takes down the loading UI before any result handling, including on success.
            if (design1Dialog && isGifAvailable) {
                validSelectionDialog.dismiss();
            } else {

                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
            String statusErrorMsg = "";
            // Reads the account status kept by the API from this sign-in. An empty or null status
            // leaves statusErrorMsg empty.
            String status = AppUtil.sPxAPI.returnAccountStatus();
            if (null != status && !status.equals("")) {
                // The type is the value of the first comma-separated pair with quotes removed. For
                // k:"INVALID_STATUS",m:"TERMINATED" the type is INVALID_STATUS and the message is
                // TERMINATED, taken from the second pair. A SUCCESS type takes its message from
                // the third pair instead.
                String errorType = status.split(",")[0].split(":")[1]
                        .toString().replace("\"", "");
                if (errorType.toUpperCase().equals("INVALID_STATUS")) {
                    statusErrorMsg = status.split(",")[1].split(":")[1];
                    statusErrorMsg = statusErrorMsg.toString().replace("\"",
                            "");
                } else if (errorType.toUpperCase().equals("SUCCESS")) {
                    statusErrorMsg = status.split(",")[2].split(":")[1];
                    statusErrorMsg = statusErrorMsg.toString().replace("\"",
                            "");
                }

            }


            /* Sign In Error Mode */
            if (result instanceof PxException) {
                // For a PxException the response text decides between a toast and the
                // account-linking choices.
                PxException exception = (PxException) result;
                String errorResponse = exception.getResponse();
                // This marker in the response means no guest matched the external account. Instead
                // of an error toast, the user is sent to link the account by signing in or signing
                // up.
                boolean noMatchingGuests = errorResponse != null && errorResponse.contains("authentication.no_matching_guests");
                // Consumes the one-shot suppression flag, so nothing is shown for this error.
                if (ignoreNextError) {
                    ignoreNextError = false;

                } else if (!noMatchingGuests) {
                    AppUtil.showToast(HomeScreen.this, AppUtil.mapError(HomeScreen.this, exception.getMessage()), false);
                } else {
                    if(!getResources().getBoolean(R.bool.is_Signin_refresh_enabled)){
                        // With the refresh design off, the platform dialog appears when the
                        // reverse-enroll and plastic-card flags are both on or both off. Plastic
                        // card alone opens AddCard, and reverse enroll alone opens sign-up, so all
                        // four combinations lead somewhere.
                        if((getResources().getBoolean(R.bool.is_reverse_enroll_enabled) &&
                                getResources().getBoolean(R.bool.is_plastic_card_enabled))||
                                (!(getResources().getBoolean(R.bool.is_reverse_enroll_enabled)) && !(getResources().getBoolean(R.bool.is_plastic_card_enabled)))
                                ){

                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    HomeScreen.this);
                            builder.setTitle(getResources().getString(
                                    R.string.facebook_linking_title));
                            builder.setMessage(getResources()
                                    .getString(
                                            R.string.facebook_linking_description));
                            builder.setCancelable(false);

                            // The dialog cannot be cancelled by back or by touching outside, so
                            // the user must pick SIGN IN or SIGN UP.
                            linkingDialogShown=true;
                            builder.setPositiveButton(
                                    ("SIGN IN"),
                                    new DialogInterface.OnClickListener() {

                                        @SuppressLint("NewApi")
                                        public void onClick(
                                                DialogInterface dialogInterface,
                                                int which) {
                                            // Choosing sign in stores fromfb = true before opening
                                            // LoginActivity; choosing sign up stores false and
                                            // passes ISFB = true to SignUpActivity.
                                            AppUtil.saveBoolToPrefs(
                                                    getApplicationContext(),
                                                    "fromfb",  true);


                                            Intent intent = new Intent(
                                                    HomeScreen.this,
                                                    LoginActivity.class);
                                            startActivity(intent);

                                            dialogInterface.cancel();
                                        }
                                    });
                            builder.setNegativeButton(
                                    ("SIGN UP"),
                                    new DialogInterface.OnClickListener() {

                                        @SuppressLint("NewApi")
                                        public void onClick(
                                                DialogInterface dialogInterface,
                                                int which) {
                                            AppUtil.saveBoolToPrefs(
                                                    getApplicationContext(),
                                                    "fromfb",
                                                    false);

                                            Intent intent = new Intent(
                                                    HomeScreen.this,
                                                    SignUpActivity.class);
                                            intent.putExtra("ISFB", true);
                                            startActivity(intent);
                                            dialogInterface.cancel();
                                        }
                                    });
                            builder.show().setCanceledOnTouchOutside(false);
                        } else if(!(getResources().getBoolean(R.bool.is_reverse_enroll_enabled)) && getResources().getBoolean(R.bool.is_plastic_card_enabled)){
                            //add card
                            Intent  intent = new Intent( HomeScreen.this, AddCard.class);
                            startActivity(intent);
                        } else if((getResources().getBoolean(R.bool.is_reverse_enroll_enabled)) && (!(getResources().getBoolean(R.bool.is_plastic_card_enabled)))){
                            //signup
                            Intent  intent = new Intent( HomeScreen.this, SignUpActivity.class);
                            startActivity(intent);
                        }
                    }else {
                            /* Added For Common Dialog */
                        CustomDialogModal.newInstance(HomeScreen.this,
                                getResources().getString(R.string.facebook_linking_title),
                                getResources().getString(R.string.facebook_linking_description),
                                "SIGN IN", "SIGN UP", CustomDialogModal.DialogType.ALERTCONFIRMATION,
                                new DialogClickListner() {
                                    @Override
                                    public void onClick(int view, Dialog dialog, String type) {
                                        // The custom modal runs the same two choices as the
                                        // platform dialog, keyed by the confirm button ids, and is
                                        // dismissed after either choice.
                                        switch (view) {
                                            case R.id.confirm_yes_btn: {
                                                AppUtil.saveBoolToPrefs(getApplicationContext(),"fromfb",  true);

                                                Intent intent = new Intent(HomeScreen.this,
                                                        LoginActivity.class);
                                                startActivity(intent);
                                                break;
                                            }

                                            case R.id.confirm_no_btn: {
                                                AppUtil.saveBoolToPrefs(getApplicationContext(),"fromfb",
                                                        false);

                                                Intent intent = new Intent(HomeScreen.this,
                                                        SignUpActivity.class);
                                                intent.putExtra("ISFB", true);
                                                startActivity(intent);
                                                break;
                                            }
                                        }
                                        dialog.dismiss();
                                    }
                                });
                    }
                }
            }
            // Shows the required fields of each returned authentication method, then a toast
            // asking for more details.
            if (result instanceof PxInsufficientAuthInfoException) {
                PxInsufficientAuthInfoException exc = (PxInsufficientAuthInfoException) result;
                List<AuthenticationMethod> methods = exc
                        .getAuthenticationMethods();
                if (methods != null) {
                    for (final AuthenticationMethod m : methods) {
                        AppUtil.displayFields(HomeScreen.this,
                                m.getRequiredFields());
                        toString();
                        new StringBuilder("Required Fields: ")
                                .append(m.getRequiredFields());
                    }
                }

                AppUtil.showToast(HomeScreen.this, getString(R.string.more_auth_fields_required), false);
            } else if (result instanceof PxInvalidInputsException) {

                // Jalvivio Provided Invalid Inputs
                AppUtil.showToast(HomeScreen.this, getResources().getString(R.string.invalid_user_input), false);

            } else if ((result instanceof Exception)) {
            /* Other Exception Handled */

                Exception error = (Exception) result;
                // For exceptions not handled above, a message appears only when the account status
                // produced text. With an empty status, only an exception other than PxException
                // gets a message.
                if (!statusErrorMsg.equals("")) {
                    // A status message of TERMINATED or SUSPENDED, in any case, gets a fixed
                    // toast. Any other message shows the mapped exception message.
                    if (statusErrorMsg.toUpperCase().equals("TERMINATED")) {
                        AppUtil.showToast(HomeScreen.this, "Your account has been terminated", false);
                    } else if (statusErrorMsg.toUpperCase().equals("SUSPENDED")) {
                        AppUtil.showToast(HomeScreen.this, "Your account has been suspended", false);
                    } else {

                        AppUtil.showToast(HomeScreen.this, AppUtil.mapError(HomeScreen.this, error.getMessage()), false);
                    }
                } else if (!(error instanceof PxException)) {
                    AppUtil.showToast(HomeScreen.this, AppUtil.mapError(HomeScreen.this, error.getMessage()), false);
                }

            } else {

                // On success, a terminated or suspended status still shows its toast, but the flow
                // goes on to the account handling below.
                if (!statusErrorMsg.equals("")) {
                    if (statusErrorMsg.toUpperCase().equals("TERMINATED")) {
                        AppUtil.showToast(HomeScreen.this, "Your account has been terminated", false);
                    } else if (statusErrorMsg.toUpperCase().equals("SUSPENDED")) {
                        AppUtil.showToast(HomeScreen.this, "Your account has been suspended", false);
                    }
                }
                // A successful result is an AccountInformation. Its isRegistered flag decides
                // between sign-up and the home flow.
                AccountInformation info = (AccountInformation) result;
                Resources resources = getResources();
                // After a sign-in that followed a Facebook login, the profile preferences are
                // cleared; the token and user id are kept.
                if (AppUtil.getStringToPrefs(getApplicationContext(), "user_AccessToken") != null) {
                    AppUtil.saveStringToPrefs(HomeScreen.this, "user_Email", null);
                    AppUtil.saveStringToPrefs(HomeScreen.this,"user_externalIdentifier", null);
                    AppUtil.saveStringToPrefs(HomeScreen.this, "user_FirstName", null);
                    AppUtil.saveStringToPrefs(HomeScreen.this, "user_Name", null);
                    AppUtil.saveStringToPrefs(HomeScreen.this, "user_Lastname",null);
                    AppUtil.saveStringToPrefs(HomeScreen.this, "user_Birthday",null);
                    AppUtil.saveStringToPrefs(HomeScreen.this, "user_Location",null);
                    AppUtil.saveStringToPrefs(HomeScreen.this, "user_Address",null);
                }
                // Fresh bundle into which the preload WebViews save their state once their page
                // has loaded.
                webViewState = new Bundle();


                // Preload Third Party SSO

                if (resources.getBoolean(R.bool.is_third_party_sso_enabled)) {
                    if(getResources().getBoolean(R.bool.is_thirdparty_sso_preload_enabled)) {

                        // Fetched once to test for emptiness. Each loop below fetches the
                        // deduplicated list again.
                        List<MultiThirdPartySSOModel> thirdPartyList = MultiThirdPartApiDataHandler.GetInstance().getMultiThirdPartySSOModelsRemoveDeplicateAndNull();
                        if (thirdPartyList.isEmpty() == false) {
                            // First set PROGRESS status for all the elements in the list.
                            for(MultiThirdPartySSOModel thirdPartSSO : MultiThirdPartApiDataHandler.GetInstance().getMultiThirdPartySSOModelsRemoveDeplicateAndNull()){
                                String logedInUrl;
                                // A model's logged URL is used when present, otherwise its
                                // non-logged URL. The same rule picks the grant URL in the second
                                // loop, so both loops refer to the same URL.
                                if(!TextUtils.isEmpty(thirdPartSSO.getLoggedUrl())) {
                                    logedInUrl = thirdPartSSO.getLoggedUrl();
                                } else {
                                    logedInUrl = thirdPartSSO.getNonLoggedUrl();
                                }
                                // Marks every model as PROGRESS under its URL before any task
                                // starts, so the handler already lists them all while the grants
                                // are still running.
                                MultiThirdPartApiDataHandler.GetInstance().putMultiThirdPartyApi(thirdPartSSO.getClientId(), thirdPartSSO.getClientSecret(), logedInUrl, MultiThirdPartApiStatus.PROGRESS);
                            }

                            // Then perform the user access token grant action and pre load the third party api.
                            for(MultiThirdPartySSOModel thirdPartSSO : MultiThirdPartApiDataHandler.GetInstance().getMultiThirdPartySSOModelsRemoveDeplicateAndNull()){
                                // One ThirdPartySsoTask per deduplicated model, each using the
                                // model's logged URL, or its non-logged URL when none, as the
                                // grant URL. It is never assigned to mTask.
                                String grantUrl = !TextUtils.isEmpty(thirdPartSSO.getLoggedUrl())
                                        ? thirdPartSSO.getLoggedUrl() : thirdPartSSO.getNonLoggedUrl();
                                new ThirdPartySsoTask(
                                        thirdPartSSO.getClientId(),
                                        thirdPartSSO.getClientSecret(),
                                        grantUrl).execute();
                            }
                        }

                    }
                }


                if (resources.getBoolean(R.bool.is_sso_configured)) {
                    // The SSO sign-in reuses the same guest fields. mTask may be overwritten by
                    // AuthGrantTask right after.
                    mTask = new SsoSignInTask(fields).execute();
                }

                webViewState = new Bundle();

                if (info.isRegistered() && resources.getBoolean(R.bool.is_olo_configuration_enabled)) {
                    // AuthGrantTask starts only for a registered user with OLO configuration
                    // enabled and URLs that validateOloUrl accepts.
                    if (AppUtil.validateOloUrl(HomeScreen.this, false, getResources().getBoolean(R.bool.is_olo_configuration_enabled), getResources().getString(R.string.olo_loggedin_url),
                            getResources().getString(R.string.olo_non_loggedin_url), getResources().getString(R.string.olo_redirect_uri), getResources().getString(R.string.olo_sso_client_id))) {
                        String oloClientId = getResources().getString(R.string.olo_sso_client_id);
                        String oloClientSecret = getResources().getString(R.string.olo_sso_client_secret);

                        mTask = new AuthGrantTask(oloClientId, oloClientSecret).execute();
                    }
                }
                // Example: registered, AuthGrantTask started, third-party SSO off, so the flag is
                // true and this method does not navigate. If third-party SSO is on, the flag is
                // false and navigation happens below while the grant is still running.
                oloNavigationPending = info.isRegistered() && mTask instanceof AuthGrantTask
                        && !resources.getBoolean(R.bool.is_third_party_sso_enabled);
        /*
         * Redirecting to Sign Up Screen For Filling Registration Details If
		 * Signed In Details is Not Registered
		 */
                if (!info.isRegistered()) {
                    // An account that is not registered goes to sign-up to finish its registration
                    // details.
                    Intent intent = new Intent(HomeScreen.this, SignUpActivity.class);

                    startActivity(intent);


                } else {
                    // A registered sign-in clears the stored card number and corporate check-in
                    // preferences.
                    AppUtil.saveStringToPrefs(HomeScreen.this, "loc_printed_card_number", null);
                    AppUtil.saveStringToPrefs(HomeScreen.this, "printed_card_number", null);
                    AppUtil.saveStringToPrefs(HomeScreen.this, "corporate_checkin", null);

                    // Preload the third party logged in page
                    if (resources.getBoolean(R.bool.is_third_party_sso_enabled)) {
                        if (AppUtil.validateOloUrl(HomeScreen.this, true, getResources().getBoolean(R.bool.is_third_party_sso_enabled),
                                getResources().getString(R.string.third_party_sso_loggedin_url), getResources().getString(R.string.third_party_sso_non_loggedin_url),
                                "null", getResources().getString(R.string.third_party_sso_client_id))) {
                            // Creates the WebView without loading anything. AuthGrantTask later
                            // loads the third-party URL into the webView field when its grant
                            // succeeds.
                            webView = new WebView(getApplicationContext());
                            webView.getSettings().setJavaScriptEnabled(true);
                            webView.getSettings().setDomStorageEnabled(true);
                            pageLoaded = false;
                            webView.setWebViewClient(new WebViewClient() { // identifies when the WebView is loaded
                                public void onPageFinished(WebView view, String url) {
                                    super.onPageFinished(view, url);
                                    // Only the first finished page counts. After 2.5 seconds the
                                    // progress dialog, if still up and the activity is alive, is
                                    // dismissed and the WebView state is saved into webViewState.
                                    if (!pageLoaded) {
                                        pageLoaded = true;
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (progressDialog != null && !isDestroyed() ) {
                                                    progressDialog.dismiss();
                                                    progressDialog = null;
                                                    webView.saveState(webViewState);
                                                }
                                            }
                                        }, 2500);
                                    }
                                }

                                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                    super.onPageStarted(view, url, favicon);
                                }
                            });
                        }
                    }

                    // Preload the online ordering page for the signed in user
                    if (resources.getBoolean(R.bool.is_olo_configuration_enabled)) {
                        if (AppUtil.validateOloUrl(HomeScreen.this, true, getResources().getBoolean(R.bool.is_olo_configuration_enabled), getResources().getString(R.string.olo_loggedin_url),
                                getResources().getString(R.string.olo_non_loggedin_url), getResources().getString(R.string.olo_redirect_uri), getResources().getString(R.string.olo_sso_client_id))) {
                            // When third-party SSO and OLO are both enabled, this WebView replaces
                            // the one created above in the webView field.
                            webView = new WebView(getApplicationContext());
                            webView.getSettings().setJavaScriptEnabled(true);
                            webView.getSettings().setDomStorageEnabled(true);
                            pageLoaded = false;
                            webView.setWebViewClient(new WebViewClient() { // identifies when the WebView is loaded
                                public void onPageFinished(WebView view, String url) {
                                    super.onPageFinished(view, url);
                                    if (!pageLoaded) {
                                        pageLoaded = true;
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (progressDialog != null && !isDestroyed() ) {
                                                    progressDialog.dismiss();
                                                    progressDialog = null;
                                                    webView.saveState(webViewState);
                                                }
                                            }
                                        }, 2500);
                                    }
                                }

                                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                    super.onPageStarted(view, url, favicon);

                                }
                            });
                        }

                    }


                    // Navigate to Home after successful Sign in.
                    if (!oloNavigationPending) {
                        // When AuthGrantTask runs without third party SSO, navigation is left to
                        // OloSsoTokenTask, which AuthGrantTask starts, or to AuthGrantTask when the
                        // grant fails. Otherwise this method leaves the screen itself.
                        Intent intent;
                        if (getResources().getBoolean(R.bool.is_home_screen_enabled)) {
                            AppUtil.saveBoolToPrefs(getApplicationContext(),"fromfb",false);

                            if (!isOloEnabled && !design1Enabled) { // Added for Home Menu check;
                                intent = new Intent(HomeScreen.this, Home.class);
                                startActivity(intent);
                            } else {
                                // homeIndex is set to -1 before starting HomeActivity, which
                                // affects onBackPressed once the user returns to this screen.
                                homeIndex = -1;
                                // An implicit intent whose action is the package name plus
                                // .HomeActivity, with two extras that ask the target to reset its
                                // state.
                                intent = new Intent(
                                        getPackageName()
                                                + ".HomeActivity"); // For New Home design1;
                                intent.putExtra("IsNeedToClearAdapterObject",
                                        true);
                                intent.putExtra("clearStoreInfoCountDown",
                                        true);
                                startActivity(intent);
                            }
                        } else {
                            AppUtil.saveBoolToPrefs(getApplicationContext(),"fromfb", false);
                            intent = new Intent(HomeScreen.this, Balance.class);
                            startActivity(intent);
                        }

                    }
                }

                // mTask is cleared even though tasks started above may still be running; each of
                // them clears it again when it finishes.
                mTask = null;
                try {
                    // Saves the Facebook user id under a key built from the card number. A
                    // NullPointerException during the lookup only skips the save.
                    AppUtil.saveStringToPrefs(HomeScreen.this, "fbId_usercard-" + AppUtil.sPxAPI.getCardNumber(), userID);
                } catch (NullPointerException e) {
                    // no card number available
                }
            }
            mTask = null;
        }

    }

    /**
     * Signs in through SSO with the same guest fields and a fixed scope string. The background
     * result is always null; a failure is kept in error and shown as a toast in onPostExecute.
     */
    private final class SsoSignInTask extends AsyncTask {

        private GuestAuthenticationFields fields;
        private String cardTemplateCode;

        /**
         * Written on the background thread and read in onPostExecute after doInBackground
         * completes.
         */
        private Exception error;

        private SsoSignInTask(GuestAuthenticationFields fields) {
            this.fields = fields;

        }

        private Void signInSso() {
            try {
                // An exception is kept for onPostExecute, and the result is always null.
                AppUtil.sPxAPI.signInSSO(HomeScreen.this, cardTemplateCode, fields,getString(R.string.sso_client_id),getString(R.string.sso_client_secret),"account_read user_read");

            } catch (Exception exc) {
                error = exc;
                exc.toString();
            }
            return null;
        }

        protected Object doInBackground(Object[] params) {
            return signInSso();
        }

        protected void onCancelled() {
            super.onCancelled();
            if (design1Dialog && isGifAvailable) {

                validSelectionDialog.dismiss();

            } else {
                if (progressDialog != null) {

                    progressDialog.dismiss();
                    progressDialog = null;

                }
            }

            mTask = null;
        }

        /**
         * Shows the shared loading UI and resolves cardTemplateCode from the server selection in
         * the same way as SignInTask. Offline, it cancels before resolving it.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            if (!AppUtil.isConnected(HomeScreen.this)) {
                AppUtil.showToast(HomeScreen.this,
                        getResources().getString(R.string.not_connected), true);
                cancel(true);
                return;
            } else {
                if (design1Dialog && isGifAvailable) {
                    validSelectionDialog.show();
                } else {
                    if (progressDialog == null) {

                        progressDialog = AppUtil.showProgressDialog(HomeScreen.this, R.string.loading_title_label,
                                R.string.loading_title_label, this);
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setCancelable(false);

                        progressDialog.show();
                    }
                }
            }
            String serverSection = PreferenceManager.getDefaultSharedPreferences(HomeScreen.this).getString(
                    "server_key", HomeScreen.this.getString(R.string.server_selection_default));
            String[] cardTemplateValues = HomeScreen.this.getResources().
                    getStringArray(R.array.card_template_code);
            String[] serverValues = HomeScreen.this.getResources().
                    getStringArray(R.array.server_url);

            if (serverSection.equals(serverValues[0])) {
                cardTemplateCode = cardTemplateValues[0];
            } else if (serverSection.equals(serverValues[1])) {
                cardTemplateCode = cardTemplateValues[1];
            } else if (serverSection.equals(serverValues[2])) {
                cardTemplateCode = cardTemplateValues[2];
            }
        }

        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // The error toast comes before the dialog is dismissed. The dismissal also closes the
            // progress dialog other running tasks may share.
            if (error != null) {
                AppUtil.showToast(HomeScreen.this, AppUtil.mapError(HomeScreen.this, error.getMessage()), false);
            }
            if (design1Dialog && isGifAvailable) {

                validSelectionDialog.dismiss();

            } else {
                if (progressDialog != null) {

                    progressDialog.dismiss();
                    progressDialog = null;

                }
            }

            mTask = null;

        }


    }

    /**
     * Requests an authorization grant for the OLO client. On success it either loads the
     * third-party page into the webView field or starts OloSsoTokenTask. On failure it takes down
     * the loading UI and, when oloNavigationPending is set, navigates.
     */
    private final class AuthGrantTask extends AsyncTask<Void, Void, Object> {
        String clientId;
        String clientSecret;
        /**
         * Stays null unless requestAuthGrant returns normally. onPostExecute tests this field, not
         * the result, to pick its branch.
         */
        JSONObject authGrant = null;

        AuthGrantTask(String clientId, String clientSecret) {
            this.clientId = clientId;
            this.clientSecret = clientSecret;

        }

        /**
         * A PxException is returned as the result. A NotFoundException or any other exception is
         * printed and leaves the result null. A successful grant also posts a toast with the
         * client id to the UI thread.
         */
        private Object fetchAuthGrant() {
            try {
                this.authGrant = AppUtil.sPxAPI.requestAuthGrant(getApplicationContext(),
                        this.clientId, this.clientSecret);
                runOnUiThread(() -> AppUtil.showToast(HomeScreen.this, "getClientID" +clientId, true));
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (PxException err) {
                return err;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return this.authGrant;
        }

        protected Object doInBackground(Void[] params) {
            return fetchAuthGrant();
        }

        protected void onPreExecute() {
            super.onPreExecute();

            // Offline, it cancels before showing anything. Otherwise it reuses an existing
            // progress dialog instead of creating a second one.
            if (!AppUtil.isConnected(HomeScreen.this)) {
                AppUtil.showToast(HomeScreen.this, getResources().getString(R.string.not_connected), true);
                cancel(true);
                return;
            } else {
                if ((HomeScreen.this.design1Dialog) && (HomeScreen.this.isGifAvailable)) {
                    HomeScreen.this.validSelectionDialog.show();
                } else if (HomeScreen.this.progressDialog == null) {
                    HomeScreen.this.progressDialog = AppUtil.showProgressDialog(HomeScreen.this, R.string.loading_title_label, R.string.loading_title_label, this);
                    HomeScreen.this.progressDialog.setCanceledOnTouchOutside(false);
                    HomeScreen.this.progressDialog.setCancelable(false);

                    HomeScreen.this.progressDialog.show();
                }
            }
        }

        protected void onCancelled() {
            super.onCancelled();
            if ((HomeScreen.this.design1Dialog) && (HomeScreen.this.isGifAvailable)) {

                HomeScreen.this.validSelectionDialog.dismiss();

            } else {
                if (HomeScreen.this.progressDialog != null) {

                    HomeScreen.this.progressDialog.dismiss();
                    HomeScreen.this.progressDialog = null;

                }
            }

            HomeScreen.this.mTask = null;
        }

        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Cleared before any branch, so a follow-up task assigned below is what mTask holds
            // afterwards.
            HomeScreen.this.mTask = null;
            // The dialog is dismissed here for an error, and again in the else below because
            // authGrant is null. The second dismiss finds progressDialog already null.
            if ((result instanceof PxException)) {
                if ((HomeScreen.this.design1Dialog) && (HomeScreen.this.isGifAvailable)) {

                    HomeScreen.this.validSelectionDialog.dismiss();
                } else if (HomeScreen.this.progressDialog != null) {
                    HomeScreen.this.progressDialog.dismiss();
                    HomeScreen.this.progressDialog = null;
                }
                PxException errorMessage = (PxException) result;
                AppUtil.showToast(HomeScreen.this, errorMessage.getMessage(), false);
            }
            // authGrant stays null after a PxException or any other failure in fetchAuthGrant. The
            // else branch then takes down the loading dialog and, when navigation was left to this
            // task, leaves the screen.
            if (this.authGrant != null) {
                // With third-party SSO on, the page to load is built from the refresh token stored
                // in the database for the current card number.
                if (HomeScreen.this.getResources().getBoolean(R.bool.is_third_party_sso_enabled)) {

                    // Obtain the weburl based on the card stored in data base.
                    String registeredUrl = new PxDatabase(HomeScreen.this.getApplicationContext()).getThirdPartyRefreshToken(AppUtil.sPxAPI.getCardNumber());
                    // With no stored token the page is not loaded; the dialog closes as on a cancel.
                    if (registeredUrl == null) {
                        onCancelled();
                        return;
                    }
                    // Replaces every "XXX" in the configured URL, matching case-insensitively,
                    // with the value stored for the current card. For example, "…?c=xxx" with
                    // "abc" becomes "…?c=abc". The value is quoted, so $ and \ in it stay literal.
                    String loadUrl = HomeScreen.this.getResources().getString(R.string.third_party_sso_loggedin_url).replaceAll("(?i)XXX", Matcher.quoteReplacement(registeredUrl));
                    // The URL is loaded only if SignInTask has already created a WebView.
                    // Otherwise nothing is loaded and the loading UI stays up.
                    if (HomeScreen.this.webView != null) {
                        HomeScreen.this.webView.loadUrl(loadUrl);
                    }
                } else {
                    // The OLO path chains the token task and keeps it in mTask. The loading dialog
                    // stays up, because OloSsoTokenTask shows none of its own and dismisses it
                    // when done.
                    HomeScreen.this.mTask = new HomeScreen.OloSsoTokenTask(HomeScreen.this.getResources().getString(R.string.olo_sso_client_id), HomeScreen.this.getResources().getString(R.string.olo_sso_client_secret)).execute(new Void[0]);
                }
            } else {
                if ((HomeScreen.this.design1Dialog) && (HomeScreen.this.isGifAvailable)) {

                    HomeScreen.this.validSelectionDialog.dismiss();
                } else if (HomeScreen.this.progressDialog != null) {
                    HomeScreen.this.progressDialog.dismiss();
                    HomeScreen.this.progressDialog = null;
                }
                // Only the navigation that SignInTask left pending runs here. If SignInTask
                // already navigated, a failed grant only takes down the dialog.
                if (HomeScreen.this.oloNavigationPending) {
                    HomeScreen.this.navigateAfterSignIn();
                }
            }
        }
    }

    /**
     * Exchanges the client credentials for an OLO access token. It stores the token, preloads the
     * logged-in page in a new WebView and then navigates, unless an exception came back.
     */
    private final class OloSsoTokenTask
            extends AsyncTask<Void, Void, Object> {
        private String clientId;
        private String clientSecret;
        private String cardTemplateCode;
        private String token;
        private String redirectUri;

        private OloSsoTokenTask(String clientId, String clientSecret) {
            this.clientId = clientId;
            this.clientSecret = clientSecret;
            // The redirect URI is read from resources when the task is constructed, on the thread
            // that builds it.
            redirectUri = getResources().getString(R.string.olo_redirect_uri);
        }

        /**
         * The token is kept in a field and also returned. An exception is returned as the result
         * so onPostExecute can stop before navigating.
         */
        private Object fetchOloToken() {
            try {
                token = AppUtil.sPxAPI.oloSSOAccessToken(HomeScreen.this, this.clientId,
                        this.clientSecret, this.redirectUri, this.cardTemplateCode);
            } catch (PxException err) {
                return err;
            } catch (Exception e) {
                this.toString();
                return e;
            }
            return token;
        }

        protected Object doInBackground(Void[] params) {
            return fetchOloToken();
        }

        /**
         * Resolves cardTemplateCode from the server selection. Unlike the other tasks it shows no
         * loading UI and keeps the dialog left up by AuthGrantTask.
         */
        protected void onPreExecute() {
            super.onPreExecute();

            if (!AppUtil.isConnected(HomeScreen.this)) {
                AppUtil.showToast(HomeScreen.this, getResources().getString(R.string.not_connected), true);
                cancel(true);
                return;
            } else {
                String serverSection = PreferenceManager.getDefaultSharedPreferences(HomeScreen.this)
                        .getString("server_key",
                                HomeScreen.this.getString(R.string.server_selection_default));
                String[] cardTemplateValues = HomeScreen.this.getResources().
                        getStringArray(R.array.card_template_code);
                String[] serverValues = HomeScreen.this.getResources().
                        getStringArray(R.array.server_url);

                if (serverSection.equals(serverValues[0])) {
                    cardTemplateCode = cardTemplateValues[0];
                } else if (serverSection.equals(serverValues[1])) {
                    cardTemplateCode = cardTemplateValues[1];
                } else if (serverSection.equals(serverValues[2])) {
                    cardTemplateCode = cardTemplateValues[2];
                }
            }
        }

        protected void onCancelled() {
            super.onCancelled();
            if ((HomeScreen.this.design1Dialog) && (HomeScreen.this.isGifAvailable)) {

                HomeScreen.this.validSelectionDialog.dismiss();

            } else {
                if (HomeScreen.this.progressDialog != null) {

                    HomeScreen.this.progressDialog.dismiss();
                    HomeScreen.this.progressDialog = null;

                }
            }

            HomeScreen.this.mTask = null;
        }

        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // The loading UI is dismissed only while the activity is not destroyed.
            if ((HomeScreen.this.design1Dialog) && (HomeScreen.this.isGifAvailable) && !(HomeScreen.this.isDestroyed())) {
                HomeScreen.this.validSelectionDialog.dismiss();
            } else {
                if (HomeScreen.this.progressDialog != null && !(HomeScreen.this.isDestroyed())) {
                    HomeScreen.this.progressDialog.dismiss();
                    HomeScreen.this.progressDialog = null;
                }
            }


            HomeScreen.this.mTask = null;
            // An exception ends the flow here, without navigating. Any other outcome, including a
            // null token, still reaches the navigation below.
            if ((result instanceof Exception)) {

                Exception errorMessage = (Exception) result;
                AppUtil.showToast(HomeScreen.this, errorMessage.getMessage(), false);
                return;
            }
            if (token != null) {
                // Stores the new token through AppUtil before preloading. The new WebView replaces
                // any earlier one in the webView field.
                AppUtil.updateOloAccessToken(HomeScreen.this, token);
                webView = new WebView(getApplicationContext());
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setDomStorageEnabled(true);
                pageLoaded = false;
                webView.setWebViewClient(new WebViewClient() { // identifies when the WebView is loaded
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        if (!pageLoaded) {
                            pageLoaded = true;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressDialog != null && !isDestroyed() ) {
                                        progressDialog.dismiss();
                                        progressDialog = null;
                                        webView.saveState(webViewState);
                                    }
                                }
                            }, 2500);
                        }
                    }

                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                    }
                });

                if (getResources().getBoolean(R.bool.is_third_party_sso_enabled)) {

                    // Obtain the weburl based on the card stored in data base.
                    PxDatabase db = new PxDatabase(HomeScreen.this.getApplicationContext());
                    // The database is opened to read the refresh token for the current card and
                    // closed right after.
                    String registeredUrl = db.getThirdPartyRefreshToken(AppUtil.sPxAPI.getCardNumber());
                    db.close();
                    // Concatenates the configured URL with code and expires_in query parameters.
                    // For a base U and value r1 this gives U?code=r1&expires_in=300; a null stored
                    // value appears as the text null.
                    String loadUrl = getResources().getString(R.string.third_party_sso_loggedin_url) + "?code=" + registeredUrl + "&expires_in=300";
                    webView.loadUrl(loadUrl);

                }
                    else {
                    // The OLO page is requested with the token in the X-Olo-ExternalToken header
                    // instead of in the URL.
                    Map<String, String> noCacheHeaders = new HashMap<String, String>();
                    noCacheHeaders.put("X-Olo-ExternalToken", this.token);

                    webView.loadUrl(getResources().getString(R.string.olo_loggedin_url), noCacheHeaders);
                }
            }

            // Navigate to Home after successful Sign in.
            Intent intent;
            // Chooses the destination the same way as navigateAfterSignIn and clears fromfb before
            // leaving.
            if (getResources().getBoolean(R.bool.is_home_screen_enabled)) {
                AppUtil.saveBoolToPrefs(getApplicationContext(),"fromfb",  false);
                if (!isOloEnabled && !design1Enabled) { // Added for Home Menu check;
                    intent = new Intent(HomeScreen.this, Home.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(
                            getPackageName()
                                    + ".HomeActivity"); // For New Home design1;
                    intent.putExtra("IsNeedToClearAdapterObject",
                            true);
                    intent.putExtra("clearStoreInfoCountDown",
                            true);
                    startActivity(intent);
                }
            } else {
                AppUtil.saveBoolToPrefs(getApplicationContext(),"fromfb", false);
                intent = new Intent(HomeScreen.this, Balance.class);
                startActivity(intent);
            }


        }
    }

    /**
     * Keeps every link opened inside the same WebView: shouldOverrideUrlLoading loads the URL
     * itself and returns true. ThirdPartySsoTask's preload WebViews use it.
     */
    public class WebViewController extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

    }

    /**
     * Started once per deduplicated third-party model. It requests an auth grant, puts the grant
     * into the model's URL in place of XXX, then loads that URL in a new WebView kept by the
     * shared handler under the client id.
     */
    private final class ThirdPartySsoTask extends AsyncTask<Void, Void, Object> {
        String clientId;
        String clientSecret;
        JSONObject authGrant = null;
        /**
         * Starts as the model's logged or non-logged URL and is rewritten in onPostExecute once a
         * grant arrives.
         */
        private String grantUrl;

        ThirdPartySsoTask(String clientId, String clientSecret, String grantUrl) {
            this.clientId = clientId;
            this.clientSecret = clientSecret;
            this.grantUrl = grantUrl;
        }

        /**
         * Same error handling as AuthGrantTask.fetchAuthGrant: a PxException is returned, other
         * failures leave authGrant null.
         */
        private Object fetchAuthGrant() {
            try {
                this.authGrant = AppUtil.sPxAPI.requestAuthGrant(getApplicationContext(),
                        this.clientId, this.clientSecret);
                runOnUiThread(() -> AppUtil.showToast(HomeScreen.this, "getClientID" +clientId, true));
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (PxException err) {
                return err;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return this.authGrant;
        }

        protected Object doInBackground(Void[] params) {
            return fetchAuthGrant();
        }

        protected void onCancelled() {
            super.onCancelled();
            HomeScreen.this.mTask = null;
        }

        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Clears mTask in case it points to another task.
            HomeScreen.this.mTask = null;
            if ((result instanceof PxException)) {
                if ((HomeScreen.this.design1Dialog) && (HomeScreen.this.isGifAvailable)) {

                    HomeScreen.this.validSelectionDialog.dismiss();
                } else if (HomeScreen.this.progressDialog != null) {
                    HomeScreen.this.progressDialog.dismiss();
                    HomeScreen.this.progressDialog = null;
                }
                PxException errorMessage = (PxException) result;
                AppUtil.showToast(HomeScreen.this, errorMessage.getMessage(), false);
            }
            // Only a grant loads the page: after a PxException authGrant is null, and grantUrl
            // would keep its placeholder.
            if (this.authGrant != null && HomeScreen.this.getResources().getBoolean(R.bool.is_third_party_sso_enabled)) {
                new PxDatabase(HomeScreen.this.getApplicationContext()).getThirdPartyRefreshToken(AppUtil.sPxAPI.getCardNumber());
                // The handler entry is found by the URL as first stored, so the lookup must happen
                // before grantUrl is rewritten.
                MultiThirdPartyKey thirdPartySSO = MultiThirdPartApiDataHandler.GetInstance().findMultiThirdPartyKeyByRequestAuthGrantUrl(grantUrl);
                String prevAuthGrantUrl = null;
                if (grantUrl != null && authGrant != null) {
                    try {
                        prevAuthGrantUrl = grantUrl;
                        // Every XXX, in any case, is replaced with the authorizationGrant value.
                        // For example, a URL ending g=xxx with grant A1 ends g=A1. On a
                        // JSONException grantUrl is unchanged, and prevAuthGrantUrl already holds
                        // it.
                        grantUrl = grantUrl.replaceAll("(?i)XXX", this.authGrant.getString("authorizationGrant"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Updates the handler's entry to the rewritten URL when an entry was found.
                if(thirdPartySSO != null) {
                    MultiThirdPartApiDataHandler.GetInstance().updateMultiThirdPartyKey(thirdPartySSO, grantUrl);
                }
                // Each task creates its own WebView, and the singleton below keeps each WebView
                // under its client id. The webView field keeps the sign-in's own WebView.
                WebView webView = new WebView(HomeScreen.this.getApplicationContext());
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setDomStorageEnabled(true);
                // WebViewController keeps redirects from the grant page inside this WebView.
                webView.setWebViewClient(new WebViewController());
                webView.loadUrl(grantUrl);
                // After loading the page keep the webview in the singleton for global access
                MultiThirdPartApiDataHandler.GetInstance().putMultiThirdPartyApi(this.clientId, prevAuthGrantUrl, webView);
            }
        }

        /**
         * Shows the shared loading UI, reusing any progress dialog already up from another task.
         */
        protected void onPreExecute() {
            super.onPreExecute();

            if (!AppUtil.isConnected(HomeScreen.this)) {
                AppUtil.showToast(HomeScreen.this, getResources().getString(R.string.not_connected), true);
                cancel(true);
                return;
            } else {
                if ((HomeScreen.this.design1Dialog) && (HomeScreen.this.isGifAvailable)) {
                    HomeScreen.this.validSelectionDialog.show();
                } else if (HomeScreen.this.progressDialog == null) {
                    HomeScreen.this.progressDialog = AppUtil.showProgressDialog(HomeScreen.this, R.string.loading_title_label, R.string.loading_title_label, this);
                    HomeScreen.this.progressDialog.setCanceledOnTouchOutside(false);
                    HomeScreen.this.progressDialog.setCancelable(false);

                    HomeScreen.this.progressDialog.show();
                }
            }
        }
    }
    /**
     * Home screen disabled goes to Balance. Home enabled with neither OLO navigation nor design1
     * goes to Home. Otherwise the package's HomeActivity action is started with its two reset
     * extras. Only AuthGrantTask calls it, when SignInTask left navigation pending.
     */
    private void navigateAfterSignIn() {
        AppUtil.saveBoolToPrefs(getApplicationContext(), "fromfb", false);
        Intent intent;
        if (!getResources().getBoolean(R.bool.is_home_screen_enabled)) {
            intent = new Intent(HomeScreen.this, Balance.class);
        } else if (!isOloEnabled && !design1Enabled) {
            intent = new Intent(HomeScreen.this, Home.class);
        } else {
            intent = new Intent(getPackageName() + ".HomeActivity");
            intent.putExtra("IsNeedToClearAdapterObject", true);
            intent.putExtra("clearStoreInfoCountDown", true);
        }
        startActivity(intent);
    }

    private void navigateToSignIn(){
        // The dialog_Shown flag lives in the private preferences file PREFERENCE, not in the
        // default preferences AppUtil writes to.
        boolean android6Message = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getBoolean("dialog_Shown", false);
        if (!android6Message) {
                // Skips the dialog when the activity is already destroyed, for example when the
                // permission result arrives after the screen has gone.
                if(!isDestroyed()) {
                    // Ask once whether push notifications should be enabled
                    CustomDialogModal.newInstance(HomeScreen.this,
                            getResources().getString(R.string.fcm_dialog_title),
                            getResources().getString(R.string.fcm_dialog_label),
                            "YES", "NO", CustomDialogModal.DialogType.ALERTCONFIRMATION,
                            new DialogClickListner() {
                                @Override
                                public void onClick(int view, Dialog dialog, String type) {
                                    switch (view) {
                                        case R.id.confirm_yes_btn :
                                            // Either answer sets dialog_Shown, so the question
                                            // comes up until the user answers it once.
                                            SharedPreferences.Editor editor = getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit();
                                            editor.putBoolean("dialog_Shown", true);
                                            editor.apply();
                                            // The answer is stored as the string true or false
                                            // under gcm_checkbox_mode.
                                            AppUtil.saveStringToPrefs(HomeScreen.this, "gcm_checkbox_mode", "true");
                                            break;
                                        case R.id.confirm_no_btn:
                                            SharedPreferences.Editor editorNO = getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit();
                                            editorNO.putBoolean("dialog_Shown", true);
                                            editorNO.apply();
                                            AppUtil.saveStringToPrefs(HomeScreen.this, "gcm_checkbox_mode", "false");
                                            break;
                                    }
                                    // The dialog is dismissed after any click, including ids that
                                    // match neither button, in which case no flag is written.
                                    dialog.dismiss();
                                }
                            });
                }
        }

    }
}
