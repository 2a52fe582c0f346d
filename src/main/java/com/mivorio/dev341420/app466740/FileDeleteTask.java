package com.mivorio.dev341420.app466740;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes one file off the main thread and reports on the main thread whether it is gone.
 */
final class FileDeleteTask extends AsyncTask<String, Void, Boolean> {

	private final ResultCallback callback;

	FileDeleteTask(ResultCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... paths) {
		if (paths == null || paths.length == 0 || paths[0] == null || paths[0].length() == 0) {
			return Boolean.FALSE;
		}
		File file = new File(paths[0]);
		return Boolean.valueOf(file.delete() || !file.exists());
	}

	@Override
	protected void onPostExecute(Boolean deleted) {
		if (callback != null) {
			callback.onResult(deleted != null && deleted.booleanValue());
		}
	}
}
