/*
 * Flips the visibility of the podcast screen's current-time view each time it runs, so reposting
 * it makes the view blink. pendingStart holds the next visibility and is inverted after use.
 */
package com.mivorio.dev341420.app466740;

import android.view.View;

final class PodcastBlinkRunnable implements Runnable {
    private final Podcast12020 podcast;

    PodcastBlinkRunnable(Podcast12020 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void run() {
        if (podcast.currentTimeView != null) {
            if (podcast.pendingStart) {
                podcast.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                podcast.currentTimeView.setVisibility(View.INVISIBLE);
            }
            podcast.pendingStart = !podcast.pendingStart;
        }
    }
}
