/*
 * Removes dialog 3 and shows a long toast saying the track info could not be obtained.
 */
package com.mivorio.dev341420.app466740;

import android.widget.Toast;

final class Podcast12035UnableToGetInfoTask implements Runnable {
	final Podcast12035 podcast;
	
	Podcast12035UnableToGetInfoTask(Podcast12035 podcast12035) {
		
		super();
		podcast = podcast12035;
	}
	
	@Override
	public final void run() {
		podcast.removeDialog(3);
		Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		return;
	}
}
