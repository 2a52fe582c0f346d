/*
 * Shows file-downloader progress, cancellation and errors on the episode screen. Each branch first
 * checks that FROM_URI is non-empty and equals the shown track's URI. It then updates the status
 * text and the download progress bar, and finally refreshes the action items so the download,
 * cancel and delete entries match the new state. The bar is found lazily and stored on the
 * episode, so all branches, and the cache receiver, share one reference.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast12039_Episode$FileDownloaderReceiver extends BroadcastReceiver {
	
	final Podcast12039_Episode episode;
	
	public Podcast12039_Episode$FileDownloaderReceiver(Podcast12039_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if ("com.mivorio.dev341420.app466740.FileDownloader.broadcast.PROGRESS".equals(action)) {
      String fromUri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
      if (fromUri != null && fromUri.length() > 0) {
	      if (fromUri.equals(this.episode.getCurrentUri())) {
	        long bytes = intent.getLongExtra("com.mivorio.dev341420.app466740.extra.PROGRESS_BYTES", 0);
	        long totalBytes = intent.getLongExtra("com.mivorio.dev341420.app466740.extra.TOTAL_BYTES", 0);
	        // With a positive total, the text shows "x of y" and the bar is scaled. With a total
	        // of 0 (absent or unknown), only the received count is shown and the bar is left as it
	        // is.
	        if (totalBytes > 0) {
	          this.episode.setStatusText(TimeFormatter.formatProgress(context, bytes,
	          		totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
	          // ProgressBar takes int values, so both long byte counts are converted to kilobytes
	          // before being used as max and progress.
	          int bytesKb = TimeFormatter.toKilobytes(bytes);
	          int totalBytesKb = TimeFormatter.toKilobytes(totalBytes);

		        if (this.episode.downloadProgress == null) {
		        	this.episode.downloadProgress = (ProgressBar) this.episode.findViewById(R.id.download_progress);			
						}
		        if (this.episode.downloadProgress != null) {
		        	this.episode.downloadProgress.setMax(totalBytesKb);
		        	this.episode.downloadProgress.setProgress(bytesKb);
		        	// The bar hides once progress reaches the total. For example, 1024 of 2048 KB
		        	// stays VISIBLE, while 2048 of 2048 KB becomes GONE.
		        	this.episode.downloadProgress.setVisibility(bytesKb < totalBytesKb ? View.VISIBLE : View.GONE);
		        }
	        } else {
	        	this.episode.setStatusText(TimeFormatter.formatBytes(context, bytes, 
	        			context.getString(R.string.downloading_x_bytesize)));
	        }
	        this.episode.updateActionItems();
	      }
      }
    } else if ("com.mivorio.dev341420.app466740.FileDownloader.broadcast.CANCELLED".equals(action)) {
    	String fromUri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
    	if (fromUri != null && fromUri.length() > 0) {
    		if (fromUri.equals(this.episode.getCurrentUri())) {        	
		    	// Cancellation sets the CANCELLED label and also hides the bar, so a half-filled
		    	// bar does not stay on screen.
		    	this.episode.setStatus(CacheStatus.CANCELLED);
		    	if (this.episode.downloadProgress == null) {
		    		this.episode.downloadProgress = (ProgressBar) this.episode.findViewById(R.id.download_progress);			
					}
		    	if (this.episode.downloadProgress != null) {
		    		this.episode.downloadProgress.setVisibility(View.GONE);
		    	}
		      this.episode.updateActionItems();
    		}
    	}
    } else if ("com.mivorio.dev341420.app466740.FileDownloader.broadcast.ERROR".equals(action)) {
    	String fromUri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");    	
    	if (fromUri != null && fromUri.length() > 0) {
	    	if (fromUri.equals(this.episode.getCurrentUri())) {
	    		String message =
						intent.getStringExtra("com.mivorio.dev341420.app466740.extra.ERROR_MESSAGE");
					// A non-empty message is formatted into the error string; otherwise the
					// generic ERROR label is shown.
					if (message != null && message.length() > 0) {
						this.episode.setStatusText(context.getString(R.string.error_message, message));
					} else {
			    	this.episode.setStatus(CacheStatus.ERROR);
					}
					// On error the bar is hidden the same way as on cancel, looking it up first if
					// no branch has found it yet.
					if (this.episode.downloadProgress == null) {
						this.episode.downloadProgress = (ProgressBar) this.episode.findViewById(R.id.download_progress);			
					}
					if (this.episode.downloadProgress != null) {
						this.episode.downloadProgress.setVisibility(View.GONE);
					}
					this.episode.updateActionItems();
	    	}
    	}
    }
  }
}
