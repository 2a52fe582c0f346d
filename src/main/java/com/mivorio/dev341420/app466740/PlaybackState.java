package com.mivorio.dev341420.app466740;

/**
 * Represents the state of playback
 * 
 */
enum PlaybackState {
	// The audioItem used to be playing, but it was stopped forcefully and isn't currently playing.
	Stopped,
	// The audioItem is preparing to be played
	Preparing,
	// The audioItem is now playing
	Playing,
	// The audioItem is currently paused
	Paused;
}
