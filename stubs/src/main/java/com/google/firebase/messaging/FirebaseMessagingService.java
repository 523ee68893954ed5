/*
 * Stand-in for Firebase's FirebaseMessagingService (com.google.firebase.messaging), which no
 * registry serves as this app uses it. Holds only the members this app calls; the push client
 * (a test or run) calls onMessageReceived with each message.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

	public void onMessageReceived(RemoteMessage message) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
