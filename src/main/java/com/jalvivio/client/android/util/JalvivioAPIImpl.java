/*
 * Carries out the account, check-in, payment, store-lookup and sign-in calls of JalvivioAPI. Each
 * call builds a JSON request that carries the merchant id and client credentials, sends it through
 * RestClient, and turns the reply's result, error or errorCode field into a return value or a Px
 * exception. Most authenticated calls follow one pattern: send with the current access token, and
 * on PxInvalidTokenException call refreshAccessToken, which trades the saved refresh token for new
 * tokens, then resend once. Token state lives in tokenInfo, firstTokenInfo and tokenDate and is
 * set through storeTokens, so a sign-in or registration must run before any call that reads
 * getCardNumber or getAccessToken. Identities, check-in codes, messages and SSO tokens are kept on
 * the device in PxDatabase, which is opened fresh for each call.
 */
package com.jalvivio.client.android.util;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.api.AccountFields;
import com.jalvivio.client.android.api.AccountInformation;
import com.jalvivio.client.android.api.Address2;
import com.jalvivio.client.android.api.Address;
import com.jalvivio.client.android.api.AuthenticationMethod;
import com.jalvivio.client.android.api.AutoRechargeStatus;
import com.jalvivio.client.android.api.Check;
import com.jalvivio.client.android.api.CheckWithRewards;
import com.jalvivio.client.android.api.CheckinReply;
import com.jalvivio.client.android.api.Contact;
import com.jalvivio.client.android.api.Coordinates;
import com.jalvivio.client.android.api.EnrollmentConfig;
import com.jalvivio.client.android.api.ExternalAccount;
import com.jalvivio.client.android.api.GuestAuthenticationFields;
import com.jalvivio.client.android.api.JalvivioAPI;
import com.jalvivio.client.android.api.NeedSomethingItems;
import com.jalvivio.client.android.api.PaymentConfig;
import com.jalvivio.client.android.api.PaymentMethod;
import com.jalvivio.client.android.api.Program;
import com.jalvivio.client.android.api.Region;
import com.jalvivio.client.android.api.RegionDefinitions;
import com.jalvivio.client.android.api.ResetPasswordReply;
import com.jalvivio.client.android.api.RewardItemConfig;
import com.jalvivio.client.android.api.SavedCreditCardResponsePaymentMethod;
import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.api.SurveyAnswers;
import com.jalvivio.client.android.api.SurveyDetails;
import com.jalvivio.client.android.api.TransactionHistory;
import com.jalvivio.client.android.api.UserFields;
import com.jalvivio.client.android.api.UserInformation;
import com.jalvivio.client.android.api.exception.PxAlreadyCheckedInException;
import com.jalvivio.client.android.api.exception.PxException;
import com.jalvivio.client.android.api.exception.PxInsufficientAuthInfoException;
import com.jalvivio.client.android.api.exception.PxInsufficientTokenScopeException;
import com.jalvivio.client.android.api.exception.PxInvalidInputsException;
import com.jalvivio.client.android.api.exception.PxInvalidTokenException;
import com.jalvivio.client.android.api.exception.PxUniquenessException;
import com.jalvivio.client.android.database.CheckinShortCardNumber;
import com.jalvivio.client.android.database.DefaultIdentity;
import com.jalvivio.client.android.database.FingerPrintAuthetication;
import com.jalvivio.client.android.database.Identity;
import com.jalvivio.client.android.database.MessageCode;
import com.jalvivio.client.android.database.PxDatabase;
import com.jalvivio.client.android.database.ShortCardNum;
import com.jalvivio.client.android.json.AccountFieldsJSON;
import com.jalvivio.client.android.json.AccountInformationJSON;
import com.jalvivio.client.android.json.Address2JSON;
import com.jalvivio.client.android.json.AuthenticationMethodJSON;
import com.jalvivio.client.android.json.AutoRechargeStatusJSON;
import com.jalvivio.client.android.json.CheckWithRewardsJSON;
import com.jalvivio.client.android.json.CheckinReplyJSON;
import com.jalvivio.client.android.json.CoordinatesJSON;
import com.jalvivio.client.android.json.EnrollmentConfigJSON;
import com.jalvivio.client.android.json.ExternalAccountJSON;
import com.jalvivio.client.android.json.GuestAuthenticationFieldsJSON;
import com.jalvivio.client.android.json.JSONUtil;
import com.jalvivio.client.android.json.LocationJSON;
import com.jalvivio.client.android.json.NeedSomethingItemsJSON;
import com.jalvivio.client.android.json.OpenCheckJSON;
import com.jalvivio.client.android.json.PaymentConfigJSON;
import com.jalvivio.client.android.json.PaymentMethodJSON;
import com.jalvivio.client.android.json.ProgramJSON;
import com.jalvivio.client.android.json.RegionDefinitionsJSON;
import com.jalvivio.client.android.json.RegionJSON;
import com.jalvivio.client.android.json.ResetPasswordReplyJSON;
import com.jalvivio.client.android.json.SavedCreditCardResponsePaymentMethodJSON;
import com.jalvivio.client.android.json.SurveyAnswersJSON;
import com.jalvivio.client.android.json.SurveyDetailsJSON;
import com.jalvivio.client.android.json.TokenInfoJSON;
import com.jalvivio.client.android.json.TransactionHistoryJSON;
import com.jalvivio.client.android.json.UserFieldsJSON;
import com.jalvivio.client.android.json.UserInformationJSON;
import com.jalvivio.client.android.rest.RestClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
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
    /**
     * Connection settings fixed at construction. Most requests copy merchantId, clientId and
     * clientSecret into their body and pass url and version to each RestClient call.
     */
    private final String merchantId;
    private final String url;
    private final String version;
    private final String clientId;
    private final String clientSecret;
    private final String scope;
    /**
     * Tokens of the signed-in card. When this is null, getCardNumber, getAccessToken, getUsername
     * and getRefreshToken all return null and isSignedIn is false.
     */
    private TokenInfo tokenInfo;
    /**
     * First tokens stored since the last reset. storeTokens fills this only while it is null, so
     * later stores leave it alone. getLastRegCardnumber reads its card number, and updateTokenInfo
     * copies it back into tokenInfo.
     */
    private TokenInfo firstTokenInfo;

    /**
     * Local time at which the current access token expires, computed in storeTokens. saveIdentity
     * writes it as the identity's expirationTime. The token requests clear it first, so it stays
     * null when a reply carries no expiry.
     */
    private Date tokenDate;

    /**
     * Trims each connection value and turns blank ones into null through StringUtil.trimOrNull.
     * scope is kept exactly as given and is sent unchanged in refresh and fieldset token requests.
     */
    public JalvivioAPIImpl(final String merchantId, final String url, final String version, final String clientId, final String clientSecret, final String scope) {
        this.merchantId = StringUtil.trimOrNull(merchantId);
        this.url = StringUtil.trimOrNull(url);
        this.version = StringUtil.trimOrNull(version);
        this.clientId = StringUtil.trimOrNull(clientId);
        this.clientSecret = StringUtil.trimOrNull(clientSecret);
        this.scope = scope;
    }


    /**
     * Sends user and account field changes for the signed-in card and returns its card number.
     * Fields named in enforceUniqueFields ask the server to reject duplicates. On success the
     * reply's oauthTokens replace the current tokens and the identity row is saved as registered.
     */
    private String editAccountInternal(Context context, UserFields userFields, AccountFields accountFields,
                                List<String> enforceUniqueFields) throws IOException, PxException,
            PxUniquenessException, PxInvalidInputsException, PxInvalidTokenException {
        JSONObject jsonParam = null;
        JSONObject jsonResponse = null;
        try {
            jsonParam = new JSONObject();
            // The oauth body names the current card and access token. clientId and clientSecret go
            // both at the top level and inside integrationIdentifier.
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

            // A null list still sends an empty enforceUniqueFields array.
            JSONArray ef = new JSONArray();
            if (enforceUniqueFields != null) {
                for (String s : enforceUniqueFields) {
                    ef.put(s);
                }
            }
            jsonParam.put("enforceUniqueFields", ef);

            try {

                jsonResponse = RestClient.postEditAccount(context, url,
                        version, jsonParam.toString());

            } catch (PxInvalidTokenException e2) {

                // One retry only: refreshAccessToken loads new tokens from the saved identity, the
                // body's access_token is replaced, and the same body is posted again. A second
                // PxInvalidTokenException is not caught here and goes to the caller.
                try {
                    // Access token is invalid, try to get a new one
                    refreshAccessToken(context, getCardNumber());

                    jsonParam.putOpt("access_token", getAccessToken());

                    jsonResponse = RestClient.postEditAccount(context, url,
                            version, jsonParam.toString());

                } catch (PxInsufficientTokenScopeException e) {
                    // A scope error in the retry is reported with the message of the original
                    // invalid-token exception, without response text.
                    throw new PxException(e2.getMessage(), null);
                }
            } catch (PxInsufficientTokenScopeException e2) {
                throw new PxException(e2.getMessage(), null);
            }

            // Analyze the response
            String result = JSONUtil.optString(jsonResponse, "result");
            // A reply without a result field is treated as an OAuth-style error, and its error
            // field becomes the message.
            if (result == null) {
                String message = JSONUtil.optString(jsonResponse, "error");
                throw new PxException(message, jsonResponse.toString());
            }
            // Both result values count as success. firstTokenInfo is cleared first, so the tokens
            // stored next also become the first tokens.
            if (result.equals("success") || result.equals("cardCreatedSuccess")) {
                firstTokenInfo = null;
                storeTokens(jsonResponse.optJSONObject("oauthTokens"));
                saveIdentity(context, true);
                return getCardNumber();
            } else if (result.equals("uniquenessConflict")) {
                JSONArray conflictingFields = jsonResponse.getJSONArray("conflictingFields");
                throw new PxUniquenessException(conflictingFields.getString(0));
            } else if (result.equals("invalidInputs")) {
                // Rebuilds errorsByField as a map from field name to messages, e.g.
                // {"email":["taken","invalid"]} becomes email -> [taken, invalid].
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
            // Any other result value ends here with responseMessage and the raw reply attached.
            throw new PxException(jsonResponse.optString("responseMessage"), jsonResponse.toString());

        } catch (JSONException e2) {
            // Malformed or missing parts, such as an absent conflictingFields array, surface as
            // PxException carrying the reply text when one was received.
            throw new PxException(e2.getMessage(), jsonResponse != null ? jsonResponse.toString() : null);
        }
    }

    /**
     * Posts a region event, made of the event type, the region and the device coordinates, using
     * the given token and card number, and returns the reply's message. No refresh happens in this
     * method: the token belongs to the caller and is reused as is.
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
            // Any result other than success, including a missing one, raises the same generic
            // PxException with the raw reply attached.
            if (result == null) {
                throw new PxException("No Message Available", jsonResponse.toString());
            }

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
     * Registers an account and returns its card number. With anonymous true it creates a new card
     * from a template through postCreateAndRegister and needs no token. Otherwise it registers the
     * signed-in card with oauth through postRegister, which gets the refresh-and-retry.
     */
    private String registerAccount(Context context, boolean anonymous,
                                   UserFields userFields, AccountFields accountFields,
                                   List<String> enforceUniqueFields, String printedCardNumber) throws IOException, PxException,
            PxUniquenessException, PxInvalidInputsException, PxInvalidTokenException {

        JSONObject jsonParam = null;
        JSONObject jsonResponse = null;
        try {

            jsonParam = new JSONObject();
            // Anonymous requests name a card template instead of a card, so the parameter
            // printedCardNumber is sent as cardTemplateCode.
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

            // Only the oauth path has the retry; a PxInvalidTokenException from the anonymous
            // create goes straight to the caller.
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
            // Stores the returned tokens as both the current and the first tokens and saves the
            // identity as registered, so getCardNumber then yields the new card.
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
     * Uses the same request and reply handling as registerAccount. On success it wipes every saved
     * identity before storing the new tokens, and it writes the new identity only when
     * saveIdentity is true. With false, the tokens are held in memory only.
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
                // firstTokenInfo is not cleared here, so if it is already set, storeTokens keeps
                // the earlier first tokens.
                tokenInfo = null;

                // Also nulls tokenInfo. Afterwards the database holds only the identity written
                // below, if any.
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
     * Writes the in-memory tokens to the identity row keyed by the current username and card
     * number, updating the row if found or inserting it otherwise. A null isRegistered keeps the
     * stored flag on update and inserts false. tokenInfo must be non-null on the insert path,
     * since its fields are read directly there.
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
                // tokenDate is copied as is, so a null expiry replaces a stored one.
                identity.expirationTime = tokenDate;

                db.updateIdentity(identity);
            } else {
                db.insertIdentity(tokenInfo.getUsername(), tokenInfo.getPrintedCardNumber(),
                        isRegistered == null ? false : isRegistered, tokenInfo.getAccessToken(),
                        tokenInfo.getRefreshToken(), tokenDate);
            }
        } finally {
            // Closed in finally, so a failed lookup or write still releases the database.
            db.close();
        }
    }

    /**
     * Exchanges the refresh token saved for cardNumber for new tokens using the refresh_token
     * grant. The identity is found by card number alone, and its username and card are sent with
     * the refresh token and this client's scope. On success both token fields are reset and
     * refilled from the reply, and the identity row is updated without changing its registered
     * flag. Throws PxException when no identity is saved or the reply has an error.
     */
    private void refreshAccessToken(Context context, String cardNumber) throws IOException, PxException, PxInvalidTokenException, PxInsufficientTokenScopeException {
        Identity identity = findIdentity(context, cardNumber);
        if (identity == null) {
            throw new PxException("Identity not found", null);
        }
        // Cleared before the request, so a reply without an expiry leaves no stale time behind.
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

            String errorMessage = JSONUtil.optString(jsonResponse, "error");
            if (errorMessage != null) {
                // Error message
                throw new PxException(errorMessage, jsonResponse.toString());
            } else {
                // Successful request
                tokenInfo = null;
                // firstTokenInfo is cleared too, so the refreshed tokens become the first tokens.
                firstTokenInfo = null;
                storeTokens(jsonResponse);
                // Passing null keeps the identity's stored registered flag. If the row has gone
                // missing, it is inserted with false.
                updateIdentity(context, null);
                return;
            }
        } catch (JSONException e) {
            throw new PxException(e.getMessage(), jsonResponse != null ? jsonResponse.toString() : null);
        }
    }

    /**
     * Stores the tier-label flag for the current card. Callers pass whether the label contains
     * UNREG'D, and getTierStatus reads the flag back.
     */
    private void saveTierLabel(Context context, boolean tierLabelVisible) {
        PxDatabase db = new PxDatabase(context);
        db.updateTierLabel(this.getCardNumber(), tierLabelVisible);
        db.close();
    }

    /**
     * Parses a token reply into tokenInfo, and also into firstTokenInfo while that is still null.
     * If the reply has an expiry, tokenDate becomes now plus that many minutes, e.g. an expiresIn
     * of 60 at 10:00 gives 11:00. A null parse result changes nothing, tokenDate included.
     */
    private void storeTokens(JSONObject jsonResponse) throws JSONException {
        TokenInfo tokens = TokenInfoJSON.fromJSON(jsonResponse);
        if (tokens != null) {
            tokenInfo = tokens;
            if (firstTokenInfo == null) {
                firstTokenInfo = tokenInfo;
            }
            if (getExpiresIn() != null) {
                Calendar cal = Calendar.getInstance();
                // The expiry value is added as minutes, after being narrowed to int.
                cal.add(Calendar.MINUTE, getExpiresIn().intValue());
                tokenDate = cal.getTime();
            }
        }
    }

    /**
     * Looks up a saved identity by card number only, passing null for the username. Returns null
     * when none is saved.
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

    /**
     * Saves the two fingerprint strings against the current card number.
     */
    @Override
    public void addFingerPrintAutheticate(Context context, String Message, String Alternative) {
        PxDatabase db = new PxDatabase(context);
        db.AddFingerPrintCode(Message, Alternative, this.getCardNumber());
        db.close();
    }

    /**
     * Saves a new payment method when saveOrUpdate is "save", or edits an existing one when it is
     * "update", which also sends lastFour and savedCardCode. Returns the server reply. Any other
     * saveOrUpdate value sends nothing and ends in the null-response PxException. Success means
     * addSuccess or editSuccess, compared without case, and invalidInputs becomes
     * PxInvalidInputsException.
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

            // This mode test is case-sensitive, unlike the later result check. A null saveOrUpdate
            // throws inside the try and is wrapped as PxException by the final catch.
            if (saveOrUpdate.equals("save")) {

                jsonResponse = RestClient.addPaymentDetails(ctx, this.url, this.version,
                        jsonParam.toString());

            } else if (saveOrUpdate.equals("update")) {

                jsonParam.put("lastFour", lastFourDigits);
                jsonParam.put("savedCardCode", SavedCardCode);

                jsonResponse = RestClient.editPaymentDetails(ctx, this.url, this.version,
                        jsonParam.toString());

            }

        } catch (PxInvalidTokenException e) {

            // The retry changes only the token. For update it puts lastFour and savedCardCode
            // again, which rewrites the same values.
            try {
                // Access token is invalid, try to get a new one
                this.refreshAccessToken(ctx, this.getCardNumber());

                jsonParam.put("access_token", this.getAccessToken());

                if (saveOrUpdate.equals("save")) {

                    jsonResponse = RestClient.addPaymentDetails(ctx, this.url, this.version,
                            jsonParam.toString());

                } else if (saveOrUpdate.equals("update")) {
                    jsonParam.put("lastFour", lastFourDigits);
                    jsonParam.put("savedCardCode", SavedCardCode);

                    jsonResponse = RestClient.editPaymentDetails(ctx, this.url, this.version,
                            jsonParam.toString());
                }

            } catch (PxInsufficientTokenScopeException e2) {

                throw new PxException(e2.getMessage(), null);

            } catch (Exception e2) {

                throw new PxException(e2.getMessage(), null);
            }

        } catch (PxInsufficientTokenScopeException e2) {

            throw new PxException(e2.getMessage(), null);

        } catch (Exception e) {

            // Any other failure, including JSONException and IOException, is wrapped without
            // response text.
            throw new PxException(e.getMessage(), null);
        }

        // If we get here, we should have a response
        if (jsonResponse == null) {
            throw new PxException("Server responded with null.", null);
        }

        String result = JSONUtil.optString(jsonResponse, "result");

        // Expected result for the mode: save -> addSuccess, update -> editSuccess.
        String VerifyStatus = "";

        if (saveOrUpdate.equals("save")) {

            VerifyStatus = "addSuccess";

        } else if (saveOrUpdate.equals("update")) {

            VerifyStatus = "editSuccess";
        }

        if (result.equalsIgnoreCase(VerifyStatus)) {

            return jsonResponse;

        } else {

            // Each errorsByField entry becomes field -> list of messages. A JSONException while
            // reading them is reported as a PxException instead.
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
                        inputErrors.put(names.getString(i), list);
                    }
                } catch (JSONException e) {
                    throw new PxException(e.getMessage(), e.toString());
                }
                throw new PxInvalidInputsException(inputErrors);
            }

            // Other results report errorMessage, not responseMessage as the registration calls do.
            throw new PxException(JSONUtil.optString(jsonResponse, "errorMessage"), jsonResponse.toString());
        }
    }

	/**
	 * Sends referral emails on behalf of username, with an optional message and card template, and
	 * returns the reply on success. A null emails list sends an empty array. Every unexpected
	 * exception, on the first attempt or the retry, becomes a PxException.
	 */
	@Override
	public JSONObject addreferral(Context context, String username,
			List<String> emails, String message, String cardTemplateCode)
			throws PxException, PxInvalidInputsException
	{
		JSONObject jsonObject = new JSONObject();
		JSONArray emailsJSON = new JSONArray();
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
				// Invalid token: the tokens are refreshed for the current card and the body is
				// resent once with the new access_token.
				refreshAccessToken(context, getCardNumber());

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
		// Success is matched without case. invalidInputs is unpacked into a field map, and any
		// other result becomes PxException with errorMessage.
		if (!result.equalsIgnoreCase("success"))
		{
			if (!result.equalsIgnoreCase("invalidInputs"))
			{
				throw new PxException(
						JSONUtil.optString(outputJSON, "errorMessage"),
						outputJSON.toString());
			}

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

	/**
	 * Applies amount from reward wallet walletCode to the check identified by shortCardNumber at
	 * storeCode, and returns the raw reply. The reply's result is not inspected here, so a
	 * server-side failure reaches the caller as a normal return value.
	 */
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
        	// The invalid-token exception is only printed; the refresh-and-resend below decides
        	// the outcome.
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
	        	throw new PxException(e1.getMessage(), null);
			} catch (Exception e1) {
				throw new PxException(e1.getMessage(), null);
			}
			
        }
        catch (PxInsufficientTokenScopeException e) {
        	throw new PxException(e.getMessage(), null);
		}
        catch (Exception e) {
        	throw new PxException(e.getMessage(), null);
		}

        return outputJSON;
	}
	
	/**
	 * Turns off auto-recharge for the current card, optionally deleting its saved card. There is
	 * no token retry here: an invalid token is reported as PxException straight away. A missing
	 * result, or failure in any case, throws with errorMessage; anything else returns the reply.
	 */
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
		if (result == null || result.equalsIgnoreCase("failure"))
		{
			String message = JSONUtil.optString(outputJSON, "errorMessage");
			throw new PxException(message, outputJSON.toString());
		}

		return outputJSON;
	}
	
	/**
	 * Turns on auto-recharge for the current card, sending amount, threshold, the payment method
	 * and the billing address. An invalid token gets one refresh and resend, and other failures
	 * become PxException. The reply is returned without checking its result.
	 */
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
				// The wrapped message is taken from the original invalid-token exception, not from
				// the retry's failure.
				throw new PxException(e.getMessage(), null);
			}
		}

		return outputJSON;
	}

	/**
	 * Checks the current card in at store, or without a store code when store is null, and returns
	 * the parsed reply. A returned short card number is saved locally with its expiration time, so
	 * getShortCardNumberForLocation can reuse it. When the server says the card is already checked
	 * in, the saved short code for that store is attached to PxAlreadyCheckedInException if it has
	 * not expired.
	 */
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
			jsonObject.putOpt("authentication", "oauth");
			jsonObject.putOpt("access_token", this.getAccessToken());
			jsonObject.putOpt("client_id", clientId);
			jsonObject.putOpt("client_secret", this.clientSecret);
			jsonObject.putOpt("merchantId", merchantId);
			// The store code is sent only for a store whose toString is non-empty.
			if (store != null
					&& !TextUtils.isEmpty(store.toString()))
			{
				jsonObject.putOpt("storeCode", store.getCode());
			}
			jsonObject.putOpt("username", this.getUsername());
			jsonObject.putOpt("printedCardNumber",
					this.getCardNumber());
			// checkinTime is local time with its zone offset, in the same pattern used to parse
			// the reply's expiration time below.
			jsonObject.putOpt("checkinTime",
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z").format(new Date()));

			JSONObject accountJSON = new JSONObject();
			accountJSON.putOpt("printedCardNumber",
					this.getCardNumber());
			jsonObject.putOpt("account", accountJSON);

			try
			{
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
				if (errorCode.equalsIgnoreCase("checkin.already_checked_in"))
				{
					// If error is already checked in, try to send the 
					// existing short card number so the library can do 
					// the fancy already checked in stuff.
					PxDatabase db = new PxDatabase(context);
					// Without a store, the saved code is looked up under the store code corp.
					ShortCardNum shortCardNum = store != null
							? db.getShortCardNum(getCardNumber(), store.getCode())
							: db.getShortCardNum(getCardNumber(), "corp");
							
					db.close();

					PxAlreadyCheckedInException e = null;
					// A code whose expiration equals the current instant still counts as valid,
					// since before is strict.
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
				// The reply's expirationTime is parsed with pattern yyyy-MM-dd HH:mm:ss Z; a
				// ParseException falls back to the 30-minute time computed above.
				try {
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

				// Also records the code, store name and pay-by-mobile flag in the check-in code
				// table that getOneCheckinCode reads. Pay-by-mobile is false when no store was
				// given.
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

	/**
	 * Creates a new card from cardTemplateCode with the given user and account fields,
	 * anonymously, and returns its card number. On success the new tokens are stored, the identity
	 * is saved as registered and made the default, and account information is fetched, which also
	 * saves the tier flag. Reply handling otherwise matches editAccountInternal.
	 */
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

			// No access token is sent. The retry branch adds one to the body only if the server
			// still answers with an invalid-token error.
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
				storeTokens(oauthTokens);
				
				saveIdentity(context, true);

				updateDefaultIdentity(context);
			}
			else if (result.equals("uniquenessConflict"))
			{
				JSONArray fieldsJSON = outputJSON
						.getJSONArray("conflictingFields");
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

			// Reached only on success, since every other branch throws. Its return value is
			// unused; the call runs for the tier-flag update inside getAccountInformation.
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
		// Anonymous create-and-register from cardTemplateCode; see registerAccount.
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
		// Works as above but goes through registerAccountAndSync: every saved identity is removed,
		// and the new one is saved only when syncNow is true.
		return registerAccountAndSync(context,
				true,
				userFields,
				accountFields,
				enforceUniqueFields,
				cardTemplateCode,
				syncNow);
	}

	/**
	 * Removes every saved identity and signs out in memory by clearing tokenInfo. firstTokenInfo
	 * and tokenDate are left as they are.
	 */
	@Override
	public void deleteAllIdenties(Context context)
	{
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

	/**
	 * Deletes the saved check-in code for storeCode under the current card.
	 */
	@Override
	public void deleteCheckinCode(Context context,
			String storeCode)
	{
		PxDatabase db = new PxDatabase(context);

		try
		{
			db.deleteCheckinCode(getCardNumber(), storeCode);
		}
		finally
		{
			// Close DB
			db.close();
		}

	}

	/**
	 * Deletes the fingerprint entry matching printedCard for the current card.
	 */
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

	/**
	 * Deletes the identity of the signed-in username and card, if one is saved. The in-memory
	 * tokens are kept.
	 */
	@Override
	public void deleteIdentity(Context context)
	{
		PxDatabase db = new PxDatabase(context);

		try
		{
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

	/**
	 * Works the same, but for the given card number under the current username.
	 */
	@Override
	public void deleteIdentity(Context context, String printedCardNumber)
	{
		PxDatabase db = new PxDatabase(context);

		try
		{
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

	/**
	 * Deletes message messageCode for cardNumber on the server and returns the reply unchecked.
	 * The code is sent as its decimal string, e.g. 42 becomes "42". One refresh-and-retry; other
	 * errors become PxException.
	 */
	@Override
	public JSONObject deleteMessage(Context context, String cardNumber,
			long messageCode) throws PxException
	{
		JSONObject outputJSON = null;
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

	/**
	 * Removes the locally stored message whose code is savedCardToken for the current card; the
	 * server is not contacted.
	 */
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

	/**
	 * Deletes a saved payment card, identified by cardNumber and token, from the current account.
	 * An invalid token gets one refresh and resend. A missing or failure result throws with
	 * errorMessage.
	 */
	@Override
	public JSONObject deleteSavedCreditCard(Context context, String cardNumber,
			String token) throws PxException
	{
		JSONObject outputJSON = null;
		try
		{
			outputJSON = RestClient.deleteSavedCreditCard(context, this.url,
					version, merchantId, getCardNumber(), getAccessToken(),
					clientId, clientSecret, cardNumber, token);
		}
		catch (PxException e)
		{
			// PxException is caught first only so that its response text is dropped in the
			// rethrow.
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
		if (result == null || result.equalsIgnoreCase("failure"))
		{
			String message = JSONUtil.optString(outputJSON, "errorMessage");
			throw new PxException(message, outputJSON.toString());
		}

		return outputJSON;
	}

	/**
	 * Deletes the saved short code matching storeOrShortCode and also clears tokenInfo, which
	 * signs the client out in memory.
	 */
	@Override
	public void deleteShortCode(Context context,
			String storeOrShortCode)
	{
		PxDatabase db = new PxDatabase(context);

		try
		{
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
		// Delegates to editAccountInternal, which stores any new tokens and saves the identity as
		// registered.
		return editAccountInternal(context,
				userFields,
				accountFields,
				enforceUniqueFields);
	}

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
		// storeTokens adds this value as minutes to compute tokenDate. Returns null when signed
		// out.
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
	
	/**
	 * Returns null when signed out. Requests built with putOpt then carry no access_token at all,
	 * because putOpt skips null values.
	 */
	public String getAccessToken(){
		if(tokenInfo != null){
			return tokenInfo.getAccessToken();
		}
		return null;
	}

	/**
	 * Requests a token with the fieldset grant for the given client id and scope, and returns it
	 * without storing it in this object or in the database. Only client_id is sent, no secret.
	 * Reply errors map to exceptions: insufficient_information_to_authenticate puts tryMethods
	 * into PxInsufficientAuthInfoException, invalid_request puts errorsByField into
	 * PxInvalidInputsException, and any other error becomes PxException.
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
			if (error != null) {
				if(error.equals("insufficient_information_to_authenticate")){
					List<AuthenticationMethod> tryMethods = new ArrayList<AuthenticationMethod>();
					final JSONArray tryMethodsArray = response.optJSONArray("tryMethods");
					// A missing tryMethods array gives an empty list of methods.
					if(tryMethodsArray != null){
						for(int i=0; i<tryMethodsArray.length(); i++){
							final AuthenticationMethod method = AuthenticationMethodJSON.fromJSON(tryMethodsArray.getJSONObject(i));
							tryMethods.add(method);
						}
					}
					PxInsufficientAuthInfoException ex = new PxInsufficientAuthInfoException(tryMethods);
					throw ex;
				} else if(error.equals("invalid_request")) {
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
		
			// This local tokenInfo shadows the field, which stays unchanged.
			TokenInfo tokenInfo = TokenInfoJSON.fromJSON(response);
			return tokenInfo;
		} catch (JSONException e){
			throw new PxException( e.getMessage(), response != null ? response.toString() : null);
		}
	}
	
	/**
	 * Fetches and parses account information for the current card, with one refresh-and-retry on
	 * an invalid token. A non-success result throws only when errorMessage is present and is not
	 * the text "null"; otherwise the parsed object is returned anyway. When a tier label is
	 * present, the local tier flag is set from it.
	 */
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
			String errormessage = JSONUtil.optString(jsonObject, "errorMessage");
			if (errormessage != null && !errormessage.equalsIgnoreCase("null")) {
				throw new PxException(errormessage, jsonObject.toString());
			}
			
		}
		
		if(accountInfo.getTierLabel() != null){
			// The stored flag is true when the label contains UNREG'D and false for any other
			// label.
			saveTierLabel(context,accountInfo.getTierLabel().contains("UNREG'D"));
		}

		return accountInfo;
	}
	
	/**
	 * Fetches account information by card number and registration code, without the access token.
	 * The invalid-token branch still refreshes the current card's tokens before retrying. Unlike
	 * getAccountInformation, any non-success result throws and the tier flag is not saved.
	 */
	@Override
	public AccountInformation getAccountInformationWithCardAuth(Context context,String registrationCode, String cardNumber)
			throws IOException, PxException, PxInvalidTokenException {
		
		AccountInformation accountInfo = null;
		JSONObject jsonObject = null;
		try{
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
		if (result == null || !result.equalsIgnoreCase("success")) {
			String errormessage = JSONUtil.optString(jsonObject, "errorMessage");
			throw new PxException(errormessage, jsonObject.toString());
		}
		
		return accountInfo;
	}

	/**
	 * Fetches account information with the given access token and registration code. The retry
	 * uses this object's refreshed token instead of the argument. Any non-success result throws,
	 * and a tier label updates the tier flag as in getAccountInformation.
	 */
	@Override
	public AccountInformation getAccountInformationFTG(Context context, String accessToken, String registrationCode)
			throws IOException, PxException, PxInvalidTokenException {

		AccountInformation accountInfo = null;
		JSONObject jsonObject = null;
		try{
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
		if(accountInfo.getTierLabel() != null){
			saveTierLabel(context,accountInfo.getTierLabel().contains("UNREG'D"));
		}
		return accountInfo;
	}

	
	/**
	 * Returns the raw completed-orders reply for the current card. After a refresh it returns the
	 * retry's reply. A scope error, on either attempt, is printed and yields null instead of an
	 * exception.
	 */
	@Override
	public JSONObject getCompletedOrders(Context context) throws IOException, PxException{
	JSONObject jsonObject = null;
	try{
		return RestClient.getCompletedOrders(context, getUrl(), getVersion(), getMerchantId(), getCardNumber(), getClientId(), getClientSecret(), getAccessToken());
	} catch (PxInvalidTokenException e){
		try{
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
	
	/**
	 * Fetches a closed check by check_id and parses its check object with OpenCheckJSON. A result
	 * of failure gives null. A scope error is printed and leaves the reply null.
	 */
	@Override
	public Check getClosedCheckDetails(Context context, String check_id) throws IOException, PxException {
		JSONObject jsonObject = null;
		try{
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
			
			// Placeholder that stays as the result only if parsing throws a JSONException, which
			// is printed.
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
	 * Runs a sale for the current card with the given reward item, amounts, cashier, contact and
	 * address passed to RestClient unchanged, with one refresh-and-retry. A null reply returns
	 * null, and any result other than success throws PxException with errorMessage.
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

    /**
     * Works like the overload below, but sends EntityId where that overload sends the current card
     * number. A refresh after an invalid token still uses the current card's saved identity.
     */
    @Override
	public AutoRechargeStatus getAutoRechargeStatus(Context context, String EntityId) throws IOException, PxException, PxInsufficientTokenScopeException, PxInvalidTokenException, JSONException {
		
		AutoRechargeStatus autoRechargeStatus = new AutoRechargeStatus();
		JSONObject jsonObject = new JSONObject();
		try
		{
		
			jsonObject = RestClient.getAutoRechargeStatus(context, getUrl(), getVersion(), EntityId, getAccessToken(), getMerchantId(), getClientId(), getClientSecret());
		}
		catch (PxInvalidTokenException e) 
		{
			refreshAccessToken(context, getCardNumber());
			//Retry
			jsonObject = RestClient.getAutoRechargeStatus(context, getUrl(), getVersion(), EntityId, getAccessToken(), getMerchantId(), getClientId(), getClientSecret());
		}
		
		// A null reply returns null. getString throws JSONException when result or errorMessage is
		// missing, and the method declares it.
		if (jsonObject == null){
			return null;
		} else if (!jsonObject.getString("result").equals("success")) {
			throw new PxException(jsonObject.getString("errorMessage"), jsonObject.toString());
		}
				
		autoRechargeStatus = AutoRechargeStatusJSON.fromJSON(jsonObject);			
		return autoRechargeStatus;
	}

	/**
	 * Reads the auto-recharge status for the current card, with one refresh-and-retry. A null
	 * reply returns null, and any result but success throws PxException.
	 */
	@Override
	public AutoRechargeStatus getAutoRechargeStatus(Context context) throws IOException, PxException, PxInsufficientTokenScopeException, PxInvalidTokenException, JSONException {
		
		AutoRechargeStatus autoRechargeStatus = new AutoRechargeStatus();
		JSONObject jsonObject = new JSONObject();
		try
		{
		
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
	
	
	/**
	 * Looks up the enrollment configuration for enrollmentCodeId. A success result returns the
	 * parsed config object, and any other result returns null. The refresh-and-retry still runs on
	 * an invalid token, although the request sends no token.
	 */
	@Override
	public EnrollmentConfig getEnrollmentConfig(Context context, String enrollmentCodeId) throws PxException{
		JSONObject jsonobject = null;
		try {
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
		final PxDatabase database = new PxDatabase(context);
		// Lists the stored messages for the current card from the local database.
		final List<MessageCode> result = database.getAllMessageCodes(getCardNumber());
		database.close();
		return result;
	}
	
	@Override
	public int getDefaultCardIndex(Context context){
		final PxDatabase pxDatabase = new PxDatabase(context);
		// Index of the default identity as reported by the database.
		int result = pxDatabase.getDefaultIdentityIndex();
		pxDatabase.close();
		return result;
	}
	
	@Override
	public String getDefaultCardNumber(Context context){
		
		final PxDatabase pxDatabase = new PxDatabase(context);
		String result = null;
		
		// The card number of the default identity, or null when none is set.
		final DefaultIdentity identity = pxDatabase.getDefaultIdentity();
		if(identity != null){
			result = identity.cardNum;
		}
		pxDatabase.close();
		
		return result;
	}
	
	/**
	 * Geocodes cityName with a blocking HTTP GET and returns the raw response body, or an empty
	 * string on any failure. Uri.Builder URL-encodes the address and key parameters, and only the
	 * encoded query part is appended to the configured endpoint.
	 */
	@Override
	public String getCitySearch(Context context, String cityName, String auth_key){
		
		String content = "";
		
		Uri.Builder builder = new Uri.Builder();
		builder.appendQueryParameter("address", cityName);
		builder.appendQueryParameter("key", auth_key);
		Uri uri = builder.build();
		String query = uri.getEncodedQuery();
		
		// Geocoding endpoint (setting google_geocode_url, ending in "?"). The encoded query is
		// appended directly after it.
		String url = context.getString(R.string.google_geocode_url);
		URL requestUrl = null;
		
		try {
			// A MalformedURLException leaves requestUrl null; the next try then fails on
			// openConnection, and the method returns the empty string.
			requestUrl = new URL(url + query);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		HttpURLConnection connection = null;
		try {			
			connection = (HttpURLConnection) requestUrl.openConnection();
			connection.connect();
		    InputStream is = connection.getInputStream();
		    BufferedReader rd = new BufferedReader(new InputStreamReader(is));
		    StringBuffer sb = new StringBuffer();    
		    String line = null;
		    // Lines are joined without their line breaks.
		    while ((line = rd.readLine()) != null)
		    {
		         sb.append(line);
		    }
		    rd.close();
		    content = sb.toString();
		    StringBuilder st = new StringBuilder().append(content);
		    
		 }
		 catch(Exception e)
		 {
			 StringBuilder st = new StringBuilder().append(e.toString());
		     e.printStackTrace();
		 }
		 finally
		 {
			 // Disconnects even after a failure.
			 if (connection != null) {
				 connection.disconnect();
			 }
		 }
		 
		return content;
	 }
	
	/**
	 * Adds, sets or removes external accounts on the current card; any other operation is rejected
	 * before a request is made. constrainByIntegration is sent only for set with a non-null
	 * authenticationToken, and the token itself is not sent. The reply is discarded, and there is
	 * no token retry here.
	 */
	@Override
	public void editExternalAccounts(Context context, String authenticationToken, String operation, List<ExternalAccount> externalAccounts) 
			throws PxException, PxInsufficientTokenScopeException, IOException, PxInvalidTokenException {
		
		toString();

		// The comparison is case-sensitive, so for example "Add" is rejected.
		if(!(operation.equals("add") || operation.equals("set") || operation.equals("remove"))){
			throw new PxException("Operation (" + operation + ") not one of {add, set, remove}", "editExternalAccounts call cancelled");
		}
		
		try {
			JSONObject json = new JSONObject();
			json.putOpt("authentication", "oauth");
			json.putOpt("access_token", getAccessToken());
			json.putOpt("client_id", clientId);
			json.putOpt("client_secret", clientSecret);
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
			RestClient.postEditExternalAccounts(context, url, version, json.toString()).toString();
		} catch (JSONException e) {
			throw new PxException(e.getMessage(), "".toString());
		}
	}

    /**
     * Orders check-in codes by closing time, earliest first, e.g. 12:00 before 13:00 gives -1. If
     * either closing time is null, the pair compares equal.
     */
    public class ListComparator implements Comparator<CheckinShortCardNumber>
    {

	      @Override
	      public int compare(CheckinShortCardNumber object1, CheckinShortCardNumber object2) 
	      {
			  if(object1.getClosingTime() != null && object2.getClosingTime() != null){
				Date date1 = object1.getClosingTime();
				Date date2 = object2.getClosingTime();
				  if (date1.compareTo(date2) < 0) {
					  return -1;
				  } else if (date1.compareTo(date2) > 0) {
					  return 1;
				  } else {
					  return 0;
				  }
			  }else{
				return 0;
			}

	      }

	}

	public String getMerchantId() {
		return merchantId;
	}

	public String getRefreshToken() {
		// Returns null when signed out.
		if (tokenInfo != null) {
			return tokenInfo.getRefreshToken();
		}
		return null;
	}

	/**
	 * Fetches the favorite stores of custId and converts each location with LocationJSON. An empty
	 * locations array returns null, and so does a reply without one. There is no token retry: an
	 * invalid token, like every other failure, becomes PxException.
	 */
	@Override
	public List<Store> getFavStores(Context context,String custId) throws PxException {
		JSONObject json = null;
		try {
			json = RestClient.getFavStoresRestClient(context,url, merchantId, version,custId);

			JSONArray locations = json.optJSONArray("locations");
			if (locations != null) {
				if (locations.length() == 0) {
					return null;
				}
				List<Store> storeList = new ArrayList<Store>();
				for (int i = 0; i < locations.length(); i++) {
					storeList.add(LocationJSON.fromJSON(locations
							.getJSONObject(i)));
				}
				return storeList;
			}
		} catch (JSONException e) {
			throw new PxException(e.getMessage(), json != null ? json.toString() : null);
		} catch (IOException e) {
			throw new PxException(e.getMessage(), json != null ? json.toString() : null);
		} catch (PxInsufficientTokenScopeException e) {
			throw new PxException(e.getMessage(), json != null ? json.toString() : null);
		} catch (PxInvalidTokenException e) {
			throw new PxException(e.getMessage(), json != null ? json.toString() : null);
		}
		return null;
	}

	//get favorite store
	@Override
	public Store getFavoriteStore(Context context,double deviceLledvistLattitutude, double deviceLledvistLongitute,String locationId) throws IOException, PxException {
		JSONObject jsonObjStoreDetail = null;
		Store store = new Store();
		try {
			try {
				jsonObjStoreDetail = RestClient.getFavoriteStore(context,url,version,merchantId,locationId);
			} catch (PxInvalidTokenException e) {
				try {
					refreshAccessToken(context,getCardNumber());
					jsonObjStoreDetail = RestClient.getFavoriteStore(context,url,version,merchantId,locationId);
				} catch (PxException ex) {
					throw ex;
				} catch (PxInsufficientTokenScopeException ex) {
					throw new PxException(ex.getMessage(),ex.getResponse() == null ? null : ex.getResponse());
				} catch (Exception e1) {
					throw new PxException(e1.getMessage(),null);
				}
			} catch (PxException e) {
				throw e;
			} catch (PxInsufficientTokenScopeException e) {
				throw new PxException(e.getMessage(),e.getResponse() == null ? null : e.getResponse());
			} catch (Exception e) {
				throw new PxException(e.getMessage(),null);
			}

			if (jsonObjStoreDetail != null) {
				store = LocationJSON.fromJSON(jsonObjStoreDetail);
				// A zero in either coordinate is taken as no device location, so no distance is
				// set.
				if (deviceLledvistLattitutude != 0 && deviceLledvistLongitute != 0) {
					if (store.getLatitude() != null && store.getLongitude() != null) {
						Location locationA = new Location("point A");
						locationA.setLatitude(deviceLledvistLattitutude);
						locationA.setLongitude(deviceLledvistLongitute);
						Location locationB = new Location("point B");
						locationB.setLatitude(store.getLatitude());
						locationB.setLongitude(store.getLongitude());

						// meters to miles
						double distance = locationA.distanceTo(locationB);
						store.setDistance(distance * 0.000621371192);
					}
				}
			}

		} catch (JSONException e) {
			throw new PxException(e.getMessage(), jsonObjStoreDetail != null ? jsonObjStoreDetail.toString() : null);
		}
		return store;
	}


	@Override
	public FingerPrintAuthetication getFingerprintAutheticate(Context context) {
		// Returns the entry getOneFingerprintCode yields, or null when there is none.
		PxDatabase db = new PxDatabase(context);
		FingerPrintAuthetication fingerprint = new FingerPrintAuthetication();
		fingerprint = db.getOneFingerprintCode();
		if(fingerprint==null) {
			db.close();
			return null;
		} else {
			db.close();
			return fingerprint;
		}		
	}

	@Override
	public String getLastRegCardnumber() {
		// The card number of the first tokens stored since the last reset; see storeTokens. Null
		// when none are held.
		if (firstTokenInfo != null) {
			return firstTokenInfo.getPrintedCardNumber();
		}
		return null;
	}

	/**
	 * Fetches messages for cardId from the server and returns the reply unchecked. One
	 * refresh-and-retry; all other errors are wrapped in PxException.
	 */
	@Override
	public JSONObject getMyMessages(Context context,String cardId) throws PxException {
		JSONObject responseObj = null;
		try {
			responseObj = RestClient.getMyMessages(context,url, version, merchantId,cardId,getAccessToken(),clientId,clientSecret); 
		} catch (PxInvalidTokenException e) {
			try {
				refreshAccessToken(context,getCardNumber());

				responseObj = RestClient.getMyMessages(context,url, version, merchantId,cardId,getAccessToken(),clientId,clientSecret); 

			} catch (Exception e1) {
				throw new PxException(e1.getMessage(),null);
			}
		} catch (Exception e) {
			throw new PxException(e.getMessage(),null);
		}
		return responseObj;
	}
	
	
	@Override
	public CheckinShortCardNumber getOneCheckinCode(Context context) {
		// Returns the stored check-in code with the latest closing time for the current card, or
		// null when none is stored.
		PxDatabase db = new PxDatabase(context);
		CheckinShortCardNumber checkin = new CheckinShortCardNumber();
		List<CheckinShortCardNumber> checkinCodeArray = new ArrayList<CheckinShortCardNumber>();
		checkinCodeArray = db.getOneCheckinCode(getCardNumber());
		db.close();
		if(checkinCodeArray!=null) {
			// latest closing time last
			Collections.sort(checkinCodeArray, new ListComparator());
			if(checkinCodeArray.size()!= 0 && checkinCodeArray.size()>0) {
			return checkinCodeArray.get(checkinCodeArray.size()-1);
			} else {
				return null;
			}
		}
		return null;
	}
	
	/**
	 * Looks up the stored check-in code for accId under the current card; null when there is none.
	 */
	@Override
	public CheckinShortCardNumber getOneCheckinCode(Context context, String accId) {
		PxDatabase db = new PxDatabase(context);
		CheckinShortCardNumber checkin = new CheckinShortCardNumber();
		checkin = db.getOneCheckinCode(getCardNumber(), accId);
		if(checkin==null) {
			db.close();
			return null;
		} else {
			db.close();
			return checkin;
		}
		
	}
	
	/**
	 * Works like getOneCheckinCode but does not sort: it returns the last entry in the order the
	 * database gives them.
	 */
	@Override
	public CheckinShortCardNumber getOneCheckinCodeBranded(Context context) {
		PxDatabase db = new PxDatabase(context);
		CheckinShortCardNumber checkin = new CheckinShortCardNumber();
		List<CheckinShortCardNumber> checkinCodeArray = new ArrayList<CheckinShortCardNumber>();
		checkinCodeArray = db.getOneCheckinCode(getCardNumber());
		db.close();
		if(checkinCodeArray!=null) {
			if(checkinCodeArray.size()!= 0 && checkinCodeArray.size()>0) {
				checkin = checkinCodeArray.get(checkinCodeArray.size()-1);
				return checkin;
			} else {
				return null;
			}
		}
		return null;
	}
	
	/**
	 * Fetches an open check by checkId at storeId and parses its check object. Any result but
	 * success gives null, as does a JSONException, which is printed. A scope error is only
	 * printed.
	 */
	@Override
	public Check getOpenCheckDetails(Context context, String checkId, String storeId)
			throws IOException, PxException {
		JSONObject json= null;
		try {
			json = RestClient.getOpenCheckDetails(context, getUrl(),
					getVersion(), getMerchantId(), getCardNumber(), checkId,
					storeId,getClientId(),getClientSecret(),getAccessToken());
		} catch (PxInvalidTokenException e) {
			try {
				refreshAccessToken(context,getCardNumber());
				json = RestClient.getOpenCheckDetails(context, getUrl(),
						getVersion(), getMerchantId(), getCardNumber(),
						checkId, storeId,getClientId(),getClientSecret(),getAccessToken());
			} catch (PxInsufficientTokenScopeException e1) {
				e1.printStackTrace();
			} catch (Exception e1) {
				throw new PxException(e1.getMessage(),null);
			}
			e.printStackTrace();
		} catch (PxInsufficientTokenScopeException e) {
			e.printStackTrace();
		}	
		try {
			if (json.optString("result").equals("success")) {
				return OpenCheckJSON.fromJSON(json.getJSONObject("check"));
			} else {
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Fetches the orderable categories for categoryId and returns them as NeedSomethingItems. Any
	 * errorCode in the reply becomes a PxException with a customer-facing message. A non-success
	 * reply without an errorCode returns null.
	 */
	@Override
	public List<NeedSomethingItems> getOrderItems(Context context,String categoryId,String orderableItemsRequest,String accountId)
			throws IOException, PxException, PxInvalidTokenException,
			PxInsufficientTokenScopeException, PxInsufficientAuthInfoException,
			PxInvalidInputsException {
		List<NeedSomethingItems> orderableCategoriesList = null;
		JSONObject json = null;
		try {
			try {
				json = RestClient.getOrderableItemsByCategory(context, url, version,  merchantId,
						getCardNumber(), getAccessToken(), clientId, clientSecret, categoryId,orderableItemsRequest,accountId);
				new StringBuilder().append(json);
			} catch (PxInsufficientTokenScopeException e) {
				e.printStackTrace();
			}		

			if (json.optString("result").equals("success")) {
				JSONArray orderableCategoriesArray = json
						.optJSONArray("orderableCategories");
				new StringBuilder().append(orderableCategoriesArray);
				orderableCategoriesList = new ArrayList<NeedSomethingItems>();
				if (orderableCategoriesArray != null) {
					// optJSONObject gives null for a non-object entry, and that null is passed on
					// to NeedSomethingItemsJSON.fromJSON.
					for (int i = 0; i < orderableCategoriesArray.length(); i++) {
						orderableCategoriesList.add(NeedSomethingItemsJSON
								.fromJSON(orderableCategoriesArray
										.optJSONObject(i)));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String errorCode = JSONUtil.optString(json, "errorCode");
		// Each known fragment is matched by substring and swapped for display text. The checks run
		// in order, so when a code contains several fragments the last match wins, and an unknown
		// code is passed on as its raw text. Example: a code containing invalid_store gets the
		// participating-locations message.
		if (errorCode != null) {

			if (errorCode.contains("server_error")) {
				errorCode = "An error has occurred. Please ask your server for assistance.";
			}
			if (errorCode.contains("invalid_merchant")) {
				errorCode = "An error has occurred. Please ask your server for assistance.";
			}
			if (errorCode.contains("not_available_for_merchant")) {
				errorCode = "An error has occurred. Please ask your server for assistance.";
			}
			if (errorCode.contains("no_orderable_items_for_request")) {
				errorCode = "We're sorry, this item is not able to be ordered yet. Please ask your server for this item.";
			}
			if (errorCode.contains("invalid_store")) {
				errorCode = "The Pay By Mobile feature is only available at participating locations.";
			}
			if (errorCode.contains("not_available_at_location")) {
				errorCode = "We're sorry, your check is not ready to be viewed. Plese make sure you've checked in at the correct location.";
			}
			if (errorCode.contains("not_checked_in")) {
				errorCode = "We're sorry, your check is not ready to be viewed. Plese make sure you've checked in at the correct location";
			}
			if (errorCode.contains("check_not_associated_with_checkin")) {
				errorCode = "We're sorry, we your check in not ready to be viewed. Please ask your server to enter your check-in code to Pay by Mobile.";
			}

			throw new PxException(errorCode, json.toString());
		} 
		return orderableCategoriesList;
	}
	
	
	
	/**
	 * Fetches the payment configuration for locationId. success returns the parsed config, failure
	 * throws with errorMessage, and any other result returns null.
	 */
	@Override
	public PaymentConfig getPaymentConfig(Context context, String locationId) throws PxException {

		JSONObject paymentConfigObj = null;
		try {
			paymentConfigObj = RestClient.getPaymentConfig(context, url, version, merchantId, locationId,getAccessToken(), clientId, clientSecret); 
		} catch (PxException e) {
			throw new PxException(e.getMessage(),null);
		} catch (IOException e) {
			throw new PxException(e.getMessage(),null);
		} catch (PxInsufficientTokenScopeException e) {
			throw new PxException(e.getMessage(),null);
		} catch (PxInvalidTokenException e) {
			try {
				refreshAccessToken(context,getCardNumber());
				paymentConfigObj = RestClient.getPaymentConfig(context, url, version, merchantId, locationId,getAccessToken(), clientId, clientSecret);
			} catch (Exception e1) {
				throw new PxException(e1.getMessage(),null);
			}
		}

		try {
			if (paymentConfigObj.getString("result").equals("success")) {
				try {
					return PaymentConfigJSON.fromJSON(paymentConfigObj.getJSONObject("config"));
				} catch (JSONException e) {
					throw new PxException(e.getMessage(),paymentConfigObj == null ? null : paymentConfigObj.toString());
				}
			} else if (paymentConfigObj.getString("result").equals("failure")) {
				throw new PxException(paymentConfigObj.getString("errorMessage"),paymentConfigObj.toString());
			}
		} catch (JSONException e) {
			throw new PxException(e.getMessage(),paymentConfigObj == null ? null : paymentConfigObj.toString());
		}
		return null;
	}
	
	/**
	 * Fetches the sale configuration for the current card and parses its program with ProgramJSON,
	 * which also receives context and accountId. Any result but success throws with errorMessage.
	 */
	@Override
	public Program getSaleConfigForAccount(Context context,String accountId) throws IOException, PxException, PxInvalidTokenException, PxInsufficientTokenScopeException, JSONException {
		Program orderPrgm = new Program();
		JSONObject saleConfig = null;
		try {
			try {
				saleConfig = RestClient.getSaleConfigForAccount(context,getUrl(), getVersion(), 
						getMerchantId(), getClientId(), getClientSecret(), getAccessToken(),getCardNumber());
			} catch (PxException e) {
				// Rethrown unchanged; the inner try only separates it from the token handling
				// around it.
				throw e;
			}
		} catch (PxInvalidTokenException e) {
			// A failure of the refresh itself propagates directly, since the method declares those
			// exceptions.
			refreshAccessToken(context, getCardNumber());
			try {
				saleConfig = RestClient.getSaleConfigForAccount(context,getUrl(), getVersion(), 
						getMerchantId(), getClientId(), getClientSecret(), getAccessToken(),getCardNumber());
			} catch (PxException e1) {
				throw e1;
			} catch (PxInvalidTokenException e1) {
				throw e1;
			}
		} catch (PxInsufficientTokenScopeException e) {
			throw new PxException(e.getMessage(), null);
		}

		if (saleConfig.optString("result").equals("success")) {
			 orderPrgm = ProgramJSON.fromJSON(	saleConfig.optJSONObject("program"),context,accountId);
		}else{
			String errorCode = saleConfig.optString("errorMessage");
			throw new PxException(errorCode,saleConfig == null ? null : saleConfig.toString());
		}
		return orderPrgm;
	}
	
	//Region Definitions
	@Override
	public RegionDefinitions getRegionDefinitions(Context context) throws IOException, PxException, PxInvalidTokenException {
		JSONObject responseObj = null;
		try {
			responseObj = RestClient.getRegionDefinitions(
					context,
					getUrl(),
					getVersion(), 
					getMerchantId(), getCardNumber(), getAccessToken(), getClientId(), getClientSecret());
			return RegionDefinitionsJSON.fromJSON(responseObj);
		} catch (PxInvalidTokenException e) {
			try {
				refreshAccessToken(context, getCardNumber());
				responseObj = RestClient.getRegionDefinitions(context,getUrl(),getVersion(), getMerchantId(), getCardNumber(), getAccessToken(), getClientId(), getClientSecret());
				return RegionDefinitionsJSON.fromJSON(responseObj);
			} catch (PxInsufficientTokenScopeException e1) {
				throw new PxException(e.getMessage(),null);
			} catch (JSONException e1) {
				throw new PxException(e1.getMessage(),responseObj.toString());
			}
		} catch (PxInsufficientTokenScopeException e) {
			throw new PxException(e.getMessage(),null);
		} catch (JSONException e) {
			throw new PxException(e.getMessage(),responseObj.toString());
		}
	}	

	//OpenCheck AvailableRewards
	@Override
	public JSONObject getOpenCheckWithAvailableRewardsBranded(Context context, String checkId, String storeId)throws IOException, PxException {
		JSONObject openChecksAvailableRwds= null;
		try {
			openChecksAvailableRwds = RestClient.getOpenCheckWithAvailableRewards(context, getUrl(),getVersion(), getMerchantId(), getCardNumber(), checkId,storeId, getClientId(),getClientSecret(), getAccessToken());
			return openChecksAvailableRwds;

		} catch (PxInvalidTokenException e) {
			try {
				refreshAccessToken(context,getCardNumber());
				openChecksAvailableRwds = RestClient.getOpenCheckWithAvailableRewards(context, getUrl(),getVersion(), getMerchantId(), getCardNumber(), checkId,storeId, getClientId(),getClientSecret(), getAccessToken());
			} catch (PxInsufficientTokenScopeException e1) {
				e1.printStackTrace();
			} catch (Exception e1) {
				e.printStackTrace();
			}
			e.printStackTrace();
			return openChecksAvailableRwds;
		} catch (PxInsufficientTokenScopeException e) {
			e.printStackTrace();
		}
		return null;
	}



	@Override
	public CheckWithRewards getOpenCheckWithAvailableRewards(Context context,String checkId, String storeId)throws IOException, PxException {
		JSONObject openChecksAvailableRwds= null;
		try {
			openChecksAvailableRwds = RestClient.getOpenCheckWithAvailableRewards(context, getUrl(),getVersion(), getMerchantId(), getCardNumber(), checkId,storeId, getClientId(),getClientSecret(), getAccessToken());
		} catch (PxInvalidTokenException e) {
			try {
				refreshAccessToken(context,getCardNumber());
				openChecksAvailableRwds = RestClient.getOpenCheckWithAvailableRewards(context, getUrl(),getVersion(), getMerchantId(), getCardNumber(), checkId,storeId, getClientId(),getClientSecret(), getAccessToken());
			} catch (PxInsufficientTokenScopeException e1) {
				e1.printStackTrace();
			} catch (Exception e1) {
				e.printStackTrace();
			}
			e.printStackTrace();
		} catch (PxInsufficientTokenScopeException e) {
			e.printStackTrace();
		}

		try {
			if (openChecksAvailableRwds.optString("result").equals("success")) {
				return CheckWithRewardsJSON.fromJSON(openChecksAvailableRwds);
			} else {
				return null;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

    /**
     * Lists the current card's saved payment cards. A missing or non-success result throws
     * PxException. An absent savedCards array returns null; otherwise each entry is parsed, and an
     * empty array gives an empty list.
     */
    @Override
    public List<SavedCreditCardResponsePaymentMethod> getSavedCardDetails(
            Context context) throws IOException, PxException,
            PxInvalidTokenException {
        List<SavedCreditCardResponsePaymentMethod> savedCreditCardResponsePaymentMethod = null;
        JSONObject jsonmain = null;

        try {
            jsonmain  = RestClient.getSavedCardDetails(context,
                    getUrl(), getVersion(), getMerchantId(), getCardNumber(),
                    getAccessToken(), getClientId(), getClientSecret());
        } catch (PxInvalidTokenException ptie) {
            try {
                refreshAccessToken(context, getCardNumber());
                jsonmain  = RestClient.getSavedCardDetails(context,
                        getUrl(), getVersion(), getMerchantId(), getCardNumber(),
                        getAccessToken(), getClientId(),getClientSecret());
            } catch (PxInsufficientTokenScopeException teinsu) {
                throw new PxException(ptie.getMessage(), null);
            }

        } catch (PxInsufficientTokenScopeException teinsu) {

            throw new PxException(teinsu.getMessage(), null);
        }
        try {

            String result = JSONUtil.optString(jsonmain, "result");
            if ((result == null)
                    || (result.equalsIgnoreCase("success") == false)) {
                String errorMessage = JSONUtil.optString(jsonmain, "errorMessage");
                throw new PxException(errorMessage, jsonmain.toString());
            }

        } catch (Exception e) {
            // Only PxException is rethrown; any other exception from the result check is printed
            // and parsing continues.
            if (e instanceof PxException) {
                throw (PxException) e;
            }
            e.printStackTrace();
        }
        savedCreditCardResponsePaymentMethod = new ArrayList<SavedCreditCardResponsePaymentMethod>();
        if (jsonmain != null) {
            JSONArray savedCardsArray = jsonmain.optJSONArray("savedCards");
            if (savedCardsArray == null) {
                return null;
            }
            else {
                for (int i = 0; i < savedCardsArray.length(); i++) {
                    try {
                        savedCreditCardResponsePaymentMethod.add(SavedCreditCardResponsePaymentMethodJSON
                                .fromJSON(savedCardsArray
                                        .getJSONObject(i)));
                    } catch (JSONException je) {
                        throw new PxException(je.getMessage(),
                                jsonmain.toString());
                    }
                }
            }
        }
        return savedCreditCardResponsePaymentMethod;
    }

    @Override
    public List<String> getSavedCards(Context context) {
        PxDatabase pxdataBase = new PxDatabase(context);
        // Card numbers of all saved identities, read from the database.
        List<String> cardNumbers = pxdataBase.getCards();
        pxdataBase.close();
        return cardNumbers;
    }


    public String getScope() {
        return scope;
    }

    /**
     * Returns the saved short card number for store code under the current card, but only while it
     * has not expired. Returns null when signed out, when none is saved, or when it has expired.
     */
    @Override
    public String getShortCardNumberForLocation(Context context, String code) {
        PxDatabase pxdataBase = new PxDatabase(context);
        ShortCardNum shortCardNumber = ((getCardNumber() != null) ? pxdataBase
                .getShortCardNum(getCardNumber(), code) : null);
        pxdataBase.close();
        return ((shortCardNumber != null)
                && (shortCardNumber.expirationTime.before(new Date()) == false) ? shortCardNumber.shortCardNum
                : null);
    }

    /**
     * Does the same lookup but returns the stored record whether or not it has expired.
     */
    @Override
    public ShortCardNum getShortCardNumberForLocations(Context context,
                                                       String code) {
        PxDatabase pxdataBase = new PxDatabase(context);
        ShortCardNum shortCardNumber = ((getCardNumber() != null) ? pxdataBase
                .getShortCardNum(getCardNumber(), code) : null);
        pxdataBase.close();
        return shortCardNumber;
    }

    /**
     * Looks up one store by code number; a null reply returns an empty Store. No token is sent,
     * and an invalid-token reply becomes PxException.
     */
    @Override
    public Store getStoresByCodeNumber(Context context, String codeNumber)
            throws PxException {
        Store location = new Store();
        JSONObject jsonObj = null;
        try {
            jsonObj = RestClient.getStoreFromCodeNumber(context, url,
                    merchantId, version, codeNumber);
            if (jsonObj != null) {
                location = LocationJSON.fromJSON(jsonObj);
            }
        } catch (JSONException je) {
            throw new PxException(je.getMessage(), jsonObj != null ? jsonObj
                    .toString() : null);
        } catch (IOException e) {
            throw new PxException(e.getMessage(), jsonObj != null ? jsonObj
                    .toString() : null);
        } catch (PxInsufficientTokenScopeException e) {
            throw new PxException(e.getMessage(), jsonObj != null ? jsonObj
                    .toString() : null);
        } catch (PxInvalidTokenException e) {
            throw new PxException(e.getMessage(), jsonObj != null ? jsonObj
                    .toString() : null);
        }
        return location;
    }

    /**
     * Does the same lookup. When pCode is given, it then records pCode as the current card's
     * check-in code at that store, expiring at sPcodeTime (pattern yyyy-MM-dd HH:mm:ss Z) or, if
     * that does not parse, 30 minutes from now.
     */
    @Override
    public Store getStoresByCodeNumber(Context context, String codeNumber,
                                       String pCode, String sPcodeTime) throws PxException {
        Store location = new Store();
        JSONObject jsonObj = null;
        try {
            jsonObj = RestClient.getStoreFromCodeNumber(context, url,
                    merchantId, version, codeNumber);
            if (jsonObj != null) {
                location = LocationJSON.fromJSON(jsonObj);
            }
            if ((location != null) && (pCode != null)) {
                PxDatabase pxdataBase = new PxDatabase(context);
                Calendar c = Calendar.getInstance();
                c.setTime(new Date());
                c.add(Calendar.MINUTE, 30);
                try {
                    DateFormat formatter = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss Z");
                    Date pCodeTime = formatter.parse(sPcodeTime);
                    pxdataBase.updateCheckinCode(getCardNumber(),
                            location.getCode(), location.getName(), pCode,
                            pCodeTime, location.getIsPayByMobileActive());
                } catch (ParseException pe) {
                    pxdataBase.updateCheckinCode(getCardNumber(),
                            location.getCode(), location.getName(), pCode,
                            c.getTime(), location.getIsPayByMobileActive());
                }
            }
        } catch (JSONException je) {
            throw new PxException(je.getMessage(), jsonObj != null ? jsonObj
                    .toString() : null);
        } catch (IOException e) {
            throw new PxException(e.getMessage(), jsonObj != null ? jsonObj
                    .toString() : null);
        } catch (PxInsufficientTokenScopeException e) {
            throw new PxException(e.getMessage(), jsonObj != null ? jsonObj
                    .toString() : null);
        } catch (PxInvalidTokenException e) {
            throw new PxException(e.getMessage(), jsonObj != null ? jsonObj
                    .toString() : null);
        }
        return location;
    }

    /**
     * Looks up one store by its external store number, with the same empty-Store and error
     * handling as getStoresByCodeNumber.
     */
    @Override
    public Store getStoresByStoreExternalNumber(Context context,
                                                String storeNumber) throws PxException {
        Store location = new Store();
        JSONObject jsonObj = null;
        try {
            jsonObj = RestClient.getStoreByExternalStoreNumber(context, url,
                    merchantId, version, storeNumber);
            if (jsonObj != null) {
                location = LocationJSON.fromJSON(jsonObj);
            }
        } catch (JSONException je) {
            throw new PxException(je.getMessage(), jsonObj != null ? jsonObj
                    .toString() : null);
        } catch (IOException e) {
            throw new PxException(e.getMessage(), jsonObj != null ? jsonObj
                    .toString() : null);
        } catch (PxInsufficientTokenScopeException e) {
            throw new PxException(e.getMessage(), jsonObj != null ? jsonObj
                    .toString() : null);
        } catch (PxInvalidTokenException e) {
            throw new PxException(e.getMessage(), jsonObj != null ? jsonObj
                    .toString() : null);
        }
        return location;
    }

    /**
     * Lists the stores of a store group. An empty locations array returns null, as does a reply
     * without one. Every failure becomes PxException.
     */
    @Override
    public List<Store> getStoresByStoreGroup(Context context, String storGroup)
            throws PxException {
        List<Store> locations = null;
        JSONObject jsonObject = null;
        try {
            jsonObject = RestClient.getStoreByStore(context, url, merchantId,
                    version, storGroup);
            JSONArray locationsArray = jsonObject.optJSONArray("locations");
            if (locationsArray != null) {
                if (locationsArray.length() == 0) {
                    return null;
                }
                locations = new ArrayList<Store>();
                for (int i = 0; i < locationsArray.length(); i++) {
                    locations.add(LocationJSON.fromJSON(locationsArray
                            .getJSONObject(i)));
                }
            }
        } catch (JSONException je) {
            throw new PxException(je.getMessage(), jsonObject != null ? jsonObject
                    .toString() : null);
        } catch (IOException e) {
            throw new PxException(e.getMessage(), jsonObject != null ? jsonObject
                    .toString() : null);
        } catch (PxInsufficientTokenScopeException e) {
            throw new PxException(e.getMessage(), jsonObject != null ? jsonObject
                    .toString() : null);
        } catch (PxInvalidTokenException e) {
            throw new PxException(e.getMessage(), jsonObject != null ? jsonObject
                    .toString() : null);
        }
        return locations;
    }


    /**
     * Fetches survey surveyId for the current username, with one refresh-and-retry. A null reply
     * returns null, and any result but success throws. Otherwise the details object is parsed and
     * given the top-level optedInDatetime value.
     */
    @Override
    public SurveyDetails getSurveyDetails(Context context, String surveyId) throws IOException, PxException, PxInvalidTokenException, PxInsufficientTokenScopeException, JSONException {
        JSONObject jsonSurveyDetails = new JSONObject();
        SurveyDetails surveyDetailsWrapper = new SurveyDetails();
        try {
            jsonSurveyDetails = RestClient.getSurveyDetails(context, getUrl(),
                    getVersion(), getMerchantId(), getUsername(),
                    getClientId(), getClientSecret(), getAccessToken(),
                    surveyId);
        }catch (PxInvalidTokenException tie) {
            refreshAccessToken(context, getCardNumber());
            jsonSurveyDetails =  RestClient.getSurveyDetails(context, getUrl(),
                    getVersion(), getMerchantId(), getUsername(),
                    getClientId(), getClientSecret(), getAccessToken(),
                    surveyId);
        }

        if (jsonSurveyDetails == null) {
            return null;
        } else if (jsonSurveyDetails.optString("result").equals("success") == false) {
            throw new PxException(jsonSurveyDetails.optString("errorMessage"), jsonSurveyDetails.toString());

        } else {
            surveyDetailsWrapper = SurveyDetailsJSON.fromJSON(jsonSurveyDetails.getJSONObject("details"));
            surveyDetailsWrapper.setOptedInDateTime(JSONUtil.optString(jsonSurveyDetails, "optedInDatetime"));
        }
        return surveyDetailsWrapper;

    }

    @Override
    public boolean getTierStatus(Context context) {
        PxDatabase pxdataBase = new PxDatabase(context);
        // Returns the tier flag that saveTierLabel stored for the current card.
        boolean tierStatus = pxdataBase.getTierStatus(getCardNumber());
        pxdataBase.close();
        return tierStatus;
    }

    /**
     * When any identity is saved, loads the first one's access token, refresh token and card
     * number into tokenInfo, with no username or expiry. Returns null in every case; the loaded
     * tokens are the only effect.
     */
    @Override
    public Identity getTokenIfNull(Context context) {
        if (hasSavedCard(context)) {
            PxDatabase pxdataBase = new PxDatabase(context);
            Identity identity = pxdataBase.getFirstIdentity();
            TokenInfo t = new TokenInfo();
            t.setAccessToken(identity.accessToken);
            t.setPrintedCardNumber(identity.cardNum);
            t.setRefreshToken(identity.refreshToken);
            this.tokenInfo = t;
            pxdataBase.close();
        }
        return null;
    }

    @Override
    public TokenInfo getTokenInfo() {
        return tokenInfo;
    }

    /**
     * Fetches the transaction history filtered by searchstr, with one refresh-and-retry. A null
     * reply returns null, and a result other than success throws with errorMessage.
     */
    @Override
    public TransactionHistory getTransactionHistory(Context context,
                                                    String searchstr) throws IOException, PxException, PxInvalidTokenException, PxInsufficientTokenScopeException, JSONException {
        TransactionHistory transactionHistory = null;
        JSONObject jsonObj = null;
        try {
            jsonObj = RestClient.getTransactionHistory(context, getUrl(),
                    getVersion(), getCardNumber(), getMerchantId(),
                    getClientId(), getClientSecret(), getAccessToken(),
                    searchstr);
        } catch (PxInvalidTokenException ptie) {
            refreshAccessToken(context, getCardNumber());
            jsonObj = RestClient.getTransactionHistory(context, getUrl(),
                    getVersion(), getCardNumber(), getMerchantId(),
                    getClientId(), getClientSecret(), getAccessToken(),
                    searchstr);

        }

        if (jsonObj == null) {
            return null;
        } else if (jsonObj.getString("result").equals("success") == false) {
            throw new PxException(jsonObj.getString("errorMessage"), jsonObj.toString());

        } else {
            transactionHistory = TransactionHistoryJSON.fromJSON(jsonObj);
        }
        return transactionHistory;

    }

    @Override
    public int getUnreadMessageCount(Context context) {
        PxDatabase pxdataBase = new PxDatabase(context);
        // Count of unread stored messages for the current card.
        int unreadCount = pxdataBase.getUnreadCount(getCardNumber());
        pxdataBase.close();
        return unreadCount;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Fetches user information for printedCardNumber using the current access token; a retry
     * refreshes the current card's tokens. The reply counts as failed when errorMessage is
     * non-empty, not by its result field.
     */
    @Override
    public UserInformation getUserInformation(Context context,
                                        String printedCardNumber) throws IOException, PxException, PxInvalidTokenException {
        UserInformation userInformation = null;
        JSONObject jsonObject = null;
        try {
            jsonObject = RestClient.getUserInformation(context, url, merchantId, version,printedCardNumber,
                    getAccessToken(), getClientId(), getClientSecret());
            userInformation = UserInformationJSON.fromJSON(jsonObject);
        } catch (PxInvalidTokenException ptie) {
            try {
                refreshAccessToken(context, getCardNumber());
                jsonObject = RestClient.getUserInformation(context, url, merchantId,
                        version, printedCardNumber, getAccessToken(),
                        getClientId(), getClientSecret());
                userInformation = UserInformationJSON.fromJSON(jsonObject);
            } catch (PxInsufficientTokenScopeException teis) {
                throw new PxException(teis.getMessage(), null);
            } catch (JSONException je) {
                throw new PxException(je.getMessage(), jsonObject
                        .toString());
            }
        } catch (PxInsufficientTokenScopeException teis) {
            throw new PxException(teis.getMessage(), null);
        } catch (JSONException je) {
            throw new PxException(je.getMessage(), jsonObject
                    .toString());
        }
        String errorMessage = JSONUtil.optString(jsonObject, "errorMessage");
        if (((errorMessage != null && !errorMessage.isEmpty()))) {
            throw new PxException(errorMessage, jsonObject.toString());
        }

        return userInformation;
    }

    public String getUsername() {
        if (tokenInfo != null) {
            return tokenInfo.getUsername();
        }
        return null;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Fetches the single saved card of the current account and parses savedCard. Parsing happens
     * before the result check, so a reply without savedCard fails with a PxException built from
     * the JSONException before its errorMessage is read.
     */
    @Override
    public SavedCreditCardResponsePaymentMethod getsavecarddetails(
            Context context) throws IOException, PxException,
            PxInvalidTokenException {
        SavedCreditCardResponsePaymentMethod savedCreditCardResponsePaymentMethod = null;
        JSONObject json = null;
        try {
            json = RestClient.getsavecarddetails(context, getUrl(), getVersion(),
                    getMerchantId(), getCardNumber(), getAccessToken(), getClientId(), getClientSecret());
            JSONObject savedCardDetails = json.getJSONObject("savedCard");
            savedCreditCardResponsePaymentMethod = SavedCreditCardResponsePaymentMethodJSON.fromJSON(savedCardDetails);
        } catch (PxInvalidTokenException ptie) {
            try {
                refreshAccessToken(context, getCardNumber());
                json = RestClient.getsavecarddetails(context, getUrl(), getVersion(),
                        getMerchantId(), getCardNumber(), getAccessToken(), getClientId(), getClientSecret());
                savedCreditCardResponsePaymentMethod = SavedCreditCardResponsePaymentMethodJSON.fromJSON(json.getJSONObject("savedCard"));
                savedCreditCardResponsePaymentMethod.toString();
            } catch (PxInsufficientTokenScopeException teinsu) {
                throw new PxException(ptie.getMessage(), null);
            } catch (JSONException je) {
                throw new PxException(je.getMessage(), json
                        .toString());
            }
        } catch (PxInsufficientTokenScopeException teinsu) {
            throw new PxException(teinsu.getMessage(), null);
        } catch (JSONException je) {
            throw new PxException(je.getMessage(), json.toString());

        }
        String result = JSONUtil.optString(json, "result");
        if (result == null || result.equalsIgnoreCase("success") == false) {
            String errorMessage = JSONUtil.optString(json, "errorMessage");
            throw new PxException(errorMessage, json.toString());
        }

        return savedCreditCardResponsePaymentMethod;
    }

    @Override
    public boolean hasSavedCard(Context context) {
        PxDatabase pxdataBase = new PxDatabase(context);
        // True when at least one identity is saved.
        Identity identity = pxdataBase.getFirstIdentity();
        pxdataBase.close();
        return identity != null;
    }

    @Override
    public boolean isCardSaved(Context context, String cardNumber) {
        PxDatabase pxdataBase = new PxDatabase(context);
        // True when an identity is saved for cardNumber under any username.
        Identity identity = pxdataBase.getIdentity(null, cardNumber);
        pxdataBase.close();
        return identity != null;
    }

    @Override
    public boolean isSignedIn() {
        // Signed in means an access token is held in memory; its expiry is not checked.
        return getAccessToken() != null;
    }

    /**
     * Lists the stores in a state or province, with one refresh-and-retry. An empty locations
     * array returns null, as does a reply without one; the reply's result is not checked.
     */
    @Override
    public List<Store> locationsForStateProvince(Context context, Long userId, String stateProvince, String stateProvinceCode) throws IOException, PxException {
        JSONObject jsonObject = null;
        List<Store> storesList = null;
        try {
            try {
                jsonObject = RestClient.getLocationsForStateProvince(context, url, version, merchantId, userId, stateProvince, stateProvinceCode);
            } catch (PxInvalidTokenException pte) {
                try {
                    refreshAccessToken(context, getCardNumber());
                    jsonObject = RestClient.getLocationsForStateProvince(context, url, version, merchantId, userId, stateProvince, stateProvinceCode);
                } catch (PxException pe) {
                    throw pe;
                } catch (PxInsufficientTokenScopeException teis) {
                    throw new PxException(teis.getMessage(), teis.getResponse() == null ? null : teis.getResponse());
                } catch (Exception e) {
                    throw new PxException(e.getMessage(), null);
                }
            } catch (PxException pe) {
                throw pe;
            } catch (PxInsufficientTokenScopeException teis) {
                throw new PxException(teis.getMessage(), teis.getResponse() == null ? null : teis.getResponse());
            } catch (Exception e) {
                throw new PxException(e.getMessage(), null);
            }
            JSONArray locationsArray = jsonObject.optJSONArray("locations");
            if (locationsArray != null) {
                if (locationsArray.length() == 0) {
                    return null;
                }
                storesList = new ArrayList<Store>();
                for (int i = 0; i < locationsArray.length(); i++) {
                    storesList.add(LocationJSON.fromJSON(locationsArray.getJSONObject(i)));
                }
            }
        } catch (JSONException je) {
            throw new PxException(je.getMessage(), jsonObject != null ? jsonObject.toString() : null);
        }
        return storesList;
    }

    /**
     * Sends the same request. A missing or empty locations array is first checked for a failure
     * result. Each store gets its distance in miles from latitude/longitude when both are
     * non-zero. A non-empty list is still rejected when result is missing or failure.
     */
    @Override
    public List<Store> locationsForStateProvinceList(Context context, double latitude, double longitude, Long userId, String stateProvince, String stateProvinceCode) throws IOException, PxException {
        JSONObject jsonObject = null;
        List<Store> storesList = null;
        try {
            try {
                jsonObject = RestClient.getLocationsForStateProvince(context, url, version, merchantId, userId, stateProvince, stateProvinceCode);
            } catch (PxInvalidTokenException pte) {
                try {
                    refreshAccessToken(context, getCardNumber());
                    jsonObject = RestClient.getLocationsForStateProvince(context, url, version, merchantId, userId, stateProvince, stateProvinceCode);
                } catch (PxException pe) {
                    throw pe;
                } catch (PxInsufficientTokenScopeException teis) {
                    throw new PxException(teis.getMessage(), teis.getResponse() == null ? null : teis.getResponse());
                } catch (Exception e) {
                    throw new PxException(e.getMessage(), null);
                }
            } catch (PxException pe) {
                throw pe;
            } catch (PxInsufficientTokenScopeException teis) {
                throw new PxException(teis.getMessage(), teis.getResponse() == null ? null : teis.getResponse());
            } catch (Exception e) {
                throw new PxException(e.getMessage(), null);
            }
            JSONArray locationsArray = jsonObject.optJSONArray("locations");
            // Example: a reply with result failure and errorMessage m throws m, while result
            // success with an empty locations array returns null.
            if (locationsArray == null || locationsArray.length() == 0) {
                String result = JSONUtil.optString(jsonObject, "result");
                if (result == null || result.equalsIgnoreCase("failure")) {
                    String errorMessage = JSONUtil.optString(jsonObject, "errorMessage");
                    throw new PxException(errorMessage, jsonObject.toString());
                }
                return null;
            }
            storesList = new ArrayList<Store>();
            for (int i = 0; i < locationsArray.length(); i++) {
                storesList.add(LocationJSON.fromJSON(locationsArray.getJSONObject(i)));
            }
            if (latitude != 0 && longitude != 0) {
                for (Store s : storesList) {

                    if (s.getLatitude() != null && s.getLongitude() != null) {
                        Location loc1 = new Location("point A");
                        loc1.setLatitude(latitude);
                        loc1.setLongitude(longitude);

                        Location loc2 = new Location("point B");
                        loc2.setLatitude(s.getLatitude());
                        loc2.setLongitude(s.getLongitude());

                        // meters to miles
                        double d = loc1.distanceTo(loc2) * 0.000621371192;
                        s.setDistance(d);
                    }
                }
            }
            String result = JSONUtil.optString(jsonObject, "result");
            if (result == null || result.equalsIgnoreCase("failure")) {
                String errorMessage = JSONUtil.optString(jsonObject, "errorMessage");
                throw new PxException(errorMessage, jsonObject.toString());
            }

        } catch (JSONException je) {
            throw new PxException(je.getMessage(), jsonObject != null ? jsonObject.toString() : null);
        }
        return storesList;
    }

	/**
	 * Lists the stores near latitude/longitude, passing radius, limit and sortBy through to
	 * RestClient, with one refresh-and-retry. An empty or missing locations array gives null.
	 */
	@Override
	public List<Store> nearbyLocations(Context context, double latitude,
			double longitude, Double radius, Long limit, String sortBy)
			throws IOException, PxException {

		JSONObject jsonObject = null;
		List<Store> storeList = null;

		try {
			try {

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

	/**
	 * Works the same for a postal code. A reply whose text contains invalid_postal_code anywhere
	 * throws PxException with message invalid, which the following catch rethrows unchanged.
	 */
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

	/**
	 * Gets a partner access token with the authorization_code grant, sending the third-party token
	 * stored for the current card as the code. The client id is the partner id with merchant and
	 * ctc appended, e.g. abc, m1 and x give abc;mid=m1;ctc=x. On success the reply's refresh token
	 * replaces the stored third-party token and the access token is returned. This client's own
	 * tokens are untouched, though tokenDate is cleared.
	 */
	@Override
	public String oloSSOAccessToken(Context context, String olo_client_id,
			String olo_client_secret, String redirectURI, String ctc)
			throws PxException, IOException,
			PxInvalidTokenException, PxInsufficientTokenScopeException {

		PxDatabase db = new PxDatabase(context);
		// getTokenInfo must be non-null, because its card number keys the lookup.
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
			String cid = olo_client_id + ";mid=" + merchantId + ";ctc=" + ctc;
			jsonObjectRequest.putOpt("client_id", cid);
			jsonObjectRequest.putOpt("client_secret", olo_client_secret);
			jsonObjectRequest.putOpt("merchantId", merchantId);
			jsonObjectRequest.putOpt("scope",
					"user_read user_write account_read account_write");
			jsonObjectRequest.putOpt("code", refreshToken);
			jsonObjectRequest.putOpt("redirect_uri", redirectURI);
			jsonObject = RestClient.oloRequestGuestToken(context, url, version,
					jsonObjectRequest.toString());

			// check if there's an error in the response
			String result = JSONUtil.optString(jsonObject, "result");
			// A missing result counts as failure, as does failure in any case.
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
		} finally {
			db.close();
		}

	}

	/**
	 * Does the same exchange as oloSSOAccessToken, but sends authorizationCode as the code when no
	 * third-party token is stored yet. Once a token is stored, later calls send it instead.
	 */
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
		} finally {
			db.close();
		}

	}

	/**
	 * Pays amount on checkNumber at storeCode with the given payment method, linked to the
	 * check-in shortCardNumber, adding a tip when it is above zero. Returns the reply without
	 * checking its result; a null reply throws.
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
			// Example: a tip of 0.0 omits the field, while 2.5 sends it.
			if (tip > 0.0) {
				jsonObject.put("tip", tip);
			}

			jsonResponseObject = RestClient.payCheck(context, url, version,
					jsonObject.toString());

		} catch (PxInvalidTokenException e) {
			try {
				refreshAccessToken(context, getCardNumber());

				jsonObject.put("access_token", getAccessToken());

				jsonResponseObject = RestClient.payCheck(context, url, version,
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

		JSONUtil.optString(jsonResponseObject, "result");
		return jsonResponseObject;
	}

	/**
	 * Sends a recharge of amount for the current card, charged to paymentMethod with the billing
	 * address. success returns the reply, invalidInputs becomes PxInvalidInputsException, and any
	 * other result becomes PxException with errorMessage.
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
				jsonObject.put("access_token", getAccessToken());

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
	 * Fetches the recharge history and describes one entry as text built from the caller's labels.
	 * The failed, succes or requested label is chosen by the entry's transactionState, and amount
	 * is a prefix before the entry's own amount. There is no token retry: all errors become
	 * PxException, and a null reply returns null.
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

		if (jsonResponseObject == null) {
			return null;
		}

		
		String resultString = null;

		JSONArray resultArray = null;
		try {
			// A reply without a history array throws PxException.
			resultArray = jsonResponseObject.getJSONArray("history");
		} catch (JSONException e1) {
			throw new PxException(e1.getMessage(), jsonResponseObject.toString());
		}
		// walk back from the end and describe the first readable entry
		for (int i = resultArray.length(); i >= 0; i--) {
			
			try {
				JSONObject addrObj = resultArray.getJSONObject(i);
				
				 String strdate = addrObj.getString("transactionDatetime").toString();
				 String stramount = addrObj.getString("amount").toString();
				 String stransactionState = addrObj.getString("transactionState").toString();
				 
				 // transactionDatetime is split on '-' and then ' ', e.g. YYYY-MM-DD hh:mm:ss
				 // gives the parts MM, DD, YYYY and hh:mm:ss.
				 String[] dateParts = strdate.split("-");
				 
				 String year = dateParts[0];
				 String month = dateParts[1];
				 String[] dayAndTime = dateParts[2].split(" ");
				 String day = dayAndTime[0];
				 String time = dayAndTime[1];
				 String phrase=null;
				 
				 if(stransactionState.equals("Failed")){
					 phrase = failed;
				 }else if(stransactionState.equals("Succeeded")) {
					 phrase = succes;
				 }else if(stransactionState.equals("Requested")) {
					 
					 phrase = requested;
					
				 }
				
				 // Requested entries leave out the amount: "<requested> on MM/DD/YYYY at
				 // hh:mm:ss". Other entries read "<label> : <amount><entryAmount> on MM/DD/YYYY at
				 // hh:mm:ss".
				 if(stransactionState.equals("Requested")) {
					 
					 resultString = phrase+" on "+month+"/"+day+"/"+year+" at "+time;
				 }else {
				 
				 resultString = phrase+" : "+amount+""+stramount+" on "+month+"/"+day+"/"+year+" at "+time;
				 }
				 // Stops at the first entry that reads without a JSONException. An unreadable
				 // entry, or an index past the end, is printed and skipped.
				 break;
				
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return resultString;
	}

	@Override
	public String register(Context context, final UserFields userFields, 
			final AccountFields accountFields, final List<String> securityQuestions) 
			throws IOException, PxException, PxUniquenessException, PxInvalidInputsException, PxInvalidTokenException {		
		
		// Registers the signed-in card with oauth. The list named securityQuestions is passed as
		// enforceUniqueFields.
		return registerAccount(context, false, userFields, accountFields, securityQuestions, null);
		
	}

	@Override
	public String register(Context context, final UserFields userFields, 
			final AccountFields accountFields, final List<String> securityQuestions, final boolean syncAccount) 
			throws IOException, PxException, PxUniquenessException, PxInvalidInputsException, PxInvalidTokenException {		
		
		// Works as above through registerAccountAndSync; syncAccount decides whether the new
		// identity is saved after all identities are removed.
		return registerAccountAndSync(context, false, userFields, accountFields, securityQuestions, null, syncAccount);
		
	}

	/**
	 * Fetches referral data for the current card and returns the reply on success. An invalid
	 * token gets one refresh and resend. invalidInputs becomes PxInvalidInputsException, and any
	 * other non-success result becomes PxException with errorMessage.
	 */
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
			
			
		try {
			reply =  RestClient.referral(context, url, version, request.toString());
			new StringBuilder("referral").append(reply);
		} catch (PxInvalidTokenException e) {
			refreshAccessToken(context, getCardNumber());
			request.put("access_token", getAccessToken());
			reply =  RestClient.referral(context, url, version, request.toString());
		}
			
			//TODO Voy a tener que loopear aca para refreshar el Token?
			
		} catch (PxInsufficientTokenScopeException e) {
			throw new PxException(e.getMessage(), reply != null ? reply.toString() : null);
		} catch (Exception e) {
			throw new PxException(e.getMessage(), reply != null ? reply.toString() : null);
		}
		
		if (reply == null) {
			throw new PxException("Server responded with null.", null);
		}
		
		String result = JSONUtil.optString(reply, "result");
		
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
					// Thrown inside the try, but only JSONException is caught there, so
					// PxInvalidInputsException reaches the caller.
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
		
		// Forwards to sendRegionEvent, which posts the event and returns the server's message.
		return sendRegionEvent(context, regionName, coord, printedCardNumber, region, event);
		
	}

	/**
	 * Asks the server for an authorization grant for redirectUri, using this client's credentials,
	 * access token, scope and username. The returned authorizationGrant is saved as the current
	 * card's third-party token, which is what oloSSOAccessToken later sends as its code. Any
	 * result but success throws PxException; tokenInfo must be non-null for the scope read.
	 */
	@Override
	public JSONObject requestAuthGrant(Context context, final String redirectUri,
			final String partnerClientId) throws PxException, Exception {
		JSONObject reply = null;
		
		try {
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
				throw new PxException(e1.getMessage(), null);
			} catch (Exception e1) {
				throw new PxException(e1.getMessage(), null);
			}
		} catch (PxInsufficientTokenScopeException e) {
			throw new PxException(e.getMessage(), null);
		} catch (Exception e) {
			throw new PxException(e.getMessage(), null);
		}
		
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

	/**
	 * Requests that the receipt of mobilePaymentCode be delivered to email by deliveryMethod, and
	 * returns the raw reply. A scope error on the first attempt is printed, and the method then
	 * returns null.
	 */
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
			e.printStackTrace();
		} catch (Exception e) {
			throw new PxException(e.getMessage(), reply != null ? reply.toString() : null);
		} 
		
		return reply;
	}
	
	/**
	 * Starts a password reset for one account identifier and returns the parsed reply. Only the
	 * first non-empty value of printedCardNumber, username and email is sent, e.g. a username and
	 * an email send just the username. A failure result throws PxException with "errorCode:
	 * errorMessage", and more_info throws a PxException whose message is the password hint
	 * question.
	 */
	@Override
	public ResetPasswordReply resetPassword(Context context, final String printedCardNumber, 
			final String username, final String email, final String passwordHintAnswer) 
			throws IOException, PxException, PxInvalidInputsException {
		
		JSONObject reply = null;		
		JSONObject request= new JSONObject();

		try {
			request.putOpt("authentication", "anonymous");
			request.putOpt("merchantId", merchantId);
			      
            if(!TextUtils.isEmpty(printedCardNumber)) {
            	request.putOpt("printedCardNumber", printedCardNumber);
            }
            else if(!TextUtils.isEmpty(username)) { 
            	request.putOpt("username", username);
            }
            else if (!TextUtils.isEmpty(email)) {         
            	request.putOpt("email", email);
            }
            
            if(!TextUtils.isEmpty(passwordHintAnswer)) {
            	request.putOpt("passwordHintAnswer", passwordHintAnswer);
            }

            try {
            	reply = RestClient.requestResetPassword(context, url, version, request.toString());
            } catch (PxInvalidTokenException | PxInsufficientTokenScopeException e) {
				// The request failed; report it in the "errorCode: errorMessage" form of a failure
				// reply, which the screens show as an error rather than as a hint question.
				throw new PxException((e instanceof PxInvalidTokenException ? "invalid_token" : "insufficient_scope")
						+ ": " + e.getMessage(), null);
			}
         
            
            String result = JSONUtil.optString(reply, "result");
    		
    		// The result is compared with equals, so its case must match.
    		if(result.equals("failure")) {
    			String errorCode = JSONUtil.optString(reply, "errorCode");
    			String errorMessage = JSONUtil.optString(reply, "errorMessage");
    			throw new PxException(errorCode + ": " + errorMessage, reply.toString());
    		}
    		else if(result.equals("more_info")) {
    			String passwordHintQuestion = JSONUtil.optString(reply, "passwordHintQuestion");
    			throw new PxException(passwordHintQuestion, reply.toString());
    		}
    		
    		ResetPasswordReply resetPasswordReply = ResetPasswordReplyJSON.fromJSON(reply);
            return resetPasswordReply;
            
        } catch(JSONException error) {
        	throw new PxException(error.getMessage(), 
        			reply != null ? reply.toString() : null);
        }
        
	}

	@Override
	public String returnAccountStatus() {
		// Returns RestClient's account status value as is.
		return RestClient.getAccountStatus();
	}
	
	/**
	 * Recharges the current card with amount through the same endpoint as recharge, but without a
	 * billing address. Success returns the reply; invalidInputs and other results throw as in
	 * referral.
	 */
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
				request.put("amount", amount);
				request.put("paymentMethod", PaymentMethodJSON.toJSON(paymentMethod));
			
			reply = RestClient.recharge(context, url, version, request.toString());
			
		} catch (PxInvalidTokenException e) {
			try {
				refreshAccessToken(context, getCardNumber());
				request.put("access_token", getAccessToken());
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

	/**
	 * Asks the server to send a verification email, sending printedCardNumber as username. Returns
	 * the reply's email when errorMessage is null or empty, and otherwise throws with that
	 * message.
	 */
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
			request.putOpt("username", printedCardNumber);
			
            reply = RestClient.sendVerificationEmail(context, url, version, request.toString());
		} catch (PxInvalidTokenException e) {
			
			try {
				refreshAccessToken(context, getCardNumber());
				
				// The retry rebuilds the body so that it carries the refreshed access token.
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
			
        String errorMessage = JSONUtil.optString(reply, "errorMessage");
	    		
	    if (errorMessage == null || errorMessage.isEmpty()) {
	    	return JSONUtil.optString(reply, "email");
	    }
	    else 
	    	throw new PxException(errorMessage, reply.toString());
		
	}

	@Override
	public void setMessageAsRead(Context context, final String id) {
		// Marks stored message id as read for the current card.
		PxDatabase databaseHelper = new PxDatabase(context);
		databaseHelper.updateReadAndUnread(id, getCardNumber());
		databaseHelper.close();
	}

	/**
	 * Signs in with the fieldset grant from the given fields. It then loads the account, saves the
	 * identity with its registered flag, and makes it the default. tokenDate is cleared before the
	 * request, so a failed attempt also drops the previous expiry. Errors map as in
	 * generateAccessToken.
	 */
	@Override
	public AccountInformation signIn(final Context context,
            final String cardTemplateCode,
            final GuestAuthenticationFields fields)
            throws IOException, PxException, PxInvalidTokenException, PxInsufficientTokenScopeException,
            PxInsufficientAuthInfoException, PxInvalidInputsException {
		
		tokenDate = null;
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
            	// Both token slots are reset, so the new tokens become both current and first.
            	tokenInfo = null;
    			firstTokenInfo = null;
            	
            	storeTokens(reply);
            	// Runs with the new token and also saves the tier flag.
            	AccountInformation account = getAccountInformation(context);
            	
            	updateIdentity(context, account);
            	updateDefaultIdentity(context);
            	
            	return account;
            }
	    	
		} catch (JSONException e) {
			throw new PxException(e.getMessage(), reply != null ? reply.toString() : null);
		}
		
	}

	/**
	 * Performs the same sign-in, but firstTokenInfo is set to the new tokens only when the account
	 * is registered. The identity and the default are written only when setDefaultIdentity is
	 * true; otherwise the tokens are held in memory only.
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
            	tokenInfo = null;
            	// Reset just before storing the tokens, not before the request, so a failed sign-in
            	// leaves tokenDate as it was.
            	tokenDate = null;
            	
            	// firstTokenInfo is not cleared here, so storeTokens fills it only if it is still
            	// null; the registered check below can then replace it.
            	storeTokens(reply);
            	
            	AccountInformation account = getAccountInformation(context);
            	
            	if(account.isRegistered()) {
        			firstTokenInfo = tokenInfo;
            	}
            	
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

	/**
	 * Fieldset sign-in for another client. It uses the clientId, clientSecret and scope arguments,
	 * leaves this object's tokens unchanged, and returns the new TokenInfo. Its refresh token is
	 * saved as the card's single-SSO token, which ssoAccessToken later exchanges.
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
            PxDatabase db = new PxDatabase(context);
            db.setSingleSsoRefreshToken(ti.getPrintedCardNumber(),ti.getRefreshToken());
            db.close();
            return ti;
		}
		catch (JSONException e)
		{
			throw new PxException(e.getMessage(), (data != null ? data.toString() : null));
		}
	}

	/**
	 * Switches to a saved card: refreshAccessToken loads new tokens from its stored identity, then
	 * the account is fetched, the identity's registered flag is updated, and the card is made the
	 * default.
	 */
	@Override
    public AccountInformation signInWithExistingCard(Context context, String cardNumber)
    	throws PxException, IOException, PxInvalidTokenException, PxInsufficientTokenScopeException
    {
		refreshAccessToken(context, cardNumber);

		AccountInformation accountInformation = getAccountInformation(context);

		updateIdentity(context, accountInformation);

        updateDefaultIdentity(context);

		return accountInformation;
	}

    /**
     * Signs in with a refresh token supplied by the caller rather than one read from the database.
     * The identity is written twice: first right after the tokens are stored, keeping any stored
     * registered flag, and then with the account's flag once getAccountInformation returns.
     */
    @Override
    public AccountInformation signInWithExistingCard(Context context, String refreshToken, boolean isNotificationBarPostBack)
            throws PxException, IOException, PxInvalidTokenException, PxInsufficientTokenScopeException
    {
        JSONObject data = null;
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
            // Any error field in the reply ends the sign-in before the stored tokens are changed.
            if (error != null)
                throw new PxException(error, data.toString());

            this.tokenInfo = null;
            this.firstTokenInfo = null;
            storeTokens(data);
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

	/**
	 * Exchanges the single-SSO refresh token saved for cardNumber for a new access token, under
	 * the given client credentials and scope user_read account_read. The rotated refresh token is
	 * saved back for the next call and the access token is returned. This object's tokens are not
	 * changed, but tokenDate is cleared. Throws PxException when no SSO token is saved.
	 */
	@Override
	public String ssoAccessToken(Context context, String cardNumber,String clientId, String clientSecret)
		throws IOException, PxException, PxInvalidTokenException, PxInsufficientTokenScopeException
	{
		JSONObject data = null;
		PxDatabase db = new PxDatabase(context);
		String sso = db.getSingleSsoRefreshToken(cardNumber);
		if(sso == null)
	    {
	    	// Closed here because this throw comes before the try, so the finally below does not
	    	// run for it.
	    	db.close();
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

			// This local tokenInfo shadows the field, which stays unchanged.
			TokenInfo tokenInfo = TokenInfoJSON.fromJSON(data);
			db.setSingleSsoRefreshToken(cardNumber, tokenInfo.getRefreshToken());
			return tokenInfo.getAccessToken();
		}
		catch (JSONException e)
		{
			throw new PxException(e.getMessage(), (data != null ? data.toString() : null));
		}
		finally
		{
			db.close();
		}
	}


	/**
	 * Does the same exchange, but the refresh token is read with
	 * getSingleSsoRefreshTokenForFinger; the rotated token is saved with setSingleSsoRefreshToken,
	 * as in ssoAccessToken.
	 */
	@Override
	public String ssoAccessTokenForLoginFinger(Context context, String cardNumber,String clientId, String clientSecret)
		throws IOException, PxException, PxInvalidTokenException, PxInsufficientTokenScopeException
	{
		JSONObject data = null;
		PxDatabase db = new PxDatabase(context);
		String sso = db.getSingleSsoRefreshTokenForFinger(cardNumber);
		if(sso == null)
	    {
	    	db.close();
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
		finally
		{
			db.close();
		}
	}

	/**
	 * Check-in variant. It sends storeCode whenever store is non-null, and on success records the
	 * code only through updateCheckinCode. For already-checked-in it reads the stored check-in
	 * code for the store, or nothing without a store, and attaches it if its closing time has not
	 * passed.
	 */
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
            if (store != null)
            	jo.putOpt("storeCode", store.getCode());
            jo.putOpt("username", getUsername());
            jo.putOpt("printedCardNumber", getCardNumber());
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
				try
				{
					refreshAccessToken(context, getCardNumber());
					jo.putOpt("access_token", getAccessToken());
					data = RestClient.postCheckin(context, url, version, jo.toString());
				}
				catch (PxInsufficientTokenScopeException se)
				{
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

			if(checkinReply.getShortCardNumber() != null)
			{
				PxDatabase pdb = new PxDatabase(context);
				Calendar cal = Calendar.getInstance();
				cal.setTime(new Date());
				// Fallback closing time of 30 minutes from now, used when the reply's
				// expirationTime does not parse.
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
				pdb.updateCheckinCode(getCardNumber(), checkinReply.getStoreCode(), checkinReply.getStoreName(), checkinReply.getShortCardNumber(), closingTime, store != null ? store.getIsPayByMobileActive() : Boolean.FALSE);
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
		// The parameter named printedCardNumber is sent as shortCardNumber. The printedCardNumber
		// field comes from the current tokens, and jItemsOrdered is sent as itemCodes.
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
				// Every failure here is reported to the caller as a PxException.
				e.printStackTrace();
				try {
					refreshAccessToken(context, this.getCardNumber());
					o.put("access_token", getAccessToken());

					data = RestClient.submitCatagoryItems(context, getUrl(), getVersion(), o.toString());

				} catch (PxInsufficientTokenScopeException e1) {
					throw new PxException(e1.getMessage(), null);
				} catch (Exception e1) {
					throw new PxException(e1.getMessage(), null);
				}
		}catch (PxInsufficientTokenScopeException se){
			throw new PxException(se.getMessage(), null);

		}catch(Exception ee){
			throw new PxException(ee.getMessage(), null);
		}

		String errorCode;
		// Any errorCode in the reply, whatever its result, becomes a PxException. Known fragments
		// are swapped for display text in order, the last match winning, and unknown codes pass
		// through raw.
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
		// Submits survey answers for surveyCode under the current username, with one
		// refresh-and-retry. A null reply returns null. A missing result throws JSONException
		// through getString, and a result other than success throws PxException.
		JSONObject data = new JSONObject();
		try	 {
			data = RestClient.submitSurvey(context, getUrl(), getVersion(), getAccessToken(), getClientId(), getClientSecret(), getMerchantId(), getUsername(), surveyCode, SurveyAnswersJSON.toJSON(obj_Answers));
			}
		catch (PxInvalidTokenException e) {
			refreshAccessToken(context, getCardNumber());
			data = RestClient.submitSurvey(context, getUrl(), getVersion(), getAccessToken(), getClientId(), getClientSecret(), getMerchantId(), getUsername(), surveyCode, SurveyAnswersJSON.toJSON(obj_Answers));
			}
		if(data == null)
			return null;
		if (!data.getString("result").equals("success"))
			throw new PxException(data.optString("errorMessage"), data.toString());

		return data;
	}

	/**
	 * Moves balance between the current card's sourceRewardCode and targetRewardCode. A second
	 * invalid token during the retry is printed and the method returns null. Results other than
	 * success throw.
	 */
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
				refreshAccessToken(context, getCardNumber());
				data = RestClient.transferBalances(context, this.getUrl(), this.getVersion(), this.getClientId(), this.getClientSecret(), this.getAccessToken(), this.getMerchantId(), this.getCardNumber(), sourceRewardCode, targetRewardCode);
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

	/**
	 * Transfers amountToTransfer from sourceCardNumber to targetCardNumber. The retry refreshes
	 * the current card's tokens, not the source card's.
	 */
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
        // Marks the current card as the default identity, passing null for the username.
        db.setDefaultIdentity(null, getCardNumber());
        db.close();
    }

    @Override
    public void updateFingerPrintAutheticate(
			Context context,String FingerprintType,String FingerPrintData)
	{
		PxDatabase db = new PxDatabase(context);
		// Stores the fingerprint data and type for the current card.
		db.updateFingerprintRefreshToken(FingerPrintData,FingerprintType,getCardNumber());
		db.close();
	}

    /**
     * Saves the current tokens to the identity row. With accountInformation its registered flag is
     * written; with null the stored flag is kept, or false is inserted for a new row.
     */
    @Override
	public void updateIdentity(Context context, AccountInformation accountInformation)
	{
		saveIdentity(context, (accountInformation == null ? null : Boolean.valueOf(accountInformation.isRegistered())));
	}

	@Override
    public void updateMessages(Context context, String postingSource, int count)
    {
        PxDatabase db = new PxDatabase(context);
        // Stores the message count for postingSource under the current card.
        db.updateMessages(postingSource, count, getCardNumber());
        db.close();
    }

	@Override
	public void updateTokenInfo()
	{
		// Restores tokenInfo to the first stored tokens, if any; tokenDate is not recomputed.
		if (this.firstTokenInfo != null)
			this.tokenInfo = this.firstTokenInfo;
	}
}
