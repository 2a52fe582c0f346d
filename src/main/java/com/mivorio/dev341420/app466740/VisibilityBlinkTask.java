/*
 * Makes the list screen's current-time view blink: each run shows or hides it according to
 * contextMenuEnabled and then flips that flag.
 */
package com.mivorio.dev341420.app466740;

import android.view.View;

/** Timer task to handle blinking of text */
final class VisibilityBlinkTask implements Runnable {
    VisibilityBlinkTask(Podcast12022 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void run() {
        // With no view the flag is left unchanged, so the next run starts from the same state.
        if (podcast.currentTimeView != null) {
            if (podcast.contextMenuEnabled) {
                podcast.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                podcast.currentTimeView.setVisibility(View.INVISIBLE);
            }
            podcast.contextMenuEnabled = !podcast.contextMenuEnabled;
        }
    }

    private final Podcast12022 podcast;
}
