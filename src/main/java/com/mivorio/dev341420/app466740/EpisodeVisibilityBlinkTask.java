/*
 * Toggles the episode screen's current-time text between visible and invisible on each run, using
 * cacheRegistered as the toggle state, so repeated posts make it blink.
 */
package com.mivorio.dev341420.app466740;

import android.view.View;

/** Timer task to handle blinking of text */
final class EpisodeVisibilityBlinkTask implements Runnable {
    EpisodeVisibilityBlinkTask(Podcast12022_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void run() {
        if (episode.timeCurrentText != null) {
            if (episode.cacheRegistered) {
                episode.timeCurrentText.setVisibility(View.VISIBLE);
            } else {
                episode.timeCurrentText.setVisibility(View.INVISIBLE);
            }
            // The flag flips only when the view exists, so with no view the next run starts from
            // the same state.
            episode.cacheRegistered = !episode.cacheRegistered;
        }
    }

    private final Podcast12022_Episode episode;
}
