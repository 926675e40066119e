// Stand-in for the Facebook SDK's LoginButton: a plain button that starts the stand-in sign-in
// from the activity it sits in.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.login.LoginManager;

import java.util.Arrays;

public class LoginButton extends Button {
    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Entrar com Facebook");
        setOnClickListener(v -> {
            if (getContext() instanceof Activity) {
                LoginManager.getInstance().logInWithReadPermissions((Activity) getContext(),
                        Arrays.asList("public_profile", "email"));
            }
        });
    }
}
