/*
 * Holds text tags for a MetadataTask; all strings start empty and tags starts as an empty list, so
 * readers need no null checks.
 */
package com.mivorio.dev341420.app466740;

import java.util.ArrayList;
import java.util.List;

final class MetadataHolder {
	
	final MetadataTask owner;
	String title;
	String artist;
	String album;
	String genre;
	List tags;

	private MetadataHolder(MetadataTask owner) {
		this.owner = owner;
		this.title = "";
		this.artist = "";
		this.album = "";
		this.genre = "";
		this.tags = new ArrayList();
	}

	MetadataHolder(MetadataTask owner, byte unused) {
		this(owner);
	}

}
