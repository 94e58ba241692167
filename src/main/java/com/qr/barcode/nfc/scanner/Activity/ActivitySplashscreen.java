/*
 * Records screen metrics, starts an ad load, then makes sure storage and camera permissions have
 * been asked for before opening the main screen. onCreate calls these steps in that order. If both
 * permissions are already held, Init runs at once; otherwise a request is sent and Init runs from
 * onRequestPermissionsResult. Init waits two seconds, resets the static IsAdShow flag that the
 * scanner screen clears after showing an ad, then opens the main screen and finishes this one.
 */
package com.qr.barcode.nfc.scanner.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.qr.barcode.nfc.scanner.R;
import com.qr.barcode.nfc.scanner.Utils.AdManager;
import com.qr.barcode.nfc.scanner.Utils.PrefranceManager;

import java.util.ArrayList;
import java.util.List;

public class ActivitySplashscreen extends AppCompatActivity {
    /**
     * Shared with ActivityQrCodeReader, which sets it to false after showing an interstitial; Init
     * sets it back to true.
     */
    public static boolean IsAdShow = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);

        GetScreenSize();
        PreLoadAds();

        isStoragePermissionGranted();

    }


    public void GetScreenSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        // getMetrics fills in the pixel width and the density scale, and both are stored through
        // PrefranceManager's static setters.
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float widthPixels = outMetrics.widthPixels;
        PrefranceManager.PutWidth(widthPixels);
        PrefranceManager.PutDensity(density);
    }


    public void PreLoadAds() {
        AdManager adManager = new AdManager();
        // Started before the permission check, so the load overlaps the permission prompt and the
        // two-second delay.
        adManager.createAd(this);
    }


    /**
     * Continues at once when both storage and camera permissions are granted. Otherwise it
     * requests them and waits for onRequestPermissionsResult. Below API 23 both are granted at
     * install.
     */
    public boolean isStoragePermissionGranted() {

        //file permission for 6.0 upper devices
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                Init();
                return true;
            } else {
                SetCameraAndStoragePermission();
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Init();
            return true;
        }
    }

    public void Init() {
        /* Opens the main screen after a two-second delay */
        Handler Showhandler = new Handler();
        Showhandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                IsAdShow = true;
                Intent intent = new Intent(ActivitySplashscreen.this, ActivityMainScreen.class);
                startActivity(intent);
                // Finishing removes the splash from the back stack, so back from the main screen
                // does not come here.
                finish();
            }
        }, 2000);
    }


    private static final int REQUEST_FOR_PERMISSION_CODE = 1;

    //request the missing storage and camera permissions
    private void SetCameraAndStoragePermission() {
        // notice collects labels for permissions that are missing with no rationale due;
        // permissionsNeeded collects every permission not yet granted.
        List<String> notice = new ArrayList<String>();
        List<String> permissionsNeeded = new ArrayList<String>();
        if (!addPermission(permissionsNeeded, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            notice.add("Read Storage");
        if (!addPermission(permissionsNeeded, Manifest.permission.CAMERA))
            notice.add("Camera");

        // Both branches below send the same request for every missing permission and differ only
        // in the log line, so a request goes out whenever anything is missing.
        if (permissionsNeeded.size() > 0) {
            if (notice.size() > 0) {
                // The version check is needed because Activity.requestPermissions exists only from
                // API 23.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(permissionsNeeded.toArray
                            (new String[permissionsNeeded.size()]), REQUEST_FOR_PERMISSION_CODE);
                }
                return;
            }
            Log.e("outsiceforloop0", "forloop");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(permissionsNeeded.toArray
                        (new String[permissionsNeeded.size()]), REQUEST_FOR_PERMISSION_CODE);
            }
        }
    }


    //check permission granted or not set dynamic
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A missing permission is always added to the list. The result is false only when it
            // is missing and no rationale is due, which the platform reports on a first request or
            // after the user chose not to be asked again.
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
                if (!shouldShowRequestPermissionRationale(permission))
                    return false;
            }
        }
        return true;
    }

    //continue once the requested permissions are answered
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("requestcode", String.valueOf(grantResults));
        // requestCode is ignored. The main screen opens whether or not the permissions were
        // granted; the screens that save ask for storage again.
        if (permissions.length >= 1) {
            Init();
        }
    }
}
