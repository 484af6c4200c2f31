/*
 * Lists available rewards as rows with a radio button each. The selection lives in each reward's
 * selected flag, not in the views. A click passes the wallet code stored in the button's tag to
 * resetCheckPosition. That method updates the flags and rebinds every row, and the activity is
 * told to clear its field when it is a PBMRewardsActivity. The point-balance wallet is kept in the
 * list but its row is hidden.
 */
package com.jalvivio.client.android.app.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivio.client.android.api.AvailableRewards;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.activity.PBMRewardsActivity;
import com.jalvivio.client.android.app.util.AppUtil;

import java.util.List;

public class PBMRewardItemAdapter extends RecyclerView.Adapter<PBMRewardItemAdapter.MyViewHolder> {

    private List<AvailableRewards> rewardList;
    private Context context;
    private Typeface headerTypeface,rewardTypeface;
    private int screenWidth,screenHeight;

    public PBMRewardItemAdapter(Context context, List<AvailableRewards> rewardList, Typeface headerTypeface, Typeface rewardTypeface, int screenWidth, int screenHeight) {
        this.rewardList = rewardList;
        this.context = context;
        this.headerTypeface = headerTypeface;
        this.rewardTypeface = rewardTypeface;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    @Override
    @NonNull
    public PBMRewardItemAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pbm_reward_items, parent,false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        AvailableRewards rewards = rewardList.get(position);
        if(rewards != null)
        {
            String walletName = rewards.getName();
            String walletShortName = rewards.getShortName();
            // A non-empty short name replaces the full name.
            if(!TextUtils.isEmpty(walletShortName)){
                walletName = walletShortName;
            }
            // The wallet code is narrowed to int for comparison with the integer resource.
            int walletID = (int)rewards.getWalletCode();

            // The point-balance wallet collapses its row with GONE, so it takes no space in the
            // list.
            if(walletID != context.getResources().getInteger(R.integer.pbm_pointbalance_wallet_code)) {
                holder.contentLayout.setVisibility(View.VISIBLE);
                if(walletID != 0){
                    // The balance is floored before display, e.g. balance 12.7 with name "Coffee"
                    // shows "12 Coffee". Balances of zero or less show the name alone, and wallet
                    // code 0 never shows a balance.
                    Double bal = Double.valueOf(Math.floor(Double.valueOf(rewards.getBalance())));
                    if(bal>0){
                        walletName = bal.intValue() + " "+walletName;
                    }
                }
                holder.rewardNameView.setText(walletName);
                // The tag holds the wallet code as a Long, which the click listener reads back.
                holder.radioButton.setTag(rewards.getWalletCode());

                // Checked state is set from the model on every bind, so the row reflects the
                // current flags after notifyDataSetChanged.
                if (rewards.isSelected()) {
                    holder.radioButton.setChecked(true);
                } else {
                    holder.radioButton.setChecked(false);
                }
            }
            else{
                holder.contentLayout.setVisibility(View.GONE);
            }
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        private TextView rewardNameView;
        private RadioButton radioButton;
        private RelativeLayout contentLayout;

        public MyViewHolder(View itemView) {
            super(itemView);

            contentLayout = itemView.findViewById(R.id.contentLayout);
            rewardNameView = itemView.findViewById(R.id.rewardItemTextView);
            radioButton = itemView.findViewById(R.id.radioButton);

            // Same scaling as the open-check rows, e.g. width 1080 gives 16 and height 1920 gives
            // 17.
            int horizontal = (int) (screenWidth * 0.0153);
            int vertical = (int) (screenHeight * 0.0089);

            rewardNameView.setPadding(horizontal, vertical*2, horizontal, vertical*2);
            RelativeLayout.LayoutParams radioBtnLayoutParams = (RelativeLayout.LayoutParams)radioButton.getLayoutParams();
            radioBtnLayoutParams.setMargins(0, 0, horizontal, 0);
            radioButton.setLayoutParams(radioBtnLayoutParams);

            AppUtil.ellipsizeTextWatcher(rewardNameView,null,null,72);
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unboxes the Long wallet code that onBindViewHolder stored in the tag.
                    long id = (long) view.getTag();
                    RadioButton rb = (RadioButton) view;
                    // A click on a RadioButton leaves it checked, so this selects the clicked
                    // wallet and clears every other one.
                    resetCheckPosition(id,rb.isChecked());
                    if(context instanceof PBMRewardsActivity){
                        ((PBMRewardsActivity)context).clearField();
                    }
                }
            });
            if (rewardTypeface != null) {
                rewardNameView.setTypeface(rewardTypeface);
            }
        }
    }

    @Override
    public int getItemCount() {
        return rewardList.size();
    }

    /**
     * Marks every reward whose wallet code equals selectId as selected when isCheck is true, and
     * clears all others. A negative selectId changes nothing and skips the refresh.
     */
    public void resetCheckPosition(long selectId,boolean isCheck){

        if(selectId >= 0) {
            for (AvailableRewards rewards : rewardList) {

                if (isCheck && rewards.getWalletCode() == selectId) {
                    rewards.setSelected(true);
                } else {
                    rewards.setSelected(false);
                }

            }
            // Rebinds every row so all radio buttons match the new flags.
            notifyDataSetChanged();
        }

    }

}
