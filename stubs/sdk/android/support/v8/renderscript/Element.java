/*
 * Stand-in for RenderScript's Element. Every stand-in Allocation holds ARGB pixels, so an element
 * has nothing to tell.
 */

package android.support.v8.renderscript;

public class Element {
}
