/*
 * Shows file download progress, cancellation and errors for the track the episode screen displays.
 * Every handled branch compares the FROM_URI extra with getCurrentUri() and does nothing for other
 * downloads. Progress broadcasts write a byte-count status and drive the shared downloadProgress
 * bar in kilobyte units, while cancel and error hide that bar. Each branch ends with
 * updateCacheMenuItems, which recomputes the download, cancel and delete items.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast12023_Episode$FileDownloaderReceiver extends BroadcastReceiver {
	// Reference to parent activity
	final Podcast12023_Episode episode;
	
	/**
	 * Holds the activity whose package-private downloadProgress field it shares with the cache
	 * receiver.
	 */
	public Podcast12023_Episode$FileDownloaderReceiver(Podcast12023_Episode episode) {
		this.episode = episode;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// File download progress
		if("com.mivorio.dev341420.app466740.FileDownloader.broadcast.PROGRESS".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
			if(fromUri != null && fromUri.length() > 0) {
				if(fromUri.equals(episode.getCurrentUri())) {
					// Missing byte extras read as 0. A total of 0 or less means the size is
					// unknown, and the else branch then shows only the downloaded count.
					long downloaded = intent.getLongExtra("com.mivorio.dev341420.app466740.extra.PROGRESS_BYTES", 0);
					long total = intent.getLongExtra("com.mivorio.dev341420.app466740.extra.TOTAL_BYTES", 0);
					
					if(total > 0) {
						// Update status to display how much has been downloaded
						episode.setStatusText(TimeFormatter.formatProgress(context, downloaded, total,
								context.getString(R.string.downloading_x_of_y_bytesize)));
						
						// Scale the byte counts for the progress bar
						int scaledDownload = TimeFormatter.toKilobytes(downloaded);
						// ProgressBar takes int values while the byte counts are longs, so both
						// counts are scaled with the same toKilobytes call and the ratio between
						// them stays consistent.
						int scaledTotal = TimeFormatter.toKilobytes(total);
						
						if(episode.downloadProgress == null) {
							episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
						}
						
						if(episode.downloadProgress != null) {
							// Update progress bar with scaled values
							episode.downloadProgress.setMax(scaledTotal);
							episode.downloadProgress.setProgress(scaledDownload);
							// The bar hides once the downloaded bytes reach the total bytes.
							episode.downloadProgress.setVisibility(downloaded >= total
									? View.GONE : View.VISIBLE);
						}
						
					} else {
						// Display how much has been downloaded with unknown file size
						episode.setStatusText(TimeFormatter.formatBytes(context, downloaded,
								context.getString(R.string.downloading_x_bytesize)));
					}

					// Runs on every progress broadcast, including those with an unknown size, so
					// the cancel item appears as soon as the cache reports DOWNLOADING.
					episode.updateCacheMenuItems();
				}
			}
		}
		// File download cancelled
		else if("com.mivorio.dev341420.app466740.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
			if(fromUri != null && fromUri.length() > 0) {
				if(fromUri.equals(episode.getCurrentUri())) {
					// Shows the CANCELLED label and hides the bar, looking the bar up first if no
					// earlier broadcast has cached it.
					episode.setStatus(CacheStatus.CANCELLED);
					
					if(episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
					}
					
					if(episode.downloadProgress != null) {
						episode.downloadProgress.setVisibility(View.GONE);
					}
					
					episode.updateCacheMenuItems();
				}
			}
		}
		// Error downloading file
		else if("com.mivorio.dev341420.app466740.FileDownloader.broadcast.ERROR".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
			if(fromUri != null && fromUri.length() > 0) {
				if(fromUri.equals(episode.getCurrentUri())) {
					String errorMessage = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.ERROR_MESSAGE");

					// Uses the same message rule as the cache receiver's ERROR branch: a non-empty
					// ERROR_MESSAGE is formatted into error_message, otherwise the ERROR label
					// appears.
					if(errorMessage != null && errorMessage.length() > 0) {
						episode.setStatusText(context.getString(R.string.error_message, errorMessage));
					} else {
						episode.setStatus(CacheStatus.ERROR);
					}

					if(episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
					}
					
					if(episode.downloadProgress != null) {
						episode.downloadProgress.setVisibility(View.GONE);
					}
					
					episode.updateCacheMenuItems();
				}
			}
		}
	}
}
