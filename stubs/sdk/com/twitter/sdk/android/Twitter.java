/*
 * Stand-in for Twitter Kit's Twitter kit: brings TwitterCore up when Fabric starts it.
 */

package com.twitter.sdk.android;

import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;

import io.fabric.sdk.android.Kit;

public class Twitter implements Kit {
    private final TwitterCore core;

    public Twitter(TwitterAuthConfig authConfig) {
        core = new TwitterCore(authConfig);
    }

    @Override
    public void start() {
        core.start();
    }

    /**
     * Throws NullPointerException before Fabric starts a kit; Twitter Kit throws
     * IllegalStateException.
     */
    public static SessionManager<TwitterSession> getSessionManager() {
        return TwitterCore.getInstance().getSessionManager();
    }
}
