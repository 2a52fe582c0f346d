/*
 * Pressing the dialog button this listens to clears showingTrackInfo, just as the cancel listener
 * does for a cancelled dialog.
 */
package com.mivorio.dev341420.app466740;

import android.content.DialogInterface;

final class Podcast12035OkListener implements DialogInterface.OnClickListener {
	final Podcast12035 podcast;
	
	Podcast12035OkListener(Podcast12035 podcast12035) {
		
		super();
		podcast = podcast12035;
	}
	
	@Override
	public final void onClick(android.content.DialogInterface dialogInterface, int which) {
		podcast.showingTrackInfo = false;
		return;
	}
}
