/*
 * Holds one view; only the end callback acts, taking the view out of its ViewGroup, while start
 * and repeat do nothing.
 */
package com.mivorio.dev341420.app466740;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;

/** Removes the animated view from its parent once its animation ends. */
final class RemoveOnEndListener implements Animation.AnimationListener {

	private final View view;

	RemoveOnEndListener(View view) {
		this.view = view;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		ViewParent parent = view.getParent();
		// A null parent fails instanceof, so a view already detached is left alone.
		if (parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(view);
		}
	}
}
