/*
 * Stand-in for Google Play services' Api.AbstractClientBuilder: builds a service's client when a
 * GoogleApiClient connects.
 */

package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.internal.ay;

public abstract class f {

    /** getPriority */
    public abstract int a();

    /** buildClient */
    public abstract j a(Context context, Looper looper, ay settings, Object options, t connectionCallbacks, u failedListener);
}
