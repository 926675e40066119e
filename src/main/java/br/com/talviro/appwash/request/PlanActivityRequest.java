/*
 * Fetches the list of plans for a plan screen. If a user is stored, the request goes to the
 * authorized plans endpoint with the user's token header. Otherwise the public plans endpoint is
 * called with no header, and in neither case is the activity finished. Both branches report
 * through the same onSuccess and onError methods. Each retry calls getPlans again, which re-reads
 * the stored user and may take the other branch.
 */
package br.com.talviro.appwash.request;

import android.app.Activity;
import android.content.Context;

import br.com.talviro.appwash.extras.Utils;
import br.com.talviro.appwash.model.Plan;
import br.com.talviro.appwash.model.User;
import br.com.talviro.appwash.retrofit.ApiManager;
import br.com.talviro.appwash.retrofit.CustomCallback;
import br.com.talviro.appwash.retrofit.RequestInterfaceUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Retrofit;

public class PlanActivityRequest {

    private Activity activity;
    private RequestListener mListener;
    private Context context;

    public interface RequestListener {
        public void onSuccess(List<Plan> list);
        public void onError(String message);
    }

    public PlanActivityRequest(Activity a, RequestListener listener) {
        this.context = a.getBaseContext();
        this.mListener = listener;
        this.activity = a;
    }
    public void getPlans() {

        // The stored user is read on every call, so signing in or out between calls changes which
        // endpoint answers.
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
                    // Both branches deliver to the same onSuccess, so the listener cannot tell
                    // whether the list came from the authorized or the public endpoint.
                    mListener.onSuccess(response);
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
        }else{
            // Without a user no header map is built, and the call goes out unauthenticated.
            ApiManager api = new ApiManager(context);
            Retrofit retrofit = api.getRetrofit();
            RequestInterfaceUser requestInterface = retrofit.create(RequestInterfaceUser.class);

            Call<List<Plan>> call = requestInterface.getPlans();

            call.enqueue(new CustomCallback<List<Plan>>(activity, new CustomCallback.OnResponse<List<Plan>>() {
                @Override
                public void onResponse(List<Plan> response) {
                    mListener.onSuccess(response);
                }

                @Override
                public void onFailure(Throwable t) {
                    mListener.onError(t.getMessage());
                }

                @Override
                public void onRetry(Throwable th) {
                    // Retrying from this branch re-runs the user check, so a user stored meanwhile
                    // moves the retry to the authorized endpoint.
                    getPlans();
                }
            }));
        }
    }
}
