/*
 * Stand-in for Google+ (com.google.android.gms.plus.Plus): its service, whose client
 * PlusClientBuilder makes, its sign-in scope, and its account API.
 */

package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.internal.PlusClientImpl;

public final class Plus {

    public static final Api<PlusOptions> API = new Api<>(new PlusClientBuilder());

    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

    /** The account a connected client's Google+ session is for. */
    public static final Account AccountApi = client -> ((PlusClientImpl) client.getClient(API)).getAccountName();
}
