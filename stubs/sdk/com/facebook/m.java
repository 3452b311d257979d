/*
 * Stand-in for the Facebook SDK's FacebookCallback: how a login ends.
 */

package com.facebook;

public interface m<R> {
    void onSuccess(R result);

    void onCancel();

    void onError(o error);
}
