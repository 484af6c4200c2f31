/*
 * Holds one restaurant record as a mutable bean: location and contact text, numeric order limits
 * and fees as long, feature switches as Boolean, and nested lists of labels, metadata, service
 * channels, tip types and attributes. Each accessor reads or writes one field directly, with no
 * validation, conversion or copying. As a result, any caller holding this object or one of its
 * lists sees changes made through any other holder. Extra name/value pairs that have no field of
 * their own go into the additionalProperties map, which only setAdditionalProperty fills. Being
 * Serializable, an instance can be written by Java serialization only if every object reachable
 * from its fields is serializable too.
 */
package com.jalvivio.client.android.app.orderahead.api.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Restaurant implements Serializable {


    /**
     * A primitive long, so a record that never had this set reports 0 rather than an absent value.
     * The same holds for deliveryFee, maximumPayInStoreOrder, minimumDeliveryOrder,
     * specialInstructionsMaxLength and utcoffset, so 0 cannot be told apart from "not supplied".
     */
    private long advanceOrderDays;
    /**
     * The flags use the Boolean wrapper, so each may be null when never set. Unboxing a null one,
     * as in if (r.getAdvanceOnly()), throws NullPointerException, whereas
     * Boolean.TRUE.equals(r.getAdvanceOnly()) treats null as false.
     */
    private Boolean advanceOnly;
    private Boolean allowHandOffChoiceAtManualFire;
    private Boolean availabilityMessage;
    private String city;
    private Boolean canDeliver;
    private Boolean canPickup;
    private String country;
    private String crossStreet;
    private String customerFacingMessage;
    private List<CustomField> customfields = null;
    private String deliveryArea;
    private long deliveryFee;
    /**
     * Distance, latitude and longitude are kept as text. Numeric use needs Double.parseDouble or
     * similar in the caller, which throws NumberFormatException on non-numeric text and
     * NullPointerException on null.
     */
    private String distance;
    private String extRef;
    private Boolean hasOloPass;
    private String id;
    private Boolean isAvailable;
    /**
     * The list fields labels, metadata, serviceChannelList, tipTypes and attributes start as
     * explicit null rather than empty, and supportedCountries and supportedTimeModes default to
     * null as well. Iterating any of them before its setter runs therefore throws
     * NullPointerException.
     */
    private List<Label> labels = null;
    private String latitude;
    private String longitude;
    private long maximumPayInStoreOrder;
    private List<MetaData> metadata = null;
    private long minimumDeliveryOrder;
    private String mobileUrl;
    private String name;
    private String productRecipientNameLabel;
    private Boolean requiresPhoneNumber;
    /**
     * Each ServiceChannel entry nests DistributionTypes, which nest OrderGuides, so this one field
     * carries a three-level tree that must all be serializable for the Restaurant to be written.
     */
    private List<ServiceChannel> serviceChannelList = null;
    private Boolean showCalories;
    private String slug;
    private long specialInstructionsMaxLength;
    private String state;
    private String storeName;
    private String streetAddress;
    /**
     * A single String, unlike the List-valued supportedCountries; any splitting into separate card
     * types is left to callers.
     */
    private String supportedCardTypes;
    private List<String> supportedCountries;
    private List<String> supportedTimeModes;
    private Boolean supportsBasketTransfers;
    private Boolean supportsCoupons;
    private Boolean supportsElvetro;
    private Boolean supportsDispatch;
    private Boolean supportsDriveThru;
    private Boolean supportsFeedback;
    private Boolean supportsGroupOrders;
    private Boolean supportsGuestOrdering;
    private Boolean supportsLoyalty;
    private Boolean supportsManualFire;
    private Boolean supportsNationalMenu;
    private Boolean supportsOnlineOrdering;
    private Boolean supportsProductRecipientNames;
    private Boolean supportsSpecialInstructions;
    private Boolean supportsSplitPayments;
    private Boolean supportsTip;
    private String telephone;
    private String url;
    private long utcoffset;
    private String zip;

    private List<String> tipTypes = null;


    private List<String> attributes = null;
    /**
     * The only field created eagerly, as an empty HashMap. No method here replaces it, so
     * getAdditionalProperties hands back this same map for the object's whole life.
     */
    private Map<String, Object> additionalProperties = new HashMap<>();

    /**
     * Returns the live map, not a copy: entries a caller adds or removes change this Restaurant.
     * The values travel with the object through serialization, so they need to be Serializable.
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * Delegates to HashMap.put, so a repeated name replaces the earlier value, and a null name or
     * a null value is accepted.
     */
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public Boolean getAdvanceOnly() {
        return advanceOnly;
    }

    public void setAdvanceOnly(Boolean advanceOnly) {
        this.advanceOnly = advanceOnly;
    }

    public long getAdvanceOrderDays() {
        return advanceOrderDays;
    }

    public void setAdvanceOrderDays(long advanceOrderDays) {
        this.advanceOrderDays = advanceOrderDays;
    }

    public Boolean getAllowHandOffChoiceAtManualFire() {
        return allowHandOffChoiceAtManualFire;
    }

    public void setAllowHandOffChoiceAtManualFire(Boolean allowHandOffChoiceAtManualFire) {
        this.allowHandOffChoiceAtManualFire = allowHandOffChoiceAtManualFire;
    }

    /**
     * Returns the stored list reference itself: edits through it are edits to this object, and the
     * result is null until setAttributes runs.
     */
    public List<String> getAttributes() {
        return attributes;
    }

    /**
     * Keeps the caller's list rather than a copy, as every list setter in this class does, so
     * later edits the caller makes to that list show through the getter.
     */
    public void setAttributes(List<String> attributes) {
        this.attributes = attributes;
    }

    public Boolean getAvailabilityMessage() {
        return availabilityMessage;
    }

    public void setAvailabilityMessage(Boolean availabilityMessage) {
        this.availabilityMessage = availabilityMessage;
    }

    public Boolean getCanDeliver() {
        return canDeliver;
    }

    public void setCanDeliver(Boolean canDeliver) {
        this.canDeliver = canDeliver;
    }

    public Boolean getCanPickup() {
        return canPickup;
    }

    public void setCanPickup(Boolean canPickup) {
        this.canPickup = canPickup;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCrossStreet() {
        return crossStreet;
    }

    public void setCrossStreet(String crossStreet) {
        this.crossStreet = crossStreet;
    }

    public String getCustomerFacingMessage() {
        return customerFacingMessage;
    }

    public void setCustomerFacingMessage(String customerFacingMessage) {
        this.customerFacingMessage = customerFacingMessage;
    }

    /**
     * Returns whatever customfields holds; within this class that is only its initial null.
     */
    public List<CustomField> getCustomfields() {
        return customfields;
    }

    // Intentionally ignores the value; custom fields are never stored.
    public void setCustomFields(List<CustomField> customfields) {
    }

    public String getDeliveryArea() {
        return deliveryArea;
    }

    public void setDeliveryArea(String deliveryArea) {
        this.deliveryArea = deliveryArea;
    }

    /**
     * Returned exactly as stored, with no unit or currency conversion; 0 when never set.
     */
    public long getDeliveryFee() {
        return deliveryFee;
    }

    public void setDeliveryFee(long deliveryFee) {
        this.deliveryFee = deliveryFee;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getExtRef() {
        return extRef;
    }

    public void setExtRef(String extRef) {
        this.extRef = extRef;
    }

    /**
     * Like every Boolean getter here, this can return null, which is a separate state from false.
     */
    public Boolean getHasOloPass() {
        return hasOloPass;
    }

    public void setHasOloPass(Boolean hasOloPass) {
        this.hasOloPass = hasOloPass;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Named getIsAvailable rather than isAvailable because the field is the Boolean wrapper; the
     * JavaBeans is-prefix convention applies only to primitive boolean.
     */
    public Boolean getIsAvailable() {
        return isAvailable;
    }

    public void setIsAvailable(Boolean isAvailable) {
        this.isAvailable = isAvailable;
    }

    public List<Label> getLabels() {
        return labels;
    }

    public void setLabels(List<Label> labels) {
        this.labels = labels;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public long getMaximumPayInStoreOrder() {
        return maximumPayInStoreOrder;
    }

    public void setMaximumPayInStoreOrder(long maximumPayInStoreOrder) {
        this.maximumPayInStoreOrder = maximumPayInStoreOrder;
    }

    public List<MetaData> getMetadata() {
        return metadata;
    }

    public void setMetadata(List<MetaData> metadata) {
        this.metadata = metadata;
    }

    public long getMinimumDeliveryOrder() {
        return minimumDeliveryOrder;
    }

    public void setMinimumDeliveryOrder(long minimumDeliveryOrder) {
        this.minimumDeliveryOrder = minimumDeliveryOrder;
    }

    public String getMobileUrl() {
        return mobileUrl;
    }

    public void setMobileUrl(String mobileUrl) {
        this.mobileUrl = mobileUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProductRecipientNameLabel() {
        return productRecipientNameLabel;
    }

    public void setProductRecipientNameLabel(String productRecipientNameLabel) {
        this.productRecipientNameLabel = productRecipientNameLabel;
    }

    public Boolean getRequiresPhoneNumber() {
        return requiresPhoneNumber;
    }

    public void setRequiresPhoneNumber(Boolean requiresPhoneNumber) {
        this.requiresPhoneNumber = requiresPhoneNumber;
    }

    public List<ServiceChannel> getServiceChannelList() {
        return serviceChannelList;
    }

    public void setServiceChannelList(List<ServiceChannel> serviceChannelList) {
        this.serviceChannelList = serviceChannelList;
    }

    public Boolean getShowCalories() {
        return showCalories;
    }

    public void setShowCalories(Boolean showCalories) {
        this.showCalories = showCalories;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    /**
     * Returned unchanged. Nothing in this class clamps special-instruction text to this length, so
     * any length check happens in the caller.
     */
    public long getSpecialInstructionsMaxLength() {
        return specialInstructionsMaxLength;
    }

    public void setSpecialInstructionsMaxLength(long specialInstructionsMaxLength) {
        this.specialInstructionsMaxLength = specialInstructionsMaxLength;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getStreetAddress() {
        return streetAddress;
    }

    public void setStreetAddress(String streetAddress) {
        this.streetAddress = streetAddress;
    }

    public String getSupportedCardTypes() {
        return supportedCardTypes;
    }

    public void setSupportedCardTypes(String supportedCardTypes) {
        this.supportedCardTypes = supportedCardTypes;
    }

    public List<String> getSupportedCountries() {
        return supportedCountries;
    }

    public void setSupportedCountries(List<String> supportedCountries) {
        this.supportedCountries = supportedCountries;
    }

    public List<String> getSupportedTimeModes() {
        return supportedTimeModes;
    }

    public void setSupportedTimeModes(List<String> supportedTimeModes) {
        this.supportedTimeModes = supportedTimeModes;
    }

    public Boolean getSupportsBasketTransfers() {
        return supportsBasketTransfers;
    }

    public void setSupportsBasketTransfers(Boolean supportsBasketTransfers) {
        this.supportsBasketTransfers = supportsBasketTransfers;
    }

    public Boolean getSupportsCoupons() {
        return supportsCoupons;
    }

    public void setSupportsCoupons(Boolean supportsCoupons) {
        this.supportsCoupons = supportsCoupons;
    }

    public Boolean getSupportsElvetro() {
        return supportsElvetro;
    }

    public void setSupportsElvetro(Boolean supportsElvetro) {
        this.supportsElvetro = supportsElvetro;
    }

    public Boolean getSupportsDispatch() {
        return supportsDispatch;
    }

    public void setSupportsDispatch(Boolean supportsDispatch) {
        this.supportsDispatch = supportsDispatch;
    }

    public Boolean getSupportsDriveThru() {
        return supportsDriveThru;
    }

    public void setSupportsDriveThru(Boolean supportsDriveThru) {
        this.supportsDriveThru = supportsDriveThru;
    }

    public Boolean getSupportsFeedback() {
        return supportsFeedback;
    }

    public void setSupportsFeedback(Boolean supportsFeedback) {
        this.supportsFeedback = supportsFeedback;
    }

    public Boolean getSupportsGroupOrders() {
        return supportsGroupOrders;
    }

    public void setSupportsGroupOrders(Boolean supportsGroupOrders) {
        this.supportsGroupOrders = supportsGroupOrders;
    }

    public Boolean getSupportsGuestOrdering() {
        return supportsGuestOrdering;
    }

    public void setSupportsGuestOrdering(Boolean supportsGuestOrdering) {
        this.supportsGuestOrdering = supportsGuestOrdering;
    }

    public Boolean getSupportsLoyalty() {
        return supportsLoyalty;
    }

    public void setSupportsLoyalty(Boolean supportsLoyalty) {
        this.supportsLoyalty = supportsLoyalty;
    }

    public Boolean getSupportsManualFire() {
        return supportsManualFire;
    }

    public void setSupportsManualFire(Boolean supportsManualFire) {
        this.supportsManualFire = supportsManualFire;
    }

    public Boolean getSupportsNationalMenu() {
        return supportsNationalMenu;
    }

    public void setSupportsNationalMenu(Boolean supportsNationalMenu) {
        this.supportsNationalMenu = supportsNationalMenu;
    }

    public Boolean getSupportsOnlineOrdering() {
        return supportsOnlineOrdering;
    }

    public void setSupportsOnlineOrdering(Boolean supportsOnlineOrdering) {
        this.supportsOnlineOrdering = supportsOnlineOrdering;
    }

    public Boolean getSupportsProductRecipientNames() {
        return supportsProductRecipientNames;
    }

    public void setSupportsProductRecipientNames(Boolean supportsProductRecipientNames) {
        this.supportsProductRecipientNames = supportsProductRecipientNames;
    }

    public Boolean getSupportsSpecialInstructions() {
        return supportsSpecialInstructions;
    }

    public void setSupportsSpecialInstructions(Boolean supportsSpecialInstructions) {
        this.supportsSpecialInstructions = supportsSpecialInstructions;
    }

    public Boolean getSupportsSplitPayments() {
        return supportsSplitPayments;
    }

    public void setSupportsSplitPayments(Boolean supportsSplitPayments) {
        this.supportsSplitPayments = supportsSplitPayments;
    }

    public Boolean getSupportsTip() {
        return supportsTip;
    }

    public void setSupportsTip(Boolean supportsTip) {
        this.supportsTip = supportsTip;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public List<String> getTipTypes() {
        return tipTypes;
    }

    public void setTipTypes(List<String> tipTypes) {
        this.tipTypes = tipTypes;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * A plain long copied in and out; no time-zone arithmetic happens here.
     */
    public long getUtcoffset() {
        return utcoffset;
    }

    public void setUtcoffset(long utcoffset) {
        this.utcoffset = utcoffset;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }


}
