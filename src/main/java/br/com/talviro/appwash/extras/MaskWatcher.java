package br.com.talviro.appwash.extras;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Rewrites the field's digits into a mask as the user types: each '#' takes one digit, other
 * characters are written as they stand, and digits beyond the mask are dropped.
 */
abstract class MaskWatcher implements TextWatcher {

    private final EditText field;
    private boolean updating;

    MaskWatcher(EditText field) {
        this.field = field;
    }

    /** The mask for the digits typed so far. */
    abstract String mask(String digits);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (updating) {
            return;
        }
        String digits = s.toString().replaceAll("[^0-9]", "");
        String mask = mask(digits);
        StringBuilder out = new StringBuilder();
        int i = 0;
        for (char m : mask.toCharArray()) {
            if (i >= digits.length()) {
                break;
            }
            out.append(m == '#' ? digits.charAt(i++) : m);
        }
        if (!out.toString().equals(s.toString())) {
            updating = true;
            field.setText(out);
            field.setSelection(out.length());
            updating = false;
        }
    }
}
