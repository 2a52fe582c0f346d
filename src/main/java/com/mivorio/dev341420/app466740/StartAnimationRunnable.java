package com.mivorio.dev341420.app466740;

import android.view.View;
import android.view.animation.Animation;

/** Starts an animation on a view when run. */
final class StartAnimationRunnable implements Runnable {

	private final View view;
	private final Animation animation;

	StartAnimationRunnable(View view, Animation animation) {
		this.view = view;
		this.animation = animation;
	}

	@Override
	public void run() {
		view.startAnimation(animation);
	}
}
