// Stand-in for the Facebook SDK, whose login page and Graph servers cannot be had here (see README.md).
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
