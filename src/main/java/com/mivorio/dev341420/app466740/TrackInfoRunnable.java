package com.mivorio.dev341420.app466740;

/**
 * Shows the track info when the task completes.
 */
final class TrackInfoRunnable implements Runnable {

    final Podcast12021 podcast;
    final AudioItem item;

    TrackInfoRunnable(Podcast12021 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    /**
     * Display without metadata: only title and description come from the item, and every other
     * field is blanked.
     */
    public void run() {
        podcast.removeDialog(3);
        podcast.backgroundTask = null;
        // The pending item is cleared here before the fields are set.
        podcast.gettingTrackInfo = null;

        // Fill in the track info elements.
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
