package com.mivorio.dev341420.app466740;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastServiceConnection3 implements ServiceConnection {
    final Podcast12038 podcast;

    PodcastServiceConnection3(Podcast12038 podcast) {
        this.podcast = podcast;
    }

    /**
     * Reconciles the list screen's playlist with the service's. Shuffle mode is pushed only when
     * this playlist is installed or adopted.
     */
    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.podcast.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.podcast.audioServiceBound = true;
        Podcast12038.refreshProgress();
        if (this.podcast.playlist != null && this.podcast.audioService != null) {
            Playlist servicePlaylist = this.podcast.audioService.getPlaylist();
            // An empty service receives this playlist.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.podcast.audioService.setPlaylist(this.podcast.playlist);
                this.podcast.audioService.syncPlaylist();
                this.podcast.audioService.setShuffle(Podcast12038.getShuffleMode());
            } else if (this.podcast.playlist.hasSameItems(servicePlaylist)) {
                this.podcast.playlist = servicePlaylist;
                this.podcast.audioService.syncPlaylist();
                this.podcast.audioService.setShuffle(Podcast12038.getShuffleMode());
                Podcast12038.getShuffleMode();
                TrackListAdapter listAdapter = (TrackListAdapter) this.podcast.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(servicePlaylist);
                }
            }
            Podcast12038.getShuffleMode();
            Podcast12038.updateControls(this.podcast);
            // Pending sync and refresh run only once both the service and the playlist are
            // present.
            if (this.podcast.restorePending) {
                Podcast12038.applyPendingSync(this.podcast);
                Podcast12038.applyPendingRefresh(this.podcast);
            }
        }
        this.podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the flag is cleared; audioService keeps its last reference.
        this.podcast.audioServiceBound = false;
    }
}
