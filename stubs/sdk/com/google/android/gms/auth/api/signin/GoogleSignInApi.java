/*
 * Stand-in for Google Play services' GoogleSignInApi. The sign-in intent names the activity
 * ACTION_SIGN_IN; its result intent signs in with the Google account named by EXTRA_ACCOUNT, and
 * a result without that extra (a cancelled one) is a failed sign-in.
 */

package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.stub.SIGN_IN";
    public static final String EXTRA_ACCOUNT = "account";

    /** The stand-in keeps no signed-in account, so there is nothing to forget. */
    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<>(new Status());
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String accountName = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT);
        return new GoogleSignInResult(accountName == null ? null : new GoogleSignInAccount(new Account(accountName, "com.google")));
    }
}
