/*
 * Stand-in for Google Play services' ConnectionResult (Play services are a host, not served).
 */
package com.google.android.gms.common;

/**
 * Only SUCCESS and SERVICE_MISSING exist here.
 */
public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
