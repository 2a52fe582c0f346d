package com.mivorio.dev341420.app466740;

import android.content.Context;
import android.content.res.Resources;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes a Playlist. Setters return the builder; build() returns the playlist, or null when the
 * builder failed or was cancelled.
 *
 * The screens build a playlist at once from the four track arrays (loadTracks), leaving out the
 * feed entries. A playlist manager builds it on its worker thread with addTracks, which fetches
 * each feed entry's feed over HTTP and turns its episodes into tracks; cancel() stops that from
 * any thread without waiting: the worker stops at its next check, between tracks and between the
 * parts of a feed.
 */
final class PlaylistBuilder {

	private static final int CONNECT_TIMEOUT_MILLIS = 15000;
	private static final int READ_TIMEOUT_MILLIS = 30000;

	/**
	 * Read and written on different threads: a cancel from the main thread must be seen by the
	 * worker at its next check, and CANCELLED is never overwritten.
	 */
	volatile TaskState state = TaskState.PENDING;

	private String name;
	private String title;
	private String description;
	private String imageUrl;
	private String link;
	private String author;
	private String category;
	private String detailActivity;
	private AdvanceMode advanceMode = AdvanceMode.MANUAL;
	private ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private final List<AudioItem> tracks = new ArrayList<AudioItem>();

	/**
	 * The screens' form.
	 */
	PlaylistBuilder(Context context) {
		this.name = "";
		this.title = "";
	}

	/**
	 * The managers' form: the id and title of the playlist being expanded.
	 */
	PlaylistBuilder(String id, String title) {
		this.name = id;
		this.title = title;
	}

	/**
	 * The playlist's id, which is also its asset folder.
	 */
	final PlaylistBuilder setName(String name) {
		this.name = name;
		return this;
	}

	final PlaylistBuilder setDescription(String description) {
		this.description = description;
		return this;
	}

	final PlaylistBuilder setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
		return this;
	}

	final PlaylistBuilder setLink(String link) {
		this.link = link;
		return this;
	}

	final PlaylistBuilder setAuthor(String author) {
		this.author = author;
		return this;
	}

	final PlaylistBuilder setCategory(String category) {
		this.category = category;
		return this;
	}

	/**
	 * Class name of the episode screen for the playlist's tracks.
	 */
	final PlaylistBuilder setDetailActivity(String className) {
		this.detailActivity = className;
		return this;
	}

	final PlaylistBuilder setAdvanceMode(AdvanceMode mode) {
		this.advanceMode = mode;
		return this;
	}

	final PlaylistBuilder setShuffleMode(ShuffleMode mode) {
		this.shuffleMode = mode;
		return this;
	}

	final PlaylistBuilder setRepeatMode(RepeatMode mode) {
		this.repeatMode = mode;
		return this;
	}

	/**
	 * Appends existing items as they are.
	 */
	final PlaylistBuilder setTracks(List<AudioItem> items) {
		if (items != null) {
			tracks.addAll(items);
		}
		return this;
	}

	/**
	 * Appends one track per entry of the four parallel string arrays (files, titles, descriptions,
	 * types), leaving out feed entries. Runs on the calling thread and does no network work.
	 */
	final PlaylistBuilder loadTracks(Context context, int filesResId, int titlesResId, int descriptionsResId, int typesResId) {
		Resources resources = context.getResources();
		String[] files = resources.getStringArray(filesResId);
		String[] titles = resources.getStringArray(titlesResId);
		String[] descriptions = resources.getStringArray(descriptionsResId);
		String[] types = resources.getStringArray(typesResId);
		for (int i = 0; i < files.length; i++) {
			SourceType type = SourceType.parse(at(types, i));
			if (!type.isExpandable()) {
				tracks.add(directItem(files[i], at(titles, i), at(descriptions, i), type));
			}
		}
		return this;
	}

	/**
	 * Appends one track per entry of the four parallel arrays; a feed entry is fetched and gives
	 * one track per episode. For the worker thread: it blocks on the network. It stops early when
	 * cancelled, and a feed that cannot be fetched or read makes the builder fail.
	 */
	final PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
		if (!start()) {
			return this;
		}
		for (int i = 0; i < files.length && state == TaskState.RUNNING; i++) {
			SourceType type = SourceType.parse(at(types, i));
			String file = files[i] != null ? files[i].trim() : "";
			if (!type.isExpandable()) {
				tracks.add(directItem(file, at(titles, i), at(descriptions, i), type));
			} else if (!"".equals(file)) {
				try {
					expandFeed(file);
				} catch (IOException e) {
					fail(e);
				} catch (XmlPullParserException e) {
					fail(e);
				}
			}
		}
		return this;
	}

	/**
	 * Stops the builder; build() then returns null. Safe from any thread at any time, and it does
	 * not wait for the worker's network work.
	 */
	final synchronized void cancel() {
		state = TaskState.CANCELLED;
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

	/**
	 * The playlist, or null when the builder failed or was cancelled. An empty playlist is a
	 * result.
	 */
	final Playlist build() {
		synchronized (this) {
			if (state == TaskState.CANCELLED || state == TaskState.FAILED) {
				return null;
			}
			state = TaskState.FINISHED;
		}
		Playlist playlist = new Playlist(name, title, description, imageUrl, link, author, category,
				detailActivity, advanceMode, tracks);
		playlist.setShuffleMode(shuffleMode);
		playlist.setRepeatMode(repeatMode);
		return playlist;
	}

	private synchronized boolean start() {
		if (state == TaskState.PENDING) {
			state = TaskState.RUNNING;
		}
		return state == TaskState.RUNNING;
	}

	private synchronized void fail(Exception e) {
		if (state != TaskState.CANCELLED) {
			e.printStackTrace();
			state = TaskState.FAILED;
		}
	}

	private static String at(String[] array, int index) {
		return (array != null && index < array.length && array[index] != null) ? array[index] : "";
	}

	private static AudioItem directItem(String file, String title, String description, SourceType type) {
		AudioItemBuilder builder = new AudioItemBuilder();
		builder.url = file != null ? file.trim() : "";
		builder.title = title;
		builder.description = description;
		builder.sourceType = type;
		return builder.build();
	}

	/**
	 * Fetches the RSS feed at feedUrl and appends one track per item that has an enclosure. The
	 * channel's details fill those the builder was not given.
	 */
	private void expandFeed(String feedUrl) throws IOException, XmlPullParserException {
		HttpURLConnection conn = (HttpURLConnection) new URL(feedUrl).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
		conn.setReadTimeout(READ_TIMEOUT_MILLIS);
		conn.setInstanceFollowRedirects(true);
		try {
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " for " + feedUrl);
			}
			InputStream in = new BufferedInputStream(conn.getInputStream());
			try {
				parseFeed(in);
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	private void parseFeed(InputStream in) throws IOException, XmlPullParserException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, null);

		String channelTitle = "";
		String channelDescription = "";
		String channelImage = "";
		String channelLink = "";
		String channelAuthor = "";
		String channelCategory = "";
		List<AudioItemBuilder> episodes = new ArrayList<AudioItemBuilder>();
		AudioItemBuilder episode = null;
		boolean sawChannel = false;
		// Inside the channel's <image> element, whose <url> is the channel's image
		boolean inImage = false;

		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			if (state != TaskState.RUNNING) {
				return;
			}
			if (event == XmlPullParser.START_TAG) {
				String tag = tagName(parser);
				if ("channel".equals(tag)) {
					sawChannel = true;
				} else if ("item".equals(tag)) {
					episode = new AudioItemBuilder();
					episode.url = "";
				} else if (episode != null) {
					if ("title".equals(tag)) {
						episode.title = text(parser);
					} else if ("description".equals(tag)) {
						episode.description = text(parser);
					} else if ("itunes:summary".equals(tag)) {
						if ("".equals(episode.description)) {
							episode.description = text(parser);
						}
					} else if ("pubDate".equals(tag)) {
						episode.date = text(parser);
					} else if ("itunes:duration".equals(tag)) {
						episode.duration = parseDuration(text(parser));
					} else if ("enclosure".equals(tag)) {
						String url = parser.getAttributeValue(null, "url");
						episode.url = url != null ? url.trim() : "";
					} else if ("itunes:author".equals(tag) || "author".equals(tag) || "dc:creator".equals(tag)) {
						episode.artist = text(parser);
					} else if ("itunes:image".equals(tag)) {
						String href = parser.getAttributeValue(null, "href");
						episode.artUrl = href != null ? href : "";
					} else if ("category".equals(tag)) {
						episode.genre = text(parser);
					}
				} else if (sawChannel) {
					if ("image".equals(tag)) {
						inImage = true;
					} else if ("url".equals(tag) && inImage) {
						channelImage = text(parser);
					} else if ("title".equals(tag) && !inImage) {
						channelTitle = text(parser);
					} else if ("description".equals(tag)) {
						channelDescription = text(parser);
					} else if ("link".equals(tag) && !inImage) {
						channelLink = text(parser);
					} else if ("itunes:author".equals(tag)) {
						channelAuthor = text(parser);
					} else if ("itunes:image".equals(tag)) {
						String href = parser.getAttributeValue(null, "href");
						if (href != null) {
							channelImage = href;
						}
					} else if ("category".equals(tag)) {
						channelCategory = text(parser);
					} else if ("itunes:category".equals(tag) && "".equals(channelCategory)) {
						String text = parser.getAttributeValue(null, "text");
						channelCategory = text != null ? text : "";
					}
				}
			} else if (event == XmlPullParser.END_TAG) {
				String tag = tagName(parser);
				if ("item".equals(tag) && episode != null) {
					if (!"".equals(episode.url)) {
						episodes.add(episode);
					}
					episode = null;
				} else if ("image".equals(tag)) {
					inImage = false;
				}
			}
			event = parser.next();
		}
		if (!sawChannel) {
			throw new XmlPullParserException("Not an RSS feed: no channel");
		}

		if (isEmpty(title)) title = channelTitle;
		if (isEmpty(description)) description = channelDescription;
		if (isEmpty(imageUrl)) imageUrl = channelImage;
		if (isEmpty(link)) link = channelLink;
		if (isEmpty(author)) author = channelAuthor;
		if (isEmpty(category)) category = channelCategory;

		for (AudioItemBuilder builder : episodes) {
			if ("".equals(builder.artist)) builder.artist = channelAuthor;
			if ("".equals(builder.artUrl)) builder.artUrl = channelImage;
			if ("".equals(builder.genre)) builder.genre = channelCategory;
			builder.album = channelTitle;
			builder.sourceType = SourceType.URI;
			tracks.add(builder.build());
		}
	}

	private static boolean isEmpty(String s) {
		return s == null || "".equals(s);
	}

	/**
	 * The tag with its namespace prefix, e.g. "itunes:duration", whether or not the parser
	 * processes namespaces.
	 */
	private static String tagName(XmlPullParser parser) {
		String prefix = parser.getPrefix();
		return prefix != null ? prefix + ":" + parser.getName() : parser.getName();
	}

	private static String text(XmlPullParser parser) throws IOException, XmlPullParserException {
		String text = parser.nextText();
		return text != null ? text.trim() : "";
	}

	/**
	 * Seconds from "H:MM:SS", "MM:SS" or "SS"; 0 when it cannot be read.
	 */
	private static int parseDuration(String text) {
		if (text == null || "".equals(text.trim())) {
			return 0;
		}
		int seconds = 0;
		for (String part : text.trim().split(":")) {
			try {
				seconds = seconds * 60 + (int) Double.parseDouble(part.trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		return seconds;
	}
}
