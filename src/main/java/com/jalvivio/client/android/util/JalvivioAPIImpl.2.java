package com.jalvivio.client.android.util;

import android.content.Context;
import android.text.TextUtils;

import com.jalvivio.client.android.api.AccountFields;
import com.jalvivio.client.android.api.Address2;
import com.jalvivio.client.android.api.CheckinReply;
import com.jalvivio.client.android.api.PaymentMethod;
import com.jalvivio.client.android.api.JalvivioAPI;
import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.api.UserFields;
import com.jalvivio.client.android.api.exception.PxAlreadyCheckedInException;
import com.jalvivio.client.android.api.exception.PxException;
import com.jalvivio.client.android.api.exception.PxInsufficientTokenScopeException;
import com.jalvivio.client.android.api.exception.PxInvalidInputsException;
import com.jalvivio.client.android.api.exception.PxInvalidTokenException;
import com.jalvivio.client.android.api.exception.PxUniquenessException;
import com.jalvivio.client.android.database.Identity;
import com.jalvivio.client.android.database.PxDatabase;
import com.jalvivio.client.android.database.ShortCardNum;
import com.jalvivio.client.android.json.AccountFieldsJSON;
import com.jalvivio.client.android.json.Address2JSON;
import com.jalvivio.client.android.json.CheckinReplyJSON;
import com.jalvivio.client.android.json.JSONUtil;
import com.jalvivio.client.android.json.PaymentMethodJSON;
import com.jalvivio.client.android.json.UserFieldsJSON;
import com.jalvivio.client.android.rest.RestClient;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the API by building JSON request bodies that carry the merchant and client
 * credentials, posting them through RestClient, retrying once after a token refresh, and caching
 * check-in codes and identities in PxDatabase.
 */
public class JalvivioAPIImpl implements JalvivioAPI
{

	private final String				merchantId;

	private final String				clientId;

	private final String				clientSecret;

	private final String				url;

	private final String				version;

	private TokenInfo					tokenInfo;

	private Date						tokenDate;

	@Override
	public JSONObject addreferral(Context context, String username,
			List<String> emails, String message, String cardTemplateCode)
			throws PxException, PxInvalidInputsException
	{
		JSONObject jsonObject = new JSONObject();
		JSONArray emailsJSON = new JSONArray();
		// A null list is sent as an empty array.
		if (emails != null)
		{
			for (int i = 0; i < emails.size(); i++)
			{
				emailsJSON.put(emails.get(i));
			}
		}

		JSONObject outputJSON;
		try
		{
			jsonObject.put("authentication", "oauth");
			jsonObject.put("merchantId", merchantId);
			jsonObject.put("client_id", clientId);
			jsonObject.put("client_secret", this.clientSecret);
			jsonObject.put("access_token", this.getAccessToken());
			jsonObject.put("username", username);
			jsonObject.put("emails", emailsJSON);
			jsonObject.put("message", message);
			jsonObject.put("cardTemplateCode", cardTemplateCode);

			outputJSON = RestClient.addreferral(context, url, version,
					String.valueOf(jsonObject));
		}
		catch (PxInvalidTokenException e)
		{
			try
			{
				refreshAccessToken(context, getCardNumber());

				// put replaces the rejected token, so the retry resends the same body with only
				// access_token changed. A second token failure in the retry lands in the generic
				// catch and becomes a PxException.
				jsonObject.put("access_token", this.getAccessToken());

				outputJSON = RestClient.addreferral(context, url, version,
						jsonObject.toString());
			}
			catch (PxInsufficientTokenScopeException e1)
			{
				throw new PxException(e1.getMessage(), null);
			}
			catch (Exception e1)
			{
				throw new PxException(e1.getMessage(), null);
			}
		}
		catch (PxInsufficientTokenScopeException e)
		{
			throw new PxException(e.getMessage(), null);
		}
		catch (Exception e)
		{
			throw new PxException(e.getMessage(), null);
		}

		if (outputJSON == null)
		{
			throw new PxException("Server responded with null.", null);
		}

		String result = JSONUtil.optString(outputJSON, "result");
		// Compared case-insensitively. Any result other than success or invalidInputs throws with
		// the server's errorMessage.
		if (!result.equalsIgnoreCase("success"))
		{
			if (!result.equalsIgnoreCase("invalidInputs"))
			{
				throw new PxException(
						JSONUtil.optString(outputJSON, "errorMessage"),
						outputJSON.toString());
			}

			// Maps each field name to its messages, e.g. {"email":["taken","invalid"]} gives email
			// -> [taken, invalid].
			Map<String, List<String>> errorsByField = new HashMap<String, List<String>>();
			JSONObject errorsByFieldJSON = outputJSON
					.optJSONObject("errorsByField");
			JSONArray JSONNames = errorsByFieldJSON.names();
			try
			{
				for (int i = 0; i < JSONNames.length(); ++i)
				{
					List<String> errors = new ArrayList<String>();
					JSONArray errorArrayJSON = errorsByFieldJSON
							.getJSONArray(JSONNames.getString(i));
					for (int j = 0; j < errorArrayJSON.length(); ++j)
					{
						errors.add(errorArrayJSON.getString(j));
					}
					errorsByField.put(JSONNames.getString(i), errors);
				}
			}
			catch (JSONException e)
			{
				throw new PxException(e.getMessage(), e.toString());
			}
			throw new PxInvalidInputsException(errorsByField);
		}

		return outputJSON;
	}

	@Override
	public JSONObject applyRewardsToCheck(Context context, 
			String shortCardNumber, String storeCode, 
			int walletCode, double amount) 
			throws IOException, PxException {
		
        JSONObject jsonObject = new JSONObject();
        JSONObject outputJSON = null;
        try
        {
            jsonObject.put("authentication", "oauth");
            jsonObject.put("merchantId", merchantId);
            jsonObject.put("printedCardNumber", getCardNumber());
            jsonObject.put("client_id", this.getClientId());
            jsonObject.put("client_secret", this.clientSecret);
			jsonObject.put("shortCardNumber", shortCardNumber);
			jsonObject.put("storeCode", storeCode);
			jsonObject.put("walletCode", walletCode);
			jsonObject.put("amount", amount);
			jsonObject.put("access_token", this.getAccessToken());

			outputJSON = RestClient.applyRewardsToCheck(context,
					getUrl(),
					getVersion(),
					jsonObject.toString());
			
        }
        catch (PxInvalidTokenException e)
        {
        	e.printStackTrace();
			try
			{
				refreshAccessToken(context, getCardNumber());
				
				jsonObject.put("access_token", this.getAccessToken());
				
				outputJSON = RestClient.applyRewardsToCheck(context,
						getUrl(),
						getVersion(),
						jsonObject.toString());
				
			} catch (PxInsufficientTokenScopeException e1) {
	        	e1.printStackTrace();
			} catch (Exception e1) {
				e.printStackTrace();
			}
			
        }
        catch (PxInsufficientTokenScopeException e) {
        	e.printStackTrace();
		}
        catch (Exception e) {
        	e.printStackTrace();
		}

        return outputJSON;
	}
	
	@Override
	public JSONObject autoRechargeDisable(Context context, Boolean deleteSavedCard) 
			throws PxException {
		
		JSONObject outputJSON = null;
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("authentication", "oauth");
			jsonObject.put("merchantId", merchantId);
			jsonObject.put("client_id", clientId);
			jsonObject.put("client_secret", this.clientSecret);
			jsonObject.put("access_token", this.getAccessToken());
			jsonObject.put("printedCardNumber", this.getCardNumber());
			jsonObject.put("deleteSavedCard", deleteSavedCard);

			outputJSON = RestClient.autoRechargeDisable(context, url, version, jsonObject.toString());
		}
		catch (JSONException e)
		{
			throw new PxException(e.getMessage(), null);
		}
		catch (IOException e)
		{
			throw new PxException(e.getMessage(), null);
		}
		catch (PxInsufficientTokenScopeException e)
		{
			throw new PxException(e.getMessage(), null);
		}
		catch (PxInvalidTokenException e)
		{
			throw new PxException(e.getMessage(), null);
		}

		String result = JSONUtil.optString(outputJSON, "result");
		// A reply is rejected only when result is null or "failure". Any other value, including
		// unknown ones, is returned.
		if (result == null || result.equalsIgnoreCase("failure"))
		{
			String message = JSONUtil.optString(outputJSON, "errorMessage");
			throw new PxException(message, outputJSON.toString());
		}

		return outputJSON;
	}
	
	@Override
	public JSONObject autoRechargeEnabled(Context context, Double amount,
			Double threshold, PaymentMethod paymentMethod,
			Address2 address2) 
					throws PxException {
		
		JSONObject outputJSON = null;
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("authentication", "oauth");
			jsonObject.put("merchantId", merchantId);
			jsonObject.put("client_id", clientId);
			jsonObject.put("client_secret", this.clientSecret);
			jsonObject.put("access_token", this.getAccessToken());
			jsonObject.put("printedCardNumber", this.getCardNumber());
			jsonObject.put("threshold", threshold);
			jsonObject.put("amount", amount);
			jsonObject.put("paymentMethod", PaymentMethodJSON.toJSON(paymentMethod));
			jsonObject.put("address", Address2JSON.toJSON(address2));
			outputJSON = RestClient.autoRechargeEnable(context, this.url, version, jsonObject.toString());
		}
		catch (JSONException e)
		{
			throw new PxException(e.getMessage(), null);
		}
		catch (IOException e)
		{
			throw new PxException(e.getMessage(), null);
		}
		catch (PxInsufficientTokenScopeException e)
		{
			throw new PxException(e.getMessage(), null);
		}
		catch (PxInvalidTokenException e)
		{
			try
			{
				refreshAccessToken(context, getCardNumber());

				jsonObject.put("access_token", this.getAccessToken());

				outputJSON = RestClient.autoRechargeEnable(context, url, version, jsonObject.toString());
			}
			catch (Exception e1)
			{
				throw new PxException(e.getMessage(), null);
			}
		}

		return outputJSON;
	}

	@Override
	public CheckinReply checkIn(Context context,
			Store store) throws IOException,
			PxException, PxAlreadyCheckedInException,
			PxInvalidTokenException
	{
		JSONObject jsonObject = null;
		JSONObject outputJSON = null;
		try
		{
			jsonObject = new JSONObject();
			// putOpt skips null values, so a missing username or card number is left out rather
			// than sent as null.
			jsonObject.putOpt("authentication", "oauth");
			jsonObject.putOpt("access_token", this.getAccessToken());
			jsonObject.putOpt("client_id", clientId);
			jsonObject.putOpt("client_secret", this.clientSecret);
			jsonObject.putOpt("merchantId", merchantId);
			// storeCode is sent only for a non-null store whose toString is non-empty. Otherwise
			// the check-in goes out without a store.
			if (store != null
					&& !TextUtils.isEmpty(store.toString()))
			{
				jsonObject.putOpt("storeCode", store.getCode());
			}
			jsonObject.putOpt("username", this.getUsername());
			jsonObject.putOpt("printedCardNumber",
					this.getCardNumber());
			// Formatted in the device's default zone and locale. Z writes a numeric offset such as
			// -0500.
			jsonObject.putOpt("checkinTime",
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z").format(new Date()));

			JSONObject accountJSON = new JSONObject();
			accountJSON.putOpt("printedCardNumber",
					this.getCardNumber());
			jsonObject.putOpt("account", accountJSON);

			try
			{
				// If the token is rejected, it is refreshed once and the same body is posted
				// again. A second PxInvalidTokenException from the retry is not caught here and
				// reaches the caller, as the method declares.
				outputJSON = RestClient.postCheckin(context, this.url, version,
						jsonObject.toString());
			}
			catch (PxInvalidTokenException e)
			{
				try
				{
					refreshAccessToken(context, getCardNumber());

					jsonObject.putOpt("access_token",
							this.getAccessToken());

					outputJSON = RestClient.postCheckin(context, this.url,
							version, jsonObject.toString());

				}
				catch (PxInsufficientTokenScopeException e1)
				{
					throw new PxException(e.getMessage(), null);
				}
			}
			catch (PxInsufficientTokenScopeException e)
			{
				throw new PxException(e.getMessage(), null);
			}

			String result = JSONUtil.optString(outputJSON, "result");
			if (!result.equals("success"))
			{
				String errorCode = JSONUtil.optString(outputJSON,"errorCode");
				String errorMessage = JSONUtil.optString(outputJSON,"errorMessage");
				// Only this error code becomes PxAlreadyCheckedInException. Every other
				// non-success result is a plain PxException.
				if (errorCode.equalsIgnoreCase("checkin.already_checked_in"))
				{
					// If error is already checked in, try to send the 
					// existing short card number so the library can do 
					// the fancy already checked in stuff.
					PxDatabase db = new PxDatabase(context);
					// With no store, the cached code is looked up under the store code "corp".
					ShortCardNum shortCardNum = store != null
							? db.getShortCardNum(getCardNumber(), store.getCode())
							: db.getShortCardNum(getCardNumber(), "corp");
							
					db.close();

					PxAlreadyCheckedInException e = null;
					// A cached short code is reused only while it has not expired. before() is
					// strict, so a code expiring exactly now still counts.
					if (shortCardNum != null
							&& !shortCardNum.expirationTime.before(new Date()))
					{
						e = new PxAlreadyCheckedInException(
								errorMessage, shortCardNum.shortCardNum,
								shortCardNum.expirationTime);
					}
					else
					{
						e = new PxAlreadyCheckedInException(
								errorMessage, null, null);
					}

					throw e;
				}

				throw new PxException(errorMessage, outputJSON.toString());
			}

			CheckinReply checkinReply = CheckinReplyJSON.fromJSON(outputJSON);
			if (checkinReply.getShortCardNumber() != null) {
				
				PxDatabase db = new PxDatabase(context);					

				Calendar cal = Calendar.getInstance();
				cal.setTime(new Date());
				// Default expiration time to 30 min. from current time
				// (just in case format is not set properly)
				cal.add(Calendar.MINUTE, 30);
				
				Date expirationTime = null;
				try {
					// Must use the same pattern as checkinTime above. Only ParseException falls
					// back; other failures propagate.
					expirationTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z").parse(checkinReply.getExpirationTime());	
				}
				catch (ParseException e) {
					expirationTime = cal.getTime();
				}
				
				// Store Short Card number in DB
				db.setShortCardNum(getCardNumber(),
						checkinReply.getStoreCode(),
						checkinReply.getShortCardNumber(),
						expirationTime);

				// Pay-by-mobile is recorded as false when no store was given.
				db.updateCheckinCode(getCardNumber(), checkinReply.getStoreCode(), checkinReply.getStoreName(), checkinReply.getShortCardNumber(), expirationTime, store != null ? store.getIsPayByMobileActive() : Boolean.FALSE);

				// Close DB
				db.close();
				
			}

			return checkinReply;
		}
		catch (JSONException e)
		{
			throw new PxException(e.getMessage(), outputJSON != null ? outputJSON.toString() : null);
		}
	}

	@Override
	public String createAndEdit(Context context, UserFields userFields,
			AccountFields accountFields, List<String> enforceUniqueFields,
			String cardTemplateCode)
			throws IOException, PxException, PxUniquenessException,
			PxInvalidInputsException, PxInvalidTokenException
	{
		JSONObject jsonObject = null;
		JSONObject outputJSON = null;
		try
		{
			jsonObject = new JSONObject();

			// The first request carries no access_token. One is added only when the retry after a
			// token refresh runs.
			jsonObject.putOpt("authentication", "anonymous");
			jsonObject.putOpt("cardTemplateCode", cardTemplateCode);
			jsonObject.putOpt("client_id", clientId);
			jsonObject.putOpt("client_secret", clientSecret);
			jsonObject.putOpt("merchantId", merchantId);
			jsonObject.putOpt("setUserFields",
					UserFieldsJSON.toJSON(userFields));
			jsonObject.putOpt("setAccountFields",
					AccountFieldsJSON.toJSON(accountFields));

			JSONObject integrationIdentifier = new JSONObject();
			integrationIdentifier.putOpt("identifier", clientId);
			integrationIdentifier.putOpt("secret", clientSecret);
			jsonObject.putOpt("integrationIdentifier", integrationIdentifier);

			JSONArray fields = new JSONArray();
			if (enforceUniqueFields != null)
			{
				for (String field : enforceUniqueFields)
				{
					fields.put(field);
				}
			}
			// put, not putOpt, so enforceUniqueFields is always sent, as an empty array when the
			// list is null.
			jsonObject.put("enforceUniqueFields", fields);

			try
			{
				outputJSON = RestClient.createAndEdit(context, url, version,
						jsonObject.toString());
			}
			catch (PxInvalidTokenException e)
			{
				try
				{
					refreshAccessToken(context, getCardNumber());

					jsonObject.putOpt("access_token",
							getAccessToken());

					outputJSON = RestClient.createAndEdit(context, url, version,
							jsonObject.toString());

				}
				catch (PxInsufficientTokenScopeException e1)
				{
					throw new PxException(e.getMessage(), null);
				}
			}
			catch (PxInsufficientTokenScopeException e)
			{
				throw new PxException(e.getMessage(), null);
			}

			String result = JSONUtil.optString(outputJSON, "result");
			if (result == null)
			{
				String error = JSONUtil.optString(outputJSON, "error");
				throw new PxException(error, outputJSON.toString());
			}
			else if (result.equals("success") || result.equals("cardCreatedSuccess"))
			{
				// Retrieve oauth tokens
				JSONObject oauthTokens = outputJSON.optJSONObject("oauthTokens");
				// Reached only on a success result, since every other branch throws. The tokens
				// from the reply are stored before the identity is saved and made the default.
				storeTokens(oauthTokens);
				
				saveIdentity(context, true);

				updateDefaultIdentity(context);
			}
			else if (result.equals("uniquenessConflict"))
			{
				JSONArray fieldsJSON = outputJSON
						.getJSONArray("conflictingFields");
				// Only the first conflicting field is reported.
				throw new PxUniquenessException(fieldsJSON.getString(0));
			}
			else if (result.equals("invalidInputs"))
			{
				Map<String, List<String>> errorsByField = new HashMap<String, List<String>>();
				JSONObject errorsByFieldJSON = outputJSON
						.optJSONObject("errorsByField");
				JSONArray JSONNames = errorsByFieldJSON.names();
				for (int i = 0; i < JSONNames.length(); ++i)
				{
					String name = JSONNames.getString(i);

					List<String> errors = new ArrayList<String>();
					// The list goes into the map before it is filled. It is the same object, so
					// the messages added below still appear in it.
					errorsByField.put(name, errors);

					JSONArray errorArrayJSON = errorsByFieldJSON
							.getJSONArray(name);
					for (int j = 0; j < errorArrayJSON.length(); ++j)
					{
						String message = errorArrayJSON.getString(j);
						errors.add(message);
					}
				}
				throw new PxInvalidInputsException(errorsByField);
			}
			else
			{
				throw new PxException(
						outputJSON.optString("responseMessage"),
						outputJSON.toString());
			}

			// Runs only after the success branch; every other result has already thrown.
			this.getAccountInformation(context);

			return getCardNumber();
		}
		catch (JSONException e)
		{
			throw new PxException(e.getMessage(), outputJSON != null ? outputJSON.toString() : null);
		}
	}

	@Override
	public String createAndRegister(Context context, UserFields userFields,
			AccountFields accountFields, List<String> enforceUniqueFields,
			String cardTemplateCode)
			throws IOException, PxException, PxUniquenessException,
			PxInvalidInputsException, PxInvalidTokenException
	{
		// Delegates with true for the first flag. The overload below also passes syncNow.
		return registerAccount(context,
				true,
				userFields,
				accountFields,
				enforceUniqueFields,
				cardTemplateCode);
	}

	@Override
	public String createAndRegister(Context context, UserFields userFields,
			AccountFields accountFields, List<String> enforceUniqueFields,
			String cardTemplateCode, boolean syncNow)
			throws IOException, PxException, PxUniquenessException,
			PxInvalidInputsException, PxInvalidTokenException
	{
		return registerAccountAndSync(context,
				true,
				userFields,
				accountFields,
				enforceUniqueFields,
				cardTemplateCode,
				syncNow);
	}

	@Override
	public void deleteAllIdenties(Context context)
	{
		// The database is closed in finally, even when the deletion throws.
		PxDatabase db = new PxDatabase(context);

		try
		{
			db.deleteAllIdentities();

			// Clear OAuth token info
			this.tokenInfo = null;

		}
		finally
		{
			// Close DB
			db.close();
		}
	}

	@Override
	public void deleteCheckinCode(Context context,
			String storeCode)
	{
		PxDatabase db = new PxDatabase(context);

		try
		{
			// Deletes the check-in code only for the current card number and the given store.
			db.deleteCheckinCode(getCardNumber(), storeCode);
		}
		finally
		{
			// Close DB
			db.close();
		}

	}

	@Override
	public void deleteFingerprint(Context context,
			String printedCard)
	{
		PxDatabase db = new PxDatabase(context);

		try
		{
			db.deleteFingerprintCode(printedCard,
					getCardNumber());
		}
		finally
		{
			// Close DB
			db.close();
		}

	}

	@Override
	public void deleteIdentity(Context context)
	{
		PxDatabase db = new PxDatabase(context);

		try
		{
			// Keyed by the current username and card number. Nothing is deleted when no matching
			// identity exists.
			Identity identity = db.getIdentity(getUsername(), getCardNumber());

			if (identity != null)
			{
				db.deleteIdentity(identity);
			}
		}
		finally
		{
			// Close DB
			db.close();
		}
	}

	@Override
	public void deleteIdentity(Context context, String printedCardNumber)
	{
		PxDatabase db = new PxDatabase(context);

		try
		{
			// Uses the current username with the given card number, not the current one.
			Identity identity = db.getIdentity(getUsername(), printedCardNumber);

			if (identity != null)
			{
				db.deleteIdentity(identity);
			}
		}
		finally
		{
			// Close DB
			db.close();
		}
	}

	@Override
	public JSONObject deleteMessage(Context context, String cardNumber,
			long messageCode) throws PxException
	{
		JSONObject outputJSON = null;
		// Read once before the first request and read again after a refresh, so the retry sends
		// the new token.
		String accessToken = this.getAccessToken();
		try
		{
			outputJSON = RestClient.deleteMessage(context, this.url, version,
					merchantId, cardNumber, messageCode + "", accessToken,
					clientId, clientSecret);
		}
		catch (PxInvalidTokenException e)
		{
			try
			{
				refreshAccessToken(context, getCardNumber());

				accessToken = this.getAccessToken();

				outputJSON = RestClient.deleteMessage(context, this.url,
						version, merchantId, cardNumber, messageCode + "",
						accessToken, clientId, clientSecret);

			}
			catch (PxInsufficientTokenScopeException e1)
			{
				throw new PxException(e1.getMessage(), null);
			}
			catch (IOException e1)
			{
				throw new PxException(e1.getMessage(), null);
			}
			catch (PxInvalidTokenException e1)
			{
				throw new PxException(e1.getMessage(), null);
			}
		}
		catch (IOException e)
		{
			throw new PxException(e.getMessage(), null);
		}
		catch (PxInsufficientTokenScopeException e)
		{
			throw new PxException(e.getMessage(), null);
		}

		return outputJSON;
	}

	@Override
	public void deleteMessage(Context context, String savedCardToken)
	{
		PxDatabase db = new PxDatabase(context);

		try
		{
			db.deleteMessageCode(savedCardToken,
					getCardNumber());
		}
		finally
		{
			// Close DB
			db.close();
		}
	}

	@Override
	public JSONObject deleteSavedCreditCard(Context context, String cardNumber,
			String token) throws PxException
	{
		JSONObject outputJSON = null;
		try
		{
			// getAccessToken is called again in the retry, after the refresh, so the retry picks
			// up the new token.
			outputJSON = RestClient.deleteSavedCreditCard(context, this.url,
					version, merchantId, getCardNumber(), getAccessToken(),
					clientId, clientSecret, cardNumber, token);
		}
		catch (PxException e)
		{
			throw new PxException(e.getMessage(), null);
		}
		catch (IOException e)
		{
			throw new PxException(e.getMessage(), null);
		}
		catch (PxInsufficientTokenScopeException e)
		{
			throw new PxException(e.getMessage(), null);
		}
		catch (PxInvalidTokenException e)
		{
			try
			{
				refreshAccessToken(context, getCardNumber());

				outputJSON = RestClient.deleteSavedCreditCard(context,
						this.url, version, merchantId, getCardNumber(),
						getAccessToken(), clientId, clientSecret, cardNumber,
						token);
			}
			catch (Exception e1)
			{
				throw new PxException(e.getMessage(), null);
			}
		}

		String result = JSONUtil.optString(outputJSON, "result");
		// Same rule: only a null or "failure" result throws. Everything else is returned to the
		// caller.
		if (result == null || result.equalsIgnoreCase("failure"))
		{
			String message = JSONUtil.optString(outputJSON, "errorMessage");
			throw new PxException(message, outputJSON.toString());
		}

		return outputJSON;
	}

	@Override
	public void deleteShortCode(Context context,
			String storeOrShortCode)
	{
		PxDatabase db = new PxDatabase(context);

		try
		{
			// The in-memory token info is dropped along with the short code.
			db.deleteShortCode(storeOrShortCode);

			// Clear OAuth token info
			this.tokenInfo = null;

		}
		finally
		{
			// Close DB
			db.close();
		}
	}

	@Override
	public String editAccount(Context context, UserFields userFields,
			AccountFields accountFields, List<String> enforceUniqueFields)
			throws IOException, PxException, PxUniquenessException,
			PxInvalidInputsException, PxInvalidTokenException
	{
		return editAccountInternal(context,
				userFields,
				accountFields,
				enforceUniqueFields);
	}

}
