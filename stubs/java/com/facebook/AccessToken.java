// Stand-in for the Facebook SDK, whose login page and Graph servers cannot be had here (see README.md).
// A token remembers the user that its login gave, and Graph "me" answers from it.
package com.facebook;

public final class AccessToken {
    private static AccessToken current;
    final String userId, name, email;

    public AccessToken(String userId, String name, String email) {
        this.userId = userId;
        this.name = name;
        this.email = email;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }
}
