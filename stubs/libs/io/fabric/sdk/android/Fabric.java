// Stand-in for the Fabric SDK (not served by any reachable registry): starts the kits, which send nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
