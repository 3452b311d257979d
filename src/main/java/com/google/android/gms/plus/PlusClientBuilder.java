/*
 * Builds the Plus API client: buildClient turns the connection settings and optional PlusOptions
 * into a PlusSession, then wraps that session and both listeners in a PlusClientImpl. The
 * session's account and requested scope string come from the settings, and its extra scopes come
 * from the options.
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api.AbstractClientBuilder;
import com.google.android.gms.common.api.Api.Client;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.util.ScopeUtil;
import com.google.android.gms.plus.internal.PlusClientImpl;
import com.google.android.gms.plus.internal.PlusCommonExtras;
import com.google.android.gms.plus.internal.PlusSession;

final class PlusClientBuilder extends AbstractClientBuilder {
    PlusClientBuilder() {
    }

    @Override
    public final int getPriority() {
        return 2;
    }

    @Override
    public final Client buildClient(Context context, Looper looper, ClientSettings settings, Object options, ConnectionCallbacks connectedListener, OnConnectionFailedListener failedListener) {
        PlusOptions plusOptions;
        // Null options fall back to a fresh PlusOptions, which has no scopes.
        if (options == null) {
            plusOptions = new PlusOptions();
        } else {
            // Any non-null options must be a PlusOptions, or this cast throws ClassCastException.
            plusOptions = (PlusOptions) options;
        }
        // toArray with an empty array returns a new array sized to fit, so options without scopes
        // give an empty array. The context's package name fills both package-name arguments of the
        // session.
        return new PlusClientImpl(context, looper, settings, new PlusSession(settings.getAccountOrDefault().name, ScopeUtil.toScopeString(settings.getAllRequestedScopes()), plusOptions.scopes.toArray(new String[0]), new String[0], context.getPackageName(), context.getPackageName(), null, new PlusCommonExtras()), connectedListener, failedListener);
    }
}
