// Stand-in for the Fabric SDK entry point (io.fabric.sdk.android.Fabric). Logs the kits; starts nothing.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    public static Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.d("Fabric", "with kit " + kit.getClass().getName());
        }
        return new Fabric();
    }
}
