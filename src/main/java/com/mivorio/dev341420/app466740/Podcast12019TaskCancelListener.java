/*
 * Cancelling the progress dialog interrupts a running info load, clears the pending item and task,
 * and removes dialog 3; with no task it does nothing.
 */
package com.mivorio.dev341420.app466740;

import android.content.DialogInterface;

final class Podcast12019TaskCancelListener implements DialogInterface.OnCancelListener {
	final Podcast12019 podcast;

	Podcast12019TaskCancelListener(Podcast12019 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (podcast.infoLoadTask != null) {
			podcast.infoLoadTask.cancel(true);
			podcast.trackInfoItem = null;
			podcast.infoLoadTask = null;
			podcast.removeDialog(3);
		}
	}
}
