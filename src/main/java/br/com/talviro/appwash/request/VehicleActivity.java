/*
 * Fetches the signed-in user's vehicle data with one authorized call. getVehicles reads the stored
 * user and puts the token into an Authorization header. It enqueues the call on a fresh Retrofit
 * interface, then passes either the Vehicle reply or the failure message to the listener. A retry
 * from CustomCallback reruns the method.
 */
package br.com.talviro.appwash.request;

import android.app.Activity;
import android.content.Context;

import br.com.talviro.appwash.extras.Utils;
import br.com.talviro.appwash.model.User;
import br.com.talviro.appwash.model.Vehicle;
import br.com.talviro.appwash.retrofit.ApiManager;
import br.com.talviro.appwash.retrofit.CustomCallback;
import br.com.talviro.appwash.retrofit.RequestInterfaceUser;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Retrofit;

public class VehicleActivity {

    private Activity activity;
    private RequestListener mListener;
    private Context context;

    public interface RequestListener {
        public void onSuccess(Vehicle vehicle);
        public void onError(String message);
    }

    public VehicleActivity(Activity a, RequestListener listener) {
        this.context = a.getBaseContext();
        this.mListener = listener;
        this.activity = a;
    }
    public void getVehicles() {

        // The stored user is used directly with no null check, so getVehicles requires a signed-in
        // user to be stored before it is called.
        User user = new Utils().getSharedAuth(context);

        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("Authorization", "Token token=" + user.getAuthorization());

        ApiManager api = new ApiManager(context);
        Retrofit retrofit = api.getRetrofit();
        RequestInterfaceUser requestInterface = retrofit.create(RequestInterfaceUser.class);

        Call<Vehicle> call = requestInterface.getVehicles(headerMap);

        call.enqueue(new CustomCallback<Vehicle>(activity,new CustomCallback.OnResponse<Vehicle>() {
            @Override
            public void onResponse(Vehicle response) {
                // The reply is passed through unchanged as a single Vehicle object.
                mListener.onSuccess(response);
            }

            @Override
            public void onFailure(Throwable t) {
                mListener.onError(t.getMessage());
            }

            @Override
            public void onRetry(Throwable th) {
                // Rerunning the method reads the stored user again, so a changed token is picked
                // up on retry.
                getVehicles();
            }
        }));
    }
}
