/*
 * Pairs an order service type String and an API provider String with a Restaurant and a
 * ServiceChannel; the accessors only read or assign fields. Java serialization also writes the
 * Restaurant and ServiceChannel, so both types must be Serializable for writing to succeed.
 */
package com.jalvivio.client.android.app.orderahead.api.model;

import java.io.Serializable;

public class OrderServiceType implements Serializable {
    String orderServiceType;
    Restaurant restaurant;
    String apiProvider;
    ServiceChannel serviceChannel;

    public String getApiProvider() {
        return apiProvider;
    }

    public String getOrderServiceType() {
        return orderServiceType;
    }

    public Restaurant getRestaurant() {
        return restaurant;
    }

    public ServiceChannel getServiceChannel() {
        return serviceChannel;
    }


    public void setApiProvider(String apiProvider) {
        this.apiProvider = apiProvider;
    }

    public void setOrderServiceType(String orderServiceType) {
        this.orderServiceType = orderServiceType;
    }

    public void setRestaurant(Restaurant restaurant) {
        this.restaurant = restaurant;
    }

    public void setServiceChannel(ServiceChannel serviceChannel) {
        this.serviceChannel = serviceChannel;
    }
}
