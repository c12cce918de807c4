/*
 * Hosts two fragment scenes, start at index 0 and game at index 1, as children of a ViewFlipper,
 * and slides between them with animations. A transition first attaches the incoming animation to
 * the target scene, so that scene's onSceneAppear runs when the slide ends. It then calls
 * onSceneHide on the current scene, flips, reads the new index back from the flipper and calls
 * onSceneShow on the new scene. Activity pause, resume and destroy are forwarded to the current
 * scene and the ad loader, and back presses are offered to the scene first.
 */
package com.ixritec.surroundsound3dsimulator;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

public class SceneControllerActivity extends ActionBarActivity
{
	public FragmentStartScene mSceneStart;
	public FragmentGameScene mSceneGame;
	/**
	 * The order must match the flipper's child order, because mCurrentSceneIndex is read from the
	 * flipper and used to index this array.
	 */
	public FragmentScene[] mAllScenes;
	public ViewFlipper mSceneFlipper;
	public AdmobLoader mAdLoader;

	public int mCurrentSceneIndex;
	protected SparseArray<Animation> mFlipAnims;
	/**
	 * Negative values so they cannot clash with the non-negative scene indexes that the same
	 * direction parameter also accepts.
	 */
	private static final int FLIP_DIRECTION_NEXT = -1;
	private static final int FLIP_DIRECTION_PREV = -2;
	public boolean isDestroyed;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scene_controller);
		mSceneFlipper = (ViewFlipper) findViewById(R.id.scene_flipper);

		// Ads are enabled, no interstitial is shown at start, and the banner loads into
		// down_ad_banner.
		mAdLoader = new AdmobLoader(true).loadAd(this, R.id.down_ad_banner, false);

		initScenes();


		initSceneFlipAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
	}

	private void initScenes()
	{
		// The fragments come from the inflated layout, so setContentView must run first.
		mSceneStart = (FragmentStartScene) getSupportFragmentManager().findFragmentById(R.id.start_scene);
		mSceneGame = (FragmentGameScene) getSupportFragmentManager().findFragmentById(R.id.game_scene);

		mAllScenes = new FragmentScene[2];
		mAllScenes[0] = mSceneStart;
		mAllScenes[1] = mSceneGame;
	}

	private void initSceneFlipAnimations(int... ids)
	{
		mFlipAnims = new SparseArray<Animation>();

		for (int i = 0; i < ids.length; i++)
		{
			int animId = ids[i];
			Animation anim = AnimationUtils.loadAnimation(this, animId);
			// Keyed by animation resource id, so the flip methods look animations up by the same
			// ids; each Animation instance is reused across transitions.
			mFlipAnims.append(animId, anim);
		}
	}

	public void setSceneFlipInAnim(int id, int direction)
	{
		Animation anim = mFlipAnims.get(id);

		switch (direction)
		{
			case FLIP_DIRECTION_PREV:
				mAllScenes[mCurrentSceneIndex - 1].linkSceneAnimation(anim);
				break;

			case FLIP_DIRECTION_NEXT:
				mAllScenes[mCurrentSceneIndex + 1].linkSceneAnimation(anim);
				break;

			default:
				// A non-sentinel direction is an absolute scene index; the listener always goes to
				// the scene about to be shown.
				mAllScenes[direction].linkSceneAnimation(anim);
				break;
		}

		mSceneFlipper.setInAnimation(anim);
	}

	public void setSceneFlipOutAnim(int id)
	{
		mSceneFlipper.setOutAnimation(mFlipAnims.get(id));
	}

	public void showNextScene()
	{
		setSceneFlipInAnim(R.anim.slide_in_right, FLIP_DIRECTION_NEXT);
		setSceneFlipOutAnim(R.anim.slide_out_left);

		// Hide runs before the flip and show after it, since flipFlipper updates the index in
		// between.
		mAllScenes[mCurrentSceneIndex].onSceneHide(false);
		flipFlipper(FLIP_DIRECTION_NEXT);
		mAllScenes[mCurrentSceneIndex].onSceneShow(false);

	}

	public void showPreviousScene()
	{
		setSceneFlipInAnim(R.anim.slide_in_left, FLIP_DIRECTION_PREV);
		setSceneFlipOutAnim(R.anim.slide_out_right);

		mAllScenes[mCurrentSceneIndex].onSceneHide(false);
		flipFlipper(FLIP_DIRECTION_PREV);
		mAllScenes[mCurrentSceneIndex].onSceneShow(false);
	}

	public void showSceneByIndex(int index)
	{
		// Absolute jumps always use the leftward slide pair.
		setSceneFlipInAnim(R.anim.slide_in_left, index);
		setSceneFlipOutAnim(R.anim.slide_out_right);

		mAllScenes[mCurrentSceneIndex].onSceneHide(false);
		flipFlipper(index);
		mAllScenes[mCurrentSceneIndex].onSceneShow(false);
	}

	private void flipFlipper(int direction)
	{
		switch (direction)
		{
			case FLIP_DIRECTION_NEXT:
				mSceneFlipper.showNext();
				break;

			case FLIP_DIRECTION_PREV:
				mSceneFlipper.showPrevious();
				break;

			default:
				mSceneFlipper.setDisplayedChild(direction);
				break;
		}

		// Read back from the flipper so the index follows whatever child the flipper actually
		// shows.
		mCurrentSceneIndex = mSceneFlipper.getDisplayedChild();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		isDestroyed = true;
		mAdLoader.onDestroy();
	}

	@Override
	public void onPause()
	{
		super.onPause(); // Always call the superclass method first
		mAllScenes[mCurrentSceneIndex].onSceneHide(true);
		mAdLoader.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume(); // Always call the superclass method first
		// No flip animation runs on resume, so onSceneAppear is called directly.
		mAllScenes[mCurrentSceneIndex].onSceneShow(true);
		mAllScenes[mCurrentSceneIndex].onSceneAppear();
		mAdLoader.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Re-enabled for every result, including a cancelled chooser, so the button is never left
		// disabled.
		mSceneGame.mButtonChooseTrack.setEnabled(true);
		if (requestCode == 1 && resultCode == RESULT_OK)
		{
			Uri selectedSongUri = data.getData();
			mSceneGame.onNewSoundSelected(selectedSongUri);
		}
	}

	@Override
	public void onBackPressed()
	{
		// The scene handles back first; if it returns false, scene 0 closes the activity and scene
		// 1 returns to scene 0, and either way an interstitial is tried one second later.
		if (!mAllScenes[mCurrentSceneIndex].onBackPressed())
		{
			switch (mCurrentSceneIndex)
			{
				case 0:
					finish();
					break;
				case 1:
					showPreviousScene();
					break;
			}

			mAdLoader.showInterstitialDelayed(1000);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			// Consumes the menu key so it has no effect.
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}


	public static class FragmentScene extends Fragment
	{
		protected SceneControllerActivity mActivity;

		/**
		 * Needed because the same Animation object is reused by later transitions, possibly for
		 * another scene, which relinks its own listener.
		 */
		private final AnimationListener mInAnimListener = new AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				//WARNING : do not forget to reset animation listener after triggered
				animation.setAnimationListener(null);
				onSceneAppear();
			}
		};

		@Override
		public void onAttach(Activity activity)
		{
			super.onAttach(activity);
			// The host must be a SceneControllerActivity, or this cast fails.
			mActivity = (SceneControllerActivity) activity;
		}

		@Override
		public void onViewCreated(final View v, Bundle state)
		{
			ViewTreeObserver vto = v.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
			{
				@Override
				public void onGlobalLayout()
				{
					// Global layout can fire before the view has a size; once it is non-zero, the
					// listener removes itself so onLayoutInflated runs only once, using the older
					// method name below API 16.
					if (v.getHeight() > 0 && v.getWidth() > 0)
					{
						// layout is ready
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
							v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						else
							v.getViewTreeObserver().removeGlobalOnLayoutListener(this);

						onLayoutInflated();
					}
				}
			});
		}

		@Override
		public void onDetach()
		{
			super.onDetach();
			mActivity = null;
		}

		public void onLayoutInflated()
		{

		}

		public void onSceneShow(boolean isActivityLifeCycle)
		{
		}

		public void onSceneHide(boolean isActivityLifeCycle)
		{
		}

		public void onSceneAppear()
		{
		}

		public void linkSceneAnimation(Animation anim)
		{
			anim.setAnimationListener(mInAnimListener);
		}

		public boolean onBackPressed()
		{
			return false;
		}

		public float getDimen(int dimenId)
		{
			return getResources().getDimension(dimenId);
		}

		public View findViewById(int id)
		{
			// Returns null before the fragment's view exists or after it is destroyed.
			return getView() != null ? getView().findViewById(id) : null;
		}
	}

}
