/*
 * Stand-in for Google Play services' GoogleSignInOptions.Builder.
 */

package com.google.android.gms.auth.api.signin;

public class b_2 {

    public b_2(GoogleSignInOptions options) {
    }

    /** requestEmail: a stand-in account is named by its email, so it always comes with it. */
    public b_2 b() {
        return this;
    }

    /** build */
    public GoogleSignInOptions d() {
        return new GoogleSignInOptions();
    }
}
