/*
 * Reacts to broadcasts from the audio cache service on behalf of the podcast list activity passed
 * to the constructor. The action string selects one branch. Status changes and a reload of this
 * activity's cache file redraw the list. A finished or already-cached download can start that
 * track in AudioService when the intent asks for autoplay. A deletion that affects this playlist,
 * or a non-blank error, shows a toast, and cancellation is ignored. Every branch reads and writes
 * the activity's playlist, audioService and list adapter fields directly; onReceive runs on the
 * main thread because the activity registers it in onStart without a handler.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * Handles audio cache broadcasts for the podcast list.
 */
public class Podcast12021$AudioCacheServiceReceiver extends BroadcastReceiver
{
    /**
     * The owning activity, fixed at construction; all state the receiver reads or changes lives on
     * it.
     */
    final Podcast12021 activity;
    
    public Podcast12021$AudioCacheServiceReceiver(Podcast12021 activity)
    {
        super();
        this.activity = activity;
    }

    /**
     * Handle broadcast intents from the cache service.
     */
    @Override
    public void onReceive(Context context,
                          Intent intent)
    {
        Podcast12021 activity = this.activity;
        
        String action = intent.getAction();

        // The constant is compared against the action with equals, so a null action matches no
        // branch and nothing happens.
        if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.STATUS_CHANGE".equals(action))
        {
            //
            // The audio cache wants us to update the progress indicator on this item
            // or simply update all items because of possible deletions
            //
            BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
            // The adapter stays null until the activity's refreshListAdapter has installed one,
            // for example while an expandable playlist is still loading.
            if (adapter != null)
            {
                // Rebinding every visible row covers both cases: a changed progress value on one
                // item, and items whose cached copy has gone.
                adapter.notifyDataSetChanged();
            }
        }
        else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.DOWNLOADED".equals(action)
                || "com.mivorio.dev341420.app466740.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
        {
            // FROM_URI names the playlist entry the download concerns; a missing or empty value
            // ends the branch.
            String uri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
            
            if (uri != null)
            {
                if (uri.length() > 0)
                {
                    int newPosition = -1;
                    
                    if (this.activity.playlist != null)
                    {
                        // indexOfUri maps the URI back to a playlist position. A result of -1, or
                        // a null playlist, means the track is not in this activity's list, and the
                        // broadcast is dropped.
                        newPosition = this.activity.playlist.indexOfUri(uri);
                    }
                    if (newPosition != -1)
                    {
                        // AUTOPLAY defaults to false. Only a request that set it, such as the
                        // activity's download-and-play context action, leads to playback here.
                        boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", false);
                        
                        if (autoPlay)
                        {
                            if (this.activity.audioService != null)
                            {
                                // When the service is already bound, it gets this playlist and is
                                // marked active before the PLAY intent is sent, the same order
                                // that playTrackAt uses in the activity.
                                this.activity.audioService.setPlaylist(this.activity.playlist);
                                this.activity.audioService.refreshPlaylist();
                                this.activity.audioService.setActive(true);
                            }
                            Intent playIntent;
                            
                            // PLAY goes through startService, so it works even without a binding.
                            // The track index is the position found above. bindAudioService then
                            // connects for progress callbacks and returns at once if already bound
                            // or binding.
                            playIntent = new Intent("com.mivorio.dev341420.app466740.audio.action.PLAY", 
                                                    null, 
                                                    this.activity, 
                                                    AudioService.class);
                            playIntent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", newPosition);
                            playIntent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);
                            this.activity.startService(playIntent);
                            this.activity.bindAudioService();
                        }
                    }
                }
            }
        }
        else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.DELETED".equals(action))
        {
            //
            // The audio cache tells us that an item has been deleted. Update the user so
            // they know what is happening
            //
            String uri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
            
            if (uri != null)
            {
                if (uri.length() > 0)
                {
                    // The toast is shown only when the deleted URI belongs to this activity's
                    // playlist; deletions of other tracks pass silently.
                    if ((this.activity.playlist != null) && (this.activity.playlist.indexOfUri(uri) != -1))
                    {
                        Toast.makeText(this.activity,
                                       R.string.downloaded_file_deleted,
                                       Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.LOADED".equals(action))
        {
            //
            // The audio cache just loaded (or loaded again) so update
            // the list
            //
            String fileName = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FILENAME");
            
            if (fileName != null)
            {
                // Only a LOADED broadcast naming this activity's cache file is acted on; any other
                // file name is ignored.
                if (fileName.equals("Podcast12021_cache.dat"))
                {
                    // runCacheCheck starts a background CacheCheckTask. The adapter is also
                    // redrawn at once, without waiting for that task to finish.
                    this.activity.runCacheCheck();
                    BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
        else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.CANCELLED".equals(action))
        {
            //
            // Nothing to do here. There is no point displaying a Toast because the user
            // explicitly cancelled the download.
            //
        }
        else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.ERROR".equals(action))
        {
            String errorMessage = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.ERROR_MESSAGE");
            
            if (errorMessage != null)
            {
                if (errorMessage.length() > 0)
                {
                    //
                    // Only display useful error messages. No reason to report a null or blank message
                    //
                    Toast.makeText(this.activity,
                                   errorMessage,
                                   Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
