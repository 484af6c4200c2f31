package com.jalvivio.client.android.app.orderahead.helper;

import android.text.InputFilter;
import android.text.Spanned;

public class InputFilterMinMax implements InputFilter {

    private int min, max;

    public InputFilterMinMax(int min, int max) {
        this.min = min;
        this.max = max;
    }

    /**
     * Throws NumberFormatException if either string is not an integer.
     */
    public InputFilterMinMax(String min, String max) {
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // The new text replaces the edited range of the current text, e.g. "1" then "5" gives 15.
            // Non-numeric or overflowing text is rejected.
            String current = dest.toString();
            int input = Integer.parseInt(current.substring(0, dstart) + source.subSequence(start, end) + current.substring(dend));
            // Accept the input when it lies between the bounds, in either order
            if (max > min ? input >= min && input <= max : input >= max && input <= min)
                return null;
        } catch (NumberFormatException nfe) {
        }
        return "";
    }
}
