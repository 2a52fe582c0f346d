/*
 * Keeps the AudioCacheService's per-file status in step with the download service's progress
 * broadcasts and relays them as AudioCache broadcasts. Each action reads the source URI and does
 * nothing unless that URI is already a key in the service's cache. download() ensures this by
 * marking the URI QUEUED before starting the downloader. The downloading and downloaded actions
 * update the status and rebroadcast with the target path. Cancelled only updates the status, and
 * error updates it and broadcasts with or without the downloader's message.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver
{
    final AudioCacheService service;

    public AudioCacheService$FileDownloaderReceiver(final AudioCacheService audioCacheService)
    {
        service = audioCacheService;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.mivorio.dev341420.app466740.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            String fileUri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
            // Unknown URIs are dropped, so progress for a URI the current map does not hold, for
            // example after another cache file was loaded, changes nothing.
            if ((fileUri == null) || (fileUri.length() <= 0) || (!this.service.cache.hasKey(fileUri))) {
                return;
            }
            String path = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.TO_PATH");
            this.service.cache.putItem(fileUri, CacheStatus.DOWNLOADING);
            this.service.broadcastDownloading(fileUri, path);
        }

        if ("com.mivorio.dev341420.app466740.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            String fileUri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
            if ((fileUri == null) || (fileUri.length() <= 0) || (!this.service.cache.hasKey(fileUri))) {
                return;
            }
            String path = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.TO_PATH");
            // The boolean flag is set true together with the DOWNLOADED status; deleteCached sets
            // it back to false when the file is found missing.
            this.service.cache.putBoolean(fileUri, true);
            this.service.cache.putItem(fileUri, CacheStatus.DOWNLOADED);
            // The autoplay flag defaults to false and is echoed from the original download request
            // into BROADCAST_DOWNLOADED.
            boolean booleanExtra = intent.getBooleanExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", false);
            this.service.broadcastDownloaded(fileUri, path, booleanExtra);
        } else if ("com.mivorio.dev341420.app466740.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String fileUri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
            if ((fileUri == null) || (fileUri.length() <= 0) || (!this.service.cache.hasKey(fileUri))) {
                return;
            }

            // No AudioCache broadcast is sent for a cancelled download; only the stored status
            // changes.
            this.service.cache.putItem(fileUri, CacheStatus.CANCELLED);
        }
        else if ("com.mivorio.dev341420.app466740.FileDownloader.broadcast.ERROR".equals(action)) {
            String fileUri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
            if ((fileUri == null) || (fileUri.length() <= 0) || (!this.service.cache.hasKey(fileUri))) {
                return;
            }
            this.service.cache.putItem(fileUri, CacheStatus.ERROR);
            String errorMessage = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.ERROR_MESSAGE");
            // A non-empty message yields an error broadcast naming the URI; otherwise the generic
            // error carries an empty file extra and no URI.
            if ((errorMessage != null) && (errorMessage.length() > 0))
                this.service.broadcastErrorMessage(fileUri, errorMessage);
            else
                this.service.broadcastError();
        }
    }
}
