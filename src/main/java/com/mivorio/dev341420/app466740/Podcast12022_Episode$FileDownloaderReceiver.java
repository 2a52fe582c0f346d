/*
 * Shows the file downloader's progress, cancellation and errors on the episode screen. Each
 * handled broadcast is applied only when its FROM_URI equals the activity's current URL. Progress
 * updates the status text and the download progress bar, which is looked up lazily on the activity
 * and hidden again on completion, cancellation or error. Each branch ends by refreshing the
 * download menu items through updateMenuVisibility.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast12022_Episode$FileDownloaderReceiver extends BroadcastReceiver {
    final Podcast12022_Episode episode;

	public Podcast12022_Episode$FileDownloaderReceiver(Podcast12022_Episode activity) {
		episode = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev341420.app466740.FileDownloader.broadcast.PROGRESS".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(episode.getCurrentUrl())) {
					long progress = intent.getLongExtra("com.mivorio.dev341420.app466740.extra.PROGRESS_BYTES", 0);
					// A missing or zero TOTAL_BYTES means the size is unknown. In that case only
					// the byte count is shown and the bar is left untouched.
					long total = intent.getLongExtra("com.mivorio.dev341420.app466740.extra.TOTAL_BYTES", 0);
					if (total > 0) {
						episode.setStatusText(TimeFormatter.formatProgress(context, progress, total, context.getString(R.string.downloading_x_of_y_bytesize)));
						// The bar takes int values while the byte counts are longs. Both go
						// through the same helper, so max and progress share one unit.
						int pos = TimeFormatter.toKilobytes(progress);
						int max = TimeFormatter.toKilobytes(total);
						if (episode.downloadProgress == null) episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
						if (episode.downloadProgress != null) 
						{
							// Max is set before progress so that the new progress is not clamped
							// against an older, smaller max. For example, 500 of 1000 bytes keeps
							// the bar visible, and 1000 of 1000 hides it.
							episode.downloadProgress.setMax(max);
							episode.downloadProgress.setProgress(pos);
							// The bar hides once the downloaded bytes reach the total.
							episode.downloadProgress.setVisibility((progress < total) ? View.VISIBLE : View.GONE);
						}
					}
					else {
						// Shown when the total is unknown; the bar's max and visibility stay as
						// they were.
						episode.setStatusText(TimeFormatter.formatBytes(context, progress, context.getString(R.string.downloading_x_bytesize)));
					}
					episode.updateMenuVisibility();
				}
			}
		}
		else if ("com.mivorio.dev341420.app466740.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(episode.getCurrentUrl())) {
					episode.showCacheStatus(CacheStatus.CANCELLED);
					if (episode.downloadProgress == null) episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
					if (episode.downloadProgress != null) episode.downloadProgress.setVisibility(View.GONE);
					episode.updateMenuVisibility();
				}
			}
		}
		else if ("com.mivorio.dev341420.app466740.FileDownloader.broadcast.ERROR".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(episode.getCurrentUrl())) {
					String message = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.ERROR_MESSAGE");
					// A non-empty downloader message is shown in the error_message format.
					// Otherwise the generic ERROR label is used.
					if (message != null && message.length() > 0) {
						episode.setStatusText(context.getString(R.string.error_message, message));
					}
					else {
						episode.showCacheStatus(CacheStatus.ERROR);
					}
					// The bar is hidden on error just as on cancel, so a failed download leaves no
					// progress showing.
					if (episode.downloadProgress == null) episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
					if (episode.downloadProgress != null) episode.downloadProgress.setVisibility(View.GONE);
					episode.updateMenuVisibility();
				}
			}
		}
	}
}
