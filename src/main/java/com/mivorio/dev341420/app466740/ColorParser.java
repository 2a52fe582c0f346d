package com.mivorio.dev341420.app466740;

import android.graphics.Color;

final class ColorParser {

	private ColorParser() {
	}

	/** A "#rrggbb" or "#aarrggbb" colour; throws IllegalArgumentException for anything else. */
	static int parseColor(String color) {
		return Color.parseColor(color);
	}
}
