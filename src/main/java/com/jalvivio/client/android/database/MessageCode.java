package com.jalvivio.client.android.database;

import java.io.Serializable;

/**
 * DAO class representing a row in the Message Codes
 * This class allows us to serialize to the cache
 */
public class MessageCode implements Serializable {

    /**
     * Changing this value makes previously serialized message codes fail to deserialize.
     */
    private static final long serialVersionUID = 3966672130403007778L;
    public String messageCode;
    /**
     * Stays 0 when a constructor without a state argument is used.
     */
    public int readState;

    public MessageCode() {

    }

    public MessageCode(String code) {
        this.messageCode = code;
    }

    public MessageCode(String code, int state) {
        this.messageCode = code;
        this.readState = state;
    }

    public MessageCode(int state) {
        this.readState = state;
    }

    public String getMessageCode() {
        return messageCode;
    }

    public int getReadState() {
        return readState;
    }

    public void setMessageCode(String messageCode) {
        this.messageCode = messageCode;
    }

    /**
     * This is the setter for readState, paired with getReadState().
     */
    public void setState(int state) {
        this.readState = state;
    }
}
