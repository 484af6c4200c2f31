/*
 * Holds one vehicle colour option: its name, a colour code string, and a flag telling whether its
 * background is transparent; unlike the other models shown, it is not Serializable.
 */
package com.jalvivio.client.android.app.orderahead.api.model;

public class VehicleColorObj {
    String colorName;
    String colorCode;
    boolean isBackgroundTransparent;

    public String getColorName() {
        return colorName;
    }

    public void setColorName(String colorName) {
        this.colorName = colorName;
    }

    public String getColorCode() {
        return colorCode;
    }

    public void setColorCode(String colorCode) {
        this.colorCode = colorCode;
    }

    public boolean getIsBackgroundTransparent() {
        return isBackgroundTransparent;
    }

    public void setIsBackgroundTransparent(boolean backgroundTransparent) {
        isBackgroundTransparent = backgroundTransparent;
    }
}
