/*
 * Holds a customer's number, favorite store, linked external accounts and perks as a mutable,
 * serializable bean that AccountInformation reaches through its fields property; every getter
 * returns the stored reference as it is.
 */
package com.jalvivio.client.android.api;

import java.io.Serializable;
import java.util.List;

public class AccountFields implements Serializable{

    private static final long serialVersionUID = 1233904216028034331L;

    private String customerNumber;
    /**
     * The list setters keep the caller's own list object, so later edits to that list show through
     * getExternalAccounts and getPerks; both read null until set.
     */
    private List<ExternalAccount> externalAccounts;
    private String favoriteStore;
    private List<Perk> perks;

    public String getCustomerNumber() {
        return this.customerNumber;
    }

    public List<ExternalAccount> getExternalAccounts() {
        return this.externalAccounts;
    }

    public String getFavoriteStore() {
        return this.favoriteStore;
    }

    public List<Perk> getPerks() {
        return this.perks;
    }

    public void setCustomerNumber(String customerNumber) {
        this.customerNumber = customerNumber;
    }

    public void setExternalAccounts(List<ExternalAccount> externalAccounts) {
        this.externalAccounts = externalAccounts;
    }

    public void setFavoriteStore(String favoriteStore) {
        this.favoriteStore = favoriteStore;
    }

    public void setPerks(List<Perk> perks) {
        this.perks = perks;
    }

}
