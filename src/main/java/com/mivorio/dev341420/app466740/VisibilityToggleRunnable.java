package com.mivorio.dev341420.app466740;

import android.view.View;

/**
 * Toggles the current time view between visible and invisible state.
 */
final class VisibilityToggleRunnable implements Runnable {

    final Podcast12021 podcast;

    VisibilityToggleRunnable(Podcast12021 podcast) {
        this.podcast = podcast;
    }

    /**
     * Each call sets visibility from syncPending and then flips it, so successive calls alternate
     * shown and hidden.
     */
    public void run() {
        // With no view nothing changes, including syncPending.
        if (podcast.currentTimeView != null) {
            if (podcast.syncPending) {
                podcast.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the view's space in the layout.
                podcast.currentTimeView.setVisibility(View.INVISIBLE);
            }
            podcast.syncPending = !podcast.syncPending;
        }
    }
}
