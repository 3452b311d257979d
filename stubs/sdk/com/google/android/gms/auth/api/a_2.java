/*
 * Stand-in for Google Play services' Auth: the Google sign-in service and its API.
 */

package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Api;

public final class a_2 {

    /** GOOGLE_SIGN_IN_API: signing in goes through the sign-in screen, so it needs no client. */
    public static final Api<GoogleSignInOptions> e = new Api<>(null);

    /** GoogleSignInApi */
    public static final GoogleSignInApi h = new GoogleSignInApi();
}
