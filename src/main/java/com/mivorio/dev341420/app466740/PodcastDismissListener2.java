/*
 * Dialog button listener that clears showingTrackInfo, whichever button was pressed.
 */
package com.mivorio.dev341420.app466740;

import android.content.DialogInterface;

final class PodcastDismissListener2 implements DialogInterface.OnClickListener {
    final Podcast12037 podcast;

    PodcastDismissListener2(Podcast12037 p) {
        this.podcast = p;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        podcast.showingTrackInfo = false;
    }
}
