/*
 * Stand-in for Play Services' connection result codes, which no package registry here serves.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
