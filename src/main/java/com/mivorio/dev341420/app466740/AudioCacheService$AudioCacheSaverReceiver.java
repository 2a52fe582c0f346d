/*
 * Handles the saver service's result broadcasts for the AudioCacheService. It finishes the save
 * tracked by pendingSaveFile and then starts any load that requestLoad queued behind it. Saved,
 * cancelled and error outcomes all follow the same order: rebroadcast the outcome, clear saving
 * and pendingSaveFile, then hand queuedFile to loadCache and empty the queue. Broadcasts whose
 * filename is null or differs from pendingSaveFile are ignored.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver
{
    final AudioCacheService service;

    public AudioCacheService$AudioCacheSaverReceiver(final AudioCacheService audioCacheService)
    {
        service = audioCacheService;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.mivorio.dev341420.app466740.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FILENAME");
            if ((filename == null) || (!filename.equals(this.service.pendingSaveFile))) {
                return;
            }
            this.service.broadcastSaved(filename);
            this.service.saving = false;
            // pendingSaveFile is reset before the queued load starts, and saveCache will again
            // accept this filename.
            this.service.pendingSaveFile = "";
            // Example: with "a.dat" loaded, requestLoad("b.dat") queued "b.dat" and saved "a.dat";
            // the SAVED broadcast for "a.dat" lands here and starts loading "b.dat", so the old
            // map is written out before the new one replaces it.
            if ((this.service.queuedFile != null) && (this.service.queuedFile.length() > 0)) {
                this.service.loadCache(this.service.queuedFile);
                this.service.queuedFile = "";
            }
        }

        if ("com.mivorio.dev341420.app466740.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FILENAME");
            if ((filename == null) || (!filename.equals(this.service.pendingSaveFile))) {
                return;
            }
            this.service.broadcastCancelled(filename);
            this.service.saving = false;
            this.service.pendingSaveFile = "";
            // A cancelled save still releases the queued load, so the switch to the new file goes
            // ahead even though the old map was not written.
            if ((this.service.queuedFile != null) && (this.service.queuedFile.length() > 0)) {
                this.service.loadCache(this.service.queuedFile);
                this.service.queuedFile = "";
            }
        }

        if ("com.mivorio.dev341420.app466740.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FILENAME");
            if ((filename == null) || (!filename.equals(this.service.pendingSaveFile))) {
                return;
            }
            this.service.broadcastError();
            this.service.saving = false;
            this.service.pendingSaveFile = "";
            // The same happens after a failed save, so the queued file is not left waiting for a
            // save that will not report success.
            if ((this.service.queuedFile != null) && (this.service.queuedFile.length() > 0)) {
                this.service.loadCache(this.service.queuedFile);
                this.service.queuedFile = "";
            }
        }
    }
}
