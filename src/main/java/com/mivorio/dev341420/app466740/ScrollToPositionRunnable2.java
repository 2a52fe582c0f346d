/*
 * Restores the track-info scroll view to the saved vertical offset trackInfoScrollY with
 * horizontal offset 0; the track-info callbacks reset that offset to 0.
 */
package com.mivorio.dev341420.app466740;

import android.widget.ScrollView;

/**
 * Try to scroll back to where we were.
 */
final class ScrollToPositionRunnable2 implements Runnable {

    final Podcast12021 podcast;
    final ScrollView scrollView;

    ScrollToPositionRunnable2(Podcast12021 podcast, ScrollView scrollView) {
        this.podcast = podcast;
        this.scrollView = scrollView;
    }

    public void run() {
        scrollView.scrollTo(0, podcast.trackInfoScrollY);
    }
}
