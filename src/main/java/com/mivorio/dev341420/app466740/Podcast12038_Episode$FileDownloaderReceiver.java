/*
 * Shows download progress and outcomes from the file downloader for the track the episode screen
 * displays, and ignores broadcasts for any other URI. Progress notices update the status text and
 * the download bar. Cancel and error notices set the status, hide the bar and refresh the menu
 * items.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast12038_Episode$FileDownloaderReceiver extends BroadcastReceiver {
	final Podcast12038_Episode episode;

	public Podcast12038_Episode$FileDownloaderReceiver(Podcast12038_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev341420.app466740.FileDownloader.broadcast.PROGRESS".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUri())) {
				long bytes = intent.getLongExtra("com.mivorio.dev341420.app466740.extra.PROGRESS_BYTES", 0);
				long total = intent.getLongExtra("com.mivorio.dev341420.app466740.extra.TOTAL_BYTES", 0);
				// With an unknown total (0 or absent) only the byte count is shown, and the bar is
				// left as it was.
				if (total > 0) {
					episode.setStatusText(TimeFormatter.formatProgress(context, bytes, total, context.getString(R.string.downloading_x_of_y_bytesize)));
					// Progress and maximum go through the same kilobyte conversion, so setMax and
					// setProgress get values on one scale.
					int progress = TimeFormatter.toKilobytes(bytes);
					int max = TimeFormatter.toKilobytes(total);
					// The bar is looked up lazily and kept in the activity's field, which
					// clearDownloadProgress also uses.
					if (episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
					}
					if (episode.downloadProgress != null) {
						episode.downloadProgress.setMax(max);
						episode.downloadProgress.setProgress(progress);
						// The bar hides itself once progress reaches max, for example on a final
						// broadcast whose bytes equal the total.
						episode.downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
					}
				} else {
					episode.setStatusText(TimeFormatter.formatBytes(context, bytes, context.getString(R.string.downloading_x_bytesize)));
				}
				// The menu is refreshed on every progress broadcast, so the download and cancel
				// items follow the cache state.
				episode.updateMenuItems();
			}
		} else if ("com.mivorio.dev341420.app466740.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUri())) {
				episode.updateStatus(CacheStatus.CANCELLED);
				Podcast12038_Episode.clearDownloadProgress(episode);
				episode.updateMenuItems();
			}
		} else if ("com.mivorio.dev341420.app466740.FileDownloader.broadcast.ERROR".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUri())) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.ERROR_MESSAGE");
				if (errorMessage != null && errorMessage.length() > 0) {
					episode.setStatusText(context.getString(R.string.error_message, errorMessage));
				} else {
					episode.updateStatus(CacheStatus.ERROR);
				}
				// The bar is hidden whichever way the error was shown.
				Podcast12038_Episode.clearDownloadProgress(episode);
				episode.updateMenuItems();
			}
		}
	}
}
