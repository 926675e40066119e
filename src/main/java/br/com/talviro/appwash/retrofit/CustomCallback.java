/*
 * Adapts Retrofit's Callback to a three-way OnResponse listener and manages a blocking progress
 * dialog around the call. The constructor opens the dialog only when asked and when the context is
 * a live Activity. Both Retrofit callbacks close it first and then route the result: a successful
 * body to onResponse, an HTTP error to onFailure with a parsed message, and a connection failure
 * to a retry dialog, or straight to onFailure when no Activity can host that dialog.
 */
package br.com.talviro.appwash.retrofit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback that shows a progress dialog while waiting (when asked and the context is an
 * Activity) and hands the result to OnResponse. An error answer goes to onFailure with the
 * server's message; a failed connection lets the user retry (onRetry) or give up (onFailure).
 */
public class CustomCallback<T> implements Callback<T> {

    /**
     * onRetry is reached only from the connection-failure dialog, so issuing the call again is
     * left to the listener.
     */
    public interface OnResponse<T> {
        void onResponse(T response);

        void onFailure(Throwable t);

        void onRetry(Throwable t);
    }

    private Context context;
    private OnResponse<T> mOnResponse;
    private ProgressDialog progress;

    public CustomCallback(Context context, OnResponse<T> onResponse) {
        this(context, "Carregando...", onResponse, true);
    }

    public CustomCallback(Context context, OnResponse<T> onResponse, boolean showProgress) {
        this(context, "Carregando...", onResponse, showProgress);
    }

    public CustomCallback(Context context, String message, OnResponse<T> onResponse) {
        this(context, message, onResponse, true);
    }

    private CustomCallback(Context context, String message, OnResponse<T> onResponse, boolean showProgress) {
        this.context = context;
        this.mOnResponse = onResponse;
        // A non-Activity or finishing Activity gets no dialog and progress stays null, which
        // dismiss tolerates.
        if (showProgress && isActive()) {
            // Indeterminate and not cancelable, so the user waits until one of the callbacks
            // closes it.
            progress = ProgressDialog.show(context, "", message, true, false);
        }
    }

    private boolean isActive() {
        return context instanceof Activity && !((Activity) context).isFinishing();
    }

    private void dismiss() {
        // The isShowing and isActive checks keep the dialog from being dismissed twice or after
        // its Activity has started finishing.
        if (progress != null && progress.isShowing() && isActive()) {
            progress.dismiss();
        }
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        dismiss();
        if (response.isSuccessful()) {
            // The body is handed over as is and can be null.
            mOnResponse.onResponse(response.body());
        } else {
            mOnResponse.onFailure(new Throwable(errorMessage(response)));
        }
    }

    @Override
    public void onFailure(Call<T> call, final Throwable t) {
        dismiss();
        // Without a live Activity no dialog can be built, so the failure is reported at once.
        if (!isActive()) {
            mOnResponse.onFailure(t);
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle("Falha na conexão")
                .setMessage("Não foi possível conectar ao servidor. Deseja tentar novamente?")
                .setCancelable(false)
                .setPositiveButton("Tentar novamente", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mOnResponse.onRetry(t);
                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mOnResponse.onFailure(t);
                    }
                })
                .show();
    }

    /**
     * The "error" or "errors" text of a JSON error body (a list of messages joined), else the HTTP
     * status line.
     */
    private String errorMessage(Response<T> response) {
        try {
            JSONObject json = new JSONObject(response.errorBody().string());
            if (json.has("error")) {
                return json.getString("error");
            }
            JSONArray errors = json.optJSONArray("errors");
            // Example: {"errors":["a","b"]} gives a b, because join quotes each item and replace
            // drops the quotes. A missing, empty or non-JSON body throws and falls back to the
            // status line, e.g. 500 Internal Server Error.
            return errors != null ? errors.join(" ").replace("\"", "") : json.getString("errors");
        } catch (Exception e) {
            return response.code() + " " + response.message();
        }
    }
}
