/*
 * Stand-in for Fabric, which starts crash-reporting kits such as Crashlytics and can't be had
 * here. It starts nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
	public static void with(Context context, Object... kits) {
	}
}
