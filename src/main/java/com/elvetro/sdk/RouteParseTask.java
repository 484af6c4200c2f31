/*
 * Background task that turns fetched route JSON into points and starts the mock-trip replay. The
 * JSON is decoded through Gson and RouteDecoder, then all routes are joined into one LatLng list.
 * stepCount is set to the last index, and a Timer starts a SimulationTimerTask at once, repeating
 * every 2000 ms.
 */
package com.elvetro.sdk;

import android.os.AsyncTask;

import com.elvetro.sdk.model.MockTripRoute;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.json.JSONObject;

final class RouteParseTask extends AsyncTask {
    final CSMockSimulator simulator;

    RouteParseTask(CSMockSimulator simulator) {
        this.simulator = simulator;
    }

    private static List<List<HashMap<String, Double>>> parseRoute(String... contents) {
        List<List<HashMap<String, Double>>> list = null;
        try {
            // Parsing into JSONObject first means an empty or malformed string, as from a failed
            // fetch, throws and parseRoute returns null.
            JSONObject jsonObject = new JSONObject(contents[0]);
            list = RouteDecoder.decodeRoute(new Gson().fromJson(jsonObject.toString(), MockTripRoute.class));
        } catch (Exception e) {
        }
        return list;
    }

    protected final Object doInBackground(Object[] params) {
        return parseRoute((String[]) params);
    }

    protected final void onPostExecute(Object result) {
        List<List<HashMap<String, Double>>> list = (List) result;
        // null means parsing failed; the method returns without starting a timer.
        if (list == null) {
            return;
        }
        List points = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            List legPoints = new ArrayList();
            List legMaps = list.get(i);
            for (int j = 0; j < legMaps.size(); j++) {
                HashMap hashMap = (HashMap) legMaps.get(j);
                legPoints.add(new LatLng(((Double) hashMap.get("lat")).doubleValue(), ((Double) hashMap.get("lng")).doubleValue()));
            }
            // Points from every route are concatenated into one list, so several routes are
            // replayed back to back.
            points.addAll(legPoints);
        }
        // Starting index for the backwards replay: 5 points give stepCount 4, and an empty list
        // gives 0.
        this.simulator.stepCount = points.size() > 0 ? points.size() - 1 : 0;
        this.simulator.timer = new Timer();
        this.simulator.timer.schedule(new SimulationTimerTask(this, points), 0, 2000);
    }
}
