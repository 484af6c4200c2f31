package com.jalvivio.client.android.util;

import android.content.Context;

import com.jalvivio.client.android.api.AccountFields;
import com.jalvivio.client.android.api.Address2;
import com.jalvivio.client.android.api.Coordinates;
import com.jalvivio.client.android.api.PaymentMethod;
import com.jalvivio.client.android.api.JalvivioAPI;
import com.jalvivio.client.android.api.Region;
import com.jalvivio.client.android.api.UserFields;
import com.jalvivio.client.android.api.exception.PxException;
import com.jalvivio.client.android.api.exception.PxInsufficientTokenScopeException;
import com.jalvivio.client.android.api.exception.PxInvalidInputsException;
import com.jalvivio.client.android.api.exception.PxInvalidTokenException;
import com.jalvivio.client.android.api.exception.PxUniquenessException;
import com.jalvivio.client.android.database.Identity;
import com.jalvivio.client.android.database.PxDatabase;
import com.jalvivio.client.android.json.AccountFieldsJSON;
import com.jalvivio.client.android.json.Address2JSON;
import com.jalvivio.client.android.json.CoordinatesJSON;
import com.jalvivio.client.android.json.JSONUtil;
import com.jalvivio.client.android.json.PaymentMethodJSON;
import com.jalvivio.client.android.json.RegionJSON;
import com.jalvivio.client.android.json.TokenInfoJSON;
import com.jalvivio.client.android.json.UserFieldsJSON;
import com.jalvivio.client.android.rest.RestClient;
import java.io.IOException;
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
 * Implementation of the Jalvivio API.
 */
public class JalvivioAPIImpl implements JalvivioAPI {

    private static final long serialVersionUID = 7328440137642706637L;
    private final String merchantId;
    private final String url;
    private final String version;
    private final String clientId;
    private final String clientSecret;
    private final String scope;
    /**
     * Tokens currently in use; replaced by each successful token response.
     */
    private TokenInfo tokenInfo;
    /**
     * Tokens from the first response stored since the slot was last cleared.
     */
    private TokenInfo firstTokenInfo;

    /**
     * Local expiry time of the current access token, derived from expiresIn when tokens are
     * stored.
     */
    private Date tokenDate;

    /**
     * All values except scope are passed through StringUtil.trimOrNull; scope is stored exactly as
     * given.
     */
    public JalvivioAPIImpl(final String merchantId, final String url, final String version, final String clientId, final String clientSecret, final String scope) {
        this.merchantId = StringUtil.trimOrNull(merchantId);
        this.url = StringUtil.trimOrNull(url);
        this.version = StringUtil.trimOrNull(version);
        this.clientId = StringUtil.trimOrNull(clientId);
        this.clientSecret = StringUtil.trimOrNull(clientSecret);
        this.scope = scope;
    }


    private String editAccount2(Context context, UserFields userFields, AccountFields accountFields,
                                List<String> enforceUniqueFields) throws IOException, PxException,
            PxUniquenessException, PxInvalidInputsException, PxInvalidTokenException {
        JSONObject jsonParam = null;
        JSONObject jsonResponse = null;
        try {
            jsonParam = new JSONObject();
            // putOpt skips null values, so a missing card number or token is left out of the body
            // rather than sent as null.
            jsonParam.putOpt("authentication", "oauth");
            jsonParam.putOpt("printedCardNumber", getCardNumber());
            jsonParam.putOpt("access_token", getAccessToken());
            jsonParam.putOpt("client_id", this.clientId);
            jsonParam.putOpt("client_secret", this.clientSecret);
            jsonParam.putOpt("merchantId", this.merchantId);
            jsonParam.putOpt("setUserFields", UserFieldsJSON.toJSON(userFields));
            jsonParam.putOpt("setAccountFields", AccountFieldsJSON.toJSON(accountFields));

            JSONObject integrator = new JSONObject();
            integrator.putOpt("identifier", this.clientId);
            integrator.putOpt("secret", this.clientSecret);
            jsonParam.putOpt("integrationIdentifier", integrator);

            JSONArray ef = new JSONArray();
            if (enforceUniqueFields != null) {
                for (String s : enforceUniqueFields) {
                    ef.put(s);
                }
            }
            // put is used so that the key is always present; a null list is sent as an empty
            // array.
            jsonParam.put("enforceUniqueFields", ef);

            try {

                jsonResponse = RestClient.postEditAccount(context, url,
                        version, jsonParam.toString());

            } catch (PxInvalidTokenException e2) {

                // Only one refresh and resend is tried; a second PxInvalidTokenException from the
                // resend propagates to the caller.
                try {
                    // Access token is invalid, try to get a new one
                    refreshAccessToken(context, getCardNumber());

                    // The request body was serialized before the first call, so the refreshed
                    // token must be written in again before resending.
                    jsonParam.putOpt("access_token", getAccessToken());

                    jsonResponse = RestClient.postEditAccount(context, url,
                            version, jsonParam.toString());

                } catch (PxInsufficientTokenScopeException e) {
                    // This carries the message of the original invalid-token failure, not of the
                    // scope failure raised during the retry.
                    throw new PxException(e2.getMessage(), null);
                }
            } catch (PxInsufficientTokenScopeException e2) {
                throw new PxException(e2.getMessage(), null);
            }

            // Analyze the response
            String result = JSONUtil.optString(jsonResponse, "result");
            if (result == null) {
                String message = JSONUtil.optString(jsonResponse, "error");
                throw new PxException(message, jsonResponse.toString());
            }
            // Both result values count as success. firstTokenInfo is cleared so that the tokens
            // returned by the server also become the first tokens.
            if (result.equals("success") || result.equals("cardCreatedSuccess")) {
                firstTokenInfo = null;
                storeTokens(jsonResponse.optJSONObject("oauthTokens"));
                saveIdentity(context, true);
                return getCardNumber();
            } else if (result.equals("uniquenessConflict")) {
                JSONArray conflictingFields = jsonResponse.getJSONArray("conflictingFields");
                // Only the first conflicting field is reported, even when the server lists
                // several.
                throw new PxUniquenessException(conflictingFields.getString(0));
            } else if (result.equals("invalidInputs")) {
                Map<String, List<String>> inputErrors = new HashMap<>();
                // Each field name maps to all of its error messages, in the order the server sent
                // them.
                JSONObject jsonObject = jsonResponse.optJSONObject("errorsByField");
                JSONArray names = jsonObject.names();
                for (int i = 0; i < names.length(); i++) {
                    String name = names.getString(i);
                    List<String> list = new ArrayList<>();
                    inputErrors.put(name, list);
                    JSONArray array = jsonObject.getJSONArray(name);
                    for (int j = 0; j < array.length(); j++) {
                        list.add(array.getString(j));
                    }
                }
                throw new PxInvalidInputsException(inputErrors);
            }
            // Any unrecognised result value ends here, using the responseMessage field as the
            // error text.
            throw new PxException(jsonResponse.optString("responseMessage"), jsonResponse.toString());

        } catch (JSONException e2) {
            // Malformed or unexpected JSON is rethrown as PxException, with the raw response
            // attached when one was received.
            throw new PxException(e2.getMessage(), jsonResponse != null ? jsonResponse.toString() : null);
        }
    }

    /**
     * The caller supplies the token and card number, so this method never reads or changes the
     * stored tokens.
     */
    private String sendRegionEvent(Context context, String token, Coordinates coordinates,
                                   String regionEventType, Region region, String printedCardNumber) throws IOException, PxException, PxInvalidTokenException, PxInsufficientTokenScopeException {
        JSONObject jsonParam = null;
        JSONObject jsonResponse = null;
        try {


            jsonParam = new JSONObject();
            jsonParam.putOpt("authentication", "oauth");
            jsonParam.putOpt("printedCardNumber", printedCardNumber);
            jsonParam.putOpt("access_token", token);
            jsonParam.putOpt("client_id", this.clientId);
            jsonParam.putOpt("client_secret", this.clientSecret);
            jsonParam.putOpt("merchantId", this.merchantId);
            jsonParam.putOpt("coordinates", CoordinatesJSON.toJSON(coordinates));
            jsonParam.putOpt("regionEventType", regionEventType);
            jsonParam.putOpt("region", RegionJSON.toJSON(region));

            try {

                jsonResponse = RestClient.postRegionEvent(context, url,
                        version, jsonParam.toString());

            } catch (PxInvalidTokenException e2) {

                // On an invalid token the same request is sent once more with the unchanged token;
                // no refresh is attempted here.
                try {
                    // Access token is invalid; retry once with the same token
                    jsonParam.putOpt("access_token", token);

                    jsonResponse = RestClient.postRegionEvent(context, url,
                            version, jsonParam.toString());

                } catch (PxInsufficientTokenScopeException e) {
                    throw new PxException(e2.getMessage(), null);
                }
            } catch (PxInsufficientTokenScopeException e2) {
                throw new PxException(e2.getMessage(), null);
            }

            // Analyze the response
            String result = JSONUtil.optString(jsonResponse, "result");
            if (result == null) {
                throw new PxException("No Message Available", jsonResponse.toString());
            }

            // Only "success" returns, yielding the message field; any other result, or none,
            // becomes a PxException with a fixed text and the raw response.
            if (result.equals("success")) {
                return JSONUtil.optString(jsonResponse, "message");
            } else {
                throw new PxException("No Message Available", jsonResponse.toString());

            }

        } catch (JSONException e2) {
            throw new PxException(e2.getMessage(), jsonResponse != null ? jsonResponse.toString() : null);
        }
    }

    /**
     * Registers the account and, on success, stores the returned tokens and saves the identity as
     * registered.
     */
    private String registerAccount(Context context, boolean anonymous,
                                   UserFields userFields, AccountFields accountFields,
                                   List<String> enforceUniqueFields, String printedCardNumber) throws IOException, PxException,
            PxUniquenessException, PxInvalidInputsException, PxInvalidTokenException {

        JSONObject jsonParam = null;
        JSONObject jsonResponse = null;
        try {

            jsonParam = new JSONObject();
            // Anonymous registration sends printedCardNumber as the card template code and carries
            // no access token, so that path has no token retry.
            if (anonymous) {
                jsonParam.putOpt("authentication", "anonymous");
                jsonParam.putOpt("cardTemplateCode", printedCardNumber);
            } else {
                jsonParam.putOpt("authentication", "oauth");
                jsonParam.putOpt("printedCardNumber", getCardNumber());
                jsonParam.putOpt("access_token", getAccessToken());
            }
            jsonParam.putOpt("client_id", this.clientId);
            jsonParam.putOpt("client_secret", this.clientSecret);
            jsonParam.putOpt("merchantId", this.merchantId);
            jsonParam.putOpt("setUserFields", UserFieldsJSON.toJSON(userFields));
            jsonParam.putOpt("setAccountFields", AccountFieldsJSON.toJSON(accountFields));

            JSONObject integrator = new JSONObject();
            integrator.putOpt("identifier", this.clientId);
            integrator.putOpt("secret", this.clientSecret);
            jsonParam.putOpt("integrationIdentifier", integrator);

            JSONArray ef = new JSONArray();
            if (enforceUniqueFields != null) {
                for (String s : enforceUniqueFields) {
                    ef.put(s);
                }
            }
            jsonParam.put("enforceUniqueFields", ef);

            // Anonymous requests go to create-and-register, while oauth requests register the card
            // already held.
            if (anonymous) {

                jsonResponse = RestClient.postCreateAndRegister(context, url,
                        version, jsonParam.toString());
            } else {
                try {

                    jsonResponse = RestClient.postRegister(context, url,
                            version, jsonParam.toString());

                } catch (PxInvalidTokenException e2) {

                    try {
                        // Access token is invalid, try to get a new one
                        refreshAccessToken(context, getCardNumber());

                        jsonParam.putOpt("access_token", getAccessToken());

                        jsonResponse = RestClient.postRegister(context, url,
                                version, jsonParam.toString());

                    } catch (PxInsufficientTokenScopeException e) {
                        throw new PxException(e2.getMessage(), null);
                    }
                } catch (PxInsufficientTokenScopeException e2) {
                    throw new PxException(e2.getMessage(), null);
                }
            }

            // Analyze the response
            String result = JSONUtil.optString(jsonResponse, "result");
            if (result == null) {
                String message = JSONUtil.optString(jsonResponse, "error");
                throw new PxException(message, jsonResponse.toString());
            }
            if (result.equals("success") || result.equals("cardCreatedSuccess")) {
                firstTokenInfo = null;
                storeTokens(jsonResponse.optJSONObject("oauthTokens"));
                saveIdentity(context, true);
                return getCardNumber();
            } else if (result.equals("uniquenessConflict")) {
                JSONArray conflictingFields = jsonResponse.getJSONArray("conflictingFields");
                throw new PxUniquenessException(conflictingFields.getString(0));
            } else if (result.equals("invalidInputs")) {
                Map<String, List<String>> inputErrors = new HashMap<>();
                JSONObject jsonObject = jsonResponse.optJSONObject("errorsByField");
                JSONArray names = jsonObject.names();
                for (int i = 0; i < names.length(); i++) {
                    String name = names.getString(i);
                    List<String> list = new ArrayList<>();
                    inputErrors.put(name, list);
                    JSONArray array = jsonObject.getJSONArray(name);
                    for (int j = 0; j < array.length(); j++) {
                        list.add(array.getString(j));
                    }
                }
                throw new PxInvalidInputsException(inputErrors);
            }
            throw new PxException(jsonResponse.optString("responseMessage"), jsonResponse.toString());

        } catch (JSONException e2) {
            throw new PxException(e2.getMessage(), jsonResponse != null ? jsonResponse.toString() : null);
        }
    }

    /**
     * Like registerAccount, but a successful response replaces every stored identity, and saving
     * the new one is optional.
     */
    private String registerAccountAndSync(Context context, boolean anonymous,
                                          UserFields userFields, AccountFields accountFields,
                                          List<String> enforceUniqueFields, String printedCardNumber, boolean saveIdentity) throws IOException, PxException,
            PxUniquenessException, PxInvalidInputsException, PxInvalidTokenException {
        JSONObject jsonParam = null;
        JSONObject jsonResponse = null;
        try {
            jsonParam = new JSONObject();
            if (anonymous) {
                jsonParam.putOpt("authentication", "anonymous");
                jsonParam.putOpt("cardTemplateCode", printedCardNumber);
            } else {
                jsonParam.putOpt("authentication", "oauth");
                jsonParam.putOpt("printedCardNumber", getCardNumber());
                jsonParam.putOpt("access_token", getAccessToken());
            }
            jsonParam.putOpt("client_id", this.clientId);
            jsonParam.putOpt("client_secret", this.clientSecret);
            jsonParam.putOpt("merchantId", this.merchantId);
            jsonParam.putOpt("setUserFields", UserFieldsJSON.toJSON(userFields));
            jsonParam.putOpt("setAccountFields", AccountFieldsJSON.toJSON(accountFields));

            JSONObject integrator = new JSONObject();
            integrator.putOpt("identifier", this.clientId);
            integrator.putOpt("secret", this.clientSecret);
            jsonParam.putOpt("integrationIdentifier", integrator);

            JSONArray ef = new JSONArray();
            if (enforceUniqueFields != null) {
                for (String s : enforceUniqueFields) {
                    ef.put(s);
                }
            }
            jsonParam.put("enforceUniqueFields", ef);

            if (anonymous) {

                jsonResponse = RestClient.postCreateAndRegister(context, url,
                        version, jsonParam.toString());
            } else {
                try {

                    jsonResponse = RestClient.postRegister(context, url,
                            version, jsonParam.toString());

                } catch (PxInvalidTokenException e2) {

                    try {
                        // Access token is invalid, try to get a new one
                        refreshAccessToken(context, getCardNumber());

                        jsonParam.putOpt("access_token", getAccessToken());

                        jsonResponse = RestClient.postRegister(context, url,
                                version, jsonParam.toString());

                    } catch (PxInsufficientTokenScopeException e) {
                        throw new PxException(e2.getMessage(), null);
                    }
                } catch (PxInsufficientTokenScopeException e2) {
                    throw new PxException(e2.getMessage(), null);
                }
            }

            // Analyze the response
            String result = JSONUtil.optString(jsonResponse, "result");
            if (result == null) {
                String message = JSONUtil.optString(jsonResponse, "error");
                throw new PxException(message, jsonResponse.toString());
            }
            if (result.equals("success") || result.equals("cardCreatedSuccess")) {
                // Unlike the other success paths, this one drops the current tokens and every
                // stored identity before storing the new tokens. With saveIdentity false the new
                // tokens live only in memory.
                tokenInfo = null;

                deleteAllIdenties(context);
                storeTokens(jsonResponse.optJSONObject("oauthTokens"));
                if (saveIdentity) {
                    saveIdentity(context, true);
                }

                return getCardNumber();
            } else if (result.equals("uniquenessConflict")) {
                JSONArray conflictingFields = jsonResponse.getJSONArray("conflictingFields");
                throw new PxUniquenessException(conflictingFields.getString(0));
            } else if (result.equals("invalidInputs")) {
                Map<String, List<String>> inputErrors = new HashMap<>();
                JSONObject jsonObject = jsonResponse.optJSONObject("errorsByField");
                JSONArray names = jsonObject.names();
                for (int i = 0; i < names.length(); i++) {
                    String name = names.getString(i);
                    List<String> list = new ArrayList<>();
                    inputErrors.put(name, list);
                    JSONArray array = jsonObject.getJSONArray(name);
                    for (int j = 0; j < array.length(); j++) {
                        list.add(array.getString(j));
                    }
                }
                throw new PxInvalidInputsException(inputErrors);
            }
            throw new PxException(jsonResponse.optString("responseMessage"), jsonResponse.toString());

        } catch (JSONException e2) {
            throw new PxException(e2.getMessage(), jsonResponse != null ? jsonResponse.toString() : null);
        }
    }

    /**
     * Updates the row matching the current username and card number, or inserts one. A null
     * isRegistered keeps the stored flag on update and is stored as false on insert.
     */
    private void saveIdentity(Context context, Boolean isRegistered) {
        PxDatabase db = new PxDatabase(context);
        try {
            Identity identity = db.getIdentity(getUsername(), getCardNumber());
            if (identity != null) {
                if (isRegistered != null) {
                    identity.isRegistered = isRegistered;
                }
                identity.username = getUsername();
                identity.cardNum = getCardNumber();
                identity.accessToken = getAccessToken();
                identity.refreshToken = getRefreshToken();
                identity.expirationTime = tokenDate;

                db.updateIdentity(identity);
            } else {
                // The insert reads tokenInfo directly, so tokenInfo must be non-null here.
                db.insertIdentity(tokenInfo.getUsername(), tokenInfo.getPrintedCardNumber(),
                        isRegistered == null ? false : isRegistered, tokenInfo.getAccessToken(),
                        tokenInfo.getRefreshToken(), tokenDate);
            }
        } finally {
            db.close();
        }
    }

    /**
     * Exchanges the stored refresh token for new tokens and writes them back to the stored
     * identity.
     */
    private void refreshAccessToken(Context context, String cardNumber) throws IOException, PxException, PxInvalidTokenException, PxInsufficientTokenScopeException {
        // The stored identity is looked up by card number alone, since findIdentity passes a null
        // username, and its refresh token is what gets exchanged.
        Identity identity = findIdentity(context, cardNumber);
        if (identity == null) {
            throw new PxException("Identity not found", null);
        }
        // Cleared before the request so a refreshed token never keeps the old expiry; it stays
        // null on failure or when the response carries no expiresIn.
        tokenDate = null;
        JSONObject jsonResponse = null;
        try {
            JSONObject jsonParam = new JSONObject();
            jsonParam.putOpt("authentication", "anonymous");
            jsonParam.putOpt("grant_type", "refresh_token");
            jsonParam.putOpt("client_id", this.clientId);
            jsonParam.putOpt("client_secret", this.clientSecret);
            jsonParam.putOpt("merchantId", this.merchantId);
            jsonParam.putOpt("scope", this.scope);
            jsonParam.putOpt("username", identity.username);
            jsonParam.putOpt("printedCardNumber", identity.cardNum);
            jsonParam.putOpt("refresh_token", identity.refreshToken);

            jsonResponse = RestClient.requestGuestToken(context, url, version,
                    jsonParam.toString());

            // Any error field marks the refresh as failed, whatever else the response contains.
            String errorMessage = JSONUtil.optString(jsonResponse, "error");
            if (errorMessage != null) {
                // Error message
                throw new PxException(errorMessage, jsonResponse.toString());
            } else {
                // Successful request
                tokenInfo = null;
                // Both token slots are emptied so the refreshed tokens become the current and the
                // first tokens.
                firstTokenInfo = null;
                storeTokens(jsonResponse);
                updateIdentity(context, null);
                return;
            }
        } catch (JSONException e) {
            throw new PxException(e.getMessage(), jsonResponse != null ? jsonResponse.toString() : null);
        }
    }

    /**
     * The tier label flag is stored under the current card number.
     */
    private void saveTierLabel(Context context, boolean tierLabelVisible) {
        PxDatabase db = new PxDatabase(context);
        db.updateTierLabel(this.getCardNumber(), tierLabelVisible);
        db.close();
    }

    /**
     * Replaces the current tokens only when the JSON parses to a token set; a null result leaves
     * tokenInfo, firstTokenInfo and tokenDate untouched. firstTokenInfo is set only while it is
     * null, so callers clear it first when the new tokens should also become the first ones.
     */
    private void storeTokens(JSONObject jsonResponse) throws JSONException {
        TokenInfo tokens = TokenInfoJSON.fromJSON(jsonResponse);
        if (tokens != null) {
            tokenInfo = tokens;
            if (firstTokenInfo == null) {
                firstTokenInfo = tokenInfo;
            }
            // Expiry is counted in minutes from the local clock at the moment of storing; for
            // example, an expiresIn of 30 stored at 10:00 gives a tokenDate of 10:30. Without
            // expiresIn the previous tokenDate stays, which after a refresh is null because
            // refreshAccessToken clears it first.
            if (getExpiresIn() != null) {
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.MINUTE, getExpiresIn().intValue());
                tokenDate = cal.getTime();
            }
        }
    }

    /**
     * The database is closed in finally, so it is released even when the lookup throws.
     */
    private static Identity findIdentity(Context context, String cardNumber) {
        PxDatabase db = new PxDatabase(context);
        try {
            Identity identity = db.getIdentity(null, cardNumber);
            return identity;
        } finally {
            db.close();
        }
    }

    @Override
    public void addFingerPrintAutheticate(Context context, String Message, String Alternative) {
        PxDatabase db = new PxDatabase(context);
        db.AddFingerPrintCode(Message, Alternative, this.getCardNumber());
        db.close();
    }

    /**
     * saveOrUpdate must be "save" or "update"; any other value sends nothing and ends in the
     * null-response PxException below.
     */
    @Override
    public JSONObject addPaymentDetails(Context ctx, String saveOrUpdate, String lastFourDigits,
                                        String SavedCardCode, PaymentMethod paymentMethod, Address2 address, Boolean isAutoRechargeDefault, Boolean isPayByMobileDefault, String Nickname) throws PxException, PxInvalidInputsException {

        JSONObject jsonParam = new JSONObject();

        JSONObject jsonResponse = null;
        try {

            jsonParam.put("authentication", "oauth");
            jsonParam.put("merchantId", this.merchantId);
            jsonParam.put("client_id", this.clientId);
            jsonParam.put("client_secret", this.clientSecret);
            jsonParam.put("access_token", this.getAccessToken());
            jsonParam.put("printedCardNumber", this.getCardNumber());
            jsonParam.put("isAutoRechargeDefault", isAutoRechargeDefault);
            jsonParam.put("isPayByMobileDefault", isPayByMobileDefault);
            jsonParam.put("nickname", Nickname);

            jsonParam.put("paymentMethod", PaymentMethodJSON.toJSON(paymentMethod));
            jsonParam.put("address", Address2JSON.toJSON(address));

            if (saveOrUpdate.equals("save")) {

                jsonResponse = RestClient.addPaymentDetails(ctx, this.url, this.version,
                        jsonParam.toString());

            } else if (saveOrUpdate.equals("update")) {

                // Only an update identifies the saved card, by its last four digits and saved card
                // code.
                jsonParam.put("lastFour", lastFourDigits);
                jsonParam.put("savedCardCode", SavedCardCode);

                jsonResponse = RestClient.editPaymentDetails(ctx, this.url, this.version,
                        jsonParam.toString());

            }

        } catch (PxInvalidTokenException e) {

            try {
                // Access token is invalid, try to get a new one
                this.refreshAccessToken(ctx, this.getCardNumber());

                jsonParam.put("access_token", this.getAccessToken());

                if (saveOrUpdate.equals("save")) {

                    jsonResponse = RestClient.addPaymentDetails(ctx, this.url, this.version,
                            jsonParam.toString());

                } else if (saveOrUpdate.equals("update")) {
                    // put replaces these keys if they are already in the body, so writing them
                    // again on the retry leaves the body unchanged.
                    jsonParam.put("lastFour", lastFourDigits);
                    jsonParam.put("savedCardCode", SavedCardCode);

                    jsonResponse = RestClient.editPaymentDetails(ctx, this.url, this.version,
                            jsonParam.toString());
                }

            } catch (PxInsufficientTokenScopeException e2) {

                throw new PxException(e2.getMessage(), null);

            } catch (Exception e2) {

                // Any other failure during the retry, including I/O and JSON errors, is rethrown
                // as PxException without a response body.
                throw new PxException(e2.getMessage(), null);
            }

        } catch (PxInsufficientTokenScopeException e2) {

            throw new PxException(e2.getMessage(), null);

        } catch (Exception e) {

            // This catch comes after the token-specific ones, so it wraps only I/O, JSON and other
            // failures.
            throw new PxException(e.getMessage(), null);
        }

        // If we get here, we should have a response
        if (jsonResponse == null) {
            throw new PxException("Server responded with null.", null);
        }

        String result = JSONUtil.optString(jsonResponse, "result");

        String VerifyStatus = "";

        // The expected success value depends on the operation: "addSuccess" for save and
        // "editSuccess" for update. The comparison ignores case.
        if (saveOrUpdate.equals("save")) {

            VerifyStatus = "addSuccess";

        } else if (saveOrUpdate.equals("update")) {

            VerifyStatus = "editSuccess";
        }

        if (result.equalsIgnoreCase(VerifyStatus)) {

            return jsonResponse;

        } else {

            if (result.equalsIgnoreCase("invalidInputs")) {

                Map<String, List<String>> inputErrors = new HashMap<>();
                JSONObject jsonObject = jsonResponse.optJSONObject("errorsByField");
                JSONArray names = jsonObject.names();
                try {
                    for (int i = 0; i < names.length(); i++) {
                        List<String> list = new ArrayList<>();
                        JSONArray array = jsonObject.getJSONArray(names.getString(i));
                        for (int j = 0; j < array.length(); j++) {
                            list.add(array.getString(j));
                        }
                        // Each field is added only after all of its messages have been read.
                        inputErrors.put(names.getString(i), list);
                    }
                } catch (JSONException e) {
                    throw new PxException(e.getMessage(), e.toString());
                }
                throw new PxInvalidInputsException(inputErrors);
            }

            // Other results use the errorMessage field, unlike the account methods, which read
            // responseMessage.
            throw new PxException(JSONUtil.optString(jsonResponse, "errorMessage"), jsonResponse.toString());
        }
    }
}
