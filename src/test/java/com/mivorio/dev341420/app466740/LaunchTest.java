/*
 * Resolves the package's launcher activity through the package manager and builds it through
 * setup(). It reads every row of the activity's list as text and checks the rows against the
 * expected titles in order. It then clicks one row and checks which activity the click starts.
 */
package com.mivorio.dev341420.app466740;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as the launcher does and prints what its first screen lists, one row a line.
 * Running just this test is the app's start command; it also starts the stand-in podcast host.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Twelve titles in list order; position 9 is Podcast 12038, the row the click below selects.
     */
    private static final String[] TITLES = {
        "Podcast 12018", "Podcast 12019", "Podcast 12020", "Podcast 12021", "Podcast 12022", "Podcast 12023",
        "Podcast 12035", "Podcast 12036", "Podcast 12037", "Podcast 12038", "Podcast 12039", "Podcast 12040"
    };

    @Test
    @SuppressWarnings("unchecked")
    public void launcherListsThePodcastsAndOpensTheChosenOne() throws Exception {
        PodcastHost.start();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(launch, 0);
        // Exactly one activity in the package must answer the launcher intent; its class is loaded
        // by the name in the resolve info.
        assertEquals(1, found.size());
        Class<? extends Activity> start = (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);

        Activity activity = Robolectric.buildActivity(start, launch).setup().get();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row view is itself a TextView; it is requested with no view to reuse.
            View row = adapter.getView(i, null, list);
            String text = ((TextView) row).getText().toString();
            System.out.println(text);
            rows.add(text);
        }
        assertEquals(java.util.Arrays.asList(TITLES), rows);

        shadowOf(list).performItemClick(9);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Clicking position 9 must start the Podcast12038 screen, matching TITLES[9].
        assertEquals("com.mivorio.dev341420.app466740.Podcast12038", started.getComponent().getClassName());
    }
}
