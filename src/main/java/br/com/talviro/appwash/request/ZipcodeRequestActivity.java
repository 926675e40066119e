/*
 * Looks up an address for a Brazilian postal code through the public ViaCEP service and passes the
 * parsed Zipcode, or an error message, to the RequestListener given at construction. The request
 * goes out asynchronously through CustomCallback, whose retry hook issues the same lookup again.
 */
package br.com.talviro.appwash.request;

import android.app.Activity;
import android.content.Context;

import br.com.talviro.appwash.model.User;
import br.com.talviro.appwash.model.Zipcode;
import br.com.talviro.appwash.retrofit.ApiManager;
import br.com.talviro.appwash.retrofit.CustomCallback;
import br.com.talviro.appwash.retrofit.RequestInterfaceUser;

import com.google.gson.Gson;

import retrofit2.Call;

public class ZipcodeRequestActivity {
    private Context context;
    private Activity activity;

    public interface RequestListener {
        void onSuccess(Zipcode data);
        void onError(String msg);
    }

    private RequestListener mListener;

    public ZipcodeRequestActivity(Activity activity, RequestListener mListener) {
        this.context = activity.getBaseContext();
        this.activity = activity;
        this.mListener = mListener;
    }

    /**
     * Recupera o endereço baseado no cep
     * @param zipcode cep
     */
    public void getdata(final String zipcode) {
        User user = new User();
        user.setZipcode(zipcode);
        Gson gson = new Gson();
        gson.toJson(user);

        RequestInterfaceUser request = new ApiManager(context, "https://viacep.com.br/ws/").getRetrofit().create(RequestInterfaceUser.class);

        Call<Zipcode> call = request.getZipcode(zipcode);

        call.enqueue(new CustomCallback<>(activity, new CustomCallback.OnResponse<Zipcode>() {
            @Override
            public void onResponse(Zipcode data) {
                mListener.onSuccess(data);
            }

            @Override
            public void onFailure(Throwable e) {
                mListener.onError(e.getMessage());
            }

            @Override
            public void onRetry(Throwable e) {
                // The final parameter lets the callback resend the same code, and a new Call is
                // built because a Call cannot be enqueued twice.
                getdata(zipcode);
            }
        }));
    }

}
