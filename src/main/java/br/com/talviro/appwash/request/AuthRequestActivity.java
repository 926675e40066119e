/*
 * Sends the account requests of RequestInterfaceUser for one Activity: sign-up, login, profile
 * fetch and update, subscription removal, password recovery and password change. Most methods
 * build a JSON body with CustomGsonAdapter and, where a session is needed, an Authorization
 * header. They then enqueue through CustomCallback and pass the result to RequestListener.
 * Recovery and password change skip the listener; they show a toast or dialog and restart the task
 * at LoginActivity themselves. Each retry calls the original method again, except that the
 * two-argument login retries through the one-argument login.
 */
package br.com.talviro.appwash.request;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import br.com.talviro.appwash.extras.CustomGsonAdapter;
import br.com.talviro.appwash.extras.Utils;
import br.com.talviro.appwash.jnb.R;
import br.com.talviro.appwash.model.Subscription;
import br.com.talviro.appwash.model.User;
import br.com.talviro.appwash.retrofit.ApiManager;
import br.com.talviro.appwash.retrofit.CustomCallback;
import br.com.talviro.appwash.retrofit.RequestInterfaceUser;
import br.com.talviro.appwash.view.auth.LoginActivity;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class AuthRequestActivity {

    private RequestListener mListener;
    private Context context;
    private Activity activity;

    public AuthRequestActivity(Activity activity, RequestListener listener) {
        // The base context serves ApiManager, the session read and toasts. The activity serves
        // CustomCallback, dialogs and navigation.
        this.context = activity.getBaseContext();
        this.activity = activity;
        mListener = listener;
    }
    /**
     * Sign-up sends no Authorization header. The user is serialized under the key user, and the
     * created user goes to onSuccess.
     */
    public void createUser(final User user) {

        String json = new CustomGsonAdapter().serialize(user,"user");
        final RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        RequestInterfaceUser server = new ApiManager(context).getRetrofit().create(RequestInterfaceUser.class);
        server.createUser(body).enqueue(new CustomCallback<>(activity, new CustomCallback.OnResponse<User>() {
            @Override
            public void onResponse(User response) {
                mListener.onSuccess(response);
            }

            @Override
            public void onFailure(Throwable t) {
                mListener.onError(t.getMessage());
            }

            @Override
            public void onRetry(Throwable t) {
                createUser(user);
            }
        }));
    }
    /**
     * Login posts the credentials to getToken without a header. The returned User goes to the same
     * onSuccess used by sign-up, me and update, so the callback alone does not say which call
     * finished.
     */
    public void login(final User user) {


        String json = new CustomGsonAdapter().serialize(user,"user");
        final RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        RequestInterfaceUser server = new ApiManager(context).getRetrofit().create(RequestInterfaceUser.class);
        server.getToken(body).enqueue(new CustomCallback<>(activity, new CustomCallback.OnResponse<User>() {
            @Override
            public void onResponse(User response) {
                mListener.onSuccess(response);
            }

            @Override
            public void onFailure(Throwable t) {
                mListener.onError(t.getMessage());
            }

            @Override
            public void onRetry(Throwable t) {
                login(user);
            }
        }));
    }
    /**
     * showProgress reaches CustomCallback only on the first attempt. The retry goes through
     * login(user), which builds the callback without that flag.
     */
    public void login(final User user,boolean showProgress) {


        String json = new CustomGsonAdapter().serialize(user,"user");
        final RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        RequestInterfaceUser server = new ApiManager(context).getRetrofit().create(RequestInterfaceUser.class);
        server.getToken(body).enqueue(new CustomCallback<>(activity, new CustomCallback.OnResponse<User>() {
            @Override
            public void onResponse(User response) {
                mListener.onSuccess(response);
            }

            @Override
            public void onFailure(Throwable t) {
                mListener.onError(t.getMessage());
            }

            @Override
            public void onRetry(Throwable t) {
                login(user);
            }
        }, showProgress));
    }

    /**
     * Requires a stored session. With none, user.getAuthorization() throws before any request is
     * sent, because this method has no null check.
     */
    public void me() {

        final User user = new Utils().getSharedAuth(context);
        Map<String,String> head = new HashMap<>();
        head.put("Authorization", "Token token="+user.getAuthorization());
        RequestInterfaceUser server = new ApiManager(context).getRetrofit().create(RequestInterfaceUser.class);
        server.getMe(head).enqueue(new CustomCallback<>(activity, new CustomCallback.OnResponse<User>() {
            @Override
            public void onResponse(User response) {
                mListener.onSuccess(response);
            }

            @Override
            public void onFailure(Throwable t) {
                mListener.onError(t.getMessage());
            }

            @Override
            public void onRetry(Throwable t) {
                me();
            }
        }));
    }


    /**
     * The header comes from the passed user, not the stored session, so the caller must supply a
     * user that carries its authorization.
     */
    public void update(final User user) {

        Map<String,String> head = new HashMap<>();
        head.put("Authorization", "Token token="+user.getAuthorization());
        // Only email, name, phone, code and mobile are copied into a fresh User, so the passed
        // user's other fields are not put into the body.
        User u = new User();
        u.setEmail(user.getEmail());
        u.setName(user.getName());
        u.setPhone(user.getPhone());
        u.setCode(user.getCode());
        u.setMobile(user.getMobile());

        String json = new CustomGsonAdapter().serialize(u,"user");
        final RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

        RequestInterfaceUser server = new ApiManager(context).getRetrofit().create(RequestInterfaceUser.class);
        // The code travels both inside the body and as the third argument to updUser.
        server.updUser(head,body,u.getCode()).enqueue(new CustomCallback<>(activity, new CustomCallback.OnResponse<User>() {
            @Override
            public void onResponse(User response) {
                mListener.onSuccess(response);
            }

            @Override
            public void onFailure(Throwable t) {
                mListener.onError(t.getMessage());
            }

            @Override
            public void onRetry(Throwable t) {
                // The retry passes the original user again, so the copy is rebuilt from it.
                update(user);
            }
        }));
    }
    /**
     * Removes the subscription identified by its code. A success calls onSuccessDelete and
     * discards the returned Subscription.
     */
    public void delSubscription(final Subscription subscription) {

        final User user = new Utils().getSharedAuth(context);

        if (user == null) { activity.finish(); return; }

        String json = new Gson().toJson(subscription);
        final RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Map<String,String> head = new HashMap<>();
        head.put("Authorization", "Token token="+user.getAuthorization());
        RequestInterfaceUser server = new ApiManager(context).getRetrofit().create(RequestInterfaceUser.class);
        server.delSubscription(head,subscription.getCode()).enqueue(new CustomCallback<>(activity, new CustomCallback.OnResponse<Subscription>() {
            @Override
            public void onResponse(Subscription response) {
                mListener.onSuccessDelete();
            }

            @Override
            public void onFailure(Throwable t) {
                mListener.onError(t.getMessage());
            }

            @Override
            public void onRetry(Throwable t) {
                delSubscription(subscription);
            }
        }));
    }


    /**
     * Recovery needs only the email and no stored session. On success it shows a long toast, ends
     * the task and opens LoginActivity. A failure shows the error message as a short toast, and
     * the listener is never called.
     */
    public void forget(final String email) {
        User u = new User();
        u.setEmail(email);
        String json = new CustomGsonAdapter().serialize(u,"user");
        final RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Map<String,String> head = new HashMap<>();
        head.put("Authorization", "Token token="+u.getAuthorization());
        RequestInterfaceUser server = new ApiManager(context).getRetrofit().create(RequestInterfaceUser.class);
        server.recoveryPass(body).enqueue(new CustomCallback<>(activity, "Recuperando sua senha....", new CustomCallback.OnResponse<Void>() {
            @Override
            public void onResponse(Void response) {

                Log.d("", "onResponse: ");
                Toast.makeText(context,"Dentro de minutos, você receberá um e-mail com instruções para a troca da sua senha.", Toast.LENGTH_LONG).show();

                // Ending the task before starting LoginActivity leaves no earlier screen of this
                // affinity beneath it, so Back does not lead back into the recovery flow.
                activity.finishAffinity();
                activity.startActivity(new Intent(context, LoginActivity.class));
            }

            @Override
            public void onFailure(Throwable t) {
                Toast.makeText(context,t.getMessage(),Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRetry(Throwable t) {

                forget(email);
            }
        }));
    }

    /**
     * Mapping as the code sends it: password and confirmation become password and
     * password_confirmation, and current goes into the extra field "current_password". Needs a
     * stored session.
     */
    public void changepass(final String password,final String confirmation,final String current) {
        User user = new Utils().getSharedAuth(context);
        user.setPassword(password);
        user.setPassword_confirmation(confirmation);
        String json = new CustomGsonAdapter().serialize(user,"user","current_password",current);
        final RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Map<String,String> head = new HashMap<>();
        head.put("Authorization", "Token token="+user.getAuthorization());
        RequestInterfaceUser server = new ApiManager(context).getRetrofit().create(RequestInterfaceUser.class);
        server.changePass(head,body).enqueue(new CustomCallback<>(activity, "Alterando sua senha....", new CustomCallback.OnResponse<Void>() {
            @Override
            public void onResponse(Void response) {

                // The stored session is cleared before the dialog opens. The LoginActivity
                // instance passed on only supplies its class for the Intent.
                new Utils().clearShared(activity);
                onAlertDialogMessageFinish("","Sua senha foi alterada com sucesso! Faça o login novamente.",new LoginActivity());
            }

            @Override
            public void onFailure(Throwable t) {
                Toast.makeText(context,t.getMessage(),Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRetry(Throwable t) {

                changepass(password,confirmation,current);
            }
        }));
    }

    /**
     * Shows a dialog that can't be dismissed by touch or Back. Its OK button ends the task and
     * starts a fresh instance of mActivity's class; only the class is used, so an unstarted
     * instance works.
     */
    public void onAlertDialogMessageFinish(String title,String message,final Activity mActivity) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity,R.style.AppTheme_AlertDialog);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        activity.finishAffinity();
                        activity.startActivity(new Intent(activity, mActivity.getClass()));
                    }
                });

        AlertDialog alertDialog = builder.create();

        alertDialog.show();

    }
    /**
     * Behaves the same as onAlertDialogMessageFinish: OK ends the task and starts mActivity's
     * class.
     */
    public void onAlertDialogMessage(String title,String message,final Activity mActivity) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity,R.style.AppTheme_AlertDialog);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        activity.finishAffinity();
                        activity.startActivity(new Intent(activity, mActivity.getClass()));
                    }
                });

        AlertDialog alertDialog = builder.create();

        alertDialog.show();

    }
    /**
     * onSuccess(User) serves sign-up, both logins, me and update, and onSuccessDelete serves
     * subscription removal. onError receives the Throwable's message, which may be null.
     */
    public interface RequestListener {

        public void onSuccess(User user);

        public void onSuccessDelete();

        public void onError(String message);
    }
}
