/*
 * Package-private vehicle details that CSUserInfo reads field by field, and the no-argument
 * constructor leaves all three null.
 */
package com.elvetro.sdk.model;

final class VehicleInfo {
    String licensePlate;
    String make;
    String model;

    VehicleInfo() {
    }

    VehicleInfo(String licensePlate, String make, String model) {
        this.licensePlate = licensePlate;
        this.make = make;
        this.model = model;
    }
}
