/*
 * Drives SceneControllerActivity under Robolectric to check scene flips and their slide
 * animations, track picking, playback with its left-right pan, the seek bar, lifecycle and key
 * handling, and when ads appear. Each test starts from a fully set-up activity, and its game scene
 * is held in game. No media file is read, so setUp registers a 10-second duration for the playable
 * sources and an IOException for NOT_AUDIO. Time moves only through idle, so the timed checks pin
 * a moment between two idle calls.
 */
package com.ixritec.surroundsound3dsimulator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.widget.TextView;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SceneControllerActivityTest
{
	/**
	 * TRACK plays as picked content, while NOT_AUDIO fails when it is set as a data source.
	 */
	private static final Uri TRACK = Uri.parse("content://media/external/audio/media/7");
	private static final Uri NOT_AUDIO = Uri.parse("content://media/external/file/8");

	private ActivityController<SceneControllerActivity> controller;
	private SceneControllerActivity activity;
	private FragmentGameScene game;

	/**
	 * Registers media info before setup() builds the activity, because the game scene's player
	 * takes the default track as soon as it is built.
	 */
	@Before
	public void setUp()
	{
		// The host's media info for each data source: Robolectric reads no files.
		for (String uri : new String[] {"android.resource://com.ixritec.surroundsound3dsimulator/" + R.raw.default_track, TRACK.toString()})
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new MediaInfo(10000, 0));
		// Setting NOT_AUDIO as the data source throws this IOException, which leads into the
		// not-audio path.
		ShadowMediaPlayer.addException(DataSource.toDataSource(NOT_AUDIO.toString()), new IOException("not audio"));
		controller = Robolectric.buildActivity(SceneControllerActivity.class).setup();
		activity = controller.get();
		game = activity.mSceneGame;
	}

	/**
	 * Advances the main looper clock by ms and runs the posted tasks that fall due in that span,
	 * such as playback updates and delayed ads.
	 */
	private static void idle(long ms)
	{
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	private void toGameScene()
	{
		activity.findViewById(R.id.but_start).performClick();
	}

	private void pressBack()
	{
		// Sends both halves of a back press, down then up, as a real key would.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private String bannerText()
	{
		return ((TextView) activity.findViewById(R.id.down_ad_banner)).getText().toString();
	}

	/** Picks through the choose button, which stays disabled until the result comes. */
	private IntentForResult pickTrack(int resultCode, Uri uri)
	{
		toGameScene();
		game.mButtonChooseTrack.performClick();
		assertFalse(game.mButtonChooseTrack.isEnabled());
		IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		// Hands the result straight to the activity, as if the picker had returned it with uri as
		// its data.
		shadowOf(activity).receiveResult(picker.intent, resultCode, new Intent().setData(uri));
		assertTrue(game.mButtonChooseTrack.isEnabled());
		return picker;
	}

	@Test
	public void start()
	{
		assertNotNull(activity.getSupportActionBar());
		assertEquals(0, activity.mSceneFlipper.getDisplayedChild());
		assertSame(activity.mSceneStart.getView(), activity.mSceneFlipper.getChildAt(0));
		assertSame(game.getView(), activity.mSceneFlipper.getChildAt(1));
		assertEquals(DataSource.toDataSource(game.defaultAudioFile.toString()), shadowOf(game.mPlayer).getDataSource());
		// The default track URI ends in the raw resource id, so parsing that last segment and
		// looking up its entry name shows that it points at default_track.
		int track = Integer.parseInt(game.defaultAudioFile.getLastPathSegment());
		assertEquals("default_track", activity.getResources().getResourceEntryName(track));
	}

	@Test
	public void moveBetweenScenes()
	{
		toGameScene();
		assertEquals(1, activity.mCurrentSceneIndex);
		assertEquals(1, activity.mSceneFlipper.getDisplayedChild());
		Animation in = activity.mSceneFlipper.getInAnimation();
		// Moving forward slides in from the right and out to the left, and the animations are the
		// cached instances from mFlipAnims, hence assertSame.
		assertSame(activity.mFlipAnims.get(R.anim.slide_in_right), in);
		assertSame(activity.mFlipAnims.get(R.anim.slide_out_left), activity.mSceneFlipper.getOutAnimation());
		// Robolectric flips without the slide: run it on the shown scene as the flipper would.
		assertNotNull(ReflectionHelpers.getField(in, "mListener"));
		game.getView().startAnimation(in);
		// One second covers the whole slide, so its end callback has run before the next check.
		idle(1000);
		assertNull("onSceneAppear ran and the listener let go", ReflectionHelpers.getField(in, "mListener"));

		// Going back uses the mirrored pair, and a jump by index to scene 1 keeps slide_in_left
		// instead of switching to the forward pair.
		activity.showPreviousScene();
		assertEquals(0, activity.mSceneFlipper.getDisplayedChild());
		assertSame(activity.mFlipAnims.get(R.anim.slide_in_left), activity.mSceneFlipper.getInAnimation());
		assertSame(activity.mFlipAnims.get(R.anim.slide_out_right), activity.mSceneFlipper.getOutAnimation());
		activity.showSceneByIndex(1);
		assertEquals(1, activity.mCurrentSceneIndex);
		assertSame(activity.mFlipAnims.get(R.anim.slide_in_left), activity.mSceneFlipper.getInAnimation());
	}

	@Test
	public void chooseTrack()
	{
		IntentForResult picker = pickTrack(Activity.RESULT_OK, TRACK);
		assertEquals(1, picker.requestCode);
		assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
		assertEquals("audio/*", picker.intent.getType());
		assertTrue(game.isAudioSelected);
		assertEquals(DataSource.toDataSource(TRACK.toString()), shadowOf(game.mPlayer).getDataSource());
		assertTrue(game.mPlay.isEnabled() && game.mStop.isEnabled());
	}

	@Test
	public void pickedFileThatIsNoAudio()
	{
		pickTrack(Activity.RESULT_OK, NOT_AUDIO);
		assertEquals(activity.getString(R.string.notausio), ShadowToast.getTextOfLatestToast());
		assertFalse(game.isAudioSelected);
		assertFalse(game.mPlay.isEnabled() || game.mStop.isEnabled());
	}

	@Test
	public void cancelledPicker()
	{
		pickTrack(Activity.RESULT_CANCELED, TRACK);
		assertFalse(game.isAudioSelected);
		assertEquals(DataSource.toDataSource(game.defaultAudioFile.toString()), shadowOf(game.mPlayer).getDataSource());
	}

	@Test
	public void playMovesThePan()
	{
		ShadowChoreographer.setPaused(true);
		toGameScene();
		game.mPlay.performClick();
		assertTrue(game.mPlayer.isPlaying());
		assertEquals(1, game.mControlSwitch.getDisplayedChild());
		// Two 30 ms steps must change volume, which shows the pan moves while playing; left gets 1
		// - volume and right gets volume, so 0.25 gives 0.75 left and 0.25 right.
		idle(30);
		float first = game.volume;
		idle(30);
		assertNotEquals(first, game.volume, 0);
		assertEquals(1 - game.volume, shadowOf(game.mPlayer).getLeftVolume(), 1e-6);
		assertEquals(game.volume, shadowOf(game.mPlayer).getRightVolume(), 1e-6);

		// Pause freezes the pan, so volume holds across 50 ms, and the control switch goes back to
		// child 0.
		game.mPause.performClick();
		float held = game.volume;
		idle(50);
		assertEquals(held, game.volume, 0);
		assertFalse(game.mPlayer.isPlaying());
		assertEquals(0, game.mControlSwitch.getDisplayedChild());

		game.mPlay.performClick();
		idle(2000);
		// Stop resets both the player position and the seek bar to 0, and the 200 ms idle gives
		// that reset time to run.
		game.mStop.performClick();
		idle(200);
		assertEquals(0, game.mPlayer.getCurrentPosition());
		assertEquals(0, game.mSeeker.getProgress());
		assertFalse(game.mPlayer.isPlaying());

		// The end of the track stops it the same way.
		game.mPlay.performClick();
		// 10000 ms reaches the end of the 10-second track, and the extra 200 ms lets the same
		// reset as stop take place.
		idle(10000);
		idle(200);
		assertEquals(0, game.mPlayer.getCurrentPosition());
		assertEquals(0, game.mSeeker.getProgress());
		assertEquals(0, game.mControlSwitch.getDisplayedChild());
	}

	@Test
	public void seekBarFollowsAndSeeks()
	{
		toGameScene();
		game.mPlay.performClick();
		// Progress is a percentage of the duration: 3000 of 10000 ms reads 30, and a user move to
		// 40 seeks to 4000 ms.
		idle(3000);
		assertEquals(30, game.mSeeker.getProgress());
		game.mPause.performClick();
		shadowOf(game.mSeeker).getOnSeekBarChangeListener().onProgressChanged(game.mSeeker, 40, true);
		idle(200);
		assertEquals(4000, game.mPlayer.getCurrentPosition());
	}

	@Test
	public void leaveAndComeBack()
	{
		toGameScene();
		game.mPlay.performClick();
		// Pausing the activity halts playback; destroying it sets the player to null, marks
		// isDestroyed and clears the banner text.
		controller.pause();
		assertFalse(game.mPlayer.isPlaying());
		controller.resume();
		controller.pause().stop().destroy();
		assertNull(game.mPlayer);
		assertTrue(activity.isDestroyed);
		assertEquals("", bannerText());
	}

	@Test
	public void backAndMenuKeys()
	{
		// The menu key is consumed. The first back from the game scene returns to scene 0 and
		// stops playback, and the second back finishes the activity.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		toGameScene();
		game.mPlay.performClick();
		pressBack();
		assertEquals(0, activity.mCurrentSceneIndex);
		assertFalse(game.mPlayer.isPlaying());
		pressBack();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void adsShowAfterBack()
	{
		// The banner has loaded by the end of setup. Each back from the game scene shows the
		// interstitial as a toast between 900 and 1100 ms later.
		assertEquals("Ad", bannerText());
		toGameScene();
		pressBack();
		idle(900);
		assertEquals(0, ShadowToast.shownToastCount());
		idle(200);
		assertEquals(1, ShadowToast.shownToastCount());
		toGameScene();
		pressBack();
		idle(1100);
		assertEquals(2, ShadowToast.shownToastCount());

		// A fresh loader with ads on shows its interstitial between 4900 and 5100 ms after
		// loading.
		new AdmobLoader(true).loadAd(activity, R.id.down_ad_banner, true);
		idle(4900);
		assertEquals(2, ShadowToast.shownToastCount());
		idle(200);
		assertEquals(3, ShadowToast.shownToastCount());
	}

	@Test
	public void adsDisabled()
	{
		// The activity's own loader is destroyed first, so only the loader built with false is
		// left to act, and it shows nothing through its whole lifecycle.
		activity.mAdLoader.onDestroy();
		AdmobLoader loader = new AdmobLoader(false).loadAd(activity, R.id.down_ad_banner, true);
		idle(6000);
		loader.showInterstitial();
		loader.onPause();
		loader.onResume();
		loader.onDestroy();
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals("", bannerText());
	}
}
