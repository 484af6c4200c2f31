package com.jalvivio.client.android.app.util;

import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

/**
 * Helpers for the framework NumberPicker.
 */
public class NumberPickers {

    /**
     * The EditText the picker shows its value in, or null when it has none.
     */
    public static EditText findEditText(NumberPicker numberPicker) {
        for (int i = 0; i < numberPicker.getChildCount(); i++) {
            View child = numberPicker.getChildAt(i);
            if (child instanceof EditText) {
                return (EditText) child;
            }
        }
        return null;
    }
}
