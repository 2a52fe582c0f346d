/*
 * Reports the file downloader's progress for the episode screen's current track. Each handled
 * broadcast is matched against the current URI through FROM_URI, so downloads of other items are
 * ignored. A progress event writes a byte-count status text and, when the total size is known,
 * fills the download bar; cancel and error events hide the bar and show the outcome. Every
 * matching event ends by refreshing the options menu so download, cancel and delete reflect the
 * new state.
 */
package com.mivorio.dev341420.app466740;

import android.view.View;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ProgressBar;

public class Podcast12019_Episode$FileDownloaderReceiver extends BroadcastReceiver {

	public Podcast12019_Episode$FileDownloaderReceiver(Podcast12019_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev341420.app466740.FileDownloader.broadcast.PROGRESS".equals(action)) {
			// The extra is compared with the screen's current URI; an empty value never counts as
			// a match.
			String from_uri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
			if ((from_uri != null) && (from_uri.length() > 0) &&
					(from_uri.equals(this.episode.getCurrentUri())))
			{
				long current = intent.getLongExtra("com.mivorio.dev341420.app466740.extra.PROGRESS_BYTES", 0L);
				long max = intent.getLongExtra("com.mivorio.dev341420.app466740.extra.TOTAL_BYTES", 0L);
				// A total of 0 means the size is unknown, since the extra defaults to 0; then only
				// the downloaded amount is shown and the bar is left as it was.
				if (max > 0L) {
					this.episode.showStatusText(TimeFormatter.formatProgress(context, current, max, context.getString(R.string.downloading_x_of_y_bytesize)));
					// Both values go through the same toKilobytes, so the bar's max and progress
					// share one scale in the int the bar takes.
					int curValue = TimeFormatter.toKilobytes(current);
					// The bar is looked up on first use and kept in the screen's field for later
					// events.
					int maxValue = TimeFormatter.toKilobytes(max);
					if (this.episode.downloadProgress == null) {
						this.episode.downloadProgress = ((ProgressBar) this.episode.findViewById(R.id.download_progress));
					}
					if (this.episode.downloadProgress != null) {
						this.episode.downloadProgress.setMax(maxValue);
						this.episode.downloadProgress.setProgress(curValue);
						// 0 is View.VISIBLE and 8 is View.GONE: at 512 of 1024 the bar shows, and
						// once progress reaches max it hides.
						this.episode.downloadProgress.setVisibility(curValue < maxValue ? 0 : 8);
					}
				} else {
					this.episode.showStatusText(TimeFormatter.formatBytes(context, current, context.getString(R.string.downloading_x_bytesize)));
				}
				this.episode.updateMenuItems();
			}
		} else if ("com.mivorio.dev341420.app466740.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String from_uri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
			if ((from_uri != null) && (from_uri.length() > 0) &&  (from_uri.equals(this.episode.getCurrentUri()))) {
				this.episode.showStatus(CacheStatus.CANCELLED);
				// The field may still be null if no progress event came first, so it is looked up
				// before hiding.
				if (this.episode.downloadProgress == null) {
					this.episode.downloadProgress = ((ProgressBar) this.episode.findViewById(R.id.download_progress));
				}
				if (this.episode.downloadProgress != null) {
					this.episode.downloadProgress.setVisibility(View.GONE);
				}
				this.episode.updateMenuItems();
			}
		} else if ("com.mivorio.dev341420.app466740.FileDownloader.broadcast.ERROR".equals(action)) {
			String from_uri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
			if ((from_uri != null) && (from_uri.length() > 0) &&  (from_uri.equals(this.episode.getCurrentUri()))) {
				// A non-empty message goes into the error_message format; a missing or empty one
				// shows the plain ERROR label.
				String error = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.ERROR_MESSAGE");
				if ((error != null) && (error.length() > 0)) {
					this.episode.showStatusText(context.getString(R.string.error_message, error));
				} else
					this.episode.showStatus(CacheStatus.ERROR);
				if (this.episode.downloadProgress == null) {
					this.episode.downloadProgress = ((ProgressBar) this.episode.findViewById(R.id.download_progress));
				}
				if (this.episode.downloadProgress != null) {
					// The bar is hidden after the status text is set, so a failed download leaves
					// no partial bar on screen.
					this.episode.downloadProgress.setVisibility(View.GONE);
				}
				this.episode.updateMenuItems();
			}
		}
	}

	final Podcast12019_Episode episode;
}
