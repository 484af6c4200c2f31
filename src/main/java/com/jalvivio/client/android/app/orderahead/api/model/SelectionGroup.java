/*
 * Describes a group of choices with its name, order, limits and current quantity, and holds the
 * choices themselves as a list of SubItems, each of which can hold further SelectionGroups. Limits
 * on selections and quantity are strings, so callers convert them before comparing. The copy
 * constructor gives a working copy of a group: it copies the scalar fields and rebuilds the
 * subItems list from new SubItems copies.
 */
package com.jalvivio.client.android.app.orderahead.api.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectionGroup implements Serializable {

    String name;
    int sequence;
    long disallowFrontEnd;
    long disallowBackEnd;
    String inputType;
    String maxSelections;
    String minSelections;
    String maxQuanity;
    String minQuanity;
    /**
     * A plain int that starts at 0 and is carried over by the copy constructor; nothing here keeps
     * it between minQuanity and maxQuanity.
     */
    int currentQuantity;

    List<SubItems> subItems;

    /**
     * root and root.subItems must be non-null, or this throws NullPointerException; a group made
     * with the no-arg constructor has null subItems. Each SubItems copy is shallow. With a
     * three-item root, the copy owns a new list of three new SubItems, but each still shares its
     * nested subItems, selectionGroups, modifierGroups and availability lists with the original,
     * so edits to those show on both.
     */
    public SelectionGroup(SelectionGroup root) {

        this.name = root.name;
        this.sequence = root.sequence;
        this.disallowFrontEnd = root.disallowFrontEnd;
        this.disallowBackEnd = root.disallowBackEnd;
        this.inputType = root.inputType;
        this.maxSelections = root.maxSelections;
        this.minSelections = root.minSelections;
        this.maxQuanity = root.maxQuanity;
        this.minQuanity = root.minQuanity;
        this.currentQuantity = root.currentQuantity;
        // A new list rather than root.subItems, so adding or removing entries on the copy leaves
        // the original's list as it was.
        this.subItems = new ArrayList<>();

        for ( int i = 0; i < root.subItems.size(); i++) {

            this.subItems.add(new SubItems(root.subItems.get(i)));
        }
    }

    public SelectionGroup() {
    }

    public int getCurrentQuantity() {

        return currentQuantity;
    }

    public void setCurrentQuantity(int currentQuantity) {
        this.currentQuantity = currentQuantity;
    }

    public long getDisallowBackEnd() {

        return disallowBackEnd;
    }

    public void setDisallowBackEnd(long disallowBackEnd) {
        this.disallowBackEnd = disallowBackEnd;
    }

    public long getDisallowFrontEnd() {
        return disallowFrontEnd;
    }

    public void setDisallowFrontEnd(long disallowFrontEnd) {
        this.disallowFrontEnd = disallowFrontEnd;
    }

    public String getInputType() {
        return inputType;
    }

    public void setInputType(String inputType) {
        this.inputType = inputType;
    }

    public String getMaxQuanity() {
        return maxQuanity;
    }

    public void setMaxQuanity(String maxQuanity) {
        this.maxQuanity = maxQuanity;
    }

    public String getMaxSelections() {

        return maxSelections;
    }

    public void setMaxSelections(String maxSelections) {
        this.maxSelections = maxSelections;
    }

    public String getMinQuanity() {
        return minQuanity;
    }

    public void setMinQuanity(String minQuanity) {
        this.minQuanity = minQuanity;
    }

    public String getMinSelections() {

        return minSelections;
    }

    public void setMinSelections(String minSelections) {
        this.minSelections = minSelections;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSequence() {

        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public List<SubItems> getSubItems() {
        return subItems;
    }

    public void setSubItems(List<SubItems> subItems) {
        this.subItems = subItems;
    }
}
