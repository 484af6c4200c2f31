package com.jalvivio.client.android.util;

import android.content.Context;
import com.jalvivio.client.android.api.AccountInformation;
import com.jalvivio.client.android.api.AuthenticationMethod;
import com.jalvivio.client.android.api.CheckinReply;
import com.jalvivio.client.android.api.GuestAuthenticationFields;
import com.jalvivio.client.android.api.JalvivioAPI;
import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.api.SurveyAnswers;
import com.jalvivio.client.android.api.exception.PxAlreadyCheckedInException;
import com.jalvivio.client.android.api.exception.PxException;
import com.jalvivio.client.android.api.exception.PxInsufficientAuthInfoException;
import com.jalvivio.client.android.api.exception.PxInsufficientTokenScopeException;
import com.jalvivio.client.android.api.exception.PxInvalidInputsException;
import com.jalvivio.client.android.api.exception.PxInvalidTokenException;
import com.jalvivio.client.android.database.CheckinShortCardNumber;
import com.jalvivio.client.android.database.PxDatabase;
import com.jalvivio.client.android.json.AuthenticationMethodJSON;
import com.jalvivio.client.android.json.CheckinReplyJSON;
import com.jalvivio.client.android.json.GuestAuthenticationFieldsJSON;
import com.jalvivio.client.android.json.JSONUtil;
import com.jalvivio.client.android.json.SurveyAnswersJSON;
import com.jalvivio.client.android.json.TokenInfoJSON;
import com.jalvivio.client.android.rest.RestClient;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements JalvivioAPI over RestClient and PxDatabase, keeping the configured endpoint and
 * credentials plus the token state of the signed-in guest.
 */
public class JalvivioAPIImpl implements JalvivioAPI
{
	private final String url;
	private final String version;
	private final String clientId;
	private final String clientSecret;
	private final String merchantId;
	private final String scope;

	/**
	 * tokenInfo is the current token; firstTokenInfo is what updateTokenInfo restores it to. Both
	 * are cleared before a refresh-token sign-in stores new ones.
	 */
	private TokenInfo tokenInfo;
	private TokenInfo firstTokenInfo;
	/**
	 * Set to null before every refresh-token request in this class.
	 */
	private Date tokenDate;

	/**
	 * Uses the fieldset grant with the caller's client id, secret and scope instead of the
	 * instance ones. The returned token is not kept in this instance; only its refresh token is
	 * persisted.
	 */
	@Override
	public TokenInfo signInSSO(Context context, String cardTemplate, GuestAuthenticationFields guestAuthenticationFields, String clientId, String clientSecret, String scope)
		throws IOException, PxException, PxInvalidTokenException, PxInsufficientTokenScopeException, PxInsufficientAuthInfoException, PxInvalidInputsException
	{
		JSONObject data = null;
		try
		{
			JSONObject jo = new JSONObject();
            jo.putOpt("authentication", "anonymous");
            jo.putOpt("grant_type", "http://jalvivio.com/oauth/fieldset");
            jo.putOpt("client_id", clientId);
            jo.putOpt("client_secret", clientSecret);
            jo.putOpt("merchantId", this.merchantId);
            jo.putOpt("scope", scope);
            jo.putOpt("cardTemplateCode", cardTemplate);
            jo.putOpt("fields", GuestAuthenticationFieldsJSON.toJSON(guestAuthenticationFields));
            data = RestClient.requestGuestToken(context, this.url, this.version, jo.toString());

			String error = JSONUtil.optString(data, "error");
			if (error != null)
			{
				// The server asks for more fields. The methods it suggests travel in the
				// exception; if tryMethods is absent the list is empty.
				if (error.equals("insufficient_information_to_authenticate"))
				{
					List<AuthenticationMethod> tryMethods = new ArrayList<AuthenticationMethod>();
					JSONArray tryMethodsJSON = data.optJSONArray("tryMethods");
					if (tryMethodsJSON != null)
					{
						for (int i = 0; i < tryMethodsJSON.length(); i++)
							tryMethods.add(AuthenticationMethodJSON.fromJSON(tryMethodsJSON.getJSONObject(i)));
                    }

                    throw new PxInsufficientAuthInfoException(tryMethods);
				}
				else if (error.equals("invalid_request"))
				{
					// Builds a map from field name to that field's messages so the caller can mark
					// each input.
					Map<String, List<String>> errorsByField = new HashMap<String, List<String>>();
					JSONObject errorsByFieldJSON = data.optJSONObject("errorsByField");
					JSONArray names = errorsByFieldJSON.names();
					for (int i = 0; i < names.length(); i++)
					{
						String name = names.getString(i);
						List<String> errors;
						errorsByField.put(name, errors = new ArrayList<String>());
						JSONArray errorsJSON = errorsByFieldJSON.getJSONArray(name);
						for (int j = 0; j < errorsJSON.length(); j++)
							errors.add(errorsJSON.getString(j));
					}

					throw new PxInvalidInputsException(errorsByField);
				}
				else
					throw new PxException(error, data.toString());
			}
            TokenInfo ti = TokenInfoJSON.fromJSON(data);
            // Stored by printed card number so ssoAccessToken can later find the refresh token for
            // that card.
            new PxDatabase(context).setSingleSsoRefreshToken(ti.getPrintedCardNumber(),ti.getRefreshToken());
            return ti;
		}
		catch (JSONException e)
		{
			// Malformed JSON is reported as PxException, with the reply body when one arrived.
			throw new PxException(e.getMessage(), (data != null ? data.toString() : null));
		}
	}

	@Override
    public AccountInformation signInWithExistingCard(Context context, String cardNumber)
    	throws PxException, IOException, PxInvalidTokenException, PxInsufficientTokenScopeException
    {
		// Order matters: the token must be fresh before the account fetch, and updateIdentity
		// needs that account to record the registered flag.
		refreshAccessToken(context, cardNumber);

		AccountInformation accountInformation = getAccountInformation(context);

		updateIdentity(context, accountInformation);

        updateDefaultIdentity(context);

		return accountInformation;
	}

    @Override
    public AccountInformation signInWithExistingCard(Context context, String refreshToken, boolean isNotificationBarPostBack)
            throws PxException, IOException, PxInvalidTokenException, PxInsufficientTokenScopeException
    {
        JSONObject data = null;
        // Cleared before the token request is sent.
        tokenDate = null;
        try
        {
            JSONObject jo = new JSONObject();
            jo.putOpt("authentication", "anonymous");
            jo.putOpt("grant_type", "refresh_token");
            jo.putOpt("client_id", this.clientId);
            jo.putOpt("client_secret", this.clientSecret);
            jo.putOpt("merchantId", this.merchantId);
            jo.putOpt("scope", this.scope);
            jo.putOpt("refresh_token", refreshToken);
            data = RestClient.requestGuestToken(context, this.url, this.version, jo.toString());

            String error = JSONUtil.optString(data, "error");
            if (error != null)
                throw new PxException(error, data.toString());

            // Both token slots are emptied so that only this reply's tokens are stored.
            this.tokenInfo = null;
            this.firstTokenInfo = null;
            storeTokens(data);
            // The identity is saved once with an unknown registered flag, then saved again below
            // once the account is fetched.
            updateIdentity(context, null);
        }
        catch (JSONException e)
        {
            throw new PxException(e.getMessage(), (data != null ? data.toString() : null));
        }

        AccountInformation accountInformation = getAccountInformation(context);

        updateIdentity(context, accountInformation);

        updateDefaultIdentity(context);

        return accountInformation;
    }

	@Override
	public String ssoAccessToken(Context context, String cardNumber,String clientId, String clientSecret)
		throws IOException, PxException, PxInvalidTokenException, PxInsufficientTokenScopeException
	{
		JSONObject data = null;
		PxDatabase db = new PxDatabase(context);
		// Without a stored SSO refresh token this fails at once, with no network call.
		String sso = db.getSingleSsoRefreshToken(cardNumber);
		if(sso == null)
	    {
	    	throw new PxException("SSO Refresh Token not found", null);
	    }
		tokenDate = null;
		try
		{
			JSONObject jo = new JSONObject();
            jo.putOpt("authentication", "anonymous");
            jo.putOpt("grant_type", "refresh_token");
            jo.putOpt("client_id", clientId);
            jo.putOpt("client_secret", clientSecret);
            jo.putOpt("merchantId", this.merchantId);
            // The scope is fixed here regardless of the instance scope.
            jo.putOpt("scope", "user_read account_read");
            jo.putOpt("refresh_token", sso);
            data = RestClient.requestGuestToken(context, this.url, this.version, jo.toString());

			String error = JSONUtil.optString(data, "error");
			if (error != null)
				throw new PxException(error, data.toString());

			TokenInfo tokenInfo = TokenInfoJSON.fromJSON(data);
			// The reply carries a new refresh token, which replaces the stored one so the next
			// call uses it. Only the access token is returned; this instance's tokens stay
			// unchanged.
			db.setSingleSsoRefreshToken(cardNumber, tokenInfo.getRefreshToken());
			return tokenInfo.getAccessToken();
		}
		catch (JSONException e)
		{
			throw new PxException(e.getMessage(), (data != null ? data.toString() : null));
		}
	}


	@Override
	public String ssoAccessTokenForLoginFinger(Context context, String cardNumber,String clientId, String clientSecret)
		throws IOException, PxException, PxInvalidTokenException, PxInsufficientTokenScopeException
	{
		JSONObject data = null;
		PxDatabase db = new PxDatabase(context);
		// Reads through the fingerprint-specific lookup, but writes the new refresh token through
		// the plain SSO setter.
		String sso = db.getSingleSsoRefreshTokenForFinger(cardNumber);
		if(sso == null)
	    {
	    	throw new PxException("SSO Refresh Token not found", null);
	    }
		tokenDate = null;
		try
		{
			JSONObject jo = new JSONObject();
            jo.putOpt("authentication", "anonymous");
            jo.putOpt("grant_type", "refresh_token");
            jo.putOpt("client_id", clientId);
            jo.putOpt("client_secret", clientSecret);
            jo.putOpt("merchantId", this.merchantId);
            jo.putOpt("scope", "user_read account_read");
            jo.putOpt("refresh_token", sso);
            data = RestClient.requestGuestToken(context, this.url, this.version, jo.toString());

			String error = JSONUtil.optString(data, "error");
			if (error != null)
				throw new PxException(error, data.toString());

			TokenInfo tokenInfo = TokenInfoJSON.fromJSON(data);
			db.setSingleSsoRefreshToken(cardNumber, tokenInfo.getRefreshToken());
			return tokenInfo.getAccessToken();
		}
		catch (JSONException e)
		{
			throw new PxException(e.getMessage(), (data != null ? data.toString() : null));
		}
	}

	@Override
    public CheckinReply storeCheckIn(Context context, Store store)
    	throws IOException, PxException, PxAlreadyCheckedInException, PxInvalidTokenException
    {
		JSONObject data = null;
		try
		{
			JSONObject jo = new JSONObject();
            jo.putOpt("authentication", "oauth");
			jo.putOpt("access_token", getAccessToken());
            jo.putOpt("client_id", this.clientId);
            jo.putOpt("client_secret", this.clientSecret);
            jo.putOpt("merchantId", this.merchantId);
            // storeCode is sent only when a store is given.
            if (store != null)
            	jo.putOpt("storeCode", store.getCode());
            jo.putOpt("username", getUsername());
            jo.putOpt("printedCardNumber", getCardNumber());
            // Local time with a numeric zone offset, e.g. "... 14:05:00 -0500".
            jo.putOpt("checkinTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z").format(new Date()));
			JSONObject account = new JSONObject();
            account.putOpt("printedCardNumber", getCardNumber());
			jo.putOpt("account", account);
			try
			{
				data = RestClient.postCheckin(context, url, version, jo.toString());
			}
			catch (PxInvalidTokenException e)
			{
				// One retry after refreshing the token; a second invalid-token error propagates to
				// the caller.
				try
				{
					refreshAccessToken(context, getCardNumber());
					jo.putOpt("access_token", getAccessToken());
					data = RestClient.postCheckin(context, url, version, jo.toString());
				}
				catch (PxInsufficientTokenScopeException se)
				{
					// Scope errors from the retry are reported as the original invalid-token
					// message.
					throw new PxException(e.getMessage(), null);
				}
			}
			catch (PxInsufficientTokenScopeException e)
			{
				throw new PxException(e.getMessage(), null);
			}

			if (!JSONUtil.optString(data, "result").equals("success"))
			{
				String errorCode = JSONUtil.optString(data, "errorCode");
				String errorMessage = JSONUtil.optString(data, "errorMessage");
				// For a repeat check-in the locally cached short code is returned, but only while
				// its closing time has not passed.
				if (errorCode.equalsIgnoreCase("checkin.already_checked_in"))
				{
					PxDatabase pdb = new PxDatabase(context);
					CheckinShortCardNumber checkin = (store != null ? pdb.getOneCheckinCode(getCardNumber(), store.getCode()) : null);
					String shortCardNumber = null;
					Date expirationTime = null;
					pdb.close();

					if(checkin!=null && !checkin.getClosingTime().before(new Date()))
					{
						shortCardNumber = checkin.getShortCardNumber();
						expirationTime = checkin.getClosingTime();
					}
					throw new PxAlreadyCheckedInException(errorMessage, shortCardNumber, expirationTime);
				}
				else
				{
					throw new PxException(errorMessage, data.toString());
				}
			}

			CheckinReply checkinReply = CheckinReplyJSON.fromJSON(data);

			// Caches the short code with a closing time taken from the server's expiration. If
			// that cannot be parsed it is 30 minutes from now, e.g. 12:00 gives 12:30.
			if(checkinReply.getShortCardNumber() != null)
			{
				PxDatabase pdb = new PxDatabase(context);
				Calendar cal = Calendar.getInstance();
				cal.setTime(new Date());
				cal.add(Calendar.MINUTE, 30);

				Date closingTime;
				try
				{
					closingTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z").parse(checkinReply.getExpirationTime());
				}
				catch (ParseException e)
				{
					closingTime = cal.getTime();
				}
				pdb.updateCheckinCode(getCardNumber(), checkinReply.getStoreCode(), checkinReply.getStoreName(), checkinReply.getShortCardNumber(), closingTime, store.getIsPayByMobileActive());
				pdb.close();
			}

			return checkinReply;
		}
		catch (JSONException e)
		{
			throw new PxException(e.getMessage(), (data != null ? data.toString() : null));
		}
	}

	/**
	 * Submits the items to be ordered for a checked-in card at a store.
	 * @return the server reply
	 */
	@Override
	public JSONObject submitItems(Context context, String accessToken, String printedCardNumber, String storeCode,
			JSONArray jItemsOrdered) throws IOException, PxException,
			PxInvalidTokenException, PxInsufficientTokenScopeException,
			PxInsufficientAuthInfoException, PxInvalidInputsException {
		// Built outside the try so the retry can reuse it with only the access token replaced.
		JSONObject o = new JSONObject();
		JSONObject data = null;
		try {
				o.put("authentication", "oauth");
				o.put("merchantId", merchantId);
				o.put("printedCardNumber", this.getCardNumber());
				o.put("client_id", this.getClientId());
				o.put("client_secret", this.clientSecret);
				o.put("shortCardNumber", printedCardNumber);
				o.put("storeCode", storeCode);
				o.put("itemCodes", jItemsOrdered);

				o.put("access_token", this.getAccessToken());

				data = RestClient.submitCatagoryItems(context, getUrl(), getVersion(), o.toString());
		}
		catch (PxInvalidTokenException e) {
				// Every failure here is only printed, so data can stay null when the checks below
				// run.
				e.printStackTrace();
				try {
					refreshAccessToken(context, this.getCardNumber());
					o.put("access_token", getAccessToken());

					data = RestClient.applyRewardsToCheck(context, getUrl(), getVersion(), o.toString());

				} catch (PxInsufficientTokenScopeException e1) {
					e1.printStackTrace();
				} catch (Exception e1) {
					e.printStackTrace();
				}
		}catch (PxInsufficientTokenScopeException se){
			se.printStackTrace();

		}catch(Exception ee){
			ee.printStackTrace();
		}

		// The server code is turned into a user-facing message. The checks run in order and a
		// later match overwrites an earlier one; an unmatched code is raised as is.
		String errorCode;
		if ((errorCode = JSONUtil.optString(data, "errorCode")) != null)
		{

			if(errorCode.contains("check_not_associated_with_checkin"))
			{
				errorCode = "We're sorry, we your check in not ready to be viewed. Please ask your server to enter your check-in code to Pay by Mobile";
			}
			if(errorCode.contains("no_items_ordered"))
			{
				errorCode = "We're sorry, your check is not ready to be viewed. Plese make sure you've checked in at the correct location.";
			}

			if(errorCode.contains("not_checked_in"))
			{
				errorCode = "We're sorry, your check is not ready to be viewed. Plese make sure you've checked in at the correct location.";
			}
			if(errorCode.contains("invalid_merchant"))
			{
				errorCode = "An error has occurred. Please ask your server for assistance.";
			}
			if(errorCode.contains("not_available_for_merchant"))
			{
				errorCode = "An error has occurred. Please ask your server for assistance.";
			}
			if(errorCode.contains("not_available_at_location"))
			{
				errorCode = "We're sorry, we your check in not ready to be viewed. Please ask your server to enter your check-in code to Pay by Mobile";
			}
			if(errorCode.contains("check_closed"))
			{
				errorCode = "We're sorry, we your check in not ready to be viewed. Please ask your server to enter your check-in code to Pay by Mobile.";
			}
			if(errorCode.contains("order_item_failed"))
			{
				errorCode = "Sorry! Your request couldn't be processed. Please ask your server for assistance.";

			}
			if(errorCode.contains("item_not_orderable"))
			{
				errorCode = "Sorry! Your request couldn't be processed. Please ask your server for assistance";

			}

			throw new PxException(errorCode, data.toString());
		}

		return data;
	}
	/**
	 * Used to submit survey.
	 * @return status
	 * @throws Exception
	 */
	@Override
	public JSONObject submitSurvey(Context context, String surveyCode, List<SurveyAnswers> obj_Answers) throws PxException, Exception {
		JSONObject data = new JSONObject();
		try	 {
			data = RestClient.submitSurvey(context, getUrl(), getVersion(), getAccessToken(), getClientId(), getClientSecret(), getMerchantId(), getUsername(), surveyCode, SurveyAnswersJSON.toJSON(obj_Answers));
			}
		catch (PxInvalidTokenException e) {
			// One retry with a refreshed token; a second invalid-token error propagates.
			refreshAccessToken(context, getCardNumber());
			data = RestClient.submitSurvey(context, getUrl(), getVersion(), getAccessToken(), getClientId(), getClientSecret(), getMerchantId(), getUsername(), surveyCode, SurveyAnswersJSON.toJSON(obj_Answers));
			}
		// A null reply is passed on as null rather than an error.
		if(data == null)
			return null;
		// getString throws JSONException when result is missing; any value other than "success"
		// raises the server's errorMessage.
		if (!data.getString("result").equals("success"))
			throw new PxException(data.optString("errorMessage"), data.toString());

		return data;
	}

	@Override
    public JSONObject transferBalances(Context context, String sourceRewardCode, String targetRewardCode)
		throws JSONException, PxException, IOException, PxInsufficientTokenScopeException
	{
		JSONObject data = null;
		try
		{
			data = RestClient.transferBalances(context, this.getUrl(), this.getVersion(), this.getClientId(), this.getClientSecret(), this.getAccessToken(), this.getMerchantId(), this.getCardNumber(), sourceRewardCode, targetRewardCode);
		}
		catch (PxInvalidTokenException e)
		{
			try
			{
				// One retry after refreshing the token. A second invalid-token error is only
				// printed, which leaves data null and the method returns null.
				refreshAccessToken(context, getCardNumber());
				data = RestClient.transferBalances(context, this.getUrl(), this.getVersion(), this.getClientId(), this.getClientSecret(), this.getAccessToken(), this.getMerchantId(), this.getCardNumber(), sourceRewardCode, targetRewardCode);
			}
			catch (PxInvalidTokenException e1)
			{
				e1.printStackTrace();
			}
		}
		// Null means no reply was obtained, not success.
		if(data == null)
			return null;
		if (!data.optString("result").equals("success"))
			throw new PxException(data.optString("errorMessage"), data.toString());

		return data;
	}

	@Override
    public JSONObject transferBalances(Context context, String sourceCardNumber, String targetCardNumber,String amountToTransfer)
		throws JSONException, PxException, IOException, PxInsufficientTokenScopeException
	{
		JSONObject data = null;
		try
		{
			data = RestClient.transferBalances(context, this.getUrl(), this.getVersion(), this.getClientId(), this.getClientSecret(), this.getAccessToken(), this.getMerchantId(), sourceCardNumber, targetCardNumber,amountToTransfer);
		}
		catch (PxInvalidTokenException e)
		{
			try
			{
				// The token is refreshed for the signed-in card, not for the source or target
				// card.
				refreshAccessToken(context, getCardNumber());
				data = RestClient.transferBalances(context, this.getUrl(), this.getVersion(), this.getClientId(), this.getClientSecret(), this.getAccessToken(), this.getMerchantId(), sourceCardNumber, targetCardNumber,amountToTransfer);
			}
			catch (PxInvalidTokenException e1)
			{
				e1.printStackTrace();
			}
		}
		if(data == null)
			return null;
		if (!data.optString("result").equals("success"))
			throw new PxException(data.optString("errorMessage"), data.toString());

		return data;
	}

    @Override
    public void updateDefaultIdentity(Context context)
    {
        PxDatabase db = new PxDatabase(context);
        // Marks the current card as the default identity.
        db.setDefaultIdentity(null, getCardNumber());
        db.close();
    }

    @Override
    public void updateFingerPrintAutheticate(
			Context context,String FingerprintType,String FingerPrintData)
	{
		PxDatabase db = new PxDatabase(context);
		// Saves the fingerprint data and type against the current card.
		db.updateFingerprintRefreshToken(FingerPrintData,FingerprintType,getCardNumber());
		db.close();
	}

    @Override
	public void updateIdentity(Context context, AccountInformation accountInformation)
	{
		// The registered flag is null when no account information is available yet.
		saveIdentity(context, (accountInformation == null ? null : Boolean.valueOf(accountInformation.isRegistered())));
	}

	@Override
    public void updateMessages(Context context, String postingSource, int count)
    {
        PxDatabase db = new PxDatabase(context);
        db.updateMessages(postingSource, count, getCardNumber());
        db.close();
    }

	@Override
	public void updateTokenInfo()
	{
		// Restores the first token if one was kept; otherwise the current token is left unchanged.
		if (this.firstTokenInfo != null)
			this.tokenInfo = this.firstTokenInfo;
	}

	/**
	 * Orders check-in codes by closing time, earliest first. If either closing time is null the
	 * two count as equal.
	 */
	public class ListComparator implements Comparator<CheckinShortCardNumber>
	{

		@Override
		public int compare(CheckinShortCardNumber arg0,	CheckinShortCardNumber arg1)
		{
		   if(arg0.getClosingTime() != null && arg1.getClosingTime() != null)
		   {
		      Date date1 = arg0.getClosingTime();
		      Date date2 = arg1.getClosingTime();
		      if (date1.compareTo(date2) < 0)
		            return -1;
		        else if (date1.compareTo(date2) > 0)
		            return 1;

		      return 0;
		   }
		   return 0;
		}

	}
}
