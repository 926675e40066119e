/*
 * Collects a vehicle's brand, model, plate and year for a user passed in from the previous screen,
 * then registers the user and the vehicle in sequence. Brands load on start through
 * VehicleRequestActivity and come back to onSuccess, which fills the brand spinner; picking a
 * brand refills the model spinner from that brand's list. Submit builds the Vehicle and creates
 * the user; onSuccessCreate then creates the vehicle, and onSuccessCreateVehicle saves the result
 * and moves on to plan selection. The vehicle field links these steps, so it must be set before
 * the user request goes out.
 */
package br.com.talviro.appwash.view.auth;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import br.com.talviro.appwash.extras.CustomGsonAdapter;
import br.com.talviro.appwash.extras.Utils;
import br.com.talviro.appwash.jnb.R;
import br.com.talviro.appwash.model.Brand;
import br.com.talviro.appwash.model.BrandDetails;
import br.com.talviro.appwash.model.User;
import br.com.talviro.appwash.model.Vehicle;
import br.com.talviro.appwash.request.VehicleRequestActivity;
import br.com.talviro.appwash.retrofit.ApiManager;
import br.com.talviro.appwash.retrofit.CustomCallback;
import br.com.talviro.appwash.retrofit.RequestInterfaceUser;
import br.com.talviro.appwash.view.BaseActivity;
import br.com.talviro.appwash.view.plans.PlansActivity;

import com.toptoche.searchablespinnerlibrary.SearchableSpinner;
import com.vicmikhailau.maskededittext.MaskedEditText;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class VehicleRegisterActivity extends BaseActivity implements View.OnClickListener, VehicleRequestActivity.RequestListener {


    /**
     * Arrives from the previous screen under the "object" extra, and is replaced by the server's
     * copy once the account is created.
     */
    User user;
    /**
     * Built on submit and read later by onSuccessCreate, so it holds the values taken at the click
     * that started the request.
     */
    Vehicle vehicle;
    Brand brand;
    BrandDetails carDetails;
    protected Toolbar toolbar;
    protected TextView textView11;
    protected SearchableSpinner marca;
    protected TextView textView12;
    protected SearchableSpinner modelo;
    protected ImageView imageView4;
    protected ImageView imageView5;
    protected TextView textView6;
    protected RelativeLayout submit;
    protected TextView textView15;
    protected MaskedEditText plate;
    protected TextView textView145;
    protected MaskedEditText year;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_vehicle_register);
        user = getIntent().getParcelableExtra("object");
        initView();
        // Starts the brand load; this activity is the listener, so the result comes back to
        // onSuccess or onError.
        new VehicleRequestActivity(this, this).getBrands();
    }

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Veículo");
        setSupportActionBar(toolbar);
        textView11 = findViewById(R.id.textView11);
        marca = findViewById(R.id.marca);
        textView12 = findViewById(R.id.textView12);
        modelo = findViewById(R.id.modelo);
        imageView4 = findViewById(R.id.imageView4);
        imageView5 = findViewById(R.id.imageView5);
        textView6 = findViewById(R.id.textView6);
        submit = findViewById(R.id.submit);
        submit.setOnClickListener(this);
        textView15 = findViewById(R.id.textView15);
        plate = findViewById(R.id.plate);
        // AllCaps upper-cases the plate as it is typed; the later check lower-cases its own copy,
        // while the stored identifier keeps the upper-case form.
        plate.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        marca.setTitle("Selecione uma marca");
        marca.setPositiveButton("OK");
        modelo.setTitle("Selecione um modelo");
        modelo.setPositiveButton("OK");
        textView145 = findViewById(R.id.textView145);
        year = findViewById(R.id.year);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.submit) {
            // The plate must be non-empty and pass Utils.licensePlate on a trimmed lower-case
            // copy; otherwise the emptyPlate message is shown and no request is made.
            if (!new Utils().checkEmpty(plate) && Utils.licensePlate(plate.getText().toString().toLowerCase().trim())) {
                vehicle = new Vehicle();
                brand = (Brand) marca.getSelectedItem();
                carDetails = (BrandDetails) modelo.getSelectedItem();
                // Either spinner can have no selection when its list is empty or not yet loaded,
                // so both are checked before any field is read from them.
                if (brand != null && carDetails != null) {
                    vehicle.setBrandId(brand.getId());
                    vehicle.setVehicleId(carDetails.getId());
                    vehicle.setIdentifier(Utils.getTextTrim(plate));
                    // The display name joins brand and model with one space, e.g. brand "X" and
                    // model "Y" give "X Y".
                    vehicle.setName(brand.getName()+" "+carDetails.getName());
                    vehicle.setSize(carDetails.getSize());
                    vehicle.setYear(year.getText().toString());
                    // Facebook accounts use a separate creation call; either way this activity is
                    // the listener for the result.
                    if (user.isFacebook()){
                        new VehicleRequestActivity(this, this).createUserFb(user);
                    }else {
                        new VehicleRequestActivity(this, this).createUser(user);
                    }

                } else {
                    onErrorAlert(getResources().getString(R.string.emptyCar));
                }
            } else {
                onErrorAlert(getResources().getString(R.string.emptyPlate));
            }
        }
    }

    @Override
    public void onSuccess(List<Brand> data) {
        // ArrayAdapter shows each Brand by its toString text.
        ArrayAdapter<Brand> adapter = new ArrayAdapter<Brand>(getBaseContext(), android.R.layout.simple_spinner_item, data);
        marca.setAdapter(adapter);
        marca.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The model list is rebuilt from the chosen brand's own vehicles on every
                // selection, replacing any earlier model adapter, including one set by
                // onSuccessDetails.
                Brand selectedBrand = (Brand) marca.getItemAtPosition(position);
                ArrayAdapter<BrandDetails> arrayAdapter = new ArrayAdapter<>(getBaseContext(), android.R.layout.simple_spinner_item, selectedBrand.getVehicles());
                modelo.setAdapter(arrayAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    @Override
    public void onSuccessDetails(List<BrandDetails> data) {
        ArrayAdapter<BrandDetails> arrayAdapter = new ArrayAdapter<>(getBaseContext(), android.R.layout.simple_spinner_item, data);
        modelo.setAdapter(arrayAdapter);
    }

    @Override
    public void onSuccessCreate(User data) {
        // The Facebook flag is copied from the local user before that user is replaced, so the
        // saved copy keeps it.
        data.setFacebook(user.isFacebook());
        user = data;
        new Utils().setShared(this, data);
        // Vehicle creation waits until the user exists and sends the vehicle built at submit.
        new VehicleRequestActivity(this, this).createVehicle(vehicle);
    }

    @Override
    public void onSuccessCreateVehicle(Vehicle data) {
        // The saved user is stored again with its vehicle attached, then the success alert leads
        // on to PlansActivity.
        user.setVehicle(data);
        new Utils().setShared(this, user);
        onAlertMessageFinish("Sucesso!", "Cadastro realizado com sucesso! Escolha seu plano para agendar sua primeira lavagem.", new PlansActivity());
    }

    @Override
    public void onError(String msg) {
        onErrorAlert(msg);
    }

    /**
     * Serializes the user with CustomGsonAdapter under the name "user", posts it as UTF-8 JSON to
     * the token call, and shows the same success alert as vehicle creation when a user comes back.
     */
    public void login(User user, boolean showProgress){
        CustomGsonAdapter customGsonAdapter = new CustomGsonAdapter();
        String json = customGsonAdapter.serialize(user, "user");
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        ApiManager apiManager = new ApiManager(this);
        RequestInterfaceUser requestInterface = apiManager.getRetrofit().create(RequestInterfaceUser.class);
        requestInterface.getToken(body).enqueue(new CustomCallback<>(this, new CustomCallback.OnResponse<User>() {

            @Override
            public void onResponse(User data) {
                onAlertMessageFinish("Sucesso!", "Cadastro realizado com sucesso! Escolha seu plano para agendar sua primeira lavagem.", new PlansActivity());
            }

            @Override
            public void onFailure(Throwable t) {
                onErrorAlert(t.getMessage());
            }

            @Override
            public void onRetry(Throwable e) {
                // A retry repeats the whole call with the same user and progress flag; no retry
                // limit is kept here.
                login(user, showProgress);
            }
        },showProgress));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets the options menu show, though nothing is added to it.
        return true;
    }
}
