/*
 * Stand-in for Fabric's Kit: a part of an SDK that Fabric starts.
 */

package b.a.a.a;

public interface Kit {
    void start();
}
