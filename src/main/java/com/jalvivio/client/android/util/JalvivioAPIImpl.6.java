package com.jalvivio.client.android.util;

import android.content.Context;
import com.jalvivio.client.android.api.Address2;
import com.jalvivio.client.android.api.PaymentMethod;
import com.jalvivio.client.android.api.JalvivioAPI;
import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.api.exception.PxException;
import com.jalvivio.client.android.api.exception.PxInsufficientTokenScopeException;
import com.jalvivio.client.android.api.exception.PxInvalidInputsException;
import com.jalvivio.client.android.api.exception.PxInvalidTokenException;
import com.jalvivio.client.android.database.PxDatabase;
import com.jalvivio.client.android.json.Address2JSON;
import com.jalvivio.client.android.json.JSONUtil;
import com.jalvivio.client.android.json.LocationJSON;
import com.jalvivio.client.android.json.PaymentMethodJSON;
import com.jalvivio.client.android.json.TokenInfoJSON;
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
 * JalvivioAPI over RestClient, using the merchant, client credentials, base url and version held
 * here; on an invalid token most calls refresh it and retry once, and checked failures reach the
 * caller as PxException.
 */
public class JalvivioAPIImpl implements JalvivioAPI {

	private final String clientId;
	private final String clientSecret;

	private final String url;
	private final String version;

	private final String merchantId;

	private Date tokenDate;

	@Override
	public List<Store> nearbyLocations(Context context, double latitude,
			double longitude, Double radius, Long limit, String sortBy)
			throws IOException, PxException {

		JSONObject jsonObject = null;
		List<Store> storeList = null;

		try {
			try {

				// On an invalid token the access token is refreshed once and the call repeated; a
				// second invalid token is not retried again.
				jsonObject = RestClient.getNearbyLocations(context, url,
						version, merchantId, latitude, longitude, radius,
						limit, sortBy);

			} catch (PxInvalidTokenException e) {
				try {
					refreshAccessToken(context, getCardNumber());

					jsonObject = RestClient.getNearbyLocations(context, url,
							version, merchantId, latitude, longitude, radius,
							limit, sortBy);

				} catch (PxException ex) {
					// Exceptions thrown inside this handler leave the inner try, so the sibling
					// catches below never see them; each handler converts on its own.
					throw ex;

				} catch (PxInsufficientTokenScopeException ex) {

					throw new PxException(
							ex.getMessage(),
							ex.getResponse() == null ? null : ex.getResponse());

				} catch (Exception ex) {

					throw new PxException(ex.getMessage(), null);
				}

			} catch (PxException e) {
				throw e;

			} catch (PxInsufficientTokenScopeException e) {

				throw new PxException(
						e.getMessage(),
						e.getResponse() == null ? null : e.getResponse());

			} catch (Exception e) {

				throw new PxException(e.getMessage(), null);
			}
			// A missing "locations" array and an empty one both give null, never an empty list;
			// callers must null-check.
			JSONArray jsonArray = jsonObject.optJSONArray("locations");
			if (jsonArray != null) {
				if (jsonArray.length() == 0)
					return null;
				storeList = new ArrayList<Store>();
				for (int i = 0; i < jsonArray.length(); i++) {
					storeList
							.add(LocationJSON.fromJSON(jsonArray
									.getJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			throw new PxException(e.getMessage(), jsonObject == null ? null
					: jsonObject.toString());
		}
		return storeList;
	}

	@Override
	public List<Store> nearbyLocationsForPostalCode(Context context,
			String postalCode, Double radius, Long limit, String sortBy)
			throws IOException, PxException {

		JSONObject jsonObject = null;
		List<Store> storeList = null;

		try {
			try {
				jsonObject = RestClient.getNearbyLocationsForPostalCode(
						context, url, version, merchantId, postalCode, radius,
						limit, sortBy);

				// Any occurrence of "invalid_postal_code" in the response text is treated as a bad
				// postal code and raised as PxException with the message "invalid".
				if (jsonObject.toString().contains("invalid_postal_code")) {
					throw new PxException("invalid", jsonObject.toString());
				}

			} catch (PxInvalidTokenException e) {
				try {
					refreshAccessToken(context, getCardNumber());

					jsonObject = RestClient.getNearbyLocationsForPostalCode(
							context, url, version, merchantId, postalCode,
							radius, limit, sortBy);

				} catch (PxException ex) {
					throw ex;

				} catch (PxInsufficientTokenScopeException ex) {

					throw new PxException(
							ex.getMessage(),
							ex.getResponse() == null ? null : ex.getResponse());

				} catch (Exception ex) {

					throw new PxException(ex.getMessage(), null);
				}

			} catch (PxException e) {
				throw e;

			} catch (PxInsufficientTokenScopeException e) {

				throw new PxException(
						e.getMessage(),
						e.getResponse() == null ? null : e.getResponse());

			} catch (Exception e) {

				throw new PxException(e.getMessage(), null);
			}
			// As in nearbyLocations, no "locations" gives null and an empty array also gives null.
			JSONArray jsonArray = jsonObject.optJSONArray("locations");
			if (jsonArray != null) {
				if (jsonArray.length() == 0)
					return null;
				storeList = new ArrayList<Store>();
				for (int i = 0; i < jsonArray.length(); i++) {
					storeList
							.add(LocationJSON.fromJSON(jsonArray
									.getJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			throw new PxException(e.getMessage(), jsonObject == null ? null
					: jsonObject.toString());
		}
		return storeList;
	}

	@Override
	public String oloSSOAccessToken(Context context, String olo_client_id,
			String olo_client_secret, String redirectURI, String ctc)
			throws PxException, IOException,
			PxInvalidTokenException, PxInsufficientTokenScopeException {

		PxDatabase db = new PxDatabase(context);
		String refreshToken = db.getThirdPartyRefreshToken(getTokenInfo()
				.getPrintedCardNumber());

		if (refreshToken == null) {
			refreshToken = db.getThirdPartyRefreshToken(getTokenInfo()
					.getPrintedCardNumber());

			this.toString();
		}

		JSONObject jsonObject = null;

		tokenDate = null;

		try {

			JSONObject jsonObjectRequest = new JSONObject();
			jsonObjectRequest.putOpt("authentication", "anonymous");
			jsonObjectRequest.putOpt("grant_type", "authorization_code");
			// The client_id carries merchant and ctc inline, e.g. "abc" with merchant "42" and ctc
			// "x" gives "abc;mid=42;ctc=x".
			String cid = olo_client_id + ";mid=" + merchantId + ";ctc=" + ctc;
			jsonObjectRequest.putOpt("client_id", cid);
			jsonObjectRequest.putOpt("client_secret", olo_client_secret);
			jsonObjectRequest.putOpt("merchantId", merchantId);
			jsonObjectRequest.putOpt("scope",
					"user_read user_write account_read account_write");
			// The stored third-party refresh token is sent in the "code" field with grant_type
			// authorization_code; when none is stored, no "code" key is sent, since putOpt skips
			// null values.
			jsonObjectRequest.putOpt("code", refreshToken);
			jsonObjectRequest.putOpt("redirect_uri", redirectURI);
			jsonObject = RestClient.oloRequestGuestToken(context, url, version,
					jsonObjectRequest.toString());

			// check if there's an error in the response
			String result = JSONUtil.optString(jsonObject, "result");
			// A missing "result" counts as failure, so a response must report "result" before the
			// OLO "error" key below is even looked at.
			if (result == null || result.equalsIgnoreCase("failure")) {
				String errorMessage = JSONUtil.optString(jsonObject,
						"errorMessage");
				throw new PxException(errorMessage, jsonObject.toString());
			}

			// check if there's an OLO specific error
			String error = JSONUtil.optString(jsonObject, "error");
			if (error != null) {
				throw new PxException(error, jsonObject.toString());
			}

			TokenInfo info = TokenInfoJSON.fromJSON(jsonObject);

			// store refresh token
			db.setThirdPartyRefreshToken(info.getPrintedCardNumber(),
					info.getRefreshToken());

			// return the access token
			return info.getAccessToken();

		} catch (JSONException e) {
			throw new PxException(e.getMessage(), jsonObject == null ? null
					: jsonObject.toString());
		}

	}

	@Override
	public String oloSSOAccessTokenAuth(Context context, String olo_client_id,
			String olo_client_secret, String redirectURI, String ctc,
			String authorizationCode) throws PxException, IOException,
			PxInvalidTokenException, PxInsufficientTokenScopeException {

		PxDatabase db = new PxDatabase(context);
		String refreshToken = db.getThirdPartyRefreshToken(getTokenInfo()
				.getPrintedCardNumber());

		JSONObject jsonObject = null;

		tokenDate = null;

		try {

			JSONObject jsonObjectRequest = new JSONObject();
			jsonObjectRequest.putOpt("authentication", "anonymous");
			jsonObjectRequest.putOpt("grant_type", "authorization_code");
			// Same client_id layout as in oloSSOAccessToken: olo id, then ";mid=" merchant, then
			// ";ctc=" ctc.
			String cid = olo_client_id + ";mid=" + merchantId + ";ctc=" + ctc;
			jsonObjectRequest.putOpt("client_id", cid);
			jsonObjectRequest.putOpt("client_secret", olo_client_secret);
			jsonObjectRequest.putOpt("merchantId", merchantId);
			jsonObjectRequest.putOpt("scope",
					"user_read user_write account_read account_write");

			// use the stored refresh token if there is one, else the given code
			if (refreshToken == null)
				jsonObjectRequest.putOpt("code", authorizationCode);
			else
				jsonObjectRequest.putOpt("code", refreshToken);

			jsonObjectRequest.putOpt("redirect_uri", redirectURI);

			jsonObject = RestClient.oloRequestGuestToken(context, url, version,
					jsonObjectRequest.toString());

			// check if there's an error in the response
			String result = JSONUtil.optString(jsonObject, "result");
			// A missing "result" fails the call just like "failure" does.
			if (result == null || result.equalsIgnoreCase("failure")) {
				String errorMessage = JSONUtil.optString(jsonObject,
						"errorMessage");
				throw new PxException(errorMessage, jsonObject.toString());
			}

			// check if there's an OLO specific error
			String error = JSONUtil.optString(jsonObject, "error");
			if (error != null) {
				throw new PxException(error, jsonObject.toString());
			}

			TokenInfo info = TokenInfoJSON.fromJSON(jsonObject);

			// store refresh token
			db.setThirdPartyRefreshToken(info.getPrintedCardNumber(),
					info.getRefreshToken());

			// return the access token
			return info.getAccessToken();

		} catch (JSONException e) {
			throw new PxException(e.getMessage(), jsonObject == null ? null
					: jsonObject.toString());
		}

	}

	/**
	 * Returns the raw server response without checking "result"; callers must read success or
	 * failure from it.
	 */
	@Override
	public JSONObject payCheck(Context context, String shortCardNumber,
			String checkNumber, String storeCode, PaymentMethod paymentMethod,
			Double amount, Double tip) throws PxException,
			PxInvalidInputsException {

		JSONObject jsonObject = new JSONObject();

		JSONObject jsonResponseObject = null;

		try {

			// authentication
			jsonObject.put("authentication", "oauth");
			jsonObject.put("merchantId", this.merchantId);
			jsonObject.put("client_id", this.clientId);
			jsonObject.put("client_secret", this.clientSecret);
			jsonObject.put("access_token", getAccessToken());

			// card info
			jsonObject.put("printedCardNumber", getCardNumber());
			jsonObject.put("shortCardNumber", shortCardNumber);

			// payment info
			jsonObject.put("checkNumber", checkNumber);
			jsonObject.put("storeCode", storeCode);
			jsonObject.put("paymentMethod",
					PaymentMethodJSON.toJSON(paymentMethod));
			jsonObject.put("amount", amount);
			// A tip is sent only when positive; a zero tip leaves the key out entirely.
			if (tip > 0.0) {
				jsonObject.put("tip", tip);
			}

			jsonResponseObject = RestClient.payCheck(context, url, version,
					jsonObject.toString());

		} catch (PxInvalidTokenException e) {
			try {
				refreshAccessToken(context, getCardNumber());

				// The body was already built with the old token, so the fresh token replaces it
				// before the single retry.
				jsonObject.put("access_token", getAccessToken());

				jsonResponseObject = RestClient.payCheck(context, url, version,
						jsonObject.toString());

			} catch (PxInsufficientTokenScopeException ex) {

				// Token and scope failures are reported with a null response body, so callers
				// cannot tell them apart from transport errors by the response.
				throw new PxException(ex.getMessage(), null);

			} catch (Exception ex) {
				throw new PxException(ex.getMessage(), null);
			}

		} catch (PxInsufficientTokenScopeException e) {

			throw new PxException(e.getMessage(), null);

		} catch (Exception e) {
			throw new PxException(e.getMessage(), null);
		}

		if (jsonResponseObject == null) {
			throw new PxException("Server responded with null.", null);
		}

		JSONUtil.optString(jsonResponseObject, "result");
		return jsonResponseObject;
	}

	/**
	 * Success returns the response; "invalidInputs" becomes PxInvalidInputsException keyed by
	 * field name; any other result becomes PxException carrying "errorMessage".
	 */
	@Override
	public JSONObject recharge(Context context, Double amount,
			PaymentMethod paymentMethod, Address2 address)
			throws PxException, PxInvalidInputsException {

		JSONObject jsonObject = new JSONObject();

		JSONObject jsonResponseObject = null;

		try {

			// authentication
			jsonObject.put("authentication", "oauth");
			jsonObject.put("merchantId", this.merchantId);
			jsonObject.put("client_id", this.clientId);
			jsonObject.put("client_secret", this.clientSecret);
			jsonObject.put("access_token", getAccessToken());

			// card info
			jsonObject.put("printedCardNumber", getCardNumber());

			// recharge info
			jsonObject.put("amount", amount);

			jsonObject.put("paymentMethod",
					PaymentMethodJSON.toJSON(paymentMethod));
			jsonObject.put("address", Address2JSON.toJSON(address));

			jsonResponseObject = RestClient.recharge(context, url, version,
					jsonObject.toString());

		} catch (PxInvalidTokenException e) {
			try {
				refreshAccessToken(context, getCardNumber());

				jsonResponseObject = RestClient.recharge(context, url, version,
						jsonObject.toString());

			} catch (PxInsufficientTokenScopeException ex) {

				throw new PxException(ex.getMessage(), null);

			} catch (Exception ex) {
				throw new PxException(ex.getMessage(), null);
			}

		} catch (PxInsufficientTokenScopeException e) {

			throw new PxException(e.getMessage(), null);

		} catch (Exception e) {
			throw new PxException(e.getMessage(), null);
		}

		if (jsonResponseObject == null) {
			throw new PxException("Server responded with null.", null);
		}

		String result = JSONUtil.optString(jsonResponseObject, "result");
		// this is to check whether it is success or failure

		if (result.equalsIgnoreCase("success")) {

			return jsonResponseObject;

		} else if (result.equalsIgnoreCase("invalidInputs")) {

			// Each field name maps to every message listed under it, in server order, e.g.
			// {"amount":["too low"]} gives amount -> [too low].
			Map<String, List<String>> errors = new HashMap<String, List<String>>();
			JSONObject errorsByField = jsonResponseObject
					.optJSONObject("errorsByField");
			JSONArray names = errorsByField.names();
			try {

				for (int i = 0; i < names.length(); i++) {

					List<String> list = new ArrayList<String>();
					JSONArray errorArr = errorsByField.getJSONArray(names
							.getString(i));
					for (int j = 0; j < errorArr.length(); j++) {
						list.add(errorArr.getString(j));
					}
					errors.put(names.getString(i), list);

				}

			} catch (JSONException e) {
				throw new PxException(e.getMessage(), e.toString());
			}

			throw new PxInvalidInputsException(errors);

		} else {

			throw new PxException(JSONUtil.optString(jsonResponseObject,
					"errorMessage"), jsonResponseObject.toString());
		}

	}

	/**
	 * failed, succes and requested are the labels shown for the matching transaction states;
	 * amount is text placed directly before the entry's amount, with nothing in between.
	 */
	@Override
	public String rechargeHistory(Context context, String failed,
			String succes, String amount,String requested)
			throws PxException {
		
		new JSONObject();

		JSONObject jsonResponseObject = null;

		try {

			jsonResponseObject = RestClient.getRechargeHistory(context, url,
					version, merchantId, getCardNumber(), getAccessToken(),
					clientId, clientSecret);
			
		} catch (PxException e) {
			throw new PxException(e.getMessage(),
					jsonResponseObject == null ? null : jsonResponseObject.toString());

		} catch (IOException e) {
			throw new PxException(e.getMessage(),
					jsonResponseObject == null ? null : jsonResponseObject.toString());

		} catch (PxInsufficientTokenScopeException e) {

			throw new PxException(e.getMessage(),
					jsonResponseObject == null ? null : jsonResponseObject.toString());

		} catch (PxInvalidTokenException e) {

			throw new PxException(e.getMessage(),
					jsonResponseObject == null ? null : jsonResponseObject.toString());

		}

		// A null response from the history call yields a null description, not an exception.
		if (jsonResponseObject == null) {
			return null;
		}

		
		String resultString = null;

		JSONArray resultArray = null;
		try {
			resultArray = jsonResponseObject.getJSONArray("history");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// walk back from the end and describe the first readable entry
		for (int i = resultArray.length(); i >= 0; i--) {
			
			try {
				JSONObject addrObj = resultArray.getJSONObject(i);
				
				 // transactionDatetime is read as "YYYY-MM-DD hh:mm:ss" and shown as "MM/DD/YYYY
				 // at hh:mm:ss"; a value without two dashes and a space throws
				 // ArrayIndexOutOfBoundsException, which the JSONException catch does not handle.
				 String strdate = addrObj.getString("transactionDatetime").toString();
				 String stramount = addrObj.getString("amount").toString();
				 String stransactionState = addrObj.getString("transactionState").toString();
				 
				 String[] spdate = strdate.split("-");
				 
				 String mydate = spdate[0];
				 String mydate2 = spdate[1];
				 String[] spdate2 = spdate[2].split(" ");
				 String mydate3 = spdate2[0];
				 String mydate5 = spdate2[1];
				 String phrase=null;
				 
				 // A state other than the three known ones leaves phrase null, and the text starts
				 // with "null".
				 if(stransactionState.equals("Failed")){
					 phrase = failed;
				 }else if(stransactionState.equals("Succeeded")) {
					 phrase = succes;
				 }else if(stransactionState.equals("Requested")) {
					 
					 phrase = requested;
					
				 }
				
				 // Requested entries omit the amount; the others read "<label> : <amount
				 // prefix><amount> on <date> at <time>".
				 if(stransactionState.equals("Requested")) {
					 
					 resultString = phrase+" on "+mydate2+"/"+mydate3+"/"+mydate+" at "+mydate5;
				 }else {
				 
				 resultString = phrase+" : "+amount+""+stramount+" on "+mydate2+"/"+mydate3+"/"+mydate+" at "+mydate5;
				 }
				 // Only one entry is described: the first one, walking from the end of the array,
				 // that reads without a JSONException.
				 break;
				
				
				
			} catch (JSONException e) {
				// Entries that fail to read are skipped, and the walk moves on toward the start of
				// the array.
				e.printStackTrace();
			}

		}

		return resultString;
	}

}
