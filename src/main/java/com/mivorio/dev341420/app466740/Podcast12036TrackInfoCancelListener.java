/*
 * Cancelling the track info dialog, for example with Back, clears showingTrackInfo just as its OK
 * button does.
 */
package com.mivorio.dev341420.app466740;

import android.content.DialogInterface;

final class Podcast12036TrackInfoCancelListener implements DialogInterface.OnCancelListener {
	final Podcast12036 podcast;
	
	Podcast12036TrackInfoCancelListener(Podcast12036 podcast12036) {
		
		super();
		podcast = podcast12036;
	}
	
	@Override
	public final void onCancel(android.content.DialogInterface dialogInterface) {
		podcast.showingTrackInfo = false;
		return;
	}
}
