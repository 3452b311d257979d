/*
 * Stand-in for Google+'s PlusCommonExtras. The stand-in sends no extras.
 */

package com.google.android.gms.plus.internal;

public class PlusCommonExtras {
}
