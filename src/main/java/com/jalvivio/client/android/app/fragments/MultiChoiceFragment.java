/*
 * Shows one multi-choice survey question as a page and keeps the host activity's continue button
 * in step with the user's picks. newInstance puts the survey, message and question into the
 * arguments bundle and stores the screen size in static fields; onCreateView reads them back,
 * binds the views, sizes margins from the screen and loads fonts from assets. showQuestion shows
 * only the multi-select block and binds the choices adapter. Item clicks, the adapter's callback
 * and setMenuVisibility all decide whether continue should be enabled. Every decision goes through
 * updateSurveyContinueButtonUIListener, which forwards it only while this fragment is the
 * activity's current page.
 */
package com.jalvivio.client.android.app.fragments;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvivio.client.android.api.ChoiceItems;
import com.jalvivio.client.android.api.Message;
import com.jalvivio.client.android.api.Questions;
import com.jalvivio.client.android.api.SurveyAnswers;
import com.jalvivio.client.android.api.SurveyDetails;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.activity.TakeSurveyListDesign1;
import com.jalvivio.client.android.app.adapters.SurveyMultiChoicesAdapterDesign1;
import com.jalvivio.client.android.app.common.OnUpdateSurveyContinueButtonUIListener;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MultiChoiceFragment extends Fragment {

    /**
     * Built once, on the first showQuestion call with a question, and kept for the fragment's
     * lifetime. A recreated view rebinds the same adapter, so earlier picks survive.
     */
    SurveyMultiChoicesAdapterDesign1 adapter;
    List<String> pendingLabels = new ArrayList<String>();
    private Button continueButton;
    int currentIndex = 0;
    private Message surveyMessage;
    /**
     * Static, so every instance shares the values from the latest newInstance call. If newInstance
     * has not run in this process they are 0, and every margin computed in onCreateView is 0.
     */
    private static int screenWidth;
    private static int screenHeight;
    private LinearLayout singleSelectionLayout;
    private LinearLayout multiSelectionLayout;
    private LinearLayout ratingUsersLayout;
    private LinearLayout openResponseLayout;
    private EditText openResponseEdit;
    private TextView questionTitle;
    private Questions currentQuestion;
    public SurveyDetails surveyDetails;
    private ViewPager pager;
    private ViewGroup pagesContainer;
    private TextView questionNumber;
    InputStream headerFontStream;
    InputStream primaryFontStream;
    InputStream secondaryFontStream;
    private Typeface headerTypeface;
    private Typeface primaryTypeface;
    private Typeface secondaryTypeface;
    private boolean navigationDrawerEnabled;
    /**
     * Set in onAttach and cleared in onDestroyView; updates are dropped while it is null.
     */
    private OnUpdateSurveyContinueButtonUIListener continueListener;

    private ListView singleSelectList;
    private ListView multiSelectList;
    /**
     * These are static and shared by every instance. singleChecked is replaced with an empty array
     * on each onCreateView, and checked is overwritten by each item click.
     */
    public static SparseBooleanArray singleChecked;
    public static SparseBooleanArray multiChecked;
    public static SparseBooleanArray checked;
    int questionCount;
    public List<SurveyAnswers> surveyList;
    int selectedIndex = -1;
    int counterF = 0;
    int counterG = 0;

    /**
     * Shows the multi-select block, hides the other three answer blocks and sets a scrollable
     * title.
     */
    private void showQuestion(Questions question) {
        multiSelectionLayout.setVisibility(View.VISIBLE);
        singleSelectionLayout.setVisibility(View.GONE);
        ratingUsersLayout.setVisibility(View.GONE);
        openResponseLayout.setVisibility(View.GONE);
        questionTitle.setText(question.getTitle());
        questionTitle.setMovementMethod(new ScrollingMovementMethod());
        if (adapter == null) {
            adapter = new SurveyMultiChoicesAdapterDesign1(getActivity(), question, new OnMultiSelectItemListener() {

                @Override
                public void onSelectItem(boolean isEnabled) {

                    // A required question enables continue only when the adapter reports a usable
                    // selection. An optional question always enables it.
                    if (question.isRequired()) {
                        updateSurveyContinueButtonUIListener(isEnabled);
                    } else {
                        updateSurveyContinueButtonUIListener(true);
                    }
                }

            });
            multiSelectList.setAdapter(adapter);
        } else {
            // The adapter already exists, so it is reattached to the possibly new ListView and
            // refreshed rather than rebuilt.
            multiSelectList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only the three objects go into the bundle. Screen size goes into static fields, so it does
     * not survive process death the way the arguments do.
     */
    public static MultiChoiceFragment newInstance(SurveyDetails surveyDetails, Message surveyMessage, Questions currentQuestion, int screenWidth, int screenHeight) {
        MultiChoiceFragment multiChoiceFragment = new MultiChoiceFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("surveyDetails", surveyDetails);
        bundle.putSerializable("surveyMessage", surveyMessage);
        bundle.putSerializable("surveyQuestion", currentQuestion);
        multiChoiceFragment.setArguments(bundle);
        MultiChoiceFragment.screenWidth = screenWidth;
        MultiChoiceFragment.screenHeight = screenHeight;
        return multiChoiceFragment;
    }

    public Questions getQuestions() {
        return currentQuestion;
    }

    /**
     * The adapter is null until showQuestion has run with a non-null question, so callers must
     * check that first, as setMenuVisibility does.
     */
    public List<ChoiceItems> getSelectedItem() {

        return adapter.getSelectedItem();
    }

    /**
     * Stores the list's checked positions in the shared static array and redraws the rows. Any
     * checked row enables continue. No checked rows disables it only for a required question, and
     * otherwise leaves the button as it was.
     */
    private final class SelectionClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MultiChoiceFragment.checked = multiSelectList.getCheckedItemPositions();
            adapter.notifyDataSetChanged();
            if (multiSelectList.getCheckedItemCount() > 0) {
                updateSurveyContinueButtonUIListener(true);
            } else {
                if (currentQuestion.isRequired()) {
                    updateSurveyContinueButtonUIListener(false);
                }
            }
        }

    }

    public MultiChoiceFragment() {
        // Required empty public constructor
    }

    /**
     * Callback the adapter uses to report whether the current selection should enable continue.
     */
    public interface OnMultiSelectItemListener {

        void onSelectItem(boolean isEnabled);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {

            // The context must be a TakeSurveyListDesign1 that implements the listener; any other
            // host fails the attach with a ClassCastException.
            continueListener = (OnUpdateSurveyContinueButtonUIListener) ((TakeSurveyListDesign1) context);

        } catch (ClassCastException exception) {
            exception.printStackTrace();
            throw new ClassCastException("Class does not implemented OnUpdateSurveyContinueButtonUIListener");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_survey_questions_layout_design1, container, false);

        // The question is read before showQuestion, which needs it to pick the layout and build
        // the adapter.
        if (getArguments() != null) {
            currentQuestion = (Questions) getArguments().getSerializable("surveyQuestion");
        }

        //Single Selection
        singleSelectionLayout = (LinearLayout) view.findViewById(R.id.llSingleSelection);
        multiSelectionLayout = (LinearLayout) view.findViewById(R.id.llMultiSelection);
        ratingUsersLayout = (LinearLayout) view.findViewById(R.id.llRatingUsers);
        openResponseLayout = (LinearLayout) view.findViewById(R.id.llOPenResponse);

        singleSelectList = (ListView) view.findViewById(R.id.lvSingleSelect);
        multiSelectList = (ListView) view.findViewById(R.id.lvMultiSelect);
        openResponseEdit = (EditText) view.findViewById(R.id.etOpenResponse);
        questionTitle = (TextView) view.findViewById(R.id.txtQuestion);

        questionNumber = (TextView) view.findViewById(R.id.tvQuestionNo);
        pager = (ViewPager) view.findViewById(R.id.pager);
        pagesContainer = (ViewGroup) view.findViewById(R.id.pagesContainer);
        // Empty defaults, replaced below whenever arguments are present.
        surveyDetails = new SurveyDetails();
        surveyMessage = new Message();
        surveyList = new ArrayList<SurveyAnswers>();

        singleChecked = new SparseBooleanArray();

        if (getArguments() != null) {
            surveyDetails = (SurveyDetails) getArguments().getSerializable("surveyDetails");
            surveyMessage = (Message) getArguments().getSerializable("surveyMessage");

        }

        // Multiple-choice mode is set before showQuestion binds the adapter, so checked positions
        // are tracked from the first click.
        multiSelectList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        questionCount = surveyDetails.getQuestions().size();
        if (currentQuestion != null) {
            showQuestion(currentQuestion);
        } else {
            // With no question there is nothing to answer, so continue is enabled straight away.
            updateSurveyContinueButtonUIListener(true);
        }

        //Calculation of 5 padding according to device screen size
        double paddingPercentageWidth = 0.0153;
        double paddingPercentageHeight = 0.0089;
        // Base margin units scale with the screen. For 1080x1920, left is (int)16.524 = 16 and top
        // is (int)17.088 = 17.
        int leftMargin = (int) (screenWidth * paddingPercentageWidth);
        int topMargin = (int) (screenHeight * paddingPercentageHeight);

        //QuestionNumber padding layout
        LinearLayout.LayoutParams questionNumberParam = (LinearLayout.LayoutParams) questionNumber.getLayoutParams();
        // Question number gets 5 units at the sides and on top, for example 80, 85, 80 and 0
        // pixels at 1080x1920.
        questionNumberParam.setMargins(5 * leftMargin, 5 * topMargin, 5 * leftMargin, 0);
        questionNumber.setLayoutParams(questionNumberParam);

        //Question_Title padding layout
        LinearLayout.LayoutParams questionTitleParam = (LinearLayout.LayoutParams) questionTitle.getLayoutParams();
        questionTitleParam.setMargins(5 * leftMargin, 4 * topMargin, 5 * leftMargin, 0);
        questionTitle.setLayoutParams(questionTitleParam);

        //Multiselect List view padding layout with scrollView
        int leftMarginMultiSelect = 3;
        int topMarginMultiSelect = 2;
        LinearLayout.LayoutParams multiSelectParam = (LinearLayout.LayoutParams) multiSelectList.getLayoutParams();
        // The list's top margin is 3 height units and its bottom is 2, for example 51 and 34 at
        // 1920 high.
        multiSelectParam.setMargins(5 * leftMargin, leftMarginMultiSelect * topMargin, 5 * leftMargin, topMarginMultiSelect * topMargin);
        multiSelectList.setLayoutParams(multiSelectParam);

        navigationDrawerEnabled = getResources().getBoolean(R.bool.order_takeout_navigation_drawer_enable);

        multiSelectList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        multiSelectList.setOnItemClickListener(new SelectionClickListener());
        if (currentQuestion != null) {
            // The question's code is shown through the placeholder string resource.
            questionNumber.setText(getString(R.string.question_place_holder, Long.valueOf(currentQuestion.getCode())));
        }
        String header_font = getResources().getString(R.string.header_font);
        String primaryFont = getResources().getString(R.string.primary_font);
        String secondaryFont = getResources().getString(R.string.secondary_font);
        AssetManager assetManager = getResources().getAssets();
        // Each font is loaded only if its name is non-empty. Opening and closing the asset stream
        // is a probe: a missing file throws, the exception is printed, and that typeface stays
        // null.
        if (!TextUtils.isEmpty(primaryFont)) {
            try {
                headerFontStream = assetManager.open(primaryFont);
                if (headerFontStream != null) {
                    headerFontStream.close();
                    // The typeface built from primary_font is stored but not applied to any view
                    // here.
                    headerTypeface = Typeface.createFromAsset(getActivity().getAssets(), primaryFont);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(secondaryFont)) {
            try {
                primaryFontStream = assetManager.open(secondaryFont);
                if (primaryFontStream != null) {
                    primaryFontStream.close();
                    primaryTypeface = Typeface.createFromAsset(getActivity().getAssets(), secondaryFont);
                    // The typeface from secondary_font is the only one set on views in this
                    // fragment: the number and the title.
                    questionNumber.setTypeface(primaryTypeface);
                    questionTitle.setTypeface(primaryTypeface);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        // The header font is loaded only when the navigation-drawer flag resource is true.
        if (navigationDrawerEnabled && !TextUtils.isEmpty(header_font)) {
            try {
                secondaryFontStream = assetManager.open(header_font);
                if (secondaryFontStream != null) {
                    secondaryFontStream.close();
                    secondaryTypeface = Typeface.createFromAsset(getActivity().getAssets(), header_font);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        continueListener = null;
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Runs when a pager makes this page visible. The isResumed check means the view, and so
        // the adapter for a non-null question, already exists. The button is then re-evaluated for
        // the current selection.
        if (menuVisible && isResumed()) {
            if (currentQuestion != null) {
                List<ChoiceItems> selectedItem = getSelectedItem();
                // No selection disables continue only for a required question. Any selection
                // enables it.
                if (selectedItem == null || selectedItem.isEmpty()) {
                    if (currentQuestion.isRequired()) {
                        updateSurveyContinueButtonUIListener(false);
                    } else {
                        updateSurveyContinueButtonUIListener(true);
                    }

                } else {
                    updateSurveyContinueButtonUIListener(true);
                }
                // Re-shows the question, which rebinds and refreshes the adapter.
                showQuestion(currentQuestion);
            } else {
                updateSurveyContinueButtonUIListener(true);
            }

        }
    }

    /**
     * The call must happen while attached to a TakeSurveyListDesign1. It forwards only when the
     * activity's current fragment is this instance, so off-screen pages cannot change the shared
     * button.
     */
    public void updateSurveyContinueButtonUIListener(boolean isEnabled) {
        if (((TakeSurveyListDesign1) getActivity()).getCurrentFragment() != null
                && ((TakeSurveyListDesign1) getActivity()).getCurrentFragment().equals(this) && continueListener != null) {
            continueListener.onUpdateButton(isEnabled);
        }
    }
}
