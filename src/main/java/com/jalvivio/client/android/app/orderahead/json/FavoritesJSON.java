package com.jalvivio.client.android.app.orderahead.json;

import com.jalvivio.client.android.app.orderahead.api.model.Favorites;

import org.json.JSONObject;

/**
 * One saved favourite order {id, name, vendorid, vendorname, disabled, online}, or one favourite
 * location {vendorid, ...}.
 */
public class FavoritesJSON {

    public static Favorites fromJSON(JSONObject json) {
        Favorites favorites = new Favorites();
        favorites.setId(json.optLong("id"));
        favorites.setName(json.optString("name"));
        favorites.setVendorId(json.optLong("vendorid"));
        favorites.setVendorName(json.optString("vendorname"));
        favorites.setDisabled(json.optBoolean("disabled"));
        favorites.setOnline(json.optBoolean("online"));
        return favorites;
    }
}
