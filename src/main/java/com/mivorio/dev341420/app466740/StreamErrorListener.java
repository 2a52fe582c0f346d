package com.mivorio.dev341420.app466740;

final class StreamErrorListener implements InfoLoadListener {
	
	final AudioService service;
	
	StreamErrorListener(AudioService service) {
		this.service = service;
	}
	
	@Override
	public final void onInfoLoaded(StreamInfo streamInfo) {
		// Check that we received a streaminfo
		if (streamInfo == null || streamInfo == StreamInfo.empty()) {
			AudioService.showError(service, service.getString(R.string.error_accessing_audio_file));
			return;
		}
		
		// If the stream is offline, then display a message
		if (!streamInfo.isOnline()) {
			AudioService.showError(service, service.getString(R.string.shoutcast_stream_offline));
			return;
		}
		
		// If the stream is available but an error occurred, then display a message
		if (service.hasError) {
			AudioService.showError(service, service.getString(R.string.error_accessing_audio_file));
			return;
		}
		
		// The stream is online without errors: post the runnable and stop playback
		service.handler.postDelayed(service.progressRunnable, 100);

		// Focus is given up before the state becomes Stopped and listeners are notified.
		service.audioFocus.abandonFocus();
		service.state = PlaybackState.Stopped;
		AudioService.notifyStopped(service);
	}
	
}
