package com.mivorio.dev341420.app466740;

/**
 * The tags read from a track's file (MetadataTask). empty() is the one result that stands for
 * none; callers compare with it by identity.
 */
final class MetadataResult {

	private static final MetadataResult EMPTY = new MetadataResultBuilder().build();

	private final String title;
	private final String artist;
	private final String album;
	private final String year;
	private final String duration;
	private final String genre;

	MetadataResult(MetadataResultBuilder builder) {
		this.title = builder.title;
		this.artist = builder.artist;
		this.album = builder.album;
		this.year = builder.year;
		this.duration = builder.duration;
		this.genre = builder.genre;
	}

	static MetadataResult empty() {
		return EMPTY;
	}

	final String getArtist() {
		return artist;
	}

	final String getAlbum() {
		return album;
	}

	final String getYear() {
		return year;
	}

	/**
	 * Always "": a track's tags carry no address.
	 */
	final String getUrl() {
		return "";
	}
}
