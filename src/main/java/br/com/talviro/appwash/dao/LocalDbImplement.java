package br.com.talviro.appwash.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Local store with one object per class, kept as JSON in the app's preferences under the class
 * name.
 */
public class LocalDbImplement<T> {

    private SharedPreferences preferences;

    public LocalDbImplement(Context context) {
        preferences = context.getSharedPreferences("appwash", Context.MODE_PRIVATE);
    }

    public Object getDefault(Class<?> type) {
        String json = preferences.getString(type.getName(), null);
        return json == null ? null : new Gson().fromJson(json, type);
    }

    public void save(T value) {
        preferences.edit().putString(value.getClass().getName(), new Gson().toJson(value)).commit();
    }

    public void clearObject(Class<?> type) {
        preferences.edit().remove(type.getName()).commit();
    }
}
