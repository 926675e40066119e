// Stand-in for the Facebook SDK's GraphRequest: "/me" is answered from the signed-in token itself
// (id, name and e-mail, as far as the requested fields ask for them), on the main thread.
package com.facebook;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final Callback callback;

    /**
     * The HTTP method is ignored here.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.callback = callback;
    }

    /**
     * Unlike the SDK, no Graph API request is sent; the answer is built from the token and posted
     * to the main thread.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(new GraphResponse(answer())));
    }

    private JSONObject answer() {
        Uri uri = Uri.parse(graphPath);
        List<String> path = uri.getPathSegments();
        if (accessToken == null || path.size() != 1 || !"me".equals(path.get(0))) {
            return null;
        }
        String fields = parameters != null && parameters.getString("fields") != null
                ? parameters.getString("fields") : uri.getQueryParameter("fields");
        List<String> asked = Arrays.asList((fields == null ? "id,name" : fields).split(","));
        JSONObject me = new JSONObject();
        try {
            me.put("id", accessToken.getUserId());
            if (asked.contains("name")) {
                me.put("name", accessToken.getName());
            }
            if (asked.contains("email")) {
                me.put("email", accessToken.getEmail());
            }
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        return me;
    }
}
