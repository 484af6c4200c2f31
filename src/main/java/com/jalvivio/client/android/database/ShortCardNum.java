package com.jalvivio.client.android.database;

import java.io.Serializable;
import java.util.Date;

/**
 * DAO class representing a row in the Card Number cache table
 * This class allows us to serialize to the cache
 */
public class ShortCardNum implements Serializable{

    /**
     * Changing this value makes previously cached rows fail to deserialize.
     */
    private static final long serialVersionUID = -5273008303255369373L;
    public int id;
    public String cardNum, locationCode, shortCardNum;
    public Date expirationTime;

    /**
     * There is no no-arg constructor, so every instance starts with all five values. lcode becomes
     * locationCode and scnum becomes shortCardNum.
     */
    public ShortCardNum(int _id, String cardNum,String lcode, String scnum,Date expireDate){
        this.id = _id;
        this.cardNum = cardNum;
        this.locationCode = lcode;
        this.shortCardNum = scnum;
        this.expirationTime = expireDate;
    }

    /**
     * @return the serialversionuid
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    /**
     * @return the cardNum
     */
    public String getCardNum() {
        return cardNum;
    }

    /**
     * @return the expirationTime
     */
    public Date getExpirationTime() {
        return expirationTime;
    }

    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * @return the locationCode
     */
    public String getLocationCode() {
        return locationCode;
    }


    /**
     * @return the shortCardNum
     */
    public String getShortCardNum() {
        return shortCardNum;
    }

    /**
     * @param cardNum
     *            the cardNum to set
     */
    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    /**
     * @param expirationTime
     *            the expirationTime to set
     */
    public void setExpirationTime(Date expirationTime) {
        this.expirationTime = expirationTime;
    }

    /**
     * @param id the id to set
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * @param locationCode
     *            the locationCode to set
     */
    public void setLocationCode(String locationCode) {
        this.locationCode = locationCode;
    }

    /**
     * @param shortCardNum
     *            the shortCardNum to set
     */
    public void setShortCardNum(String shortCardNum) {
        this.shortCardNum = shortCardNum;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // The result looks like "_id=3, c#=..., loc=..., sc#=..., exp=...". Null fields print as
        // "null", and exp uses Date.toString().
        return "_id=" + id + ", c#=" + cardNum + ", loc=" + locationCode
                + ", sc#=" + shortCardNum + ", exp=" + expirationTime;
    }
}
