/*
 * Base class for the Robolectric tests. Before each test it starts StandInServer once, sets the
 * SERVER_URL property to its address, grants the manifest's permissions and launches the launcher
 * activity. After each test it pauses, stops and destroys that activity. Network answers run as
 * main-looper callbacks, so subclasses call await after each tap. text and refreshItem read the
 * activity field, so a test that recreates the activity must reassign it.
 */
package com.seldabex.madridenbus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.seldabex.madridenbus.ui.StopsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import emt.StandInServer;

/**
 * The host's part, shared by the tests and the start: the web API's stand-in behind the app's
 * endpoint setting, the installer's permission grants and the launcher's intent. Each test starts
 * the app anew and ends it through pause, so that its bus subscribers unregister.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

    public static final String SERVER_URL = "emt.server.url";
    /**
     * Stays null until the first launch and is never cleared, so later launches reuse this address
     * instead of starting another server.
     */
    private static String standIn;

    protected ActivityController<StopsActivity> controller;
    protected StopsActivity activity;

    /** Points the app at the stand-in, started once on a free local port, and launches it. */
    @Before
    public void launch() throws Exception {
        // The lock keeps two threads from both seeing null and each starting a server.
        synchronized (AppHost.class) {
            if (standIn == null) {
                standIn = StandInServer.start();
            }
        }
        System.setProperty(SERVER_URL, standIn);
        controller = launchActivity();
        activity = controller.get();
    }

    /** Ends the app as a user leaving it does, unless the test has already left. */
    @After
    public void close() {
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** Grants the manifest's permissions and starts the MAIN/LAUNCHER activity that it names. */
    @SuppressWarnings("unchecked")
    private static ActivityController<StopsActivity> launchActivity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        shadowOf(app).grantPermissions(
                pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Intent launcher = pm.getLaunchIntentForPackage(app.getPackageName());
        // The cast is unchecked, so a manifest that names another launcher activity fails at
        // controller.get() in launch rather than here.
        Class<StopsActivity> activity = (Class<StopsActivity>) Class.forName(launcher.getComponent().getClassName());
        // setup takes the activity through create, start, resume and visible; idle then runs
        // whatever the start posted to the main looper.
        ActivityController<StopsActivity> controller = Robolectric.buildActivity(activity, launcher).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The refresh item of the action bar's menu, as the activity inflated it. */
    protected MenuItem refreshItem() {
        // Reads the activity's private mActionBarMenu by reflection, so renaming that field breaks
        // every test that uses refreshItem.
        Menu menu = ReflectionHelpers.getField(activity, "mActionBarMenu");
        return menu.findItem(R.id.action_update);
    }

    /** Runs the main looper, where Retrofit posts its callbacks, until the condition holds. */
    protected static boolean await(BooleanSupplier condition) throws InterruptedException {
        // The deadline makes await return false instead of spinning forever: about 1000 rounds of
        // idle plus a 10 ms sleep. The last check lets a condition met on the final round still
        // count.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }
}
