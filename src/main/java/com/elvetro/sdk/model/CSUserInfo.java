/*
 * Holds a user's contact details and, optionally, vehicle details kept in a VehicleInfo, which the
 * vehicle getters read through.
 */
package com.elvetro.sdk.model;

public class CSUserInfo {
    private String fullName;
    private String emailAddress;
    private String smsNumber;
    /**
     * Null when the three-argument constructor is used, and the vehicle getters then return null
     * instead of failing.
     */
    private VehicleInfo vehicleInfo;

    public CSUserInfo(String fullName, String emailAddress, String smsNumber) {
        this.fullName = fullName;
        this.emailAddress = emailAddress;
        this.smsNumber = smsNumber;
        this.vehicleInfo = null;
    }

    public CSUserInfo(String fullName, String emailAddress, String smsNumber, String vehicleLicensePlate, String vehicleMake, String vehicleModel) {
        this.fullName = fullName;
        this.emailAddress = emailAddress;
        this.smsNumber = smsNumber;
        // Always builds a VehicleInfo here, even when all three vehicle arguments are null, so
        // both constructors give the same getter results for missing vehicle data.
        this.vehicleInfo = new VehicleInfo(vehicleLicensePlate, vehicleMake, vehicleModel);
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getFullName() {
        return fullName;
    }

    public String getSmsNumber() {
        return smsNumber;
    }

    public String getVehicleLicensePlate() {
        return vehicleInfo == null ? null : vehicleInfo.licensePlate;
    }

    public String getVehicleMake() {
        return vehicleInfo == null ? null : vehicleInfo.make;
    }

    public String getVehicleModel() {
        return vehicleInfo == null ? null : vehicleInfo.model;
    }
}
