/*
 * Stand-in for the Facebook SDK's FacebookCallback: how a login ends.
 */

package com.facebook;

public interface FacebookCallback<R> {
    void onSuccess(R result);

    void onCancel();

    void onError(FacebookException error);
}
