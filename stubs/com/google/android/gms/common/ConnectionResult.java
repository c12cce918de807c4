// Stand-in for Google Play services: the one result code AdmobLoader checks.
package com.google.android.gms.common;

public class ConnectionResult
{
	public static final int SUCCESS = 0;
}
