package com.mivorio.dev341420.app466740;

import android.content.DialogInterface;

final class ProgressCancelListener2 implements DialogInterface.OnCancelListener
{
	ProgressCancelListener2(Podcast12039 podcast)
	{
		this.podcast = podcast;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		// Acts only while a track-info task exists; cancel(true) may interrupt its thread before the
		// dialogs are closed and dialog 3 is removed.
		if (podcast.pendingLoadTaskRef != null)
		{
			podcast.pendingLoadTaskRef.cancel(true);

			podcast.trackInfoItem = null;
			podcast.pendingLoadTaskRef = null;
			podcast.removeDialog(3);
		}
	}

	final Podcast12039 podcast;
}
