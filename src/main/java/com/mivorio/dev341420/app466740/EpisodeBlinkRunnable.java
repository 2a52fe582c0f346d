/*
 * Flips the visibility of the episode's current-time text each time it runs, so reposting it makes
 * the text blink. cachePending holds the next visibility and is inverted after use.
 */
package com.mivorio.dev341420.app466740;

import android.view.View;

final class EpisodeBlinkRunnable implements Runnable {
    private final Podcast12019_Episode episode;

    EpisodeBlinkRunnable(Podcast12019_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void run() {
        if (episode.currentTimeText != null) {
            if (episode.cachePending) {
                episode.currentTimeText.setVisibility(View.VISIBLE);
            } else {
                episode.currentTimeText.setVisibility(View.INVISIBLE);
            }
            episode.cachePending = !episode.cachePending;
        }
    }
}
