// Stand-in for Fabric's io.fabric.sdk.android.Fabric (crash reporting, not served): the members
// the app calls. It starts nothing and reports nothing.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
    private Fabric() {
    }

    /**
     * Returns its argument and starts nothing; the library's initializes the built kits.
     */
    public static Fabric with(Fabric fabric) {
        return fabric;
    }

    public static final class Builder {
        public Builder(Context context) {
        }

        public Builder kits(Kit... kits) {
            return this;
        }

        public Builder debuggable(boolean enabled) {
            return this;
        }

        public Fabric build() {
            return new Fabric();
        }
    }
}
