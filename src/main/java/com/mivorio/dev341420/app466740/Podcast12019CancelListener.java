/*
 * Clears showingTrackInfo when the dialog it is attached to is cancelled.
 */
package com.mivorio.dev341420.app466740;

import android.content.DialogInterface;

final class Podcast12019CancelListener implements DialogInterface.OnCancelListener {
	final Podcast12019 podcast;

	Podcast12019CancelListener(Podcast12019 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		podcast.showingTrackInfo = false;		
	}
}
