package com.jalvivio.client.android.util;

import android.content.Context;
import android.location.Location;
import com.jalvivio.client.android.api.JalvivioAPI;
import com.jalvivio.client.android.api.SavedCreditCardResponsePaymentMethod;
import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.api.SurveyDetails;
import com.jalvivio.client.android.api.TransactionHistory;
import com.jalvivio.client.android.api.UserInformation;
import com.jalvivio.client.android.api.exception.PxException;
import com.jalvivio.client.android.api.exception.PxInsufficientTokenScopeException;
import com.jalvivio.client.android.api.exception.PxInvalidTokenException;
import com.jalvivio.client.android.database.Identity;
import com.jalvivio.client.android.database.PxDatabase;
import com.jalvivio.client.android.database.ShortCardNum;
import com.jalvivio.client.android.json.JSONUtil;
import com.jalvivio.client.android.json.LocationJSON;
import com.jalvivio.client.android.json.SavedCreditCardResponsePaymentMethodJSON;
import com.jalvivio.client.android.json.SurveyDetailsJSON;
import com.jalvivio.client.android.json.TransactionHistoryJSON;
import com.jalvivio.client.android.json.UserInformationJSON;
import com.jalvivio.client.android.rest.RestClient;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements JalvivioAPI over RestClient for network calls and PxDatabase for data stored on the
 * device. Calls that need an access token retry once after refreshAccessToken when the server
 * reports the token invalid. Database helpers open a PxDatabase per call and close it before
 * returning.
 */
public class JalvivioAPIImpl implements JalvivioAPI {
    private final String merchantId;
    private final String url;
    private final String version;
    private final String clientSecret;
    /**
     * Replaced by getTokenIfNull, and read by getUsername and getTokenInfo.
     */
    private TokenInfo tokenInfo;
    private Date tokenDate;
    private final String scope;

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
            // One refresh and one retry only. A scope error on the retry is reported with the
            // original invalid-token message.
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
            e.printStackTrace();
        }
        savedCreditCardResponsePaymentMethod = new ArrayList<SavedCreditCardResponsePaymentMethod>();
        if (jsonmain != null) {
            // A response without "savedCards" gives null, while a null response gives an empty
            // list. A malformed entry fails the whole call, not just that entry.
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
        List<String> cardNumbers = pxdataBase.getCards();
        pxdataBase.close();
        return cardNumbers;
    }


    public String getScope() {
        return scope;
    }

    @Override
    public String getShortCardNumberForLocation(Context context, String code) {
        PxDatabase pxdataBase = new PxDatabase(context);
        ShortCardNum shortCardNumber = ((getCardNumber() != null) ? pxdataBase
                .getShortCardNum(getCardNumber(), code) : null);
        pxdataBase.close();
        // An expiration time equal to the present still counts as valid. Only a time strictly
        // before now yields null, as does having no current card.
        return ((shortCardNumber != null)
                && (shortCardNumber.expirationTime.before(new Date()) == false) ? shortCardNumber.shortCardNum
                : null);
    }

    @Override
    public ShortCardNum getShortCardNumberForLocations(Context context,
                                                       String code) {
        PxDatabase pxdataBase = new PxDatabase(context);
        // Unlike getShortCardNumberForLocation, this returns the stored record even if it has
        // expired.
        ShortCardNum shortCardNumber = ((getCardNumber() != null) ? pxdataBase
                .getShortCardNum(getCardNumber(), code) : null);
        pxdataBase.close();
        return shortCardNumber;
    }

    @Override
    public Store getStoresByCodeNumber(Context context, String codeNumber)
            throws PxException {
        // When the server returns null, the caller gets a new, empty Store rather than null.
        Store location = new Store();
        JSONObject jsonObj = null;
        try {
            jsonObj = RestClient.getStoreFromCodeNumber(context, url,
                    merchantId, version, codeNumber);
            if (jsonObj != null) {
                location = LocationJSON.fromJSON(jsonObj);
            }
        } catch (JSONException je) {
            // Every checked failure is turned into a PxException that carries the raw response
            // when one was received.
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
            // The check-in code is stored only when a pass code was supplied. It is keyed by the
            // current card number and the store code.
            if ((location != null) && (pCode != null)) {
                PxDatabase pxdataBase = new PxDatabase(context);
                Calendar c = Calendar.getInstance();
                c.setTime(new Date());
                c.add(Calendar.MINUTE, 30);
                try {
                    DateFormat formatter = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss Z");
                    // The pass-code expiry is parsed from text like "yyyy-MM-dd HH:mm:ss Z", whose
                    // last field is a numeric zone offset such as -0500. If the text does not
                    // parse, the expiry stored is 30 minutes from now, taken from the Calendar
                    // built above.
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

    @Override
    public List<Store> getStoresByStoreGroup(Context context, String storGroup)
            throws PxException {
        List<Store> locations = null;
        JSONObject jsonObject = null;
        try {
            jsonObject = RestClient.getStoreByStore(context, url, merchantId,
                    version, storGroup);
            // A missing "locations" key returns null, and so does an empty array.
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
            // A second invalid-token or scope failure after the refresh propagates to the caller
            // unwrapped.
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
            // "optedInDatetime" is read from the top level of the response, not from "details".
            surveyDetailsWrapper.setOptedInDateTime(JSONUtil.optString(jsonSurveyDetails, "optedInDatetime"));
        }
        return surveyDetailsWrapper;

    }

    @Override
    public boolean getTierStatus(Context context) {
        PxDatabase pxdataBase = new PxDatabase(context);
        boolean tierStatus = pxdataBase.getTierStatus(getCardNumber());
        pxdataBase.close();
        return tierStatus;
    }

    /**
     * This always returns null. Its effect is to replace tokenInfo with the first stored
     * identity's access token, refresh token and card number, and only when an identity exists.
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
        int unreadCount = pxdataBase.getUnreadCount(getCardNumber());
        pxdataBase.close();
        return unreadCount;
    }

    public String getUrl() {
        return url;
    }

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
            // The refresh uses the current card number, while the request itself uses the
            // printedCardNumber argument.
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
        // Any non-empty "errorMessage" fails the call, whatever "result" says. The check runs
        // after parsing, so the parsed user information is discarded.
        String errorMessage = JSONUtil.optString(jsonObject, "errorMessage");
        if (((errorMessage != null && !errorMessage.isEmpty()))) {
            throw new PxException(errorMessage, jsonObject.toString());
        }

        return userInformation;
    }

    /**
     * Null until tokenInfo has been set.
     */
    public String getUsername() {
        if (tokenInfo != null) {
            return tokenInfo.getUsername();
        }
        return null;
    }

    public String getVersion() {
        return version;
    }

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
                savedCreditCardResponsePaymentMethod = SavedCreditCardResponsePaymentMethodJSON.fromJSON(json);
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
        // The result check runs after the card has been parsed, so a non-success response can also
        // fail earlier, with a JSONException while parsing.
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
        // True when at least one identity is stored, whichever card it belongs to.
        Identity identity = pxdataBase.getFirstIdentity();
        pxdataBase.close();
        return identity != null;
    }

    @Override
    public boolean isCardSaved(Context context, String cardNumber) {
        PxDatabase pxdataBase = new PxDatabase(context);
        // The lookup goes by card number alone, passing null as the first argument.
        Identity identity = pxdataBase.getIdentity(null, cardNumber);
        pxdataBase.close();
        return identity != null;
    }

    @Override
    public boolean isSignedIn() {
        // This checks only that an access token is present, not whether the server still accepts
        // it.
        return getAccessToken() != null;
    }

    @Override
    public List<Store> locationsForStateProvince(Context context, Long userId, String stateProvince, String stateProvinceCode) throws IOException, PxException {
        JSONObject jsonObject = null;
        List<Store> storesList = null;
        try {
            // The nested try lets the inner catches run on the retry's failures and the outer
            // catches on the first call's. PxException is caught before Exception so it is
            // rethrown unchanged. Scope failures keep their server response, and anything else,
            // IOException included, becomes a PxException with no response.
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
            // The result field is not checked here. A missing "locations" key and an empty array
            // both return null.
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
            // A missing or empty "locations" array is an error only when "result" is absent or
            // "failure". Otherwise the caller gets null, not an empty list.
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
            // Distances are filled in only when both caller coordinates are non-zero, so a caller
            // position exactly on the equator or the prime meridian skips the step. Stores that
            // lack either coordinate keep whatever distance they already had.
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
            // This check runs even when locations were parsed. A missing "result", or one equal to
            // "failure" in any case, throws and discards the distances just computed.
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

}
