/*
 * Stand-in for Crashlytics (com.crashlytics.android), which no registry serves. Holds only the
 * members this app calls; it reports no crash anywhere.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
