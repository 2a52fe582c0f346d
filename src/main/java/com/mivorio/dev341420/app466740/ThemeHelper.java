package com.mivorio.dev341420.app466740;

import android.content.Context;

/** Looks up the app's drawables by name. */
final class ThemeHelper {

	public ThemeHelper() {
	}

	/** The drawable's resource id, or 0 when the app has no drawable of that name. */
	int getResourceId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
