/*
 * Turns the audio cache service's broadcasts into screen updates for the list activity that
 * created it. Status changes and a loaded cache refresh the list rows. A finished or already
 * cached download can start playback of the matching track, but only when the broadcast asked for
 * autoplay. Deletions and errors are reported with toasts. The receiver keeps no state of its own:
 * it reads and drives the activity's playlist, audio service and list adapter, all of which may
 * still be null when a broadcast arrives.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast12038$AudioCacheServiceReceiver extends BroadcastReceiver
{
    /**
     * Owning activity whose playlist, services and adapter each branch reads; the receiver is
     * registered in its onStart and unregistered in its onStop.
     */
    final Podcast12038 activity;

    public Podcast12038$AudioCacheServiceReceiver(Podcast12038 activity)
    {
        this.activity = activity;
    }

    /*
     * On receiving a broadcast from the audio cache service update the UI.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        // A cache status change can alter any row's download indicator, so the whole adapter is
        // told to redraw rather than a single row.
        if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.STATUS_CHANGE".equals(action))
        {
            // Notify the list adapter
            BaseAdapter listAdapter = ((BaseAdapter)activity.getListAdapter());

            if (null != listAdapter)
            {
                listAdapter.notifyDataSetChanged();
            }
        }
        else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                "com.mivorio.dev341420.app466740.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
        {
            // The source URI is how the broadcast is matched to a playlist entry; a null or empty
            // URI makes the broadcast a no-op.
            String fromUri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");

            if ((null != fromUri) &&
                (0 < fromUri.length()))
            {
                // Stays -1 when there is no playlist or the URI is not in it, and -1 blocks
                // autoplay below.
                int trackIndex = -1;

                if (null != activity.playlist)
                {
                    trackIndex = activity.playlist.indexOfUri(fromUri);
                }

                // Autoplay needs both a known track and the AUTOPLAY extra; a missing extra reads
                // as false, so plain downloads never start playback.
                if ((-1 != trackIndex) &&
                    intent.getBooleanExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", false))
                {
                    if (null != activity.audioService)
                    {
                        // The service is handed this activity's playlist before the PLAY intent is
                        // sent, so that the TRACK_INDEX extra refers to the list the user is
                        // looking at.
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refreshPlaylist();
                        activity.audioService.setActive(true);
                    }

                    // The PLAY intent is sent even when the service is not bound yet; startService
                    // creates the service if needed, and the bind that follows connects the
                    // activity to it.
                    Intent playIntent = new Intent("com.mivorio.dev341420.app466740.audio.action.PLAY", null, activity,
                        AudioService.class);
                    playIntent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", trackIndex);
                    playIntent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);
                    activity.startService(playIntent);
                    // bindAudioService does nothing when a bind is already done or pending, so
                    // repeated downloads do not stack up bindings.
                    activity.bindAudioService();
                }
            }
        }
        else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.DELETED".equals(action))
        {
            String fromUri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");

            String message = null;
            int trackIndex = -1;

            // The deletion toast is limited to URIs found in the current playlist, so deletions
            // started by other screens stay silent here.
            if ((null != fromUri) &&
                (0 < fromUri.length()) &&
                (null != activity.playlist))
            {
                trackIndex = activity.playlist.indexOfUri(fromUri);

                if (-1 != trackIndex)
                {
                    message = activity.getString(R.string.downloaded_file_deleted);
                }
            }

            if (null != message)
            {
                Toast.makeText(activity,
                        message,
                        Toast.LENGTH_LONG).show();
            }
        }
        else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.LOADED".equals(action))
        {
            String filename = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FILENAME");

            // Only the load of this activity's own cache file triggers the reload; LOADED
            // broadcasts for other file names are ignored.
            if (null != filename &&
                filename.equals("Podcast12038_cache.dat"))
            {
                // A new cache load task is started and the rows are refreshed at once, so they
                // redraw against the cache state that is known now.
                activity.startCacheLoad();

                // Notify the list adapter
                BaseAdapter listAdapter = ((BaseAdapter)activity.getListAdapter());

                if (null != listAdapter)
                {
                    listAdapter.notifyDataSetChanged();
                }
            }
        }
        else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.CANCELLED".equals(action))
        {
        }
        else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.ERROR".equals(action))
        {
            String errorMessage = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.ERROR_MESSAGE");

            // A null or empty error text shows nothing rather than an empty toast.
            if ((null != errorMessage) &&
                (0 < errorMessage.length()))
            {
                Toast.makeText(activity,
                        errorMessage,
                        Toast.LENGTH_LONG).show();
            }
        }
    }
}
