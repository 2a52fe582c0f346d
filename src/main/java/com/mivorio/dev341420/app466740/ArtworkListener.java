/*
 * Handles a finished metadata extraction: a non-null, non-empty result's URL replaces the url of
 * the service's current item and listeners are told. finishArtworkUpdate is called in every case,
 * including null or empty results.
 */
package com.mivorio.dev341420.app466740;

final class ArtworkListener implements MetadataCallback {
	
	final AudioService service;
	
	ArtworkListener(AudioService service) {
		this.service = service;
	}

	@Override
	public final void onMetadataExtracted(MetadataResult result) {
		if (result != null && result != MetadataResult.empty()) {
			AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
			builder.url = result.getUrl();
			service.currentItem = builder.build();
			service.onStateChanged(service.getCurrentState());
			service.notifyChanged();
		}

		AudioService.finishArtworkUpdate(service);
	}
	
}
