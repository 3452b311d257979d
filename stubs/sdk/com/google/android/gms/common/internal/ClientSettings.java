/*
 * Stand-in for Google Play services' ClientSettings: the account and scopes a service's client is
 * built for.
 */

package com.google.android.gms.common.internal;

import android.accounts.Account;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

public class ClientSettings {
    private final Account account;
    private final Set<Scope> scopes;

    public ClientSettings(Account account, Set<Scope> scopes) {
        this.account = account;
        this.scopes = scopes;
    }

    public Account getAccountOrDefault() {
        return account;
    }

    public Set<Scope> getAllRequestedScopes() {
        return scopes;
    }
}
