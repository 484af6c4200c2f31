package com.jalvivio.client.android.app.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Spinner;
import com.jalvivio.client.android.api.AccountFields;
import com.jalvivio.client.android.api.EnrollmentConfig;
import com.jalvivio.client.android.api.GuestAuthenticationFields;
import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.api.UserFields;
import com.jalvivio.client.android.api.exception.PxException;
import com.jalvivio.client.android.api.exception.PxInvalidInputsException;
import com.jalvivio.client.android.api.exception.PxUniquenessException;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.common.MultiThirdPartApiDataHandler;
import com.jalvivio.client.android.app.common.MultiThirdPartApiStatus;
import com.jalvivio.client.android.app.common.MultiThirdPartySSOModel;
import com.jalvivio.client.android.app.util.AppUtil;
import java.util.List;
import org.json.JSONObject;

/**
 * Sign-up screen that captures the user's details and registers the user.
 * @RequestAuthGrantTask requests an authorization grant from the server.
 * @RegisterUserTask creates and registers the user.
 * @LocationLookupTask finds stores near the user's location.
 * @EnrollmentConfigTask retrieves the enrollment configuration from the server.
 * @FallbackLookupTask retrieves the stores of the configured store group.
 */
public class SignUpActivity extends DrawerActivity implements View.OnClickListener {

	boolean firstPageActive;

	Bundle savedState;

	/**
	 * Private Variable to hold the Loading Dialog Indicator Data for Asynchronous Task
	 */
	ProgressDialog loadingDialog;

	/**
	 * Private Variable to hold the Asynchronous Task Reference Type.
	 */
	private AsyncTask<?, ?, ?> currentTask;

	/**
	 * Private Variable to hold the Enrollment Config Data for the Customer/User
	 */
	private EnrollmentConfig enrollmentConfig = null;

	/**
	 * Private Variable to hold the loaded Store list for the Customer/User.
	 */
	private List<Store> stores = null;

	/**
	 * Private Variable to hold the radius used when looking up Nearby Stores.
	 */
	private static double nearbyLatitudeRadius;

	/**
	 * Private Variable to hold the limit used when looking up Nearby Stores.
	 */
	private static Long nearbyRadiusLimit;

	/**
	 *	Private Variable passed to the Server along with the nearby Stores lookup
	 */
	private String locationProvider;

	boolean isEditing;
	
	boolean dialogEnabled;
	String enrollOptionOne;

	/** 
	 * Requests an authorization grant and then starts the OLO access token request.
	 */
	private final class RequestAuthGrantTask extends AsyncTask<Void, Void, Object> {
		JSONObject authgrant = null;
		String clientID;
		String clientSecret;
		boolean isOLOSSO;
		RequestAuthGrantTask(String clientId, String clientSecret, boolean isOpenLoOrderSso) {
			this.clientID = clientId;
			this.clientSecret = clientSecret;
			this.isOLOSSO = isOpenLoOrderSso;
		}
		/**
		 * Only a PxException is handed back as the result. Other exceptions are just printed, and
		 * the grant (still null) is returned, so the dialog closes without a message.
		 */
		private Object requestAuthGrant() {
			try {
				this.authgrant = AppUtil.sPxAPI.requestAuthGrant(SignUpActivity.this.getApplicationContext(), clientID, clientSecret);
			} catch (Resources.NotFoundException ex) {
				ex.printStackTrace();
			} catch (PxException e) {
				return e;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return this.authgrant;
		}

		@Override protected final Object doInBackground(Void... args) {
			return requestAuthGrant();
		}

		@Override protected final void onCancelled() {
			super.onCancelled();

			// Every callback must test the same condition as onPreExecute, so that the dialog that
			// was shown is the one dismissed: confirmDialog after step two when enabled, otherwise
			// loadingDialog.
			if (isStepTwoDone && dialogEnabled) {
				confirmDialog.dismiss();
			} else {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
			}

			currentTask = null;
		}

		@Override protected final void onPostExecute(Object result) {
			super.onPostExecute(result);
			currentTask = null;

			if (result instanceof PxException) {
				if (isStepTwoDone && dialogEnabled) {
					confirmDialog.dismiss();
				} else {
					if (loadingDialog != null) {
						loadingDialog.dismiss();
						loadingDialog = null;
					}
				}
				AppUtil.showToast(SignUpActivity.this,((PxException)result).getMessage(), false);
			}

			// The grant is non-null only when the request succeeded. Then the OLO access token
			// task replaces currentTask and the progress dialog stays open for it; every other
			// outcome closes the dialog here.
			if (this.authgrant != null) {
				currentTask = new OloAccessTokenTask( getResources().getString(R.string.olo_sso_client_id), getResources().getString(R.string.olo_sso_client_secret), this.isOLOSSO).execute();
					
			} else {
				if (isStepTwoDone && dialogEnabled) {
					confirmDialog.dismiss();
				} else {
					if (loadingDialog != null) {
						loadingDialog.dismiss();
						loadingDialog = null;
					}
				}
			}

		}

		@Override protected final void onPreExecute() {
			super.onPreExecute();

			if (!AppUtil.isConnected(SignUpActivity.this)) {
				AppUtil.showToast(SignUpActivity.this, getResources().getString(R.string.not_connected), true);
				// Cancelling before execution skips doInBackground, and AsyncTask calls
				// onCancelled instead, which closes any dialog and clears currentTask.
				cancel(true);
			} else {
				if (isStepTwoDone && dialogEnabled) {
					confirmDialog.show();
				} else {
					// An existing loadingDialog is reused. Callbacks set it back to null after
					// dismissing so the next task builds a fresh one.
					if (loadingDialog == null) {
						loadingDialog = AppUtil.showProgressDialog(SignUpActivity.this, R.string.loading_title_label, R.string.loading_title_label, RequestAuthGrantTask.this);
						loadingDialog.setCanceledOnTouchOutside(false);
						loadingDialog.setCancelable(false);
						loadingDialog.show();
					}
				}
			}
		}
	}

	boolean isFirstRun;

	/** 
	 * Creates and registers the user, or registers the signed-in user.
	 */
	private final class RegisterUserTask extends AsyncTask<Void, Void, Object> {
		private UserFields userFields;
		private AccountFields accountFields;
		private String CARD_TEMPLATE_CODE;

		private RegisterUserTask() {
		}

		private Object registerUser() {
			try {
				if (!isCancelled()) {
					if (!isSignedIn) {
						AppUtil.sPxAPI.createAndRegister(
								SignUpActivity.this,
								userFields,
								accountFields,
								getCustomQuestions(),
								CARD_TEMPLATE_CODE
							);
					} else {
						AppUtil.sPxAPI.register(SignUpActivity.this,
								userFields,
								accountFields,
								getCustomQuestions()
							);
					}
				}
				// Success and a cancelled run both yield null; any failure is returned as the
				// exception itself for onPostExecute to classify.
				return null;
			} catch (Exception ex) {
				return ex;
			}
		}

		@Override protected final Object doInBackground(Void... params) {
			return registerUser();
		}

		@Override protected final void onCancelled() {
			super.onCancelled();
			if (isStepTwoDone && dialogEnabled) {
				confirmDialog.dismiss();
			} else {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
			}
			currentTask = null;

			restoreFormState();
		}

		@Override protected final void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (isStepTwoDone && dialogEnabled) {
				confirmDialog.dismiss();
			} else {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
			}
			if (result == null) {
				// Update cached information.
				AppUtil.sPxAPI.updateDefaultIdentity(SignUpActivity.this);
				GuestAuthenticationFields guestAuthFields = new GuestAuthenticationFields();
				guestAuthFields.setUsername(userFields.getUsername());
				// In the alternate flow the guest authenticates with the printed card number
				// instead of the password.
				if (isAlternateFlow) {
					guestAuthFields.setPrintedCardNumber(AppUtil.sPxAPI.getCardNumber());
					
				} else {
					guestAuthFields.setPassword(userFields.getPassword());
					
				}
				 Resources resources = getResources();
				 
				// Replaced on every successful registration, discarding any previously saved form
				// state.
				savedState = new Bundle();
				
				if (resources.getBoolean(R.bool.is_third_party_sso_enabled))
				{
					
					// Each model's URL is stored with PROGRESS status before any ThirdPartySsoTask
					// starts. The logged-in URL is preferred, falling back to the non-logged one
					// when it is empty.
					if(!MultiThirdPartApiDataHandler.GetInstance().getMultiThirdPartySSOModelsRemoveDeplicateAndNull().isEmpty())
					{
					
						for(MultiThirdPartySSOModel model:MultiThirdPartApiDataHandler.GetInstance().getMultiThirdPartySSOModelsRemoveDeplicateAndNull())
						{
							String url = "";
							if(!TextUtils.isEmpty(model.getLoggedUrl()))
							{
								url = model.getLoggedUrl();
							}
							else
							{
								url = model.getNonLoggedUrl();
							}
							MultiThirdPartApiDataHandler.GetInstance().putMultiThirdPartyApi(model.getClientId(), model.getClientSecret(),url,MultiThirdPartApiStatus.PROGRESS);
						}
						
						// This loop reads getMultiThirdPartySSOModels, not the de-duplicated list
						// above, and always passes the logged-in URL.
						for(MultiThirdPartySSOModel model:MultiThirdPartApiDataHandler.GetInstance().getMultiThirdPartySSOModels())
						{
							new ThirdPartySsoTask(model.getClientId(), model.getClientSecret(), model.getLoggedUrl()).execute();
						}
					}
				}
				if (resources.getBoolean(R.bool.is_olo_configuration_enabled) && AppUtil.validateOloUrl(SignUpActivity.this,false, getResources().getBoolean(R.bool.is_olo_configuration_enabled),getResources().getString(R.string.olo_loggedin_url), getResources().getString(R.string.olo_non_loggedin_url), getResources().getString(R.string.olo_redirect_uri), getResources().getString(R.string.olo_sso_client_id)))
				{
						// A follow-up task is chained only while currentTask is still set;
						// otherwise the form is restored and no grant is requested.
						if(currentTask != null)
						{
							String clientId = getResources().getString(R.string.olo_sso_client_id);
							String clientSecret = getResources().getString(R.string.olo_sso_client_secret);
							currentTask = new RequestAuthGrantTask(clientId, clientSecret, true).execute();
						}
						else
						{
							restoreFormState();
						}
				}
				if (resources.getBoolean(R.bool.is_sso_configured)) {
					if(currentTask != null)
					{
						currentTask = new SsoGrantTask(AppUtil.sPxAPI, guestAuthFields).execute();
					}
					else
					{
						 restoreFormState();
					}
				}

				if (resources.getBoolean(R.bool.is_third_party_sso_enabled)) {
					
					startThirdPartySso();
				}
				
				
				if (resources.getBoolean(R.bool.is_olo_configuration_enabled) && AppUtil.validateOloUrl(SignUpActivity.this,true, getResources().getBoolean(R.bool.is_olo_configuration_enabled),getResources().getString(R.string.olo_loggedin_url), getResources().getString(R.string.olo_non_loggedin_url), getResources().getString(R.string.olo_redirect_uri), getResources().getString(R.string.olo_sso_client_id)))
				{
					startThirdPartySso();
				}
					
				
				// Navigation away from sign-up happens only when OLO configuration is disabled.
				// New users go to Welcome and this screen finishes; signed-in users go to Home or
				// Balance.
				if (!resources.getBoolean(R.bool.is_olo_configuration_enabled))
				{
					if (!isSignedIn) {
						Intent intent = new Intent(SignUpActivity.this, Welcome.class);
						startActivity(intent);
						finish();
					} else {
						if (resources.getBoolean(R.bool.is_home_screen_enabled)) {
							if ((!isOloEnabled) && (!isEditing)) {
								Intent homeActivity = new Intent(SignUpActivity.this, Home.class);
								startActivity(homeActivity);
							}  else {
								// Started by action name. The extras ask the home screen to clear
								// its adapter and store countdown state.
								Intent homeActivity = new Intent(getPackageName()+ ".HomeActivity");
								homeActivity.putExtra("IsNeedToClearAdapterObject", true);
								homeActivity.putExtra("clearStoreInfoCountDown", true);
								startActivity(homeActivity);
							} 
						} else {
							Intent balanceActivity = new Intent(SignUpActivity.this, Balance.class);
							startActivity(balanceActivity);
						}
					}
				}
				// Success returns here, so restoreFormState is not called on this path.
				return;
			} else if (result instanceof PxUniquenessException) {
				PxUniquenessException originalException = (PxUniquenessException) result;
				String fieldName = originalException.getField();
				if (!TextUtils.isEmpty(fieldName)) {
					// enrollOptionOne is checked by substring. A field named in it is shown on
					// page 1, and any other field on page 2, before the error toast.
					if (enrollOptionOne.contains(fieldName)) {
						
						showPage("1");
					} else {
						
						showPage("2");
					}
					fieldName = originalException.getField();
					AppUtil.showToast(SignUpActivity.this,AppUtil.registerFormatUniquenessError(SignUpActivity.this,fieldName),false);
				}
				
				currentTask = null;
				restoreFormState();
				return;
			} else if (result instanceof PxInvalidInputsException) {
				PxInvalidInputsException originalException = (PxInvalidInputsException) result;
				// Errors are shown per field; the page is not switched as it is for uniqueness
				// errors.
				showFieldErrors(originalException.getErrorsByField());
				currentTask = null;
				restoreFormState();
				return;
			} else if (result instanceof Exception) {
				Exception ex = (Exception)result;
				String errorString = AppUtil.mapError(SignUpActivity.this,ex.getMessage());
				AppUtil.showToast(SignUpActivity.this,errorString,false);
				currentTask = null;
				restoreFormState();
			}
			currentTask = null;
			restoreFormState();
		}

		@Override protected final void onPreExecute() {
			super.onPreExecute();
			if (!AppUtil.isConnected(SignUpActivity.this)) {
				AppUtil.showToast(SignUpActivity.this, getResources().getString(
						R.string.not_connected), true);
				cancel(true);
			} else {
				// Read on the UI thread before the background work starts. It decides between
				// createAndRegister (new user) and register (signed-in user).
				isSignedIn = AppUtil.sPxAPI != null && AppUtil.sPxAPI.isSignedIn();
				if (isStepTwoDone && dialogEnabled) {
					confirmDialog.show();
				} else {
					if (loadingDialog == null) {
						loadingDialog = AppUtil.showProgressDialog(SignUpActivity.this,
								R.string.loading_title_label,
								R.string.loading_title_label,
								RegisterUserTask.this);
						loadingDialog.setCanceledOnTouchOutside(false);
						loadingDialog.setCancelable(false);
						loadingDialog.show();
					}
				}
				userFields = buildUserFields();
				accountFields = getAccountFields();
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SignUpActivity.this);
				String serverPreference = sharedPreferences.getString("server_key", getString(R.string.server_selection_default));
				String[] cardTemplateCodes = getResources().getStringArray(R.array.card_template_code);
				String[] serverUrls = getResources().getStringArray(R.array.server_url);
				// card_template_code and server_url are parallel arrays indexed by server; only
				// the first three entries are consulted. If the stored preference matches none of
				// them, CARD_TEMPLATE_CODE stays null.
				if(serverPreference.equals(serverUrls[0])){
					CARD_TEMPLATE_CODE = cardTemplateCodes[0];
				}else if(serverPreference.equals(serverUrls[1])){
					CARD_TEMPLATE_CODE = cardTemplateCodes[1];
				}else if(serverPreference.equals(serverUrls[2])){
					CARD_TEMPLATE_CODE = cardTemplateCodes[2];
				}
			}
		}
	}

	/**
	 * Looks up the stores near the given Customer/User Location.
	 */
	private final class LocationLookupTask extends AsyncTask<Location, Void, Object> {
		List<Store> stores = null;
		private final Location userLocation;
		private String STORE_GROUP_CODE;

		public LocationLookupTask(Location userLocation) {
			this.userLocation = userLocation;
		}

		private Object nearbyStores() {
			try {
				stores = AppUtil.sPxAPI.nearbyLocations(SignUpActivity.this,userLocation.getLatitude(),
						userLocation.getLongitude(), nearbyLatitudeRadius,
						nearbyRadiusLimit, locationProvider);
			} catch (Exception ex) {
				return ex;
			}
			return stores;
		}

		@Override protected final Object doInBackground(Location... args) {
			return nearbyStores();
		}

		@Override protected final void onPostExecute(Object result) {
			super.onPostExecute(result);
			// A failed lookup is ignored. stores keeps its previous value and onStoresLoaded is
			// not called.
			if (result instanceof Exception) {
				return;
			} else if (result != null && result instanceof List<?>) {
				SignUpActivity.this.stores = (List<Store>)result;
			} else {
				SignUpActivity.this.stores = null;
			}
			onStoresLoaded();
		}

		/**
		 * This task shows no dialog and does not touch currentTask.
		 */
		@Override protected final void onPreExecute() {
			super.onPreExecute();
			if (!AppUtil.isConnected(SignUpActivity.this)) {
				AppUtil.showToast(SignUpActivity.this, getResources().getString(
						R.string.not_connected), true);
				cancel(true);
			} else {
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SignUpActivity.this);
				String serverPreference = sharedPreferences.getString("server_key", getString(R.string.server_selection_default));
				String[] favoriteStoreGroupCodes = getResources().getStringArray(R.array.favorite_store_group_code);
				String[] serverUrls = getResources().getStringArray(R.array.server_url);
				// A single entry of "999" in favorite_store_group_code turns store lookup off, so
				// the task cancels itself. Otherwise the group code is chosen by the same server
				// index as the card template.
				if(favoriteStoreGroupCodes.length == 1){
					if(favoriteStoreGroupCodes[0].equals("999")){
						cancel(true);
					}
				}else{
					if(serverPreference.equals(serverUrls[0])){
						STORE_GROUP_CODE = favoriteStoreGroupCodes[0];
					}else if(serverPreference.equals(serverUrls[1])){
						STORE_GROUP_CODE = favoriteStoreGroupCodes[1];
					}else if(serverPreference.equals(serverUrls[2])){
						STORE_GROUP_CODE = favoriteStoreGroupCodes[2];
					}
				}
			}
		}
	}

	/**
	 * Retrieves the Enrollment Configuration for the selected server's card template.
	 */
	private final class EnrollmentConfigTask extends AsyncTask<Void, Void, Object> {
		private String CARD_TEMPLATE_CODE;

		private EnrollmentConfigTask() {
		}

		private Object enrollmentConfig() {
			try {
				return AppUtil.sPxAPI.getEnrollmentConfig(SignUpActivity.this,
						CARD_TEMPLATE_CODE);
			} catch (Exception ex) {
				return ex;
			}
		}

		@Override protected final Object doInBackground(Void... args) {
			return enrollmentConfig();
		}

		@Override protected final void onCancelled() {
			super.onCancelled();
			if (isStepTwoDone && dialogEnabled) {
				confirmDialog.dismiss();
			} else {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
			}
			currentTask = null;

			restoreFormState();
		}

		@Override protected final void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (isStepTwoDone && dialogEnabled) {
				confirmDialog.dismiss();
			} else {
				try {
					// Dismissing a dialog whose window is already gone throws
					// IllegalArgumentException, so destroyed activities are skipped and the
					// exception is caught.
					if (loadingDialog != null && !isDestroyed()) {
						loadingDialog.dismiss();
						loadingDialog = null;
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
			// The exception text is shown as is, not mapped through AppUtil.mapError as
			// registration errors are.
			if (result instanceof Exception) {
				AppUtil.showToast(SignUpActivity.this, result.toString(), true);
			} else {
				// A result that is not an EnrollmentConfig clears the cached config.
				// onEnrollmentConfigLoaded still runs, so the form can react to a missing config.
				if (result != null && result instanceof EnrollmentConfig) {
					enrollmentConfig = (EnrollmentConfig)result;
				} else {
					enrollmentConfig = null;
				}
				onEnrollmentConfigLoaded();
				checkScrollable();
			}
			currentTask = null;
			restoreFormState();
		}

		@Override protected final void onPreExecute() {
			super.onPreExecute();
			if (!AppUtil.isConnected(SignUpActivity.this)) {
				AppUtil.showToast(SignUpActivity.this, getResources().getString(R.string.not_connected), true);
				cancel(true);
			} else {
				if (isStepTwoDone && dialogEnabled) {
					confirmDialog.show();
				} else {
					if (loadingDialog == null) {
						loadingDialog = AppUtil.showProgressDialog(SignUpActivity.this,
								R.string.loading_title_label,
								R.string.loading_title_label,
								EnrollmentConfigTask.this);
						loadingDialog.setCanceledOnTouchOutside(false);
						loadingDialog.setCancelable(false);
						loadingDialog.show();
					}
				}
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SignUpActivity.this);
				String serverPreference = sharedPreferences.getString("server_key", getString(R.string.server_selection_default));
				String[] cardTemplateCodes = getResources().getStringArray(R.array.card_template_code);
				String[] serverUrls = getResources().getStringArray(R.array.server_url);
				if(serverPreference.equals(serverUrls[0])){
					CARD_TEMPLATE_CODE = cardTemplateCodes[0];
				}else if(serverPreference.equals(serverUrls[1])){
					CARD_TEMPLATE_CODE = cardTemplateCodes[1];
				}else if(serverPreference.equals(serverUrls[2])){
					CARD_TEMPLATE_CODE = cardTemplateCodes[2];
				}
			}
		}
	}

	/**
	 * Retrieves the stores of the store group configured for the selected server.
	 */
	private final class FallbackLookupTask extends AsyncTask<Void, Void, Object> {
		private String STORE_GROUP_CODE;

		private FallbackLookupTask() {
		}

		private Object stores() {
			try {
				return AppUtil.sPxAPI.getStoresByStoreGroup(SignUpActivity.this,
						STORE_GROUP_CODE);
			} catch (Exception ex) {
				return ex;
			}
		}

		@Override protected final Object doInBackground(Void... args) {
			return stores();
		}

		/**
		 * No dialog is shown by this task, so cancelling only clears currentTask and restores the
		 * form.
		 */
		@Override protected final void onCancelled() {
			super.onCancelled();
			currentTask = null;
			restoreFormState();
		}

		@Override protected final void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (result instanceof Exception) {
				AppUtil.showToast(SignUpActivity.this, result.toString(), true);
			} else {
				if (result != null && result instanceof List<?>) {
					SignUpActivity.this.stores = (List<Store>)result;
				} else {
					SignUpActivity.this.stores = null;
				}
				onStoresLoaded();
			}
			currentTask = null;
			restoreFormState();
		}

		@Override protected final void onPreExecute() {
			super.onPreExecute();
			if (!AppUtil.isConnected(SignUpActivity.this)) {
				AppUtil.showToast(SignUpActivity.this, getResources().getString(
						R.string.not_connected), true);
				cancel(true);
			} else {
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SignUpActivity.this);
				String serverPreference = sharedPreferences.getString("server_key", getString(R.string.server_selection_default));
				String[] favoriteStoreGroupCodes = getResources().getStringArray(R.array.favorite_store_group_code);
				String[] serverUrls = getResources().getStringArray(R.array.server_url);
				// Same rule as LocationLookupTask: a lone "999" disables the lookup; otherwise the
				// index of the matching server URL selects the store group.
				if(favoriteStoreGroupCodes.length == 1){
					if(favoriteStoreGroupCodes[0].equals("999")){
						cancel(true);
					}
				}else{
					if(serverPreference.equals(serverUrls[0])){
						STORE_GROUP_CODE = favoriteStoreGroupCodes[0];
					}else if(serverPreference.equals(serverUrls[1])){
						STORE_GROUP_CODE = favoriteStoreGroupCodes[1];
					}else if(serverPreference.equals(serverUrls[2])){
						STORE_GROUP_CODE = favoriteStoreGroupCodes[2];
					}
				}
			}
		}
	}

	boolean isStepTwoDone;
	Dialog confirmDialog;

	String[] fieldErrors2 = new String[4];
	boolean fieldFocused=false;
	Spinner  salutationSpinner, birthMonthSpinner2;
	WebView webView;
	ImageView logoImage2;

	boolean dataLoaded= false;

	/**
	 * When set, the guest authentication uses the printed card number instead of the password.
	 */
	private boolean isAlternateFlow = false;

}
