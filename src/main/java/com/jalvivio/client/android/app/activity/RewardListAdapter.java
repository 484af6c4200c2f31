/*
 * Binds a list of RewardsListItem objects to list rows and fills each row's image, name, balance
 * and expiry text from the item at that position. getCount, getItem and getView all read the one
 * rewardsList field, so a position always refers to the same entry in that list. Rows are reused
 * when the list view passes a recycled view back, so getView must reset every field it fills.
 */
package com.jalvivio.client.android.app.activity;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvivio.client.android.api.Expiration;
import com.jalvivio.client.android.app.R;

import java.math.BigDecimal;
import java.util.ArrayList;

public class RewardListAdapter extends BaseAdapter 
{
	/**
	 * Held by reference, not copied, so changes the caller makes to this list show up in later
	 * getCount and getView calls.
	 */
	public ArrayList<RewardsListItem> rewardsList;
	
	public Context context;
	public Activity activity;
	
	public RewardListAdapter(Context applicationContext,	ArrayList<RewardsListItem> rewardsList) 
	{
		this.context = applicationContext;
		this.rewardsList = rewardsList;
	}

	@Override
	public int getCount() 
	{
		
		return rewardsList.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return rewardsList.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		// The id is just the position, so an item's id changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater;
		View vi = convertView;
		
		// A new row is inflated only when there is no recycled view to reuse.
		if(convertView == null)
		{
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = (View)inflater.inflate(R.layout.rewards_list, null);
		}
		
		TextView mName = (TextView)vi.findViewById(R.id.rewards_name);
	    TextView mExpire = (TextView)vi.findViewById(R.id.rewards_expiredate);
	    TextView mBal = (TextView)vi.findViewById(R.id.rewards_balence);
	    ImageView mImage = (ImageView)vi.findViewById(R.id.rewards_image);
		
	    mImage.setImageBitmap(rewardsList.get(position).getWalletDrawable());
	    mName.setText(rewardsList.get(position).getWalletName());
	    mBal.setText(rewardsList.get(position).getWalletBal());
	    // Cleared first because a recycled row may still show the previous item's expiry text, and
	    // the text is set again only when there is something to show.
	    mExpire.setText("");
	    
	    String nExpire = "";
	    // A null expiration list leaves the field blank, and an empty list leaves nExpire empty so
	    // nothing is set.
	    if(rewardsList.get(position).getWalletExpire() != null)
	    {
	    	for (Expiration exp : rewardsList.get(position).getWalletExpire()) 
	    	{
	    		// plural suffix unless the amount is greater than one
	    		String s = "s";
		          if (exp.getAmount().compareTo(new BigDecimal(1)) > 0) {
		            s = "";
		          }

	    			// The first or only entry gets no leading newline and each later one starts on
	    			// a new line; amounts 5 and 1 give "5 expire on D1\n1 expires on D2".
	    			if (rewardsList.get(position).getWalletExpire().size() == 1) {
				            nExpire += exp.getAmount() + " expire" + s + " on " + exp.getExpirationDate().toString();
				          } else if (nExpire != "") {
				        	  nExpire += "\n" + exp.getAmount() + " expire" + s + " on " + exp
				              .getExpirationDate().toString();
				          } else {
				        	  nExpire += exp.getAmount() + " expire" + s + " on " + exp.getExpirationDate().toString();
				          }
				        }
				        // Set only when at least one expiration line was built.
				        if (nExpire != "") {
				        	 mExpire.setText(nExpire);
				        }
	    	
	    		      }
	    		
	    return vi;
	}

}
