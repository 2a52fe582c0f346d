/*
 * Runs MediaMetadataRetriever on a background thread over an AssetFileDescriptor and delivers a
 * MetadataResult to its callback on the main thread. A null descriptor or a runtime failure during
 * extraction yields MetadataResult.empty(). Cancelling drops the listener, so a cancelled task
 * delivers nothing.
 */
package com.mivorio.dev341420.app466740;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

/**
 * Extracts metadata from an asset file descriptor.
 * 
 */
public final class MetadataTask extends AsyncTask implements TrackInfoTask {

	private MetadataCallback listener;

	public MetadataTask(MetadataCallback listener) {
		this.listener = listener;
	}

	/**
	 * Only the first descriptor is read, using its start offset and length so that an asset stored
	 * inside a larger file is read from the right slice.
	 */
	private static MetadataResult extractMetadata(AssetFileDescriptor... descriptors) {
		if (descriptors[0] == null) {
			return MetadataResult.empty();
		}
		// Create the MetadataRetriever
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		
		// Extract the data
		if (descriptors[0] != null) {
			try {
				AssetFileDescriptor fd = descriptors[0];
				retriever.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				MetadataResultBuilder builder = new MetadataResultBuilder();
				builder.title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
				// Falls back to the album artist tag when the track has no artist tag.
				if (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null) {
					builder.artist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
				} else {
					builder.artist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST));
				}
				builder.album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM));
				builder.year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR));
				builder.duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
				builder.genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE));
				return builder.build();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			} finally {
				// The retriever is released on both success and failure, since finally runs after
				// the return in the try block.
				try {
					retriever.release();
				} catch (java.io.IOException e) {
					// Declared since API 29; there is nothing left to release.
				}
			}
		}
		return MetadataResult.empty();
	}

	@Override
	protected final Object doInBackground(Object... params) {
		// execute(descriptor) passes an Object[], which can't be cast to AssetFileDescriptor[].
		return extractMetadata((AssetFileDescriptor) params[0]);
	}
	
	@Override
	protected final void onCancelled() {
		// Clearing the listener, together with the isCancelled check in onPostExecute, keeps a
		// cancelled task from calling back.
		this.listener = null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		if ((isCancelled() == false) && (this.listener != null)) {
			// Notify the listener
			this.listener.onMetadataExtracted((MetadataResult) result);
		}
	}

}
