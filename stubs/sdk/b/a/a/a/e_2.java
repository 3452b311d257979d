/*
 * Stand-in for Fabric (io.fabric.sdk.android.Fabric): starts the kits it is given.
 */

package b.a.a.a;

import android.content.Context;

public class e_2 {

    /** with */
    public static e_2 a(Context context, Kit... kits) {
        for (Kit kit : kits) {
            kit.start();
        }
        return new e_2();
    }
}
