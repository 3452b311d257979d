package com.google.android.gms.plus;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.j;
import com.google.android.gms.common.api.t;
import com.google.android.gms.common.api.u;
import com.google.android.gms.common.internal.ay;
import com.google.android.gms.common.util.l;
import com.google.android.gms.plus.internal.PlusCommonExtras;

final class i extends com.google.android.gms.common.api.f {
    i() {
    }

    @Override
    public final int a() {
        return 2;
    }

    @Override
    public final j a(Context context, Looper looper, ay settings, Object options, t connectedListener, u failedListener) {
        d_2 plusOptions;
        // Null options fall back to a fresh d_2, which has no scopes.
        if (options == null) {
            plusOptions = new d_2();
        } else {
            // Any non-null options must be a d_2, or this cast throws ClassCastException.
            plusOptions = (d_2) options;
        }
        // The package name is passed twice, and the scopes array may be empty.
        return new com.google.android.gms.plus.internal.c_2(context, looper, settings, new com.google.android.gms.plus.internal.e_2(settings.c().name, l.a(settings.e()), (String[]) plusOptions.scopes.toArray(new String[0]), new String[0], context.getPackageName(), context.getPackageName(), null, new PlusCommonExtras()), connectedListener, failedListener);
    }
}
