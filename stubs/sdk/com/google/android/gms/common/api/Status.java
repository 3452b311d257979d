/*
 * Stand-in for Google Play services' Status. The stand-in's calls that report one always
 * succeed, so it carries nothing more.
 */

package com.google.android.gms.common.api;

public class Status {
}
