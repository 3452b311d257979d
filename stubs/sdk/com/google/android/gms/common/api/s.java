/*
 * Stand-in for Google Play services' GoogleApiClient.Builder.
 */

package com.google.android.gms.common.api;

import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class s {
    private final Context context;
    private final Map<Api<?>, Object> apis = new HashMap<>();
    private final Set<Scope> scopes = new HashSet<>();
    private t connectionCallbacks;
    private u failedListener;

    public s(Context context) {
        this.context = context;
    }

    /** addApi */
    public s a(Api<?> api) {
        apis.put(api, null);
        return this;
    }

    /** addApi with options */
    public <O> s a(Api<O> api, O options) {
        apis.put(api, options);
        return this;
    }

    /** addScope */
    public s a(Scope scope) {
        scopes.add(scope);
        return this;
    }

    /** addConnectionCallbacks */
    public s a(t callbacks) {
        connectionCallbacks = callbacks;
        return this;
    }

    /** addOnConnectionFailedListener */
    public s a(u listener) {
        failedListener = listener;
        return this;
    }

    /** build */
    public r b() {
        return new r(context, apis, scopes, connectionCallbacks, failedListener);
    }
}
