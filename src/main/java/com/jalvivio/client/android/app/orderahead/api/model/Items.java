/*
 * Describes one ordered line as Gson maps it to and from JSON, binding snake_case keys such as
 * opts_price and total_price to camelCase fields. Every field carries @Expose, so each one still
 * takes part when a Gson instance is built to honour only exposed fields. Prices come in two
 * kinds: price and totalPrice are doubles, while optsPrice and inclOptionsPrice are ints.
 * Quantity, size and id are kept as strings.
 */
package com.jalvivio.client.android.app.orderahead.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Items implements Serializable {
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("category")
    @Expose
    private String category;
    /**
     * price and total_price are doubles, so fractional amounts survive. For the int fields
     * opts_price and incl_options_price below, Gson rejects a fractional JSON number such as 1.5.
     */
    @SerializedName("price")
    @Expose
    private double price;
    @SerializedName("opts_price")
    @Expose
    private int optsPrice;
    @SerializedName("total_price")
    @Expose
    private double totalPrice;
    @SerializedName("incl_options_price")
    @Expose
    private int inclOptionsPrice;
    @SerializedName("order_type")
    @Expose
    private String orderType;
    @SerializedName("menuitem")
    @Expose
    private String menuitem;
    /**
     * Options are held as raw Objects, so Gson fills the list with its generic forms (maps, lists,
     * strings, doubles) rather than typed models. Because the list starts as null, a missing key
     * leaves it null, not empty.
     */
    @Expose
    @SerializedName("options")
    private List<Object> options = null;
    /**
     * Quantity is text; convert it to a number before doing any arithmetic with it.
     */
    @Expose
    @SerializedName("quantity")
    private String quantity;
    @Expose
    @SerializedName("size")
    private String size;
    @Expose
    @SerializedName("notes")
    private String notes;

    public String getCategory() {
        return category;
    }

    public String getId() {
        return id;
    }

    public int getInclOptionsPrice() {
        return inclOptionsPrice;
    }

    public String getMenuitem() {
        return menuitem;
    }

    /**
     * @return The name
     */
    public String getName() {
        return name;
    }

    public String getNotes() {
        return notes;
    }

    /**
     * @return The options
     */
    public List<Object> getOptions() {
        return options;
    }

    public int getOptsPrice() {
        return optsPrice;
    }

    public String getOrderType() {
        return orderType;
    }

    /**
     * @return The price
     */
    public double getPrice() {
        return price;
    }

    /**
     * @return The quantity
     */
    public String getQuantity() {
        return quantity;
    }

    public String getSize() {
        return size;
    }

    /**
     * @return The totalPrice
     */
    public double getTotalPrice() {
        return totalPrice;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInclOptionsPrice(int inclOptionsPrice) {
        this.inclOptionsPrice = inclOptionsPrice;
    }

    public void setMenuitem(String menuitem) {
        this.menuitem = menuitem;
    }

    /**
     * @param name The name
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * @param options The options
     */
    public void setOptions(List<Object> options) {
        this.options = options;
    }

    public void setOptsPrice(int optsPrice) {
        this.optsPrice = optsPrice;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    /**
     * @param price The price
     */
    public void setPrice(double price) {
        this.price = price;
    }

    /**
     * @param quantity The quantity
     */
    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setSize(String size) {
        this.size = size;
    }

    /**
     * @param totalPrice The totalPrice
     */
    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }
}
