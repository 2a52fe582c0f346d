package com.mivorio.dev341420.app466740;

import android.content.DialogInterface;

/** Listener to clear flag when track info dialog cancelled */
final class CancelFlagListener implements DialogInterface.OnCancelListener {
    CancelFlagListener(Podcast12022 podcast) {
        this.podcast = podcast;
    }

    /**
     * Clears the flag when the dialog is cancelled, so it no longer counts as showing.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        podcast.showingTrackInfo = false;
    }

    private final Podcast12022 podcast;
}
