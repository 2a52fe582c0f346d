package com.mivorio.dev341420.app466740;

final class PodcastResetRunnable implements Runnable {
    private final Podcast12020 podcast;
    private final AudioItem item;

    PodcastResetRunnable(Podcast12020 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    /**
     * Opens the info dialog with only the item's title and description. Here the pending item is
     * cleared before the fields are set, not after.
     */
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
