/*
 * Shows one single-choice survey question as a list and tells the hosting activity whether its
 * continue button should be enabled. newInstance packs the survey details, message and question
 * into the argument bundle and stores the screen size in static fields. onCreateView reads these
 * back, sets margins from the screen size, builds the choices adapter through showQuestion and
 * loads optional fonts from assets. The adapter's selection callback and setMenuVisibility both go
 * through updateSurveyContinueButtonUIListener, which notifies the listener set in onAttach only
 * while the activity reports this fragment as current. The listener is cleared in onDestroyView,
 * so updates after that do nothing.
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
import com.jalvivio.client.android.app.adapters.SurveyChoicesAdapterDesign1;
import com.jalvivio.client.android.app.common.OnUpdateSurveyContinueButtonUIListener;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * purpose:Each single choice survey question is shown in this fragment
 */
public class SingleChoiceFragment  extends Fragment{

    private LinearLayout singleSelectionLayout;
    private LinearLayout multiSelectionLayout;
    private LinearLayout ratingUsersLayout;
    private LinearLayout openResponseLayout;
    private TextView questionNumberView;
    private TextView questionView;
    private EditText openResponseEditText;
    public SurveyDetails surveyDetails;
    public List<SurveyAnswers> surveyList;
    private Message surveyMessage;
    private boolean drawerEnabled;



    InputStream primaryFontStream;
    InputStream secondaryFontStream;
    private Typeface primaryTypeface;
    private Typeface secondaryTypeface;
    InputStream headerFontStream;
    private Typeface headerTypeface;
    /**
     * Static, so every instance shares the size from the latest newInstance call; before any call
     * both are zero and every margin computed in onCreateView becomes zero.
     */
    private static int screenWidth;
    private static int screenHeight;
    int questionCount;
    SurveyChoicesAdapterDesign1 choicesAdapter;
    /**
     * Created in onCreateView, then cleared and handed to the adapter on each showQuestion, so the
     * list always starts with no checked rows.
     */
    SparseBooleanArray checkedItems;
    List<String> pendingValues=new ArrayList<>();
    int pageIndex=0;
    int selectedPosition=-1;
    int scrollOffset=0;
    int visibleCount=0;

    private Questions questions;
    private ListView singleSelectList;
     private ListView multiSelectList;


    private ViewPager pager; // The pager widget
    private ViewGroup pagesContainer;

    /**
     * The adapter reports each selection through this, with a flag telling whether it counts as a
     * valid answer; the fragment forwards that flag to the continue button.
     */
    public interface OnSingleSelectionItemListener{
        void onSingleSelection(boolean isValidAnswer);
    }
    /**
     * Set in onAttach and nulled in onDestroyView; while null, button updates are dropped.
     */
    private OnUpdateSurveyContinueButtonUIListener continueButtonListener;



    /**
     * method to show question
     * @param question
     */
    private void showQuestion(Questions question) {
        // The inflated layout holds a section for each question type, so every section except
        // single selection is hidden here.
        multiSelectionLayout.setVisibility(View.GONE);
        singleSelectionLayout.setVisibility(View.VISIBLE);
        ratingUsersLayout.setVisibility(View.GONE);
        openResponseLayout.setVisibility(View.GONE);

        questionView.setText(question.getTitle());
        // Lets a title longer than the view scroll inside the TextView.
        questionView.setMovementMethod(new ScrollingMovementMethod());
        checkedItems.clear();

        // The adapter is built once, over a fresh copy of the question's items (empty when
        // getItems returns null); later calls attach the same adapter again and refresh it without
        // reloading items.
        if(choicesAdapter==null){
            List<ChoiceItems> items = new ArrayList<>();
            if ( question.getItems() != null )
                items.addAll( question.getItems() );

            choicesAdapter = new SurveyChoicesAdapterDesign1(getActivity(), items, new OnSingleSelectionItemListener() {
                @Override
                public void onSingleSelection(boolean isValidAnswer) {
                    updateSurveyContinueButtonUIListener(isValidAnswer);
                }
            });


            singleSelectList.setAdapter(choicesAdapter);
        }else {
            singleSelectList.setAdapter(choicesAdapter);
            choicesAdapter.notifyDataSetChanged();
        }

        choicesAdapter.setChecked(checkedItems); // reset the status of the adapter

    }

    /**
     * method to create instance of this class
     * @param surveyDetails //details about survey
     * @param surveyMessage //details about message
     * @param surveyQuestion//details about questions within survey
     * @param width // device screen width
     * @param height // device screen height
     * @return
     */
    public static SingleChoiceFragment newInstance(SurveyDetails surveyDetails, Message surveyMessage, Questions surveyQuestion, int width, int height){

        // These keys must match the ones read back in onCreateView.
        SingleChoiceFragment fragment = new SingleChoiceFragment();
        Bundle args = new Bundle();
        args.putSerializable("surveyDetails",surveyDetails);
        args.putSerializable("surveyMessage",surveyMessage);
        args.putSerializable("surveyQuestion",surveyQuestion);

        fragment.setArguments(args);

        // Stored statically rather than in the bundle, so the size is not carried with the
        // arguments.
        screenWidth = width;
        screenHeight = height;

        return fragment;
    }

    public Questions getQuestions() {
        return questions;
    }

    /**
     * method to get selected choice
     * @return
     */
    public ChoiceItems getSelectedChoiceItem() {
        // choicesAdapter exists only after showQuestion has run; setMenuVisibility calls this only
        // when a question is set and the fragment is resumed.
        return choicesAdapter.getSelectedItem() ;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
        	 // The host must be TakeSurveyListDesign1; any other context is rethrown as a
        	 // ClassCastException with a message.
        	 continueButtonListener = (TakeSurveyListDesign1) context;
        }catch ( ClassCastException e ){
        	e.printStackTrace();
            throw new  ClassCastException("Class does not implemented OnUpdateSurveyContinueButtonUIListener");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.activity_survey_questions_layout_design1,container,false);

        // Read first because showQuestion and the question number label below depend on it.
        if(getArguments() != null) questions = (Questions)getArguments().getSerializable("surveyQuestion");
        singleSelectionLayout = rootView.findViewById(R.id.llSingleSelection);
        multiSelectionLayout = rootView.findViewById(R.id.llMultiSelection);
        ratingUsersLayout = rootView.findViewById(R.id.llRatingUsers);
        openResponseLayout = rootView.findViewById(R.id.llOPenResponse);
        singleSelectList = rootView.findViewById(R.id.lvSingleSelect);
       multiSelectList = rootView.findViewById(R.id.lvMultiSelect);
        openResponseEditText = (EditText)rootView.findViewById(R.id.etOpenResponse);
        questionView = rootView.findViewById(R.id.txtQuestion);
        pager = (ViewPager) rootView.findViewById(R.id.pager);
        pagesContainer = (ViewGroup) rootView.findViewById(R.id.pagesContainer);

        questionNumberView = rootView.findViewById(R.id.tvQuestionNo);

        // Empty defaults, replaced from the arguments below when a bundle is present.
        surveyDetails = new SurveyDetails();
        surveyMessage = new Message();
        surveyList = new ArrayList<>();
        checkedItems = new SparseBooleanArray();

        // Margins are whole multiples of these units; for a 1080 by 1920 screen, 1080 × 0.0153 =
        // 16.524 truncates to 16 and 1920 × 0.0089 = 17.088 to 17, giving side margins of 80 and a
        // top margin of 85 for the number view.
        double widthUnit = screenWidth * 0.0153;
        double heightUnit = screenHeight * 0.0089;

        int screenWidthUnit=(int)widthUnit;
        int screenHeightUnit=(int)heightUnit;


        LinearLayout.LayoutParams llparams;

        // The cast requires each of these views to sit inside a LinearLayout in the layout file.
        llparams=(LinearLayout.LayoutParams)questionNumberView.getLayoutParams();
        llparams.setMargins(5*screenWidthUnit,5*screenHeightUnit,5*screenWidthUnit,0);
        questionNumberView.setLayoutParams(llparams);

        llparams=(LinearLayout.LayoutParams)questionView.getLayoutParams();
        llparams.setMargins(5*screenWidthUnit,4*screenHeightUnit,5*screenWidthUnit,0);
        questionView.setLayoutParams(llparams);

        llparams=(LinearLayout.LayoutParams)singleSelectList.getLayoutParams();
        llparams.setMargins(5*screenWidthUnit,3*screenHeightUnit,5*screenWidthUnit,2*screenHeightUnit);
        singleSelectList.setLayoutParams(llparams);


        if(getArguments() != null){
        surveyDetails = (SurveyDetails)getArguments().getSerializable("surveyDetails");
        surveyMessage = (Message)getArguments().getSerializable("surveyMessage");
        }
        // surveyDetails.getQuestions() must be non-null here, whether or not arguments were
        // supplied.
        questionCount = surveyDetails.getQuestions().size();

            // With no question there is nothing to answer, so continue is enabled straight away.
            if(questions != null ){
                showQuestion(questions);
            }else{
            	updateSurveyContinueButtonUIListener(true);
            }



		drawerEnabled = getResources().getBoolean(R.bool.order_takeout_navigation_drawer_enable);
		singleSelectList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

            if(questions!=null)
            questionNumberView.setText(getString(R.string.question_place_holder, questions.getCode()));

        String mHeaderFont = getResources().getString(R.string.header_font);
        String mPrimaryFont = getResources().getString(R.string.primary_font);
        String mSecondaryFont = getResources().getString(R.string.secondary_font);

        AssetManager mngr = getResources().getAssets();

        // Each font is opened once only to check that the asset exists, closed, then loaded by
        // name; any failure is printed and the typeface stays null. Of the three typefaces, only
        // the secondary one is applied to views here.
        if (!TextUtils.isEmpty(mPrimaryFont)) {
            try {
                primaryFontStream = mngr.open(mPrimaryFont);
                if (primaryFontStream != null) {
                    primaryFontStream.close();
                    primaryTypeface = Typeface.createFromAsset(getActivity().getAssets(), mPrimaryFont);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(mSecondaryFont)) {
            try {
                secondaryFontStream = mngr.open(mSecondaryFont);
                if (secondaryFontStream != null) {
                    secondaryFontStream.close();
                    secondaryTypeface = Typeface.createFromAsset(getActivity().getAssets(), mSecondaryFont);
                    questionNumberView.setTypeface(secondaryTypeface);
                    questionView.setTypeface(secondaryTypeface);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        // The header font is loaded only when the resource flag is true.
        if (drawerEnabled && !TextUtils.isEmpty(mHeaderFont)) {
            try{
                headerFontStream = mngr.open(mHeaderFont);
                if(headerFontStream != null){
                    headerFontStream.close();
                    headerTypeface = Typeface.createFromAsset(getActivity().getAssets(), mHeaderFont);
                }
            }catch ( Exception exception ){
                exception.printStackTrace();
            }
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this, a later selection callback could reach the activity after this view is
        // gone.
        continueButtonListener = null;
    }

    /**
     * Recomputes the button when the fragment is made menu-visible while resumed: with no
     * selection, a required question gives false (continue disabled) and an optional one gives
     * true.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if(menuVisible) {
            if (isResumed()) {
                if(questions != null){
                    if(getSelectedChoiceItem() == null){
                    	updateSurveyContinueButtonUIListener(!questions.isRequired());
                    }else {
                    	updateSurveyContinueButtonUIListener(true);
                    }
                    // Runs after the button state is computed from the current selection, and
                    // clears the adapter's checked rows.
                    showQuestion(questions);
                }else{
                	updateSurveyContinueButtonUIListener(true);
                }
            }
        }
    }

    /**
     * method to enable and disable if user tries to answer and update view
     * @param answeredValidly the flag to checks whether enabled or disabled
     */
    public void updateSurveyContinueButtonUIListener(boolean answeredValidly){
    	// Only the fragment the activity reports as current may change the button, so other
    	// fragments never overwrite its state; the cast requires the host to be
    	// TakeSurveyListDesign1.
    	if(((TakeSurveyListDesign1)getActivity()).getCurrentFragment() != null
    			&& ((TakeSurveyListDesign1)getActivity()).getCurrentFragment().equals(this))
        if(continueButtonListener != null) continueButtonListener.onUpdateButton(answeredValidly);
    }

}
