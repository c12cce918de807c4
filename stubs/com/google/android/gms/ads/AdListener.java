// Stand-in for Google's ads: the callbacks AdmobLoader overrides, empty by default.
package com.google.android.gms.ads;

public class AdListener
{
	public void onAdClosed()
	{
	}
}
