package com.mivorio.dev341420.app466740;

import android.view.View;

final class EpisodeBlinkRunnable2 implements Runnable {
    final Podcast12037_Episode episode;

    EpisodeBlinkRunnable2(Podcast12037_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        // Shows the view when blinkVisible is true, then flips the flag so the next run hides it.
        // It does nothing while blinkView is null.
        if (episode.blinkView != null) {
            if (episode.blinkVisible) {
                episode.blinkView.setVisibility(View.VISIBLE);
            } else {
                episode.blinkView.setVisibility(View.INVISIBLE);
            }
            episode.blinkVisible = !episode.blinkVisible;
        }
    }
}
