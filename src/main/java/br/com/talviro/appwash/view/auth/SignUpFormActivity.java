/*
 * A sign-up form that collects the user's details and hands a filled User to ZipcodeActivity once
 * the terms are accepted. onCreate takes a User from the "object" extra, which the Facebook flow
 * supplies; in that case it prefills name and email and hides the password field. Otherwise it
 * starts an empty User. onClick validates the form and copies the fields into that User.
 * openBottom then shows a bottom dialog holding a WebView with the terms and an accept checkbox.
 * The AdvancedWebView.Listener callbacks hide the dialog's progress bar when the page finishes
 * loading.
 */
package br.com.talviro.appwash.view.auth;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import br.com.talviro.appwash.extras.SuperBrazilianTelephoneMask;
import br.com.talviro.appwash.extras.Utils;
import br.com.talviro.appwash.jnb.R;
import br.com.talviro.appwash.model.User;
import br.com.talviro.appwash.view.BaseActivity;

import im.delight.android.webview.AdvancedWebView;

public class SignUpFormActivity extends BaseActivity implements View.OnClickListener, AdvancedWebView.Listener {


    protected TextView textView11; protected EditText name;
    protected TextView textView12; protected EditText email;
    protected TextView textView13; protected EditText pass;
    protected TextView textView14; protected EditText tel;
    protected TextView textView15; protected EditText cep;
    protected TextView textView6; protected RelativeLayout submit;
    protected TextView textView14r; protected EditText mobile;
    protected LinearLayout passlayout; protected Toolbar toolbar;
    /**
     * initView must run before setData, because setData writes into the views it looks up.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_sign_up_form);
        initView(); user=getIntent().getParcelableExtra("object");
        if (user==null){
            user=new User();

        }else {
            setData();
        }
    }
    /**
     * user is shared by onClick, setData and openBottom; pagenotfound is set only by the terms
     * WebView's title check.
     */
    User user;boolean pagenotfound=false;
    @Override
    public void onClick(View view) {

        if (view.getId() ==R.id.submit) {
            boolean  verif=true;
            // Name, email, phone and mobile are required here; the password is checked separately
            // below.
            EditText[] edtArray = {name, email,tel,mobile};
            if (new Utils().checkEmptyMultiple(edtArray)){
                verif=false;

            }
            if (verif) {
                if (Utils.isEmailValid(Utils.getTextTrim(email))) {

                    // Facebook users have no password of their own
                    if(pass.getText().length()<6 && user.getFid()==null ) {

                        // For example, "abc" is rejected when getFid() is null, but it passes for
                        // a Facebook user whose fid is set.
                        onErrorAlert("A sua senha deve ter pelo menos 6 caracteres!");
                    }else {

                        user.setName(Utils.getTextTrim(name));
                        user.setEmail(Utils.getTextTrim(email));
                        // Stored untrimmed; for a Facebook user this is the text of the hidden
                        // password field.
                        user.setPassword(pass.getText().toString());
                        user.setPhone(Utils.getTextTrim(tel));
                        user.setMobile(Utils.getTextTrim(mobile));
                        // Nothing is sent to a server here; the User travels on to ZipcodeActivity
                        // from the terms dialog.
                        openBottom();

                    }
                }
                else {
                    onErrorAlert("Email inválido!");
                }

            } else {
                onErrorAlert(getResources().getString(R.string.formError));
            }
        }

    }
    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        textView11 = findViewById(R.id.textView11);
        name = findViewById(R.id.name);
        textView12 = findViewById(R.id.textView12);
        email = findViewById(R.id.email);
        textView13 = findViewById(R.id.textView13);
        pass = findViewById(R.id.pass);
        textView14 = findViewById(R.id.textView14);
        tel = findViewById(R.id.tel);
        textView15 = findViewById(R.id.textView15);
        textView6 = findViewById(R.id.textView6);
        submit = findViewById(R.id.submit);
        submit.setOnClickListener(this);
        passlayout =  findViewById(R.id.passlayout);
        toolbar.setTitle("Cadastro");
        setSupportActionBar(toolbar);
        textView14r = findViewById(R.id.textView14r);
        mobile = findViewById(R.id.mobile);
        // Both phone fields format their text as it is typed, through the mask watcher.
        mobile.addTextChangedListener(new SuperBrazilianTelephoneMask(mobile));
        tel.addTextChangedListener(new SuperBrazilianTelephoneMask(tel));
    }



    /**
     * Called only when a User arrived in the extra; the password row is hidden, which matches the
     * fid exception in onClick.
     */
    public void setData() {
        name.setText(user.getName());
        email.setText(user.getEmail());
        passlayout.setVisibility(View.GONE);
    }

    String url="https://service.example/terms";
    /**
     * Assigned in openBottom and read by onProgressChanged and onPageFinished, so it always points
     * at the bar of the sheet opened most recently.
     */
    ProgressBar progress;
    public void openBottom(){
        View view = getLayoutInflater().inflate(R.layout.alert_bottom, null);
        AdvancedWebView mWebView=view.findViewById(R.id.mWebView);
        CheckBox accept= view.findViewById(R.id.accept);
        Button positive= view.findViewById(R.id.positive);
        Button decline= view.findViewById(R.id.decline);
         progress = view.findViewById(R.id.progress);
        // Initial scale 1, combined with overview mode and a wide viewport, zooms the page out to
        // fit the sheet's width.
        mWebView.setInitialScale(1);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setScrollbarFadingEnabled(false);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.setListener(this, this);
        mWebView.setWebChromeClient(new WebChromeClient() {
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                // A page whose title carries the 404 text sets pagenotfound and stops loading.
                if (title.contains("The page you were looking for doesn't exist (404)")) {
                    pagenotfound=true;
                    view.stopLoading();
                }
            }

            public void onProgressChanged(WebView view, int progress) {
                // The qualified name is needed because the int parameter hides the field; the
                // value runs from 0 to 100.
                SignUpFormActivity.this.progress.setProgress(progress);

            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(getBaseContext(), "Oh no! " + description, Toast.LENGTH_SHORT).show();


            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link followed on the terms page loads inside this same WebView; returning
                // true keeps it from leaving to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }


        });
        mWebView.loadUrl(url);


        // The sheet is non-cancelable, full width and pinned to the bottom, so only the decline
        // button dismisses it.
        Dialog mBottomSheetDialog = new Dialog (SignUpFormActivity.this, R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView (view);
        mBottomSheetDialog.setCancelable (false);
        mBottomSheetDialog.getWindow ().setLayout (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow ().setGravity (Gravity.BOTTOM);
        mBottomSheetDialog.show ();
        mWebView.setListener(this, this);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the sheet open and starts ZipcodeActivity with the filled User only when
                // the checkbox is ticked.
                if (accept.isChecked()){
                    startActivity(new Intent(getBaseContext(), ZipcodeActivity.class)
                            .putExtra("object",user));
                }else {
                    onAlertMessage("Você deve aceitar os termos primeiro!");
                }
            }
        });
        decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_signup, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {

        Log.d("started","");
    }

    @Override
    public void onPageFinished(String url) {
        // Relies on progress having been assigned by openBottom before any page finishes.
        progress.setVisibility(View.INVISIBLE);
        Log.d("finished","");
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {

    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {

    }

    @Override
    public void onExternalPageRequest(String url) {

    }
}
