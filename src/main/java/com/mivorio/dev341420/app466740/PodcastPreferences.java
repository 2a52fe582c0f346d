/*
 * Shows the preference screen from R.xml.podcast_prefs and keeps each list preference's summary
 * showing its chosen entry. The static getDefaultPlayMode reads the same DEFAULT_PLAY_MODE key
 * from default shared preferences, so other code can get the setting without this screen.
 */
package com.mivorio.dev341420.app466740;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;

public class PodcastPreferences extends SherlockPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    private ListPreference playModePreference;
    
    /**
     * Falls back to STREAM when nothing is stored. A stored value must be a PlayMode name, since
     * valueOf throws for anything else.
     */
    public static PlayMode getDefaultPlayMode(Context context) {
    	PlayMode playMode = PlayMode.STREAM;
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    	if (settings != null) {
    		playMode = PlayMode.valueOf(settings.getString("DEFAULT_PLAY_MODE", PlayMode.STREAM.name()));
    	}
    	return playMode;
    }

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.podcast_prefs);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
		    UiHelper.setDisplayOptions(actionBar, true, false);
		    UiHelper.setActionBarTitle(actionBar, getString(R.string.app_name));
		    actionBar.setHomeButtonEnabled(false);
	    }

	    // Looked up once here and used in onResume to show the initial summary.
	    playModePreference = (ListPreference) getPreferenceScreen().findPreference("DEFAULT_PLAY_MODE");
	}


	@Override
	protected void onResume() {
		super.onResume();

		//  Set up a listener whenever a key changes
	    playModePreference.setSummary(playModePreference.getEntry().toString());			
	    SharedPreferences  settings = PreferenceManager.getDefaultSharedPreferences(this);
	    if (settings != null) {
	    	// Registered here and unregistered in onPause, so summaries are only updated while
	    	// this screen is in front.
	    	settings.registerOnSharedPreferenceChangeListener(this);
	    }
	}

	@Override
	protected void onPause() {
	    SharedPreferences  settings = PreferenceManager.getDefaultSharedPreferences(this);
	    if (settings != null) {
	    	settings.unregisterOnSharedPreferenceChangeListener(this);
	    }
		super.onPause();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	    Preference pref = findPreference(key);

	    // Only list preferences get a new summary. A key with no preference on this screen gives
	    // null, which fails instanceof and is ignored.
	    if ((pref instanceof ListPreference)) {
	    	ListPreference listPref = (ListPreference) pref;
	        pref.setSummary(listPref.getEntry());
	    }
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		LifecycleHelper.onStop(this);
    }

	
}
