/*
 * Asks for a CEP, looks it up, and lets the user continue to vehicle registration only once a
 * lookup found an address for exactly the text now in the field. The search button sends the
 * trimmed text to ZipcodeRequestActivity, whose result arrives in onSuccess or onError; onSuccess
 * shows the address and records the matched text in found. Submit compares the field against
 * found, so any edit after a successful lookup needs a new search. The user received under the
 * "object" extra is passed on under the same key with its zipcode set.
 */
package br.com.talviro.appwash.view.auth;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import br.com.talviro.appwash.extras.CepBrazilianEdittextMask;
import br.com.talviro.appwash.extras.Utils;
import br.com.talviro.appwash.jnb.R;
import br.com.talviro.appwash.model.User;
import br.com.talviro.appwash.model.Zipcode;
import br.com.talviro.appwash.request.ZipcodeRequestActivity;
import br.com.talviro.appwash.view.BaseActivity;

public class ZipcodeActivity extends BaseActivity implements View.OnClickListener, ZipcodeRequestActivity.RequestListener {

    /**
     * Set true by the first lookup that returns a state and never reset; the comparison with found
     * is what catches later edits.
     */
    boolean search = false;
    /**
     * The field's text when the last lookup found it. Submit also needs the field to still hold it.
     */
    String found;
    User user;
    protected Toolbar toolbar;
    protected TextView textView15;
    protected EditText cep;
    protected Button btnCep;
    protected TextView textView10;
    protected ImageView imageView8;
    protected TextView textView16;
    protected LinearLayout data;
    protected TextView textView6;
    protected RelativeLayout submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_zipcode);
        user = getIntent().getParcelableExtra("object");
        initView();
    }

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        textView15 = findViewById(R.id.textView15);
        cep = findViewById(R.id.cep);
        btnCep = findViewById(R.id.btnCep);
        btnCep.setOnClickListener(this);
        textView10 = findViewById(R.id.textView10);
        imageView8 = findViewById(R.id.imageView8);
        textView16 = findViewById(R.id.textView16);
        data = findViewById(R.id.data);
        textView6 = findViewById(R.id.textView6);
        submit = findViewById(R.id.submit);
        submit.setOnClickListener(this);

        cep.addTextChangedListener(new CepBrazilianEdittextMask(cep));

        toolbar.setTitle("Cadastro");
        setSupportActionBar(toolbar);
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.submit) {
            if (search && Utils.getTextTrim(cep).equals(found)) {
                // Only the CEP last found is taken; it is stored trimmed, with its mask characters.
                user.setZipcode(Utils.getTextTrim(cep));
                // VehicleRegisterActivity reads the user back from this same "object" key.
                startActivity(new Intent(getBaseContext(), VehicleRegisterActivity.class).putExtra("object", user));
            }else {
                onErrorAlert(getResources().getString(R.string.zipcodeError));
            }
        } else if (view.getId() == R.id.btnCep) {
            // The trimmed text must have more than 8 characters, e.g. "12345-678" with 9 passes,
            // while 8 bare digits are rejected before any request.
            if (cep.getText().toString().trim().length() > 8) {
                // The text is sent as typed, only trimmed.
                new ZipcodeRequestActivity(this, this).getdata(cep.getText().toString().trim());
            }else{
                onErrorAlert(getResources().getString(R.string.cepInvalidate));
            }
        }
    }


    @Override
    public void onSuccess(Zipcode data) {
        // A lookup with no state counts as not found. The address panel and found keep what the
        // last found CEP gave.
        if (data.getState() != null) {
            this.data.setVisibility(View.VISIBLE);
            textView16.setText(data.getComplete());
            search = true;
            found = Utils.getTextTrim(cep);
        } else {
            onErrorAlert("Confira seu CEP e tente novamente!");
        }
    }
    @Override
    public void onError(String msg) {
        // Request failures show their message as given and leave search and found unchanged.
        onErrorAlert(msg);
    }
}
