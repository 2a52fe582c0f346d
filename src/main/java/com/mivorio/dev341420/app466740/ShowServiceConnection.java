/*
 * Brings the audio service into the Podcast12023 screen on bind and reconciles playlists. An empty
 * service takes the screen's list, a matching service list replaces both the screen's copy and the
 * adapter's, and any other list is left in place. In both handled cases caching follows
 * cacheServiceBound. A cache load task then starts, and when restoreSelection is set the first
 * track plays and the flag is cleared.
 */
package com.mivorio.dev341420.app466740;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Listener for when the audio service is bound/unbound */
final class ShowServiceConnection implements ServiceConnection
{
    ShowServiceConnection(Podcast12023 podcast)
    {
        this.podcast = podcast;
    }

    @Override
    public void onServiceConnected(ComponentName cn, IBinder service)
    {
        ServiceBinder b = (ServiceBinder)service;
        podcast.audioService = (AudioService)b.getService();
        podcast.serviceBound = true;
        Podcast12023.isLoadDebugEnabled();
        if (podcast.playlist != null && podcast.audioService != null)
        {
            Playlist servicePlaylist = podcast.audioService.getPlaylist();
            if (servicePlaylist == null || servicePlaylist.size() == 0)
            {
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.refreshPlaylist();
                podcast.audioService.setCachingEnabled(podcast.cacheServiceBound);
            } else
            if (podcast.playlist.isSamePlaylist(servicePlaylist))
            {
                podcast.playlist = servicePlaylist;
                podcast.audioService.refreshPlaylist();
                podcast.audioService.setCachingEnabled(podcast.cacheServiceBound);
                PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(servicePlaylist);
            }
            Podcast12023.startCacheLoadTask(podcast);
            if (podcast.restoreSelection)
            {
                Podcast12023.playFirstTrack(podcast);
                // Clearing the flag after playing keeps a later rebind from starting the first
                // track again.
                Podcast12023.clearRestoreSelection(podcast);
            }
        }
        // The options menu is rebuilt on every connect, with or without a playlist.
        podcast.invalidateOptionsMenu();
    }

    @Override
    public void onServiceDisconnected(ComponentName cn)
    {
        // Only serviceBound is cleared; the audioService reference is kept.
        podcast.serviceBound = false;
    }

    private final Podcast12023 podcast;
}
