/*
 * Picks the mask from the digit count: up to ten digits get a four-digit tail, and eleven or more
 * get a five-digit tail.
 */
package br.com.talviro.appwash.extras;

import android.widget.EditText;

/**
 * Brazilian phone numbers: "(11) 2345-6789" for landlines, "(11) 92345-6789" for mobiles.
 */
public class SuperBrazilianTelephoneMask extends MaskWatcher {

    public SuperBrazilianTelephoneMask(EditText field) {
        super(field);
    }

    @Override
    String mask(String digits) {
        return digits.length() > 10 ? "(##) #####-####" : "(##) ####-####";
    }
}
