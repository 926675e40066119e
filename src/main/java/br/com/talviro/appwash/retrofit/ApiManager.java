package br.com.talviro.appwash.retrofit;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import br.com.talviro.appwash.jnb.R;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit instance for the app API (R.string.api_url), the card service
 * (R.string.iugu_url) or a given URL. A given URL keeps its path and takes scheme, host and port
 * from the api_url setting, so every call goes to the server the settings name. Answers are
 * delivered on the main thread.
 */
public class ApiManager {

    private Context context;
    private String url;

    public ApiManager(Context context) {
        this(context, false);
    }

    public ApiManager(Context context, String url) {
        this.context = context;
        Uri api = Uri.parse(context.getString(R.string.api_url));
        this.url = Uri.parse(url).buildUpon().scheme(api.getScheme()).encodedAuthority(api.getEncodedAuthority()).build().toString();
    }

    public ApiManager(Context context, boolean iugu) {
        this.context = context;
        this.url = context.getString(iugu ? R.string.iugu_url : R.string.api_url);
    }

    public Retrofit getRetrofit() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        return new Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                .callbackExecutor(ContextCompat.getMainExecutor(context))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
