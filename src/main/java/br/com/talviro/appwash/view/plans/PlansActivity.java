/*
 * Lets the user pick a plan from a horizontally cycling pager and carries the chosen plan on to
 * the credit-card screen. onCreate reads the "changed" extra, binds the views, loads the stored
 * user and asks PlanActivityRequest for the plans, which answer through onSuccess or onError;
 * onResume asks again. A progress dialog is shown and closed 4 seconds later by a posted Handler,
 * whether or not the plans have arrived. A submit tap either opens CreditCardActivity with the
 * selected plan or, when the extra marked a change, shows an alert that the current plan must be
 * cancelled first.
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

public class PlansActivity extends BaseActivity implements View.OnClickListener, PlanActivityRequest.RequestListener {

    protected Toolbar toolbar;
    PlansAdapter adapter;
    ProgressDialog dialog;
    User user;
    boolean isChanged;
    protected TextView textView6;
    protected RelativeLayout submit;
    protected HorizontalInfiniteCycleViewPager list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plans);

        // When the extra is missing this is false; true sends every submit tap to the "Trocar de
        // plano" alert instead of checkout.
        isChanged = getIntent().getBooleanExtra("changed", false);

        initView();
        Utils utils = new Utils();
        user = utils.getSharedAuth(this);

        PlanActivityRequest r = new PlanActivityRequest(this, this);
        r.getPlans();

        // The dialog is built before ExecuteAsyncMethod shows it, and onSuccess dismisses it on an
        // empty list.
        dialog = new ProgressDialog(this, R.style.AppTheme_AlertDialog);
        dialog.setCancelable(false);
        dialog.setMessage("Buscando dados...");

        ExecuteAsyncMethod();
    }

    /**
     * Shows the progress dialog by posting from a new thread back to the UI thread. It then
     * schedules the dismissal 4000 ms later on a Handler tied to the calling thread, which is the
     * main thread when called from onCreate. The dismissal does not wait for the plan request.
     */
    public void ExecuteAsyncMethod() {

        new Thread(new Runnable() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Any exception thrown by show is ignored, so a failed show does not crash
                        // the screen.
                        try {
                            dialog.show();
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }).start();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {

                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }, 4000);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submit) {

            if (!isChanged) {
                // adapter is set only by a non-empty onSuccess; until then the tap does nothing.
                // getRealItem gives the index in the plan list rather than the pager's cycled
                // position.
                if (adapter == null)
                    return;
                Plan p = adapter.getPlan(list.getRealItem());
                // Here isChanged is always false, since this is the !isChanged branch; the
                // selected Plan travels as an intent extra.
                startActivity(new Intent(getBaseContext(), CreditCardActivity.class)
                        .putExtra("plan", p)
                        .putExtra("changed", isChanged));
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(PlansActivity.this, R.style.AppTheme_AlertDialog);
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

    /**
     * Plans are requested on every return to the screen. On first start this runs right after
     * onCreate, so two requests go out, and each non-empty response builds a new adapter for the
     * pager.
     */
    @Override
    protected void onResume() {
        PlanActivityRequest r = new PlanActivityRequest(this, this);
        r.getPlans();
        super.onResume();
    }

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        list = findViewById(R.id.list);
        textView6 = findViewById(R.id.textView6);
        submit = findViewById(R.id.submit);
        submit.setOnClickListener(this);

        toolbar.setTitle("Selecionar Plano");
        setSupportActionBar(toolbar);

        // Pager look: 600 ms scroll, side pages scaled between 0.5 and 0.8 of the centre page,
        // with the given offsets.
        list.setScrollDuration(600);
        list.setMediumScaled(true);
        list.setMaxPageScale(0.8F);
        list.setMinPageScale(0.5F);
        list.setCenterPageScaleOffset(30.0F);
        list.setMinPageScaleOffset(5.0F);
    }


    @Override
    public void onSuccess(List<Plan> plans) {
        // For an empty list, the progress dialog goes, the alert is shown and the screen closes at
        // once.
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
     * When this screen is the root of its task, the default back handling is skipped and
     * startActivity is called with a new MainActivity.
     */
    @Override
    public void onBackPressed() {
        if (isTaskRoot()){
            startActivity(new MainActivity());
        }else {
            super.onBackPressed();
        }

    }

    /**
     * The screen stays open after an error; with no adapter set, submit taps do nothing until a
     * non-empty list arrives.
     */
    @Override
    public void onError(String error) {
        onErrorAlert(error);
    }

    /**
     * Returns true without inflating anything, so the toolbar gets no menu items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
