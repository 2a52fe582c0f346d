package com.mivorio.dev341420.app466740;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist kept as a JSON file in the app's private files folder, with the time it was written.
 * The playlist managers read it (PlaylistStore(), readFile, then readPlaylist) and write it
 * (PlaylistStore(playlist), writeFile) on their worker thread.
 *
 * File: {"timestamp": ms since the epoch, "playlist": {id, title, description, imageUrl, link,
 * author, category, activity, advanceMode, shuffleMode, repeatMode, "tracks": [{uri, url, title,
 * artist, album, genre, artUrl, description, date, type, duration}, ...]}}
 */
final class PlaylistStore {

	/**
	 * Set to CANCELLED by the managers from the main thread; a read stops at its next check and
	 * CANCELLED is never overwritten.
	 */
	volatile TaskState state = TaskState.PENDING;

	/**
	 * When the file was written, in ms since the epoch: set by readFile and writeFile.
	 */
	volatile long timestamp;

	private final Playlist playlist;
	private JSONObject playlistData;

	/**
	 * For reading a file.
	 */
	PlaylistStore() {
		this.playlist = null;
	}

	/**
	 * For writing playlist to a file.
	 */
	PlaylistStore(Playlist playlist) {
		this.playlist = playlist;
	}

	final boolean isPending() {
		return state == TaskState.PENDING;
	}

	final boolean isRunning() {
		return state == TaskState.RUNNING;
	}

	final boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	final boolean isFailed() {
		return state == TaskState.FAILED;
	}

	private synchronized boolean start() {
		if (state == TaskState.PENDING) {
			state = TaskState.RUNNING;
		}
		return state == TaskState.RUNNING;
	}

	private synchronized void finish(TaskState end) {
		if (state == TaskState.RUNNING) {
			state = end;
		}
	}

	/**
	 * Reads the file. A missing file throws FileNotFoundException, a read error IOException;
	 * content that is no playlist file leaves the store FAILED without throwing.
	 */
	final void readFile(Context context, String filename) throws IOException {
		if (!start()) {
			return;
		}
		StringBuilder text = new StringBuilder();
		InputStream in = null;
		try {
			in = context.openFileInput(filename);
			Reader reader = new InputStreamReader(in, "UTF-8");
			char[] buffer = new char[8192];
			int count;
			while ((count = reader.read(buffer)) != -1) {
				if (state != TaskState.RUNNING) {
					return;
				}
				text.append(buffer, 0, count);
			}
		} catch (IOException e) {
			finish(TaskState.FAILED);
			throw e;
		} finally {
			if (in != null) {
				in.close();
			}
		}
		try {
			JSONObject file = new JSONObject(text.toString());
			playlistData = file.getJSONObject("playlist");
			timestamp = file.getLong("timestamp");
			finish(TaskState.FINISHED);
		} catch (JSONException e) {
			e.printStackTrace();
			finish(TaskState.FAILED);
		}
	}

	/**
	 * The playlist readFile read.
	 */
	final Playlist readPlaylist(Context context) throws IOException {
		if (playlistData == null) {
			throw new IOException("No playlist has been read");
		}
		try {
			JSONObject data = playlistData;
			List<AudioItem> items = new ArrayList<AudioItem>();
			JSONArray tracks = data.getJSONArray("tracks");
			for (int i = 0; i < tracks.length(); i++) {
				JSONObject track = tracks.getJSONObject(i);
				AudioItemBuilder builder = new AudioItemBuilder();
				builder.uri = track.optString("uri");
				builder.url = track.optString("url");
				builder.title = track.optString("title");
				builder.artist = track.optString("artist");
				builder.album = track.optString("album");
				builder.genre = track.optString("genre");
				builder.artUrl = track.optString("artUrl");
				builder.description = track.optString("description");
				builder.date = track.optString("date");
				builder.sourceType = SourceType.parse(track.optString("type"));
				builder.duration = track.optInt("duration");
				items.add(builder.build());
			}
			return new PlaylistBuilder(data.getString("id"), data.optString("title"))
					.setDescription(data.optString("description"))
					.setImageUrl(data.optString("imageUrl"))
					.setLink(data.optString("link"))
					.setAuthor(data.optString("author"))
					.setCategory(data.optString("category"))
					.setDetailActivity(data.optString("activity"))
					.setAdvanceMode(AdvanceMode.valueOf(data.optString("advanceMode", AdvanceMode.MANUAL.name())))
					.setShuffleMode(ShuffleMode.valueOf(data.optString("shuffleMode", ShuffleMode.SEQUENTIAL.name())))
					.setRepeatMode(RepeatMode.valueOf(data.optString("repeatMode", RepeatMode.OFF.name())))
					.setTracks(items)
					.build();
		} catch (JSONException e) {
			throw new IOException("Bad playlist file", e);
		} catch (IllegalArgumentException e) {
			throw new IOException("Bad playlist file", e);
		}
	}

	/**
	 * Writes the playlist with the current time as its timestamp. Nothing is written once the
	 * store is cancelled.
	 */
	final void writeFile(Context context, String filename) throws IOException {
		if (!start()) {
			return;
		}
		long now = System.currentTimeMillis();
		String text;
		try {
			JSONArray tracks = new JSONArray();
			for (AudioItem item : playlist.getTracks()) {
				JSONObject track = new JSONObject();
				track.put("uri", item.uri);
				track.put("url", item.url);
				track.put("title", item.title);
				track.put("artist", item.artist);
				track.put("album", item.album);
				track.put("genre", item.genre);
				track.put("artUrl", item.artUrl);
				track.put("description", item.description);
				track.put("date", item.date);
				track.put("type", item.sourceType.name());
				track.put("duration", item.duration);
				tracks.put(track);
			}
			JSONObject data = new JSONObject();
			data.put("id", playlist.getId());
			data.put("title", playlist.getTitle());
			data.put("description", playlist.getDescription());
			data.put("imageUrl", playlist.getImageUrl());
			data.put("link", playlist.getLink());
			data.put("author", playlist.getAuthor());
			data.put("category", playlist.getCategory());
			data.put("activity", playlist.getActivityClassName());
			data.put("advanceMode", playlist.getAdvanceMode().name());
			data.put("shuffleMode", playlist.getShuffleMode().name());
			data.put("repeatMode", playlist.getRepeatMode().name());
			data.put("tracks", tracks);
			JSONObject file = new JSONObject();
			file.put("timestamp", now);
			file.put("playlist", data);
			text = file.toString();
		} catch (JSONException e) {
			finish(TaskState.FAILED);
			throw new IOException("Cannot write playlist", e);
		}
		if (state != TaskState.RUNNING) {
			return;
		}
		OutputStream out = null;
		try {
			out = context.openFileOutput(filename, Context.MODE_PRIVATE);
			out.write(text.getBytes("UTF-8"));
			timestamp = now;
			finish(TaskState.FINISHED);
		} catch (IOException e) {
			finish(TaskState.FAILED);
			throw e;
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}
}
