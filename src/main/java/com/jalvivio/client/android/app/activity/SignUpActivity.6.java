package com.jalvivio.client.android.app.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import com.jalvivio.client.android.api.AccountInformation;
import com.jalvivio.client.android.api.AuthenticationMethod;
import com.jalvivio.client.android.api.GuestAuthenticationFields;
import com.jalvivio.client.android.api.JalvivioAPI;
import com.jalvivio.client.android.api.exception.PxException;
import com.jalvivio.client.android.api.exception.PxInsufficientAuthInfoException;
import com.jalvivio.client.android.api.exception.PxInvalidInputsException;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.common.MultiThirdPartApiDataHandler;
import com.jalvivio.client.android.app.common.MultiThirdPartApiStatus;
import com.jalvivio.client.android.app.common.MultiThirdPartySSOModel;
import com.jalvivio.client.android.app.util.AppUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignUpActivity extends DrawerActivity implements View.OnClickListener {

	private boolean isAlternateFlow = false;

	private EditText usernameField;

	private EditText passwordField;

	private EditText emailField2;

	boolean isFirstRun;

	boolean isEditing;

	Bundle savedState;

	WebView webView;

	ImageView logoImage2;

	Spinner birthMonthSpinner2;

	boolean isStepTwoDone;

	Dialog confirmDialog;

	boolean dialogEnabled;

	ProgressDialog loadingDialog;

	private AsyncTask<?, ?, ?> currentTask;

	boolean dataLoaded = false;
	private String pendingMessage = "";

	String[] fieldErrors2 = new String[4];

	List<String> missingFields = new ArrayList<String>();

	boolean fieldFocused = false;

	private final class GuestAuthTask extends AsyncTask<Void, Void, Object> {
		private final GuestAuthenticationFields guestFields;
		private ProgressDialog progressDialog;
		private String cardTemplateCode;

		public GuestAuthTask(
				final GuestAuthenticationFields fields) {
			this.guestFields = fields;

			// When a printed card number is given, the username is dropped so sign-in goes by
			// card.
			if (!TextUtils
					.isEmpty(this.guestFields.getPrintedCardNumber())) {
				this.guestFields.setUsername(null);
			}
			// The shared API is created lazily and reused by every task in this activity.
			if (AppUtil.sPxAPI == null) {
				AppUtil.sPxAPI = AppUtil
						.makeJalvivioAPI(SignUpActivity.this);
			}
		}

		public GuestAuthTask(final JalvivioAPI api,
				final GuestAuthenticationFields fields) {
			this.guestFields = fields;
			// This constructor replaces the shared API for all later callers, not just this task.
			AppUtil.sPxAPI = api;
		}

		private Object signIn() {
			try {
				if (!isCancelled()) {
					return AppUtil.sPxAPI.signIn(SignUpActivity.this,
							cardTemplateCode, guestFields,
							false);
				} else {
					return null;
				}
			} catch (Exception e) {
				// Exceptions are returned as the result rather than thrown, so onPostExecute can
				// branch on their type on the UI thread.
				return e;
			}
		}

		@Override
		protected final void onPreExecute() {

			super.onPreExecute();
			if (!AppUtil.isConnected(SignUpActivity.this)) {
				AppUtil.showToast(
						SignUpActivity.this,
						SignUpActivity.this.getResources().getString(
								R.string.not_connected), true);
				// onCancelled then runs while progressDialog is still null, so only the confirm
				// dialog path can dismiss anything.
				cancel(true);
				return;
			}

			SharedPreferences preferences;

			preferences = PreferenceManager
					.getDefaultSharedPreferences(SignUpActivity.this);

			String selectedServerKey = preferences.getString("server_key",
					getString(R.string.server_selection_default));

			String[] cardTemplateCodes = getResources().getStringArray(
					R.array.card_template_code);
			String[] serverURLS = getResources().getStringArray(
					R.array.server_url);

			// The selected server key is matched by index against server_url, and
			// card_template_code must follow the same order. Both arrays need at least three
			// entries. If no URL matches, cardTemplateCode stays null.
			if (selectedServerKey.equals(serverURLS[0])) {
				cardTemplateCode = cardTemplateCodes[0];
			} else if (selectedServerKey.equals(serverURLS[1])) {
				cardTemplateCode = cardTemplateCodes[1];
			} else if (selectedServerKey.equals(serverURLS[2])) {
				cardTemplateCode = cardTemplateCodes[2];
			}

			// This condition picks the confirm dialog or the progress dialog. onCancelled and
			// onPostExecute test the same flags so they dismiss the one that was shown.
			if (isStepTwoDone && dialogEnabled) {
				confirmDialog.show();
			} else {
				progressDialog = AppUtil.showProgressDialog(
						SignUpActivity.this, R.string.loading_title_label,
						R.string.loading_title_label, this);
				progressDialog.setCancelable(false);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
			}
		}

		@Override
		protected final Object doInBackground(Object[] arg0) {
			return signIn();
		}

		@Override
		protected final void onCancelled() {
			super.onCancelled();
			if (isStepTwoDone && dialogEnabled) {
				confirmDialog.dismiss();
			} else if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			currentTask = null;
		}

		@Override
		protected final void onPostExecute(final Object result) {
			super.onPostExecute(result);

			// currentTask is cleared before any early return below, so the PxException branch
			// needs no second clear.
			currentTask = null;
			if (isStepTwoDone && dialogEnabled) {
				confirmDialog.dismiss();
			} else if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			String acStatus = "";

			// Pull the account status out of the raw status response.
			String Response = AppUtil.sPxAPI.returnAccountStatus();
			if (Response != null) {
				if (Response != "") {
					// The account status is read by position from the raw response: split on
					// commas, take the part after the first colon, and strip quotes. For example,
					// a first field of "status":"SUCCESS" yields SUCCESS. The status word sits in
					// the first field; the account status is in the second field for
					// INVALID_STATUS and in the third for SUCCESS. Any other status leaves
					// acStatus empty.
					String status = Response.split(",")[0].split(":")[1]
							.toString().replace("\"", "");

					if (status.toUpperCase().equals("INVALID_STATUS")) {
						String errors = Response.split(",")[1].split(":")[1];
						String Error = errors.toString().replace("\"", "");
						acStatus = Error;
					} else if (status.toUpperCase().equals("SUCCESS")) {
						String errors = Response.split(",")[2].split(":")[1];
						String Error = errors.toString().replace("\"", "");
						acStatus = Error;
					}

				}

			}

			// A required field set that contains "username" means the card is already registered.
			// Any other set has its fields shown for entry. Looping over all methods means a
			// single method needing a username is enough to show the already-registered toast.
			if (result instanceof PxInsufficientAuthInfoException) {
				PxInsufficientAuthInfoException e = (PxInsufficientAuthInfoException) result;
				List<AuthenticationMethod> authMethods = e
						.getAuthenticationMethods();
				boolean showRegisterCardDialog = false;
				if (authMethods != null) {
					for (AuthenticationMethod m : authMethods) {
						this.toString();
						new StringBuilder().append("Required Fields: ").append(
								m.getRequiredFields()).toString();
						if (m.getRequiredFields().contains("username")) {
							showRegisterCardDialog = true;
						} else {

							AppUtil.signUpdisplayFields(SignUpActivity.this,
									m.getRequiredFields());

						}
					}
				}
				if (showRegisterCardDialog) {
					AppUtil.showToast(
							SignUpActivity.this,
							getString(R.string.already_registered_card),
							false);
				} else {
					AppUtil.showToast(SignUpActivity.this,
							getString(R.string.more_auth_fields_required),
							false);
				}

				currentTask = null;
				return;
			} else if (result instanceof PxInvalidInputsException) {
				showFieldErrors(SignUpActivity.this,
						((PxInvalidInputsException) result).getErrorsByField());
				currentTask = null;
				return;
			} else if (result instanceof PxException) {
				AppUtil.showToast(
						SignUpActivity.this,
						getResources().getString(R.string.invalid_user_input),
						false);
				return;
			} else if (result instanceof Exception) {
				// A terminated or suspended account status takes priority over the exception's own
				// message.
				if (acStatus != "") {
					if (acStatus.toUpperCase().equals("TERMINATED")) {
						AppUtil.showToast(SignUpActivity.this,
								"Your account has been terminated", false);
					} else if (acStatus.toUpperCase().equals("SUSPENDED")) {
						AppUtil.showToast(SignUpActivity.this,
								"Your account has been suspended", false);
					} else {
						AppUtil.showToast(SignUpActivity.this, ((Exception) result)
								.getMessage(), false);
					}
				} else {
					String invalidError="";
					// Only when both the username and email fields are empty does the toast say no
					// matching guest was found. Every other combination shows the invalid-input
					// text.
					if(usernameField.getText().toString().length() > 0 && emailField2.getText().toString().length() ==0){
						invalidError = getResources().getString(R.string.invalid_user_input);
					}else if(usernameField.getText().toString().length() ==0 && emailField2.getText().toString().length() >0){
						invalidError = getResources().getString(R.string.invalid_user_input);
					}else if(usernameField.getText().toString().length() > 0 && usernameField.getText().toString().length() >0){
						invalidError = getResources().getString(R.string.invalid_user_input);
					}else{
						 invalidError = "No matching guest found";
					}
					AppUtil.showToast(SignUpActivity.this, invalidError, false);
				}
				currentTask = null;
				return;
			}

			else {
				// A successful sign-in still warns about a terminated or suspended status, but
				// then falls through and continues the normal flow.
				if (acStatus != "") {
					if (acStatus.toUpperCase().equals("TERMINATED")) {
						AppUtil.showToast(SignUpActivity.this,
								"Your account has been terminated", false);
					} else if (acStatus.toUpperCase().equals("SUSPENDED")) {
						AppUtil.showToast(SignUpActivity.this,
								"Your account has been suspended", false);
					}
				}

			}

			AccountInformation info = (AccountInformation) result;
			// This WebView is loaded later by OloAccessTokenTask with the logged-in URL and token
			// header, so it has to exist before that task finishes.
			webView = new WebView(getApplicationContext());

			savedState = new Bundle();
			Resources res = getResources();

			// Each deduplicated third-party model is registered with status PROGRESS before its
			// preload starts, preferring the logged-in URL. Models with an empty client id are
			// registered but never preloaded.
			if (res.getBoolean(R.bool.is_third_party_sso_enabled) && getResources().getBoolean(R.bool.is_thirdparty_sso_preload_enabled) && !(MultiThirdPartApiDataHandler.GetInstance().getMultiThirdPartySSOModelsRemoveDeplicateAndNull().isEmpty())) {
				for (MultiThirdPartySSOModel model : MultiThirdPartApiDataHandler.GetInstance().getMultiThirdPartySSOModelsRemoveDeplicateAndNull()) {
					String thirdPartUrl = "";
					if (!TextUtils.isEmpty(model.getLoggedUrl())) {
						thirdPartUrl = model.getLoggedUrl();
					} else {
						thirdPartUrl = model.getNonLoggedUrl();
					}
					MultiThirdPartApiDataHandler.GetInstance().putMultiThirdPartyApi(model.getClientId(), model.getClientSecret(), thirdPartUrl, MultiThirdPartApiStatus.PROGRESS);
					if (!model.getClientId().isEmpty()) {
						new ThirdPartyPreloadTask(model.getClientId(), model.getClientSecret(), thirdPartUrl).execute();
					}
				}
			}

			boolean isoloEnabled1 = res.getBoolean(R.bool.is_olo_configuration_enabled)
					&& AppUtil
					.validateOloUrl(
							SignUpActivity.this,
							false,
							getResources()
									.getBoolean(
											R.bool.is_olo_configuration_enabled),
							getResources().getString(R.string.olo_loggedin_url),
							getResources().getString(
									R.string.olo_non_loggedin_url),
							getResources().getString(R.string.olo_redirect_uri),
							getResources().getString(R.string.olo_sso_client_id));

			if (isoloEnabled1 == true) {
				String clientId = getResources().getString(
						R.string.olo_sso_client_id);

				String clientSecret = getResources().getString(
						R.string.olo_sso_client_secret);

				// Both this task and the SSO task below are assigned to currentTask, so only the
				// last one started stays tracked.
				currentTask = new RequestAuthGrantTask(clientId, clientSecret,
						false).execute();
			}

			if (res.getBoolean(R.bool.is_sso_configured)) {

				currentTask = new SsoSignInTask(AppUtil.sPxAPI,
						guestFields).execute();

			}

			// An unregistered guest continues the sign-up pages. Three missing fields puts the
			// indicator at step 2, otherwise at step 3.
			if (info.isRegistered() == false) {

				if (isAlternateFlow == false) {
					if(missingFields.size()==3) {
						updatePageIndicator("2");
					} else {
						updatePageIndicator("3");

					}
					showPage(4);
					// The trimmed password is kept in pendingMessage for the next page.
					pendingMessage=passwordField.getText().toString().trim();

				} else {
					validateAndSubmit();
					}
			} else {

				// Clear the stored card numbers.
				AppUtil.saveStringToPrefs(SignUpActivity.this,
						"loc_printed_card_number", null);
				AppUtil.saveStringToPrefs(SignUpActivity.this,
						"printed_card_number", null);
				AppUtil.saveStringToPrefs(SignUpActivity.this,
						"corporate_checkin", null);

				if (res.getBoolean(R.bool.is_third_party_sso_enabled)) {
					startThirdPartySso(SignUpActivity.this);
				}
				if (res
						.getBoolean(R.bool.is_olo_configuration_enabled)
						&& AppUtil
								.validateOloUrl(
										SignUpActivity.this,
										true,
										getResources()
												.getBoolean(
														R.bool.is_olo_configuration_enabled),
										getResources().getString(
												R.string.olo_loggedin_url),
										getResources().getString(
												R.string.olo_non_loggedin_url),
										getResources().getString(
												R.string.olo_redirect_uri),
										getResources().getString(
												R.string.olo_sso_client_id)) == true) {
					startThirdPartySso(SignUpActivity.this);
				}

				// When OLO is configured, no navigation happens here.
				if (getResources().getBoolean(
						R.bool.is_olo_configuration_enabled)) {
					// Do nothing.
				} else {
					if (getResources().getBoolean(R.bool.is_home_screen_enabled)) {
						if (isOloEnabled || isEditing) {
							// The home screen is started by an action name built from the package
							// name, with extras asking it to reset its adapter and store
							// countdown.
							Intent intentHome = new Intent(getPackageName() + ".HomeActivity");
							intentHome.putExtra("IsNeedToClearAdapterObject", true);
							intentHome.putExtra("clearStoreInfoCountDown", true);
							startActivity(intentHome);
						} else {
							Intent intent = new Intent(SignUpActivity.this,
									Home.class);
							startActivity(intent);
						}
					} else {
						Intent intent = new Intent(SignUpActivity.this,
								Balance.class);
						startActivity(intent);
					}
				}

			}

			currentTask = null;
		}
	}
	/**
	 * Failures are swallowed, and onSsoFinished runs after both completion and cancellation, so
	 * the flow continues either way.
	 */
	private final class SsoSignInTask extends AsyncTask {
		private final GuestAuthenticationFields guestFields;
		private String cardTemplateCode;

		public SsoSignInTask(JalvivioAPI pxAPI, GuestAuthenticationFields guestFields2) {
			super();
			this.guestFields = guestFields2;
		}

		private Void signIn() {
			try {
				// Scopes requested for the SSO sign-in.
				String commaRead = "account_read user_read";
				AppUtil.sPxAPI.signInSSO(SignUpActivity.this, cardTemplateCode,
						guestFields, getString(R.string.sso_client_id),
						getString(R.string.sso_client_secret), commaRead);

			} catch (Exception e) {
				this.toString();
			}
			return null;
		}

		@Override
		protected final Object doInBackground(Object[] params) {
			return signIn();
		}

		@Override
		protected final void onCancelled() {
			super.onCancelled();
			currentTask = null;

			onSsoFinished(SignUpActivity.this);
		}

		/**
		 * onPreExecute runs before doInBackground, so cardTemplateCode is set before signIn reads
		 * it.
		 */
		@Override
		protected final void onPreExecute() {
			super.onPreExecute();

			SharedPreferences preferences;

			preferences = PreferenceManager
					.getDefaultSharedPreferences(SignUpActivity.this);

			String selectedServerKey = preferences.getString("server_key",
					getString(R.string.server_selection_default));

			String[] cardTemplateCodes = getResources().getStringArray(
					R.array.card_template_code);
			String[] serverURLS = getResources().getStringArray(
					R.array.server_url);

			if (selectedServerKey.equals(serverURLS[0])) {
				cardTemplateCode = cardTemplateCodes[0];
			} else if (selectedServerKey.equals(serverURLS[1])) {
				cardTemplateCode = cardTemplateCodes[1];
			} else if (selectedServerKey.equals(serverURLS[2])) {
				cardTemplateCode = cardTemplateCodes[2];
			}
		}

		@Override
		protected final void onPostExecute(Object result) {
			super.onPostExecute((Void) result);
			currentTask = null;

			onSsoFinished(SignUpActivity.this);

		}
	}


	private final class OloAccessTokenTask extends
		AsyncTask<Void, Void, Object> {
	private String accessToken;
	private String clientId;
	private String clientSecret;
	private String redirectUri;
	private String cardTemplateCode;
	boolean showWelcome;

	public OloAccessTokenTask(String clientId, String clientSecret,
			boolean showOloWelcome) {

		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.redirectUri = getResources().getString(R.string.olo_redirect_uri);
		this.showWelcome = showOloWelcome;
	}

	/**
	 * Returns the PxException, or the token. The token is null when any other exception occurred.
	 */
	private Object makeOloAccessToken() {

		try {


			this.accessToken = AppUtil.sPxAPI.oloSSOAccessToken(SignUpActivity.this,
					clientId, clientSecret, redirectUri, cardTemplateCode);

		} catch (PxException e) {

			return e;
		} catch (Exception e) {
			toString();
		}
		return accessToken;
	}

	@Override
	protected final Object doInBackground(Object[] arg0) {
		return makeOloAccessToken();
	}

	@Override
	protected final void onCancelled() {
		super.onCancelled();

		if (isStepTwoDone && dialogEnabled) {
			confirmDialog.dismiss();
		} else if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}

		currentTask = null;
	}

	@Override
	protected final void onPostExecute(final Object result) {
		super.onPostExecute(result);

		if (isStepTwoDone && dialogEnabled) {
			confirmDialog.dismiss();
		} else if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}

		currentTask = null;

		if (result instanceof PxException) {
			AppUtil.showToast(SignUpActivity.this,
					((PxException) result).getMessage(), false);

			return;
		} else {
			// Without a token nothing is stored or loaded, but navigation below still happens.
			if (accessToken != null) {
				AppUtil.updateOloAccessToken(SignUpActivity.this, accessToken);

				Map<String, String> headers = new HashMap<String, String>();
				// The token is passed to the logged-in page only through this request header.
				headers.put("X-Olo-ExternalToken", accessToken);

				webView.loadUrl(getResources().getString(R.string.olo_loggedin_url),headers);

			}
		}

		if (showWelcome) {

			// With showWelcome set and no signed-in guest, the Welcome screen replaces this
			// activity.
			if (!isSignedIn) {
				Intent pIntent = new Intent(SignUpActivity.this,
						Welcome.class);
				startActivity(pIntent);
				finish();

			} else {
				if (getResources().getBoolean(R.bool.is_home_screen_enabled)) {

					if (isOloEnabled || isEditing) {
						Intent intentHome = new Intent(getPackageName()+".HomeActivity");
						intentHome.putExtra("IsNeedToClearAdapterObject", true);
						intentHome.putExtra("clearStoreInfoCountDown", true);
						startActivity(intentHome);
					} else {
						Intent intent = new Intent(SignUpActivity.this,
								Home.class);
						startActivity(intent);
					}


				} else {
					Intent intent = new Intent(SignUpActivity.this,
							Balance.class);
					startActivity(intent);
				}
			}
		}

		else {
			if (getResources().getBoolean(R.bool.is_home_screen_enabled)) {


				if (isOloEnabled || isEditing) {
					Intent intentHome = new Intent(getPackageName()+".HomeActivity");
					intentHome.putExtra("IsNeedToClearAdapterObject", true);
					intentHome.putExtra("clearStoreInfoCountDown", true);
					startActivity(intentHome);
				} else {
					Intent intent = new Intent(SignUpActivity.this,
							Home.class);
					startActivity(intent);
				}


			} else {
				Intent intent = new Intent(SignUpActivity.this,
						Balance.class);
				startActivity(intent);
			}

		}
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		if (!AppUtil.isConnected(SignUpActivity.this)) {
			AppUtil.showToast(
					SignUpActivity.this,
					SignUpActivity.this.getResources().getString(
							R.string.not_connected), true);
			cancel(true);
			return;
		}

		SharedPreferences	preferences = PreferenceManager
					.getDefaultSharedPreferences(SignUpActivity.this);

		String selectedServerKey = preferences.getString("server_key",
				getString(R.string.server_selection_default));

		String[] cardTemplateCodes = getResources().getStringArray(
				R.array.card_template_code);
		String[] serverURLS = getResources().getStringArray(
				R.array.server_url);

		if (selectedServerKey.equals(serverURLS[0])) {
			cardTemplateCode = cardTemplateCodes[0];
		} else if (selectedServerKey.equals(serverURLS[1])) {
			cardTemplateCode = cardTemplateCodes[1];
		} else if (selectedServerKey.equals(serverURLS[2])) {
			cardTemplateCode = cardTemplateCodes[2];
		}
	}


}

}
