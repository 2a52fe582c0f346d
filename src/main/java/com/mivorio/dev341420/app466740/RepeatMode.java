package com.mivorio.dev341420.app466740;

/**
 * What happens when a track ends: stop at the end of the list, repeat the one track, or wrap
 * around to the first track.
 */
enum RepeatMode {
	OFF,
	ONE_TRACK,
	ALL_TRACKS;
}
