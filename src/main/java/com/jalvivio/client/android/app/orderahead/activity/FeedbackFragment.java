/*
 * Lists the feedback moods from a string-array resource in a RecyclerView and opens the happy or
 * sad feedback screen through the hosting FeedbackActivity when a row is tapped. onViewCreated
 * reads the screen width and height from preferences first, because both the margins set here and
 * the adapter's size fields are computed from them. It then attaches the adapter, a divider
 * decoration and a touch listener, and fills feedbackTypes last. The adapter reads that list for
 * its row count and row text, so the list and the icon array share the same row positions.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import android.graphics.Canvas;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.helper.DividerItemDecoration;
import com.jalvivio.client.android.app.orderahead.helper.PreferencesManager;
import com.jalvivio.client.android.app.orderahead.helper.Utils;
import com.jalvivio.client.android.app.orderahead.api.listeners.RecyclerTouchListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FeedbackFragment extends Fragment {

    public static final String FRAGMENT_TAG = FeedbackFragment.class.getSimpleName();
    /**
     * Row icons indexed by adapter position: position 0 gets the happy icon and position 1 the sad
     * one. A row past index 1 fails the lookup in onBindViewHolder, which prints the exception and
     * leaves that row's image unchanged.
     */
    private static final Integer[] feedbackIcons = {R.drawable.feedback_happy_background_icon,
            R.drawable.feedback_sad_background_icon};
    int screenWidth;
    int screenHeight;
    /**
     * Set to true only while showFragment runs inside onClick, and reset right after it returns,
     * so it blocks a click that re-enters during that call.
     */
    boolean navigating = false;
    private RecyclerView recyclerView;
    private FeedBackAdapter adapter;
    private TextView howDoYouFeelTextView;
    private List<String> feedbackTypes;
    private PreferencesManager preferencesManager;

    public static FeedbackFragment newInstance() {
        return new FeedbackFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_feedback, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // screen width and height for ui width and height
        preferencesManager = new PreferencesManager(getActivity());
        // Pixel sizes that serve as the base for every fractional margin and icon size in this
        // fragment and its adapter.
        screenWidth = preferencesManager.getIntValue("ScreenWidth");
        screenHeight = preferencesManager.getIntValue("ScreenHeight");
        feedbackTypes = new ArrayList<>();
        // Must come after screenWidth and screenHeight are read, because the adapter's field
        // initializers compute their sizes once, at construction.
        adapter = new FeedBackAdapter();

        howDoYouFeelTextView = (TextView) view.findViewById(R.id.howDoYouFeelNowTextView);
        recyclerView = (RecyclerView) view.findViewById(R.id.feelOptionsRecyclerView);
        // The list is still empty here and is filled at the end of this method, so the rows come
        // from whatever feedbackTypes holds when the RecyclerView asks for its item count.
        recyclerView.setAdapter(adapter);
        // Overrides drawing so that a divider appears between rows but not under the last one.
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.basket_dotted_line_divider) {

            @Override
            public void onDraw(final Canvas canvas, final RecyclerView parent, final RecyclerView.State state) {

                final int left = parent.getPaddingLeft();
                final int right = parent.getWidth() - parent.getPaddingRight();
                final int childCount = parent.getChildCount();

                // Stops at childCount - 2, so the last visible child gets no divider. For example,
                // 2 children draw only one divider, under child 0, and 0 or 1 children draw none.
                for (int i = 0; i <= childCount - 2; i++) {
                    final View child = parent.getChildAt(i);

                    final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                    // The divider starts below the child's bottom margin and is as tall as the
                    // drawable's intrinsic height, spanning the padded width of the list.
                    final int top = child.getBottom() + params.bottomMargin;
                    final int bottom = top + divider.getIntrinsicHeight();

                    divider.setBounds(left, top, right, bottom);
                    divider.draw(canvas);
                }
            }
        });

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new RecyclerTouchListener.ClickListener() {

            @Override
            public void onClick(final View view, final int position) {

                if (navigating) {
                    return;
                }

                // Position 0 opens the happy screen and 1 opens the sad screen. Any other position
                // falls through without navigating.
                switch (position) {
                    case 0:
                        navigating = true;
                        ((FeedbackActivity) getActivity()).showFragment(FeedbackHappyFragment.newInstance(), FeedbackHappyFragment.FRAGMENT_TAG, true);
                        navigating = false;
                        break;
                    case 1:
                        navigating = true;
                        ((FeedbackActivity) getActivity()).showFragment(FeedbackSadFragment.newInstance(), FeedbackSadFragment.FRAGMENT_TAG, true);
                        navigating = false;
                        break;
                }
            }

            @Override
            public void onLongClick(final View view, final int position) {
            }
        }));

        // 3.7% of each screen dimension, truncated by the int cast. For example, a width of 1080
        // gives 1080 * 0.037 = 39.96, which becomes 39 px.
        int horizontalMargin = (int) (screenWidth * 0.037);
        int verticalMargin = (int) (screenHeight * 0.037);

        // The cast requires the RecyclerView's parent in the layout to be a LinearLayout.
        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        linearLayoutParams.setMargins(horizontalMargin, 0, horizontalMargin, 0);
        recyclerView.setLayoutParams(linearLayoutParams);

        linearLayoutParams = (LinearLayout.LayoutParams) howDoYouFeelTextView.getLayoutParams();
        linearLayoutParams.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
        howDoYouFeelTextView.setLayoutParams(linearLayoutParams);

        // The row count equals this array's length, because getItemCount returns
        // feedbackTypes.size().
        feedbackTypes.addAll(Arrays.asList(getResources().getStringArray(R.array.feedback_type_list)));
        Utils.convertTextViewFont(getActivity(), Utils.SUB_HEADLINES_REGULAR_FONT_TYPE, howDoYouFeelTextView);
    }

    /*-------- Feedback Adapter ---------*/
    private final class FeedBackAdapter extends RecyclerView.Adapter<FeedBackAdapter.ViewHolder> {

        /**
         * Computed when the adapter is constructed. With a width of 1080 the arrow is 66 px, the
         * icon 159 px and the text margin 53 px; with a height of 1920 the container margin is 28
         * px.
         */
        private int arrowIconWidth = (int) (screenWidth * 0.0617);
        private int arrowIconHeight = arrowIconWidth;
        private int iconWidth = (int) (screenWidth * 0.1481);
        private int iconHeight = iconWidth;
        private int containerVerticalMargin = (int) (screenHeight * 0.0149);
        private int textLeftMargin = (int) (screenWidth * 0.0493);

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Inflated without a parent, so the row's root view has no layout params at this
            // point.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.feedback_options_screen, null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {

            try {
                // A position past the end of feedbackIcons throws, and the catch lets the text
                // below still be set.
                viewHolder.iconImageView.setImageResource(feedbackIcons[position]);
            } catch (IndexOutOfBoundsException exception) {
                exception.printStackTrace();
            }
            viewHolder.nameTextView.setText(feedbackTypes.get(position));
        }

        @Override
        public int getItemCount() {

            return feedbackTypes.size();
        }

        /**
         * Sizes and margins are applied once, when each holder is created, not on every bind.
         * Recycled rows therefore keep them.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            private ImageView iconImageView, arrowImageView;
            private TextView nameTextView;
            private RelativeLayout containerLayout;

            public ViewHolder(View itemView) {

                super(itemView);

                iconImageView = (ImageView) itemView.findViewById(R.id.feedbackOptionIconImageView);
                nameTextView = (TextView) itemView.findViewById(R.id.feedbackOptionNameTextView);
                arrowImageView = (ImageView) itemView.findViewById(R.id.feedbackOptionRightArrowIcon);
                containerLayout = (RelativeLayout) itemView.findViewById(R.id.feedbackContainerRelativeLayout);

                // These casts require the arrow's parent to be a RelativeLayout and the icon's
                // parent to be a LinearLayout.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) arrowImageView.getLayoutParams();
                params.width = arrowIconWidth;
                params.height = arrowIconHeight;
                arrowImageView.setLayoutParams(params);

                LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) iconImageView.getLayoutParams();
                linearLayoutParams.width = iconWidth;
                linearLayoutParams.height = iconHeight;
                iconImageView.setLayoutParams(linearLayoutParams);

                params = (RelativeLayout.LayoutParams) containerLayout.getLayoutParams();
                // getLayoutParams can be null here, for example for the root of a row inflated
                // without a parent. In that case the vertical margins are skipped.
                if (params != null) {

                    params.setMargins(0, containerVerticalMargin, 0, containerVerticalMargin);
                    containerLayout.setLayoutParams(params);
                }

                linearLayoutParams = (LinearLayout.LayoutParams) nameTextView.getLayoutParams();
                if (linearLayoutParams != null) {

                    linearLayoutParams.setMargins(textLeftMargin, 0, 0, 0);
                    nameTextView.setLayoutParams(linearLayoutParams);
                }

                // set the font
                Utils.convertTextViewFont(getActivity(), Utils.SUB_HEADLINES_REGULAR_FONT_TYPE, nameTextView);
            }
        }
    }
}
