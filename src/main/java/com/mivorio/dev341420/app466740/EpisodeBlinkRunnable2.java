package com.mivorio.dev341420.app466740;

import android.view.View;

final class EpisodeBlinkRunnable2 implements Runnable {
    final Podcast12037_Episode episode;

    EpisodeBlinkRunnable2(Podcast12037_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        // Shows the view when isCacheChecked is true, then flips the flag so the next run hides it.
        // It does nothing while currentTimeText is null.
        if (episode.currentTimeText != null) {
            if (episode.isCacheChecked) {
                episode.currentTimeText.setVisibility(View.VISIBLE);
            } else {
                episode.currentTimeText.setVisibility(View.INVISIBLE);
            }
            episode.isCacheChecked = !episode.isCacheChecked;
        }
    }
}
