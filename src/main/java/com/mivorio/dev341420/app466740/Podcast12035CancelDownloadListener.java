package com.mivorio.dev341420.app466740;

import android.content.DialogInterface;

final class Podcast12035CancelDownloadListener implements DialogInterface.OnCancelListener {
	final Podcast12035 podcast;
	
	Podcast12035CancelDownloadListener(Podcast12035 podcast12035) {
		
		super();
		podcast = podcast12035;
	}
	
	@Override
	public final void onCancel(android.content.DialogInterface dialogInterface) {
		// With no info task this does nothing. Otherwise the task is cancelled, the pending item
		// and the task are cleared and dialog 3 is removed.
		if (podcast.trackInfoTask != null) {
			podcast.trackInfoTask.cancel(true);
			podcast.pendingItem = null;
			podcast.trackInfoTask = null;
			podcast.removeDialog(3);
		}
		return;
	}
}
