/*
 * Blink step for the podcast time view. Each run shows or hides the view by the ready flag and
 * then inverts the flag, so repeated posting makes it flash. It does nothing while the view is
 * null.
 */
package com.mivorio.dev341420.app466740;

import android.view.View;

final class PodcastBlinkRunnable2 implements Runnable {
    final Podcast12038 podcast;

    PodcastBlinkRunnable2(Podcast12038 p) {
        this.podcast = p;
    }

    @Override
    public final void run() {
        if (podcast.currentTimeView != null) {
            if (podcast.ready) {
                podcast.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                podcast.currentTimeView.setVisibility(View.INVISIBLE);
            }
            podcast.ready = !podcast.ready;
        }
    }
}
