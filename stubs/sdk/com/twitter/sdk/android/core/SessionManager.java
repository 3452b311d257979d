/*
 * Stand-in for Twitter Kit's SessionManager: keeps the signed-in session.
 */

package com.twitter.sdk.android.core;

public class SessionManager<T> {
    private T activeSession;

    /** Null until someone has signed in. */
    public T getActiveSession() {
        return activeSession;
    }

    public void setActiveSession(T session) {
        activeSession = session;
    }
}
