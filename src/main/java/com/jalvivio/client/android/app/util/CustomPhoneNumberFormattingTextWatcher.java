/*
 * Formats a phone number as it is typed using the platform watcher, then clears the field whenever
 * the formatted text starts with "1", so the number can never begin with that digit.
 */
package com.jalvivio.client.android.app.util;

import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.widget.EditText;

public class CustomPhoneNumberFormattingTextWatcher extends PhoneNumberFormattingTextWatcher {
    private EditText editText;

    public CustomPhoneNumberFormattingTextWatcher(EditText editText) {
        super();
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        super.beforeTextChanged(s, start, count, after);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);
    }

    @Override
    public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        if (s.toString().startsWith("1")) {
            // setText re-enters this watcher with empty text, which does not start with "1", so
            // the clearing stops there.
            editText.setText("");
        }
    }
}
