/*
 * Reflects file-downloader broadcasts for the episode being shown: progress updates the status
 * text and a kilobyte-scaled progress bar, while cancellation and errors hide the bar and set a
 * status. Each branch first matches the broadcast's source URL against the activity's current file
 * URL and ignores everything else, then refreshes the download menu last so its items follow the
 * new cache state. The activity registers this receiver in onStart and unregisters it in onStop.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast12040_Episode$FileDownloaderReceiver extends BroadcastReceiver
{

    final Podcast12040_Episode episode;

    public Podcast12040_Episode$FileDownloaderReceiver(Podcast12040_Episode episode)
    {
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();
        if("com.mivorio.dev341420.app466740.FileDownloader.broadcast.PROGRESS".equals(action))
        {
            String fileUrl = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
            if((fileUrl != null) && (fileUrl.length() > 0) && fileUrl.equals(episode.getCurrentFileUrl()))
            {
                // Both counters default to 0; a total of 0 or less means the size is unknown, and
                // only the received amount is shown.
                long receivedBytes = intent.getLongExtra("com.mivorio.dev341420.app466740.extra.PROGRESS_BYTES", 0L);
                long totalBytes = intent.getLongExtra("com.mivorio.dev341420.app466740.extra.TOTAL_BYTES", 0L);

                if(totalBytes > 0L)
                {
                    episode.setStatusText(TimeFormatter.formatProgress(context, receivedBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
                    // ProgressBar takes int values, so the long byte counts are converted to whole
                    // kilobytes before reaching the bar.
                    final int receivedIntKb = TimeFormatter.toKilobytes(receivedBytes);
                    final int totalIntKb = TimeFormatter.toKilobytes(totalBytes);

                    if(episode.downloadProgress == null) episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
                    if(episode.downloadProgress != null)
                    {
                        episode.downloadProgress.setMax(totalIntKb);
                        episode.downloadProgress.setProgress(receivedIntKb);
                        // The bar hides once received equals the total: 5120 of 5120 KB gives
                        // GONE, 4096 of 5120 KB stays VISIBLE. While it is visible the play
                        // button's click handler ignores clicks.
                        episode.downloadProgress.setVisibility(receivedIntKb < totalIntKb ? View.VISIBLE : View.GONE);
                    }
                }
                else
                {
                    episode.setStatusText(TimeFormatter.formatBytes(context, receivedBytes, context.getString(R.string.downloading_x_bytesize)));
                }

                episode.updateDownloadMenu();
            }
        }
        else if("com.mivorio.dev341420.app466740.FileDownloader.broadcast.CANCELLED".equals(action))
        {
            String fileUrl = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
            if((fileUrl != null) && (fileUrl.length() > 0) && fileUrl.equals(episode.getCurrentFileUrl()))
            {
                // Cancellation sets the status first, then hides the bar so it does not keep
                // showing the last progress.
                episode.setStatus(CacheStatus.CANCELLED);

                if(episode.downloadProgress == null) episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
                if(episode.downloadProgress != null)
                {
                    episode.downloadProgress.setVisibility(View.GONE);
                }

                episode.updateDownloadMenu();
            }
        }
        else if("com.mivorio.dev341420.app466740.FileDownloader.broadcast.ERROR".equals(action))
        {
            String fileUrl = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
            if((fileUrl != null) && (fileUrl.length() > 0) && fileUrl.equals(episode.getCurrentFileUrl()))
            {
                String message = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.ERROR_MESSAGE");
                // A non-empty message is shown inside the error_message format string; otherwise
                // the generic ERROR label is used.
                if((message != null) && (message.length() > 0))
                {
                    episode.setStatusText(context.getString(R.string.error_message, message));
                }
                else
                {
                    episode.setStatus(CacheStatus.ERROR);
                }

                // The bar is hidden on every matching error, whether or not a message came with
                // it, which also lets play clicks through again.
                if(episode.downloadProgress == null) episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
                if(episode.downloadProgress != null)
                {
                    episode.downloadProgress.setVisibility(View.GONE);
                }

                episode.updateDownloadMenu();
            }
        }
    }
}
