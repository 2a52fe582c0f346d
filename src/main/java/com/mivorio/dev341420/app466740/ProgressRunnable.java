/*
 * Runnable that asks the service to update its progress; StreamErrorListener posts it after 100
 * ms.
 */
package com.mivorio.dev341420.app466740;

final class ProgressRunnable implements Runnable {
	
	final AudioService service;
	
	ProgressRunnable(AudioService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		service.updateProgress();
	}
	
}
