// Stand-in for Firebase Auth, a sign-in service (see README.md): the user's e-mail and name come from the
// claims of the Google ID token in the credential.
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        try {
            String[] parts = String.valueOf(credential.idToken).split("\\.");
            JSONObject claims = new JSONObject(new String(Base64.decode(parts[1], Base64.URL_SAFE), StandardCharsets.UTF_8));
            FirebaseUser user = new FirebaseUser(claims.getString("email"), claims.optString("name", null));
            return Tasks.forResult(() -> user);
        } catch (JSONException | RuntimeException e) {
            return Tasks.forException(new IllegalArgumentException("The supplied auth credential is malformed", e));
        }
    }
}
