/*
 * Stand-in for the support library's RenderScript context. The stand-in scripts run on the JVM,
 * so there is no context to create or free.
 */

package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    public void destroy() {
    }
}
