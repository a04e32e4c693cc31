/*
 * Stand-in for Fabric's Kit type (Fabric SDK, not served here): the base of the kits that
 * Fabric.with takes.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
