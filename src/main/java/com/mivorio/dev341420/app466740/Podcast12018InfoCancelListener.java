package com.mivorio.dev341420.app466740;

import android.content.DialogInterface;

/** Cancel of Podcast12018's track info dialog: clears the showing flag. */
final class Podcast12018InfoCancelListener implements DialogInterface.OnCancelListener {
    private final Podcast12018 podcast;

    Podcast12018InfoCancelListener(Podcast12018 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        podcast.showingTrackInfo = false;
    }
}
