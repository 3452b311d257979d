/*
 * Stand-in for Google Play services' GoogleAuthUtil: a Google account's OAuth token for a scope,
 * as the device's AccountManager holds it (null when it holds none). Blocks, so it is called off
 * the main thread.
 */

package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {

    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        return getToken(context, new Account(accountName, "com.google"), scope);
    }

    public static String getToken(Context context, Account account, String scope) throws IOException, GoogleAuthException {
        try {
            return AccountManager.get(context).blockingGetAuthToken(account, scope, true);
        } catch (OperationCanceledException | AuthenticatorException e) {
            throw new GoogleAuthException(e);
        }
    }
}
