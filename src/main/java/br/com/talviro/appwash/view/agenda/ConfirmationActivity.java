/*
 * Shows the chosen company, date, hour and service read back from storage, and lists the company's
 * other services as optional extras with a running total. On submit it builds a fresh
 * MyDateSelected from the stored choice plus the checked extras. If any extras are checked, it
 * saves that and opens card payment with the shown total. Otherwise it books directly, and
 * onSuccessAgendar adds the booking to the stored user and returns to the main screen.
 */
package br.com.talviro.appwash.view.agenda;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import br.com.talviro.appwash.adapter.ServicesAdapter;
import br.com.talviro.appwash.extras.Utils;
import br.com.talviro.appwash.jnb.R;
import br.com.talviro.appwash.model.AgendaRequest;
import br.com.talviro.appwash.model.Company;
import br.com.talviro.appwash.model.MyDateSelected;
import br.com.talviro.appwash.model.Services;
import br.com.talviro.appwash.model.User;
import br.com.talviro.appwash.request.AgendaRequestActivity;
import br.com.talviro.appwash.view.BaseActivity;
import br.com.talviro.appwash.view.MainActivity;
import br.com.talviro.appwash.view.creditcard.CreditCardExtraActivity;

import java.util.List;

public class ConfirmationActivity extends BaseActivity implements View.OnClickListener, ServicesAdapter.TotalBuy, AgendaRequestActivity.RequestListener {
    Company company;
    User user;
    MyDateSelected myDateSelected;
    ServicesAdapter adapter;
    List<Services> mServices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_confirmation);

        user = new Utils().getSharedAuth(this);
        // The choice comes from storage; only the company arrives in the intent.
        myDateSelected = new Utils().getAgenda(this);
        company = getIntent().getParcelableExtra("company");

        initView();
    }

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        textView = findViewById(R.id.textView);
        date = findViewById(R.id.date);
        type = findViewById(R.id.type);
        value = findViewById(R.id.value);
        name = findViewById(R.id.name);
        endereco = findViewById(R.id.endereco);
        tel = findViewById(R.id.tel);

        textView7 = findViewById(R.id.textView7);
        list = findViewById(R.id.list);
        linearLayout2 = findViewById(R.id.linearLayout2);
        textView21 = findViewById(R.id.textView21);
        total = findViewById(R.id.total);
        textView6 = findViewById(R.id.textView6);
        submit = findViewById(R.id.submit);
        submit.setOnClickListener(this);
        relativeLayout = findViewById(R.id.relativeLayout);

        toolbar.setTitle("Confirmação");
        setSupportActionBar(toolbar);

        // The date text, service name and hour label all come from the stored choice made on the
        // previous screen.
        date.setText(myDateSelected.getDateFormat());
        type.setText(myDateSelected.getServices().getName());
        value.setText(myDateSelected.getHoutFormat());

        name.setText(company.getName());
        tel.setText(company.getPhone());
        endereco.setText(company.getAddress().getAddress());
        initData();
    }

    protected Toolbar toolbar;
    protected TextView textView;
    protected TextView date;
    protected TextView type;
    protected TextView value;
    protected TextView name;
    protected TextView endereco;
    protected TextView tel;
    protected TextView textView7;
    protected LinearLayout linearLayout2;
    protected TextView textView21;
    protected TextView total;
    protected TextView textView6;
    protected RelativeLayout submit;
    protected ListView list;
    protected RelativeLayout relativeLayout;

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.submit){

            MyDateSelected selected = new MyDateSelected();

            // Reloaded from storage instead of reusing the onCreate copy. Only the fields below
            // are copied into selected, so the day, the hour object and the labels are left out.
            myDateSelected = new Utils().getAgenda(this);

            selected.setExtras(adapter.getSelecteds());
            selected.setmServices(myDateSelected.getmServices());
            selected.setDate(myDateSelected.getDate());
            selected.setIdCompany(myDateSelected.getIdCompany());
            selected.setOtherServices(adapter.getObjectsSelected());

            Log.d("confirmation","");

            // A non-empty extras list sends the user to card payment with the total label's text
            // as the value; an empty one books at once.
            if(selected.getExtras().size()>0){
                new Utils().setShared(this,selected);
                startActivity(new Intent(getBaseContext(), CreditCardExtraActivity.class).putExtra("value",total.getText().toString()));
            }else {
                // Booking without extras passes the string "0" as the second argument. The outcome
                // returns to onSuccessAgendar or onError.
                new AgendaRequestActivity(this,this).setdata(selected,"0");
            }
        }
    }

    public void initData(){
        // The adapter reports total changes to onChange through this activity as its TotalBuy
        // listener.
        adapter = new ServicesAdapter(this, myDateSelected.getOtherServices(), this);
        list.setAdapter(adapter);
    }

    @Override
    public void onChange(String price) {
        // Only the decimal point is swapped: 25.50 becomes R$25,50.
        String newPrice = "R$" + price.replace(".", ",");
        total.setText(newPrice);
    }

    @Override
    public void onSuccessAgendar(AgendaRequest request) {
        // The new booking is appended to the stored user, which is saved again before leaving.
        user.getSchedules().add(request);
        new Utils().setShared(this,user);
        startActivity(new MainActivity());
    }

    @Override
    public void onSuccess(List<AgendaRequest> requests) {

    }

    @Override
    public void onError(String message) {
        onErrorAlert(message);
    }

    @Override
    public void onSuccess(List<AgendaRequest> agendaRequests, int page) {

    }

    @Override
    public void onSuccessCancel() {

    }
}
