/*
 * Pairs a Check with the list of AvailableRewards that may be applied to it and a base tip amount,
 * in one serializable bean.
 */
package com.jalvivio.client.android.api;

import java.io.Serializable;
import java.util.List;

public class CheckWithRewards implements Serializable{

    private static final long serialVersionUID = 5456163580243986473L;

    private List<AvailableRewards> availableRewards;

    private Check check;

    /**
     * The base tip amount is a string and is not computed from the check; it is accessed through
     * getbaseTipAmount and setbaseTipAmount.
     */
    private String baseTipAmount;

    public List<AvailableRewards> getAvailableRewards() {
        return this.availableRewards;
    }

    public Check getCheck() {
        return this.check;
    }
    
    public String getbaseTipAmount() {
    	return this.baseTipAmount;
    }

    public void setAvailableRewards(List<AvailableRewards> availableRewards) {
        this.availableRewards = availableRewards;
    }

    public void setCheck(Check check) {
        this.check = check;
    }
    
    public void setbaseTipAmount(String amt) {
    	this.baseTipAmount = amt;
    }

}
