/*
 * Opens the track info dialog for an item without extra metadata. It closes dialog 3, clears the
 * pending task and item, and fills only the title and description. The other fields are left
 * empty, the scroll is reset to the top, and dialog 2 is shown.
 */
package com.mivorio.dev341420.app466740;

final class PodcastListTrackUpdater implements Runnable {
    final Podcast12038 podcast;
    final AudioItem item;

    PodcastListTrackUpdater(Podcast12038 p, AudioItem item) {
        this.podcast = p;
        this.item = item;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        podcast.trackInfoTask = null;
        podcast.trackInfoItem = null;

        podcast.trackInfoTitle = item.getTitle();
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
    }
}
