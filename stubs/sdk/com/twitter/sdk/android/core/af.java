/*
 * Stand-in for Twitter Kit's TwitterSession: a signed-in user's token.
 */

package com.twitter.sdk.android.core;

public class af {
    private final aa authToken;

    public af(aa authToken) {
        this.authToken = authToken;
    }

    /** getAuthToken */
    public aa b() {
        return authToken;
    }
}
