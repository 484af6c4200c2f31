/*
 * Stand-in server: Google's web services the app calls (see StandInServer), one branch per
 * service on the path: /google/maps/api/geocode/json (city search of the store locator, answered
 * from a small gazetteer of places); /google/maps/api/directions/json (the arrival SDK's mock
 * trip route, DirectionsHandler). Other branches are added by their parts.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class GoogleHandler implements HttpHandler {

    /** Place name -> {latitude, longitude}. */
    private static final Map<String, double[]> PLACES = new LinkedHashMap<>();

    static {
        PLACES.put("new york", new double[]{40.7128, -74.0060});
        PLACES.put("brooklyn", new double[]{40.6782, -73.9442});
        PLACES.put("jersey city", new double[]{40.7178, -74.0431});
        PLACES.put("boston", new double[]{42.3601, -71.0589});
        PLACES.put("chicago", new double[]{41.8781, -87.6298});
        PLACES.put("los angeles", new double[]{34.0522, -118.2437});
        PLACES.put("miami", new double[]{25.7617, -80.1918});
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/google/maps/api/directions/")) {
            DirectionsHandler.handle(exchange);
            return;
        }
        try {
            if (path.startsWith("/google/maps/api/geocode/")) {
                StandInServer.json(exchange, 200, geocode(StandInServer.form(exchange.getRequestURI().getRawQuery())).toString());
                return;
            }
        } catch (JSONException e) {
            StandInServer.json(exchange, 500, "{\"status\":\"UNKNOWN_ERROR\"}");
            return;
        }
        StandInServer.notFound(exchange);
    }

    private static JSONObject geocode(Map<String, String> query) throws JSONException {
        if (query.get("key") == null || query.get("key").isEmpty()) {
            return new JSONObject().put("status", "REQUEST_DENIED").put("results", new JSONArray());
        }
        String address = query.get("address") == null ? "" : query.get("address").trim().toLowerCase(Locale.US);
        JSONArray results = new JSONArray();
        for (Map.Entry<String, double[]> place : PLACES.entrySet()) {
            // Only the seven places listed above are ever found, matched by prefix in either
            // direction, whereas Google's geocoder resolves any address.
            if (!address.isEmpty() && (place.getKey().startsWith(address) || address.startsWith(place.getKey()))) {
                // A result here holds only the lowercase place key as formatted_address plus the
                // location, whereas Google also returns address components, place ids and types.
                results.put(new JSONObject().put("formatted_address", place.getKey())
                        .put("geometry", new JSONObject().put("location", new JSONObject()
                                .put("lat", place.getValue()[0]).put("lng", place.getValue()[1]))));
            }
        }
        return new JSONObject().put("status", results.length() == 0 ? "ZERO_RESULTS" : "OK").put("results", results);
    }
}
