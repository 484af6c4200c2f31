/*
 * Describes one reward item: code, label, description, type, expiry days, price and image link,
 * plus customer price settings, a price list, styles and on-card reward settings. Most numeric
 * values are held as Strings, so callers parse them before doing arithmetic. The two Bitmap fields
 * are transient and are dropped whenever the object is serialized.
 */
package com.jalvivio.client.android.api;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.List;

public class RewardItemConfig implements Serializable {

    private static final long serialVersionUID = 6869115286824340816L;

    private String code;
    private String label;
    private String description;
    private String itemType;
    /**
     * A String, not a number, so a caller comparing expiry days must parse it first and handle
     * text that is not numeric.
     */
    private String expirationDays;
    private String price;
    private String imageUrl;
    /**
     * Transient, so after the item is serialized and read back both Bitmap fields are null and
     * must be set again before display.
     */
    private transient Bitmap imgThumbnailBitMap;
    private transient Bitmap imgImage;
    /**
     * Boxed, like onCardRewardGiftable, so it can be null, which a caller must treat apart from
     * false.
     */
    private Boolean customerPriceEnabled;
    private String priceRangeLow;
    private String priceRangeHigh;
    private String initialPrice;
    /**
     * Stored by reference: setPriceList keeps the caller's list, so later changes to that list
     * show up here.
     */
    private List<String> priceList;
    private List<Style> styles;
    private String onCardRewardWalletCode;
    private String onCardRewardAmount;
    private Boolean onCardRewardGiftable;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getExpirationDays() {
        return expirationDays;
    }

    public void setExpirationDays(String expirationDays) {
        this.expirationDays = expirationDays;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Bitmap getImgThumbnailBitMap() {
        return imgThumbnailBitMap;
    }

    public void setImgThumbnailBitMap(Bitmap imgThumbnailBitMap) {
        this.imgThumbnailBitMap = imgThumbnailBitMap;
    }

    /**
     * This setter and every one below it have no matching getter, so these values can be filled in
     * but not read back through this class.
     */
    public void setImgImage(Bitmap imgImage) {
        this.imgImage = imgImage;
    }

    public void setCustomerPriceEnabled(Boolean customerPriceEnabled) {
        this.customerPriceEnabled = customerPriceEnabled;
    }

    public void setPriceRangeLow(String priceRangeLow) {
        this.priceRangeLow = priceRangeLow;
    }

    public void setPriceRangeHigh(String priceRangeHigh) {
        this.priceRangeHigh = priceRangeHigh;
    }

    public void setInitialPrice(String initialPrice) {
        this.initialPrice = initialPrice;
    }

    public void setPriceList(List<String> priceList) {
        this.priceList = priceList;
    }

    public void setStyles(List<Style> styles) {
        this.styles = styles;
    }

    public void setOnCardRewardWalletCode(String onCardRewardWalletCode) {
        this.onCardRewardWalletCode = onCardRewardWalletCode;
    }

    public void setOnCardRewardAmount(String onCardRewardAmount) {
        this.onCardRewardAmount = onCardRewardAmount;
    }

    public void setOnCardRewardGiftable(Boolean onCardRewardGiftable) {
        this.onCardRewardGiftable = onCardRewardGiftable;
    }
}
