/*
 * Parses the restaurants-list answer into Restaurant models, passing each element to
 * RestaurantJSON together with the name of the current provider.
 */
package com.jalvivio.client.android.app.orderahead.api.json;

import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiProvider;
import com.jalvivio.client.android.app.orderahead.api.model.Restaurant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The restaurants list answer {restaurants:[...]}, parsed for the current provider.
 */
public class RestaurantsJSON {

    /**
     * Unlike the other parsers, this uses the throwing getters. A missing "restaurants" key or an
     * element that is not an object throws JSONException instead of being skipped.
     */
    public static List<Restaurant> fromJSON(JSONObject json) throws JSONException {
        List<Restaurant> restaurants = new ArrayList<>();
        JSONArray array = json.getJSONArray("restaurants");
        for (int i = 0; i < array.length(); i++) {
            restaurants.add(RestaurantJSON.fromJSON(ApiProvider.getApiCurrentProvider() + "", array.getJSONObject(i)));
        }
        return restaurants;
    }
}
