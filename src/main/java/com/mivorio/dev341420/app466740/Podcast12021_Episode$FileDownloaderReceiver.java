/*
 * Turns file downloader broadcasts into progress shown on the episode activity. Each handled
 * action is ignored unless its FROM_URI equals the activity's current file URL. PROGRESS updates
 * the status text and a progress bar scaled in the units of toKilobytes. CANCELLED and ERROR set
 * the status line and hide that bar. Every handled case ends by refreshing the download menu
 * items.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast12021_Episode$FileDownloaderReceiver extends BroadcastReceiver {
  final Podcast12021_Episode activity;

  public Podcast12021_Episode$FileDownloaderReceiver(Podcast12021_Episode activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if ("com.mivorio.dev341420.app466740.FileDownloader.broadcast.PROGRESS".equals(action)) {
      String fromUri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
      // A missing or empty URI, or the URI of another episode, leaves the screen unchanged.
      if (fromUri != null && fromUri.length() > 0) {
        if (fromUri.equals(activity.getCurrentFileUrl())) {
          final long progressBytes = intent.getLongExtra("com.mivorio.dev341420.app466740.extra.PROGRESS_BYTES", 0);
          final long totalBytes = intent.getLongExtra("com.mivorio.dev341420.app466740.extra.TOTAL_BYTES", 0);
          // With a known total, the status line shows "x of y" and the bar is updated. A total of
          // 0, which is also the default when the extra is missing, shows only the amount so far
          // and leaves the bar as it was.
          if (totalBytes > 0) {
            activity.setStatusMessage(TimeFormatter.formatProgress(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));

            // Both counts go through the same toKilobytes, so the bar's max and progress share one
            // unit in the int range ProgressBar takes.
            final int progressValue = TimeFormatter.toKilobytes(progressBytes);
            final int progressScale = TimeFormatter.toKilobytes(totalBytes);
            // The bar is looked up once and cached on the activity, where the cache receiver hides
            // it when a download finishes.
            if (activity.downloadProgress == null)
              activity.downloadProgress = (ProgressBar)activity.findViewById(R.id.download_progress);
            if (activity.downloadProgress != null) {
              activity.downloadProgress.setMax(progressScale);
              activity.downloadProgress.setProgress(progressValue);
              // The bar hides once progress reaches the total. When the last PROGRESS reports
              // equal byte counts, both convert to the same value and the bar goes GONE.
              activity.downloadProgress.setVisibility(progressValue >= progressScale ? View.GONE : View.VISIBLE);
            }
          }
          else {
            activity.setStatusMessage(TimeFormatter.formatBytes(context, progressBytes, context.getString(R.string.downloading_x_bytesize)));
          }

          activity.updateDownloadMenuItems();
        }
      }
    }
    else if ("com.mivorio.dev341420.app466740.FileDownloader.broadcast.CANCELLED".equals(action)) {
      String fromUri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
      if (fromUri != null && fromUri.length() > 0) {
        if (fromUri.equals(activity.getCurrentFileUrl())) {
          activity.setStatusText(CacheStatus.CANCELLED);

          // Hiding the bar keeps a cancelled download from leaving a partly filled bar on screen.
          if (activity.downloadProgress == null)
            activity.downloadProgress = (ProgressBar)activity.findViewById(R.id.download_progress);
          if (activity.downloadProgress != null) {
            activity.downloadProgress.setVisibility(View.GONE);
          }

          activity.updateDownloadMenuItems();
        }
      }
    }
    else if ("com.mivorio.dev341420.app466740.FileDownloader.broadcast.ERROR".equals(action)) {
      String fromUri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
      if (fromUri != null && fromUri.length() > 0) {
        if (fromUri.equals(activity.getCurrentFileUrl())) {
          // A non-empty ERROR_MESSAGE is shown inside the error_message string. Without one, the
          // generic ERROR label is used.
          String errorMessage = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.ERROR_MESSAGE");
          if (errorMessage != null && errorMessage.length() > 0) {
            activity.setStatusMessage(context.getString(R.string.error_message, errorMessage));
          }
          else {
            activity.setStatusText(CacheStatus.ERROR);
          }

          // The bar is hidden on error, as it is on cancel, so only the status line reports what
          // happened.
          if (activity.downloadProgress == null)
            activity.downloadProgress = (ProgressBar)activity.findViewById(R.id.download_progress);
          if (activity.downloadProgress != null) {
            activity.downloadProgress.setVisibility(View.GONE);
          }

          activity.updateDownloadMenuItems();
        }
      }
    }
  }
}
