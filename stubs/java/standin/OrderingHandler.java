/*
 * Stand-in server: the ordering backends' calls (see StandInServer), written from the calls the
 * app's orderahead ApiService makes. Three back ends under /ordering/:
 *   v1.1/...         the default online-ordering API (restaurants, menus, baskets, orders, users)
 *   opendining/v1/.. the Open Dining variant (orders built item by item, accounts, addresses)
 *   monkeymedia/...  the Monkey Media catering variant (access token, stores, order guides, orders)
 * In-memory state: baskets, orders, faves, addresses, gift-card balances are created, priced and
 * read back. A small restaurant catalogue is seeded at start so there is something to order.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class OrderingHandler implements HttpHandler {

    /**
     * One fixed 8% rate taxes every restaurant and basket in this stub, and the three back ends
     * below share it. A live ordering back end takes the rate from the restaurant's location, so
     * totals here can differ from the live service for the same basket.
     */
    static final double TAX_RATE = 0.08;
    static final double DELIVERY_FEE = 3.00;

    private final AtomicLong ids = new AtomicLong(5000);

    // ---- catalogue ----
    private final Map<String, JSONObject> restaurants = new LinkedHashMap<>();
    private final Map<String, JSONObject> menus = new LinkedHashMap<>();
    private final Map<Long, JSONObject> products = new LinkedHashMap<>();
    private final Map<Long, JSONObject> options = new LinkedHashMap<>();
    private final Map<String, double[]> coupons = new LinkedHashMap<>();
    private final Map<String, JSONObject> giftCards = new LinkedHashMap<>();

    // ---- state ----
    private final Map<String, JSONObject> baskets = new LinkedHashMap<>();
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private final Map<String, Map<Long, JSONObject>> faves = new LinkedHashMap<>();
    private final Map<String, List<String>> faveLocations = new LinkedHashMap<>();
    private final Map<String, List<JSONObject>> deliveryAddresses = new LinkedHashMap<>();
    private final Map<String, String> contactDetails = new LinkedHashMap<>();
    private final List<JSONObject> feedback = new ArrayList<>();
    private final Map<Long, JSONObject> memberships = new LinkedHashMap<>();
    private final Map<Long, Map<Long, JSONObject>> rewardsByMembership = new LinkedHashMap<>();
    private final OpenDining openDining = new OpenDining();
    private final MonkeyMedia monkeyMedia = new MonkeyMedia();

    public OrderingHandler() {
        try {
            seed();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        // Paths are joined from parts that may both carry a slash; "//" counts as one, as on most servers.
        String path = ex.getRequestURI().getPath().substring("/ordering/".length()).replaceAll("/+", "/");
        String method = ex.getRequestMethod();
        Map<String, String> query = StandInServer.form(ex.getRequestURI().getRawQuery());
        String raw = StandInServer.body(ex);
        try {
            JSONObject body = parseBody(raw);
            String[] s = path.split("/");
            Object answer;
            if (s[0].equals("v1.1")) {
                answer = olo(method, java.util.Arrays.copyOfRange(s, 1, s.length), query, body);
            } else if (s[0].equals("opendining") && s.length > 1 && s[1].equals("v1")) {
                answer = openDining.handle(method, java.util.Arrays.copyOfRange(s, 2, s.length), query, body);
            } else if (s[0].equals("monkeymedia")) {
                answer = monkeyMedia.handle(method, java.util.Arrays.copyOfRange(s, 1, s.length), query, body);
            } else {
                answer = null;
            }
            if (answer == null) {
                StandInServer.notFound(ex);
            } else {
                StandInServer.json(ex, 200, answer.toString());
            }
        } catch (Refused refused) {
            StandInServer.json(ex, refused.status, "{\"message\":" + JSONObject.quote(refused.getMessage()) + "}");
        } catch (JSONException | RuntimeException e) {
            StandInServer.json(ex, 400, "{\"message\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}");
        }
    }

    /** A request the back end turns down, with the message the app shows. */
    static final class Refused extends RuntimeException {
        final int status;

        Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** JSON bodies as sent by JsonObjectRequest, form bodies as sent by StringRequest params. */
    static JSONObject parseBody(String raw) throws JSONException {
        String trimmed = raw.trim();
        if (trimmed.startsWith("{")) {
            return new JSONObject(trimmed);
        }
        JSONObject json = new JSONObject();
        for (Map.Entry<String, String> e : StandInServer.form(trimmed).entrySet()) {
            json.put(e.getKey(), e.getValue());
        }
        return json;
    }

    static double money(double value) {
        return Math.round(value * 100) / 100.0;
    }

    String nextId() {
        return String.valueOf(ids.incrementAndGet());
    }

    // =====================================================================================
    // Default ordering API (v1.1)
    // =====================================================================================

    private Object olo(String method, String[] s, Map<String, String> q, JSONObject body) throws JSONException {
        String head = s.length > 0 ? s[0] : "";
        switch (head) {
            case "restaurants":
                return restaurantsCall(method, s, q);
            case "products":
                if (s.length == 3 && s[2].equals("modifiers")) {
                    JSONObject product = products.get(Long.parseLong(s[1]));
                    if (product == null) {
                        throw new Refused(404, "Product not found");
                    }
                    return new JSONObject().put("optiongroups", product.optJSONArray("optiongroups"));
                }
                return null;
            case "baskets":
                return basketsCall(method, s, q, body);
            case "billingschemes":
                if (s.length == 3 && s[2].equals("binvalidation")) {
                    JSONObject card = giftCards.get(body.optString("cardnumber"));
                    if (card == null) {
                        throw new Refused(400, "Card number is not valid");
                    }
                    return new JSONObject().put("ispinrequired", card.has("pin"));
                }
                return null;
            case "orders":
                return ordersCall(method, s);
            case "users":
                return usersCall(method, s, body);
            case "feedback":
                if (method.equals("POST")) {
                    if (!orders.containsKey(body.optString("orderid"))) {
                        throw new Refused(404, "Order not found");
                    }
                    feedback.add(body);
                    orders.get(body.optString("orderid")).append("feedback", body);
                    return new JSONObject().put("success", true).put("count", feedback.size());
                }
                return null;
            default:
                return null;
        }
    }

    List<JSONObject> feedbackReceived() {
        return feedback;
    }

    private Object restaurantsCall(String method, String[] s, Map<String, String> q) throws JSONException {
        if (s.length == 1) {
            return new JSONObject().put("restaurants", new JSONArray(restaurants.values()));
        }
        if (s.length == 2 && s[1].equals("near")) {
            double lat = Double.parseDouble(q.get("lat"));
            double lng = Double.parseDouble(q.get("long"));
            double radius = q.containsKey("radius") ? Double.parseDouble(q.get("radius")) : Double.MAX_VALUE;
            int limit = q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : Integer.MAX_VALUE;
            List<JSONObject> near = new ArrayList<>();
            for (JSONObject r : restaurants.values()) {
                double miles = miles(lat, lng, r.getDouble("latitude"), r.getDouble("longitude"));
                if (miles <= radius) {
                    near.add(new JSONObject(r.toString()).put("distance", money(miles)));
                }
            }
            near.sort((a, b) -> Double.compare(a.optDouble("distance"), b.optDouble("distance")));
            return new JSONObject().put("restaurants", new JSONArray(near.subList(0, Math.min(limit, near.size()))));
        }
        if (s.length == 3 && s[1].equals("byref")) {
            JSONArray found = new JSONArray();
            for (JSONObject r : restaurants.values()) {
                if (r.optString("extref").equals(s[2])) {
                    found.put(r);
                }
            }
            return new JSONObject().put("restaurants", found);
        }
        JSONObject restaurant = restaurants.get(s[1]);
        if (restaurant == null) {
            throw new Refused(404, "Restaurant not found");
        }
        if (s.length == 2) {
            return restaurant;
        }
        if (s[2].equals("menu")) {
            return menus.get(s[1]);
        }
        if (s[2].equals("calendars")) {
            JSONArray ranges = new JSONArray();
            SimpleDateFormat in = new SimpleDateFormat("yyyyMMdd", Locale.US);
            SimpleDateFormat day = new SimpleDateFormat("EEE", Locale.US);
            try {
                Date from = in.parse(q.get("from"));
                Date to = in.parse(q.get("to"));
                // Every day in the requested range gets the same 10:00 to 21:00 business hours,
                // for every restaurant and with no closed days. A live calendar reports each
                // restaurant's own opening hours and closures.
                for (long t = from.getTime(); t <= to.getTime(); t += 86400000L) {
                    String date = in.format(new Date(t));
                    ranges.put(new JSONObject().put("start", date + " 10:00").put("end", date + " 21:00")
                            .put("weekday", day.format(new Date(t))));
                }
            } catch (java.text.ParseException | NullPointerException e) {
                throw new Refused(400, "from and to must be yyyyMMdd");
            }
            return new JSONObject().put("calendar", new JSONArray().put(
                    new JSONObject().put("type", "business").put("label", "Business").put("ranges", ranges)));
        }
        return null;
    }

    static double miles(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private JSONObject basket(String id) {
        JSONObject basket = baskets.get(id);
        if (basket == null) {
            throw new Refused(404, "Basket not found");
        }
        return basket;
    }

    private JSONObject newBasket(String vendorId, String authToken) throws JSONException {
        if (!restaurants.containsKey(vendorId)) {
            throw new Refused(404, "Restaurant not found");
        }
        JSONObject basket = new JSONObject()
                .put("id", "b" + nextId())
                .put("vendorid", Long.parseLong(vendorId))
                .put("vendoronline", true)
                .put("authtoken", authToken == null ? "" : authToken)
                .put("products", new JSONArray())
                .put("deliverymode", "pickup")
                .put("timemode", "asap")
                .put("mode", "orderahead")
                .put("tip", 0)
                .put("coupon", JSONObject.NULL)
                .put("appliedrewards", new JSONArray())
                .put("customfields", new JSONArray()
                        .put(new JSONObject().put("id", 1).put("label", "Make").put("value", "").put("isrequired", false).put("scope", "basket"))
                        .put(new JSONObject().put("id", 2).put("label", "Model").put("value", "").put("isrequired", false).put("scope", "basket"))
                        .put(new JSONObject().put("id", 3).put("label", "Color").put("value", "").put("isrequired", false).put("scope", "basket")))
                .put("leadtimeestimateminutes", 15)
                .put("isupsellenabled", true)
                .put("allowstip", true);
        baskets.put(basket.getString("id"), basket);
        return price(basket);
    }

    /** Builds a basket line from the product, its chosen options and quantity, priced. */
    private JSONObject line(long productId, int quantity, String optionIds, String instructions, String recipient) throws JSONException {
        JSONObject product = products.get(productId);
        if (product == null) {
            throw new Refused(404, "Product not found");
        }
        if (quantity < 1) {
            throw new Refused(400, "Quantity must be at least 1");
        }
        JSONArray choices = new JSONArray();
        double unit = product.getDouble("cost");
        List<Long> chosen = new ArrayList<>();
        if (optionIds != null && !optionIds.trim().isEmpty()) {
            for (String part : optionIds.split(",")) {
                long optionId = Long.parseLong(part.trim());
                JSONObject option = options.get(optionId);
                if (option == null || option.getLong("productid") != productId) {
                    throw new Refused(400, "Option " + optionId + " is not offered for this product");
                }
                chosen.add(optionId);
                unit += option.getDouble("cost");
                choices.put(new JSONObject().put("id", nextId()).put("optionid", optionId)
                        .put("name", option.getString("name")).put("cost", option.getDouble("cost"))
                        .put("indent", 0).put("quantity", 1));
            }
        }
        JSONArray groups = product.optJSONArray("optiongroups");
        for (int i = 0; groups != null && i < groups.length(); i++) {
            JSONObject group = groups.getJSONObject(i);
            int picked = 0;
            JSONArray groupOptions = group.getJSONArray("options");
            for (int j = 0; j < groupOptions.length(); j++) {
                if (chosen.contains(groupOptions.getJSONObject(j).getLong("id"))) {
                    picked++;
                }
            }
            int min = group.optInt("minselects", group.optBoolean("mandatory") ? 1 : 0);
            int max = group.optInt("maxselects", Integer.MAX_VALUE);
            if (picked < min || picked > max) {
                throw new Refused(400, "Please choose " + (min == max ? String.valueOf(min) : min + " to " + max)
                        + " for " + group.getString("description"));
            }
        }
        return new JSONObject()
                .put("productId", productId)
                .put("name", product.getString("name"))
                .put("quantity", quantity)
                .put("basecost", product.getDouble("cost"))
                .put("totalcost", money(unit * quantity))
                .put("specialinstructions", instructions == null ? "" : instructions)
                .put("recipient", recipient == null ? "" : recipient)
                .put("customdata", "")
                .put("choices", choices)
                .put("options", optionIds == null ? "" : optionIds);
    }

    private JSONObject lineFromBody(JSONObject body) throws JSONException {
        return line(body.getLong("productid"), body.optInt("quantity", 1), body.optString("options"),
                body.optString("specialinstructions"), body.optString("recipient"));
    }

    /** Subtotal, coupon and reward discounts, tax, delivery fee, tip and total of a basket. */
    JSONObject price(JSONObject basket) throws JSONException {
        double subtotal = 0;
        JSONArray lines = basket.getJSONArray("products");
        for (int i = 0; i < lines.length(); i++) {
            subtotal += lines.getJSONObject(i).getDouble("totalcost");
        }
        double couponDiscount = 0;
        Object coupon = basket.opt("coupon");
        if (coupon instanceof JSONObject) {
            double[] rule = coupons.get(((JSONObject) coupon).getString("couponcode"));
            couponDiscount = rule[0] > 0 ? subtotal * rule[0] / 100 : Math.min(rule[1], subtotal);
            ((JSONObject) coupon).put("discount", money(couponDiscount));
        }
        double rewardDiscount = 0;
        JSONArray rewards = basket.getJSONArray("appliedrewards");
        for (int i = 0; i < rewards.length(); i++) {
            rewardDiscount += rewards.getJSONObject(i).getDouble("value");
        }
        double discount = Math.min(subtotal, couponDiscount + rewardDiscount);
        // The app delivers through deliveryaddress (delivery) where the restaurant delivers, else dispatch.
        String mode = basket.optString("deliverymode");
        double handoff = "dispatch".equals(mode) || "delivery".equals(mode) ? DELIVERY_FEE : 0;
        double tax = money((subtotal - discount) * TAX_RATE);
        double tip = basket.optDouble("tip", 0);
        JSONArray discounts = new JSONArray();
        if (couponDiscount > 0) {
            discounts.put(new JSONObject().put("type", "coupon").put("description", ((JSONObject) coupon).getString("couponcode")).put("amount", money(couponDiscount)));
        }
        if (rewardDiscount > 0) {
            discounts.put(new JSONObject().put("type", "reward").put("description", "Rewards").put("amount", money(rewardDiscount)));
        }
        // The earliest ready time here is always the current time plus 15 minutes, whatever the
        // basket holds, the chosen time mode or the restaurant's hours. A live back end works this
        // out from the restaurant's lead time and opening hours.
        return basket.put("subtotal", money(subtotal))
                .put("coupondiscount", money(couponDiscount))
                .put("discount", money(discount))
                .put("discounts", discounts)
                .put("salestax", tax)
                .put("taxes", new JSONArray().put(new JSONObject().put("label", "Sales Tax").put("tax", tax)))
                .put("customerhandoffcharge", money(handoff))
                .put("total", money(subtotal - discount + tax + handoff + tip))
                .put("earliestreadytime", new SimpleDateFormat("yyyyMMdd HH:mm", Locale.US)
                        .format(new Date(System.currentTimeMillis() + 15 * 60000L)));
    }

    private Object basketsCall(String method, String[] s, Map<String, String> q, JSONObject body) throws JSONException {
        if (s.length == 2 && s[1].equals("create")) {
            return newBasket(body.getString("vendorid"), body.optString("authtoken"));
        }
        if (s.length == 2 && s[1].equals("createfromorder")) {
            JSONObject order = orders.get(body.optString("id"));
            if (order == null) {
                throw new Refused(404, "Order not found");
            }
            return copyInto(newBasket(order.getString("vendorid"), q.get("authtoken")), order.getJSONArray("products"));
        }
        if (s.length == 2 && s[1].equals("createfromfave")) {
            JSONObject fave = userFaves(q.get("authtoken")).get(body.getLong("faveid"));
            if (fave == null) {
                throw new Refused(404, "Favorite not found");
            }
            return copyInto(newBasket(fave.getString("vendorid"), q.get("authtoken")), fave.getJSONArray("products"));
        }
        JSONObject basket = basket(s[1]);
        String what = s.length > 2 ? s[2] : "";
        JSONArray lines = basket.getJSONArray("products");
        switch (what) {
            case "":
                return basket;
            case "products":
                if (s.length == 3 && method.equals("POST")) {
                    lines.put(lineFromBody(body).put("id", Long.parseLong(nextId())));
                    return price(basket);
                }
                int index = indexOf(lines, Long.parseLong(s[3]));
                if (method.equals("DELETE")) {
                    lines.remove(index);
                } else {
                    lines.put(index, lineFromBody(body).put("id", Long.parseLong(s[3])));
                }
                return price(basket);
            case "transfer": {
                String vendorId = body.getString("vendorid");
                JSONObject moved = newBasket(vendorId, basket.optString("authtoken"));
                for (int i = 0; i < lines.length(); i++) {
                    JSONObject l = lines.getJSONObject(i);
                    JSONObject target = productNamed(vendorId, l.getString("name"));
                    if (target == null) {
                        continue;
                    }
                    StringBuilder optionIds = new StringBuilder();
                    JSONArray choices = l.getJSONArray("choices");
                    for (int j = 0; j < choices.length(); j++) {
                        for (JSONObject option : options.values()) {
                            if (option.getLong("productid") == target.getLong("id") && option.getString("name").equals(choices.getJSONObject(j).getString("name"))) {
                                optionIds.append(optionIds.length() > 0 ? "," : "").append(option.getLong("id"));
                            }
                        }
                    }
                    moved.getJSONArray("products").put(line(target.getLong("id"), l.getInt("quantity"), optionIds.toString(),
                            l.optString("specialinstructions"), l.optString("recipient")).put("id", Long.parseLong(nextId())));
                }
                baskets.remove(basket.getString("id"));
                return new JSONObject().put("basket", price(moved));
            }
            case "validate":
                if (lines.length() == 0) {
                    throw new Refused(400, "Your basket is empty");
                }
                return price(basket).put("validationmessages", new JSONArray());
            case "upsell":
                if (method.equals("GET")) {
                    return upsell(basket);
                }
                JSONArray items = body.getJSONArray("items");
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    lines.put(line(item.getLong("id"), item.optInt("quantity", 1), "", "", "").put("id", Long.parseLong(nextId())));
                }
                return price(basket.put("wasupsold", true));
            case "coupon":
                if (method.equals("DELETE")) {
                    return price(basket.put("coupon", JSONObject.NULL));
                }
                String code = body.optString("couponcode").toUpperCase(Locale.US);
                if (!coupons.containsKey(code)) {
                    throw new Refused(400, "The coupon code is not valid");
                }
                return price(basket.put("coupon", new JSONObject().put("couponcode", code)));
            case "tip":
                double amount = body.getDouble("amount");
                if (amount < 0) {
                    throw new Refused(400, "Tip cannot be negative");
                }
                return price(basket.put("tip", money(amount)));
            case "deliverymode":
                return price(basket.put("deliverymode", body.optString("deliverymode", "pickup")));
            case "timewanted":
                if (method.equals("DELETE")) {
                    return price(basket.put("timemode", "asap").put("timewanted", JSONObject.NULL));
                }
                return price(basket.put("timemode", "advance").put("timewanted", String.format(Locale.US, "%04d%02d%02d %02d:%02d",
                        body.getInt("year"), body.getInt("month"), body.getInt("day"), body.getInt("hour"), body.getInt("minute"))));
            case "dispatchaddress":
            case "deliveryaddress":
                if (method.equals("GET")) {
                    return basket.optJSONObject("deliveryaddress") == null ? new JSONObject() : basket.getJSONObject("deliveryaddress");
                }
                if (body.optString("streetaddress").isEmpty() || body.optString("zipcode").isEmpty()) {
                    throw new Refused(400, "Street address and zip code are required");
                }
                JSONObject address = new JSONObject(body.toString());
                if (!address.has("id")) {
                    address.put("id", Long.parseLong(nextId()));
                }
                rememberAddress(basket.optString("authtoken"), address);
                return price(basket.put("deliveryaddress", address)
                        .put("deliverymode", what.equals("dispatchaddress") ? "dispatch" : "delivery"));
            case "customfields": {
                JSONArray fields = basket.getJSONArray("customfields");
                for (int i = 0; i < fields.length(); i++) {
                    if (fields.getJSONObject(i).getLong("id") == body.getLong("id")) {
                        fields.getJSONObject(i).put("value", body.optString("value"));
                        return price(basket);
                    }
                }
                throw new Refused(400, "No such custom field");
            }
            case "billingschemes":
                if (s.length == 3) {
                    return billingSchemes(basket);
                }
                if (s.length >= 5 && s[4].equals("retrievebalance")) {
                    JSONObject card = giftCards.get(body.optString("cardnumber"));
                    if (card == null || (card.has("pin") && !card.getString("pin").equals(body.optString("pin")))) {
                        return new JSONObject().put("success", false).put("balance", 0).put("message", "Card number or PIN is not valid");
                    }
                    return new JSONObject().put("success", true).put("balance", card.getDouble("balance")).put("message", "");
                }
                return null;
            case "submit":
                return submit(basket, body);
            case "loyaltyschemes": {
                JSONObject membership = membership(q.get("authtoken"));
                JSONArray offered = new JSONArray();
                for (JSONObject reward : memberRewards(membership).values()) {
                    offered.put(new JSONObject(reward.toString()).put("applied", appliedIndex(basket, reward.getLong("rewardid")) >= 0));
                }
                JSONObject answered = new JSONObject(membership.toString()).put("rewards", offered);
                answered.remove("token");
                return new JSONObject().put("schemes", new JSONArray().put(new JSONObject()
                        .put("id", 1).put("label", "Rewards").put("cancheckbalance", true).put("membership", answered)));
            }
            case "loyaltyrewards": {
                JSONArray applied = basket.getJSONArray("appliedrewards");
                if (s.length == 4 && s[3].equals("qualifying")) {
                    JSONObject membership = memberships.get(Long.parseLong(q.get("membershipId")));
                    if (membership == null) {
                        throw new Refused(404, "Membership not found");
                    }
                    return new JSONObject().put("rewards", new JSONArray(memberRewards(membership).values()));
                }
                if (s.length == 4 && s[3].equals("byref")) {
                    JSONObject membership = memberships.get(body.getLong("membershipid"));
                    if (membership == null) {
                        throw new Refused(404, "Membership not found");
                    }
                    JSONArray references = body.getJSONArray("references");
                    for (int i = 0; i < references.length(); i++) {
                        JSONObject reward = memberRewards(membership).get(Long.parseLong(references.getString(i)));
                        if (reward == null || reward.getInt("quantityavailable") < 1 || appliedIndex(basket, reward.getLong("rewardid")) >= 0) {
                            throw new Refused(400, "Reward " + references.getString(i) + " is not available");
                        }
                        applied.put(new JSONObject(reward.toString()).put("applied", true).put("quantityapplied", 1));
                    }
                    return price(basket);
                }
                int position = appliedIndex(basket, Long.parseLong(s[3]));
                if (position < 0) {
                    throw new Refused(404, "Reward is not applied");
                }
                applied.remove(position);
                return price(basket);
            }
            default:
                return null;
        }
    }

    private static int indexOf(JSONArray lines, long lineId) throws JSONException {
        for (int i = 0; i < lines.length(); i++) {
            if (lines.getJSONObject(i).getLong("id") == lineId) {
                return i;
            }
        }
        throw new Refused(404, "Product is not in the basket");
    }

    private JSONObject copyInto(JSONObject basket, JSONArray lines) throws JSONException {
        for (int i = 0; i < lines.length(); i++) {
            JSONObject l = lines.getJSONObject(i);
            basket.getJSONArray("products").put(line(l.getLong("productId"), l.getInt("quantity"), l.optString("options"),
                    l.optString("specialinstructions"), l.optString("recipient")).put("id", Long.parseLong(nextId())));
        }
        return price(basket);
    }

    private JSONObject productNamed(String vendorId, String name) throws JSONException {
        long base = Long.parseLong(vendorId) * 100;
        for (JSONObject product : products.values()) {
            if (product.getLong("id") / 100 == base / 100 && product.getString("name").equals(name)) {
                return product;
            }
        }
        return null;
    }

    /** The loyalty membership of a member (auth token), made on its first lookup with two rewards to spend. */
    private JSONObject membership(String authToken) throws JSONException {
        String token = authToken == null ? "" : authToken;
        for (JSONObject membership : memberships.values()) {
            if (membership.getString("token").equals(token)) {
                return membership;
            }
        }
        long id = Long.parseLong(nextId());
        JSONObject membership = new JSONObject().put("id", id).put("token", token).put("membershipnumber", "M-" + id)
                .put("balance", "120 points").put("description", "Rewards member");
        Map<Long, JSONObject> rewards = new LinkedHashMap<>();
        rewards.put(id * 10 + 1, memberReward(id, id * 10 + 1, "Free Soda", 1.99));
        rewards.put(id * 10 + 2, memberReward(id, id * 10 + 2, "$5 Off", 5.00));
        memberships.put(id, membership);
        rewardsByMembership.put(id, rewards);
        return membership;
    }

    private Map<Long, JSONObject> memberRewards(JSONObject membership) throws JSONException {
        return rewardsByMembership.get(membership.getLong("id"));
    }

    private JSONObject memberReward(long membershipId, long reference, String label, double value) throws JSONException {
        return new JSONObject().put("rewardid", reference).put("membershipid", membershipId).put("reference", reference)
                .put("label", label).put("description", label).put("type", "discount").put("value", value)
                .put("quantityavailable", 1).put("quantityapplied", 0).put("applied", false)
                .put("availableonline", true).put("availableoffline", false);
    }

    private static int appliedIndex(JSONObject basket, long rewardId) throws JSONException {
        JSONArray applied = basket.getJSONArray("appliedrewards");
        for (int i = 0; i < applied.length(); i++) {
            if (applied.getJSONObject(i).getLong("rewardid") == rewardId) {
                return i;
            }
        }
        return -1;
    }

    private JSONObject upsell(JSONObject basket) throws JSONException {
        JSONArray items = new JSONArray();
        JSONArray categories = menus.get(basket.getString("vendorid")).getJSONArray("categories");
        JSONArray lines = basket.getJSONArray("products");
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.getJSONObject(i);
            if (!category.getString("name").equals("Desserts")) {
                continue;
            }
            JSONArray list = category.getJSONArray("products");
            for (int j = 0; j < list.length(); j++) {
                JSONObject p = list.getJSONObject(j);
                boolean inBasket = false;
                for (int k = 0; k < lines.length(); k++) {
                    inBasket |= lines.getJSONObject(k).getLong("productId") == p.getLong("id");
                }
                if (!inBasket) {
                    items.put(new JSONObject().put("id", p.getLong("id")).put("name", p.getString("name"))
                            .put("cost", "+$" + String.format(Locale.US, "%.2f", p.getDouble("cost"))).put("minquantity", 1).put("maxquantity", 10));
                }
            }
        }
        return new JSONObject().put("groups", new JSONArray().put(new JSONObject().put("title", "May we suggest").put("items", items)));
    }

    private JSONObject billingSchemes(JSONObject basket) throws JSONException {
        JSONArray accounts = new JSONArray();
        for (Map.Entry<String, JSONObject> card : giftCards.entrySet()) {
            if (basket.optString("authtoken").equals(card.getValue().optString("owner"))) {
                accounts.put(new JSONObject().put("accountid", card.getValue().getLong("accountid")).put("accounttype", "storedvalue")
                        .put("cardsuffix", card.getKey().substring(card.getKey().length() - 4)).put("cardtype", "giftcard")
                        .put("description", "Gift card").put("removable", true)
                        .put("balance", new JSONObject().put("balance", card.getValue().getDouble("balance"))));
            }
        }
        return new JSONObject().put("billingschemes", new JSONArray()
                .put(new JSONObject().put("id", 1).put("name", "Credit Card").put("type", "creditcard")
                        .put("cancheckbalance", false).put("supportsfulladdresscollection", false).put("accounts", new JSONArray()).put("fields", new JSONArray()))
                .put(new JSONObject().put("id", 2).put("name", "Gift Card").put("type", "giftcard")
                        .put("cancheckbalance", true).put("supportsfulladdresscollection", false).put("accounts", accounts)
                        .put("fields", new JSONArray()
                                .put(new JSONObject().put("name", "number").put("label", "Card Number").put("type", "number").put("mandatory", true).put("minlength", 16).put("maxlength", 16))
                                .put(new JSONObject().put("name", "pin").put("label", "PIN").put("type", "password").put("mandatory", false).put("minlength", 4).put("maxlength", 4))))
                .put(new JSONObject().put("id", 3).put("name", "Pay In Store").put("type", "payinstore")
                        .put("cancheckbalance", false).put("supportsfulladdresscollection", false).put("accounts", new JSONArray()).put("fields", new JSONArray())));
    }

    /**
     * Places the order: the payments must cover the total; gift cards pay from their balance.
     * Single payments (no billingaccounts) are taken as paying the whole total. The basket stays,
     * marked with its order, so a favourite can still be saved from it; it is not placed twice.
     */
    private JSONObject submit(JSONObject basket, JSONObject body) throws JSONException {
        if (basket.has("orderid")) {
            throw new Refused(400, "This basket has already been submitted");
        }
        price(basket);
        JSONArray lines = basket.getJSONArray("products");
        if (lines.length() == 0) {
            throw new Refused(400, "Your basket is empty");
        }
        double total = basket.getDouble("total");
        JSONArray payments = body.optJSONArray("billingaccounts");
        // Payments in this stub are only added up, and gift-card balances are lowered. No credit
        // card is authorized or charged. A live back end declines the order when a card payment
        // fails, which can never happen here.
        if (payments != null) {
            double paid = 0;
            for (int i = 0; i < payments.length(); i++) {
                JSONObject payment = payments.getJSONObject(i);
                double amount = payment.getDouble("amount");
                if ("storedvalue".equals(payment.optString("billingmethod")) || "2".equals(payment.optString("billingschemeid"))) {
                    JSONObject card = giftCardOf(payment);
                    if (card.getDouble("balance") < amount - 0.005) {
                        throw new Refused(400, "The gift card balance is too low");
                    }
                }
                paid += amount;
            }
            if (paid < total - 0.005) {
                throw new Refused(400, "The payments do not cover the order total");
            }
            for (int i = 0; i < payments.length(); i++) {
                JSONObject payment = payments.getJSONObject(i);
                if ("storedvalue".equals(payment.optString("billingmethod")) || "2".equals(payment.optString("billingschemeid"))) {
                    JSONObject card = giftCardOf(payment);
                    card.put("balance", money(card.getDouble("balance") - payment.getDouble("amount")));
                }
            }
        }
        String token = body.optString("authtoken", basket.optString("authtoken"));
        if (!body.optString("contactnumber").isEmpty() && !token.isEmpty()) {
            contactDetails.put(token, body.getString("contactnumber"));
        }
        JSONObject restaurant = restaurants.get(basket.getString("vendorid"));
        String id = "o" + nextId();
        SimpleDateFormat stamp = new SimpleDateFormat("yyyyMMdd HH:mm", Locale.US);
        JSONObject order = new JSONObject()
                .put("id", id).put("oloid", id.substring(1)).put("orderref", "REF" + id.substring(1))
                .put("status", "In Progress").put("vendorid", basket.getLong("vendorid"))
                .put("vendorname", restaurant.getString("name")).put("vendorextref", restaurant.getString("extref"))
                .put("timeplaced", stamp.format(new Date()))
                .put("readytime", stamp.format(new Date(System.currentTimeMillis() + 15 * 60000L)))
                .put("subtotal", basket.get("subtotal")).put("salestax", basket.get("salestax")).put("taxes", basket.get("taxes"))
                .put("tip", basket.opt("tip")).put("discount", basket.get("discount")).put("discounts", basket.get("discounts"))
                .put("total", total).put("customerhandoffcharge", basket.get("customerhandoffcharge"))
                .put("deliverymode", basket.optString("deliverymode")).put("deliveryaddress", basket.opt("deliveryaddress"))
                .put("iseditable", true).put("products", new JSONArray(lines.toString())).put("authtoken", token)
                .put("billingaccounts", payments == null ? new JSONArray() : payments)
                .put("basketid", basket.getString("id"));
        orders.put(id, order);
        basket.put("orderid", id);
        return order;
    }

    private JSONObject giftCardOf(JSONObject payment) throws JSONException {
        JSONArray fields = payment.optJSONArray("billingfields");
        for (int i = 0; fields != null && i < fields.length(); i++) {
            if ("number".equals(fields.getJSONObject(i).optString("name"))) {
                JSONObject card = giftCards.get(fields.getJSONObject(i).optString("value"));
                if (card != null) {
                    return card;
                }
            }
        }
        for (JSONObject card : giftCards.values()) {
            if (card.getString("accountid").equals(payment.optString("billingaccountid"))) {
                return card;
            }
        }
        throw new Refused(400, "Gift card is not valid");
    }

    private Object ordersCall(String method, String[] s) throws JSONException {
        JSONObject order = orders.get(s[1]);
        if (order == null) {
            throw new Refused(404, "Order not found");
        }
        if (s.length == 2) {
            return order;
        }
        if (s[2].equals("cancel") && method.equals("POST")) {
            if (!order.getBoolean("iseditable")) {
                throw new Refused(400, "This order can no longer be canceled");
            }
            return order.put("status", "Canceled").put("iseditable", false);
        }
        if (s[2].equals("edit") && method.equals("POST")) {
            if (!order.getBoolean("iseditable")) {
                throw new Refused(400, "This order can no longer be changed");
            }
            JSONObject basket = copyInto(newBasket(order.getString("vendorid"), order.optString("authtoken")), order.getJSONArray("products"));
            orders.remove(s[1]);
            return basket;
        }
        return null;
    }

    private Map<Long, JSONObject> userFaves(String token) {
        return faves.computeIfAbsent(token == null ? "" : token, k -> new LinkedHashMap<>());
    }

    private void rememberAddress(String token, JSONObject address) {
        if (token == null || token.isEmpty()) {
            return;
        }
        List<JSONObject> list = deliveryAddresses.computeIfAbsent(token, k -> new ArrayList<>());
        for (JSONObject known : list) {
            if (known.optString("streetaddress").equalsIgnoreCase(address.optString("streetaddress"))
                    && known.optString("zipcode").equals(address.optString("zipcode"))) {
                return;
            }
        }
        list.add(address);
    }

    private Object usersCall(String method, String[] s, JSONObject body) throws JSONException {
        if (s.length == 2 && s[1].equals("getorcreate")) {
            String token = "u" + Math.abs(body.optString("emailaddress", nextId()).hashCode());
            return new JSONObject().put("authtoken", token).put("emailaddress", body.optString("emailaddress"))
                    .put("firstname", body.optString("firstname")).put("lastname", body.optString("lastname"));
        }
        String token = s[1];
        String what = s.length > 2 ? s[2] : "";
        switch (what) {
            case "faves": {
                Map<Long, JSONObject> mine = userFaves(token);
                if (method.equals("POST")) {
                    JSONObject basket = basket(body.getString("basketid"));
                    if (body.optString("description").trim().isEmpty()) {
                        throw new Refused(400, "Please name your favorite");
                    }
                    long id = Long.parseLong(nextId());
                    JSONObject restaurant = restaurants.get(basket.getString("vendorid"));
                    mine.put(id, new JSONObject().put("id", id).put("name", body.getString("description"))
                            .put("vendorid", basket.getLong("vendorid")).put("vendorname", restaurant.getString("name"))
                            .put("disabled", false).put("online", true)
                            .put("products", new JSONArray(basket.getJSONArray("products").toString())));
                } else if (method.equals("DELETE")) {
                    if (mine.remove(Long.parseLong(s[3])) == null) {
                        throw new Refused(404, "Favorite not found");
                    }
                }
                JSONArray list = new JSONArray();
                for (JSONObject fave : mine.values()) {
                    JSONObject copy = new JSONObject(fave.toString());
                    copy.remove("products");
                    list.put(copy);
                }
                return new JSONObject().put("faves", list);
            }
            case "favelocations": {
                List<String> mine = faveLocations.computeIfAbsent(token, k -> new ArrayList<>());
                if (s.length == 4) {
                    if (!restaurants.containsKey(s[3])) {
                        throw new Refused(404, "Restaurant not found");
                    }
                    mine.remove(s[3]);
                    if (method.equals("POST")) {
                        mine.add(s[3]);
                    }
                }
                JSONArray list = new JSONArray();
                for (String id : mine) {
                    list.put(new JSONObject().put("vendorid", Long.parseLong(id)).put("vendorname", restaurants.get(id).getString("name")));
                }
                return new JSONObject().put("favelocations", list);
            }
            case "recentorders": {
                List<JSONObject> mine = new ArrayList<>();
                for (JSONObject order : orders.values()) {
                    if (token.equals(order.optString("authtoken"))) {
                        mine.add(0, order);
                    }
                }
                return new JSONObject().put("orders", new JSONArray(mine));
            }
            case "userdeliveryaddresses":
                return new JSONObject().put("deliveryaddresses", new JSONArray(deliveryAddresses.getOrDefault(token, new ArrayList<>())));
            case "contactdetails":
                return new JSONObject().put("contactdetails", contactDetails.getOrDefault(token, ""));
            case "billingaccounts":
                for (Iterator<JSONObject> it = giftCards.values().iterator(); it.hasNext(); ) {
                    JSONObject card = it.next();
                    if (card.getString("accountid").equals(s[3]) && token.equals(card.optString("owner"))) {
                        card.remove("owner");
                        return new JSONObject().put("success", true);
                    }
                }
                throw new Refused(404, "Billing account not found");
            default:
                return null;
        }
    }

    // ---- seed data ----

    private void seed() throws JSONException {
        // extref is the loyalty store code, so the store locator's stores find their restaurant.
        restaurant("1001", "1001", "Jalvivio Downtown", "1001 Main St", "New York", "NY", "10001", 40.7128, -74.0060);
        restaurant("1002", "1002", "Jalvivio Midtown", "1002 Main St", "New York", "NY", "10018", 40.7549, -73.9840);
        restaurant("2001", "2001", "Jalvivio Jersey City", "2001 Grove St", "Jersey City", "NJ", "07302", 40.7178, -74.0431);
        // Midtown offers curbside pick-up (an arrival trip) and asks for the customer's phone
        // number; Jersey City only delivers.
        restaurants.get("1002").put("supportscurbside", true).put("requiresphonenumber", true);
        restaurants.get("2001").put("canpickup", false);
        for (String id : restaurants.keySet()) {
            long base = Long.parseLong(id) * 100;
            JSONObject burger = product(base + 1, "Classic Burger", "Beef patty on a toasted bun", 8.50, "burger.png",
                    group(base + 10, "Cheese", false, 0, 1, option(base + 11, "Cheddar", 0.50, base + 1), option(base + 12, "Swiss", 0.75, base + 1)),
                    group(base + 20, "Side", true, 1, 1, option(base + 21, "Fries", 0, base + 1), option(base + 22, "Side Salad", 1.00, base + 1,
                            group(base + 30, "Dressing", false, 0, 1, option(base + 31, "Ranch", 0, base + 1), option(base + 32, "Vinaigrette", 0, base + 1)))));
            JSONObject soda = product(base + 2, "Soda", "Fountain drink", 1.99, "soda.png");
            JSONObject lemonade = product(base + 3, "Lemonade", "Fresh squeezed", 2.49, "lemonade.png");
            JSONObject cookie = product(base + 4, "Cookie", "Chocolate chip", 1.50, "cookie.png");
            menus.put(id, new JSONObject().put("imagepath", StandInServer.BASE + "/ordering/images/").put("categories", new JSONArray()
                    .put(category(base + 50, "Burgers", burger))
                    .put(category(base + 51, "Drinks", soda, lemonade))
                    .put(category(base + 52, "Desserts", cookie))));
        }
        coupons.put("SAVE10", new double[]{10, 0});
        coupons.put("FIVEOFF", new double[]{0, 5});
        // Saved by the loyalty stand-in's seeded member, under the ordering token its sign-in gets.
        giftCards.put("6000000000000001", new JSONObject().put("pin", "1234").put("balance", 25.00).put("accountid", "7001").put("owner", "member-6000100020003000"));
        giftCards.put("6000000000000002", new JSONObject().put("balance", 10.00).put("accountid", "7002"));
        giftCards.put("6000000000000003", new JSONObject().put("pin", "4321").put("balance", 50.00).put("accountid", "7003"));
    }

    private void restaurant(String id, String extref, String name, String street, String city, String state, String zip,
                            double lat, double lng) throws JSONException {
        restaurants.put(id, new JSONObject().put("id", Long.parseLong(id)).put("extref", extref).put("name", name)
                .put("storename", name).put("telephone", "555-0" + extref).put("streetaddress", street)
                .put("city", city).put("state", state).put("zip", zip).put("country", "US")
                .put("latitude", lat).put("longitude", lng).put("utcoffset", -6)
                .put("canpickup", true).put("candeliver", true).put("supportsdispatch", true).put("deliveryfee", DELIVERY_FEE)
                .put("minimumdeliveryorder", 10).put("supportscoupons", true).put("supportsloyalty", true)
                .put("supportstip", true).put("supportsspecialinstructions", true).put("specialinstructionsmaxlength", 100)
                .put("supportsguestordering", true).put("supportsonlineordering", true).put("supportsfeedback", true)
                .put("supportssplitpayments", true).put("supportsbaskettransfers", true).put("isavailable", true)
                .put("advanceonly", false).put("advanceorderdays", 7).put("showcalories", true)
                .put("customfields", new JSONArray()).put("supportedtimemodes", new JSONArray().put("asap").put("advance")));
    }

    private JSONObject product(long id, String name, String description, double cost, String image, JSONObject... groups) throws JSONException {
        JSONObject product = new JSONObject().put("id", id).put("chainproductid", id).put("name", name)
                .put("description", description).put("cost", cost).put("basecalories", "250").put("maxcalories", "650").put("caloriesseparator", "-")
                .put("imagefilename", image).put("minimumquantity", 1).put("maximumquantity", 20)
                .put("images", new JSONArray().put(new JSONObject().put("groupname", "mobile-app").put("filename", image)))
                .put("optiongroups", new JSONArray(java.util.Arrays.asList(groups)));
        products.put(id, product);
        return product;
    }

    private JSONObject group(long id, String description, boolean mandatory, int min, int max, JSONObject... list) throws JSONException {
        return new JSONObject().put("id", id).put("description", description).put("mandatory", mandatory)
                .put("minselects", String.valueOf(min)).put("maxselects", String.valueOf(max))
                .put("options", new JSONArray(java.util.Arrays.asList(list)));
    }

    private JSONObject option(long id, String name, double cost, long productId, JSONObject... modifiers) throws JSONException {
        JSONObject option = new JSONObject().put("id", id).put("name", name).put("cost", cost)
                .put("isdefault", false).put("adjustsparentprice", true).put("basecalories", "0").put("maxcalories", "100").put("caloriesseparator", "-")
                .put("availability", new JSONObject().put("always", true).put("now", true))
                .put("modifiers", new JSONArray(java.util.Arrays.asList(modifiers)));
        options.put(id, new JSONObject(option.toString()).put("productid", productId));
        return option;
    }

    private static JSONObject category(long id, String name, JSONObject... list) throws JSONException {
        JSONArray productList = new JSONArray();
        for (JSONObject p : list) {
            JSONObject copy = new JSONObject(p.toString());
            copy.remove("optiongroups");
            productList.put(copy);
        }
        return new JSONObject().put("id", id).put("name", name).put("description", name)
                .put("images", new JSONArray().put(new JSONObject().put("groupname", "mobile-app").put("filename", name.toLowerCase(Locale.US) + ".png")))
                .put("products", productList);
    }

    // =====================================================================================
    // Open Dining (opendining/v1)
    // =====================================================================================

    final class OpenDining {
        private final Map<String, JSONObject> orders = new LinkedHashMap<>();
        private final Map<String, JSONObject> accounts = new LinkedHashMap<>();
        private final Map<String, String> tokens = new LinkedHashMap<>();
        private final JSONObject restaurant;
        private final Map<String, JSONObject> menuItems = new LinkedHashMap<>();

        OpenDining() {
            try {
                restaurant = new JSONObject().put("id", "1001").put("name", "Jalvivio Open Dining").put("phone", "555-01001")
                        .put("address", "12 Market Sq").put("delivery", true).put("takeout", true).put("can_order", true)
                        .put("calories", false).put("advance_only", false).put("advance_days", 3).put("allow_coupons", true)
                        .put("delivery_fee", DELIVERY_FEE).put("allow_notes", true).put("tip_types", new JSONArray().put("percent"));
                menuItems.put("m1", new JSONObject().put("id", "m1").put("name", "Margherita Pizza").put("category", "Pizzas")
                        .put("description", "Tomato, mozzarella, basil").put("price", 10.0)
                        .put("prices", new JSONArray().put(new JSONObject().put("name", "Small").put("price", 10.0))
                                .put(new JSONObject().put("name", "Large").put("price", 14.0)))
                        .put("option_groups", new JSONArray().put(new JSONObject().put("id", 31).put("name", "Toppings")
                                .put("required", false).put("min", 0).put("max", 3)
                                .put("options", new JSONArray().put(new JSONObject().put("id", 311).put("name", "Olives").put("price", 1.0))
                                        .put(new JSONObject().put("id", 312).put("name", "Mushrooms").put("price", 1.25))))));
                menuItems.put("m2", new JSONObject().put("id", "m2").put("name", "Garden Salad").put("category", "Salads")
                        .put("description", "Greens and vinaigrette").put("price", 7.5).put("prices", new JSONArray())
                        .put("option_groups", new JSONArray()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        Object handle(String method, String[] s, Map<String, String> q, JSONObject body) throws JSONException {
            String head = s.length > 0 ? s[0] : "";
            switch (head) {
                case "restaurants":
                    if (!restaurant.getString("id").equals(s[1])) {
                        throw new Refused(404, "Restaurant not found");
                    }
                    if (s.length == 3 && s[2].equals("menu")) {
                        return new JSONObject().put("menu", new JSONArray(menuItems.values()));
                    }
                    return restaurant;
                case "menuitems": {
                    JSONObject item = menuItems.get(s[1]);
                    if (item == null) {
                        throw new Refused(404, "Menu item not found");
                    }
                    return item;
                }
                case "orders":
                    return ordersCall(method, s, body);
                case "account":
                    return accountCall(method, s, q, body);
                case "tokens": {
                    JSONObject account = accounts.get(body.optString("email"));
                    if (account == null || !account.getString("password").equals(body.optString("password"))) {
                        throw new Refused(401, "Email or password is not correct");
                    }
                    String token = "od-token-" + nextId();
                    tokens.put(token, body.getString("email"));
                    return new JSONObject().put("access_token", token).put("account_id", account.getString("id"));
                }
                default:
                    return null;
            }
        }

        private Object accountCall(String method, String[] s, Map<String, String> q, JSONObject body) throws JSONException {
            if (s.length == 2 && s[1].equals("create")) {
                String email = body.optString("email");
                if (email.isEmpty() || accounts.containsKey(email)) {
                    throw new Refused(400, "This email cannot be used");
                }
                JSONObject account = new JSONObject().put("id", "a" + nextId()).put("email", email)
                        .put("password", body.optString("password")).put("addresses", new JSONArray());
                accounts.put(email, account);
                return visible(account);
            }
            String email = tokens.get(q.get("access_token"));
            if (email == null) {
                throw new Refused(401, "Not signed in");
            }
            JSONObject account = accounts.get(email);
            JSONArray addresses = account.getJSONArray("addresses");
            if (s.length >= 2 && s[1].equals("addresses")) {
                if (method.equals("DELETE")) {
                    for (int i = 0; i < addresses.length(); i++) {
                        if (addresses.getJSONObject(i).getString("id").equals(s[2])) {
                            addresses.remove(i);
                            return visible(account);
                        }
                    }
                    throw new Refused(404, "Address not found");
                }
                JSONObject address = new JSONObject().put("address", body.optString("address"))
                        .put("address_line_2", body.optString("address_line_2")).put("zip", body.optString("zip"))
                        .put("company", body.optString("company")).put("special_instructions", body.optString("special_instructions"));
                String id = body.optString("id");
                for (int i = 0; i < addresses.length(); i++) {
                    if (addresses.getJSONObject(i).getString("id").equals(id)) {
                        addresses.put(i, address.put("id", id));
                        return visible(account);
                    }
                }
                addresses.put(address.put("id", "ad" + nextId()));
                return visible(account);
            }
            return visible(account);
        }

        private JSONObject visible(JSONObject account) throws JSONException {
            JSONObject copy = new JSONObject(account.toString());
            copy.remove("password");
            return copy;
        }

        private JSONObject order(String id) {
            JSONObject order = orders.get(id);
            if (order == null) {
                throw new Refused(404, "Order not found");
            }
            return order;
        }

        private JSONObject price(JSONObject order) throws JSONException {
            double subtotal = 0;
            JSONArray items = order.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                subtotal += items.getJSONObject(i).getDouble("total_price");
            }
            double discount = 0;
            JSONArray coupons = order.getJSONArray("active_coupons");
            for (int i = 0; i < coupons.length(); i++) {
                JSONObject coupon = coupons.getJSONObject(i);
                double d = coupon.getDouble("percent") > 0 ? subtotal * coupon.getDouble("percent") / 100 : coupon.getDouble("amount");
                coupon.put("discount", String.valueOf(money(d)));
                discount += d;
            }
            discount = Math.min(discount, subtotal);
            double fee = "delivery".equals(order.optString("type")) ? DELIVERY_FEE : 0;
            double tax = money((subtotal - discount) * TAX_RATE);
            order.put("active_taxes", new JSONArray().put(new JSONObject().put("id", "t1").put("tax_id", "t1")
                    .put("name", "Sales Tax").put("rate", String.valueOf(TAX_RATE * 100)).put("amount", String.format(Locale.US, "%.2f", tax)).put("type", order.optString("type"))));
            return order.put("subtotal", money(subtotal)).put("discountAmount", money(discount)).put("tax", tax)
                    .put("delivery_fee", fee).put("total_amount", money(subtotal - discount + tax + fee));
        }

        private Object ordersCall(String method, String[] s, JSONObject body) throws JSONException {
            if (s.length == 1) {
                if (!restaurant.getString("id").equals(body.optString("restaurant_id"))) {
                    throw new Refused(404, "Restaurant not found");
                }
                String id = "od" + nextId();
                orders.put(id, price(new JSONObject().put("id", id).put("order_id", id).put("restaurant", body.getString("restaurant_id"))
                        .put("type", body.optString("type", "takeout")).put("status", "open").put("short_id", ids.get() % 1000).put("asap_lead_time", 15)
                        .put("items", new JSONArray()).put("active_coupons", new JSONArray()).put("tip", 0).put("currency", "USD")));
                return new JSONObject().put("order_id", id);
            }
            JSONObject order = order(s[1]);
            if (s.length == 2) {
                if (method.equals("POST")) {
                    for (String key : new String[]{"type", "ordering_for", "order_date", "eta"}) {
                        if (body.has(key)) {
                            order.put(key, body.getString(key));
                        }
                    }
                }
                return price(order);
            }
            JSONArray items = order.getJSONArray("items");
            switch (s[2]) {
                case "items":
                    if (method.equals("DELETE")) {
                        for (int i = 0; i < items.length(); i++) {
                            if (items.getJSONObject(i).getString("id").equals(s[3])) {
                                items.remove(i);
                                return price(order);
                            }
                        }
                        throw new Refused(404, "Item not found");
                    }
                    items.put(item(body));
                    return price(order);
                case "coupons":
                    JSONArray coupons = order.getJSONArray("active_coupons");
                    if (method.equals("DELETE")) {
                        for (int i = 0; i < coupons.length(); i++) {
                            if (coupons.getJSONObject(i).getString("id").equals(s[3])) {
                                coupons.remove(i);
                                return price(order);
                            }
                        }
                        throw new Refused(404, "Coupon not found");
                    }
                    String code = body.optString("code").toUpperCase(Locale.US);
                    double[] rule = OrderingHandler.this.coupons.get(code);
                    if (rule == null) {
                        throw new Refused(400, "The coupon code is not valid");
                    }
                    coupons.put(new JSONObject().put("id", "c" + nextId()).put("code", code).put("name", code)
                            .put("restaurant", order.getString("restaurant")).put("active", true).put("auto_apply", false)
                            .put("percent", rule[0]).put("amount", rule[1]).put("type", order.optString("type")));
                    return price(order);
                case "submit":
                    if (items.length() == 0) {
                        throw new Refused(400, "Your order is empty");
                    }
                    if (body.optString("first_name").isEmpty() || body.optString("phone").isEmpty()) {
                        throw new Refused(400, "Name and phone are required");
                    }
                    if ("delivery".equals(order.optString("type")) && body.optString("address").isEmpty()) {
                        throw new Refused(400, "A delivery address is required");
                    }
                    // Placed at submit_time (MM/dd/yyyy hh:mm:ss a), ready "time" minutes later.
                    price(order).put("status", "submitted").put("customer_name", body.optString("first_name") + " " + body.optString("last_name"))
                            .put("customer_phone", body.optString("phone")).put("submit_time", new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US).format(new Date()))
                            .put("time", order.getInt("asap_lead_time"));
                    return new JSONObject(order.toString()).put("token", "receipt-" + order.getString("id"));
                default:
                    return null;
            }
        }

        /** An order item from the form: id, quantity, size and options[key][n] = option name. */
        private JSONObject item(JSONObject body) throws JSONException {
            JSONObject menuItem = menuItems.get(body.optString("id"));
            if (menuItem == null) {
                throw new Refused(404, "Menu item not found");
            }
            int quantity = Integer.parseInt(body.optString("quantity", "1"));
            double unit = menuItem.getDouble("price");
            String size = body.optString("size");
            JSONArray prices = menuItem.getJSONArray("prices");
            for (int i = 0; i < prices.length(); i++) {
                if (prices.getJSONObject(i).getString("name").equalsIgnoreCase(size)) {
                    unit = prices.getJSONObject(i).getDouble("price");
                }
            }
            double optionsPrice = 0;
            JSONArray chosen = new JSONArray();
            for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!key.startsWith("options[")) {
                    continue;
                }
                JSONArray groups = menuItem.getJSONArray("option_groups");
                for (int g = 0; g < groups.length(); g++) {
                    JSONArray opts = groups.getJSONObject(g).getJSONArray("options");
                    for (int o = 0; o < opts.length(); o++) {
                        if (opts.getJSONObject(o).getString("name").equals(body.getString(key))) {
                            optionsPrice += opts.getJSONObject(o).getDouble("price");
                            chosen.put(new JSONObject().put("id", opts.getJSONObject(o).get("id")).put("name", body.getString(key))
                                    .put("price", opts.getJSONObject(o).getDouble("price")).put("quantity", 1));
                        }
                    }
                }
            }
            return new JSONObject().put("id", "i" + nextId()).put("menuitem", menuItem.getString("id")).put("name", menuItem.getString("name"))
                    .put("category", menuItem.getString("category")).put("order_type", "takeout").put("price", unit)
                    .put("opts_price", optionsPrice).put("incl_options_price", unit + optionsPrice).put("size", size)
                    .put("quantity", quantity).put("notes", body.optString("notes")).put("options", chosen)
                    .put("total_price", money((unit + optionsPrice) * quantity));
        }
    }

    // =====================================================================================
    // Monkey Media catering (monkeymedia)
    // =====================================================================================

    final class MonkeyMedia {
        private final Map<String, JSONObject> orders = new LinkedHashMap<>();
        private final List<String> tokens = new ArrayList<>();
        private final Map<Long, Double> itemPrices = new LinkedHashMap<>();
        private final Map<Long, String> itemNames = new LinkedHashMap<>();

        MonkeyMedia() {
            itemPrices.put(1L, 49.99);
            itemPrices.put(2L, 24.50);
            itemPrices.put(11L, 5.00);
            itemPrices.put(31L, 59.00);
            itemPrices.put(32L, 4.00);
            itemNames.put(1L, "Burger Box for 10");
            itemNames.put(2L, "Salad Box for 5");
            itemNames.put(11L, "Cookies");
            itemNames.put(31L, "Taco Bar for 10");
            itemNames.put(32L, "Guacamole");
        }

        Object handle(String method, String[] s, Map<String, String> q, JSONObject body) throws JSONException {
            String head = s.length > 0 ? s[0] : "";
            if (head.equals("monkeytoken")) {
                String token = "mm-token-" + nextId();
                tokens.add(token);
                return new JSONObject().put("access_token", token);
            }
            if (!tokens.contains(q.get("access_token"))) {
                throw new Refused(401, "Access token is not valid");
            }
            switch (head) {
                case "stores":
                    if (!s[1].equals("EXT1001")) {
                        return new JSONObject().put("status", false).put("message", "Store not found");
                    }
                    return new JSONObject().put("status", true).put("id", "mm-store-1").put("code", "1001").put("name", "Jalvivio Catering")
                            .put("storePhone", "555-01001").put("address1", "1001 Main St")
                            .put("serviceChannels", new JSONArray().put(new JSONObject().put("serviceChannelId", "1").put("serviceChannelName", "Catering")
                                    .put("distributionTypes", new JSONArray()
                                            .put(distribution("1", "Pick Up"))
                                            .put(distribution("2", "Delivery")))));
                case "orderguides":
                    if (!s[1].equals("1")) {
                        throw new Refused(404, "Order guide not found");
                    }
                    return new JSONObject().put("menus", new JSONArray().put(new JSONObject().put("id", 1).put("name", "Catering").put("isActive", true)
                            .put("categories", new JSONArray().put(new JSONObject().put("id", 10).put("name", "Boxed Lunches").put("availableOnline", true)
                                    .put("isActive", true).put("sequence", 1)
                                    .put("groups", new JSONArray().put(new JSONObject().put("id", 100).put("name", "Lunch Boxes").put("sequence", 1)
                                            .put("items", new JSONArray()
                                                    .put(mmItem(1L, "Burger Box for 10", 49.99))
                                                    .put(mmItem(2L, "Salad Box for 5", 24.50))
                                                    .put(mmVariantItem()))))))));
                case "orders":
                    if (s.length == 1) {
                        String id = "mm" + nextId();
                        orders.put(id, price(new JSONObject(body.toString()).put("orderId", id).put("orderStatus", 1)));
                        return orders.get(id);
                    }
                    JSONObject order = orders.get(s[1]);
                    if (order == null) {
                        throw new Refused(404, "Order not found");
                    }
                    if (method.equals("PUT")) {
                        for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
                            String key = keys.next();
                            order.put(key, body.get(key));
                        }
                    }
                    return price(order);
                default:
                    return null;
            }
        }

        private JSONObject distribution(String id, String name) throws JSONException {
            return new JSONObject().put("distributionTypeId", id).put("distributionTypeName", name)
                    .put("orderGuides", new JSONArray().put(new JSONObject().put("orderGuideId", "1").put("orderGuideName", "Catering Menu")));
        }

        private JSONObject mmItem(long id, String name, double price) throws JSONException {
            JSONArray groups = new JSONArray().put(new JSONObject().put("name", "Extras").put("sequence", 1)
                    .put("minSelections", "0").put("maxSelections", "2").put("inputType", "checkbox")
                    .put("minQuantity", "0").put("maxQuantity", "1")
                    .put("subItems", new JSONArray().put(new JSONObject().put("id", 11L).put("name", "Cookies").put("price", 5.00).put("quantity", "0"))));
            return new JSONObject().put("id", id).put("name", name).put("description", name).put("frontEndDescription", name)
                    .put("minimumPrice", price).put("maximumPrice", maximumPrice(price, groups)).put("availableOnline", true).put("sequence", 1)
                    .put("selectionGroups", groups);
        }

        /** A catering item sold in variants; the variant's extras are chosen by quantity (1 to 3 per item). */
        private JSONObject mmVariantItem() throws JSONException {
            JSONObject toppings = new JSONObject().put("name", "Toppings").put("sequence", 1).put("inputType", "group quantity")
                    .put("minSelections", "0").put("maxSelections", "0").put("minQuantity", "1").put("maxQuantity", "3")
                    .put("subItems", new JSONArray().put(new JSONObject().put("id", 32L).put("name", "Guacamole").put("price", 4.00).put("quantity", "0")));
            JSONArray groups = new JSONArray().put(toppings);
            return new JSONObject().put("id", 3L).put("name", "Taco Bar").put("description", "Taco Bar").put("frontEndDescription", "Taco Bar")
                    .put("minimumPrice", 59.00).put("maximumPrice", maximumPrice(59.00, groups)).put("availableOnline", true).put("sequence", 3)
                    .put("selectionGroups", new JSONArray())
                    .put("items", new JSONArray().put(new JSONObject().put("id", 31L).put("name", "Taco Bar for 10").put("minimumPrice", 59.00)
                            .put("maximumPrice", maximumPrice(59.00, groups)).put("availableOnline", true).put("selectionGroups", groups)));
        }

        /** The top of an item's price range, as the menu and item screens show "min - max": its price with every extra at its most. */
        private double maximumPrice(double price, JSONArray selectionGroups) throws JSONException {
            double most = price;
            for (int i = 0; i < selectionGroups.length(); i++) {
                JSONArray subItems = selectionGroups.getJSONObject(i).getJSONArray("subItems");
                for (int j = 0; j < subItems.length(); j++) {
                    most += subItems.getJSONObject(j).getDouble("price") * selectionGroups.getJSONObject(i).optInt("maxQuantity", 1);
                }
            }
            return money(most);
        }

        /** Items {itemId, quantity, items:[sub-items]} priced; gratuity and delivery fee added. */
        private JSONObject price(JSONObject order) throws JSONException {
            double subtotal = 0;
            JSONArray items = order.optJSONArray("items");
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                Double unit = itemPrices.get(item.optLong("itemId"));
                if (unit == null) {
                    throw new Refused(400, "Item " + item.optString("itemId") + " is not on the menu");
                }
                double line = unit;
                JSONArray subs = item.optJSONArray("items");
                for (int j = 0; subs != null && j < subs.length(); j++) {
                    JSONObject extra = subs.getJSONObject(j);
                    Double sub = itemPrices.get(extra.optLong("itemId"));
                    line += sub == null ? 0 : sub * extra.optInt("quantity", 1);
                    extra.put("itemName", itemNames.get(extra.optLong("itemId"))).put("itemPrice", sub == null ? 0 : money(sub * extra.optInt("quantity", 1)));
                }
                int quantity = item.optInt("quantity", 1);
                item.put("itemPrice", money(line * quantity)).put("itemName", itemNames.get(item.optLong("itemId")))
                        .put("recipient", item.optString("recipient"));
                subtotal += line * quantity;
            }
            double fee = "Delivery".equals(order.optString("distributionType")) ? DELIVERY_FEE : 0;
            double tax = money(subtotal * TAX_RATE);
            double gratuity = order.optDouble("gratuity", 0);
            return order.put("subTotal", money(subtotal)).put("tax", tax).put("deliveryFee", fee)
                    .put("gratuity", gratuity).put("total", money(subtotal + tax + fee + gratuity));
        }
    }
}
