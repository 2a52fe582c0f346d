/*
 * Turns file downloader broadcasts into progress text, a kilobyte-scaled progress bar and download
 * menu updates for the episode currently shown. Each handled action first matches FROM_URI against
 * the episode's current file, so downloads of other episodes leave the screen unchanged. Cancel
 * and error hide the progress bar and replace the status text. Progress also refreshes the
 * download menu, which keeps the cancel item in step.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast12020_Episode$FileDownloaderReceiver extends BroadcastReceiver {
    final Podcast12020_Episode episode;

    public Podcast12020_Episode$FileDownloaderReceiver(Podcast12020_Episode episode) {
        this.episode = episode;
    }

	@Override
	public void onReceive(final Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev341420.app466740.FileDownloader.broadcast.PROGRESS".equals(action)) {
			final String from = 
				intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
			if (from != null && from.length() > 0 && from.equals(episode.getCurrentFile())) {
				// Both byte counts default to 0 when the extras are missing.
				long progress = intent.getLongExtra("com.mivorio.dev341420.app466740.extra.PROGRESS_BYTES",
						0);
				long total = intent.getLongExtra("com.mivorio.dev341420.app466740.extra.TOTAL_BYTES", 0);
				// When the total is unknown (0 or missing), only the downloaded byte count is
				// shown and the progress bar is left untouched.
				if (total > 0) {
					episode.setStatusText(TimeFormatter.formatProgress(
							context, progress, total,
							context.getString(R.string.downloading_x_of_y_bytesize)));
					// The counts are longs, but ProgressBar takes ints, so both are scaled with
					// toKilobytes before use.
					int downloadProgress = TimeFormatter.toKilobytes(progress);
					int downloadMax = TimeFormatter.toKilobytes(total);
					if (episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
					}
					if (episode.downloadProgress != null) {
						episode.downloadProgress.setMax(downloadMax);
						episode.downloadProgress.setProgress(downloadProgress);
						// The bar hides itself once progress reaches max. For example, 2048 of
						// 2048 KB gives GONE, and 1024 of 2048 KB gives VISIBLE.
						episode.downloadProgress.setVisibility(downloadProgress < downloadMax ?
								View.VISIBLE : View.GONE);
					}
				} else {
					episode.setStatusText(TimeFormatter.formatBytes(
							context, progress, context.getString(R.string.downloading_x_bytesize)));			
				}
				// The menu is refreshed on every progress tick so the cancel item appears as soon
				// as the cache reports DOWNLOADING.
				episode.updateDownloadMenu();
			}
		} else if ("com.mivorio.dev341420.app466740.FileDownloader.broadcast.CANCELLED".equals(action)) {
			final String from = 
				intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
			if (from != null && from.length() > 0 && from.equals(episode.getCurrentFile())) {
				episode.showStatus(CacheStatus.CANCELLED);
				if (episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
				}
				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}
				episode.updateDownloadMenu();
			}
		} else if ("com.mivorio.dev341420.app466740.FileDownloader.broadcast.ERROR".equals(action)) {
			final String from = 
				intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
			if (from != null && from.length() > 0 && from.equals(episode.getCurrentFile())) {
				// A non-empty message is shown through the error_message format string. Otherwise
				// the generic ERROR label is used.
				String error_message = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.ERROR_MESSAGE");
				if (error_message != null && error_message.length() > 0) {
					episode.setStatusText(context.getString(R.string.error_message, error_message));
				} else {
					episode.showStatus(CacheStatus.ERROR);
				}
				if (episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
				}
				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}
				episode.updateDownloadMenu();
			}
		}
	}
}
