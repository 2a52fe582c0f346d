package com.mivorio.dev341420.app466740;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads a cache map that AudioCacheSaver wrote to the app's private files and hands it back to
 * AudioCacheService by broadcast (LOADED with the map, or ERROR). A file that does not exist yet
 * loads as an empty map, so that the service has a file to save to later.
 */
public class AudioCacheLoader extends IntentService
{
    static final String BROADCAST_BASE = "com.mivorio.dev341420.app466740.AudioCacheLoader.broadcast.";
    static final String BROADCAST_LOADED = BROADCAST_BASE + "LOADED";
    static final String BROADCAST_ERROR = BROADCAST_BASE + "ERROR";

    public AudioCacheLoader()
    {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent == null) return;
        String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
        if (filename == null || filename.length() == 0) return;

        AudioCacheMap map;
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(filename)));
            try {
                map = AudioCacheMap.readFrom(in);
            } finally {
                in.close();
            }
        } catch (FileNotFoundException e) {
            map = new AudioCacheMap();
        } catch (IOException e) {
            broadcast(BROADCAST_ERROR, filename, null);
            return;
        }
        broadcast(BROADCAST_LOADED, filename, map);
    }

    private void broadcast(String action, String filename, AudioCacheMap map)
    {
        Intent intent = new Intent(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(AudioCacheService.EXTRA_FILENAME, filename);
        if (map != null) intent.putExtra(AudioCacheService.EXTRA_AUDIO_CACHE, map);
        sendBroadcast(intent);
    }
}
