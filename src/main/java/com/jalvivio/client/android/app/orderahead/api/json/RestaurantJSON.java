/*
 * Turns one restaurant JSON object from a given provider into a Restaurant model, and the vendor
 * string picks which key names are read. fromJSON sends the object down one of three branches:
 * OlO, MM, or a fallback used for every other vendor string. The helper methods build the nested
 * lists. Service channels lead to distribution types, which lead to order guides. Custom fields
 * and labels are built from their own arrays. Each vendor test compares case-insensitively with
 * the string form of a Provider constant, so a null vendor throws before any parsing.
 */
package com.jalvivio.client.android.app.orderahead.api.json;

import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiProvider;
import com.jalvivio.client.android.app.orderahead.api.model.CustomField;
import com.jalvivio.client.android.app.orderahead.api.model.Label;
import com.jalvivio.client.android.app.orderahead.api.model.MetaData;
import com.jalvivio.client.android.app.orderahead.api.model.Restaurant;
import com.jalvivio.client.android.app.orderahead.api.model.ServiceChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RestaurantJSON {

    /**
     * Builds one service channel for MM only; for any other vendor it returns an empty
     * ServiceChannel with nothing set. The payload must hold a distributionTypes array.
     * optJSONArray yields null when the key is missing or is not an array, and the loop then
     * throws. Each element is handed to distributionTypeFromJSON, and order is kept.
     */
    private static ServiceChannel serviceChannelFromJSON(String vendor, JSONObject json) {
        ServiceChannel serviceChannel = new ServiceChannel();
        // Concatenating with "" turns the MM constant into its string form, and equalsIgnoreCase
        // lets a lower-case vendor string match too.
        if (vendor.equalsIgnoreCase(ApiProvider.Provider.MM + "")) {
            serviceChannel.setServiceChannelId(json.optString("serviceChannelId"));
            serviceChannel.setServiceChannelName(json.optString("serviceChannelName"));

            JSONArray array = json.optJSONArray("distributionTypes");
            List<ServiceChannel.DistributionTypes> baskettransfers = new ArrayList<ServiceChannel.DistributionTypes>();
            for (int i = 0; i < array.length(); i++) {
                baskettransfers.add(RestaurantJSON.distributionTypeFromJSON(vendor, array.optJSONObject(i)));
            }
            serviceChannel.setDistributionTypes(baskettransfers);
        }
        return serviceChannel;
    }

    /**
     * Fills one distribution type and its nested order guides, for MM only. The orderGuides array
     * must be present, and each element must be a JSON object. A missing array or a non-object
     * element gives null, and reading from it throws.
     */
    private static ServiceChannel.DistributionTypes distributionTypeFromJSON(String vendor, JSONObject json) {

        ServiceChannel.DistributionTypes model = new ServiceChannel.DistributionTypes();
        if (vendor.equalsIgnoreCase((ApiProvider.Provider.MM + ""))) {
            model.setDistributionTypeId(json.optString("distributionTypeId"));
            model.setDistributionTypeName(json.optString("distributionTypeName"));
            model.setDistributionTypeNameAgain(json.optString("distributionTypeNameAgain"));
            JSONArray array = json.optJSONArray("orderGuides");
            List<ServiceChannel.OrderGuides> baskettransfers = new ArrayList<ServiceChannel.OrderGuides>();
            for (int j = 0; j < array.length(); j++) {
                JSONObject object = array.optJSONObject(j);
                ServiceChannel.OrderGuides obj = new ServiceChannel.OrderGuides();
                if(vendor.equalsIgnoreCase(ApiProvider.Provider.MM + "")) {
                    obj.setOrderGuideId(object.optString("orderGuideId"));
                    obj.setOrderGuideName(object.optString("orderGuideName"));
                    obj.setEffectiveDate(object.optString("effectiveDate"));
                }
                baskettransfers.add(obj);
            }
            model.setOrderGuides(baskettransfers);
        }

        return model;
    }

    /**
     * Only OlO gets its fields read; other vendors get a blank CustomField. A missing id becomes
     * 0, a missing string becomes "" and a missing required flag becomes false, because the opt
     * getters return defaults instead of throwing.
     */
    public static CustomField customFieldsFromJSON(String vendor, JSONObject json) {
        CustomField obj = new CustomField();
        if (vendor.equalsIgnoreCase((ApiProvider.Provider.OlO + ""))) {
            obj.setId(json.optLong("id"));
            obj.setLabel(json.optString("label"));
            obj.setRequired(json.optBoolean("required"));
            obj.setValidationRegex(json.optString("validationregex"));
            obj.setQualificationCriteria(json.optString("qualificationcriteria"));

        }
        return obj;
    }

    /**
     * The vendor must be non-null. Whichever branch runs, the scalar fields come from opt getters,
     * so an absent key leaves a default value (0, "" or false) rather than failing the parse.
     */
    public static Restaurant fromJSON(String vendor, JSONObject json) {
        Restaurant restaurant = new Restaurant();
        Map<String, Restaurant> cachedRestaurant = new HashMap<>();

        // The OlO payload uses all-lower-case keys. Note that supportscurbside is stored through
        // setSupportsElvetro.
        if (vendor.equalsIgnoreCase(ApiProvider.Provider.OlO + "")) {
            restaurant.setId(json.optString("id"));
            restaurant.setName(json.optString("name"));
            restaurant.setStoreName(json.optString("storename"));
            restaurant.setTelephone(json.optString("telephone"));
            restaurant.setStreetAddress(json.optString("streetaddress"));
            restaurant.setCrossStreet(json.optString("crossstreet"));
            restaurant.setCity(json.optString("city"));
            restaurant.setState(json.optString("state"));
            restaurant.setZip(json.optString("zip"));
            restaurant.setCountry(json.optString("country"));
            restaurant.setLatitude(json.optString("latitude"));
            restaurant.setLongitude(json.optString("longitude"));
            restaurant.setUtcoffset(json.optLong("utcoffset"));
            restaurant.setUrl(json.optString("url"));
            restaurant.setMobileUrl(json.optString("mobileurl"));
            restaurant.setDistance(json.optString("distance"));
            restaurant.setExtRef(json.optString("extref"));
            restaurant.setAdvanceOnly(json.optBoolean("advanceonly"));
            restaurant.setAdvanceOrderDays(json.optLong("advanceorderdays"));
            restaurant.setSupportsCoupons(json.optBoolean("supportscoupons"));
            restaurant.setSupportsLoyalty(json.optBoolean("supportsloyalty"));
            restaurant.setSupportedCardTypes(json.optString("supportedcardtypes"));
            restaurant.setHasOloPass(json.optBoolean("hasolopass"));
            restaurant.setSupportsManualFire(json.optBoolean("supportsmanualfire"));
            restaurant.setCanDeliver(json.optBoolean("candeliver"));
            restaurant.setCanPickup(json.optBoolean("canpickup"));
            restaurant.setSupportsElvetro(json.optBoolean("supportscurbside"));
            restaurant.setSupportsDispatch(json.optBoolean("supportsdispatch"));
            restaurant.setDeliveryArea(json.optString("deliveryarea"));
            restaurant.setMinimumDeliveryOrder(json.optLong("minimumdeliveryorder"));
            restaurant.setMaximumPayInStoreOrder(json.optLong("maximumpayinstoreorder"));
            restaurant.setDeliveryFee(json.optLong("deliveryfee"));
            restaurant.setSupportsTip(json.optBoolean("supportstip"));
            restaurant.setSupportsSpecialInstructions(json.optBoolean("supportsspecialinstructions"));
            restaurant.setSpecialInstructionsMaxLength(json.optLong("specialinstructionsmaxlength"));
            restaurant.setSupportsGuestOrdering(json.optBoolean("supportsguestordering"));
            restaurant.setRequiresPhoneNumber(json.optBoolean("requiresphonenumber"));
            restaurant.setSupportsOnlineOrdering(json.optBoolean("supportsonlineordering"));
            restaurant.setSupportsNationalMenu(json.optBoolean("supportsnationalmenu"));
            restaurant.setSupportsFeedback(json.optBoolean("supportsfeedback"));
            restaurant.setSupportsSplitPayments(json.optBoolean("supportssplitpayments"));
            restaurant.setSlug(json.optString("slug"));
            restaurant.setIsAvailable(json.optBoolean("isavailable"));
            restaurant.setSupportsGroupOrders(json.optBoolean("supportsgrouporders"));
            restaurant.setSupportsProductRecipientNames(json.optBoolean("supportsproductrecipientnames"));
            restaurant.setSupportsBasketTransfers(json.optBoolean("supportsbaskettransfers"));
            restaurant.setAllowHandOffChoiceAtManualFire(json.optBoolean("allowhandoffchoiceatmanualfire"));
            restaurant.setProductRecipientNameLabel(json.optString("productrecipientnamelabel"));
            restaurant.setCustomerFacingMessage(json.optString("customerfacingmessage"));
            restaurant.setAvailabilityMessage(json.optBoolean("availabilitymessage"));
            restaurant.setSupportsDriveThru(json.optBoolean("supportsdrivethru"));
            restaurant.setShowCalories(json.optBoolean("showcalories"));

            // customfields is optional: a missing or non-array value leaves an empty list. This
            // means the restaurant always receives a non-null custom field list in this branch.
            JSONArray array = json.optJSONArray("customfields");
            List<CustomField> customFields = new ArrayList<>();
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    customFields.add(customFieldsFromJSON(vendor, array.optJSONObject(i)));
                }
            }
            restaurant.setCustomFields(customFields);

            // isNull is true both for a missing key and for JSON null, and in either case
            // setLabels is not called. A present value must be an array; otherwise optJSONArray
            // gives null and the loop throws.
            if (!json.isNull("labels")) {
                array = json.optJSONArray("labels");
                List<Label> labels = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    labels.add(labelFromJSON(vendor, array.optJSONObject(i)));
                }
                restaurant.setLabels(labels);
            }

            if (!json.isNull("metadata")) {
                array = json.optJSONArray("metadata");
                ArrayList<MetaData> metaData = new ArrayList<>();
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                    }
                }
                restaurant.setMetadata(metaData);
            }

            // Each element is read with optString, so non-string entries keep their text form,
            // e.g. ["ASAP", 5] becomes "ASAP" and "5". The same holds for attributes and
            // supportedcountries below, and each of these keys must be an array when it is
            // non-null.
            if (!json.isNull("supportedtimemodes")) {
                array = json.optJSONArray("supportedtimemodes");
                List<String> supportedTimeModes = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    supportedTimeModes.add(array.optString(i));
                }
                restaurant.setSupportedTimeModes(supportedTimeModes);
            }

            if (!json.isNull("attributes")) {
                array = json.optJSONArray("attributes");
                List<String> attributes = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    attributes.add(array.optString(i));
                }
                restaurant.setAttributes(attributes);
            }

            if (!json.isNull("supportedcountries")) {
                array = json.optJSONArray("supportedcountries");
                List<String> supportedCountries = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    supportedCountries.add(array.optString(i));
                }
                restaurant.setSupportedCountries(supportedCountries);
            }
            cachedRestaurant.put(vendor + "!@#" + "Takeout", restaurant);

        } else if (vendor.equalsIgnoreCase(ApiProvider.Provider.MM + "")) {
            restaurant.setId(json.optString("id"));
            restaurant.setName(json.optString("name"));
            restaurant.setExtRef(json.optString("code"));
            restaurant.setTelephone(json.optString("storePhone"));
            restaurant.setStreetAddress(json.optString("address1"));
            restaurant.setCity(json.optString("city"));
            restaurant.setState(json.optString("state"));
            restaurant.setZip(json.optString("zip"));
            restaurant.setLatitude(json.optString("latitude"));
            restaurant.setLongitude(json.optString("longitude"));
            restaurant.setAvailabilityMessage(json.optBoolean("status"));

            JSONArray array = json.optJSONArray("serviceChannels");
            List<ServiceChannel> serviceChannelList = new ArrayList<>();
            // serviceChannels is optional. Without it the restaurant gets an empty list; with it,
            // each element is parsed by serviceChannelFromJSON in array order.
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    serviceChannelList.add(serviceChannelFromJSON(vendor, array.optJSONObject(i)));
                }
            }
            restaurant.setServiceChannelList(serviceChannelList);
            for (int i = 0; i < serviceChannelList.size(); i++) {
                cachedRestaurant.put(vendor + "!@#" + serviceChannelList.get(i).getServiceChannelName(), restaurant);
            }
        } else {
            restaurant.setId(json.optString("id"));
            restaurant.setName(json.optString("name"));
            restaurant.setExtRef(json.optString("code"));
            restaurant.setTelephone(json.optString("phone"));
            restaurant.setStreetAddress(json.optString("address"));
            restaurant.setCity(json.optString("city"));
            restaurant.setState(json.optString("state"));
            restaurant.setZip(json.optString("zip"));
            restaurant.setCanDeliver(json.optBoolean("delivery"));
            restaurant.setCanPickup(json.optBoolean("takeout"));
            restaurant.setIsAvailable(json.optBoolean("can_order"));
            restaurant.setShowCalories(json.optBoolean("calories"));
            restaurant.setAdvanceOnly(json.optBoolean("advance_only"));
            restaurant.setAdvanceOrderDays(json.optInt("advance_days"));
            restaurant.setSupportsCoupons(json.optBoolean("allow_coupons"));
            restaurant.setDeliveryFee(json.optLong("delivery_fee"));
            restaurant.setSupportsSpecialInstructions(json.optBoolean("allow_notes"));

            // The tip flag follows the array's size. For example, [] gives supportsTip false and
            // ["percent"] gives true. When tip_types is missing or null, neither the tip types nor
            // supportsTip is set.
            if (!json.isNull("tip_types")) {
                JSONArray array = json.optJSONArray("tip_types");
                List<String> tipTypes = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    tipTypes.add(array.optString(i));
                }
                restaurant.setTipTypes(tipTypes);
                restaurant.setSupportsTip(array.length() > 0 ? true : false);
            }
        }
        return restaurant;
    }

    /**
     * Reads the same five keys as customFieldsFromJSON, but into a Label, and only for OlO. Other
     * vendors get a blank Label.
     */
    public static Label labelFromJSON(String vendor, JSONObject json) {
        Label label = new Label();
        if (vendor.equalsIgnoreCase((ApiProvider.Provider.OlO + ""))) {
            label.setId(json.optLong("id"));
            label.setLabel(json.optString("label"));
            label.setRequired(json.optBoolean("required"));
            label.setValidationregex(json.optString("validationregex"));
            label.setQualificationcriteria(json.optString("qualificationcriteria"));

        }
        return label;
    }
}
