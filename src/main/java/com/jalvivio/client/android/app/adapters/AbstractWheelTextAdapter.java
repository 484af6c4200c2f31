package com.jalvivio.client.android.app.adapters;

import android.content.Context;

/**
 * Text items of a WheelView: how many there are and the text of each.
 */
public abstract class AbstractWheelTextAdapter {

    protected final Context context;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    public abstract CharSequence getItemText(int index);

    public abstract int getItemsCount();
}
