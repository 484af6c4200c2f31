/*
 * Stand-in for Google's Directions API (GET /google/maps/api/directions/json?origin=lat,lng&
 * destination=lat,lng), which the arrival SDK's mock trip asks for a route. It answers one route,
 * one leg, one step: the straight line from origin to destination, cut into points about 100 m
 * apart (at most 50), as an encoded polyline.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

final class DirectionsHandler {
    private DirectionsHandler() {
    }

    static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = StandInServer.form(exchange.getRequestURI().getRawQuery());
        double[] from = point(query.get("origin"));
        double[] to = point(query.get("destination"));
        if (from == null || to == null) {
            StandInServer.json(exchange, 200, "{\"status\":\"INVALID_REQUEST\",\"routes\":[]}");
            return;
        }
        double metres = Math.hypot(to[0] - from[0], (to[1] - from[1]) * Math.cos(Math.toRadians(from[0]))) * 111320;
        int steps = (int) Math.max(1, Math.min(50, Math.ceil(metres / 100)));
        StringBuilder encoded = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (int i = 0; i <= steps; i++) {
            long lat = Math.round((from[0] + (to[0] - from[0]) * i / steps) * 1e5);
            long lng = Math.round((from[1] + (to[1] - from[1]) * i / steps) * 1e5);
            encode(lat - lastLat, encoded);
            encode(lng - lastLng, encoded);
            lastLat = lat;
            lastLng = lng;
        }
        String points = encoded.toString().replace("\\", "\\\\");
        StandInServer.json(exchange, 200, "{\"status\":\"OK\",\"routes\":[{\"legs\":[{\"steps\":[{\"polyline\":{\"points\":\""
                + points + "\"}}]}]}]}");
    }

    private static double[] point(String text) {
        try {
            String[] parts = text.split(",");
            return new double[] {Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Google's polyline encoding of one delta. */
    private static void encode(long value, StringBuilder out) {
        long v = value < 0 ? ~(value << 1) : value << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }
}
