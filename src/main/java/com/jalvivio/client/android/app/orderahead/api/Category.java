package com.jalvivio.client.android.app.orderahead.api;

import java.io.Serializable;
import java.util.List;

public class Category implements Serializable
{
    private long id;

    private String name;

    private String imageUrl;

    private String description;

    /**
     * Null until setProducts runs. The setter keeps the caller's own list, so later changes to
     * that list show here. Serializing requires Product to be Serializable.
     */
    private List<Product> products;

    public String getDescription()
    {
        return description;
    }

    public long getId()
    {
        return id;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public String getName()
    {
        return name;
    }

    public List<Product> getProducts()
    {
        return products;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setId(long i)
    {
        this.id = i;
    }

    public void setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setProducts(List<Product> products)
    {
        this.products = products;
    }

}
