/*
 * Dialog cancel listener that marks the track info as no longer shown.
 */
package com.mivorio.dev341420.app466740;

import android.content.DialogInterface;

final class PodcastCancelListener2 implements DialogInterface.OnCancelListener {
    final Podcast12037 podcast;

    PodcastCancelListener2(Podcast12037 p) {
        this.podcast = p;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        podcast.showingTrackInfo = false;
    }
}
