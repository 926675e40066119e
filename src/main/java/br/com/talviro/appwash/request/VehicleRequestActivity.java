/*
 * Wraps the app's vehicle and registration calls. Each public method builds a Retrofit service
 * through ApiManager, sends one asynchronous request and forwards the outcome to the
 * RequestListener given at construction. Results come back through a CustomCallback created with
 * the activity: onResponse feeds the listener method that matches the call, onFailure feeds
 * onError with the throwable's message, and onRetry calls the same public method again with the
 * same argument. The two vehicle methods first read the stored session user and finish the
 * activity if there is none.
 */
package br.com.talviro.appwash.request;

import android.app.Activity;
import android.content.Context;

import br.com.talviro.appwash.extras.CustomGsonAdapter;
import br.com.talviro.appwash.extras.Utils;
import br.com.talviro.appwash.model.Brand;
import br.com.talviro.appwash.model.BrandDetails;
import br.com.talviro.appwash.model.User;
import br.com.talviro.appwash.model.Vehicle;
import br.com.talviro.appwash.retrofit.ApiManager;
import br.com.talviro.appwash.retrofit.CustomCallback;
import br.com.talviro.appwash.retrofit.RequestInterfaceUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;

public class VehicleRequestActivity {
    /**
     * Base context of the activity, used to build ApiManager and to read the stored session
     * through Utils.
     */
    private Context context;
    /**
     * Handed to every CustomCallback, and finished by the vehicle methods when no session user is
     * stored.
     */
    private Activity activity;

    /**
     * Callbacks a caller implements; each request method reports success to the one method
     * matching its response type and failure to onError.
     */
    public interface RequestListener {
        void onSuccess(List<Brand> brands);
        void onSuccessDetails(List<BrandDetails> brand);
        /**
         * Called by both createUser and createUserFb, so this callback alone does not tell the
         * caller which registration succeeded.
         */
        void onSuccessCreate(User usr);
        /**
         * Called by both createVehicle and updVehicle.
         */
        void onSuccessCreateVehicle(Vehicle vehicle);
        /**
         * Receives Throwable.getMessage(), which can be null.
         */
        void onError(String msg);
    }

    private RequestListener mListener;

    /**
     * Nothing here checks mListener for null, and every callback dereferences it.
     */
    public VehicleRequestActivity(Activity activity, RequestListener mListener) {
        this.context = activity.getBaseContext();
        this.activity = activity;
        this.mListener = mListener;
    }

    /**
     * Recupera a lista de marcas cadastradas
     */
    public void getBrands() {
        // A fresh service and Call are built on every invocation, retries included, because a
        // Retrofit Call can be enqueued only once.
        RequestInterfaceUser request = new ApiManager(context).getRetrofit().create(RequestInterfaceUser.class);
        Call<List<Brand>> call = request.getMarcas();

        call.enqueue(new CustomCallback<>(activity, new CustomCallback.OnResponse<List<Brand>>() {
            @Override
            public void onResponse(List<Brand> data) {
                mListener.onSuccess(data);
            }

            @Override
            public void onFailure(Throwable e) {
                mListener.onError(e.getMessage());
            }

            @Override
            public void onRetry(Throwable e) {
                // Retrying re-enters getBrands, which builds a new Call; CustomCallback decides
                // whether and how often this happens.
                getBrands();
            }
        }));
    }

    /**
     * Recupera a lista de veículos de uma marca
     * @param idMarca idMarca-Id da marca
     */
    public void getVehicles(final int idMarca) {
        RequestInterfaceUser request = new ApiManager(context).getRetrofit().create(RequestInterfaceUser.class);
        Call<List<BrandDetails>> call = request.getMarcasVeiculos(idMarca);

        call.enqueue(new CustomCallback<>(activity, new CustomCallback.OnResponse<List<BrandDetails>>() {
            @Override
            public void onResponse(List<BrandDetails> data) {
                mListener.onSuccessDetails(data);
            }

            @Override
            public void onFailure(Throwable e) {
                mListener.onError(e.getMessage());
            }

            @Override
            public void onRetry(Throwable e) {
                // idMarca is final so this anonymous callback can capture it, and the retry
                // repeats the lookup for the same brand.
                getVehicles(idMarca);
            }
        }));
    }


    /**
     * Cria no usuário na APP
     * @param newCad User-JSON Entity
     */
    public void createUser(final User newCad) {
        // CustomGsonAdapter turns the user into a JSON string under the name "user", which is then
        // wrapped as a UTF-8 JSON body for the registrations endpoint.
        String json = new CustomGsonAdapter().serialize(newCad, "user");
        RequestBody body = RequestBody.create(MediaType.parse ("application/json; charset=utf-8"), json);

        RequestInterfaceUser request = new ApiManager(context).getRetrofit().create(RequestInterfaceUser.class);
        Call<User> call = request.createUser(body);

        call.enqueue(new CustomCallback<>(activity, new CustomCallback.OnResponse<User>() {
            @Override
            public void onResponse(User data) {
                mListener.onSuccessCreate(data);
            }

            @Override
            public void onFailure(Throwable e) {
                mListener.onError(e.getMessage());
            }

            @Override
            public void onRetry(Throwable e) {
                // The retry serializes newCad again, so any change made to that object in between
                // is what gets sent.
                createUser(newCad);
            }
        }));
    }

    /**
     * Cria no usuário do Facebook na APP
     * @param newCad User-JSON Entity
     */
    public void createUserFb(final User newCad) {
        String json = new CustomGsonAdapter().serialize(newCad, "user");
        RequestBody body = RequestBody.create(MediaType.parse ("application/json; charset=utf-8"), json);

        RequestInterfaceUser request = new ApiManager(context).getRetrofit().create(RequestInterfaceUser.class);
        // The body is built the same way as in createUser but is posted to facebook/registrations,
        // and success goes to the same onSuccessCreate callback.
        Call<User> call = request.createFacebook(body);

        call.enqueue(new CustomCallback<>(activity, new CustomCallback.OnResponse<User>() {
            @Override
            public void onResponse(User data) {
                mListener.onSuccessCreate(data);
            }

            @Override
            public void onFailure(Throwable e) {
                mListener.onError(e.getMessage());
            }

            @Override
            public void onRetry(Throwable e) {
                createUserFb(newCad);
            }
        }));
    }

    /**
     * Atualiza um carro vinculado ao usuário na APP
     * @param vehicle  Vehicle-JSON Entity
     */
    public void updVehicle(final Vehicle vehicle) {
        // The authenticated user comes from stored session data, and its authorization value
        // becomes the token header.
        User user = new Utils().getSharedAuth(context);

        // Without a stored session the activity is closed and no listener method is called, so a
        // caller waiting on a result gets none.
        if (user == null) {
            activity.finish();
            return;
        }

        String json = new CustomGsonAdapter().serialize(vehicle, "vehicle");
        RequestBody body = RequestBody.create(MediaType.parse ("application/json; charset=utf-8"), json);
        Map<String, String> headers = new HashMap<>();
        // For an authorization value of abc, the header sent is "Token token=abc".
        headers.put("Authorization", "Token token=" + user.getAuthorization());

        RequestInterfaceUser request = new ApiManager(context).getRetrofit().create(RequestInterfaceUser.class);
        // Like createVehicle, this posts to users/vehicles through setVehicles.
        Call<Vehicle> call = request.setVehicles(headers, body);

        call.enqueue(new CustomCallback<>(activity, new CustomCallback.OnResponse<Vehicle>() {
            @Override
            public void onResponse(Vehicle data) {
                mListener.onSuccessCreateVehicle(data);
            }

            @Override
            public void onFailure(Throwable e) {
                mListener.onError(e.getMessage());
            }

            @Override
            public void onRetry(Throwable e) {
                // The retry repeats the whole method, session check included, so a session cleared
                // in the meantime ends in finishing the activity.
                updVehicle(vehicle);
            }
        }));
    }

    /**
     * Cria um carro vinculado ao usuário na APP
     * @param vehicle  Vehicle-JSON Entity
     */
    public void createVehicle(final Vehicle vehicle) {
        User user = new Utils().getSharedAuth(context);

        if (user == null) {
            activity.finish();
            return;
        }

        String json = new CustomGsonAdapter().serialize(vehicle, "vehicle");
        RequestBody body = RequestBody.create(MediaType.parse ("application/json; charset=utf-8"), json);
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Token token=" + user.getAuthorization());

        RequestInterfaceUser request = new ApiManager(context).getRetrofit().create(RequestInterfaceUser.class);
        Call<Vehicle> call = request.setVehicles(headers, body);

        call.enqueue(new CustomCallback<>(activity, new CustomCallback.OnResponse<Vehicle>() {
            @Override
            public void onResponse(Vehicle data) {
                mListener.onSuccessCreateVehicle(data);
            }

            @Override
            public void onFailure(Throwable e) {
                mListener.onError(e.getMessage());
            }

            @Override
            public void onRetry(Throwable e) {
                createVehicle(vehicle);
            }
        }));
    }

}
