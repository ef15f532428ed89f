/*
 * Walks the app's start-up chain. It builds the activity named by the package manager's launch
 * intent and gives it two seconds of looper time. Then it builds whichever in-app activity that
 * screen started, and repeats until a screen starts none. Intents with no component point outside
 * the app and are only printed. The final screen's decor view is drawn into a bitmap with native
 * graphics and saved as a PNG.
 */
package com.jalnolin.filemanager.cleaner.filetransfer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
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

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as its host would: the manifest's LAUNCHER activity, then each activity that the
 * current one starts. Prints each screen's class and writes the last screen to target/start.png.
 * With -Dstart.permissions=granted the storage and location permissions are granted first.
 * Run: mvn -q test -Dtest=StartApp -Dstart.permissions=granted
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        // Without the property, no permission is granted, so the chain follows the app's denied
        // path.
        if ("granted".equals(System.getProperty("start.permissions"))) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.ACCESS_FINE_LOCATION");
        }
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = null;
        while (intent != null) {
            // Only explicit intents reach this line, and the named class must extend Activity or
            // asSubclass throws ClassCastException.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // The started intent is passed on, so extras one screen sets reach the next.
            activity = Robolectric.buildActivity(screen, intent).setup().get();
            System.out.println("screen: " + screen.getName());
            // Twenty 100 ms steps give delayed posts, such as a splash timer, two seconds of
            // looper time to start the next screen.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            }
            intent = shadowOf(activity).getNextStartedActivity();
            // Implicit intents are skipped until an explicit one turns up or none is left.
            while (intent != null && intent.getComponent() == null) {
                System.out.println("outside the app: " + intent);
                intent = shadowOf(activity).getNextStartedActivity();
            }
        }
        View root = activity.getWindow().getDecorView();
        // The decor view was laid out at the configured 360 by 640 dp and xhdpi, so the bitmap is
        // 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and target must already exist or the
        // stream fails to open.
        File out = new File("target/start.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("last screen drawn to " + out.getAbsolutePath());
    }
}
