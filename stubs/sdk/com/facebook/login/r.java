/*
 * Stand-in for the Facebook SDK's LoginResult.
 */

package com.facebook.login;

import com.facebook.AccessToken;

public class r {
    private final AccessToken accessToken;

    public r(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    /** getAccessToken */
    public AccessToken a() {
        return accessToken;
    }
}
