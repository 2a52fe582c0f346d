/*
 * Each run toggles the time text between visible and invisible, using the resumePending flag as
 * the toggle. Without a text view, the flag is left unchanged.
 */
package com.mivorio.dev341420.app466740;

import android.view.View;

final class Podcast12036BlinkTask implements Runnable {
	final Podcast12036 podcast;
	
	Podcast12036BlinkTask(Podcast12036 podcast12036) {
		
		super();
		podcast = podcast12036;
	}
	
	@Override
	public final void run() {
		if (podcast.currentTimeText != null) {
			if (podcast.resumePending) podcast.currentTimeText.setVisibility(View.VISIBLE);
			else podcast.currentTimeText.setVisibility(View.INVISIBLE);
			podcast.resumePending = !podcast.resumePending;
		}
		return;
	}
}
