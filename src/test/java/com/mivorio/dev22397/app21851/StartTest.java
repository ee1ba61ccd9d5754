/*
 * Checks that the activity resolved for the launcher intent is the first entry of the
 * activity_000_classes array, and that its drawer lists one entry per class; the screen's title
 * and entries are printed. A click on the drawer's first entry must start Website13028.
 */
package com.mivorio.dev22397.app21851;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as its launcher does and prints what the first screen shows: its title and the
 * entries of its navigation drawer. README: mvn -q test -Dtest=StartTest
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The launcher activity, resolved from the manifest as the host does. */
    static Class<? extends Activity> launcherClass() throws ClassNotFoundException {
        // Restricted to the app's package so no launcher activity of another package can be
        // resolved.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        // The resolved name is loaded as a class and must be an Activity subclass, or asSubclass
        // throws.
        return Class.forName(info.activityInfo.name).asSubclass(Activity.class);
    }

    @Test
    public void launcherIsFirstScreenAndItsDrawerOpensScreens() throws Exception {
        Class<? extends Activity> launcher = launcherClass();
        String[] screens = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.activity_000_classes);
        assertEquals(screens[0], launcher.getName());

        Activity first = Robolectric.buildActivity(launcher).setup().get();
        // Runs the work the screen posted during setup before the drawer is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView drawer = first.findViewById(R.id.navigation_list);
        System.out.println("Screen: " + ((AppCompatActivity) first).getSupportActionBar().getTitle());
        for (int i = 0; i < drawer.getCount(); i++) System.out.println("  Navigation: " + drawer.getItemAtPosition(i));
        assertEquals(screens.length, drawer.getCount());
        // Entry 0 carries Website13028's title, and the click below must start that class.
        assertEquals(first.getString(R.string.Website13028_activity_title), drawer.getItemAtPosition(0));

        drawer.performItemClick(null, 0, 0);
        assertEquals(Website13028.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
    }
}
