// Stand-in for the Facebook SDK, whose login page and Graph servers cannot be had here (see README.md).
package com.facebook;

public enum HttpMethod {
    GET, DELETE
}
