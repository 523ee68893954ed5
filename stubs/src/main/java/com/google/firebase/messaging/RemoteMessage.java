/*
 * Stand-in for Firebase's RemoteMessage (com.google.firebase.messaging), which no registry serves
 * as this app uses it. Holds only the members this app calls: a data message.
 */
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
	private final Map<String, String> data;

	public RemoteMessage(Map<String, String> data) {
		this.data = data;
	}

	public Map<String, String> getData() {
		return data;
	}
}
