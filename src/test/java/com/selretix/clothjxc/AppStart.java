/*
 * Smoke test that boots the app from its launcher entry and reports where it ends up. Each newly
 * started activity is built in turn until the main looper stays quiet. The settled screen's texts,
 * any dialog showing over it, and a PNG of the screen are then produced.
 */
package com.selretix.clothjxc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: launches the manifest's launcher activity against the stub server, follows the screens it opens
 * until one settles, prints that screen's class and visible texts, and saves target/start.png.
 * Run: mvn -o -q test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {
    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first launcher activity of this package in the manifest; get(0) throws if none is
        // declared.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Activity screen = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        // quiet counts consecutive 100 ms rounds with no new start. Forty such rounds (about 4 s
        // of looper time) end the loop, and any started activity resets the count to 0.
        for (int quiet = 0; quiet < 40; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null) {
                quiet++;
                // A real pause, so OkHttp threads can answer and post back before the next idle.
                Thread.sleep(50);
                continue;
            }
            quiet = 0;
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog is reported separately, but the screenshot still draws only the
        // activity's window.
        View shown = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getName());
        System.out.println("Texts: " + texts(screen.getWindow().getDecorView()));
        if (shown != screen.getWindow().getDecorView()) System.out.println("Dialog: " + texts(shown));
        View root = screen.getWindow().getDecorView();
        // At least 1×1, because Bitmap.createBitmap rejects zero sizes when the view was never
        // laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }
}
