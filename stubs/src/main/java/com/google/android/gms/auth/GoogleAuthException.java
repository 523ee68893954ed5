/*
 * Stand-in for Google sign-in's GoogleAuthException (com.google.android.gms.auth), which no
 * registry serves. Holds only what this app uses.
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
}
