/*
 * Opens MainActivity, builds its options menu, selects the about item and checks that a dialog
 * shows the version text.
 */
package com.mivorio.dev341420.app466740;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.Window;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void aboutInTheMenuShowsTheDialogWithTheAppsVersion() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RoboMenu menu = new RoboMenu(activity);
        // The menu is filled by calling onCreatePanelMenu directly with a RoboMenu, so findItem
        // can hand the about item to onMenuItemSelected, which must report it handled.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);

        assertTrue(activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.about)));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView version = (TextView) dialog.findViewById(R.id.app_version);
        assertEquals("Version 4.5.1", version.getText().toString());
    }
}
