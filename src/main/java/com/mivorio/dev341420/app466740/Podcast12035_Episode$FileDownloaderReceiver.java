/*
 * Turns file downloader broadcasts for progress, cancellation and errors into updates of the
 * episode's status text, download bar and menu items. Each branch acts only when FROM_URI is
 * non-empty and equals the episode's current URL. Progress text includes the total size when it is
 * known and shows only the downloaded bytes otherwise. The bar is looked up lazily and stored in
 * episode.downloadProgress, the same field the cache receiver hides when a download finishes.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast12035_Episode$FileDownloaderReceiver
        extends
            BroadcastReceiver {
    /**
     * The activity whose status text, download bar and menu items are updated.
     */
    final
    Podcast12035_Episode episode;

    public Podcast12035_Episode$FileDownloaderReceiver(
                final
                Podcast12035_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();

        if ("com.mivorio.dev341420.app466740.FileDownloader.broadcast.PROGRESS".equals(action)) {
            final String fromUri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");

            // The null and length checks keep an empty URI from matching the "" that getCurrentUrl
            // returns when no item is loaded.
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(
                    episode.getCurrentUrl())) {
                long bytesDownloaded = intent.getLongExtra(
                        "com.mivorio.dev341420.app466740.extra.PROGRESS_BYTES", 0);

                long totalBytes = intent.getLongExtra("com.mivorio.dev341420.app466740.extra.TOTAL_BYTES", 0);

                // A total of 0, which is also the default when TOTAL_BYTES is missing, means the
                // size is unknown. In that case only the byte count is shown and the bar is left
                // alone.
                if (totalBytes > 0) {
                    episode.showStatusText(TimeFormatter.
                            formatProgress(context, bytesDownloaded, totalBytes,
                                    context.getString(
                                            R.string.downloading_x_of_y_bytesize)));

                    // Both values go through the same conversion so they share a scale. The bar
                    // hides once the downloaded bytes reach the total.
                    int progress = TimeFormatter.toKilobytes(bytesDownloaded);

                    int maxValue = TimeFormatter.toKilobytes(totalBytes);


                    if (episode.downloadProgress == null) {
                        episode.downloadProgress = (ProgressBar)episode.findViewById(
                                R.id.download_progress);
                    }

                    if (episode.downloadProgress != null) {
                        // The maximum is set before the progress because ProgressBar clamps
                        // progress to its current maximum. A stale, smaller maximum would cut the
                        // new value short.
                        episode.downloadProgress.setMax(maxValue);

                        episode.downloadProgress.setProgress(progress);
                        // For example, 512000 of 1024000 bytes keeps the bar visible. Once the
                        // downloaded bytes reach 1024000, the bar is hidden. The comparison uses
                        // the raw byte counts, not the converted values.
                        episode.downloadProgress.setVisibility(bytesDownloaded <
                                totalBytes ? View.VISIBLE : View.GONE);
                    }

                } else {
                    episode.showStatusText(TimeFormatter.
                            formatBytes(context, bytesDownloaded, context.
                                    getString(R.string.downloading_x_bytesize)));
                }

                // This runs on every progress tick, but updateMenuItems only invalidates the menu
                // when an item's visibility actually changes.
                episode.updateMenuItems();
            }
        } else if ("com.mivorio.dev341420.app466740.FileDownloader.broadcast.CANCELLED".
                equals(action)) {
            final String fromUri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");

            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(
                    episode.getCurrentUrl())) {
                // A cancelled download shows the CANCELLED status and hides the bar, whatever
                // progress it had reached.
                episode.showStatus(CacheStatus.CANCELLED);

                if (episode.downloadProgress == null) {
                    episode.downloadProgress = (ProgressBar)episode.findViewById(
                            R.id.download_progress);
                }

                if (episode.downloadProgress != null) {
                    episode.downloadProgress.setVisibility(View.GONE);
                }

                episode.updateMenuItems();
            }
        } else if ("com.mivorio.dev341420.app466740.FileDownloader.broadcast.ERROR".equals(action)) {
            final String fromUri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");

            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(
                    episode.getCurrentUrl())) {
                final String error = intent.getStringExtra(
                        "com.mivorio.dev341420.app466740.extra.ERROR_MESSAGE");

                // If the error text is empty or missing, the status falls back to the generic
                // ERROR label.
                if (error != null && error.length() > 0) {
                    episode.showStatusText(context.getString(R.string.
                            error_message, error));
                } else {
                    episode.showStatus(CacheStatus.ERROR);
                }


                // The bar is hidden on error just as on cancel, so a failed download does not
                // leave a partly filled bar on screen.
                if (episode.downloadProgress == null) {
                    episode.downloadProgress = (ProgressBar)episode.findViewById(
                            R.id.download_progress);
                }

                if (episode.downloadProgress != null) {
                    episode.downloadProgress.setVisibility(View.GONE);
                }

                // Menu items are recomputed so Download can reappear once the cache service no
                // longer reports the item as queued or downloading.
                episode.updateMenuItems();
            }
        }
    }
}
