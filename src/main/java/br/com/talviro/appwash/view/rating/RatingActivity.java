/*
 * Lets the user rate a company whose id arrives as the "id" intent extra. onCreate binds the views
 * and then requests that company; onSuccess shows its name and picture. Submit sends both star
 * ratings and the typed message, and onSuccessRating confirms and opens MainActivity.
 */
package br.com.talviro.appwash.view.rating;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.appcompat.widget.Toolbar;

import br.com.talviro.appwash.jnb.R;
import br.com.talviro.appwash.model.Company;
import br.com.talviro.appwash.model.CompanyRatings;
import br.com.talviro.appwash.request.CompanyRequest;
import br.com.talviro.appwash.view.BaseActivity;
import br.com.talviro.appwash.view.MainActivity;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class RatingActivity extends BaseActivity implements View.OnClickListener, CompanyRequest.RequestListener {
    String id;
    protected TextView question;
    Company mCompany;
    protected Toolbar toolbar;
    protected CircleImageView picture;
    protected EditText descricao;
    protected AppCompatRatingBar extras;
    protected TextView textView9;
    protected AppCompatRatingBar completa;
    protected TextView textView7;
    protected TextView desc;
    protected Button btnSubmit;
    protected TextView name;

    /**
     * Ao criar.
     *
     * @param savedInstanceState saved instance state
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_rating);
        // The extra must hold a decimal integer string, since onClick parses it with
        // Integer.parseInt.
        this.id = getIntent().getStringExtra("id");
        this.initView();

        // The request is made after initView so the name and picture views exist when the reply
        // fills them.
        new CompanyRequest(this,this).getCompany(id);

    }

    /**
     * On click.
     *
     * @param view the view
     */
    @Override
    public void onClick(final View view) {
        if (view.getId() == R.id.btnSubmit) {
            // Both bars must be above 0.
            if (completa.getRating() > 0 && extras.getRating() > 0) {
                CompanyRatings rating = new CompanyRatings();
                // The company id comes from the intent, so submitting needs no company reply.
                rating.setCompanyId(Integer.parseInt(id));
                // The 'completa' bar is sent as the external score and the 'extras' bar as the
                // internal one.
                rating.setExternal(completa.getRating());
                rating.setInternal(extras.getRating());
                // The message is sent as typed and may be empty.
                rating.setMessage(descricao.getText().toString());
                new CompanyRequest(this,this).setRating(rating);
            } else {
                onErrorAlert("É necessário pontuar todos os quesitos.");
            }
        }

    }


    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        picture = findViewById(R.id.picture);
        name = findViewById(R.id.name);
        desc = findViewById(R.id.desc);
        question = findViewById(R.id.question);
        completa = findViewById(R.id.completa);
        textView7 = findViewById(R.id.textView7);
        extras = findViewById(R.id.extras);
        textView9 = findViewById(R.id.textView9);
        descricao = findViewById(R.id.descricao);
        btnSubmit = findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
        // Both bars start at 3, so the check in onClick passes unless one is dragged down to 0.
        completa.setRating(3);
        extras.setRating(3);
        toolbar.setTitle("Avaliação");
        setSupportActionBar(toolbar);
    }

    @Override
    public void onSuccess(Company company) {
        name.setText(company.getName());
        Picasso.get()
                .load(company.getImage())
                .fit()
                .centerCrop()
                .into(picture);
        // The company is kept after its name and picture are shown.
        this.mCompany = company;
    }

    @Override
    public void onError(String message) {
        onErrorAlert(message);
    }

    @Override
    public void onSuccessRating() {
        // The confirmation is shown, then MainActivity is started.
        onAlertMessage("Avaliado com sucesso.");
        startActivity(new MainActivity());
    }
}
