/*
 * Wraps two authenticated server calls for a company screen: fetching a company by phone number
 * and posting a rating for one. Each public method reads the signed-in user from shared storage
 * and builds an Authorization header from that user's token. It then creates a fresh Retrofit
 * interface and enqueues the call asynchronously through CustomCallback. If no user is stored, the
 * host activity is finished instead. Results reach the caller only through the RequestListener
 * given to the constructor. A retry asked for by CustomCallback reruns the whole method, so the
 * stored user and header are read again.
 */
package br.com.talviro.appwash.request;

import android.app.Activity;
import android.content.Context;

import br.com.talviro.appwash.extras.CustomGsonAdapter;
import br.com.talviro.appwash.extras.Utils;
import br.com.talviro.appwash.model.Company;
import br.com.talviro.appwash.model.CompanyRatings;
import br.com.talviro.appwash.model.User;
import br.com.talviro.appwash.retrofit.ApiManager;
import br.com.talviro.appwash.retrofit.CustomCallback;
import br.com.talviro.appwash.retrofit.RequestInterfaceUser;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Retrofit;

public class CompanyRequest {

    private Activity activity;
    private RequestListener mListener;
    private Context context;

    /**
     * Callback contract for the two calls: onSuccess receives a fetched company, onSuccessRating
     * signals that a rating was accepted, and onError carries the failure's message for either
     * call.
     */
    public interface RequestListener {
        public void onSuccess(Company company);
        public void onError(String message);
        public void onSuccessRating();
    }

    public CompanyRequest(Activity a, RequestListener listener) {
        // The base context serves storage and the API client, while the activity itself is kept
        // for CustomCallback and for finishing when no user is signed in.
        this.context = a.getBaseContext();
        this.mListener = listener;
        this.activity = a;
    }
    public void getCompany(final String phone) {

        User user = new Utils().getSharedAuth(context);

        // With no stored user the activity is finished and nothing is sent, so no listener method
        // is called in that case.
        if(user == null) {
            activity.finish();
            return;
        }

        Map<String, String> headerMap = new HashMap<String, String>();
        // The header value is the fixed prefix plus the stored token; a token "abc" yields "Token
        // token=abc".
        headerMap.put("Authorization", "Token token=" + user.getAuthorization());

        ApiManager api = new ApiManager(context);
        Retrofit retrofit = api.getRetrofit();
        RequestInterfaceUser requestInterface = retrofit.create(RequestInterfaceUser.class);

        Call<Company> call = requestInterface.getCompany(headerMap, phone);

        call.enqueue(new CustomCallback<Company>(activity,new CustomCallback.OnResponse<Company>() {
            @Override
            public void onResponse(Company response) {
                mListener.onSuccess(response);
            }

            @Override
            public void onFailure(Throwable t) {
                mListener.onError(t.getMessage());
            }

            @Override
            public void onRetry(Throwable th) {
                // The phone number is captured as final so the retry can resend exactly the same
                // lookup.
                getCompany(phone);
            }
        }));
    }

    public void setRating(final CompanyRatings companyRatings){

        User user = new Utils().getSharedAuth(context);

        if(user == null) {
            activity.finish();
            return;
        }

        CustomGsonAdapter customGson = new CustomGsonAdapter();

        // The rating is serialized by CustomGsonAdapter with "rating" passed as the name, then
        // wrapped as a UTF-8 JSON request body.
        final String json = customGson.serialize(companyRatings, "rating");
        final RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("Authorization", "Token token=" + user.getAuthorization());

        ApiManager api = new ApiManager(context);
        Retrofit retrofit = api.getRetrofit();
        RequestInterfaceUser requestInterface = retrofit.create(RequestInterfaceUser.class);

        Call<Void> call = requestInterface.setRating(headerMap, requestBody);

        call.enqueue(new CustomCallback<Void>(activity,new CustomCallback.OnResponse<Void>() {
            @Override
            public void onResponse(Void response) {
                // The call is typed Void, so success is reported without any data from the reply.
                mListener.onSuccessRating();
            }

            @Override
            public void onFailure(Throwable t) {
                mListener.onError(t.getMessage());
            }

            @Override
            public void onRetry(Throwable th) {
                setRating(companyRatings);
            }
        }));
    }
}
