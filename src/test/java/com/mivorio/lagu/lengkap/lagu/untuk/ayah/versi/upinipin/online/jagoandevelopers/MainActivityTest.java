/*
 * Checks that the app's launch intent opens MainActivity, that its list has one row per entry of
 * the main_screens array, and that tapping a row starts the screen that row names. Position 2 is
 * used because its label equals Html98540's activity title, so the tap must start Html98540.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launcherListsScreensByTitleAndOpensTheTappedOne() {
        // The launcher intent comes from the package manager, so the launcher entry the app
        // declares is what gets checked.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // setup() runs create, start and resume, so the list and its adapter are filled before
        // they are read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.screen_list);
        String[] screens = activity.getResources().getStringArray(R.array.main_screens);
        assertEquals(screens.length, list.getAdapter().getCount());
        assertEquals(activity.getString(R.string.Html98540_activity_title), list.getAdapter().getItem(2));

        shadowOf(list).performItemClick(2);
        assertEquals(Html98540.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
