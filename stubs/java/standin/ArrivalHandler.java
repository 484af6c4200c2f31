/*
 * Stand-in for the arrival backend that com.elvetro.sdk talks to (see StandInServer), under
 * /arrival/. It keeps users (by tracking id), their trips and the sites in memory, works out from
 * each user's last reported location whether they are in transit, approaching or arrived at a
 * site, and answers with the SDK's TrackingInfo and SiteArrivalInformation shapes. Every call
 * needs an Elvetro-Usage-Token (or cs-api-session) header, else 401. Sites reach it through
 * putSite (their location); a trip to an unknown site creates the site without a location.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ArrivalHandler implements HttpHandler {
    /** Within this many metres of a site a user has arrived (the SDK's innermost geofence ring). */
    static final double ARRIVED_METRES = 200;
    /** Within this many metres a user is approaching (the SDK's outermost ring). */
    static final double APPROACHING_METRES = 3200;
    private static final double ASSUMED_SPEED = 10;

    static final class Site {
        final String csin;
        Double latitude;
        Double longitude;
        final Set<String> monitors = new LinkedHashSet<>();

        Site(String csin) {
            this.csin = csin;
        }
    }

    static final class Trip {
        final String trackingId;
        final String siteCsin;
        final String token;
        final String startDate = Instant.now().toString();
        JsonElement pickupWindow;
        String state = "open";
        boolean iAmHere;
        /** Acknowledgements by monitoring users, newest first. */
        final List<JsonObject> acks = new ArrayList<>();
        String zoneGroup;

        Trip(String trackingId, String siteCsin, String token) {
            this.trackingId = trackingId;
            this.siteCsin = siteCsin;
            this.token = token;
        }
    }

    public static final class User {
        public final String trackingId;
        public JsonElement userInfo;
        public JsonElement sensorData;
        public Double latitude;
        public Double longitude;
        public double speed;
        public String transport;
        public String lastUpdate;
        public JsonElement deviceReport;
        public boolean registered = true;
        public final List<JsonElement> failures = new ArrayList<>();
        public final List<JsonElement> events = new ArrayList<>();

        User(String trackingId) {
            this.trackingId = trackingId;
        }
    }

    static final Map<String, Site> SITES = new LinkedHashMap<>();
    static final Map<String, User> USERS = new LinkedHashMap<>();
    static final List<Trip> TRIPS = new ArrayList<>();

    static {
        // The account's sites: the ordering stand-in's restaurants, named as the app names a trip's
        // site (olo_elvetro_site_prefix_value, "_", the restaurant's extref), at their locations.
        putSite("standin_1001", 40.7128, -74.0060);
        putSite("standin_1002", 40.7549, -73.9840);
        putSite("standin_2001", 40.7178, -74.0431);
    }

    private final Gson gson = new Gson();

    /** Makes a site known, with its location. */
    public static synchronized void putSite(String csin, double latitude, double longitude) {
        Site site = site(csin);
        site.latitude = latitude;
        site.longitude = longitude;
    }

    /** Open trips of a user, as "site/token" strings (tests read what the backend holds). */
    public static synchronized List<String> openTrips(String trackingId) {
        List<String> result = new ArrayList<>();
        for (Trip trip : TRIPS) {
            if (trip.trackingId.equals(trackingId) && trip.state.equals("open")) {
                result.add(trip.siteCsin + "/" + trip.token);
            }
        }
        return result;
    }

    /** The state ("open", "completed", "cancelled") of a user's trip, or null if none. */
    public static synchronized String tripState(String trackingId, String siteCsin, String token) {
        Trip trip = findTrip(trackingId, siteCsin, token);
        return trip == null ? null : trip.state;
    }

    public static synchronized JsonElement pickupWindow(String trackingId, String siteCsin, String token) {
        Trip trip = findTrip(trackingId, siteCsin, token);
        return trip == null ? null : trip.pickupWindow;
    }

    /** What the backend holds of a user: its last location, transport, events and failures. */
    public static synchronized User user(String trackingId) {
        return USERS.get(trackingId);
    }

    public static synchronized Set<String> monitors(String siteCsin) {
        Site site = SITES.get(siteCsin);
        return site == null ? new LinkedHashSet<>() : new LinkedHashSet<>(site.monitors);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/arrival".length());
        String auth = exchange.getRequestHeaders().getFirst("Elvetro-Usage-Token");
        if (auth == null || auth.isEmpty()) {
            auth = exchange.getRequestHeaders().getFirst("cs-api-session");
        }
        if (auth == null || auth.isEmpty()) {
            error(exchange, 401, "not_authenticated");
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            StandInServer.notFound(exchange);
            return;
        }
        JsonObject body;
        try {
            body = JsonParser.parseString(StandInServer.body(exchange)).getAsJsonObject();
        } catch (RuntimeException e) {
            error(exchange, 400, "bad_request");
            return;
        }
        String reply;
        synchronized (ArrivalHandler.class) {
            reply = route(path, body);
        }
        if (reply == null) {
            StandInServer.notFound(exchange);
        } else if (reply.startsWith("!")) {
            error(exchange, 400, reply.substring(1));
        } else {
            StandInServer.json(exchange, 200, reply);
        }
    }

    /** Answers one call; null for an unknown path, "!code" for a refused one. */
    private String route(String path, JsonObject body) {
        String tid = string(body, "tracking_id");
        User user = tid == null ? null : USERS.computeIfAbsent(tid, User::new);
        if (user != null) {
            remember(user, body);
        }
        if (path.startsWith("/sites/")) {
            String[] parts = path.split("/");
            Site site = site(parts[2]);
            if (parts.length == 4 && parts[3].equals("arrivals")) {
                if (tid != null) {
                    site.monitors.add(tid);
                }
                return arrivals(site);
            }
            if (parts.length == 5 && parts[4].equals("ack")) {
                return acknowledge(site, tid, body);
            }
            return null;
        }
        if (user == null) {
            return "!tracking_id_missing";
        }
        switch (path) {
            case "/trips/start":
            case "/mock/trips/start":
                user.registered = true;
                for (JsonObject destination : destinations(body, "wifi_state")) {
                    String csin = string(destination, "site_csin");
                    Site site = site(csin);
                    if (path.startsWith("/mock") && site.latitude == null) {
                        return "!invalid_site";
                    }
                    String token = string(destination, "site_name");
                    Trip trip = findTrip(tid, csin, token);
                    if (trip != null && !trip.state.equals("open")) {
                        return "!track_token_already_used";
                    }
                    if (trip == null) {
                        trip = new Trip(tid, csin, token);
                        TRIPS.add(trip);
                    }
                    trip.pickupWindow = destination.get("pickup_window");
                }
                return trackingInfo(user);
            case "/trips/complete":
            case "/monitoring/trips/complete":
                end(tid, destinations(body, "bluetooth_state"), "completed");
                return trackingInfo(user);
            case "/trips/cancel":
            case "/mock/trips/cancel":
            case "/monitoring/trips/cancel":
                end(tid, destinations(body, "motion_state"), "cancelled");
                return trackingInfo(user);
            case "/trips/complete-all":
                end(tid, null, "completed");
                return trackingInfo(user);
            case "/trips/cancel-all":
                end(tid, null, "cancelled");
                return trackingInfo(user);
            case "/tracking-ids/unregister":
                end(tid, null, "cancelled");
                user.registered = false;
                return trackingInfo(user);
            case "/i-am-here": {
                String csin = body.has("i_am_here") ? string(body.getAsJsonObject("i_am_here"), "site_csin") : null;
                boolean found = false;
                for (Trip trip : TRIPS) {
                    if (trip.trackingId.equals(tid) && trip.siteCsin.equals(csin) && trip.state.equals("open")) {
                        trip.iAmHere = true;
                        found = true;
                    }
                }
                return found ? trackingInfo(user) : "!invalid_site";
            }
            case "/monitoring/trips/update":
                for (JsonObject destination : destinations(body, "wifi_state")) {
                    Trip trip = findTrip(tid, string(destination, "site_csin"), string(destination, "site_name"));
                    if (trip == null) {
                        return "!invalid_site";
                    }
                    trip.pickupWindow = destination.get("pickup_window");
                }
                return trackingInfo(user);
            case "/monitoring/stop":
                for (JsonObject destination : destinations(body, "bluetooth_state")) {
                    site(string(destination, "site_csin")).monitors.remove(tid);
                }
                return "{}";
            case "/track-failures":
                if (body.has("state_changes")) {
                    body.getAsJsonArray("state_changes").forEach(user.failures::add);
                }
                return "{}";
            case "/events":
                if (body.has("track_tokens")) {
                    body.getAsJsonArray("track_tokens").forEach(user.events::add);
                }
                return "{}";
            case "/device-config":
            case "/locations":
            case "/tracking-info":
                return trackingInfo(user);
            case "/transport-mode":
            case "/mock/locations":
                return "{}";
            default:
                return null;
        }
    }

    /** Takes what any report carries: user info, sensor data, the last location, transport. */
    private void remember(User user, JsonObject body) {
        if (body.has("user_info")) {
            user.userInfo = body.get("user_info");
        }
        if (body.has("sensor_data")) {
            user.sensorData = body.get("sensor_data");
        }
        if (body.has("device_report")) {
            user.deviceReport = body.get("device_report");
        }
        JsonArray locations = body.has("locations") ? body.getAsJsonArray("locations") : null;
        if (locations != null && locations.size() > 0) {
            JsonObject last = locations.get(locations.size() - 1).getAsJsonObject();
            user.latitude = last.get("lat").getAsDouble();
            user.longitude = last.get("lng").getAsDouble();
            user.speed = last.has("speed") ? last.get("speed").getAsDouble() : 0;
            user.lastUpdate = last.has("timestamp") ? last.get("timestamp").getAsString() : Instant.now().toString();
        }
        JsonArray transport = body.has("transport") ? body.getAsJsonArray("transport") : null;
        if (transport != null && transport.size() > 0) {
            user.transport = string(transport.get(0).getAsJsonObject(), "transport_name");
        }
    }

    /** Ends the user's open trips named by the destinations (site, and token when given), or all. */
    private void end(String tid, List<JsonObject> destinations, String state) {
        for (Trip trip : TRIPS) {
            if (!trip.trackingId.equals(tid) || !trip.state.equals("open")) {
                continue;
            }
            boolean matches = destinations == null;
            if (destinations != null) {
                for (JsonObject destination : destinations) {
                    String token = string(destination, "site_name");
                    matches |= trip.siteCsin.equals(string(destination, "site_csin"))
                            && (token == null || token.equals(trip.token));
                }
            }
            if (matches) {
                trip.state = state;
            }
        }
    }

    private String acknowledge(Site site, String userTid, JsonObject body) {
        JsonArray readings = body.has("nearby_readings") ? body.getAsJsonArray("nearby_readings") : new JsonArray();
        boolean found = false;
        for (Trip trip : TRIPS) {
            if (!trip.trackingId.equals(userTid) || !trip.siteCsin.equals(site.csin) || !trip.state.equals("open")) {
                continue;
            }
            for (JsonElement element : readings) {
                JsonObject reading = element.getAsJsonObject();
                JsonObject ack = new JsonObject();
                ack.addProperty("id", Instant.now().toString());
                ack.addProperty("name", site.monitors.isEmpty() ? null : site.monitors.iterator().next());
                ack.addProperty("status_value", string(reading, "status"));
                ack.addProperty("message", string(reading, "message"));
                trip.acks.add(0, ack);
                trip.zoneGroup = string(reading, "zone_group_name");
            }
            found = true;
        }
        return found ? arrivals(site) : "!invalid_site";
    }

    /** TrackingInfo: the user's open trips by site, with the user's status at each. */
    private String trackingInfo(User user) {
        JsonObject info = new JsonObject();
        info.addProperty("tracking_identifier", user.trackingId);
        JsonArray destinations = new JsonArray();
        JsonArray items = new JsonArray();
        Map<String, JsonArray> tokensBySite = new LinkedHashMap<>();
        Map<String, Boolean> iAmHereBySite = new LinkedHashMap<>();
        for (Trip trip : TRIPS) {
            if (trip.trackingId.equals(user.trackingId) && trip.state.equals("open")) {
                tokensBySite.computeIfAbsent(trip.siteCsin, k -> new JsonArray()).add(tripJson(trip));
                iAmHereBySite.merge(trip.siteCsin, trip.iAmHere, Boolean::logicalOr);
            }
        }
        for (Map.Entry<String, JsonArray> entry : tokensBySite.entrySet()) {
            Site site = site(entry.getKey());
            JsonObject destination = new JsonObject();
            destination.addProperty("valid", true);
            destination.addProperty("site_csin", site.csin);
            if (site.latitude != null) {
                JsonObject geo = new JsonObject();
                geo.addProperty("latitude", site.latitude);
                geo.addProperty("longitude", site.longitude);
                destination.add("geo", geo);
            }
            destination.addProperty("inner_radius", 0);
            destination.add("beacon_ids", new JsonArray());
            destination.addProperty("i_am_here_permitted", true);
            destination.add("track_tokens", entry.getValue());
            destination.addProperty("status", "active");
            destination.addProperty("active_staff", !site.monitors.isEmpty());
            destinations.add(destination);
            Double metres = distance(user, site);
            boolean iAmHere = iAmHereBySite.get(site.csin);
            if (metres != null || iAmHere) {
                JsonObject item = new JsonObject();
                item.addProperty("site_csin", site.csin);
                item.addProperty("status", status(metres, iAmHere));
                item.addProperty("count", metres == null ? 0 : (int) Math.round(metres));
                JsonObject siteInfo = new JsonObject();
                siteInfo.addProperty("id", iAmHere ? "i_am_here" : site.csin);
                item.add("site", siteInfo);
                items.add(item);
            }
        }
        info.add("destinations", destinations);
        info.add("tracked_items", items);
        JsonObject settings = new JsonObject();
        settings.addProperty("mode", destinations.size() > 0 ? "continuous" : "significant");
        settings.addProperty("radius", 50);
        settings.addProperty("interval_seconds", 60);
        settings.addProperty("label", "default");
        info.add("settings", settings);
        return gson.toJson(info);
    }

    /** SiteArrivalInformation: every user with open trips to the site, and where each is. */
    private String arrivals(Site site) {
        JsonArray openTrips = new JsonArray();
        JsonArray arrivalSites = new JsonArray();
        Map<String, JsonArray> tripsByUser = new LinkedHashMap<>();
        Map<String, Trip> lastTripByUser = new LinkedHashMap<>();
        for (Trip trip : TRIPS) {
            if (trip.siteCsin.equals(site.csin) && trip.state.equals("open")) {
                tripsByUser.computeIfAbsent(trip.trackingId, k -> new JsonArray()).add(tripJson(trip));
                lastTripByUser.put(trip.trackingId, trip);
            }
        }
        for (Map.Entry<String, JsonArray> entry : tripsByUser.entrySet()) {
            User user = USERS.get(entry.getKey());
            Trip trip = lastTripByUser.get(entry.getKey());
            JsonObject open = new JsonObject();
            open.addProperty("tracking_identifier", user.trackingId);
            open.add("user_info", user.userInfo);
            open.add("trips", entry.getValue());
            openTrips.add(open);
            Double metres = distance(user, site);
            JsonObject record = new JsonObject();
            record.addProperty("id", user.trackingId);
            record.addProperty("status", status(metres, trip.iAmHere));
            record.addProperty("site_csin", site.csin);
            record.addProperty("count", metres == null ? 0 : (int) Math.round(metres));
            double speed = user.speed > 0 ? user.speed : ASSUMED_SPEED;
            record.addProperty("distance", metres == null ? 0 : (float) (metres / speed));
            if (user.latitude != null) {
                record.addProperty("latitude", user.latitude);
                record.addProperty("longitude", user.longitude);
            }
            JsonObject siteInfo = new JsonObject();
            siteInfo.addProperty("id", trip.iAmHere ? "i_am_here" : site.csin);
            record.add("site", siteInfo);
            JsonObject zones = new JsonObject();
            zones.addProperty("name", trip.zoneGroup);
            JsonArray acks = new JsonArray();
            trip.acks.forEach(acks::add);
            zones.add("zones", acks);
            record.add("zones", zones);
            record.addProperty("tracking_id", user.transport);
            record.addProperty("label", user.lastUpdate);
            arrivalSites.add(record);
        }
        JsonObject info = new JsonObject();
        info.add("open_trips", openTrips);
        info.add("arrival_sites", arrivalSites);
        return gson.toJson(info);
    }

    private static String status(Double metres, boolean iAmHere) {
        if (iAmHere || (metres != null && metres <= ARRIVED_METRES)) {
            return "arrived";
        }
        if (metres != null && metres <= APPROACHING_METRES) {
            return "approaching";
        }
        return "in_transit";
    }

    private static JsonObject tripJson(Trip trip) {
        JsonObject json = new JsonObject();
        json.addProperty("start_date", trip.startDate);
        json.addProperty("dest_id", trip.siteCsin);
        json.addProperty("track_token", trip.token);
        if (trip.pickupWindow != null) {
            json.add("pickup_window", trip.pickupWindow);
        }
        return json;
    }

    /** Metres from the user's last location to the site, or null if either is unknown. */
    private static Double distance(User user, Site site) {
        if (user == null || user.latitude == null || site.latitude == null) {
            return null;
        }
        double lat1 = Math.toRadians(user.latitude);
        double lat2 = Math.toRadians(site.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(site.longitude - user.longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static Site site(String csin) {
        return SITES.computeIfAbsent(csin, Site::new);
    }

    private static Trip findTrip(String trackingId, String siteCsin, String token) {
        for (Trip trip : TRIPS) {
            if (trip.trackingId.equals(trackingId) && trip.siteCsin.equals(siteCsin)
                    && (token == null || token.equals(trip.token))) {
                return trip;
            }
        }
        return null;
    }

    private static List<JsonObject> destinations(JsonObject body, String key) {
        List<JsonObject> result = new ArrayList<>();
        JsonObject holder = body.has(key) ? body.getAsJsonObject(key) : null;
        if (holder != null && holder.has("destinations") && holder.get("destinations").isJsonArray()) {
            holder.getAsJsonArray("destinations").forEach(d -> result.add(d.getAsJsonObject()));
        }
        return result;
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static void error(HttpExchange exchange, int status, String code) throws IOException {
        JsonObject details = new JsonObject();
        details.addProperty("error_message", code);
        JsonObject error = new JsonObject();
        error.addProperty("status", status);
        error.addProperty("message", code);
        error.add("details", details);
        StandInServer.json(exchange, status, error.toString());
    }
}
