/*
 * Holds a product record: ids, name, description, calorie strings, a double cost, start and end
 * hours, minimum and maximum quantity, an active flag, several separately kept image fields,
 * labels, grouped items and a sequence number. Accessors only read or assign fields without
 * checks, so pairs such as startHour/endHour or minimumQuantity/maximumQuantity hold whatever the
 * caller sets. Some fields are private and reachable only through accessors; the rest are
 * package-private and can be set directly by classes in this package.
 */
package com.jalvivio.client.android.app.orderahead.api.model;

import java.io.Serializable;
import java.util.List;

public class Product implements Serializable {
    /**
     * The explicit null matches Java's default; getImages returns null until setImages is called.
     */
    private List<String> images = null;
    /**
     * id and chainProductId are separate longs, both 0 until set.
     */
    long id;
    long chainProductId;
    String name;
    String description;
    /**
     * Calorie values are Strings with a separate caloriesSeparator; nothing here builds display
     * text from them.
     */
    String baseCalories;
    String maxCalories;
    String caloriesSeparator;
    String displayId;
    /**
     * Held as a double, so decimal amounts such as 0.10 are not stored exactly, and sums or
     * equality checks inherit that rounding.
     */
    double cost;
    String imageFileName;
    long startHour;
    long endHour;
    long minimumQuantity;
    long maximumQuantity;
    boolean active;
    String alias;
    String abbreviation;

    /**
     * Image data lives in four independent fields (images, imageFileName, imageUrlSuffix and
     * imageList); no accessor derives one from another, so whoever builds the object must fill
     * each one.
     */
    private String imageUrlSuffix;
    List<MenuItemLabel> menuItemLabels;
    private String odId;
    /**
     * GroupItems, MenuItemLabel and Image elements are serialized along with the product, so those
     * types must be Serializable too.
     */
    List<GroupItems> itemList;
    private List<Image> imageList;
    /**
     * An int, unlike the long ids and hours; this class never sorts by it.
     */
    int sequence;

    public String getAbbreviation() {
        return abbreviation;
    }

    public String getAlias() {
        return alias;
    }

    public String getBaseCalories() {
        return baseCalories;
    }

    public String getCaloriesSeparator() {
        return caloriesSeparator;
    }

    public long getChainProductId() {
        return chainProductId;
    }

    public double getCost() {
        return cost;
    }

    public String getDescription() {
        return description;
    }

    public String getDisplayId() {
        return displayId;
    }

    public long getEndHour() {
        return endHour;
    }

    public long getId() {
        return id;
    }

    public String getImageFileName() {
        return imageFileName;
    }

    public List<Image> getImageList() {
        return imageList;
    }

    public String getImageUrlSuffix() {
        return imageUrlSuffix;
    }

    public List<String> getImages() {
        return images;
    }

    public List<GroupItems> getItemList() {
        return itemList;
    }

    public String getMaxCalories() {
        return maxCalories;
    }

    public long getMaximumQuantity() {
        return maximumQuantity;
    }

    public List<MenuItemLabel> getMenuItemLabels() {
        return menuItemLabels;
    }

    public long getMinimumQuantity() {
        return minimumQuantity;
    }

    public String getName() {
        return name;
    }

    public String getOdId() {
        return odId;
    }

    public int getSequence() {
        return sequence;
    }

    public long getStartHour() {
        return startHour;
    }

    public boolean isActive() {
        return active;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setBaseCalories(String baseCalories) {
        this.baseCalories = baseCalories;
    }

    public void setCaloriesSeparator(String caloriesSeparator) {
        this.caloriesSeparator = caloriesSeparator;
    }

    public void setChainProductId(long chainProductId) {
        this.chainProductId = chainProductId;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDisplayId(String displayId) {
        this.displayId = displayId;
    }

    public void setEndHour(long endHour) {
        this.endHour = endHour;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImageFileName(String imageFileName) {
        this.imageFileName = imageFileName;
    }

    public void setImageList(List<Image> imageList) {
        this.imageList = imageList;
    }

    public void setImageUrlSuffix(String imageUrlSuffix) {
        this.imageUrlSuffix = imageUrlSuffix;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public void setItemList(List<GroupItems> itemList) {
        this.itemList = itemList;
    }

    public void setMaxCalories(String maxCalories) {
        this.maxCalories = maxCalories;
    }

    public void setMaximumQuantity(long maximumQuantity) {
        this.maximumQuantity = maximumQuantity;
    }

    public void setMenuItemLabels(List<MenuItemLabel> menuItemLabels) {
        this.menuItemLabels = menuItemLabels;
    }

    public void setMinimumQuantity(long minimumQuantity) {
        this.minimumQuantity = minimumQuantity;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOdId(String odId) {
        this.odId = odId;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setStartHour(long startHour) {
        this.startHour = startHour;
    }
}
