package com.mivorio.dev341420.app466740;

final class StreamInfoListener implements UrlUpdateListener {
	
	final AudioService service;
	
	StreamInfoListener(AudioService service) {
		this.service = service;
	}
	
	/**
	 * Called with the direct and fallback URLs of the stream.
	 * 
	 * @param streamDirectUrl The direct url of the stream.
	 * @param streamFallbackUrl The fallback url of the stream.
	 */
	@Override
	public final void onUrlUpdated(String streamDirectUrl, String streamFallbackUrl) {
		// Determine the amount of time to wait between updates
		long baseDelay = 10000;
		// The success delay is the network's base delay, but never below 10000 ms. For example, a
		// 5000 ms base gives 10000 and a 15000 ms base gives 15000.
		boolean onWifi = NetworkChecker.isOnWifi(service);
		long networkDelay = onWifi ? AudioService.BASE_DELAY_WIFI : AudioService.BASE_DELAY_MOBILE;
		if (networkDelay >= 10000) {
			baseDelay = networkDelay;
		}

		// Use the recommended URL (usually the original)
		if (streamDirectUrl != null && !"".equals(streamDirectUrl) && !"unspecified".equalsIgnoreCase(streamDirectUrl)) {
			// The item is rebuilt and listeners are notified only when the URL differs.
			if (service.currentItem == null || !streamDirectUrl.equals(service.currentItem.getPlaybackUrl())) {
				AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
				builder.url = streamDirectUrl;
				service.currentItem = builder.build();
				service.onStateChanged(service.getCurrentState());
				service.notifyChanged();
			}

			// Start the audio playback
			AudioService.startPlayback(service);
		} else {
			// Update our URL to the fallback if one has been provided
			if (streamFallbackUrl != null && !"".equals(streamFallbackUrl) && !"unspecified".equalsIgnoreCase(streamFallbackUrl)) {
				// The fallback replaces the item URL, but the attempt still counts as failed.
				if (service.currentItem == null || !streamFallbackUrl.equals(service.currentItem.getPlaybackUrl())) {
					AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
					builder.url = streamFallbackUrl;
					service.currentItem = builder.build();
					service.onStateChanged(service.getCurrentState());
					service.notifyChanged();
				}
			}
			
			// Count the failed attempt
			service.retryCount++;
			
			// Use the delay for failed attempts
			baseDelay = onWifi ? AudioService.FAILED_DELAY_WIFI : AudioService.FAILED_DELAY_MOBILE;

			// Limit the maximum delay to 1 minute
			if (baseDelay > 60000) {
				// Failure delays are capped at one minute. The 10000 ms floor does not apply to
				// them.
				baseDelay = 60000;
			}
		}
		
		// Remove any existing handler callbacks that may attempt to reload the file
		service.cancelPendingLoad();

		// Retry loading the stream if any retries remaining
		final int retryCount = onWifi ? AudioService.MAX_RETRIES_WIFI : AudioService.MAX_RETRIES_MOBILE;
		// retryCount only grows on failure, so a success also schedules a reload with the success
		// delay. The cancel before this leaves at most one reload pending.
		if (service.retryCount < retryCount && service.currentItem != null) {
			service.scheduleRetry(service.currentItem.getPlaybackUrl(), baseDelay);
		}

		// Runs whether or not a reload was scheduled.
		AudioService.finishUpdate(service);
	}

}
