/*
 * Stand-in for Google Play services' scope helper (ScopeUtil).
 */

package com.google.android.gms.common.util;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

public final class l {

    /** toScopeString: the scopes' URIs. */
    public static String[] a(Set<Scope> scopes) {
        return scopes.stream().map(Scope::getScopeUri).toArray(String[]::new);
    }
}
