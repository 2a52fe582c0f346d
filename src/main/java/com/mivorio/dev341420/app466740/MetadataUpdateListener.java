package com.mivorio.dev341420.app466740;

final class MetadataUpdateListener implements InfoLoadListener {
	
	final AudioService service;
	
	MetadataUpdateListener(AudioService service) {
		this.service = service;
	}

	@Override
	public final void onInfoLoaded(StreamInfo info) {
		// Cleanup
		service.resetStreamState();
		
		// Compared by identity with the shared empty instance.
		if (info != null && info != StreamInfo.empty()) {
			String directUrl = info.getUrl();
			if (directUrl != null && !"".equals(directUrl)) {
				// Update the URL of the stream
				if (service.currentItem == null || !directUrl.equals(service.currentItem.getPlaybackUrl())) {
					AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
					builder.url = directUrl;
					service.currentItem = builder.build();
					service.onStateChanged(service.getCurrentState());
					service.notifyChanged();
				}
				
				// Pick the delay for the current network type
				long streamingDelay = NetworkChecker.isOnWifi(service) ? AudioService.STREAM_DELAY_WIFI : AudioService.STREAM_DELAY_MOBILE;

				// Load the URL of the current item
				service.loadUrl(service.currentItem.getPlaybackUrl(), streamingDelay);
				return;
			}
		}
		
		// Handle failure
		if (service.fallbackSource != null) {
			service.playUrl(service.fallbackSource.getPlaybackUrl());
		}
	}
	
}
