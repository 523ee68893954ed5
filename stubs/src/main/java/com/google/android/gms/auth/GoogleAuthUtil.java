/*
 * Stand-in for Google sign-in's GoogleAuthUtil (com.google.android.gms.auth), which no registry
 * serves. Holds only the members this app calls; tokens are issued and remembered in memory, no
 * account server is asked.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class GoogleAuthUtil {
	public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

	private static final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());

	private GoogleAuthUtil() {
	}

	/**
	 * Issues a new token for the account and scope, made of both and a random part.
	 */
	public static String getTokenWithNotification(Context context, Account account, String scope, Bundle extras)
			throws IOException, GoogleAuthException {
		String token = Base64.encodeToString((account.name + ":" + scope + ":" + UUID.randomUUID()).getBytes(StandardCharsets.UTF_8),
				Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
		tokens.add(token);
		return token;
	}

	/**
	 * Forgets an issued token.
	 */
	public static void clearToken(Context context, String token) throws GoogleAuthException, IOException {
		tokens.remove(token);
	}
}
