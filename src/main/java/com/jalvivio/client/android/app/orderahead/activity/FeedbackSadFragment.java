/*
 * Shows the negative-feedback screen: a list of complaint categories from a string-array resource,
 * a free-text message box and a submit button, all sized as fractions of the screen width and
 * height stored in preferences. onViewCreated binds the views, builds the category adapter and
 * registers this fragment as the click listener, so onClick can later read the adapter's selected
 * category and the trimmed message. A valid submission goes to the hosting FeedbackActivity, which
 * also switches to the happy-feedback screen, so the fragment must be hosted by that activity. The
 * change-answer click listener is removed again in onDestroy and onDetach.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.adapter.FeedbackOptionAdapter;
import com.jalvivio.client.android.app.orderahead.helper.PreferencesManager;
import com.jalvivio.client.android.app.orderahead.helper.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A {@link Fragment} subclass.
 */
public class FeedbackSadFragment extends Fragment implements View.OnClickListener
{
    /**
     * Built from the class's simple name. The happy fragment's matching tag is passed to
     * showScreen in onClick when the user changes answer.
     */
    public static final String FRAGMENT_TAG = FeedbackSadFragment.class.getSimpleName();

    private PreferencesManager preferencesManager;
    /**
     * Screen size read from preferences under "ScreenWidth" and "ScreenHeight". Every margin,
     * padding and size set in onViewCreated is a fraction of these values and is used as pixels.
     */
    private int screenWidth;
    private int screenHeight;

    private ScrollView scrollContainer;
    private TextView greatLabelTextView;
    private TextView rightLabelTextView;
    private TextView changeAnswerLabelTextView;
    private TextView sorryLabelTextView;
    private EditText messageEditText;
    private View dividerView;
    private ImageView iconImageView;
    private ImageView changeAnswerIconImageView;
    private Button submitButton;
    private LinearLayout containerLinearLayout;
    private LinearLayout changeAnswerLinearLayout;
    private ListView optionListView;

    /**
     * Category labels loaded from R.array.feedback_category_list. The adapter is handed this same
     * list instance, so the list must be filled before the adapter is built.
     */
    private List<String> categoryList;
    /**
     * Holds the user's category choice. onClick reads it through getSelectedItem, and a null or
     * empty result blocks submission.
     */
    private FeedbackOptionAdapter optionAdapter;

    /**
     * Detaches this fragment from the change-answer row. The null check matters because onDestroy
     * or onDetach can run when onViewCreated never bound the view. Calling it from both callbacks
     * is harmless, since the second call only sets null again.
     */
    private void clearChangeAnswerClickListener()
    {
        if (changeAnswerLinearLayout != null)
        {
            changeAnswerLinearLayout.setOnClickListener(null);
        }
    }

    public FeedbackSadFragment()
    {
        // Required empty public constructor
    }

    /**
     * Factory that takes no arguments and sets no Bundle, so the fragment carries no state beyond
     * what onViewCreated loads.
     */
    public static FeedbackSadFragment newInstance()
    {
        return new FeedbackSadFragment();
    }

    @Override
    public void onClick(View view)
    {
        // Both the change-answer row and the submit button are routed here; any other view id is
        // ignored.
        int id = view.getId();
        // The change-answer row replaces this screen with a new FeedbackHappyFragment through the
        // host activity. The cast throws ClassCastException if the host is not a FeedbackActivity.
        if (id == R.id.sadFeedbackChangeAnswerLinearLayout)
        {
            ((FeedbackActivity) getActivity()).showScreen(FeedbackHappyFragment.newInstance(), FeedbackHappyFragment.FRAGMENT_TAG);
        }
        else if (id == R.id.sadFeedbackSubmitButton)
        {
            // The network check comes first, so with no connection the user sees the connection
            // alert and neither field is validated.
            if (Utils.isNetworkAvailable(getActivity()))
            {
                String category = optionAdapter.getSelectedItem();
                // Trimming means a message made only of spaces counts as empty.
                String message = messageEditText.getText().toString().trim();
                // The category is checked before the message. With nothing selected and an empty
                // message, only the category toast appears.
                if (!TextUtils.isEmpty(category))
                {
                    if (!TextUtils.isEmpty(message))
                    {
                        ((FeedbackActivity) getActivity()).postFeedbackRequest(0, category, message);
                    }
                    else
                    {
                        Utils.showToastMessage(getActivity(), " Please enter your feedback ");
                    }
                }
                else
                {
                    Utils.showToastMessage(getActivity(), " Please select any one category ");
                }
            }
            else
            {
                Utils.showInternetConnectionAlertMsg(getActivity());
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself. The views inside it are looked up later, in onViewCreated.
        View view = inflater.inflate(R.layout.fragment_feedback_sad, container, false);
        return view;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Drops the row's reference back to this fragment once the fragment is destroyed.
        clearChangeAnswerClickListener();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Detach can come without a bound view, which the helper's null check covers.
        clearChangeAnswerClickListener();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Preferences are read each time the view is created, so a changed stored size takes
        // effect the next time the view is built.
        preferencesManager = new PreferencesManager(getActivity());
        screenWidth = preferencesManager.getIntValue("ScreenWidth");
        screenHeight = preferencesManager.getIntValue("ScreenHeight");
        // A fresh list each time prevents duplicate categories when the view is recreated, because
        // addAll below appends.
        categoryList = new ArrayList<>();

        scrollContainer = view.findViewById(R.id.sadFeedbackContainerNestedScrollView);
        optionListView = view.findViewById(R.id.sadFeedbackOptionRecyclerView);
        greatLabelTextView = view.findViewById(R.id.sadFeedbackGreatLabelTextView);
        rightLabelTextView = view.findViewById(R.id.sadFeedbackRightLabelTextView);
        changeAnswerLabelTextView = view.findViewById(R.id.sadFeedbackChangeAnswerLabelTextView);
        messageEditText = view.findViewById(R.id.sadFeedbackMessageEditText);
        dividerView = view.findViewById(R.id.sadFeedbackDividerView);
        iconImageView = view.findViewById(R.id.sadFeedbackIconImageView);
        changeAnswerIconImageView = view.findViewById(R.id.sadFeedbackChangeAnswerIconImageView);
        submitButton = view.findViewById(R.id.sadFeedbackSubmitButton);
        containerLinearLayout = view.findViewById(R.id.sadFeedbackContainerLinearLayout);
        changeAnswerLinearLayout = view.findViewById(R.id.sadFeedbackChangeAnswerLinearLayout);
        sorryLabelTextView = view.findViewById(R.id.sadFeedbackSorryLabelTextView);

        // This fragment handles clicks for both views; see onClick for how it tells them apart.
        changeAnswerLinearLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // Each size is a fraction of the stored screen size, truncated toward zero by the int
        // cast. For example, a 1080-wide and 1920-high screen gives side margins of (int) 39.96 =
        // 39 and a top margin of (int) 23.616 = 23. If a stored dimension were 0, every size
        // derived from it would be 0.
        int ratioContainerMarginLeftRight = (int) (screenWidth * 0.037);
        int ratioContainerMarginTopBottom = (int) (screenHeight * 0.0123);
        int ratioFeedbackMessageEditTextMarginLeftRight = (int) (screenWidth * 0.037);
        int ratioFeedbackMessageEditTextMarginTop = (int) (screenHeight * 0.0223);
        int ratioFeedbackIconImageHeightWidth = (int) (screenWidth * 0.1492);
        int ratioFeedbackChangeAnswerIconImageHeightWidth = (int) (screenWidth * 0.0617);
        int ratioSubmitButtonHeight = (int) (screenHeight * 0.0821);
        int ratioFeedbackMessageEditTextPaddingLeftRight = (int) (screenWidth * 0.0246);
        int ratioFeedbackMessageEditTextPaddingTopBottom = (int) (screenHeight * 0.0149);
        int ratioFeedbackChangeAnswerIconImageMarginRight = (int) (screenWidth * 0.0149);
        int ratioSadFeedbackRightLabelTextViewMarginTop = (int) (screenHeight * 0.0149);

        categoryList.addAll(Arrays.asList(getResources().getStringArray(R.array.feedback_category_list)));
        optionAdapter = new FeedbackOptionAdapter(getActivity(), screenWidth, screenHeight, categoryList);
        // The adapter receives the already filled list along with the screen size. The host
        // activity's list-height helper is called next, only after the adapter is attached.
        optionListView.setAdapter(optionAdapter);

        ((FeedbackActivity) getActivity()).setListViewHeightBasedOnChildren(optionListView);
        optionListView.setDivider(ContextCompat.getDrawable(getActivity(), R.drawable.basket_dotted_line_divider));

        // Each LayoutParams cast must match the type of the view's parent in
        // fragment_feedback_sad. Views inside a LinearLayout use LinearLayout params, while the
        // scroll container and submit button use RelativeLayout params. Moving a view to another
        // parent type breaks its cast. The params are changed and then set back so that the view
        // requests a new layout.
        LinearLayout.LayoutParams containerLinearLayoutParams = (LinearLayout.LayoutParams) containerLinearLayout.getLayoutParams();
        containerLinearLayoutParams.setMargins(ratioContainerMarginLeftRight, 0, ratioContainerMarginLeftRight, 0);
        containerLinearLayout.setLayoutParams(containerLinearLayoutParams);

        // Despite the variable name, these params belong to the scroll container, which gets only
        // a top margin.
        RelativeLayout.LayoutParams feedbackCategoryListRecyclerViewParams = (RelativeLayout.LayoutParams) scrollContainer.getLayoutParams();
        feedbackCategoryListRecyclerViewParams.setMargins(0, ratioContainerMarginTopBottom, 0, 0);
        scrollContainer.setLayoutParams(feedbackCategoryListRecyclerViewParams);

        // Margins go through the params, while padding is set directly on the edit text.
        LinearLayout.LayoutParams feedbackMessageEditTextParams = (LinearLayout.LayoutParams) messageEditText.getLayoutParams();
        feedbackMessageEditTextParams.setMargins(ratioFeedbackMessageEditTextMarginLeftRight, ratioFeedbackMessageEditTextMarginTop, ratioFeedbackMessageEditTextMarginLeftRight, 0);
        messageEditText.setPadding(ratioFeedbackMessageEditTextPaddingLeftRight, ratioFeedbackMessageEditTextPaddingTopBottom, ratioFeedbackMessageEditTextPaddingLeftRight, ratioFeedbackMessageEditTextPaddingTopBottom);
        messageEditText.setLayoutParams(feedbackMessageEditTextParams);

        // The divider reuses the message box's top margin, so the two gaps are equal.
        LinearLayout.LayoutParams feedbackDividerViewParams = (LinearLayout.LayoutParams) dividerView.getLayoutParams();
        feedbackDividerViewParams.setMargins(0, ratioFeedbackMessageEditTextMarginTop, 0, 0);
        dividerView.setLayoutParams(feedbackDividerViewParams);

        LinearLayout.LayoutParams changeAnswerLinearLayoutParams = (LinearLayout.LayoutParams) changeAnswerLinearLayout.getLayoutParams();
        // The top margin is twice the already truncated value. With a height of 1920 it is 28 * 2
        // = 56, not (int) 57.216.
        changeAnswerLinearLayoutParams.setMargins(0, ratioSadFeedbackRightLabelTextViewMarginTop * 2, 0, 0);
        changeAnswerLinearLayout.setLayoutParams(changeAnswerLinearLayoutParams);

        LinearLayout.LayoutParams happyFeedbackIconImageViewParams = (LinearLayout.LayoutParams) iconImageView.getLayoutParams();
        // The icon is square: 1080 * 0.1492 = 161.136, truncated to 161 pixels on each side.
        happyFeedbackIconImageViewParams.width = ratioFeedbackIconImageHeightWidth;
        happyFeedbackIconImageViewParams.height = ratioFeedbackIconImageHeightWidth;
        happyFeedbackIconImageViewParams.setMargins(0, 0, 0, ratioContainerMarginTopBottom);
        iconImageView.setLayoutParams(happyFeedbackIconImageViewParams);

        LinearLayout.LayoutParams changeAnswerIconImageViewParams = (LinearLayout.LayoutParams) changeAnswerIconImageView.getLayoutParams();
        // The change-answer icon is also square: 1080 * 0.0617 gives 66, with a left margin of
        // (int) 16.092 = 16.
        changeAnswerIconImageViewParams.width = ratioFeedbackChangeAnswerIconImageHeightWidth;
        changeAnswerIconImageViewParams.height = ratioFeedbackChangeAnswerIconImageHeightWidth;
        changeAnswerIconImageViewParams.setMargins(ratioFeedbackChangeAnswerIconImageMarginRight, 0, 0, 0);
        changeAnswerIconImageView.setLayoutParams(changeAnswerIconImageViewParams);

        LinearLayout.LayoutParams rightLabelTextViewParams = (LinearLayout.LayoutParams) rightLabelTextView.getLayoutParams();
        rightLabelTextViewParams.setMargins(0, ratioSadFeedbackRightLabelTextViewMarginTop, 0, 0);
        rightLabelTextView.setLayoutParams(rightLabelTextViewParams);

        RelativeLayout.LayoutParams submitButtonParams = (RelativeLayout.LayoutParams) submitButton.getLayoutParams();
        // The button height is 1920 * 0.0821 = 157.632, truncated to 157.
        submitButtonParams.height = ratioSubmitButtonHeight;
        submitButtonParams.setMargins(0, ratioFeedbackMessageEditTextMarginTop, 0, 0);
        submitButton.setLayoutParams(submitButtonParams);

        // Three font styles are applied: regular sub-headline for the labels and message box, bold
        // for the sorry label, and headline for the submit button.
        Utils.convertTextViewFont(getActivity(), Utils.SUB_HEADLINES_REGULAR_FONT_TYPE, changeAnswerLabelTextView, messageEditText, greatLabelTextView, rightLabelTextView);
        Utils.convertTextViewFont(getActivity(), Utils.SUB_HEADLINES_BOLD_FONT_TYPE, sorryLabelTextView);
        Utils.convertTextViewFont(getActivity(), Utils.HEADLINES_FONT_TYPE, submitButton);
    }
}
