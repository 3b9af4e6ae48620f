package com.lorrinor.dcodp2p;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.CloudStandIn;
import standin.PanelStandIn;

/**
 * The start command: starts the panel stand-in and the cloud and ad stand-in on this machine, then
 * launches the manifest's launcher activity under Robolectric and plays the host's part: it runs the
 * app in real time, opens each activity the app starts, and for each screen the app reaches prints
 * its visible texts and writes a screenshot under target/screens. Not part of the test run:
 *
 *   mvn -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false -Dmaven.test.redirectTestOutputToFile=false \
 *       -Dlaunch.seconds=20 \
 *       -Dlaunch.panel="--model DC16 --uid ABCDEFGHIJKLMNOPQRST --device-password admin --alarm-password 1234"
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    /**
     * Counts dumped screens so the file names sort in the order the screens appeared.
     */
    private int screens;

    @Test
    public void run() throws Exception {
        String panelOptions = System.getProperty("launch.panel", "").trim();
        PanelStandIn panel = TestHost.startPanel(panelOptions.isEmpty() ? new String[0] : panelOptions.split("\\s+"));
        CloudStandIn cloud = TestHost.startCloud();
        try {
            // launch.seconds sets the run length, 20 seconds by default.
            long end = System.currentTimeMillis() + 1000L * Long.getLong("launch.seconds", 20);
            Activity shown = Robolectric.buildActivity(SplashScreen.class).setup().get();
            // dumpAt holds the time the current screen is due for its dump, or 0 once it has been
            // dumped.
            long dumpAt = System.currentTimeMillis() + 1000;
            while (System.currentTimeMillis() < end) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next != null) {
                    // A screen left before its one-second mark is dumped now, so each activity
                    // reached gets exactly one dump.
                    if (dumpAt > 0) {
                        dump(shown);
                    }
                    @SuppressWarnings("unchecked")
                    Class<? extends Activity> type =
                            (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                    // setup() takes the started activity through create, start and resume with the
                    // app's own intent, extras included.
                    shown = Robolectric.buildActivity(type, next).setup().get();
                    dumpAt = System.currentTimeMillis() + 1000;
                }
                if (dumpAt > 0 && System.currentTimeMillis() >= dumpAt) {
                    dump(shown);
                    dumpAt = 0;
                }
            }
        } finally {
            panel.stop();
            cloud.stop();
        }
    }

    private void dump(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Measuring and laying out at exactly 480 by 800 gives every view a size before drawing,
        // matching the bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // File names follow dump order, so the first dumped screen is 01-SplashScreen.png.
        File file = new File("target/screens", String.format("%02d-%s.png", ++screens,
                activity.getClass().getSimpleName()));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + file + ")");
        printTexts(root);
    }

    private void printTexts(View view) {
        // A view that is not shown prunes its whole subtree, so hidden children are never printed.
        if (!view.isShown()) {
            return;
        }
        // Only non-empty texts print, indented three spaces under the screen's == line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
