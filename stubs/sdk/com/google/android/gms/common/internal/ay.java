/*
 * Stand-in for Google Play services' ClientSettings: the account and scopes a service's client is
 * built for.
 */

package com.google.android.gms.common.internal;

import android.accounts.Account;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

public class ay {
    private final Account account;
    private final Set<Scope> scopes;

    public ay(Account account, Set<Scope> scopes) {
        this.account = account;
        this.scopes = scopes;
    }

    /** getAccountOrDefault */
    public Account c() {
        return account;
    }

    /** getAllRequestedScopes */
    public Set<Scope> e() {
        return scopes;
    }
}
