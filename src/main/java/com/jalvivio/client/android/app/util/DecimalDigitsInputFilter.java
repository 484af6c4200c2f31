package com.jalvivio.client.android.app.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Limits the digits after the first '.' or ',' in the field to maxDecimalDigits.
 */
public class DecimalDigitsInputFilter implements InputFilter {

    private final int maxDecimalDigits;

    public DecimalDigitsInputFilter(int maxDecimalDigits){
        this.maxDecimalDigits = maxDecimalDigits;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int dotPosition = -1;
        int len = dest.length();

        // check whether dest contains a dot (period) or a comma
        for (int i = 0; i < len; i++) {
            char c = dest.charAt(i);
            if (c == '.' || c == ',') {
                dotPosition = i;
                break;
            }
        }

        // if there's a dot don't allow to enter another one
        if (dotPosition >= 0) {
            // protect against many dots
            if (source.equals(".") || source.equals(","))
                return "";
            // if the cursor is positioned behind the dot accept
            // only maxDecimalDigits digits
            if (dend <= dotPosition)
                return null;
            // Digits after the separator once the edit is made: the removed range is taken off
            // and the inserted text added. With max 2, a digit typed after "1.2" gives 2, which is
            // accepted, and one after "1.25" gives 3, which is rejected, as is "25" pasted after
            // "1.2". A deletion only lowers the count.
            if (len - (dend - dstart) + (end - start) - dotPosition - 1 > maxDecimalDigits)
                return "";
        }
        return null;
    }
}
