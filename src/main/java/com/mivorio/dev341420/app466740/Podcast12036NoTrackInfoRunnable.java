/*
 * Runnable that closes Podcast12036's dialog 3, then reports with a long toast that track info
 * failed.
 */
package com.mivorio.dev341420.app466740;

import android.widget.Toast;

final class Podcast12036NoTrackInfoRunnable implements Runnable {
	/**
	 * Serves as both the dialog owner and the toast context.
	 */
	final Podcast12036 podcast;
	
	Podcast12036NoTrackInfoRunnable(Podcast12036 podcast12036) {
		
		super();
		podcast = podcast12036;
	}
	
	@Override
	public final void run() {
		podcast.removeDialog(3);
		// A duration of 1 is Toast.LENGTH_LONG. Dialog 3 is removed first.
		Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		return;
	}
}
