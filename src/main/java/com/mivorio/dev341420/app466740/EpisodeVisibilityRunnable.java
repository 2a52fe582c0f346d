package com.mivorio.dev341420.app466740;

import android.view.View;

/**
 * Toggles the current time text between visible and invisible state.
 */
final class EpisodeVisibilityRunnable implements Runnable {

    final Podcast12021_Episode episode;

    EpisodeVisibilityRunnable(Podcast12021_Episode episode) {
        this.episode = episode;
    }

    /**
     * Each call sets visibility from userSeeking and then flips it, so successive calls alternate
     * shown and hidden. With no text view nothing changes.
     */
    public void run() {
        if (episode.currentTimeText != null) {
            if (episode.userSeeking) {
                episode.currentTimeText.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the view's space in the layout.
                episode.currentTimeText.setVisibility(View.INVISIBLE);
            }
            episode.userSeeking = !episode.userSeeking;
        }
    }
}
