// Stand-in for Fabric, which no registry here serves: the base of the kits Fabric.with is given.
package io.fabric.sdk.android;

public abstract class Kit {
}
