/*
 * The OK button of the track info dialog clears showingTrackInfo whatever button index is passed,
 * and leaves dismissal to the dialog.
 */
package com.mivorio.dev341420.app466740;

import android.content.DialogInterface;

final class Podcast12036TrackInfoOkListener implements DialogInterface.OnClickListener {
	final Podcast12036 podcast;
	
	Podcast12036TrackInfoOkListener(Podcast12036 podcast12036) {
		
		super();
		podcast = podcast12036;
	}
	
	@Override
	public final void onClick(android.content.DialogInterface dialogInterface, int which) {
		podcast.showingTrackInfo = false;
		return;
	}
}
