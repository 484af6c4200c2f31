package com.jalvivio.client.android.app.adapters;

import android.content.Context;

/**
 * Text items of a WheelView: how many there are and the text of each.
 */
public abstract class AbstractWheelTextAdapter {

    protected final Context context;
    private int textStyle;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    /**
     * Typeface style (Typeface.BOLD, ITALIC, ...) the wheel draws the items in.
     */
    public void setTextStyle(int textStyle) {
        this.textStyle = textStyle;
    }

    public int getTextStyle() {
        return textStyle;
    }

    public abstract CharSequence getItemText(int index);

    public abstract int getItemsCount();
}
