/*
 * Serializable set of check totals: subtotal, tax, tip, check and tender. All five are strings, so
 * this class does no arithmetic and never checks that they add up.
 */
package com.jalvivio.client.android.api;

import java.io.Serializable;

public class TotalAmount implements Serializable {

    private static final long serialVersionUID = 4180476112828883795L;

    /**
     * Each total stays null until its own setter runs.
     */
    private String subTotal;
    private String taxTotal;
    private String tipTotal;
    private String checkTotal;
    private String tenderTotal;

    public String getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(String subTotal) {
        this.subTotal = subTotal;
    }

    public String getTaxTotal() {
        return taxTotal;
    }

    public void setTaxTotal(String taxTotal) {
        this.taxTotal = taxTotal;
    }

    public String getTipTotal() {
        return tipTotal;
    }

    public void setTipTotal(String tipTotal) {
        this.tipTotal = tipTotal;
    }

    public String getCheckTotal() {
        return checkTotal;
    }

    public void setCheckTotal(String checkTotal) {
        this.checkTotal = checkTotal;
    }

    public String getTenderTotal() {
        return tenderTotal;
    }

    public void setTenderTotal(String tenderTotal) {
        this.tenderTotal = tenderTotal;
    }
}
