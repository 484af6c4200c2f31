/*
 * Shows the screen that follows registration. onCreate restores the shared AppUtil.sPxAPI object
 * from saved state, marks registration as done and shows the card number. Under two resource flags
 * it also restyles the views and loads font assets, then wires the Next button and starts a
 * background task that fetches the user's profile into preferences. Next routes to the home-screen
 * helper, Home or Balance according to resource booleans, forwarding any "loadWebview" bundle.
 * AppUtil.sPxAPI is static state shared with other screens. It is written in onSaveInstanceState
 * and must be non-null by the time onCreate reads the card number.
 */
package com.jalvivio.client.android.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivio.client.android.api.JalvivioAPI;
import com.jalvivio.client.android.api.UserInformation;
import com.jalvivio.client.android.api.exception.PxException;
import com.jalvivio.client.android.api.exception.PxInvalidTokenException;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.constants.IntentExtraKeys;
import com.jalvivio.client.android.app.util.AppUtil;

import java.io.IOException;
import java.io.InputStream;

/**Displays Welcome screen after successful registration.*/
public class Welcome extends Activity {

	/**
	 * Resource flags read in onCreate. design1Enabled or signinRefreshEnabled turns on the theme1
	 * styling, and takeoutDrawerEnabled or design1Enabled makes Next use
	 * AppUtil.navigateHomeScreen.
	 */
	boolean signinRefreshEnabled;
	Button nextButton;
	boolean takeoutDrawerEnabled;
	boolean design1Enabled;
	TextView printedCardNumberView;
	TextView nextButtonTextView;
	TextView titleView;
	TextView cardNumberDescriptionView;
	TextView welcomeTextView;
	RelativeLayout welcomeLayout;
	
	/**
	 * Set only in onPostExecute after a successful profile fetch.
	 */
	private UserInformation userInformation = null;
	/**
	 * Nested bundle from the "loadWebview" extra. When non-null, Next forwards it unchanged to
	 * Home or Balance under the same key.
	 */
	Bundle loadWebviewExtras;

	/**
	 * finishAffinity closes this activity and those below it in the task with the same affinity,
	 * so Back does not return to the screens that led here. It needs API 16, hence the annotation.
	 */
	@RequiresApi(api = 16)
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finishAffinity();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Portrait is requested again on each configuration change delivered here.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Restores the API object saved by onSaveInstanceState. This has to happen before the card
		// number is read below.
		if (savedInstanceState != null && savedInstanceState.containsKey(IntentExtraKeys.PXCONTEXT_EXTRA)) {
			AppUtil.sPxAPI = (JalvivioAPI) savedInstanceState
					.getSerializable(IntentExtraKeys.PXCONTEXT_EXTRA);
		}

		setContentView(R.layout.welcome);

		/* set boolean value to register status */
       SignUpActivity.isRegisterd = true;

		// getParcelable may still give null when the key is missing, which sends Next down the
		// plain navigation branch.
		if (getIntent().getExtras() != null) {
			/* get deep link items */
			loadWebviewExtras = (Bundle) this.getIntent().getExtras()
					.getParcelable("loadWebview");
		}

		/* set card number */
		printedCardNumberView = (TextView) findViewById(R.id.printedCardNumber);
		// AppUtil.sPxAPI must already be non-null here, because the null check in onPreExecute
		// runs later.
		printedCardNumberView.setText(AppUtil.sPxAPI.getCardNumber());
		design1Enabled = getResources().getBoolean(R.bool.is_design1_enabled);
		signinRefreshEnabled = getResources().getBoolean(
				R.bool.is_Signin_refresh_enabled);
		takeoutDrawerEnabled = getResources().getBoolean(R.bool.order_takeout_navigation_drawer_enable);
		nextButton = (Button) findViewById(R.id.welcome_button_next);
		titleView = (TextView) findViewById(R.id.tvtitlewelcome);
		welcomeTextView = (TextView) findViewById(R.id.tvwelcometext);
		cardNumberDescriptionView = (TextView) findViewById(R.id.tvcardnumberdescription);
		nextButtonTextView = (TextView) findViewById(R.id.tvnextbutton);
		welcomeLayout = (RelativeLayout) findViewById(R.id.rlwelcomelayout);
		// Either flag switches to the theme1 background, text styles, button colours and fonts;
		// otherwise the layout keeps its own styling.
		if (design1Enabled || signinRefreshEnabled) {
			welcomeLayout.setBackground(ContextCompat.getDrawable(
                    Welcome.this, R.drawable.titlebar_background_theme1));
			// setTextAppearance(int) exists from API 23, so older devices need the Context
			// overload.
			if(Build.VERSION.SDK_INT < 23){
				titleView
						.setTextAppearance(getApplicationContext(),
								R.style.TitlebarTexttheme1);
				cardNumberDescriptionView.setTextAppearance(
						getApplicationContext(), R.style.FieldLabeltheme1);
				nextButtonTextView.setTextAppearance(getApplicationContext(),R.style.FieldLabeltheme1);
				welcomeTextView.setTextAppearance(getApplicationContext(),R.style.FieldLabeltheme1);
				printedCardNumberView.setTextAppearance(getApplicationContext(),R.style.DetailTexttheme1);
			}
			else {
				titleView
						.setTextAppearance(R.style.TitlebarTexttheme1);
				cardNumberDescriptionView.setTextAppearance(R.style.FieldLabeltheme1);
				nextButtonTextView.setTextAppearance(R.style.FieldLabeltheme1);
				welcomeTextView.setTextAppearance(R.style.FieldLabeltheme1);
				printedCardNumberView.setTextAppearance(R.style.DetailTexttheme1);
			}
			nextButton.setTextColor(getResources().getColor(R.color.high_contrast_color));
			nextButton
			.setBackground(getResources().getDrawable(
					R.drawable.titlebar_button_theme1));
			String primaryFont = this.getResources().getString(
					R.string.primary_font);
			String secondaryFont = this.getResources().getString(
					R.string.secondary_font);
			AssetManager am = getResources().getAssets();

			// An empty font name skips the font. The opened stream is only a presence check and is
			// closed at once. A missing asset makes open throw, and the catch leaves the default
			// typeface in place.
			if (!TextUtils.isEmpty(primaryFont)) {
				try {
					InputStream ins = am.open(primaryFont);

					if (ins != null) {
						ins.close();

						Typeface primaryTypeFace = Typeface.createFromAsset(this
								.getAssets(), primaryFont);
						titleView.setTypeface(primaryTypeFace);
						nextButton.setTypeface(primaryTypeFace);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (!TextUtils.isEmpty(secondaryFont)) {
				try {
					InputStream ins = am.open(secondaryFont);

					if (ins != null) {
						ins.close();
						Typeface secondaryTypeFace = Typeface
								.createFromAsset(this.getAssets(), secondaryFont);
						welcomeTextView.setTypeface(secondaryTypeFace);
						cardNumberDescriptionView.setTypeface(secondaryTypeFace);
						nextButtonTextView.setTypeface(secondaryTypeFace);
						printedCardNumberView.setTypeface(secondaryTypeFace);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// Next works as follows. With is_home_screen_enabled true and takeoutDrawerEnabled or
		// design1Enabled set, it uses AppUtil.navigateHomeScreen and finishes this screen. With
		// is_home_screen_enabled true otherwise, it starts Home, and with it false it starts
		// Balance. This activity is not finished in the Home and Balance branches.
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				/* Redirect the user to the Home Screen (not pertaining to any specific venue)
				 * if this is configured to happen on Register/Login resources.
				 */
				if (loadWebviewExtras != null) {
					if (getResources().getBoolean(R.bool.is_home_screen_enabled)) {
						if (takeoutDrawerEnabled || design1Enabled) {
							AppUtil.navigateHomeScreen(Welcome.this);
							finish();
						} else {
							startActivity(new Intent(Welcome.this, Home.class).putExtra("loadWebview",
									loadWebviewExtras));
						}
					} else {
						startActivity(new Intent(Welcome.this, Balance.class).putExtra("loadWebview",
								loadWebviewExtras));
					}

				} else {
					if (getResources().getBoolean(R.bool.is_home_screen_enabled)) {
						if (takeoutDrawerEnabled || design1Enabled) {
							try {
								// Copies the "user_ID" preference to a key built from the card
								// number; for example, card 1234 gives key fbId_usercard-1234. A
								// NullPointerException is caught so navigation still happens.
								AppUtil.saveStringToPrefs(Welcome.this, "fbId_usercard-" + AppUtil.sPxAPI.getCardNumber(), AppUtil.getStringToPrefs(Welcome.this, "user_ID"));
							} catch(NullPointerException noe){
								noe.toString();
							}
							AppUtil.navigateHomeScreen(Welcome.this);
							finish();
						} else {
							startActivity(new Intent(Welcome.this, Home.class));
						}
					} else {
						startActivity(new Intent(Welcome.this, Balance.class));
					}
				}

			}
		});
		// The profile fetch runs on every onCreate, including after recreation.
		RetrieveUserInformationName retrieveUserInformationName = new RetrieveUserInformationName();
		retrieveUserInformationName.execute();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Lets onCreate restore the shared API object when the activity is recreated.
		outState.putSerializable(IntentExtraKeys.PXCONTEXT_EXTRA, AppUtil.sPxAPI);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Fetches the user's profile off the main thread. doInBackground returns either the
	 * UserInformation or the caught exception, and onPostExecute branches on the runtime type of
	 * that result.
	 */
	public class RetrieveUserInformationName extends AsyncTask<Void, Void, Object> {

		@Override
		protected Object doInBackground(Void... params) {
			try {
				// Covers the case where onPreExecute cancelled the task because there was no
				// connection.
				if (!isCancelled()) {
					return AppUtil.sPxAPI.getUserInformation(Welcome.this, AppUtil.sPxAPI.getTokenInfo().getUsername());
				}
			} catch (IOException e) {
				return e;
			} catch (PxException e) {
				return e;
			} catch (PxInvalidTokenException e) {
				return e;
			}

			// Reached only for a cancelled task, for which AsyncTask calls onCancelled instead of
			// onPostExecute.
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Object result) {

			super.onPostExecute(result);

			// IO and API errors show their message as a toast. An invalid-token result is left
			// without any action.
			if (result instanceof IOException) {
				String message = ((IOException) result).getMessage();
				AppUtil.showToast(Welcome.this, message, true);
			} else if (result instanceof PxException) {
				String message = ((PxException) result).getMessage();
				AppUtil.showToast(Welcome.this, message, true);
			} else if (result instanceof PxInvalidTokenException) {
                ;
			} else {
				// Any other result is taken as UserInformation. First name, last name and email
				// are stored in preferences under userFirstName, userLastName and EmailId.
				userInformation = (UserInformation) result;

				String firstName = userInformation
						.getFields().getFirstName();
				String lastName = userInformation
						.getFields().getLastName();
				AppUtil.saveStringToPrefs(Welcome.this,
						"userFirstName", firstName);
				AppUtil.saveStringToPrefs(Welcome.this, "userLastName", lastName);
				AppUtil.saveStringToPrefs(Welcome.this, "EmailId", userInformation.getFields().getEmail());
			}
		}

		/**
		 * Runs on the main thread before doInBackground. It creates the API object if none exists,
		 * and when offline it shows the not-connected toast and cancels the task.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (AppUtil.sPxAPI == null) {
				AppUtil.sPxAPI = AppUtil.makeJalvivioAPI(Welcome.this);
			}

			if (!AppUtil.isConnected(Welcome.this)) {
				AppUtil.showToast(Welcome.this, getResources().getString(R.string.not_connected), true);
				cancel(true);
			}

		}
	}
}
