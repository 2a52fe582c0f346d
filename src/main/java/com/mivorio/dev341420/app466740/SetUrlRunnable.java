/*
 * Runnable that calls setUrl on the service with the URL fixed at construction, so the call can be
 * deferred.
 */
package com.mivorio.dev341420.app466740;

final class SetUrlRunnable implements Runnable {
	
	final AudioService service;
	final String url;

	SetUrlRunnable(AudioService service, String url) {
		this.service = service;
		this.url = url;
	}

	@Override
	public final void run() {
		service.setUrl(url);
	}
	
}
