/*
 * Builds one OrderDetails from a placed-order object. It copies the scalar fields, flattens the
 * nested delivery address into the order's delivery fields, and fills the product, tax and
 * discount lists. Line items and taxes are handed to the shared BasketProductJSON and TaxJSON
 * parsers, while discounts are read inline.
 */
package com.jalvivio.client.android.app.orderahead.json;

import com.jalvivio.client.android.app.orderahead.api.json.BasketProductJSON;
import com.jalvivio.client.android.app.orderahead.api.json.TaxJSON;
import com.jalvivio.client.android.app.orderahead.api.model.BasketProduct;
import com.jalvivio.client.android.app.orderahead.api.model.Discount;
import com.jalvivio.client.android.app.orderahead.api.model.OrderDetails;
import com.jalvivio.client.android.app.orderahead.api.model.Tax;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One placed order: {id, oloid, orderref, status, vendorid, vendorname, vendorextref, timeplaced,
 * readytime, timemode, mode, subtotal, salestax, taxes, tip, discount, discounts, total,
 * customerhandoffcharge, deliverymode, deliveryaddress, iseditable, hasolopass, products}.
 */
public class OrderDetailsJSON {

    public static OrderDetails fromJSON(JSONObject json) {
        OrderDetails order = new OrderDetails();
        // Every scalar except the two flags is kept as a string. optString gives an empty string
        // for a missing key and the text form of a number, so a subtotal of 12.5 becomes "12.5".
        order.setId(json.optString("id"));
        order.setOloId(json.optString("oloid"));
        order.setOrderRef(json.optString("orderref"));
        order.setStatus(json.optString("status"));
        order.setVendorId(json.optString("vendorid"));
        order.setVendorName(json.optString("vendorname"));
        order.setVendorExtRef(json.optString("vendorextref"));
        order.setTimePlaced(json.optString("timeplaced"));
        order.setReadyTime(json.optString("readytime"));
        order.setTimeMode(json.optString("timemode"));
        order.setMode(json.optString("mode"));
        order.setSubTotal(json.optString("subtotal"));
        order.setSalesTax(json.optString("salestax"));
        order.setDiscount(json.optString("discount"));
        order.setTotal(json.optString("total"));
        order.setCustomerHandOffCharge(json.optString("customerhandoffcharge"));
        order.setDeliveryMode(json.optString("deliverymode"));
        // Absent flags read as false, so an order without iseditable is treated as not editable.
        order.setEditable(json.optBoolean("iseditable"));
        order.setHasOloPass(json.optBoolean("hasolopass"));

        // Without a deliveryaddress object the delivery setters are never called, and those fields
        // keep whatever a new OrderDetails starts with.
        JSONObject address = json.optJSONObject("deliveryaddress");
        if (address != null) {
            order.setDeliveryId(address.optString("id"));
            order.setDeliveryBuilding(address.optString("building"));
            order.setDeliveryStreetaddress(address.optString("streetaddress"));
            order.setDeliveryCity(address.optString("city"));
            order.setDeliveryZipcode(address.optString("zipcode"));
            order.setDeliveryPhonenumber(address.optString("phonenumber"));
            order.setDeliverySpecialinstructions(address.optString("specialinstructions"));
        }

        List<BasketProduct> products = new ArrayList<>();
        JSONArray array = json.optJSONArray("products");
        // The null check in the loop condition makes a missing array yield an empty list, so
        // products, taxes and discounts are set to non-null lists even when the keys are absent.
        for (int i = 0; array != null && i < array.length(); i++) {
            products.add(BasketProductJSON.fromJSON(array.optJSONObject(i)));
        }
        order.setProducts(products);

        List<Tax> taxes = new ArrayList<>();
        // The same array variable is reused for each list and is reassigned before every loop.
        array = json.optJSONArray("taxes");
        for (int i = 0; array != null && i < array.length(); i++) {
            taxes.add(TaxJSON.fromJSON(array.optJSONObject(i)));
        }
        order.setTaxes(taxes);

        List<Discount> discounts = new ArrayList<>();
        array = json.optJSONArray("discounts");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject discountJSON = array.optJSONObject(i);
            Discount discount = new Discount();
            discount.setDescription(discountJSON.optString("description"));
            // A missing or non-numeric amount becomes 0 through the explicit fallback, so a
            // discount {description:"Promo"} is stored with amount 0.0.
            discount.setAmount(discountJSON.optDouble("amount", 0));
            discounts.add(discount);
        }
        order.setDiscounts(discounts);
        return order;
    }
}
