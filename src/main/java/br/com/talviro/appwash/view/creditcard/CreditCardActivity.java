/*
 * Collects card details for a chosen plan, tokenizes the card with Iugu and then creates the plan
 * subscription. onCreate reads the plan and the "changed" flag from the intent, along with the
 * signed-in user and any saved card, and initView fills the form. A submit click that passes
 * validation calls setSubscription, which sends the card for tokenization. onSuccess turns the
 * returned token into a subscription request, either directly or after deleting the current
 * subscription when replacing it. onSuccessSub saves the result and leaves for the main screen.
 */
package br.com.talviro.appwash.view.creditcard;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import br.com.talviro.appwash.extras.CreditCardFormatTextWatcher;
import br.com.talviro.appwash.extras.Utils;
import br.com.talviro.appwash.jnb.R;
import br.com.talviro.appwash.model.CreditCard;
import br.com.talviro.appwash.model.Iugu;
import br.com.talviro.appwash.model.IuguPost;
import br.com.talviro.appwash.model.Plan;
import br.com.talviro.appwash.model.Subscription;
import br.com.talviro.appwash.model.SubscriptionRequest;
import br.com.talviro.appwash.model.User;
import br.com.talviro.appwash.request.IuguRequest;
import br.com.talviro.appwash.view.BaseActivity;
import br.com.talviro.appwash.view.MainActivity;

import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

public class CreditCardActivity extends BaseActivity implements View.OnClickListener, IuguRequest.RequestListener{

    User user;
    IuguPost iugu;
    CreditCard creditCard;
    Plan plan;
    Subscription subscription;
    SubscriptionRequest subscriptionRequest;
    /**
     * True when the intent's "changed" extra asks to replace a plan. If the user also has a
     * subscription, onSuccess deletes that one before creating the new one.
     */
    boolean isChanged;

    protected Toolbar toolbar;
    protected TextView plname;
    protected TextView description;
    protected LinearLayout linearLayout;
    protected TextView value;
    protected TextView textView12;
    protected EditText cc;
    protected TextView textView13;
    protected SearchableSpinner mes;
    protected TextView textView11;
    protected SearchableSpinner ano;
    protected TextView textView17;
    protected TextView textView16;
    protected EditText name;
    protected TextView textView6;
    protected RelativeLayout submit;
    protected EditText cvc;
    /**
     * Formatter attached to the number field in initView.
     */
    CreditCardFormatTextWatcher tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_credit_card);
        // initView reads name, description and price from this plan, and onSuccess reads its id,
        // so the intent must carry a "plan" parcelable.
        plan = getIntent().getParcelableExtra("plan");
        user = new Utils().getSharedAuth(this);
        // May be null when no card was saved. A non-null card prefills the form in initView and is
        // reused and overwritten by setSubscription.
        creditCard = new Utils().getCreditCard(this);
        isChanged = getIntent().getBooleanExtra("changed", false);
        initView();
    }

    /**
     * Returns a single space followed by text1 drawn at 42 px. The leading part is an empty
     * string, so its 24 px span covers nothing and adds no characters. For "49,90" the result is "
     * 49,90" with the digits enlarged.
     */
    public CharSequence setSpannedbleText(String text1){
        SpannableString span1 = new SpannableString("");
        span1.setSpan(new AbsoluteSizeSpan(24), 0, 0, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        SpannableString span2 = new SpannableString(text1);
        span2.setSpan(new AbsoluteSizeSpan(42), 0, text1.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        CharSequence finalText = TextUtils.concat(
                span1, " ",
                span2);

        return finalText;
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.submit){
            // Every text field must be non-empty and both spinners must have a selection.
            // Otherwise the form error string from resources is shown and nothing is sent.
            if(name.getText().length() > 0 &&
                    cc.getText().length() > 0 &&
                    cvc.getText().length() > 0 &&
                    ano.getSelectedItem() != null &&
                    mes.getSelectedItem() != null){
                setSubscription();
            }else{
                onErrorAlert(getResources().getString(R.string.formError));
            }

        }
    }


    public void setSubscription(){
        if(creditCard == null)
            creditCard = new CreditCard();
        // The pattern matches only the last space, because the lookahead rejects any space that
        // has another space after it. "JOAO DA SILVA" gives ["JOAO DA", "SILVA"], while a single
        // word gives a one-element array.
        String[] creditcard_fullname = name.getText().toString().split(" (?!.* )");
        iugu = new IuguPost();
        iugu.setTest(getResources().getString(R.string.teste));
        iugu.setAccountId(getResources().getString(R.string.accountIugu));
        iugu.setMethod("credit_card");
        // A one-word name makes index 1 throw, and the catch keeps the word as the first name with
        // a single space as the last name.
        try {
            creditCard.setFirstName(creditcard_fullname[0]);
            creditCard.setLastName(creditcard_fullname[1]);
        }catch (Exception e){
            creditCard.setFirstName(creditcard_fullname[0]);
            creditCard.setLastName(" ");
        }
        creditCard.setNumber(cc.getText().toString());
        creditCard.setVerificationValue(cvc.getText().toString());
        // The month is the one-based spinner position, not the item text, so position 0 sends "1".
        creditCard.setMonth(String.valueOf(mes.getSelectedItemPosition() + 1));
        creditCard.setUser_id(user.getEmail());
        creditCard.setYear(ano.getSelectedItem().toString());
        iugu.setData(creditCard);
        // Runs asynchronously: the token comes back through onSuccess, and a failure comes back
        // through onError.
        new IuguRequest(this, this).getdata(iugu);
    }




    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        plname = findViewById(R.id.plname);
        description = findViewById(R.id.description);
        linearLayout = findViewById(R.id.linearLayout);
        value = findViewById(R.id.value);
        textView12 = findViewById(R.id.textView12);
        cc = findViewById(R.id.cc);
        textView13 = findViewById(R.id.textView13);
        mes = findViewById(R.id.mes);
        textView11 = findViewById(R.id.textView11);
        ano = findViewById(R.id.ano);
        textView17 = findViewById(R.id.textView17);
        textView16 = findViewById(R.id.textView16);
        name = findViewById(R.id.name);
        textView6 = findViewById(R.id.textView6);
        submit = findViewById(R.id.submit);
        submit.setOnClickListener(this);
        cvc = findViewById(R.id.cvc);
        plname.setText(plan.getName());
        description.setText(plan.getDesc());
        value.setText(plan.getPrice());
        toolbar.setTitle("Pagamento");
        setSupportActionBar(toolbar);

        tv = new CreditCardFormatTextWatcher(cc);
        cc.addTextChangedListener(tv);

        ano.setTitle("Selecione um ano");
        ano.setPositiveButton("OK");

        mes.setTitle("Selecione um mês");
        mes.setPositiveButton("OK");

        // The holder name is capped at 32 characters and forced to upper case while typing.
        name.setFilters(new InputFilter[] {new InputFilter.LengthFilter(32), new InputFilter.AllCaps()});

        // Prefills only when a card was saved earlier.
        if(creditCard != null)
            setData();
    }

    @Override
    public void onSuccess(Iugu object) {
        subscription = new Subscription();
        Log.e("pay", "success");
        // Saves the card with the values set in setSubscription, so setData can prefill number and
        // name on the next visit.
        new Utils().setShared(this, creditCard);
        subscriptionRequest = new SubscriptionRequest();
        // The returned id is the card token, used both in the outer request and in the nested
        // subscription.
        subscriptionRequest.setToken(object.getId());
        subscription.setPlan_id(String.valueOf(plan.getId()));
        subscription.setToken(object.getId());
        subscriptionRequest.setSubscription(subscription);
        // For a replacement, the stored subscription is loaded onto the user and deleted first.
        // subscriptionRequest must already be built at this point, because onSuccessDelete sends
        // it. When not changing, or when the user has no subscription, the new subscription is
        // created directly.
        if( isChanged && user.getSubscription() != null){
            user.setSubscription(new Utils().getSharedSubs(this));
            new IuguRequest(this, this).delSubscription(user.getSubscription());
        }else{
            new IuguRequest(this, this).setSubscription(subscriptionRequest);
        }
    }

    @Override
    public void onError(String message) {
        Log.e("pay", "error");
        onErrorAlert(message);
    }

    @Override
    public void onSuccessDelete() {
        // Second step of a replacement: sends the request prepared in onSuccess once the old
        // subscription is gone.
        new IuguRequest(this, this).setSubscription(subscriptionRequest);
    }

    @Override
    public void onSuccessSub(Subscription subscription) {
        // Closes the keyboard, then saves the new subscription on the stored user and on its own
        // before the confirmation alert leads to MainActivity.
        new Utils().closeKey(this);
        this.subscription = subscription;
        user.setSubscription(this.subscription);
        new Utils().setShared(this, user);
        new Utils().setShared(this, this.subscription);
        onAlertMessageFinish("", "Pagamento realizado com sucesso!", new MainActivity());
    }



    public void setData(){
        // The name is rebuilt as first name, space, last name, the reverse of the split in
        // setSubscription.
        cc.setText(creditCard.getNumber());
        name.setText(creditCard.getFirstName()+ " "+ creditCard.getLastName());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so no menu items appear.
        return true;
    }
}
