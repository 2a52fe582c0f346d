/*
 * Closes the progress dialog with id 3 and shows a long toast saying track info could not be
 * loaded.
 */
package com.mivorio.dev341420.app466740;

import android.widget.Toast;

final class Podcast12019ErrorToastTask implements Runnable {
	final Podcast12019 podcast;

	Podcast12019ErrorToastTask(Podcast12019 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {
		podcast.removeDialog(3);
		Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
