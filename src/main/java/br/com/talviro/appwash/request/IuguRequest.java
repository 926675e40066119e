/*
 * Handles card and subscription calls: exchanging card data for a token, creating a subscription
 * and deleting one. Each method first requires a stored user and finishes the activity if none is
 * found. It then serializes its argument with plain Gson into a UTF-8 JSON body and enqueues the
 * call through CustomCallback. The token request builds ApiManager with an extra true argument and
 * carries no Authorization header, while both subscription calls send the user's token header.
 * Each call reports to its own listener method. A retry from CustomCallback reruns the whole
 * method with the same argument.
 */
package br.com.talviro.appwash.request;

import android.app.Activity;
import android.content.Context;

import br.com.talviro.appwash.extras.Utils;
import br.com.talviro.appwash.model.Iugu;
import br.com.talviro.appwash.model.IuguPost;
import br.com.talviro.appwash.model.Subscription;
import br.com.talviro.appwash.model.SubscriptionRequest;
import br.com.talviro.appwash.model.User;
import br.com.talviro.appwash.retrofit.ApiManager;
import br.com.talviro.appwash.retrofit.CustomCallback;
import br.com.talviro.appwash.retrofit.RequestInterfaceUser;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Retrofit;

public class IuguRequest {
    
    private Activity activity;
    private RequestListener mListener;
    private Context context;

    /**
     * Each call has its own success method: onSuccess for the token, onSuccessSub for a created
     * subscription and onSuccessDelete for a deletion; all three share onError.
     */
    public interface RequestListener {
        public void onSuccess(Iugu iugu);
        public void onError(String message);
        public void onSuccessSub(Subscription subscription);
        public void onSuccessDelete();
    }

    public IuguRequest(Activity a, RequestListener listener) {
        this.context = a.getBaseContext();
        this.mListener = listener;
        this.activity = a;
    }
    public void getdata(final IuguPost iugu) {

        User user = new Utils().getSharedAuth(context);

        // The token call sends no user header, yet a stored user is still required; without one
        // the activity finishes and nothing is sent.
        if(user == null) {
            activity.finish();
            return;
        }

        final String json = new Gson().toJson(iugu);
        final RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

        // This is the only place in the file that uses the two-argument ApiManager constructor;
        // the subscription calls use the one-argument form.
        ApiManager api = new ApiManager(context, true);
        Retrofit retrofit = api.getRetrofit();
        RequestInterfaceUser requestInterface = retrofit.create(RequestInterfaceUser.class);

        Call<Iugu> call = requestInterface.getIuguToken(requestBody);

        call.enqueue(new CustomCallback<Iugu>(activity,new CustomCallback.OnResponse<Iugu>() {
            @Override
            public void onResponse(Iugu response) {
                mListener.onSuccess(response);
            }

            @Override
            public void onFailure(Throwable t) {
                // The throwable is ignored here, so the listener always receives the fixed card
                // message whatever caused the failure.
                mListener.onError("Not a valid credit card");
            }

            @Override
            public void onRetry(Throwable th) {
                getdata(iugu);
            }
        }));
    }

    public void setSubscription(final SubscriptionRequest subscriptionRequest) {
        User user = new Utils().getSharedAuth(context);

        if(user == null) {
            activity.finish();
            return;
        }

        final String json = new Gson().toJson(subscriptionRequest);
        final RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

        Map<String, String> headerMap = new HashMap<String, String>();
        // The subscription calls authenticate with the same "Token token=" prefix plus the stored
        // token used elsewhere.
        headerMap.put("Authorization", "Token token=" + user.getAuthorization());

        ApiManager api = new ApiManager(context);
        Retrofit retrofit = api.getRetrofit();
        RequestInterfaceUser requestInterface = retrofit.create(RequestInterfaceUser.class);

        Call<Subscription> call = requestInterface.setSubscription(headerMap,requestBody);

        call.enqueue(new CustomCallback<Subscription>(activity,new CustomCallback.OnResponse<Subscription>() {
            @Override
            public void onResponse(Subscription response) {
                // The Subscription returned by the server is forwarded as is to onSuccessSub.
                mListener.onSuccessSub(response);
            }

            @Override
            public void onFailure(Throwable t) {
                mListener.onError(t.getMessage());
            }

            @Override
            public void onRetry(Throwable th) {
                setSubscription(subscriptionRequest);
            }
        }));
    }

    public void delSubscription(final Subscription subscription) {
        User user = new Utils().getSharedAuth(context);

        if(user == null) {
            activity.finish();
            return;
        }

        final String json = new Gson().toJson(subscription);
        final RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("Authorization", "Token token=" + user.getAuthorization());

        ApiManager api = new ApiManager(context);
        Retrofit retrofit = api.getRetrofit();
        RequestInterfaceUser requestInterface = retrofit.create(RequestInterfaceUser.class);

        // The server is told which subscription to delete by the value of getCode() alone.
        Call<Subscription> call = requestInterface.delSubscription(headerMap,subscription.getCode());

        call.enqueue(new CustomCallback<Subscription>(activity,new CustomCallback.OnResponse<Subscription>() {
            @Override
            public void onResponse(Subscription response) {
                // The returned Subscription is not forwarded; the listener only learns that the
                // deletion succeeded.
                mListener.onSuccessDelete();
            }

            @Override
            public void onFailure(Throwable t) {
                mListener.onError(t.getMessage());
            }

            @Override
            public void onRetry(Throwable th) {
                delSubscription(subscription);
            }
        }));
    }
}
