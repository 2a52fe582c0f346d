/*
 * Restores the track-info scroll view to the saved trackInfoScrollY offset when run, with the
 * horizontal position kept at 0.
 */
package com.mivorio.dev341420.app466740;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
    ScrollRunnable(Podcast12022 podcast, ScrollView scrollView) {
        this.podcast = podcast;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        final ScrollView scrollView = this.scrollView;
        scrollView.scrollTo(0, podcast.trackInfoScrollY);
    }

    private final Podcast12022 podcast;
    private final ScrollView scrollView;
}
