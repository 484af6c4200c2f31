package com.jalvivio.client.android.util;

import android.content.Context;
import android.text.TextUtils;

import com.jalvivio.client.android.api.AccountFields;
import com.jalvivio.client.android.api.AccountInformation;
import com.jalvivio.client.android.api.AuthenticationMethod;
import com.jalvivio.client.android.api.Coordinates;
import com.jalvivio.client.android.api.GuestAuthenticationFields;
import com.jalvivio.client.android.api.PaymentMethod;
import com.jalvivio.client.android.api.JalvivioAPI;
import com.jalvivio.client.android.api.Region;
import com.jalvivio.client.android.api.ResetPasswordReply;
import com.jalvivio.client.android.api.UserFields;
import com.jalvivio.client.android.api.exception.PxException;
import com.jalvivio.client.android.api.exception.PxInsufficientAuthInfoException;
import com.jalvivio.client.android.api.exception.PxInsufficientTokenScopeException;
import com.jalvivio.client.android.api.exception.PxInvalidInputsException;
import com.jalvivio.client.android.api.exception.PxInvalidTokenException;
import com.jalvivio.client.android.api.exception.PxUniquenessException;
import com.jalvivio.client.android.database.PxDatabase;
import com.jalvivio.client.android.json.AuthenticationMethodJSON;
import com.jalvivio.client.android.json.GuestAuthenticationFieldsJSON;
import com.jalvivio.client.android.json.JSONUtil;
import com.jalvivio.client.android.json.PaymentMethodJSON;
import com.jalvivio.client.android.json.ResetPasswordReplyJSON;
import com.jalvivio.client.android.rest.RestClient;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements JalvivioAPI over RestClient with this merchant's client credentials. The current
 * token lives in tokenInfo. Most authenticated calls retry once after refreshing the token when
 * the server rejects it.
 */
public class JalvivioAPIImpl implements JalvivioAPI {
	
	private final String merchantId;
	private final String clientId;
	private final String clientSecret;
	private final String url;
	private TokenInfo tokenInfo;
	private final String version;
	private final String scope;
	private Date tokenDate;
	/**
	 * Only signIn changes this. The three-argument form clears it, and the four-argument form sets
	 * it to the current token only when the account is registered.
	 */
	private TokenInfo firstTokenInfo;

	@Override
	public String register(Context context, final UserFields userFields, 
			final AccountFields accountFields, final List<String> securityQuestions) 
			throws IOException, PxException, PxUniquenessException, PxInvalidInputsException, PxInvalidTokenException {		
		
		// Both register overloads pass false and null for the extra arguments. The second one also
		// forwards syncAccount.
		return registerAccount(context, false, userFields, accountFields, securityQuestions, null);
		
	}

	@Override
	public String register(Context context, final UserFields userFields, 
			final AccountFields accountFields, final List<String> securityQuestions, final boolean syncAccount) 
			throws IOException, PxException, PxUniquenessException, PxInvalidInputsException, PxInvalidTokenException {		
		
		return registerAccountAndSync(context, false, userFields, accountFields, securityQuestions, null, syncAccount);
		
	}

	@Override
	public JSONObject referral(Context context) throws PxException, PxInvalidInputsException {
		JSONObject request = new JSONObject();
		JSONObject reply = null;
		try {
			request.put("authentication", "oauth");
			request.put("merchantId", merchantId);
			request.put("client_id", clientId);
			request.put("client_secret", clientSecret);
			request.put("access_token", getAccessToken());
			request.put("printedCardNumber", getCardNumber());
			
			
		// One retry only: after a refresh, a second token rejection is wrapped in PxException by
		// the outer catch.
		try {
			reply =  RestClient.referral(context, url, version, request.toString());
			new StringBuilder("referral").append(reply);
		} catch (PxInvalidTokenException e) {
			refreshAccessToken(context, getCardNumber());
			reply =  RestClient.referral(context, url, version, request.toString());
		}
			
			//TODO Voy a tener que loopear aca para refreshar el Token?
			
		} catch (PxInsufficientTokenScopeException e) {
			// Every failure, including insufficient scope, reaches the caller as PxException with
			// the reply text when one exists.
			throw new PxException(e.getMessage(), reply != null ? reply.toString() : null);
		} catch (Exception e) {
			throw new PxException(e.getMessage(), reply != null ? reply.toString() : null);
		}
		
		// A null reply gets its own error so the result check below never reads a null object.
		if (reply == null) {
			throw new PxException("Server responded with null.", null);
		}
		
		String result = JSONUtil.optString(reply, "result");
		
		// The result is matched case-insensitively. Anything other than success or invalidInputs
		// becomes PxException carrying the server's errorMessage.
		if(!result.equalsIgnoreCase("success")) {
			if(result.equalsIgnoreCase("invalidInputs")) {
		
				// Builds field name to messages, e.g. {"errorsByField":{"email":["taken","too
				// long"]}} gives {email=[taken, too long]}.
				Map<String, List<String>> errors = new HashMap<String, List<String>>();
				
				JSONObject errorsJSON = reply.optJSONObject("errorsByField");
				JSONArray fieldNames = errorsJSON.names();
				
				try {
					for (int i=0; i < fieldNames.length(); i++) {
						List<String> errorsList = new ArrayList<String>();
						
						JSONArray fieldErrors = errorsJSON.getJSONArray(fieldNames.getString(i));
						
						for (int j=0; j < fieldErrors.length(); j++) {
							errorsList.add(fieldErrors.getString(j));
						}
						errors.put(fieldNames.getString(i), errorsList);
					}
					// Thrown inside the try, but only JSONException is caught below, so this
					// reaches the caller unchanged.
					throw new PxInvalidInputsException(errors);
				} catch (JSONException e) {
					throw new PxException(e.getMessage(), e.toString());
				}
		
			} else {
				String errorMessage = JSONUtil.optString(reply, "errorMessage");
				throw new PxException(errorMessage, reply.toString());
			}
		}
		
		return reply;
	}
	
	@Override
	public String regionEvent(Context context, final String regionName, final Coordinates coord, final String printedCardNumber, 
			final Region region, final String event) 
			throws IOException, PxException, PxInvalidTokenException, PxInsufficientTokenScopeException {
		
		return sendRegionEvent(context, regionName, coord, printedCardNumber, region, event);
		
	}

	@Override
	public JSONObject requestAuthGrant(Context context, final String redirectUri,
			final String partnerClientId) throws PxException, Exception {
		JSONObject reply = null;
		
		try {
			// The grant request sends the current token's scope and the signed-in username.
			reply = RestClient.requestAuthGrant(context, url, version,
					merchantId, redirectUri, clientId, 
					clientSecret, getAccessToken(), 
					tokenInfo.getScope(), getUsername());
		} catch (PxInvalidTokenException e) {
			e.printStackTrace();
			
			try {
				refreshAccessToken(context, getCardNumber());
				reply = RestClient.requestAuthGrant(context, url, version,
						merchantId, redirectUri, clientId, 
						clientSecret, getAccessToken(), 
						tokenInfo.getScope(), getUsername());
			} catch (PxInsufficientTokenScopeException e1) {
				e1.printStackTrace();
			} catch (Exception e1) {
				e.printStackTrace();
			}
		} catch (PxInsufficientTokenScopeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// A reply without "result", or with any other value, is treated as failure.
		String result = JSONUtil.optString(reply, "result");
		
		if(result == null || !result.equalsIgnoreCase("success")) {
			String errorMessage = JSONUtil.optString(reply, "errorMessage");
			throw new PxException(errorMessage, reply.toString());
		}
		
		// Store the authorization grant in the database.
        PxDatabase database = new PxDatabase(context);
        database.setThirdPartyRefreshToken(this.getTokenInfo().getPrintedCardNumber(), 
        		reply.getString("authorizationGrant"));
		database.close();
		
		return reply;
	}

	@Override
	public JSONObject requestEmailReceipt(Context context, final String mobilePaymentCode, 
			final String email, final String deliveryMethod) throws IOException, PxException, PxInvalidTokenException {
		JSONObject reply = null;
		JSONObject request = new JSONObject();
				
		try {
			request.put("authentication", "oauth");
			request.put("merchantId", merchantId);
			request.put("printedCardNumber", getCardNumber());	
			request.put("client_id", getClientId());
			request.put("client_secret", clientSecret);
			request.put("mobilePaymentCode", mobilePaymentCode);
			request.put("email", email);
			request.put("deliveryMethod", deliveryMethod);
			request.put("access_token", getAccessToken());

			reply = RestClient.postEmailReceiptRequest(context, getUrl(), getVersion(), request.toString());
			
		} catch (PxInvalidTokenException e) {
			
			// Refreshes, then replaces access_token in the same request so the retry carries the
			// new token.
			try {
				refreshAccessToken(context, getCardNumber());
				request.put("access_token", getAccessToken());
				
				reply = RestClient.postEmailReceiptRequest(context, getUrl(), getVersion(), request.toString());
				
			} catch (PxInsufficientTokenScopeException e1) {
				throw new PxException(e.getMessage(), reply != null ? reply.toString() : null);
			} catch (Exception e1) {
				throw new PxException(e1.getMessage(), reply != null ? reply.toString() : null);
			} 
			e.printStackTrace();
		
		} catch (PxInsufficientTokenScopeException e) {
			// With insufficient scope nothing is rethrown, and the method returns null.
			e.printStackTrace();
		} catch (Exception e) {
			throw new PxException(e.getMessage(), reply != null ? reply.toString() : null);
		} 
		
		return reply;
	}
	
	@Override
	public ResetPasswordReply resetPassword(Context context, final String printedCardNumber, 
			final String username, final String email, final String passwordHintAnswer) 
			throws IOException, PxException, PxInvalidInputsException {
		
		JSONObject reply = null;		
		JSONObject request= new JSONObject();

		try {
			request.putOpt("authentication", "anonymous");
			request.putOpt("merchantId", merchantId);
			      
            // Only one identifier is sent, checked in order: card number, then username, then
            // email. If all are empty, the request has only merchantId.
            if(!TextUtils.isEmpty(printedCardNumber)) {
            	request.putOpt("printedCardNumber", printedCardNumber);
            }
            else if(!TextUtils.isEmpty(username)) { 
            	request.putOpt("username", username);
            }
            else if (!TextUtils.isEmpty(email)) {         
            	request.putOpt("email", email);
            }
            
            // The hint answer is optional. It is sent on a second attempt after a more_info reply.
            if(!TextUtils.isEmpty(passwordHintAnswer)) {
            	request.putOpt("passwordHintAnswer", passwordHintAnswer);
            }

            try {
            	reply = RestClient.requestResetPassword(context, url, version, request.toString());
            } catch (PxInvalidTokenException | PxInsufficientTokenScopeException e) {
				// The request failed; continue without a reply.
				reply = null;
			}
         
            
            String result = JSONUtil.optString(reply, "result");
    		
    		// "failure" produces a message of the form "errorCode: errorMessage", e.g. "12: not
    		// found".
    		if(result.equals("failure")) {
    			String errorCode = JSONUtil.optString(reply, "errorCode");
    			String errorMessage = JSONUtil.optString(reply, "errorMessage");
    			throw new PxException(errorCode + ": " + errorMessage, reply.toString());
    		}
    		else if(result.equals("more_info")) {
    			String passwordHintQuestion = JSONUtil.optString(reply, "passwordHintQuestion");
    			throw new PxException(passwordHintQuestion, reply.toString());
    		}
    		
    		ResetPasswordReply resetPasswordString = ResetPasswordReplyJSON.fromJSON(reply);
            return resetPasswordString;
            
        } catch(JSONException error) {
        	throw new PxException(error.getMessage(), 
        			reply != null ? reply.toString() : null);
        }
        
	}

	@Override
	public String returnAccountStatus() {
		return RestClient.getAccountStatus();
	}
	
	@Override
	public JSONObject savedrecharge(Context context, final Double amount, final PaymentMethod paymentMethod) 
			throws PxException, PxInvalidInputsException {
		JSONObject request = new JSONObject();
		JSONObject reply = null;
		try {
			request.put("authentication", "oauth");
			request.put("merchantId", merchantId);
			request.put("client_id", clientId);
			request.put("client_secret", clientSecret);
			request.put("access_token", getAccessToken());
			request.put("printedCardNumber", getCardNumber());
				// The amount goes in as given, and the payment method is serialized through
				// PaymentMethodJSON.
				request.put("amount", amount);
				request.put("paymentMethod", PaymentMethodJSON.toJSON(paymentMethod));
			
			reply = RestClient.recharge(context, url, version, request.toString());
			
		} catch (PxInvalidTokenException e) {
			// On a rejected token the request is resent once after a refresh. Any failure on that
			// retry is wrapped in PxException.
			try {
				refreshAccessToken(context, getCardNumber());
				reply = RestClient.recharge(context, url, version, request.toString());
			} catch (PxInsufficientTokenScopeException e1) {
				throw new PxException(e1.getMessage(), reply != null ? reply.toString() : null);
			} catch (Exception e1) {
				throw new PxException(e1.getMessage(), reply != null ? reply.toString() : null);
			}
		} catch (PxInsufficientTokenScopeException e) {
			throw new PxException(e.getMessage(), reply != null ? reply.toString() : null);
		} catch (Exception e) {
			throw new PxException(e.getMessage(), reply != null ? reply.toString() : null);
		}
		
		if (reply == null) {
			throw new PxException("Server responded with null.", null);
		}
		
		String result = JSONUtil.optString(reply, "result");
		
		// Same result handling as referral: invalidInputs becomes PxInvalidInputsException keyed
		// by field, and any other non-success becomes PxException.
		if(!result.equalsIgnoreCase("success")) {
			if(result.equalsIgnoreCase("invalidInputs")) {
		
				Map<String, List<String>> errors = new HashMap<String, List<String>>();
				
				JSONObject errorsJSON = reply.optJSONObject("errorsByField");
				JSONArray fieldNames = errorsJSON.names();
				
				try {
					for (int i=0; i < fieldNames.length(); i++) {
						List<String> errorsList = new ArrayList<String>();
						
						JSONArray fieldErrors = errorsJSON.getJSONArray(fieldNames.getString(i));
						
						for (int j=0; j < fieldErrors.length(); j++) {
							errorsList.add(fieldErrors.getString(j));
						}
						errors.put(fieldNames.getString(i), errorsList);
					}
					throw new PxInvalidInputsException(errors);
				} catch (JSONException e) {
					throw new PxException(e.getMessage(), e.toString());
				}
		
			} else {
				String errorMessage = JSONUtil.optString(reply, "errorMessage");
				throw new PxException(errorMessage, reply.toString());
			}
		}
		
		return reply;
		
	}

	@Override
	public String sendVerificationEmail(Context context, final String printedCardNumber) throws IOException, PxException, PxInvalidTokenException {
		JSONObject reply = null;
		
		try {
			JSONObject request = new JSONObject();
			
			request.putOpt("authentication", "oauth");
			request.putOpt("access_token", getAccessToken());
			request.putOpt("client_id", clientId);
			request.putOpt("client_secret", clientSecret);
			request.putOpt("merchantId", merchantId);
			// The printedCardNumber argument is sent in the "username" field.
			request.putOpt("username", printedCardNumber);
			
            reply = RestClient.sendVerificationEmail(context, url, version, request.toString());
		} catch (PxInvalidTokenException e) {
			
			// The request is rebuilt after the refresh so the retry carries the new access token.
			try {
				refreshAccessToken(context, getCardNumber());
				
				JSONObject request = new JSONObject();
				
				request.putOpt("authentication", "oauth");
				request.putOpt("access_token", getAccessToken());
				request.putOpt("client_id", clientId);
				request.putOpt("client_secret", clientSecret);
				request.putOpt("merchantId", merchantId);
				request.putOpt("username", printedCardNumber);
				
	            reply = RestClient.sendVerificationEmail(context, url, version, request.toString());
			} catch (PxInsufficientTokenScopeException e1) {
				throw new PxException(e1.getMessage(), reply != null ? reply.toString() : null);
			} catch (JSONException e1) {
				throw new PxException(e1.getMessage(), reply != null ? reply.toString() : null);
			}
		} catch (PxInsufficientTokenScopeException e) {
			throw new PxException(e.getMessage(), reply != null ? reply.toString() : null);
		} catch (JSONException e) {
			throw new PxException(e.getMessage(), reply != null ? reply.toString() : null);
		}
			
        // Success is judged only by a missing or empty errorMessage. The reply's "email" value is
        // then returned.
        String errorMessage = JSONUtil.optString(reply, "errorMessage");
	    		
	    if (errorMessage == null || errorMessage.isEmpty()) {
	    	return JSONUtil.optString(reply, "email");
	    }
	    else 
	    	throw new PxException(errorMessage, reply.toString());
		
	}

	@Override
	public void setMessageAsRead(Context context, final String id) {
		PxDatabase databaseHelper = new PxDatabase(context);
		// The read flag is updated for this message id under the current card number only.
		databaseHelper.updateReadAndUnread(id, getCardNumber());
		databaseHelper.close();
	}

	@Override
	public AccountInformation signIn(final Context context,
            final String cardTemplateCode,
            final GuestAuthenticationFields fields)
            throws IOException, PxException, PxInvalidTokenException, PxInsufficientTokenScopeException,
            PxInsufficientAuthInfoException, PxInvalidInputsException {
		
		// Cleared before the request, so it stays null even if sign-in fails.
		tokenDate = null;
		JSONObject reply = null;
        JSONObject request = new JSONObject();
        
        try {
        	request.putOpt("authentication", "anonymous");
            // Anonymous fieldset grant: the guest is identified by the given fields under
            // cardTemplateCode instead of a username and password.
            request.putOpt("grant_type", "http://jalvivio.com/oauth/fieldset");
            request.putOpt("client_id", clientId);
            request.putOpt("client_secret", clientSecret);
            request.putOpt("merchantId", merchantId);
            request.putOpt("scope", scope);
            request.putOpt("cardTemplateCode", cardTemplateCode);
            request.putOpt("fields",  GuestAuthenticationFieldsJSON.toJSON(fields));
            
            reply = RestClient.requestGuestToken(context, url, version, request.toString());
            
            String error = JSONUtil.optString(reply, "error");
            
            // The presence of "error" alone marks failure. The branches below map known error
            // codes to specific exceptions.
            if(error != null)
            {
            	if(error.equals("insufficient_information_to_authenticate"))
            	{
            		// The server lists the authentication methods that would work. A missing
            		// "tryMethods" gives an empty list, not null.
            		List<AuthenticationMethod> tryMethods = new ArrayList<AuthenticationMethod>();
            		JSONArray tryMethodsJSON = reply.optJSONArray("tryMethods");
            		
            		if(tryMethodsJSON != null)
            		{
	            		for(int i=0; i < tryMethodsJSON.length(); i++)
	            		{
	            			AuthenticationMethod tryMethod = AuthenticationMethodJSON.fromJSON(tryMethodsJSON.getJSONObject(i));
	    		    		tryMethods.add(tryMethod);
	            		}
            		}
            		
            		throw new PxInsufficientAuthInfoException(tryMethods);
            	}
            	else if(error.equals("invalid_request"))
            	{
            		// Each field name maps to its own message list, e.g.
            		// {"errorsByField":{"phone":["invalid"]}} gives {phone=[invalid]}.
            		Map<String, List<String>> errors = new HashMap<String, List<String>>();
            		
            		JSONObject errorsByField = reply.optJSONObject("errorsByField");
            		JSONArray fieldNames = errorsByField.names();
            		
            		for(int i=0; i < fieldNames.length(); i++)
            		{
            			String fieldName = fieldNames.getString(i);
            			
            			List<String> fieldErrors = new ArrayList<String>();
            			errors.put(fieldName, fieldErrors);
            			
            			JSONArray errorsByFieldArray = errorsByField.getJSONArray(fieldName);
            			
            			for(int j=0; j < errorsByFieldArray.length(); j++)
            				fieldErrors.add(errorsByFieldArray.getString(j));
            		}
            		
            		throw new PxInvalidInputsException(errors);
            	}
            	else
            		throw new PxException(error, reply.toString());
            }
            else
            {            	
            	// Both current and first tokens are cleared, so no token from an earlier session
            	// remains alongside the stored reply.
            	tokenInfo = null;
    			firstTokenInfo = null;
            	
            	// Tokens are stored before the account is fetched and the identity is updated.
            	storeTokens(reply);
            	AccountInformation account = getAccountInformation(context);
            	
            	// Identity and then default identity are always updated here. The four-argument
            	// overload makes this optional.
            	updateIdentity(context, account);
            	updateDefaultIdentity(context);
            	
            	return account;
            }
	    	
		} catch (JSONException e) {
			throw new PxException(e.getMessage(), reply != null ? reply.toString() : null);
		}
		
	}

	/**
	 * Same request and error mapping as the three-argument signIn, except for the differences
	 * noted in the success branch.
	 */
	@Override
	public AccountInformation signIn(Context context, String cardTemplateCode,
			GuestAuthenticationFields fields, boolean setDefaultIdentity)
			throws IOException, PxException, PxInvalidTokenException,
			PxInsufficientTokenScopeException,
			PxInsufficientAuthInfoException, PxInvalidInputsException {
		
		JSONObject reply = null;
        JSONObject request = new JSONObject();
        
        try {
        	request.putOpt("authentication", "anonymous");
            request.putOpt("grant_type", "http://jalvivio.com/oauth/fieldset");
            request.putOpt("client_id", clientId);
            request.putOpt("client_secret", clientSecret);
            request.putOpt("merchantId", merchantId);
            request.putOpt("scope", scope);
            request.putOpt("cardTemplateCode", cardTemplateCode);
            request.putOpt("fields",  GuestAuthenticationFieldsJSON.toJSON(fields));
            
            reply = RestClient.requestGuestToken(context, url, version, request.toString());
            
            String error = JSONUtil.optString(reply, "error");
            
            if(error != null)
            {
            	if(error.equals("insufficient_information_to_authenticate"))
            	{
            		List<AuthenticationMethod> tryMethods = new ArrayList<AuthenticationMethod>();
            		JSONArray tryMethodsJSON = reply.optJSONArray("tryMethods");
            		
            		if(tryMethodsJSON != null)
            		{
	            		for(int i=0; i < tryMethodsJSON.length(); i++)
	            		{
	            			AuthenticationMethod tryMethod = AuthenticationMethodJSON.fromJSON(tryMethodsJSON.getJSONObject(i));
	    		    		tryMethods.add(tryMethod);
	            		}
            		}
            		
            		throw new PxInsufficientAuthInfoException(tryMethods);
            	}
            	else if(error.equals("invalid_request"))
            	{
            		Map<String, List<String>> errors = new HashMap<String, List<String>>();
            		
            		JSONObject errorsByField = reply.optJSONObject("errorsByField");
            		JSONArray fieldNames = errorsByField.names();
            		
            		for(int i=0; i < fieldNames.length(); i++)
            		{
            			String fieldName = fieldNames.getString(i);
            			
            			List<String> fieldErrors = new ArrayList<String>();
            			errors.put(fieldName, fieldErrors);
            			
            			JSONArray errorsByFieldArray = errorsByField.getJSONArray(fieldName);
            			
            			for(int j=0; j < errorsByFieldArray.length(); j++)
            				fieldErrors.add(errorsByFieldArray.getString(j));
            		}
            		
            		throw new PxInvalidInputsException(errors);
            	}
            	else
            		throw new PxException(error, reply.toString());
            }
            else
            {
            	// Unlike the three-argument form, firstTokenInfo is kept here unless the new
            	// account is registered.
            	tokenInfo = null;
            	
            	storeTokens(reply);
            	
            	// Reset after storing the tokens, not before the request, so a failed sign-in
            	// leaves tokenDate as it was.
            	tokenDate = null;
            	AccountInformation account = getAccountInformation(context);
            	
            	// Only a registered account's token becomes firstTokenInfo. A guest token leaves
            	// the earlier value in place.
            	if(account.isRegistered()) {
        			firstTokenInfo = tokenInfo;
            	}
            	
            	// When false, the stored identity and default identity are left unchanged.
            	if (setDefaultIdentity) {
	            	updateIdentity(context, account);
	            	updateDefaultIdentity(context);
            	}
            	return account;
            }
		} catch (JSONException e) {
			throw new PxException(e.getMessage(), reply != null ? reply.toString() : null);
		}
		
	}
		
}
