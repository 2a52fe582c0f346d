package com.mivorio.dev341420.app466740;

/**
 * Order in which a playlist's tracks are played.
 */
enum ShuffleMode {
	SEQUENTIAL,
	SHUFFLE;
}
