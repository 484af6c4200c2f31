/*
 * Shows account groups in an expandable list, where each group row shows a name and a balance and
 * each child row splits an "amount:expiration" string into two text views. getGroupView and
 * getChildView reuse the recycled view when one is passed in and inflate a layout otherwise. Both
 * then try to apply a font loaded from assets, and a failure is ignored. In a group row, the
 * arrow's image and visibility depend on the group name, its wallet code and boolean resources.
 * The row background depends on whether the group is expanded and has children. Group and child
 * ids are their positions.
 */
package com.jalvivio.client.android.app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.common.MyAccountModel;
import com.jalvivio.client.android.app.util.AppUtil;

import java.util.List;

public class CustomExpandableListAdapter extends BaseExpandableListAdapter {
    
	private Context context;
    /**
     * The list is held by reference, not copied, and group and child counts are read from it on
     * each call, so edits to it show up once the list is refreshed.
     */
    private List<MyAccountModel> accounts;
    
    public CustomExpandableListAdapter(Context context, List<MyAccountModel> accountsList) {
        this.context = context;
        this.accounts = accountsList;
    }
        
    @Override
    public String getChild(int groupPosition, int childPosition) {
        // Casts the child entry to MyAccountChildModel and returns its expiration text, which
        // getChildView expects in the form "amount:expiration".
        return ((MyAccountModel.MyAccountChildModel) accounts.get(groupPosition).getMyAccountChildModels().get(childPosition)).getExpiration();
    }
    
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is only the position inside the group, and hasStableIds returns false, so these
        // ids are not expected to persist across data changes.
        return childPosition;
    }

    @SuppressLint({ "InflateParams", "LongLogTag" })
    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        
    	String expiration = getChild(groupPosition, childPosition);
        
    	// A layout is inflated only when no recycled row is passed in. Passing a null parent means
    	// the root's XML layout attributes are not resolved against the list.
    	if (convertView == null){
        	LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	assert layoutInflater != null;
            convertView = layoutInflater.inflate(R.layout.my_account_expiration_item_design1, null);
        }
        
        TextView expTextView = (TextView) convertView.findViewById(R.id.expiration);
        TextView expAmount = (TextView) convertView.findViewById(R.id.tv_amount_expiration);
        try {
            // The font file name comes from a string resource, and the typeface is created on
            // every bind. Any exception is swallowed, so the row keeps its default font.
            Typeface type = Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.secondary_font));
            expTextView.setTypeface(type);
            expAmount.setTypeface(type);
            }
            catch (Exception localException){
            	new StringBuilder("Checkin Button Font not Found").append(localException);
            }
        
        // Expiration text is "amount:expiration"
        String [] arrayValues = expiration.split(":");
        // The string is split on every colon and only the first two pieces are shown. For example,
        // "120 pts : next month" shows "120 pts" as the amount and "next month" as the text.
        expAmount.setText(arrayValues[0].trim());
        expTextView.setText(arrayValues[1].trim());
        
        return convertView;
    }
    
    @Override
    public int getChildrenCount(int groupPosition) {
        // The size of the group's child list, which getGroupView also uses to decide the arrow and
        // the background.
        return accounts.get(groupPosition).getMyAccountChildModels().size();
    }
    
    @Override
    public MyAccountModel getGroup(int groupPosition) {
        return accounts.get(groupPosition);
    }
    
    @Override
    public int getGroupCount() {
        return accounts.size();
    }
    
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }
    
    @SuppressLint({ "InflateParams", "LongLogTag" })
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        MyAccountModel myaccountModel = (MyAccountModel) getGroup(groupPosition);
        
        if (convertView == null) {
        	LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	assert layoutInflater != null;
            convertView = layoutInflater.inflate(R.layout.my_account_points_item_design1, null);
        }
        
        TextView pname = (TextView) convertView.findViewById(R.id.points_name);
        TextView ppoints = (TextView) convertView.findViewById(R.id.points_balance);
        LinearLayout llayout = (LinearLayout) convertView.findViewById(R.id.pointItemContainerLinearLayout);
        ImageView imgarrow = (ImageView) convertView.findViewById(R.id.img_downarrow);

        pname.setText(myaccountModel.getName());
        // This is the default balance text, and the "Stored Value" branch below may replace it.
        ppoints.setText(myaccountModel.getBalance());
        try {
            Typeface type = Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.secondary_font));
            ppoints.setTypeface(type);
            pname.setTypeface(type);
            }
            catch (Exception localException){
            	new StringBuilder("Checkin Button Font not Found").append(localException);
            }
        

        int height, width;
        boolean hasChildren = getChildrenCount(groupPosition) > 0 ;
         
        // Width and height are read from preferences. The arrow is sized at 3% of the width and 2%
        // of the height, truncated and then doubled. With a width of 1080 and a height of 1920,
        // 32.4 becomes 32 and then 64, and 38.4 becomes 38 and then 76.
        width = AppUtil.getIntegerToPrefs(context, "width");
        height = AppUtil.getIntegerToPrefs(context, "height");
       
      //Setting Layout params
        LinearLayout.LayoutParams AddImageParam = (LinearLayout.LayoutParams)imgarrow.getLayoutParams();
        AddImageParam.width = (int)(width * 0.03) * 2;
        AddImageParam.height = (int)(height * 0.02) * 2;
        imgarrow.setLayoutParams(AddImageParam);
        
		
        
        // This is an exact, case-sensitive name match, and it takes priority over the wallet-code
        // checks.
        if(myaccountModel.getName().equals("Stored Value"))
        {
              // When decimals are disabled, the balance is parsed as a double and truncated, so
              // "12.75" shows as "12". When they are enabled, the raw string is kept.
              int dot = context.getResources().getBoolean(R.bool.is_card_balance_decimal_enable) ? 2: 0;
              ppoints.setText((dot == 0) ? Integer.toString(Double.valueOf(Double.parseDouble(myaccountModel.getBalance())).intValue()) :(myaccountModel.getBalance()));
              // GONE removes the arrow's space entirely when recharge is off; otherwise a right
              // arrow is shown.
              if(!context.getResources().getBoolean(R.bool.is_recharge_enabled))
              {
            	  imgarrow.setVisibility(View.GONE);
              }
              else
              {
            	  imgarrow.setVisibility(View.VISIBLE);
            	  imgarrow.setImageDrawable(context.getResources().getDrawable(R.drawable.my_account_right_arrow_design1));
              }
        }
        else if(!context.getResources().getString(R.string.reward_yourself_points_walletcode).equalsIgnoreCase(myaccountModel.getWalletCode()))
        {
			// An up arrow shows when the group is expanded and a down arrow when collapsed.
			// INVISIBLE keeps the arrow's space so childless rows stay aligned.
			if (hasChildren) {

				Drawable img = isExpanded ? context.getResources().getDrawable(R.drawable.my_account_up_arrow_design1)
						: context.getResources().getDrawable(R.drawable.my_account_down_arrow_design1);
				imgarrow.setImageDrawable(img);
				imgarrow.setVisibility(View.VISIBLE);
			} else {
				imgarrow.setVisibility(View.INVISIBLE);
			}
        }
        else
        {
        	// For the reward wallet, the right-arrow image is always set, and only its visibility
        	// follows the flag.
        	if(!context.getResources().getBoolean(R.bool.is_rewardyourself_enabled_through_myaccount))
            {
        		imgarrow.setVisibility(View.GONE);
            }
            else
            {
            	imgarrow.setVisibility(View.VISIBLE);
            }
        	imgarrow.setImageDrawable(context.getResources().getDrawable(R.drawable.my_account_right_arrow_design1));
        }

        // The shadow without a bottom edge is used only when the group is expanded and has
        // children, so the group row visually joins its child rows.
        llayout.setBackgroundResource( (hasChildren && (isExpanded)) ? R.drawable.group_shadow_without_bottom: R.drawable.shadow);

        return convertView;
    }
    
    @Override
    public boolean hasStableIds() {
        return false;
    }
        
    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }
}
