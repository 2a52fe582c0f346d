package com.mivorio.dev341420.app466740;

/**
 * Indicates the local Audio Focus state. When we have Focus, it means that we have the ability to consume the audio channel (play
 * sound). When we don't have focus, it means that another application may be consuming the sound channel, so we should not play.
 * 
 */
enum AudioFocusState {
	// We don't have audio focus and can't duck
	NoFocusNoDuck,
	// We don't have focus, but can play at a low volume ("ducking")
	NoFocusCanDuck,
	// We have full audio focus
	Focused;
}
