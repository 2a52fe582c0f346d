package com.mivorio.dev341420.app466740;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Test rig for one podcast's screens: the real player and cache services behind the screens'
 * binds, started services delivered as the system would (StartedServiceRunner), screens opened
 * from the main screen's row, and the menus a user opens.
 */
final class ScreenRig {
    static final String PKG = "com.mivorio.dev341420.app466740.";

    final Application app = RuntimeEnvironment.getApplication();
    final StartedServiceRunner runner = new StartedServiceRunner();
    final AudioCacheService cache;
    final AudioService audio;

    ScreenRig() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(60000, 0));

        ServiceController<AudioCacheService> cacheController = Robolectric.buildService(AudioCacheService.class).create();
        cache = cacheController.get();
        runner.adopt(cacheController);
        bindTo(PKG + "AudioCache.action.START", AudioCacheService.class, cache);
        ServiceController<AudioService> audioController = Robolectric.buildService(AudioService.class).create();
        audio = audioController.get();
        runner.adopt(audioController);
        bindTo(PKG + "audio.action.START", AudioService.class, audio);
        // A list screen that plays before it is bound binds with the play intent.
        bindTo(PKG + "audio.action.PLAY", AudioService.class, audio);
    }

    private void bindTo(String action, Class<?> cls, android.app.Service service) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action, null, app, cls),
                new ComponentName(app, cls), service.onBind(null));
    }

    /** Runs started services and the main looper until the condition holds (10 s at most). */
    void run(BooleanSupplier condition) {
        assertTrue(runner.runUntil(condition, 10000));
    }

    /** The main screen, then the row of listClass: the screen its intent starts. */
    <T extends Activity> T openFromMain(Class<T> listClass) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main.getListView()).performItemClick(Arrays.asList(UiHelper.ACTIVITY_CLASS_NAMES).indexOf(listClass.getName()));
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(listClass, intent).setup().get();
    }

    /** The activity screen started last, checked to be of class expected, started with its intent. */
    static <T extends Activity> T follow(Activity screen, Class<T> expected) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    static View rowView(Activity screen, int position, int id) {
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    /** The row's text view, or null while it is not shown. */
    static String rowText(Activity screen, int position, int id) {
        View view = rowView(screen, position, id);
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Long press on a list row: the context menu the screen builds for it. */
    static ContextMenuStub contextMenu(Activity screen, int position) {
        ContextMenuStub menu = new ContextMenuStub(screen);
        View list = screen.findViewById(android.R.id.list);
        screen.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(list, position, position));
        return menu;
    }

    /** Long press on a view (an episode screen's buttons). */
    static ContextMenuStub contextMenu(Activity screen, View view) {
        ContextMenuStub menu = new ContextMenuStub(screen);
        screen.onCreateContextMenu(menu, view, null);
        return menu;
    }

    /** Chooses the context menu entry with that title. */
    static boolean choose(Activity screen, RoboMenu menu, int titleRes) {
        String title = screen.getString(titleRes);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(title)) {
                return screen.onContextItemSelected(menu.getItem(i));
            }
        }
        throw new AssertionError("no context menu item " + title);
    }

    /** The options menu as the screen creates and prepares it (a platform menu: ABS needs real submenus). */
    static android.view.Menu optionsMenu(Activity screen) {
        android.view.Menu menu = new com.android.internal.view.menu.MenuBuilder(screen);
        screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        screen.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    static boolean select(Activity screen, MenuItem item) {
        return screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
    }

    /** The options menu item with that id, submenus included, or null. */
    static MenuItem find(android.view.Menu menu, int id) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() == id) {
                return item;
            }
            if (item.hasSubMenu() && find(item.getSubMenu(), id) != null) {
                return find(item.getSubMenu(), id);
            }
        }
        return null;
    }

    /** Opens the options menu and selects the visible item with that id. */
    static boolean chooseOption(Activity screen, int id) {
        MenuItem item = find(optionsMenu(screen), id);
        assertTrue("no visible options item " + id, item != null && item.isVisible());
        return select(screen, item);
    }

    /** A click on one of a list screen's control views, as its android:onClick delivers it. */
    static void press(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** A context menu as the platform hands it to onCreateContextMenu. */
    static final class ContextMenuStub extends RoboMenu implements ContextMenu {
        ContextMenuStub(Context context) {
            super(context);
        }

        @Override
        public ContextMenu setHeaderTitle(int titleRes) {
            return this;
        }

        @Override
        public ContextMenu setHeaderTitle(CharSequence title) {
            return this;
        }

        @Override
        public ContextMenu setHeaderIcon(int iconRes) {
            return this;
        }

        @Override
        public ContextMenu setHeaderIcon(Drawable icon) {
            return this;
        }

        @Override
        public ContextMenu setHeaderView(View view) {
            return this;
        }

        @Override
        public void clearHeader() {
        }
    }
}
