/*
 * Stand-in for Google Play services' GoogleApiClient. Connecting finishes on the main looper: it
 * builds each service's client for the device's first Google account (AccountManager, type
 * "com.google"; a default account when there is none) and then calls onConnected.
 */

package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.internal.ay;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class r {
    private static final String DEFAULT_ACCOUNT_NAME = "<<default account>>";

    private final Context context;
    private final Map<Api<?>, Object> apis;
    private final Set<Scope> scopes;
    private final t connectionCallbacks;
    private final u failedListener;
    private final Map<Api<?>, j> clients = new HashMap<>();
    private boolean connecting;
    private boolean connected;

    r(Context context, Map<Api<?>, Object> apis, Set<Scope> scopes, t connectionCallbacks, u failedListener) {
        this.context = context;
        this.apis = apis;
        this.scopes = scopes;
        this.connectionCallbacks = connectionCallbacks;
        this.failedListener = failedListener;
    }

    /** isConnected */
    public boolean i() {
        return connected;
    }

    /** isConnecting */
    public boolean j() {
        return connecting;
    }

    /** connect */
    public void e() {
        connecting = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
            ay settings = new ay(accounts.length > 0 ? accounts[0] : new Account(DEFAULT_ACCOUNT_NAME, "com.google"), scopes);
            for (Map.Entry<Api<?>, Object> api : apis.entrySet()) {
                if (api.getKey().clientBuilder != null) {
                    clients.put(api.getKey(), api.getKey().clientBuilder.a(context, Looper.getMainLooper(), settings,
                            api.getValue(), connectionCallbacks, failedListener));
                }
            }
            connecting = false;
            connected = true;
            connectionCallbacks.onConnected(null);
        });
    }

    /** The client built for api when connecting. */
    public j getClient(Api<?> api) {
        return clients.get(api);
    }
}
