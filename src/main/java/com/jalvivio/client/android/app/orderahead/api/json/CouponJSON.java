package com.jalvivio.client.android.app.orderahead.api.json;

import com.jalvivio.client.android.app.orderahead.api.model.Coupon;

import org.json.JSONObject;

public class CouponJSON {
    public static Coupon fromJSON(JSONObject json) {
        Coupon coupon = new Coupon();
        coupon.setCode(json.optString("code"));
        coupon.setName(json.optString("name"));
        coupon.setRestaurant(json.optString("restaurant"));
        coupon.setActive(json.optBoolean("active"));
        coupon.setAutoApply(json.optBoolean("auto_apply"));
        // optDouble gives NaN when "percent" is absent.
        coupon.setPercent(json.optDouble("percent"));
        // The JSON "type" field holds the order type.
        coupon.setOrderType(json.optString("type"));
        coupon.setId(json.optString("id"));
        // The discount is read through optDouble, which accepts both numeric and string-encoded values
        // and gives 0 when "discount" is absent or null.
        coupon.setDiscount(json.optDouble("discount", 0));
        return coupon;
    }
}
