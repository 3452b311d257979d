/*
 * Stand-in for Twitter Kit's Callback: how a call ends.
 */

package com.twitter.sdk.android.core;

public abstract class f<T> {
    public abstract void success(t<T> result);

    public abstract void failure(ac exception);
}
