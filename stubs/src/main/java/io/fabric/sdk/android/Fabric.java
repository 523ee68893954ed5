/*
 * Stand-in for Fabric (io.fabric.sdk.android), which no registry serves. Holds only the members
 * this app calls; it starts nothing and reports nothing anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

	public static Fabric with(Context context, Kit... kits) {
		return new Fabric();
	}
}
