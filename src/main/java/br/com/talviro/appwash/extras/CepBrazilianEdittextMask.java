/*
 * Formats up to eight digits as a zipcode; the mask does not change with what has been typed.
 */
package br.com.talviro.appwash.extras;

import android.widget.EditText;

/**
 * Brazilian zipcodes (CEP): "01001-000".
 */
public class CepBrazilianEdittextMask extends MaskWatcher {

    public CepBrazilianEdittextMask(EditText field) {
        super(field);
    }

    @Override
    String mask(String digits) {
        return "#####-###";
    }
}
