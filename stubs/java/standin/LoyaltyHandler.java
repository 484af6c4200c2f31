/*
 * Stand-in server: the loyalty REST backend (see StandInServer), answering every call that
 * rest/RestClient makes under <base url><rest version>/... . In-memory accounts, cards, wallets,
 * tokens, stores, check-ins, open checks, payments, saved cards, messages, surveys and referrals
 * that the calls create and change. Errors have the shapes RestClient and JalvivioAPIImpl map to
 * the Px*Exceptions: HTTP 401 with a "Jalvivio REST" bearer challenge for a bad token, "error"
 * replies from the token endpoint, {"result":"failure","errorCode","errorMessage"} elsewhere.
 * Client ids and secrets are placeholders: any value is accepted (only the single sign-on clients
 * sign on without a password). Pages the app opens in a WebView are served under /loyalty/web/.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

public class LoyaltyHandler implements HttpHandler {

    static final long POINTS_WALLET = 1;
    static final long REWARD_WALLET = 3;
    static final long TOKEN_MINUTES = 30;
    static final BigDecimal WELCOME_POINTS = new BigDecimal("100");
    static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss Z";
    /** The seeded stores' states: the app asks by the name its state pickers hold, the locator by the code typed. */
    static final Map<String, String> STATE_NAMES = Map.of("NY", "New York", "NJ", "New Jersey");
    /** The app's single sign-on clients (sso_client_id, the partner sites' multi_sso_client_id_N). */
    static final Set<String> SSO_CLIENTS = Set.of("standin-sso-client-id",
            "standin-multi-sso-client-id-1", "standin-multi-sso-client-id-2");

    /** A loyalty account with its one printed card. */
    static final class Account {
        String card;
        String registrationCode;
        String username;
        String password;
        String cardTemplateCode;
        boolean registered;
        String status = "ACTIVE";
        JSONObject userFields = new JSONObject();
        JSONObject accountFields = new JSONObject();
        BigDecimal storedValue = BigDecimal.ZERO;
        final Map<Long, BigDecimal> wallets = new LinkedHashMap<>();
        final List<JSONObject> transactions = new ArrayList<>();
        final List<JSONObject> rechargeHistory = new ArrayList<>();
        final Map<String, JSONObject> savedCards = new LinkedHashMap<>();
        JSONObject autoRecharge;
        final Map<Long, JSONObject> messages = new LinkedHashMap<>();
        final List<JSONObject> surveyResponses = new ArrayList<>();
        final List<String> referrals = new ArrayList<>();
        final List<String> receipts = new ArrayList<>();
        String referralCode;
        /** Authorization grants issued and not yet redeemed; each is redeemed once. */
        final Set<String> thirdPartyGrants = new HashSet<>();
    }

    static final class Token {
        String access;
        String refresh;
        String scope;
        Account account;
        long expires;
        boolean revoked;
    }

    static final class CheckIn {
        String shortCode;
        String storeCode;
        Account account;
        Date expires;
        JSONObject check;
        boolean closed;
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Token> accessTokens = new HashMap<>();
    private final Map<String, Token> refreshTokens = new HashMap<>();
    private final Map<String, Account> regionTokens = new HashMap<>();
    private final Map<String, Account> oloTokens = new HashMap<>();
    private final Map<String, JSONObject> stores = new LinkedHashMap<>();
    private final Map<String, CheckIn> checkIns = new LinkedHashMap<>();
    private final Map<String, JSONObject> completedPayments = new LinkedHashMap<>();
    private final Map<String, JSONObject> surveys = new HashMap<>();
    private final JSONArray rewardItems = new JSONArray();
    private long nextNumber = 1000;

    public LoyaltyHandler() {
        try {
            seed();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The merchant's starting data: stores, reward catalogue, a survey and one member. */
    private void seed() throws JSONException {
        addStore("1001", "Downtown", 40.7128, -74.0060, "10001", "NY", true);
        addStore("1002", "Midtown", 40.7549, -73.9840, "10018", "NY", true);
        addStore("1003", "Brooklyn", 40.6782, -73.9442, "11201", "NY", false);
        addStore("2001", "Jersey City", 40.7178, -74.0431, "07302", "NJ", false);
        rewardItems.put(new JSONObject().put("code", "R5").put("label", "$5 reward").put("description", "Five dollars off")
                .put("itemType", "ON_CARD_REWARD").put("price", "100").put("expirationDays", "30")
                .put("onCardRewardWalletCode", String.valueOf(REWARD_WALLET)).put("onCardRewardAmount", "5")
                .put("onCardRewardGiftable", false));
        rewardItems.put(new JSONObject().put("code", "MUG").put("label", "Mug").put("description", "A mug shipped home")
                .put("itemType", "MERCHANDISE").put("price", "250"));
        JSONArray items = new JSONArray().put(item(1, "Poor", "Poor")).put(item(2, "Good", "Good")).put(item(3, "Great", "Great"));
        surveys.put("501", new JSONObject().put("code", 501).put("title", "Your visit").put("description", "Tell us about it")
                .put("startDateTime", "2024-01-01T00:00:00.000").put("expirationDateTime", "2030-01-01T00:00:00.000")
                .put("questions", new JSONArray()
                        .put(new JSONObject().put("code", 1).put("title", "How was the food?").put("questionType", "SINGLE_SELECT")
                                .put("required", true).put("notApplicableAllowed", false).put("items", items))
                        .put(new JSONObject().put("code", 2).put("title", "Anything else?").put("questionType", "OPEN_RESPONSE")
                                .put("required", false).put("notApplicableAllowed", true).put("items", new JSONArray()))));
        JSONArray sides = new JSONArray().put(item(4, "Fries", "Fries")).put(item(5, "Salad", "Salad")).put(item(6, "Soup", "Soup"));
        JSONArray stars = new JSONArray();
        for (int star = 1; star <= 5; star++) {
            stars.put(item(6 + star, String.valueOf(star), String.valueOf(star)));
        }
        surveys.put("502", new JSONObject().put("code", 502).put("title", "Our menu").put("description", "Sides and service")
                .put("startDateTime", "2024-01-01T00:00:00.000").put("expirationDateTime", "2030-01-01T00:00:00.000")
                .put("questions", new JSONArray()
                        .put(new JSONObject().put("code", 1).put("title", "Where did you sit?").put("questionType", "OPEN_RESPONSE")
                                .put("required", false).put("notApplicableAllowed", false).put("items", new JSONArray()))
                        .put(new JSONObject().put("code", 2).put("title", "Which sides did you have?").put("questionType", "MULTI_SELECT")
                                .put("required", true).put("notApplicableAllowed", false).put("items", sides))
                        .put(new JSONObject().put("code", 3).put("title", "Rate the service").put("questionType", "SCALE")
                                .put("required", true).put("notApplicableAllowed", false).put("items", stars))));
        Account member = newAccount(null);
        accounts.remove(member.card);
        member.card = "6000100020003000";
        member.registrationCode = "1234";
        member.username = "member@example.com";
        member.password = "secret1";
        member.registered = true;
        member.userFields.put("username", member.username).put("email", member.username)
                .put("firstName", "Sam").put("lastName", "Member").put("emailVerified", true).put("optIn", true)
                .put("passwordHintQuestion", "Favourite colour?").put("passwordHintAnswer", "blue");
        member.wallets.put(POINTS_WALLET, new BigDecimal("500"));
        member.storedValue = new BigDecimal("20.00");
        accounts.put(member.card, member);
        addTransaction(member, "Purchase", POINTS_WALLET, new BigDecimal("500"), BigDecimal.ZERO);
        addMessage(member, "Welcome to the program. Our offers: <" + StandInServer.BASE + "/loyalty/web/offers>", null, null);
        addMessage(member, "Tell us about your visit", "SURVEY_CODE", "501");
        // A plastic card handed out in a store and not yet registered to anyone.
        Account plastic = newAccount(null);
        accounts.remove(plastic.card);
        plastic.card = "6000100020004000";
        plastic.registrationCode = "4321";
        accounts.put(plastic.card, plastic);
        // A second one, which the sign-up after Facebook registers.
        Account secondPlastic = newAccount(null);
        accounts.remove(secondPlastic.card);
        secondPlastic.card = "6000100020009000";
        secondPlastic.registrationCode = "5678";
        accounts.put(secondPlastic.card, secondPlastic);
    }

    private static JSONObject item(long code, String label, String value) throws JSONException {
        return new JSONObject().put("code", code).put("label", label).put("value", value);
    }

    private void addStore(String code, String name, double lat, double lng, String zip, String state, boolean pbm)
            throws JSONException {
        JSONObject store = new JSONObject().put("code", code).put("name", name).put("externalStoreNumber", "EXT" + code)
                .put("latitude", lat).put("longitude", lng).put("hoursOfOperation", "Mon-Sun 7am-10pm")
                .put("isPayByMobileActive", pbm)
                .put("address", new JSONObject().put("address1", code + " Main St").put("city", name)
                        .put("stateProvince", state).put("postalCode", zip).put("country", "US").put("phone", "555-0" + code))
                .put("storeGroups", new JSONArray().put("Locations store group code 1").put("Favorite store group code 1")
                        .put(state.equals("NY") ? "Locations store group code 2" : "Locations store group code 3"));
        stores.put(code, store);
    }

    private Account newAccount(String cardTemplateCode) {
        Account account = new Account();
        account.card = String.valueOf(6000100020000000L + nextNumber++);
        account.registrationCode = String.valueOf(1000 + nextNumber % 9000);
        account.cardTemplateCode = cardTemplateCode;
        account.wallets.put(POINTS_WALLET, BigDecimal.ZERO);
        account.wallets.put(REWARD_WALLET, BigDecimal.ZERO);
        accounts.put(account.card, account);
        return account;
    }

    // ---- request plumbing ----

    /** One request: query parameters and, for a POST, the JSON body. */
    static final class Call {
        final HttpExchange exchange;
        final Map<String, String> query;
        final JSONObject body;

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            this.query = StandInServer.form(exchange.getRequestURI().getRawQuery());
            String text = "POST".equals(exchange.getRequestMethod()) ? StandInServer.body(exchange) : "";
            JSONObject parsed;
            try {
                parsed = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
            } catch (JSONException e) {
                parsed = new JSONObject();
            }
            this.body = parsed;
        }

        String p(String name) {
            String value = body.has(name) && !body.isNull(name) ? body.optString(name) : query.get(name);
            return value == null || value.isEmpty() ? null : value;
        }
    }

    /** A failure the handler answers with the given status and JSON body. */
    static final class Reply extends Exception {
        final int status;
        final JSONObject json;
        final String challenge;

        Reply(int status, JSONObject json, String challenge) {
            super(json.toString());
            this.status = status;
            this.json = json;
            this.challenge = challenge;
        }
    }

    static Reply failure(String errorCode, String errorMessage) throws JSONException {
        return new Reply(200, new JSONObject().put("result", "failure").put("errorCode", errorCode)
                .put("errorMessage", errorMessage), null);
    }

    static Reply tokenError(String error, String description) throws JSONException {
        return new Reply(200, new JSONObject().put("error", error).put("error_description", description), null);
    }

    static JSONObject success() throws JSONException {
        return new JSONObject().put("result", "success");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/loyalty/web/")) {
            StandInServer.send(exchange, 200, "text/html; charset=utf-8", webPage(path, exchange));
            return;
        }
        // The base URL and the REST version come before "<area>/<call>.json"; doubled slashes
        // are tolerated.
        List<String> parts = new ArrayList<>();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }
        String key = parts.size() < 2 ? "" : parts.get(parts.size() - 2) + "/" + parts.get(parts.size() - 1);
        JSONObject answer;
        int status = 200;
        String challenge = null;
        try {
            Call call = new Call(exchange);
            synchronized (this) {
                answer = dispatch(key, exchange.getRequestMethod(), call);
            }
            if (answer == null) {
                StandInServer.notFound(exchange);
                return;
            }
        } catch (Reply reply) {
            answer = reply.json;
            status = reply.status;
            challenge = reply.challenge;
        } catch (JSONException e) {
            answer = new JSONObject();
            status = 500;
        }
        if (challenge != null) {
            exchange.getResponseHeaders().set("WWW-Authenticate", challenge);
        }
        StandInServer.json(exchange, status, answer.toString());
    }

    /**
     * A page the app opens in a WebView; a valid token in the query, or an ordering token this
     * stand-in issued in the X-Olo-ExternalToken header, shows who is signed in.
     */
    private synchronized String webPage(String path, HttpExchange exchange) {
        Map<String, String> query = StandInServer.form(exchange.getRequestURI().getRawQuery());
        Token token = accessTokens.get(query.get("token"));
        Account account = token == null || token.revoked ? accounts.get(query.get("card")) : token.account;
        if (account == null) {
            account = oloTokens.get(exchange.getRequestHeaders().getFirst("X-Olo-ExternalToken"));
        }
        // A partner page opened with an authorization grant in its path redeems the grant once.
        String grant = path.substring(path.lastIndexOf('/') + 1);
        for (Account holder : accounts.values()) {
            if (account == null && holder.thirdPartyGrants.remove(grant)) {
                account = holder;
            }
        }
        String who = account == null ? "Not signed in" : "Signed in: " + (account.username == null ? account.card : account.username);
        String title = path.substring("/loyalty/web/".length());
        return "<html><body><h1>" + escape(title) + "</h1><p>" + escape(who) + "</p></body></html>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private JSONObject dispatch(String key, String method, Call c) throws JSONException, Reply {
        switch (key) {
            case "oauth/requestGuestToken.json": return requestGuestToken(c);
            case "oauth/requestAuthorizationGrant.json": return requestAuthorizationGrant(c);
            case "olo/requestGuestToken.json": return oloToken(c);
            case "enrollment/enrollmentConfig.json": return enrollmentConfig();
            case "enrollment/createAndRegister.json":
            case "enrollment/createAndEdit.json": return enroll(c, null);
            case "enrollment/register.json":
            case "enrollment/editAccount.json": return enroll(c, auth(c));
            case "enrollment/editExternalAccounts.json": return editExternalAccounts(c, auth(c));
            case "enrollment/sendVerificationEmail.json": return sendVerificationEmail(c, auth(c));
            case "guest/resetPassword.json": return resetPassword(c);
            case "guest/accountInformation.json": return accountInformation(cardOrToken(c));
            case "guest/userInformation.json": return userInformation(auth(c));
            case "guest/transactionHistory.json": return transactionHistory(auth(c));
            case "guest/createReferralCode.json": return createReferralCode(auth(c));
            case "guest/addReferrals.json": return addReferrals(c, auth(c));
            case "checkin/checkinAccount.json": return checkin(c, auth(c));
            case "store/nearbyLocations.json":
            case "store/nearbyLocationsForPostalCode.json":
            case "store/locationsForStateProvince.json":
            case "store/storesByStoreGroup.json":
            case "store/favoriteStores.json": return locations(key, c);
            case "store/store.json": return store(c);
            case "mobilepayment/openCheck.json":
            case "mobilepayment/openCheckWithAvailableRewards.json": return openCheck(key, c, auth(c));
            case "mobilepayment/applyRewardToCheck.json": return applyReward(c, auth(c));
            case "mobilepayment/payCheck.json": return payCheck(c, auth(c));
            case "mobilepayment/requestReceiptMessage.json": return receipt(c, auth(c));
            case "mobilepayment/completedMobilePayments.json": return completedPayments(auth(c));
            case "mobilepayment/closedCheck.json": return closedCheck(c, auth(c));
            case "mobilepayment/orderableItemsByCategory.json": return orderableItems(c, auth(c));
            case "mobilepayment/orderItems.json": return orderItems(c, auth(c));
            case "payment/paymentConfig.json": return paymentConfig();
            case "payment/recharge.json": return recharge(c, auth(c));
            case "payment/rechargeHistory.json": return rechargeHistory(auth(c));
            case "payment/addSavedCreditCard.json":
            case "payment/editSavedCreditCard.json": return saveCard(key, c, auth(c));
            case "payment/savedCards.json": return savedCards(auth(c));
            case "payment/savedCard.json": return savedCard(auth(c));
            case "payment/savedCreditCard.json": return deleteSavedCard(c, auth(c));
            case "payment/autoRechargeStatus.json": return autoRechargeStatus(auth(c));
            case "payment/autoRechargeEnable.json": return autoRechargeEnable(c, auth(c));
            case "payment/autoRechargeDisable.json": return autoRechargeDisable(c, auth(c));
            case "balancetransfer/transferBalances.json": return transferBalances(c, auth(c));
            case "sale/saleConfigForAccount.json": return success().put("program", new JSONObject().put("itemConfig", rewardItems));
            case "sale/executeSaleForAccount.json": return executeSale(c, auth(c));
            case "message/myMessages.json": return myMessages(auth(c));
            case "message/deleteMessage.json": return deleteMessage(c, auth(c));
            case "survey/surveyDetails.json": return surveyDetails(c, auth(c));
            case "survey/submitResponse.json": return submitSurvey(c, auth(c));
            case "regionevent/regionDefinitions.json": return regionDefinitions(auth(c));
            case "regionevent/regionEvent.json": return regionEvent(c);
            default: return null;
        }
    }

    /** The account of a valid access token, or a 401 invalid_token challenge. */
    private Account auth(Call c) throws Reply, JSONException {
        Token token = accessTokens.get(c.p("access_token"));
        if (token == null || token.revoked || token.expires < System.currentTimeMillis()) {
            throw new Reply(401, new JSONObject().put("error", "invalid_token"),
                    "Bearer realm=\"Jalvivio REST\", error=\"invalid_token\", error_description=\"The access token is not valid\"");
        }
        return token.account;
    }

    private Account cardOrToken(Call c) throws Reply, JSONException {
        if (!"card".equals(c.p("authentication"))) {
            return auth(c);
        }
        Account account = accounts.get(c.p("printedCardNumber"));
        if (account == null || !account.registrationCode.equals(c.p("registrationCode"))) {
            throw failure("invalid_card", "The card number or registration code is not valid");
        }
        return account;
    }

    private JSONObject issueTokens(Account account, String scope) throws JSONException {
        Token token = new Token();
        token.access = UUID.randomUUID().toString();
        token.refresh = UUID.randomUUID().toString();
        token.scope = scope == null ? "user_read user_write account_read account_write" : scope;
        token.account = account;
        token.expires = System.currentTimeMillis() + TOKEN_MINUTES * 60000;
        accessTokens.put(token.access, token);
        refreshTokens.put(token.refresh, token);
        return new JSONObject().put("access_token", token.access).put("refresh_token", token.refresh)
                .put("expires_in", TOKEN_MINUTES).put("scope", token.scope)
                .put("printedCardNumber", account.card).putOpt("username", account.username);
    }

    // ---- OAuth ----

    private JSONObject requestGuestToken(Call c) throws JSONException, Reply {
        String grant = c.p("grant_type");
        if ("refresh_token".equals(grant)) {
            // A refresh token is used once: it and the access token issued with it are replaced.
            Token old = refreshTokens.remove(c.p("refresh_token"));
            if (old == null) {
                throw tokenError("invalid_grant", "The refresh token is not valid");
            }
            old.revoked = true;
            return issueTokens(old.account, c.p("scope"));
        }
        if (!"http://jalvivio.com/oauth/fieldset".equals(grant)) {
            throw tokenError("unsupported_grant_type", "Unsupported grant type");
        }
        JSONObject fields = c.body.optJSONObject("fields");
        if (fields == null) {
            fields = new JSONObject();
        }
        String username = fields.optString("username", null);
        String password = fields.optString("password", null);
        String card = fields.optString("printedCardNumber", null);
        String externalCode = fields.optString("externalAccountCode", null);
        Account found = null;
        // A printed card number with no username signs in by card number and registration code;
        // the app's single sign-on names a member it has signed in by username and card number
        // (its own clients only: the app's sign-in client still needs the password).
        if (username != null && password == null && card != null && SSO_CLIENTS.contains(c.p("client_id"))) {
            found = byUsername(username);
            if (found == null || !card.equals(found.card)) {
                throw tokenError("invalid_credentials", "The username or card number is not valid");
            }
        } else if (username != null || (password != null && card == null)) {
            if (username == null || password == null) {
                throw new Reply(200, new JSONObject().put("error", "invalid_request").put("errorsByField",
                        new JSONObject().put(username == null ? "fields/username" : "fields/password", new JSONArray().put("required"))), null);
            }
            found = byUsername(username);
            if (found == null || !password.equals(found.password)) {
                throw tokenError("invalid_credentials", "The username or password is not valid");
            }
        } else if (externalCode != null) {
            for (Account account : accounts.values()) {
                JSONArray external = account.accountFields.optJSONArray("externalAccounts");
                for (int i = 0; external != null && i < external.length(); i++) {
                    JSONObject entry = external.getJSONObject(i);
                    if (externalCode.equals(entry.optString("externalAccountCode", null))
                            || externalCode.equals(entry.optString("accountCode", null))) {
                        found = account;
                    }
                }
            }
            if (found == null) {
                throw tokenError("authentication.no_matching_guests", "No account is linked to this external account");
            }
        } else if (card != null) {
            String code = fields.optString("registrationCode", null);
            found = accounts.get(card);
            if (found == null) {
                throw tokenError("invalid_card", "The card number is not valid");
            }
            if (code == null) {
                throw new Reply(200, new JSONObject().put("error", "insufficient_information_to_authenticate")
                        .put("tryMethods", new JSONArray().put(new JSONObject().put("type", "card")
                                .put("requiredFields", new JSONArray().put("printedCardNumber").put("registrationCode"))
                                .put("optionalFields", new JSONArray()).put("confirmationRequired", false))), null);
            }
            if (!code.equals(found.registrationCode)) {
                throw tokenError("invalid_registration_code", "The registration code is not valid");
            }
        } else {
            throw new Reply(200, new JSONObject().put("error", "insufficient_information_to_authenticate")
                    .put("tryMethods", new JSONArray().put(new JSONObject().put("type", "username")
                            .put("requiredFields", new JSONArray().put("username").put("password"))
                            .put("optionalFields", new JSONArray()).put("confirmationRequired", false))), null);
        }
        return issueTokens(found, c.p("scope"));
    }

    private Account byUsername(String username) {
        for (Account account : accounts.values()) {
            if (account.username != null && account.username.equalsIgnoreCase(username)) {
                return account;
            }
        }
        return null;
    }

    private JSONObject requestAuthorizationGrant(Call c) throws JSONException, Reply {
        Account account = auth(c);
        if (c.p("thirdPartyIntegration") == null) {
            throw failure("invalid_request", "thirdPartyIntegration is required");
        }
        String grant = "grant-" + UUID.randomUUID();
        account.thirdPartyGrants.add(grant);
        return success().put("authorizationGrant", grant);
    }

    private JSONObject oloToken(Call c) throws JSONException, Reply {
        // The code is the authorization grant, or the refresh token of an earlier ordering sign-in.
        String code = c.p("code");
        for (Account account : accounts.values()) {
            if (code != null && account.thirdPartyGrants.remove(code)) {
                return orderingTokens(account, c);
            }
        }
        Token old = code == null ? null : refreshTokens.remove(code);
        if (old == null) {
            throw new Reply(200, new JSONObject().put("result", "failure").put("error", "invalid_grant")
                    .put("errorMessage", "The authorization code is not valid"), null);
        }
        old.revoked = true;
        return orderingTokens(old.account, c);
    }

    /**
     * The ordering token is the member's own ("member-" and the card number): the ordering stand-in
     * keeps baskets, orders, faves and addresses under it, so every sign-in of the member finds them.
     */
    private JSONObject orderingTokens(Account account, Call c) throws JSONException {
        String oloToken = "member-" + account.card;
        oloTokens.put(oloToken, account);
        return issueTokens(account, c.p("scope")).put("access_token", oloToken).put("result", "success");
    }

    // ---- enrollment and account ----

    private JSONObject enrollmentConfig() throws JSONException {
        JSONArray fields = new JSONArray()
                .put(new JSONObject().put("field", "email").put("label", "Email").put("required", true).put("type", "entry")
                        .put("pattern", "[^@]+@[^@]+").put("minLength", 5).put("maxLength", 80))
                .put(new JSONObject().put("field", "password").put("label", "Password").put("required", true).put("type", "entry")
                        .put("minLength", 6).put("maxLength", 40))
                .put(new JSONObject().put("field", "firstName").put("label", "First name").put("required", true).put("type", "entry"))
                .put(new JSONObject().put("field", "favoriteStore").put("label", "Favorite store").put("required", false)
                        .put("type", "selection").put("values", storeValues()))
                .put(new JSONObject().put("field", "perks").put("label", "Perks").put("required", false).put("type", "multi-selection")
                        .put("minSelect", 1).put("maxSelect", 2).put("values", new JSONArray()
                                .put(new JSONObject().put("code", "1").put("label", "Coffee").put("key", "coffee"))
                                .put(new JSONObject().put("code", "2").put("label", "Desserts").put("key", "desserts"))))
                // A brand's own questions, shown where its settings list custom1 or custom2.
                .put(new JSONObject().put("field", "custom1").put("label", "Favourite meal").put("required", false).put("type", "selection")
                        .put("values", new JSONArray()
                                .put(new JSONObject().put("code", "B").put("label", "Breakfast").put("key", "breakfast"))
                                .put(new JSONObject().put("code", "D").put("label", "Dinner").put("key", "dinner"))))
                .put(new JSONObject().put("field", "custom2").put("label", "Visit time").put("required", false).put("type", "selection")
                        .put("values", new JSONArray()
                                .put(new JSONObject().put("code", "M").put("label", "Morning").put("key", "morning"))
                                .put(new JSONObject().put("code", "E").put("label", "Evening").put("key", "evening"))));
        return success().put("config", new JSONObject().put("fields", fields));
    }

    private JSONArray storeValues() throws JSONException {
        JSONArray values = new JSONArray();
        for (JSONObject store : stores.values()) {
            values.put(new JSONObject().put("code", store.getString("code")).put("label", store.getString("name"))
                    .put("key", store.getString("code")));
        }
        return values;
    }

    /**
     * createAndRegister / createAndEdit make a new card; register / editAccount change the
     * signed-in one. The reply carries fresh tokens.
     */
    private JSONObject enroll(Call c, Account signedIn) throws JSONException, Reply {
        JSONObject userFields = c.body.optJSONObject("setUserFields");
        JSONObject accountFields = c.body.optJSONObject("setAccountFields");
        if (userFields == null) {
            userFields = new JSONObject();
        }
        Map<String, JSONArray> errors = new LinkedHashMap<>();
        String email = userFields.optString("email", null);
        if (email != null && !email.matches("[^@\\s]+@[^@\\s]+")) {
            errors.put("setUserFields/email", new JSONArray().put("email_format_alert"));
        }
        String password = userFields.optString("password", null);
        if (password != null && password.length() < 6) {
            errors.put("setUserFields/password", new JSONArray().put("too_short"));
        }
        if (signedIn == null && userFields.optString("username", email) == null) {
            errors.put("setUserFields/username", new JSONArray().put("required"));
        }
        if (!errors.isEmpty()) {
            return new JSONObject().put("result", "invalidInputs").put("errorsByField", new JSONObject(errors));
        }
        String username = userFields.optString("username", email);
        JSONArray unique = c.body.optJSONArray("enforceUniqueFields");
        for (int i = 0; unique != null && i < unique.length(); i++) {
            String field = unique.getString(i);
            String value = userFields.optString(field, null);
            for (Account other : accounts.values()) {
                if (other != signedIn && value != null && value.equalsIgnoreCase(other.userFields.optString(field, null))) {
                    return new JSONObject().put("result", "uniquenessConflict").put("conflictingFields", new JSONArray().put(field));
                }
            }
        }
        if (username != null) {
            Account holder = byUsername(username);
            if (holder != null && holder != signedIn) {
                return new JSONObject().put("result", "uniquenessConflict").put("conflictingFields", new JSONArray().put("username"));
            }
        }
        boolean created = signedIn == null;
        Account account = created ? newAccount(c.p("cardTemplateCode")) : signedIn;
        for (Iterator<String> keys = userFields.keys(); keys.hasNext(); ) {
            String name = keys.next();
            account.userFields.put(name, userFields.get(name));
        }
        if (accountFields != null) {
            for (Iterator<String> keys = accountFields.keys(); keys.hasNext(); ) {
                String name = keys.next();
                account.accountFields.put(name, accountFields.get(name));
            }
        }
        if (username != null) {
            account.username = username;
            account.userFields.put("username", username);
        }
        if (password != null) {
            account.password = password;
        }
        account.registered = account.username != null && account.password != null;
        if (created) {
            account.wallets.put(POINTS_WALLET, WELCOME_POINTS);
            addTransaction(account, "Welcome bonus", POINTS_WALLET, WELCOME_POINTS, BigDecimal.ZERO);
            addMessage(account, "Welcome! " + WELCOME_POINTS + " points are on your card", null, null);
        }
        return new JSONObject().put("result", created ? "cardCreatedSuccess" : "success")
                .put("oauthTokens", issueTokens(account, null));
    }

    private JSONObject editExternalAccounts(Call c, Account account) throws JSONException {
        JSONArray given = c.body.optJSONArray("externalAccounts");
        JSONArray current = account.accountFields.optJSONArray("externalAccounts");
        JSONArray result = new JSONArray();
        String operation = c.p("operation");
        for (int i = 0; current != null && !"set".equals(operation) && i < current.length(); i++) {
            boolean removed = false;
            for (int j = 0; "remove".equals(operation) && given != null && j < given.length(); j++) {
                removed |= current.getJSONObject(i).optString("integration").equals(given.getJSONObject(j).optString("integration"));
            }
            if (!removed) {
                result.put(current.getJSONObject(i));
            }
        }
        for (int j = 0; !"remove".equals(operation) && given != null && j < given.length(); j++) {
            result.put(given.getJSONObject(j));
        }
        account.accountFields.put("externalAccounts", result);
        return success();
    }

    private JSONObject sendVerificationEmail(Call c, Account account) throws JSONException, Reply {
        String email = account.userFields.optString("email", null);
        if (email == null) {
            throw failure("no_email", "The account has no e-mail address");
        }
        return success().put("email", email);
    }

    private JSONObject resetPassword(Call c) throws JSONException, Reply {
        Account account = c.p("printedCardNumber") != null ? accounts.get(c.p("printedCardNumber"))
                : c.p("username") != null ? byUsername(c.p("username")) : byEmail(c.p("email"));
        if (account == null || account.userFields.optString("email", null) == null) {
            throw failure("account_not_found", "No account matches");
        }
        String question = account.userFields.optString("passwordHintQuestion", null);
        String answer = account.userFields.optString("passwordHintAnswer", null);
        if (question != null && answer != null) {
            if (c.p("passwordHintAnswer") == null) {
                return new JSONObject().put("result", "more_info").put("passwordHintQuestion", question);
            }
            if (!answer.equalsIgnoreCase(c.p("passwordHintAnswer"))) {
                throw failure("wrong_answer", "The answer is not right");
            }
        }
        account.password = "reset-" + UUID.randomUUID().toString().substring(0, 8);
        return success().put("email", account.userFields.getString("email"));
    }

    private Account byEmail(String email) {
        for (Account account : accounts.values()) {
            if (email != null && email.equalsIgnoreCase(account.userFields.optString("email", ""))) {
                return account;
            }
        }
        return null;
    }

    private JSONObject balance(long walletCode, String name, BigDecimal amount) throws JSONException {
        return new JSONObject().put("walletCode", walletCode).put("name", name).put("shortName", name).put("longName", name)
                .put("balance", amount.toPlainString()).put("expirations", new JSONArray());
    }

    private JSONObject accountInformation(Account account) throws JSONException {
        JSONArray points = new JSONArray().put(balance(POINTS_WALLET, "Points", account.wallets.get(POINTS_WALLET)));
        JSONArray rewards = new JSONArray();
        BigDecimal reward = account.wallets.get(REWARD_WALLET);
        if (reward != null && reward.signum() > 0) {
            JSONObject rewardBalance = balance(REWARD_WALLET, "Reward dollars", reward);
            rewardBalance.getJSONArray("expirations").put(new JSONObject().put("amount", reward.toPlainString())
                    .put("expirationDate", new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                            .format(new Date(System.currentTimeMillis() + 30L * 86400000))));
            rewards.put(rewardBalance);
        }
        return success().put("accountStatus", account.status).put("registered", account.registered)
                .putOpt("username", account.username).putOpt("cardTemplateCode", numberOrNull(account.cardTemplateCode))
                .put("cardTemplateLabel", "Member card").put("tierCode", account.registered ? 2 : 1)
                .put("tierLabel", account.registered ? "MEMBER" : "UNREG'D")
                .put("primaryCard", card(account)).put("additionalCards", new JSONArray())
                .put("storedValueBalance", balance(0, "Stored Value", account.storedValue))
                .put("pointBalances", points).put("rewardBalances", rewards).put("fields", accountFields(account));
    }

    /** The account fields as answered: a favourite store by its code and label, as the edit screens read it. */
    private JSONObject accountFields(Account account) throws JSONException {
        JSONObject fields = new JSONObject(account.accountFields.toString());
        JSONObject store = stores.get(fields.optString("favoriteStore"));
        if (store != null) {
            fields.put("favoriteStore", new JSONObject().put("code", store.getString("code")).put("label", store.getString("name")));
        }
        return fields;
    }

    private static Object numberOrNull(String text) {
        return text != null && text.matches("\\d+") ? Long.valueOf(text) : null;
    }

    private static JSONObject card(Account account) throws JSONException {
        return new JSONObject().put("printedCardNumber", account.card)
                .put("maskedCardNumber", "************" + account.card.substring(account.card.length() - 4));
    }

    private JSONObject userInformation(Account account) throws JSONException {
        JSONObject fields = new JSONObject(account.userFields.toString());
        fields.remove("password");
        fields.remove("passwordHintAnswer");
        return success().put("fields", fields).put("primaryCard", card(account));
    }

    private void addTransaction(Account account, String type, long walletCode, BigDecimal accrued, BigDecimal redeemed)
            throws JSONException {
        account.transactions.add(new JSONObject()
                .put("datetime", utc("yyyy-MM-dd HH:mm:ss Z").format(new Date()))
                .put("transactionType", type).put("details", new JSONArray().put(new JSONObject()
                        .put("walletCode", walletCode).put("accrued", accrued.toPlainString())
                        // a redemption is answered as a negative amount, as the history shows it beside "+accrued"
                        .put("redeemed", redeemed.negate().toPlainString()))));
    }

    private static SimpleDateFormat utc(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private JSONObject transactionHistory(Account account) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = account.transactions.size() - 1; i >= 0; i--) {
            list.put(account.transactions.get(i));
        }
        return success().put("transactions", list).put("walletInfo", new JSONArray()
                .put(new JSONObject().put("walletCode", POINTS_WALLET).put("walletName", "Points").put("scale", "0"))
                .put(new JSONObject().put("walletCode", REWARD_WALLET).put("walletName", "Reward dollars").put("scale", "2")));
    }

    private JSONObject createReferralCode(Account account) throws JSONException {
        if (account.referralCode == null) {
            account.referralCode = "REF" + account.card.substring(account.card.length() - 6);
        }
        return success().put("code", account.referralCode).put("url", StandInServer.BASE + "/loyalty/web/refer/" + account.referralCode);
    }

    private JSONObject addReferrals(Call c, Account account) throws JSONException {
        JSONArray emails = c.body.optJSONArray("emails");
        JSONObject errors = new JSONObject();
        for (int i = 0; emails != null && i < emails.length(); i++) {
            if (!emails.getString(i).matches("[^@\\s]+@[^@\\s]+")) {
                errors.put("addReferrals/emails", new JSONArray().put("invalid: " + emails.getString(i)));
            }
        }
        if (emails == null || emails.length() == 0) {
            errors.put("addReferrals/emails", new JSONArray().put("required"));
        }
        if (errors.length() > 0) {
            return new JSONObject().put("result", "invalidInputs").put("errorsByField", errors);
        }
        for (int i = 0; i < emails.length(); i++) {
            account.referrals.add(emails.getString(i));
        }
        return success().put("referralCount", account.referrals.size());
    }

    // ---- check-in and stores ----

    private JSONObject checkin(Call c, Account account) throws JSONException, Reply {
        String storeCode = c.p("storeCode") == null ? "corp" : c.p("storeCode");
        JSONObject store = stores.get(storeCode);
        for (CheckIn existing : checkIns.values()) {
            if (existing.account == account && existing.storeCode.equals(storeCode) && !existing.closed
                    && existing.expires.after(new Date())) {
                throw failure("checkin.already_checked_in", "You are already checked in here");
            }
        }
        CheckIn checkIn = new CheckIn();
        checkIn.shortCode = String.valueOf(100000 + nextNumber++ % 900000);
        checkIn.storeCode = storeCode;
        checkIn.account = account;
        checkIn.expires = new Date(System.currentTimeMillis() + 30 * 60000);
        if (store != null && store.optBoolean("isPayByMobileActive")) {
            checkIn.check = newCheck();
        }
        checkIns.put(checkIn.shortCode, checkIn);
        return success().put("shortCardNumber", checkIn.shortCode)
                .put("expirationTime", new SimpleDateFormat(DATE_TIME, Locale.US).format(checkIn.expires))
                .put("storeCode", storeCode).put("storeName", store == null ? "Any store" : store.getString("name"))
                .put("printedCardNumber", account.card);
    }

    /** The check the store's register opens for a pay-by-mobile check-in. */
    private JSONObject newCheck() throws JSONException {
        JSONArray items = new JSONArray()
                .put(new JSONObject().put("type", "menuItem").put("name", "Burger").put("price", "12.00").put("fullPrice", "12.00")
                        .put("quantity", "1").put("itemId", "M1").put("seat", 1).put("isVoided", false).put("isTaxable", true)
                        .put("modifiers", new JSONArray().put(new JSONObject().put("name", "Cheese").put("price", "1.00"))))
                .put(new JSONObject().put("type", "menuItem").put("name", "Lemonade").put("price", "3.00").put("fullPrice", "3.00")
                        .put("quantity", "1").put("itemId", "M2").put("seat", 1).put("isVoided", false).put("isTaxable", true));
        JSONObject check = new JSONObject().put("headerInfo", new JSONObject().put("number", String.valueOf(nextNumber++))
                .put("tableNumber", "7")).put("items", items);
        return totals(check);
    }

    /** Recomputes the totals of a check from its items. */
    private static JSONObject totals(JSONObject check) throws JSONException {
        BigDecimal subTotal = BigDecimal.ZERO;
        BigDecimal tenders = BigDecimal.ZERO;
        BigDecimal tips = BigDecimal.ZERO;
        JSONArray items = check.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            String type = item.getString("type");
            if (type.equals("tenderItem")) {
                tenders = tenders.add(new BigDecimal(item.getString("amount")));
                tips = tips.add(new BigDecimal(item.optString("tip", "0")));
            } else {
                subTotal = subTotal.add(new BigDecimal(item.getString("price")));
                JSONArray modifiers = item.optJSONArray("modifiers");
                for (int j = 0; modifiers != null && j < modifiers.length(); j++) {
                    subTotal = subTotal.add(new BigDecimal(modifiers.getJSONObject(j).getString("price")));
                }
            }
        }
        BigDecimal tax = subTotal.max(BigDecimal.ZERO).multiply(new BigDecimal("0.08")).setScale(2, RoundingMode.HALF_UP);
        BigDecimal total = subTotal.add(tax).setScale(2, RoundingMode.HALF_UP);
        check.put("totals", new JSONObject().put("subTotal", subTotal.setScale(2).toPlainString()).put("taxTotal", tax.toPlainString())
                .put("tipTotal", tips.setScale(2).toPlainString()).put("checkTotal", total.toPlainString())
                .put("tenderTotal", tenders.setScale(2).toPlainString()));
        return check;
    }

    private JSONObject locations(String key, Call c) throws JSONException, Reply {
        String group = c.p("storeGroupCode");
        List<JSONObject> found = new ArrayList<>();
        double lat = Double.NaN;
        double lng = Double.NaN;
        if (key.equals("store/nearbyLocationsForPostalCode.json")) {
            String zip = c.p("postalCode");
            for (JSONObject store : stores.values()) {
                if (store.getJSONObject("address").getString("postalCode").equals(zip)) {
                    lat = store.getDouble("latitude");
                    lng = store.getDouble("longitude");
                }
            }
            if (Double.isNaN(lat)) {
                throw failure("invalid_postal_code", "invalid_postal_code: " + zip);
            }
        } else if (key.equals("store/nearbyLocations.json")) {
            lat = Double.parseDouble(c.p("latitude"));
            lng = Double.parseDouble(c.p("longitude"));
        }
        double maxMiles = c.p("maxDistance") == null ? 10 : Double.parseDouble(c.p("maxDistance"));
        int max = c.p("maxLocations") == null ? 100 : Integer.parseInt(c.p("maxLocations"));
        for (JSONObject store : stores.values()) {
            JSONObject copy = new JSONObject(store.toString());
            if (group != null && !store.getJSONArray("storeGroups").toString().contains("\"" + group + "\"")) {
                continue;
            }
            if (key.equals("store/locationsForStateProvince.json")) {
                String state = store.getJSONObject("address").getString("stateProvince");
                if (!state.equalsIgnoreCase(c.p("stateProvince")) && !STATE_NAMES.get(state).equalsIgnoreCase(c.p("stateProvince"))) {
                    continue;
                }
            } else if (!Double.isNaN(lat)) {
                double miles = miles(lat, lng, store.getDouble("latitude"), store.getDouble("longitude"));
                if (miles > maxMiles) {
                    continue;
                }
                copy.put("distance", Math.round(miles * 100) / 100.0);
            }
            copy.remove("storeGroups");
            found.add(copy);
        }
        found.sort((a, b) -> Double.compare(a.optDouble("distance", 0), b.optDouble("distance", 0)));
        if (key.equals("store/locationsForStateProvince.json") && found.isEmpty()) {
            throw failure("no_locations", "No locations in " + c.p("stateProvince"));
        }
        return success().put("locations", new JSONArray(found.subList(0, Math.min(max, found.size()))));
    }

    private static double miles(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private JSONObject store(Call c) throws JSONException, Reply {
        String code = c.p("storeIdentity.code");
        String external = c.p("storeIdentity.externalStoreNumber");
        for (JSONObject store : stores.values()) {
            if (store.getString("code").equals(code) || store.getString("externalStoreNumber").equals(external)) {
                JSONObject copy = new JSONObject(store.toString());
                copy.remove("storeGroups");
                return copy;
            }
        }
        throw failure("invalid_store", "No such store");
    }

    // ---- pay by mobile ----

    private CheckIn openCheckIn(Call c, Account account) throws JSONException, Reply {
        CheckIn checkIn = checkIns.get(c.p("shortCardNumber"));
        if (checkIn == null || checkIn.account != account) {
            throw failure("not_checked_in", "Not checked in");
        }
        if (checkIn.check == null || !checkIn.storeCode.equals(c.p("storeCode"))) {
            throw failure("not_available_at_location", "Pay by mobile is not available here");
        }
        if (checkIn.closed) {
            throw failure("check_closed", "The check is closed");
        }
        return checkIn;
    }

    private JSONObject openCheck(String key, Call c, Account account) throws JSONException, Reply {
        CheckIn checkIn = openCheckIn(c, account);
        JSONObject reply = success().put("check", checkIn.check);
        if (key.endsWith("WithAvailableRewards.json")) {
            JSONArray rewards = new JSONArray();
            for (Map.Entry<Long, BigDecimal> wallet : account.wallets.entrySet()) {
                if (wallet.getValue().signum() > 0) {
                    String name = wallet.getKey() == POINTS_WALLET ? "Points" : "Reward dollars";
                    // The points are offered as the dollars they are worth: the rewards screen shows
                    // this wallet's balance with the currency sign and takes a dollar amount from it.
                    BigDecimal balance = wallet.getKey() == POINTS_WALLET ? wallet.getValue().movePointLeft(2) : wallet.getValue();
                    rewards.put(new JSONObject().put("walletCode", wallet.getKey()).put("balance", balance.doubleValue())
                            .put("additionalExpiringBalance", 0).put("name", name).put("shortName", name).put("longName", name)
                            .put("tinyName", name).put("description", name).put("giftTable", false).put("isCustomerVisible", true));
                }
            }
            JSONObject totals = checkIn.check.getJSONObject("totals");
            // Subtotal plus tax: the app takes the tax total back off it to tip on the subtotal.
            BigDecimal base = new BigDecimal(totals.getString("subTotal")).add(new BigDecimal(totals.getString("taxTotal")));
            reply.put("availableRewards", rewards).put("baseTipAmount", base.toPlainString());
        }
        return reply;
    }

    private JSONObject applyReward(Call c, Account account) throws JSONException, Reply {
        CheckIn checkIn = openCheckIn(c, account);
        long wallet = Long.parseLong(c.p("walletCode"));
        BigDecimal amount = new BigDecimal(c.p("amount"));
        // The amount is in dollars; on the points wallet each dollar takes 100 points.
        BigDecimal taken = wallet == POINTS_WALLET ? amount.movePointRight(2).setScale(0, RoundingMode.HALF_UP) : amount;
        BigDecimal balance = account.wallets.get(wallet);
        if (balance == null || balance.compareTo(taken) < 0 || amount.signum() <= 0) {
            throw failure("insufficient_balance", "Not enough in this wallet");
        }
        account.wallets.put(wallet, balance.subtract(taken));
        checkIn.check.getJSONArray("items").put(new JSONObject().put("type", "discountItem").put("name", "Reward")
                .put("price", amount.setScale(2, RoundingMode.HALF_UP).negate().toPlainString()));
        totals(checkIn.check);
        addTransaction(account, "Reward on check", wallet, BigDecimal.ZERO, taken);
        return success().put("check", checkIn.check);
    }

    private JSONObject payCheck(Call c, Account account) throws JSONException, Reply {
        CheckIn checkIn = openCheckIn(c, account);
        JSONObject totals = checkIn.check.getJSONObject("totals");
        if (!checkIn.check.getJSONObject("headerInfo").getString("number").equals(c.p("checkNumber"))) {
            throw failure("invalid_check", "The check number does not match");
        }
        BigDecimal due = new BigDecimal(totals.getString("checkTotal")).subtract(new BigDecimal(totals.getString("tenderTotal")));
        BigDecimal amount = new BigDecimal(c.p("amount"));
        if (amount.compareTo(due) > 0 || amount.signum() <= 0) {
            return new JSONObject().put("result", "invalidInputs").put("errorsByField",
                    new JSONObject().put("payCheck/amount", new JSONArray().put("must be between 0 and " + due)));
        }
        JSONObject method = c.body.optJSONObject("paymentMethod");
        if (method != null && "STORED_VALUE".equals(method.optString("paymentMethodType"))) {
            if (account.storedValue.compareTo(amount) < 0) {
                throw failure("insufficient_balance", "Not enough stored value");
            }
            account.storedValue = account.storedValue.subtract(amount);
        }
        String tip = c.p("tip") == null ? "0" : c.p("tip");
        checkIn.check.getJSONArray("items").put(new JSONObject().put("type", "tenderItem").put("name", "Mobile payment")
                .put("amount", amount.toPlainString()).put("tip", tip).put("tenderType", method == null ? "CC" : method.optString("paymentMethodType")));
        totals(checkIn.check);
        addTransaction(account, "Mobile payment", POINTS_WALLET, amount.setScale(0, RoundingMode.DOWN), BigDecimal.ZERO);
        account.wallets.put(POINTS_WALLET, account.wallets.get(POINTS_WALLET).add(amount.setScale(0, RoundingMode.DOWN)));
        String code = "MP" + nextNumber++;
        checkIn.closed = amount.compareTo(due) == 0;
        completedPayments.put(code, new JSONObject().put("code", code).put("amount", amount.add(new BigDecimal(tip)).toPlainString())
                .put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()))
                .put("card", account.card).put("check", checkIn.check));
        return success().put("mobilePaymentCode", code).put("check", checkIn.check);
    }

    private JSONObject receipt(Call c, Account account) throws JSONException, Reply {
        JSONObject payment = completedPayments.get(c.p("mobilePaymentCode"));
        if (payment == null || !payment.getString("card").equals(account.card) || c.p("email") == null) {
            throw failure("invalid_request", "No such payment or no e-mail address");
        }
        account.receipts.add(c.p("mobilePaymentCode") + " -> " + c.p("email"));
        return success();
    }

    private JSONObject completedPayments(Account account) throws JSONException {
        JSONArray completed = new JSONArray();
        for (JSONObject payment : completedPayments.values()) {
            if (payment.getString("card").equals(account.card)) {
                completed.put(new JSONObject().put("code", payment.getString("code")).put("amount", payment.getString("amount"))
                        .put("date", payment.getString("date")));
            }
        }
        return success().put("completed", completed);
    }

    private JSONObject closedCheck(Call c, Account account) throws JSONException, Reply {
        JSONObject payment = completedPayments.get(c.p("mobilePaymentCode"));
        if (payment == null || !payment.getString("card").equals(account.card)) {
            throw failure("invalid_request", "No such payment");
        }
        return success().put("check", payment.getJSONObject("check"));
    }

    private JSONObject orderableItems(Call c, Account account) throws JSONException, Reply {
        openCheckIn(c, account);
        return success().put("orderableCategories", new JSONArray().put(new JSONObject().put("code", "DRINKS").put("name", "Drinks")
                .put("items", new JSONArray().put(new JSONObject().put("code", "D1").put("name", "Water"))
                        .put(new JSONObject().put("code", "D2").put("name", "Coffee")))));
    }

    private JSONObject orderItems(Call c, Account account) throws JSONException, Reply {
        CheckIn checkIn = openCheckIn(c, account);
        JSONArray codes = c.body.optJSONArray("itemCodes");
        if (codes == null || codes.length() == 0) {
            throw failure("no_items_ordered", "No items ordered");
        }
        for (int i = 0; i < codes.length(); i++) {
            String code = codes.getString(i);
            if (!code.equals("D1") && !code.equals("D2")) {
                throw failure("item_not_orderable", "Item " + code + " cannot be ordered");
            }
            checkIn.check.getJSONArray("items").put(new JSONObject().put("type", "menuItem").put("itemId", code)
                    .put("name", code.equals("D1") ? "Water" : "Coffee").put("price", code.equals("D1") ? "0.00" : "2.50")
                    .put("quantity", "1").put("isVoided", false).put("isTaxable", true));
        }
        totals(checkIn.check);
        return success();
    }

    // ---- stored value and saved cards ----

    private JSONObject paymentConfig() throws JSONException {
        return success().put("config", new JSONObject().put("cardTypes", new JSONArray()
                .put(new JSONObject().put("code", "VISA").put("label", "Visa"))
                .put(new JSONObject().put("code", "MASTERCARD").put("label", "MasterCard"))));
    }

    /** Checks a card payment method the way a processor would; null when it is acceptable. */
    private JSONObject cardErrors(JSONObject method) throws JSONException {
        if (method == null) {
            return new JSONObject().put("paymentMethod/paymentMethodType", new JSONArray().put("required"));
        }
        if ("CC".equals(method.optString("paymentMethodType"))) {
            JSONObject errors = new JSONObject();
            String number = method.optString("cardNumber");
            if (!number.matches("\\d{13,19}")) {
                errors.put("paymentMethod/cardNumber", new JSONArray().put(number.matches("\\d{20,}") ? "too_long"
                        : number.matches("\\d{0,12}") ? "too_short" : "invalid"));
            }
            if (!method.optString("cardSecurityCode").matches("\\d{3,4}")) {
                errors.put("paymentMethod/cardSecurityCode", new JSONArray().put("invalid"));
            }
            return errors.length() == 0 ? null : errors;
        }
        return null;
    }

    private JSONObject recharge(Call c, Account account) throws JSONException, Reply {
        JSONObject method = c.body.optJSONObject("paymentMethod");
        JSONObject errors = cardErrors(method);
        if (method != null && "SAVED_CC".equals(method.optString("paymentMethodType"))
                && !account.savedCards.containsKey(method.optString("savedCardCode"))) {
            errors = new JSONObject().put("paymentMethod/savedCardCode", new JSONArray().put("unknown"));
        }
        BigDecimal amount = c.p("amount") == null ? BigDecimal.ZERO : new BigDecimal(c.p("amount"));
        if (amount.signum() <= 0) {
            errors = new JSONObject().put("recharge/amount", new JSONArray().put("too_low"));
        }
        if (errors != null) {
            return new JSONObject().put("result", "invalidInputs").put("errorsByField", errors);
        }
        if ("CC".equals(method.optString("paymentMethodType")) && method.optBoolean("savedCard")) {
            // A new card reloaded with "save card" on is kept among the member's saved cards.
            saveCard("payment/addSavedCreditCard.json", c, account);
        }
        account.storedValue = account.storedValue.add(amount);
        account.rechargeHistory.add(new JSONObject()
                .put("transactionDatetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()))
                .put("amount", amount.setScale(2).toPlainString()).put("transactionState", "Succeeded"));
        return success().put("storedValueBalance", account.storedValue.toPlainString());
    }

    private JSONObject rechargeHistory(Account account) throws JSONException {
        // A member who never reloaded has no history to send.
        return account.rechargeHistory.isEmpty() ? success() : success().put("history", new JSONArray(account.rechargeHistory));
    }

    private JSONObject saveCard(String key, Call c, Account account) throws JSONException, Reply {
        JSONObject method = c.body.optJSONObject("paymentMethod");
        boolean edit = key.equals("payment/editSavedCreditCard.json");
        // An edit carries the card as the sheet holds it (typed again): it is checked and kept as an addition is.
        JSONObject errors = edit && method == null ? null : cardErrors(method);
        if (errors != null) {
            return new JSONObject().put("result", "invalidInputs").put("errorsByField", errors);
        }
        JSONObject card = edit ? account.savedCards.get(c.p("savedCardCode")) : new JSONObject();
        if (card == null) {
            throw failure("invalid_saved_card", "No such saved card");
        }
        if (method != null) {
            String number = method.getString("cardNumber");
            card.put("lastFour", number.substring(number.length() - 4))
                    .put("cardType", method.optString("cardType", "VISA")).put("cardHolderName", method.optString("cardHolderName"))
                    .put("expirationMonth", method.optLong("expirationMonth")).put("expirationYear", method.optLong("expirationYear"));
        }
        if (!edit) {
            card.put("savedCardCode", "SC" + nextNumber++);
            account.savedCards.put(card.getString("savedCardCode"), card);
        }
        // A member's first card is its pay-by-mobile default; a card made the default is the only one.
        boolean payByMobileDefault = "true".equals(c.p("isPayByMobileDefault")) || (!edit && account.savedCards.size() == 1);
        if (payByMobileDefault) {
            for (JSONObject other : account.savedCards.values()) {
                other.put("payByMobileDefault", false);
            }
        }
        card.put("nickname", c.p("nickname")).put("autoRechargeDefault", "true".equals(c.p("isAutoRechargeDefault")))
                .put("payByMobileDefault", payByMobileDefault);
        JSONObject address = c.body.optJSONObject("address");
        if (address != null) {
            card.put("address2", address);
        }
        return new JSONObject().put("result", edit ? "editSuccess" : "addSuccess").put("savedCard", card);
    }

    private JSONObject savedCards(Account account) throws JSONException {
        JSONArray cards = new JSONArray(account.savedCards.values());
        if (cards.length() == 1) {
            // A member's only card is its pay-by-mobile default, as the savedCard lookup answers it.
            cards.put(0, new JSONObject(cards.getJSONObject(0).toString()).put("payByMobileDefault", true));
        }
        return success().put("savedCards", cards);
    }

    private JSONObject savedCard(Account account) throws JSONException, Reply {
        for (JSONObject card : account.savedCards.values()) {
            if (card.optBoolean("autoRechargeDefault") || card.optBoolean("payByMobileDefault") || account.savedCards.size() == 1) {
                return success().put("savedCard", card);
            }
        }
        throw failure("no_saved_card", "No saved card");
    }

    private JSONObject deleteSavedCard(Call c, Account account) throws JSONException, Reply {
        JSONObject card = account.savedCards.get(c.p("savedCardCode"));
        if (card == null || !card.getString("lastFour").equals(c.p("lastFour"))) {
            throw failure("invalid_saved_card", "No such saved card");
        }
        account.savedCards.remove(c.p("savedCardCode"));
        return success();
    }

    private JSONObject autoRechargeStatus(Account account) throws JSONException {
        JSONObject status = success().put("enrolled", account.autoRecharge != null);
        if (account.autoRecharge != null) {
            status.put("amount", account.autoRecharge.getString("amount")).put("threshold", account.autoRecharge.getString("threshold"))
                    .put("savedCard", account.savedCards.get(account.autoRecharge.getString("savedCardCode")));
        }
        return status;
    }

    private JSONObject autoRechargeEnable(Call c, Account account) throws JSONException, Reply {
        JSONObject method = c.body.optJSONObject("paymentMethod");
        String savedCardCode = method == null ? null : method.optString("savedCardCode", null);
        if (savedCardCode == null && cardErrors(method) == null) {
            c.body.put("nickname", "Auto reload");
            savedCardCode = saveCard("payment/addSavedCreditCard.json", c, account).getJSONObject("savedCard").getString("savedCardCode");
        }
        if (savedCardCode == null || !account.savedCards.containsKey(savedCardCode)) {
            throw failure("invalid_payment_method", "A valid card is needed for auto reload");
        }
        account.autoRecharge = new JSONObject().put("amount", c.p("amount")).put("threshold", c.p("threshold"))
                .put("savedCardCode", savedCardCode);
        account.savedCards.get(savedCardCode).put("autoRechargeDefault", true);
        return success();
    }

    private JSONObject autoRechargeDisable(Call c, Account account) throws JSONException, Reply {
        if (account.autoRecharge == null) {
            throw failure("not_enrolled", "Auto reload is not on");
        }
        if ("true".equals(c.p("deleteSavedCard"))) {
            account.savedCards.remove(account.autoRecharge.getString("savedCardCode"));
        }
        account.autoRecharge = null;
        return success();
    }

    private JSONObject transferBalances(Call c, Account account) throws JSONException, Reply {
        Account from = accounts.get(c.p("fromPrintedCardNumber"));
        if (from == null || from == account) {
            throw failure("invalid_card", "The card to transfer from is not valid");
        }
        account.storedValue = account.storedValue.add(from.storedValue);
        from.storedValue = BigDecimal.ZERO;
        for (Map.Entry<Long, BigDecimal> wallet : from.wallets.entrySet()) {
            BigDecimal mine = account.wallets.get(wallet.getKey());
            account.wallets.put(wallet.getKey(), (mine == null ? BigDecimal.ZERO : mine).add(wallet.getValue()));
            wallet.setValue(BigDecimal.ZERO);
        }
        from.status = "TERMINATED";
        return success();
    }

    // ---- rewards sale ----

    private JSONObject executeSale(Call c, Account account) throws JSONException, Reply {
        JSONArray groups = c.body.optJSONArray("orderItemGroups");
        JSONObject ordered = groups == null ? null : groups.getJSONObject(0).getJSONArray("orderItems").getJSONObject(0);
        JSONObject item = null;
        for (int i = 0; ordered != null && i < rewardItems.length(); i++) {
            if (rewardItems.getJSONObject(i).getString("code").equals(ordered.optString("code"))) {
                item = rewardItems.getJSONObject(i);
            }
        }
        if (item == null) {
            throw failure("invalid_item", "No such reward");
        }
        BigDecimal price = new BigDecimal(item.getString("price")).multiply(new BigDecimal(ordered.optInt("quantity", 1)));
        BigDecimal points = account.wallets.get(POINTS_WALLET);
        if (points.compareTo(price) < 0) {
            throw failure("insufficient_points", "Not enough points");
        }
        if (!"ON_CARD_REWARD".equals(item.getString("itemType")) && c.body.optJSONObject("shippingAddress") == null) {
            throw failure("shipping_address_required", "A shipping address is needed");
        }
        account.wallets.put(POINTS_WALLET, points.subtract(price));
        addTransaction(account, "Reward purchase", POINTS_WALLET, BigDecimal.ZERO, price);
        if ("ON_CARD_REWARD".equals(item.getString("itemType"))) {
            long wallet = Long.parseLong(item.getString("onCardRewardWalletCode"));
            BigDecimal amount = new BigDecimal(item.getString("onCardRewardAmount"));
            account.wallets.put(wallet, account.wallets.getOrDefault(wallet, BigDecimal.ZERO).add(amount));
        }
        return success().put("pointBalance", account.wallets.get(POINTS_WALLET).toPlainString());
    }

    // ---- messages, surveys, regions ----

    private void addMessage(Account account, String text, String contextType, String contextCode) throws JSONException {
        long code = nextNumber++;
        account.messages.put(code, new JSONObject().put("code", code).put("message", text)
                .put("date", new SimpleDateFormat(DATE_TIME, Locale.US).format(new Date()))
                .put("contextType", contextType == null ? "" : contextType).putOpt("contextCode", contextCode));
    }

    private JSONObject myMessages(Account account) throws JSONException {
        return success().put("messages", new JSONArray(account.messages.values()));
    }

    private JSONObject deleteMessage(Call c, Account account) throws JSONException, Reply {
        String code = c.p("messageCode");
        if (code == null || account.messages.remove(Long.valueOf(code)) == null) {
            throw failure("invalid_message", "No such message");
        }
        return success();
    }

    private JSONObject surveyDetails(Call c, Account account) throws JSONException, Reply {
        JSONObject survey = surveys.get(c.p("code"));
        if (survey == null) {
            throw failure("invalid_survey", "No such survey");
        }
        return success().put("optedInDatetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z", Locale.US).format(new Date()))
                .put("details", survey);
    }

    private JSONObject submitSurvey(Call c, Account account) throws JSONException, Reply {
        JSONObject survey = surveys.get(c.p("code"));
        JSONArray answers = c.body.optJSONArray("answers");
        if (survey == null || answers == null) {
            throw failure("invalid_survey", "No such survey");
        }
        JSONArray questions = survey.getJSONArray("questions");
        for (int i = 0; i < questions.length(); i++) {
            JSONObject question = questions.getJSONObject(i);
            boolean answered = false;
            for (int j = 0; j < answers.length(); j++) {
                answered |= answers.getJSONObject(j).optLong("questionCode") == question.getLong("code");
            }
            if (question.getBoolean("required") && !answered) {
                throw failure("required_question", "Please answer: " + question.getString("title"));
            }
        }
        account.surveyResponses.add(new JSONObject().put("code", c.p("code")).put("answers", answers));
        return success();
    }

    private JSONObject regionDefinitions(Account account) throws JSONException {
        String token = UUID.randomUUID().toString();
        regionTokens.put(token, account);
        JSONArray regions = new JSONArray();
        for (JSONObject store : stores.values()) {
            regions.put(new JSONObject().put("storeCode", store.getString("code")).put("radius", 200)
                    .put("coordinates", new JSONObject().put("latitude", store.getDouble("latitude"))
                            .put("longitude", store.getDouble("longitude"))));
        }
        return success().put("regionEventAccessToken", token).put("geoRegions", regions);
    }

    private JSONObject regionEvent(Call c) throws JSONException, Reply {
        Account account = regionTokens.get(c.p("access_token"));
        if (account == null) {
            throw new Reply(401, new JSONObject().put("error", "invalid_token"),
                    "Bearer realm=\"Jalvivio REST\", error=\"invalid_token\", error_description=\"The region token is not valid\"");
        }
        JSONObject region = c.body.optJSONObject("region");
        JSONObject store = region == null ? null : stores.get(region.optString("storeCode"));
        if (store == null) {
            throw failure("invalid_region", "No such region");
        }
        String text = ("ENTER".equalsIgnoreCase(c.p("regionEventType")) ? "Welcome to " : "Thanks for visiting ")
                + store.getString("name");
        addMessage(account, text, null, null);
        return success().put("message", text);
    }
}
