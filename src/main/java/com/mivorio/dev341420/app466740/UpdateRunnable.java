package com.mivorio.dev341420.app466740;

import android.widget.TextView;

/**
 * Progress task of Podcast12018: copies the player position to the seek bar and the time text,
 * and reposts itself every second while playing.
 */
final class UpdateRunnable implements Runnable {
    private final Podcast12018 podcast;

    UpdateRunnable(Podcast12018 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void run() {
        if (podcast.audioService != null && podcast.seekBar != null) {
            int position = podcast.audioService.getPosition();
            // -1 marks no position: the bar still receives it, but the text reads 0:00.
            podcast.seekBar.setProgress(position);
            String timeText = position != -1 ? TimeFormatter.formatMillis(position) : "0:00";
            if (podcast.timeCurrentView == null) {
                podcast.timeCurrentView = (TextView) podcast.findViewById(R.id.time_current);
            }
            if (podcast.timeCurrentView != null) {
                podcast.timeCurrentView.setText(timeText);
            }

            if (podcast.audioService.isPlaying()) {
                podcast.seekBar.postDelayed(podcast.updateRunnable, 1000);
            }
        }
    }
}
