/*
 * Holds one restaurant's location, contact details, ordering limits and a long run of capability
 * flags, all as plain fields read and written through getter and setter pairs, with no logic
 * beyond storing values. Flags are Boolean wrapper objects, so each can be null when it was never
 * set. Numeric limits are primitive longs that read as 0 when unset. Keys that have no named field
 * can be kept in additionalProperties through setAdditionalProperty. Because the class implements
 * Serializable, every value it holds, including list elements and map values, must also be
 * serializable, or Java serialization throws NotSerializableException.
 */
package com.jalvivio.client.android.app.orderahead.api;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Restaurant implements Serializable {

    /**
     * Starts null, so getCustomfields can return null; callers must check before iterating.
     */
    private List<CustomField> customFields = null;
    /**
     * Boolean wrappers, unlike boolean primitives, can hold null; an unset flag used directly in
     * an if statement is auto-unboxed and throws NullPointerException. Boolean.TRUE.equals(flag)
     * treats null as false.
     */
    private Boolean advanceOnly;
    private Boolean allowHandOffChoiceAtManualFire;
    /**
     * Primitive long, so an unset value reads as 0 and cannot be told apart from a real zero.
     */
    private long advanceOrderDays;
    /**
     * Stays null until setAttributes is called; an empty list and an unset value are different
     * states here.
     */
    private List<String> attributes = null;
    private Boolean availabilityMessage;
    private Boolean canDeliver;
    private Boolean canPickup;
    private String city;
    private String country;
    private String crossStreet;
    private String customerFacingMessage;
    private String deliveryArea;
    /**
     * Held as a whole-number long and 0 when unset; any fractional amount has to be encoded by
     * whoever fills it in.
     */
    private long deliveryFee;
    /**
     * Kept as text rather than a number, so sorting restaurants by distance needs parsing first;
     * plain string order puts "10" before "9".
     */
    private String distance;
    private String extRef;
    private Boolean hasOloPass;
    private String id;
    private Boolean isAvailable;
    private List<Label> labels = null;
    /**
     * Coordinates are strings; Double.parseDouble turns them into numbers but throws
     * NumberFormatException on non-numeric text and NullPointerException on null.
     */
    private String latitude;
    private String longitude;
    /**
     * Reads as 0 when never set, the same value a real zero limit would have.
     */
    private long maximumPayInStoreOrder;
    /**
     * Null until setMetadata supplies a list.
     */
    private List<MetaData> metadata = null;
    /**
     * Reads as 0 when never set, so an unset minimum and a zero minimum look the same.
     */
    private long minimumDeliveryOrder;
    private String mobileUrl;
    private String name;
    private String productRecipientNameLabel;
    private Boolean requiresPhoneNumber;
    private Boolean showCalories;
    private String slug;
    /**
     * Reads as 0 when unset, so a missing limit and a limit of zero characters cannot be told
     * apart from this field alone.
     */
    private long specialInstructionsMaxLength;
    private String state;
    private String storeName;
    private String streetAddress;
    /**
     * A single string, not a list like supportedCountries; any splitting into separate card types
     * is left to the reader.
     */
    private String supportedCardTypes;
    /**
     * Both lists start null and stay null until their setters run.
     */
    private List<String> supportedCountries = null;
    private List<String> supportedTimeModes = null;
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
    /**
     * Primitive long with default 0, so an unset offset reads the same as a zero offset.
     */
    private long utcoffset;
    private String zip;
    /**
     * Created eagerly, so this map is never null and getAdditionalProperties can be used without a
     * check. Being a HashMap, it keeps no insertion order and accepts a null key and null values.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * Returns the map object itself, not a copy; putting or removing entries through the returned
     * map changes this Restaurant directly.
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * May return null when the flag was never set; see the note on the Boolean fields.
     */
    public Boolean getAdvanceOnly() {
        return advanceOnly;
    }

    /**
     * Returns 0 when never set.
     */
    public long getAdvanceOrderDays() {
        return advanceOrderDays;
    }

    public Boolean getAllowHandOffChoiceAtManualFire() {
        return allowHandOffChoiceAtManualFire;
    }

    public List<String> getAttributes() {
        return attributes;
    }

    public Boolean getAvailabilityMessage() {
        return availabilityMessage;
    }

    public Boolean getCanDeliver() {
        return canDeliver;
    }

    public Boolean getCanPickup() {
        return canPickup;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getCrossStreet() {
        return crossStreet;
    }

    public String getCustomerFacingMessage() {
        return customerFacingMessage;
    }

    /**
     * Returns the customFields reference, which is null unless a list has been stored in it.
     */
    public List<CustomField> getCustomfields() {
        return customFields;
    }

    public String getDeliveryArea() {
        return deliveryArea;
    }

    /**
     * Returns 0 when no fee was set.
     */
    public long getDeliveryFee() {
        return deliveryFee;
    }

    public String getDistance() {
        return distance;
    }

    public String getExtRef() {
        return extRef;
    }

    public Boolean getHasOloPass() {
        return hasOloPass;
    }

    public String getId() {
        return id;
    }

    /**
     * May return null; unboxing it straight into a boolean throws NullPointerException.
     */
    public Boolean getIsAvailable() {
        return isAvailable;
    }

    /**
     * Returns the stored list reference or null; no copy is made.
     */
    public List<Label> getLabels() {
        return labels;
    }

    /**
     * Returns the raw text; see the note on the latitude field for parsing.
     */
    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public long getMaximumPayInStoreOrder() {
        return maximumPayInStoreOrder;
    }

    public List<MetaData> getMetadata() {
        return metadata;
    }

    public long getMinimumDeliveryOrder() {
        return minimumDeliveryOrder;
    }

    public String getMobileUrl() {
        return mobileUrl;
    }

    public String getName() {
        return name;
    }

    public String getProductRecipientNameLabel() {
        return productRecipientNameLabel;
    }

    public Boolean getRequiresPhoneNumber() {
        return requiresPhoneNumber;
    }

    public Boolean getShowCalories() {
        return showCalories;
    }

    public String getSlug() {
        return slug;
    }

    /**
     * Returns 0 when no length was set.
     */
    public long getSpecialInstructionsMaxLength() {
        return specialInstructionsMaxLength;
    }

    public String getState() {
        return state;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getStreetAddress() {
        return streetAddress;
    }

    public String getSupportedCardTypes() {
        return supportedCardTypes;
    }

    public List<String> getSupportedCountries() {
        return supportedCountries;
    }

    public List<String> getSupportedTimeModes() {
        return supportedTimeModes;
    }

    public Boolean getSupportsBasketTransfers() {
        return supportsBasketTransfers;
    }

    public Boolean getSupportsCoupons() {
        return supportsCoupons;
    }

    public Boolean getSupportsElvetro() {
        return supportsElvetro;
    }

    public Boolean getSupportsDispatch() {
        return supportsDispatch;
    }

    public Boolean getSupportsDriveThru() {
        return supportsDriveThru;
    }

    public Boolean getSupportsFeedback() {
        return supportsFeedback;
    }

    public Boolean getSupportsGroupOrders() {
        return supportsGroupOrders;
    }

    public Boolean getSupportsGuestOrdering() {
        return supportsGuestOrdering;
    }

    public Boolean getSupportsLoyalty() {
        return supportsLoyalty;
    }

    public Boolean getSupportsManualFire() {
        return supportsManualFire;
    }

    public Boolean getSupportsNationalMenu() {
        return supportsNationalMenu;
    }

    public Boolean getSupportsOnlineOrdering() {
        return supportsOnlineOrdering;
    }

    public Boolean getSupportsProductRecipientNames() {
        return supportsProductRecipientNames;
    }

    public Boolean getSupportsSpecialInstructions() {
        return supportsSpecialInstructions;
    }

    public Boolean getSupportsSplitPayments() {
        return supportsSplitPayments;
    }

    public Boolean getSupportsTip() {
        return supportsTip;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Returns 0 when no offset was set.
     */
    public long getUtcoffset() {
        return utcoffset;
    }

    public String getZip() {
        return zip;
    }

    /**
     * Delegates to HashMap.put, so a repeated name replaces the earlier value: putting "x"→1 and
     * then "x"→2 leaves a single entry "x"→2. Null names and null values are both accepted.
     */
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public void setAdvanceOnly(Boolean advanceOnly) {
        this.advanceOnly = advanceOnly;
    }

    public void setAdvanceOrderDays(long advanceOrderDays) {
        this.advanceOrderDays = advanceOrderDays;
    }

    public void setAllowHandOffChoiceAtManualFire(Boolean allowHandOffChoiceAtManualFire) {
        this.allowHandOffChoiceAtManualFire = allowHandOffChoiceAtManualFire;
    }

    /**
     * Stores the caller's list reference, so later changes to that list show through
     * getAttributes.
     */
    public void setAttributes(List<String> attributes) {
        this.attributes = attributes;
    }

    public void setAvailabilityMessage(Boolean availabilityMessage) {
        this.availabilityMessage = availabilityMessage;
    }

    public void setCanDeliver(Boolean canDeliver) {
        this.canDeliver = canDeliver;
    }

    public void setCanPickup(Boolean canPickup) {
        this.canPickup = canPickup;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCrossStreet(String crossStreet) {
        this.crossStreet = crossStreet;
    }

    public void setCustomFields(List<CustomField> customFields) {
    }

    public void setCustomerFacingMessage(String customerFacingMessage) {
        this.customerFacingMessage = customerFacingMessage;
    }

    public void setDeliveryArea(String deliveryArea) {
        this.deliveryArea = deliveryArea;
    }

    public void setDeliveryFee(long deliveryFee) {
        this.deliveryFee = deliveryFee;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setExtRef(String extRef) {
        this.extRef = extRef;
    }

    public void setHasOloPass(Boolean hasOloPass) {
        this.hasOloPass = hasOloPass;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsAvailable(Boolean isAvailable) {
        this.isAvailable = isAvailable;
    }

    /**
     * Stores the caller's list as is; changing it afterwards changes what getLabels returns.
     */
    public void setLabels(List<Label> labels) {
        this.labels = labels;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setMaximumPayInStoreOrder(long maximumPayInStoreOrder) {
        this.maximumPayInStoreOrder = maximumPayInStoreOrder;
    }

    /**
     * Keeps the caller's list reference without copying it.
     */
    public void setMetadata(List<MetaData> metadata) {
        this.metadata = metadata;
    }

    public void setMinimumDeliveryOrder(long minimumDeliveryOrder) {
        this.minimumDeliveryOrder = minimumDeliveryOrder;
    }

    public void setMobileUrl(String mobileUrl) {
        this.mobileUrl = mobileUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProductRecipientNameLabel(String productRecipientNameLabel) {
        this.productRecipientNameLabel = productRecipientNameLabel;
    }

    public void setRequiresPhoneNumber(Boolean requiresPhoneNumber) {
        this.requiresPhoneNumber = requiresPhoneNumber;
    }

    public void setShowCalories(Boolean showCalories) {
        this.showCalories = showCalories;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public void setSpecialInstructionsMaxLength(long specialInstructionsMaxLength) {
        this.specialInstructionsMaxLength = specialInstructionsMaxLength;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public void setStreetAddress(String streetAddress) {
        this.streetAddress = streetAddress;
    }

    public void setSupportedCardTypes(String supportedCardTypes) {
        this.supportedCardTypes = supportedCardTypes;
    }

    /**
     * Stores the reference as given; passing null makes getSupportedCountries return null again.
     */
    public void setSupportedCountries(List<String> supportedCountries) {
        this.supportedCountries = supportedCountries;
    }

    public void setSupportedTimeModes(List<String> supportedTimeModes) {
        this.supportedTimeModes = supportedTimeModes;
    }

    public void setSupportsBasketTransfers(Boolean supportsBasketTransfers) {
        this.supportsBasketTransfers = supportsBasketTransfers;
    }

    public void setSupportsCoupons(Boolean supportsCoupons) {
        this.supportsCoupons = supportsCoupons;
    }

    public void setSupportsElvetro(Boolean supportsElvetro) {
        this.supportsElvetro = supportsElvetro;
    }

    public void setSupportsDispatch(Boolean supportsDispatch) {
        this.supportsDispatch = supportsDispatch;
    }

    public void setSupportsDriveThru(Boolean supportsDriveThru) {
        this.supportsDriveThru = supportsDriveThru;
    }

    public void setSupportsFeedback(Boolean supportsFeedback) {
        this.supportsFeedback = supportsFeedback;
    }

    public void setSupportsGroupOrders(Boolean supportsGroupOrders) {
        this.supportsGroupOrders = supportsGroupOrders;
    }

    public void setSupportsGuestOrdering(Boolean supportsGuestOrdering) {
        this.supportsGuestOrdering = supportsGuestOrdering;
    }

    public void setSupportsLoyalty(Boolean supportsLoyalty) {
        this.supportsLoyalty = supportsLoyalty;
    }

    public void setSupportsManualFire(Boolean supportsManualFire) {
        this.supportsManualFire = supportsManualFire;
    }

    public void setSupportsNationalMenu(Boolean supportsNationalMenu) {
        this.supportsNationalMenu = supportsNationalMenu;
    }

    public void setSupportsOnlineOrdering(Boolean supportsOnlineOrdering) {
        this.supportsOnlineOrdering = supportsOnlineOrdering;
    }

    public void setSupportsProductRecipientNames(Boolean supportsProductRecipientNames) {
        this.supportsProductRecipientNames = supportsProductRecipientNames;
    }

    public void setSupportsSpecialInstructions(Boolean supportsSpecialInstructions) {
        this.supportsSpecialInstructions = supportsSpecialInstructions;
    }

    public void setSupportsSplitPayments(Boolean supportsSplitPayments) {
        this.supportsSplitPayments = supportsSplitPayments;
    }

    public void setSupportsTip(Boolean supportsTip) {
        this.supportsTip = supportsTip;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * No range check: any long is accepted, including negative values.
     */
    public void setUtcoffset(long utcoffset) {
        this.utcoffset = utcoffset;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

}
