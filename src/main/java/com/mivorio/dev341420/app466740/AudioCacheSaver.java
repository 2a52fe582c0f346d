package com.mivorio.dev341420.app466740;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the cache map it is given to the app's private files and reports SAVED or ERROR by
 * broadcast. The map is written to a temporary file first and renamed over the old one, so a
 * failed write leaves the last good file in place.
 */
public class AudioCacheSaver extends IntentService
{
    static final String BROADCAST_BASE = "com.mivorio.dev341420.app466740.AudioCacheSaver.broadcast.";
    static final String BROADCAST_SAVED = BROADCAST_BASE + "SAVED";
    static final String BROADCAST_ERROR = BROADCAST_BASE + "ERROR";

    public AudioCacheSaver()
    {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent == null) return;
        String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
        if (filename == null || filename.length() == 0) return;
        AudioCacheMap map = (AudioCacheMap) intent.getParcelableExtra(AudioCacheService.EXTRA_AUDIO_CACHE);

        boolean saved = false;
        if (map != null) {
            File file = getFileStreamPath(filename);
            File temp = getFileStreamPath(filename + ".tmp");
            try {
                DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(temp)));
                try {
                    map.writeTo(out);
                } finally {
                    out.close();
                }
                saved = temp.renameTo(file);
            } catch (IOException e) {
                saved = false;
            }
            if (!saved) temp.delete();
        }

        Intent reply = new Intent(saved ? BROADCAST_SAVED : BROADCAST_ERROR);
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtra(AudioCacheService.EXTRA_FILENAME, filename);
        sendBroadcast(reply);
    }
}
