/*
 * Loads and shows ads for one activity: an interstitial that starts loading its next ad each time
 * one is closed, and a banner view found in the activity's layout. loadAd builds everything, but
 * only when ads are enabled and Google Play services report success; otherwise both fields stay
 * null. The lifecycle and show methods check for null, so in that case they do nothing. The
 * activity forwards its pause, resume and destroy calls to the banner through this object.
 */
package com.ixritec.surroundsound3dsimulator;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class AdmobLoader
{
	public boolean isAdEnabled;

	private InterstitialAd mInterstitial;
	private AdView mAdView;

	public AdmobLoader(boolean adEnable)
	{
		isAdEnabled = adEnable;
	}

	public AdmobLoader loadAd(Context context, int adview_id, boolean showAdOnStart)
	{
		// Both conditions must hold; if either fails, no ad objects are created.
		if (isAdEnabled && GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS)
		{
			mInterstitial = new InterstitialAd(context);
			mInterstitial.setAdUnitId(context.getString(R.string.ad_banner_id_interstitial));

			AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
			final AdRequest adRequest = adRequestBuilder.build();
			mInterstitial.setAdListener(new AdListener()
			{
				@Override
				public void onAdClosed()
				{
					// Reusing the same request, each close starts loading the next interstitial so
					// a later showInterstitial has one ready.
					mInterstitial.loadAd(adRequest);
				}
			});

			mInterstitial.loadAd(adRequest);
			if (showAdOnStart)
			{
				// Polls on the calling thread's looper: first check 5 s after loading starts, then
				// every 2 s until the interstitial is loaded.
				final Handler adShow = new Handler();
				Runnable runAd = new Runnable()
				{
					@Override
					public void run()
					{
						if (!mInterstitial.isLoaded())
						{
							adShow.postDelayed(this, 2000);
						}
						else
						{
							mInterstitial.show();
						}
					}
				};

				adShow.postDelayed(runAd, 5000);
			}

			// The context must be an Activity whose layout holds an AdView with this id, or the
			// cast or lookup fails.
			mAdView = (AdView) ((Activity) context).findViewById(adview_id);
			AdRequest.Builder adRequestBannerBuilder = new AdRequest.Builder();
			mAdView.loadAd(adRequestBannerBuilder.build());
		}

		// Returns this so construction and loading can be chained in one expression.
		return this;
	}



	protected void onDestroy()
	{
		if (mAdView != null)
			mAdView.destroy();
	}

	public void onResume()
	{
		if (mAdView != null)
			mAdView.resume();
	}

	public void onPause()
	{
		if (mAdView != null)
			mAdView.pause();
	}

	/**
	 * Checks only after delayMs; if the interstitial is not loaded by then, nothing is shown and
	 * nothing retries.
	 */
	public void showInterstitialDelayed(int delayMs)
	{
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				showInterstitial();
			}
		}, delayMs);
	}

	public void showInterstitial()
	{
		if (mInterstitial != null && mInterstitial.isLoaded())
		{
			mInterstitial.show();
		}
	}
}
