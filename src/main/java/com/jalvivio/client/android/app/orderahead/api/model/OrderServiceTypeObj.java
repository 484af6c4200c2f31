/*
 * Serializable entry holding a type name and icon, an API provider, a Restaurant, a
 * ServiceChannel, a click position and a selected flag, with accessors that only read or assign
 * fields.
 */
package com.jalvivio.client.android.app.orderahead.api.model;

import java.io.Serializable;

public class OrderServiceTypeObj implements Serializable {
    String typeName;
    String typeIcon;
    Restaurant restaurant;
    String apiProvider;
    ServiceChannel serviceChannel;
    /**
     * Neither constructor sets this flag, so it starts false and changes only through
     * setOrderTypeSelected.
     */
    boolean orderTypeSelected;
    int clickPosition;

    /**
     * Leaves every field null, 0 or false for callers that fill it through setters.
     */
    public OrderServiceTypeObj() {
    }

    /**
     * Parameter order differs from field order, and typeName, typeIcon and apiProvider are three
     * Strings in a row, so swapping two of them still compiles; check positions when calling.
     */
    public OrderServiceTypeObj(int clickPosition, String typeName, String typeIcon, String apiProvider, Restaurant restaurant, ServiceChannel serviceChannel) {
        this.clickPosition = clickPosition;
        this.typeName = typeName;
        this.typeIcon = typeIcon;
        this.apiProvider = apiProvider;
        this.restaurant = restaurant;
        this.serviceChannel = serviceChannel;
    }

    public String getApiProvider() {
        return apiProvider;
    }

    public int getClickPosition() {
        return clickPosition;
    }

    public Restaurant getRestaurant() {
        return restaurant;
    }

    public ServiceChannel getServiceChannel() {
        return serviceChannel;
    }

    public String getTypeIcon() {
        return typeIcon;
    }

    public String getTypeName() {
        return typeName;
    }

    public boolean isOrderTypeSelected() {
        return orderTypeSelected;
    }

    public void setApiProvider(String apiProvider) {
        this.apiProvider = apiProvider;
    }

    public void setClickPosition(int clickPosition) {
        this.clickPosition = clickPosition;
    }

    public void setOrderTypeSelected(boolean orderTypeSelected) {
        this.orderTypeSelected = orderTypeSelected;
    }

    public void setRestaurant(Restaurant restaurant) {
        this.restaurant = restaurant;
    }

    public void setServiceChannel(ServiceChannel serviceChannel) {
        this.serviceChannel = serviceChannel;
    }

    public void setTypeIcon(String typeIcon) {
        this.typeIcon = typeIcon;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
