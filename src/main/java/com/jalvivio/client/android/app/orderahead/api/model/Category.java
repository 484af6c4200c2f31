/*
 * Holds one menu category as a mutable bean: id, name, description, image URL, its products, and a
 * second group of display settings such as sequence and online availability. Getters return stored
 * values as they are, and setters replace them without checks.
 */
package com.jalvivio.client.android.app.orderahead.api.model;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape and any field
 * change breaks reading older serialized categories.
 */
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

    /**
     * Takes a long, so ids beyond the int range are stored without loss.
     */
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

    private String abbreviation;
    private boolean active;
    private boolean availableOnline;
    private String alias;
    private int sequence;
    private String odId;

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setAvailableOnline(boolean availableOnline) {
        this.availableOnline = availableOnline;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setOdId(String odId) {
        this.odId = odId;
    }

    /**
     * Despite the is prefix, this returns the int sequence as stored, which is 0 when setSequence
     * never ran.
     */
    public int isSequence() {
        return sequence;
    }
}
