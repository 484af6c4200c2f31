/*
 * Shows the account's reward balances and lets the user switch between saved cards. onCreate sizes
 * every view as a fraction of the screen, fills the card dropdown through loadSavedCards, and
 * starts LoadAccountTask, whose result refills the rewardBalances list that RewardListAdapter
 * displays. Picking a card runs CardSignInTask, which may chain into AuthGrantTask, then
 * OloTokenTask, or into SsoSignInTask, depending on boolean resource flags. These tasks share the
 * activity's webView, webViewState, loadingDialog and currentTask fields. A WebViewClient set up
 * in CardSignInTask.onPostExecute waits for the page that AuthGrantTask or OloTokenTask loads
 * later, then refreshes the list or opens the balance screen.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvivio.client.android.api.AccountInformation;
import com.jalvivio.client.android.api.Balance;
import com.jalvivio.client.android.api.GuestAuthenticationFields;
import com.jalvivio.client.android.api.exception.PxException;
import com.jalvivio.client.android.api.exception.PxInvalidTokenException;
import com.jalvivio.client.android.app.activity.Enroll;
import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.adapter.CardNumberRecyclerAdapter;
import com.jalvivio.client.android.app.orderahead.adapter.RewardListAdapter;
import com.jalvivio.client.android.app.orderahead.base.BaseActivity;
import com.jalvivio.client.android.app.orderahead.helper.PreferencesManager;
import com.jalvivio.client.android.app.orderahead.helper.Utils;
import com.jalvivio.client.android.app.orderahead.api.listeners.NetworkListener;
import com.jalvivio.client.android.app.orderahead.api.listeners.RecyclerTouchListener;
import com.jalvivio.client.android.app.util.AppUtil;
import com.jalvivio.client.android.database.PxDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Implements View.OnClickListener for the views it registers itself on, and NetworkListener with
 * empty callbacks. The AsyncTask subclasses below are inner classes, so they read and write these
 * fields directly, and their onPreExecute, onPostExecute and onCancelled run on the main thread.
 */
public class RewardActivity extends BaseActivity implements View.OnClickListener, NetworkListener {

    private ImageView slideMenuImageView, slideMenuHomeImageView, gifImageView, dancingImageView;
    RelativeLayout slideMenuLayout, rewardLayout,spinnerLayout;
    LinearLayout cardNumberLayout;
    TextView slideMenuTitleTextView, contentTextView, cardNumberTitleTextView, cardNumberValueTextView;
    PreferencesManager preferencesManager;
    /**
     * Both must be true for OloTokenTask to close validSelectionDialog instead of the
     * activity-level progressDialog.
     */
    boolean gifAvailable, design1Enabled;
    private FrameLayout rewardBurstLayout;
    private GifImageView rewardBurstGifView;
    private AccountInformation accountInformation;
    /**
     * Backing list for RewardListAdapter. The tasks clear and refill this same object rather than
     * replacing it, so the adapter built in onCreate shows current data after
     * notifyDataSetChanged.
     */
    List<Balance> rewardBalances;
    /**
     * Pixel sizes from getWidth() and getHeight(); every margin and height set in onCreate is a
     * fraction of these.
     */
    int screenWidth, screenHeight;
    LinearLayout rewardListLayout;
    TextView noRewardsTextView;
    ExpandableListView rewardListView;
    RecyclerView cardNumbersRecycler;
    LinearLayout cardContainerLayout;
    ImageView downArrow;
    TextView rewardTitleTextView;
    int collapsedHeight = 700;
    /**
     * loadingDialog is opened by AuthGrantTask and closed by the WebView callback or a failure
     * branch. progressDialog is the activity-level dialog that OloTokenTask closes when the gif
     * design is off. Inside LoadAccountTask and CardSignInTask, their own progressDialog fields
     * shadow this one.
     */
    ProgressDialog loadingDialog, progressDialog;
    WebView webView;
    /**
     * Filled by webView.saveState once the logged-in page has finished, then handed to the balance
     * screen under the loadWebview extra.
     */
    Bundle webViewState;
    private CardNumberRecyclerAdapter cardNumberAdapter;
    /**
     * After loadSavedCards this holds the saved cards without the default one; dropdown positions
     * index this list.
     */
    List<String> cardNumbers;
    /**
     * When false, onCreate skips the dancing and burst screen and shows the list straight away.
     */
    private boolean oldRewardDesign;
    /**
     * Reset before each sign-in WebView client is attached. The first onPageFinished flips it, so
     * the delayed follow-up runs once per load.
     */
    boolean pageLoaded = false;
    /**
     * Created once in onCreate. OloTokenTask sets it to null after dismissing it, so later runs
     * find nothing to close.
     */
    Dialog validSelectionDialog;
    /**
     * Most recent task in the sign-in chain; each task sets it back to null when it finishes or is
     * cancelled.
     */
    AsyncTask<?, ?, ?> currentTask;
    int retryCount = 0;
    private MediaController mediaController;
    private GifDrawable burstDrawable;
    int listMargin;


    /**
     * Builds the screen in a fixed order: views are looked up before any layout params are
     * touched, and the GIF and adapter exist before listeners can use them. The account load
     * starts last, so its onPostExecute finds rewardListAdapter already set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_reward);
        this.preferencesManager = new PreferencesManager(this);

        screenWidth = getWidth();
        screenHeight = getHeight();
        oldRewardDesign = getResources().getBoolean(R.bool.is_olo_old_reward_design_enable);

        cardNumbers = new ArrayList<>();
        this.slideMenuLayout = (RelativeLayout) this.findViewById(R.id.slideMenuLayout);
        this.slideMenuImageView = (ImageView) this.findViewById(R.id.slideMenuImageView);
        this.slideMenuTitleTextView = (TextView) this.findViewById(R.id.slideMenuTitleTextView);
         this.slideMenuHomeImageView = (ImageView) this.findViewById(R.id.slideMenuHomeImageView);
         this.rewardLayout = (RelativeLayout) this.findViewById(R.id.rewardLayout);
        this.gifImageView = (ImageView) this.findViewById(R.id.gifImageView);
        this.rewardBurstLayout = (FrameLayout) this.findViewById(R.id.rewardBurstLayout);
        this.rewardBurstGifView = (GifImageView) findViewById(R.id.rewardBurstGifImageView);
        this.contentTextView = (TextView) this.findViewById(R.id.contentTextView);
        this.rewardTitleTextView = (TextView) this.findViewById(R.id.rewardTitleTextView);
        rewardLayout.setVisibility(View.VISIBLE);
        cardNumberLayout = (LinearLayout) this.findViewById(R.id.cardNumberLayout);
        rewardListLayout = (LinearLayout) this.findViewById(R.id.rewardListLayout);
        cardNumberTitleTextView = (TextView) this.findViewById(R.id.cardNumberTitleTextView);
        spinnerLayout = (RelativeLayout) this.findViewById(R.id.spinnerLayout);
        cardNumberValueTextView = (TextView) this.findViewById(R.id.cardNumberValueTextView);
        expandLayout = (LinearLayout) this.findViewById(R.id.expandLayout);
        rewardListView = (ExpandableListView) this.findViewById(R.id.rewardListView);
        cardNumbersRecycler = (RecyclerView) this.findViewById(R.id.cardNumbersRecyclerView);
        cardContainerLayout = (LinearLayout) this.findViewById(R.id.cardContainerLinearLayout);
        downArrow = (ImageView) this.findViewById(R.id.downArrowImage);
        this.dancingImageView = (ImageView) this.findViewById(R.id.rewardDancingImageView);
        this.noRewardsTextView = (TextView) this.findViewById(R.id.noRewardsFoundTextView);

        try {
            // If decoding throws an IOException, the error is only printed, burstDrawable stays
            // null and the GIF view gets no background.
            burstDrawable = new GifDrawable(getResources(), R.drawable.reward_burst);
            mediaController = new MediaController(this);
            mediaController.setAnchorView(rewardBurstGifView);

            // With a loop count of 1 the burst plays a single time, so getDuration() equals the
            // length of the whole effect. onClick relies on this to time the switch to the list.
            burstDrawable.setLoopCount(1);
            String gifDurationMessage = " The gif duration: " + burstDrawable.getDuration();
            // Assigns burstDrawable (GIF) to GIFView
            rewardBurstGifView.setBackground(burstDrawable);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Created before the adapter, so the adapter and the account task share one list object.
        rewardBalances = new ArrayList<>();
        // Fills sectionTitles and sectionItems. RewardListAdapter below is built from
        // rewardBalances, not from these maps.
        loadSampleRewards();
        rewardListAdapter = new RewardListAdapter(this, rewardBalances, screenWidth, screenHeight);

        this.slideMenuTitleTextView.setText(this.getString(R.string.reward_title_text));
        // Fades contentTextView from invisible to opaque in 500 ms, then reverses, without end.
        // That gives a 1000 ms blink cycle after a 20 ms start offset, and only clearAnimation in
        // onClick stops it.
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(500);
        animation.setStartOffset(20);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        contentTextView.startAnimation(animation);

        gifAvailable = AppUtil.isGifAvaialble(this);
        design1Enabled = getResources().getBoolean(R.bool.is_design1_enabled);
        // Stored for OloTokenTask, which dismisses it when gifAvailable and design1Enabled are
        // both true.
        validSelectionDialog = AppUtil.showValidSelectionDialog(this);

        // Each size is a fixed fraction of the screen, truncated by the int cast. On a 1080 x 1920
        // screen: header height 172, side padding 39, home icon 93 square, reward bottom margin
        // 307, card padding 31, list margin 48, card margin 28, half margin 26, spinner height 115
        // and card row height 96.
        int slideMenuLayoutHeight = (int) (screenHeight * 0.0899);
        int slideMenuPadding = (int) (screenWidth * 0.0370);
        int slideMenuWidth = (int) (screenWidth * 0.0864);
        int rewardBottomMargin = (int) (screenHeight * 0.16);
        int cardNumberPadding = (int) (screenWidth * 0.029);
        listMargin = (int) (screenHeight * 0.025);
        int cardNumberMargin = (int) (screenHeight * 0.0149);
        int cardNumberHalfMargin = (int) (screenHeight * 0.0139);
        int spinnerLayoutHeight = (int) (screenHeight * 0.06);
        int cardNumberHeight = (int) (screenHeight * 0.05);

        // Each cast assumes the view's parent in activity_reward is the named layout type; any
        // other parent makes the cast throw ClassCastException.
        LinearLayout.LayoutParams slideParams = (LinearLayout.LayoutParams) slideMenuLayout.getLayoutParams();
        slideParams.height = slideMenuLayoutHeight;
        slideMenuLayout.setLayoutParams(slideParams);

        LinearLayout.LayoutParams slideImageParams = (LinearLayout.LayoutParams) slideMenuHomeImageView.getLayoutParams();
        slideImageParams.setMargins(slideMenuPadding, 0, slideMenuPadding, 0);
        slideImageParams.width = slideMenuWidth;
        slideImageParams.height = slideMenuWidth;
        slideMenuHomeImageView.setLayoutParams(slideImageParams);


        // This bottom margin is removed again in onClick when the burst starts.
        LinearLayout.LayoutParams rewardParams = (LinearLayout.LayoutParams) rewardLayout.getLayoutParams();
        rewardParams.setMargins(0, 0, 0, rewardBottomMargin);
        rewardLayout.setLayoutParams(rewardParams);

        LinearLayout.LayoutParams listParams = (LinearLayout.LayoutParams) rewardListView.getLayoutParams();
        listParams.setMargins(listMargin, listMargin, listMargin, listMargin);
        rewardListView.setLayoutParams(listParams);

        LinearLayout.LayoutParams cardNumberParams = (LinearLayout.LayoutParams) cardNumberLayout.getLayoutParams();
        // Card block margins are multiples of cardNumberMargin: on a 1920 px tall screen, 5 x 28 =
        // 140 px above and 2 x 28 = 56 px below.
        cardNumberParams.setMargins(slideMenuPadding, (5*cardNumberMargin), 0, (cardNumberMargin*2));
        cardNumberLayout.setLayoutParams(cardNumberParams);


        // The spinner row gets the side padding as its left and right margins and a fixed height,
        // 115 px on a 1920 px screen.
        LinearLayout.LayoutParams spinnerParams = (LinearLayout.LayoutParams) spinnerLayout.getLayoutParams();
        spinnerParams.setMargins(slideMenuPadding, 0, slideMenuPadding, 0);
        spinnerParams.height = spinnerLayoutHeight;
        spinnerLayout.setLayoutParams(spinnerParams);

        RelativeLayout.LayoutParams cardParams = (RelativeLayout.LayoutParams) cardNumberValueTextView.getLayoutParams();
        // A negative bottom margin equal to the top margin pulls the following content up by the
        // same amount, 26 px on a 1920 px screen. The top padding is half of that, 13 px.
        cardParams.setMargins(slideMenuPadding, cardNumberHalfMargin, 0, -cardNumberHalfMargin);
        cardParams.height = cardNumberHeight;
        cardNumberValueTextView.setLayoutParams(cardParams);
        cardNumberValueTextView.setPadding(slideMenuPadding, (cardNumberHalfMargin / 2), 0, 0);

        LinearLayout.LayoutParams cardContainerParams = (LinearLayout.LayoutParams) cardContainerLayout.getLayoutParams();
        // The left margin is twice the side padding, 78 px at 1080 wide. The negative top margin
        // makes the container overlap the view above it.
        cardContainerParams.setMargins(slideMenuPadding*2, -10, slideMenuPadding, 0);
        cardContainerLayout.setLayoutParams(cardContainerParams);

        cardNumberTitleTextView.setPadding(cardNumberPadding, cardNumberPadding, 0, 0);
        // getDimension returns pixels, while setTextSize(float) reads sp, so dividing by density
        // converts back. A 24dp dimen on a density 3 device gives 72 / 3 = 24 sp.
        rewardTitleTextView.setTextSize(this.getResources().getDimension(R.dimen.reward_title_text_size) / getResources().getDisplayMetrics().density);

        // On a 1920 px tall screen this is (int) 358.27 = 358 px of bottom margin under the burst
        // frame.
        int rewardBurstLayoutMargin = (int) (screenHeight * 0.1866);

        RelativeLayout.LayoutParams burstParams = (RelativeLayout.LayoutParams) rewardBurstLayout.getLayoutParams();
        burstParams.setMargins(0, 0, 0, rewardBurstLayoutMargin);
        rewardBurstLayout.setLayoutParams(burstParams);


        // These views all route to onClick, which dispatches on the view id. A view added here
        // needs a matching case there, or its clicks are ignored.
        this.slideMenuImageView.setOnClickListener(this);
        this.slideMenuHomeImageView.setOnClickListener(this);
        this.gifImageView.setOnClickListener(this);
        this.dancingImageView.setOnClickListener(this);
        this.rewardBurstGifView.setOnClickListener(this);
        cardNumberValueTextView.setOnClickListener(this);

        // Tapping a dropdown row shows that card in the value view, collapses the list and starts
        // CardSignInTask for it. position indexes cardNumbers, which lacks the default card, the
        // same list the adapter was given.
        cardNumbersRecycler.addOnItemTouchListener(new RecyclerTouchListener(this, cardNumbersRecycler, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                cardNumberValueTextView.setText(cardNumbers.get(position));
                Utils.collapse(cardNumbersRecycler);
                // The card travels through the constructor; execute() gets no arguments, so
                // doInBackground's String array is empty.
                currentTask = new CardSignInTask(cardNumbers.get(position)).execute();
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        Utils.convertTextViewFont(this, Utils.HEADLINES_FONT_TYPE, slideMenuTitleTextView, rewardTitleTextView);
        Utils.convertTextViewFont(this, Utils.SUB_HEADLINES_BOLD_FONT_TYPE, noRewardsTextView);
        Utils.convertTextViewFont(this, Utils.SAVOYE_FONT_TYPE, contentTextView);
        Utils.convertTextViewFont(this, Utils.SUB_HEADLINES_REGULAR_FONT_TYPE,  cardNumberTitleTextView, cardNumberValueTextView);

        // Only the home icon is shown in the header. While slideMenuImageView stays GONE it
        // receives no taps, so the back case in onClick is not reached by tapping.
        this.slideMenuImageView.setVisibility(View.GONE);
        this.slideMenuHomeImageView.setVisibility(View.VISIBLE);

        // Runs on the thread pool executor rather than the default serial one, so it does not
        // queue behind other AsyncTasks such as the sign-in chain.
        new LoadAccountTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
          // Reads the saved cards synchronously on the main thread through sPxAPI, creating that
          // object first if needed.
          loadSavedCards();
          // Called a second time, this replaces sectionTitles and sectionItems with new objects
          // that hold the same entries.
          loadSampleRewards();
          rewardListView.setAdapter(rewardListAdapter);
          // While rewardBalances is empty, for example until LoadAccountTask delivers, the list
          // shows noRewardsTextView instead of rows.
          rewardListView.setEmptyView(noRewardsTextView);
        // New design: hide the dancing and burst area and show the list at once. The old design
        // waits for the dancing image tap in onClick.
        if(!oldRewardDesign){
            rewardLayout.setVisibility(View.GONE);
            rewardBurstGifView.setVisibility(View.GONE);
            rewardListLayout.setVisibility(View.VISIBLE);
        }

        // The shake runs on the dancing image until onClick clears it.
        final   Animation rotate = AnimationUtils.loadAnimation(this, R.anim.shake_animation);
        dancingImageView.startAnimation(rotate);

    }

    /**
     * Reloads the card dropdown. The default card goes into cardNumberValueTextView and is removed
     * from cardNumbers, so the dropdown offers only the other cards. With [A, B, C] and default
     * index 1, the value view shows B and the list becomes [A, C] with the arrow visible. With
     * only [A], it shows A, leaves an empty list and hides the arrow. Called from onCreate and
     * after every successful card sign-in.
     */
    private void loadSavedCards() {
        // Clearing first means a failed lookup leaves an empty list rather than the previous
        // cards.
        cardNumbers.clear();
        try {
            if (AppUtil.sPxAPI == null) {
                AppUtil.sPxAPI = AppUtil.makeJalvivioAPI(RewardActivity.this);
            }
            if (AppUtil.sPxAPI != null) {
                // Replaces the list reference instead of filling the old list; the adapter is
                // rebuilt from the new reference below.
                cardNumbers = AppUtil.sPxAPI.getSavedCards(RewardActivity.this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        List cardNumberList = new ArrayList<Map<String, String>>();
       for(String card:cardNumbers){
           Map map = new HashMap<String, String>();
           map.put("card", card);
           cardNumberList.add(map);
       }

        int defaultIndex = AppUtil.sPxAPI.getDefaultCardIndex(this);
        if (cardNumbers!= null && !cardNumbers.isEmpty()) {

            if(cardNumbers.size()==1)
                downArrow.setVisibility(View.GONE);
            else downArrow.setVisibility(View.VISIBLE);

            cardNumberValueTextView.setText(cardNumbers.get(defaultIndex));
            // remove(int) removes by position, because defaultIndex is an int and not the matching
            // string.
            cardNumbers.remove(defaultIndex);

        }
        // Every reload starts with the container hidden and the recycler collapsed; the value-view
        // tap in onClick reopens them.
        cardContainerLayout.setVisibility(View.GONE);
        cardNumberAdapter =new CardNumberRecyclerAdapter(getApplicationContext(), cardNumbers);
        cardNumbersRecycler.setAdapter(cardNumberAdapter);
        Utils.collapse(cardNumbersRecycler);
    }

    /**
     * Rebuilds the section data from scratch: three titles, each keyed in sectionItems to its own
     * list of two, three and five entries in that order.
     */
    private void loadSampleRewards() {

        sectionTitles = new ArrayList<>();
        sectionItems = new HashMap<>();
        sectionTitles.add("3   Vibe Drinks");
        sectionTitles.add("5   Chips");
        sectionTitles.add("    Coke");

        List<String> moviesList = new ArrayList<>();
        moviesList.add("1-Expires on 10/21/2018");
        moviesList.add("2-Expires on 10/21/2018");

        List<String> moviesList2 = new ArrayList<>();
        moviesList2.add("The Conjuring");
        moviesList2.add("Despicable Me 2");
        moviesList2.add("Turbo");

        List<String> moviesList3 = new ArrayList<>();
        moviesList3.add("2 Guns");
        moviesList3.add("The Smurfs 2");
        moviesList3.add("The Spectacular Now");
        moviesList3.add("The Canyons");
        moviesList3.add("Europa Report");

        // The keys are taken back from sectionTitles, so map keys match the titles exactly,
        // including the leading spaces.
        sectionItems.put(sectionTitles.get(0), moviesList);
        sectionItems.put(sectionTitles.get(1), moviesList2);
        sectionItems.put(sectionTitles.get(2), moviesList3);
    }

    /**
     * Dispatches on the view id. Ids without a case, such as the GIF image and the burst view,
     * fall through and do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.slideMenuImageView:
                this.onBackPressed();
                break;

            case R.id.slideMenuHomeImageView:
                Utils.showHomeScreen(RewardActivity.this);
                break;

            // Plays the burst once, then swaps to the reward list. animating stops a second tap
            // from restarting the effect while the GIF runs.
            case R.id.rewardDancingImageView:
                if(animating){
                    return;
                }
                // Drops the bottom margin set in onCreate so the burst fills the layout; this
                // method never puts the margin back.
                LinearLayout.LayoutParams burstParams =  (LinearLayout.LayoutParams) rewardLayout.getLayoutParams();
                burstParams.setMargins(0, 0, 0, 0);
                rewardLayout.setLayoutParams(burstParams);
                // clearAnimation stops the shake and the endless blink before the views are
                // hidden.
                dancingImageView.clearAnimation();
                contentTextView.clearAnimation();
                dancingImageView.setVisibility(View.GONE);
                rewardBurstGifView.setVisibility(View.VISIBLE);
                gifImageView.setVisibility(View.GONE);
                contentTextView.setVisibility(View.GONE);
                rewardTitleTextView.setVisibility(View.GONE);
                rewardLayout.setVisibility(View.VISIBLE);

                // The delay below equals the single-loop GIF duration, so the list appears as the
                // burst's one play ends. The Handler is created on the main thread, so its
                // Runnable runs there and can touch views.
                burstDrawable.start();
                animating=true;
                new Handler().postDelayed(new Runnable() {

                                              @Override
                                              public void run() {
                                                  animating=false;
                                                  rewardLayout.setVisibility(View.GONE);
                                                  rewardBurstGifView.setVisibility(View.GONE);
                                                  rewardListLayout.setVisibility(View.VISIBLE);
                                              }
                                          },
                        burstDrawable.getDuration() );
                break;

            // Toggles the dropdown. isShown is false while cardContainerLayout is GONE, as it is
            // after loadSavedCards, so the first tap makes the container visible and expands.
            // Collapsing leaves the container visible.
            case R.id.cardNumberValueTextView:
               if(cardNumbersRecycler.isShown()){
                   Utils.collapse(cardNumbersRecycler);
               } else {
                cardContainerLayout.setVisibility(View.VISIBLE);
                   Utils.expand(cardNumbersRecycler);
               }
                break;

        }
    }

    private LinearLayout expandLayout;

    /**
     * Section data filled by loadSampleRewards.
     */
    List<String> sectionTitles;
    HashMap<String, List<String>> sectionItems;
    RewardListAdapter rewardListAdapter;
    /**
     * True from the start of the burst until its delayed Runnable runs.
     */
    private boolean animating;

    /**
     * Slides the view up over 3 s from one full display height below its place: on a 1920 px
     * display it starts 1920 px lower. setFillAfter keeps the end position, and visibility is set
     * right after the start so the view appears already moving.
     */
    public void slideToTop(View view){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;

        TranslateAnimation animate = new TranslateAnimation(0,0, height,0);
        animate.setDuration(3000);
        animate.setFillAfter(true);
        view.startAnimation(animate);
        view.setVisibility(View.VISIBLE);
    }


    /**
     * Fetches the account off the main thread and, on success, refills rewardBalances with its
     * reward balances. Failures come back as the result object rather than being thrown, so
     * onPostExecute tells them apart with instanceof.
     */
    private final class LoadAccountTask extends AsyncTask<Void, Void, Object> {

        /**
         * Shadows the activity's progressDialog; this task only touches its own.
         */
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Non-cancelable, so the user cannot dismiss it mid-load. It is not shown if the
            // activity is already finishing.
            progressDialog = AppUtil.showProgressDialog(RewardActivity.this, R.string.loading_title_label, R.string.loading_title_label, LoadAccountTask.this);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            if (!isFinishing()) {
                progressDialog.show();
            }
        }

        @Override
        protected Object doInBackground(Void... voids) {
            return fetchAccountInformation();

        }

        /**
         * Runs instead of onPostExecute if the task is cancelled; it dismisses the dialog and
         * clears currentTask.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            currentTask = null;
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);
            // The dialog is dismissed before the finishing check, so it is closed even when the
            // activity is going away.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (isFinishing()) {
                return;
            }

            // Checks run in order: an IOException is dropped silently, a PxException shows its
            // message, and any other Exception is dropped. Only a non-exception result goes on to
            // the assignment below.
            if (object instanceof IOException) {
                return;
            } else if (object instanceof PxException) {
                  Toast.makeText(RewardActivity.this, ((PxException) object).getMessage(), Toast.LENGTH_LONG).show();
                return;
            } else if (object instanceof Exception) {
                return;
            }
            if (object instanceof PxInvalidTokenException) {
                return;
            }

            accountInformation = (AccountInformation) object;
            // clear plus addAll keeps the list object the adapter was built with, so
            // notifyDataSetChanged redraws from the new balances.
            rewardBalances.clear();
            rewardBalances.addAll(accountInformation.getRewardBalances());
            rewardListAdapter.notifyDataSetChanged();
        }

        /**
         * Creates the shared API object if it is missing, then requests account information.
         * Returns the AccountInformation, the caught exception as a value, or null when the task
         * is already cancelled or no API object could be made.
         */
        private Object fetchAccountInformation() {
            Object object = null;
            try {
                if (!this.isCancelled()) {
                    if (AppUtil.sPxAPI == null) {
                        AppUtil.sPxAPI = AppUtil.makeJalvivioAPI(RewardActivity.this);
                    }
                    if (AppUtil.sPxAPI != null) {
                        object = AppUtil.sPxAPI.getAccountInformation(RewardActivity.this);
                    }
                }
            } catch (IOException e) {
                object = e;
            } catch (PxException e) {
                object = e;
            } catch (PxInvalidTokenException e) {
                object = e;
            } catch (Exception e) {
                object = e;
            }

            return object;
        }

    }



    /**
     * NetworkListener callback; no action is taken for any response.
     */
    @Override
    public <T> void onResponse(T response, String actionType) {

    }

    /**
     * NetworkListener error callback; errors are ignored here.
     */
    @Override
    public void onError(Object object, String actionType) {
    }


    /**
     * Signs the card's user in through SSO in the background, using the fields built by
     * CardSignInTask. It is a raw AsyncTask, so doInBackground takes and returns plain Object, and
     * its result is always null.
     */
    private final class SsoSignInTask extends AsyncTask {

        private String cardTemplate;
        public GuestAuthenticationFields mFields;

        public SsoSignInTask(GuestAuthenticationFields mFields) {
            this.mFields = mFields;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Without a connection it toasts and cancels before the work starts. doInBackground
            // then does not run, and onCancelled clears currentTask.
            if (!AppUtil.isConnected(RewardActivity.this)) {
                AppUtil.notConnectedToast(RewardActivity.this);
                cancel(true);
                return;
            }

            // Picks the card template for the selected server. The server_key preference,
            // defaulting to server_selection_default, is compared with the first three server_url
            // entries, and the template code at the same index is used. If server_key equals
            // urlKeys[1], cardTemplate becomes templateCodes[1]; no match leaves it null.
            SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(RewardActivity.this);
            String serverUrlKey = sh.getString("server_key", getString(R.string.server_selection_default));
            String[] templateCodes = getResources().getStringArray(R.array.card_template_code);
            String[] urlKeys = getResources().getStringArray(R.array.server_url);

            if (serverUrlKey.equals(urlKeys[0])) {
                cardTemplate = templateCodes[0];
            } else if (serverUrlKey.equals(urlKeys[1])) {
                cardTemplate = templateCodes[1];
            } else if (serverUrlKey.equals(urlKeys[2])) {
                cardTemplate = templateCodes[2];
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                // The scope string is fixed. Any exception is swallowed, so onPostExecute sees a
                // failed sign-in the same way as a successful one.
                AppUtil.sPxAPI.signInSSO(RewardActivity.this, this.cardTemplate, this.mFields, getString(R.string.sso_client_id), getString(R.string.sso_client_secret), "account_read user_read");
            } catch (Exception e) {
                this.toString();
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            currentTask = null;
        }

        @Override
        protected void onPostExecute(Object o) {

            // The result is always null, so the Void cast cannot fail.
            super.onPostExecute((Void) o);
            currentTask = null;
        }
    }


    /**
     * Signs in with the chosen card. On success it clears the basket and reloads the dropdown.
     * Then, depending on the resource flags, it starts at most one follow-up task and sends the
     * user to the list, the balance screen or enrollment.
     */
    final class CardSignInTask extends AsyncTask<String, Void, Object> {

        private ProgressDialog progressDialog;
        private final String cardNumber;
        /**
         * Chosen in onPreExecute by the same server_key lookup that SsoSignInTask uses.
         */
        private String cardTemplate;

        /**
         * Constructor
         */
        public CardSignInTask(String cardNum) {
            // Built on the main thread from the row tap, so the shared API object exists before
            // doInBackground uses it.
            if (AppUtil.sPxAPI == null) {

                AppUtil.sPxAPI = AppUtil.makeJalvivioAPI(RewardActivity.this);
            }
            this.cardNumber = cardNum;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // When offline, it cancels before creating the dialog, so the null check in
            // onCancelled finds nothing to dismiss.
            if (!AppUtil.isConnected(RewardActivity.this)) {
                AppUtil.notConnectedToast(RewardActivity.this);
                cancel(true);
                return;
            }
            SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(RewardActivity.this);
            String serverUrlKey = sh.getString("server_key", getString(R.string.server_selection_default));
            String[] templateCodes = getResources().getStringArray(R.array.card_template_code);
            String[] urlKeys = getResources().getStringArray(R.array.server_url);

            if (serverUrlKey.equals(urlKeys[0])) {
                cardTemplate = templateCodes[0];
            } else if (serverUrlKey.equals(urlKeys[1])) {
                cardTemplate = templateCodes[1];
            } else if (serverUrlKey.equals(urlKeys[2])) {
                cardTemplate = templateCodes[2];
            }
            // Shown only when connected, after the template lookup; closed in onCancelled or
            // onPostExecute.
            progressDialog = AppUtil.showProgressDialog(RewardActivity.this, R.string.loading_title_label, R.string.loading_title_label, CardSignInTask.this);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(String[] objects) {
            return signInWithCard();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (this.progressDialog != null) {
                this.progressDialog.dismiss();
                this.progressDialog = null;
            }
            currentTask = null;
        }

        @Override
        protected void onPostExecute(Object object) {

            super.onPostExecute(object);
            // If dismissing throws, the method returns without handling the result or clearing
            // currentTask.
            try {
                if (this.progressDialog != null) {
                    this.progressDialog.dismiss();
                    this.progressDialog = null;
                }
            } catch (Exception e) {
                return;
            }

            // Errors from signInWithCard arrive as exception objects; their messages pass through
            // AppUtil.mapError before they are shown.
            if (object instanceof Exception) {

                Toast.makeText(RewardActivity.this, AppUtil.mapError(RewardActivity.this, ((Exception) object).getMessage()), Toast.LENGTH_SHORT).show();
            } else {
                // Clear the Olo basket on card change.
                AppUtil.clearOloBasket(RewardActivity.this);
                // Declared final because the delayed WebView Runnables below read it.
                final AccountInformation information = (AccountInformation) object;
                GuestAuthenticationFields guestAuthenticationFields = new GuestAuthenticationFields();
                guestAuthenticationFields.setUsername(information.getUsername());
                guestAuthenticationFields.setPrintedCardNumber(cardNumber);
                // Refreshes the dropdown so it reflects the saved cards after this sign-in.
                RewardActivity.this.loadSavedCards();
                Resources res = RewardActivity.this.getResources();

                // A fresh WebView on the application context, with an empty state bundle. The
                // registered branches below may replace it with a configured one.
                webView = new WebView(RewardActivity.this.getApplicationContext());

                webViewState = new Bundle();
                // Opened for the stored refresh-token lookup in the third condition and closed
                // once the follow-up choice is made.
                PxDatabase db = new PxDatabase(RewardActivity.this);

                // At most one follow-up starts, and the first match wins. Third-party SSO (flag on
                // and validateOloUrl passing with false) starts AuthGrantTask with the third-party
                // client credentials. Otherwise the is_olo_configuration_enabled pair starts
                // AuthGrantTask with its own credentials. Otherwise, when SSO is configured and
                // this card has no stored refresh token, SsoSignInTask runs.
                if (res.getBoolean(R.bool.is_third_party_sso_enabled)
                        && AppUtil.validateOloUrl(
                                RewardActivity.this,
                                false,
                                getResources().getBoolean(R.bool.is_third_party_sso_enabled),
                                getResources().getString(R.string.third_party_sso_loggedin_url),
                                getResources().getString(R.string.third_party_sso_non_loggedin_url),
                                "null",
                                getResources().getString(R.string.third_party_sso_client_id))) {
                    // sso logic goes here
                    this.toString();
                    if (isCancelled()) {
                        currentTask = null;
                    } else {
                        String clientIdThirdParty = RewardActivity.this.getResources().getString(R.string.third_party_sso_client_id);
                        String clientSecret = RewardActivity.this.getResources().getString(R.string.third_party_sso_client_secret);
                        // AuthGrantTask's onPostExecute runs later on the main thread, after this
                        // method returns, so the webView it loads is whichever one this method
                        // assigned last.
                        currentTask = new AuthGrantTask(clientIdThirdParty, clientSecret).execute();
                    }
                } else if (res.getBoolean(R.bool.is_olo_configuration_enabled)
                        && AppUtil.validateOloUrl(
                                RewardActivity.this,
                                false,
                                getResources().getBoolean(R.bool.is_olo_configuration_enabled),
                                getResources().getString(R.string.olo_loggedin_url),
                                getResources().getString(R.string.olo_non_loggedin_url),
                                getResources().getString(R.string.olo_redirect_uri),
                                getResources().getString(R.string.olo_sso_client_id))) {
                    // olo logic goes here
                    this.toString();
                    if (isCancelled()) {
                        currentTask = null;
                    } else {
                        String clientIdOlo = RewardActivity.this.getResources().getString(R.string.olo_sso_client_id);
                        String clientSecret = RewardActivity.this.getResources().getString(R.string.olo_sso_client_secret);
                        currentTask = new AuthGrantTask(clientIdOlo, clientSecret).execute();
                    }
                } else if (res.getBoolean(R.bool.is_sso_configured)
                        && db.getThirdPartyRefreshToken(cardNumber) == null) {
                    // Sign in to SSO only when no refresh token is stored for this card
                    this.toString();
                    if (isCancelled()) {
                        currentTask = null;
                    } else {
                        currentTask = new RewardActivity.SsoSignInTask(guestAuthenticationFields).execute();
                    }
                }
                db.close();

                // A null or registered account goes on to the normal flow; any other account is
                // sent to Enroll.
                if (information == null || information.isRegistered()) {

                    // In the event we had cached values from before, null them.
                    AppUtil.saveStringToPrefs(RewardActivity.this, "loc_printed_card_number", null);
                    AppUtil.saveStringToPrefs(RewardActivity.this, "printed_card_number", null);
                    AppUtil.saveStringToPrefs(RewardActivity.this, "corporate_checkin", null);

                    // Same flag as the first follow-up branch, now checked with true as
                    // validateOloUrl's second argument. A valid URL prepares a WebView that waits
                    // for AuthGrantTask to load the logged-in page.
                    if (getResources().getBoolean(R.bool.is_third_party_sso_enabled)) {
                        // sso logic goes here
                        boolean validThirdPartyUrl = res.getBoolean(R.bool.is_third_party_sso_enabled)
                                && AppUtil.validateOloUrl(
                                RewardActivity.this,
                                true,
                                getResources().getBoolean(R.bool.is_third_party_sso_enabled),
                                getResources().getString(R.string.third_party_sso_loggedin_url),
                                getResources().getString(R.string.third_party_sso_non_loggedin_url),
                                "null",
                                getResources().getString(R.string.third_party_sso_client_id));
                        if (validThirdPartyUrl) {
                            webView = new WebView(RewardActivity.this.getApplicationContext());
                            webView.getSettings().setJavaScriptEnabled(true);
                            webView.getSettings().setDomStorageEnabled(true);
                            // pageLoaded is reset before the client is attached, so the first
                            // onPageFinished of the coming load is the one that triggers the
                            // follow-up.
                            pageLoaded = false;
                            webView.setWebViewClient(new WebViewClient() {


                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    super.onPageFinished(view, url);
                                    // onPageFinished can fire for each page in a redirect chain;
                                    // the flag lets only the first one schedule the Runnable.
                                    if (!pageLoaded) {
                                        pageLoaded = true;
                                        // Waits 2500 ms after the first finished page before
                                        // saving state and moving on. The Handler is built on the
                                        // main thread, so the Runnable runs there.
                                        new Handler().postDelayed(new Runnable() {
                                            public void run() {
                                                if (loadingDialog != null) {
                                                    loadingDialog.dismiss();
                                                    loadingDialog = null;
                                                }
                                                // Saves into the bundle created above, which is what
                                                // the balance screen receives.
                                                webView.saveState(webViewState);

                                                // With the home screen enabled, the user stays here
                                                // and sees the signed-in card's balances. Otherwise
                                                // the balance screen opens with CLEAR_TASK and
                                                // NEW_TASK, which finishes the activities of the
                                                // existing task.
                                                if (RewardActivity.this.getResources().getBoolean(R.bool.is_home_screen_enabled)) {
                                                    List<Balance> balances = information.getRewardBalances();
                                                    AppUtil.sPxAPI.getDefaultCardIndex(RewardActivity.this);
                                                    rewardBalances.clear();
                                                    rewardBalances.addAll(balances);
                                                    rewardListAdapter.notifyDataSetChanged();
                                                } else {
                                                    Intent intent = new Intent(RewardActivity.this, com.jalvivio.client.android.app.activity.Balance.class)
                                                            .putExtra("loadWebview", webViewState)
                                                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    startActivity(intent);
                                                }
                                            }
                                        }, 2500);
                                    }
                                }

                                @SuppressWarnings("deprecation")
                                @Override
                                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                    super.onPageStarted(view, url, favicon);
                                }
                            });

                        } else {
                            // home screen
                            if (RewardActivity.this.getResources().getBoolean(R.bool.is_home_screen_enabled)) {
                                // Without a valid URL there is no WebView step, so the list
                                // refresh or the balance screen happens at once, without the
                                // saved-state extra or task flags.
                                List<Balance> balances = information.getRewardBalances();
                                AppUtil.sPxAPI.getDefaultCardIndex(RewardActivity.this);
                                rewardBalances.clear();
                                rewardBalances.addAll(balances);
                                rewardListAdapter.notifyDataSetChanged();
                            } else {
                                // show balance
                                Intent intent = new Intent(RewardActivity.this, com.jalvivio.client.android.app.activity.Balance.class);
                                startActivity(intent);
                            }
                        }
                    } else {
                        // Mirrors the third-party branch for is_olo_configuration_enabled. Here
                        // the page is loaded by OloTokenTask, which AuthGrantTask starts.
                        if (res.getBoolean(R.bool.is_olo_configuration_enabled)) {
                            boolean validOloUrl = AppUtil.validateOloUrl(
                                    RewardActivity.this,
                                    true,
                                    getResources().getBoolean(R.bool.is_olo_configuration_enabled),
                                    getResources().getString(R.string.olo_loggedin_url),
                                    getResources().getString(R.string.olo_non_loggedin_url),
                                    getResources().getString(R.string.olo_redirect_uri),
                                    getResources().getString(R.string.olo_sso_client_id));
                            if (validOloUrl) {
                                webView = new WebView(RewardActivity.this.getApplicationContext());
                                webView.getSettings().setJavaScriptEnabled(true);
                                webView.getSettings().setDomStorageEnabled(true);
                                pageLoaded = false;
                                // Same one-time delayed handling as the third-party client above.
                                webView.setWebViewClient(new WebViewClient() {


                                    @Override
                                    public void onPageFinished(WebView view, String url) {
                                        super.onPageFinished(view, url);
                                        if (!pageLoaded) {
                                            pageLoaded = true;
                                            new Handler().postDelayed(new Runnable() {
                                                public void run() {
                                                    if (loadingDialog != null) {
                                                        loadingDialog.dismiss();
                                                        loadingDialog = null;
                                                    }
                                                    webView.saveState(webViewState);

                                                    if (RewardActivity.this.getResources().getBoolean(R.bool.is_home_screen_enabled)) {
                                                        List<Balance> balances = information.getRewardBalances();
                                                        AppUtil.sPxAPI.getDefaultCardIndex(RewardActivity.this);
                                                        rewardBalances.clear();
                                                        rewardBalances.addAll(balances);
                                                        rewardListAdapter.notifyDataSetChanged();
                                                    } else {
                                                        Intent intent = new Intent(RewardActivity.this, com.jalvivio.client.android.app.activity.Balance.class)
                                                                .putExtra("loadWebview", webViewState)
                                                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        startActivity(intent);
                                                    }
                                                }
                                            }, 2500);
                                        }
                                    }

                                    @SuppressWarnings("deprecation")
                                    @Override
                                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                        super.onPageStarted(view, url, favicon);
                                    }
                                });

                            } else {
                                // home screen
                                if (RewardActivity.this.getResources().getBoolean(R.bool.is_home_screen_enabled)) {
                                    List<Balance> balances = information.getRewardBalances();
                                    AppUtil.sPxAPI.getDefaultCardIndex(RewardActivity.this);
                                    rewardBalances.clear();
                                    rewardBalances.addAll(balances);
                                    rewardListAdapter.notifyDataSetChanged();
                                } else {
                                    // show balance
                                    Intent intent = new Intent(RewardActivity.this, com.jalvivio.client.android.app.activity.Balance.class);
                                    startActivity(intent);
                                }
                            }
                        } else {
                            // Neither web flow is enabled, so the list is refreshed or the balance
                            // screen opens directly.
                            if (RewardActivity.this.getResources().getBoolean(R.bool.is_home_screen_enabled)) {
                                List<Balance> balances = information.getRewardBalances();
                                AppUtil.sPxAPI.getDefaultCardIndex(RewardActivity.this);
                                rewardBalances.clear();
                                rewardBalances.addAll(balances);
                                rewardListAdapter.notifyDataSetChanged();
                            } else {
                                // show balance
                                Intent intent = new Intent(RewardActivity.this, com.jalvivio.client.android.app.activity.Balance.class);
                                startActivity(intent);
                            }
                        }
                    }
                } else {
                    // Accounts that are not registered go to enrollment.
                    Intent intent = new Intent(RewardActivity.this, Enroll.class);
                    startActivity(intent);
                }

            }


            // Runs after the branches above, so currentTask ends null even when a follow-up task
            // was just stored in it.
            currentTask = null;
        }

        /**
         * Returns the AccountInformation from signInWithExistingCard, the exception as a value on
         * failure, or null when cancelled.
         */
        private Object signInWithCard() {
            if (this.isCancelled()) {
                return null;
            }
            try {
                return AppUtil.sPxAPI.signInWithExistingCard(RewardActivity.this, cardNumber);
            } catch (Exception e) {
                return e;
            }
        }
    }

    /**
     * Requests an auth grant for the given client credentials, then continues the web sign-in. For
     * third-party SSO it loads the logged-in URL with the card's refresh token; otherwise it
     * starts OloTokenTask. Only whether the grant is non-null matters here.
     */
    private final class AuthGrantTask extends AsyncTask<Void, Void, Object> {

        String clientId, clientSecret;
        JSONObject authGrant = null;

        AuthGrantTask(String clientId, String clientSecret) {
            this.clientId = clientId;
            this.clientSecret = clientSecret;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (!AppUtil.isConnected(RewardActivity.this)) {
                AppUtil.notConnectedToast(RewardActivity.this);
                cancel(true);
                return;
            }

            // loadingDialog lives on the activity so that the WebView callback or a later failure
            // branch can close it. A dialog that is already open is reused rather than stacked.
            if (RewardActivity.this.loadingDialog == null) {

                RewardActivity.this.loadingDialog = AppUtil.showProgressDialog(RewardActivity.this, R.string.loading_title_label, R.string.loading_title_label, AuthGrantTask.this);
                RewardActivity.this.loadingDialog.setCanceledOnTouchOutside(false);
                RewardActivity.this.loadingDialog.setCancelable(false);

                RewardActivity.this.loadingDialog.show();
            }
        }

        @Override
        public Object doInBackground(Void... params) {
            try {

                authGrant = AppUtil.sPxAPI.requestAuthGrant(RewardActivity.this.getApplicationContext(), this.clientId, this.clientSecret);


                // Toasts must be shown from the main thread, so this one is posted there with
                // runOnUiThread.
                runOnUiThread(() -> Toast.makeText(getApplicationContext(), "getClientID" + this.clientId, Toast.LENGTH_LONG).show());

            } catch (Resources.NotFoundException e1) {
                e1.printStackTrace();
            } catch (PxException e) {
                return e;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return authGrant;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (RewardActivity.this.loadingDialog != null) {
                RewardActivity.this.loadingDialog.dismiss();
                RewardActivity.this.loadingDialog = null;
            }
            currentTask = null;
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);
            // Cleared first, so an OloTokenTask started below stores itself afterwards and stays
            // referenced.
            currentTask = null;
            // After a PxException authGrant is null, so the final else branch also runs; its null
            // check turns the second dismiss into a no-op.
            if (object instanceof PxException) {
                // handle error condition
                if (RewardActivity.this.loadingDialog != null) {
                    RewardActivity.this.loadingDialog.dismiss();
                    RewardActivity.this.loadingDialog = null;
                }
                Toast.makeText(RewardActivity.this.getApplicationContext(), ((PxException) object).getMessage(), Toast.LENGTH_SHORT).show();

            }

            if (authGrant != null) {

                if (getResources().getBoolean(R.bool.is_third_party_sso_enabled)) {
                    // URL to load when the user has logged in.
                    PxDatabase db = new PxDatabase(RewardActivity.this.getApplicationContext());

                    // The token is looked up for the card the API object currently holds. If none
                    // is stored, the dialog closes and no page is loaded.
                    String refreshToken = db.getThirdPartyRefreshToken(AppUtil.sPxAPI.getCardNumber());
                    if (refreshToken == null) {
                        if (RewardActivity.this.loadingDialog != null) {
                            RewardActivity.this.loadingDialog.dismiss();
                            RewardActivity.this.loadingDialog = null;
                        }
                        return;
                    }

                    // Replaces every XXX in the URL, matched case-insensitively, with the token.
                    // quoteReplacement makes $ and backslash copy literally; a token containing $1
                    // would otherwise be read as a group reference and throw.
                    String finalLoggedInUrl = getResources().getString(R.string.third_party_sso_loggedin_url).replaceAll("(?i)XXX", Matcher.quoteReplacement(refreshToken));

                    // Loads into the WebView prepared by CardSignInTask. Its onPageFinished closes
                    // loadingDialog, so the dialog stays up until then.
                    webView.loadUrl(finalLoggedInUrl);
                } else {
                    // On the non-third-party path the next step is an access token; storing the
                    // new task keeps currentTask non-null.
                    currentTask = new OloTokenTask(getResources().getString(R.string.olo_sso_client_id),
                            getResources().getString(R.string.olo_sso_client_secret)).execute();
                }
            } else {
                if (RewardActivity.this.loadingDialog != null) {
                    RewardActivity.this.loadingDialog.dismiss();
                    RewardActivity.this.loadingDialog = null;
                }
            }
        }
    }

    /**
     * Gets an access token for the given client credentials and stores it through
     * AppUtil.updateOloAccessToken. It then loads olo_loggedin_url in the shared webView with the
     * token in an extra request header.
     */
    private final class OloTokenTask extends AsyncTask<Void, Void, Object> {

        String clientId, clientSecret;
        String redirectUri;
        /**
         * Set in onPreExecute by the server_key lookup; null if no server entry matches.
         */
        String templateCode;

        String accessToken = null;

        /**
         * Reads the redirect URI at construction, on the main thread.
         */
        public OloTokenTask(String clientId, String clientSecret) {
            this.clientId = clientId;
            this.clientSecret = clientSecret;

            Resources res = getResources();
            redirectUri = res.getString(R.string.olo_redirect_uri);
        }

        /**
         * Override this method to perform a computation on a background thread. The
         * specified parameters are the parameters passed to {@link #execute}
         * by the caller of this task.
         * <p/>
         * This will normally run on a background thread. But to better
         * support testing frameworks, it is recommended that this also tolerates
         * direct execution on the foreground thread, as part of the {@link #execute} call.
         * <p/>
         * This method can call {@link #publishProgress} to publish updates
         * on the UI thread.
         *
         * @param voids The parameters of the task.
         * @return A result, defined by the subclass of this task.
         * @see #onPreExecute()
         * @see #onPostExecute
         * @see #publishProgress
         */
        @Override
        protected Object doInBackground(Void... voids) {
            // A PxException is returned for display. Any other failure is swallowed and
            // accessToken, still null, is returned, which onPostExecute handles by only closing
            // the dialog.
            try {

                accessToken = AppUtil.sPxAPI.oloSSOAccessToken(RewardActivity.this, clientId, clientSecret, redirectUri, templateCode);
            } catch (PxException e) {
                return e;
            } catch (Exception e) {
                this.toString();
            }
            return accessToken;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (!AppUtil.isConnected(RewardActivity.this)) {
                AppUtil.notConnectedToast(RewardActivity.this);
                cancel(true);
                return;
            }

            // Same server_key to template mapping as in SsoSignInTask.onPreExecute.
            SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(RewardActivity.this);
            String serverUrlKey = sh.getString("server_key", getString(R.string.server_selection_default));
            String[] templateCodes = getResources().getStringArray(R.array.card_template_code);
            String[] urlKeys = getResources().getStringArray(R.array.server_url);

            if (serverUrlKey.equals(urlKeys[0])) {
                templateCode = templateCodes[0];
            } else if (serverUrlKey.equals(urlKeys[1])) {
                templateCode = templateCodes[1];
            } else if (serverUrlKey.equals(urlKeys[2])) {
                templateCode = templateCodes[2];
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // The dialog to close depends on the design: validSelectionDialog when gifAvailable
            // and design1Enabled are both true, otherwise the activity-level progressDialog.
            // loadingDialog from AuthGrantTask is not touched here.
            if(gifAvailable && design1Enabled){
                if (validSelectionDialog != null && validSelectionDialog.isShowing()) {
                    validSelectionDialog.dismiss();
                    validSelectionDialog = null;
                }
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
            currentTask = null;
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);
            currentTask = null;
            // There are three outcomes. A PxException closes the dialog and shows a toast. A token
            // is saved and sent with the logged-in URL. Anything else only closes the dialog.
            if (object instanceof PxException) {
                if(gifAvailable && design1Enabled){
                    if (validSelectionDialog != null && validSelectionDialog.isShowing()) {
                        validSelectionDialog.dismiss();
                        validSelectionDialog = null;
                    }
                } else {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
                Toast.makeText(getApplicationContext(), ((PxException) object).getMessage(), Toast.LENGTH_SHORT).show();

            } else if (accessToken != null) {
                AppUtil.updateOloAccessToken(RewardActivity.this, accessToken);

                // The header goes with this load request; the WebView's onPageFinished then runs
                // the delayed follow-up that CardSignInTask set up.
                Map<String, String> extraHeaders = new HashMap<String, String>();
                extraHeaders.put("X-Olo-ExternalToken", accessToken);
                webView.loadUrl(getResources().getString(R.string.olo_loggedin_url), extraHeaders);
            } else {
                if (gifAvailable && design1Enabled) {
                    if (validSelectionDialog != null && validSelectionDialog.isShowing()) {
                        validSelectionDialog.dismiss();
                        validSelectionDialog = null;
                    }
                } else {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
            }
        }
    }

}
