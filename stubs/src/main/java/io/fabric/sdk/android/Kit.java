// Stand-in for Fabric's Kit (io.fabric.sdk.android), written from this app's callers.
package io.fabric.sdk.android;

/** A tool that Fabric.with starts, e.g. Crashlytics. */
public abstract class Kit {
}
