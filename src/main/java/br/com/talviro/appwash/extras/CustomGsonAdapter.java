package br.com.talviro.appwash.extras;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * Writes request bodies with the entity under a root key: {"user": {...}}. The four-argument
 * form adds one more top-level field beside it: {"user": {...}, "current_password": "..."}.
 */
public class CustomGsonAdapter {

    public String serialize(Object object, String root) {
        return wrap(object, root).toString();
    }

    public String serialize(Object object, String root, String key, String value) {
        JsonObject json = wrap(object, root);
        json.addProperty(key, value);
        return json.toString();
    }

    private JsonObject wrap(Object object, String root) {
        JsonObject json = new JsonObject();
        json.add(root, new Gson().toJsonTree(object));
        return json;
    }
}
