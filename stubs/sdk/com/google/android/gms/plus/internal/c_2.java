/*
 * Stand-in for Google+'s client (PlusClientImpl): holds the Google+ session of a connected
 * GoogleApiClient.
 */

package com.google.android.gms.plus.internal;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.j;
import com.google.android.gms.common.api.t;
import com.google.android.gms.common.api.u;
import com.google.android.gms.common.internal.ay;

public class c_2 implements j {
    private final e_2 session;

    public c_2(Context context, Looper looper, ay settings, e_2 session, t connectionCallbacks, u failedListener) {
        this.session = session;
    }

    public String getAccountName() {
        return session.accountName;
    }
}
