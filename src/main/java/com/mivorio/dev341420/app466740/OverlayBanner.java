package com.mivorio.dev341420.app466740;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Base for a banner that is inflated into a ViewStub by show, or added to a container and later
 * slid out by showAnimated.
 */
public abstract class OverlayBanner {

	/**
	 * The slide-out starts 20000 ms after the banner is added and takes 500 ms.
	 */
	private static final int ANIMATION_DELAY = 20000;
	private static final int ANIMATION_DURATION = 500;

	BannerListener listener;
	boolean shown = false;
	private boolean paused = false;

	/**
	 * Returns whether the view was configured. show hides the stub on false, and showAnimated
	 * ignores the result.
	 */
	protected abstract boolean onInflated(Activity activity, View view);

	protected void onDestroy(Activity activity) {
		// Nothing to do
	}

	protected void onPause(Activity activity) {
		// Nothing to do
	}
	
	protected void onResume(Activity activity) {
		// Nothing to do
	}
	
	protected abstract boolean isEnabled();
	protected abstract int getStubId();
	protected abstract int getLayoutId();
	
	/**
	 * Returns true only when the stub exists, the activity is usable, inflation succeeds and
	 * onInflated agrees. Once the stub is found, every failure hides it.
	 */
	public boolean show(Activity activity) {
		boolean success = false;
		
		// Can't display without being enabled and an activity
		if (isEnabled() == false || activity == null) {
			return false;
		}
		
		// Find the ViewStub
		ViewStub adStub = (ViewStub) activity.findViewById(getStubId());
		if (activity == null || adStub == null) {
			return false;
		}

		// Check that the activity is in a working state before attempting to inflate the view
		if (!ActivityUtils.isUsable(activity)) {
			success = false;
		} else {
			// Determine the banner height
			float scale = activity != null ? activity.getResources().getDisplayMetrics().density : 1f;
			// The minimum height is 50 dp rounded to pixels. Density 1.5 gives 75, and density
			// 2.625 gives 131 (131.75 truncated).
			int height = (int) (50 * scale + 0.5f);

			// Inflate the Stub
			adStub.setLayoutResource(getLayoutId());
			// NO_ID keeps the layout root's own id instead of replacing it with a stub-assigned
			// one.
			adStub.setInflatedId(View.NO_ID);
			View view = adStub.inflate();
			if (view != null) {
				// Set the minimum banner height
				if (height > 0) {
					view.setMinimumHeight(height);
				}

				// Allow the type to configure the view
				success = onInflated(activity, view);
			} else {
				success = false;
			}
		}
	
		// If we did not successfully inflate, then hide the stub
		if (success == false) {
			adStub.setVisibility(View.GONE);
		}

		// Return success
		return success;
	}
	
	public boolean showAnimated(Activity activity, ViewGroup group, AnimationDirection direction) {
		// Can't reasonably add without a container
		if (activity == null || group == null) {
			return false;
		}
		
		View view = null;
		LayoutInflater inflater = activity.getLayoutInflater();
		int layoutId = getLayoutId();
		if (isEnabled() && inflater != null) {
			// Inflate the view
			view  = inflater.inflate(layoutId, null);
			if (view != null) {
				// Allow the type to configure the view
				onInflated(activity, view);
			}
		}
		
		if (view != null) {
			// Add the view to the container
			group.addView(view);

			// Create the animation
			Animation bannerAnimation = null;
			Handler handler = null;
			switch (direction) {
				case UP:
					// The slide-out is scheduled only when the activity is resumed. Otherwise, or
					// for other directions, the banner stays. UP moves it up by its own height,
					// DOWN moves it down.
					if (ResumeChecker.isResumed(activity)) {
						handler = new Handler();
						bannerAnimation = new TranslateAnimation(
								Animation.RELATIVE_TO_SELF, 0.0f,
								Animation.RELATIVE_TO_SELF, 0.0f,
								Animation.RELATIVE_TO_SELF, 0.0f,
								Animation.RELATIVE_TO_SELF, -1.0f);
					}
					break;
				case DOWN:
					if (ResumeChecker.isResumed(activity)) {
						handler = new Handler();
						bannerAnimation = new TranslateAnimation(
								Animation.RELATIVE_TO_SELF, 0.0f,
								Animation.RELATIVE_TO_SELF, 0.0f,
								Animation.RELATIVE_TO_SELF, 0.0f,
								Animation.RELATIVE_TO_SELF, 1.0f);
					}
					break;
				default:
				break;
			}

			// Animate the banner away some time after it has been added
			if (bannerAnimation != null) {
				bannerAnimation.setDuration(ANIMATION_DURATION);
				bannerAnimation.setInterpolator(new AccelerateInterpolator(1.0f));
				bannerAnimation.setAnimationListener(new RemoveOnEndListener(view));
				// The Handler was created on the calling thread, so this must run on a thread with
				// a Looper.
				handler.postDelayed(new StartAnimationRunnable(view, bannerAnimation), ANIMATION_DELAY);
			}

			return true;
		}
		
		return false;
	}
}
