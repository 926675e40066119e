/*
 * Lets the user replace their vehicle by picking a brand and a model and typing a plate. onCreate
 * reads the stored user, requests the brand list and binds the views. When brands arrive they fill
 * the brand spinner, and each brand selection fills the model spinner from that brand and
 * reselects the user's stored model. Submit checks the plate, warns that the current plan will be
 * cancelled, then builds a Vehicle from the selections and sends an update. On success the user
 * and vehicle are stored and PlansActivity opens with "changed" set to true.
 */
package br.com.talviro.appwash.view.vehicle;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import br.com.talviro.appwash.extras.Utils;
import br.com.talviro.appwash.jnb.R;
import br.com.talviro.appwash.model.Brand;
import br.com.talviro.appwash.model.BrandDetails;
import br.com.talviro.appwash.model.User;
import br.com.talviro.appwash.model.Vehicle;
import br.com.talviro.appwash.request.VehicleRequestActivity;
import br.com.talviro.appwash.view.BaseActivity;
import br.com.talviro.appwash.view.plans.PlansActivity;

import com.toptoche.searchablespinnerlibrary.SearchableSpinner;
import com.vicmikhailau.maskededittext.MaskedEditText;

import java.util.List;

public class ManageVehicleActivity extends BaseActivity implements VehicleRequestActivity.RequestListener, View.OnClickListener {
    protected Toolbar toolbar;
    protected TextView textView11;
    protected ImageView imageView4;
    protected SearchableSpinner marca;
    protected TextView textView12;
    protected ImageView imageView5;
    protected SearchableSpinner modelo;
    protected TextView year;
    protected TextView textView15;
    protected MaskedEditText plate;
    protected TextView textView6;
    protected RelativeLayout submit;
    User user;
    Brand mBrand;
    BrandDetails mBrandDetails;
    Vehicle vehicle;

    /**
     * Ao criar.
     *
     * @param savedInstanceState saved instance state
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_manage_vehicle);
        this.user = new Utils().getSharedAuth(this);
        new VehicleRequestActivity(this, this).getBrands();
        this.initView();
    }


    /**
     * On click.
     *
     * @param view the view
     */
    @Override
    public void onClick(final View view) {
        if (view.getId() == R.id.submit) {
            // The plate field uppercases input, so a lowercased, trimmed copy is what the plate
            // check sees; an empty or rejected plate stops here before any dialog.
            if (new Utils().checkEmpty(plate) || !Utils.licensePlate(plate.getText().toString().toLowerCase().trim())) {
                onErrorAlert(getResources().getString(R.string.emptyPlate));
            } else {
                alertPlan();
            }
        }
    }

    public void setData() {
        if (user.getVehicle() != null) {
            // getIndexByString falls back to 0, so an unmatched stored brand leaves the first
            // brand selected.
            marca.setSelection(getIndexByString(marca, user.getVehicle().getBrand().getName()));
            // The model list may still be empty or belong to another brand here; the brand
            // listener picks the model again once its list is set.
            modelo.setSelection(getIndexByString(modelo, user.getVehicle().getModel()));
        }
    }

    @Override
    public void onSuccess(List<Brand> brands) {
        // The raw adapter shows each item's toString, which is also what getIndexByString matches
        // against.
        final ArrayAdapter brandAdapter =
                new ArrayAdapter(getBaseContext(),
                        android.R.layout.simple_spinner_item,
                        brands);
        marca.setAdapter(brandAdapter);
        marca.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> adapterView, final View view, final int i, final long l) {
                // This local shadows the field, which is only assigned in onSubmit.
                final Brand mBrand = (Brand) marca.getItemAtPosition(i);
                final ArrayAdapter modelAdapter =
                        new ArrayAdapter(getBaseContext(),
                                android.R.layout.simple_spinner_item,
                                mBrand.getVehicles());
                modelo.setAdapter(modelAdapter);
                // The new list drops the selection setData made, so the stored model is picked
                // again here.
                if (user.getVehicle() != null) {
                    modelo.setSelection(getIndexByString(modelo, user.getVehicle().getModel()));
                }
            }

            @Override
            public void onNothingSelected(final AdapterView<?> adapterView) {

            }
        });
        setData();
    }

    @Override
    public void onSuccessCreate(User user) {
    }

    @Override
    public void onSuccessDetails(List<BrandDetails> brandDetails) {
        // Replaces the model list; onSubmit casts the selected model item to BrandDetails.
        final ArrayAdapter modelAdapter =
                new ArrayAdapter(getBaseContext(),
                        android.R.layout.simple_spinner_item,
                        brandDetails);
        modelo.setAdapter(modelAdapter);
    }

    @Override
    public void onSuccessCreateVehicle(Vehicle vehicle) {
        // The new vehicle is attached to the user and both are stored before the dialog opens.
        user.setVehicle(vehicle);
        new Utils().setShared(this, user);
        new Utils().setShared(this, vehicle);
        // The dialog cannot be cancelled, so OK is the only way on: it closes this screen and
        // opens PlansActivity with "changed" set to true.
        final androidx.appcompat.app.AlertDialog.Builder b = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.AppTheme_AlertDialog);
        b.setTitle("Sucesso!");
        b.setCancelable(false);
        b.setMessage("Veículo atualizado com sucesso! Escolha seu novo plano de acordo com seu novo veículo.");
        b.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
                finish();
                startActivity(new Intent(getBaseContext(), PlansActivity.class).putExtra("changed", true));
            }
        });
        b.create().show();
    }

    @Override
    public void onError(String error) {
        onErrorAlert(error);
    }

    /**
     * Returns the first position whose item text equals the given string, case ignored; with no
     * match, an empty spinner or a null string the result is 0, the same as the first item.
     */
    private int getIndexByString(Spinner spinner, String string) {
        int index = 0;

        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(string)) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * The warning cannot be cancelled by tapping outside; only the confirm button goes on to
     * onSubmit, and cancel just closes it.
     */
    public void alertPlan() {
        final androidx.appcompat.app.AlertDialog.Builder b = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.AppTheme_AlertDialog);
        b.setTitle("ATENÇÃO!");
        b.setCancelable(false);
        b.setMessage("Ao trocar o veículo o seu plano atual será cancelado, sendo necessária a aquisição de outro plano");
        b.setPositiveButton("ESTOU CIENTE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
                onSubmit();
            }
        });
        b.setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        });
        b.create().show();
    }

    public void onSubmit() {
        vehicle = new Vehicle();
        // getSelectedItem is null when a spinner has no items, which the check below catches.
        mBrand = (Brand) marca.getSelectedItem();
        mBrandDetails = (BrandDetails) modelo.getSelectedItem();
        if (mBrand == null || mBrandDetails == null) {
            onErrorAlert(getResources().getString(R.string.emptyCar));
        } else {
            vehicle.setBrandId(mBrand.getId());
            vehicle.setVehicleId(mBrandDetails.getId());
            // Brand A with model B gives the name "A B".
            vehicle.setName(mBrand.getName() + " " + mBrandDetails.getName());
            vehicle.setSize(mBrandDetails.getSize());
            // The year is sent as raw text without checks here, and the plate is sent trimmed.
            vehicle.setYear(year.getText().toString());
            vehicle.setIdentifier(Utils.getTextTrim(plate));
            new VehicleRequestActivity(this, this).updVehicle(vehicle);
        }
    }

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        textView11 = findViewById(R.id.textView11);
        imageView4 = findViewById(R.id.imageView4);
        marca = findViewById(R.id.marca);
        textView12 = findViewById(R.id.textView12);
        imageView5 = findViewById(R.id.imageView5);
        modelo = findViewById(R.id.modelo);
        textView15 = findViewById(R.id.textView15);
        plate = findViewById(R.id.plate);
        textView6 = findViewById(R.id.textView6);
        submit = findViewById(R.id.submit);
        submit.setOnClickListener(this);
        setSupportActionBar(toolbar);
        // Typed plate letters are turned to capitals as they are entered.
        plate.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        // The year view is cast to MaskedEditText but kept in a TextView field, so only its text
        // is read.
        year = (MaskedEditText) findViewById(R.id.year);


    }
}
