/*
 * Shows the positive-feedback screen: a category list, a message box, a submit button and a
 * "change answer" row. onViewCreated reads the screen size from preferences, binds the views and
 * registers this fragment as the click listener for submit and change answer. It then sizes every
 * view as a fraction of the screen and asks the host to set the list's height from its rows.
 * onClick validates the network, the chosen category and the message before handing them to the
 * host activity, or switches to the sad screen. The host must be a FeedbackActivity, since every
 * host call casts getActivity().
 */
package com.jalvivio.client.android.app.orderahead.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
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
import android.widget.TextView;

import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.adapter.FeedbackOptionAdapter;
import com.jalvivio.client.android.app.orderahead.helper.PreferencesManager;
import com.jalvivio.client.android.app.orderahead.helper.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FeedbackHappyFragment extends Fragment implements View.OnClickListener {

    public static final String FRAGMENT_TAG = FeedbackHappyFragment.class.getSimpleName();
    private TextView greatLabelTextView, rightLabelTextView, changeAnswerLabelTextView, thatsLabelTextView;
    private EditText messageEditText;
    private View dividerView;
    private ImageView iconImageView, changeAnswerIconImageView;
    private NestedScrollView scrollView;
    private List<String> categories;
    private ListView optionsListView;
    private Button submitButton;
    private FeedbackOptionAdapter optionAdapter;
    private PreferencesManager preferencesManager;
    private int screenWidth, screenHeight;
    private LinearLayout containerLinearLayout, changeAnswerLinearLayout;

    public static FeedbackHappyFragment newInstance() {

        return new FeedbackHappyFragment();
    }

    /*---- Remove the click listener from the change answer Linear Layout ----*/
    private void clearChangeAnswerListener() {

        if (changeAnswerLinearLayout != null) {
            changeAnswerLinearLayout.setOnClickListener(null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_feedback_happy, container, false);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // onDestroy runs before onDetach, so by the time onDetach calls this again the listener is
        // already cleared.
        clearChangeAnswerListener();
    }

    @Override
    public void onDetach() {

        super.onDetach();

        clearChangeAnswerListener();
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // screen width and height for ui width and height
        preferencesManager = new PreferencesManager(getActivity());
        screenWidth = preferencesManager.getIntValue("ScreenWidth");
        screenHeight = preferencesManager.getIntValue("ScreenHeight");
        // A new list is made on every view creation, so re-creating the view does not append the
        // categories twice.
        categories = new ArrayList<>();

        // initialization
        scrollView = (NestedScrollView) view.findViewById(R.id.happyFeedbackContainerNestedScrollView);
        optionsListView = (ListView) view.findViewById(R.id.happyFeedbackOptionRecyclerView);
        greatLabelTextView = (TextView) view.findViewById(R.id.happyFeedbackGreatLabelTextView);
        rightLabelTextView = (TextView) view.findViewById(R.id.happyFeedbackRightLabelTextView);
        changeAnswerLabelTextView = (TextView) view.findViewById(R.id.happyFeedbackChangeAnswerLabelTextView);
        messageEditText = (EditText) view.findViewById(R.id.happyFeedbackMessageEditText);
        dividerView = view.findViewById(R.id.happyFeedbackDividerView);
        iconImageView = (ImageView) view.findViewById(R.id.happyFeedbackIconImageView);
        changeAnswerIconImageView = (ImageView) view.findViewById(R.id.happyFeedbackChangeAnswerIconImageView);
        submitButton = (Button) view.findViewById(R.id.happyFeedbackSubmitButton);
        containerLinearLayout = (LinearLayout) view.findViewById(R.id.happyFeedbackContainerLinearLayout);
        changeAnswerLinearLayout = (LinearLayout) view.findViewById(R.id.happyFeedbackChangeAnswerLinearLayout);
        thatsLabelTextView = (TextView) view.findViewById(R.id.happyFeedbackThatsLabelTextView);

        // added listener to change answer view
        changeAnswerLinearLayout.setOnClickListener(this);

        // added listener to submit button
        submitButton.setOnClickListener(this);

        // initialization of margins and height
        int horizontalMargin = (int) (screenWidth * 0.037);
        // Each size is a screen fraction truncated to int. With a height of 1920 this gives 23 px,
        // the fill margin gives 42 px and the submit height gives 157 px. With a width of 1080 the
        // content margin is 26 px, the icon is 161 px and the arrow is 66 px.
        int contentVerticalMargin = (int) (screenHeight * 0.0123);
        int horizontalFillEditTextMargin = (int) (screenWidth * 0.037);
        int contentHorizontalMargin = (int) (screenWidth * 0.0246);
        int contentVerticalRightLabelHeight = (int) (screenHeight * 0.0149);
        int contentFillContentVerticalMargin = (int) (screenHeight * 0.0223);
        int imageViewWidth = (int) (screenWidth * 0.1492);
        int rightArrowIconWidth = (int) (screenWidth * 0.0617);
        int submitButtonHeight = (int) (screenHeight * 0.0821);
        int changeAnswerImageLeftMargin = (int) (screenWidth * 0.0149);
        // Also doubled for the change-answer row's top margin: for example, 28 px becomes 56 px.
        int contentTopMarginFive = (int) (screenHeight * 0.0149);

        // initialized the list of options
        categories.addAll(Arrays.asList(getResources().getStringArray(R.array.feedback_category_list)));

        // adapter of the list
        optionAdapter = new FeedbackOptionAdapter(getActivity(), screenWidth, screenHeight, categories);
        // The adapter must be set before the height calculation below, because that calculation
        // measures the adapter's rows.
        optionsListView.setAdapter(optionAdapter);

        // calculate the height of the list view according to its children
        ((FeedbackActivity) getActivity()).setListViewHeightBasedOnChildren(optionsListView);

        // set the divider drawable between the options
        optionsListView.setDivider(ContextCompat.getDrawable(getActivity(), R.drawable.basket_dotted_line_divider));

        // assigned  margins to Linear Layout container views
        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) containerLinearLayout.getLayoutParams();
        linearLayoutParams.setMargins(horizontalMargin, 0, horizontalMargin, 0);
        containerLinearLayout.setLayoutParams(linearLayoutParams);

        // assigned margins to NestedScrollView
        RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        relativeLayoutParams.setMargins(0, contentVerticalMargin, 0, 0);
        scrollView.setLayoutParams(relativeLayoutParams);

        // managed the margins for edit text views
        linearLayoutParams = (LinearLayout.LayoutParams) messageEditText.getLayoutParams();
        linearLayoutParams.setMargins(horizontalFillEditTextMargin, contentFillContentVerticalMargin, horizontalFillEditTextMargin, 0);
        // The padding is inside the text box, while the margins set above are outside it; the
        // vertical padding reuses the 1.49% height value.
        messageEditText.setPadding(contentHorizontalMargin, contentVerticalRightLabelHeight, contentHorizontalMargin, contentVerticalRightLabelHeight);
        messageEditText.setLayoutParams(linearLayoutParams);

        // managed the margins for divider view
        linearLayoutParams = (LinearLayout.LayoutParams) dividerView.getLayoutParams();
        linearLayoutParams.setMargins(0, contentFillContentVerticalMargin, 0, 0);
        dividerView.setLayoutParams(linearLayoutParams);

        // managed the width and height for image views
        linearLayoutParams = (LinearLayout.LayoutParams) iconImageView.getLayoutParams();
        // Width and height both use imageViewWidth, so the icon is square.
        linearLayoutParams.width = imageViewWidth;
        linearLayoutParams.height = imageViewWidth;
        linearLayoutParams.setMargins(0, 0, 0, contentVerticalMargin);
        iconImageView.setLayoutParams(linearLayoutParams);

        // managed the width , height and margins for change answer icon image view
        linearLayoutParams = (LinearLayout.LayoutParams) changeAnswerIconImageView.getLayoutParams();
        linearLayoutParams.width = rightArrowIconWidth;
        linearLayoutParams.height = rightArrowIconWidth;
        linearLayoutParams.setMargins(changeAnswerImageLeftMargin, 0, 0, 0);
        changeAnswerIconImageView.setLayoutParams(linearLayoutParams);

        // managed the margins for change answer linear layout
        linearLayoutParams = (LinearLayout.LayoutParams) changeAnswerLinearLayout.getLayoutParams();
        linearLayoutParams.setMargins(0, contentTopMarginFive * 2, 0, 0);
        changeAnswerLinearLayout.setLayoutParams(linearLayoutParams);

        // managed the margins for the right label text view
        linearLayoutParams = (LinearLayout.LayoutParams) rightLabelTextView.getLayoutParams();
        linearLayoutParams.setMargins(0, contentTopMarginFive, 0, 0);
        rightLabelTextView.setLayoutParams(linearLayoutParams);

        // managed the height and top margin for the submit button
        relativeLayoutParams = (RelativeLayout.LayoutParams) submitButton.getLayoutParams();
        relativeLayoutParams.height = submitButtonHeight;
        relativeLayoutParams.setMargins(0, contentFillContentVerticalMargin, 0, 0);
        submitButton.setLayoutParams(relativeLayoutParams);

        // adjusted the font type of text views
        Utils.convertTextViewFont(getActivity(), Utils.SUB_HEADLINES_REGULAR_FONT_TYPE, thatsLabelTextView, changeAnswerLabelTextView, messageEditText, rightLabelTextView);
        Utils.convertTextViewFont(getActivity(), Utils.SUB_HEADLINES_BOLD_FONT_TYPE, greatLabelTextView);
        Utils.convertTextViewFont(getActivity(), Utils.HEADLINES_FONT_TYPE, submitButton);
    }

    @Override
    public void onClick(final View view) {

        int viewId = view.getId();

        // The submit branch runs the checks below. The change-answer branch replaces this screen
        // with the sad screen through the host's showScreen.
        if (viewId == R.id.happyFeedbackSubmitButton) {

            // Network is checked first. Without it, only the connection alert is shown and neither
            // input is examined.
            if (Utils.isNetworkAvailable(getActivity())) {

                // TextUtils.isEmpty treats both null and "" as no category selected.
                String option = optionAdapter.getSelectedItem();
                // Trimmed, so a message of only spaces counts as empty and produces the feedback
                // toast.
                String message = messageEditText.getText().toString().trim();

                // The category is checked before the message, so when both are missing only the
                // category toast appears.
                if (!TextUtils.isEmpty(option)) {

                    // Only when both the category and the message are present is the request
                    // passed to the host, with the constant 1 as its first argument.
                    if (!TextUtils.isEmpty(message)) {

                        ((FeedbackActivity) getActivity()).postFeedbackRequest(1, option, message);
                    } else {

                        Utils.showToastMessage(getActivity(), " Please enter your feedback ");
                    }
                } else {

                    Utils.showToastMessage(getActivity(), " Please select any one category ");
                }
            } else {

                Utils.showInternetConnectionAlertMsg(getActivity());
            }

        } else if (viewId == R.id.happyFeedbackChangeAnswerLinearLayout) {

            ((FeedbackActivity) getActivity()).showScreen(FeedbackSadFragment.newInstance(), FeedbackSadFragment.FRAGMENT_TAG);
        }
    }
}
