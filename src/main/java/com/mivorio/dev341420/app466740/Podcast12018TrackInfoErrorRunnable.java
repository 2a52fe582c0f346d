package com.mivorio.dev341420.app466740;

/**
 * Shows Podcast12018's track info dialog with only the item's title and description, when its
 * metadata could not be read.
 */
final class Podcast12018TrackInfoErrorRunnable implements Runnable {
    private final Podcast12018 podcast;
    private final AudioItem item;

    Podcast12018TrackInfoErrorRunnable(Podcast12018 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public void run() {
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
