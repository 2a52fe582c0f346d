package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Relays file download broadcasts to the episode screen. Only broadcasts whose FROM_URI equals the
 * displayed track's URI are acted on.
 */
public class Podcast12037_Episode$FileDownloaderReceiver extends BroadcastReceiver {
	final Podcast12037_Episode activity;

	public Podcast12037_Episode$FileDownloaderReceiver(Podcast12037_Episode activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev341420.app466740.FileDownloader.broadcast.PROGRESS".equals(action)) {
			String downloadUrl = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
			if (downloadUrl != null &&
				downloadUrl.length() > 0 &&
				downloadUrl.equals(activity.getCurrentUri())) {
				long count = intent.getLongExtra("com.mivorio.dev341420.app466740.extra.PROGRESS_BYTES", 0);
				long max = intent.getLongExtra("com.mivorio.dev341420.app466740.extra.TOTAL_BYTES", 0);

				// A known total shows "x of y" text and the progress bar. ProgressBar takes int
				// values, so both byte counts go through toKilobytes. With an unknown total
				// (0) only the byte count is shown and the bar is left as it was.
				if (max > 0) {
					String progressText = TimeFormatter.formatProgress(context,
						count,  max,
						context.getString(R.string.downloading_x_of_y_bytesize));

					activity.showStatusMessage(progressText);

					// Show progress GUI
					Podcast12037_Episode.showDownloadProgress(activity, TimeFormatter.toKilobytes(count), TimeFormatter.toKilobytes(max));
				} else {
					// Unknown content length; just show number of bytes
					String progressText = TimeFormatter.formatBytes(context,
							count,
							context.getString(R.string.downloading_x_bytesize));

					activity.showStatusMessage(progressText);
				}

				// Update the menu options
				activity.updateDownloadMenuItems();
			}
		} else if ("com.mivorio.dev341420.app466740.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String downloadUrl = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
			if (downloadUrl != null &&
				downloadUrl.length() > 0 &&
				downloadUrl.equals(activity.getCurrentUri())) {

				// Both cancel and error hide the progress bar and refresh the menu items.
				Podcast12037_Episode.showCacheStatus(activity, CacheStatus.CANCELLED);

				// Hide progress GUI
				Podcast12037_Episode.hideDownloadProgress(activity);

				// Update the menu options
				activity.updateDownloadMenuItems();
			}
		} else if ("com.mivorio.dev341420.app466740.FileDownloader.broadcast.ERROR".equals(action)) {
			String downloadUrl = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
			if (downloadUrl != null &&
				downloadUrl.length() > 0 &&
				downloadUrl.equals(activity.getCurrentUri())) {

				String errorMessage = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.ERROR_MESSAGE");
				if (errorMessage != null && errorMessage.length() > 0) {
					activity.showStatusMessage(context.getString(R.string.error_message, errorMessage));
				} else {
					Podcast12037_Episode.showCacheStatus(activity, CacheStatus.ERROR);
				}

				// Hide progress GUI
				Podcast12037_Episode.hideDownloadProgress(activity);

				// Update the menu options
				activity.updateDownloadMenuItems();
			}
		}
	}
}
