/*
 * Shows the about layout and installs its toolbar, titled "Sobre", as the action bar.
 */
package br.com.talviro.appwash.view;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import br.com.talviro.appwash.jnb.R;

public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Sobre");
        setSupportActionBar(toolbar);
    }
}
