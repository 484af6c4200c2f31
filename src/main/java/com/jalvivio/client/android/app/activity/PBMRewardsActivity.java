/*
 * Lets the user apply either a selected reward or part of a points balance to a check. onCreate
 * reads a CheckWithRewards, a store and a check-in store code from the intent. It builds a reward
 * list that starts with a "None" entry and hands it to a recycler adapter, and shows the point
 * balance row only for a positive balance. Apply stores the chosen walletCode and pointsToApply in
 * fields, then starts ApplyRewardsTask, which reads those fields in the background. A "success"
 * result closes the screen. Typing an amount resets the adapter's checked position to 0, the
 * "None" entry.
 */
package com.jalvivio.client.android.app.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivio.client.android.api.AvailableRewards;
import com.jalvivio.client.android.api.CheckWithRewards;
import com.jalvivio.client.android.api.JalvivioAPI;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.adapters.PBMRewardItemAdapter;
import com.jalvivio.client.android.app.constants.IntentExtraKeys;
import com.jalvivio.client.android.app.util.AppUtil;
import com.jalvivio.client.android.app.util.CustomDialogModal;
import com.jalvivio.client.android.app.util.DecimalDigitsInputFilter;
import com.jalvivio.client.android.app.util.DialogClickListner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class PBMRewardsActivity extends DrawerActivity
{
	private RecyclerView rewardListRecyclerView;
	private RelativeLayout pointBalanceLayout;
	private TextView pointBalanceTextView;
	private TextView pointBalanceValueTextView;
	private TextView dollarTextView;
	EditText pointBalanceEditText;
	private TextView applyTextView;
	private LinearLayout editTextLayout;
	List<AvailableRewards> rewardsList = new ArrayList<AvailableRewards>();
	CheckWithRewards checkWithRewards;
	AsyncTask<?, ?, ?> rewardsTask;
	String pointBalanceText = "";
	int walletCode = -1;
	double pointsToApply = -1;
	private int horizontalSpacing;
	private int verticalSpacing;
	private boolean design1Enabled;
	private String store;
	private String checkinStoreCode;
	private TextView rewardsTextView;
	private boolean gifAvailable;
	PBMRewardItemAdapter rewardItemAdapter;
	private Dialog validSelectionDialog;

	/**
	 * Only hides the soft keyboard for the focused view, and does nothing when no view has focus.
	 */
	final void navigateToSignIn(){
		// hide the keyboard, if it's being shown
		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null)
				imm.hideSoftInputFromWindow(view.getWindowToken(),	InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * Emptying the field triggers afterTextChanged with length 0, which leaves the reward
	 * selection unchanged.
	 */
	public void clearField(){
		pointBalanceEditText.setText("");
		navigateToSignIn();
	}
	
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A saved API object is restored first, and a new one is created only if none exists yet.
		if(savedInstanceState != null && savedInstanceState.containsKey(IntentExtraKeys.PXCONTEXT_EXTRA)){
            AppUtil.sPxAPI = (JalvivioAPI) savedInstanceState.getSerializable(IntentExtraKeys.PXCONTEXT_EXTRA);
		}
        if(AppUtil.sPxAPI == null){
        	AppUtil.sPxAPI = AppUtil.makeJalvivioAPI(this);
        }   
		btn_drawerIcon.setVisibility(View.GONE);
		LayoutInflater lif = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    assert lif != null;
	    View view = lif.inflate(R.layout.pbm_rewards_activity, null, false);
		frameLayout.addView(view, 0);
		if (getActionBar() != null)
			getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent_color)));
		
		titleTextView.setText(getResources().getString(R.string.pbm_reward_page_title));
		// The drawer is locked closed, so this screen is reached and left only through its own
		// buttons.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		gifAvailable = AppUtil.isGifAvaialble(this);
		homeButton.setVisibility(View.VISIBLE);
		design1Enabled = getResources().getBoolean(R.bool.is_design1_enabled);
		validSelectionDialog = AppUtil.showValidSelectionDialog(this); 
		/******Dynamic layout implementation******/
		horizontalSpacing = (int) ((double)width * (double)0.0153);
		verticalSpacing = (int) ((double)height * (double)0.0089);
	
		rewardsTextView=(TextView) findViewById(R.id.rewardsTextView);
		rewardListRecyclerView=(RecyclerView) findViewById(R.id.rewardListRecyclerView);
		pointBalanceLayout=(RelativeLayout) findViewById(R.id.pointBalanceLay);
		pointBalanceTextView=(TextView) findViewById(R.id.pointBalanceTextView);
		pointBalanceValueTextView=(TextView) findViewById(R.id.pointBalanceValueTextView);
		dollarTextView=(TextView) findViewById(R.id.dollerTextView);
		pointBalanceEditText=(EditText) findViewById(R.id.pointBalanceEditText);
		editTextLayout=(LinearLayout) findViewById(R.id.editTextLay);
		applyTextView=(TextView) findViewById(R.id.applyText);
		
		LinearLayout.LayoutParams textLp=(LinearLayout.LayoutParams) rewardsTextView.getLayoutParams();
		textLp.setMargins(horizontalSpacing*3, verticalSpacing*3, 0, 0);
		rewardsTextView.setLayoutParams(textLp);
		
		LinearLayout.LayoutParams listLayoutParams=(LinearLayout.LayoutParams) rewardListRecyclerView.getLayoutParams();
		listLayoutParams.setMargins(horizontalSpacing*3, verticalSpacing*2, horizontalSpacing*3, 0);
		rewardListRecyclerView.setLayoutParams(listLayoutParams);
		
		LinearLayout.LayoutParams pointBalanceLayoutParams=(LinearLayout.LayoutParams) pointBalanceLayout.getLayoutParams();
		pointBalanceLayoutParams.setMargins(horizontalSpacing*3, verticalSpacing*4, horizontalSpacing*3, 0);
		pointBalanceLayout.setLayoutParams(pointBalanceLayoutParams);
		
		RelativeLayout.LayoutParams editTextLayoutParams=(RelativeLayout.LayoutParams) editTextLayout.getLayoutParams();
		editTextLayoutParams.setMargins(0, verticalSpacing*2, 0, 0);
		editTextLayout.setLayoutParams(editTextLayoutParams);
		
		LinearLayout.LayoutParams editTextParams=(LinearLayout.LayoutParams) pointBalanceEditText.getLayoutParams();
		editTextParams.setMargins(horizontalSpacing, 0, 0, 0);
		editTextParams.width=horizontalSpacing*24;
		pointBalanceEditText.setLayoutParams(editTextParams);
		
		pointBalanceEditText.setPadding(horizontalSpacing, verticalSpacing, horizontalSpacing, verticalSpacing);
		applyTextView.setPadding(0, verticalSpacing*2, 0, verticalSpacing*2);
		
		// Without extras, checkWithRewards stays null and the list shows only the "None" entry.
		if (getIntent().getExtras() != null) {
			checkWithRewards = (CheckWithRewards) getIntent().getExtras().getSerializable("availableRewards");
			store = getIntent().getStringExtra("store");
			checkinStoreCode = getIntent().getStringExtra("checkinStoreCode");
		}
		// Position 0 is always the placeholder "None": wallet code 0, selected by default.
		// Applying with it selected just goes back and sends no request.
		AvailableRewards reward = new AvailableRewards();
		reward.setWalletCode(0);
		reward.setName("None");
		reward.setSelected(true);
		rewardsList.add(reward);
		
		if (checkWithRewards != null && checkWithRewards.getAvailableRewards() != null) {
			boolean isPointBalanceLayoutVisible = false;
			for (AvailableRewards r : checkWithRewards.getAvailableRewards()) {
				rewardsList.add(r);
				// Only rows with the point balance wallet code affect the balance row. After the
				// loop, the row is visible if any of them had a positive balance.
				if (getResources().getInteger(R.integer.pbm_pointbalance_wallet_code) == r.getWalletCode()) { //Wallet code for the Point Balance
					if (r.getBalance() > 0.0) {
						isPointBalanceLayoutVisible = true;
						// The balance is shown as the currency sign followed by the double's text.
						// For example, 12.5 shows as the sign then "12.5".
						pointBalanceValueTextView.setText(getResources().getString(R.string.pbm_currency_sign) + r.getBalance());
					}
					else {
						pointBalanceLayout.setVisibility(View.GONE);
					}
				}
			}
			if (isPointBalanceLayoutVisible)
				pointBalanceLayout.setVisibility(View.VISIBLE);
			else
				pointBalanceLayout.setVisibility(View.GONE);
		}
		AppUtil.ellipsizeTextWatcher(pointBalanceValueTextView, null, null, 10);
		//Reward Item Adapter - The Reward List, Point Balance
		rewardItemAdapter = new PBMRewardItemAdapter(this,rewardsList,primaryTypeface,secondaryTypeface,width,height);
		rewardListRecyclerView.setAdapter(rewardItemAdapter);
		rewardListRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		// The amount field accepts at most 10 characters.
		pointBalanceEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10), new DecimalDigitsInputFilter(2) });
		pointBalanceEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The Done key with a non-empty amount resets the selection to "None", hides the
				// keyboard and consumes the event. Otherwise the event falls through to default
				// handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					String enteredText=((EditText)v).getText().toString();
					if (enteredText.length()>0) {
						rewardItemAdapter.resetCheckPosition(0, true);
						navigateToSignIn();
							return true;
					}   else {
						return false;
					}
					
				}   else {
					return false;
				}
				
			}
		});
		//Method to get go back to the home screen from rewards screen.
				homeButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						currentPosition = -1;
						AppUtil.navigateHomeScreen(PBMRewardsActivity.this);
						
					}
				});
		// Setting Fonts to Rewards Screen elements
		if (primaryTypeface != null) {
			rewardsTextView.setTypeface(primaryTypeface);
			pointBalanceTextView.setTypeface(primaryTypeface);
			pointBalanceValueTextView.setTypeface(primaryTypeface);
			applyTextView.setTypeface(primaryTypeface);
			titleTextView.setTypeface(primaryTypeface);
		}

		if (secondaryTypeface != null) {
			pointBalanceEditText.setTypeface(secondaryTypeface);
			dollarTextView.setTypeface(secondaryTypeface);
		}
		
		applyTextView.setOnClickListener(new View.OnClickListener() {

			
			@Override
			public void onClick(View v) {
				// A typed amount takes priority. Only when the field is empty does the selected
				// reward row decide what to send.
				String editText = pointBalanceEditText.getText().toString();
				if (!TextUtils.isEmpty(editText)) {
					// Uses the balance of the last point balance row. If there is none,
					// pointBalanceText keeps its previous value, which starts empty, and nothing
					// is sent.
					for (AvailableRewards r : rewardsList)
						if (r.getWalletCode() == getResources().getInteger(R.integer.pbm_pointbalance_wallet_code)) { //Wallet code for the Point Balance
							pointBalanceText = String.valueOf(r.getBalance());
						}
					if (!TextUtils.isEmpty(pointBalanceText)) {
						double enteredAmount;
						// Text that is not a number, such as ".", ends the click silently.
						try {
							enteredAmount = Double.valueOf(editText);
						} catch (NumberFormatException e) {
							return;
						}
						// For example, with a balance of 20.0, entering 15.5 sends the request,
						// while entering 25 shows the exceeded alert.
						if (enteredAmount<=Double.valueOf(pointBalanceText)) {
							walletCode = getResources().getInteger(R.integer.pbm_pointbalance_wallet_code);
							pointsToApply = Double.valueOf(editText);
							rewardsTask = new ApplyRewardsTask().execute();
						}   else {
							CustomDialogModal.newInstance(PBMRewardsActivity.this, "", getResources().getString(R.string.pbm_reward_pointbalance_exceeded_alert),
									"OK", CustomDialogModal.DialogType.ALERT, new DialogClickListner() {
										
										public void onClick(int id, Dialog customDialog, String response) {
											if (id == R.id.okButton){
												customDialog.dismiss();
										}
									 }
								});
						}
					}
				}   else {
					// The first selected row with a nonzero wallet code is sent, with its balance
					// as the amount; a selected "None" goes back instead.
					for (AvailableRewards r : rewardsList) {
						if (r.isSelected()) {
							if (r.getWalletCode()!=0) {
								walletCode = (int) r.getWalletCode();
								pointsToApply = r.getBalance();
								rewardsTask = new ApplyRewardsTask().execute();
								break;
							}	else {
								onBackPressed();
							}
							
						}
					}
				}
			}
		});
		// Any typed text resets the adapter's checked position to 0, so a typed amount goes with
		// "None" selected.
		pointBalanceEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length()>0) 
					rewardItemAdapter.resetCheckPosition(0, true);
				
			}
		});
			
	}
	
	/**
	 * Sends the chosen wallet code and amount off the main thread. Any exception becomes a
	 * response carrying its message, which onPostExecute shows like a refusal.
	 */
	final class ApplyRewardsTask extends AsyncTask<Void, Void, Object> {
		/**
		 * Holds the API reply, or an errorMessage built from a caught exception.
		 */
		JSONObject response = null;

		private Object applyRewards() {
			try {
				if (!isCancelled()) {
					// Reads walletCode and pointsToApply, which the click handler sets before
					// execute is called.
					response = AppUtil.sPxAPI.applyRewardsToCheck(PBMRewardsActivity.this, checkinStoreCode, store, walletCode, pointsToApply);
				}
			} catch (Exception e) {
				response = new JSONObject(Collections.singletonMap("errorMessage",
						e.getMessage() != null ? e.getMessage() : e.toString()));
			}
			return response;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// When offline, a toast is shown and the task is cancelled, so doInBackground's result
			// is never delivered and onCancelled runs.
			if (!AppUtil.isConnected(getApplicationContext())) {
				AppUtil.notConnectedToast(getApplicationContext());
				this.cancel(true);
			} else {
				validSelectionDialog.show();
			}
		}

		@Override
		protected Object doInBackground(Void... params) {
			return applyRewards();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Clearing rewardsTask and dismissing the progress dialog here mirrors onPostExecute,
			// so both endings leave the screen in the same state.
			rewardsTask = null;
			validSelectionDialog.dismiss();
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			rewardsTask = null;
			validSelectionDialog.dismiss();
			// A null result shows nothing and leaves the screen open.
			response = (JSONObject) result;
			if (response != null) {
				// Only "success" resets walletCode and pointsToApply to -1 and closes the screen.
				// Any other result shows errorMessage and keeps the choice so the user can try
				// again.
				if (response.optString("result").equals("success")) {
					walletCode=-1;
					pointsToApply=-1;
					onBackPressed();
				} else {
					CustomDialogModal.newInstance(PBMRewardsActivity.this, "", response.optString("errorMessage"), "OK", CustomDialogModal.DialogType.ALERT, new DialogClickListner() {

						@Override
						public void onClick(int id, Dialog customDialog, String response) {
							if (id == R.id.okButton) {
								customDialog.dismiss();
							}
						}
					});
				}
			}
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
}
