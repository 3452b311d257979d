/*
 * Stand-in for Google Play services' Auth: the Google sign-in service and its API.
 */

package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Api;

public final class Auth {

    /** Signing in goes through the sign-in screen, so it needs no client. */
    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>(null);

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();
}
