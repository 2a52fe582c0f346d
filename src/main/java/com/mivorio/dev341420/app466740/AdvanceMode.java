package com.mivorio.dev341420.app466740;

/**
 * Why a playlist moves to another track: MANUAL when the user asked for it, AUTOMATIC when the
 * current track ended. Playlist.moveToNext honours RepeatMode.ONE_TRACK only for AUTOMATIC.
 */
enum AdvanceMode {
	MANUAL,
	AUTOMATIC;
}
