/*
 * Stand-in for Google Analytics' Tracker (com.google.android.gms.analytics), which no registry
 * serves. Holds only the members this app calls; it keeps the last screen name and counts the
 * hits sent, and sends nothing anywhere.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
	private String screenName;
	private int hitsEnviados;

	Tracker() {
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> params) {
		hitsEnviados++;
	}

	public String getScreenName() {
		return screenName;
	}

	public int getHitsEnviados() {
		return hitsEnviados;
	}
}
