/*
 * Shows the track-info dialog with only the item's title and description, after closing dialog 3
 * and clearing the pending task; artist, album, year and stream text are emptied so values from an
 * earlier track do not show.
 */
package com.mivorio.dev341420.app466740;

/** Task to show track info without extra metadata */
final class ResetInfoTask implements Runnable {
    ResetInfoTask(Podcast12022 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public void run() {
        podcast.removeDialog(3);
        podcast.pendingTrackInfoTask = null;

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

    private final Podcast12022 podcast;
    private final AudioItem item;
}
