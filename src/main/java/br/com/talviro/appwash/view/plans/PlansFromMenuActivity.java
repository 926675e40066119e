/*
 * Plan picker reached from the menu: it loads the plans into a cycling pager and sends the chosen
 * one to CreditCardActivity. Unlike PlansActivity it takes the "change" case from the stored
 * user's hasPlan flag rather than from an intent extra, and it also labels the submit button
 * TROCAR or ASSINAR from that flag. Plans are requested once, in onCreate, and a progress dialog
 * covers the first 4 seconds. When the user already has a plan, submit only shows an alert telling
 * them to cancel it first.
 */
package br.com.talviro.appwash.view.plans;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import br.com.talviro.appwash.adapter.PlansAdapter;
import br.com.talviro.appwash.extras.Utils;
import br.com.talviro.appwash.jnb.R;
import br.com.talviro.appwash.model.Plan;
import br.com.talviro.appwash.model.User;
import br.com.talviro.appwash.request.PlanActivityRequest;
import br.com.talviro.appwash.view.BaseActivity;
import br.com.talviro.appwash.view.MainActivity;
import br.com.talviro.appwash.view.creditcard.CreditCardActivity;

import com.gigamole.infinitecycleviewpager.HorizontalInfiniteCycleViewPager;

import java.util.List;

public class PlansFromMenuActivity extends BaseActivity implements View.OnClickListener, PlanActivityRequest.RequestListener {

    protected Toolbar toolbar;
    protected HorizontalInfiniteCycleViewPager list;
    protected RelativeLayout submit;
    PlansAdapter adapter;
    ProgressDialog dialog;
    User user;
    protected TextView textView6;
    /**
     * Set to true in initView when the stored user already has a plan; it then routes the submit
     * tap to the alert.
     */
    boolean isChange = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plans_frommenu);

        Utils utils = new Utils();
        // The user must be loaded before initView runs, because initView reads user.isHasPlan().
        user = utils.getSharedAuth(this);

        PlanActivityRequest r = new PlanActivityRequest(this, this);
        r.getPlans();

        dialog = new ProgressDialog(this, R.style.AppTheme_AlertDialog);
        dialog.setCancelable(false);
        dialog.setMessage("Buscando dados...");

        // The dialog is created above before it is shown here, and the user is loaded before
        // initView runs below.
        ExecuteAsyncMethod();
        initView();

    }

    /**
     * Shows the progress dialog from a new thread through runOnUiThread, then dismisses it 4000 ms
     * later on a main-thread Handler, whatever the state of the plan request.
     */
    public void ExecuteAsyncMethod() {

        new Thread(new Runnable() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        dialog.show();
                    }
                });
            }
        }).start();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                dialog.dismiss();
            }
        }, 4000);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submit) {

            if (!isChange) {
                // adapter is set only by a non-empty onSuccess; until then the tap does nothing.
                if (adapter == null)
                    return;
                // getRealItem maps the pager's cycled position back to an index in the plan list.
                Plan p = adapter.getPlan(list.getRealItem());
                startActivity(new Intent(getBaseContext(), CreditCardActivity.class)
                        .putExtra("plan", p)
                        .putExtra("changed", isChange));
            } else {
                // Reached when the stored user has a plan; the OK button hands a new MainActivity
                // to startActivity.
                AlertDialog.Builder builder = new AlertDialog.Builder(PlansFromMenuActivity.this, R.style.AppTheme_AlertDialog);
                builder.setTitle("Trocar de plano");
                builder.setCancelable(false);
                builder.setMessage("Você já tem um plano ativo. Para trocar de plano, você deve cancelar seu plano atual.");
                builder.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new MainActivity());
                                dialog.dismiss();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }

        }

    }

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        list = findViewById(R.id.list);

        list.setScrollDuration(600);
        list.setMediumScaled(true);
        list.setMaxPageScale(0.8F);
        list.setMinPageScale(0.5F);
        list.setCenterPageScaleOffset(30.0F);
        list.setMinPageScaleOffset(5.0F);


        textView6 = findViewById(R.id.textView6);
        submit = findViewById(R.id.submit);
        submit.setOnClickListener(this);

        toolbar.setTitle("Planos");
        setSupportActionBar(toolbar);



        // The label and the flag come from the same check: TROCAR plus the alert path for users
        // with a plan, ASSINAR plus checkout for those without.
        if (user.isHasPlan()) {
            textView6.setText("TROCAR");
            isChange = true;
        } else {
            textView6.setText("ASSINAR");
        }

    }


    /**
     * A non-empty list replaces the adapter. An empty one closes the dialog, shows the alert and
     * finishes the screen.
     */
    @Override
    public void onSuccess(List<Plan> plans) {
        if (plans.size() > 0) {

            adapter = new PlansAdapter(this, plans);
            list.setAdapter(adapter);

        } else {
            dialog.dismiss();
            onErrorAlert("Nenhum plano disponível.");
            finish();
        }
    }

    /**
     * Only alerts; the screen stays open and submit does nothing while no adapter is set.
     */
    @Override
    public void onError(String error) {
        onErrorAlert(error);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
