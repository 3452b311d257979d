/*
 * Stand-in for Twitter Kit's TwitterCore: the app's auth config and signed-in session.
 */

package com.twitter.sdk.android.core;

import io.fabric.sdk.android.Kit;

public class TwitterCore implements Kit {
    private static TwitterCore instance;

    private final TwitterAuthConfig authConfig;
    private final SessionManager<TwitterSession> sessionManager = new SessionManager<>();

    public TwitterCore(TwitterAuthConfig authConfig) {
        this.authConfig = authConfig;
    }

    @Override
    public void start() {
        instance = this;
    }

    /** The TwitterCore Fabric started last. */
    public static TwitterCore getInstance() {
        return instance;
    }

    public TwitterAuthConfig getAuthConfig() {
        return authConfig;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }
}
