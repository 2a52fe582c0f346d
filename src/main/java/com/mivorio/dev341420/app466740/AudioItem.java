package com.mivorio.dev341420.app466740;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. Immutable; AudioItemBuilder makes new ones.
 *
 * uri is the track_files entry the item was made from (a http(s) URL, a file name under the
 * playlist's asset folder or a path on the device) and is the key of every cache call. url is the
 * address the player opens; it starts equal to uri, and the player replaces it when it resolves a
 * live stream, so uri keeps the item's identity.
 */
public final class AudioItem implements Parcelable {

	public static final Parcelable.Creator CREATOR = new AudioItemCreator();

	private static final AudioItem EMPTY = new AudioItemBuilder().build();

	final String uri;
	final String url;
	final String title;
	final String artist;
	final String album;
	final String genre;
	final String artUrl;
	final String description;
	final String date;
	final SourceType sourceType;
	// Seconds, 0 when unknown
	final int duration;

	AudioItem(AudioItemBuilder builder, byte unused) {
		this.url = nonNull(builder.url);
		this.uri = (builder.uri == null || "".equals(builder.uri)) ? this.url : builder.uri;
		this.title = nonNull(builder.title);
		this.artist = nonNull(builder.artist);
		this.album = nonNull(builder.album);
		this.genre = nonNull(builder.genre);
		this.artUrl = nonNull(builder.artUrl);
		this.description = nonNull(builder.description);
		this.date = nonNull(builder.date);
		this.sourceType = builder.sourceType != null ? builder.sourceType : SourceType.URI;
		this.duration = builder.duration;
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	AudioItem(Parcel in, byte unused) {
		this.uri = nonNull(in.readString());
		this.url = nonNull(in.readString());
		this.title = nonNull(in.readString());
		this.artist = nonNull(in.readString());
		this.album = nonNull(in.readString());
		this.genre = nonNull(in.readString());
		this.artUrl = nonNull(in.readString());
		this.description = nonNull(in.readString());
		this.date = nonNull(in.readString());
		this.sourceType = SourceType.parse(in.readString());
		this.duration = in.readInt();
	}

	private static String nonNull(String s) {
		return s != null ? s : "";
	}

	/**
	 * The one shared item with no content. It is never the same item as another.
	 */
	static AudioItem empty() {
		return EMPTY;
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel out, int flags) {
		out.writeString(uri);
		out.writeString(url);
		out.writeString(title);
		out.writeString(artist);
		out.writeString(album);
		out.writeString(genre);
		out.writeString(artUrl);
		out.writeString(description);
		out.writeString(date);
		out.writeString(sourceType.name());
		out.writeInt(duration);
	}

	final String getUri() {
		return uri;
	}

	/**
	 * The address the player opens (see the class comment).
	 */
	final String getPlaybackUrl() {
		return url;
	}

	final String getTitle() {
		return title;
	}

	final String getDescription() {
		return description;
	}

	/**
	 * The publication date as written in the source; DateParser.parse reads it.
	 */
	final String getDate() {
		return date;
	}

	final String getArtist() {
		return artist;
	}

	final String getAlbum() {
		return album;
	}

	final int getDuration() {
		return duration;
	}

	final SourceType getTrackType() {
		return sourceType;
	}

	/**
	 * A track at a http(s) URL: it can be streamed, downloaded and cached.
	 */
	final boolean isRemote() {
		if (isAsset() || isLocalFile()) {
			return false;
		}
		String lower = uri.toLowerCase(java.util.Locale.US);
		return lower.startsWith("http://") || lower.startsWith("https://");
	}

	/**
	 * A file on the device, given by an absolute path or a file: URI.
	 */
	final boolean isLocalFile() {
		return sourceType == SourceType.FILE || uri.startsWith("/") || uri.startsWith("file:");
	}

	/**
	 * A file packaged under assets/ in the playlist's folder; uri is its name there.
	 */
	final boolean isAsset() {
		return sourceType == SourceType.ASSET;
	}

	final boolean isLiveStream() {
		return sourceType.isLiveStream();
	}

	/**
	 * The same track: equal uri and title. False for null and for the empty item.
	 */
	final boolean isSameItem(AudioItem other) {
		if (other == null || this == EMPTY || other == EMPTY) {
			return false;
		}
		return uri.equals(other.uri) && title.equals(other.title);
	}

	static boolean isSameItem(AudioItem a, AudioItem b) {
		return a != null && a.isSameItem(b);
	}
}
