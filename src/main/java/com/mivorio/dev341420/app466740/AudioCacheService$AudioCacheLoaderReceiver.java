/*
 * Applies the loader service's result broadcasts to the AudioCacheService that created it, ending
 * the load tracked by its loadingFile field. Each of the three actions is accepted only when the
 * broadcast's filename matches loadingFile, so results for any other request are dropped. On
 * success the loaded map replaces the service's cache. On every accepted outcome the service
 * rebroadcasts the result and clears its loading state.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver
{
    final AudioCacheService service;

    public AudioCacheService$AudioCacheLoaderReceiver(final AudioCacheService audioCacheService)
    {
        service = audioCacheService;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.mivorio.dev341420.app466740.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FILENAME");
            // A null filename, or one that differs from the pending load, marks the broadcast as
            // stale; returning here leaves loading and loadingFile untouched.
            if ((filename == null) || (!filename.equals(this.service.loadingFile))) {
                return;
            }
            // loadedFile is set before the swap so a later requestLoad compares against this file;
            // the parcelled AudioCacheMap fully replaces the previous map.
            this.service.loadedFile = filename;
            this.service.cache = ((AudioCacheMap)intent.getParcelableExtra("com.mivorio.dev341420.app466740.extra.AUDIO_CACHE"));
            // If the file just loaded was also queued, the queue is cleared so the saver receiver
            // does not load it a second time.
            if (filename.equals(this.service.queuedFile)) {
                this.service.queuedFile = "";
            }
            // The listener attached in onCreate belonged to the discarded map, so the replacement
            // gets its own listener here.
            this.service.cache.setListener(new ReceiverCacheListener(this));
            this.service.broadcastLoaded(filename);
            this.service.loading = false;
            // Resetting loadingFile lets loadCache accept this same filename again.
            this.service.loadingFile = "";
        }

        if ("com.mivorio.dev341420.app466740.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FILENAME");
            if ((filename == null) || (!filename.equals(this.service.loadingFile))) {
                return;
            }
            this.service.broadcastCancelled(filename);
            this.service.loading = false;
            this.service.loadingFile = "";
        }

        if ("com.mivorio.dev341420.app466740.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FILENAME");
            if ((filename == null) || (!filename.equals(this.service.loadingFile))) {
                return;
            }
            this.service.broadcastError();
            this.service.loading = false;
            this.service.loadingFile = "";
        }
    }
}
