/*
 * Builds two int arrays once, at class load, indexed by enum ordinal. The listed PlaylistStatus
 * and RepeatMode constants get case numbers 1 to 3, and any other constant keeps the default 0.
 */
package com.mivorio.dev341420.app466740;

// Ordinal lookup tables used by switches over PlaylistStatus and RepeatMode.
final class PlaybackEnumSwitchMap {
	
	static final int[] playlistStatusSwitch = new int[PlaylistStatus.values().length];
	static final int[] repeatModeSwitch;
	
	static {
		try {
			// Each store sits in its own try block, so a constant missing at run time raises
			// NoSuchFieldError and leaves only that slot at 0.
			playlistStatusSwitch[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch(NoSuchFieldError e) {
		}
		try {
			playlistStatusSwitch[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch(NoSuchFieldError e) {
		}
		try {
			playlistStatusSwitch[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch(NoSuchFieldError e) {
		}
		
		repeatModeSwitch = new int[RepeatMode.values().length];
		try {
			repeatModeSwitch[RepeatMode.OFF.ordinal()] = 1;
		} catch(NoSuchFieldError e) {
		}
		try {
			repeatModeSwitch[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch(NoSuchFieldError e) {
		}
		try {
			repeatModeSwitch[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch(NoSuchFieldError e) {
		}
	}
}
