/*
 * Bundles a check's header, line items and totals into one serializable bean; CheckWithRewards
 * wraps it together with the rewards that can be applied.
 */
package com.jalvivio.client.android.api;

import java.io.Serializable;
import java.util.List;

public class Check implements Serializable{

    private static final long serialVersionUID = 4971380977141905966L;

    private HeaderInfo headerInfo;

    /**
     * The items list is stored and returned by reference, and nothing here ties it to the totals.
     */
    private List<Items> items;

    private TotalAmount totals;

    public HeaderInfo getHeaderInfo() {
        return this.headerInfo;
    }

    public List<Items> getItems() {
        return this.items;
    }

    public TotalAmount getTotals() {
        return this.totals;
    }

    public void setHeaderInfo(HeaderInfo headerInfo) {
        this.headerInfo = headerInfo;
    }

    public void setItems(List<Items> items) {
        this.items = items;
    }

    public void setTotals(TotalAmount totals) {
        this.totals = totals;
    }

}
