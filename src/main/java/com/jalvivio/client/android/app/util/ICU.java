package com.jalvivio.client.android.app.util;

/**
 * Date-pattern helper for AppDatePicker.
 */
public class ICU {

    /**
     * The order in which day ('d'), month ('M') and year ('y') first appear in a date pattern such
     * as "MMM dd, yyyy" (giving M, d, y). Quoted literal text is skipped; a field the pattern lacks
     * is left out.
     */
    public static char[] getDateFormatOrder(String pattern) {
        StringBuilder order = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '\'') {
                quoted = !quoted;
            } else if (!quoted && (c == 'd' || c == 'M' || c == 'L' || c == 'y')) {
                char field = c == 'L' ? 'M' : c;
                if (order.indexOf(String.valueOf(field)) < 0) {
                    order.append(field);
                }
            }
        }
        return order.toString().toCharArray();
    }
}
