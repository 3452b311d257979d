/*
 * Stand-in for Google Play services' GoogleSignInOptions, with its Builder. A stand-in sign-in
 * always gives the account, named by its email, so there is nothing to choose.
 */

package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    public static final class Builder {

        public Builder(GoogleSignInOptions options) {
        }

        /** A stand-in account is named by its email, so it always comes with it. */
        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
