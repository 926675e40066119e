/*
 * Syncs this device's Firebase token with the server on the IntentService worker thread.
 * onHandleIntent reads the current token and the stored session; when they differ, it calls
 * register. register writes the token into that user and posts the serialized device data with the
 * session's Authorization header. Success and failure callbacks do nothing, and a retry calls
 * register again with the same token. Any exception during the check, such as a null session or
 * token, is caught and printed.
 */
package br.com.talviro.appwash.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import br.com.talviro.appwash.extras.CustomGsonAdapter;
import br.com.talviro.appwash.extras.Utils;
import br.com.talviro.appwash.model.User;
import br.com.talviro.appwash.retrofit.ApiManager;
import br.com.talviro.appwash.retrofit.CustomCallback;
import br.com.talviro.appwash.retrofit.RequestInterfaceUser;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class RegistrationIntentService extends IntentService {


    User user ;
    String refreshedToken;
    public static final String LOG = "LOG";
    public Context context;


    public RegistrationIntentService() {
        // The string given to the superclass names the worker thread that runs onHandleIntent.
        super(LOG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        try {
            // LOG is a static string constant, so locking on it makes every instance's
            // check-and-register run one at a time within the process.
            synchronized (LOG) {
                this.context = this;

                FirebaseApp.initializeApp(this.context);

                refreshedToken = FirebaseInstanceId.getInstance().getToken();

                user = new Utils().getSharedAuth(context);

                // A null token throws here and is caught below. A stored device of null only
                // compares as unequal, so register still runs.
                if(!refreshedToken.equalsIgnoreCase(user.getDevice())){

                    register(refreshedToken);
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public void register(final String token) {

        // register relies on the user field that onHandleIntent sets. Called before that, the
        // field is null and nothing is sent.
        if (user != null) {

            user.setDevice(token);

            String json = new CustomGsonAdapter().serialize(user, "device");
            final RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
            final Map<String,String> head = new HashMap<>();
            head.put("Authorization", "Token token="+user.getAuthorization());
            RequestInterfaceUser client = new ApiManager(context).getRetrofit().create(RequestInterfaceUser.class);
            // The trailing false fills the same CustomCallback slot that AuthRequestActivity.login
            // fills with its showProgress flag. The context passed here is this service, not an
            // activity.
            client.device(head,body).enqueue(new CustomCallback<>(context, new CustomCallback.OnResponse<Void>() {
                @Override
                public void onResponse(Void response) {

                }

                @Override
                public void onFailure(Throwable t) {

                }

                @Override
                public void onRetry(Throwable t) {

                    // The retry reuses the captured token and the current user field, without
                    // reading the token or session again.
                    register(token);
                }
            },false));
        }
    }

}
