/*
 * Declares the operations the app runs against the remote service, together with helpers that
 * return records from its database package: sign-in and token exchange, account creation and
 * edits, store lookup and check-in, checks, payments and recharge, messages, surveys and saved
 * cards. Replies come back either as typed model classes from this package or as raw JSONObject
 * values whose fields the caller reads itself. Failures are reported as PxException or one of the
 * more specific Px exceptions. Each method's throws clause names the cases its caller must handle.
 * Methods with no throws clause give the caller no checked failure signal at all.
 */
package com.jalvivio.client.android.api;

import android.content.Context;

import com.jalvivio.client.android.api.exception.PxAlreadyCheckedInException;
import com.jalvivio.client.android.api.exception.PxException;
import com.jalvivio.client.android.api.exception.PxInsufficientAuthInfoException;
import com.jalvivio.client.android.api.exception.PxInsufficientTokenScopeException;
import com.jalvivio.client.android.api.exception.PxInvalidInputsException;
import com.jalvivio.client.android.api.exception.PxInvalidTokenException;
import com.jalvivio.client.android.api.exception.PxUniquenessException;
import com.jalvivio.client.android.database.CheckinShortCardNumber;
import com.jalvivio.client.android.database.FingerPrintAuthetication;
import com.jalvivio.client.android.database.Identity;
import com.jalvivio.client.android.database.MessageCode;
import com.jalvivio.client.android.database.ShortCardNum;
import com.jalvivio.client.android.util.TokenInfo;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The loyalty API the app calls through AppUtil.sPxAPI; JalvivioAPIImpl implements it over RestClient.
 * Serializable because it travels as an Intent extra. Network methods block.
 */
public interface JalvivioAPI extends Serializable {

    /**
     * Returns void and declares no checked exceptions, as do deleteFingerprint and
     * updateFingerPrintAutheticate, so the call itself tells the caller nothing about success.
     */
    void addFingerPrintAutheticate(Context context, String Message, String Alternative);

    /**
     * paymentMethod is the abstract PaymentMethod, so callers pass a subclass such as
     * SavedCreditCardPaymentMethod or PointsPaymentMethod, whose constructor sets the type string.
     * The two Boolean flags are boxed and may be null, which is not the same as false.
     */
    JSONObject addPaymentDetails(Context ctx, String saveOrUpdate, String lastFourDigits, String SavedCardCode, PaymentMethod paymentMethod, Address2 address, Boolean isAutoRechargeDefault, Boolean isPayByMobileDefault, String Nickname) throws PxException, PxInvalidInputsException;

    JSONObject addreferral(Context context, String username, List<String> emails, String message, String cardTemplateCode) throws PxException, PxInvalidInputsException;

    /**
     * walletCode is a primitive int and amount a double, while executeSaleForAccount takes long
     * amounts, so values moving between these calls need explicit conversion.
     */
    JSONObject applyRewardsToCheck(Context context, String shortCardNumber, String storeCode, int walletCode, double amount) throws IOException, PxException;

    JSONObject autoRechargeDisable(Context context, Boolean deleteSavedCard) throws PxException;

    /**
     * amount and threshold are boxed Doubles, so null can be passed; autoRechargeDisable takes a
     * boxed Boolean in the same way.
     */
    JSONObject autoRechargeEnabled(Context context, Double amount, Double threshold, PaymentMethod paymentMethod, Address2 address2) throws PxException;

    /**
     * Only checkIn and storeCheckIn, which share this exact signature, declare
     * PxAlreadyCheckedInException, so only their callers can handle a repeat check-in apart from
     * other failures.
     */
    CheckinReply checkIn(Context context, Store store) throws IOException, PxException, PxAlreadyCheckedInException, PxInvalidTokenException;

    /**
     * createAndEdit, both createAndRegister forms, both register forms and editAccount declare
     * PxUniquenessException and return a String. Of these, only the create methods also take a
     * card template code.
     */
    String createAndEdit(Context context, UserFields userFields, AccountFields accountFields, List<String> enforceUniqueFields, String cardTemplateCode) throws IOException, PxException, PxUniquenessException, PxInvalidInputsException, PxInvalidTokenException;

    /**
     * This form has no syncNow argument; the overload below takes one so the caller can set it.
     */
    String createAndRegister(Context context, UserFields userFields, AccountFields accountFields, List<String> enforceUniqueFields, String cardTemplateCode) throws IOException, PxException, PxUniquenessException, PxInvalidInputsException, PxInvalidTokenException;

    String createAndRegister(Context context, UserFields userFields, AccountFields accountFields, List<String> enforceUniqueFields, String cardTemplateCode, boolean syncNow) throws IOException, PxException, PxUniquenessException, PxInvalidInputsException, PxInvalidTokenException;

    /**
     * From here to deleteShortCode, every delete method returns void and declares no checked
     * exceptions, except deleteMessage with a message code and deleteSavedCreditCard, which return
     * a JSONObject and declare PxException.
     */
    void deleteAllIdenties(Context context);

    void deleteCheckinCode(Context context, String storeCode);

    void deleteFingerprint(Context context, String printedCard);

    void deleteIdentity(Context context);

    void deleteIdentity(Context context, String printedCardNumber);

    /**
     * This overload takes a card number and a long message code; the one below shares the name but
     * takes a single String, so the argument types alone pick the remote or the void form.
     */
    JSONObject deleteMessage(Context context, String cardNumber, long messageCode) throws PxException;

    void deleteMessage(Context context, String savedCardToken);

    JSONObject deleteSavedCreditCard(Context context, String cardNumber, String token) throws PxException;

    void deleteShortCode(Context context, String storeOrShortCode);

    String editAccount(Context context, UserFields userFields, AccountFields accountFields, List<String> enforceUniqueFields) throws IOException, PxException, PxUniquenessException, PxInvalidInputsException, PxInvalidTokenException;

    String getCardNumber();

    TokenInfo generateAccessToken(Context context, String cardTemplateCode, GuestAuthenticationFields fields, String clientId, String clientSecret, String scope) throws IOException, PxException, PxInvalidTokenException, PxInsufficientTokenScopeException, PxInsufficientAuthInfoException, PxInvalidInputsException;

    /**
     * getAccountInformation, getAccountInformationWithCardAuth and getAccountInformationFTG return
     * AccountInformation and declare the same three exceptions. They differ only in the extra
     * strings they take: none, a registration code and card number, or an access token and
     * registration code.
     */
    AccountInformation getAccountInformation(Context context) throws IOException, PxException, PxInvalidTokenException;

    AccountInformation getAccountInformationWithCardAuth(Context context,String registrationCode, String cardNumber) throws IOException, PxException, PxInvalidTokenException;

    AccountInformation getAccountInformationFTG(Context context, String accessToken, String registrationCode) throws IOException, PxException, PxInvalidTokenException;

    JSONObject getCompletedOrders(Context context) throws IOException, PxException;

    /**
     * Takes only a check id, while getOpenCheckDetails also needs a store id.
     */
    Check getClosedCheckDetails(Context context, String check_id) throws IOException, PxException;

    /**
     * Also declares JSONException, so callers must catch it besides the Px types; the three
     * amounts are long, unlike the Double amount and tip of payCheck.
     */
    JSONObject executeSaleForAccount(Context context, String locationId, RewardItemConfig rewardItemConfig, long grossAmount, long tipAmount, long taxAmount, String cashierId, Contact contact, Address address) throws IOException, PxException, PxInvalidTokenException, PxInsufficientTokenScopeException, JSONException;

    /**
     * The overload below drops EntityId and is otherwise identical, exceptions included.
     */
    AutoRechargeStatus getAutoRechargeStatus(Context context, String EntityId) throws IOException, PxException, PxInsufficientTokenScopeException, PxInvalidTokenException, JSONException;

    AutoRechargeStatus getAutoRechargeStatus(Context context) throws IOException, PxException, PxInsufficientTokenScopeException, PxInvalidTokenException, JSONException;

    /**
     * Declares only PxException, like getPaymentConfig, getFavStores and the getStoresBy lookups,
     * so callers need no IOException handler for these.
     */
    EnrollmentConfig getEnrollmentConfig(Context context, String enrollmentCodeId) throws PxException;

    /**
     * Returns MessageCode records from the database package and, like getUnreadMessageCount,
     * setMessageAsRead and updateMessages, declares no checked exceptions, whereas getMyMessages
     * returns a JSONObject and declares PxException.
     */
    List<MessageCode> getAllMessages(Context context);

    int getDefaultCardIndex(Context context);

    String getDefaultCardNumber(Context context);

    String getCitySearch(Context context, String cityName, String auth_key);

    /**
     * Returns void, so a thrown exception is the only outcome a caller can observe.
     */
    void editExternalAccounts(Context context, String authenticationToken, String operation, List<ExternalAccount> externalAccounts) throws PxException, PxInsufficientTokenScopeException, IOException, PxInvalidTokenException;

    List<Store> getFavStores(Context context,String custId) throws PxException;

    /**
     * Unlike getFavStores, this also declares IOException, and it takes two coordinates plus a
     * location id.
     */
    Store getFavoriteStore(Context context,double deviceLledvistLattitutude, double deviceLledvistLongitute,String locationId) throws IOException, PxException;

    FingerPrintAuthetication getFingerprintAutheticate(Context context);

    String getLastRegCardnumber();

    JSONObject getMyMessages(Context context,String cardId) throws PxException;

    /**
     * All three forms return CheckinShortCardNumber and declare no checked exceptions: one with
     * just a Context, one with an accId, and the Branded variant.
     */
    CheckinShortCardNumber getOneCheckinCode(Context context);

    CheckinShortCardNumber getOneCheckinCode(Context context, String accId);

    CheckinShortCardNumber getOneCheckinCodeBranded(Context context);

    Check getOpenCheckDetails(Context context, String checkId, String storeId) throws IOException, PxException;

    List<NeedSomethingItems> getOrderItems(Context context,String categoryId,String orderableItemsRequest,String accountId) throws IOException, PxException, PxInvalidTokenException, PxInsufficientTokenScopeException, PxInsufficientAuthInfoException, PxInvalidInputsException;

    PaymentConfig getPaymentConfig(Context context, String locationId) throws PxException;

    Program getSaleConfigForAccount(Context context,String accountId) throws IOException, PxException, PxInvalidTokenException, PxInsufficientTokenScopeException, JSONException;

    RegionDefinitions getRegionDefinitions(Context context) throws IOException, PxException, PxInvalidTokenException;

    /**
     * Takes the same check and store ids as getOpenCheckWithAvailableRewards but returns raw JSON
     * instead of a typed CheckWithRewards.
     */
    JSONObject getOpenCheckWithAvailableRewardsBranded(Context context, String checkId, String storeId) throws IOException, PxException;

    CheckWithRewards getOpenCheckWithAvailableRewards(Context context,String checkId, String storeId) throws IOException, PxException;

    /**
     * Returns a list, while getsavecarddetails below returns a single
     * SavedCreditCardResponsePaymentMethod; both declare the same three exceptions.
     */
    List<SavedCreditCardResponsePaymentMethod> getSavedCardDetails( Context context) throws IOException, PxException, PxInvalidTokenException;

    List<String> getSavedCards(Context context);

    String getShortCardNumberForLocation(Context context, String code);

    /**
     * Takes the same code as getShortCardNumberForLocation but returns a ShortCardNum record
     * instead of a plain String.
     */
    ShortCardNum getShortCardNumberForLocations(Context context, String code);

    Store getStoresByCodeNumber(Context context, String codeNumber) throws PxException;

    Store getStoresByCodeNumber(Context context, String codeNumber, String pCode, String sPcodeTime) throws PxException;

    Store getStoresByStoreExternalNumber(Context context, String storeNumber) throws PxException;

    List<Store> getStoresByStoreGroup(Context context, String storGroup) throws PxException;

    SurveyDetails getSurveyDetails(Context context, String surveyId) throws IOException, PxException, PxInvalidTokenException, PxInsufficientTokenScopeException, JSONException;

    boolean getTierStatus(Context context);

    Identity getTokenIfNull(Context context);

    TokenInfo getTokenInfo();

    TransactionHistory getTransactionHistory(Context context, String searchstr) throws IOException, PxException, PxInvalidTokenException, PxInsufficientTokenScopeException, JSONException;

    int getUnreadMessageCount(Context context);

    UserInformation getUserInformation(Context context, String printedCardNumber) throws IOException, PxException, PxInvalidTokenException;

    SavedCreditCardResponsePaymentMethod getsavecarddetails( Context context) throws IOException, PxException, PxInvalidTokenException;

    boolean hasSavedCard(Context context);

    boolean isCardSaved(Context context, String cardNumber);

    boolean isSignedIn();

    List<Store> locationsForStateProvince(Context context, Long userId, String stateProvince, String stateProvinceCode) throws IOException, PxException;

    List<Store> locationsForStateProvinceList(Context context, double latitude, double longitude, Long userId, String stateProvince, String stateProvinceCode) throws IOException, PxException;

    /**
     * Both nearby searches take a boxed Double radius, a boxed Long limit and a sortBy string;
     * this one takes coordinates, the next a postal code.
     */
    List<Store> nearbyLocations(Context context, double latitude, double longitude, Double radius, Long limit, String sortBy) throws IOException, PxException;

    List<Store> nearbyLocationsForPostalCode(Context context, String postalCode, Double radius, Long limit, String sortBy) throws IOException, PxException;

    /**
     * The Auth form below takes the same arguments plus an authorizationCode; both return a
     * String.
     */
    String oloSSOAccessToken(Context context, String olo_client_id, String olo_client_secret, String redirectURI, String ctc) throws PxException, IOException, PxInvalidTokenException, PxInsufficientTokenScopeException;

    String oloSSOAccessTokenAuth(Context context, String olo_client_id, String olo_client_secret, String redirectURI, String ctc, String authorizationCode) throws PxException, IOException, PxInvalidTokenException, PxInsufficientTokenScopeException;

    JSONObject payCheck(Context context, String shortCardNumber, String checkNumber, String storeCode, PaymentMethod paymentMethod, Double amount, Double tip) throws PxException, PxInvalidInputsException;

    JSONObject recharge(Context context, Double amount, PaymentMethod paymentMethod, Address2 address) throws PxException, PxInvalidInputsException;

    String rechargeHistory(Context context, String failed, String succes, String amount,String requested) throws PxException;

    String register(Context context, UserFields userFields, AccountFields accountFields, List<String> securityQuestions) throws IOException, PxException, PxUniquenessException, PxInvalidInputsException, PxInvalidTokenException;

    String register(Context context, UserFields userFields, AccountFields accountFields, List<String> securityQuestions, boolean syncAccount) throws IOException, PxException, PxUniquenessException, PxInvalidInputsException, PxInvalidTokenException;

    JSONObject referral(Context context) throws PxException, PxInvalidInputsException;

    String regionEvent(Context context, String regionName, Coordinates coord, String printedCardNumber, Region region, String event) throws IOException, PxException, PxInvalidTokenException, PxInsufficientTokenScopeException;

    /**
     * Declares plain Exception, as does submitSurvey, so callers must catch Exception and get no
     * compile-time hint of the narrower failures.
     */
    JSONObject requestAuthGrant(Context context, String redirectUri, String partnerClientId) throws PxException, Exception;

    JSONObject requestEmailReceipt(Context context, String mobilePaymentCode, String email, String deliveryMethod) throws IOException, PxException, PxInvalidTokenException;

    ResetPasswordReply resetPassword(Context context, String printedCardNumber, String username, String email, String passwordHintAnswer) throws IOException, PxException, PxInvalidInputsException;

    String returnAccountStatus();

    JSONObject savedrecharge(Context context, Double amount, PaymentMethod paymentMethod) throws PxException, PxInvalidInputsException;

    String sendVerificationEmail(Context context, String printedCardNumber) throws IOException, PxException, PxInvalidTokenException;

    void setMessageAsRead(Context context, String id);

    /**
     * The overload below adds setDefaultIdentity; both return AccountInformation, while signInSSO
     * returns a TokenInfo.
     */
    AccountInformation signIn(Context context, String cardTemplateCode, GuestAuthenticationFields fields) throws IOException, PxException, PxInvalidTokenException, PxInsufficientTokenScopeException, PxInsufficientAuthInfoException, PxInvalidInputsException;

    AccountInformation signIn(Context context, String cardTemplateCode, GuestAuthenticationFields fields, boolean setDefaultIdentity) throws IOException, PxException, PxInvalidTokenException, PxInsufficientTokenScopeException, PxInsufficientAuthInfoException, PxInvalidInputsException;

    TokenInfo signInSSO(Context context, String cardTemplate, GuestAuthenticationFields guestAuthenticationFields, String clientId, String clientSecret, String scope) throws IOException, PxException, PxInvalidTokenException, PxInsufficientTokenScopeException, PxInsufficientAuthInfoException, PxInvalidInputsException;

    /**
     * The overload below takes a refresh token and a boolean instead of a card number; both
     * declare the same four exceptions.
     */
    AccountInformation signInWithExistingCard(Context context, String cardNumber) throws PxException, IOException, PxInvalidTokenException, PxInsufficientTokenScopeException;

    AccountInformation signInWithExistingCard(Context context, String refreshToken, boolean isNotificationBarPostBack) throws PxException, IOException, PxInvalidTokenException, PxInsufficientTokenScopeException;

    /**
     * ssoAccessToken and ssoAccessTokenForLoginFinger have identical signatures, so only the
     * method name selects between them.
     */
    String ssoAccessToken(Context context, String cardNumber,String clientId, String clientSecret) throws IOException, PxException, PxInvalidTokenException, PxInsufficientTokenScopeException;

    String ssoAccessTokenForLoginFinger(Context context, String cardNumber,String clientId, String clientSecret) throws IOException, PxException, PxInvalidTokenException, PxInsufficientTokenScopeException;

    CheckinReply storeCheckIn(Context context, Store store) throws IOException, PxException, PxAlreadyCheckedInException, PxInvalidTokenException;

    JSONObject submitItems(Context context, String accessToken, String printedCardNumber, String storeCode, JSONArray jItemsOrdered) throws IOException, PxException, PxInvalidTokenException, PxInsufficientTokenScopeException, PxInsufficientAuthInfoException, PxInvalidInputsException;

    JSONObject submitSurvey(Context context, String surveyCode, List<SurveyAnswers> obj_Answers) throws PxException, Exception;

    /**
     * This overload takes two reward codes; the next takes two card numbers and an amount given as
     * a String.
     */
    JSONObject transferBalances(Context context, String sourceRewardCode, String targetRewardCode) throws JSONException, PxException, IOException, PxInsufficientTokenScopeException;

    JSONObject transferBalances(Context context, String sourceCardNumber, String targetCardNumber,String amountToTransfer) throws JSONException, PxException, IOException, PxInsufficientTokenScopeException;

    /**
     * From here to the end, every update method returns void and declares no checked exceptions.
     */
    void updateDefaultIdentity(Context context);

    void updateFingerPrintAutheticate( Context context,String FingerprintType,String FingerPrintData);

    void updateIdentity(Context context, AccountInformation accountInformation);

    void updateMessages(Context context, String postingSource, int count);

    void updateTokenInfo();
}
