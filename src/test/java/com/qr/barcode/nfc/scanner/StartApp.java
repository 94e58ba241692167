/*
 * Runs the launch flow once end to end rather than asserting: it grants the splash's permission
 * request, answers the callback, lets the delayed start fire, and opens the main screen from the
 * intent the splash started. show() renders each screen's decor view into a bitmap, writes it as a
 * PNG under the working directory, and prints the visible texts of the view tree.
 */
package com.qr.barcode.nfc.scanner;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qr.barcode.nfc.scanner.Activity.ActivityMainScreen;
import com.qr.barcode.nfc.scanner.Activity.ActivitySplashscreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app as a phone would, from the launcher screen. Robolectric makes the
 * Application, the splash asks for storage and camera, the user allows both, and after the
 * two-second wait the main screen opens. Each screen shown is saved as target/screen-*.png and its
 * texts are printed. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        ActivitySplashscreen splash = Robolectric.buildActivity(ActivitySplashscreen.class).setup().get();
        show("splash", splash);

        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        System.out.println("Asks for " + Arrays.toString(request.requestedPermissions) + ": Allow");
        // Granting on the shadow only changes what permission checks report; Robolectric does not
        // call back, so onRequestPermissionsResult is invoked by hand with every result set to
        // granted.
        shadowOf(splash).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);

        // Two seconds of main-looper time release the splash's delayed start of the main screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        ActivityMainScreen main = Robolectric.buildActivity(ActivityMainScreen.class, next).setup().get();
        show("main", main);
    }

    private static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Needs a laid-out decor view, since createBitmap rejects a zero width or height. The file
        // path is relative, so it resolves against the working directory and the target folder
        // must already exist.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/screen-" + name + ".png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + activity.getClass().getSimpleName() + " (target/screen-" + name + ".png)");
        printTexts(root);
    }

    /**
     * Walks the tree depth first and skips any view that is not VISIBLE together with all its
     * children; empty texts are not printed.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
