/*
 * Groups one rewards record (id, label, name, provider and a balance-check flag) with a single
 * MemberShip reference, all behind plain getters and setters. The fields are package-private, so
 * classes in this package can also read them directly. Because the class is Serializable,
 * MemberShip must be serializable too for an instance to be written.
 */
package com.jalvivio.client.android.app.orderahead.api.model;

import java.io.Serializable;

public class Rewards implements Serializable {

    boolean canCheckBalance;
    long id;
    String label;
    String name;
    String provider;
    /**
     * One MemberShip object, not a list, and null until setMemberShips is called.
     */
    MemberShip memberShips;

    public MemberShip getMemberShips() {

        return memberShips;
    }

    public void setMemberShips(MemberShip memberShips) {
        this.memberShips = memberShips;
    }

    public boolean isCanCheckBalance() {
        return canCheckBalance;
    }

    public void setCanCheckBalance(boolean canCheckBalance) {
        this.canCheckBalance = canCheckBalance;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }
}
