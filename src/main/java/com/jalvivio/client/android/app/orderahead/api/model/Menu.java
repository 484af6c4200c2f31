/*
 * Serializable menu tree: a named, numbered menu with an active flag, an image path, a list of
 * MenuImage records and two collections, one of Category entries and one of Product entries. The
 * fields are package-private, so classes in the same package can read or write them directly and
 * bypass the accessors.
 */
package com.jalvivio.client.android.app.orderahead.api.model;

import java.io.Serializable;
import java.util.List;

public class Menu implements Serializable
{
    List<Category> categories;
    String imagePath;
    /**
     * id is an int here, unlike the long ids in Item and Label, so a value above Integer.MAX_VALUE
     * cannot be held.
     */
    int id;
    List<MenuImage> imageUrl;
    boolean isActive;
    String name;
    List<Product> productList;

    public List<Category> getCategories()
    {
        return categories;
    }

    public int getId()
    {
        return id;
    }

    public String getImagePath()
    {
        return imagePath;
    }

    public List<MenuImage> getImageUrl()
    {
        return imageUrl;
    }

    public boolean getIsActive()
    {
        return isActive;
    }

    public String getName()
    {
        return name;
    }

    public List<Product> getProductList()
    {
        return productList;
    }

    public void setCategories(List<Category> categories)
    {
        this.categories = categories;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public void setImagePath(String imagePath)
    {
        this.imagePath = imagePath;
    }

    public void setImageUrl(List<MenuImage> imageUrl)
    {
        this.imageUrl = imageUrl;
    }

    public void setIsActive(boolean isActive)
    {
        this.isActive = isActive;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setProductList(List<Product> productList)
    {
        this.productList = productList;
    }
}
