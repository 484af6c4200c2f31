/*
 * Describes one tax line entirely as strings, mapped to JSON through Gson annotations, with plain
 * accessors for every field.
 */
package com.jalvivio.client.android.app.orderahead.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Tax implements Serializable {



    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("amount")
    private String amount;
    @Expose
    @SerializedName("rate")
    private String rate;
    @Expose
    @SerializedName("tax_id")
    private String taxId;
    @Expose
    @SerializedName("order_type")
    private String orderType;
    @Expose
    private String id;
    String label ;
    String taxValue ;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getTax() {
        return taxValue;
    }

    public void setTax(String tax) {
        this.taxValue = tax;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getTaxId() {
        return taxId;
    }

    public void setTaxId(String taxId) {
        this.taxId = taxId;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }
}
