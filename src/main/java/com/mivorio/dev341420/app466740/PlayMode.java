package com.mivorio.dev341420.app466740;

/**
 * Default way of playing a remote track: STREAM plays it from the network, DOWNLOAD fetches it
 * into the cache first. Stored in the preferences by name().
 */
enum PlayMode {
	STREAM,
	DOWNLOAD;
}
