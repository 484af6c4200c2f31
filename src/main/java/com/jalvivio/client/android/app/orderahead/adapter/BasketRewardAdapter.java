/*
 * Lists reward item labels in the basket as single-text rows. The constructor derives two margins
 * from the screen width. Each new holder indents its label with them and applies the regular font,
 * and each bind sets the label text.
 */
package com.jalvivio.client.android.app.orderahead.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.api.model.RewardItem;
import com.jalvivio.client.android.app.orderahead.helper.Utils;

import java.util.List;

public class BasketRewardAdapter extends RecyclerView.Adapter<BasketRewardAdapter.ViewHolder> {
    TextView nameTextView;
    int screenHeight = 0;
    int screenWidth = 0;
    int smallMargin, largeMargin;
    private Activity activity;
    private List<RewardItem> rewardItems;

    public BasketRewardAdapter(Activity activity, List<RewardItem> rewardItems, int screenHeight, int screenWidth) {
        this.activity = activity;
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        this.rewardItems = rewardItems;
        // With a 1080 px wide screen, smallMargin = (int)15.12 = 15 and largeMargin = (int)32.4 =
        // 32.
        smallMargin = (int) (this.screenWidth * .0140);
        largeMargin = (int) (this.screenWidth * .0300);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.basket_reward_adapter_list, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return rewardItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            nameTextView = (TextView) itemView.findViewById(R.id.nameTextView);

            LinearLayout.LayoutParams nameTextParams = (LinearLayout.LayoutParams) nameTextView.getLayoutParams();
            // The label is indented by three large margins, 96 px on a 1080 px screen, with a
            // small bottom gap.
            nameTextParams.setMargins(largeMargin * 3, 0, 0, smallMargin);
            nameTextView.setLayoutParams(nameTextParams);

            Utils.convertTextViewFont(activity, Utils.SUB_HEADLINES_REGULAR_FONT_TYPE, nameTextView);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RewardItem item = rewardItems.get(position);
        // A null item skips setting the text, so a recycled holder keeps its previous label; real
        // labels get a leading space.
        if (item != null) {
            String itemName = item.getLabel();
            holder.nameTextView.setText(" " + itemName);
        }
    }
}
