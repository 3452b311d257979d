/*
 * Stand-in for the Facebook SDK's CallbackManager.Factory.
 */

package com.facebook;

public class j {

    /** create */
    public static i a() {
        return new i();
    }
}
