package com.mivorio.dev341420.app466740;

/**
 * Receives the outcome of a background task on the main thread.
 */
interface ResultCallback {
	void onResult(boolean result);
}
