// Stand-in for the Facebook SDK, whose login page and Graph servers cannot be had here (see README.md).
package com.facebook;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    /** The real SDK starts its services here; the stand-in has none. */
    public static void fullyInitialize() {
    }
}
