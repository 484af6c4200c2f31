/*
 * Holds a list of Option entries with an id, a description, a mandatory flag and a set of minimum
 * and maximum limits. @SerializedName gives the JSON keys Gson reads and writes. The class is also
 * Parcelable: writeToParcel and the Parcel constructor copy the same thirteen fields in one fixed
 * order, and CREATOR rebuilds instances from that stream. The limits stay as raw Strings that
 * nothing here parses or checks.
 */
package com.jalvivio.client.android.app.orderahead.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OptionGroup implements Parcelable {
    /**
     * Android needs this static CREATOR to rebuild the object from a Parcel; createFromParcel
     * hands off to the protected Parcel constructor, and newArray returns an array whose slots are
     * all null.
     */
    public static final Creator<OptionGroup> CREATOR = new Creator<OptionGroup>() {
        @Override
        public OptionGroup createFromParcel(Parcel in) {
            return new OptionGroup(in);
        }

        @Override
        public OptionGroup[] newArray(int size) {
            return new OptionGroup[size];
        }
    };
    /**
     * Read from the JSON key "id"; the accessors are getId and setId, not named after the field.
     */
    @SerializedName("id")
    private long groupId;
    @SerializedName("description")
    private String description;
    @SerializedName("mandatory")
    private boolean mandatory;
    @SerializedName("options")
    private List<Option> options;
    @SerializedName("parentchoiceid")
    private String parentChoiceId;
    /**
     * The six limit fields below are Strings exactly as received, so a caller comparing them with
     * counts must parse them itself and handle null or non-numeric text.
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
    @SerializedName("supportschoicequantities")
    private boolean supportsChoiceQuantities;
    private boolean childClicked;

    /**
     * Leaves every field at its Java default: id 0, flags false, strings and the options list
     * null.
     */
    public OptionGroup() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or moving a
     * field on one side only shifts every later read onto the wrong bytes.
     */
    protected OptionGroup(Parcel in) {
        groupId = in.readLong();
        description = in.readString();
        // Booleans travel as one byte, 1 for true and 0 for false, and any non-zero byte reads
        // back as true.
        mandatory = in.readByte() != 0;
        // Rebuilds the list through Option.CREATOR; a null list written by writeTypedList comes
        // back as null, not as an empty list.
        options = in.createTypedArrayList(Option.CREATOR);
        parentChoiceId = in.readString();
        minSelects = in.readString();
        maxSelects = in.readString();
        minAggregateQuantity = in.readString();
        maxAggregateQuantity = in.readString();
        minChoiceQuantity = in.readString();
        maxChoiceQuantity = in.readString();
        supportsChoiceQuantities = in.readByte() != 0;
        childClicked = in.readByte() != 0;
    }

    public boolean isChildClicked() {
        return childClicked;
    }

    public void setChildClicked(boolean childClicked) {
        this.childClicked = childClicked;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getId() {
        return groupId;
    }

    public void setId(long id) {
        this.groupId = id;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public String getMaxAggregateQuantity() {
        return maxAggregateQuantity;
    }

    public void setMaxAggregateQuantity(String maxAggregateQuantity) {
        this.maxAggregateQuantity = maxAggregateQuantity;
    }

    public String getMaxChoiceQuantity() {
        return maxChoiceQuantity;
    }

    public void setMaxChoiceQuantity(String maxChoiceQuantity) {
        this.maxChoiceQuantity = maxChoiceQuantity;
    }

    public String getMaxSelects() {
        return maxSelects;
    }

    public void setMaxSelects(String maxSelects) {
        this.maxSelects = maxSelects;
    }

    public String getMinAggregateQuantity() {
        return minAggregateQuantity;
    }

    public void setMinAggregateQuantity(String minAggregateQuantity) {
        this.minAggregateQuantity = minAggregateQuantity;
    }

    public String getMinChoiceQuantity() {
        return minChoiceQuantity;
    }

    public void setMinChoiceQuantity(String minChoiceQuantity) {
        this.minChoiceQuantity = minChoiceQuantity;
    }

    public String getMinSelects() {
        return minSelects;
    }

    public void setMinSelects(String minSelects) {
        this.minSelects = minSelects;
    }

    public List<Option> getOptions() {
        return options;
    }

    public void setOptions(List<Option> options) {
        this.options = options;
    }

    public String getParentChoiceId() {
        return parentChoiceId;
    }

    public void setParentChoiceId(String parentChoiceId) {
        this.parentChoiceId = parentChoiceId;
    }

    public boolean isSupportsChoiceQuantities() {
        return supportsChoiceQuantities;
    }

    public void setSupportsChoiceQuantities(boolean supportsChoiceQuantities) {
        this.supportsChoiceQuantities = supportsChoiceQuantities;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(groupId);
        dest.writeString(description);
        dest.writeByte((byte) (mandatory ? 1 : 0));
        // writeTypedList writes each Option through its own writeToParcel, so Option's parcel
        // layout is nested inside this one.
        dest.writeTypedList(options);
        dest.writeString(parentChoiceId);
        dest.writeString(minSelects);
        dest.writeString(maxSelects);
        dest.writeString(minAggregateQuantity);
        dest.writeString(maxAggregateQuantity);
        dest.writeString(minChoiceQuantity);
        dest.writeString(maxChoiceQuantity);
        dest.writeByte((byte) (supportsChoiceQuantities ? 1 : 0));
        dest.writeByte((byte) (childClicked ? 1 : 0));
    }
}
