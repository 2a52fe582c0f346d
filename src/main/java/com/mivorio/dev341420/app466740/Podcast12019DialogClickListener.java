/*
 * Clears showingTrackInfo when any button of the attached dialog is pressed, whatever its index.
 */
package com.mivorio.dev341420.app466740;

import android.content.DialogInterface;

final class Podcast12019DialogClickListener implements DialogInterface.OnClickListener {
	final Podcast12019 podcast;

	Podcast12019DialogClickListener(Podcast12019 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		podcast.showingTrackInfo = false;
	}
}
