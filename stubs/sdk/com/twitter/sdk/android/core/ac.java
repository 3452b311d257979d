/*
 * Stand-in for Twitter Kit's TwitterException.
 */

package com.twitter.sdk.android.core;

public class ac extends RuntimeException {
    public ac(String message) {
        super(message);
    }
}
