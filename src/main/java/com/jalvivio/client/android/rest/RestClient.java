/*
 * A static HTTP client for a tenant-scoped JSON REST service. Most public methods build an
 * endpoint as restURL + tenant + a fixed path. GET and DELETE calls add query parameters through
 * buildUrl, while POST calls send a ready JSON string. Every request then funnels through getJson,
 * postJson, postJsonWithHeaders or deleteJson into executeRequest. executeRequest opens a fresh
 * DefaultHttpClient per call, turns matching 401 bearer challenges into token exceptions, and
 * parses the body into a JSONObject for successes and for most error statuses alike. Authenticated
 * calls identify the app either by a client_id value or, when appSkey is given, by an HTTP Basic
 * Authorization header. Two static fields are shared by all calls: once an account or saved-card
 * lookup turns on captureResponses, each later body lands in lastResponse for getAccountStatus.
 */
package com.jalvivio.client.android.rest;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.jalvivio.client.android.api.Address;
import com.jalvivio.client.android.api.Contact;
import com.jalvivio.client.android.api.RewardItemConfig;
import com.jalvivio.client.android.api.exception.PxException;
import com.jalvivio.client.android.api.exception.PxInsufficientAuthInfoException;
import com.jalvivio.client.android.api.exception.PxInsufficientTokenScopeException;
import com.jalvivio.client.android.api.exception.PxInvalidInputsException;
import com.jalvivio.client.android.api.exception.PxInvalidTokenException;
import com.jalvivio.client.android.json.ExecuteSaleConfigJSON;
import com.jalvivio.client.android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.UnsupportedCharsetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and there is no instance state, so callers use the class directly. The
 * suppression covers the Apache HttpClient types, which the Android platform marks deprecated.
 */
@SuppressWarnings("deprecation")
public class RestClient {

	static {
		// Runs once, when the class is first loaded, so the property is in place before any
		// request. On API level 7 (ECLAIR_MR1) and below it turns off HTTP persistent connections
		// for the whole process through the standard http.keepAlive system property.
		if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.ECLAIR_MR1) {
			System.setProperty("http.keepAlive", "false");
		}
	}

	/**
	 * Starts false and is set to true only by the account and saved-card lookups. No code in this
	 * class sets it back to false. After the first such call, every response handled by
	 * executeRequest, whatever its endpoint, is therefore copied into lastResponse.
	 */
	private static boolean captureResponses = false;
	/**
	 * Raw body text of the latest captured response, including error bodies from statuses of 400
	 * and above. It is null until the first capture and is read through getAccountStatus. Being
	 * static, it is shared by every caller and every thread, and holds whichever captured call
	 * finished last.
	 */
	private static String lastResponse = null;

	/**
	 * Returns the app's versionName with its last dot-separated part removed, for use in the
	 * User-Agent header. For example, "3.2.1" gives "3.2", "3.2" gives "3", and "7" has no dot so
	 * it stays "7". A null versionName, or a package the PackageManager cannot find, yields the
	 * empty string, so the header then ends with a trailing space.
	 */
	private static String getAppVersion(Context context) {
		String version = "";
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = packageInfo.versionName == null ? "" : packageInfo.versionName;

			int dot = version.lastIndexOf(".");
			if (dot >= 0) {
				version = version.substring(0, dot);
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}

	/**
	 * Returns a copy of a JSON text with the value of "password" replaced by six asterisks. When
	 * the text also contains both "paymentMethod" and "cardNumber", the values of "cardNumber" and
	 * "cardSecurityCode" are replaced as well. The replacement leaves the value unquoted, so
	 * {"password":"abc1"} becomes {"password":******}, which no longer parses as JSON.
	 */
	private static String maskSensitiveData(String request) {
		if (request.contains("password")) {
			// Only the compact form with no space after the colon matches, and the value must hold
			// at least one non-quote character. "password": "x", with a space, or "password":"" is
			// left as it is.
			String regex = "\"password\":\"[^\"]+\"";
			request = request.replaceAll(regex, "\"password\":******");
		}
		if (request.contains("paymentMethod")) {
			if (request.contains("cardNumber")) {
				// Only all-digit values match here. A card number written with spaces or dashes,
				// such as "4111 1111", is not replaced, and the same holds for the security code
				// pattern below.
				String regex = "\"cardNumber\":\"[0-9]{1,}\"";
				request = request.replaceAll(regex, "\"cardNumber\":******");
				regex ="\"cardSecurityCode\":\"[0-9]{1,}\"";
				request = request.replaceAll(regex, "\"cardSecurityCode\":******");
			}
		}
		return request;
	}

	/**
	 * Splits a header into its comma-separated elements and maps each element's name to its value,
	 * with surrounding quotes stripped by the HttpClient parser. A null header, or one with no
	 * elements, gives an empty map. An element without '=' maps to null, and a repeated name keeps
	 * its last value. Example: a=1, b="two", c gives {a=1, b=two, c=null}.
	 */
	private static Map<String, String> parseHeaderElements(Header wwwAuth) {
		Map<String, String> responseHeaders = new HashMap<String, String>();
		if (wwwAuth != null && wwwAuth.getElements() != null) {
			for (HeaderElement e : wwwAuth.getElements()) {
				responseHeaders.put(e.getName(), e.getValue());
			}
		}
		return responseHeaders;
	}

	/**
	 * Sends postData as a UTF-8 body with a "JalvivioAPI-Android <version>" User-Agent. All
	 * status and parsing rules come from executeRequest.
	 */
	private static JSONObject postJson(Context context, String endpoint, String postData) throws PxException,
			IOException, PxInvalidTokenException, PxInsufficientTokenScopeException {
		maskSensitiveData(postData);
		HttpPost httpPost = new HttpPost(endpoint);
		try {
			// The body is always encoded as UTF-8, whatever the server expects. The entity and the
			// header are set before executeRequest, so a failure here stops the call before
			// anything reaches the network.
			httpPost.setEntity(new StringEntity(postData, "UTF-8"));
			httpPost.setHeader("User-Agent", "JalvivioAPI-Android " + getAppVersion(context));
		} catch (UnsupportedCharsetException e) {
			// UnsupportedCharsetException is unchecked. Wrapping it keeps callers to the declared
			// PxException, with null passed because there is no response text yet.
			throw new PxException(e.getMessage(), null);
		}
		return executeRequest(httpPost);
	}

	/**
	 * Works like postJson, but first copies each caller header onto the request. headers must not
	 * be null because it is iterated without a check; an empty map adds nothing. User-Agent is set
	 * after the caller's headers, so any User-Agent entry in the map is replaced.
	 */
	private static JSONObject postJsonWithHeaders(Context context, String endpoint, String postData,
			Map<String, String> headers) throws PxException, IOException, PxInvalidTokenException,
			PxInsufficientTokenScopeException {
		maskSensitiveData(postData);

		HttpPost httpPost = new HttpPost(endpoint);
		try {
			for (Map.Entry<String, String> h : headers.entrySet()) {
				httpPost.setHeader(h.getKey(), h.getValue());
			}
			httpPost.setEntity(new StringEntity(postData, "UTF-8"));
			httpPost.setHeader("User-Agent", "JalvivioAPI-Android " + getAppVersion(context));
		} catch (UnsupportedCharsetException e) {
			throw new PxException(e.getMessage(), null);
		}
		return executeRequest(httpPost);
	}

	/**
	 * The GET counterpart of postJson. headers may be null, as the anonymous store and enrollment
	 * lookups pass, and then only User-Agent is set. User-Agent is set last, so it overrides any
	 * caller value. The endpoint must already carry its query string from buildUrl.
	 */
	private static JSONObject getJson(Context context, String endpoint, Map<String, String> headers) throws IOException,
			PxException, PxInvalidTokenException, PxInsufficientTokenScopeException {
		HttpGet httpGet = new HttpGet(endpoint);
		if (headers != null) {
			for (Map.Entry<String, String> h : headers.entrySet()) {
				httpGet.setHeader(h.getKey(), h.getValue());
			}
		}
		httpGet.setHeader("User-Agent", "JalvivioAPI-Android " + getAppVersion(context));
		return executeRequest(httpGet);
	}

	/**
	 * Sends a DELETE carrying only the caller's headers. Unlike the other helpers it sets no
	 * User-Agent, so it needs no Context. headers must be non-null, because it is iterated without
	 * a check.
	 */
	private static JSONObject deleteJson(String endpoint, Map<String, String> headers) throws IOException, PxException,
			PxInvalidTokenException, PxInsufficientTokenScopeException {
		HttpDelete httpDelete = new HttpDelete(endpoint);
		for (Map.Entry<String, String> h : headers.entrySet()) {
			httpDelete.setHeader(h.getKey(), h.getValue());
		}
		return executeRequest(httpDelete);
	}

	/**
	 * Executes one request on a new DefaultHttpClient and returns the body parsed as a JSONObject.
	 * A 401 carrying a "Jalvivio REST" bearer challenge becomes a token exception. Any other
	 * status of 400 or above with a non-empty body is parsed and returned like a success, so
	 * callers must check the JSON for errors themselves. Transport failures other than
	 * ClientProtocolException propagate as IOException.
	 */
	private static JSONObject executeRequest(HttpUriRequest request) throws PxException, IOException,
			PxInvalidTokenException, PxInsufficientTokenScopeException {
		// Each call gets a new client, so no connections or cookies carry over between requests.
		// The finally block shuts down this client's connection manager whether execution returns
		// or throws.
		HttpClient httpClient = new DefaultHttpClient();

		String responseBody;
		try {
			HttpResponse response = httpClient.execute(request);
			String statuses = String.valueOf(response.getStatusLine().getStatusCode());
			for (Header h : response.getAllHeaders()) {
				statuses += h.getName() + " = " + h.getValue();
			}
			// Error statuses read the entity directly rather than through BasicResponseHandler.
			// That handler throws HttpResponseException for any status of 300 or above, so using
			// it here would discard the error body.
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode >= 400) {
				responseBody = EntityUtils.toString(response.getEntity(), "UTF-8");
				if (responseBody == null || responseBody.length() == 0) {
					// Reached only when an error response has an empty body. BasicResponseHandler
					// then throws HttpResponseException, a subclass of ClientProtocolException,
					// which the catch below turns into a PxException carrying the status reason
					// phrase.
					ResponseHandler<String> h = new BasicResponseHandler();
					responseBody = h.handleResponse(response);
				}
				// A 401 becomes a token exception only when the challenge realm matches and error
				// is one of the two codes checked below. Any other 401, including one with no
				// WWW-Authenticate header, falls through and its body is parsed and returned like
				// any other.
				if (statusCode == 401) {
					// A challenge such as Bearer realm="Jalvivio REST", error="invalid_token" is
					// split on commas by HttpClient's header parser. The first element's name is
					// therefore "Bearer realm", space included, which is why that string is used
					// as the key.
					Map<String, String> oauthHeaders = parseHeaderElements(response.getFirstHeader("WWW-Authenticate"));
					if ("Jalvivio REST".equals(oauthHeaders.get("Bearer realm"))) {
						String error = oauthHeaders.get("error");
						String errorDescription = oauthHeaders.get("error_description");
						if ("invalid_token".equals(error)) {
							// invalid_token passes only error_description, while
							// insufficient_scope also passes the response body so the caller can
							// inspect it. When error_description is absent, null is passed.
							throw new PxInvalidTokenException(errorDescription);
						} else if ("insufficient_scope".equals(error)) {
							throw new PxInsufficientTokenScopeException(errorDescription, responseBody);
						}
					}
				}
			} else {
				// Statuses below 400 go through BasicResponseHandler, which returns the body as a
				// string. A 3xx that reaches this point still makes the handler throw, and the
				// call ends in PxException. A response with no entity yields null here, which is
				// then reported below as "No response".
				ResponseHandler<String> h = new BasicResponseHandler();
				responseBody = h.handleResponse(response);
			}
			// Capturing happens before parsing, so a body is recorded even if it later fails as
			// JSON. A token exception thrown above skips the capture, so lastResponse keeps its
			// earlier value.
			if (captureResponses) {
				lastResponse = responseBody;
			}
		} catch (ClientProtocolException e) {
			throw new PxException(e.getMessage(), null);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		// Both an empty success body and an empty error body that did not make the handler throw
		// end here. The empty string is treated the same as no body.
		if (responseBody == null || responseBody.length() == 0) {
			throw new PxException("No response", null);
		}
		try {
			// Only a top-level JSON object is accepted. An array or plain text throws
			// JSONException, which is re-thrown as PxException together with the raw body so the
			// caller can still see what the server sent.
			return new JSONObject(responseBody);
		} catch (JSONException e) {
			throw new PxException(e.getMessage(), responseBody);
		}
	}

	/**
	 * Posts the caller's pre-serialised JSON unchanged. Like the other one-line POST wrappers, it
	 * adds nothing to postData, so the token and authentication fields must already be in it.
	 * restURL is joined to tenant with no separator, so restURL must end with whatever separator
	 * the server path needs.
	 */
	public static JSONObject addPaymentDetails(Context context, String restURL, String tenant, String postData)
			throws IOException, PxException, PxInsufficientTokenScopeException, PxInvalidTokenException {

		String endpoint = restURL + tenant + "/payment/addSavedCreditCard.json";
		JSONObject profileResponseJSON = postJson(context, endpoint, postData);
		return profileResponseJSON;
	}
	
	/**
	 * Same wrapper shape as addPaymentDetails, pointed at the guest addReferrals endpoint. All
	 * credentials travel only inside postData.
	 */
	public static JSONObject addreferral(Context context, String restURL, String tenant, String postData)
			throws IOException, PxException, PxInsufficientTokenScopeException, PxInvalidTokenException {

		String endpoint = restURL + tenant + "/guest/addReferrals.json";
		JSONObject profileResponseJSON = postJson(context, endpoint, postData);
		return profileResponseJSON;
	}

	/**
	 * Posts postData to the mobile-payment endpoint that applies a reward to a check. Error bodies
	 * from statuses of 400 and above come back as the returned JSON, so callers must inspect it
	 * for failure fields.
	 */
	public static JSONObject applyRewardsToCheck(Context context, String restURL, String tenant, String postData)
			throws IOException, PxException, PxInvalidTokenException, PxInsufficientTokenScopeException {

		String endpoint = restURL + tenant + "/mobilepayment/applyRewardToCheck.json";
		return postJson(context, endpoint, postData);
	}

	/**
	 * Same plain POST wrapper as addPaymentDetails. Whether recharge is switched off for a given
	 * card depends entirely on the fields the caller puts into postData.
	 */
	public static JSONObject autoRechargeDisable(Context context, String restURL, String tenant, String postData)
			throws IOException, PxException, PxInsufficientTokenScopeException, PxInvalidTokenException {

		String endpoint = restURL + tenant + "/payment/autoRechargeDisable.json";
		JSONObject profileResponseJSON = postJson(context, endpoint, postData);
		return profileResponseJSON;
	}

	/**
	 * The mirror of autoRechargeDisable, pointed at the enable endpoint, with the same
	 * pass-through of the caller's JSON.
	 */
	public static JSONObject autoRechargeEnable(Context context, String restURL, String tenant, String postData)
			throws IOException, PxException, PxInsufficientTokenScopeException, PxInvalidTokenException {

		String endpoint = restURL + tenant + "/payment/autoRechargeEnable.json";
		JSONObject profileResponseJSON = postJson(context, endpoint, postData);
		return profileResponseJSON;
	}

	/**
	 * Appends each map entry to base as a query parameter and returns the combined string. base is
	 * set through encodedPath, so it is kept exactly as given, scheme and host included, while
	 * keys and values are percent-encoded by Uri.Builder. HashMap iteration order is unspecified,
	 * so parameter order in the URL is not fixed. Example: ".../store/store.json" with
	 * {merchantId=12} gives ".../store/store.json?merchantId=12".
	 */
	private static String buildUrl(String base, Map<String, String> parameters) throws PxException {
		Uri.Builder uriBuilder = new Uri.Builder();
		uriBuilder.encodedPath(base);
		for (Map.Entry<String, String> entry : parameters.entrySet()) {
			new StringBuilder("key: ").append(entry.getKey()).append(" value: ").append(entry.getValue());
			uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
		}

		// The first build is a trial run inside try, so any runtime failure from the builder
		// surfaces as PxException. The second build then produces the returned string from the
		// same builder state.
		try {
			uriBuilder.build().toString();
		} catch (Exception e) {
			throw new PxException(e.getMessage(), null);
		}
		return uriBuilder.build().toString();
	}

	/**
	 * Plain POST wrapper for the enrollment createAndEdit endpoint. Like the others, it returns
	 * null-free JSON or throws, never an empty result.
	 */
	public static JSONObject createAndEdit(Context context, String restURL, String tenant, String postData)
			throws IOException, PxException, PxInvalidTokenException, PxInsufficientTokenScopeException {
		String endpoint = restURL + tenant + "/enrollment/createAndEdit.json";
		JSONObject profileResponseJSON = postJson(context, endpoint, postData);
		return profileResponseJSON;
	}

	/**
	 * Sends every value as a query parameter on a DELETE, the access token included. When appSkey
	 * is null, the app is identified by a client_id parameter. Otherwise appID and appSkey are
	 * joined as "appID:appSkey", Base64-encoded from UTF-8 bytes, and sent as an HTTP Basic
	 * Authorization header, with client_id left out. The same rule recurs in most authenticated
	 * methods below.
	 */
	public static JSONObject deleteMessage(Context context, String restURL, String tenant, String merchantId,
			String username, String messageCode, String token, String appID, String appSkey) throws IOException,
			PxException, PxInsufficientTokenScopeException, PxInvalidTokenException {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("authentication", "oauth");
		paramsMap.put("merchantId", merchantId);
		paramsMap.put("username", username);
		paramsMap.put("messageCode", messageCode);
		paramsMap.put("access_token", token);
		String endpoint = restURL + tenant + "/message/deleteMessage.json";

		Map<String, String> headers = new HashMap<String, String>();
		if (appSkey == null) {
			paramsMap.put("client_id", appID);
		} else {
			String appIDandSkey = appID + ":" + appSkey;
			// getBytes("UTF-8") and the String constructor declare UnsupportedEncodingException,
			// which is an IOException, so it is covered by this method's throws clause. For
			// example, appID "a" with appSkey "b" encodes the text "a:b".
			String base64String = "Basic " + new String(Base64.encode(appIDandSkey.getBytes("UTF-8")), "UTF-8");
			headers.put("Authorization", base64String);
		}
		// Parameters are all added, client_id included, before the URL is built. Adding one after
		// this line would not reach the request.
		endpoint = buildUrl(endpoint, paramsMap);
		JSONObject response = deleteJson(endpoint, headers);
		return response;
	}

	/**
	 * Returns null without any request when printedCardNumber is null, so callers must null-check
	 * the result. Otherwise the card is identified by printedCardNumber, lastFour and
	 * savedCardCode as query parameters and removed with DELETE. App identity follows the same
	 * client_id-or-Basic rule as deleteMessage.
	 */
	public static JSONObject deleteSavedCreditCard(Context context, String restURL, String tenant, String merchantId,
			String printedCardNumber, String token, String appID, String appSkey, String lastFour, String savedCardCode)
			throws IOException, PxException, PxInsufficientTokenScopeException, PxInvalidTokenException {
		if (printedCardNumber == null) {
			return null;
		}
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("authentication", "oauth");
		paramsMap.put("merchantId", merchantId);
		paramsMap.put("printedCardNumber", printedCardNumber);
		paramsMap.put("lastFour", lastFour);
		paramsMap.put("savedCardCode", savedCardCode);
		paramsMap.put("access_token", token);
		String endpoint = restURL + tenant + "/payment/savedCreditCard.json";

		Map<String, String> headers = new HashMap<String, String>();
		if (appSkey == null) {
			paramsMap.put("client_id", appID);
		} else {
			String appIDandSkey = appID + ":" + appSkey;
			String base64String = "Basic " + new String(Base64.encode(appIDandSkey.getBytes("UTF-8")), "UTF-8");
			headers.put("Authorization", base64String);
		}
		endpoint = buildUrl(endpoint, paramsMap);
		JSONObject response = deleteJson(endpoint, headers);
		return response;
	}

	/**
	 * Plain POST wrapper for editing a saved card. The card fields in postData pass through
	 * unchanged, since no masking is applied to the string that is sent.
	 */
	public static JSONObject editPaymentDetails(Context context, String restURL, String tenant, String postData)
			throws IOException, PxException, PxInsufficientTokenScopeException, PxInvalidTokenException {

		String endpoint = restURL + tenant + "/payment/editSavedCreditCard.json";
		JSONObject profileResponseJSON = postJson(context, endpoint, postData);
		return profileResponseJSON;
	}

	/**
	 * Builds a points-paid sale body with exactly one group holding exactly one line item, then
	 * posts it with any Basic header. putOpt skips null values, so a null shipping address,
	 * shipping contact, totalPrice or token simply leaves that key out. item must be non-null
	 * because its code is read. Example: itemNumber 3, groupNumber 1 and quantity 2 give
	 * orderItemGroups [{groupNumber 1, orderItems [{itemNumber 3, code, quantity 2}]}].
	 */
	public static JSONObject executeSaleForAccount(Context context, String restURL, String tenant, String merchantId,
			String token, String appID, String appSkey, String printedCardNumber, RewardItemConfig item,
			long itemNumber, long groupNumber, long quantity, String totalPrice, Contact shippingContact,
			Address shippingAddress) throws JSONException, PxException, IOException, PxInvalidTokenException,
			PxInsufficientTokenScopeException {
		JSONObject postData = new JSONObject();
		postData.putOpt("authentication", "oauth");
		postData.putOpt("merchantId", merchantId);
		postData.putOpt("access_token", token);
		postData.putOpt("programType", "REWARDS_FROM_POINTS");
		postData.putOpt("printedCardNumber", printedCardNumber);
		postData.putOpt("shippingAddress", shippingAddress != null ? ExecuteSaleConfigJSON
				.shippingAddressToJSON(shippingAddress) : null);
		postData.putOpt("shippingContact", shippingContact != null ? ExecuteSaleConfigJSON
				.shippingContactToJSON(shippingContact) : null);
		JSONObject paymentMethod = new JSONObject();
		paymentMethod.putOpt("paymentMethodType", "POINTS");
		postData.putOpt("paymentMethod", paymentMethod);
		postData.putOpt("totalPrice", totalPrice);
		JSONArray groups = new JSONArray();
		JSONArray items = new JSONArray();
		JSONObject lineItem = new JSONObject();
		lineItem.putOpt("itemNumber", itemNumber);
		lineItem.putOpt("code", item.getCode());
		lineItem.putOpt("quantity", quantity);
		items.put(lineItem);
		JSONObject group = new JSONObject();
		group.putOpt("groupNumber", groupNumber);
		group.putOpt("orderItems", items);
		groups.put(group);
		postData.putOpt("orderItemGroups", groups);
		String endpoint = restURL + tenant + "/sale/executeSaleForAccount.json";
		Map<String, String> headers = new HashMap<String, String>();
		// Unlike the query-string methods, client_id goes into the JSON body here when appSkey is
		// null. It must be added before the toString below, which fixes the text that is sent.
		if (appSkey == null) {
			postData.putOpt("client_id", appID);
		} else {
			String appIDandSkey = appID + ":" + appSkey;
			String base64String = "Basic " + new String(Base64.encode(appIDandSkey.getBytes("UTF-8")), "UTF-8");
			headers.put("Authorization", base64String);
		}
		String postDataString = postData.toString();
		return postJsonWithHeaders(context, endpoint, postDataString, headers);
	}

	/**
	 * Downloads through the platform URL connection rather than the Apache client, so no
	 * User-Agent is set and the keep-alive property from the static block applies.
	 * BitmapFactory.decodeStream returns null when the bytes are not a decodable image, so callers
	 * must allow a null Bitmap. The stream is closed in finally whether or not decoding succeeds.
	 */
	public static Bitmap fetchBitMapImage(Context context, String mURL) throws IOException, MalformedURLException {
		InputStream in = new URL(mURL).openConnection().getInputStream();
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}

	/**
	 * Returns null with no request when printedCardNumber is null. Capture is switched on before
	 * the GET, so this response is stored for getAccountStatus; moving that line after the call
	 * would miss this body. Every later response is stored too, because capture stays on.
	 */
	public static JSONObject getAccountInformation(Context context, String restURL, String tenant, String merchantId,
			String printedCardNumber, String token, String appID, String appSkey) throws IOException, PxException,
			PxInvalidTokenException, PxInsufficientTokenScopeException {
		if (printedCardNumber == null) {
			return null;
		}
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("authentication", "oauth");
		paramsMap.put("merchantId", merchantId);
		paramsMap.put("printedCardNumber", printedCardNumber);
		paramsMap.put("access_token", token);
		String endpoint = restURL + tenant + "/guest/accountInformation.json";

		Map<String, String> headers = new HashMap<String, String>();
		if (appSkey == null) {
			paramsMap.put("client_id", appID);
		} else {
			String appIDandSkey = appID + ":" + appSkey;
			String base64String = "Basic " + new String(Base64.encode(appIDandSkey.getBytes("UTF-8")), "UTF-8");
			headers.put("Authorization", base64String);
		}
		endpoint = buildUrl(endpoint, paramsMap);
		captureResponses = true;
		JSONObject json = getJson(context, endpoint, headers);
		return json;
	}

	/**
	 * Produces the same request as getAccountInformation. printedCardNumber is the last parameter
	 * in this signature rather than the fifth, so positional callers must follow this order.
	 */
	public static JSONObject getAccountInformationFTG(Context context, String restURL, String tenant,
			String merchantId, String ignored, String token, String appID, String appSkey, String printedCardNumber)
			throws IOException, PxException, PxInvalidTokenException, PxInsufficientTokenScopeException {
		if (printedCardNumber == null) {
			return null;
		}
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("authentication", "oauth");
		paramsMap.put("merchantId", merchantId);
		paramsMap.put("printedCardNumber", printedCardNumber);
		paramsMap.put("access_token", token);
		String endpoint = restURL + tenant + "/guest/accountInformation.json";

		Map<String, String> headers = new HashMap<String, String>();
		if (appSkey == null) {
			paramsMap.put("client_id", appID);
		} else {
			String appIDandSkey = appID + ":" + appSkey;
			String base64String = "Basic " + new String(Base64.encode(appIDandSkey.getBytes("UTF-8")), "UTF-8");
			headers.put("Authorization", base64String);
		}
		endpoint = buildUrl(endpoint, paramsMap);
		captureResponses = true;
		JSONObject json = getJson(context, endpoint, headers);
		return json;
	}

	/**
	 * Uses card-based access instead of OAuth: it sends authentication=card with registrationCode,
	 * and no token or app credentials. The header map stays empty. A null printedCardNumber
	 * returns null without a request, and the call also enables response capture.
	 */
	public static JSONObject getAccountInformationWithCardAuth(Context context, String restURL, String tenant,
			String merchantId, String printedCardNumber, String registrationCode) throws IOException, PxException,
			PxInvalidTokenException, PxInsufficientTokenScopeException {
		if (printedCardNumber == null) {
			return null;
		}
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("authentication", "card");
		paramsMap.put("merchantId", merchantId);
		paramsMap.put("printedCardNumber", printedCardNumber);
		paramsMap.put("registrationCode", registrationCode);
		String endpoint = restURL + tenant + "/guest/accountInformation.json";

		HashMap<String, String> headers = new HashMap<String, String>();
		endpoint = buildUrl(endpoint, paramsMap);
		captureResponses = true;
		JSONObject json = getJson(context, endpoint, headers);
		return json;
	}

	/**
	 * Makes no request. It returns the body executeRequest last captured, from whichever endpoint
	 * once capture is on, or null if nothing has been captured yet.
	 */
	@SuppressWarnings("static-access")
	public static String getAccountStatus() {
		return lastResponse;
	}

	/**
	 * A null printedCardNumber is not short-circuited here, unlike the account lookups. Argument
	 * order also differs: printedCardNumber and token come before merchantId.
	 */
	public static JSONObject getAutoRechargeStatus(Context context, String restURL, String tenant,
			String printedCardNumber, String token, String merchantId, String appID, String appSkey)
			throws IOException, PxException, PxInvalidTokenException, PxInsufficientTokenScopeException {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("authentication", "oauth");
		paramsMap.put("merchantId", merchantId);
		paramsMap.put("printedCardNumber", printedCardNumber);
		paramsMap.put("access_token", token);
		String endpoint = restURL + tenant + "/payment/autoRechargeStatus.json";

		Map<String, String> headers = new HashMap<String, String>();
		if (appSkey == null) {
			paramsMap.put("client_id", appID);
		} else {
			String appIDandSkey = appID + ":" + appSkey;
			String base64String = "Basic " + new String(Base64.encode(appIDandSkey.getBytes("UTF-8")), "UTF-8");
			headers.put("Authorization", base64String);
		}
		endpoint = buildUrl(endpoint, paramsMap);
		JSONObject json = getJson(context, endpoint, headers);
		return json;
	}

	/**
	 * Looks up a finished mobile payment by mobilePaymentCode. Here token is the last argument,
	 * after appID and appSkey, so the positional order must match.
	 */
	public static JSONObject getClosedCheckDetails(Context context, String restURL, String tenant, String merchantId,
			String printedCardNumber, String mobilePaymentCode, String appID, String appSkey, String token)
			throws IOException, PxException, PxInvalidTokenException, PxInsufficientTokenScopeException {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("authentication", "oauth");
		paramsMap.put("merchantId", merchantId);
		paramsMap.put("printedCardNumber", printedCardNumber);
		paramsMap.put("mobilePaymentCode", mobilePaymentCode);
		paramsMap.put("access_token", token);
		String endpoint = restURL + tenant + "/mobilepayment/closedCheck.json";

		Map<String, String> headers = new HashMap<String, String>();
		if (appSkey == null) {
			paramsMap.put("client_id", appID);
		} else {
			String appIDandSkey = appID + ":" + appSkey;
			String base64String = "Basic " + new String(Base64.encode(appIDandSkey.getBytes("UTF-8")), "UTF-8");
			headers.put("Authorization", base64String);
		}
		endpoint = buildUrl(endpoint, paramsMap);
		JSONObject json = getJson(context, endpoint, headers);
		return json;
	}

	/**
	 * Lists completed mobile payments for the card. The argument order is the same as
	 * getClosedCheckDetails, without mobilePaymentCode.
	 */
	public static JSONObject getCompletedOrders(Context context, String restURL, String tenant, String merchantId,
			String printedCardNumber, String appID, String appSkey, String token) throws IOException, PxException,
			PxInvalidTokenException, PxInsufficientTokenScopeException {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("authentication", "oauth");
		paramsMap.put("merchantId", merchantId);
		paramsMap.put("printedCardNumber", printedCardNumber);
		paramsMap.put("access_token", token);
		String endpoint = restURL + tenant + "/mobilepayment/completedMobilePayments.json";

		Map<String, String> headers = new HashMap<String, String>();
		if (appSkey == null) {
			paramsMap.put("client_id", appID);
		} else {
			String appIDandSkey = appID + ":" + appSkey;
			String base64String = "Basic " + new String(Base64.encode(appIDandSkey.getBytes("UTF-8")), "UTF-8");
			headers.put("Authorization", base64String);
		}
		endpoint = buildUrl(endpoint, paramsMap);
		JSONObject json = getJson(context, endpoint, headers);
		return json;
	}

	/**
	 * An anonymous lookup: it sends no token and no app credentials, and passes null headers to
	 * getJson, so only User-Agent is set.
	 */
	public static JSONObject getEnrollConfig(Context context, String restURL, String tenant, String merchantId,
			String cardTemplateCode) throws IOException, PxException, PxInvalidTokenException,
			PxInsufficientTokenScopeException {

		// Fails before any network call when cardTemplateCode is null or empty.
		if (cardTemplateCode == null || cardTemplateCode.length() == 0) {
			throw new PxException("cardTemplateCode is null/empty", null);
		}

		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("authentication", "anonymous");
		paramsMap.put("merchantId", merchantId);
		paramsMap.put("cardTemplateCode", cardTemplateCode);

		String endpoint = restURL + tenant + "/enrollment/enrollmentConfig.json";

		endpoint = buildUrl(endpoint, paramsMap);

		JSONObject json = getJson(context, endpoint, null);
		return json;
	}

	/**
	 * merchantId comes before tenant in this signature, the reverse of most methods here. Swapping
	 * the two silently builds the wrong path and query.
	 */
	public static JSONObject getFavStoresRestClient(Context context, String restURL, String merchantId, String tenant,
			String cardTemplateCode) throws IOException, PxException, PxInsufficientTokenScopeException,
			PxInvalidTokenException {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("authentication", "anonymous");
		paramsMap.put("merchantId", merchantId);
		paramsMap.put("cardTemplateCode", cardTemplateCode);
		String endpoint = restURL + tenant + "/store/favoriteStores.json";
		endpoint = buildUrl(endpoint, paramsMap);
		JSONObject json = getJson(context, endpoint, null);
		return json;
	}

	/**
	 * Sends only merchantId and, when storeCode is non-null, storeIdentity.code, with no
	 * authentication parameter. With a null storeCode the query carries merchantId alone.
	 */
	public static JSONObject getFavoriteStore(Context context, String restURL, String tenant, String merchantId,
			String storeCode) throws IOException, PxException, PxInvalidTokenException,
			PxInsufficientTokenScopeException {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("merchantId", merchantId);
		if (storeCode != null) {
			paramsMap.put("storeIdentity.code", storeCode.toString());
		}
		String endpoint = restURL + tenant + "/store/store.json";
		endpoint = buildUrl(endpoint, paramsMap);
		JSONObject json = getJson(context, endpoint, null);
		return json;
	}

	/**
	 * stateProvince must be non-null, because toString is called on it. maxLocations defaults to
	 * 100 when null, and country is sent only when given. Example: a null maxLocations with
	 * stateProvince "ON" sends maxLocations=100 and stateProvince=ON alongside merchantId and
	 * authentication, in no fixed order.
	 */
	public static JSONObject getLocationsForStateProvince(Context context, String restURL, String tenant,
			String merchantId, Long maxLocations, String stateProvince, String country) throws IOException,
			PxException, PxInvalidTokenException, PxInsufficientTokenScopeException {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("authentication", "anonymous");
		paramsMap.put("merchantId", merchantId);
		paramsMap.put("maxLocations", maxLocations == null ? "100" : maxLocations.toString());
		paramsMap.put("stateProvince", stateProvince.toString());
		if (country != null) {
			paramsMap.put("country", country.toString());
		}
		String endpoint = restURL + tenant + "/store/locationsForStateProvince.json";
		endpoint = buildUrl(endpoint, paramsMap);
		JSONObject json = getJson(context, endpoint, null);
		return json;
	}

	/**
	 * Returns null with no request when username is null. Otherwise it reads the user's messages
	 * using the same client_id-or-Basic rule as deleteMessage.
	 */
	public static JSONObject getMyMessages(Context context, String restURL, String tenant, String merchantId,
			String username, String token, String appID, String appSkey) throws IOException, PxException,
			PxInsufficientTokenScopeException, PxInvalidTokenException {
		if (username == null) {
			return null;
		}
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("authentication", "oauth");
		paramsMap.put("merchantId", merchantId);
		paramsMap.put("username", username);
		paramsMap.put("access_token", token);
		String endpoint = restURL + tenant + "/message/myMessages.json";

		Map<String, String> headers = new HashMap<String, String>();
		if (appSkey == null) {
			paramsMap.put("client_id", appID);
		} else {
			String appIDandSkey = appID + ":" + appSkey;
			String base64String = "Basic " + new String(Base64.encode(appIDandSkey.getBytes("UTF-8")), "UTF-8");
			headers.put("Authorization", base64String);
		}
		endpoint = buildUrl(endpoint, paramsMap);
		JSONObject json = getJson(context, endpoint, headers);
		return json;
	}

	/**
	 * Coordinates are formatted with Double.toString, so 45.5 becomes "45.5", while values below
	 * 0.001 in magnitude use exponent form such as "1.0E-4". A null maxDistance becomes "10" and a
	 * null maxLocations becomes "100". storeGroupCode is sent only when non-null.
	 */
	public static JSONObject getNearbyLocations(Context context, String restURL, String tenant, String merchantId,
			double latitude, double longitude, Double maxDistance, Long maxLocations, String storeGroupCode)
			throws IOException, PxException, PxInvalidTokenException, PxInsufficientTokenScopeException {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("authentication", "anonymous");
		paramsMap.put("merchantId", merchantId);
		paramsMap.put("latitude", Double.toString(latitude));
		paramsMap.put("longitude", Double.toString(longitude));
		paramsMap.put("maxDistance", maxDistance == null ? "10" : maxDistance.toString());
		paramsMap.put("maxLocations", maxLocations == null ? "100" : maxLocations.toString());
		if (storeGroupCode != null) {
			paramsMap.put("storeGroupCode", storeGroupCode.toString());
		}
		String endpoint = restURL + tenant + "/store/nearbyLocations.json";
		endpoint = buildUrl(endpoint, paramsMap);
		JSONObject json = getJson(context, endpoint, null);
		return json;
	}

	/**
	 * Uses the same defaults and the same optional storeGroupCode as getNearbyLocations.
	 * postalCode is sent as given, without a null check.
	 */
	public static JSONObject getNearbyLocationsForPostalCode(Context context, String restURL, String tenant,
			String merchantId, String postalCode, Double maxDistance, Long maxLocations, String storeGroupCode)
			throws IOException, PxException, PxInvalidTokenException, PxInsufficientTokenScopeException {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("authentication", "anonymous");
		paramsMap.put("merchantId", merchantId);
		paramsMap.put("postalCode", postalCode);
		paramsMap.put("maxDistance", maxDistance == null ? "10" : maxDistance.toString());
		paramsMap.put("maxLocations", maxLocations == null ? "100" : maxLocations.toString());
		if (storeGroupCode != null) {
			paramsMap.put("storeGroupCode", storeGroupCode.toString());
		}
		String endpoint = restURL + tenant + "/store/nearbyLocationsForPostalCode.json";
		endpoint = buildUrl(endpoint, paramsMap);
		JSONObject json = getJson(context, endpoint, null);
		return json;
	}

	/**
	 * Identifies the open check by card numbers and storeCode. As in getClosedCheckDetails, token
	 * is the final argument.
	 */
	public static JSONObject getOpenCheckDetails(Context context, String restURL, String tenant, String merchantId,
			String printedCardNumber, String shortCardNumber, String storeCode, String appID, String appSkey,
			String token) throws IOException, PxException, PxInvalidTokenException, PxInsufficientTokenScopeException {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("authentication", "oauth");
		paramsMap.put("merchantId", merchantId);
		paramsMap.put("printedCardNumber", printedCardNumber);
		paramsMap.put("shortCardNumber", shortCardNumber);
		paramsMap.put("storeCode", storeCode);
		paramsMap.put("access_token", token);
		String endpoint = restURL + tenant + "/mobilepayment/openCheck.json";

		Map<String, String> headers = new HashMap<String, String>();
		if (appSkey == null) {
			paramsMap.put("client_id", appID);
		} else {
			String appIDandSkey = appID + ":" + appSkey;
			String base64String = "Basic " + new String(Base64.encode(appIDandSkey.getBytes("UTF-8")), "UTF-8");
			headers.put("Authorization", base64String);
		}

		endpoint = buildUrl(endpoint, paramsMap);
		JSONObject json = getJson(context, endpoint, headers);
		return json;
	}

	/**
	 * Takes the same inputs and argument order as getOpenCheckDetails, against the endpoint that
	 * also returns rewards usable on the check.
	 */
	public static JSONObject getOpenCheckWithAvailableRewards(Context context, String restURL, String tenant,
			String merchantId, String printedCardNumber, String shortCardNumber, String storeCode, String appID,
			String appSkey, String token) throws IOException, PxException, PxInvalidTokenException,
			PxInsufficientTokenScopeException {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("authentication", "oauth");
		paramsMap.put("merchantId", merchantId);
		paramsMap.put("printedCardNumber", printedCardNumber);
		paramsMap.put("shortCardNumber", shortCardNumber);
		paramsMap.put("storeCode", storeCode);
		paramsMap.put("access_token", token);
		String endpoint = restURL + tenant + "/mobilepayment/openCheckWithAvailableRewards.json";

		Map<String, String> headers = new HashMap<String, String>();
		if (appSkey == null) {
			paramsMap.put("client_id", appID);
		} else {
			String appIDandSkey = appID + ":" + appSkey;
			String base64String = "Basic " + new String(Base64.encode(appIDandSkey.getBytes("UTF-8")), "UTF-8");
			headers.put("Authorization", base64String);
		}

		endpoint = buildUrl(endpoint, paramsMap);
		JSONObject json = getJson(context, endpoint, headers);
		return json;
	}

	/**
	 * cardTemplateCode is sent under the parameter name integrationIdentifier, not
	 * cardTemplateCode. The remaining values go through under their own names.
	 */
	public static JSONObject getOrderableItemsByCategory(Context context, String restURL, String tenant,
			String merchantId, String printedCardNumber, String token, String appID, String appSkey,
			String cardTemplateCode, String shortCardNumber, String storeCode) throws IOException, PxException,
			PxInsufficientTokenScopeException, PxInvalidTokenException {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("authentication", "oauth");
		paramsMap.put("merchantId", merchantId);
		paramsMap.put("integrationIdentifier", cardTemplateCode);
		paramsMap.put("access_token", token);
		paramsMap.put("printedCardNumber", printedCardNumber);
		paramsMap.put("shortCardNumber", shortCardNumber);
		paramsMap.put("storeCode", storeCode);
		String endpoint = restURL + tenant + "/mobilepayment/orderableItemsByCategory.json";

		Map<String, String> headers = new HashMap<String, String>();
		if (appSkey == null) {
			paramsMap.put("client_id", appID);
		} else {
			String appIDandSkey = appID + ":" + appSkey;
			String base64String = "Basic " + new String(Base64.encode(appIDandSkey.getBytes("UTF-8")), "UTF-8");
			headers.put("Authorization", base64String);
		}

		endpoint = buildUrl(endpoint, paramsMap);
		JSONObject json = getJson(context, endpoint, headers);
		return json;
	}

	/**
	 * A null cardTemplateCode throws before any request, but an empty one is still sent;
	 * getEnrollConfig rejects both. The query says authentication=anonymous, yet app credentials
	 * are still added by the client_id-or-Basic rule.
	 */
	public static JSONObject getPaymentConfig(Context context, String restURL, String tenant, String merchantId,
			String cardTemplateCode, String token, String appID, String appSkey) throws IOException, PxException,
			PxInsufficientTokenScopeException, PxInvalidTokenException {

		if (cardTemplateCode == null) {
			throw new PxException("cardTemplateCode is null", null);
		}

		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("authentication", "anonymous");
		paramsMap.put("merchantId", merchantId);
		paramsMap.put("cardTemplateCode", cardTemplateCode);

		String endpoint = restURL + tenant + "/payment/paymentConfig.json";

		Map<String, String> headers = new HashMap<String, String>();
		if (appSkey == null) {
			paramsMap.put("client_id", appID);
		} else {
			String appIDandSkey = appID + ":" + appSkey;
			String base64String = "Basic " + new String(Base64.encode(appIDandSkey.getBytes("UTF-8")), "UTF-8");
			headers.put("Authorization", base64String);
		}

		endpoint = buildUrl(endpoint, paramsMap);
		JSONObject json = getJson(context, endpoint, headers);
		return json;
	}

	/**
	 * Returns null with no request when printedCardNumber is null. Otherwise it performs an OAuth
	 * GET of the card's recharge history.
	 */
	public static JSONObject getRechargeHistory(Context context, String restURL, String tenant, String merchantId,
			String printedCardNumber, String token, String appID, String appSkey) throws IOException, PxException,
			PxInsufficientTokenScopeException, PxInvalidTokenException {
		if (printedCardNumber == null) {
			return null;
		}
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("authentication", "oauth");
		paramsMap.put("merchantId", merchantId);
		paramsMap.put("printedCardNumber", printedCardNumber);
		paramsMap.put("access_token", token);
		String endpoint = restURL + tenant + "/payment/rechargeHistory.json";

		Map<String, String> headers = new HashMap<String, String>();
		if (appSkey == null) {
			paramsMap.put("client_id", appID);
		} else {
			String appIDandSkey = appID + ":" + appSkey;
			String base64String = "Basic " + new String(Base64.encode(appIDandSkey.getBytes("UTF-8")), "UTF-8");
			headers.put("Authorization", base64String);
		}

		endpoint = buildUrl(endpoint, paramsMap);
		JSONObject json = getJson(context, endpoint, headers);
		return json;
	}

	/**
	 * Has the same null short-circuit and parameters as getRechargeHistory, against the region
	 * definitions endpoint.
	 */
	public static JSONObject getRegionDefinitions(Context context, String restURL, String tenant, String merchantId,
			String printedCardNumber, String token, String appID, String appSkey) throws IOException, PxException,
			PxInvalidTokenException, PxInsufficientTokenScopeException {
		if (printedCardNumber == null) {
			return null;
		}
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("authentication", "oauth");
		paramsMap.put("merchantId", merchantId);
		paramsMap.put("printedCardNumber", printedCardNumber);
		paramsMap.put("access_token", token);
		String endpoint = restURL + tenant + "/regionevent/regionDefinitions.json";

		Map<String, String> headers = new HashMap<String, String>();
		if (appSkey == null) {
			paramsMap.put("client_id", appID);
		} else {
			String appIDandSkey = appID + ":" + appSkey;
			String base64String = "Basic " + new String(Base64.encode(appIDandSkey.getBytes("UTF-8")), "UTF-8");
			headers.put("Authorization", base64String);
		}
		endpoint = buildUrl(endpoint, paramsMap);
		JSONObject json = getJson(context, endpoint, headers);
		return json;
	}

	/**
	 * programType is fixed to REWARDS_FROM_POINTS, the same value executeSaleForAccount posts, so
	 * the configuration read here matches that sale call.
	 */
	public static JSONObject getSaleConfigForAccount(Context context, String restURL, String tenant,
			String merchantId, String appID, String appSkey, String token, String printedCardNumber)
			throws IOException, PxException, PxInvalidTokenException, PxInsufficientTokenScopeException {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("authentication", "oauth");
		paramsMap.put("merchantId", merchantId);
		paramsMap.put("programType", "REWARDS_FROM_POINTS");
		paramsMap.put("printedCardNumber", printedCardNumber);
		paramsMap.put("access_token", token);
		String endpoint = restURL + tenant + "/sale/saleConfigForAccount.json";

		Map<String, String> headers = new HashMap<String, String>();
		if (appSkey == null) {
			paramsMap.put("client_id", appID);
		} else {
			String appIDandSkey = appID + ":" + appSkey;
			String base64String = "Basic " + new String(Base64.encode(appIDandSkey.getBytes("UTF-8")), "UTF-8");
			headers.put("Authorization", base64String);
		}

		endpoint = buildUrl(endpoint, paramsMap);
		JSONObject json = getJson(context, endpoint, headers);
		return json;
	}

	/**
	 * Reads the plural savedCards endpoint; getsavecarddetails below reads the singular savedCard
	 * one. A null printedCardNumber returns null, and the call switches on response capture.
	 */
	public static JSONObject getSavedCardDetails(Context context, String restURL, String tenant, String merchantId,
			String printedCardNumber, String token, String appID, String appSkey) throws IOException, PxException,
			PxInvalidTokenException, PxInsufficientTokenScopeException {
		if (printedCardNumber == null) {
			return null;
		}
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("authentication", "oauth");
		paramsMap.put("merchantId", merchantId);
		paramsMap.put("printedCardNumber", printedCardNumber);
		paramsMap.put("access_token", token);
		String endpoint = restURL + tenant + "/payment/savedCards.json";

		Map<String, String> headers = new HashMap<String, String>();
		if (appSkey == null) {
			paramsMap.put("client_id", appID);
		} else {
			String appIDandSkey = appID + ":" + appSkey;
			String base64String = "Basic " + new String(Base64.encode(appIDandSkey.getBytes("UTF-8")), "UTF-8");
			headers.put("Authorization", base64String);
		}

		endpoint = buildUrl(endpoint, paramsMap);
		captureResponses = true;
		JSONObject json = getJson(context, endpoint, headers);
		return json;
	}

	/**
	 * code must be non-null because toString is called on it. merchantId precedes tenant in this
	 * signature.
	 */
	public static JSONObject getStoreByExternalStoreNumber(Context context, String restURL, String merchantId,
			String tenant, String code) throws IOException, PxException, PxInsufficientTokenScopeException,
			PxInvalidTokenException {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("authentication", "anonymous");
		paramsMap.put("merchantId", merchantId);
		paramsMap.put("storeIdentity.externalStoreNumber", code.toString());
		String endpoint = restURL + tenant + "/store/store.json";
		endpoint = buildUrl(endpoint, paramsMap);
		JSONObject json = getJson(context, endpoint, null);
		return json;
	}

	/**
	 * merchantId precedes tenant here as well. storeGroupCode is sent as given, without a null
	 * check.
	 */
	public static JSONObject getStoreByStore(Context context, String restURL, String merchantId, String tenant,
			String storeGroupCode) throws IOException, PxException, PxInsufficientTokenScopeException,
			PxInvalidTokenException {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("authentication", "anonymous");
		paramsMap.put("merchantId", merchantId);
		paramsMap.put("storeGroupCode", storeGroupCode);
		String endpoint = restURL + tenant + "/store/storesByStoreGroup.json";
		endpoint = buildUrl(endpoint, paramsMap);
		JSONObject json = getJson(context, endpoint, null);
		return json;
	}

	/**
	 * Hits the same store.json endpoint as getFavoriteStore, but always puts storeIdentity.code
	 * without a null check and adds authentication=anonymous.
	 */
	public static JSONObject getStoreFromCodeNumber(Context context, String restURL, String merchantId, String tenant,
			String storeCode) throws IOException, PxException, PxInsufficientTokenScopeException,
			PxInvalidTokenException {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("authentication", "anonymous");
		paramsMap.put("merchantId", merchantId);
		paramsMap.put("storeIdentity.code", storeCode);
		String endpoint = restURL + tenant + "/store/store.json";
		endpoint = buildUrl(endpoint, paramsMap);
		JSONObject json = getJson(context, endpoint, null);
		return json;
	}

	/**
	 * The survey is identified by the parameter name "code", which carries surveyCode. username is
	 * sent as given.
	 */
	public static JSONObject getSurveyDetails(Context context, String restURL, String tenant, String merchantId,
			String username, String appID, String appSkey, String token, String surveyCode) throws IOException,
			PxException, PxInvalidTokenException, PxInsufficientTokenScopeException {

		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("authentication", "oauth");
		paramsMap.put("merchantId", merchantId);
		paramsMap.put("username", username);
		paramsMap.put("code", surveyCode);
		paramsMap.put("access_token", token);

		String endpoint = restURL + tenant + "/survey/surveyDetails.json";

		Map<String, String> headers = new HashMap<String, String>();
		if (appSkey == null) {
			paramsMap.put("client_id", appID);
		} else {
			String appIDandSkey = appID + ":" + appSkey;
			String base64String = "Basic " + new String(Base64.encode(appIDandSkey.getBytes("UTF-8")), "UTF-8");
			headers.put("Authorization", base64String);
		}

		endpoint = buildUrl(endpoint, paramsMap);
		JSONObject json = getJson(context, endpoint, headers);
		return json;
	}

	/**
	 * dateStart is passed through as given, so its format is whatever the caller supplies. Note
	 * that printedCardNumber comes before merchantId in the arguments.
	 */
	public static JSONObject getTransactionHistory(Context context, String restURL, String tenant,
			String printedCardNumber, String merchantId, String appID, String appSkey, String token, String dateStart)
			throws IOException, PxException, PxInvalidTokenException, PxInsufficientTokenScopeException {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("authentication", "oauth");
		paramsMap.put("merchantId", merchantId);
		paramsMap.put("printedCardNumber", printedCardNumber);
		paramsMap.put("dateStart", dateStart);
		paramsMap.put("access_token", token);
		String endpoint = restURL + tenant + "/guest/transactionHistory.json";

		Map<String, String> headers = new HashMap<String, String>();
		if (appSkey == null) {
			paramsMap.put("client_id", appID);
		} else {
			String appIDandSkey = appID + ":" + appSkey;
			String base64String = "Basic " + new String(Base64.encode(appIDandSkey.getBytes("UTF-8")), "UTF-8");
			headers.put("Authorization", base64String);
		}

		endpoint = buildUrl(endpoint, paramsMap);
		JSONObject json = getJson(context, endpoint, headers);
		return json;
	}

	/**
	 * merchantId precedes tenant in this signature, the same as the store lookups, unlike the
	 * other OAuth calls.
	 */
	public static JSONObject getUserInformation(Context context, String restURL, String merchantId, String tenant,
			String username, String token, String appID, String appSkey) throws IOException, PxException,
			PxInsufficientTokenScopeException, PxInvalidTokenException {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("authentication", "oauth");
		paramsMap.put("merchantId", merchantId);
		paramsMap.put("username", username);
		paramsMap.put("access_token", token);
		String endpoint = restURL + tenant + "/guest/userInformation.json";

		Map<String, String> headers = new HashMap<String, String>();
		if (appSkey == null) {
			paramsMap.put("client_id", appID);
		} else {
			String appIDandSkey = appID + ":" + appSkey;
			String base64String = "Basic " + new String(Base64.encode(appIDandSkey.getBytes("UTF-8")), "UTF-8");
			headers.put("Authorization", base64String);
		}

		endpoint = buildUrl(endpoint, paramsMap);
		JSONObject json = getJson(context, endpoint, headers);
		return json;
	}

	/**
	 * Reads the singular savedCard endpoint, distinct from getSavedCardDetails. It shares that
	 * method's null short-circuit and turns response capture on before the GET.
	 */
	public static JSONObject getsavecarddetails(Context context, String restURL, String tenant, String merchantId,
			String printedCardNumber, String token, String appID, String appSkey) throws IOException, PxException,
			PxInvalidTokenException, PxInsufficientTokenScopeException {
		if (printedCardNumber == null) {
			return null;
		}
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("authentication", "oauth");
		paramsMap.put("merchantId", merchantId);
		paramsMap.put("printedCardNumber", printedCardNumber);
		paramsMap.put("access_token", token);
		String endpoint = restURL + tenant + "/payment/savedCard.json";

		Map<String, String> headers = new HashMap<String, String>();
		if (appSkey == null) {
			paramsMap.put("client_id", appID);
		} else {
			String appIDandSkey = appID + ":" + appSkey;
			String base64String = "Basic " + new String(Base64.encode(appIDandSkey.getBytes("UTF-8")), "UTF-8");
			headers.put("Authorization", base64String);
		}

		endpoint = buildUrl(endpoint, paramsMap);
		captureResponses = true;
		JSONObject json = getJson(context, endpoint, headers);
		return json;
	}

	/**
	 * Posts to the olo requestGuestToken path, which is separate from the oauth path used by
	 * requestGuestToken.
	 */
	public static JSONObject oloRequestGuestToken(Context context, String restURL, String tenant, String postData)
			throws IOException, PxException, PxInvalidTokenException, PxInsufficientTokenScopeException {
		String endpoint = restURL + tenant + "/olo/requestGuestToken.json";
		JSONObject profileResponseJSON = postJson(context, endpoint, postData);
		return profileResponseJSON;
	}

	/**
	 * Plain POST wrapper for paying a check. Payment fields inside postData are sent exactly as
	 * the caller built them.
	 */
	public static JSONObject payCheck(Context context, String restURL, String tenant, String postData)
			throws IOException, PxException, PxInsufficientTokenScopeException, PxInvalidTokenException {

		String endpoint = restURL + tenant + "/mobilepayment/payCheck.json";

		JSONObject profileResponseJSON = postJson(context, endpoint, postData);

		return profileResponseJSON;
	}

	/**
	 * Plain POST wrapper for the checkin endpoint, returning the parsed response or throwing.
	 */
	public static JSONObject postCheckin(Context context, String restURL, String tenant, String postData)
			throws IOException, PxException, PxInvalidTokenException, PxInsufficientTokenScopeException {
		String endpoint = restURL + tenant + "/checkin/checkinAccount.json";
		JSONObject profileResponseJSON = postJson(context, endpoint, postData);
		return profileResponseJSON;
	}

	/**
	 * Converts both token exceptions into a plain PxException with no response body. Callers of
	 * this enrollment call therefore handle only PxException and IOException, and lose the
	 * insufficient-scope body.
	 */
	public static JSONObject postCreateAndRegister(Context context, String restURL, String tenant, String postData)
			throws IOException, PxException {
		try {
			String endpoint = restURL + tenant + "/enrollment/createAndRegister.json";
			JSONObject profileResponseJSON = postJson(context, endpoint, postData);
			return profileResponseJSON;
		} catch (PxInvalidTokenException e) {
			throw new PxException(e.getMessage(), null);

		} catch (PxInsufficientTokenScopeException e) {
			throw new PxException(e.getMessage(), null);
		}
	}

	/**
	 * Plain POST wrapper for editing an enrolled account.
	 */
	public static JSONObject postEditAccount(Context context, String restURL, String tenant, String postData)
			throws IOException, PxException, PxInvalidTokenException, PxInsufficientTokenScopeException {

		String endpoint = restURL + tenant + "/enrollment/editAccount.json";
		JSONObject profileResponseJSON = postJson(context, endpoint, postData);
		return profileResponseJSON;
	}

	/**
	 * Plain POST wrapper for editing linked external accounts.
	 */
	public static JSONObject postEditExternalAccounts(Context context, String restURL, String tenant, String postData)
			throws IOException, PxException, PxInvalidTokenException, PxInsufficientTokenScopeException {

		String endpoint = restURL + tenant + "/enrollment/editExternalAccounts.json";
		JSONObject profileResponseJSON = postJson(context, endpoint, postData);
		return profileResponseJSON;
	}

	/**
	 * Asks the mobile-payment endpoint to send a receipt message. The request content comes
	 * entirely from postData.
	 */
	public static JSONObject postEmailReceiptRequest(Context context, String restURL, String tenant, String postData)
			throws IOException, PxException, PxInvalidTokenException, PxInsufficientTokenScopeException {

		String endpoint = restURL + tenant + "/mobilepayment/requestReceiptMessage.json";
		JSONObject profileResponseJSON = postJson(context, endpoint, postData);
		return profileResponseJSON;
	}

	/**
	 * Posts a region event. The event fields are whatever the caller put into postData.
	 */
	public static JSONObject postRegionEvent(Context context, String restURL, String tenant, String postData)
			throws IOException, PxException, PxInvalidTokenException, PxInsufficientTokenScopeException {

		String endpoint = restURL + tenant + "/regionevent/regionEvent.json";
		JSONObject profileResponseJSON = postJson(context, endpoint, postData);
		return profileResponseJSON;
	}

	/**
	 * Plain POST wrapper for the enrollment register endpoint. Unlike postCreateAndRegister, it
	 * lets token exceptions propagate.
	 */
	public static JSONObject postRegister(Context context, String restURL, String tenant, String postData)
			throws IOException, PxException, PxInvalidTokenException, PxInsufficientTokenScopeException {

		String endpoint = restURL + tenant + "/enrollment/register.json";
		JSONObject profileResponseJSON = postJson(context, endpoint, postData);
		return profileResponseJSON;
	}

	/**
	 * Plain POST wrapper for a balance recharge.
	 */
	public static JSONObject recharge(Context context, String restURL, String tenant, String postData)
			throws IOException, PxException, PxInsufficientTokenScopeException, PxInvalidTokenException {

		String endpoint = restURL + tenant + "/payment/recharge.json";
		JSONObject profileResponseJSON = postJson(context, endpoint, postData);
		return profileResponseJSON;
	}
	
	/**
	 * Posts to the guest createReferralCode endpoint. addreferral uses a different path,
	 * addReferrals.
	 */
	public static JSONObject referral(Context context, String restURL, String tenant, String postData)
			throws IOException, PxException, PxInsufficientTokenScopeException, PxInvalidTokenException {

		String endpoint = restURL + tenant + "/guest/createReferralCode.json";
		JSONObject profileResponseJSON = postJson(context, endpoint, postData);
		return profileResponseJSON;
	}
	
	/**
	 * Builds the body with response_type fixed to "code" and sends userEmailOrPhone under the key
	 * "username". Null inputs drop out through putOpt. App identity follows the same body-or-Basic
	 * rule as executeSaleForAccount.
	 */
	public static JSONObject requestAuthGrant(Context context, String restURL, String tenant, String merchantId,
			String thirdPartyIntegration, String appID, String appSkey, String token, String scope,
			String userEmailOrPhone) throws PxException, IOException, PxInvalidTokenException,
			PxInsufficientTokenScopeException, JSONException {
		JSONObject postData = new JSONObject();
		postData.putOpt("authentication", "oauth");
		postData.putOpt("merchantId", merchantId);
		postData.putOpt("access_token", token);
		postData.putOpt("response_type", "code");
		postData.putOpt("thirdPartyIntegration", thirdPartyIntegration);
		postData.putOpt("scope", scope);
		postData.putOpt("username", userEmailOrPhone);

		String endpoint = restURL + tenant + "/oauth/requestAuthorizationGrant.json";

		Map<String, String> headers = new HashMap<String, String>();
		if (appSkey == null) {
			postData.putOpt("client_id", appID);
		} else {
			String appIDandSkey = appID + ":" + appSkey;
			String base64String = "Basic " + new String(Base64.encode(appIDandSkey.getBytes("UTF-8")), "UTF-8");
			headers.put("Authorization", base64String);
		}

		String postDataString = postData.toString();
		return postJsonWithHeaders(context, endpoint, postDataString, headers);
	}

	/**
	 * Posts to the oauth requestGuestToken path. Any credentials must already be inside postData.
	 */
	public static JSONObject requestGuestToken(Context context, String restURL, String tenant, String postData)
			throws IOException, PxException, PxInvalidTokenException, PxInsufficientTokenScopeException {

		String endpoint = restURL + tenant + "/oauth/requestGuestToken.json";
		JSONObject profileResponseJSON = postJson(context, endpoint, postData);
		return profileResponseJSON;
	}

	/**
	 * Plain POST wrapper for the guest resetPassword endpoint. Password fields in postData are
	 * sent as given.
	 */
	public static JSONObject requestResetPassword(Context context, String restURL, String tenant, String postData)
			throws IOException, PxException, PxInsufficientTokenScopeException, PxInvalidTokenException {

		String endpoint = restURL + tenant + "/guest/resetPassword.json";
		JSONObject profileResponseJSON = postJson(context, endpoint, postData);
		return profileResponseJSON;
	}

	/**
	 * The query string authentication=oauth is embedded in the endpoint itself rather than added
	 * through buildUrl, and the body comes from postData.
	 */
	public static JSONObject sendVerificationEmail(Context context, String restURL, String tenant, String postData)
			throws IOException, PxException, PxInsufficientTokenScopeException, PxInvalidTokenException {
		String endpoint = restURL + tenant + "/enrollment/sendVerificationEmail.json?authentication=oauth";
		return postJson(context, endpoint, postData);
	}

	/**
	 * Posts postData unchanged. The path text between tenant and orderItems is used exactly as
	 * written.
	 */
	public static JSONObject submitCatagoryItems(Context context, String restURL, String tenant, String postData)
			throws IOException, PxException, PxInvalidTokenException, PxInsufficientTokenScopeException,
			PxInsufficientAuthInfoException, PxInvalidInputsException {

		String endpoint = restURL + tenant + "/mobilepayment//orderItems.json";
		return postJson(context, endpoint, postData);
	}

	/**
	 * client_id and client_secret both go into the JSON body, and no Authorization header is
	 * built, whatever appSkey is. The list getPostData is stored under the key getItemmID. The
	 * body is sent with postJson, so there are no caller headers.
	 */
	public static JSONObject submitCategory(Context context, String restURL, String tenant, String appID, String appSkey,
			String token, String merchantId, String basePath, String cardTemplateCode,
			String integrationIdentifier, String shortCardNumber, String storeCode, List<String> getPostData)
			throws JSONException, PxException, IOException, PxInvalidTokenException,
			PxInsufficientTokenScopeException {
		JSONObject postData = new JSONObject();
		postData.putOpt("authentication", "oauth");
		postData.putOpt("merchantId", merchantId);
		postData.putOpt("client_id", appID);
		postData.putOpt("client_secret", appSkey);
		postData.put("integrationIdentifier", integrationIdentifier);
		postData.putOpt("access_token", token);
		postData.putOpt("integrationIdentifier", integrationIdentifier);
		postData.putOpt("shortCardNumber", shortCardNumber);
		postData.putOpt("storeCode", storeCode);
		postData.putOpt("getItemmID", getPostData);

		String postStr = postData.toString();

		String endpoint = restURL + tenant + "//mobilepayment/orderItems.json";
		JSONObject response = postJson(context, endpoint, postStr);
		return response;
	}

	/**
	 * The answers array is embedded as given. App identity follows the same body-or-Basic rule as
	 * executeSaleForAccount, with client_id added before toString fixes the body.
	 */
	public static JSONObject submitSurvey(Context context, String restURL, String tenant, String token, String appID,
			String appSkey, String merchantId, String username, String surveyCode, JSONArray answers)
			throws PxException, IOException, PxInvalidTokenException, PxInsufficientTokenScopeException,
			JSONException {
		JSONObject postData = new JSONObject();
		postData.putOpt("authentication", "oauth");
		postData.putOpt("access_token", token);
		postData.putOpt("merchantId", merchantId);
		postData.putOpt("username", username);
		postData.putOpt("code", surveyCode);
		postData.putOpt("answers", answers);

		String endpoint = restURL + tenant + "/survey/submitResponse.json";

		Map<String, String> headers = new HashMap<String, String>();
		if (appSkey == null) {
			postData.putOpt("client_id", appID);
		} else {
			String appIDandSkey = appID + ":" + appSkey;
			String base64String = "Basic " + new String(Base64.encode(appIDandSkey.getBytes("UTF-8")), "UTF-8");
			headers.put("Authorization", base64String);
		}

		String postDataString = postData.toString();
		return postJsonWithHeaders(context, endpoint, postDataString, headers);
	}

	/**
	 * Sends client_id and client_secret in the body, as submitCategory does, along with both
	 * printedCardNumber and fromPrintedCardNumber. It is posted through postJson, so no
	 * Authorization header is set.
	 */
	public static JSONObject transferBalances(Context context, String restURL, String tenant, String appID,
			String appSkey, String token, String merchantId, String printedCardNumber,
			String fromPrintedCardNumber, String integrationIdentifier) throws JSONException, PxException,
			IOException, PxInvalidTokenException, PxInsufficientTokenScopeException {
		JSONObject postData = new JSONObject();
		postData.putOpt("authentication", "oauth");
		postData.putOpt("merchantId", merchantId);
		postData.putOpt("client_id", appID);
		postData.putOpt("client_secret", appSkey);
		postData.put("integrationIdentifier", integrationIdentifier);
		postData.putOpt("access_token", token);
		postData.putOpt("printedCardNumber", printedCardNumber);
		postData.putOpt("fromPrintedCardNumber", fromPrintedCardNumber);

		String postStr = postData.toString();

		String endpoint = restURL + tenant + "/balancetransfer/transferBalances.json";
		JSONObject response = postJson(context, endpoint, postStr);
		return response;
	}
}
