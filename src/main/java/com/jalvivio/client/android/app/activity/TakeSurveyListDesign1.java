/*
 * Shows a survey one question per page in a view pager whose tab strip ignores touches, so pages
 * change only through the continue button and the back key. setupFragments builds one fragment per
 * question from the intent's survey details. navigateToSignIn then relabels the button as submit
 * on the last page or for a single question, and as continue otherwise. When the label reads
 * submit, a tap collects an answer from each fragment into a list. A background task posts that
 * list and opens either an error screen or a success screen. The adapter, the pager and the survey
 * details are shared by all of these steps.
 */
package com.jalvivio.client.android.app.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalvivio.client.android.api.ChoiceItems;
import com.jalvivio.client.android.api.Message;
import com.jalvivio.client.android.api.Questions;
import com.jalvivio.client.android.api.SelectedItem;
import com.jalvivio.client.android.api.SurveyAnswers;
import com.jalvivio.client.android.api.SurveyDetails;
import com.jalvivio.client.android.api.exception.PxException;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.adapters.PromotionalAdapter;
import com.jalvivio.client.android.app.common.OnUpdateSurveyContinueButtonUIListener;
import com.jalvivio.client.android.app.fragments.MultiChoiceFragment;
import com.jalvivio.client.android.app.fragments.OpenResponseFragment;
import com.jalvivio.client.android.app.fragments.RatingScaleFragment;
import com.jalvivio.client.android.app.fragments.SingleChoiceFragment;
import com.jalvivio.client.android.app.util.AppUtil;
import com.jalvivio.client.android.app.util.NonScrollViewPager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TakeSurveyListDesign1 extends DrawerActivity
        implements OnUpdateSurveyContinueButtonUIListener
{

    /**
     * Read from the "surveyMessage" extra and handed to every question fragment. Its code is saved
     * to preferences on each back press.
     */
    private Message message;
    /**
     * Replaced by the "surveyDetails" extra. Its question list decides the pages, and its code and
     * title are used by the submit task.
     */
    public SurveyDetails surveyDetails;
    NonScrollViewPager pager;
    PromotionalAdapter adapter;
    private TabLayout tabLayout;
    String screen;
    Button continueButton;
    SparseBooleanArray checkedItems;

    InputStream secondaryFontStream, headerFontStream, primaryFontStream;
    private Typeface headerTypeface, primaryTypeface, secondaryTypeface;
    AsyncTask<?, ?, ?> submitTask = null;
    int tabIndex = 0;
    int lastPosition = -1;
    int questionCount = 0;
    int answerCount = 0;
    private ProgressDialog progressDialog;

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated with no parent, which is why InflateParams is suppressed. The
        // view is added to frameLayout at index 0 below.
        LayoutInflater inflater = (LayoutInflater)
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        assert inflater != null;
        View view = inflater.inflate(R.layout.survey_view_pager_layout, null, false);
        Intent intent = getIntent();
        // Uses the "title" extra when present and falls back to the design-specific title string.
        if (intent.getStringExtra("title") != null) {
            titleTextView.setText(intent.getStringExtra("title"));
        } else {
            titleTextView.setText(getResources().getString(R.string.survey_page_title_design1));
        }

        pager = view.findViewById(R.id.pager);
        tabLayout = view.findViewById(R.id.tablayout);
        frameLayout.addView(view, 0);

        // Hides the drawer icon and locks the drawer closed, so the home button is the only way
        // out besides back.
        btn_drawerIcon.setVisibility(View.GONE);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        homeButton.setVisibility(View.VISIBLE);

        if (getActionBar() != null) {
            getActionBar().setBackgroundDrawable(new ColorDrawable
                    (getResources().getColor(R.color.transparent_color)));
        }

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets the inherited currentPosition to -1 before leaving for the home screen.
                currentPosition = -1;
                AppUtil.navigateHomeScreen(TakeSurveyListDesign1.this);
            }
        });

        continueButton = view.findViewById(R.id.surveyContinueButton);
        // These defaults only stand if getIntent() returns null; otherwise the extras overwrite
        // all three.
        surveyDetails = new SurveyDetails();
        message = new Message();
        checkedItems = new SparseBooleanArray();
        if (getIntent() != null) {
            surveyDetails = (SurveyDetails) getIntent().getSerializableExtra("surveyDetails");
            message = (Message) getIntent().getSerializableExtra("surveyMessage");
            screen = getIntent().getStringExtra("screen");
        }
        // Must run before setupWithViewPager and navigateToSignIn, because both read the adapter
        // it creates.
        setupFragments();

        // Creates one tab per adapter page. applyTabMargins needs these tab views to exist.
        tabLayout.setupWithViewPager(pager);

        applyTabMargins();
        // With a single question the tab strip is hidden. The margin code further down checks this
        // GONE state to move the pager up.
        if (surveyDetails.getQuestions().size() == 1) {
            tabLayout.setVisibility(View.GONE);
        }
        // Sets the first label. For example, a one-question survey shows submit at once.
        navigateToSignIn();

        // Tabs swallow touches; pages only change through the continue button
        final LinearLayout tablayout = (LinearLayout) tabLayout.getChildAt(0);
        for(int i=0; i< tablayout.getChildCount(); i++){
            // Returning true consumes every touch, so tapping a tab never selects it.
            tablayout.getChildAt(i).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return  true;
                }
            });
        }


        continueButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The button's own label acts as the mode switch. Submit text means collect and
                // send, and any other text means advance one page. The comparison ignores case.
                if (continueButton.getText().toString().equalsIgnoreCase(getString(R.string.submit_button))) {
                    List<SurveyAnswers> surveyAnswers = new ArrayList<>();
                    Fragment currentView;
                    List<SelectedItem> selectedItems;
                    // Walks the fragments in page order and builds one SurveyAnswers for each.
                    // Fragments without a usable answer are skipped by continue, so the list can
                    // be shorter than the question count.
                    for (Fragment fragment : adapter.getAllFragment()) {
                        currentView = fragment;
                        SurveyAnswers answers = new SurveyAnswers();
                        if (currentView instanceof SingleChoiceFragment) {
                            selectedItems = new ArrayList<>();
                            SingleChoiceFragment singleChoiceFragment = (SingleChoiceFragment) currentView;
                            Questions questions = singleChoiceFragment.getQuestions();
                            ChoiceItems choiceItems = singleChoiceFragment.getSelectedChoiceItem();
                            if (questions != null && choiceItems != null) {
                                // An "N/A" choice on a question that allows it marks the answer
                                // not applicable and sends no items. Any other choice becomes a
                                // single SelectedItem.
                                if (questions.isNotApplicableAllowed() && choiceItems.getValue().equals("N/A")) {
                                    answers.setNotApplicable(true);
                                }
                                else {
                                    SelectedItem item = new SelectedItem();
                                    item.setCode(choiceItems.getCode());
                                    item.setValue(choiceItems.getValue());
                                    item.setLabel(choiceItems.getLabel());
                                    selectedItems.add(item);
                                }
                                answers.setQuestionCode(questions.getCode());
                                // Selected items are attached only when the answer is not marked
                                // not applicable.
                                if (!answers.isNotApplicable())
                                    answers.setSelectedItems(selectedItems);                            }
                            else {
                                continue;
                            }
                        }
                        else if (currentView instanceof MultiChoiceFragment) {
                            selectedItems = new ArrayList<>();
                            MultiChoiceFragment multiChoiceFragment = (MultiChoiceFragment) currentView;
                            List<ChoiceItems> choiceItems = multiChoiceFragment.getSelectedItem();
                            Questions questions = multiChoiceFragment.getQuestions();
                            // A null or empty selection skips the question entirely.
                            if(questions != null && choiceItems != null && !choiceItems.isEmpty()) {

                                for (int i = 0; i < choiceItems.size(); i++) {
                                    ChoiceItems items = choiceItems.get(i);
                                    SelectedItem item = new SelectedItem();
                                    item.setCode(items.getCode());
                                    item.setValue(items.getValue());
                                    item.setLabel(items.getLabel());
                                    selectedItems.add(item);
                                }
                                answers.setQuestionCode(questions.getCode());
                                answers.setSelectedItems(selectedItems);
                            }
                            else {
                                continue;
                            }
                        }
                        else if (currentView instanceof OpenResponseFragment) {
                            OpenResponseFragment openResponseFragment = (OpenResponseFragment) currentView;
                            Questions questions = openResponseFragment.getQuestions();
                            String text = openResponseFragment.getOpenResponseString();
                            // TextUtils.isEmpty is true for both null and "", so blank open
                            // responses are not sent.
                            if (questions != null && !TextUtils.isEmpty(text)) {
                                answers.setQuestionCode(questions.getCode());
                                answers.setText(text);
                            }
                            else {
                                continue;
                            }
                        }

                        else if (currentView instanceof RatingScaleFragment) {
                            RatingScaleFragment ratingScaleFragment = (RatingScaleFragment) currentView;
                            Questions questions = ratingScaleFragment.getQuestions();
                            // The rating is rounded with Math.round and compared as text with each
                            // item's value. For example, 3.6 becomes "4" and 2.5 becomes "3", and
                            // every item whose value equals that string is selected.
                            float ratingValue = ratingScaleFragment.getRatingValue();
                            answers.setQuestionCode(questions.getCode());
                            selectedItems = new ArrayList<>();

                            // When the question allows N/A, the answer is marked not applicable
                            // without reading the rating, and the empty list is attached.
                            if (questions.isNotApplicableAllowed()) {
                                answers.setNotApplicable(true);
                            } else {
                                for (int i = 0; i < questions.getItems().size(); i++) {
                                    ChoiceItems items = (ChoiceItems) questions.getItems().get(i);
                                    SelectedItem item = new SelectedItem();
                                    String roundOffvalue = String.valueOf(Math.round(ratingValue));

                                    if(items.getValue().equals(roundOffvalue)){
                                        item.setCode(items.getCode());
                                        item.setValue(items.getValue());
                                        selectedItems.add(item);
                                    }

                                }
                            }
                            answers.setSelectedItems(selectedItems);

                        }
                        surveyAnswers.add(answers);
                    }

                    // Nothing is sent when no fragment produced an answer. The tap then has no
                    // effect.
                    if (!surveyAnswers.isEmpty()) {
                        SubmitSurveyTask surveyTask = new SubmitSurveyTask(surveyAnswers);
                        // THREAD_POOL_EXECUTOR runs the task alongside other AsyncTasks instead of
                        // on the default serial executor.
                        surveyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
                else {
                    // Moves one page forward with smooth scrolling. The relabel has to follow, so
                    // that reaching the last page turns the button into submit.
                    pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                    navigateToSignIn();
                }
            }

        });

        // Layout adjustment
        int _5dp = (int) (width * 0.0153);
        // The line above and this one scale sizes from the screen. With width 1080, _5dp is 16,
        // and with height 1920, _2dp is 17 (1920 × 0.0089 = 17.088, truncated).
        int _2dp = (int) (height * 0.0089);

        // With tabs hidden, the pager's top margin of _2dp × 14 (238 for a height of 1920) takes
        // the place of the strip.
        if (tabLayout.getVisibility() == View.GONE) {
            RelativeLayout.LayoutParams pgrLayout = (RelativeLayout.LayoutParams) pager.getLayoutParams();
            pgrLayout.setMargins(0, _2dp * 14, 0, 0);
            pager.setLayoutParams(pgrLayout);
        }

        RelativeLayout.LayoutParams tabLayoutParam = (RelativeLayout.LayoutParams) tabLayout.getLayoutParams();
        // With the example sizes this gives side margins of 80, a top margin of 204 and a bottom
        // margin of 34.
        tabLayoutParam.setMargins(_5dp * 5, _2dp * 12, _5dp * 5, _2dp * 2);
        tabLayout.setLayoutParams(tabLayoutParam);

        String fontName = getResources().getString(R.string.header_font);
        String font_secondary = getResources().getString(R.string.primary_font);
        String font_primary = getResources().getString(R.string.secondary_font);
        AssetManager assetManager = getResources().getAssets();

        // Each font loads only when its resource string is non-empty. The asset is opened and
        // closed just to confirm it exists, and any failure is printed, leaving the default font.
        if (!TextUtils.isEmpty(font_secondary)) {
            try {
                primaryFontStream = assetManager.open(font_secondary);
                if (primaryFontStream != null) {
                    primaryFontStream.close();
                    primaryTypeface = Typeface.createFromAsset(getAssets(), font_secondary);

                    if(isOloEnabled)
                        this.titleTextView.setTypeface(this.headerTypeface);
                    else
                        this.titleTextView.setTypeface(primaryTypeface);

                    // Whatever the branch above chose, the title ends with primaryTypeface here.
                    // Only the header block below can replace it.
                    this.titleTextView.setTypeface(this.primaryTypeface);
                    this.continueButton.setTypeface(this.primaryTypeface);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(font_primary)) {
            try {
                this.secondaryFontStream = assetManager.open(font_primary);
                if (this.secondaryFontStream != null) {
                    this.secondaryFontStream.close();
                    this.secondaryTypeface = Typeface.createFromAsset(getAssets(), font_primary);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs last, so when isOloEnabled and the header font loads, the title ends up with the
        // header typeface.
        if (isOloEnabled && !TextUtils.isEmpty(fontName)) {

            try {
                this.headerFontStream = assetManager.open(fontName);
                if (this.headerFontStream != null) {
                    this.headerFontStream.close();
                    this.headerTypeface = Typeface.createFromAsset(getAssets(), fontName);
                    this.titleTextView.setTypeface(this.headerTypeface);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Shows submit when the pager sits on the last adapter page or the survey has one question.
     * For example, with 3 pages and index 2 it shows submit, and with index 1 it shows continue.
     * Needs the adapter set by setupFragments.
     */
    final void navigateToSignIn() {
        if (surveyDetails != null && surveyDetails.getQuestions() != null) {
            if ((pager.getCurrentItem() == adapter.getCount() - 1) || surveyDetails.getQuestions().size() == 1)
                continueButton.setText(getString(R.string.submit_button));
            else
                continueButton.setText(getString(R.string.continue_survey_text));
        }
    }

    /**
     * Tab views are the children of the tab layout's first child. Each gets a 10-pixel right
     * margin, and requestLayout makes the change take effect.
     */
    private void applyTabMargins() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            View tab = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i);

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)
                    tab.getLayoutParams();
            params.setMargins(0, 0, 10, 0);
            tab.requestLayout();
        }
    }

    /**
     * Maps each question type string to a fragment class. A type outside the four listed gets no
     * page, so the page count can be smaller than the question count. Every fragment receives the
     * survey, the message, its question and the screen size.
     */
    private void setupFragments() {
        if (surveyDetails != null && surveyDetails.getQuestions() != null) {
            adapter = new PromotionalAdapter(getSupportFragmentManager(), this);
            for (Questions questions : surveyDetails.getQuestions()) {
                if (questions.getQuestionType().equals("SINGLE_SELECT")) {
                    adapter.addFragment(SingleChoiceFragment.newInstance(surveyDetails, message,
                            questions, width, height), "");
                } else if (questions.getQuestionType().equals("MULTI_SELECT")) {
                    adapter.addFragment(MultiChoiceFragment.newInstance(surveyDetails, message,
                            questions, width, height), "");
                } else if (questions.getQuestionType().equals("OPEN_RESPONSE")) {
                    adapter.addFragment(OpenResponseFragment.newInstance(surveyDetails, message,
                            questions, width, height), "");
                } else if (questions.getQuestionType().equals("SCALE")) {
                    adapter.addFragment(RatingScaleFragment.newInstance(surveyDetails, message,
                            questions, width, height), "");
                }
            }
            pager.setAdapter(adapter);
        }
    }

    public Fragment getCurrentFragment() {
        return adapter.getItem(pager.getCurrentItem());
    }

    @Override
    public void onBackPressed() {
        // On the first page the default back behaviour leaves the activity. Otherwise it steps
        // back one page and relabels, since leaving the last page must turn submit back into
        // continue.
        if (pager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            pager.setCurrentItem(pager.getCurrentItem() - 1);
            navigateToSignIn();
        }
        // Runs after either branch, so the message code is stored on every back press, including
        // the one that leaves.
        AppUtil.saveStringToPrefs(getApplicationContext(), "surveyMessageCode",
                String.valueOf(message.getCode()));
    }


    @Override
    public void onUpdateButton(boolean hasText) {
        // The listener callback's flag directly controls whether the continue button can be
        // tapped.
        continueButton.setEnabled(hasText);
    }

    /**
     * Shows a dialog in onPreExecute, or cancels when offline, then submits in the background.
     * onPostExecute or onCancelled dismisses the dialog, and onPostExecute also picks the next
     * screen.
     */
    private final class SubmitSurveyTask extends AsyncTask<Void, Void, Object> {

        private List<SurveyAnswers> answers;
        JSONObject response = null;

        public SubmitSurveyTask(List<SurveyAnswers> answers){
            this.answers = answers;
        }

        /**
         * Returns the JSON response, a PxException or any other Exception. A JSONException is only
         * printed, and then response is returned, which is null unless the call had already set
         * it.
         */
        private Object submit() {
            try {
                response = AppUtil.sPxAPI.submitSurvey(getApplicationContext(), String.valueOf(surveyDetails.getCode()), this.answers);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (PxException pe) {
                return pe;
            } catch (Exception e) {
                e.printStackTrace();
                return e;
            }
            return response;
        }

        @Override
        protected Object doInBackground(Void... params) {
            return submit();
        }

        @Override
        protected void onPostExecute(Object s) {
            super.onPostExecute(s);
            submitTask = null;
            // Dismisses whichever dialog onPreExecute showed, chosen by the same two flags.
            if(isDesign1Resource && isGifAvailable){
                validSelectionDialog.dismiss();
            } else {
                progressDialog.dismiss();
            }

            // Any exception or a null result leads to the error screen. A response goes to the
            // success screen.
            if (s == null || s instanceof Exception) {
                Intent intent = new Intent(TakeSurveyListDesign1.this, SurveyErrorDesign1.class);
                intent.putExtra("surveyTitle", surveyDetails.getTitle());
                startActivity(intent);
            }
            else{
                // Scaled from the screen height. For example, a height of 1920 gives 17.
                int dp_10 = (int)(screenHeight*0.0089);
                Intent intent = new Intent(TakeSurveyListDesign1.this, ReferFriendSuccessScreen.class);
                intent.putExtra("screenwidth", screenWidth);
                intent.putExtra("topbottomspace", dp_10);
                intent.putExtra("screen", "survey");
                // The second put uses the same key, so it replaces "survey" with the screen value
                // read from the intent in onCreate.
                intent.putExtra("screen", screen);
                startActivity(intent);
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cancelling before doInBackground starts means onCancelled runs instead of
            // onPostExecute, so no result screen opens.
            if (!AppUtil.isConnected(TakeSurveyListDesign1.this)) {
                AppUtil.showToast(TakeSurveyListDesign1.this, getResources().getString(R.string.not_connected), true);
                cancel(true);
            } else {
                if(isDesign1Resource && isGifAvailable){
                    validSelectionDialog.show();
                } else {
                    // A non-cancelable dialog that stays up until onPostExecute or onCancelled
                    // dismisses it.
                    progressDialog = new ProgressDialog(TakeSurveyListDesign1.this);
                    progressDialog.setTitle("Please Wait");
                    progressDialog.setMessage("Loading...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }

            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            submitTask = null;
            if(isDesign1Resource && isGifAvailable){
                validSelectionDialog.dismiss();
            } else {
                // progressDialog is created only in onPreExecute's connected branch. When the
                // task was cancelled there for lack of connection, it can still be null.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }
    }


}
