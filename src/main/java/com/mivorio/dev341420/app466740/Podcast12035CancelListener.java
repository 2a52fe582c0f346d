/*
 * Cancelling the dialog this listens to clears the podcast's showingTrackInfo flag, so the info no
 * longer counts as showing.
 */
package com.mivorio.dev341420.app466740;

import android.content.DialogInterface;

final class Podcast12035CancelListener implements DialogInterface.OnCancelListener {
	final Podcast12035 podcast;
	
	Podcast12035CancelListener(Podcast12035 podcast12035) {
		
		super();
		podcast = podcast12035;
	}
	
	@Override
	public final void onCancel(android.content.DialogInterface dialogInterface) {
		podcast.showingTrackInfo = false;
		return;
	}
}
