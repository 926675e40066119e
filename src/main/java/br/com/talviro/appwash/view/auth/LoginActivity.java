/*
 * The login screen, which routes each click to one of four actions: Facebook login, email/password
 * login through AuthRequestActivity, a forgot-password dialog, or the sign-up form. It inherits
 * the Facebook flow from FacebookLoginAuth. It also overrides that class's result callbacks, so
 * both login paths end in the same onSuccess and onErrorFb. isFacebook records which path started,
 * so the saved user is flagged correctly.
 */
package br.com.talviro.appwash.view.auth;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import br.com.talviro.appwash.extras.Utils;
import br.com.talviro.appwash.jnb.R;
import br.com.talviro.appwash.model.User;
import br.com.talviro.appwash.request.AuthRequestActivity;
import br.com.talviro.appwash.view.MainActivity;

import com.facebook.CallbackManager;
import com.facebook.login.widget.LoginButton;

public class LoginActivity extends FacebookLoginAuth implements View.OnClickListener,AuthRequestActivity.RequestListener {


    protected ImageView imageView2;protected ImageView imageView3;protected TextView textView5;protected RelativeLayout facebook;
    protected TextView textView11;protected EditText email;
    protected TextView textView12;protected EditText pass;
    protected TextView textView6;protected RelativeLayout login;
    protected TextView forget;protected TextView textView9;
    protected RelativeLayout signup;protected LoginButton loginButton;
    /**
     * Declared apart from the inherited field of the same name; facebook() and onActivityResult in
     * the superclass use the inherited one.
     */
    CallbackManager callbackManager;
    /**
     * Set before each login request starts, because the shared onSuccess cannot tell the two paths
     * apart otherwise.
     */
    boolean isFacebook=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before initView, whose findViewById calls need the inflated
        // views.
        super.setContentView(R.layout.activity_login);
        initView();


    }
    @Override
    public void onClick(View view) {

        if (view.getId() ==R.id.facebook) {
            isFacebook=true;
            facebook();




        }else if (view.getId() ==R.id.login) {
            // Only the raw lengths are checked, so a field holding just spaces passes; the email
            // is trimmed afterwards, while the password is sent exactly as typed.
            if(email.getText().length()>0 && pass.getText().length()>0) {
                isFacebook=false;
                User user = new User();
                user.setEmail(email.getText().toString().trim());
                user.setPassword(pass.getText().toString());
                new AuthRequestActivity(this,this).login(user);
            }else {
                onErrorAlert(getResources().getString(R.string.loginError));
            }
        }else if (view.getId() ==R.id.forget) {
            callDialog();
        }else if (view.getId() ==R.id.signup) {
                startActivity(new SignUpFormActivity());

        }





    }
    private void initView() {
        imageView2 = findViewById(R.id.imageView2);
        imageView3 = findViewById(R.id.imageView3);
        textView5 = findViewById(R.id.textView5);
        facebook= findViewById(R.id.facebook);
        facebook.setOnClickListener(this);
        textView11 = findViewById(R.id.textView11);
        email = findViewById(R.id.email);
        textView12 = findViewById(R.id.textView12);
        pass = findViewById(R.id.pass);
        textView6 = findViewById(R.id.textView6);
        login = findViewById(R.id.login);
        login.setOnClickListener(this);
        forget = findViewById(R.id.forget);
        forget.setOnClickListener(this);
        textView9 = findViewById(R.id.textView9);
        signup = findViewById(R.id.signup);
        signup.setOnClickListener(this);
        loginButton = findViewById(R.id.login_button);

    }

    /**
     * The Facebook request also lands here, since this override replaces the one in
     * FacebookLoginAuth; isFacebook is true only when the Facebook button started the flow.
     */
    @Override
    public void onSuccess(User body) {

        // The server's user is flagged, saved through Utils.setShared, and then the main screen
        // opens.
        body.setFacebook(isFacebook);
      new Utils().setShared(this,body);
        startActivity(new MainActivity(),"");
    }


    @Override
    public void onError(String error) {

        // Any error from the password login gets this fixed message; the error text is ignored.
        onErrorAlert("Acesso não autorizado. Verifique se o endereço de e-mail e senha correspondem e tente novamente.");
    }

    @Override
    public void onErrorFb(String error,User user) {

        user.setFacebook(true);
        startActivity(new Intent(getBaseContext(), SignUpFormActivity.class).putExtra("object",user));
    }
    /**
     * AlertDialog buttons close the dialog when pressed. So for an empty entry, the code shows a
     * toast and calls callDialog again, which opens a fresh dialog. The dialog is not cancelable,
     * so only the two buttons close it.
     */
    public  void callDialog(){
        LayoutInflater li = LayoutInflater.from(this);
        View customView = li.inflate(R.layout.dialog_forget, null);

        // Build the alert dialog
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(customView);
        dialogBuilder.setCancelable(false);
        // Looked up in the dialog's own layout; it is separate from the screen's email field, even
        // though the id is the same.
        final EditText forgetEmail = customView.findViewById(R.id.email);


// Set the positive button
        dialogBuilder.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(forgetEmail.getText().length()>0) {
                    // Sends the trimmed address as a password-reset request; the result comes back
                    // through the RequestListener callbacks.
                    new AuthRequestActivity(LoginActivity.this,LoginActivity.this).forget(forgetEmail.getText().toString().trim());
                    dialog.dismiss();
                }else {
                    Toast.makeText(LoginActivity.this,"Preencha todos os campos!", Toast.LENGTH_SHORT).show();
                    callDialog();
                }
            }
        });

// Set the negative button
        dialogBuilder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Create and show dialog box
        dialogBuilder.show();

    }

    @Override
    public void onSuccessDelete() {

    }
}
