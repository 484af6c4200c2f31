/*
 * Holds a store id, an order service type and two menu payloads, one for catering and one for
 * takeout. Each payload is kept as a single String rather than as parsed objects. Unlike the other
 * models here, the class is not Serializable, so it cannot be used where Java serialization is
 * required.
 */
package com.jalvivio.client.android.app.orderahead.api.model;

public class MenuResponseDatabase
{

    String storeid;
    String cateringMenuItems;
    String orderServiceType;
    String takeoutMenuItems;


    public String getCateringMenuItems()
    {
        return cateringMenuItems;
    }

    public String getOrderServiceType()
    {
        return orderServiceType;
    }

    public String getStoreid()
    {
        return storeid;
    }

    public String getTakeoutMenuItems()
    {
        return takeoutMenuItems;
    }

    public void setCateringMenuItems(String cateringMenuItems)
    {
        this.cateringMenuItems = cateringMenuItems;
    }

    public void setOrderServiceType(String orderServiceType)
    {
        this.orderServiceType = orderServiceType;
    }

    public void setStoreid(String storeid)
    {
        this.storeid = storeid;
    }

    public void setTakeoutMenuItems(String takeoutMenuItems)
    {
        this.takeoutMenuItems = takeoutMenuItems;
    }


}
