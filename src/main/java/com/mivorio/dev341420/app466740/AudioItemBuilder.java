/*
 * Mutable field holder for creating AudioItem values: start empty or from a copy of an existing
 * item, change fields such as url, then call build().
 */
package com.mivorio.dev341420.app466740;

public final class AudioItemBuilder {
	
	String title;
	String url;
	String artist;
	SourceType sourceType;
	String album;
	String genre;
	String artUrl;
	int duration;
	// The track's identity when the player has replaced url (see AudioItem); "" means the same as url
	String uri;
	String description;
	String date;

	/**
	 * Every string starts as empty, sourceType as URI and duration as 0, so no field is null
	 * before build().
	 */
	public AudioItemBuilder() {
		super();
		
		this.title = "";
		this.url = "";
		this.artist = "";
		this.sourceType = SourceType.URI;
		this.album = "";
		this.genre = "";
		this.artUrl = "";
		this.duration = 0;
		this.uri = "";
		this.description = "";
		this.date = "";
	}

	/**
	 * Copies all fields of source, which must not be null.
	 */
	public AudioItemBuilder(AudioItem source) {
		this.title = source.title;
		this.url = source.url;
		this.artist = source.artist;
		this.sourceType = source.sourceType;
		this.album = source.album;
		this.genre = source.genre;
		this.artUrl = source.artUrl;
		this.duration = source.duration;
		this.uri = source.uri;
		this.description = source.description;
		this.date = source.date;
	}

	public final AudioItem build() {
		return new AudioItem(this, (byte) 0);
	}

}
