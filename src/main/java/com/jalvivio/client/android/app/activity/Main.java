/*
 * Entry screen that either signs in with a card already stored on the device or sends the user to
 * add or enroll one. onCreate restores or creates the shared AppUtil.sPxAPI, warns about disabled
 * location providers, builds the buttons and starts CheckSavedCardTask. If that task finds a saved
 * card, ExistingCardSignInTask signs in with the default card number. When SSO is configured and
 * no third-party refresh token is stored for that card, it also starts SsoSignInTask, then opens
 * the next screen. The tasks share the signInTask field, the hasSavedCard flag and a loading
 * dialog chosen by design1Enabled and gifAvailable.
 */
package com.jalvivio.client.android.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.jalvivio.client.android.api.AccountInformation;
import com.jalvivio.client.android.api.GuestAuthenticationFields;
import com.jalvivio.client.android.api.JalvivioAPI;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.constants.IntentExtraKeys;
import com.jalvivio.client.android.app.util.AppUtil;
import com.jalvivio.client.android.database.PxDatabase;

public class Main extends Activity {
	/**
	 * Taken from the shared API instance in onCreate; it only decides whether the tabs are set up.
	 */
	boolean signedIn;
	// Check if there is a saved card.
	private boolean hasSavedCard;
	// Boolean flag to check if GIF is available
	boolean gifAvailable;
	// Boolean flag to check if design 1 is enabled
	boolean design1Enabled;
	// Loading dialog used when design 1 is enabled and a GIF is available
	Dialog validSelectionDialog;
	// The sign-in task for this screen
	private AsyncTask<?, ?, ?> signInTask;
	// The join button for this screen
	private Button joinButton;

    /**
     * Runs on every configuration change and asks for portrait again, so a rotation request is
     * answered by forcing the orientation back.
     */
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Only allow portrait orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // Figure out if we are signed in or not by checking if there is an instance of signed in API 
		signedIn = (AppUtil.sPxAPI != null && AppUtil.sPxAPI.isSignedIn());

		LocationManager locationManager = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);
		boolean isGpsProviderEnabled = false, isNetworkProviderEnabled = false;
		// Each provider check has its own try block, so a failure in one query leaves only that
		// flag false, and the provider is then treated as disabled.
		try {
			isGpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
		}
		try {
			isNetworkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception e) {
		}
		// Check location manager 
		if (!isGpsProviderEnabled || !isNetworkProviderEnabled) {
			StringBuilder sb = new StringBuilder();
			// Each disabled provider gets its own toast, so with both off the user sees two
			// messages.
			if (!isGpsProviderEnabled) {
				sb.append(getString(R.string.no_location)).append('\n');
				AppUtil.showToast(this, getResources().getString(R.string.no_location), true);
			}
			if (!isNetworkProviderEnabled) {
				sb.append(getString(R.string.not_connected));
				AppUtil.showToast(this, getResources().getString(R.string.not_connected), true);
			}
		}
		// Hide the title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Deserialize the JalvivioAPI instance and check if there is a local instance available
		if (savedInstanceState != null && savedInstanceState.containsKey(IntentExtraKeys.PXCONTEXT_EXTRA)) {
			// This restored copy replaces any static instance. signedIn is computed again from
			// the restored instance.
			AppUtil.sPxAPI = (JalvivioAPI) savedInstanceState.getSerializable(IntentExtraKeys.PXCONTEXT_EXTRA);
			signedIn = (AppUtil.sPxAPI != null && AppUtil.sPxAPI.isSignedIn());
		}
		// If no JalvivioAPI from a Bundle, or static instance, create one. 
		if (AppUtil.sPxAPI == null) {
			// Order of precedence: an instance restored from the Bundle replaces the static one,
			// and a new instance is made only when neither exists.
			AppUtil.sPxAPI = AppUtil.makeJalvivioAPI(this);
		}
		// Set up the UI
		setupUI();
		// Look up the join button
		joinButton = (Button)findViewById(R.id.join_button);
		// Look up the card status
		new CheckSavedCardTask().execute();
		// Set up the tabs when not signed in
		if (!signedIn) {
			AppUtil.tab_UI(this, "1", R.id.main);
		}

		// These two flags choose the loading indicator for ExistingCardSignInTask. It runs from
		// CheckSavedCardTask's onPostExecute, after onCreate returns, so the flags are already
		// set.
		gifAvailable = AppUtil.isGifAvaialble(this);
		design1Enabled = (getResources().getBoolean(R.bool.is_design1_enabled));

		// Built once per activity and reused: ExistingCardSignInTask shows and dismisses this same
		// dialog rather than creating its own.
		validSelectionDialog = AppUtil.showValidSelectionDialog(Main.this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores the shared API object so onCreate can restore it and recompute signedIn after the
		// activity is recreated.
		outState.putSerializable(IntentExtraKeys.PXCONTEXT_EXTRA, AppUtil.sPxAPI);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Called from onCreate after requestWindowFeature, which must come before setContentView for
	 * the title bar to be removed.
	 */
	public void setupUI() {
		setContentView(R.layout.main);
		
		Button myGiftCard = (Button) this.findViewById(R.id.main_do_signin);
		myGiftCard.setOnClickListener(new OnClickListener() {
			public final void onClick(View v) {
				// hasSavedCard starts false and is set by CheckSavedCardTask, so a tap before that
				// check finishes opens AddCard with the "sign_in" extra set to true.
				if (hasSavedCard) {
					signInTask = new ExistingCardSignInTask().execute();
				} else {
					Intent addCardIntent = new Intent(Main.this, AddCard.class);
					addCardIntent.putExtra("sign_in", true);
					startActivity(addCardIntent);
				}
			}
		});
		
		// This local variable shadows the field of the same name; the field is looked up
		// separately in onCreate after this method returns.
		Button joinButton = (Button) this.findViewById(R.id.join_button);
		joinButton.setVisibility(View.GONE);
		
		if (getResources().getBoolean(R.bool.is_reverse_enroll_enabled))
			joinButton.setVisibility(View.VISIBLE);
		
		joinButton.setOnClickListener(new OnClickListener() {
			public final void onClick(View v) {
				startActivity(new Intent(Main.this, Enroll.class));
			}
		});

		// Button images
		Resources res = getResources();
		// For each button, try the specific drawable, then "generic_button_image". getIdentifier
		// returns 0 for a missing name, and getDrawable then throws NotFoundException, which
		// clears exists.
		boolean exists = true;
		Drawable drawable_image = null;
		
		// --- Add card
		Button addCardButton = (Button) this.findViewById(R.id.join_button);
		// addCardButton is the join button, looked up again by the same id.
		Button myGiftCardButton = (Button) this.findViewById(R.id.main_do_signin);
		try {
			drawable_image = res.getDrawable(res.getIdentifier("add_card_button_image", "drawable", getPackageName()));
		} catch (Resources.NotFoundException e) {
			exists = false;
		}
		
		// A specific image replaces the button text, while the generic image keeps the text on
		// top.
		if (exists) {
			addCardButton.setBackgroundDrawable(drawable_image);
			addCardButton.setText("");
		} else {
			exists = true;
			try {
				drawable_image = res.getDrawable(res.getIdentifier("generic_button_image", "drawable", getPackageName()));
			} catch (Resources.NotFoundException e) {
				exists = false;
			}
			
			if (exists){
				addCardButton.setBackgroundDrawable(drawable_image);
			}
		}
		// --- My gift card button
		exists = true;
		try {
			drawable_image = res.getDrawable(res.getIdentifier("sign_in_button_image", "drawable", getPackageName()));
		} catch (Resources.NotFoundException e) {
			exists = false;
		}
		if (exists) {
			myGiftCardButton.setBackgroundDrawable(drawable_image);
			myGiftCardButton.setText("");
		} else {
			exists = true;
			try {
				drawable_image = res.getDrawable(res.getIdentifier("generic_button_image", "drawable",	getPackageName()));
			} catch (Resources.NotFoundException e) {
				exists = false;
			}
			
			if (exists) {
				myGiftCardButton.setBackgroundDrawable(drawable_image);
			}
		}
	}

	/**
	 * Signs in with the device's default card and then routes the user on. A failure is handed to
	 * onPostExecute as the exception object rather than thrown.
	 */
	private final class ExistingCardSignInTask extends AsyncTask<String, Void, Object> {
		private String cardNumber;
		private String cardTemplate;

		private ProgressDialog progressDialog;

		private ExistingCardSignInTask() {
		}

		protected final void onPreExecute() {
			super.onPreExecute();
			
			if (AppUtil.sPxAPI == null) {
			    AppUtil.sPxAPI = AppUtil.makeJalvivioAPI(Main.this);
			}
			
			// The card number is read before the connectivity check, so it is set even when the
			// task is cancelled.
			cardNumber = AppUtil.sPxAPI.getDefaultCardNumber(Main.this);

			if (!AppUtil.isConnected(Main.this)) {
				AppUtil.showToast(Main.this, getResources().getString(R.string.not_connected), true);
				// Cancelling here means onCancelled runs instead of onPostExecute, and
				// signInWithExistingCard sees isCancelled and returns null without calling the
				// API.
				cancel(true);
				return;
			}
			
			// Maps the saved server key to a template code by position. For example, a key equal
			// to server_url[1] selects card_template_code[1]. A key matching none of the first
			// three entries leaves cardTemplate null.
			String server_key = PreferenceManager.getDefaultSharedPreferences(Main.this).getString("server_key", getString(R.string.server_selection_default));
			String[] cardTemplateCodeArray = getResources().getStringArray(R.array.card_template_code);
			String[] serverUrlArray = getResources().getStringArray(R.array.server_url);
			if (server_key.equals(serverUrlArray[0])) 
		        cardTemplate = cardTemplateCodeArray[0];  			
			else if (server_key.equals(serverUrlArray[1])) 
				cardTemplate = cardTemplateCodeArray[1];
			else if (server_key.equals(serverUrlArray[2])) 
				cardTemplate = cardTemplateCodeArray[2];
			
			// Same condition as in onCancelled and onPostExecute, so the indicator shown here is
			// the one dismissed there.
			if (design1Enabled && gifAvailable) {
				validSelectionDialog.show();
			} else {
				progressDialog = AppUtil.showProgressDialog(Main.this, R.string.loading_title_label, R.string.loading_title_label, this);
				progressDialog.show();
			}
		}

		/**
		 * Returns an AccountInformation on success, the caught Exception on failure, or null if
		 * cancelled. onPostExecute tells these apart with instanceof.
		 */
		private Object signInWithExistingCard() {
			try {
				if (!isCancelled()) {
					return AppUtil.sPxAPI.signInWithExistingCard(Main.this, cardNumber);
				} else
					return null;
			} catch (Exception e) {
				return e;
			}
		}

		protected final Object doInBackground(final String... params) {
			return signInWithExistingCard();
		}

		protected final void onCancelled() {
			super.onCancelled();
			
			if (design1Enabled && gifAvailable) {
				validSelectionDialog.dismiss();
			} else if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			signInTask = null;
		}

		protected final void onPostExecute(final Object result) {
			super.onPostExecute(result);

			if (design1Enabled && gifAvailable) {
				validSelectionDialog.dismiss();
			} else if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			if (result instanceof Exception) {
				AppUtil.showToast(Main.this, AppUtil.mapError(Main.this, ((Exception) result).getMessage()), false);
			} else {
				final AccountInformation account = (AccountInformation) result;
				// A card that is no longer registered clears hasSavedCard. The next tap on the
				// sign-in button then opens AddCard instead of retrying this sign-in.
				if (!account.isRegistered()) {
					signInTask = null;
					// A card that was on this device is no longer registered...
					// update the status and show the enroll prompt in case they
					// want to enroll it again.
					hasSavedCard = false;
					if (getResources().getBoolean(R.bool.is_reverse_enroll_enabled)) {
						joinButton.setVisibility(View.VISIBLE);
					}
				} else {
					// The username from the account and the printed card number are the fields
					// SsoSignInTask sends.
					GuestAuthenticationFields ssoFields = new GuestAuthenticationFields();
					ssoFields.setUsername(account.getUsername());
					ssoFields.setPrintedCardNumber(cardNumber);
					if (getResources().getBoolean(R.bool.is_sso_configured)) {
						final PxDatabase pxDatabase = new PxDatabase(Main.this);
						// SSO sign-in is started only when no third-party refresh token is stored
						// for this card. The next screen opens right away in either case, without
						// waiting for that task.
						if (pxDatabase.getThirdPartyRefreshToken(cardNumber) == null) {
							if (!isCancelled()) {
								signInTask = new SsoSignInTask(ssoFields).execute();
								toString();
							}
							else
								signInTask = null;
						}
						// The database is opened only for this one lookup and closed before the
						// next screen starts.
						pxDatabase.close();
						// The boolean resource picks Home or Balance as the destination; the
						// non-SSO branch below makes the same choice.
						if (getResources().getBoolean(R.bool.boudin)) 
							startActivity(new Intent(Main.this, Home.class));				
						else 
							startActivity(new Intent(Main.this, Balance.class));
					} else {
						if (getResources().getBoolean(R.bool.boudin)) 
							startActivity(new Intent(Main.this, Home.class));				
						else 
							startActivity(new Intent(Main.this, Balance.class));
					}
					if (design1Enabled && gifAvailable) {
						validSelectionDialog.dismiss();
					} else if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
				}
			}
			
			signInTask = null;
		}
	}

	/**
	 * Runs the SSO sign-in in the background; its result is not read, and it only clears
	 * signInTask when it ends.
	 */
	private final class SsoSignInTask extends AsyncTask {
		public GuestAuthenticationFields mFields;
		private String cardTemplateCode;

		public SsoSignInTask(final GuestAuthenticationFields fields) {
			mFields = fields;
		}

        protected final void onPreExecute() {
            super.onPreExecute();
            
            if (!AppUtil.isConnected(Main.this)) {
                AppUtil.showToast(Main.this, getResources().getString(R.string.not_connected), true);
                cancel(true);
                return;
            }
            
            // Same position-based mapping as in ExistingCardSignInTask; the result is passed to
            // signInSSO as the template code.
            String server_key = PreferenceManager.getDefaultSharedPreferences(Main.this).getString("server_key", getString(R.string.server_selection_default));
            String[] cardTemplateCodeArray = getResources().getStringArray(R.array.card_template_code);
            String[] serverUrlArray = getResources().getStringArray(R.array.server_url);
            if (server_key.equals(serverUrlArray[0])) 
                cardTemplateCode = cardTemplateCodeArray[0];              
            else if (server_key.equals(serverUrlArray[1])) 
                cardTemplateCode = cardTemplateCodeArray[1];
            else if (server_key.equals(serverUrlArray[2])) 
                cardTemplateCode = cardTemplateCodeArray[2];
        }
		/**
		 * Any exception from signInSSO is caught and ignored, so this always returns null and a
		 * failed SSO sign-in shows nothing to the user.
		 */
		private Void signInSso() {
			try {
				AppUtil.sPxAPI.signInSSO(Main.this, cardTemplateCode, mFields, getString(R.string.sso_client_id), getString(R.string.sso_client_secret), "account_read user_read");
			} catch (Exception e) {
				toString();
			}
			return null;
		}

		protected final Object doInBackground(final Object[] params) {
			return signInSso();
		}

		/**
		 * Both the cancel path and the normal end clear signInTask, so the field is null once this
		 * task is finished.
		 */
		protected final void onCancelled() {
			super.onCancelled();
			signInTask = null;
		}

		protected final void onPostExecute(final Object result) {
			super.onPostExecute((Void) result);
			signInTask = null;
		}
	}	

	/**
	 * This task queries the API to see if there is a card on this device and
	 * updates the UI accordingly..
	 */
	private final class CheckSavedCardTask extends AsyncTask {
		/**
		 * joinButton is looked up in onCreate before this task starts, so the guard only stops the
		 * task when the layout has no join_button.
		 */
		protected final void onPreExecute() {
			super.onPreExecute();
			if (joinButton == null) {
				cancel(true);
				return;
			}
		}

		protected final Object doInBackground(final Object[] params) {
			// Runs off the main thread and relies on onCreate having set AppUtil.sPxAPI before
			// execute was called.
			return AppUtil.sPxAPI.hasSavedCard(Main.this);
		}

		protected final void onPostExecute(final Object result) {
			final Boolean savedCard = (Boolean) result;
			super.onPostExecute(savedCard);

			// Only a true result changes anything: it marks the card as saved, starts the sign-in
			// without storing it in signInTask, and hides the join button. A false result leaves
			// the screen as setupUI built it.
			if (savedCard) {
				hasSavedCard = true;
				new ExistingCardSignInTask().execute();
				joinButton.setVisibility(View.GONE);
			}
		}
	}
}
