package com.mivorio.dev341420.app466740;

/**
 * Receives the direct and the fallback URL of a live stream.
 */
interface UrlUpdateListener {

	void onUrlUpdated(String directUrl, String fallbackUrl);

}
