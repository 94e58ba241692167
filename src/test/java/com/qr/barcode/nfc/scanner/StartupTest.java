/*
 * Checks the splash screen's start-up: answerPermissionRequest() builds the splash, requires it to
 * ask for storage and then camera, answers every permission the same way, and drains the started
 * activity left by the request. Each test then checks the stored screen size or runs the main
 * looper to the two-second point at which the main screen must start, whether the permissions were
 * granted or refused.
 */
package com.qr.barcode.nfc.scanner;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.qr.barcode.nfc.scanner.Activity.ActivityMainScreen;
import com.qr.barcode.nfc.scanner.Activity.ActivitySplashscreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash stores the screen size, asks for storage and camera, then opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    private ActivitySplashscreen answerPermissionRequest(int answer) {
        ActivitySplashscreen splash = Robolectric.buildActivity(ActivitySplashscreen.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // The request must name exactly these two permissions, in this order.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        // Every permission gets the same answer, so one call covers both the all-allowed and the
        // all-refused case.
        Arrays.fill(results, answer);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(splash).getNextStartedActivity(); // the system's permission dialog
        return splash;
    }

    @Test
    public void allowingOpensTheMainScreenAfterTwoSeconds() {
        ActivitySplashscreen splash = answerPermissionRequest(PackageManager.PERMISSION_GRANTED);

        SharedPreferences preferences = RuntimeEnvironment.getApplication()
                .getSharedPreferences("QrBarcodeNfcScanner", Context.MODE_PRIVATE);
        // Both values read 0 when absent, so a positive value shows the splash stored them.
        assertTrue(preferences.getFloat("width", 0) > 0);
        assertTrue(preferences.getFloat("density", 0) > 0);

        // At 1999 ms nothing has started; one more millisecond reaches the two-second delay and
        // the main screen starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(ActivityMainScreen.class.getName(),
                AppTestSupport.nextStarted(splash).getComponent().getClassName());
        // The splash finishes once it hands over, so going back does not return to it.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void refusingStillOpensTheMainScreen() {
        ActivitySplashscreen splash = answerPermissionRequest(PackageManager.PERMISSION_DENIED);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(ActivityMainScreen.class.getName(),
                AppTestSupport.nextStarted(splash).getComponent().getClassName());
    }
}
