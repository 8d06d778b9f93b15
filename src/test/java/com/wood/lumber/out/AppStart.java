/*
 * Starts the app the way the launcher would and saves a picture of its first screen. The package
 * manager's launch intent gives the launcher class, which is built and resumed, and then the main
 * looper runs for five simulated seconds before the log is printed and the window is drawn.
 */
package com.wood.lumber.out;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start (mvn -B -o test-compile surefire:test -Dtest=AppStart): Robolectric creates the
 * application that the manifest names, this starts the manifest's launcher activity, lets the main
 * looper run, prints the app's log and draws the screen to target/start-screen.png. The game's own
 * calls are not made.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // idleFor moves the looper's clock five seconds ahead and runs any delayed posts due in
        // that span, without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        System.out.println("---- application " + app.getClass().getName() + ", launcher " + launcher.getName());
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Log priorities 2 to 7 index the letters V, D, I, W, E and A. The two leading
            // characters fill indexes 0 and 1, so an error (priority 6) prints as E.
            System.out.println("??VDIWEA".charAt(item.type) + " " + item.tag + ": " + item.msg
                    + (item.throwable != null ? " " + item.throwable : ""));
        }

        View screen = activity.getWindow().getDecorView();
        // NATIVE graphics mode draws real pixels. The w360dp-h740dp-xhdpi qualifiers give a
        // display of 720 by 1480 pixels at xhdpi's density of 2.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        screen.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View top = dialog.getWindow().getDecorView();
            // A showing dialog is drawn on top. The screen is first dimmed with black at alpha
            // 0x99, then the canvas is shifted so the dialog's decor view is centered. For
            // example, a 600-pixel-wide dialog on a 720-pixel screen is shifted 60 pixels right.
            canvas.drawARGB(0x99, 0, 0, 0);
            canvas.translate((screen.getWidth() - top.getWidth()) / 2f, (screen.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("---- screen: " + file.getAbsolutePath());
    }
}
