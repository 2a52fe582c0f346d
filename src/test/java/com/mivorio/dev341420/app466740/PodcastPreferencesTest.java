/*
 * Checks under Robolectric that the preferences screen's default play mode list shows its chosen
 * entry as its summary, and that a value set on the list is what
 * PodcastPreferences.getDefaultPlayMode reads back.
 */
package com.mivorio.dev341420.app466740;

import static org.junit.Assert.assertEquals;

import android.preference.ListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PodcastPreferencesTest {

    @Test
    public void playModeShowsItsSummaryAndIsReadBack() {
        PodcastPreferences activity = Robolectric.buildActivity(PodcastPreferences.class).setup().get();
        ListPreference playMode = (ListPreference) activity.findPreference("DEFAULT_PLAY_MODE");
        assertEquals("Stream", playMode.getSummary().toString());

        // Setting the value directly stands in for a user's pick, and the summary must follow it
        // at once.
        playMode.setValue("DOWNLOAD");

        assertEquals("Download", playMode.getSummary().toString());
        assertEquals(PlayMode.DOWNLOAD, PodcastPreferences.getDefaultPlayMode(activity));
    }
}
