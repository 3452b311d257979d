/*
 * Stand-in for Google+ (com.google.android.gms.plus.Plus): its service, whose client the builder
 * i makes, its sign-in scope, and its account API.
 */

package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class c_2 {

    /** API */
    public static final Api<d_2> b = new Api<>(new i());

    /** SCOPE_PLUS_LOGIN */
    public static final Scope c = new Scope("https://www.googleapis.com/auth/plus.login");

    /** AccountApi: the account a connected client's Google+ session is for. */
    public static final a_2 f = client -> ((com.google.android.gms.plus.internal.c_2) client.getClient(b)).getAccountName();
}
