/*
 * Groups up to sixteen digits in fours with spaces; MaskWatcher drops any digit past the
 * sixteenth.
 */
package br.com.talviro.appwash.extras;

import android.widget.EditText;

/**
 * Card numbers in groups of four digits: "4111 1111 1111 1111".
 */
public class CreditCardFormatTextWatcher extends MaskWatcher {

    public CreditCardFormatTextWatcher(EditText field) {
        super(field);
    }

    @Override
    String mask(String digits) {
        return "#### #### #### ####";
    }
}
