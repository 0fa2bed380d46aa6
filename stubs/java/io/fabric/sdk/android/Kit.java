// Stand-in for Fabric's io.fabric.sdk.android.Kit (crash reporting, not served): the type of the
// kits Fabric.Builder takes. Nothing is reported.
package io.fabric.sdk.android;

public abstract class Kit {
}
