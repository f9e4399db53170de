package com.google.android.gms.cast.framework;

/**
 * Stand-in for the Google Cast framework (not served from a registry this project reaches): what makes
 * sessions of another kind.
 */
public abstract class SessionProvider {
}
