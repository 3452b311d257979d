/*
 * Stand-in for Google Play services' ScopeUtil.
 */

package com.google.android.gms.common.util;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

public final class ScopeUtil {

    /** The scopes' URIs. */
    public static String[] toScopeString(Set<Scope> scopes) {
        return scopes.stream().map(Scope::getScopeUri).toArray(String[]::new);
    }
}
