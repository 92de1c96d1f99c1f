// Stand-in for the Facebook SDK, whose login page and Graph servers cannot be had here (see README.md).
// Requests answer on the main looper from the access token's login: "me" gives the asked fields
// that the login knows, a DELETE of "me/permissions" succeeds, any other path gives no JSON.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;
    private Bundle parameters;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET,
                response -> callback.onCompleted(response.getJSONObject(), response));
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * The SDK sends the request over the network and returns a GraphRequestAsyncTask. This stub
     * returns nothing and posts an answer built locally from the access token to the main looper.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(new GraphResponse(answer())));
    }

    private JSONObject answer() {
        String path = graphPath.replaceAll("^/+|/+$", "");
        try {
            if (accessToken == null) return null;
            if (path.equals("me") && httpMethod == HttpMethod.GET) {
                JSONObject me = new JSONObject().put("id", accessToken.userId);
                String fields = parameters.getString("fields", "id,name");
                for (String field : fields.split(",")) {
                    if (field.equals("name")) me.put("name", accessToken.name);
                    if (field.equals("email")) me.put("email", accessToken.email);
                }
                return me;
            }
            if (path.equals("me/permissions") && httpMethod == HttpMethod.DELETE) {
                return new JSONObject().put("success", true);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return null;
    }
}
