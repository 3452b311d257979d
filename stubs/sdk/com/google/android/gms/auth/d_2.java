/*
 * Stand-in for Google Play services' GoogleAuthException.
 */

package com.google.android.gms.auth;

public class d_2 extends Exception {
    public d_2(Throwable cause) {
        super(cause);
    }
}
