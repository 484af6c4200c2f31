/*
 * Lets a user ask for a password reset by entering exactly one identifier (username, printed card
 * number or email) inside the drawer screen supplied by DrawerActivity. onCreate inflates the form
 * into frameLayout and runs initialUISetup, which adjusts the fields, drawer and bottom bar and
 * wires the submit button. It then pre-fills fields from extras and reads the loading-dialog
 * flags. A submit with exactly one filled field starts ResetPasswordTask, which calls
 * AppUtil.sPxAPI.resetPassword off the main thread and hands the reply, or the exception it
 * caught, to onPostExecute. An error message without a colon is shown as a hint question, and the
 * answer starts a second task; a submit only starts a task while resetTask is null.
 */
package com.jalvivio.client.android.app.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvivio.client.android.api.JalvivioAPI;
import com.jalvivio.client.android.api.ResetPasswordReply;
import com.jalvivio.client.android.api.exception.PxException;
import com.jalvivio.client.android.api.exception.PxInvalidInputsException;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.constants.IntentExtraKeys;
import com.jalvivio.client.android.app.util.AppUtil;

import java.io.IOException;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPassword extends DrawerActivity {

	/**
	 * Read from resources in onCreate before initialUISetup runs, because initialUISetup uses it
	 * to choose between locking the drawer and adding the bottom bar.
	 */
	private boolean isSigninRefreshEnabled;
	private boolean isSignedIn;
	private LinearLayout usernameEmailLayout, emailPcnLayout;
	private TextView usernameTitleTextView, usernameOrTextView;
	private EditText usernameEditText, emailEditText;
	/** Reference for a task. */
	private AsyncTask<?, ?, ?> resetTask;

	String username = null;
	String printedCardNumber = null;
	String email = null;
	private String alternateEmail=null;
	private CharSequence pendingMessage = null;
	private boolean isBottomBarAdded = false;
	boolean isGifAvailable; // handle GIF image
	boolean isDesign1Enabled; //  configurable flag For Design1 task Dialog
	/**
	 * Created in onCreate after initialUISetup, and shown instead of a ProgressDialog only when
	 * both flags above are true.
	 */
	Dialog validSelectionDialog; // custom Dialog OBject


	/**
	 * Ui setup
	 */
	public void initialUISetup() {
		usernameEmailLayout = (LinearLayout)findViewById(R.id.llUsernameAndEmail);
		emailPcnLayout = (LinearLayout)findViewById(R.id.llEmailAndPcn);
		usernameTitleTextView = (TextView)findViewById(R.id.username_title_reset_password_label);
		usernameEditText = (EditText)findViewById(R.id.username_title_reset_password_label_edittext);
		usernameOrTextView = (TextView)findViewById(R.id.username_or_label);
		emailEditText = (EditText)findViewById(R.id.email_address_edittext);

		// In email-as-username mode, the card-number/email row and the second email field are
		// hidden. That leaves the username field, with an email-address hint.
		if (getResources().getBoolean(R.bool.is_email_as_username_enabled)) {
			emailPcnLayout.setVisibility(View.GONE);
			usernameTitleTextView.setText(getResources().getString(R.string.email_as_username_title_reset_password_label));
			usernameEditText.setHint("Email Address");
			usernameOrTextView.setVisibility(View.GONE);
			emailEditText.setVisibility(View.GONE);
		}
		// A null API object counts as signed out.
		isSignedIn = AppUtil.sPxAPI != null ? AppUtil.sPxAPI.isSignedIn() : false;
		// A signed-out user gets either a locked drawer with its icon hidden (refresh mode) or the
		// bottom bar, with its tab buttons when they are enabled. A signed-in user's drawer is
		// left unchanged.
		if (isSigninRefreshEnabled) {
			if(!isSignedIn){
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				btn_drawerIcon.setVisibility(View.GONE);
			}
		} else {
			if (!isSignedIn) {
				LinearLayout llMain = (LinearLayout)findViewById(R.id.reset_password);
				LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// With attachToRoot true, inflate adds the bar layout into the bottombar container
				// and returns that container.
				View view = inflater.inflate(R.layout.bottombar, (ViewGroup)findViewById(R.id.bottombar), true);
				llMain.removeView(view);
				isBottomBarAdded = true;
				if (getResources().getBoolean(R.bool.is_bottombar_button_enabled)) {
					AppUtil.tab_UI(this, "4", R.id.reset_password);
				}
			}
		}

		final Button buttonEditText = (Button)findViewById(R.id.submit_reset_password_button);
		buttonEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText username = ((EditText)findViewById(R.id.username_title_reset_password_label_edittext));
				ResetPassword.this.username = username.getText().toString().trim();

				EditText printed_card_number_edittext = ((EditText)findViewById(R.id.printed_card_number_title_label_edittext));
				// When the card-number/email row is hidden, the card number is sent as an empty
				// string instead of whatever the hidden field holds.
				printedCardNumber = emailPcnLayout.getVisibility() == View.VISIBLE
						? printed_card_number_edittext.getText().toString().trim() : "";

				EditText emailEdittext = ((EditText)findViewById(R.id.email_address_edittext));
				email = null;
				// The first email field wins, and the second is read only when the first is blank,
				// so email stays null when both are empty.
				if (emailEdittext.getText().toString().trim().length() > 0) {
					email = emailEdittext.getText().toString().trim();
				} else {
					EditText alternateEmailEdittext = (EditText)findViewById(R.id.email_address1_edittext);
					if (alternateEmailEdittext.getText().toString().trim().length() > 0) {
						email = alternateEmailEdittext.getText().toString().trim();
						alternateEmail = alternateEmailEdittext.getText().toString().trim();
					}
				}

				// count the non-empty edit texts in the visible rows
				int filledFieldCount=0;
				ViewGroup viewGroup = ((ViewGroup)findViewById(R.id.linear_reset_password));
				int childCount = viewGroup.getChildCount();
				for (int i=0; i< childCount; i++) {
					View child = viewGroup.getChildAt(i);
					// Only visible LinearLayout rows directly under linear_reset_password are
					// scanned, and only their direct EditText children. For example, a filled
					// username plus a filled card number count 2 and get a toast, while
					// whitespace-only text counts as empty.
					if (child instanceof LinearLayout && child.getVisibility()==View.VISIBLE) {
						ViewGroup subViewGroup = (ViewGroup)child;
						int subViewcount = subViewGroup.getChildCount();
						for (int j = 0; j < subViewcount; j++) {
							View view = subViewGroup.getChildAt(j);
							if (view instanceof EditText) {
								EditText editTextView = (EditText)view;
								if (editTextView.getText().toString().trim().length() > 0) {
									filledFieldCount++;
								}
							}
						}
					}
				}
				// Only the count decides, not which field was filled; all three values read above
				// are passed, so the other identifiers reach the API as empty or null.
				if (filledFieldCount>1) {
					AppUtil.showToast(ResetPassword.this, "Unable to submit your information. Please do not fill in more than one field on this page.", true);
				} else if (filledFieldCount==1 ){
					// While a task is pending, this tap does nothing.
					if (resetTask == null) {
						resetTask = new ResetPasswordTask(printedCardNumber, ResetPassword.this.username, email,null).execute();
					}
				} else {
					AppUtil.showToast(ResetPassword.this, "Unable to submit your information. Please fill in a maximum of one field on this page.", true);
				}
			}
		});
		/****** Check generic_button_image image is available or not *******/
		Resources mResources = getResources();
		Boolean genericImageAvailable = true;
		Button submitButton = (Button)findViewById(R.id.submit_reset_password_button);
		Drawable genericImage = null;
		// getIdentifier returns 0 for a missing drawable, and getDrawable(0) then throws
		// NotFoundException, so the button keeps its layout background.
		try {
			genericImage = mResources.getDrawable(mResources.getIdentifier("generic_button_image", "drawable"
					, getPackageName()));
		} catch (Resources.NotFoundException e) {
			genericImageAvailable = false;
		}
		if (genericImageAvailable) {
			submitButton.setBackgroundDrawable(genericImage);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	//Task to perform the reset password in background
	final class ResetPasswordTask extends AsyncTask<Void, Void, Object> {
		private final String printedCardNumber;
		private final String username;
		private final String securityAnswer;
		private ProgressDialog progressDialog;
		private final String email;

		public ResetPasswordTask(String printedCardNumber, String username, String email,String securityAnswer) {
			this.printedCardNumber = printedCardNumber;
			this.username = username;
			this.securityAnswer = securityAnswer;
			this.email = email;
		}

		/**
		 * Caught exceptions are returned as the result instead of thrown, so onPostExecute can
		 * tell a failure from a reply by its type. The isCancelled check stops a task cancelled
		 * before it started from calling the API.
		 */
		private Object doReset() {
			try {
				return isCancelled() ? null : AppUtil.sPxAPI.resetPassword(ResetPassword.this, printedCardNumber, username, email, securityAnswer);
			}catch (IOException e) {
				return e;
			} catch (PxException e) {
				return e;
			} catch (PxInvalidInputsException e) {
				return e;
			}
		}

		@Override
		protected final Object doInBackground(Void... params) {
			return doReset();
		}

		@Override
		protected final void onCancelled() {
			super.onCancelled();
			// Dismisses whichever loading UI onPreExecute chose, using the same flag test, and
			// clears resetTask so the submit button can start a new task.
			if (isDesign1Enabled && isGifAvailable) {
				validSelectionDialog.dismiss();
			} else {
				if (null != this.progressDialog) {
					this.progressDialog.dismiss();
					this.progressDialog = null;
				}
			}
			resetTask = null;
		}

		@Override
		protected final void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (isDesign1Enabled && isGifAvailable) {
				validSelectionDialog.dismiss();
			} else {
				if (null != this.progressDialog) {
					this.progressDialog.dismiss();
					this.progressDialog = null;
				}
			}
			// A null result shows no message.
			if (null == result) {
				return;
			} else if (result instanceof IOException) {
				final CharSequence message = ((IOException)result).getMessage();
				AppUtil.showToast(ResetPassword.this, message != null ? message.toString() : result.toString(), true);
			} else if (result instanceof PxException) {
				CharSequence message = ((PxException)result).getMessage();
				try {
					if (((PxException)result).getResponse() != null) {
						new JSONObject(((PxException)result).getResponse());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The text after the first colon is shown as an error, so "E1:Card not found"
				// becomes "Card not found". A message with no colon is treated as the hint
				// question instead.
				String strMsg = message.toString();
				if(strMsg.contains(":")){
					strMsg = strMsg.substring(strMsg.indexOf(':') + 1);
					AppUtil.showToast(ResetPassword.this, strMsg, true);
				} else {
					// ask the hint question and retry with the given answer
					final Dialog dialog = new Dialog(ResetPassword.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.reset_password_hint_dialog);
					TextView txtView = ((TextView)dialog.findViewById(R.id.dialog_password_hint_question));
					txtView.setText(strMsg);
					dialog.show();
					((Button)dialog.findViewById(R.id.dialog_submit_button)).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							EditText username = ((EditText)dialog.findViewById(R.id.dialog_password_hint_answer));
							String securityAnswer = username.getText().toString().trim();
							// The retry reuses the activity fields from the last submit, not this
							// task's copies, and adds the typed answer. resetTask was already
							// cleared when this result was handled, so the field now tracks the
							// retry.
							resetTask = new ResetPasswordTask(ResetPassword.this.printedCardNumber, ResetPassword.this.username, ResetPassword.this.email, securityAnswer).execute();
						}
					});
				}

			} else if (result instanceof PxInvalidInputsException) {
				final CharSequence message = ((PxInvalidInputsException)result).getMessage();
				AppUtil.showToast(ResetPassword.this, message.toString(), true);
			} else {
				String successMsg = getString(R.string.successful_password_reset);
				// The success toast names the reply's email when there is one; otherwise it uses
				// the generic success string.
				if (result instanceof ResetPasswordReply) {
					String email = ((ResetPasswordReply)result).getEmail();
					if(email != null) {
						successMsg = getResources().getString(R.string.toastmessageresetpassword) + " " + email;
					}
				}
				AppUtil.showToast(ResetPassword.this, successMsg, true);
			}

			resetTask = null;
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			// With no connection, the task shows a toast and cancels itself before any dialog
			// appears; the cancellation then leads to onCancelled, which clears resetTask.
			if (AppUtil.isConnected(ResetPassword.this)) {
				if (isDesign1Enabled && isGifAvailable) {
					validSelectionDialog.show();
				} else {
					progressDialog = AppUtil.showProgressDialog(ResetPassword.this, R.string.loading_title_label, R.string.loading_title_label, this);
					progressDialog.show();
				}
			} else {
				AppUtil.showToast(ResetPassword.this, getResources().getString(R.string.not_connected), true);
				this.cancel(true);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Every configuration change requests portrait orientation again.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the shared API object saved in onSaveInstanceState before initialUISetup runs,
		// so a recreated activity sees the same sign-in state.
		if (savedInstanceState != null && savedInstanceState.containsKey(IntentExtraKeys.PXCONTEXT_EXTRA)) {
			AppUtil.sPxAPI = (JalvivioAPI)savedInstanceState.getSerializable(IntentExtraKeys.PXCONTEXT_EXTRA);

		}

		LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.reset_password, null, false);
		titleTextView.setText(getResources().getString(R.string.reset_password_title));
		// The form goes in at index 0 of the inherited frameLayout.
		frameLayout.addView(view, 0);
		isSigninRefreshEnabled = getResources().getBoolean(R.bool.is_Signin_refresh_enabled);
		initialUISetup();

		// The "username" and "cardnumber" extras pre-fill their fields; if both are given, a plain
		// submit counts two fields and is refused.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("username")) {
				((EditText)findViewById(R.id.username_title_reset_password_label_edittext)).setText(extras.getString("username"));
			}
			if (extras.containsKey("cardnumber")) {
				((EditText)findViewById(R.id.printed_card_number_title_label_edittext)).setText(extras.getString("cardnumber"));
			}
		}
		// These three are set after initialUISetup, but the task callbacks that read them run only
		// after a submit tap, so they are ready by then.
		isGifAvailable = AppUtil.isGifAvaialble(this);
		isDesign1Enabled = getResources().getBoolean(R.bool.is_design1_enabled);
		validSelectionDialog = AppUtil.showValidSelectionDialog(this);
	}

	@Override
	protected void onResume() {
		currentPosition = -1;
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the static API object so that onCreate can restore it when the activity is
		// recreated.
		outState.putSerializable(IntentExtraKeys.PXCONTEXT_EXTRA, AppUtil.sPxAPI);
		super.onSaveInstanceState(outState);
	}
}
