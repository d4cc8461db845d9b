// Stand-in for Play Services' connection result codes.
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
}
