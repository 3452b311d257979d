/*
 * Stand-in for Google+'s client (PlusClientImpl): holds the Google+ session of a connected
 * GoogleApiClient.
 */

package com.google.android.gms.plus.internal;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

/**
 * Keeps only the session's account name and ignores the other arguments, unlike Play services'
 * client, which binds to the Google+ service.
 */
public class PlusClientImpl implements Api.Client {
    private final PlusSession session;

    public PlusClientImpl(Context context, Looper looper, ClientSettings settings, PlusSession session,
                          GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                          GoogleApiClient.OnConnectionFailedListener failedListener) {
        this.session = session;
    }

    public String getAccountName() {
        return session.accountName;
    }
}
