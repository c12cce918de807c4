// Stand-in for Google's ads: loadAd makes a placeholder ad loaded at once (nothing is fetched);
// show() shows it as a Toast, unloads it and tells the listener that it closed.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.Toast;

public class InterstitialAd
{
	private final Context mContext;
	private AdListener mListener = new AdListener();
	private boolean mLoaded;

	public InterstitialAd(Context context)
	{
		mContext = context;
	}

	public void setAdUnitId(String adUnitId)
	{
	}

	public void setAdListener(AdListener listener)
	{
		mListener = listener;
	}

	public void loadAd(AdRequest request)
	{
		mLoaded = true;
	}

	public boolean isLoaded()
	{
		return mLoaded;
	}

	public void show()
	{
		Toast.makeText(mContext, "Ad", Toast.LENGTH_SHORT).show();
		mLoaded = false;
		mListener.onAdClosed();
	}
}
