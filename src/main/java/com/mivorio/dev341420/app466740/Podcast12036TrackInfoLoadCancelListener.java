package com.mivorio.dev341420.app466740;

import android.content.DialogInterface;

final class Podcast12036TrackInfoLoadCancelListener implements DialogInterface.OnCancelListener {
	final Podcast12036 podcast;
	
	Podcast12036TrackInfoLoadCancelListener(Podcast12036 podcast12036) {
		
		super();
		podcast = podcast12036;
	}
	
	@Override
	public final void onCancel(android.content.DialogInterface dialogInterface) {
		// Cancelling the progress dialog stops the running info task, forgets the pending item
		// and the task, and removes dialog 3.
		if (podcast.trackInfoTask != null) {
			podcast.trackInfoTask.cancel(true);
			podcast.trackInfoItem = null;
			podcast.trackInfoTask = null;
			podcast.removeDialog(3);
		}
		return;
	}
}
