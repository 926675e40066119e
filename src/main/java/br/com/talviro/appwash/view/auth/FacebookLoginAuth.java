/*
 * A login screen base that signs in through Facebook and then through the app's own server.
 * facebook() registers a callback on a new CallbackManager and starts the login with read
 * permissions. The login result comes back through onActivityResult, which forwards it to that
 * manager, so facebook() must run first. On success, a Graph request reads the profile, and
 * login() posts a User through FacebookRequestActivity. That request's listener either saves the
 * user and opens the main screen, or opens the sign-up form with the User attached.
 */
package br.com.talviro.appwash.view.auth;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import br.com.talviro.appwash.dialog.DefaultDialog;
import br.com.talviro.appwash.extras.Utils;
import br.com.talviro.appwash.model.User;
import br.com.talviro.appwash.request.FacebookRequestActivity;
import br.com.talviro.appwash.view.BaseActivity;
import br.com.talviro.appwash.view.MainActivity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FacebookLoginAuth extends BaseActivity implements FacebookRequestActivity.RequestListener{

    /**
     * Null until facebook() runs; a new instance is created on each call.
     */
    CallbackManager callbackManager;

    /**
     * Set by login() and reused by onErrorFb(), which hands it to the sign-up form.
     */
    User user;
    @Override
    protected void onCreate(Bundle savedInstanceState){
       super.onCreate(savedInstanceState);
    }

    public void facebook() {
        Log.d("Jordan","Entrou no facebook method");
        List permissionNeeds = new ArrayList<>();
        permissionNeeds.add("email");
        permissionNeeds.add("public_profile");
        permissionNeeds.add("user_location");

        // A fresh manager on every call means a retry from the error dialog registers a new
        // callback instead of reusing the old one.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Asks /me for email, location and name; the callback below also reads "id" from
                // the returned object.
                GraphRequest request = new GraphRequest(
                        loginResult.getAccessToken(),
                        "/me/?fields=email,location,name",
                        null,
                        HttpMethod.GET,
                        response -> {
                            JSONObject object = response.getJSONObject();
                            String email,name,fid;
                            try {
                                // getString throws JSONException when "id" is missing, which sends
                                // control to the catch block below.
                                fid=object.getString("id");
                                // fallback address when the account exposes no e-mail
                                email=fid+"@facebook.com";

                                if (object.has("email")) {
                                    email=object.getString("email");
                                }
                                // Name falls back to the empty string when the profile omits it.
                                name="";
                                if(object.has("name")){
                                    name=object.getString("name");
                                }
                                login(email,name,fid);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                Toast.makeText(getBaseContext(),"Não foi possivel logar com facebook",Toast.LENGTH_LONG).show();
                                // Logging out clears the partial session, so the next attempt
                                // starts from scratch.
                                LoginManager.getInstance().logOut();
                            }
                        });
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                LoginManager.getInstance().logOut();
                Toast.makeText(getBaseContext(),"Não foi possível logar com o Facebook. Por favor, tente novamente.", Toast.LENGTH_LONG).show();
                Log.e("oncacel","oncacel");
            }

            @Override
            public void onError(FacebookException e) {
                LoginManager.getInstance().logOut();

                // "Tentar novamente" restarts the whole flow through facebook(); "Cancelar"
                // finishes every activity in this task.
                DefaultDialog.newInstance("Erro","Erro ao logar com o Facebook. Por favor.","Tentar novamente", "Cancelar" ,new DefaultDialog.OnDialogButtonClick() {

                    @Override
                    public void onPositiveClick() {
                        facebook();
                    }

                    @Override
                    public void onNegativeClick() {
                        finishAffinity();
                    }
                }).show(getFragmentManager(),null);
            }
        });
        // This starts the Facebook login screen; its outcome reaches the callback above only via
        // onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions
                (this, Arrays.asList("public_profile", "email", "user_location"));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results that arrive before facebook() has created a manager are passed to the superclass
        // only.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }


    void  login(String email,String name,String fid) {
        user=new User();
        user.setFid(fid);
        user.setEmail(email);
        user.setName(name);
        new FacebookRequestActivity(this,this).login(user);
    }
    @Override
    public void onSuccess(User body) {
        // Marks the server's user as a Facebook account before Utils.setShared saves it.
        body.setFacebook(true);
        new Utils().setShared(this,body);
        startActivity(new MainActivity());
    }

    @Override
    public void onError(String error) {

    }
    @Override
    public void onErrorFb(String error,User user) {
        // Uses the field set by login(), not the argument, and flags it as Facebook so the sign-up
        // form skips the password rule.
        this.user.setFacebook(true);
        startActivity(new Intent(getBaseContext(), SignUpFormActivity.class).putExtra("object",this.user));
    }

}
