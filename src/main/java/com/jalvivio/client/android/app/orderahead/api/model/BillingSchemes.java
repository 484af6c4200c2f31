/*
 * Describes one billing scheme: its id, name and type, a list of input Fields, a flag for balance
 * checks, and two separate account lists, one of BillingAccounts and one of Accounts. Nothing
 * links the two lists, so each one is read and written on its own.
 */
package com.jalvivio.client.android.app.orderahead.api.model;

import java.io.Serializable;
import java.util.List;

public class BillingSchemes implements Serializable {
    private long id;

    private String name;

    private String type;

    private List<Fields> fields;

    /**
     * accountItems has no access modifier, so unlike the private fields around it, classes in this
     * package can reach it directly.
     */
    List<BillingAccounts> accountItems;

    private List<Accounts> accountsList;

    /**
     * Kept as a String, not a boolean, so callers must compare its text.
     */
    private String supportsFullAddressCollection;

    private boolean canCheckBalance;

    public List<BillingAccounts> getAccountItems() {
        return accountItems;
    }

    public List<Accounts> getAccountsList() {
        return accountsList;
    }

    public List<Fields> getFields() {
        return fields;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSupportsFullAddressCollection() {
        return supportsFullAddressCollection;
    }

    public String getType() {
        return type;
    }

    public boolean isCanCheckBalance() {
        return canCheckBalance;
    }

    public void setAccountItems(List<BillingAccounts> accountItems) {
        this.accountItems = accountItems;
    }

    public void setAccountsList(List<Accounts> accountsList) {
        this.accountsList = accountsList;
    }

    public void setCanCheckBalance(boolean canCheckBalance) {
        this.canCheckBalance = canCheckBalance;
    }

    public void setFields(List<Fields> fields) {
        this.fields = fields;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSupportsFullAddressCollection(String supportsFullAddressCollection) {
        this.supportsFullAddressCollection = supportsFullAddressCollection;
    }

    public void setType(String type) {
        this.type = type;
    }

}
