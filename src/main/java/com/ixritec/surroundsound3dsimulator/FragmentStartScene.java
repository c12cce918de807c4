/*
 * Shows the start screen as a scene: it inflates its layout and makes a tap on the start button
 * move the hosting activity on to its next scene.
 */
package com.ixritec.surroundsound3dsimulator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.ixritec.surroundsound3dsimulator.SceneControllerActivity.FragmentScene;

public class FragmentStartScene extends FragmentScene implements OnClickListener
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View ls = inflater.inflate(R.layout.layout_start_scene, container, false);
		// The fragment is the button's only listener, so each tap lands in onClick.
		ls.findViewById(R.id.but_start).setOnClickListener(this);
		return ls;
	}

	@Override
	public void onClick(View v)
	{
		mActivity.showNextScene();
	}
}
