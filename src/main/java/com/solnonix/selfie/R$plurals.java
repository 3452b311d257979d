package com.solnonix.selfie;

/**
 * Ids of quantity strings. Resolve them with Resources.getQuantityString(id, count, ...), which
 * picks the form for count under the current locale's plural rules.
 */
public final class R$plurals {
    public static final int tw__time_hours = 2131230720;
    public static final int tw__time_mins = 2131230721;
    public static final int tw__time_secs = 2131230722;

    public R$plurals() {
    }
}
