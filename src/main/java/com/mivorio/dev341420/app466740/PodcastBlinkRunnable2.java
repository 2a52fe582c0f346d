package com.mivorio.dev341420.app466740;

import android.view.View;

/**
 * Shows the view when blinkVisible is true, then flips the flag so the next run hides it. It does
 * nothing while blinkView is null.
 */
final class PodcastBlinkRunnable2 implements Runnable {
    final Podcast12038 podcast;

    PodcastBlinkRunnable2(Podcast12038 p) {
        this.podcast = p;
    }

    @Override
    public final void run() {
        if (podcast.blinkView != null) {
            if (podcast.blinkVisible) {
                podcast.blinkView.setVisibility(View.VISIBLE);
            } else {
                podcast.blinkView.setVisibility(View.INVISIBLE);
            }
            podcast.blinkVisible = !podcast.blinkVisible;
        }
    }
}
