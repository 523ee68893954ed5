/*
 * Stand-in for Google Analytics' HitBuilders (com.google.android.gms.analytics), which no
 * registry serves. Holds only the members this app calls.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	public static class AppViewBuilder {
		public Map<String, String> build() {
			return new HashMap<>();
		}
	}
}
