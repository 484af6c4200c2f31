/*
 * Describes one selectable option: price, calorie text, default state, availability and nested
 * OptionGroup lists that can hold further options. JSON keys map to fields through SerializedName,
 * and the class is Parcelable, so a whole tree of options and groups can be sent between Android
 * components. The Parcel constructor reads fields in exactly the order writeToParcel writes them.
 * getChecked fills in a checked value for default options the first time it is read.
 */
package com.jalvivio.client.android.app.orderahead.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used for maintaining Product's Options information.
 */
public class Option implements Parcelable {

	/**
	 * The platform uses this to rebuild an Option from a Parcel, and it delegates to the protected
	 * constructor.
	 */
	public static final Creator<Option> CREATOR = new Creator<Option>() {
		@Override
		public final Option createFromParcel(final Parcel parcel) {
			return new Option(parcel);
		}

		@Override
		public final Option[] newArray(final int size) {
			return new Option[size];
		}
	};
	@SerializedName("basecalories")
	private String baseCalories;
	@SerializedName("availability")
	private Availability availability;
	@SerializedName("adjustsparentcalories")
	private boolean adjustParentCalories;
	/**
	 * These groups hold Options again, so an option can carry sub-options to any depth, and
	 * parcelling walks the whole tree.
	 */
	@SerializedName("modifiers")
	private List<OptionGroup> modifiers;
	@SerializedName("adjustsparentprice")
	private boolean adjustsParentPrice;
	@SerializedName("caloriesseparator")
	private String caloriesSeparator;
	@SerializedName("maxcalories")
	private String maxCalories;
	@SerializedName("menuitemlabels")
	private List<MenuItemLabel> menuItemLabels;
	@SerializedName("fields")
	private List<Field> fields;
	@SerializedName("children")
	private boolean children;
	@SerializedName("cost")
	private double cost;
	@SerializedName("isdefault")
	private boolean isDefault;
	@SerializedName("name")
	private String name;
	@SerializedName("displayid")
	private String displayId;
	@SerializedName("id")
	private long id;

	/** Checked state of this option; becomes "true" for a default option when unset. */
	private String checked;

	public Option() {
	}

	/**
	 * Initialize from a Parcel.
	 */
	protected Option(final Parcel parcel) {
		// The read order here must stay identical to writeToParcel; a new field needs its read and
		// write at the same position, or every later value is misread.
		id = parcel.readLong();
		displayId = parcel.readString();
		name = parcel.readString();
		// Booleans travel as one byte each: written as 1 or 0 and read back as true for any
		// non-zero value.
		isDefault = parcel.readByte() != 0;
		cost = parcel.readDouble();
		children = parcel.readByte() != 0;
		// readList needs an existing list to fill, so empty lists are created first; the restored
		// lists are new instances.
		fields = new ArrayList<Field>();
		parcel.readList(fields, Field.class.getClassLoader());
		menuItemLabels = new ArrayList<MenuItemLabel>();
		parcel.readList(menuItemLabels, MenuItemLabel.class.getClassLoader());
		baseCalories = parcel.readString();
		maxCalories = parcel.readString();
		caloriesSeparator = parcel.readString();
		adjustsParentPrice = parcel.readByte() != 0;
		// Unlike fields and menuItemLabels, this list is built by createTypedArrayList through
		// OptionGroup.CREATOR, matching the writeTypedList call on the write side.
		modifiers = parcel.createTypedArrayList(OptionGroup.CREATOR);
		adjustParentCalories = parcel.readByte() != 0;
		// Stored with writeSerializable, so the cast back to Availability relies on Java
		// serialization of that object.
		availability = (Availability) parcel.readSerializable();
		checked = parcel.readString();
	}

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

	public String getCaloriesSeparator() {
		return caloriesSeparator;
	}

	/**
	 * Lazily defaults the state: a default option whose checked is null or empty gets "true"
	 * stored and returned. For example, isDefault true with checked null gives "true", while
	 * isDefault false with checked null gives null. The stored value then stays, and it is also
	 * what gets parcelled.
	 */
	public String getChecked() {
		if (isDefault && TextUtils.isEmpty(checked)) {
			checked = "true";
		}
		return checked;
	}

	public double getCost() {
		return cost;
	}

	public String getDisplayId() {
		return displayId;
	}

	public List<Field> getFields() {
		return fields;
	}

	public long getId() {
		return id;
	}

	public String getMaxCalories() {
		return maxCalories;
	}

	public List<MenuItemLabel> getMenuItemLabels() {
		return menuItemLabels;
	}

	public List<OptionGroup> getModifiers() {
		return modifiers;
	}

	public String getName() {
		return name;
	}

	public boolean isAdjustParentCalories() {
		return adjustParentCalories;
	}

	public boolean isAdjustsParentPrice() {
		return adjustsParentPrice;
	}

	public boolean isChildren() {
		return children;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setAdjustParentCalories(boolean adjustParentCalories) {
		this.adjustParentCalories = adjustParentCalories;
	}

	public void setAdjustsParentPrice(boolean adjustsParentPrice) {
		this.adjustsParentPrice = adjustsParentPrice;
	}

	public void setAvailability(Availability availability) {
		this.availability = availability;
	}

	public void setBaseCalories(String baseCalories) {
		this.baseCalories = baseCalories;
	}

	public void setCaloriesSeparator(String caloriesSeparator) {
		this.caloriesSeparator = caloriesSeparator;
	}

	/**
	 * On a default option, setting null or an empty string is undone by the next getChecked, which
	 * stores "true" again.
	 */
	public void setChecked(String checked) {
		this.checked = checked;
	}

	public void setChildren(boolean children) {
		this.children = children;
	}

	public void setCost(double cost) {
		this.cost = cost;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public void setDisplayId(String displayId) {
		this.displayId = displayId;
	}

	public void setFields(List<Field> fields) {
		this.fields = fields;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setMaxCalories(String maxCalories) {
		this.maxCalories = maxCalories;
	}

	public void setMenuItemLabels(List<MenuItemLabel> menuItemLabels) {
		this.menuItemLabels = menuItemLabels;
	}

	public void setModifiers(List<OptionGroup> modifiers) {
		this.modifiers = modifiers;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public void writeToParcel(final Parcel parcel, final int flags) {
		parcel.writeLong(id);
		parcel.writeString(displayId);
		parcel.writeString(name);
		parcel.writeByte(isDefault ? (byte) 1 : (byte) 0);
		parcel.writeDouble(cost);
		parcel.writeByte(children ? (byte) 1 : (byte) 0);
		parcel.writeList(fields);
		parcel.writeList(menuItemLabels);
		parcel.writeString(baseCalories);
		parcel.writeString(maxCalories);
		parcel.writeString(caloriesSeparator);
		parcel.writeByte(adjustsParentPrice ? (byte) 1 : (byte) 0);
		// Written as a typed list with no class name per element, so it must be read back with
		// createTypedArrayList rather than readList.
		parcel.writeTypedList(modifiers);
		parcel.writeByte(adjustParentCalories ? (byte) 1 : (byte) 0);
		parcel.writeSerializable(availability);
		// Written as it currently stands, so a default option whose getChecked was never called is
		// parcelled with its unset value.
		parcel.writeString(checked);
	}
}
