/*
 * Parses the recent-orders answer by handing each element of the orders array to OrderDetailsJSON,
 * keeping array order.
 */
package com.jalvivio.client.android.app.orderahead.json;

import com.jalvivio.client.android.app.orderahead.api.model.OrderDetails;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's recent orders {orders:[order]}, newest first as the server sends them.
 */
public class RecentOrderJSON {

    public static List<OrderDetails> fromJSON(JSONObject json) {
        List<OrderDetails> orders = new ArrayList<>();
        JSONArray array = json.optJSONArray("orders");
        // A missing orders key ends the loop at once, so the result is an empty list rather than
        // null.
        for (int i = 0; array != null && i < array.length(); i++) {
            orders.add(OrderDetailsJSON.fromJSON(array.optJSONObject(i)));
        }
        return orders;
    }
}
