// Stand-in for the CreditCardDesign library's CreditCardView: a card drawn in code, with the number
// (in groups of four), holder name and expiry on the front and the CVV on the back.
package com.cooltechworks.creditcarddesign;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Front and back are two stacked layouts. showFront and showBack only swap their visibility at
 * once, with the back hidden at first, whereas the library's CreditCardView turns the card over
 * with a flip animation.
 */
public class CreditCardView extends FrameLayout {
    private final LinearLayout front;
    private final LinearLayout back;
    private final TextView number;
    private final TextView holder;
    private final TextView expiry;
    private final TextView cvv;

    public CreditCardView(Context context) {
        this(context, null);
    }

    public CreditCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);
        GradientDrawable card = new GradientDrawable();
        card.setColor(Color.rgb(0x1E, 0x3A, 0x5F));
        card.setCornerRadius(12 * density);
        setBackground(card);
        setPadding(pad, pad, pad, pad);

        number = text(20);
        holder = text(14);
        expiry = text(14);
        cvv = text(18);
        front = new LinearLayout(context);
        front.setOrientation(LinearLayout.VERTICAL);
        front.addView(number);
        front.addView(holder);
        front.addView(expiry);
        back = new LinearLayout(context);
        back.setOrientation(LinearLayout.VERTICAL);
        back.setGravity(Gravity.END);
        back.addView(cvv);
        back.setVisibility(View.GONE);
        addView(front);
        addView(back);
    }

    private TextView text(int size) {
        TextView view = new TextView(getContext());
        view.setTextColor(Color.WHITE);
        view.setTextSize(size);
        return view;
    }

    public void setCardNumber(String cardNumber) {
        number.setText(cardNumber == null ? "" : cardNumber.replaceAll("\\s", "").replaceAll("(.{4})(?!$)", "$1 "));
    }

    public void setCardHolderName(String name) {
        holder.setText(name);
    }

    public void setCardExpiry(String date) {
        expiry.setText(date);
    }

    public void setCVV(String cvvNumber) {
        cvv.setText("CVV " + (cvvNumber == null ? "" : cvvNumber));
    }

    public void showFront() {
        front.setVisibility(View.VISIBLE);
        back.setVisibility(View.GONE);
    }

    public void showBack() {
        front.setVisibility(View.GONE);
        back.setVisibility(View.VISIBLE);
    }
}
