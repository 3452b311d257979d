/*
 * Stand-in for Fabric's Kit: a part of an SDK that Fabric starts.
 */

package io.fabric.sdk.android;

public interface Kit {
    void start();
}
