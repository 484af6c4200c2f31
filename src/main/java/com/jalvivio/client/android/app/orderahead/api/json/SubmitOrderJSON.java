/*
 * Converts an order-submission response into a SubmitOrder. The key set is chosen by the provider
 * held in the shared ApiProvider singleton, not by a parameter, so that provider must be set
 * before the call. The OPENDINING branch reads snake_case totals and timestamps plus a tax list.
 * Any other provider reads a different set of total and time keys and a delivery mode. Both
 * branches parse products through BasketProductJSON and copy the optional delivery address field
 * by field.
 */
package com.jalvivio.client.android.app.orderahead.api.json;

import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiProvider;
import com.jalvivio.client.android.app.orderahead.api.model.BasketProduct;
import com.jalvivio.client.android.app.orderahead.api.model.SubmitOrder;
import com.jalvivio.client.android.app.orderahead.api.model.Tax;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubmitOrderJSON {

    public static SubmitOrder fromJSON(JSONObject json) {
        SubmitOrder submitOrder = new SubmitOrder();
        // The comparison is by reference against the enum constant, so only the exact OPENDINING
        // provider takes this branch.
        if (ApiProvider.getInstance().getApiCurrentProvider() == ApiProvider.Provider.OPENDINING) {
            // time is read as an int and then turned into text, so a missing value gives "0"
            // rather than "".
            submitOrder.setTime(String.valueOf(json.optInt("time")));
            submitOrder.setDelivery_fee(json.optInt("delivery_fee"));
            submitOrder.setOrder_date(json.optString("order_date"));
            submitOrder.setEta(json.optString("eta"));
            submitOrder.setShort_id(json.optInt("short_id"));
            submitOrder.setU(json.optString("u"));
            submitOrder.setCustomer_name(json.optString("customer_name"));
            submitOrder.setCustomer_phone(json.optString("customer_phone"));
            submitOrder.setDue_timestamp(json.optInt("due_timestamp"));
            submitOrder.setApp_id(json.optInt("app_id"));
            submitOrder.setSubmit_now(json.optBoolean("submit_now"));
            submitOrder.setAsap_lead_time(json.optInt("asap_lead_time"));
            submitOrder.setCurrency(json.optString("currency"));
            submitOrder.setCreation_timestamp(json.optInt("creation_timestamp"));
            submitOrder.setSubmit_timestamp(json.optInt("submit_timestamp"));
            submitOrder.setDonation(json.optInt("donation"));
            submitOrder.setId(json.optString("id"));
            submitOrder.setStatus(json.optString("status"));
            // In this branch the totals come from subtotal, tax and total_amount, and are stored
            // as text, e.g. 12.5 is stored as "12.5".
            submitOrder.setSubTotal(json.optString("subtotal"));
            submitOrder.setSalesTax(json.optString("tax"));
            submitOrder.setTotal(json.optString("total_amount"));
            submitOrder.setOrderRef(json.optString("orderref"));
            submitOrder.setTimePlaced(json.optString("submit_time"));
            submitOrder.setReadyTime(json.optString("readytime"));
            submitOrder.setVendorNmae(json.optString("vendorname"));
            submitOrder.setVendorEtxRef(json.optString("vendorextref"));
            submitOrder.setOrderType(json.optString("type"));
            submitOrder.setCustomerHandOffCharge(json.optLong("customerhandoffcharge"));
            submitOrder.setOloId(json.optLong("oloid"));
            submitOrder.setVendorId(json.optLong("vendorid"));
            submitOrder.setEditable(json.optBoolean("iseditable"));
            // discount is read through optInt first, so a fractional 3.75 is stored as "3". The
            // other branch keeps the raw string "3.75".
            submitOrder.setDiscount(String.valueOf(json.optInt("discount")));

            // products is optional, and the order always receives a list, which is empty when the
            // array is absent.
            JSONArray array = json.optJSONArray("products");
            List<BasketProduct> listProduct = new ArrayList<>();
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    listProduct.add(BasketProductJSON.fromJSON(array.optJSONObject(i)));
                }
            }
            submitOrder.setProducts(listProduct);

            // Taxes come from active_taxes and are built only in this branch. Each element is
            // handed to TaxJSON.fromJSON in order.
            array = json.optJSONArray("active_taxes");
            List<Tax> listTax = new ArrayList<>();
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    listTax.add(TaxJSON.fromJSON(array.optJSONObject(i)));
                }
            }
            submitOrder.setTaxes(listTax);


            JSONObject object = json.optJSONObject("deliveryaddress");
            // isNull covers both a missing key and JSON null. A non-null deliveryaddress must be
            // an object; otherwise object is null and the first optString call throws.
            if (!json.isNull("deliveryaddress")) {
                submitOrder.setDeliveryBuilding(object.optString("building"));
                submitOrder.setDeliveryCity(object.optString("city"));
                submitOrder.setDeliveryId(object.optString("id"));
                submitOrder.setDeliveryPhonenumber(object.optString("phonenumber"));
                submitOrder.setDeliverySpecialinstructions(object.optString("specialinstructions"));
                submitOrder.setDeliveryStreetaddress(object.optString("streetaddress"));
                submitOrder.setDeliveryZipcode(object.optString("zipcode"));
            }

        } else {

            // Every provider other than OPENDINING uses these keys: salestax, total and
            // timeplaced, plus deliverymode, which only this branch sets. Taxes are never set
            // here.
            submitOrder.setId(json.optString("id"));
            submitOrder.setStatus(json.optString("status"));
            submitOrder.setSubTotal(json.optString("subtotal"));
            submitOrder.setSalesTax(json.optString("salestax"));
            submitOrder.setTotal(json.optString("total"));
            submitOrder.setOrderRef(json.optString("orderref"));
            submitOrder.setTimePlaced(json.optString("timeplaced"));
            submitOrder.setReadyTime(json.optString("readytime"));
            submitOrder.setVendorNmae(json.optString("vendorname"));
            submitOrder.setVendorEtxRef(json.optString("vendorextref"));
            submitOrder.setDeliveryMode(json.optString("deliverymode"));
            submitOrder.setCustomerHandOffCharge(json.optLong("customerhandoffcharge"));
            submitOrder.setOloId(json.optLong("oloid"));
            submitOrder.setVendorId(json.optLong("vendorid"));
            submitOrder.setEditable(json.optBoolean("iseditable"));
            // discount is kept as the raw string from the payload, unlike the int conversion in
            // the OPENDINING branch.
            submitOrder.setDiscount(json.optString("discount"));

            JSONArray array = json.optJSONArray("products");
            List<BasketProduct> listProduct = new ArrayList<>();
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    listProduct.add(BasketProductJSON.fromJSON(array.optJSONObject(i)));
                }
            }
            submitOrder.setProducts(listProduct);

            JSONObject object = json.optJSONObject("deliveryaddress");
            // Same guard and same address mapping as the OPENDINING branch: a non-null
            // deliveryaddress must be an object.
            if (!json.isNull("deliveryaddress")) {
                submitOrder.setDeliveryBuilding(object.optString("building"));
                submitOrder.setDeliveryCity(object.optString("city"));
                submitOrder.setDeliveryId(object.optString("id"));
                submitOrder.setDeliveryPhonenumber(object.optString("phonenumber"));
                submitOrder.setDeliverySpecialinstructions(object.optString("specialinstructions"));
                submitOrder.setDeliveryStreetaddress(object.optString("streetaddress"));
                submitOrder.setDeliveryZipcode(object.optString("zipcode"));
            }
        }
        return submitOrder;
    }
}
