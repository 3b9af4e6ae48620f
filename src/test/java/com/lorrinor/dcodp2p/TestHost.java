package com.lorrinor.dcodp2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.lorrinor.dcodp2p.util.DeviceManager;
import com.obvotia.sampleRDT.CommApis;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.CloudStandIn;
import standin.PanelStandIn;

/**
 * Plays the host's part for the tests: fresh app singletons, the stand-ins on free local ports with
 * the settings pointed at them, launching the activities the app starts, and running the main
 * looper while background threads work.
 */
public final class TestHost {

    private TestHost() {
    }

    /** Drops the app's process-wide singletons, as a new process would. */
    public static void resetApp() {
        CommApis old = ReflectionHelpers.getStaticField(CommApis.class, "instance");
        if (old != null) {
            old.stopThreadSession();
        }
        ReflectionHelpers.setStaticField(CommApis.class, "instance", null);
        ReflectionHelpers.setStaticField(CommApis.class, "isTerminateLogin", false);
        CommApis.ms_nIOTCInit = -13;
        ReflectionHelpers.setStaticField(DeviceManager.class, "mInstance", null);
    }

    /** Starts the panel stand-in on a free port and points the app at it. */
    public static PanelStandIn startPanel(String... options) throws Exception {
        String[] args = new String[options.length + 2];
        args[0] = "--port";
        args[1] = "0";
        System.arraycopy(options, 0, args, 2, options.length);
        PanelStandIn panel = PanelStandIn.start(args);
        System.setProperty("dcodp2p.panel.address", "127.0.0.1:" + panel.getPort());
        return panel;
    }

    /**
     * Ends the panel session and stops the panel inside the test: every reader thread finishes, and
     * what it posted (the "Connection Dropped." dialog) runs now, not while the next test sets up.
     */
    public static void stopPanel(PanelStandIn panel) throws InterruptedException {
        CommApis comm = ReflectionHelpers.getStaticField(CommApis.class, "instance");
        if (comm != null) {
            comm.stopThreadSession();
        }
        panel.stop();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().equals(CommApis.class.getName() + "$ThreadSession")) {
                idleUntil(() -> !thread.isAlive(), 5000);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the cloud and ad stand-in on a free port and points the app at it. */
    public static CloudStandIn startCloud() throws Exception {
        CloudStandIn cloud = CloudStandIn.start(0);
        System.setProperty("dcodp2p.server.url", cloud.baseUrl());
        System.setProperty("dcodp2p.ads.url", cloud.baseUrl() + "/advertisements/json");
        return cloud;
    }

    /** Runs the main looper in real time for the given milliseconds, so background posts land. */
    public static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the main looper until the condition holds, failing after the time-out. */
    public static void idleUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within " + timeoutMillis + " ms");
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Advances the fake clock, running what was posted with a delay. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Launches the activity the app started last, checking its class. */
    public static <T extends Activity> T launchNext(Class<T> expected) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }
}
