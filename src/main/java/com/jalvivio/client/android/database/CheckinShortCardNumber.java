package com.jalvivio.client.android.database;

import java.io.Serializable;
import java.util.Date;

/**
 * DAO class representing a row in the Card Number cache table. This class allows us to serialize to the cache
 */
public class CheckinShortCardNumber implements Serializable{

    /**
     * Stored instances of this class are read back through Java serialization, so changing this
     * value makes previously cached rows fail to deserialize.
     */
    private static final long serialVersionUID = -8903300188187009297L;
    public Boolean paybymobileActive;
    public String printedCardNum;
    public String locationCode;
    public String shortCardNum;
    public String storeName;
    public Date closingTime;
    /**
     * The flag is held as an int: 0 means inactive and any other value means active. The no-arg
     * constructor leaves it 0.
     */
    public int isPayByMobileActive;

    public CheckinShortCardNumber(){

    }

    /**
     * The int flag is stored as given. The Boolean field stays null until getIsPayByMobileActive()
     * is called.
     */
    public CheckinShortCardNumber(String printedCardNum,String locationCode,String shortCardNum,String storeName,Date closingTime,long locationsUpdatedTimestamp, int paybymobileActive){
        this.printedCardNum = printedCardNum;
        this.locationCode = locationCode;
        this.shortCardNum = shortCardNum;
        this.storeName = storeName;
        this.closingTime = closingTime;
        this.isPayByMobileActive = paybymobileActive;
    }


    /**
     * @return the closingTime
     */
    public Date getClosingTime() {
        return closingTime;
    }

    /**
     * @return the isPayByMobileActive
     */
    public Boolean getIsPayByMobileActive() {
        // The Boolean is recomputed from the int on every call, so anything assigned directly to
        // paybymobileActive is overwritten here. For example, 2 gives true and 0 gives false.
        paybymobileActive = isPayByMobileActive != 0;
        return paybymobileActive;
    }

    /**
     * @return the locationCode
     */
    public String getLocationCode() {
        return locationCode;
    }


    /**
     * @return the printedCardNum
     */
    public String  getPrintedCardNumber() {
        return printedCardNum;
    }

    /**
     * @return the shortCardNum
     */
    public String getShortCardNumber() {
        return shortCardNum;
    }

    /**
     * @return the storeName
     */
    public String getStoreName() {
        return storeName;
    }

    /**
     * @param closingTime
     *            the closingTime to set
     */
    public void setClosingTime(Date closingTime) {
        this.closingTime = closingTime;
    }

    /**
     * @param isPayByMobileActive
     *            the isPayByMobileActive to set
     */
    public void setIsPayByMobileActive(int isPayByMobileActive) {
        this.isPayByMobileActive = isPayByMobileActive;
    }

    /**
     * @param locationCode
     *            the locationCode to set
     */
    public void setLocationCode(String locationCode) {
        this.locationCode = locationCode;
    }


    /**
     * @param printedCardNum
     *            the printedCardNum to set
     */
    public void setPrintedCardNumber(String printedCardNum) {
        this.printedCardNum = printedCardNum;
    }

    /**
     * @param shortCardNum
     *            the shortCardNum to set
     */
    public void setShortCardNumber(String shortCardNum) {
        this.shortCardNum = shortCardNum;
    }

    /**
     * @param storeName
     *          the storeName to set
     */
    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }
}
