/*
 * Shows download progress for the current episode from file-downloader broadcasts. Each action is
 * handled only when its FROM_URI matches the episode's current URI. Progress fills the shared
 * downloadProgress bar in kilobyte units and writes a text status. Cancel and error hide the bar,
 * and every handled event ends with updateDownloadMenu.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast12018_Episode$FileDownloaderReceiver extends BroadcastReceiver {
	/**
	 * The screen whose shared downloadProgress bar and status text this receiver drives.
	 */
	final Podcast12018_Episode episode;

	public Podcast12018_Episode$FileDownloaderReceiver(Podcast12018_Episode episode) {
		super();
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.mivorio.dev341420.app466740.FileDownloader.broadcast.PROGRESS".equals(action)) {
			String uri = intent
					.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
			if (uri != null && uri.length() > 0
					&& uri.equals(episode.getCurrentUri())) {
				long progress = intent.getLongExtra(
						"com.mivorio.dev341420.app466740.extra.PROGRESS_BYTES", 0);
				long total = intent.getLongExtra(
						"com.mivorio.dev341420.app466740.extra.TOTAL_BYTES", 0);

				// With a known total, the text reads "x of y" and both byte counts go through
				// toKilobytes to the int-valued bar. An unknown total of 0 shows only the bytes
				// received so far and leaves the bar unchanged.
				if (total > 0) {
					episode.showStatusMessage(TimeFormatter.formatProgress(context,
							progress, total,
							context.getString(R.string.downloading_x_of_y_bytesize)));
					int progressInt = TimeFormatter
							.toKilobytes(progress);
					int max = TimeFormatter.toKilobytes(total);
					if (episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
					}
					if (episode.downloadProgress != null) {
						episode.downloadProgress.setMax(max);
						episode.downloadProgress.setProgress(progressInt);
						// The bar hides itself once progress reaches max. For example, 2048 of
						// 2048 kilobytes gives GONE, while 1024 of 2048 keeps it visible.
						episode.downloadProgress.setVisibility(progressInt < max ? View.VISIBLE : View.GONE);
					}
				} else {
					episode.showStatusMessage(TimeFormatter.formatBytes(context,
							progress, context.getString(R.string.downloading_x_bytesize)));
				}
				episode.updateDownloadMenu();
			}
		} else if ("com.mivorio.dev341420.app466740.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String uri = intent
					.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
			if (uri != null && uri.length() > 0
					&& uri.equals(episode.getCurrentUri())) {
                // After a cancel, the status shows CANCELLED and the bar is hidden, using the same
                // lazy lookup as the progress branch.
                episode.showStatus(CacheStatus.CANCELLED);
				if (episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
				}
				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}

				episode.updateDownloadMenu();
			}
		} else if ("com.mivorio.dev341420.app466740.FileDownloader.broadcast.ERROR".equals(action)) {
			String uri = intent
					.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
			if (uri != null && uri.length() > 0
					&& uri.equals(episode.getCurrentUri())) {
				String error = intent
						.getStringExtra("com.mivorio.dev341420.app466740.extra.ERROR_MESSAGE");

				// A non-empty ERROR_MESSAGE is shown inside error_message; otherwise the generic
				// ERROR label appears. The bar is then hidden.
				if (error != null && error.length() > 0) {
					episode.showStatusMessage(context.getString(
							R.string.error_message, error));
				} else {
                    episode.showStatus(CacheStatus.ERROR);
				}
				if (episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
				}
				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}

				episode.updateDownloadMenu();
			}
		}
	}
}
