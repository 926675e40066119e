/*
 * Sends a Facebook user's data to the server, either to log in with it or to create an account
 * from it. Both methods serialize the given user through CustomGsonAdapter with "user" as the
 * name. They post it as UTF-8 JSON with no Authorization header and report through the
 * RequestListener given to the constructor. On failure the listener gets the error message
 * together with the same user object that was sent. A retry asked for by CustomCallback repeats
 * the same call with that user.
 */
package br.com.talviro.appwash.request;

import android.app.Activity;
import android.content.Context;

import br.com.talviro.appwash.extras.CustomGsonAdapter;
import br.com.talviro.appwash.model.User;
import br.com.talviro.appwash.retrofit.ApiManager;
import br.com.talviro.appwash.retrofit.CustomCallback;
import br.com.talviro.appwash.retrofit.RequestInterfaceUser;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Retrofit;

public class FacebookRequestActivity {

    private Activity activity;
    private RequestListener mListener;
    private Context context;

    public interface RequestListener {
        public void onSuccess(User user);
        /**
         * onErrorFb hands back the user that was sent, so the caller still holds the data and can
         * call login or create again without rebuilding it.
         */
        public void onErrorFb(String message, User user);
        public void onError(String msg);
    }

    public FacebookRequestActivity(Activity a, RequestListener listener) {
        this.context = a.getBaseContext();
        this.mListener = listener;
        this.activity = a;
    }
    /**
     * No stored session is read or checked here; the request is sent whether or not a user is
     * already signed in.
     */
    public void login(final User user) {

        CustomGsonAdapter customGson = new CustomGsonAdapter();

        final String json = customGson.serialize(user, "user");
        final RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

        ApiManager api = new ApiManager(context);
        Retrofit retrofit = api.getRetrofit();
        RequestInterfaceUser requestInterface = retrofit.create(RequestInterfaceUser.class);

        Call<User> call = requestInterface.facebookLogin(requestBody);

        call.enqueue(new CustomCallback<User>(activity,new CustomCallback.OnResponse<User>() {
            @Override
            public void onResponse(User response) {
                // The User returned by the server is passed on as is, not the one that was sent.
                mListener.onSuccess(response);
            }

            @Override
            public void onFailure(Throwable t) {
                mListener.onErrorFb(t.getMessage(),user);
            }

            @Override
            public void onRetry(Throwable th) {
                login(user);
            }
        }));
    }
    /**
     * Same flow as login but against the Facebook account creation endpoint; success also goes to
     * onSuccess, so the listener cannot tell which of the two calls produced the user.
     */
    public void create(final User user) {

        CustomGsonAdapter customGson = new CustomGsonAdapter();

        final String json = customGson.serialize(user, "user");
        final RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

        ApiManager api = new ApiManager(context);
        Retrofit retrofit = api.getRetrofit();
        RequestInterfaceUser requestInterface = retrofit.create(RequestInterfaceUser.class);

        Call<User> call = requestInterface.createFacebook(requestBody);

        call.enqueue(new CustomCallback<User>(activity,new CustomCallback.OnResponse<User>() {
            @Override
            public void onResponse(User response) {
                mListener.onSuccess(response);
            }

            @Override
            public void onFailure(Throwable t) {
                mListener.onErrorFb(t.getMessage(),user);
            }

            @Override
            public void onRetry(Throwable th) {
                create(user);
            }
        }));
    }
}
