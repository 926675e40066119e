/*
 * Takes card details to pay for extra services on a selected booking, then books it. onCreate
 * loads the signed-in user, the saved booking selection and the amount from the "value" extra. A
 * valid submit tokenizes the card. onSuccess builds a Charge from the token and the booking's
 * other services, and setdata posts it. A successful charge triggers the booking request with the
 * same token, and onSuccessAgendar appends the new booking to the user, saves the user and opens
 * the main screen.
 */
package br.com.talviro.appwash.view.creditcard;

import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import br.com.talviro.appwash.extras.CreditCardFormatTextWatcher;
import br.com.talviro.appwash.extras.Utils;
import br.com.talviro.appwash.jnb.R;
import br.com.talviro.appwash.model.AgendaRequest;
import br.com.talviro.appwash.model.Charge;
import br.com.talviro.appwash.model.Company;
import br.com.talviro.appwash.model.CreditCard;
import br.com.talviro.appwash.model.Iugu;
import br.com.talviro.appwash.model.IuguPost;
import br.com.talviro.appwash.model.MyDateSelected;
import br.com.talviro.appwash.model.Plan;
import br.com.talviro.appwash.model.Subscription;
import br.com.talviro.appwash.model.SubscriptionRequest;
import br.com.talviro.appwash.model.User;
import br.com.talviro.appwash.request.AgendaRequestActivity;
import br.com.talviro.appwash.request.IuguRequest;
import br.com.talviro.appwash.retrofit.ApiManager;
import br.com.talviro.appwash.retrofit.CustomCallback;
import br.com.talviro.appwash.retrofit.RequestInterfaceUser;
import br.com.talviro.appwash.view.BaseActivity;
import br.com.talviro.appwash.view.MainActivity;

import com.google.gson.Gson;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;

public class CreditCardExtraActivity extends BaseActivity implements View.OnClickListener, IuguRequest.RequestListener, AgendaRequestActivity.RequestListener {

    User user;
    IuguPost iugu;
    CreditCard creditCard;
    Plan plan;
    Subscription subscription;
    SubscriptionRequest subscriptionRequest;
    Company company;
    MyDateSelected myDateSelected;
    String valueString;

    protected Toolbar toolbar;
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
    protected TextView plname;
    protected LinearLayout linearLayout;
    protected TextView value;
    CreditCardFormatTextWatcher tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_credit_card_extra);
        user = new Utils().getSharedAuth(this);
        // Saved booking selection. onSuccess takes its other services as charge items, and the
        // charge response passes it to the booking request, so it must be present before payment.
        myDateSelected = new Utils().getAgenda(this);
        // Only shown in the value field. The charge itself carries items, not this string.
        valueString = getIntent().getStringExtra("value");
        initView();
    }


    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.submit){
            // Requires non-empty name, number and CVC plus a selection in both spinners. Otherwise
            // the resource form error is shown and no request is made.
            if(name.getText().length() > 0 &&
                    cc.getText().length() > 0 &&
                    cvc.getText().length() > 0 &&
                    ano.getSelectedItem() != null &&
                    mes.getSelectedItem() != null){
                if(creditCard == null)
                    creditCard = new CreditCard();
                // Splits at the last space only: "ANA MARIA COSTA" becomes ["ANA MARIA", "COSTA"],
                // and a single word stays as one element.
                String[] creditcard_fullname = name.getText().toString().split(" (?!.* )");
                iugu = new IuguPost();
                iugu.setTest(getResources().getString(R.string.teste));
                iugu.setAccountId(getResources().getString(R.string.accountIugu));
                iugu.setMethod("credit_card");
                // With a one-word name, index 1 throws and the catch sets the last name to a
                // single space.
                try {
                    creditCard.setFirstName(creditcard_fullname[0]);
                    creditCard.setLastName(creditcard_fullname[1]);
                }catch (Exception e){
                    creditCard.setFirstName(creditcard_fullname[0]);
                    creditCard.setLastName(" ");
                }
                creditCard.setNumber(cc.getText().toString());
                creditCard.setVerificationValue(cvc.getText().toString());
                // Uses the one-based position, so the first entry sends "1".
                creditCard.setMonth(String.valueOf(mes.getSelectedItemPosition() + 1));
                creditCard.setUser_id(user.getEmail());
                creditCard.setYear(ano.getSelectedItem().toString());
                iugu.setData(creditCard);
                // Tokenization runs asynchronously and answers through onSuccess or onError.
                new IuguRequest(this, this).getdata(iugu);
            }else{
                onErrorAlert(getResources().getString(R.string.formError));
            }

        }
    }

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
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
        plname = findViewById(R.id.plname);
        linearLayout = findViewById(R.id.linearLayout);
        value = findViewById(R.id.value);
        value.setText(valueString);
        toolbar.setTitle("Pagamento");
        setSupportActionBar(toolbar);

        tv = new CreditCardFormatTextWatcher(cc);
        cc.addTextChangedListener(tv);

        ano.setTitle("Selecione um ano");
        ano.setPositiveButton("OK");

        mes.setTitle("Selecione um mês");
        mes.setPositiveButton("OK");

        // Limits the holder name to 32 characters and converts it to upper case while typing.
        name.setFilters(new InputFilter[] {new InputFilter.LengthFilter(32), new InputFilter.AllCaps()});

    }



    /**
     * The charge gets the card token, the API token from resources and the user's gid as customer.
     * Its items come from the booking's other services, so the charged amount follows those items.
     */
    @Override
    public void onSuccess(Iugu object) {
        Charge charge = new Charge();
        charge.setToken(object.getId());
        charge.setApiToken(getResources().getString(R.string.apitoken));
        charge.setCustomerId(user.getGid());
        charge.setItems(myDateSelected.getOtherServices());
        setdata(charge);
    }

    @Override
    public void onError(String message) {
        Log.e("pay", "error");
        onErrorAlert(message);
    }

    /**
     * Empty: this screen takes no action on subscription or deletion callbacks.
     */
    @Override
    public void onSuccessSub(Subscription subscription) {

    }

    @Override
    public void onSuccessDelete() {

    }

    @Override
    public void onSuccessAgendar(AgendaRequest object) {
        // Adds the new booking to the in-memory user and saves the user so the main screen can
        // read the updated schedules.
        user.getSchedules().add(object);
        new Utils().setShared(this, user);
        startActivity(new MainActivity());
    }


    /**
     * Serializes the charge to JSON with Gson and posts it as a raw UTF-8 JSON body through the
     * user API service.
     */
    public void setdata(final Charge charge) {
        String json = new Gson().toJson(charge);
        RequestBody body =
                RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        ApiManager api = new ApiManager(this, true);
        RequestInterfaceUser service = api.getRetrofit().create(RequestInterfaceUser.class);
        Call<Void> call = service.setIuguCharge(body);
        call.enqueue(new CustomCallback<Void>(this, new CustomCallback.OnResponse<Void>() {


            @Override
            public void onResponse(Void response) {
                // The booking is sent only after the charge succeeds, reusing the same card token.
                new AgendaRequestActivity(CreditCardExtraActivity.this, CreditCardExtraActivity.this).setdata(myDateSelected, charge.getToken());

            }

            // A failure ends here with no further action on this screen.
            @Override
            public void onFailure(Throwable t) {

            }

            @Override
            public void onRetry(Throwable t) {
                // A retry resends the same charge object by calling setdata again, which builds a
                // fresh call.
                setdata(charge);
            }
        }));
    }


    /**
     * Empty: list, status and cancel results from the booking listener are not handled here.
     */
    @Override
    public void onSuccess(List<AgendaRequest> object, int status) {

    }

    @Override
    public void onSuccess(List<AgendaRequest> object) {

    }

    @Override
    public void onSuccessCancel() {

    }

}
