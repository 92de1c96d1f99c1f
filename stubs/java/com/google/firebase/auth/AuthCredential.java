// Stand-in for Firebase Auth, a sign-in service (see README.md): the user's e-mail and name come from the
// claims of the Google ID token in the credential.
package com.google.firebase.auth;

public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
