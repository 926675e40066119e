/*
 * Backs a map and search screen with four server calls: companies near a coordinate, companies
 * matching a search term, the plan list and the user's current subscription. The location and
 * search calls send no Authorization header and need no signed-in user. The plan and subscription
 * calls read the stored user each time they run. Plans come from an authorized endpoint when a
 * user exists and from a public one otherwise. The subscription result is written back into the
 * stored user instead of going to the listener. Every call runs asynchronously through
 * CustomCallback, and a retry reruns the same method.
 */
package br.com.talviro.appwash.request;

import android.app.Activity;
import android.content.Context;

import br.com.talviro.appwash.extras.Utils;
import br.com.talviro.appwash.model.Company;
import br.com.talviro.appwash.model.Plan;
import br.com.talviro.appwash.model.Subscription;
import br.com.talviro.appwash.model.User;
import br.com.talviro.appwash.retrofit.ApiManager;
import br.com.talviro.appwash.retrofit.CustomCallback;
import br.com.talviro.appwash.retrofit.RequestInterfaceUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Retrofit;

public class MapRequestActivity {

    private Activity activity;
    private RequestListener mListener;
    private Context context;

    /**
     * onSuccess and onSuccessSearch both carry company lists but come from different calls, nearby
     * lookup and term search, so the caller can tell them apart; onSuccessPlan carries plans, and
     * onError is shared by all calls.
     */
    public interface RequestListener {
        public void onSuccess(List<Company> list);
        public void onError(String message);
        public void onSuccessSearch(List<Company> list);
        public void onSuccessPlan(List<Plan> list);
    }

    public MapRequestActivity(Activity a, RequestListener listener) {
        this.context = a.getBaseContext();
        this.mListener = listener;
        this.activity = a;
    }

    public void getdata(final Double latitude,final Double longitude) {

        // The coordinate goes out as one "latitude,longitude" string built by concatenation;
        // latitude -23.5 and longitude -46.6 give "-23.5,-46.6", and a null Double would appear as
        // "null".
        String local = latitude + "," + longitude;

        ApiManager api = new ApiManager(context);
        Retrofit retrofit = api.getRetrofit();
        RequestInterfaceUser requestInterface = retrofit.create(RequestInterfaceUser.class);

        Call<List<Company>> call = requestInterface.getNear(local,10);

        call.enqueue(new CustomCallback<List<Company>>(activity,new CustomCallback.OnResponse<List<Company>>() {
            @Override
            public void onResponse(List<Company> response) {
                mListener.onSuccess(response);
            }

            @Override
            public void onFailure(Throwable t) {
                mListener.onError(t.getMessage());
            }

            @Override
            public void onRetry(Throwable th) {
                getdata(latitude,longitude);
            }
        },false));
    }

    public void getterm(final String term) {

        ApiManager api = new ApiManager(context);
        Retrofit retrofit = api.getRetrofit();
        RequestInterfaceUser requestInterface = retrofit.create(RequestInterfaceUser.class);

        // The term is passed to getQuery as given, with no check here for empty or null input.
        Call<List<Company>> call = requestInterface.getQuery(term);

        call.enqueue(new CustomCallback<List<Company>>(activity,new CustomCallback.OnResponse<List<Company>>() {
            @Override
            public void onResponse(List<Company> response) {
                mListener.onSuccessSearch(response);
            }

            @Override
            public void onFailure(Throwable t) {
                mListener.onError(t.getMessage());
            }

            @Override
            public void onRetry(Throwable th) {
                getterm(term);
            }
        }));
    }

    public void getPlans() {

        // A missing user does not finish the activity in this method; it only selects the public
        // plan endpoint in the else branch.
        User user = new Utils().getSharedAuth(context);

        if(user != null) {

            Map<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("Authorization", "Token token=" + user.getAuthorization());

            ApiManager api = new ApiManager(context);
            Retrofit retrofit = api.getRetrofit();
            RequestInterfaceUser requestInterface = retrofit.create(RequestInterfaceUser.class);

            Call<List<Plan>> call = requestInterface.getPlansAvailable(headerMap);

            call.enqueue(new CustomCallback<List<Plan>>(activity,new CustomCallback.OnResponse<List<Plan>>() {
                @Override
                public void onResponse(List<Plan> response) {
                    mListener.onSuccessPlan(response);
                }

                @Override
                public void onFailure(Throwable t) {
                    mListener.onError(t.getMessage());
                }

                @Override
                public void onRetry(Throwable th) {
                    // The retry calls getPlans again, which re-reads the stored user, so a retry
                    // can go to the other endpoint if the session changed in between.
                    getPlans();
                }
            }));
        }else{
            ApiManager api = new ApiManager(context);
            Retrofit retrofit = api.getRetrofit();
            RequestInterfaceUser requestInterface = retrofit.create(RequestInterfaceUser.class);

            Call<List<Plan>> call = requestInterface.getPlans();

            call.enqueue(new CustomCallback<List<Plan>>(activity, new CustomCallback.OnResponse<List<Plan>>() {
                @Override
                public void onResponse(List<Plan> response) {
                    mListener.onSuccessPlan(response);
                }

                @Override
                public void onFailure(Throwable t) {
                    mListener.onError(t.getMessage());
                }

                @Override
                public void onRetry(Throwable th) {
                    getPlans();
                }
            }));
        }
    }

    public void getSubscription() {

        // Declared final because the callback below writes the fetched subscription into this same
        // User object.
        final User user = new Utils().getSharedAuth(context);

        // With no stored user this method does nothing at all, and no listener method is called.
        if(user != null) {

            Map<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("Authorization", "Token token=" + user.getAuthorization());

            ApiManager api = new ApiManager(context);
            Retrofit retrofit = api.getRetrofit();
            RequestInterfaceUser requestInterface = retrofit.create(RequestInterfaceUser.class);

            Call<Subscription> call = requestInterface.getSubscription(headerMap);

            call.enqueue(new CustomCallback<Subscription>(activity,new CustomCallback.OnResponse<Subscription>() {
                @Override
                public void onResponse(Subscription subscription) {
                    // On success the subscription is stored on the user and saved back with
                    // Utils.setShared; no listener method is called, so callers see the result
                    // only through the stored user data.
                    user.setSubscription(subscription);
                    new Utils().setShared(context,user);
                }

                @Override
                public void onFailure(Throwable t) {
                    mListener.onError(t.getMessage());
                }

                @Override
                public void onRetry(Throwable th) {
                    getSubscription();
                }
            }));
        }
    }
}
