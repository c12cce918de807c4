// Stand-in for Google's ads: a request that carries nothing; nothing is fetched.
package com.google.android.gms.ads;

public class AdRequest
{
	public static class Builder
	{
		public AdRequest build()
		{
			return new AdRequest();
		}
	}
}
