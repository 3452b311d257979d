/*
 * Stand-in for Twitter Kit's TwitterCore: the app's auth config and signed-in session.
 */

package com.twitter.sdk.android.core;

import b.a.a.a.Kit;

public class ab implements Kit {
    private static ab instance;

    private final y authConfig;
    private final SessionManager<af> sessionManager = new SessionManager<>();

    public ab(y authConfig) {
        this.authConfig = authConfig;
    }

    @Override
    public void start() {
        instance = this;
    }

    /** getInstance: the TwitterCore Fabric started last. */
    public static ab a() {
        return instance;
    }

    /** getAuthConfig */
    public y b() {
        return authConfig;
    }

    public SessionManager<af> getSessionManager() {
        return sessionManager;
    }
}
