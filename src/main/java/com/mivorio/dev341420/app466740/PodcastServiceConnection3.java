/*
 * On bind, stores the audio service and syncs its playlist with the podcast list. An empty service
 * playlist is replaced by the local one. A matching one is adopted and pushed into the list
 * adapter. A different one is left untouched. Then, with a local playlist present, it starts the
 * cache load and plays track 0 if a sync was pending. The options menu is refreshed in every case.
 */
package com.mivorio.dev341420.app466740;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastServiceConnection3 implements ServiceConnection {
    final Podcast12038 podcast;

    PodcastServiceConnection3(Podcast12038 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.podcast.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.podcast.serviceBound = true;
        if (this.podcast.playlist != null && this.podcast.audioService != null) {
            Playlist servicePlaylist = this.podcast.audioService.getPlaylist();
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.podcast.audioService.setPlaylist(this.podcast.playlist);
                this.podcast.audioService.refreshPlaylist();
                this.podcast.audioService.setCachingEnabled(Podcast12038.cacheEnabled);
            } else if (this.podcast.playlist.isSamePlaylist(servicePlaylist)) {
                // The service's instance replaces the local one, so the screen, the adapter and
                // the service share one playlist.
                this.podcast.playlist = servicePlaylist;
                this.podcast.audioService.refreshPlaylist();
                this.podcast.audioService.setCachingEnabled(Podcast12038.cacheEnabled);
                PlaylistAdapter listAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(servicePlaylist);
                }
            }
            this.podcast.startCacheLoad();
            // needsServiceSync is cleared right after, so track 0 starts only on the first bind
            // that finds it set.
            if (this.podcast.needsServiceSync) {
                this.podcast.playTrack(0);
                this.podcast.needsServiceSync = false;
            }
        }
        this.podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.podcast.serviceBound = false;
    }
}
