/*
 * Stand-in for Fabric's Kit (io.fabric.sdk.android), which no registry serves. Holds only what
 * this app uses: the type Fabric.with takes.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
