/*
 * Turns audio-service broadcasts into updates of the Podcast12040_Episode screen: play and pause
 * buttons, seek bar, elapsed time, status text, the goto-track menu item and which track is shown.
 * A state change is applied only when it concerns player type 2 and the playlist item at the
 * displayed index; any other state change resets the progress display. Position changes are
 * mirrored on the seek bar and saved to the cache, and a track change redisplays the screen
 * through playTrack.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast12040_Episode$AudioServiceReceiver extends BroadcastReceiver
{

    final Podcast12040_Episode episode;

    public Podcast12040_Episode$AudioServiceReceiver(Podcast12040_Episode episode)
    {
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();

        if("com.mivorio.dev341420.app466740.broadcast.STATE_CHANGED".equals(action))
        {
            String stateName = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.STATE");
            // A missing player type defaults to 0, which fails the check below, so such broadcasts
            // go to the reset branch.
            int playerType = intent.getIntExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 0);
            AudioItem item = ((AudioItem)(intent.getParcelableExtra("com.mivorio.dev341420.app466740.extra.CURRENT_ITEM")));

            // All conditions must hold: a null item, a null playlist, a playlist whose current
            // index differs from the displayed track, or an item that is not the playlist's
            // current one all fall through to the reset branch.
            if((playerType == 2) && (episode.playlist != null) && (item != null) && (episode.playlist.getCurrentIndex() == episode.currentTrack)
                    && item.isSameItem(episode.playlist.getCurrentItem()))
            {
                // valueOf throws if the STATE extra is null or not the exact name of a
                // PlaybackState constant, so senders must always include it for this action.
                PlaybackState state = PlaybackState.valueOf(stateName);
                episode.updatePlayButtons(state == PlaybackState.Playing);

                if(state == PlaybackState.Playing)
                {
                    episode.updateProgressBar();
                    episode.startProgressTimer();
                    // resolveStatus prefers the cache's own state for the file, such as
                    // DOWNLOADED, and falls back to PLAYING only when the cache reports NONE or is
                    // unbound.
                    episode.setStatus(episode.resolveStatus(episode.getCurrentFileUrl(), CacheStatus.PLAYING));
                }
                else if(state == PlaybackState.Paused)
                {
                    episode.stopProgressTimer();
                    episode.setStatus(CacheStatus.PAUSED);
                }
                else if(state == PlaybackState.Stopped)
                {
                    episode.resetProgress();
                    // Stopped puts the seek bar and elapsed time back to zero but keeps the
                    // progress timer running.
                    episode.startProgressTimer();
                    episode.setStatus(episode.resolveStatus(episode.getCurrentFileUrl(), CacheStatus.STOPPED));
                }
                else if(state == PlaybackState.Preparing)
                {
                    episode.startProgressTimer();

                    if(episode.playlist != null)
                    {
                        AudioItem i = episode.playlist.getItem(episode.currentTrack);
                        if(i != null && i.isRemote())
                        {
                            // A remote item counts as streaming when the cache is unbound or holds
                            // no ready copy; only then does the buffering text replace the
                            // previous status.
                            boolean streaming = (episode.audioCache == null || !episode.audioCache.isReady(i.getUri()));
                            if(streaming) episode.setStatusText(episode.getString(R.string.buffering));
                        }
                    }
                }
                // The goto-track menu item is refreshed only for Playing, after the status has
                // been set.
                if(PlaybackState.valueOf(stateName) == PlaybackState.Playing) episode.updateGotoMenuItem();
            }
            else
            {
                // Broadcasts about other tracks or player types reset the bar and elapsed time to
                // zero, show the play button and keep the timer going.
                episode.resetProgress();
                episode.updatePlayButtons(false);
                episode.startProgressTimer();
            }
        }
        else if("com.mivorio.dev341420.app466740.broadcast.POSITION_CHANGED".equals(action))
        {
            String fileName = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FILE");
            // isCurrentFile rejects null and empty names, so position events for other files or
            // without a file are ignored.
            if(episode.isCurrentFile(fileName))
            {
                final int pos = intent.getIntExtra("com.mivorio.dev341420.app466740.extra.SEEK_POSITION", 0);

                if(episode.getSeekBar() != null)
                {
                    // getSeekBar has just cached the view in the seekBar field, so the field is
                    // used directly.
                    episode.seekBar.setProgress(pos);
                    episode.setTimeCurrent(TimeFormatter.formatMillis(pos));
                }

                // The position in milliseconds is saved under the file URL; updateProgressFor and
                // updateProgressBar read it back to show where playback resumes.
                if(episode.audioCache != null) episode.audioCache.putInt(fileName, pos);
            }
        }
        else if("com.mivorio.dev341420.app466740.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
        {
            // Ignore
        }
        else if("com.mivorio.dev341420.app466740.broadcast.TRACK_CHANGED".equals(action))
        {
            // A missing index gives -1, which still differs from a selected track; playTrack
            // returns early when the playlist has no item at that index.
            int newTrack = intent.getIntExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", -1);
            if(newTrack != episode.currentTrack)
            {
                episode.playTrack(newTrack);
            }
        }
        else if("com.mivorio.dev341420.app466740.broadcast.ERROR".equals(action))
        {
            // An error is shown only while the audio service is bound to the activity.
            if(episode.audioService == null) return;

            episode.setStatus(CacheStatus.ERROR);
        }
    }
}
