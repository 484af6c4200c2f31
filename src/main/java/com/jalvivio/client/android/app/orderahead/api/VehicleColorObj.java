/*
 * Holds a vehicle color's name, code, and a flag for a transparent background. It does not
 * implement Serializable, so writing it with ObjectOutputStream, on its own or as a field of a
 * serialized object, throws NotSerializableException.
 */
package com.jalvivio.client.android.app.orderahead.api;

public class VehicleColorObj {

    String colorName,colorCode;
    /**
     * Primitive boolean, so it reads as false until set.
     */
    boolean isBackgroundTransparent;

    public String getColorCode() {
        return colorCode;
    }

    public String getColorName() {
        return colorName;
    }

    public boolean getIsBackgroundTransparent() {
        return isBackgroundTransparent;
    }

    public void setColorCode(String colorCode) {
        this.colorCode = colorCode;
    }

    public void setColorName(String colorName) {
        this.colorName = colorName;
    }

    public void setIsBackgroundTransparent(boolean isBackgroundTransparent) {
        this.isBackgroundTransparent = isBackgroundTransparent;
    }
}
