/*
 * Stand-in for Google Play services' GoogleApiClient, with its Builder, ConnectionCallbacks and
 * OnConnectionFailedListener. Connecting finishes on the main looper: it builds each service's
 * client for the device's first Google account (AccountManager, type "com.google"; a default
 * account when there is none) and then calls onConnected.
 */

package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.ClientSettings;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GoogleApiClient {
    private static final String DEFAULT_ACCOUNT_NAME = "<<default account>>";

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;
        private final Map<Api<?>, Object> apis = new HashMap<>();
        private final Set<Scope> scopes = new HashSet<>();
        private ConnectionCallbacks connectionCallbacks;
        private OnConnectionFailedListener failedListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api<?> api) {
            apis.put(api, null);
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            apis.put(api, options);
            return this;
        }

        public Builder addScope(Scope scope) {
            scopes.add(scope);
            return this;
        }

        /**
         * Only the last callbacks given are kept, while Google Play services registers every one.
         */
        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks = callbacks;
            return this;
        }

        /**
         * Only the last listener is kept here too, and connect in this stub never calls it itself.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListener = listener;
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, apis, scopes, connectionCallbacks, failedListener);
        }
    }

    private final Context context;
    private final Map<Api<?>, Object> apis;
    private final Set<Scope> scopes;
    private final ConnectionCallbacks connectionCallbacks;
    private final OnConnectionFailedListener failedListener;
    private final Map<Api<?>, Api.Client> clients = new HashMap<>();
    private boolean connecting;
    private boolean connected;

    GoogleApiClient(Context context, Map<Api<?>, Object> apis, Set<Scope> scopes, ConnectionCallbacks connectionCallbacks,
                    OnConnectionFailedListener failedListener) {
        this.context = context;
        this.apis = apis;
        this.scopes = scopes;
        this.connectionCallbacks = connectionCallbacks;
        this.failedListener = failedListener;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    /**
     * Google Play services does nothing while already connected or connecting; this stub rebuilds
     * the clients and calls onConnected again on each call.
     */
    public void connect() {
        connecting = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
            ClientSettings settings = new ClientSettings(accounts.length > 0 ? accounts[0] : new Account(DEFAULT_ACCOUNT_NAME, "com.google"), scopes);
            for (Map.Entry<Api<?>, Object> api : apis.entrySet()) {
                if (api.getKey().clientBuilder != null) {
                    clients.put(api.getKey(), api.getKey().clientBuilder.buildClient(context, Looper.getMainLooper(), settings,
                            api.getValue(), connectionCallbacks, failedListener));
                }
            }
            connecting = false;
            connected = true;
            // This throws if no callbacks were added, whereas Google Play services simply notifies
            // no one.
            connectionCallbacks.onConnected(null);
        });
    }

    /** The client built for api when connecting. */
    public Api.Client getClient(Api<?> api) {
        return clients.get(api);
    }
}
