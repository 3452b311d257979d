/*
 * Stand-in for Twitter Kit's Twitter kit: brings TwitterCore up when Fabric starts it.
 */

package com.twitter.sdk.android;

import b.a.a.a.Kit;

import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.ab;
import com.twitter.sdk.android.core.af;
import com.twitter.sdk.android.core.y;

public class a_2 implements Kit {
    private final ab core;

    public a_2(y authConfig) {
        core = new ab(authConfig);
    }

    @Override
    public void start() {
        core.start();
    }

    /** getSessionManager */
    public static SessionManager<af> b() {
        return ab.a().getSessionManager();
    }
}
