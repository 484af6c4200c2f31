package com.elvetro.sdk;

import android.location.Location;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Builds the message {"loc": {...}, "type", "radius", "name"}. The last three keys are left out
 * when empty or zero.
 */
public class LocationJsonBuilder {
    /**
     * The timestamp marks when the JSON is built, not when the fix was taken. It is always in GMT,
     * so the zone suffix reads +0000. A new formatter is made on every call because
     * SimpleDateFormat is not thread-safe.
     */
    private static String currentTimestamp() {
        Date now = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        String nowAsISO = sdf.format(now);
        return nowAsISO;
    }

    /**
     * Builds a message wrapping a location JSON structure from an Android location.
     * @param location may be null, then the location part stays empty
     * @param type added only when not empty
     * @param radius added only when not zero
     * @param name added only when not empty
     * @return the message as JSON
     */
    public static String toLocationJson(Location location, String type, float radius, String name) {
        Map<String, Object> messageBody = new HashMap<>();
        // With a null location, "loc" is serialized as an empty object {}.
        if (location != null) {
            messageBody.put("lat", location.getLatitude());
            messageBody.put("lon", location.getLongitude());
            // -1 marks a value the Location does not carry. vAccuracy is always -1 because
            // Location's vertical accuracy is not read.
            messageBody.put("hAccuracy", location.hasAccuracy() ? location.getAccuracy() : -1.0f);
            messageBody.put("vAccuracy", -1);
            messageBody.put("course", location.hasBearing() ? location.getBearing() : -1.0f);
            messageBody.put("speed", location.hasSpeed() ? location.getSpeed() : -1.0f);
            messageBody.put("timestamp", currentTimestamp());
        }
        Map<String, Object> msg = wrapPayload(messageBody, type, radius, name);
        Gson gson = new Gson();
        return gson.toJson(msg);
    }

    /**
     * Builds a message wrapping a location JSON structure from a location report entry.
     * @param locationUpdate the reported location
     * @param type added only when not empty
     * @param radius added only when not zero
     * @param name added only when not empty
     * @return the message as JSON
     */
    public static String toLocationJson(LocationReport.Location locationUpdate, String type, float radius, String name) {
        // locationUpdate must not be null. Its values are copied as reported, with no -1
        // substitution.
        Map<String, Object> messageBody = new HashMap<>();
        messageBody.put("lat", locationUpdate.lat);
        messageBody.put("lon", locationUpdate.lng);
        messageBody.put("hAccuracy", locationUpdate.hAccuracy);
        messageBody.put("vAccuracy", locationUpdate.vAccuracy);
        messageBody.put("course"   , locationUpdate.course);
        messageBody.put("speed"    , locationUpdate.speed);
        messageBody.put("timestamp", currentTimestamp());
        Map<String, Object> msg = wrapPayload(messageBody, type, radius, name);
        Gson gson = new Gson();
        return gson.toJson(msg);
    }
    
    private static Map<String, Object> wrapPayload(Map<String, Object> location, String type, float radius, String name) {
        Map<String, Object> msg = new HashMap<>();
        msg.put("loc", location);
        if (type != null && !type.isEmpty()) {
            msg.put("type", type);
        }
        // Exactly 0 (and -0.0) is treated as absent, so a zero radius can never be sent.
        if (radius != 0) {
            msg.put("radius", radius);
        }
        if (name != null && !name.isEmpty()) {
            msg.put("name", name);
        }
        return msg;
    }
}
