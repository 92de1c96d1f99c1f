// Stand-in for Firebase Auth, a sign-in service (see README.md): the user's e-mail and name come from the
// claims of the Google ID token in the credential.
package com.google.firebase.auth;

public class FirebaseUser {
    private final String email;
    private final String displayName;

    FirebaseUser(String email, String displayName) {
        this.email = email;
        this.displayName = displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }
}
