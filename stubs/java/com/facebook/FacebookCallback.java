// Stand-in for the Facebook SDK, whose login page and Graph servers cannot be had here (see README.md).
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
