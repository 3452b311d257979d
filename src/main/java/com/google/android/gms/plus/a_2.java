package com.google.android.gms.plus;

import com.google.android.gms.common.api.r;

/**
 * Both the interface and its single method are marked deprecated.
 */
@Deprecated
public interface a_2 {
    @Deprecated
    String a(r googleApiClient);
}
