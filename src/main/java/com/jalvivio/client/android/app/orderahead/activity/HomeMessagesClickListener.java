/*
 * Opens the messages screen from the home activity.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import android.content.Intent;
import android.view.View;

import com.jalvivio.client.android.app.activity.Messages;
import com.jalvivio.client.android.app.activity.MyMessageActivityDesign1;

final class HomeMessagesClickListener implements View.OnClickListener
{

	private final HomeActivity homeActivity;

	HomeMessagesClickListener(HomeActivity homeActivity)
	{
		this.homeActivity = homeActivity;
	}

	@Override
	public final void onClick(View v)
	{

		// The home button is disabled before navigating and is not re-enabled here.
		homeActivity.homeButton.setClickable(false);
		homeActivity.homeButton.setEnabled(false);

		// isDesignOneEnabled chooses between the two message activity classes. The chosen Intent
		// is stored in the activity's shared intent field, replacing any earlier value.
		if (homeActivity.isDesignOneEnabled)
		{
			homeActivity.intent = new Intent(homeActivity, MyMessageActivityDesign1.class);
		}
		else
		{
			homeActivity.intent = new Intent(homeActivity, Messages.class);
		}

		homeActivity.intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		homeActivity.startActivity(homeActivity.intent);

	}

}
