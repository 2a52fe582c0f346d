/*
 * Runnable that calls playUrl on the service with the URL fixed at construction, so the call can
 * be posted or deferred.
 */
package com.mivorio.dev341420.app466740;

final class PlayUrlRunnable implements Runnable {
	
	final AudioService service;
	final String url;

	PlayUrlRunnable(AudioService service, String url) {
		this.service = service;
		this.url = url;
	}

	@Override
	public final void run() {
		service.playUrl(url);
	}
	
}
