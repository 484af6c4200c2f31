/*
 * Builds a CreateBasket from a basket JSON object, reading a different key set depending on which
 * API provider ApiProvider reports as current. The MM branch reads camel-case order keys and an
 * items array. The OPENDINING branch reads snake-case keys, taxes, coupons, items, custom fields
 * and a delivery address. Every other provider falls to a branch that reads lowercase keys,
 * products, taxes, rewards and custom fields. Array elements are handed one by one to
 * BasketProductJSON, TaxJSON, CouponJSON, RewardItemJSON or customFieldsFromJSON, and missing keys
 * do not fail because the org.json opt getters give empty strings, zeros or false instead.
 */
package com.jalvivio.client.android.app.orderahead.api.json;

import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiProvider;
import com.jalvivio.client.android.app.orderahead.api.model.BasketProduct;
import com.jalvivio.client.android.app.orderahead.api.model.Coupon;
import com.jalvivio.client.android.app.orderahead.api.model.CreateBasket;
import com.jalvivio.client.android.app.orderahead.api.model.CustomField;
import com.jalvivio.client.android.app.orderahead.api.model.RewardItem;
import com.jalvivio.client.android.app.orderahead.api.model.Tax;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreateBasketJSON {
    /**
     * Maps JSON object to CustomField
     *
     * @param obj of type JSONObject
     * @return CustomField
     */
    public static CustomField customFieldsFromJSON(JSONObject obj) {
        // Missing keys give the org.json defaults: id 0, required false, and empty strings for
        // label, scope, validation regex and value.
        CustomField customField = new CustomField();
        customField.setId(obj.optLong("id"));
        customField.setRequired(obj.optBoolean("isrequired"));
        customField.setLabel(obj.optString("label"));
        customField.setScope(obj.optString("scope"));
        customField.setValidationRegex(obj.optString("validationregex"));
        customField.setValue(obj.optString("value"));

        return customField;
    }

    /**
     * Returns a new CreateBasket on every call. The provider is read at call time, so the same
     * JSON maps differently if the current provider changes. Each branch reads only its own keys,
     * and fields that branch never sets keep whatever a new CreateBasket holds.
     */
    public static CreateBasket fromJSON(JSONObject object) {
        final CreateBasket cart = new CreateBasket();
        if (ApiProvider.getInstance().getApiCurrentProvider() == ApiProvider.Provider.MM) {
            cart.setId(object.optString("orderId"));
            cart.setNumberOfGuests(object.optString("numberOfGuests"));
            cart.setDiscount(object.optString("discountAmount"));
            // optInt gives 0 when billingId or customerId is missing.
            cart.setBillingId(object.optInt("billingId"));
            cart.setCustomerId(object.optInt("customerId"));
            // The MM storeId key fills the vendor id, which the fallback branch fills from
            // vendorid.
            cart.setVendorId(object.optString("storeId"));
            cart.setTip(object.optString("gratuity"));
            // The MM deliveryFee key fills the same hand-off charge field that the other branches
            // fill from delivery_fee or customerhandoffcharge.
            cart.setCustomerHandOffCharge(object.optString("deliveryFee"));
            cart.setDiscountType(object.optInt("discountType"));
            cart.setDiscountRate(object.optInt("discountRate"));
            cart.setDiscountCode(object.optString("discountCode"));
            // distributionType fills the delivery mode, which the fallback branch reads from
            // deliverymode.
            cart.setDeliveryMode(object.optString("distributionType"));
            cart.setDeliveryCompany(object.optString("deliveryCompany"));
            cart.setDeliveryId(object.optString("0"));
            cart.setDeliveryBuilding(object.optString(""));
            cart.setDeliveryStreetaddress(object.optString("addressLine1"));
            cart.setAddressLine2(object.optString("addressLine2"));
            cart.setDeliveryCity(object.optString("addressCity"));
            cart.setDeliveryPhonenumber(object.optString("contactPhone"));
            cart.setDeliverySpecialinstructions(object.optString(""));
            cart.setDeliveryZipcode(object.optString("addressZipcode"));
            cart.setAddressState(object.optString("addressState"));
            cart.setNote(object.optString("note"));
            cart.setContactName(object.optString("contactName"));
            cart.setPaymentType(object.optInt("paymentType"));
            cart.setAutofireTime(object.optInt("autofireTime"));
            // The fallback of 0 makes a missing or non-numeric coordinate 0.0 rather than the NaN
            // that optDouble gives without a fallback.
            cart.setLatitude(object.optDouble("latitude", 0));
            cart.setLongitude(object.optDouble("longitude", 0));
            cart.setServiceChannelId(object.optInt("serviceChannelId"));
            // fulfillmentDateTime fills the time wanted, which the fallback branch reads from
            // timewanted.
            cart.setTimeWanted(object.optString("fulfillmentDateTime"));
            cart.setEventDateTimeEnd(object.optString("eventDateTimeEnd"));
            cart.setCreatedDateTime(object.optString("createdDateTime"));
            cart.setCouponDiscount(object.optString("couponDiscount"));
            cart.setSubTotal(object.optString("subTotal"));
            // Read with optInt, so a fractional total discount is truncated, for example 4.75
            // becomes 4, and a missing one is 0.
            cart.setTotalDiscount(object.optInt("totalDiscount"));
            cart.setSalesTax(object.optString("tax"));
            cart.setTotal(object.optString("total"));
            cart.setEmailAddress(object.optString("emailAddress"));
            cart.setIsGuestOrder(object.optBoolean("isGuestOrder"));
            cart.setOrderPaid(object.optBoolean("orderPaid"));
            cart.setOrderLocked(object.optBoolean("orderLocked"));
            cart.setOrderStatus(object.optInt("orderStatus"));
            cart.setPosOrderId(object.optString("posOrderId"));
            cart.setAdminId(object.optInt("adminId"));
            cart.setOrderDeleted(object.optBoolean("orderDeleted"));
            cart.setPoNumber(object.optString("poNumber"));
            JSONArray jsonArray = null;
            jsonArray = object.optJSONArray("items");
            // An absent items array yields an empty list rather than null, so the products setter
            // always receives a list.
            List<BasketProduct> listObjects = new ArrayList<BasketProduct>();
            if(jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    listObjects.add(BasketProductJSON.fromJSON(jsonArray.optJSONObject(i)));
                }
            }
            cart.setProducts(listObjects);
            return cart;
        }else if (ApiProvider.getInstance().getApiCurrentProvider() == ApiProvider.Provider.OPENDINING) {
            cart.setName(object.optString("name"));
            cart.setResturantId(object.optString("restaurant"));
            cart.setCreatedDateTime(object.optString("creation_time"));
            cart.setStatus(object.optString("status"));
            cart.setPaid(object.optInt("paid"));
            cart.setS(object.optInt("s"));
            cart.setOrderType(object.optString("type"));
            cart.setSubmit_url(object.optString("submit_url"));
            cart.setFee(object.optString("fee"));
            cart.setSalesTax(object.optString("tax"));
            // This value is overwritten later in this branch by the discount key, which gives an
            // empty string when missing, so this read never decides the final discount.
            cart.setDiscount(object.optString("discountAmount"));
            cart.setTotal(String.valueOf(object.optString("total_amount")));

            JSONArray jsonArray = object.optJSONArray("active_taxes");
            List<Tax> listObjects = new ArrayList<Tax>();
            if(jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    listObjects.add(TaxJSON.fromJSON(jsonArray.optJSONObject(i)));
                }
            }
            cart.setTaxes(listObjects);
            // optInt truncates a fractional fee and gives 0 when the key is missing, so 3.5 is
            // stored as "3" and a missing fee as "0".
            cart.setCustomerHandOffCharge(String.valueOf(object.optInt("delivery_fee")));
            cart.setShort_id(object.optInt("short_id"));
            // The tip goes through the same int conversion, so a missing tip is stored as "0".
            cart.setTip(String.valueOf(object.optInt("tip")));
            cart.setApp_id(object.optString("app_id"));
            cart.setId(object.optString("id"));
            cart.setAsap_lead_time(object.optInt("asap_lead_time"));
            cart.setAsapSubmitDatetimeIso(object.optString("asap_submit_datetime_iso"));
            cart.setCurrency(object.optString("currency"));
            cart.setCreation_timestamp(object.optInt("creation_timestamp"));
            cart.setDonation(object.optInt("donation"));
            // JSONUtil.optString trims and returns null for a missing or blank value, so those
            // cases store "now", while " later " would be stored as "later".
            cart.setOrderingFor((JSONUtil.optString(object, "ordering_for") != null ? JSONUtil.optString(object, "ordering_for") : "now"));
            cart.setEta(object.optString("eta"));
            cart.setOrderDate(object.optString("order_date"));
            cart.setSubmitTime(object.optString("submit_time"));
            cart.setSubmitTimeStamp(object.optInt("submit_timestamp"));
            // The numeric time value is stored as text, so a missing key is stored as "0".
            cart.setTimeMode(String.valueOf(object.optInt("time")));
            cart.setU(object.optString("u"));
            cart.setRefunded(object.optBoolean("refunded"));
            cart.setSubmitNow(object.optBoolean("submit_now"));
            // optDouble without a fallback gives NaN for a missing or non-numeric subtotal, which
            // String.valueOf turns into "NaN"; 12.5 becomes "12.5".
            cart.setSubTotal(String.valueOf(object.optDouble("subtotal")));

            // Coupons are kept in array order; a missing active_coupons array sets an empty list.
            jsonArray = object.optJSONArray("active_coupons");
            List<Coupon> coupuns = new ArrayList<Coupon>();
            if(jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    coupuns.add(CouponJSON.fromJSON(jsonArray.optJSONObject(i)));
                }
            }
            cart.setCoupons(coupuns);

            jsonArray = object.optJSONArray("items");
            List<BasketProduct> listObjects2 = new ArrayList<BasketProduct>();
            if(jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    listObjects2.add(BasketProductJSON.fromJSON(jsonArray.optJSONObject(i)));
                }
            }
            cart.setProducts(listObjects2);
            cart.setContactNumber(object.optString("contactnumber"));
            cart.setCouponDiscount(object.optString("coupondiscount"));

            JSONArray jsonArray_customFields = null;
            jsonArray_customFields = object.optJSONArray("customfields");
            List<CustomField> listObjects_customFields = new ArrayList<CustomField>();
            // The length check only skips the loop, so a missing array and an empty array both set
            // an empty list.
            if (jsonArray_customFields != null && jsonArray_customFields.length() > 0) {
                for (int i = 0; i < jsonArray_customFields.length(); i++) {
                    listObjects_customFields.add(customFieldsFromJSON(jsonArray_customFields.optJSONObject(i)));
                }
            }
            cart.setCustomFields(listObjects_customFields);

            JSONObject address = object.optJSONObject("deliveryaddress");
            // isNull is true both for a missing key and for an explicit JSON null, so the address
            // fields are copied only when deliveryaddress has a value; otherwise they keep what a
            // new CreateBasket holds.
            if (!object.isNull("deliveryaddress")) {
                  cart.setDeliveryBuilding(address.optString("building"));
                  cart.setDeliveryCity(address.optString("city"));
                  cart.setDeliveryId(address.optString("id"));
                  cart.setDeliveryPhonenumber(address.optString("phonenumber"));
                  cart.setDeliverySpecialinstructions(address.optString("specialinstructions"));
                  cart.setDeliveryStreetaddress(address.optString("streetaddress"));
                  cart.setDeliveryZipcode(address.optString("zipcode"));
            }
         cart.setDiscount(object.optString("discount"));

            ArrayList<String> listObjects_discounts = new ArrayList<String>();
            JSONArray jsonArray_discounts = object.optJSONArray("discounts");
            if (jsonArray_discounts != null && jsonArray_discounts.length() > 0) {
                // discount entries are not mapped; the list stays empty
                for (int i = 0; i < jsonArray_discounts.length(); i++) {
                }
            }
            cart.setDiscounts(listObjects_discounts);

            cart.setEarliestReadyTime(object.optString("earliestreadytime"));
            cart.setId(object.optString("id"));
            cart.setIsUpSellEnabled(object.optBoolean("isupsellenabled"));
            cart.setLeadTimeEstimateMinutes(object.optString("leadtimeestimateminutes"));
            cart.setMode(object.optString("mode"));

            return cart;
        } else {
            // Fallback branch for any provider other than MM and OPENDINING.
            cart.setAllowsTip(object.optBoolean("allowstip"));

            JSONArray jsonArray2 = object.optJSONArray("appliedrewards");
            List<RewardItem> listObjects2 = new ArrayList<RewardItem>();
            // As with custom fields, a missing or empty appliedrewards array leaves an empty
            // reward list.
            if(jsonArray2 != null && jsonArray2.length() > 0) {
                for (int i = 0; i < jsonArray2.length(); i++) {
                    listObjects2.add(RewardItemJSON.fromJSON(jsonArray2.optJSONObject(i)));
                }
            }
            cart.setAppliedRewards(listObjects2);
            cart.setContactNumber(object.optString("contactnumber"));
            cart.setCouponDiscount(object.optString("coupondiscount"));
            cart.setCustomerHandOffCharge(object.optString("customerhandoffcharge"));

            JSONArray jsonArray_customFields = null;
            jsonArray_customFields = object.optJSONArray("customfields");
            List<CustomField> listObjects_customFields = new ArrayList<CustomField>();
            if (jsonArray_customFields != null && jsonArray_customFields.length() > 0) {
                for (int i = 0; i < jsonArray_customFields.length(); i++) {
                    listObjects_customFields.add(customFieldsFromJSON(jsonArray_customFields.optJSONObject(i)));
                }
            }
            cart.setCustomFields(listObjects_customFields);

            JSONObject address = object.optJSONObject("deliveryaddress");
            if (!object.isNull("deliveryaddress")) {
                cart.setDeliveryBuilding(address.optString("building"));
                cart.setDeliveryCity(address.optString("city"));
                cart.setDeliveryId(address.optString("id"));
                cart.setDeliveryPhonenumber(address.optString("phonenumber"));
                cart.setDeliverySpecialinstructions(address.optString("specialinstructions"));
                cart.setDeliveryStreetaddress(address.optString("streetaddress"));
                cart.setDeliveryZipcode(address.optString("zipcode"));
            }
         cart.setDeliveryMode(object.optString("deliverymode"));
            cart.setDiscount(object.optString("discount"));

            ArrayList<String> listObjects_discounts = new ArrayList<String>();
            JSONArray jsonArray_discounts = object.optJSONArray("discounts");
            if (jsonArray_discounts != null && jsonArray_discounts.length() > 0) {
                // discount entries are not mapped; the list stays empty
                for (int i = 0; i < jsonArray_discounts.length(); i++) {
                }
            }
            cart.setDiscounts(listObjects_discounts);

            cart.setEarliestReadyTime(object.optString("earliestreadytime"));
            cart.setId(object.optString("id"));
            cart.setIsUpSellEnabled(object.optBoolean("isupsellenabled"));
            cart.setLeadTimeEstimateMinutes(object.optString("leadtimeestimateminutes"));
            cart.setMode(object.optString("mode"));

            // This branch reads its line items from products rather than items.
            JSONArray jsonArray = object.optJSONArray("products");
            List<BasketProduct> listObjects = new ArrayList<BasketProduct>();
            if(jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    listObjects.add(BasketProductJSON.fromJSON(jsonArray.optJSONObject(i)));
                }
            }
            cart.setProducts(listObjects);
            // Sales tax and subtotal are kept as the text sent, with an empty string when missing.
            cart.setSalesTax(object.optString("salestax"));
            cart.setSubTotal(object.optString("subtotal"));

            // The products array variable is reused for taxes; a missing taxes array sets an empty
            // list.
            jsonArray = object.optJSONArray("taxes");
            List<Tax> listObjects1 = new ArrayList<Tax>();
            if(jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    listObjects1.add(TaxJSON.fromJSON(jsonArray.optJSONObject(i)));
                }
            }
            cart.setTaxes(listObjects1);

            // The time mode is kept as the string sent, unlike the OPENDINING branch, which
            // converts an int.
            cart.setTimeMode(object.optString("timemode"));
            cart.setTimeWanted(object.optString("timewanted"));
            // Tip and total are stored as the sent text here, whereas the OPENDINING branch
            // converts the tip through optInt.
            cart.setTip(object.optString("tip"));
            cart.setTotal(object.optString("total"));

            JSONArray listObjects_validationmessages = null;
            listObjects_validationmessages = object.optJSONArray("validationmessages");
            ArrayList<String> vm = new ArrayList<String>();
            if (listObjects_validationmessages != null && listObjects_validationmessages.length() > 0) {
                // validation messages are not mapped
                for (int i = 0; i < listObjects_validationmessages.length(); i++) {
                }
            }

            cart.setAppliedRewards(listObjects2);
            // vendoronline and wasupsold read as false when missing.
            cart.setVendorId(object.optString("vendorid"));
            cart.setVendorOnLine(object.optBoolean("vendoronline"));
            cart.setWasUpSold(object.optBoolean("wasupsold"));

        }

        // Reached only from the fallback branch; the MM and OPENDINING branches return earlier.
        return cart;
    }


}
