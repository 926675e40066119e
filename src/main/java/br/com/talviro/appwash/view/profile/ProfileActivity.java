/*
 * Shows the signed-in user's profile with their saved payment card and current vehicle. onCreate
 * reads the stored user and card, starts a vehicle request, then binds the views. When the request
 * succeeds, onSuccess stores the vehicle on the user and calls setData to fill the text fields and
 * picture. setData writes to views that initView binds, so the reply must arrive after initView
 * has run. Clicks lead to adding a card, removing the stored card, or changing the vehicle, and
 * back opens MainActivity.
 */
package br.com.talviro.appwash.view.profile;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import br.com.talviro.appwash.extras.Utils;
import br.com.talviro.appwash.jnb.R;
import br.com.talviro.appwash.model.CreditCard;
import br.com.talviro.appwash.model.User;
import br.com.talviro.appwash.model.Vehicle;
import br.com.talviro.appwash.request.VehicleActivity;
import br.com.talviro.appwash.view.BaseActivity;
import br.com.talviro.appwash.view.MainActivity;
import br.com.talviro.appwash.view.creditcard.CreditCardNewActivity;
import br.com.talviro.appwash.view.vehicle.ManageVehicleActivity;

import com.cooltechworks.creditcarddesign.CreditCardView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class ProfileActivity extends BaseActivity implements View.OnClickListener, VehicleActivity.RequestListener {
    User user;
    protected Toolbar toolbar;
    protected TextView email;
    protected TextView telefone;
    protected Button changeVehicle;
    protected LinearLayout noCard;
    protected CircleImageView picture;
    protected TextView name;
    protected TextView car;
    protected TextView cep;
    protected TextView textView11;
    protected TextView textView13;
    protected ImageView imageView7;
    protected TextView textView12;
    protected TextView remover;
    protected CreditCardView card;
    CreditCard creditCard;
    /**
     * Tracks which side of the card view is showing; it starts true to match the front side and is
     * flipped by the card's click listener.
     */
    boolean isFront = true;

    /**
     * Ao criar.
     *
     * @param savedInstanceState saved instance state
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_profile);
        this.creditCard = new Utils().getCreditCard(this);
        this.user = new Utils().getSharedAuth(this);
        new VehicleActivity(this, this).getVehicles();
        this.initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        picture = findViewById(R.id.picture);
        name = findViewById(R.id.name);
        car = findViewById(R.id.car);
        textView11 = findViewById(R.id.textView11);
        email = findViewById(R.id.email);
        textView12 = findViewById(R.id.textView12);
        telefone = findViewById(R.id.telefone);
        textView13 = findViewById(R.id.textView13);
        card = findViewById(R.id.card);
        toolbar.setTitle("Perfil");
        setSupportActionBar(toolbar);
        imageView7 = findViewById(R.id.imageView7);
        noCard = findViewById(R.id.noCard);
        noCard.setOnClickListener(this);

        // The card is shown only when it was saved for this same user, compared by email with case
        // ignored.
        if (creditCard != null && creditCard.getUser_id().equalsIgnoreCase(user.getEmail())) {
            // The number needs at least four characters or substring throws. The shown text is the
            // first 4 characters, then eight asterisks, then the last 4 characters.
            String masked = creditCard.getNumber().substring(0, 4) + "********";
            // For the number 1234567812345678 this yields 1234********5678.
            String cardNumber = masked + creditCard.getNumber().substring(creditCard.getNumber().length() - 4);
            noCard.setVisibility(View.GONE);
            card.setVisibility(View.VISIBLE);
            card.setCVV(creditCard.getVerificationValue());
            card.setCardHolderName(creditCard.getFirstName() + " " + creditCard.getLastName());
            // Month and year are joined exactly as stored, with no zero padding added here.
            card.setCardExpiry(creditCard.getMonth() + "/" + creditCard.getYear());
            card.setCardNumber(cardNumber);
        } else {
            noCard.setVisibility(View.VISIBLE);
            card.setVisibility(View.GONE);
        }
        // Each tap flips the card and records the new side, so the next tap turns it back.
        card.setOnClickListener(v -> {
            if (isFront) {
                card.showBack();
                isFront = false;
            } else {
                card.showFront();
                isFront = true;
            }
        });
        remover = findViewById(R.id.remover);
        remover.setOnClickListener(this);
        changeVehicle = findViewById(R.id.changeVehicle);
        changeVehicle.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.edit) {
            startActivity(new EditProfileActivity());
        }
        return super.onOptionsItemSelected(item);
    }

    public void setData() {
        // An empty image path skips loading, so the picture keeps what the layout gives it.
        if (!user.getImage().equalsIgnoreCase("")) {
            // The car drawable shows while loading and replaces the picture if loading fails; the
            // callback only logs.
            Picasso.get()
                    .load(user.getImage())
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.ic_car)
                    .error(R.drawable.ic_car)

                    .into(picture, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            Log.d("okpicasso", "ok");

                        }

                        @Override
                        public void onError(Exception e) {
                            Log.d("erropicasso", "erro");
                        }
                    });
        }
        name.setText(user.getName());
        // Without a vehicle the field gets a single space rather than the previous text.
        if (user.getVehicle() != null) {
            car.setText(user.getVehicle().getName());
        } else {
            car.setText(" ");
        }
        email.setText(user.getEmail());
        telefone.setText(user.getPhone());

    }

    /**
     * On click.
     *
     * @param view the view
     */
    @Override
    public void onClick(final View view) {
        if (view.getId() == R.id.noCard) {
            startActivity(new CreditCardNewActivity());
        } else if (view.getId() == R.id.remover) {
            // Removes the stored card, then swaps the panels back so the add-card panel is visible
            // again.
            new Utils().clearCard(this);
            noCard.setVisibility(View.VISIBLE);
            card.setVisibility(View.GONE);
        }else if (view.getId() == R.id.changeVehicle) {
            startActivity(new ManageVehicleActivity());
        }
    }

    /**
     * super is not called, so back opens MainActivity instead of just closing this screen.
     */
    @Override
    public void onBackPressed() {
        startActivity(new MainActivity());
    }

    @Override
    public void onSuccess(final Vehicle vehicle) {
        Log.d("Joaquim", "teste do veiculo: " + vehicle);
        // The vehicle is stored alone and also attached to the stored user, so later reads of the
        // user carry it, before the fields are refreshed.
        new Utils().setShared(this, vehicle);
        user.setVehicle(vehicle);
        new Utils().setShared(this, user);
        setData();
    }

    @Override
    public void onError(String message) {
        onErrorAlert(message);
    }
}
