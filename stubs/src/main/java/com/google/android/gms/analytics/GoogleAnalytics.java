/*
 * Stand-in for Google Analytics (com.google.android.gms.analytics), which no registry serves.
 * Holds only the members this app calls; it sends nothing anywhere.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
	private static final GoogleAnalytics instance = new GoogleAnalytics();

	public static GoogleAnalytics getInstance(Context context) {
		return instance;
	}

	/**
	 * The tracker's configuration (an xml resource) is not read.
	 */
	public Tracker newTracker(int configResId) {
		return new Tracker();
	}
}
