package com.jalvivio.client.android.app.orderahead.api.json;

import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiProvider;
import com.jalvivio.client.android.app.orderahead.api.model.OrderServiceType;
import com.jalvivio.client.android.app.orderahead.api.model.Restaurant;
import com.jalvivio.client.android.app.orderahead.api.model.ServiceChannel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The order service types a store offers, from the store answers kept per provider (slot 0 the
 * OlO restaurant, slot 1 the Monkey Media {restaurants:[store]}; each tagged apiProviderType).
 * An OlO restaurant is one "Takeout" type (the name RestaurantJSON caches it under); a Monkey
 * Media store gives one type per service channel, named after it.
 */
public class OrderServiceSelectionJSON {

    public static List<OrderServiceType> fromType(JSONArray storeResponse) {
        List<OrderServiceType> types = new ArrayList<>();
        for (int i = 0; i < storeResponse.length(); i++) {
            JSONObject json = storeResponse.optJSONObject(i);
            if (json == null) {
                continue;
            }
            String provider = json.optString("apiProviderType");
            if (provider.equalsIgnoreCase(ApiProvider.Provider.MM + "")) {
                JSONArray stores = json.optJSONArray("restaurants");
                for (int j = 0; stores != null && j < stores.length(); j++) {
                    Restaurant restaurant = RestaurantJSON.fromJSON(provider, stores.optJSONObject(j));
                    for (ServiceChannel channel : restaurant.getServiceChannelList()) {
                        types.add(type(channel.getServiceChannelName(), provider, restaurant, channel));
                    }
                }
            } else {
                // The OlO slot holds the by-reference lookup's answer, {restaurants:[restaurant]};
                // an empty list (no ordering restaurant for the store) gives no type.
                JSONArray restaurants = json.optJSONArray("restaurants");
                JSONObject restaurant = restaurants == null ? json : restaurants.optJSONObject(0);
                if (restaurant != null) {
                    types.add(type("Takeout", provider, RestaurantJSON.fromJSON(provider, restaurant), null));
                }
            }
        }
        return types;
    }

    private static OrderServiceType type(String name, String provider, Restaurant restaurant, ServiceChannel channel) {
        OrderServiceType type = new OrderServiceType();
        type.setOrderServiceType(name);
        type.setApiProvider(provider);
        type.setRestaurant(restaurant);
        type.setServiceChannel(channel);
        return type;
    }
}
