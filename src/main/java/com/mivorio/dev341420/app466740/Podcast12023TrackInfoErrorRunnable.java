/*
 * Closes the "getting track info" progress dialog (3) when metadata could not be read, then opens
 * info dialog 2 using only the item's own title and description. Artist, album, year and shoutcast
 * are left as empty strings.
 */
package com.mivorio.dev341420.app466740;

/** Shows Podcast12023's track info without extra metadata */
final class Podcast12023TrackInfoErrorRunnable implements Runnable {
        Podcast12023TrackInfoErrorRunnable(Podcast12023 podcast, AudioItem item) {
                this.podcast = podcast;
                this.item = item;
        }

        @Override
        public void run() {
                // The progress dialog is removed and the task cleared before dialog 2 opens, so
                // the next lookup starts with a newly built progress dialog.
                podcast.removeDialog(3);
                Podcast12023.clearTrackInfoTask(podcast);

                Podcast12023.clearTrackInfoItem(podcast);
                podcast.trackInfoTitle = item.getTitle();
                podcast.trackInfoArtist = "";
                podcast.trackInfoAlbum = "";
                podcast.trackInfoYear = "";
                podcast.trackInfoShoutcast = "";
                podcast.trackInfoDescription = item.getDescription();
                Podcast12023.resetTrackInfoScroll(podcast);

                podcast.showingTrackInfo = true;
                podcast.showDialog(2);
        }

        private final Podcast12023 podcast;
        private final AudioItem item;
}
