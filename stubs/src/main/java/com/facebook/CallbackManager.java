// Stand-in for the Facebook SDK's CallbackManager: takes the stand-in sign-in screen's result from
// the activity's onActivityResult, makes the access token and tells the registered callback.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;

public class CallbackManager {
    private FacebookCallback<LoginResult> callback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** Used by LoginManager.registerCallback. */
    public void setLoginCallback(FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.REQUEST_CODE || callback == null) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK) {
            callback.onCancel();
        } else if (data == null || data.getStringExtra(FacebookSignInActivity.EXTRA_EMAIL) == null) {
            callback.onError(new FacebookException("sign-in answered no account"));
        } else {
            String name = data.getStringExtra(FacebookSignInActivity.EXTRA_NAME);
            String email = data.getStringExtra(FacebookSignInActivity.EXTRA_EMAIL);
            AccessToken token = new AccessToken(UUID.randomUUID().toString(), userId(email), name, email);
            AccessToken.setCurrentAccessToken(token);
            callback.onSuccess(new LoginResult(token));
        }
        return true;
    }

    /** A stable numeric id for an e-mail address: the same address always gets the same id. */
    static String userId(String email) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(email.trim().toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8));
            return new BigInteger(1, digest).mod(BigInteger.TEN.pow(15)).toString();
        } catch (NoSuchAlgorithmException e) {
            throw new FacebookException(e.getMessage());
        }
    }
}
