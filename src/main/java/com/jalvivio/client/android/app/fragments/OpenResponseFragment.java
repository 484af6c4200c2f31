/*
 * Shows one free-text survey question as a page and keeps the host activity's continue button in
 * step with what the user has typed. newInstance puts the survey, message and question into the
 * arguments bundle and stores the screen size in static fields. onCreateView reads them back,
 * shows only the open-response block, sizes margins from the screen, loads fonts and watches the
 * text box. The text watcher and setMenuVisibility decide whether continue is enabled. Both report
 * through updateSurveyContinueButtonUIListener, which forwards only while this fragment is the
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvivio.client.android.api.Message;
import com.jalvivio.client.android.api.Questions;
import com.jalvivio.client.android.api.SurveyAnswers;
import com.jalvivio.client.android.api.SurveyDetails;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.activity.TakeSurveyListDesign1;
import com.jalvivio.client.android.app.common.OnUpdateSurveyContinueButtonUIListener;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class OpenResponseFragment extends Fragment {

    private LinearLayout singleSelectionLayout;
    private LinearLayout multiSelectionLayout;
    private LinearLayout ratingUsersLayout;
    private LinearLayout openResponseLayout;
    private EditText openResponseEdit;
    private TextView questionTitle;
    List<String> pendingLabels = new ArrayList<String>();
    SparseBooleanArray checkedItems;
    int selectedIndex = -1;
    private Message surveyMessage;
    /**
     * Static, so every instance shares the size from the latest newInstance call. If newInstance
     * has not run in this process the size is 0, and so are all margins.
     */
    private static int screenWidth;
    private static int screenHeight;
    Questions currentQuestion;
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
     * Set in onAttach and cleared in onDestroyView; button updates are dropped while it is null.
     */
    private OnUpdateSurveyContinueButtonUIListener continueListener;

    public List<SurveyAnswers> surveyList;
    int questionCount;
    int counterB = 0;
    int counterE = 0;
    int counterF = 0;

    /**
     * Shows the open-response block, hides the other three answer blocks and gives the title a
     * scrolling movement method.
     */
    private void showQuestion(Questions question) {
        multiSelectionLayout.setVisibility(View.GONE);
        singleSelectionLayout.setVisibility(View.GONE);
        ratingUsersLayout.setVisibility(View.GONE);
        openResponseLayout.setVisibility(View.VISIBLE);
        questionTitle.setText(question.getTitle());

        questionTitle.setMovementMethod(new ScrollingMovementMethod());
    }

    /**
     * Only the three objects go into the bundle. Screen size goes into static fields rather than
     * the arguments.
     */
    public static OpenResponseFragment newInstance(SurveyDetails surveyDetails, Message surveyMessage, Questions currentQuestion, int screenWidth, int screenHeight) {
        OpenResponseFragment openResponseFragment = new OpenResponseFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("surveyDetails", surveyDetails);
        bundle.putSerializable("surveyMessage", surveyMessage);
        bundle.putSerializable("surveyQuestion", currentQuestion);
        openResponseFragment.setArguments(bundle);
        OpenResponseFragment.screenWidth = screenWidth;
        OpenResponseFragment.screenHeight = screenHeight;
        return openResponseFragment;
    }

    /**
     * The text is trimmed, so input made only of spaces, such as "   ", counts as empty in every
     * check here.
     */
    public String getOpenResponseString() {
        return openResponseEdit.getText().toString().trim();
    }

    public Questions getQuestions() {
        return currentQuestion;
    }

    public OpenResponseFragment() {
        // Required empty public constructor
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
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.activity_survey_questions_layout_design1, container, false);

        // The question is read first because showQuestion, the number label and the watcher all
        // depend on it.
        if (getArguments() != null) {
            currentQuestion = (Questions) getArguments().getSerializable("surveyQuestion");
        }

        //Single Selection
        singleSelectionLayout = (LinearLayout) view.findViewById(R.id.llSingleSelection);
        multiSelectionLayout = (LinearLayout) view.findViewById(R.id.llMultiSelection);
        ratingUsersLayout = (LinearLayout) view.findViewById(R.id.llRatingUsers);
        openResponseLayout = (LinearLayout) view.findViewById(R.id.llOPenResponse);

        openResponseEdit = (EditText) view.findViewById(R.id.etOpenResponse);
        questionTitle = (TextView) view.findViewById(R.id.txtQuestion);

        questionNumber = (TextView) view.findViewById(R.id.tvQuestionNo);

        pager = (ViewPager) view.findViewById(R.id.pager);
        pagesContainer = (ViewGroup) view.findViewById(R.id.pagesContainer);

        // Empty defaults, replaced below whenever arguments are present.
        surveyDetails = new SurveyDetails();
        surveyMessage = new Message();
        surveyList = new ArrayList<SurveyAnswers>();

        checkedItems = new SparseBooleanArray();

        if (getArguments() != null) {
            surveyDetails = (SurveyDetails) getArguments().getSerializable("surveyDetails");
            surveyMessage = (Message) getArguments().getSerializable("surveyMessage");

        }
        questionCount = surveyDetails.getQuestions().size();

        if (currentQuestion != null) {
            showQuestion(currentQuestion);
        } else {
            // With no question there is nothing to answer, so continue is enabled at once.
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
        questionNumberParam.setMargins(5 * leftMargin, 5 * topMargin, 5 * leftMargin, 0);
        questionNumber.setLayoutParams(questionNumberParam);

        //Question_Title padding layout
        LinearLayout.LayoutParams questionTitleParam = (LinearLayout.LayoutParams) questionTitle.getLayoutParams();
        questionTitleParam.setMargins(5 * leftMargin, 4 * topMargin, 5 * leftMargin, 0);
        questionTitle.setLayoutParams(questionTitleParam);

        //OPen Response Layout with scrollview
        int topMarginMultiSelect = 2;
        LinearLayout.LayoutParams openResponseParam = (LinearLayout.LayoutParams) openResponseEdit.getLayoutParams();
        // The text box gets 5 width units at the sides, 4 height units on top and 2 below, for
        // example 80, 68, 80 and 34 pixels at 1080x1920.
        openResponseParam.setMargins(5 * leftMargin, 4 * topMargin, 5 * leftMargin, topMarginMultiSelect * topMargin);
        openResponseEdit.setLayoutParams(openResponseParam);

        // This flag gates the header font load below.
        navigationDrawerEnabled = getResources().getBoolean(R.bool.order_takeout_navigation_drawer_enable);

        if (currentQuestion != null) {
            // The question's code is shown through the placeholder string resource.
            questionNumber.setText(getString(R.string.question_place_holder, Long.valueOf(currentQuestion.getCode())));
        }
        // Re-evaluates the button after each edit. Only afterTextChanged acts.
        openResponseEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only required questions react. Trimmed non-empty text enables continue, and
                // empty or all-space text disables it. Optional questions keep whatever state
                // setMenuVisibility set.
                if (currentQuestion.isRequired()) {
                    if (!TextUtils.isEmpty(editable.toString().trim())) {
                        updateSurveyContinueButtonUIListener(true);
                    } else {
                        updateSurveyContinueButtonUIListener(false);
                    }
                }
            }
        });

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
                    primaryTypeface = Typeface.createFromAsset(getActivity().getAssets(), primaryFont);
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
                    // The typeface from secondary_font is applied to the number, the title and the
                    // text box.
                    secondaryTypeface = Typeface.createFromAsset(getActivity().getAssets(), secondaryFont);
                    questionNumber.setTypeface(secondaryTypeface);
                    questionTitle.setTypeface(secondaryTypeface);
                    openResponseEdit.setTypeface(secondaryTypeface);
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
                    headerTypeface = Typeface.createFromAsset(getActivity().getAssets(), header_font);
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
        // From here until onAttach runs again, continue button updates from this fragment are
        // ignored.
        continueListener = null;
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Runs when a pager makes this page visible. The isResumed check means the text box
        // exists, so the button can be set from the text already typed.
        if (menuVisible && isResumed()) {
            if (currentQuestion != null) {
                // Empty trimmed text disables continue only for a required question. Any text
                // enables it.
                if (TextUtils.isEmpty(getOpenResponseString())) {
                    if (currentQuestion.isRequired()) {
                        updateSurveyContinueButtonUIListener(false);
                    } else {
                        updateSurveyContinueButtonUIListener(true);
                    }

                } else {
                    updateSurveyContinueButtonUIListener(true);
                }
                // Re-applies the layout visibility and the title for this question.
                showQuestion(currentQuestion);
            } else {
                updateSurveyContinueButtonUIListener(true);
            }

        }
    }

    /**
     * The call must happen while attached to a TakeSurveyListDesign1. It forwards only when the
     * activity's current fragment is this instance, so pages the pager keeps off screen cannot
     * change the shared button.
     */
    public void updateSurveyContinueButtonUIListener(boolean isEnabled) {
        if (((TakeSurveyListDesign1) getActivity()).getCurrentFragment() != null
                && ((TakeSurveyListDesign1) getActivity()).getCurrentFragment().equals(this) && continueListener != null) {
            continueListener.onUpdateButton(isEnabled);
        }
    }
}
