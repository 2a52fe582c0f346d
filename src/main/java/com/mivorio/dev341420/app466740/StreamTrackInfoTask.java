package com.mivorio.dev341420.app466740;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Reads a live stream server's statistics page (the SHOUTCAST "7.html" beside the stream URL:
 * current listeners, stream status, peak, maximum and unique listeners, bitrate, song title) into
 * a StreamInfo. StreamInfo.empty() stands for a failure.
 */
public final class StreamTrackInfoTask extends AsyncTask implements TrackInfoTask {

	private static final String STATISTICS_PAGE = "7.html";
	private static final int TIMEOUT_MILLIS = 15000;
	private static final int FIELD_COUNT = 7;

	private InfoLoadListener listener;

	public StreamTrackInfoTask(InfoLoadListener listener) {
		this.listener = listener;
	}

	/** The statistics of the stream at the URL, or StreamInfo.empty(). */
	static StreamInfo loadStreamInfo(String streamUrl) {
		if (streamUrl == null || streamUrl.length() == 0) {
			return StreamInfo.empty();
		}
		HttpURLConnection connection = null;
		try {
			URL statisticsUrl = new URL(new URL(streamUrl), STATISTICS_PAGE);
			connection = (HttpURLConnection) statisticsUrl.openConnection();
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			// The servers only give the page to browsers.
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return StreamInfo.empty();
			}
			InputStream in = connection.getInputStream();
			try {
				return parseStatistics(readText(in), streamUrl);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return StreamInfo.empty();
	}

	/**
	 * The page's body is one line "current,status,peak,max,unique,bitrate,title"; the title may
	 * itself hold commas. The stream URL is the direct URL while the stream is online.
	 */
	private static StreamInfo parseStatistics(String page, String streamUrl) {
		String body = page;
		String lower = page.toLowerCase(Locale.US);
		int start = lower.indexOf("<body>");
		int end = lower.indexOf("</body>");
		if (start >= 0 && end > start) {
			body = page.substring(start + "<body>".length(), end);
		}
		String[] fields = body.trim().split(",", FIELD_COUNT);
		if (fields.length < FIELD_COUNT) {
			return StreamInfo.empty();
		}
		try {
			int currentListeners = Integer.parseInt(fields[0].trim());
			int status = Integer.parseInt(fields[1].trim());
			int peakListeners = Integer.parseInt(fields[2].trim());
			int maxListeners = Integer.parseInt(fields[3].trim());
			int uniqueListeners = Integer.parseInt(fields[4].trim());
			int bitrate = Integer.parseInt(fields[5].trim());
			return new StreamInfo(fields[6].trim(), status, currentListeners, uniqueListeners, peakListeners,
					maxListeners, bitrate, status != 0 ? streamUrl : "");
		} catch (NumberFormatException e) {
			return StreamInfo.empty();
		}
	}

	private static String readText(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		return out.toString("UTF-8");
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return loadStreamInfo((String) params[0]);
	}

	@Override
	protected final void onCancelled() {
		// With the listener cleared, a result arriving after cancellation is never delivered.
		this.listener = null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		if ((isCancelled() == false) && (this.listener != null)) {
			this.listener.onInfoLoaded((StreamInfo) result);
		}
	}
}
