/*
 * One entry made of five optional parts: a menu item, combo, discount, service charge or tender.
 * Nothing here limits how many parts are set at once, and each getter returns null for a part left
 * unset.
 */
package com.jalvivio.client.android.api;

import java.io.Serializable;

public class Items implements Serializable {

    private static final long serialVersionUID = 2033119643832295713L;

    /**
     * Serializing an Items writes every non-null part, so each part's class must be Serializable
     * or the write throws NotSerializableException.
     */
    private MenuItem menuItem;
    private ComboItem comboItem;
    private DiscountItem discountItem;
    private ServiceChargeItem serviceChargeItem;
    private TenderItem tenderItem;

    public MenuItem getMenuItem() {
        return menuItem;
    }

    public void setMenuItem(MenuItem menuItem) {
        this.menuItem = menuItem;
    }

    public ComboItem getComboItem() {
        return comboItem;
    }

    public void setComboItem(ComboItem comboItem) {
        this.comboItem = comboItem;
    }

    public DiscountItem getDiscountItem() {
        return discountItem;
    }

    public void setDiscountItem(DiscountItem discountItem) {
        this.discountItem = discountItem;
    }

    public ServiceChargeItem getServiceChargeItem() {
        return serviceChargeItem;
    }

    public void setServiceChargeItem(ServiceChargeItem serviceChargeItem) {
        this.serviceChargeItem = serviceChargeItem;
    }

    public TenderItem getTenderItem() {
        return tenderItem;
    }

    public void setTenderItem(TenderItem tenderItem) {
        this.tenderItem = tenderItem;
    }
}
