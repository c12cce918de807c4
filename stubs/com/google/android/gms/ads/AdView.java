// Stand-in for Google's ads: a banner that shows the word "Ad" as its placeholder once loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView
{
	public AdView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void loadAd(AdRequest request)
	{
		setText("Ad");
	}

	public void destroy()
	{
		setText(null);
	}

	public void pause()
	{
	}

	public void resume()
	{
	}
}
