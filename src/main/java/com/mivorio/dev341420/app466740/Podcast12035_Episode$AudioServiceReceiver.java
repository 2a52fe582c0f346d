/*
 * Turns audio playback service broadcasts into updates of the episode's play and pause buttons,
 * seek bar, blinking time indicator and status line. A STATE_CHANGED broadcast is applied only
 * when it is for player type 2 and for the very item the episode shows. Otherwise the screen is
 * put back to a stopped look. POSITION_CHANGED moves the seek bar and saves the position in the
 * cache service under the file's URL; loadTrack later reads it back through
 * updateProgressFromCache. TRACK_CHANGED moves the episode to the new track index.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast12035_Episode$AudioServiceReceiver
        extends
            BroadcastReceiver {
    final
    Podcast12035_Episode episode;

    public Podcast12035_Episode$AudioServiceReceiver(
                final
                Podcast12035_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();

        // Bail early if this AudioService broadcast is for another track or playlist
        if ("com.mivorio.dev341420.app466740.broadcast.STATE_CHANGED".equals(action)) {
            final String stateString = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.STATE");

            final int playerType = intent.getIntExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 0);

            final AudioItem nowPlayingItem = intent.getParcelableExtra(
                    "com.mivorio.dev341420.app466740.extra.CURRENT_ITEM");

            // For example, if the playlist's current index is 3 while the episode shows track 5,
            // the index check fails. The seek bar then resets to 0:00, the play button shows and
            // the time stops blinking. The reset also covers a null playlist or a missing
            // CURRENT_ITEM extra.
            if ((playerType != 2) || episode.playlist == null ||
                    nowPlayingItem == null || episode.playlist.getCurrentIndex() !=
                            episode.currentTrack ||
                    !nowPlayingItem.isSameItem(episode.playlist.getCurrentItem())) {
                episode.resetSeekBar();

                episode.updatePlayButtons(false);

                episode.showIndicator();

                return;
            }
            // A missing or unknown STATE extra makes valueOf throw here. This only runs after the
            // guard above has passed.
            final PlaybackState playbackState = PlaybackState.
                    valueOf(stateString);

            // Only Playing shows the pause button; Paused, Stopped and Preparing all show the play
            // button.
            episode.updatePlayButtons(playbackState == PlaybackState.
                    Playing);

            // This ladder is the same as the one loadTrack runs against the bound service's state.
            // Changing one without the other makes the screen differ depending on how the state
            // arrived.
            if (playbackState == PlaybackState.Playing) {
                episode.updateSeekBar();

                episode.showIndicator();

                // The cache status wins over PLAYING, so a track that is still DOWNLOADING keeps
                // showing that while it plays. Only NONE, or no bound cache service, falls back to
                // PLAYING.
                episode.showStatus(episode.getCacheStatusOr(episode.
                        getCurrentUrl(), CacheStatus.PLAYING));
            } else if (playbackState == PlaybackState.Paused) {
                // hideIndicator starts the delayed blink task on the current-time text while
                // paused. showIndicator cancels it and makes the time visible again.
                episode.hideIndicator();

                episode.showStatus(CacheStatus.PAUSED);
            } else if (playbackState == PlaybackState.Stopped) {
                episode.resetSeekBar();

                episode.showIndicator();

                episode.showStatus(episode.getCacheStatusOr(episode.
                        getCurrentUrl(), CacheStatus.STOPPED));
            } else if (playbackState == PlaybackState.Preparing) {
                episode.showIndicator();

                if (episode.playlist != null) {
                    AudioItem currentItem = episode.playlist.getItem(
                            episode.currentTrack);

                    // "Buffering" is shown only for a remote item that the cache service cannot
                    // yet serve locally, or when no cache service is bound.
                    if (currentItem != null && currentItem.isRemote() &&
                            (episode.audioCacheService == null ||
                                    !episode.audioCacheService.
                                    isReady(currentItem.getUri()))) {

                        episode.showStatusText(episode.getString(
                                R.string.buffering));
                    }
                }
            }

            // Only the Playing state recomputes the "go to current track" option, after the status
            // has been drawn.
            if (PlaybackState.valueOf(stateString) ==
                    PlaybackState.Playing) {
                episode.updateGotoVisibility();
            }
        } else if ("com.mivorio.dev341420.app466740.broadcast.POSITION_CHANGED".equals(action)) {

            final String fileString = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FILE");

            // isCurrentFile rejects null and empty names, so a broadcast without FILE never moves
            // the seek bar.
            if (episode.isCurrentFile(fileString)) {
                final int position = intent.getIntExtra(
                        "com.mivorio.dev341420.app466740.extra.SEEK_POSITION", 0);

                // getSeekBar fills the seekBar field lazily, which is why the field is safe to use
                // directly inside this block.
                if (episode.getSeekBar() != null) {
                    episode.seekBar.setProgress(position);
                    episode.setCurrentTimeText(TimeFormatter.formatMillis(
                            position));
                }

                if (episode.audioCacheService != null) {
                    // Saving each position under its file URL lets loadTrack and updateSeekBar
                    // restore the last place when the track is shown again with the service idle.
                    episode.audioCacheService.putInt(fileString, position);
                }
            }
        } else if ("com.mivorio.dev341420.app466740.broadcast.NOW_PLAYING_TEXT_CHANGED".
                equals(action)) {
            // The now-playing text is not shown on this screen
        } else if ("com.mivorio.dev341420.app466740.broadcast.TRACK_CHANGED".equals(action)) {
            final int trackIndex = intent.getIntExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", -1);

            // The track is reloaded only when the index differs from the one shown. A missing
            // extra gives -1, which is passed to loadTrack unchanged; loadTrack only changes the
            // screen if the playlist returns an item for it.
            if (trackIndex != episode.currentTrack) {
                episode.loadTrack(trackIndex);
            }
        } else if ("com.mivorio.dev341420.app466740.broadcast.ERROR".equals(action)) {
            // A playback error changes the status only while the audio service is bound.
            if (episode.audioService != null) {
                episode.showStatus(CacheStatus.ERROR);
            }
        }
    }
}
