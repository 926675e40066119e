/*
 * Fetches the signed-in user's progress data. Both public methods require a stored user, finishing
 * the activity and sending nothing when none exists. They then call getProgress with the user's
 * token header and unwrap the ResumeRequest reply, so the listener receives only its Progress. The
 * two methods send the same request and report to the same listener methods, and a retry from
 * either of them reruns getdata.
 */
package br.com.talviro.appwash.request;

import android.app.Activity;
import android.content.Context;

import br.com.talviro.appwash.extras.Utils;
import br.com.talviro.appwash.model.Progress;
import br.com.talviro.appwash.model.ResumeRequest;
import br.com.talviro.appwash.model.User;
import br.com.talviro.appwash.retrofit.ApiManager;
import br.com.talviro.appwash.retrofit.CustomCallback;
import br.com.talviro.appwash.retrofit.RequestInterfaceUser;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Retrofit;

public class ProgressRequestActivity {

    private Activity activity;
    private RequestListener mListener;
    private Context context;

    /**
     * Only a Progress value or an error message reaches the caller; the ResumeRequest wrapper
     * itself is never handed out.
     */
    public interface RequestListener {
        public void onSuccess(Progress progress);
        public void onError(String message);
    }

    public ProgressRequestActivity(Activity a, RequestListener listener) {
        this.context = a.getBaseContext();
        this.mListener = listener;
        this.activity = a;
    }
    public void getdata() {

        User user = new Utils().getSharedAuth(context);

        // With no stored user the activity is finished and the request is skipped, so neither
        // listener method fires.
        if(user == null) {
            activity.finish();
            return;
        }

        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("Authorization", "Token token=" + user.getAuthorization());

        ApiManager api = new ApiManager(context);
        Retrofit retrofit = api.getRetrofit();
        RequestInterfaceUser requestInterface = retrofit.create(RequestInterfaceUser.class);

        Call<ResumeRequest> call = requestInterface.getProgress(headerMap);

        call.enqueue(new CustomCallback<ResumeRequest>(activity,new CustomCallback.OnResponse<ResumeRequest>() {
            @Override
            public void onResponse(ResumeRequest response) {
                // The reply is unwrapped here, so the listener sees only the Progress it contains.
                mListener.onSuccess(response.getProgress());
            }

            @Override
            public void onFailure(Throwable t) {
                mListener.onError(t.getMessage());
            }

            @Override
            public void onRetry(Throwable th) {
                getdata();
            }
        }));
    }

    /**
     * Builds and sends the same getProgress call as getdata and delivers through onSuccess, so a
     * listener cannot tell which of the two methods produced a result.
     */
    public void getsubscription() {

        User user = new Utils().getSharedAuth(context);

        if(user == null) {
            activity.finish();
            return;
        }

        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("Authorization", "Token token=" + user.getAuthorization());

        ApiManager api = new ApiManager(context);
        Retrofit retrofit = api.getRetrofit();
        RequestInterfaceUser requestInterface = retrofit.create(RequestInterfaceUser.class);

        Call<ResumeRequest> call = requestInterface.getProgress(headerMap);

        call.enqueue(new CustomCallback<ResumeRequest>(activity,new CustomCallback.OnResponse<ResumeRequest>() {
            @Override
            public void onResponse(ResumeRequest response) {
                mListener.onSuccess(response.getProgress());
            }

            @Override
            public void onFailure(Throwable t) {
                mListener.onError(t.getMessage());
            }

            @Override
            public void onRetry(Throwable th) {
                // The retry reruns getdata, not this method.
                getdata();
            }
        }));
    }
}
