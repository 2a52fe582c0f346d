package com.mivorio.dev341420.app466740;

import android.view.View;

/**
 * Blink task of Podcast12018. Each run toggles the time view's visibility and flips unusedFlag,
 * which holds the blink phase.
 */
final class CacheCallback implements Runnable {
    private final Podcast12018 podcast;

    CacheCallback(Podcast12018 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void run() {
        if (podcast.timeCurrentView != null) {
            if (podcast.unusedFlag) {
                podcast.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                podcast.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            podcast.unusedFlag = !podcast.unusedFlag;
        }
    }
}
