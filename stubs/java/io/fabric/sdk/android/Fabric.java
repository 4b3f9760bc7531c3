// Stand-in for Fabric (not served by any registry): Fabric.with only starts the kits' remote
// reporting, so here it just returns the single Fabric instance.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static final Fabric INSTANCE = new Fabric();

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        return INSTANCE;
    }
}
