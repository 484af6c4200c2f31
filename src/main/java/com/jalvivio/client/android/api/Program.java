/*
 * Holds the RewardItemConfig list that JalvivioAPI.getSaleConfigForAccount returns; the list stays
 * null until setItemConfig is called.
 */
package com.jalvivio.client.android.api;

import java.io.Serializable;
import java.util.List;

public class Program implements Serializable {

    private static final long serialVersionUID = 8871219068059888115L;

    private List<RewardItemConfig> itemConfig;

    public List<RewardItemConfig> getItemConfig() {
        return itemConfig;
    }

    public void setItemConfig(List<RewardItemConfig> itemConfig) {
        this.itemConfig = itemConfig;
    }
}
