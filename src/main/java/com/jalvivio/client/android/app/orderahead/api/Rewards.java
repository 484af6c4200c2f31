/*
 * Holds one rewards program's id, display names, provider and a single MemberShip reference, with
 * a flag for whether a balance can be checked. The fields are package-private, so other classes in
 * this package can also read and write them without the setters.
 */
package com.jalvivio.client.android.app.orderahead.api;

import java.io.Serializable;

public class Rewards implements Serializable{
    long id;
    boolean canCheckBalance;
    String label;
    String name;
    String provider;
    /**
     * A single MemberShip object, not a list, and null until setMemberShips is called.
     */
    MemberShip memberShips;

    public long getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public MemberShip getMemberShips() {
        return memberShips;
    }

    public String getName() {
        return name;
    }

    public String getProvider() {
        return provider;
    }

    /**
     * Returns false when the flag was never set, since the field is a primitive boolean.
     */
    public boolean isCanCheckBalance() {
        return canCheckBalance;
    }

    public void setCanCheckBalance(boolean canCheckBalance) {
        this.canCheckBalance = canCheckBalance;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setMemberShips(MemberShip memberShips) {
        this.memberShips = memberShips;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }
}
