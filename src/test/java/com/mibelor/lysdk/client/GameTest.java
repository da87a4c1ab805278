/*
 * Base for Robolectric tests that each begin like a fresh game process. Before every test the
 * static fields the library keeps are reset, any report timer left by an earlier test is stopped,
 * and a new PlatformHost and a fully set-up game activity are made. Helpers add the local debug
 * app and name the app.json file the library writes.
 */
package com.mibelor.lysdk.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.mibelor.lysdk.client.task.CustomizeSender;
import com.mibelor.lysdk.host.PlatformHost;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

/** A game started afresh for each test, as a new process would start it. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {

    protected Application app;
    protected PlatformHost host;
    protected Activity game;

    @Before
    public void startGame() throws Exception {
        newProcess();
        // Cancelling stops the old timer's thread; nulling lets tests assert that no timer was
        // started.
        if (Sdk.timer != null) {
            Sdk.timer.cancel();
            Sdk.timer = null;
        }
        app = RuntimeEnvironment.getApplication();
        host = new PlatformHost(app);
        // setup drives the activity through create, start and resume.
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Forgets what the library keeps for the life of its process. */
    protected static void newProcess() throws Exception {
        // Sets these static fields to null through reflection, so nothing an earlier test left in
        // them is reused.
        clearStatic(PackageResolver.class, "targetPkg");
        clearStatic(CustomizeSender.class, "instance");
    }

    /** The app that answers the local debug action, which puts the library in local debug mode. */
    protected void installLocalDebugApp() {
        ComponentName debug = new ComponentName("com.yun.local.test", "com.yun.local.test.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(debug);
        IntentFilter filter = new IntentFilter("com.excelliance.yungame.local.debug");
        // Activities receive implicit intents only when their filter has CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(debug, filter);
    }

    protected File appConfigFile() {
        // The file sits in .lysdk beside the cache directory, in the app's data directory.
        return new File(new File(app.getCacheDir().getParentFile(), ".lysdk"), "app.json");
    }

    private static void clearStatic(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        // The fields may be private; a null receiver sets a static field.
        field.setAccessible(true);
        field.set(null, null);
    }
}
