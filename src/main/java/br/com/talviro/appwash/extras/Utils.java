/*
 * Groups helpers for form checks, current-date text, plate validation, hiding the soft keyboard,
 * and typed load, save and clear calls on the local store. Each store method builds a fresh
 * LocalDbImplement on the Context it is given and picks the stored object by model class, so
 * callers share no state in this class beyond that store. The setShared overloads and the getters
 * work in pairs for each model type.
 */
package br.com.talviro.appwash.extras;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import br.com.talviro.appwash.dao.LocalDbImplement;
import br.com.talviro.appwash.model.Company;
import br.com.talviro.appwash.model.CreditCard;
import br.com.talviro.appwash.model.MyDateSelected;
import br.com.talviro.appwash.model.Subscription;
import br.com.talviro.appwash.model.User;
import br.com.talviro.appwash.model.Vehicle;

import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
    public View contentView;

    public Utils(View v) {
        contentView = v;
    }

    public Utils() {

    }

    /**
     * True only when the field has no characters at all; a single space counts as content, so " "
     * is not empty.
     */
    public boolean checkEmpty(EditText field) {
        return field.getText().length() < 1;
    }

    /**
     * Returns true at the first empty field, so ["a", "", "b"] stops at the second; an empty array
     * returns false.
     */
    public boolean checkEmptyMultiple(EditText[] field) {
        for (EditText f : field) {
            if (f.getText().toString().length() <= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The month name follows the device's default locale, so "MMMM yyyy" yields the full month
     * name and a four-digit year.
     */
    public static String getCurrentTimeMonthAndYear() {
        long date = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM yyyy");
        return sdf.format(date);
    }

    /**
     * The argument is a SimpleDateFormat pattern; an invalid pattern makes the constructor throw
     * IllegalArgumentException.
     */
    public static String getCurrentTimeFormatted(String format) {
        long date = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }


    /**
     * Uses Android's built-in address pattern and requires the whole sequence to match, not just a
     * part.
     */
    public static boolean isEmailValid(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean licensePlate(String plate) {
        Log.d("Fulano", "Entrou aqui");

        // Mercosul format first, then the old three-letters/four-digits format
        Pattern p = Pattern.compile("[a-zA-Z]{3}[0-9][a-zA-Z][0-9]{2}");
        // Hyphens are removed and letters uppercased first, so "abc-1d23" becomes "ABC1D23" and
        // fits the first pattern.
        Matcher matcher = p.matcher(plate.replace("-", "").toUpperCase());


        // find() accepts a match anywhere in the string, so extra characters around a valid plate
        // still give true.
        if (matcher.find()) {
            return true;
        }

        p = Pattern.compile("[A-Z]{3}\\d{4}");
        // For "ABC-1234" the first check fails because its fifth character is a digit, and this
        // check then matches "ABC1234".
        matcher = p.matcher(plate.replace("-", "").toUpperCase());


        return matcher.find();
    }

    public static String getTextTrim(EditText f) {
        return f.getText().toString().trim();
    }

    /**
     * If no view has focus there is no window token to use, so nothing happens.
     */
    public void closeKey(Activity context) {
        // Hide the soft keyboard if a view has focus
        View view = context.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public User getSharedAuth(Context c) {
        // The result of getDefault is cast to the requested model; the other getters below follow
        // the same pattern.
        return (User) new LocalDbImplement<User>(c).getDefault(User.class);
    }

    public Subscription getSharedSubs(Context c) {
        return (Subscription) new LocalDbImplement<Subscription>(c).getDefault(Subscription.class);
    }

    public CreditCard getCreditCard(Context c) {
        return (CreditCard) new LocalDbImplement<CreditCard>(c).getDefault(CreditCard.class);
    }

    public Company getCompany(Context c) {
        return (Company) new LocalDbImplement<Company>(c).getDefault(Company.class);
    }

    public MyDateSelected getAgenda(Context c) {
        return (MyDateSelected) new LocalDbImplement<MyDateSelected>(c).getDefault(MyDateSelected.class);
    }

    /**
     * The security code is never kept on the device, so it is cleared before the card is saved.
     */
    public void setShared(Context c, CreditCard value) {
        value.setVerificationValue(null);
        new LocalDbImplement<CreditCard>(c).save(value);
    }

    public void setShared(Context c, Subscription value) {
        new LocalDbImplement<Subscription>(c).save(value);
    }

    public void setShared(Context c, MyDateSelected value) {
        new LocalDbImplement<MyDateSelected>(c).save(value);
    }

    public void setShared(Context c, Company value) {
        new LocalDbImplement<Company>(c).save(value);
    }

    public void setShared(Context c, Vehicle value) {
        new LocalDbImplement<Vehicle>(c).save(value);
    }

    /**
     * Clears user, agenda, subscription and vehicle; the saved company and card remain, and the
     * card is removed only by clearCard.
     */
    public void clearShared(Context c) {
        new LocalDbImplement<User>(c).clearObject(User.class);
        new LocalDbImplement<MyDateSelected>(c).clearObject(MyDateSelected.class);
        new LocalDbImplement<Subscription>(c).clearObject(Subscription.class);
        new LocalDbImplement<Vehicle>(c).clearObject(Vehicle.class);
    }


    public void clearCard(Context c) {
        new LocalDbImplement<CreditCard>(c).clearObject(CreditCard.class);
    }


    /**
     * Which overload runs is chosen at compile time from the static type of the value passed.
     */
    public void setShared(Context c, User value) {
        new LocalDbImplement<User>(c).save(value);
    }

}
