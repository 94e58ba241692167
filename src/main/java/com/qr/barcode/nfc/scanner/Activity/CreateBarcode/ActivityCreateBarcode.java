/*
 * Turns typed text into a CODE_128 barcode and saves it as a JPEG. Tapping done encodes the text
 * with ZXing, shows the result and keeps it in mBitmap. If storage-write permission is held, the
 * bitmap is saved; otherwise the permission is requested. The back button and the system back key
 * both go through CloseScreen. On a random half of exits, CloseScreen tries to show an
 * interstitial ad before returning to the main screen.
 */
package com.qr.barcode.nfc.scanner.Activity.CreateBarcode;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidmads.library.qrgenearator.QRGContents;
import androidmads.library.qrgenearator.QRGSaver;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.qr.barcode.nfc.scanner.Activity.ActivityMainScreen;
import com.qr.barcode.nfc.scanner.Activity.ActivitySplashscreen;
import com.qr.barcode.nfc.scanner.R;
import com.qr.barcode.nfc.scanner.Utils.AdManager;
import com.qr.barcode.nfc.scanner.Utils.CustomEdittextview;
import com.qr.barcode.nfc.scanner.Utils.CustomTextviewRegular;
import com.qr.barcode.nfc.scanner.Utils.Util;

import java.util.Calendar;
import java.util.Random;

public class ActivityCreateBarcode extends AppCompatActivity implements View.OnClickListener {


    ImageView btback, barcodeimage, btdone;
    Bitmap mBitmap;
    CustomEdittextview edt_value;
    CustomTextviewRegular lbl_type;
    ImageView iv_icons;
    FrameLayout mAdBannerFrame;
    AdManager adManager;
    Intent mIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createbarcode);
        // Finds the views, wires the back and done buttons to onClick, and loads the banner ad.
        Initview();

    }

    public void Initview()
    {
        adManager = new AdManager();
        btback = findViewById(R.id.btback);
        btdone = findViewById(R.id.btdone);
        iv_icons = findViewById(R.id.iv_icons);
        lbl_type = findViewById(R.id.lbl_type);
        edt_value = findViewById(R.id.edt_value);
        barcodeimage = findViewById(R.id.barcodeimage);

        btback.setOnClickListener(this);
        btdone.setOnClickListener(this);

        mAdBannerFrame = findViewById(R.id.mAdBannerFrame);
        adManager.LoadBannerAds(this,mAdBannerFrame);

    }


    @Override
    public void onClick(View v) {

        switch (v.getId())
        {
            case R.id.btback:
                CloseScreen();
                break;

            case R.id.btdone:
                CreateBarcode();
                break;

        }

    }

    /**
     * Encodes, then saves, on each tap of done. Encoding runs first, so the barcode is shown even
     * when the save step only asks for permission.
     */
    public void CreateBarcode() {

        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {
            // The matrix is requested at the view's current pixel size, but comes back wider when
            // the text needs it, so the bitmap and the loop take its own bounds. An empty text or
            // one outside CODE_128's characters throws IllegalArgumentException.
            BitMatrix bitMatrix = multiFormatWriter.encode(edt_value.getText().toString(),
                    BarcodeFormat.CODE_128, barcodeimage.getWidth(), barcodeimage.getHeight());
            // RGB_565 has no alpha channel, which is enough for black and white. Each matrix cell
            // becomes one pixel: a 600x200 matrix means 120,000 setPixel calls.
            Bitmap bitmap = Bitmap.createBitmap(bitMatrix.getWidth(), bitMatrix.getHeight(), Bitmap.Config.RGB_565);
            for (int x = 0; x < bitMatrix.getWidth(); x++) {
                for (int y = 0; y < bitMatrix.getHeight(); y++) {
                    bitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            barcodeimage.setImageBitmap(bitmap);
            // mBitmap holds this tap's image. If encoding fails it is null, and the save below
            // reports "Image Not Saved".
            mBitmap = bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
            mBitmap = null;
        }

        // The file name is "BarCode_" plus the current time in milliseconds, so saves made in
        // different milliseconds get different names.
        Calendar rightNow = Calendar.getInstance();
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {


            try {
                QRGSaver qrgSaver = new QRGSaver();
                boolean save = qrgSaver.save(Util.SaveBarCode, "BarCode_" +
                        rightNow.getTimeInMillis(), mBitmap, QRGContents.ImageType.IMAGE_JPEG);
                String result = save ? "Image Saved" : "Image Not Saved";
                Util.ShowTostMessage(ActivityCreateBarcode.this, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // This tap does not save after asking for permission. A later tap on done runs the
            // whole encode and save again.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }

    }


    @Override
    public void onBackPressed() {
        CloseScreen();
    }

    /**
     * Replaces the adManager field with the shared singleton. If its interstitial is loaded, a
     * progress dialog is shown and the ad is scheduled one second later. createAd runs in every
     * case, to request the next ad.
     */
    private void ShowInterstrialAd()
    {
        try {
            adManager = AdManager.getInstance();
            final InterstitialAd interstitialAd = adManager.getAd();

            if (interstitialAd != null && interstitialAd.isLoaded()) {
                final ProgressDialog progressDialog = new ProgressDialog(ActivityCreateBarcode.this);
                progressDialog.setMessage("Showing Ad..");
                progressDialog.show();

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Skips showing the ad and dismissing the dialog once the activity is
                        // finishing.
                        if (!ActivityCreateBarcode.this.isFinishing()) {
                            interstitialAd.show();
                            ActivitySplashscreen.IsAdShow = false;
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }
                }, 1000);

                // The listener is attached after the show is scheduled and only logs load
                // failures. Closing the ad does nothing extra.
                interstitialAd.setAdListener(new AdListener() {

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        Log.e("TAG", "FAIL AD LOAD : " + loadAdError);
                    }
                });
            }
            adManager.createAd(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void CloseScreen() {


        // Shows an interstitial ad on about half of the exits
        Random r = new Random();
        // nextInt(2) returns 0 or 1 with equal odds, and only 1 takes the ad path.
        int x = r.nextInt(2);


        if (x == 1) {
            ShowInterstrialAd();
        }
        if (x == 1) {
            // On the ad path, the main screen starts after 800 ms, before the ad's own 1000 ms
            // delay has passed. Both branches finish this activity once the main screen starts.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intnet = new Intent(ActivityCreateBarcode.this, ActivityMainScreen.class);
                    startActivity(intnet);
                    finish();
                }
            }, 800);
        } else {
            // This local mIntent shadows the field of the same name.
            Intent mIntent = new Intent(ActivityCreateBarcode.this, ActivityMainScreen.class);
            startActivity(mIntent);
            finish();
        }
    }


}
