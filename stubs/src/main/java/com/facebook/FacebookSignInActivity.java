// Stand-in for the Facebook sign-in dialog: the user types a name and an e-mail and signs in, or
// cancels. The result goes back to the activity that started the sign-in.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FacebookSignInActivity extends Activity {
    public static final String EXTRA_NAME = "com.facebook.name";
    public static final String EXTRA_EMAIL = "com.facebook.email";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(this);
        title.setText("Entrar com Facebook");
        title.setTextSize(20);
        EditText name = new EditText(this);
        name.setHint("Nome");
        name.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        EditText email = new EditText(this);
        email.setHint("E-mail");
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        Button signIn = new Button(this);
        signIn.setText("Entrar");
        Button cancel = new Button(this);
        cancel.setText("Cancelar");

        signIn.setOnClickListener(v -> {
            String typedName = name.getText().toString().trim();
            String typedEmail = email.getText().toString().trim();
            if (typedName.isEmpty()) {
                name.setError("Informe o nome");
            } else if (!Patterns.EMAIL_ADDRESS.matcher(typedEmail).matches()) {
                email.setError("Informe um e-mail válido");
            } else {
                // The real Facebook sign-in hands back an access token through the SDK. This
                // screen only checks that a name was typed and that the e-mail has a valid form,
                // then returns both as its own extras.
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_NAME, typedName).putExtra(EXTRA_EMAIL, typedEmail));
                finish();
            }
        });
        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });

        layout.addView(title);
        layout.addView(name);
        layout.addView(email);
        layout.addView(signIn);
        layout.addView(cancel);
        setContentView(layout);
    }
}
