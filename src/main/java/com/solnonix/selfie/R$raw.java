package com.solnonix.selfie;

/**
 * Id of a raw file that is packaged unprocessed and is read as a byte stream through
 * Resources.openRawResource(id).
 */
public final class R$raw {
    public static final int tw__cacerts = 2131099648;

    public R$raw() {
    }
}
