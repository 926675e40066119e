package br.com.talviro.appwash.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import br.com.talviro.appwash.jnb.R;
import br.com.talviro.appwash.presenter.GeralPresenterImpl;

/**
 * Base of every screen: alerts, progress and navigation shared by the activities.
 */
public class BaseActivity extends AppCompatActivity implements GeralPresenterImpl.ActivityPresenterImpl {

    private ProgressDialog progress;

    @Override
    public void onAlertMessage(String message) {
        Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * A dialog whose OK only closes it.
     */
    @Override
    public void onAlertDialogMessage(String title, String message, Activity activity) {
        showDialog(title, message, null);
    }

    /**
     * A dialog that cannot be cancelled. OK closes every activity in the task and opens the given
     * activity's class.
     */
    @Override
    public void onAlertDialogMessageFinish(String title, String message, final Activity activity) {
        showDialog(title, message, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                startActivity(activity, "");
            }
        });
    }

    /**
     * A dialog that cannot be cancelled. OK closes this screen and opens the given activity's
     * class.
     */
    public void onAlertMessageFinish(String title, String message, final Activity activity) {
        showDialog(title, message, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                startActivity(activity);
                finish();
            }
        });
    }

    /**
     * A dialog with OK; one that does something on OK cannot be cancelled.
     */
    private void showDialog(String title, String message, DialogInterface.OnClickListener onOk) {
        new AlertDialog.Builder(this, R.style.AppTheme_AlertDialog)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(onOk == null)
                .setPositiveButton("OK", onOk)
                .show();
    }

    @Override
    public void onErrorAlert(String message) {
        onAlertDialogMessage("Atenção!", message, this);
    }

    @Override
    public void onSharedButton() {
    }

    @Override
    public void onFacebookButton() {
    }

    @Override
    public void onPhoneDispatcher() {
    }

    @Override
    public void onEmpty() {
    }

    @Override
    public void onProgressShow() {
        progress = ProgressDialog.show(this, "", "Carregando...", true, false);
    }

    @Override
    public void onBack() {
        onBackPressed();
    }

    /**
     * Opens the given activity's class; the instance passed only names it.
     */
    @Override
    public void startActivity(Activity mActivity) {
        startActivity(new Intent(this, mActivity.getClass()));
    }

    /**
     * Opens the given activity's class as the only screen of the task.
     */
    @Override
    public void startActivity(Activity mActivity, String var) {
        finishAffinity();
        startActivity(mActivity);
    }

    @Override
    public void onProgressDismiss() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }
}
