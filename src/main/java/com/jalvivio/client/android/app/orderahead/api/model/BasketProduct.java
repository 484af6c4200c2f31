/*
 * Holds one basket line as a mutable bean: the product's identifiers, name, quantity, text costs,
 * chosen options as a list of Choice, free-text notes, and a second group of menu and pricing
 * fields. Getters hand back stored values and references as they are, and setters replace them
 * without checks, so null, zero and negative values all pass through. Prices appear in two forms,
 * baseCost and totalCost as text and price with the option prices as int, and no method here
 * derives one from another, so callers must keep them consistent.
 */
package com.jalvivio.client.android.app.orderahead.api.model;

import java.io.Serializable;
import java.util.List;

/**
 * This only silences the warning. The serialVersionUID is still computed from the class shape, so
 * adding or renaming fields breaks reading older serialized products.
 */
@SuppressWarnings("serial")
public class BasketProduct implements Serializable {

    /**
     * Fields are package-private, so same-package code can write them without going through the
     * setters. Every element of choices must be Serializable for Java serialization to succeed.
     */
    List<Choice> choices;

    /**
     * Costs are strings; convert them before any arithmetic.
     */
    String baseCost;

    String customData;

    String totalCost;

    /**
     * id, productId and the String itemId below are three separate identifiers; nothing here ties
     * one to another.
     */
    long id;

    /**
     * A long that defaults to 0 when never set; no range is enforced, so 0 or negative counts are
     * stored as given.
     */
    long quantity;

    String name;

    String specialInstructions;

    long productId;

    String recipient;

    public String getBaseCost() {
        return baseCost;
    }

    /**
     * Returns the stored list itself, null until set, so a caller that edits it changes this
     * product too.
     */
    public List<Choice> getChoices() {
        return choices;
    }

    public String getCustomData() {
        return customData;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getProductId() {
        return productId;
    }

    public long getQuantity() {
        return quantity;
    }

    public String getRecipient() {
        return recipient;
    }

    public String getSpecialInstructions() {
        return specialInstructions;
    }

    public String getTotalCost() {
        return totalCost;
    }

    public void setBaseCost(String baseCost) {
        this.baseCost = baseCost;
    }

    /**
     * Keeps the caller's list without copying it; later edits to that list show here.
     */
    public void setChoices(List<Choice> choices) {
        this.choices = choices;
    }

    public void setCustomData(String customData) {
        this.customData = customData;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public void setQuantity(long quantity) {
        this.quantity = quantity;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public void setSpecialInstructions(String specialInstructions) {
        this.specialInstructions = specialInstructions;
    }

    public void setTotalCost(String totalCost) {
        this.totalCost = totalCost;
    }

    /**
     * Unlike the group above, these fields are private, so even same-package code must go through
     * the setters to change them.
     */
    private String note;
    /**
     * The discounts and prices in this group are ints, so they hold whole numbers only, unlike the
     * String costs above.
     */
    private int couponDiscount;
    private int orderDiscount;
    private int itemDiscount;
    private int itemDiscountType;
    private boolean isTaxable;
    private String itemId;
    private String menuitem;
    private String category;
    private String order_type;
    private int price;
    private int opts_price;
    private int incl_options_price;
    private String size;

    public void setNote(String note) {
        this.note = note;
    }

    public void setCouponDiscount(int couponDiscount) {
        this.couponDiscount = couponDiscount;
    }

    public void setOrderDiscount(int orderDiscount) {
        this.orderDiscount = orderDiscount;
    }

    public void setItemDiscount(int itemDiscount) {
        this.itemDiscount = itemDiscount;
    }

    public void setItemDiscountType(int itemDiscountType) {
        this.itemDiscountType = itemDiscountType;
    }

    /**
     * The setter keeps the is prefix of the field name, so it reads setIsTaxable rather than
     * setTaxable.
     */
    public void setIsTaxable(boolean isTaxable) {
        this.isTaxable = isTaxable;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setMenuitem(String menuitem) {
        this.menuitem = menuitem;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setOrder_type(String order_type) {
        this.order_type = order_type;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setOpts_price(int opts_price) {
        this.opts_price = opts_price;
    }

    public void setIncl_options_price(int incl_options_price) {
        this.incl_options_price = incl_options_price;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
