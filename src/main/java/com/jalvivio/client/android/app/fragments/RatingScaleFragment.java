/*
 * Shows one rating question of a paged survey and tells the host activity whether its continue
 * button may be enabled. From the shape of the question's choice items it shows either a star bar
 * or a horizontal picker that snaps to the centre. newInstance puts the survey objects into the
 * arguments and the screen size into static fields. onCreateView reads these back, binds the
 * question, picks the widget, scales margins, wires the selection listeners and loads fonts.
 * setMenuVisibility repeats the widget choice when the page is shown, and getRatingValue reads the
 * answer the listeners recorded.
 */
package com.jalvivio.client.android.app.fragments;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.jalvivio.client.android.api.ChoiceItems;
import com.jalvivio.client.android.api.Message;
import com.jalvivio.client.android.api.Questions;
import com.jalvivio.client.android.api.SurveyAnswers;
import com.jalvivio.client.android.api.SurveyDetails;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.activity.TakeSurveyListDesign1;
import com.jalvivio.client.android.app.adapters.PickerAdapter;
import com.jalvivio.client.android.app.common.OnUpdateSurveyContinueButtonUIListener;
import com.jalvivio.client.android.app.util.PickerLayoutManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The host activity must be a TakeSurveyListDesign1, because both onAttach and
 * updateSurveyContinueButtonUIListener cast to it. setMenuVisibility only acts once the fragment
 * is resumed, so its view work always runs after onCreateView has found the views.
 */
public class RatingScaleFragment extends Fragment {

    private ListView singleSelectList, multiSelectList;
    private EditText openResponseField;
    private LinearLayout singleSelectionLayout, multiSelectionLayout, ratingUsersLayout, openResponseLayout;
    private TextView questionText;
    private ViewPager pager;
    private ViewGroup pagesContainer;
    private OnUpdateSurveyContinueButtonUIListener continueButtonListener;
    private SimpleRatingBar ratingBar;
    private RecyclerView ratingRecyclerView;
    TextView swipeTextView, notApplicableView, labelView;
    /**
     * Choice values copied from the question's items in list order by bindQuestion.
     */
    private String[] values;
    String firstLabel, lastLabel;
    /**
     * notApplicableSelected is set by the star listener when a positive rating turns off the
     * question's not-applicable flag, so that clearing the rating can turn the flag back on.
     */
    boolean notApplicableSelected, notApplicableAllowed;
    SparseBooleanArray selectedItems;
    List<String> labels = new ArrayList<>();
    /**
     * The last result of getRatingValue. It stays 0 until that method first reads a value.
     */
    float ratingValue;
    /**
     * selectedIndex is the picker position from the last scroll stop, and setMenuVisibility hands
     * it back to the layout manager. lastIndex and firstLabelIndex are written by bindQuestion.
     */
    int selectedIndex, startPosition = 0, pendingIndex = -1, firstLabelIndex, lastIndex, currentPage = 0, currentIndex = 0, questionCount;
    /**
     * The picker value the user last stopped on. It is null before any choice and after choosing
     * N/A, and getRatingValue then falls back to the first item.
     */
    String selectedValue = null;
    Questions questions;
    PickerLayoutManager pickerLayoutManager;
    public SurveyDetails surveyDetails;
    public List<SurveyAnswers> surveyList;
    private Message message;
    private TextView questionNumber;
    /**
     * Static, so every instance shares the size from the most recent newInstance call. All margin
     * units below are fractions of these values.
     */
    private static int screenWidth;
    static int screenHeight;
    private Typeface primaryTypeface, headerTypeface, secondaryTypeface;
    private boolean navigationDrawerEnabled;
    InputStream primaryFontStream, secondaryFontStream, headerFontStream;

    /**
     * The three objects must be Serializable, because they are stored with putSerializable and
     * read back in onCreateView. The screen size bypasses the Bundle and is written straight into
     * the static fields.
     */
    public static RatingScaleFragment newInstance(SurveyDetails surveyDetails, Message message, Questions question, int screenWidthNew, int screenHeightNew) {
        RatingScaleFragment f = new RatingScaleFragment();
        Bundle b = new Bundle();
        b.putSerializable("surveyDetails", surveyDetails);
        b.putSerializable("surveyMessage", message);
        b.putSerializable("surveyQuestion", question);
        f.setArguments(b);
        screenWidth = screenWidthNew;
        screenHeight = screenHeightNew;
        return f;
    }

    public Questions getQuestions() {
        return questions;
    }

    /**
     * Resets the shared question layout so that only the rating section is visible, then caches
     * values and edge labels. The item list needs at least one entry, and two when N/A is allowed,
     * because get(0) or get(1) and get(itemCount - 1) are read without a size check.
     */
    private void bindQuestion(Questions question) {
        int itemCount;
        multiSelectionLayout.setVisibility(View.GONE);
        singleSelectionLayout.setVisibility(View.GONE);
        ratingUsersLayout.setVisibility(View.VISIBLE);
        openResponseLayout.setVisibility(View.GONE);
        questionText.setText(question.getTitle());
        questionText.setMovementMethod(new ScrollingMovementMethod());
        itemCount = question.getItems().size();
        int firstItem = 0;
        notApplicableAllowed = question.isNotApplicableAllowed();
        // With 11 items, for example values 0 through 10, lastIndex is 10.
        lastIndex = itemCount - 1;
        values = new String[itemCount];

        for (int i = 0; i < itemCount; i++) {
            values[i] = question.getItems().get(i).getValue();
        }

        // When N/A is allowed, index 0 is taken to be the N/A entry, so the first real label is
        // read from index 1. firstLabel keeps its previous value whenever the chosen item has no
        // label.
        if (notApplicableAllowed) {
            firstItem = 1;
            if (question.getItems().get(1).getLabel() != null)
                firstLabel = question.getItems().get(firstItem).getLabel();
        } else {
            if (question.getItems().get(firstItem).getLabel() != null)
                firstLabel = question.getItems().get(firstItem).getLabel();
        }


        firstLabelIndex = firstItem;
        // lastLabel likewise keeps its old value when the last item has no label.
        if (question.getItems().get(itemCount - 1).getLabel() != null)
            lastLabel = question.getItems().get(itemCount - 1).getLabel();

    }

    /**
     * The adapter gets the question and the recycler itself. The hint text shows the first and
     * last item values joined by " to ", for example "0 to 10" for an 11-point scale.
     */
    private void showPicker() {

        ratingRecyclerView.setVisibility(View.VISIBLE);
        PickerAdapter pickerAdapter = new PickerAdapter(getActivity(), questions, ratingRecyclerView);
        swipeTextView.setVisibility(View.VISIBLE);
        ratingRecyclerView.setAdapter(pickerAdapter);
        ratingBar.setVisibility(View.GONE);
        notApplicableView.setVisibility(View.GONE);
        // The first item's value is used as is, so for a scale that starts with N/A the hint
        // begins with that value.
        swipeTextView.setText(getResources().getString(R.string.swipe_value_between_label) + " " + questions.getItems().get(0).getValue() + " to " +
                questions.getItems().get(questions.getItems().size() - 1).getValue());
    }

    /**
     * Removes entries from the list returned by getItems so that the star count equals the number
     * of real ratings. This runs only from onCreateView, and every later size and index check
     * reads getItems again.
     */
    private void showStarRating() {
        List<ChoiceItems> choiceItems = questions.getItems();
        // When N/A is not allowed, this loop removes the first "0" item wherever it sits and
        // stops.
        for (int i = 0; i < choiceItems.size(); i++) {
            if (questions.isNotApplicableAllowed()) {
                // only the first item is checked for the N/A entry
                if (choiceItems.get(i).getValue().equalsIgnoreCase("N/A")) {
                    choiceItems.remove(choiceItems.get(i));
                }
                break;
            } else {
                if (choiceItems.get(i).getValue().equalsIgnoreCase("0")) {
                    choiceItems.remove(choiceItems.get(i));
                    break;
                }
            }
        }
        // A second pass removes one "0" item. For N/A, 0, 1, 2, 3, 4, 5 the first loop drops N/A
        // and this loop drops 0, which leaves 5 stars. Without N/A, a list 0 through 5 loses its 0
        // in the first loop and keeps 5 items here unless a second "0" exists.
        for (int i = 0; i < choiceItems.size(); i++) {
            if (choiceItems.get(i).getValue().equalsIgnoreCase("0")) {
                choiceItems.remove(choiceItems.get(i));
                break;
            }
        }
        ratingBar.setVisibility(View.VISIBLE);
        ratingBar.setNumberOfStars(choiceItems.size());
        // A step of 1 makes the bar report whole-star ratings only, so getRatingValue yields
        // integers in star mode.
        ratingBar.setStepSize(1f);
        ratingRecyclerView.setVisibility(View.GONE);
        swipeTextView.setVisibility(View.GONE);

        // The N/A hint is shown only while the question allows N/A. The rating listener later
        // hides it for any positive rating.
        if (questions.isNotApplicableAllowed()) {
            notApplicableView.setVisibility(View.VISIBLE);
        } else
            notApplicableView.setVisibility(View.GONE);

    }

    /**
     * Star mode returns the bar's current rating. Picker mode parses selectedValue, or else the
     * first item's value, with an N/A first item read as "0". Float.parseFloat throws
     * NumberFormatException if the chosen text is not numeric. When getItems is null, the cached
     * ratingValue is returned unchanged.
     */
    public float getRatingValue() {
        if (questions.getItems() != null) {
            // The listeners rewrite the not-applicable flag as the user picks, so the branch taken
            // here follows the current selection and not only the question's original setting.
            if (questions.isNotApplicableAllowed()) {
                // Reads index 1, so with N/A allowed the list needs at least two items. The star
                // shapes here match the ones used in onCreateView and setMenuVisibility.
                if ((questions.getItems().get(1).getValue().equals("0") && questions.getItems().size() == 7) ||
                        (questions.getItems().get(1).getValue().equals("1") && questions.getItems().size() == 6) ||
                        (questions.getItems().get(0).getValue().equals("1") && questions.getItems().size() == 5) ||
                        (questions.getItems().get(0).getValue().equals("0") && questions.getItems().size() == 6))
                    ratingValue = ratingBar.getRating();
                else {
                    // Picker fallback: for items 1 through 10 with nothing chosen yet, the rating
                    // is 1.0, and for items N/A, 0 through 10 it is 0.0.
                    String rating;
                    if (selectedValue != null)
                        rating = selectedValue;
                    else {
                        if (questions.getItems().get(0).getValue().equalsIgnoreCase("N/A"))
                            rating = "0";
                        else
                            rating = questions.getItems().get(0).getValue();
                    }
                    ratingValue = Float.parseFloat(rating);
                }
            } else {
                // Without N/A the star shapes are a 0–5 list of six items or a 1–5 list of five
                // items.
                if ((questions.getItems().get(0).getValue().equals("0") && questions.getItems().size() == 6) ||
                        (questions.getItems().get(0).getValue().equals("1") && questions.getItems().size() == 5))
                    ratingValue = ratingBar.getRating();
                else {
                    String rating;
                    if (selectedValue != null)
                        rating = selectedValue;
                    else {
                        if (questions.getItems().get(0).getValue().equalsIgnoreCase("N/A"))
                            rating = "0";
                        else
                            rating = questions.getItems().get(0).getValue();
                    }
                    ratingValue = Float.parseFloat(rating);
                }
            }
        }
        return ratingValue;
    }

    /**
     * The pager adapter calls this when the page becomes or stops being the primary item. It
     * re-derives the widget, the continue-button state and the label placement each time the
     * question comes into view. When questions is null, the button is simply enabled.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible && isResumed()) {
            if (questions != null) {
                if (questions.isNotApplicableAllowed()) {
                    // The clauses on index 0 also match a list that showStarRating already
                    // trimmed, such as 1, 2, 3, 4, 5, so a revisited star question stays in star
                    // mode.
                    if ((questions.getItems().get(1).getValue().equals("0") && questions.getItems().size() == 7) ||
                            (questions.getItems().get(1).getValue().equals("1") && questions.getItems().size() == 6) ||
                            (questions.getItems().get(0).getValue().equals("1") && questions.getItems().size() == 5) ||
                            (questions.getItems().get(0).getValue().equals("0") && questions.getItems().size() == 6)) {
                        ratingBar.setVisibility(View.VISIBLE);
                        ratingRecyclerView.setVisibility(View.GONE);
                        swipeTextView.setVisibility(View.GONE);
                        // Inside this branch isNotApplicableAllowed() is true, so this test fails
                        // and the button is enabled.
                        if (getRatingValue() == 0.0 && !questions.isNotApplicableAllowed())
                            updateSurveyContinueButtonUIListener(!questions.isRequired());
                        else
                            updateSurveyContinueButtonUIListener(true);

                        // Rebinding here resets the section visibility and edge labels that
                        // another question type could have changed in the shared layout.
                        bindQuestion(questions);

                        if (questions.isNotApplicableAllowed()) {
                            notApplicableView.setVisibility(View.VISIBLE);
                        } else
                            notApplicableView.setVisibility(View.GONE);

                        return;
                    }

                    // Picker mode always enables continue, because the picker always rests on some
                    // item.
                    updateSurveyContinueButtonUIListener(true);
                    ratingBar.setVisibility(View.GONE);
                    ratingRecyclerView.setVisibility(View.VISIBLE);
                    notApplicableView.setVisibility(View.GONE);
                    swipeTextView.setVisibility(View.VISIBLE);
                    // Restores the position from the last scroll stop, so returning to the page
                    // shows the earlier choice.
                    if (pickerLayoutManager != null)
                        pickerLayoutManager.updateSelectedItem(selectedIndex);

                    // The label ends up showing the last item whose value matches selectedValue,
                    // ignoring case. A null selectedValue hides it. If no item matches, the label
                    // keeps its current state.
                    for (int i = 0; i < questions.getItems().size(); i++) {
                        if (selectedValue != null) {
                            if (selectedValue.equalsIgnoreCase(questions.getItems().get(i).getValue())) {
                                if (questions.getItems().get(i).getLabel() != null) {
                                    labelView.setVisibility(View.VISIBLE);
                                    labelView.setText(questions.getItems().get(i).getLabel());
                                } else
                                    labelView.setVisibility(View.GONE);
                            }
                        } else
                            labelView.setVisibility(View.GONE);
                    }


                    // The height unit is about 0.89% of the screen height, truncated. For a
                    // 1920-pixel screen it is 17, which gives a top margin of 119 without a label
                    // and a bottom margin of 34.
                    int screenHeightUnit = (int) (screenHeight * 0.0089);
                    if (labelView.getVisibility() == View.GONE) {
                        RelativeLayout.LayoutParams swipetextViewLayoutParams = (RelativeLayout.LayoutParams) swipeTextView.getLayoutParams();
                        swipetextViewLayoutParams.setMargins(0, 7 * screenHeightUnit, 0, 2 * screenHeightUnit);
                        swipeTextView.setLayoutParams(swipetextViewLayoutParams);
                    } else {
                        RelativeLayout.LayoutParams swipetextViewLayoutParams = (RelativeLayout.LayoutParams) swipeTextView.getLayoutParams();
                        swipetextViewLayoutParams.setMargins(0, 0, 0, 2 * screenHeightUnit);
                        swipeTextView.setLayoutParams(swipetextViewLayoutParams);
                    }


                } else {
                    // Same star test as in onCreateView for questions without N/A: items 0–5 or
                    // 1–5.
                    if ((questions.getItems().get(0).getValue().equals("0") && questions.getItems().size() == 6) ||
                            (questions.getItems().get(0).getValue().equals("1") && questions.getItems().size() == 5)) {
                        ratingBar.setVisibility(View.VISIBLE);
                        ratingRecyclerView.setVisibility(View.GONE);
                        swipeTextView.setVisibility(View.GONE);
                        // Here N/A is not allowed, so a zero rating enables continue only when the
                        // question is optional.
                        if (getRatingValue() == 0.0 && !questions.isNotApplicableAllowed())
                            updateSurveyContinueButtonUIListener(!questions.isRequired());
                        else
                            updateSurveyContinueButtonUIListener(true);


                        bindQuestion(questions);
                        if (questions.isNotApplicableAllowed()) {
                            notApplicableView.setVisibility(View.VISIBLE);
                        } else
                            notApplicableView.setVisibility(View.GONE);
                        return;
                    }

                    // From here on the code mirrors the picker branch above for questions without
                    // N/A.
                    updateSurveyContinueButtonUIListener(true);
                    ratingBar.setVisibility(View.GONE);
                    ratingRecyclerView.setVisibility(View.VISIBLE);
                    notApplicableView.setVisibility(View.GONE);
                    swipeTextView.setVisibility(View.VISIBLE);
                    if (pickerLayoutManager != null)
                        pickerLayoutManager.updateSelectedItem(selectedIndex);


                    for (int i = 0; i < questions.getItems().size(); i++) {
                        if (selectedValue != null) {
                            if (selectedValue.equalsIgnoreCase(questions.getItems().get(i).getValue())) {
                                if (questions.getItems().get(i).getLabel() != null) {
                                    labelView.setVisibility(View.VISIBLE);
                                    labelView.setText(questions.getItems().get(i).getLabel());
                                } else
                                    labelView.setVisibility(View.GONE);
                            }
                        } else
                            labelView.setVisibility(View.GONE);
                    }

                    int screenHeightUnit = (int) (screenHeight * 0.0089);
                    if (labelView.getVisibility() == View.GONE) {
                        RelativeLayout.LayoutParams swipetextViewLayoutParams = (RelativeLayout.LayoutParams) swipeTextView.getLayoutParams();
                        swipetextViewLayoutParams.setMargins(0, 7 * screenHeightUnit, 0, 2 * screenHeightUnit);
                        swipeTextView.setLayoutParams(swipetextViewLayoutParams);
                    } else {
                        RelativeLayout.LayoutParams swipetextViewLayoutParams = (RelativeLayout.LayoutParams) swipeTextView.getLayoutParams();
                        swipetextViewLayoutParams.setMargins(0, 0, 0, 2 * screenHeightUnit);
                        swipeTextView.setLayoutParams(swipetextViewLayoutParams);
                    }

                }
            } else
                updateSurveyContinueButtonUIListener(true);
        }
    }


    /**
     * A host that is not a TakeSurveyListDesign1 makes the cast fail, and a ClassCastException
     * with a fixed message is thrown instead.
     */
    @Override
    public void onAttach(Context mContext) {
        super.onAttach(mContext);
        try {
            continueButtonListener = (TakeSurveyListDesign1) mContext;
        } catch (ClassCastException cce) {
            cce.printStackTrace();
            throw new ClassCastException("Class does not implemented OnUpdateSurveyContinueButtonUIListener");
        }
    }

    /**
     * The order of steps matters: the question comes from the arguments first, bindQuestion and
     * the widget choice need the views, and the listeners are attached only to the widget that
     * ended up visible. Screen-scaled margins are applied after bindQuestion so that they override
     * the layout's defaults.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_survey_questions_layout_design1, container, false);
        if (getArguments() != null) {
            questions = (Questions) getArguments().getSerializable("surveyQuestion");
        }
        singleSelectionLayout = view.findViewById(R.id.llSingleSelection);
        multiSelectionLayout = view.findViewById(R.id.llMultiSelection);
        ratingUsersLayout = view.findViewById(R.id.llRatingUsers);
        openResponseLayout = view.findViewById(R.id.llOPenResponse);
        singleSelectList = view.findViewById(R.id.lvSingleSelect);
        multiSelectList = view.findViewById(R.id.lvMultiSelect);
        openResponseField = view.findViewById(R.id.etOpenResponse);
        questionText = view.findViewById(R.id.txtQuestion);
        questionNumber = view.findViewById(R.id.tvQuestionNo);
        pager = view.findViewById(R.id.pager);
        pagesContainer = view.findViewById(R.id.pagesContainer);
        ratingRecyclerView = view.findViewById(R.id.recyclerRatingBar);
        ratingBar = view.findViewById(R.id.ratingBar5);
        swipeTextView = view.findViewById(R.id.tv_swipe_text);
        notApplicableView = view.findViewById(R.id.tvNotApplicable);
        labelView = view.findViewById(R.id.tv_label);
        // These defaults are replaced by the argument values below whenever arguments exist, so
        // questionCount reads the passed survey's question list.
        surveyDetails = new SurveyDetails();
        message = new Message();
        surveyList = new ArrayList<>();
        selectedItems = new SparseBooleanArray();
        // A horizontal, non-reversed layout that fades and scales items by distance. Together with
        // the snap helper it settles one item in the centre.
        pickerLayoutManager = new PickerLayoutManager(getActivity(), PickerLayoutManager.HORIZONTAL,
                false);

        pickerLayoutManager.setChangeAlpha(true);
        pickerLayoutManager.setScaleDownDistance(0.6f);
        LinearSnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(ratingRecyclerView);
        ratingRecyclerView.setLayoutManager(pickerLayoutManager);
        if (getArguments() != null) {
            surveyDetails = (SurveyDetails) getArguments().getSerializable("surveyDetails");
            message = (Message) getArguments().getSerializable("surveyMessage");
        }
        questionCount = surveyDetails.getQuestions().size();
        if (questions != null) {
            bindQuestion(questions);
        } else
            updateSurveyContinueButtonUIListener(true);
        // Same star test as in getRatingValue. It picks the widget once, and showStarRating
        // removes the N/A and "0" entries.
        if (questions.getItems() != null)
            if (questions.isNotApplicableAllowed()) {
                if ((questions.getItems().get(1).getValue().equals("0") && questions.getItems().size() == 7) ||
                        (questions.getItems().get(1).getValue().equals("1") && questions.getItems().size() == 6) ||
                        (questions.getItems().get(0).getValue().equals("1") && questions.getItems().size() == 5) ||
                        (questions.getItems().get(0).getValue().equals("0") && questions.getItems().size() == 6))
                    showStarRating();
                else
                    showPicker();
            } else {
                if ((questions.getItems().get(0).getValue().equals("0") && questions.getItems().size() == 6) ||
                        (questions.getItems().get(0).getValue().equals("1") && questions.getItems().size() == 5))
                    showStarRating();
                else
                    showPicker();
            }


        // The width unit is about 1.53% of the screen width, truncated. For 1080 pixels it is 16,
        // so the recycler's 23-unit side padding is 368 pixels each side, which lets the first and
        // last items reach the centre.
        int screenWidthUnit = (int) (screenWidth * 0.0153);
        int screenHeightUnit = (int) (screenHeight * 0.0089);

        LinearLayout.LayoutParams question_number_view_params = (LinearLayout.LayoutParams) questionNumber.getLayoutParams();
        question_number_view_params.setMargins(5 * screenWidthUnit, 5 * screenHeightUnit, 5 * screenWidthUnit, 0);
        questionNumber.setLayoutParams(question_number_view_params);

        LinearLayout.LayoutParams question_view_params = (LinearLayout.LayoutParams) questionText.getLayoutParams();
        question_view_params.setMargins(5 * screenWidthUnit, 4 * screenHeightUnit, 5 * screenWidthUnit, 0);
        questionText.setLayoutParams(question_view_params);

        RelativeLayout.LayoutParams ratingBarLayoutParams = (RelativeLayout.LayoutParams) ratingBar.getLayoutParams();
        ratingBarLayoutParams.setMargins(0, 10 * screenHeightUnit, 0, 2 * screenHeightUnit);
        ratingBar.setLayoutParams(ratingBarLayoutParams);

        RelativeLayout.LayoutParams recyclerLayoutParams = (RelativeLayout.LayoutParams) ratingRecyclerView.getLayoutParams();
        recyclerLayoutParams.setMargins(3 * screenWidthUnit, 19 * screenHeightUnit, 3 * screenWidthUnit, 0);
        ratingRecyclerView.setLayoutParams(recyclerLayoutParams);

        // At this point the label view is still in its layout default state. Listeners and
        // setMenuVisibility redo this margin choice whenever the label is shown or hidden.
        if (labelView.getVisibility() == View.GONE) {
            RelativeLayout.LayoutParams swipetextViewLayoutParams = (RelativeLayout.LayoutParams) swipeTextView.getLayoutParams();
            swipetextViewLayoutParams.setMargins(0, 7 * screenHeightUnit, 0, 2 * screenHeightUnit);
            swipeTextView.setLayoutParams(swipetextViewLayoutParams);
        } else {
            RelativeLayout.LayoutParams swipetextViewLayoutParams = (RelativeLayout.LayoutParams) swipeTextView.getLayoutParams();
            swipetextViewLayoutParams.setMargins(0, 0, 0, 2 * screenHeightUnit);
            swipeTextView.setLayoutParams(swipetextViewLayoutParams);
        }

        RelativeLayout.LayoutParams labelViewLayoutParams = (RelativeLayout.LayoutParams) labelView.getLayoutParams();
        labelViewLayoutParams.setMargins(3 * screenWidthUnit, 8 * screenHeightUnit, 3 * screenWidthUnit, 2 * screenHeightUnit);
        labelView.setLayoutParams(labelViewLayoutParams);

        ratingRecyclerView.setPadding(23 * screenWidthUnit, 0, 23 * screenWidthUnit, 0);

        RelativeLayout.LayoutParams notApplicableViewLayoutParams = (RelativeLayout.LayoutParams) notApplicableView.getLayoutParams();
        notApplicableViewLayoutParams.setMargins(0, 7 * screenHeightUnit, 0, 2 * screenHeightUnit);
        notApplicableView.setLayoutParams(notApplicableViewLayoutParams);

        navigationDrawerEnabled = getResources().getBoolean(R.bool.order_takeout_navigation_drawer_enable);


        if (questions != null) {
            // The question's code is placed into the question_place_holder format string.
            questionNumber.setText(getString(R.string.question_place_holder, (questions.getCode())));
        }


        // Registered only when star mode is active at creation, because a picker question never
        // shows the bar.
        if (ratingBar.getVisibility() == View.VISIBLE)
            ratingBar.setOnRatingBarChangeListener(new SimpleRatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(SimpleRatingBar ratingBar, float rating, boolean fromUser) {
                    // Restores the N/A flag that an earlier positive rating cleared, so the checks
                    // below see the question's original permission.
                    if (notApplicableSelected)
                        questions.setNotApplicableAllowed(true);

                    // The N/A hint is visible only for a zero rating on a question that allows
                    // N/A.
                    if (rating > 0) {
                        notApplicableView.setVisibility(View.GONE);
                    } else {
                        if (questions.isNotApplicableAllowed()) {
                            notApplicableView.setVisibility(View.VISIBLE);
                        } else
                            notApplicableView.setVisibility(View.GONE);
                    }

                    // With the hint visible, continue is enabled and the flag stays on. With a
                    // positive rating, continue follows isRequired and the flag is turned off. For
                    // example, rating 3 on an N/A question sets notApplicableSelected and clears
                    // the flag, and clearing back to 0 turns the flag on again at the top of the
                    // next call.
                    if (notApplicableView.getVisibility() == View.VISIBLE) {
                        updateSurveyContinueButtonUIListener(true);
                        questions.setNotApplicableAllowed(true);
                        notApplicableSelected = false;
                    } else {
                        // Without N/A, a zero rating on a required question disables continue.
                        updateSurveyContinueButtonUIListener(questions.isRequired() ? rating > 0 : true);
                        if (questions.isNotApplicableAllowed()) {
                            notApplicableSelected = true;
                            questions.setNotApplicableAllowed(false);
                        } else
                            notApplicableSelected = false;
                    }

                }
            });

        if (ratingRecyclerView.getVisibility() == View.VISIBLE) {

            // Registered only when picker mode is active at creation, so star questions never
            // change selectedValue.
            pickerLayoutManager.setOnScrollStopListener(new PickerLayoutManager.onScrollStopListener() {
                @Override
                public void selectedView(View view, int index, String value) {
                    selectedIndex = index;

                    // Choosing N/A turns the question's flag on and clears selectedValue. Any
                    // other value turns the flag off and records the value for getRatingValue.
                    if (value.equalsIgnoreCase("N/A")) {
                        questions.setNotApplicableAllowed(true);
                        selectedValue = null;
                    } else {
                        selectedValue = value;
                        questions.setNotApplicableAllowed(false);
                    }

                    // Any stop position counts as an answer, N/A included.
                    updateSurveyContinueButtonUIListener(true);
                    for (int i = 0; i < questions.getItems().size(); i++) {
                        if (selectedValue != null) {
                            if (selectedValue.equalsIgnoreCase(questions.getItems().get(i).getValue())) {
                                if (questions.getItems().get(i).getLabel() != null) {
                                    labelView.setVisibility(View.VISIBLE);
                                    labelView.setText(questions.getItems().get(i).getLabel());
                                } else
                                    labelView.setVisibility(View.GONE);
                            }
                        } else
                            labelView.setVisibility(View.GONE);
                    }
                    // The same label-dependent margin rule as in setMenuVisibility, applied after
                    // each scroll stop.
                    int screenHeightUnit = (int) (screenHeight * 0.0089);
                    if (labelView.getVisibility() == View.GONE) {
                        RelativeLayout.LayoutParams swipetextViewLayoutParams = (RelativeLayout.LayoutParams) swipeTextView.getLayoutParams();
                        swipetextViewLayoutParams.setMargins(0, 7 * screenHeightUnit, 0, 2 * screenHeightUnit);
                        swipeTextView.setLayoutParams(swipetextViewLayoutParams);
                    } else {
                        RelativeLayout.LayoutParams swipetextViewLayoutParams = (RelativeLayout.LayoutParams) swipeTextView.getLayoutParams();
                        swipetextViewLayoutParams.setMargins(0, 0, 0, 2 * screenHeightUnit);
                        swipeTextView.setLayoutParams(swipetextViewLayoutParams);
                    }
                }
            });

        }


        String headerFont = getResources().getString(R.string.header_font);
        String primaryFont = getResources().getString(R.string.primary_font);
        String secondaryFont = getResources().getString(R.string.secondary_font);

        AssetManager am = getResources().getAssets();

        // AssetManager.open throws when the asset is missing, and the catch skips that font. The
        // stream only checks that the file exists, so it is closed before the typeface is created
        // from the same asset path.
        if (!TextUtils.isEmpty(primaryFont)) {
            try {
                primaryFontStream = am.open(primaryFont);
                if (primaryFontStream != null) {
                    primaryFontStream.close();
                    primaryTypeface = Typeface.createFromAsset(getActivity().getAssets(), primaryFont);
                    swipeTextView.setTypeface(primaryTypeface);
                    notApplicableView.setTypeface(primaryTypeface);
                    labelView.setTypeface(primaryTypeface);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        if (!TextUtils.isEmpty(secondaryFont)) {
            try {
                secondaryFontStream = am.open(secondaryFont);
                if (secondaryFontStream != null) {
                    secondaryFontStream.close();
                    secondaryTypeface = Typeface.createFromAsset(getActivity().getAssets(), secondaryFont);
                    questionNumber.setTypeface(secondaryTypeface);
                    questionText.setTypeface(secondaryTypeface);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The header font is loaded only when the navigation-drawer resource flag is set. It is
        // stored in headerTypeface and applied to no view in this method.
        if (navigationDrawerEnabled) {
            if (!TextUtils.isEmpty(headerFont)) {
                try {
                    headerFontStream = am.open(headerFont);
                    if (headerFontStream != null) {
                        headerFontStream.close();
                        headerTypeface = Typeface.createFromAsset(getActivity().getAssets(), headerFont);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the listener cleared, button updates that arrive after the view is destroyed do
        // nothing.
        continueButtonListener = null;
    }

    /**
     * Forwards the flag only when the host reports this fragment as its current page, so pages the
     * pager has built off screen cannot change the button. getActivity must be a
     * TakeSurveyListDesign1 here, which onAttach ensures while the fragment is attached.
     */
    public void updateSurveyContinueButtonUIListener(boolean flag) {
        if (((TakeSurveyListDesign1) getActivity()).getCurrentFragment() != null)
            if (((TakeSurveyListDesign1) getActivity()).getCurrentFragment().equals(this))
                if (continueButtonListener != null) {
                    continueButtonListener.onUpdateButton(flag);
                }
    }


}
