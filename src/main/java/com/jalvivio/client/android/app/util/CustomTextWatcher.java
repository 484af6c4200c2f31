package com.jalvivio.client.android.app.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Phone watcher for numbers that are not the 10-digit formatted kind: keeps digits only, so no
 * US-style punctuation enters the field.
 */
public class CustomTextWatcher implements TextWatcher {
    private final EditText editText;

    public CustomTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String digits = s.toString().replaceAll("[^0-9]", "");
        if (!digits.equals(s.toString())) {
            editText.setText(digits);
            editText.setSelection(digits.length());
        }
    }
}
