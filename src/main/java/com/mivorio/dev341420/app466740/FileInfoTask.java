/*
 * Reads the tags of a local audio file on a background thread and hands them to a MetadataCallback
 * on the main thread. doInBackground takes the path as its first parameter, and cancelling drops
 * the callback so no result is delivered afterwards.
 */
package com.mivorio.dev341420.app466740;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

/**
 * Extracts metadata from a file on the device, as MetadataTask does for an asset.
 */
public final class FileInfoTask extends AsyncTask implements TrackInfoTask {

	private MetadataCallback listener;

	public FileInfoTask(MetadataCallback listener) {
		this.listener = listener;
	}

	/** The file's tags, or MetadataResult.empty() when the path is null or the retriever throws. */
	private static MetadataResult extractMetadata(String path) {
		if (path == null) {
			return MetadataResult.empty();
		}
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			MetadataResultBuilder builder = new MetadataResultBuilder();
			builder.title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
			// Artist falls back to the album artist when the artist tag is missing; the artist tag
			// is read twice.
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
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			// The retriever is released on both the success and the failure path.
			try {
				retriever.release();
			} catch (java.io.IOException e) {
				// Declared since API 29; there is nothing left to release.
			}
		}
		return MetadataResult.empty();
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return extractMetadata((String) params[0]);
	}

	@Override
	protected final void onCancelled() {
		this.listener = null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		// The callback is skipped after cancellation, when onCancelled has already cleared it.
		if ((isCancelled() == false) && (this.listener != null)) {
			this.listener.onMetadataExtracted((MetadataResult) result);
		}
	}
}
