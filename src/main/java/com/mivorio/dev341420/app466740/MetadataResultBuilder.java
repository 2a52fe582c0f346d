/*
 * Builds a MetadataResult. Each setter returns this so calls can be chained, and build passes the
 * builder itself to the result's constructor, which copies the six fields.
 */
package com.mivorio.dev341420.app466740;

/**
 * Collects the tags MetadataTask reads from a track. A null value is kept as "".
 */
final class MetadataResultBuilder {

	/**
	 * Starts at "", so a tag never set reads the same as one reported as null.
	 */
	String title = "";
	String artist = "";
	String album = "";
	String year = "";
	String duration = "";
	String genre = "";

	final MetadataResultBuilder title(String title) {
		this.title = nonNull(title);
		return this;
	}

	final MetadataResultBuilder artist(String artist) {
		this.artist = nonNull(artist);
		return this;
	}

	final MetadataResultBuilder album(String album) {
		this.album = nonNull(album);
		return this;
	}

	final MetadataResultBuilder year(String year) {
		this.year = nonNull(year);
		return this;
	}

	/**
	 * The duration in milliseconds, as text.
	 */
	final MetadataResultBuilder duration(String duration) {
		this.duration = nonNull(duration);
		return this;
	}

	final MetadataResultBuilder genre(String genre) {
		this.genre = nonNull(genre);
		return this;
	}

	final MetadataResult build() {
		return new MetadataResult(this);
	}

	/**
	 * Turns null into "" and returns any other string as it is.
	 */
	private static String nonNull(String s) {
		return s != null ? s : "";
	}
}
