/*
 * Stand-in for Google Play services' GoogleSignInResult.
 */

package com.google.android.gms.auth.api.signin;

public class c_2 {
    private final GoogleSignInAccount account;

    public c_2(GoogleSignInAccount account) {
        this.account = account;
    }

    /** isSuccess */
    public boolean c() {
        return account != null;
    }

    /** getSignInAccount */
    public GoogleSignInAccount a() {
        return account;
    }
}
