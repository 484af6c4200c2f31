/*
 * Models one selectable menu option, bound to JSON keys through @SerializedName and passed between
 * Android components as a Parcelable. It carries cost and price, calorie text, flags for adjusting
 * the parent's price or calories, nested OptionGroup modifiers, labels, fields and availability.
 * CREATOR rebuilds an instance through the protected Parcel constructor, which must read every
 * value in the same order and encoding that writeToParcel uses. getChecked ties the checked text
 * to the default flag, filling it in lazily on first read.
 */
package com.jalvivio.client.android.app.orderahead.api.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Option implements Parcelable {

    public static final Parcelable.Creator<Option> CREATOR = new Parcelable.Creator<Option>() {
        @Override
        public Option createFromParcel(Parcel source) {
            return new Option(source);
        }

        @Override
        public Option[] newArray(int size) {
            return new Option[size];
        }
    };
    @SerializedName("id")
    private long id;
    @SerializedName("displayid")
    private String displayId;
    @SerializedName("name")
    private String name;
    @SerializedName("isdefault")
    private boolean isDefault;
    @SerializedName("cost")
    private double cost;
    private double price;
    @SerializedName("children")
    private boolean children;
    @SerializedName("fields")
    private List<Field> fields;
    @SerializedName("menuitemlabels")
    private List<MenuItemLabel> menuItemLabels;
    @SerializedName("basecalories")
    private String baseCalories;
    @SerializedName("maxcalories")
    private String maxCalories;
    @SerializedName("caloriesseparator")
    private String caloriesSeparator;
    @SerializedName("adjustsparentprice")
    private boolean adjustsParentPrice;
    @SerializedName("modifiers")
    private List<OptionGroup> modifiers;
    @SerializedName("adjustsparentcalories")
    private boolean adjustParentCalories;
    @SerializedName("availability")
    private Availability availability;
    /**
     * Selection state kept as text; getChecked may set it, so reading it can change it.
     */
    private String checked;


    public Option() {
    }

    protected Option(Parcel in) {
        this.id = in.readLong();
        this.displayId = in.readString();
        this.name = in.readString();
        // Each boolean travels as one byte, 1 for true and 0 for false; any non-zero byte reads
        // back as true.
        this.isDefault = in.readByte() != 0;
        this.cost = in.readDouble();
        this.price = in.readDouble();
        this.children = in.readByte() != 0;
        // fields and menuItemLabels are read with readList into fresh lists, so they are empty
        // rather than null after unparcelling even when written as null. Each element must be a
        // type Parcel.writeValue handles, such as the Serializable MenuItemLabel.
        this.fields = new ArrayList<Field>();
        in.readList(this.fields, Field.class.getClassLoader());
        this.menuItemLabels = new ArrayList<MenuItemLabel>();
        in.readList(this.menuItemLabels, MenuItemLabel.class.getClassLoader());
        this.baseCalories = in.readString();
        this.maxCalories = in.readString();
        this.caloriesSeparator = in.readString();
        this.adjustsParentPrice = in.readByte() != 0;
        // createTypedArrayList mirrors writeTypedList; unlike the two lists above, a modifiers
        // list written as null reads back as null.
        this.modifiers = in.createTypedArrayList(OptionGroup.CREATOR);
        this.adjustParentCalories = in.readByte() != 0;
        // Availability is carried through Java serialization, since writeSerializable accepts it;
        // a null value round-trips as null.
        this.availability = (Availability) in.readSerializable();
        this.checked = in.readString();
    }

    /**
     * Returning 0 declares that the parcelled contents hold no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public Availability getAvailability() {
        return availability;
    }

    public String getBaseCalories() {
        return baseCalories;
    }

    public void setBaseCalories(String baseCalories) {
        this.baseCalories = baseCalories;
    }

    public String getCaloriesSeparator() {
        return caloriesSeparator;
    }

    public void setCaloriesSeparator(String caloriesSeparator) {
        this.caloriesSeparator = caloriesSeparator;
    }

    /**
     * For a default option whose checked text is null or empty, returns "true" and stores it, so
     * later reads and parcelling see it; any other text, including "false", comes back unchanged.
     * Example: isDefault true and checked null gives "true"; isDefault false and checked null
     * gives null.
     */
    public String getChecked() {

        if (isDefault && TextUtils.isEmpty(checked)) {
            this.checked = "true";
        }
        return checked;
    }

    public void setChecked(String checked) {
        this.checked = checked;
    }

    public double getCost() {
        return cost;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public String getDisplayId() {
        return displayId;
    }

    public void setDisplayId(String displayId) {
        this.displayId = displayId;
    }

    public List<Field> getFields() {
        return fields;
    }

    public void setFields(List<Field> fields) {
        this.fields = fields;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMaxCalories() {
        return maxCalories;
    }

    public void setMaxCalories(String maxCalories) {
        this.maxCalories = maxCalories;
    }

    public List<MenuItemLabel> getMenuItemLabels() {
        return menuItemLabels;
    }

    public void setMenuItemLabels(List<MenuItemLabel> menuItemLabels) {
        this.menuItemLabels = menuItemLabels;
    }

    public List<OptionGroup> getModifiers() {
        return modifiers;
    }

    public void setModifiers(List<OptionGroup> modifiers) {
        this.modifiers = modifiers;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public boolean isAdjustParentCalories() {
        return adjustParentCalories;
    }

    public void setAdjustParentCalories(boolean adjustParentCalories) {
        this.adjustParentCalories = adjustParentCalories;
    }

    public boolean isAdjustsParentPrice() {
        return adjustsParentPrice;
    }

    public void setAdjustsParentPrice(boolean adjustsParentPrice) {
        this.adjustsParentPrice = adjustsParentPrice;
    }

    public void setAvailability(Availability availability) {
        this.availability = availability;
    }

    public boolean isChildren() {
        return children;
    }

    public void setChildren(boolean children) {
        this.children = children;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    /**
     * Write order: id, displayId, name, isDefault, cost, price, children, fields, menuItemLabels,
     * baseCalories, maxCalories, caloriesSeparator, adjustsParentPrice, modifiers,
     * adjustParentCalories, availability, checked.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.displayId);
        dest.writeString(this.name);
        dest.writeByte(this.isDefault ? (byte) 1 : (byte) 0);
        dest.writeDouble(this.cost);
        dest.writeDouble(this.price);
        dest.writeByte(this.children ? (byte) 1 : (byte) 0);
        dest.writeList(this.fields);
        dest.writeList(this.menuItemLabels);
        dest.writeString(this.baseCalories);
        dest.writeString(this.maxCalories);
        dest.writeString(this.caloriesSeparator);
        dest.writeByte(this.adjustsParentPrice ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.modifiers);
        dest.writeByte(this.adjustParentCalories ? (byte) 1 : (byte) 0);
        dest.writeSerializable(this.availability);
        // The field is written as stored, not through getChecked, so a default option still
        // holding empty text is parcelled empty and gets filled again on its first read after
        // unparcelling.
        dest.writeString(this.checked);
    }


}
