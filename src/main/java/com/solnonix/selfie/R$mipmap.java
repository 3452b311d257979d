package com.solnonix.selfie;

/**
 * Launcher icon id: 2130903040 is 0x7F030000, entry 0 of the mipmap type.
 */
public final class R$mipmap {
    public static final int ic_launcher = 2130903040;

    public R$mipmap() {
    }
}
