package com.mivorio.dev341420.app466740;

import android.widget.ScrollView;

/** Restores the saved scroll offset of Podcast12018's track info dialog. */
final class Podcast12018ScrollRunnable implements Runnable {
    private final Podcast12018 podcast;
    private final ScrollView view;

    Podcast12018ScrollRunnable(Podcast12018 podcast, ScrollView view) {
        this.podcast = podcast;
        this.view = view;
    }

    @Override
    public void run() {
        // trackInfoScrollY is read when this runs, not when it was built.
        view.scrollTo(0, podcast.trackInfoScrollY);
    }
}
