package com.mivorio.dev341420.app466740;

import android.widget.ScrollView;

/** Restores the saved scroll offset of Podcast12023's track info dialog. */
final class ScrollToBottomRunnable implements Runnable {
        private final Podcast12023 podcast;
        private final ScrollView view;

        ScrollToBottomRunnable(Podcast12023 podcast, ScrollView view) {
                this.podcast = podcast;
                this.view = view;
        }

        @Override
        public void run() {
                // trackInfoScrollY is read when this runs, not when it was built.
                view.scrollTo(0, podcast.trackInfoScrollY);
        }
}
