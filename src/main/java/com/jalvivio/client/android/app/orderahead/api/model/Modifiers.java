/*
 * Parcelable group of modifier choices: a name, a description, an identifier, an image path, a
 * list of image strings and a list of OptionGroup entries, bound to JSON keys through
 * @SerializedName. CREATOR rebuilds an instance from a Parcel through the protected constructor.
 * That constructor must read the values in exactly the order writeToParcel writes them: imagePath,
 * optionGroup, odId, name, description, images.
 */
package com.jalvivio.client.android.app.orderahead.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Modifiers implements Parcelable {

    /**
     * Android looks up this static field to unparcel the class; without it, reading a Modifiers
     * from a Parcel throws.
     */
    public static final Parcelable.Creator<Modifiers> CREATOR = new Parcelable.Creator<Modifiers>() {
        @Override
        public Modifiers createFromParcel(Parcel source) {
            return new Modifiers(source);
        }

        @Override
        public Modifiers[] newArray(int size) {
            return new Modifiers[size];
        }
    };
    @SerializedName("imagepath")
    private String imagePath;
    @SerializedName("optiongroups")
    private List<OptionGroup> optionGroup;
    @SerializedName("odId")
    private String odId;
    @SerializedName("name")
    private String name;
    @SerializedName("description")
    private String description;
    private List<String> images = null;

    public Modifiers() {
    }

    protected Modifiers(Parcel in) {
        this.imagePath = in.readString();
        // Nested OptionGroup entries are rebuilt through their own CREATOR, matching the
        // writeTypedList call in writeToParcel.
        this.optionGroup = in.createTypedArrayList(OptionGroup.CREATOR);
        this.odId = in.readString();
        this.name = in.readString();
        this.description = in.readString();
        // createStringArrayList pairs with writeStringList; a list that was null when written
        // reads back as null.
        this.images = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDescription() {
        return description;
    }

    public String getImagePath() {
        return imagePath;
    }

    public List<String> getImages() {
        return images;
    }

    public String getName() {
        return name;
    }

    public String getOdId() {
        return odId;
    }

    public List<OptionGroup> getOptionGroup() {
        return optionGroup;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOdId(String odId) {
        this.odId = odId;
    }

    public void setOptionGroup(List<OptionGroup> optionGroup) {
        this.optionGroup = optionGroup;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.imagePath);
        dest.writeTypedList(this.optionGroup);
        dest.writeString(this.odId);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeStringList(this.images);
    }
}
