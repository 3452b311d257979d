/*
 * Stand-in for Google Play services' GoogleSignInOptions. A stand-in sign-in always gives the
 * account, named by its email, so there is nothing to choose.
 */

package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    /** DEFAULT_SIGN_IN */
    public static final GoogleSignInOptions d = new GoogleSignInOptions();
}
