// Stand-in for the Fabric SDK (not served by any reachable registry): a kit that can be started.
package io.fabric.sdk.android;

public abstract class Kit {
}
