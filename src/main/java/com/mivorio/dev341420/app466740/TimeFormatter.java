package com.mivorio.dev341420.app466740;

import android.content.Context;
import android.text.format.Formatter;

import java.util.Locale;

/** Formats playback times and download sizes for display. */
final class TimeFormatter {

	private TimeFormatter() {
	}

	/**
	 * A position or duration in milliseconds as m:ss, or h:mm:ss from one hour up. Zero or less
	 * gives "0:00".
	 */
	static String formatMillis(long millis) {
		if (millis <= 0) {
			return "0:00";
		}
		long totalSeconds = millis / 1000;
		long hours = totalSeconds / 3600;
		long minutes = (totalSeconds / 60) % 60;
		long seconds = totalSeconds % 60;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%d:%02d", minutes, seconds);
	}

	/** A duration in seconds (as the items hold it), formatted as formatMillis does. */
	static String formatSeconds(long seconds) {
		return formatMillis(seconds * 1000);
	}

	/** Bytes in kilobytes: the download progress bars work in kilobytes. */
	static int toKilobytes(long bytes) {
		return (int) (bytes / 1024);
	}

	/** Fills the two-size pattern (R.string.downloading_x_of_y_bytesize) with readable sizes. */
	static String formatProgress(Context context, long done, long total, String format) {
		return String.format(format, Formatter.formatFileSize(context, done), Formatter.formatFileSize(context, total));
	}

	/** Fills the one-size pattern (R.string.downloading_x_bytesize) when the total is unknown. */
	static String formatBytes(Context context, long done, String format) {
		return String.format(format, Formatter.formatFileSize(context, done));
	}
}
