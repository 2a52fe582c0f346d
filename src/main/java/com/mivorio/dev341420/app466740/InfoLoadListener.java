package com.mivorio.dev341420.app466740;

/** Receives a live stream's statistics from StreamTrackInfoTask, on the main thread. */
interface InfoLoadListener {

	void onInfoLoaded(StreamInfo info);
}
