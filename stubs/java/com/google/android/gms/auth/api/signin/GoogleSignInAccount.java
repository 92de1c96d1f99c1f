// Stand-in for Google Sign-In, which needs Google Play services on the device (see README.md): the
// sign-in screen is an Intent started for a result, and the result Intent carries the account's
// Google ID token as the extra "idToken".
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String idToken;

    GoogleSignInAccount(String idToken) {
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }
}
