/*
 * Declares a callback interface, nested in an otherwise empty class, that a screen implements so
 * presenter code can ask it to show alerts and dialogs, show or dismiss progress, handle share,
 * Facebook and phone actions, and go to or back from activities.
 */
package br.com.talviro.appwash.presenter;

import android.app.Activity;

public class GeralPresenterImpl {

    public interface ActivityPresenterImpl {

        public void onAlertMessage(String message);

        public void onAlertDialogMessage(String title, String message, Activity activity);

        public void onAlertDialogMessageFinish(String title, String message, Activity activity);

        public void onErrorAlert(String message);

        public void onSharedButton();

        public void onFacebookButton();

        public void onPhoneDispatcher();

        public void onEmpty();

        public void onProgressShow();

        public void onBack();

        public void startActivity(Activity mActivity);

        public void startActivity(Activity mActivity, String var);

        public void onProgressDismiss();

    }

}
