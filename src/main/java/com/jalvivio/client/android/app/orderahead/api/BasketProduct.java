package com.jalvivio.client.android.app.orderahead.api;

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

    long id;

    long quantity;

    String name;

    String specialInstructions;

    long productId;

    String recipient;

    public String getBaseCost() {
        return baseCost;
    }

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

}
