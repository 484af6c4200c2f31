/*
 * Pairs a list of OptionGroup entries with an image path, maps both from JSON keys through
 * SerializedName, and can be passed between Android components as a Parcelable.
 */
package com.jalvivio.client.android.app.orderahead.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used for maintaining Modifiers information.
 */
public class Modifiers implements Parcelable {

	/**
	 * The platform rebuilds instances through this, and it delegates to the protected Parcel
	 * constructor; newArray only sizes an empty array.
	 */
	public static final Creator<Modifiers> CREATOR = new Creator<Modifiers>() {
		@Override
		public final Modifiers createFromParcel(final Parcel parcel) {
			return new Modifiers(parcel);
		}

		@Override
		public final Modifiers[] newArray(final int size) {
			return new Modifiers[size];
		}
	};
	@SerializedName("imagepath")
	private String imagePath;
	@SerializedName("optiongroups")
	private List<OptionGroup> optionGroup;

	public Modifiers() {

	}

	/**
	 * Initialize from a Parcel.
	 */
	protected Modifiers(final Parcel parcel) {
		// Reads must match writeToParcel in order, with the image path first and then the list.
		imagePath = parcel.readString();
		// A new list is created because readList only appends into an existing one, so the
		// restored list is a new instance.
		optionGroup = new ArrayList<OptionGroup>();
		parcel.readList(optionGroup, OptionGroup.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getImagePath() {
		return imagePath;
	}

	public List<OptionGroup> getOptionGroup() {
		return optionGroup;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setOptionGroup(List<OptionGroup> optionGroup) {
		this.optionGroup = optionGroup;
	}

	@Override
	public void writeToParcel(final Parcel parcel, final int flags) {
		parcel.writeString(imagePath);
		parcel.writeList(optionGroup);
	}

}
