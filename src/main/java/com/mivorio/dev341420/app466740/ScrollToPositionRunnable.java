/*
 * Scrolls the given ScrollView to the podcast screen's trackInfoScrollY, which is read when the
 * runnable runs, not when it is created.
 */
package com.mivorio.dev341420.app466740;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {
    private final Podcast12020 podcast;
    private final ScrollView view;

    ScrollToPositionRunnable(Podcast12020 podcast, ScrollView view) {
        this.podcast = podcast;
        this.view = view;
    }

    @Override
    public void run() {
        view.scrollTo(0, podcast.trackInfoScrollY);
    }
}
