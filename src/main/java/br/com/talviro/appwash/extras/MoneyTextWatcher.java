package br.com.talviro.appwash.extras;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

public class MoneyTextWatcher {

    /**
     * A price such as "99.9" written the Brazilian way without the currency sign: "99,90".
     */
    public static String getCleanCurrencyString(String price) {
        NumberFormat format = NumberFormat.getNumberInstance(new Locale("pt", "BR"));
        format.setMinimumFractionDigits(2);
        format.setMaximumFractionDigits(2);
        return format.format(new BigDecimal(price));
    }
}
