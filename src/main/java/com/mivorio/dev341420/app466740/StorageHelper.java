package com.mivorio.dev341420.app466740;

import android.os.Environment;

/** External storage checks for the download cache. */
final class StorageHelper {

	private StorageHelper() {
	}

	/** External storage can be read: it is mounted, read-only or not. */
	static boolean isExternalStorageAvailable() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	/** External storage can be written: it is mounted read-write. */
	static boolean isExternalStorageWritable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
