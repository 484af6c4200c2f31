package com.jalvivio.client.android.util;

import android.content.Context;
import android.net.Uri;
import com.jalvivio.client.android.api.AccountInformation;
import com.jalvivio.client.android.api.Address;
import com.jalvivio.client.android.api.AuthenticationMethod;
import com.jalvivio.client.android.api.AutoRechargeStatus;
import com.jalvivio.client.android.api.Check;
import com.jalvivio.client.android.api.Contact;
import com.jalvivio.client.android.api.EnrollmentConfig;
import com.jalvivio.client.android.api.ExternalAccount;
import com.jalvivio.client.android.api.GuestAuthenticationFields;
import com.jalvivio.client.android.api.JalvivioAPI;
import com.jalvivio.client.android.api.RewardItemConfig;
import com.jalvivio.client.android.api.exception.PxException;
import com.jalvivio.client.android.api.exception.PxInsufficientAuthInfoException;
import com.jalvivio.client.android.api.exception.PxInsufficientTokenScopeException;
import com.jalvivio.client.android.api.exception.PxInvalidInputsException;
import com.jalvivio.client.android.api.exception.PxInvalidTokenException;
import com.jalvivio.client.android.database.DefaultIdentity;
import com.jalvivio.client.android.database.MessageCode;
import com.jalvivio.client.android.database.PxDatabase;
import com.jalvivio.client.android.json.AccountInformationJSON;
import com.jalvivio.client.android.json.AuthenticationMethodJSON;
import com.jalvivio.client.android.json.AutoRechargeStatusJSON;
import com.jalvivio.client.android.json.EnrollmentConfigJSON;
import com.jalvivio.client.android.json.ExternalAccountJSON;
import com.jalvivio.client.android.json.GuestAuthenticationFieldsJSON;
import com.jalvivio.client.android.json.JSONUtil;
import com.jalvivio.client.android.json.OpenCheckJSON;
import com.jalvivio.client.android.json.TokenInfoJSON;
import com.jalvivio.client.android.rest.RestClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for the Jalvivio REST calls. Account calls take the card number and access token from
 * tokenInfo, so they are sent as null while no token is held.
 */
public class JalvivioAPIImpl implements JalvivioAPI{
	private final String url, version, merchantId, clientId, clientSecret;
	private TokenInfo tokenInfo;
	private Date tokenDate;
	
	//Returns the authentication key for the integration application.
	public String getClientId() {
		return clientId;
	}
	//Returns the authentication secret for the integration application.
	public String getClientSecret() {
		return clientSecret;
	}	

	//Returns the expected lifetime of the present access token.
	public Long getExpiresIn() {
		// Null until a token is held, so callers must handle a missing lifetime.
		if(tokenInfo != null){
			return tokenInfo.getExpiresIn();
		}
		return null;
	}

	//Returns the printed card number of the present access token.
	@Override
	public String getCardNumber() {
		if(tokenInfo != null){
			return tokenInfo.getPrintedCardNumber();
		}
		return null;
	}
	
	public String getAccessToken(){
		if(tokenInfo != null){
			return tokenInfo.getAccessToken();
		}
		return null;
	}

	/**
	 * Returns the new token without storing it on this object. The clientId argument overrides the
	 * field of the same name in the request; merchantId always comes from the field.
	 */
	@Override
	public TokenInfo generateAccessToken(Context context, 
										String cardTemplateCode, 
										GuestAuthenticationFields fields, 
										String clientId,
										String clientSecret,
										String scope) 
		throws IOException, PxException, PxInvalidTokenException, PxInsufficientTokenScopeException, PxInsufficientAuthInfoException, PxInvalidInputsException {
	
		JSONObject json = new JSONObject();
		JSONObject response = null;
		try {
			json.putOpt("authentication", "anonymous");
			json.putOpt("grant_type", "http://jalvivio.com/oauth/fieldset");
			json.putOpt("client_id", clientId);
			json.putOpt("merchantId", merchantId);
			json.putOpt("scope", scope);
			json.putOpt("cardTemplateCode", cardTemplateCode);
			json.putOpt("fields", GuestAuthenticationFieldsJSON.toJSON(fields));
			response = RestClient.requestGuestToken(context, url, version, json.toString());
			String error = JSONUtil.optString(response, "error");
			// Each server error code maps to its own exception type, so callers can react to each
			// case differently.
			if (error != null) {
				if(error.equals("insufficient_information_to_authenticate")){
					List<AuthenticationMethod> tryMethods = new ArrayList<AuthenticationMethod>();
					final JSONArray tryMethodsArray = response.optJSONArray("tryMethods");
					// A missing tryMethods array still raises the exception, with an empty list of
					// methods.
					if(tryMethodsArray != null){
						for(int i=0; i<tryMethodsArray.length(); i++){
							final AuthenticationMethod method = AuthenticationMethodJSON.fromJSON(tryMethodsArray.getJSONObject(i));
							tryMethods.add(method);
						}
					}
					PxInsufficientAuthInfoException ex = new PxInsufficientAuthInfoException(tryMethods);
					throw ex;
				} else if(error.equals("invalid_request")) {
					// Builds a map from field name to that field's messages, e.g. {"email":
					// ["required"]} from errorsByField.
					final Map<String, List<String>> invalidInputs = new HashMap<String, List<String>>();
					final JSONObject invalidInputMap = response.optJSONObject("errorsByField");
					final JSONArray arr = invalidInputMap.names();
					for(int i=0; i<arr.length(); i++){
						String key = arr.getString(i);
						List<String> errs = new ArrayList<String>();
						invalidInputs.put(key, errs);
						final JSONArray errsInput = invalidInputMap.getJSONArray(key);
						for(int j=0; j<errsInput.length(); j++){
							errs.add(errsInput.getString(j));
						}
					}
					PxInvalidInputsException ex = new PxInvalidInputsException(invalidInputs);
					throw ex;
				} else {
					throw new PxException(error, response.toString());
				}
			}
		
			TokenInfo tokenInfo = TokenInfoJSON.fromJSON(response);
			return tokenInfo;
		} catch (JSONException e){
			// Includes the raw response when one arrived, so parse failures can be traced to the
			// server reply.
			throw new PxException( e.getMessage(), response != null ? response.toString() : null);
		}
	}
	
	@Override
	public AccountInformation getAccountInformation(Context context)
			throws IOException, PxException, PxInvalidTokenException {
		
		AccountInformation accountInfo = null;
		JSONObject jsonObject = null;
		try{
			jsonObject = RestClient.getAccountInformation(context, getUrl(), getVersion(), getMerchantId(), getCardNumber(), getAccessToken(), getClientId(), getClientSecret());
			accountInfo = AccountInformationJSON.fromJSON(jsonObject);
		} catch (PxInvalidTokenException e){
			try{
				refreshAccessToken(context, getCardNumber());
				//Retry
				jsonObject = RestClient.getAccountInformation(context, getUrl(), getVersion(), getMerchantId(), getCardNumber(), getAccessToken(), getClientId(), getClientSecret());
				accountInfo = AccountInformationJSON.fromJSON(jsonObject);
			}catch ( PxInsufficientTokenScopeException exception){
				throw new PxException(e.getMessage(), null);
			} catch (JSONException exception){
				throw new PxException(exception.getMessage(), jsonObject.toString());
			}
		} catch ( PxInsufficientTokenScopeException e){
			throw new PxException(e.getMessage(), null);
		} catch (JSONException e){
			throw new PxException(e.getMessage(), jsonObject.toString());
		}
		
		String result = JSONUtil.optString(jsonObject, "result");
		if (result != null && result.equalsIgnoreCase("success")) {			
		} else {
			try
			{
				String errormessage = JSONUtil.optString(jsonObject, "errorMessage");
				if (errormessage != null && !errormessage.equalsIgnoreCase("null")) {
					throw new PxException(errormessage, jsonObject.toString());
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
			
		}
		
		// Stores whether the tier label marks the account as unregistered ("UNREG'D"). This is
		// skipped when the label is null.
		if(accountInfo.getTierLabel() != null){
			saveTierLabel(context,accountInfo.getTierLabel().contains("UNREG'D"));
		}

		return accountInfo;
	}
	
	@Override
	public AccountInformation getAccountInformationWithCardAuth(Context context,String registrationCode, String cardNumber)
			throws IOException, PxException, PxInvalidTokenException {
		
		AccountInformation accountInfo = null;
		JSONObject jsonObject = null;
		try{
			// This variant authenticates with the card number and registration code instead of the
			// stored access token.
			jsonObject = RestClient.getAccountInformationWithCardAuth(context, getUrl(), getVersion(), getMerchantId(), cardNumber, registrationCode);
			accountInfo = AccountInformationJSON.fromJSON(jsonObject);
		} catch (PxInvalidTokenException e){
			try{
				refreshAccessToken(context, getCardNumber());
				//Retry
				jsonObject = RestClient.getAccountInformationWithCardAuth(context, getUrl(), getVersion(), getMerchantId(), cardNumber, registrationCode);
				accountInfo = AccountInformationJSON.fromJSON(jsonObject);
			}catch ( PxInsufficientTokenScopeException exception){
				throw new PxException(e.getMessage(), null);
			} catch (JSONException exception){
				throw new PxException(exception.getMessage(), jsonObject.toString());
			}
		} catch ( PxInsufficientTokenScopeException e){
			throw new PxException(e.getMessage(), null);
		} catch (JSONException e){
			throw new PxException(e.getMessage(), jsonObject.toString());
		}
		
		String result = JSONUtil.optString(jsonObject, "result");
		// A missing result counts as failure. errorMessage may be null in the thrown exception.
		if (result == null || !result.equalsIgnoreCase("success")) {
			String errormessage = JSONUtil.optString(jsonObject, "errorMessage");
			throw new PxException(errormessage, jsonObject.toString());
		}
		
		return accountInfo;
	}

	@Override
	public AccountInformation getAccountInformationFTG(Context context, String accessToken, String registrationCode)
			throws IOException, PxException, PxInvalidTokenException {

		AccountInformation accountInfo = null;
		JSONObject jsonObject = null;
		try{
			// The first attempt uses the caller's access token. The retry uses the stored token
			// after refreshing it.
			jsonObject = RestClient.getAccountInformationFTG(context, getUrl(), getVersion(), getMerchantId(), getCardNumber(), accessToken, getClientId(), getClientSecret(), registrationCode);
			accountInfo = AccountInformationJSON.fromJSON(jsonObject);
		} catch (PxInvalidTokenException e){
			new StringBuilder("PxInvalidTokenException").append(e);
			try{
				refreshAccessToken(context, getCardNumber());				
				jsonObject = RestClient.getAccountInformationFTG(context, getUrl(), getVersion(), getMerchantId(), getCardNumber(), getAccessToken(), getClientId(), getClientSecret(), registrationCode);
				accountInfo = AccountInformationJSON.fromJSON(jsonObject);
			}catch ( PxInsufficientTokenScopeException exception){
				throw new PxException(e.getMessage(), null);
			}catch (JSONException exception){
				throw new PxException(exception.getMessage(), jsonObject.toString());
			}
		} catch ( PxInsufficientTokenScopeException e){
			throw new PxException(e.getMessage(), null);
		} catch (JSONException e){
			throw new PxException(e.getMessage(), jsonObject.toString());
		}

		String result = JSONUtil.optString(jsonObject, "result");
		if (result == null || !result.equalsIgnoreCase("success")) {
			String errormessage = JSONUtil.optString(jsonObject, "errorMessage");
			throw new PxException(errormessage, jsonObject.toString());
		}
		saveTierLabel(context,accountInfo.getTierLabel().contains("UNREG'D"));
		return accountInfo;
	}

	
	@Override
	public JSONObject getCompletedOrders(Context context) throws IOException, PxException{
	JSONObject jsonObject = null;
	try{
		// Returns the raw response JSON. A token-scope failure yields null instead of an
		// exception.
		return RestClient.getCompletedOrders(context, getUrl(), getVersion(), getMerchantId(), getCardNumber(), getClientId(), getClientSecret(), getAccessToken());
	} catch (PxInvalidTokenException e){
		try{
			// If the retry fails on scope, null is returned.
			refreshAccessToken(context, getCardNumber());
			//Retry
			jsonObject = RestClient.getCompletedOrders(context, getUrl(), getVersion(), getMerchantId(), getCardNumber(), getClientId(), getClientSecret(), getAccessToken());
		}catch (PxInsufficientTokenScopeException exception){
			exception.printStackTrace();
		} catch (Exception exception){
			throw new PxException(exception.getMessage(), null);
		}
		e.printStackTrace();
		return jsonObject;
	} catch (PxInsufficientTokenScopeException e){
		e.printStackTrace();
		return null;
	} 
	}
	
	@Override
	public Check getClosedCheckDetails(Context context, String check_id) throws IOException, PxException {
		JSONObject jsonObject = null;
		try{
			// A scope failure leaves jsonObject null.
			jsonObject = RestClient.getClosedCheckDetails(context, getUrl(), getVersion(), getMerchantId(), getCardNumber(), check_id, getClientId(), getClientSecret(), getAccessToken());
		} catch (PxInvalidTokenException e){
			try{
				refreshAccessToken(context, getCardNumber());
				//Retry
				jsonObject = RestClient.getClosedCheckDetails(context, getUrl(), getVersion(), getMerchantId(), getCardNumber(), check_id, getClientId(), getClientSecret(), getAccessToken());
			}catch (PxInsufficientTokenScopeException exception){
				exception.printStackTrace();
			} catch (Exception exception){
				throw new PxException(exception.getMessage(), null);
			}
			e.printStackTrace();
		} catch ( PxInsufficientTokenScopeException e){
			e.printStackTrace();
			jsonObject = null;
		}
		
		Check check = null;
		
		try{ 
			
			check = new Check();

			//Checking for Error in Response
			if(JSONUtil.optString(jsonObject, "result").equals("failure")){
				check = null;
			}else {
				check = OpenCheckJSON.fromJSON(jsonObject.getJSONObject("check"));
			}
			
		} 	catch (JSONException e) {
				e.printStackTrace();
			}
			
		return check;
	}

	
	/**
	 * Amounts are passed to the server unchanged as whole numbers. Only the result "success"
	 * returns the response; any other result throws with the server's errorMessage.
	 */
	@Override
	public JSONObject executeSaleForAccount(Context context, 
			String locationId, RewardItemConfig rewardItemConfig, 
			long grossAmount, long tipAmount, long taxAmount, 
			String cashierId, Contact contact, Address address) throws IOException, PxException, PxInvalidTokenException, PxInsufficientTokenScopeException, JSONException 
	{
		JSONObject jsonResponse = null;
		try 
		{
			jsonResponse = RestClient.executeSaleForAccount(context, getUrl(), getVersion(), getMerchantId(), getAccessToken(), getClientId(), getClientSecret(), getCardNumber(), rewardItemConfig, grossAmount, tipAmount, taxAmount, cashierId, contact, address);
		
		} catch (PxInvalidTokenException e) {
			// Refreshes once and retries. A second token or scope failure propagates to the
			// caller.
			refreshAccessToken(context, getCardNumber());
			jsonResponse  = RestClient.executeSaleForAccount(context, getUrl(), getVersion(), getMerchantId(), getAccessToken(), getClientId(), getClientSecret(), getCardNumber(), rewardItemConfig, grossAmount, tipAmount, taxAmount, cashierId, contact, address);
		}
		
		if(jsonResponse == null){
			return null;
		}
		
		if (!jsonResponse.optString("result").equals("success")) 
			throw new PxException(jsonResponse.optString("errorMessage"), jsonResponse.toString());
		else 
			return jsonResponse;	
		
	}

    @Override
	public AutoRechargeStatus getAutoRechargeStatus(Context context, String EntityId) throws IOException, PxException, PxInsufficientTokenScopeException, PxInvalidTokenException, JSONException {
		
		AutoRechargeStatus autoRechargeStatus = new AutoRechargeStatus();
		JSONObject jsonObject = new JSONObject();
		try
		{
		
			// EntityId is passed where the other overload passes the current card number.
			jsonObject = RestClient.getAutoRechargeStatus(context, getUrl(), getVersion(), EntityId, getAccessToken(), getMerchantId(), getClientId(), getClientSecret());
		}
		catch (PxInvalidTokenException e) 
		{
			refreshAccessToken(context, getCardNumber());
			//Retry
			jsonObject = RestClient.getAutoRechargeStatus(context, getUrl(), getVersion(), EntityId, getAccessToken(), getMerchantId(), getClientId(), getClientSecret());
		}
		
		if (jsonObject == null){
			return null;
		} else if (!jsonObject.getString("result").equals("success")) {
			throw new PxException(jsonObject.getString("errorMessage"), jsonObject.toString());
		}
				
		autoRechargeStatus = AutoRechargeStatusJSON.fromJSON(jsonObject);			
		return autoRechargeStatus;
	}

	@Override
	public AutoRechargeStatus getAutoRechargeStatus(Context context) throws IOException, PxException, PxInsufficientTokenScopeException, PxInvalidTokenException, JSONException {
		
		AutoRechargeStatus autoRechargeStatus = new AutoRechargeStatus();
		JSONObject jsonObject = new JSONObject();
		try
		{
		
			// Looks up the status of the current card.
			jsonObject = RestClient.getAutoRechargeStatus(context, getUrl(), getVersion(), getCardNumber(), getAccessToken(), getMerchantId(), getClientId(), getClientSecret());
		}
		catch (PxInvalidTokenException e) 
		{
			refreshAccessToken(context, getCardNumber());
			//Retry
			jsonObject = RestClient.getAutoRechargeStatus(context, getUrl(), getVersion(), getCardNumber(), getAccessToken(), getMerchantId(), getClientId(), getClientSecret());
		}
		
		if (jsonObject == null){
			return null;
		} else if (!jsonObject.getString("result").equals("success")) {
			throw new PxException(jsonObject.getString("errorMessage"), jsonObject.toString());
		}
				
		autoRechargeStatus = AutoRechargeStatusJSON.fromJSON(jsonObject);			
		return autoRechargeStatus;
	}
	
	
	@Override
	public EnrollmentConfig getEnrollmentConfig(Context context, String enrollmentCodeId) throws PxException{
		JSONObject jsonobject = null;
		try {
				// Needs no access token; only url, version and merchantId are sent with the code.
				jsonobject = RestClient.getEnrollConfig(context, url, version, merchantId, enrollmentCodeId);
		} catch (PxInvalidTokenException e) {
			try{
				refreshAccessToken(context, getCardNumber());
				jsonobject = RestClient.getEnrollConfig(context, url, version, merchantId, enrollmentCodeId);
				
			}catch (PxException exception){
				throw exception;
			} catch (PxInsufficientTokenScopeException exception){
				throw new PxException(exception.getMessage(),exception.getResponse() != null ? exception.getResponse() : null);
			}catch (Exception exception){
				throw new PxException(exception.getMessage(), null);
			}
		} catch (PxException e){
			throw e;
		} catch (IOException e) {
			throw new PxException(e.getMessage(),null);
		} catch (PxInsufficientTokenScopeException e) {
			throw new PxException(e.getMessage(), null);		
		}
		
		try {
			// A result other than "success" returns null, not an exception.
			if(jsonobject.getString("result").equals("success")) {
				try {
					JSONObject objectJSON = jsonobject.getJSONObject("config");
					return EnrollmentConfigJSON.fromJSON(objectJSON);
				}
				catch (JSONException e) {
					throw new PxException(e.getMessage(),jsonobject!= null ? jsonobject.toString() : null);
				}
			}
			else
				return null;
		}catch (JSONException e){
				throw new PxException(e.getMessage(), jsonobject != null ? jsonobject.toString() : null);
		}
	}
	
	@Override
	public List<MessageCode> getAllMessages(Context context){
		// Opens a database per call and closes it before returning. Messages are filtered by the
		// current card number.
		final PxDatabase database = new PxDatabase(context);
		final List<MessageCode> result = database.getAllMessageCodes(getCardNumber());
		database.close();
		return result;
	}
	
	@Override
	public int getDefaultCardIndex(Context context){
		final PxDatabase pxDatabase = new PxDatabase(context);
		int result = pxDatabase.getDefaultIdentityIndex();
		pxDatabase.close();
		return result;
	}
	
	@Override
	public String getDefaultCardNumber(Context context){
		
		final PxDatabase pxDatabase = new PxDatabase(context);
		String result = null;
		
		final DefaultIdentity identity = pxDatabase.getDefaultIdentity();
		// Null when no default identity is stored.
		if(identity != null){
			result = identity.cardNum;
		}
		
		return result;
	}
	
	@Override
	public String getCitySearch(Context context, String cityName, String auth_key){
		
		String content = "";
		
		// Uri.Builder percent-encodes the city name and key, so spaces and symbols survive in the
		// query string.
		Uri.Builder builder = new Uri.Builder();
		builder.appendQueryParameter("address", cityName);
		builder.appendQueryParameter("key", auth_key);
		Uri uri = builder.build();
		String query = uri.getEncodedQuery();
		
		// Google Geocoding API endpoint. The encoded query is appended directly after the "?".
		String url = "https://maps.googleapis.com/maps/api/geocode/json?";
		URL urlBuilder = null;
		
		try {
			urlBuilder = new URL(url + query);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		HttpsURLConnection connection = null;
		try {			
			connection = (HttpsURLConnection) urlBuilder.openConnection();
			connection.connect();
		    InputStream is = connection.getInputStream();
		    BufferedReader rd = new BufferedReader(new InputStreamReader(is));
		    StringBuffer sb = new StringBuffer();    
		    String line = null;
		    // Lines are joined without separators, which still leaves a valid JSON body.
		    while ((line = rd.readLine()) != null)
		    {
		         sb.append(line);
		    }
		    content = sb.toString();
		    StringBuilder st = new StringBuilder().append(content);
		    
		 }
		 catch(Exception e)
		 {
			 StringBuilder st = new StringBuilder().append(e.toString());
		     e.printStackTrace();
		 }
		 
		// Returns the empty string when the request or read fails.
		String finalString  = content;
		return finalString;
	 }
	
	@Override
	public void editExternalAccounts(Context context, String authenticationToken, String operation, List<ExternalAccount> externalAccounts) 
			throws PxException, PxInsufficientTokenScopeException, IOException, PxInvalidTokenException {
		
		toString();

		// Rejects any operation other than add, set or remove before building or sending a
		// request.
		if(!(operation.equals("add") || operation.equals("set") || operation.equals("remove"))){
			throw new PxException("Operation (" + operation + ") not one of {add, set, remove}", "editExternalAccounts call cancelled");
		}
		
		try {
			JSONObject json = new JSONObject();
			json.putOpt("authentication", "oauth");
			json.putOpt("access_token", getAccessToken());
			json.putOpt("client_id", clientId);
			json.putOpt("client_secret", clientSecret);
			// The token value itself is never sent. It only decides whether a "set" is limited to
			// this integration's client id.
			if(authenticationToken != null && operation.equals("set")){
				json.putOpt("constrainByIntegration", clientId);
			}
			json.putOpt("merchantId", merchantId);
			json.putOpt("operation", operation);
			json.putOpt("printedCardNumber", getCardNumber());
			JSONArray externalAccountsJSON = new JSONArray();
			for (ExternalAccount externalAccount : externalAccounts) {
				externalAccountsJSON.put(ExternalAccountJSON.toJSON(externalAccount));
			}
			json.putOpt("externalAccounts", externalAccountsJSON);
			// The server response is discarded, so success is only signalled by the absence of an
			// exception.
			RestClient.postEditExternalAccounts(context, url, version, json.toString()).toString();
		} catch (JSONException e) {
			throw new PxException(e.getMessage(), "".toString());
		}
	}
        
}
