package com.mivorio.dev341420.app466740;

/** Receives a file's or an asset's metadata from MetadataTask or FileInfoTask, on the main thread. */
interface MetadataCallback {

	void onMetadataExtracted(MetadataResult result);
}
