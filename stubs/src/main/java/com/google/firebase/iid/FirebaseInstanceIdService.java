/*
 * Stand-in for Firebase's FirebaseInstanceIdService (com.google.firebase.iid), which no registry
 * serves as this app uses it. Holds only the members this app calls.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

	/**
	 * Called when the instance id token is generated or updated.
	 */
	public void onTokenRefresh() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
