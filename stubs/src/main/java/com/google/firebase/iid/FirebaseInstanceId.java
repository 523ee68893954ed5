/*
 * Stand-in for Firebase's instance id (com.google.firebase.iid), which no registry serves as this
 * app uses it. Holds only the members this app calls.
 */
package com.google.firebase.iid;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The token is this install's id: generated once and kept in the SharedPreferences file
 * "firebase_iid", under the key "token".
 */
public class FirebaseInstanceId {
	private final Context context;

	private FirebaseInstanceId(Context context) {
		this.context = context;
	}

	public static FirebaseInstanceId getInstance() {
		return new FirebaseInstanceId(currentApplication());
	}

	public String getToken() {
		synchronized (FirebaseInstanceId.class) {
			SharedPreferences prefs = context.getSharedPreferences("firebase_iid", Context.MODE_PRIVATE);
			String token = prefs.getString("token", null);
			if (token == null) {
				token = UUID.randomUUID().toString();
				prefs.edit().putString("token", token).commit();
			}
			return token;
		}
	}

	/**
	 * The running process's Application, which the framework keeps in ActivityThread.
	 */
	private static Application currentApplication() {
		try {
			return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
