/*
 * Describes a group of options with its mandatory flag, its selection and quantity limits and the
 * Option list it offers; each Option can in turn hold further OptionGroup lists. Fields map to
 * JSON keys through SerializedName. Parcelable support lets a group and its options move between
 * Android components, and the Parcel constructor reads in the same order that writeToParcel
 * writes.
 */
package com.jalvivio.client.android.app.orderahead.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used for maintaining Product's Option Group information.
 */
public class OptionGroup implements Parcelable {

	/**
	 * Used by the platform, and by Option's createTypedArrayList call, to rebuild groups from a
	 * Parcel.
	 */
	public static final Creator<OptionGroup> CREATOR = new Creator<OptionGroup>() {
		@Override
		public final OptionGroup createFromParcel(final Parcel parcel) {
			return new OptionGroup(parcel);
		}

		@Override
		public final OptionGroup[] newArray(final int size) {
			return new OptionGroup[size];
		}
	};
	@SerializedName("id")
	private long id;
	@SerializedName("description")
	private String description;
	@SerializedName("mandatory")
	private boolean mandatory;
	@SerializedName("options")
	private List<Option> options;
	/**
	 * Kept as text, unlike this group's long id.
	 */
	@SerializedName("parentchoiceid")
	private String parentChoiceId;
	/**
	 * The min/max limits are Strings, so any numeric check must parse them and handle null or
	 * non-numeric text itself.
	 */
	@SerializedName("minselects")
	private String minSelects;
	@SerializedName("maxselects")
	private String maxSelects;
	@SerializedName("minaggregatequantity")
	private String minAggregateQuantity;
	@SerializedName("maxaggregatequantity")
	private String maxAggregateQuantity;
	@SerializedName("minchoicequantity")
	private String minChoiceQuantity;
	@SerializedName("maxchoicequantity")
	private String maxChoiceQuantity;
	/**
	 * Only a flag; the choice quantity limits above are stored whatever its value.
	 */
	@SerializedName("supportschoicequantities")
	private boolean supportsChoiceQuantities;

	public OptionGroup() {
	}

	/**
	 * Initialize from a Parcel.
	 */
	protected OptionGroup(final Parcel parcel) {
		// The order of reads must mirror writeToParcel exactly, since any mismatch shifts every
		// later field.
		id = parcel.readLong();
		description = parcel.readString();
		mandatory = parcel.readByte() != 0;
		// readList fills an existing list, so one is created first; each Option inside is rebuilt
		// through its own Parcelable support, using Option's class loader.
		options = new ArrayList<Option>();
		parcel.readList(options, Option.class.getClassLoader());
		parentChoiceId = parcel.readString();
		minSelects = parcel.readString();
		maxSelects = parcel.readString();
		minAggregateQuantity = parcel.readString();
		maxAggregateQuantity = parcel.readString();
		minChoiceQuantity = parcel.readString();
		maxChoiceQuantity = parcel.readString();
		// Booleans are stored as a single byte, 1 or 0, and any non-zero byte reads as true.
		supportsChoiceQuantities = parcel.readByte() != 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getDescription() {
		return description;
	}

	public long getId() {
		return id;
	}

	public String getMaxAggregateQuantity() {
		return maxAggregateQuantity;
	}

	public String getMaxChoiceQuantity() {
		return maxChoiceQuantity;
	}

	public String getMaxSelects() {
		return maxSelects;
	}

	public String getMinAggregateQuantity() {
		return minAggregateQuantity;
	}

	public String getMinChoiceQuantity() {
		return minChoiceQuantity;
	}

	public String getMinSelects() {
		return minSelects;
	}

	public List<Option> getOptions() {
		return options;
	}

	public String getParentChoiceId() {
		return parentChoiceId;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public boolean isSupportsChoiceQuantities() {
		return supportsChoiceQuantities;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	public void setMaxAggregateQuantity(String maxAggregateQuantity) {
		this.maxAggregateQuantity = maxAggregateQuantity;
	}

	public void setMaxChoiceQuantity(String maxChoiceQuantity) {
		this.maxChoiceQuantity = maxChoiceQuantity;
	}

	public void setMaxSelects(String maxSelects) {
		this.maxSelects = maxSelects;
	}

	public void setMinAggregateQuantity(String minAggregateQuantity) {
		this.minAggregateQuantity = minAggregateQuantity;
	}

	public void setMinChoiceQuantity(String minChoiceQuantity) {
		this.minChoiceQuantity = minChoiceQuantity;
	}

	public void setMinSelects(String minSelects) {
		this.minSelects = minSelects;
	}

	public void setOptions(List<Option> options) {
		this.options = options;
	}

	public void setParentChoiceId(String parentChoiceId) {
		this.parentChoiceId = parentChoiceId;
	}

	public void setSupportsChoiceQuantities(boolean supportsChoiceQuantities) {
		this.supportsChoiceQuantities = supportsChoiceQuantities;
	}

	@Override
	public void writeToParcel(final Parcel parcel, final int flags) {
		parcel.writeLong(id);
		parcel.writeString(description);
		parcel.writeByte(mandatory ? (byte) 1 : (byte) 0);
		// Written with writeList, which records each element's type, so the matching read is
		// readList rather than createTypedArrayList.
		parcel.writeList(options);
		parcel.writeString(parentChoiceId);
		parcel.writeString(minSelects);
		parcel.writeString(maxSelects);
		parcel.writeString(minAggregateQuantity);
		parcel.writeString(maxAggregateQuantity);
		parcel.writeString(minChoiceQuantity);
		parcel.writeString(maxChoiceQuantity);
		// Keep this as the last write, matching the final read in the Parcel constructor.
		parcel.writeByte(supportsChoiceQuantities ? (byte) 1 : (byte) 0);
	}
}
