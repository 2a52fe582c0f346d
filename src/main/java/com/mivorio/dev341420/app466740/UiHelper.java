package com.mivorio.dev341420.app466740;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * The podcast registry (list screens by index, with their titles) and the action bar and menu
 * parts that every screen shares.
 */
final class UiHelper {

	/**
	 * The podcast list screens, in the order of R.array.podcast_titles. A screen's index in this
	 * registry is its "launcher index".
	 */
	static final String[] ACTIVITY_CLASS_NAMES = {
		"com.mivorio.dev341420.app466740.Podcast12018",
		"com.mivorio.dev341420.app466740.Podcast12019",
		"com.mivorio.dev341420.app466740.Podcast12020",
		"com.mivorio.dev341420.app466740.Podcast12021",
		"com.mivorio.dev341420.app466740.Podcast12022",
		"com.mivorio.dev341420.app466740.Podcast12023",
		"com.mivorio.dev341420.app466740.Podcast12035",
		"com.mivorio.dev341420.app466740.Podcast12036",
		"com.mivorio.dev341420.app466740.Podcast12037",
		"com.mivorio.dev341420.app466740.Podcast12038",
		"com.mivorio.dev341420.app466740.Podcast12039",
		"com.mivorio.dev341420.app466740.Podcast12040"
	};

	private static final String EPISODE_SUFFIX = "_Episode";

	private UiHelper() {
	}

	/** The registry index of the calling list screen, or -1 when it is not in the registry. */
	static int getActivityIndex(Context context) {
		return getActivityIndex(context, context.getClass().getName());
	}

	/** The registry index of the named list screen, or -1 when it is not in the registry. */
	static int getActivityIndex(Context context, String listClassName) {
		for (int i = 0; i < ACTIVITY_CLASS_NAMES.length; i++) {
			if (ACTIVITY_CLASS_NAMES[i].equals(listClassName)) {
				return i;
			}
		}
		return -1;
	}

	/** The podcast's title; the app name for an index that is not in the registry. Never null. */
	static String getActivityTitle(Context context, int index) {
		String[] titles = context.getResources().getStringArray(R.array.podcast_titles);
		if (index >= 0 && index < titles.length) {
			return titles[index];
		}
		return context.getString(R.string.app_name);
	}

	/** Home leads to the main screen (or, with homeAsUp, to the parent list); see handleMenuItem. */
	static void setupActionBar(ActionBar actionBar, boolean homeAsUp, int homeIconResId) {
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
		if (homeIconResId != 0) {
			actionBar.setIcon(homeIconResId);
		}
	}

	/** A list screen's action bar shows its podcast's title. */
	static void applyTheme(Activity activity, ActionBar actionBar, int index) {
		setActionBarTitle(actionBar, getActivityTitle(activity, index));
	}

	/** Shows the podcast's title again, as when the list screen was created. */
	static void updateActionBar(ActionBar actionBar, int index) {
		if (actionBar != null) {
			setActionBarTitle(actionBar, getActivityTitle(actionBar.getThemedContext(), index));
		}
	}

	static void setActionBarTitle(ActionBar actionBar, CharSequence title) {
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(title);
	}

	static void setDisplayOptions(ActionBar actionBar, boolean showTitle, boolean homeAsUp) {
		actionBar.setDisplayShowTitleEnabled(showTitle);
		actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
	}

	/** Adds the items every screen has (About) after the screen's own menu. */
	static void addCommonMenuItems(MenuInflater inflater, Menu menu, boolean visible) {
		inflater.inflate(R.menu.common_options_menu, menu);
		MenuItem about = menu.findItem(R.id.about);
		if (about != null) {
			about.setVisible(visible);
		}
	}

	/**
	 * Handles the common items: About shows dialog 0, which every screen maps to the About dialog;
	 * home returns from a list screen to the main screen and from an episode screen to its list.
	 * Returns false for any other item.
	 */
	static boolean handleMenuItem(Activity activity, MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.about) {
			activity.showDialog(0);
			return true;
		}
		if (id == android.R.id.home) {
			String className = activity.getClass().getName();
			Intent intent = new Intent();
			if (className.endsWith(EPISODE_SUFFIX)) {
				intent.setClassName(activity, className.substring(0, className.length() - EPISODE_SUFFIX.length()));
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			} else {
				intent.setClass(activity, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
			activity.startActivity(intent);
			return true;
		}
		return false;
	}
}
