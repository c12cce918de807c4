/*
 * Plays an audio track, either the bundled default or one the user picks, while the volume
 * animator sweeps the sound between the left and right channels. Picking a track goes through the
 * host activity: the chooser is started with request code 1, and the result comes back through
 * onNewSoundSelected. play, pause and stop keep four things in step: the player, a seek bar
 * refreshed once per second, the ViewSwitcher for the controls and the volume animator. The player
 * is created in onCreateView and released in onDestroy.
 */
package com.ixritec.surroundsound3dsimulator;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.ixritec.surroundsound3dsimulator.SceneControllerActivity.FragmentScene;

import java.io.IOException;

public class FragmentGameScene extends FragmentScene implements OnClickListener
{
	public MediaPlayer mPlayer;
	public Uri defaultAudioFile = Uri.parse("android.resource://com.ixritec.surroundsound3dsimulator/" + R.raw.default_track);
	public View mButtonChooseTrack;
	public SeekBar mSeeker;
	public View mPlay, mPause, mStop;
	public ViewSwitcher mControlSwitch;

	public float volume;
	public boolean isAudioSelected;
	/**
	 * Drives setVolume by property name from 1 to 0 over 100 ms, reversing forever, so the sound
	 * pans from full right to full left and back every 200 ms.
	 */
	public ObjectAnimator volAnim = ObjectAnimator.ofFloat(this, "volume", 1, 0);

	public FragmentGameScene()
	{
		volAnim.setRepeatCount(ValueAnimator.INFINITE);
		volAnim.setRepeatMode(ValueAnimator.REVERSE);
		volAnim.setDuration(100);
		volAnim.setInterpolator(new LinearInterpolator());
	}

	public void setVolume(float vol)
	{
		volume = vol;
		// Right channel gets vol and left the complement, e.g. vol 0.25 gives left 0.75, right
		// 0.25; the value is stored even when no player exists yet.
		float left = 1 - volume;
		if (mPlayer != null)
			mPlayer.setVolume(left, volume);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		RelativeLayout ls = (RelativeLayout) inflater.inflate(R.layout.layout_game_scene, container, false);


		mButtonChooseTrack = ls.findViewById(R.id.but_choose);
		mButtonChooseTrack.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Stays disabled until the activity's onActivityResult re-enables it, so the
				// chooser cannot be opened twice at once.
				mButtonChooseTrack.setEnabled(false);

				Intent intent_upload = new Intent();
				intent_upload.setType("audio/*");
				intent_upload.setAction(Intent.ACTION_GET_CONTENT);
				// Request code 1 is the one SceneControllerActivity.onActivityResult checks before
				// passing the chosen URI on.
				mActivity.startActivityForResult(intent_upload, 1);
			}
		});
		mSeeker = (SeekBar) ls.findViewById(R.id.seekBar);
		// Progress is a percentage of the track duration.
		mSeeker.setMax(100);
		mSeeker.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
		{

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// Only user drags seek, because the periodic setProgress reports fromUser false;
				// e.g. progress 25 on a 200000 ms track seeks to 50000 ms.
				if (fromUser && mPlayer != null)
				{
					float duration = mPlayer.getDuration();
					int pos = Math.round(progress * duration / 100);
					mPlayer.seekTo(pos);
				}
			}
		});


		mPlay = ls.findViewById(R.id.but_play);
		mPause = ls.findViewById(R.id.but_pause);
		mStop = ls.findViewById(R.id.but_stop);

		mPlay.setOnClickListener(this);
		mPause.setOnClickListener(this);
		mStop.setOnClickListener(this);

		mControlSwitch = (ViewSwitcher) ls.findViewById(R.id.control_switcher);

		// Relies on mActivity, which onAttach sets before the view is created.
		initMediaPlayer();

		return ls;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (mPlayer != null)
		{
			mPlayer.release();
			mPlayer = null;
		}
	}

	@Override
	public void onSceneHide(boolean isActivityLifeCycle)
	{
		// Hiding the scene, including when the activity pauses, also stops the seek updates and
		// the panning animation.
		if (mPlayer != null)
			pause();
	}

	public void initMediaPlayer()
	{
		// MediaPlayer.create returns an already prepared player, so play can start it without a
		// prepare call.
		mPlayer = MediaPlayer.create(mActivity, defaultAudioFile);
		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mPlayer.setOnCompletionListener(new OnCompletionListener()
		{

			@Override
			public void onCompletion(MediaPlayer mp)
			{
				// At the end of the track, playback rewinds and the controls return to their
				// stopped state.
				stop();
			}
		});
	}

	public void onNewSoundSelected(Uri audioUri)
	{

		try
		{
			// reset returns the player to its idle state, which setDataSource requires; prepare
			// then blocks until the source is ready.
			mPlayer.reset();
			mPlayer.setDataSource(mActivity, audioUri);
			mPlayer.prepare();
			isAudioSelected = true;
		}
		catch (IOException e)
		{
			isAudioSelected = false;
			mPlay.setEnabled(false);
			mStop.setEnabled(false);

			String err = getString(R.string.notausio);
			Toast.makeText(mActivity, err, Toast.LENGTH_SHORT).show();
		}

		if (mPlayer != null && isAudioSelected)
		{
			mPlay.setEnabled(true);
			mStop.setEnabled(true);
		}
	}

	public Handler mSeekHandler = new Handler();
	/**
	 * Reschedules itself only while playing, so the loop ends once playback pauses; e.g. 30000 of
	 * 120000 ms sets progress 25.
	 */
	public Runnable mSeekTask = new Runnable()
	{

		@Override
		public void run()
		{
			if (mPlayer.isPlaying())
			{
				float cPos = mPlayer.getCurrentPosition();
				float duration = mPlayer.getDuration();
				float pos = (cPos / duration) * 100;
				int seekProgress = Math.round(pos);
				mSeeker.setProgress(seekProgress);
				mSeekHandler.postDelayed(this, 1000);
			}
		}
	};


	public void play()
	{
		mSeekHandler.postDelayed(mSeekTask, 1000);
		// Child 1 of the switcher is shown during playback and child 0 otherwise.
		mControlSwitch.setDisplayedChild(1);
		mPlayer.start();
		volAnim.start();
	}

	public void pause()
	{
		volAnim.cancel();
		mSeekHandler.removeCallbacks(mSeekTask);
		mControlSwitch.setDisplayedChild(0);
		mPlayer.pause();
	}

	public void stop()
	{
		// Stopping is a pause plus a rewind to the start and a reset of the seek bar.
		pause();
		mPlayer.seekTo(0);
		mSeeker.setProgress(0);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.but_play:
				play();
				break;
			case R.id.but_pause:
				pause();
				break;
			case R.id.but_stop:
				stop();
				break;
		}
	}
}
