/*
 * Passes large objects between screens through one shared store, handing out an int key in place
 * of the data. Each setter bumps syncCount, stores the value under it in the static map and
 * returns the key, starting at 1. A receiver later looks the value up with that key.
 */
package com.jalvivio.client.android.app.orderahead.helper;

import java.util.HashMap;
import java.util.List;

public class LargeDataHandler {

    private static LargeDataHandler sharedInstance;
    public Object largeDataObject;
    public List<?> largeData;
    private static HashMap<Integer, Object> largeDataMap;
    private int syncCount = 0;

    public static void clearObject() {
        sharedInstance = null;
    }

    /**
     * The map is created together with the instance. After clearObject, the next call starts a
     * fresh empty map and a count of 0, so keys handed out earlier then return null.
     */
    public static synchronized LargeDataHandler get() {
        if (sharedInstance == null) {
            largeDataMap = new HashMap<Integer, Object>();
            sharedInstance = new LargeDataHandler();
        }
        return sharedInstance;
    }

    public Object getLargeData(int syncCountKey) {
        return largeDataMap.get(syncCountKey);
    }

    /**
     * Reads the same map as getLargeData, so either getter works for keys from either setter.
     */
    public Object getLargeDataObject(int syncCountKey) {
        return largeDataMap.get(syncCountKey);
    }

    public int getSyncCount() {
        return syncCount;
    }

    public int setLargeData(List<?> largeData) {
        this.largeData = largeData;
        syncCount++;
        largeDataMap.put(syncCount, largeData);
        return syncCount;
    }

    public int setLargeDataObject(Object largeDataObject) {
        this.largeDataObject = largeDataObject;
        syncCount++;
        largeDataMap.put(syncCount, largeDataObject);
        return syncCount;
    }

}
