/*
 * Models a service channel as an id, a name and a list of DistributionTypes, each holding its own
 * list of OrderGuides, forming a three-level tree read top-down through the getters. The nested
 * classes are static, so they are created without an enclosing ServiceChannel and hold no hidden
 * reference to one. All three classes implement Serializable, so the tree can be written along
 * with a Restaurant that lists it. Every value, including effectiveDate, is a string, and lists
 * are stored and returned by reference.
 */
package com.jalvivio.client.android.app.orderahead.api.model;

import java.io.Serializable;
import java.util.List;

public class ServiceChannel implements Serializable {

    String serviceChannelId;
    String serviceChannelName;
    List<DistributionTypes> distributionTypes;

    public List<DistributionTypes> getDistributionTypes() {
        return distributionTypes;
    }

    public void setDistributionTypes(List<DistributionTypes> distributionTypes) {
        this.distributionTypes = distributionTypes;
    }

    public String getServiceChannelId() {
        return serviceChannelId;
    }

    public void setServiceChannelId(String serviceChannelId) {
        this.serviceChannelId = serviceChannelId;
    }

    public String getServiceChannelName() {
        return serviceChannelName;
    }

    public void setServiceChannelName(String serviceChannelName) {
        this.serviceChannelName = serviceChannelName;
    }

    public static class DistributionTypes implements Serializable {

        String distributionTypeId;
        String distributionTypeName;
        /**
         * Stored and returned independently of distributionTypeName; nothing here ties the two
         * values together.
         */
        String distributionTypeNameAgain;
        List<OrderGuides> orderGuides;

        public String getDistributionTypeId() {
            return distributionTypeId;
        }

        public void setDistributionTypeId(String distributionTypeId) {
            this.distributionTypeId = distributionTypeId;
        }

        public String getDistributionTypeName() {
            return distributionTypeName;
        }

        public void setDistributionTypeName(String distributionTypeName) {
            this.distributionTypeName = distributionTypeName;
        }

        public String getDistributionTypeNameAgain() {
            return distributionTypeNameAgain;
        }

        public void setDistributionTypeNameAgain(String distributionTypeNameAgain) {
            this.distributionTypeNameAgain = distributionTypeNameAgain;
        }

        public List<OrderGuides> getOrderGuides() {
            return orderGuides;
        }

        public void setOrderGuides(List<OrderGuides> orderGuides) {
            this.orderGuides = orderGuides;
        }
    }

    public static class OrderGuides implements Serializable {

        String orderGuideId;
        String orderGuideName;
        /**
         * Kept as text, so ordering guides by date needs parsing in the caller; string order
         * matches date order only for fixed-width formats.
         */
        String effectiveDate;

        public String getOrderGuideId() {
            return orderGuideId;
        }

        public void setOrderGuideId(String orderGuideId) {
            this.orderGuideId = orderGuideId;
        }

        public String getOrderGuideName() {
            return orderGuideName;
        }

        public void setOrderGuideName(String orderGuideName) {
            this.orderGuideName = orderGuideName;
        }

        public String getEffectiveDate() {
            return effectiveDate;
        }

        public void setEffectiveDate(String effectiveDate) {
            this.effectiveDate = effectiveDate;
        }

    }



}
