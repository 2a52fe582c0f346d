/*
 * Scrolls the given view to trackInfoScrollY, read when the runnable runs rather than when it is
 * built.
 */
package com.mivorio.dev341420.app466740;

import android.widget.ScrollView;

final class PodcastScrollRunnable implements Runnable {
    final Podcast12037 podcast;
    final ScrollView scrollView;

    PodcastScrollRunnable(Podcast12037 p, ScrollView sv) {
        this.podcast = p;
        this.scrollView = sv;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, podcast.trackInfoScrollY);
    }
}
