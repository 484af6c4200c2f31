/*
 * Describes one line on a check: name, ids, prices, quantity, seat, type, tax and void flags, and
 * nested lists of categories, discounts and modifiers. All amounts are strings and nothing is
 * computed, so any total or discounted price must come from outside.
 */
package com.jalvivio.client.android.api;

import java.io.Serializable;
import java.util.List;

public class CheckItem implements Serializable{

    private static final long serialVersionUID = 5010614130218016710L;

    private List<Categories> categories;

    /**
     * Discounts are DiscountAndServiceChargeItem beans, the same type used for service charges,
     * kept as a list by reference.
     */
    private List<DiscountAndServiceChargeItem> discount;

    /**
     * fullPrice and price are separate strings; nothing here derives one from the other.
     */
    private String fullPrice;

    /**
     * Boxed Booleans, so taxable and voided may also be null, and unboxing a null throws
     * NullPointerException.
     */
    private Boolean isTaxable;

    private Boolean isVoided;

    private String itemId;

    /**
     * Read through getItemModifiers and written through setModifiers.
     */
    private List<Modifiers> modifiers;

    private String name;

    private String price;

    /**
     * Quantity is a string, so it is not parsed and may hold a fractional or empty value.
     */
    private String quantity;

    private String referenceLine;

    /**
     * A primitive long, so an item with no seat reads 0.
     */
    private long seat;

    private String type;

    public List<Categories> getCategories() {
        return this.categories;
    }

    public List<DiscountAndServiceChargeItem> getDiscount() {
        return this.discount;
    }

    public String getFullPrice() {
        return this.fullPrice;
    }

    public Boolean getIsTaxable() {
        return this.isTaxable;
    }

    public Boolean getIsVoided() {
        return this.isVoided;
    }

    public String getItemId() {
        return this.itemId;
    }

    public List<Modifiers> getItemModifiers() {
        return this.modifiers;
    }

    public String getName() {
        return this.name;
    }

    public String getPrice() {
        return this.price;
    }

    public String getQuantity() {
        return this.quantity;
    }

    public String getReferenceLine() {
        return this.referenceLine;
    }

    public long getSeat() {
        return this.seat;
    }

    public String getType() {
        return this.type;
    }

    public void setCategories(List<Categories> categories) {
        this.categories = categories;
    }

    public void setDiscount(List<DiscountAndServiceChargeItem> discount) {
        this.discount = discount;
    }

    public void setFullPrice(String fullPrice) {
        this.fullPrice = fullPrice;
    }

    public void setIsTaxable(Boolean isTaxable) {
        this.isTaxable = isTaxable;
    }

    public void setIsVoided(Boolean isVoided) {
        this.isVoided = isVoided;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setModifiers(List<Modifiers> modifiers) {
        this.modifiers = modifiers;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setReferenceLine(String referenceLine) {
        this.referenceLine = referenceLine;
    }

    public void setSeat(long seat) {
        this.seat = seat;
    }

    public void setType(String type) {
        this.type = type;
    }

}
