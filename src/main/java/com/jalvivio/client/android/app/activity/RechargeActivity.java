/*
 * Runs a screen for adding money to an account balance, either with a newly typed card and billing
 * address or with a card already stored on the server. onCreate builds the layout, wires the
 * amount buttons, text fields and spinners, then starts background tasks that fetch the stored
 * card, the account balance (which then starts a recharge-history fetch) and the list of card
 * types. Each task shows a loading dialog in onPreExecute, calls the shared AppUtil.sPxAPI object
 * off the main thread, and in onPostExecute dismisses that dialog, updates views and clears
 * currentTask. The submit and quick pay buttons validate the fields and copy them into payment and
 * address objects held in fields, then start RechargeTask or SavedRechargeTask, which read those
 * same fields. A swipe switches from the balance screen to the card entry screen.
 */
package com.jalvivio.client.android.app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvivio.client.android.api.AccountInformation;
import com.jalvivio.client.android.api.Address2;
import com.jalvivio.client.android.api.Balance;
import com.jalvivio.client.android.api.CardTypeEntry;
import com.jalvivio.client.android.api.CreditCardPaymentMethod;
import com.jalvivio.client.android.api.PaymentConfig;
import com.jalvivio.client.android.api.JalvivioAPI;
import com.jalvivio.client.android.api.SavedCreditCardPaymentMethod;
import com.jalvivio.client.android.api.SavedCreditCardResponsePaymentMethod;
import com.jalvivio.client.android.api.exception.PxException;
import com.jalvivio.client.android.api.exception.PxInvalidInputsException;
import com.jalvivio.client.android.api.exception.PxInvalidTokenException;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.constants.IntentExtraKeys;
import com.jalvivio.client.android.app.util.AppUtil;
import com.jalvivio.client.android.app.util.CustomDialogModal;
import com.jalvivio.client.android.app.util.DialogClickListner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * RechargeActivity class handles user account recharge management
 */
public class RechargeActivity extends DrawerActivity implements SimpleGestureFilter.SwipeListener {
	
	/**
	 * Prefix that SavedCardDetailsTask's catch blocks build into their context strings.
	 */
	private static final String TAG =  RechargeActivity.class.getSimpleName();
	
	/**
	 * Static, so it is shared by every instance of this activity. AccountInfoTask.onPreExecute
	 * cancels its fetch when this time is less than ten minutes old; while it is null, the fetch
	 * always runs.
	 */
	private static Calendar lastAccountFetchTime;
	private TextView saveCardEmptyView;
	/**
	 * Holds the last successful AccountInfoTask result; its stored value balance fills the total
	 * balance text.
	 */
	private AccountInformation accountInformation;
	private Button rechargeSubmitButton;
	private RelativeLayout submitCardLayout;
	/**
	 * Last four digits of the stored card, taken from SavedCardDetailsTask's result and sent with
	 * savedCardCode when the card is deleted.
	 */
	String lastFour;
	/**
	 * The card entry fields below are made unfocusable by onSwipe. Their touch listeners in
	 * onCreate only restore touch focus while entryEnabled is true.
	 */
	EditText cvvField;
	EditText cardholderNameField;
	EditText cardNumberField;
	/**
	 * Target of request_focus, which moves focus here and asks for the soft keyboard.
	 */
	private EditText billingAddressField;
	
	/**
	 * Card type name of the stored card. SavedCardDetailsTask compares it with fixed names to
	 * choose the card image.
	 */
	String cardType;
	/**
	 * Server code of the stored card. Together with lastFour it identifies the card in the delete
	 * request.
	 */
	String savedCardCode;
	/**
	 * Pays with the stored card. It is hidden in onCreate, and the design preset buttons hide it
	 * again once isDefaultOption is false.
	 */
	Button quickPayButton;
	/**
	 * Free amount on the first screen. On submit, non-empty text here takes priority over every
	 * other amount source.
	 */
	EditText otherAmountField;
	/**
	 * Amount typed on the card screen. It is used on submit only when it is non-empty, differs
	 * from the dollar_0 text and no card screen preset button is selected.
	 */
	EditText otherAmountCardField;

	/**
	 * True until onSwipe moves to the card entry screen. onBackPressed uses it to decide between
	 * leaving and restarting the activity.
	 */
	boolean isFirstScreen = true;

	/**
	 * Rebuilt by isValidNewCardFields on every submit, even when validation fails, and read by
	 * RechargeTask. onSaveInstanceState keeps only the holder name from it.
	 */
	CreditCardPaymentMethod creditCardPayment;
	/**
	 * Amount as text, set by the preset buttons or copied from a typed field, and parsed with
	 * Double.valueOf inside the recharge tasks. It is set to null when the user confirms a
	 * successful new-card recharge.
	 */
	String amount;
	
	/**
	 * Dollar sign plus the balance from the last account fetch. onSwipe copies it to the card
	 * screen because the first screen's balance view is hidden there.
	 */
	String totalBalance;
	/**
	 * Copied from the save card checkbox by isValidNewCardFields and passed to the payment as its
	 * saved-card flag.
	 */
	boolean saveCardChecked;
	/**
	 * Hidden by the layout until onSwipe makes it visible.
	 */
	CheckBox saveCardCheckbox;
	/**
	 * Shows the masked stored card number. Tapping it switches the screen to new card entry.
	 */
	private TextView savedCardNumberView;
	/** Country chosen from the Country spinner in the Billing Address section */
	String country = "US";
	/** State chosen from the State spinner in the Billing Address section */
	String state = "AL";
	/** Current expiration month chosen from the expiration month spinner */
	int expirationMonth = 1;
	/** Current expiration year chosen from the expiration year spinner */
	int expirationYear = 2013;
	/** Address used to fill out credit card payment */
	Address2 billingAddress;
	/**
	 * Tapping it asks for confirmation and then starts DeleteSavedCardTask.
	 */
	ImageView deleteCardImage;
	/**
	 * Determines whether the background image is used instead of the background color
	 */
	private boolean backgroundImageRequired = false;
	/**
	 * Gates the touch listeners of the card entry fields. onSwipe sets it to false, and tapping
	 * the stored card number sets it back to true.
	 */
	boolean entryEnabled = true;
	
	/**
	 * Receives every touch from dispatchTouchEvent and reports swipes to onSwipe. It must exist
	 * before the first touch arrives, so onCreate creates it.
	 */
	private SimpleGestureFilter gestureFilter;
	
	/**
	 * Set to the running RechargeTask or SavedRechargeTask when one starts, and reset to null by
	 * the tasks. While it is non-null, onSaveInstanceState stores the form values.
	 */
	AsyncTask<?, ?, ?> currentTask;
    /** List of available card types */
	List<CardTypeEntry> cardTypes = null;
	/** Saved Credit Card details response here */
	SavedCreditCardResponsePaymentMethod savedCardResponse = null;
	/** Saved Credit Card details used for saving response here */
	SavedCreditCardPaymentMethod savedCardPayment;
	/** the builtin design condition flag */
	boolean design1Enabled, gifAvailable;
    /**
     * Created once in onCreate and reused by every task. When design1Enabled and gifAvailable are
     * both true, it replaces the per-task ProgressDialog.
     */
    Dialog validSelectionDialog;
	
	boolean isReady = true;
	/** Payment configuration */
	PaymentConfig paymentConfig = null;
	/**
	 * Same view that RechargeHistoryTask fills with the history text or the empty-history string.
	 */
	TextView lastTransactionView;

	int pendingIndex = 0;
	
	/**
	 * True until the user taps the stored card number to enter a new card. After that, choosing a
	 * design preset amount hides the quick pay button.
	 */
	Boolean isDefaultOption = true;
	
    /**
     * Every touch goes to the gesture filter before normal dispatch, so a swipe over any child
     * view can still reach onSwipe. Returning super's result keeps ordinary touch handling
     * unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent me) {
    	// Call onTouchEvent of the SimpleGestureFilter class
    	this.gestureFilter.onTouchEvent(me);
    	return super.dispatchTouchEvent(me);
    }

	/**
	 * Re-requests portrait on every configuration change, so any rotation is turned back to
	 * portrait.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		//Screen orientation is restricted to portrait
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	


    /** Get a list of all card types that were returned from the server
     * @return
     */
    public List<SpinnerObject> getAllCardTypes(){
        // Wraps each CardTypeEntry as a SpinnerObject, keeping the server's order, with the code
        // kept for the payment and the label shown in the spinner. cardTypes must already be
        // loaded; CardTypeLoadTask calls this only after a result that is not an exception.
        List<SpinnerObject> spinnerList = new ArrayList<SpinnerObject>();
        for(int i=0;i<cardTypes.size();i++){
        	spinnerList.add(new SpinnerObject(cardTypes.get(i).getCode(),cardTypes.get(i).getLabel()));
        }
        return spinnerList;
    }
	
    /**
     * Fetches the card stored on the server and shows its type image and last four digits. A
     * PxException result is treated as "no stored card".
     */
    private final class SavedCardDetailsTask extends AsyncTask<Void, Void, Object> {
        private ProgressDialog progressDialog;
        @Override
        protected Object doInBackground(Void[] nothing) {

            // Exceptions are returned rather than thrown, so onPostExecute, which runs on the main
            // thread, can branch on the result's type.
            try {
            	// After the offline cancel in onPreExecute this check skips the request and null
            	// is returned. Because the task was cancelled, AsyncTask calls onCancelled instead
            	// of onPostExecute, and this class does not override it.
            	if(!isCancelled())
                return AppUtil.sPxAPI.getsavecarddetails(RechargeActivity.this);
            } catch (IOException ioe) {
                new StringBuilder().append(TAG).append(".SavedCardDetails.doInBackground");
                ioe.getMessage();
                return ioe;
            } catch (PxException pe) {
                new StringBuilder().append(TAG).append(".SavedCardDetails.doInBackground");
                pe.getMessage();
                return pe;
            } catch (PxInvalidTokenException pte) {
                new StringBuilder().append(TAG).append(".SavedCardDetails.doInBackground");
                pte.getMessage();
                return pte;
            }
            return null;
        }
        @Override
        protected void onPostExecute(Object result) {
        	super.onPostExecute(result);

            // Dismisses whichever dialog onPreExecute showed: the shared GIF dialog or this task's
            // ProgressDialog.
            if(design1Enabled && gifAvailable) {
            	validSelectionDialog.dismiss();
            }else if(progressDialog != null){
                progressDialog.dismiss();
                progressDialog = null;
            }

            //Enable the View
            RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.savecard_layout);
            // These views are shown before the result is checked, so the input, I/O and token
            // error branches below leave the stored card layout and delete icon visible. Only the
            // PxException branch hides them again.
            relativeLayout.setVisibility(View.VISIBLE);
            //Load the Text Field
            saveCardEmptyView = (TextView) findViewById(R.id.save_card_empty);
            saveCardEmptyView.setVisibility(View.GONE);
            //Load Delete Card Image
            deleteCardImage = (ImageView) findViewById(R.id.delete_card);
        	deleteCardImage.setVisibility(View.VISIBLE);

            // Input, I/O, token and number format results only clear currentTask and return
            // without showing a message.
            if (result instanceof PxInvalidInputsException) {
                PxInvalidInputsException inputEx = (PxInvalidInputsException) result;
                inputEx.getMessage();
                currentTask = null;
                return;
            }
            else if (result instanceof IOException || result instanceof PxInvalidTokenException) {
                currentTask = null;
                return;
            }
            else if (result instanceof PxException) {
                // No saved card: show the empty text instead
                RelativeLayout savecardRelativeLayout = (RelativeLayout) findViewById(R.id.savecard_layout);
                savecardRelativeLayout.setVisibility(View.GONE);
                //Load the Text Field for Saved Card Details
                saveCardEmptyView = (TextView) findViewById(R.id.save_card_empty);
                saveCardEmptyView.setVisibility(View.VISIBLE);

                if(design1Enabled && gifAvailable) {
                	validSelectionDialog.dismiss();
                }else if(progressDialog != null){
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                currentTask = null;
                return;
            }
            else if (result instanceof NumberFormatException) {
                NumberFormatException ex = (NumberFormatException) result;
                ex.getMessage();
                currentTask = null;
                return;
            }
            
            // Any other result is cast to the stored card response, so the API call must return
            // that type when it succeeds.
            savedCardResponse = (SavedCreditCardResponsePaymentMethod) result;
            
            //Loads the Save Credit Card to view

            if(savedCardResponse != null){
            	// Each if below compares cardType with one fixed name and sets the matching
            	// drawable. A type that matches none leaves the image's background as the layout
            	// set it.
            	cardType = savedCardResponse.getCardType().toString();
            	lastFour = savedCardResponse.getLastFour();
            	savedCardCode = savedCardResponse.getSavedCardCode();
            	//gets the imageview and sets the image according to the card type
                ImageView card_image = (ImageView)findViewById(R.id.card_image);

                if(cardType.equals("VISA")){
                	card_image.setBackgroundResource(R.drawable.visa);
                }
                if(cardType.equals("MASTERCARD")){
                	card_image.setBackgroundResource(R.drawable.mastercard);
                }
                if(cardType.equals("AMEX")){
                	card_image.setBackgroundResource(R.drawable.americanexpress);
                }
                if(cardType.equals("DISCOVER")){
                	card_image.setBackgroundResource(R.drawable.discover);
                }
                if(cardType.equals("DINERS_CLUB")){
                	card_image.setBackgroundResource(R.drawable.dinersclub);
                }
                if(cardType.equals("JCB")){
                	card_image.setBackgroundResource(R.drawable.jcb);
                }
                
                savedCardNumberView = (TextView) findViewById(R.id.save_cc);
                // For example, lastFour "4321" is shown as "****4321".
                savedCardNumberView.setText("****"+lastFour);
            	}
        }
        
        @Override
        protected void onPreExecute() {
	            //Check Connectivity
	            if(!AppUtil.isConnected(RechargeActivity.this)){		        	 
	            	//Toast msg
	            	AppUtil.showToast(RechargeActivity.this, getResources().getString(R.string.not_connected), true);
	            	cancel(true);
	            	return;
	            }		                    
                if(design1Enabled && gifAvailable) {
                	validSelectionDialog.show();
                }else {
		            // create and showing the dialog
		            progressDialog = AppUtil.showProgressDialog(RechargeActivity.this, R.string.loading_title_label, R.string.loading_title_label, this);
		            progressDialog.setCanceledOnTouchOutside(false);
		            progressDialog.setCancelable(false);
		            progressDialog.show();
                }
	            // Called last here, while the other tasks call super first. AsyncTask's own
	            // onPreExecute does nothing, so the order has no effect.
	            super.onPreExecute();
	        }            
    }

    /** Task that fetches account information from Jalvivio API */
    private final class AccountInfoTask extends AsyncTask<Void, Void, Object> {
        private ProgressDialog progressDialog;
        @Override
        protected Object doInBackground(Void[] nothing) {

            try {
            	if(!isCancelled())
            		return AppUtil.sPxAPI.getAccountInformation(RechargeActivity.this);
            } catch (IOException ioe) {
                return ioe;
            } catch (PxException pe) {
                return pe;
            } catch (PxInvalidTokenException pte) {
                return pte;
            }
            return null;
        }

        /**
         * Runs instead of onPostExecute after any cancel, including the ten-minute skip in
         * onPreExecute, which has already shown a dialog. This method dismisses that dialog.
         * RechargeHistoryTask is not started on this path.
         */
        @Override
        protected void onCancelled() {
        	super.onCancelled();
            if(design1Enabled && gifAvailable) {
            	validSelectionDialog.dismiss();
            } else if(progressDialog != null){
                progressDialog.dismiss();
                progressDialog = null;
            }
            currentTask = null;
        }

        @Override
        protected void onPostExecute(Object result) {
        	super.onPostExecute(result);

            if(design1Enabled && gifAvailable) {
            	validSelectionDialog.dismiss();
            } else if(progressDialog != null){
                progressDialog.dismiss();
                progressDialog = null;
            }

            // get the Icon Card Status
            String status = "";
            // Reads the account status by position from a comma-separated text. Piece 0 holds the
            // response word and the value after its first colon is taken; for example, a piece
            // "result":"SUCCESS" gives SUCCESS once the quotes are removed. INVALID_STATUS takes
            // the status from piece 1, SUCCESS takes it from piece 2, and any other word leaves
            // status empty.
            String input = AppUtil.sPxAPI.returnAccountStatus();
            String response = input.split(",")[0].split(":")[1].toString().replace("\"", "");
            if (response.toUpperCase().equals("INVALID_STATUS")) {
            	String check = input.split(",")[1].split(":")[1];
            	status = check.replace("\"", "");
            	
            } else if (response.toUpperCase().equals("SUCCESS")) {
            	String check = input.split(",")[2].split(":")[1];
            	status = check.replace("\"", "");
            }
            	
            // The status is parsed before the result is checked, so an error result can still
            // produce a terminated or suspended message.
            if (result instanceof IOException) {
                IOException e = (IOException) result;
                AppUtil.showToast(RechargeActivity.this, e.getMessage(), true);
                currentTask = null;
                return;
            }else if (result instanceof PxException) {
                PxException e = (PxException) result;
                // Compares references. status still holds the "" literal only when neither branch
                // above assigned it, so this tests whether a status was parsed.
                if(status != "") {
	                if(status.toUpperCase().equals("TERMINATED")) {
	                	// For a PxException, a terminated or suspended status replaces the
	                	// server's message. Any other status shows the exception's message, and an
	                	// empty status shows nothing.
	                	AppUtil.showToast(RechargeActivity.this, "Your account has been terminated", false);
	                } else if(status.toUpperCase().equals("SUSPENDED")) {
	                	AppUtil.showToast(RechargeActivity.this, "Your account has been suspended", false);
	                } else {
	                	AppUtil.showToast(RechargeActivity.this, e.getMessage(), true);
	                }
                }
                currentTask = null;
                return;
            }else if (result instanceof PxInvalidTokenException) {
                currentTask = null;
                return;
            }
            //if a valid status returned then always show the status
            if(status != "") {
	            if(status.toUpperCase().equals("TERMINATED")) {
	            	AppUtil.showToast(RechargeActivity.this, "Your account has been terminated", false);
	            } else if(status.toUpperCase().equals("SUSPENDED")) {
	            	AppUtil.showToast(RechargeActivity.this, "Your account has been suspended", false);
	            }
            }

            // Cast of a successful result. A null result skips the balance update but still starts
            // the history fetch.
            accountInformation = (AccountInformation) result;

            if (accountInformation != null) {
                // update the view with the account information
            	TextView value_view;
                Balance balance = accountInformation.getStoredValueBalance();
                //Setting Total Balance Text View
                if(balance != null) {
                	value_view = (TextView) findViewById(R.id.total_balance1);                    	
                	// Kept in totalBalance so onSwipe can show the same text on the card screen.
                	totalBalance = getResources().getString(R.string.dollar_sign)+balance.getBalance().toString();
                	value_view.setText(getResources().getString(R.string.dollar_sign)+balance.getBalance().toString());
                }
            }
            
		    // History is fetched only after an account fetch that ended without an I/O,
		    // PxException or token error, because those branches return before this line.
		    new RechargeHistoryTask().execute();
      }
        
        @Override
        protected void onPreExecute() {
        	    super.onPreExecute();
	            //Check Connectivity
	            if(!AppUtil.isConnected(RechargeActivity.this)){		        	 
	            	//Toast msg
	            	AppUtil.showToast(RechargeActivity.this, getResources().getString(R.string.not_connected), true);
	            	cancel(true);
	            	return;
	            }

	            // Integer division truncates the time gap. For example, a fetch 9 min 59 s ago
	            // gives 599999 / 60000 = 9, which is below 10, so the task cancels; at exactly 10
	            // minutes it gives 10, and the fetch runs.
	            if (lastAccountFetchTime != null){
	            	Calendar now = Calendar.getInstance();

	            	// if there's a previous fetch time and it's within a certain threshold, don't refresh it
					long timeSpanInMillis = now.getTimeInMillis() - lastAccountFetchTime.getTimeInMillis();
					long timeSpanInMinutes = timeSpanInMillis / (1000 * 60);
		            final long maxTimeSpanInMinutes = 10;
					if (timeSpanInMinutes < maxTimeSpanInMinutes){
						cancel(true);
					}

	            }

                // Still runs after the ten-minute cancel. onCancelled then dismisses this dialog.
                if(design1Enabled && gifAvailable) {
                	validSelectionDialog.show();
                } else { 
		            // create and showing the dialog
		            progressDialog = AppUtil.showProgressDialog(RechargeActivity.this, R.string.loading_title_label, R.string.loading_title_label, this);
		            progressDialog.setCanceledOnTouchOutside(false);
		            progressDialog.setCancelable(false);
		            progressDialog.show();
                }

	        }            
    }


    /**
     * Fetches the recharge history as ready-made text and shows it in the last transaction view.
     */
    private final class RechargeHistoryTask extends AsyncTask<Void, Void, Object> {
        private ProgressDialog progressDialog;
        
        /**
         * Stays null when either exception is caught, and onPostExecute then shows the
         * empty-history string.
         */
        String histroyText = null;
        
        @Override
        protected Object doInBackground(Void[] nothing) {
        	
        	try {
				// Passes the four localized labels (failure, success, dollar sign, requested) so
				// the API can build the text in the app's language.
				histroyText = AppUtil.sPxAPI.rechargeHistory(RechargeActivity.this, 
										getResources().getString(R.string.last_transaction_failure_label),
										getResources().getString(R.string.last_transaction_success_label),
										getResources().getString(R.string.dollar_sign),
										getResources().getString(R.string.last_transaction_requested_label));
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (PxException e) {
				e.printStackTrace();
			}
            return histroyText;
            
        }
        @Override
        protected void onPostExecute(Object result) {
        	super.onPostExecute(result);

            if(design1Enabled && gifAvailable) {
            	validSelectionDialog.dismiss();
            } else if(progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            	// grab the last transaction view
            	TextView last_transaction_view = (TextView) findViewById(R.id.last_transaction_empty);
            	// A null text, whether from an error or from the API returning null, shows the
            	// empty-history string.
            	if(histroyText != null) {
            		last_transaction_view.setText(histroyText);
                }else{
                	last_transaction_view.setText(getResources().getString(R.string.last_transaction_empty));
                }
        	}        
        
        @Override
        protected void onPreExecute() {
        	    super.onPreExecute();
	            //Check Connectivity
	            if(!AppUtil.isConnected(RechargeActivity.this)){		        	 
	            	//Toast msg
	            	AppUtil.showToast(RechargeActivity.this, getResources().getString(R.string.not_connected), true);
	            	cancel(true);
	            	return;
	            }		                    
                if(design1Enabled && gifAvailable) {
                	validSelectionDialog.show();
                } else {
                //create and showing the dialog
	            progressDialog = AppUtil.showProgressDialog(RechargeActivity.this, R.string.loading_title_label, R.string.loading_title_label, this);
	            progressDialog.setCanceledOnTouchOutside(false);
	            progressDialog.setCancelable(false);
	            progressDialog.show();
                }
	        }            
    }

    /** Task to submit a Recharge request to the Jalvivio API */
    final class RechargeTask extends AsyncTask<Void, Void, Object> {
        private ProgressDialog progressDialog;
        @Override
        protected Object doInBackground(Void[] nothing) {
            // Each exception is returned as the result so onPostExecute can tell input errors, bad
            // numbers and server errors apart. A cancel before the call returns null.
            try {
            	// amount is the string set by a preset button or typed in. isValidNewCardFields has
            	// already rejected null or empty values. Text that is not a plain number makes
            	// Double.valueOf throw NumberFormatException, which is returned and toasted.
            	if(!isCancelled())
                return AppUtil.sPxAPI.recharge(RechargeActivity.this, Double.valueOf(amount), creditCardPayment, billingAddress);
            } catch (PxInvalidInputsException iie) {
                return iie;
            } catch (NumberFormatException nfe) {
                return nfe;
            } catch (PxException e) { return e; }
            return null;
            
        }

        /**
         * Runs instead of onPostExecute after a cancel and dismisses the dialog, if onPreExecute
         * showed one.
         */
        @Override
        protected void onCancelled() {
        	super.onCancelled();
            if(design1Enabled && gifAvailable) {
            	validSelectionDialog.dismiss();
            } else if(progressDialog != null){
                progressDialog.dismiss();
                progressDialog = null;
            }
            currentTask = null;
        }

        @Override
        protected void onPostExecute(Object result) {
        	super.onPostExecute(result);
        	// Extra guard. After a cancel, AsyncTask calls onCancelled instead of this method.
        	if (isCancelled()) {
        		return;
        	}

            if(design1Enabled && gifAvailable) {
            	validSelectionDialog.dismiss();
            } else if(progressDialog != null){
                progressDialog.dismiss();
                progressDialog = null;
            }

            if (result instanceof PxInvalidInputsException) {
                PxInvalidInputsException inputEx = (PxInvalidInputsException) result;

                // Shows a toast for the first field, in the map's iteration order, that has a
                // non-empty error list. The break then stops the loop, so one message is shown at
                // most.
                Map<String, List<String>> errorsByField = inputEx.getErrorsByField();
                for(String fieldName :errorsByField.keySet()) {
                	List<String> errorList = errorsByField.get(fieldName);
                    if(errorList.size() > 0) {
	            		String shortfield_name = "";
	            		String tempFieldName = "";
	            		String errorMessage = "";
	            		String actual_field_name = "";

	            		tempFieldName = fieldName;
	            		actual_field_name = fieldName;
	            		// Keeps only the last path segment, so "billingAddress/postalCode" becomes
	            		// "postalCode". split drops trailing empty strings, so "card/" gives
	            		// "card", and "/" alone gives an empty array, which leaves the name as
	            		// "/".
	            		String[] arrayField = tempFieldName.split("/");
	            		if (arrayField.length != 0 ) {
	            			actual_field_name = arrayField[arrayField.length - 1];
	            		}
	            		
	            		errorMessage = errorList.get(0);
                        
            			// capitalize the field name and put a space before every upper case letter
            			if (actual_field_name.length() > 0) {     
                            // Uppercases the first letter and puts a space before every later
                            // uppercase letter. For example, "postalCode" gives "P", then "ostal",
                            // then " Code", for "Postal Code".
                            final char[] charArray = actual_field_name.toCharArray();
    	            		shortfield_name += charArray[0];
    	            		shortfield_name = shortfield_name.toUpperCase() ;
                            for(int i = 1; i <=charArray.length - 1; i++) {
                            	if (Character.isUpperCase(charArray[i])) {
                    				shortfield_name += " ";
                    			}
                            	shortfield_name+= charArray[i];
                            }
                        }

                        // Only the first error code of the field is used. A known code appends its
                        // phrase, so "too_low" gives "Postal Code is too low."; an unknown code
                        // replaces the whole text with the generic invalid-inputs string.
                        if (errorMessage.equalsIgnoreCase("too_low")) {
                        	shortfield_name += " is too low.";
                        } else if (errorMessage.equalsIgnoreCase("too_high")) {
                        	shortfield_name += " is too high";
                        } else if (errorMessage.equalsIgnoreCase("null_field")) {
                        	shortfield_name += " cannot be empty";
                        } else if (errorMessage.equalsIgnoreCase("too_short")) {
                        	shortfield_name += " is too short";
                        } else if (errorMessage.equalsIgnoreCase("too_long")) {
                        	shortfield_name += " is too long";
                        } else if (errorMessage.equalsIgnoreCase("invalid_date")) {
                        	shortfield_name += " is an invalid date";
                        } else {
                        	shortfield_name = getString(R.string.invalid_recharge_inputs);	
                        }
                       
	                   AppUtil.showToast(RechargeActivity.this, shortfield_name, true);	
	                    break;
            		}
                }//end outer for that goes through the field names
                currentTask = null;
                return;

            } else if (result instanceof PxException) {
                PxException ex = (PxException) result;
                AppUtil.showToast(RechargeActivity.this, ex.getMessage(), true);
                currentTask = null;
                return;
            } else if (result instanceof NumberFormatException) {
                NumberFormatException ex = (NumberFormatException) result;
                AppUtil.showToast(RechargeActivity.this, ex.getMessage(), true);
                currentTask = null;
                return;
            }
            // Cleared before the success dialog, so a state save taken while the dialog is open no
            // longer stores the form fields.
            currentTask = null;
            
            
            // A null result shows no dialog. A non-null result is the success case, because every
            // exception type returned by doInBackground was handled above.
            if(result != null){
            	// The resource flag chooses between the app's CustomDialogModal and a plain
            	// AlertDialog. Both clear amount and start a new RechargeActivity when OK is
            	// pressed.
            	if(getResources().getBoolean(R.bool.is_Signin_refresh_enabled)) {
                    CustomDialogModal.newInstance(RechargeActivity.this, 
                									getResources().getString(R.string.recharge_successful_title),   
								                    getString(R.string.recharge_successful_label), 
								                    "OK", 
								                    CustomDialogModal.DialogType.ALERTTITLE,
								                    new DialogClickListner() {
														@Override
														public void onClick(int buttonId, Dialog dialog, String inputText) {
															if(buttonId == R.id.okButton){
																amount = null;
																// Starting a new instance runs onCreate again, which
																// starts the stored card, balance and card type
																// fetches again. This instance does not call finish
																// here.
																startActivity(new Intent(RechargeActivity.this, RechargeActivity.class));
																dialog.dismiss();
															}
														}
            										});
            	}else {
            		AlertDialog dialog = new AlertDialog.Builder(RechargeActivity.this).create();
            		dialog.setTitle(R.string.recharge_successful_title);
            		dialog.setMessage(getString(R.string.recharge_successful_label));
            		dialog.setButton("OK", new Dialog.OnClickListener() {
            			public void onClick(DialogInterface dialog, int whichButton) {
            				amount = null;
            				startActivity(new Intent(RechargeActivity.this, RechargeActivity.class));
            			}
            		});
            		dialog.show();
            	}
            }
        }
        
        /**
         * When offline, cancels before any dialog is shown. Otherwise shows the same kind of
         * loading dialog as the other tasks.
         */
        @Override
        protected void onPreExecute() {
        	    super.onPreExecute();
	            //Check Connectivity
	            if(!AppUtil.isConnected(RechargeActivity.this)){		        	 
	            	//Toast msg
	            	AppUtil.showToast(RechargeActivity.this, getResources().getString(R.string.not_connected), true);
	            	cancel(true);
	            	return;
	            }		                    
	            if(design1Enabled && gifAvailable) {
	            	validSelectionDialog.show();
	            } else {
		            //create and showing the dialog
		            progressDialog = AppUtil.showProgressDialog(RechargeActivity.this, R.string.loading_title_label, R.string.loading_title_label, this);
		            progressDialog.setCanceledOnTouchOutside(false);
		            progressDialog.setCancelable(false);
		            progressDialog.show();
	            }
	        }            
    }
    
    /** Task to submit a Saved Recharge request to the Jalvivio API */
    final class SavedRechargeTask extends AsyncTask<Void, Void, Object> {
        private ProgressDialog progressDialog;
        @Override
        protected Object doInBackground(Void[] nothing) {
            try {
            	// isValidSavedCardFields has rejected a null or empty amount. Non-numeric text ends as a
            	// returned NumberFormatException.
            	if(!isCancelled())
                return AppUtil.sPxAPI.savedrecharge(RechargeActivity.this, Double.valueOf(amount), savedCardPayment);
            } catch (PxInvalidInputsException iie) {
                return iie;
            } catch (NumberFormatException nfe) {
                return nfe;
            } catch (PxException e) { return e; }
            return null;
            
        }

        @Override
        protected void onCancelled() {
        	super.onCancelled();
            if(design1Enabled && gifAvailable) {
            	validSelectionDialog.dismiss();
            } else if(progressDialog != null){
                progressDialog.dismiss();
                progressDialog = null;
            }
            currentTask = null;
        }

        @Override
        protected void onPostExecute(Object result) {
        	super.onPostExecute(result);
        	// As in RechargeTask, a cancelled task goes to onCancelled, so this early return only
        	// guards against a cancel that arrives late.
        	if (isCancelled()) {
        		return;
        	}

            if(design1Enabled && gifAvailable) {
            	validSelectionDialog.dismiss();
            } else if(progressDialog != null){
                progressDialog.dismiss();
                progressDialog = null;
            }

            if (result instanceof PxInvalidInputsException) {
                PxInvalidInputsException inputEx = (PxInvalidInputsException) result;


                // Same field-name and error-code mapping as RechargeTask: one toast for the first
                // field with errors, then the loop stops.
                Map<String, List<String>> errorsByField = inputEx.getErrorsByField();
                for(String fieldName :errorsByField.keySet()) {
                	List<String> errorList = errorsByField.get(fieldName);
                    if(errorList.size() > 0) {
                    	String shortfield_name = "";
                		String tempFieldName = "";
                		String errorMessage = "";
                		String actual_field_name = "";
                		
                		tempFieldName = fieldName;
	            		actual_field_name = fieldName;
	            		String[] arrayField = tempFieldName.split("/");
	            		if (arrayField.length != 0 ) {
	            			actual_field_name = arrayField[arrayField.length - 1];
	            		}
	            		
	            		errorMessage = errorList.get(0);
                        
            			// capitalize the field name and put a space before every upper case letter
            			if (actual_field_name.length() > 0) {     
                            final char[] charArray = actual_field_name.toCharArray();
    	            		shortfield_name += charArray[0];
    	            		shortfield_name = shortfield_name.toUpperCase() ;
                            for(int i = 1; i <=charArray.length - 1; i++) {
                            	if (Character.isUpperCase(charArray[i])) {
                    				shortfield_name += " ";
                    			}
                            	shortfield_name+= charArray[i];
                            }
                        }

                        if (errorMessage.equalsIgnoreCase("too_low")) {
                        	shortfield_name += " is too low.";
                        } else if (errorMessage.equalsIgnoreCase("too_high")) {
                        	shortfield_name += " is too high";
                        } else if (errorMessage.equalsIgnoreCase("null_field")) {
                        	shortfield_name += " cannot be empty";
                        } else if (errorMessage.equalsIgnoreCase("too_short")) {
                        	shortfield_name += " is too short";
                        } else if (errorMessage.equalsIgnoreCase("too_long")) {
                        	shortfield_name += " is too long";
                        } else if (errorMessage.equalsIgnoreCase("invalid_date")) {
                        	shortfield_name += " is an invalid date";
                        } else {
                        	shortfield_name = getString(R.string.invalid_recharge_inputs);	
                        }
                       
	                   AppUtil.showToast(RechargeActivity.this, shortfield_name, true);	
	                    break;
            		}
                }//end outer for that goes through the field names
                currentTask = null;
                return;

            } else if (result instanceof PxException) {
                PxException ex = (PxException) result;
                AppUtil.showToast(RechargeActivity.this, ex.getMessage(), true);
                currentTask = null;
                return;
            } else if (result instanceof NumberFormatException) {
                NumberFormatException ex = (NumberFormatException) result;
                AppUtil.showToast(RechargeActivity.this, ex.getMessage(), true);
                currentTask = null;
                return;
            }
            
            // On success, always uses a plain AlertDialog, without the flag check used in
            // RechargeTask, and leaves amount unchanged.
            if(result != null){
            	AlertDialog dialog = new AlertDialog.Builder(RechargeActivity.this).create();
            	dialog.setTitle(R.string.recharge_successful_title);
            	dialog.setMessage(getString(R.string.recharge_successful_label));
            	dialog.setButton("OK", new Dialog.OnClickListener() {
            		public void onClick(DialogInterface dialog, int whichButton) {
            			startActivity(new Intent(RechargeActivity.this, RechargeActivity.class));
            		}
            	});
            	dialog.show();
            }
            // Cleared after the dialog is shown, so on the success path a state save may still
            // store the form fields until this line runs.
            currentTask = null;
        }
        
        @Override
        protected void onPreExecute() {
        	    super.onPreExecute();
	            //Check Connectivity
	            if(!AppUtil.isConnected(RechargeActivity.this)){		        	 
	            	//Toast msg
	            	AppUtil.showToast(RechargeActivity.this, getResources().getString(R.string.not_connected), true);
	            	cancel(true);
	            	return;
	            }		                    
	            if(design1Enabled && gifAvailable) {
	            	validSelectionDialog.show();
	            } else {
		            //create and showing the dialog
		            progressDialog = AppUtil.showProgressDialog(RechargeActivity.this, R.string.loading_title_label, R.string.loading_title_label, this);
		            progressDialog.setCanceledOnTouchOutside(false);
		            progressDialog.setCancelable(false);
		            progressDialog.show();
	            }
	        }            
    }
    
    /** Task to submit a Delete Card Details request to the Jalvivio API */
    final class DeleteSavedCardTask extends AsyncTask<Void, Void, Object> {
        private ProgressDialog progressDialog;
        /**
         * Holds the response of whichever call succeeded; it stays null when both calls fail.
         */
        JSONObject deleteResponse = null;
        /**
         * The latest exception caught. It stays set from the first call even when the
         * auto-recharge fallback succeeds, but it is shown only when the result is null.
         */
        PxException deleteError = null;
        @Override
        protected Object doInBackground(Void[] nothing) {
            try {
            	// Uses lastFour and savedCardCode as SavedCardDetailsTask left them. Both are
            	// still null if no stored card was ever loaded.
            	deleteResponse = AppUtil.sPxAPI.deleteSavedCreditCard(RechargeActivity.this, lastFour, savedCardCode);
            } catch (PxException e) { 
            	e.printStackTrace();
            	//deleting auto reload
            	deleteError = e;
            	// The fallback runs only when the message equals "failure", ignoring case. Any
            	// other delete error goes straight to the toast path.
            	if("failure".equalsIgnoreCase(e.getMessage())){
            		try {
            			deleteResponse = AppUtil.sPxAPI.autoRechargeDisable(RechargeActivity.this, true);
            		} catch (PxException e1){
            			e1.printStackTrace();
            			deleteError = e1;
            		}
            	}
            	
            }
            // Null when both calls fail. onPostExecute then dismisses the loading dialog and
            // shows the error message.
            return deleteResponse;    
        }
        @Override
        protected void onPostExecute(Object result) {
        	super.onPostExecute(result);

            if (result instanceof PxInvalidInputsException) {
                PxInvalidInputsException inputEx = (PxInvalidInputsException) result;
                inputEx.toString();
            } else if (result instanceof PxException) {
                PxException ex = (PxException) result;
                ex.getMessage();
	            if(design1Enabled && gifAvailable) {
	            	validSelectionDialog.dismiss();
	            } else if(progressDialog != null){
	                progressDialog.dismiss();
	                progressDialog = null;
	            }
                currentTask = null;
                return;
            } else if (result instanceof NumberFormatException) {
                NumberFormatException ex = (NumberFormatException) result;
                ex.getMessage();
                currentTask = null;
                return;
            }
            
            // For a JSONObject or null result, dismisses the loading dialog before the error toast
            // or the confirmation is shown.
            if(design1Enabled && gifAvailable) {
            	validSelectionDialog.dismiss();
            } else if(progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // Both calls failed, so the last caught exception's message is shown.
            if(result == null && deleteError != null){
            	AppUtil.showToast(RechargeActivity.this, deleteError.getMessage(), true);
            }
            // On success, the confirmation's OK button starts a new RechargeActivity, so the
            // screen reloads without the deleted card.
            if(result != null){
                if(getResources().getBoolean(R.bool.is_Signin_refresh_enabled)){
            		CustomDialogModal.newInstance(RechargeActivity.this, 
    											  getResources().getString(R.string.delete_confirmation_label),
    											  "OK", 
    											  CustomDialogModal.DialogType.ALERT, 
    											  new DialogClickListner(){
														@Override
														public void onClick(int buttonId, Dialog dialog, String sendText) {
															if(buttonId == R.id.okButton){
																Intent intent = new Intent(RechargeActivity.this, RechargeActivity.class);
																startActivity(intent);
																dialog.dismiss();
															}
														}
    												});
            		
            	}else {
            		AlertDialog.Builder builder = new AlertDialog.Builder(RechargeActivity.this);
                    builder.setTitle(getResources().getString(R.string.delete_confirmation_label));
    				builder.setPositiveButton("OK", new Dialog.OnClickListener() {
    					public void onClick(DialogInterface dialog, int whichButton) {
    						Intent intent = new Intent(RechargeActivity.this, RechargeActivity.class);
    						startActivity(intent);	
                            dialog.cancel();
    						
    					}
    				});
    				
    				AlertDialog alert = builder.create();
    				alert.show();
            	}
            }
            
            
        }
        
        @Override
        protected void onPreExecute() {
        	    super.onPreExecute();
	            //Check Connectivity
	            if(!AppUtil.isConnected(RechargeActivity.this)){		        	 
	            	//Toast msg
	            	AppUtil.showToast(RechargeActivity.this, getResources().getString(R.string.not_connected), true);
	            	cancel(true);
	            	return;
	            }		                    
                if(design1Enabled && gifAvailable) {
                	validSelectionDialog.show();
                } else {
		            // create and showing the dialog
		            progressDialog = AppUtil.showProgressDialog(RechargeActivity.this, R.string.loading_title_label, R.string.loading_title_label, this);
		            progressDialog.setCanceledOnTouchOutside(false);
		            progressDialog.setCancelable(false);
		            progressDialog.show();
                }
	        }            
    }
    
    /* Stores the fixed value 2 under "recharge" in the default shared preferences;
     * the key and value arguments are not used.
     */
    
    public static void saveIntegerToPrefs(Context context, String key, int value){
    	// commit writes the preference at once on the calling thread and returns only when it has
    	// finished.
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor ed = prefs.edit();
    	ed.putInt("recharge", 2);
    	ed.commit();
    	
    }
    
    /* 
     * Determines if the current fields are valid for updating the recharge or not
     */
    private static boolean isValidNewCardFields(RechargeActivity context) {
    	context.creditCardPayment = new CreditCardPaymentMethod();
    	String cardHolderName = "";
    	String cardNumber = "";
    	String cardSecCode = "";
    	
    	cardHolderName = ((EditText) context.findViewById(R.id.cardholder_name_edittext)).getText().toString();
        cardNumber = ((EditText) context.findViewById(R.id.credit_card_number_edittext)).getText().toString();
        cardSecCode = ((EditText) context.findViewById(R.id.cvv_edittext)).getText().toString();
        context.saveCardChecked = ((CheckBox) context.findViewById(R.id.save_card_checkbox)).isChecked();
        
        //Set CreditCardPayment Object
        context.creditCardPayment.setCardHolderName(cardHolderName);
        context.creditCardPayment.setCardNumber(cardNumber);
        context.creditCardPayment.setCardSecurityCode(cardSecCode);
        String selectedItem;
        // If the card types never loaded, no type is set here, and the card type check below
        // decides the result.
        Spinner card_spinner = (Spinner) context.findViewById(R.id.card_type_spinner);
        // only set the card type when the card types were loaded
        if(context.cardTypes != null) {
        	// Uses the server code of the selected SpinnerObject, not its shown label.
        	selectedItem = ((SpinnerObject)card_spinner.getSelectedItem()).getCode();
            context.creditCardPayment.setCardType(selectedItem);
        }
        context.creditCardPayment.setExpirationMonth((long) context.expirationMonth);
        context.creditCardPayment.setExpirationYear((long) context.expirationYear);
        context.creditCardPayment.setSavedCard(context.saveCardChecked);
        
        // Billing Address Object
        context.billingAddress = new Address2();
        String street = "";
        String city = "";
        String zip = "";
        
        // Set the values from fields
        street = ((EditText) context.findViewById(R.id.billing_address_edittext)).getText().toString();
        city = ((EditText) context.findViewById(R.id.city_edittext)).getText().toString();
        zip = ((EditText) context.findViewById(R.id.zip_edittext)).getText().toString();

        // Set the Address Object
        context.billingAddress.setStreet(street);
        context.billingAddress.setCity(city);
        context.billingAddress.setCountry(context.country);
        context.billingAddress.setPostalCode(zip);
        context.billingAddress.setState(context.state);

        CreditCardPaymentMethod creditCardPayment = context.creditCardPayment;
        Address2 billingAddress = context.billingAddress;
        // amount was set earlier by the submit click handler or a preset button. Null or empty
        // text is rejected below, but a value that is not a number gets through and fails later in
        // Double.valueOf.
        String amount = context.amount;
        
        
        if(creditCardPayment.getCardHolderName()== null || creditCardPayment.getCardHolderName().equals("") ) 
		{
        	return false;
        }else if(creditCardPayment.getCardNumber()== null || creditCardPayment.getCardNumber().equals("") ){
        	return false;
        }else if(creditCardPayment.getCardSecurityCode() == null ||creditCardPayment.getCardSecurityCode().equals("")){
        	return false;
        }else if(creditCardPayment.getCardType() == null) {
        	return false;
        }else if(billingAddress.getStreet()== null || billingAddress.getStreet().equals("") ){
        	return false;
        }else if(billingAddress.getCity()== null || billingAddress.getCity().equals("") ){
        	return false;
        }else if(billingAddress.getPostalCode()== null || billingAddress.getPostalCode().equals("") ){
        	return false;
        }else if(amount== null){
        	return false;
        }else if(amount.equals("")){
        	return false;
        }else
        	return true;
    	
    }
    
    /* 
     * Determines if the current fields are valid for updating saved card recharge or not
     */
    private static boolean isValidSavedCardFields(RechargeActivity context){
    	context.savedCardPayment = new SavedCreditCardPaymentMethod();
    	String lastFour = "";
    	String savedCardCode = "";
    	
    	lastFour = context.savedCardResponse.getLastFour();
    	savedCardCode = context.savedCardResponse.getSavedCardCode();
    	
    	//Set the SavedCreditCardPaymentMethod Object
    	context.savedCardPayment.setLastFour(lastFour);
    	context.savedCardPayment.setSavedCardCode(savedCardCode);
    	
    	//Saved Card Payment
    	SavedCreditCardPaymentMethod savedCreditCardPayment = context.savedCardPayment;
    	String amount = "";
    	
    	amount = context.amount;
    	
    		// Rejects a missing last four, an empty saved-card value on the payment object, or an
    		// amount that is null or empty, in that order.
    		if(savedCreditCardPayment.getLastFour() == null ){
    			return false;
    		}else if(savedCreditCardPayment.getSavedCard().equals("")){
    			return false;
    		}
			//Check the amount passed from recharge screen
			else if(amount== null){
				return false;
			}else if(amount.equals("")){
				return false;
			}else
				return true;
    }
    
    /**
     * Loads the accepted card types from the payment configuration of the selected server and puts
     * them in the card type spinner.
     */
    private final class CardTypeLoadTask extends AsyncTask<Void, Void, Object> {
        /**
         * Template code for the selected server. It stays null when the server preference matches
         * none of the first three server URLs.
         */
        private String serverCardTemplate;
    	    
        
        @Override
        protected Object doInBackground(Void[] nothing) {
        	return loadCardTypes();
        }
        @Override
        protected void onPostExecute(Object result) {
        	// On a PxException the spinner gets no adapter and cardTypes may stay null, so
        	// isValidNewCardFields sets no card type.
        	super.onPostExecute(result);

            // On failure the spinner gets no adapter and cardTypes may stay null, so
            // isValidNewCardFields sets no card type.
            if (result instanceof PxException) {
            	AppUtil.showToast(RechargeActivity.this, ((PxException) result).getMessage(), true);
            	return;
            }
            Spinner spinner = (Spinner) findViewById(R.id.card_type_spinner);
            List<SpinnerObject> cardTypeslist =  getAllCardTypes();
            ArrayAdapter<SpinnerObject> cardTypesadapter = new ArrayAdapter<SpinnerObject>(RechargeActivity.this, android.R.layout.simple_spinner_item, cardTypeslist);
            cardTypesadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(cardTypesadapter); 
            spinner.setVisibility(View.VISIBLE);        	
        }
        @Override
        protected void onPreExecute() {
        	super.onPreExecute();
            //Check Connectivity
            if(!AppUtil.isConnected(RechargeActivity.this)){		        	 
            	//Toast msg
            	AppUtil.showToast(RechargeActivity.this, getResources().getString(R.string.not_connected), true);
            	cancel(true);
            	return;
            }

            // pick the card template matching the selected server
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RechargeActivity.this);
            // Compares the stored server choice, or the default server if none is stored, with the
            // first three entries of server_url and uses the template at the same index. For
            // example, a choice equal to the second URL uses the second template.
            String serverPref1 = prefs.getString("server_key", getString(R.string.server_selection_default));
            String[] templateArray = getResources().getStringArray(R.array.card_template_code);
            String[] serverSelections1 = getResources().getStringArray(R.array.server_url);
            if(serverPref1.equals(serverSelections1[0])){
            	serverCardTemplate = templateArray[0];
            }else if(serverPref1.equals(serverSelections1[1])){
            	serverCardTemplate = templateArray[1];
            }else if(serverPref1.equals(serverSelections1[2])){
            	serverCardTemplate  = templateArray[2];
            }
        }          
        
		/**
		 * Runs on the background thread. It sets the cardTypes field as a side effect and returns
		 * that list, or the PxException for onPostExecute to show.
		 */
		private Object loadCardTypes() {
			Spinner spinner = (Spinner) findViewById(R.id.card_type_spinner);

			try {
				spinner.setClickable(true);
				PaymentConfig paymentConfig = AppUtil.sPxAPI.getPaymentConfig(RechargeActivity.this,serverCardTemplate);
				cardTypes = paymentConfig.getCardTypes();
			}
			catch (PxException e){//Display toast message for the server error
				return e;
			}
			return cardTypes;
		}        
    }

	/**
	 * Switches from the balance screen to the card entry screen. It hides the stored card and
	 * recharge sections, shows the address, card and amount sections, copies the balance text, and
	 * sets isFirstScreen and entryEnabled to false.
	 */
	@Override
	public void onSwipe(int direction) {
		// Only direction 2 reveals the card and billing address sections
		if (direction != 2) {
			return;
		}
            // Making the fields unfocusable, together with entryEnabled set to false below, keeps
            // them from taking touch focus until the stored card number is tapped.
            cardholderNameField.setFocusable(false);
            cardNumberField.setFocusable(false);
        	cvvField.setFocusable(false);
        	rechargeSubmitButton.setVisibility(View.VISIBLE);
        	RelativeLayout savecardRelativeLayout = (RelativeLayout) findViewById(R.id.top_text_total);
            savecardRelativeLayout.setVisibility(View.VISIBLE);
            
            RelativeLayout carddisRelativeLayout = (RelativeLayout) findViewById(R.id.savecard_layout);
            carddisRelativeLayout.setVisibility(View.GONE);
            
            RelativeLayout RechargerelativeLayout = (RelativeLayout) findViewById(R.id.innerrelativelayout);
            RechargerelativeLayout.setVisibility(View.GONE);
            
            RelativeLayout addressRelativeLayout = (RelativeLayout) findViewById(R.id.address);
            addressRelativeLayout.setVisibility(View.VISIBLE);
            
            RelativeLayout cardRelativeLayout = (RelativeLayout) findViewById(R.id.card);
            cardRelativeLayout.setVisibility(View.VISIBLE);
            
            LinearLayout rechamount_linearLayout = (LinearLayout) findViewById(R.id.recharge_amount);
            rechamount_linearLayout.setVisibility(View.VISIBLE);
            
            rechargeSubmitButton.setVisibility(View.VISIBLE);
    		
            TextView total_bal_cc = (TextView) findViewById(R.id.total_bal_cc);
    		total_bal_cc.setText(totalBalance);
            
            TextView total_balance = (TextView) findViewById(R.id.total_balance1);
            total_balance.setVisibility(View.GONE);
            
            TextView recharge_notification = (TextView) findViewById(R.id.recharge_notification);
            recharge_notification.setVisibility(View.GONE);
    		
    		// With entryEnabled false, the fields' touch listeners skip setFocusableInTouchMode,
    		// so the fields stay unfocusable.
    		entryEnabled = false;
    		isFirstScreen = false;
        	submitCardLayout.setVisibility(View.VISIBLE);
        	saveCardCheckbox.setVisibility(CheckBox.VISIBLE);
	}

	@Override
	public void onDoubleTap() {
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Saves state only while a recharge task is running. The card number and security code are
	 * left out, and only the holder name is copied. The API object is also saved, and onCreate
	 * reads it back under PXCONTEXT_EXTRA.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (currentTask != null) {
			outState.putString("task", RechargeActivity.class.getSimpleName());
			CreditCardPaymentMethod savedFields = null;
			if (creditCardPayment != null) {
				// card number and security code are left out of the saved state
				savedFields = new CreditCardPaymentMethod();
				savedFields.setCardHolderName(creditCardPayment.getCardHolderName());
			}
			outState.putSerializable("userfields", savedFields);
			outState.putSerializable("accountfields", billingAddress);
			outState.putString("amount", amount);
			outState.putSerializable(IntentExtraKeys.PXCONTEXT_EXTRA, AppUtil.sPxAPI);
		}
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Moves focus to the billing address field and asks the input method to show the keyboard
	 * without forcing it.
	 */
	public void request_focus(){
			billingAddressField.requestFocus();
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(billingAddressField, InputMethodManager.SHOW_IMPLICIT);	
	}
	
	/**
	 * Clears every EditText and sets every Spinner back to its first item, among direct children
	 * of MainParent and children of LinearLayouts directly inside it. Views nested deeper are not
	 * touched. Because this runs on every pause, returning to the screen shows empty fields.
	 */
	@Override
	public void onPause() {
		super.onPause();
		// clear the text fields and reset the spinners of the main layout
    	ViewGroup mainLayout = (ViewGroup) this.findViewById(R.id.MainParent);
      	int childcount = mainLayout.getChildCount();
      	for (int i=0; i < childcount; i++){
      	  View v = mainLayout.getChildAt(i);
      	  if (v instanceof LinearLayout) {
      		  ViewGroup linearLayout = (LinearLayout) v; 
      		  int linearcount = linearLayout.getChildCount();
      		  for (int j = 0; j<linearcount; j++){
      			  View v2 = linearLayout.getChildAt(j);
      			  if(v2 instanceof EditText){
      				  EditText edittext = (EditText) v2;
      				  edittext.setText("");
      			  }
      			  if(v2 instanceof Spinner){
      				  ((Spinner) v2).setSelection(0);
      			  }
      		  }
      	  }
      	  if (v instanceof EditText) {
      	    ((EditText)v).setText("");
      	  }
      	  else if (v instanceof Spinner){
      		    ((Spinner) v).setSelection(0);
      	  }
      	}
	}
	
    @Override
    public void onBackPressed() {
    	// On the first screen back leaves the activity; on the card entry screen it is replaced
    	// by a new RechargeActivity.
    	if(isFirstScreen){
    		// Before the default back handling, resets AppUtil.PREF and currentPosition on the
    		// first screen.
    		AppUtil.PREF = 0;
        }else if(!isFirstScreen){
        	startActivity(new Intent(RechargeActivity.this, RechargeActivity.class));
        	finish();
        	return;
        }
    	currentPosition = -1;
    	super.onBackPressed();
    }
	
    
	/**
	 * Spinner item that shows its label through toString, which ArrayAdapter uses for display,
	 * while getCode keeps the card type code sent with the payment.
	 */
	public class SpinnerObject {

		private String code;
		private String value;
		
		public SpinnerObject(String code,String value){
			this.code = code;
			this.value = value;
		}
		
		//ToString returns the value, which is displayed in the spinner
		@Override
		public String toString(){
			return value;
		}
		
		public String getCode(){
			return code;
		}
		
		public String getValue(){
			return value;
		}

  }

	/**
	 * Sets up the whole screen. It restores the API object, inflates the layout into the frame,
	 * looks up views, wires all listeners and spinners, and starts the stored card, account and
	 * card type tasks. The layout must be added to frameLayout before the findViewById calls,
	 * because they search the activity's view tree.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// restore the API object from the saved state
		if (savedInstanceState != null) {
			// The API object is restored before any task starts, because every task calls
			// AppUtil.sPxAPI.
			if (savedInstanceState.containsKey(IntentExtraKeys.PXCONTEXT_EXTRA)) {
				AppUtil.sPxAPI = (JalvivioAPI) savedInstanceState
						.getSerializable(IntentExtraKeys.PXCONTEXT_EXTRA);
			}
		}

		LayoutInflater inflaterTest = (LayoutInflater) RechargeActivity.this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the layout's own size attributes are not applied until it is
		// added to frameLayout below.
		View parentlayout = inflaterTest.inflate(R.layout.recharge_activity,
				null, false);
		
		RelativeLayout rl = (RelativeLayout) parentlayout.findViewById(R.id.title);
		rl.setVisibility(View.GONE);
		
		titleTextView.setText(strRechargeTitle);
		LinearLayout bottomLayout = (LinearLayout) parentlayout.findViewById(R.id.bottombar);
		bottomLayout.setVisibility(View.GONE);
		
		// Index 0 puts the recharge layout before any children the frame already has.
		frameLayout.addView(parentlayout, 0);
		
		TextView total_balance1 = (TextView) findViewById(R.id.total_balance1);
		total_balance1.setVisibility(View.VISIBLE);
				
		Resources res = getResources();
		
	    billingAddressField = (EditText) findViewById(R.id.billing_address_edittext);
	    deleteCardImage = (ImageView) findViewById(R.id.delete_card);
	    submitCardLayout = (RelativeLayout) findViewById(R.id.layout_submit_cc);
	    otherAmountField = (EditText) findViewById(R.id.dollar_amount_other);
		cardholderNameField = (EditText) findViewById(R.id.cardholder_name_edittext);
		cardNumberField = (EditText) findViewById(R.id.credit_card_number_edittext);
		cvvField = (EditText) findViewById(R.id.cvv_edittext);
		findViewById(R.id.innerrelativelayout);
		findViewById(R.id.bottombar);
		lastTransactionView = (TextView) findViewById(R.id.last_transaction_empty);
		gifAvailable = AppUtil.isGifAvaialble(this);
		design1Enabled = getResources().getBoolean(R.bool.is_design1_enabled);
		
		// One dialog is built here and shown or dismissed by each task when the GIF design is
		// active.
		validSelectionDialog = AppUtil.showValidSelectionDialog(RechargeActivity.this);
		
		// Only the setFocusableInTouchMode line is guarded by entryEnabled. requestFocus and
		// showSoftInput run on every touch, and returning false lets the field's own touch
		// handling continue.
		cardholderNameField.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(entryEnabled)
				cardholderNameField.setFocusableInTouchMode(true);
				cardholderNameField.requestFocus();
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(cardholderNameField, InputMethodManager.SHOW_IMPLICIT);
				return false;
			}
		});
		
		cardNumberField.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(entryEnabled)
				cardNumberField.setFocusableInTouchMode(true);
				cardNumberField.requestFocus();
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(cardNumberField, InputMethodManager.SHOW_IMPLICIT);
				return false;
			}
		});
		
		cvvField.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(entryEnabled)
				cvvField.setFocusableInTouchMode(true);
				cvvField.requestFocus();
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(cvvField, InputMethodManager.SHOW_IMPLICIT);
				return false;
			}
		});
		
	    //Imported for Saved Card Details
		quickPayButton = (Button) findViewById(R.id.quick_pay);
		
		savedCardNumberView = (TextView) findViewById(R.id.save_cc);
		
		rechargeSubmitButton = (Button) findViewById(R.id.recharge_submit_button);
		
		saveCardCheckbox = (CheckBox) findViewById(R.id.save_card_checkbox);
		
		backgroundImageRequired = getResources().getBoolean(R.bool.is_recharge_background_image_required);

		// The submit card layout, quick pay button and dollar layout start hidden. onSwipe and the
		// stored card tap show the submit section later.
		submitCardLayout.setVisibility(View.GONE);
		quickPayButton.setVisibility(View.GONE);
		LinearLayout dollar_layout = (LinearLayout) findViewById(R.id.dollar_layout);
		dollar_layout.setVisibility(View.GONE);
		RelativeLayout main_layout = (RelativeLayout) findViewById(R.id.main_layout);
		
		// The resource flag chooses an image background or a plain color for the main layout.
		if(backgroundImageRequired){
			main_layout.setBackgroundResource(R.drawable.background);
		}else{
			main_layout.setBackgroundColor(getResources().getColor(R.color.recharge_background));
			}
		
		// Tapping the stored card number switches to new card entry: it shows the submit section,
		// hides the stored card view, re-enables the card fields and sets isDefaultOption to
		// false.
		savedCardNumberView.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	submitCardLayout.setVisibility(View.VISIBLE);
		    	LinearLayout linearLayout = (LinearLayout) findViewById(R.id.saved_card_view);
		    	linearLayout.setVisibility(View.GONE);
		    	entryEnabled = true;
		    	isDefaultOption = false;
		    }
		});
		
		otherAmountCardField = (EditText) findViewById(R.id.dollar_amount_other_cc);
		
		// The delete icon first asks for confirmation. OK clears savedCardPayment and starts
		// DeleteSavedCardTask.
		deleteCardImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomDialogModal.newInstance(RechargeActivity.this, 
											  AppUtil.deleteCardMessage, 
											  "OK", 
											  CustomDialogModal.DialogType.ALERT,
											  new DialogClickListner() {
													
													@Override
													public void onClick(int buttonId, Dialog dialog, String inputText) {									
														if(buttonId == R.id.okButton){
															savedCardPayment = null;
															new DeleteSavedCardTask().execute();
															dialog.dismiss();
														}
													}
											});
				}
		});

		// Created before the tasks start and before the first touch, because dispatchTouchEvent
		// uses it for every touch.
		gestureFilter = new SimpleGestureFilter(this,this);

		// Both fetch tasks start here. AccountInfoTask then starts RechargeHistoryTask itself once
		// it ends without an error branch.
		SavedCardDetailsTask savedCardTask = new SavedCardDetailsTask();
		savedCardTask.execute();
        AccountInfoTask task = new AccountInfoTask();
		task.execute();
        
        // Preset amount buttons of the card screen. Exactly one of them is selected after a click,
        // and typing in otherAmountCardField clears all four.
        final Button otherAmount1Button = (Button) findViewById(R.id.dollar_amount_1_cc);
	    final Button otherAmount2Button = (Button) findViewById(R.id.dollar_amount_2_cc);
	    final Button otherAmount3Button = (Button) findViewById(R.id.dollar_amount_3_cc);
	    final Button otherAmount4Button = (Button) findViewById(R.id.dollar_amount_4_cc);

		// Preset amount buttons of the first screen, used with the design1 layout. Each sets
		// amount to its own string resource.
		final Button otherAmount1Buttondesign = (Button) findViewById(R.id.dollar_amount_1);
	    final Button otherAmount2Buttondesign = (Button) findViewById(R.id.dollar_amount_2);
	    final Button otherAmount3Buttondesign = (Button) findViewById(R.id.dollar_amount_3);
	    final Button otherAmount4Buttondesign = (Button) findViewById(R.id.dollar_amount_4);
        // Only with design1Enabled: a click clears the field, colors it black, resets the preset
        // backgrounds through AppUtil.editTextBackground and resets the card screen amount to the
        // dollar_0 text.
        otherAmountField.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	if(design1Enabled) {
		    		otherAmountField.setText("");
		    		otherAmountField.setTextColor(getResources().getColor(R.color.black));
		    		AppUtil.editTextBackground(otherAmountField, otherAmount1Buttondesign, otherAmount2Buttondesign, otherAmount3Buttondesign, otherAmount4Buttondesign);
		            otherAmountCardField.setText(getResources().getString(R.string.dollar_0));
		    		otherAmountCardField.setTextColor(getResources().getColor(R.color.grey));
		    	}
		    }
		});
        
        otherAmountField.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
			}
        	
        });
        
        // On every focus change it applies AppUtil.editTextBackground to the field and the design
        // presets. Gaining focus clears the field and resets the card amount; losing focus only
        // swaps the text colors, and only with design1Enabled.
        View.OnFocusChangeListener listener2designButtons = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            	//unselect the other buttons and render the selection specifics only to the highlight button
            	AppUtil.editTextBackground(otherAmountField, otherAmount1Buttondesign, otherAmount2Buttondesign, otherAmount3Buttondesign, otherAmount4Buttondesign);
            	
            	if(otherAmountField.hasFocus()) {
                	otherAmountField.setText("");
                    otherAmountCardField.setText(getResources().getString(R.string.dollar_0));
                    if(design1Enabled) {
                    	otherAmountField.setTextColor(getResources().getColor(R.color.black));
    		    		otherAmountCardField.setTextColor(getResources().getColor(R.color.grey));
                    }
        		}else {
        			if(design1Enabled) {
        		    	otherAmountField.setTextColor(getResources().getColor(R.color.grey));
    		    		otherAmountCardField.setTextColor(getResources().getColor(R.color.black));
            		}
        		}
            }
        };
		
		otherAmountField.setOnFocusChangeListener(listener2designButtons);

	    otherAmountCardField.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				// typing an amount unselects the preset amount buttons
				if(s.length() > 0) {
					otherAmount1Button.setSelected(false);
					otherAmount2Button.setSelected(false);
					otherAmount3Button.setSelected(false);
					otherAmount4Button.setSelected(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
			}
		});

	    otherAmountCardField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	        @Override
	        public void onFocusChange(View v, boolean hasFocus) {
	        	// Gaining focus clears the field and every preset selection, so neither a stale
	        	// typed amount nor a stale preset stays active.
	        	if(hasFocus) {
	        		otherAmountCardField.setText("");
	        		otherAmount1Button.setSelected(false);
	        		otherAmount2Button.setSelected(false);
	        		otherAmount3Button.setSelected(false);
	        		otherAmount4Button.setSelected(false);
	        	}
	        }
	    });

	    // Selects this preset, unselects the other three and sets amount from its string resource.
	    // The other three card screen buttons follow the same pattern.
	    otherAmount1Button.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	otherAmount1Button.setSelected(true);
	        	otherAmount3Button.setSelected(false);
	        	otherAmount2Button.setSelected(false);
	        	otherAmount4Button.setSelected(false);
	        	amount = getResources().getString(R.string.dollar_25);
	        }
	    });

	    otherAmount2Button.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	otherAmount2Button.setSelected(true);
	        	otherAmount1Button.setSelected(false);
	        	otherAmount4Button.setSelected(false);
	        	otherAmount3Button.setSelected(false);
	        	amount = getResources().getString(R.string.dollar_50);
	        }
	    });

	    otherAmount3Button.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	otherAmount3Button.setSelected(true);
	        	otherAmount2Button.setSelected(false);
	        	otherAmount1Button.setSelected(false);
	        	otherAmount4Button.setSelected(false);
	        	amount = getResources().getString(R.string.dollar_100);
	        }
	    });

	    otherAmount4Button.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	otherAmount4Button.setSelected(true);
	        	otherAmount1Button.setSelected(false);
	        	otherAmount2Button.setSelected(false);
	        	otherAmount3Button.setSelected(false);
	        	amount = getResources().getString(R.string.dollar_20);
	        }
	    });
		
	    // Passes the design buttons and the free amount field to AppUtil.editTextBackground with
	    // this button first, then gives it its selected background and white text and sets amount.
	    // After the user switched to new card entry, quick pay is hidden. The other three design
	    // buttons follow the same pattern.
	    otherAmount1Buttondesign.setOnClickListener(new View.OnClickListener() {
	        @Override 
	        public void onClick(View v) { 
	        	AppUtil.editTextBackground(otherAmount1Buttondesign, otherAmount2Buttondesign, otherAmount3Buttondesign, otherAmountField, otherAmount4Buttondesign);
	            otherAmount1Buttondesign.setBackgroundResource(R.drawable.rc100_select);
	            otherAmount1Buttondesign.setTextColor(getResources().getColor(R.color.white));
	            amount = getResources().getString(R.string.dollar_100);
	        	if(!isDefaultOption){
	        		quickPayButton.setVisibility(View.GONE);
	        	}
       	} 
	    });
	    
	    otherAmount2Buttondesign.setOnClickListener(new View.OnClickListener() {
	        @Override 
	        public void onClick(View v) {
	        	AppUtil.editTextBackground(otherAmount2Buttondesign, otherAmount1Buttondesign, otherAmount3Buttondesign, otherAmountField, otherAmount4Buttondesign);
	            otherAmount2Buttondesign.setBackgroundResource(R.drawable.rc50_select);
	            otherAmount2Buttondesign.setTextColor(getResources().getColor(R.color.white));
	            amount = getResources().getString(R.string.dollar_50);
	        	if(!isDefaultOption){
	        		quickPayButton.setVisibility(View.GONE);
	        	}
	   } 
	    });
	    
	    otherAmount3Buttondesign.setOnClickListener(new View.OnClickListener() {
	        @Override 
	        public void onClick(View v) {
	        	AppUtil.editTextBackground(otherAmount3Buttondesign, otherAmount1Buttondesign, otherAmount2Buttondesign, otherAmountField, otherAmount4Buttondesign);
	            otherAmount3Buttondesign.setBackgroundResource(R.drawable.rc25_select);
	            otherAmount3Buttondesign.setTextColor(getResources().getColor(R.color.white));
	            amount = getResources().getString(R.string.dollar_25);
	        	if(!isDefaultOption){
	        		quickPayButton.setVisibility(View.GONE);
	        	}
	   } 
	    });
	    
	    otherAmount4Buttondesign.setOnClickListener(new View.OnClickListener() {
	        @Override 
	        public void onClick(View v) {
	        	AppUtil.editTextBackground(otherAmount4Buttondesign, otherAmount1Buttondesign, otherAmount2Buttondesign, otherAmountField, otherAmount3Buttondesign);
	            otherAmount4Buttondesign.setBackgroundResource(R.drawable.rc20_select);
	            otherAmount4Buttondesign.setTextColor(getResources().getColor(R.color.white));
	            amount = getResources().getString(R.string.dollar_20);
	        	if(!isDefaultOption){
	        		quickPayButton.setVisibility(View.GONE);
	        	}
	   } 
	    });
	    
	    // associate the recharge action with the button
        Button recharge_btn = (Button) findViewById(R.id.recharge_submit_button);
        
        // Picks the amount, then validates and submits. Text in the first screen's field wins, and
        // it also unselects and relabels the card screen presets. Otherwise typed card screen text
        // is used when it is set, is not the dollar_0 text and no preset is selected. Otherwise
        // amount keeps the last preset value. For example, tapping a preset and then typing "30"
        // unselects the presets through the text watcher, so amount becomes "30".
        recharge_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(!otherAmountField.getText().toString().equals("")){
        			// update buttons on the side
        			Button otherAmount1Button = (Button) findViewById(R.id.dollar_amount_1_cc);
        		    Button otherAmount2Button = (Button) findViewById(R.id.dollar_amount_2_cc);
        		    Button otherAmount3Button = (Button) findViewById(R.id.dollar_amount_3_cc);
        		    Button otherAmount4Button = (Button) findViewById(R.id.dollar_amount_4_cc);
	                	otherAmount1Button.setSelected(false);
	                	otherAmount2Button.setSelected(false);
	                	otherAmount3Button.setSelected(false);
	                	otherAmount4Button.setSelected(false);
                	otherAmount1Button.setText(getResources().getString(R.string.rc_25));
                	otherAmount2Button.setText(getResources().getString(R.string.rc_50));
                	otherAmount3Button.setText(getResources().getString(R.string.rc_100));
                	otherAmount4Button.setText(getResources().getString(R.string.rc_20));
                	
            		amount = otherAmountField.getText().toString();
            	}else if(!otherAmountCardField.getText().toString().equals("")
            			&& !otherAmountCardField.getText().toString().equals(getResources().getString(R.string.dollar_0))
            			&& !otherAmount1Button.isSelected() && !otherAmount2Button.isSelected()
            			&& !otherAmount3Button.isSelected() && !otherAmount4Button.isSelected()){
            		// a typed card screen amount is used when no preset is selected
            		amount = otherAmountCardField.getText().toString();
            	}
            	
            	// start of logic
            	if(!AppUtil.isConnected(RechargeActivity.this)){
            		AppUtil.showToast(RechargeActivity.this, getResources().getString(R.string.not_connected), true);
                	return;
                }
            	
            	boolean valid = true;
        		//Check if the amount selected or written is valid
        		valid  = isValidNewCardFields(RechargeActivity.this);
        		
        		if(valid == true){
        			 // execute returns the task itself, so currentTask refers to the running
        			 // RechargeTask until that task clears it.
        			 currentTask = new RechargeTask().execute();
        		}else{
        			// A single generic message covers any failed check, since isValidNewCardFields
        			// returns only true or false.
        			AppUtil.showToast(RechargeActivity.this,  getString(R.string.invalidfields), true);
        		}
            }
        });
        
        // associate the saved card recharge action with the quick pay button
        Button quick_pay = (Button) findViewById(R.id.quick_pay);
        // Pays with the stored card. isValidSavedCardFields reads savedCardResponse at once, so
        // that response must have been loaded by SavedCardDetailsTask.
        quick_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            	if(!AppUtil.isConnected(RechargeActivity.this)){
            		AppUtil.showToast(RechargeActivity.this, getResources().getString(R.string.not_connected), true);
                	return;
                }
            	if(isValidSavedCardFields(RechargeActivity.this)){
            		currentTask = new SavedRechargeTask().execute();
            	}else{
            		AppUtil.showToast(RechargeActivity.this,  getString(R.string.invalidfields), true);
            	}
            }
        });
        
	        Spinner expiration_month_spinner = (Spinner) findViewById(R.id.expiration_month_spinner);
			ArrayAdapter<CharSequence> months_array_adapter = ArrayAdapter.createFromResource(RechargeActivity.this, R.array.months_array, android.R.layout.simple_spinner_item);
			months_array_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			expiration_month_spinner.setAdapter(months_array_adapter);
			expiration_month_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
			{
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) 
				{
					// Spinner positions start at 0, so the first month entry gives expirationMonth
					// 1.
					expirationMonth = position + 1;
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> arg0) 
				{
				}
		    });

    		Spinner expiration_year_spinner = (Spinner) findViewById(R.id.expiration_year_spinner);
		ArrayList<String> expiration_years_array_adapter = new ArrayList<String>();
		    // offer the current year and the nine following years
		    Calendar calendar = Calendar.getInstance();
		    // Year choices start at the current calendar year. For a current year Y the list runs
		    // from Y to Y+9, ten entries, and expirationYear starts at Y until an item is
		    // selected.
		    expirationYear = calendar.get(Calendar.YEAR);
		    
		    for(int i = expirationYear; i <= expirationYear + 9; i++)
		    {
		    	expiration_years_array_adapter.add(Integer.toString(i));
		    }

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(RechargeActivity.this, android.R.layout.simple_spinner_item, expiration_years_array_adapter);
		expiration_year_spinner = (Spinner) findViewById(R.id.expiration_year_spinner);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		expiration_year_spinner.setAdapter(adapter);
		expiration_year_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) 
			{
				// Parses the selected year text back into a number, for example "Y+2" as shown in
				// the list gives that year as an int.
				expirationYear = Integer.parseInt(arg0.getItemAtPosition(position).toString());
			}
		
			@Override
			public void onNothingSelected(AdapterView<?> arg0) 
			{
			}
	    });
		
		//The card type spinner will be built dynamically after retrieving the card types from 
		//the payment config
		new CardTypeLoadTask().execute();
		
		Spinner state_spinner = (Spinner) findViewById(R.id.state_spinner);
		ArrayAdapter<CharSequence> state_array_adapter = ArrayAdapter.createFromResource(RechargeActivity.this, R.array.stateProvince_array, android.R.layout.simple_spinner_item);
		state_array_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		state_spinner.setAdapter(state_array_adapter);
		state_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) 
			{
				// The state and country fields take the selected entry's text and pass it to
				// isValidNewCardFields.
				state = arg0.getItemAtPosition(position).toString();
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) 
			{
				
			}
	    });
		
		Spinner country_spinner = (Spinner) findViewById(R.id.country_spinner);
		ArrayAdapter<CharSequence> country_array_adapter = ArrayAdapter.createFromResource(RechargeActivity.this, R.array.country_array, android.R.layout.simple_spinner_item);
		country_array_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		country_spinner.setAdapter(country_array_adapter);
		country_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) 
			{
				country = arg0.getItemAtPosition(position).toString();
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) 
			{
				
			}
	    });
		
		boolean image_available = true;
		// image for default button
		Drawable drawablegeneric = null;

		try {
			// getIdentifier returns 0 when no drawable of that name exists, and getDrawable(0)
			// then throws NotFoundException. In that case both buttons keep the backgrounds from
			// the layout.
			drawablegeneric = res.getDrawable(res.getIdentifier("generic_button_image", "drawable", getPackageName()));
		} catch (Resources.NotFoundException nfe) {
			// did not find generic button image on drawables
			image_available = false;
		}

		if(image_available) {
			rechargeSubmitButton.setBackgroundDrawable(drawablegeneric);
			quickPayButton.setBackgroundDrawable(drawablegeneric);
		}
	}

	
}
