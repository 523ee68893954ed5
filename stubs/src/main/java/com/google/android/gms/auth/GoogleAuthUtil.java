/*
 * Stand-in for Google sign-in's GoogleAuthUtil (com.google.android.gms.auth), which no registry
 * serves. Holds only the members this app calls; tokens are made here, no account server is asked.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class GoogleAuthUtil {
	public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

	private GoogleAuthUtil() {
	}

	/**
	 * Issues a new token for the account and scope, made of both and a random part.
	 */
	public static String getTokenWithNotification(Context context, Account account, String scope, Bundle extras)
			throws IOException, GoogleAuthException {
		return Base64.encodeToString((account.name + ":" + scope + ":" + UUID.randomUUID()).getBytes(StandardCharsets.UTF_8),
				Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
	}

	/**
	 * No token is kept here, so there is nothing to forget.
	 */
	public static void clearToken(Context context, String token) throws GoogleAuthException, IOException {
	}
}
