/*
 * Lists the actions on an order's detail screen, each row showing the icon and label of an
 * OrderDetailsActionInfo. Icons are looked up by name through Utils.getDrawableResourceID. A click
 * dispatches on the action's own click code, not on its row index. Codes 0 and 1 call methods on
 * the host only when the host is OrderDetailsActivity. Code 2 opens a view intent for a URL. Code
 * 3 starts FeedbackActivity with the order id under ORDER_ID_ARG. Sizes are computed once in the
 * constructor from the screen dimensions, and the view holders read them.
 */
package com.jalvivio.client.android.app.orderahead.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.activity.FeedbackActivity;
import com.jalvivio.client.android.app.orderahead.activity.OrderDetailsActivity;
import com.jalvivio.client.android.app.orderahead.helper.Utils;

import java.util.List;

public class OrderDetailActionAdapter extends RecyclerView.Adapter<OrderDetailActionAdapter.ViewHolder> {

    //region Public Static Constants
    public static final String ORDER_ID_ARG = "OrderIdArg";
    //endregion

    //region Properties
    int screenWidth = 0;
    int screenHeight = 0;
    private Activity activity;
    private List<OrderDetailsActivity.OrderDetailsActionInfo> actions;
    private AlertDialog.Builder dialogBuilder;
    LayoutInflater inflater;
    //endregion

    //region Layout Sizes
    int smallMargin;
    int textStartMargin;
    int iconWidth;
    int iconHeight;
    int verticalSpacing;
    int textSpacing;
    //endregion

    //region Constructors
    public OrderDetailActionAdapter(Activity activity, List<OrderDetailsActivity.OrderDetailsActionInfo> actions, int screenWidth, int screenHeight){
        this.activity = activity;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.actions = actions;

        dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this.activity, R.style.AlertDialogTheme));
        inflater = this.activity.getLayoutInflater();

        // Worked example for 1080x1920: smallMargin 1920*0.007=13.44 gives 13, textStartMargin
        // 1080*0.037=39.96 gives 39, and iconWidth 1080*0.0741=80.028 gives 80. The icon is square
        // because iconHeight equals iconWidth.
        smallMargin = (int) (this.screenHeight * 0.007);
        textStartMargin = (int)(this.screenWidth * 0.037);
        iconWidth = (int)(this.screenWidth * 0.0741);
        iconHeight = iconWidth;
        verticalSpacing = (int)(this.screenHeight * 0.014);
        textSpacing = (int)(this.screenWidth * 0.055);
    }
    //endregion

    //region Overrides
	
	@Override
    public int getItemCount() {
        return actions.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String actionName = actions.get(position).getActionName();
        int drawableResourceID = Utils.getDrawableResourceID(activity, actions.get(position).getIconName());

        holder.actionTextView.setText(actionName);
        holder.actionImageView.setImageDrawable(activity.getResources().getDrawable(drawableResourceID));

        // The position is stored in the view's tag, and the listener reads it back from the
        // clicked view rather than capturing it.
        holder.actionLayout.setTag(position);
        holder.actionLayout.setOnClickListener(new LinearLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int)v.getTag();

                // A null entry makes the click do nothing.
                if (actions.get(position) == null) {
                    return;
                }

                OrderDetailsActivity.OrderDetailsActionInfo action = actions.get(position);
                // The switch uses the action's click code, so the order of the list does not
                // change which handler runs.
                switch (action.getClickPosition()) {
                    case 0:
                        // Codes 0 and 1 do nothing when the host is another activity.
                        if (activity instanceof OrderDetailsActivity) {
                            ((OrderDetailsActivity) activity).makeOrderAgainRequest();
                        }
                        break;
                    case 1:
                        if (activity instanceof OrderDetailsActivity) {
                            ((OrderDetailsActivity) activity).makeSaveFavoritePopup();
                        }
                        break;
                    case 2:
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                        // The URL is the review_in_play_store string followed directly by this
                        // app's package name.
                        browserIntent.setData(Uri.parse(activity.getString(R.string.review_in_play_store) + activity.getPackageName()));
                        activity.startActivity(browserIntent);
                        break;
                    case 3: {
                        Intent feedbackIntent = new Intent(activity, FeedbackActivity.class);
                        // The direct cast requires the host to be OrderDetailsActivity for code 3.
                        feedbackIntent.putExtra(ORDER_ID_ARG, ((OrderDetailsActivity) activity).getOrderId());
                        activity.startActivity(feedbackIntent);
                        break;
                    }
                    // Unknown codes are ignored.
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false keeps the root's layout_*
        // attributes and lets the RecyclerView add the view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_actions_list, parent, false);
        ViewHolder myViewHolder = new ViewHolder(v);
        return myViewHolder;
    }
    //endregion

    //region View Holder
    public class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout actionLayout;
        private ImageView actionImageView;
        private TextView actionTextView;

        public ViewHolder(View view) {
            super(view);
            actionLayout = (LinearLayout) view.findViewById(R.id.actionLayout);
            actionImageView = (ImageView) view.findViewById(R.id.actionImageView);
            actionTextView = (TextView) view.findViewById(R.id.actionTextView);

            // The cast requires both views to be children of a LinearLayout.
            LinearLayout.LayoutParams iconLayoutParams = (LinearLayout.LayoutParams)actionImageView.getLayoutParams();
            iconLayoutParams.setMargins(0, smallMargin, 0, smallMargin);
            iconLayoutParams.width = iconWidth;
            iconLayoutParams.height = iconHeight;
            actionImageView.setLayoutParams(iconLayoutParams);

            LinearLayout.LayoutParams textLayoutParams = (LinearLayout.LayoutParams)actionTextView.getLayoutParams();
            // The label is indented from the icon by textStartMargin and shares the icon's top and
            // bottom margins.
            textLayoutParams.setMargins(textStartMargin, smallMargin, 0, smallMargin);
            actionTextView.setLayoutParams(textLayoutParams);

            Utils.convertTextViewFont(activity,Utils.SUB_HEADLINES_REGULAR_FONT_TYPE,actionTextView);
        }

    }
    //endregion
}
