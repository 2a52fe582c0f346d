package com.mivorio.dev341420.app466740;

import android.view.View;

/**
 * Blink task of Podcast12023. Each run toggles the time view's visibility and flips
 * suppressFlag, which holds the blink phase.
 */
final class PositionUpdateRunnable implements Runnable {
        private final Podcast12023 podcast;

        PositionUpdateRunnable(Podcast12023 podcast) {
                this.podcast = podcast;
        }

        @Override
        public void run() {
                if (podcast.timeCurrentView != null) {
                        podcast.timeCurrentView.setVisibility(podcast.suppressFlag ? View.VISIBLE : View.INVISIBLE);
                        podcast.suppressFlag = !podcast.suppressFlag;
                }
        }
}
