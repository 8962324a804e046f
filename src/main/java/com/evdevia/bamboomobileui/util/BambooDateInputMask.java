package com.evdevia.bamboomobileui.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps a date field in the form dd/MM/yyyy while the user types: only digits count, the slashes
 * are put in after the day and the month, and at most eight digits are kept.
 */
public class BambooDateInputMask implements TextWatcher {

    private final EditText input;
    private boolean editing = false;

    public BambooDateInputMask(EditText input) {
        this.input = input;
        input.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (editing) {
            return;
        }
        String digits = s.toString().replaceAll("[^0-9]", "");
        if (digits.length() > 8) {
            digits = digits.substring(0, 8);
        }
        StringBuilder masked = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i == 2 || i == 4) {
                masked.append('/');
            }
            masked.append(digits.charAt(i));
        }
        if (!masked.toString().equals(s.toString())) {
            editing = true;
            input.setText(masked);
            input.setSelection(masked.length());
            editing = false;
        }
    }
}
