/*
 * Stand-in for Twitter Kit's Result: what a call gave back.
 */

package com.twitter.sdk.android.core;

public class t<T> {
    /** data */
    public final T a;

    public t(T a) {
        this.a = a;
    }
}
