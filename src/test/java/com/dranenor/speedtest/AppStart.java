/*
 * Runs the app once by hand instead of as a check. It waits on the controller's state rather than
 * on a view, draws the window's decor view into a bitmap, saves it as a PNG and prints the
 * selected server's name. The run is stopped in all cases.
 */
package com.dranenor.speedtest;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dranenor.speedtest.softfacade.fragments.TestState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as a device does, under Robolectric: the replacement server runs, the engine
 * points at it, the launcher activity starts and the Test tab finds the closest server until the
 * start button shows; the screen is then written to target/screen.png. No test: its name keeps it
 * out of the test run. Run it with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppRun run = new AppRun();
        try {
            Activity activity = run.launch();
            // Up to 30 s of real time is allowed for locating the server and reaching the
            // BeginTestButton state.
            AppRun.waitFor("the start button", 30000, () -> run.app.getSpeedTestController().getState() == TestState.BeginTestButton);
            // Another second of looper time lets the screen finish updating after the state
            // changes, before it is drawn.
            AppRun.idle(1000);
            View screen = activity.getWindow().getDecorView();
            // The bitmap matches the decor view's size; at xhdpi, with twice the baseline density,
            // the 360x640 dp screen is about 720 by 1280 pixels.
            Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(shot));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Closest server: " + run.app.getEngine().getSelectedServer().getName()
                    + "; screen written to target/screen.png");
        } finally {
            // stop() runs even when the wait times out or writing fails, so the server and the
            // static state are released.
            run.stop();
        }
    }
}
